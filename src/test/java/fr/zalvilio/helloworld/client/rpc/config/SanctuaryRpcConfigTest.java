/*
 * Checks how the presence config under config/ in the game folder is loaded. A missing file is
 * created with defaults and a header. An old placeholder id is replaced and absent keys are added
 * and written back, while values already present survive. A file that cannot be read gives
 * defaults and is left untouched.
 */
package fr.zalvilio.helloworld.client.rpc.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SanctuaryRpcConfigTest {
    @TempDir
    Path dir;
    private Path file;

    /**
     * Points FabricLoader at the temporary folder and creates config/, so each test decides
     * whether the file exists.
     */
    @BeforeEach
    void gameDir() throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        file = dir.resolve("config/sanctuary-rpc.properties");
        Files.createDirectories(file.getParent());
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        // Removes the empty config folder as well, so load must create the directory as well as
        // the file.
        Files.delete(file.getParent());
        SanctuaryRpcConfig config = SanctuaryRpcConfig.load();
        // The full default record, compared field by field in record order.
        assertEquals(new SanctuaryRpcConfig(true, "YOUR_DISCORD_CLIENT_ID", "Joue a Sanctuary", "Minecraft 26.1.2 - Fabric", "", "Sanctuary", "", "", true), config);
        assertTrue(Files.readString(file).startsWith("# Sanctuary RPC\n"));
    }

    @Test
    void oldPlaceholderAndMissingKeysAreMigrated() throws Exception {
        // An old placeholder id, a custom details value and an explicitly empty largeText;
        // showElapsedTime is absent.
        Files.writeString(file, "clientId=put-your-discord-application-id-here\ndetails=Mine\nlargeText=\n");
        SanctuaryRpcConfig config = SanctuaryRpcConfig.load();
        assertEquals("YOUR_DISCORD_CLIENT_ID", config.clientId());
        assertEquals("Mine", config.details());
        // An empty value in the file stays empty and is not replaced by its default.
        assertEquals("", config.largeText());
        assertTrue(config.showElapsedTime());
        assertTrue(Files.readString(file).contains("showElapsedTime=true"));
    }

    @Test
    void unreadableFileGivesDefaultsAndIsKept() throws Exception {
        // Content that load cannot read; the final assertion requires the bytes on disk to stay
        // exactly as written.
        byte[] broken = {'c', 'l', 'i', 'e', 'n', 't', 'I', 'd', '=', (byte) 0xC3, (byte) 0x28};
        Files.write(file, broken);
        assertEquals("YOUR_DISCORD_CLIENT_ID", SanctuaryRpcConfig.load().clientId());
        assertArrayEquals(broken, Files.readAllBytes(file));
    }
}
