/*
 * Checks that GIF bytes become a list of frames, each with a duration in game ticks and a 64x64
 * PNG. Frames smaller than the canvas are drawn at their offset over the previous canvas according
 * to their disposal. Bytes that do not parse give an empty list.
 */
package fr.zalvilio.helloworld.motd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.HostFixtures;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class GifIconLoaderTest {
    @Test
    void framesAreScaledTo64AndDelaysBecomeTicks() throws Exception {
        List<GifFrameData> frames = GifIconLoader.load(HostFixtures.gif(32, 16, 50, 0xFF0000, 0x00FF00), MotdPlusPlusMod.LOGGER);
        // 50 hundredths is 500 ms, which at 50 ms per tick gives 10 ticks per frame.
        assertEquals(List.of(10, 10), frames.stream().map(GifFrameData::durationTicks).toList());
        BufferedImage icon = ImageIO.read(new ByteArrayInputStream(frames.getFirst().pngBytes()));
        assertEquals(64, icon.getWidth());
        assertEquals(64, icon.getHeight());
        // 1 hundredth is 10 ms, less than one tick, yet it still gives 1, so no frame lasts zero
        // ticks.
        assertEquals(1, GifIconLoader.load(HostFixtures.gif(64, 64, 1, 0), MotdPlusPlusMod.LOGGER).getFirst().durationTicks());
    }

    @Test
    void partialFramesAreDrawnOntoTheCanvasThenDisposed() throws Exception {
        int[] full = {0, 0, 64, 64, 0xFF0000};
        int[] corner = {32, 32, 32, 32, 0x00FF00};
        // The second frame is a 32x32 patch at 32,32 over a full 64x64 frame. With doNotDispose
        // the first frame stays underneath, so 8,8 keeps its colour and 56,56 shows the patch.
        BufferedImage kept = ImageIO.read(new ByteArrayInputStream(GifIconLoader.load(HostFixtures.gif(5, "doNotDispose", full, corner), MotdPlusPlusMod.LOGGER).get(1).pngBytes()));
        assertEquals(0xFFFF0000, kept.getRGB(8, 8));
        assertEquals(0xFF00FF00, kept.getRGB(56, 56));
        BufferedImage cleared = ImageIO.read(new ByteArrayInputStream(GifIconLoader.load(HostFixtures.gif(5, "restoreToBackgroundColor", full, corner), MotdPlusPlusMod.LOGGER).get(1).pngBytes()));
        // With restoreToBackgroundColor the first frame is cleared after it is shown, so outside
        // the patch the second frame has alpha 0.
        assertEquals(0, cleared.getRGB(8, 8) >>> 24);
    }

    @Test
    void bytesThatAreNoGifGiveNoFrames() {
        // A GIF header alone is not enough: a failed parse gives an empty list instead of an
        // exception.
        assertTrue(GifIconLoader.load("GIF89a, not really".getBytes(), MotdPlusPlusMod.LOGGER).isEmpty());
    }
}
