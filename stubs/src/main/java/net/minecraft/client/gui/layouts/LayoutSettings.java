// Stand-in for Minecraft's LayoutSettings: the padding around a grid cell.
package net.minecraft.client.gui.layouts;

/**
 * Only padding exists here, while Minecraft's LayoutSettings is an interface that also carries
 * alignment.
 */
public final class LayoutSettings {
    int left;
    int top;
    int right;
    int bottom;

    public LayoutSettings padding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public LayoutSettings paddingTop(int top) {
        this.top = top;
        return this;
    }

    LayoutSettings copy() {
        return new LayoutSettings().padding(left, top, right, bottom);
    }
}
