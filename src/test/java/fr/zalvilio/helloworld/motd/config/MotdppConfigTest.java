/*
 * Checks how MotdppConfig.load handles a missing, null, broken or unusual config file: which cases
 * write the defaults to disk, which leave the file untouched, and how each loaded value is raised,
 * lowercased, trimmed or replaced.
 */
package fr.zalvilio.helloworld.motd.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.motd.MotdPlusPlusMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotdppConfigTest {
    @TempDir
    Path dir;

    /**
     * Null content creates no file, so load sees the path as missing.
     */
    private MotdppConfig load(String content) throws Exception {
        Path path = dir.resolve("config/motdpp.json");
        if (content != null) {
            Files.createDirectories(path.getParent());
            Files.writeString(path, content);
        }
        return MotdppConfig.load(path, MotdPlusPlusMod.LOGGER);
    }

    @Test
    void missingOrNullFileIsWrittenWithDefaults() throws Exception {
        assertEquals(48, load(null).scrollWindowWidth);
        // A file whose JSON is the literal null is treated like a missing one and gets the
        // defaults.
        assertEquals("scroll", load("null").motdMode);
        assertTrue(Files.readString(dir.resolve("config/motdpp.json")).contains("\"motdFrames\""));
    }

    @Test
    void brokenJsonGivesDefaultsAndIsLeftAlone() throws Exception {
        MotdppConfig config = load("{\"motdMode\": ");
        assertEquals(List.of("sanctuary est pret", "Ajoute server-icon.gif", "Edite config/motdpp.json"), config.motdFrames);
        // The broken text stays on disk exactly as written; the defaults are used only in memory.
        assertEquals("{\"motdMode\": ", Files.readString(dir.resolve("config/motdpp.json")));
    }

    @Test
    void loadedValuesAreNormalised() throws Exception {
        // Worked example: "FRAMES" becomes "frames", -3 and 0 are raised to 1, null padding falls
        // back to three spaces, and the frames null and "" are dropped while "  x " trims to "x".
        MotdppConfig config = load("{\"motdMode\":\"FRAMES\",\"scrollWindowWidth\":-3,\"motdSpeedTicks\":0,"
                + "\"scrollPadding\":null,\"motdFrames\":[null,\"  x \",\"\"]}");
        assertEquals("frames", config.motdMode);
        assertEquals(1, config.scrollWindowWidth);
        assertEquals(1, config.motdSpeedTicks);
        assertEquals("   ", config.scrollPadding);
        assertEquals(List.of("x"), config.motdFrames);
        // When every frame is blank, the list falls back to the single frame "sanctuary", not to
        // the three default frames.
        assertEquals(List.of("sanctuary"), load("{\"motdFrames\":[\" \"]}").motdFrames);
    }
}
