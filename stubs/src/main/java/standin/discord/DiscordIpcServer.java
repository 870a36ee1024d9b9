// Stand-in for the Discord desktop app's IPC server, on the Unix socket that a client looks for
// first: $XDG_RUNTIME_DIR/discord-ipc-0, else TMPDIR, TMP, TEMP, then /tmp. Frames are a
// little-endian opcode and length, then UTF-8 JSON. It answers the handshake with READY, each
// SET_ACTIVITY with the activity it received, PING with PONG, and prints every frame it receives.
// Typing "ping" at its console sends a PING to the connected clients.
package standin.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

public final class DiscordIpcServer implements Closeable {
    private static final int HANDSHAKE = 0;
    private static final int FRAME = 1;
    private static final int CLOSE = 2;
    private static final int PING = 3;
    private static final int PONG = 4;

    private final Path socketPath;
    private final Consumer<String> log;
    private final ServerSocketChannel server;
    private final List<SocketChannel> clients = new CopyOnWriteArrayList<>();

    public DiscordIpcServer(Consumer<String> log) throws IOException {
        this.socketPath = Stream.of("XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP").map(System::getenv)
                .filter(value -> value != null && !value.isBlank()).findFirst().map(Path::of).orElse(Path.of("/tmp"))
                .resolve("discord-ipc-0");
        this.log = log;
        Files.createDirectories(socketPath.getParent());
        Files.deleteIfExists(socketPath);
        // Only discord-ipc-0 is bound, and only as a Unix socket; the Discord app moves to a
        // higher number when that socket is taken, and uses a named pipe on Windows.
        this.server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socketPath));
        Thread acceptor = new Thread(this::acceptLoop, "Discord IPC stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        try (DiscordIpcServer server = new DiscordIpcServer(System.out::println)) {
            System.out.println("Discord IPC stand-in listening on " + server.socketPath + "; type ping or stop.");
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
                if (line.trim().equals("ping")) {
                    server.ping();
                }
            }
        }
    }

    public void ping() throws IOException {
        for (SocketChannel client : clients) {
            write(client, PING, "{\"nonce\":\"" + System.nanoTime() + "\"}");
        }
    }

    private void acceptLoop() {
        while (server.isOpen()) {
            try {
                SocketChannel client = server.accept();
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "Discord IPC stand-in client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException exception) {
                return;
            }
        }
    }

    private void serve(SocketChannel client) {
        try (client) {
            while (true) {
                ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                if (!readFully(client, header)) {
                    break;
                }
                int opcode = header.flip().getInt();
                ByteBuffer body = ByteBuffer.allocate(header.getInt());
                if (!readFully(client, body)) {
                    break;
                }
                String payload = StandardCharsets.UTF_8.decode(body.flip()).toString();
                log.accept("received op " + opcode + ": " + payload);
                if (opcode == CLOSE) {
                    break;
                }
                answer(client, opcode, payload);
            }
        } catch (IOException exception) {
            log.accept("connection ended: " + exception.getMessage());
        } finally {
            clients.remove(client);
        }
    }

    private void answer(SocketChannel client, int opcode, String payload) throws IOException {
        if (opcode == PING) {
            write(client, PONG, payload);
        } else if (opcode == HANDSHAKE) {
            write(client, FRAME, "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"data\":{\"v\":1,\"user\":{\"username\":\"stand-in\"}}}");
        } else if (opcode == FRAME) {
            JsonObject reply = new JsonObject();
            try {
                JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
                JsonObject args = request.getAsJsonObject("args");
                // Only SET_ACTIVITY is answered, where Discord accepts other commands too.
                if (!"SET_ACTIVITY".equals(request.get("cmd").getAsString()) || args == null) {
                    throw new IllegalStateException("unknown command " + request.get("cmd"));
                }
                JsonElement activity = args.get("activity");
                reply.addProperty("cmd", "SET_ACTIVITY");
                reply.add("data", activity);
                reply.add("nonce", request.get("nonce"));
            } catch (RuntimeException exception) {
                JsonObject data = new JsonObject();
                data.addProperty("code", 4000);
                data.addProperty("message", "Request cannot be read: " + exception.getMessage());
                // This error reply puts ERROR in cmd and carries no nonce, while Discord sends
                // errors with evt set to ERROR under the request's cmd and nonce.
                reply.addProperty("cmd", "ERROR");
                reply.add("data", data);
            }
            write(client, FRAME, reply.toString());
        }
    }

    private static boolean readFully(SocketChannel client, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (client.read(buffer) < 0) {
                return false;
            }
        }
        return true;
    }

    private static synchronized void write(SocketChannel client, int opcode, String payload) throws IOException {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(opcode).putInt(bytes.length).put(bytes).flip();
        while (frame.hasRemaining()) {
            client.write(frame);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (SocketChannel client : clients) {
            client.close();
        }
        Files.deleteIfExists(socketPath);
    }
}
