// Stand-in for Minecraft's TextureManager: textures by id; a reload loads every reloadable one.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("TextureManager");
    private final Map<Identifier, AbstractTexture> textures = new LinkedHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /**
     * An id that was never registered gives null in this stub, unlike Minecraft, which creates and
     * registers a texture for it.
     */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }

    public void reload(ResourceManager resourceManager) {
        textures.forEach((id, texture) -> {
            if (texture instanceof ReloadableTexture reloadable) {
                try {
                    reloadable.apply(reloadable.loadContents(resourceManager));
                } catch (IOException exception) {
                    LOGGER.error("Failed to load texture {}", id, exception);
                }
            }
        });
    }
}
