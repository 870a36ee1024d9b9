// Stand-in for Minecraft's AbstractTexture: the image it holds, if any.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public abstract class AbstractTexture {
    protected NativeImage image;

    @Override
    public String toString() {
        return image == null ? "no image" : image.toString();
    }
}
