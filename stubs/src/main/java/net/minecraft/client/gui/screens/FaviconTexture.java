// Stand-in for Minecraft's FaviconTexture: a server's icon, registered with the texture manager.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public final class FaviconTexture extends AbstractTexture {
    private final Identifier textureLocation;

    private FaviconTexture(Identifier textureLocation) {
        this.textureLocation = textureLocation;
    }

    public static FaviconTexture forServer(TextureManager textureManager, String address) {
        // Names the location from the address's hashCode in hex, where Minecraft uses a SHA-1 hash
        // of the address.
        FaviconTexture texture = new FaviconTexture(Identifier.fromNamespaceAndPath("minecraft", "servers/" + Integer.toHexString(address.hashCode()) + "/icon"));
        textureManager.register(texture.textureLocation, texture);
        return texture;
    }

    public void upload(NativeImage image) {
        this.image = image;
    }

    public Identifier textureLocation() {
        return textureLocation;
    }
}
