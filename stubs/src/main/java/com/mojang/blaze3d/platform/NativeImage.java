// Stand-in for Minecraft's NativeImage: ARGB pixels in memory, described by size and checksum.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public final class NativeImage {
    private final int width;
    private final int height;
    /**
     * Pixels are held in a Java int array here; Minecraft's NativeImage keeps them in native
     * memory.
     */
    private final int[] pixels;

    private NativeImage(BufferedImage image) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pixels = image.getRGB(0, 0, width, height, null, 0, width);
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Could not load image: not a supported image format");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        CRC32 crc = new CRC32();
        ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4);
        bytes.asIntBuffer().put(pixels);
        crc.update(bytes);
        return width + "x" + height + " crc " + String.format("%08x", crc.getValue());
    }
}
