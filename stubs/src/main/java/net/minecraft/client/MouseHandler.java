// Stand-in for Minecraft's MouseHandler: whether the game holds the mouse.
package net.minecraft.client;

public class MouseHandler {
    private boolean grabbed;

    public void grabMouse() {
        grabbed = true;
    }

    public void releaseMouse() {
        grabbed = false;
    }

    public boolean isMouseGrabbed() {
        return grabbed;
    }
}
