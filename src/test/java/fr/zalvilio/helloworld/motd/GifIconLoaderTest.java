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
        assertEquals(List.of(10, 10), frames.stream().map(GifFrameData::durationTicks).toList());
        BufferedImage icon = ImageIO.read(new ByteArrayInputStream(frames.getFirst().pngBytes()));
        assertEquals(64, icon.getWidth());
        assertEquals(64, icon.getHeight());
        assertEquals(1, GifIconLoader.load(HostFixtures.gif(64, 64, 1, 0), MotdPlusPlusMod.LOGGER).getFirst().durationTicks());
    }

    @Test
    void bytesThatAreNoGifGiveNoFrames() {
        assertTrue(GifIconLoader.load("GIF89a, not really".getBytes(), MotdPlusPlusMod.LOGGER).isEmpty());
    }
}
