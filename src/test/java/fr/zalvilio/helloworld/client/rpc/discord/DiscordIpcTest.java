/*
 * Plays Discord's end of the local IPC socket with a Unix domain server socket at
 * XDG_RUNTIME_DIR/discord-ipc-0, bound before each test and deleted after it. Each frame on the
 * wire is an opcode and a payload length, both little-endian 32-bit ints, followed by UTF-8 JSON.
 * The send and receive helpers build and parse that layout. With them the tests check the
 * connection's framing, size cap and end-of-stream handling, and the client's handshake, ping
 * answers, error logging and nonce check.
 */
package fr.zalvilio.helloworld.client.rpc.discord;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.zalvilio.helloworld.HelloWorldMod;
import fr.zalvilio.helloworld.HostFixtures;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Discord's side of the socket is played by the test, to send what the app rarely sends. */
class DiscordIpcTest {
    private ServerSocketChannel discord;

    @BeforeEach
    void listen() throws IOException {
        // Needs XDG_RUNTIME_DIR to be set, because Path.of throws when its first part is null.
        Path socket = Path.of(System.getenv("XDG_RUNTIME_DIR"), "discord-ipc-0");
        Files.createDirectories(socket.getParent());
        // A socket file left over from an earlier run would make bind fail, so it is removed
        // first.
        Files.deleteIfExists(socket);
        discord = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socket));
    }

    @AfterEach
    void close() throws IOException {
        discord.close();
        // Closing the channel does not delete the socket file, so it is deleted here.
        Files.deleteIfExists(Path.of(System.getenv("XDG_RUNTIME_DIR"), "discord-ipc-0"));
    }

    /**
     * The length is written as given, not taken from the payload, so tests can announce a size
     * that differs from the bytes actually sent.
     */
    private static void send(SocketChannel peer, int opcode, int length, String payload) throws IOException {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        // An 8-byte header (opcode, then length) followed by the payload; flip switches the buffer
        // from filling to draining before the write.
        peer.write(ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(opcode).putInt(length).put(bytes).flip());
    }

    /**
     * Reads exactly one frame, looping because a channel read can return fewer bytes than
     * requested. The opcode must match, and the payload is decoded as UTF-8.
     */
    private static String receive(SocketChannel peer, int opcode) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        while (header.hasRemaining()) {
            peer.read(header);
        }
        assertEquals(opcode, header.flip().getInt());
        // The header's length field decides how many payload bytes to read.
        ByteBuffer payload = ByteBuffer.allocate(header.getInt());
        while (payload.hasRemaining()) {
            peer.read(payload);
        }
        return StandardCharsets.UTF_8.decode(payload.flip()).toString();
    }

    @Test
    void framesAreLittleEndianAndCapped() throws IOException {
        try (DiscordIpcConnection connection = DiscordIpcConnection.open(); SocketChannel peer = discord.accept()) {
            // {"a":"é"} has 9 characters but 10 UTF-8 bytes, because é takes two. The header must
            // say 10, and the whole frame is 8 + 10 = 18 bytes.
            connection.writeFrame(DiscordIpcConnection.OPCODE_FRAME, "{\"a\":\"é\"}");
            ByteBuffer raw = ByteBuffer.allocate(18);
            while (raw.hasRemaining()) {
                peer.read(raw);
            }
            // Opcode 1, then length 10, each as four little-endian bytes.
            assertArrayEquals(new byte[] {1, 0, 0, 0, 10, 0, 0, 0}, java.util.Arrays.copyOf(raw.array(), 8));

            // readFrame passes the ping up as a frame that keeps its opcode, here 3.
            send(peer, DiscordIpcConnection.OPCODE_PING, 2, "{}");
            assertEquals(new DiscordIpcConnection.IpcFrame(3, "{}"), connection.readFrame());
            // The header announces 2 MiB (2,097,152 bytes) and sends no body, so the cap has to
            // trigger on the header alone and throw IOException.
            send(peer, DiscordIpcConnection.OPCODE_FRAME, 2 * 1024 * 1024, "");
            assertThrows(IOException.class, connection::readFrame);
        }
        try (DiscordIpcConnection connection = DiscordIpcConnection.open(); SocketChannel peer = discord.accept()) {
            // The header promises 10 bytes, but only 2 arrive before the peer closes; readFrame
            // must return null rather than throw.
            send(peer, DiscordIpcConnection.OPCODE_FRAME, 10, "{}");
            peer.close();
            assertNull(connection.readFrame());
        }
    }

    @Test
    void clientAnswersPingsAndTrustsOnlyItsLatestNonce() throws Exception {
        // Client id 42 with an activity that has details and state but no name; the log is
        // captured around the whole exchange.
        DiscordActivity activity = new DiscordActivity("Exploring", "Alone", "", "", "", "", false, 0L);
        DiscordIpcClient client = new DiscordIpcClient("42", activity, HelloWorldMod.LOGGER);
        List<String> log = HostFixtures.logged(() -> {
            client.start();
            try (SocketChannel peer = discord.accept()) {
                // The handshake comes first on opcode 0, then a command on opcode 1 whose nonce is
                // the only one the client should accept.
                assertTrue(receive(peer, 0).contains("\"client_id\":\"42\""));
                String nonce = JsonParser.parseString(receive(peer, 1)).getAsJsonObject().get("nonce").getAsString();
                // A ping on opcode 3 must be echoed back unchanged on opcode 4.
                send(peer, 3, 9, "{\"n\":123}");
                assertEquals("{\"n\":123}", receive(peer, 4));
                // A reply with another nonce must be ignored; the last assertion checks that its
                // details never reach the log.
                String stale = "{\"cmd\":\"SET_ACTIVITY\",\"nonce\":\"old\",\"data\":{\"details\":\"Stale\"}}";
                send(peer, 1, stale.length(), stale);
                // An ERROR command without a nonce is still logged with its message.
                String error = "{\"cmd\":\"ERROR\",\"data\":{\"code\":4000,\"message\":\"Bad activity\"}}";
                send(peer, 1, error.length(), error);
                // A reply with the latest nonce produces the confirmation line, which shows name
                // as ? because the activity has none.
                String reply = "{\"cmd\":\"SET_ACTIVITY\",\"nonce\":\"" + nonce + "\",\"data\":" + activity.toJson() + "}";
                send(peer, 1, reply.length(), reply);
                // Gives the client time to handle the three replies before the peer socket closes.
                Thread.sleep(500);
            }
        });
        // Stopped after the capture ends; the assertions only look at messages logged while the
        // peer was connected.
        client.stop();
        assertTrue(log.contains("Discord RPC a renvoye une erreur: Bad activity"), log::toString);
        assertTrue(log.contains("Discord RPC confirme l'activite: name=?, details=Exploring, state=Alone."), log::toString);
        assertFalse(log.stream().anyMatch(line -> line.contains("Stale")));
    }
}
