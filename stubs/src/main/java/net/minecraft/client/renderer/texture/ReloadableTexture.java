// Stand-in for Minecraft's ReloadableTexture: a texture whose contents load on each resource reload.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class ReloadableTexture extends AbstractTexture {
    protected ReloadableTexture(Identifier resourceId) {
    }

    public abstract TextureContents loadContents(ResourceManager resourceManager) throws IOException;

    public void apply(TextureContents contents) {
        this.image = contents.image();
    }
}
