/*
 * Starts a MinecraftServer in dedicated mode inside a temporary game directory with the mod
 * initialised, then checks the status it reports: the MOTD text, the favicon bytes, and an
 * AnimationPayload carried in the description's style insertion. Each test can write
 * config/motdpp.json before start, then reads the status or runs "motdpp reload" through the
 * server and reads it again. The timing tests depend on the status changing with wall-clock time,
 * so they sleep between reads.
 */
package fr.zalvilio.helloworld.motd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.HelloWorldMod;
import fr.zalvilio.helloworld.HostFixtures;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MotdStatusControllerTest {
    @TempDir
    Path dir;

    /**
     * A null config writes nothing, so the mod finds no file and uses its defaults; the first test
     * shows that it then writes a default file containing a 48-wide scroll window.
     */
    private MinecraftServer start(String config) throws Exception {
        // FabricLoader is a single shared instance, so each test points it at its own TempDir
        // before initialising, or the config path would resolve elsewhere.
        FabricLoader.getInstance().setGameDir(dir);
        if (config != null) {
            writeConfig(config);
        }
        new HelloWorldMod().onInitialize();
        MinecraftServer server = new MinecraftServer(dir);
        server.startServer(Commands.CommandSelection.DEDICATED);
        return server;
    }

    private void writeConfig(String config) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/motdpp.json"), config);
    }

    /**
     * Only the plain text of the description; the style, including the insertion that holds the
     * payload, is dropped.
     */
    private static String motd(MinecraftServer server) {
        return server.getStatus().description().getString();
    }

    @Test
    void statusAnimatesTheMotdAndTheGifFavicon() throws Exception {
        byte[] gif = HostFixtures.gif(64, 64, 100, 0xFF0000, 0x0000FF);
        Files.write(dir.resolve("server-icon.gif"), gif);
        MinecraftServer server = start(null);
        assertTrue(Files.readString(dir.resolve("config/motdpp.json")).contains("\"scrollWindowWidth\": 48"));

        ServerStatus first = server.getStatus();
        // The 1100 ms wait lets the animation move on, which is what the later check of tickOffset
        // reaching 20 depends on.
        Thread.sleep(1100);
        ServerStatus later = server.getStatus();
        // With the default window of 48, the scrolling MOTD is exactly 48 characters long.
        assertEquals(48, first.description().getString().length());
        assertFalse(first.description().getString().equals(later.description().getString()));
        // The favicon changes between the two reads because the two-frame GIF, red then blue at a
        // delay of 100, has moved to another frame.
        assertFalse(Arrays.equals(first.favicon().orElseThrow().iconBytes(), later.favicon().orElseThrow().iconBytes()));
        // Decoding the insertion must give back the GIF file's bytes unchanged, along with how far
        // the animation has run.
        AnimationPayload payload = AnimationPayload.decode(later.description().getStyle().getInsertion(), MotdPlusPlusMod.LOGGER);
        assertArrayEquals(gif, payload.gifBytes());
        assertTrue(payload.tickOffset >= 20);
    }

    @Test
    void reloadRereadsTheConfigAndRestartsTheAnimation() throws Exception {
        MinecraftServer server = start("{\"motdMode\":\"frames\",\"motdFrames\":[\"one\"]}");
        assertEquals("one", motd(server));
        // Runs the animation for a while so that the tickOffset check after the reload can tell a
        // restart from a continued count.
        Thread.sleep(200);
        writeConfig("{\"motdMode\":\"frames\",\"motdFrames\":[\"two\"]}");
        List<String> replies = new ArrayList<>();
        server.runCommand("motdpp reload", Commands.LEVEL_OWNERS, replies::add);

        assertEquals(List.of("sanctuary MOTD++ config rechargee."), replies);
        assertEquals("two", motd(server));
        // An offset below 4 means the count started again at the reload instead of carrying on
        // from the 200 ms already run.
        assertTrue(AnimationPayload.decode(server.getStatus().description().getStyle().getInsertion(), MotdPlusPlusMod.LOGGER).tickOffset < 4);
    }

    @Test
    void reloadIsRefusedBelowAdminLevel() throws Exception {
        MinecraftServer server = start("{\"motdMode\":\"frames\",\"motdFrames\":[\"one\"]}");
        writeConfig("{\"motdMode\":\"frames\",\"motdFrames\":[\"two\"]}");
        List<String> replies = new ArrayList<>();
        // One level below admin: the reload node's requirement fails, so the dispatcher does not
        // find the word at all and answers as if the command were unknown.
        server.runCommand("motdpp reload", Commands.LEVEL_ADMINS - 1, replies::add);

        assertTrue(replies.getFirst().startsWith("Unknown or incomplete command"));
        // The refused reload leaves the config that was loaded at start in use, though the file on
        // disk now says "two".
        assertEquals("one", motd(server));
    }

    @Test
    void framesAndScrollWindowsFollowTheConfig() throws Exception {
        // With scrollText empty the frames are shown, and " first " is trimmed to "first"; 1000
        // ticks a frame keeps it on the first one for the whole test.
        MinecraftServer server = start("{\"scrollText\":\"\",\"motdFrames\":[\" first \",\"second\"],\"motdSpeedTicks\":1000}");
        assertEquals("first", motd(server));
        writeConfig("{\"scrollText\":\"ab\",\"scrollPadding\":\" \",\"scrollWindowWidth\":5,\"motdSpeedTicks\":1000}");
        server.runCommand("motdpp reload", Commands.LEVEL_OWNERS, reply -> { });
        // Worked example: "ab" plus padding " " repeats as "ab ab ab…", and a window of 5 from the
        // start gives "ab ab".
        assertEquals("ab ab", motd(server));
    }

    @Test
    void withoutGifTheServerIconIsKept() throws Exception {
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", dir.resolve("server-icon.png").toFile());
        MinecraftServer server = start(null);
        // Without server-icon.gif the favicon is the PNG file's bytes as written, not a re-encoded
        // image.
        assertArrayEquals(Files.readAllBytes(dir.resolve("server-icon.png")), server.getStatus().favicon().orElseThrow().iconBytes());
    }
}
