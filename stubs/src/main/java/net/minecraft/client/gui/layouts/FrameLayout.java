// Stand-in for Minecraft's FrameLayout: aligns an element inside a rectangle.
package net.minecraft.client.gui.layouts;

public final class FrameLayout {
    private FrameLayout() {
    }

    public static void alignInRectangle(LayoutElement element, int x, int y, int width, int height, float alignX, float alignY) {
        element.setX(x + (int) ((width - element.getWidth()) * alignX));
        element.setY(y + (int) ((height - element.getHeight()) * alignY));
    }
}
