// Stand-in for Minecraft's GuiGraphicsExtractor: nothing is rendered, each draw call is recorded as
// a line of text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * The font argument is ignored here and the color is only printed as eight hex digits, where
 * Minecraft draws the glyphs with that font.
 */
public final class GuiGraphicsExtractor {
    private final TextureManager textures;
    private final int width;
    private final int height;
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(TextureManager textures, int width, int height) {
        this.textures = textures;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void text(Font font, String text, int x, int y, int color) {
        drawn.add(String.format("text \"%s\" at %d,%d color %08X", text, x, y, color));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d color %08X", x0, y0, x1, y1, color));
    }

    public void blit(Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add(String.format("blit %s [%s] u %d v %d size %dx%d of %dx%d at %d,%d", texture, textures.getTexture(texture),
                (int) u, (int) v, width, height, textureWidth, textureHeight, x, y));
    }

    public List<String> drawn() {
        return drawn;
    }
}
