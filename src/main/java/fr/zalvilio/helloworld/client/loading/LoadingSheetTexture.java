/*
 * Loads the loading sheet image as a reloadable texture registered under the sheet's identifier,
 * reading the PNG straight from the mod's classpath each time the texture contents are loaded.
 */
package fr.zalvilio.helloworld.client.loading;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.MipmapStrategy;
import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.server.packs.resources.ResourceManager;

public final class LoadingSheetTexture extends ReloadableTexture {
    /**
     * Built once and paired with every decoded image.
     */
    private static final TextureMetadataSection METADATA = new TextureMetadataSection(true, true, MipmapStrategy.MEAN, 0.0f);

    public LoadingSheetTexture() {
        super(LoadingScreenVisuals.LOADING_SHEET);
    }

    @Override
    public TextureContents loadContents(ResourceManager resourceManager) throws IOException {
        // The stream is looked up by absolute classpath path rather than through the resource
        // manager, and try-with-resources closes it after decoding.
        try (InputStream stream = LoadingSheetTexture.class.getResourceAsStream(LoadingScreenVisuals.LOADING_SHEET_RESOURCE)) {
            // A missing resource yields null, which becomes an IOException so the load fails with
            // the path in the message.
            if (stream == null) {
                throw new IOException("Missing loading sheet resource: " + LoadingScreenVisuals.LOADING_SHEET_RESOURCE);
            }

            return new TextureContents(NativeImage.read(stream), METADATA);
        }
    }
}
