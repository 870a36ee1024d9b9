/*
 * One GIF frame as PNG bytes with its display time in game ticks.
 */
package fr.zalvilio.helloworld.motd;

public record GifFrameData(byte[] pngBytes, int durationTicks) {
}
