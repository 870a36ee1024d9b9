// Stand-in for Minecraft's loading overlay: shown over the first frames while resources load, then
// it ends itself.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.TextureManager;

public class LoadingOverlay {
    private final Minecraft minecraft;
    private int framesLeft;

    public LoadingOverlay(Minecraft minecraft, int frames) {
        this.minecraft = minecraft;
        this.framesLeft = frames;
    }

    /** The textures the overlay draws are registered here; the stand-in has none of its own. */
    public static void registerTextures(TextureManager textureManager) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFFEF323D);
        this.framesLeft--;
        if (this.framesLeft <= 0) {
            this.minecraft.setOverlay(null);
        }
    }
}
