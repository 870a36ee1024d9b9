/*
 * Checks the MOTD animation payload. Encoding a config, GIF bytes and a tick offset and then
 * decoding them gives the same values back. Above a size cap the GIF is dropped first, and if the
 * rest is still too large, encode returns null. Decode returns null for text with another prefix,
 * invalid Base64, Base64 that is not gzip, or gzipped JSON of the wrong shape.
 */
package fr.zalvilio.helloworld.motd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.zalvilio.helloworld.motd.config.MotdppConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class AnimationPayloadTest {
    /**
     * The fixed seed 7 gives the same bytes on every run, and random bytes barely compress, so
     * their size carries into the payload.
     */
    private static byte[] noise(int size) {
        byte[] bytes = new byte[size];
        new Random(7).nextBytes(bytes);
        return bytes;
    }

    @Test
    void encodedPayloadDecodesToTheSameAnimation() {
        MotdppConfig config = new MotdppConfig();
        config.motdMode = "frames";
        config.motdSpeedTicks = 4;
        // Round trip with 42 as the tick offset and a three-byte GIF.
        AnimationPayload payload = AnimationPayload.decode(AnimationPayload.encode(config, new byte[] {1, 2, 3}, 42L, MotdPlusPlusMod.LOGGER), MotdPlusPlusMod.LOGGER);
        assertEquals("frames", payload.normalizedMode());
        assertEquals(4, payload.normalizedMotdSpeedTicks());
        assertEquals(config.normalizedFrames(), payload.motdFrames);
        assertEquals(42L, payload.tickOffset);
        assertArrayEquals(new byte[] {1, 2, 3}, payload.gifBytes());
    }

    @Test
    void sizeCapDropsTheGifFirstThenEverything() {
        MotdppConfig config = new MotdppConfig();
        // 40,000 bytes of noise push the payload past the cap; after decoding, the GIF is gone but
        // the scroll text is intact.
        AnimationPayload withoutGif = AnimationPayload.decode(AnimationPayload.encode(config, noise(40_000), 0L, MotdPlusPlusMod.LOGGER), MotdPlusPlusMod.LOGGER);
        assertNull(withoutGif.gifBytes());
        assertEquals(config.normalizedScrollText(), withoutGif.scrollText);

        // 30,000 noise bytes become 40,000 Base64 characters (30,000/3 × 4) in a single MOTD
        // frame. With no GIF left to drop, the text alone is too large and encode returns null.
        config.motdFrames = List.of(Base64.getEncoder().encodeToString(noise(30_000)));
        assertNull(AnimationPayload.encode(config, null, 0L, MotdPlusPlusMod.LOGGER));
    }

    @Test
    void foreignOrCorruptInsertionsAreIgnored() throws Exception {
        // The prefix before the colon must match, so another mod's text is rejected.
        assertNull(AnimationPayload.decode("other_mod:H4sI", MotdPlusPlusMod.LOGGER));
        assertNull(AnimationPayload.decode("helloworld_motd:%%%", MotdPlusPlusMod.LOGGER));
        // Valid Base64, but the decoded bytes are not gzip.
        assertNull(AnimationPayload.decode("helloworld_motd:" + Base64.getEncoder().encodeToString(noise(64)), MotdPlusPlusMod.LOGGER));
        ByteArrayOutputStream notThisJson = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(notThisJson)) {
            // Well-formed gzip and JSON, but motdFrames is a number where a list is expected.
            gzip.write("{\"motdFrames\": 5}".getBytes(StandardCharsets.UTF_8));
        }
        assertNull(AnimationPayload.decode("helloworld_motd:" + Base64.getEncoder().encodeToString(notThisJson.toByteArray()), MotdPlusPlusMod.LOGGER));
    }
}
