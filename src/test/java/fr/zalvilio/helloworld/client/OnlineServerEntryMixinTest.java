/*
 * Starts a dedicated server from a temporary folder with a given MOTD config and a two-frame
 * animated icon, then reads its status back through JSON the way a client ping would. It then
 * draws the multiplayer list entry twice and compares the icon and MOTD lines. An entry whose
 * status carries the mod's data must animate. A plain entry must draw the same both times.
 */
package fr.zalvilio.helloworld.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import fr.zalvilio.helloworld.HelloWorldMod;
import fr.zalvilio.helloworld.HostFixtures;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnlineServerEntryMixinTest {
    @TempDir
    Path dir;

    /** A server started with this config, pinged once; the list entry's icon and MOTD lines. */
    private List<List<String>> pingAndDraw(String config, long pauseMillis) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/motdpp.json"), config);
        // A 64x64 GIF with two differently coloured frames of one second each (100 hundredths), so
        // a pause just over a second lands on the other frame.
        Files.write(dir.resolve("server-icon.gif"), HostFixtures.gif(64, 64, 100, 0xFF0000, 0x0000FF));
        Minecraft minecraft = HostFixtures.client(dir, false, "", new ByteArrayOutputStream());
        new HelloWorldMod().onInitialize();
        MinecraftServer server = new MinecraftServer(dir);
        server.startServer(Commands.CommandSelection.DEDICATED);
        // The toJson/fromJson round trip means only what survives serialisation reaches the client
        // side, as with a real ping.
        ServerStatus status = ServerStatus.fromJson(server.getStatus().toJson());
        ServerData serverData = new ServerData("sanctuary", "localhost");
        serverData.motd = status.description();
        // orElseThrow makes a missing favicon fail the test.
        serverData.iconBytes = status.favicon().orElseThrow().iconBytes();
        return drawTwice(minecraft, serverData, pauseMillis);
    }

    /**
     * Opens the multiplayer screen holding only this entry and draws it twice, pauseMillis apart.
     * From each draw it keeps calls 1 and 3: the icon blit and the MOTD text.
     */
    private static List<List<String>> drawTwice(Minecraft minecraft, ServerData serverData, long pauseMillis) throws Exception {
        minecraft.setScreen(new JoinMultiplayerScreen(null, serverData));
        List<String> first = HostFixtures.draw(minecraft, minecraft.screen());
        Thread.sleep(pauseMillis);
        List<String> second = HostFixtures.draw(minecraft, minecraft.screen());
        return List.of(List.of(first.get(1), first.get(3)), List.of(second.get(1), second.get(3)));
    }

    @Test
    void entryWithPayloadPlaysMotdAndGifFrames() throws Exception {
        // 1100 ms is longer than the icon's one-second frame delay, so both the icon line and the
        // text line must differ between the two draws.
        List<List<String>> frames = pingAndDraw("{}", 1100);
        assertNotEquals(frames.get(0).get(0), frames.get(1).get(0));
        assertNotEquals(frames.get(0).get(1), frames.get(1).get(1));
    }

    @Test
    void entryFollowsFramesAndScrollWindowsLikeTheServer() throws Exception {
        // With motdSpeedTicks at 1000 and no pause, the entry is still on its first step and shows
        // "first".
        assertEquals("text \"first\" at 75,44 color FF808080",
                pingAndDraw("{\"scrollText\":\"\",\"motdFrames\":[\"first\",\"second\"],\"motdSpeedTicks\":1000}", 0).get(0).get(1));
        // Scrolling "ab" with padding " " through a 5-wide window: the text and padding repeat as
        // "ab ab ab…", and the first five characters are "ab ab".
        assertEquals("text \"ab ab\" at 75,44 color FF808080",
                pingAndDraw("{\"scrollText\":\"ab\",\"scrollPadding\":\" \",\"scrollWindowWidth\":5,\"motdSpeedTicks\":1000}", 0).get(0).get(1));
    }

    @Test
    void entryWithoutPayloadIsLeftAlone() throws Exception {
        // No payload and no icon bytes, so the mixin must leave the entry as is: both draws match
        // and show the plain MOTD.
        ServerData serverData = new ServerData("vanilla", "elsewhere");
        serverData.motd = Component.literal("A Minecraft Server");
        serverData.iconBytes = null;
        List<List<String>> frames = drawTwice(HostFixtures.client(dir, false, "", new ByteArrayOutputStream()), serverData, 100);
        assertEquals(frames.get(0), frames.get(1));
        assertEquals("text \"A Minecraft Server\" at 75,44 color FF808080", frames.get(0).get(1));
    }
}
