/*
 * Drives the presence startup against a DiscordIpcServer that passes each frame it receives to
 * frames, and watches the log. With a client id configured, the test waits for the first frames
 * and the confirmation log line. It then has the server ping and expects a reply, fires the
 * client-stopping listeners and expects a frame carrying this process's pid. With no config file,
 * or with enabled=false, nothing must reach the server.
 */
package fr.zalvilio.helloworld.client.rpc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.HostFixtures;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.discord.DiscordIpcServer;

class SanctuaryDiscordPresenceTest {
    @TempDir
    Path dir;
    /**
     * Thread-safe because the server may add frames from another thread while the test reads them.
     */
    private final List<String> frames = new CopyOnWriteArrayList<>();

    /**
     * Waits up to await's five seconds for any frame that contains the text.
     */
    private boolean received(String text) throws InterruptedException {
        return HostFixtures.await(() -> frames.stream().anyMatch(frame -> frame.contains(text)));
    }

    @Test
    void presenceIsSetKeptAliveAndClearedAtStop() throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/sanctuary-rpc.properties"), "clientId=123\n");
        try (DiscordIpcServer discord = new DiscordIpcServer(frames::add)) {
            List<String> log = HostFixtures.logged(() -> {
                SanctuaryDiscordPresence.initialize();
                // Waits for at least two frames, the first of which must carry the client id; the
                // extra 200 ms leaves time for the confirmation to be logged.
                HostFixtures.await(() -> frames.size() >= 2);
                Thread.sleep(200);
            });
            assertTrue(log.contains("Discord RPC confirme l'activite: name=?, details=Joue a Sanctuary, state=Minecraft 26.1.2 - Fabric."), log::toString);
            assertTrue(frames.getFirst().contains("\"client_id\":\"123\""), frames::toString);

            // The server's ping must be answered, which the server reports as a received op 4
            // frame.
            discord.ping();
            assertTrue(received("received op 4: "));
            // Calls each registered CLIENT_STOPPING listener directly with a null client; the
            // frame that follows must name this process's pid.
            ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.onClientStopping(null));
            assertTrue(received("\"args\":{\"pid\":" + ProcessHandle.current().pid() + "}"), frames::toString);
        }
    }

    @Test
    void disabledOrPlaceholderPresenceConnectsToNothing() throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        try (DiscordIpcServer discord = new DiscordIpcServer(frames::add)) {
            // With no config file, initialize writes one with a placeholder id and logs that a
            // real id is needed.
            List<String> log = HostFixtures.logged(SanctuaryDiscordPresence::initialize);
            assertTrue(log.contains("Sanctuary RPC attend un clientId Discord dans config/sanctuary-rpc.properties."), log::toString);
            assertTrue(Files.readString(dir.resolve("config/sanctuary-rpc.properties")).contains("clientId=YOUR_DISCORD_CLIENT_ID"));
            Files.writeString(dir.resolve("config/sanctuary-rpc.properties"), "enabled=false\nclientId=123\n");
            SanctuaryDiscordPresence.initialize();
            // After 300 ms, frames must still be empty: neither the placeholder nor the disabled
            // config may connect.
            Thread.sleep(300);
            assertTrue(frames.isEmpty(), frames::toString);
        }
    }
}
