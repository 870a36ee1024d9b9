/*
 * Wraps the byte channel to a local Discord IPC endpoint and speaks its framed protocol. open
 * picks a Windows named pipe or a Unix domain socket from the os.name property and tries candidate
 * endpoints in turn. It returns the first one that opens and otherwise throws one IOException
 * telling the user to start Discord. Each frame is an 8-byte little-endian header, opcode then
 * length, followed by a UTF-8 JSON payload. Writes are synchronized so several threads can share
 * one connection; readFrame is not synchronized and is called only from the client's read loop.
 */
package fr.zalvilio.helloworld.client.rpc.discord;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class DiscordIpcConnection implements Closeable {
    /**
     * Opcode values on the wire: the client sends HANDSHAKE first, then FRAME commands, and
     * answers each PING with a PONG.
     */
    static final int OPCODE_HANDSHAKE = 0;
    static final int OPCODE_FRAME = 1;
    static final int OPCODE_CLOSE = 2;
    static final int OPCODE_PING = 3;
    static final int OPCODE_PONG = 4;

    private static final Gson GSON = new Gson();
    /**
     * Caps an incoming payload at 1,048,576 bytes so that a corrupt length cannot force a huge
     * allocation.
     */
    private static final int MAX_FRAME_SIZE = 1024 * 1024;

    private final ByteChannel channel;
    private final String endpoint;

    private DiscordIpcConnection(ByteChannel channel, String endpoint) {
        this.channel = channel;
        this.endpoint = endpoint;
    }

    static DiscordIpcConnection open() throws IOException {
        if (isWindows()) {
            return openWindowsPipe();
        }
        return openUnixSocket();
    }

    synchronized void writeFrame(int opcode, JsonObject payload) throws IOException {
        writeFrame(opcode, GSON.toJson(payload));
    }

    // Frame layout: opcode and payload length as little-endian ints, then the UTF-8 payload.
    synchronized void writeFrame(int opcode, String payload) throws IOException {
        byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
        // The 8 header bytes come before the payload; for example, a 20-byte payload needs a
        // 28-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(8 + payloadBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(opcode);
        buffer.putInt(payloadBytes.length);
        buffer.put(payloadBytes);
        // flip resets the position to 0 so that writeFully sends exactly the bytes just put.
        buffer.flip();
        writeFully(buffer);
    }

    IpcFrame readFrame() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // false when the channel hit end of stream before 8 bytes arrived, whether between frames
        // or inside a header.
        if (!readFully(header)) {
            return null;
        }

        header.flip();
        int opcode = header.getInt();
        int length = header.getInt();
        // A negative or oversized length throws an IOException, which the client treats as a
        // failed connection and answers with a reconnect.
        if (length < 0 || length > MAX_FRAME_SIZE) {
            throw new IOException("Discord IPC frame invalide: " + length + " octets.");
        }

        ByteBuffer payload = ByteBuffer.allocate(length);
        if (!readFully(payload)) {
            return null;
        }

        payload.flip();
        // Charset.decode replaces malformed UTF-8 sequences instead of throwing.
        return new IpcFrame(opcode, StandardCharsets.UTF_8.decode(payload).toString());
    }

    String endpoint() {
        return this.endpoint;
    }

    @Override
    public void close() throws IOException {
        this.channel.close();
    }

    private void writeFully(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            int written = this.channel.write(buffer);
            // A write that returns 0 is retried after a spin hint, so the method returns only once
            // the whole buffer is sent or an exception is thrown.
            if (written == 0) {
                Thread.onSpinWait();
            }
        }
    }

    private boolean readFully(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            int read = this.channel.read(buffer);
            // On end of stream any bytes already read into the buffer are dropped, and the caller
            // receives null.
            if (read < 0) {
                return false;
            }
            if (read == 0) {
                Thread.onSpinWait();
            }
        }
        return true;
    }

    private static DiscordIpcConnection openUnixSocket() throws IOException {
        IOException lastException = null;
        for (Path candidate : unixCandidates()) {
            // Paths that do not exist are skipped, so only real connect errors become
            // lastException.
            if (!Files.exists(candidate)) {
                continue;
            }

            SocketChannel socket = null;
            try {
                socket = SocketChannel.open(StandardProtocolFamily.UNIX);
                socket.connect(UnixDomainSocketAddress.of(candidate));
                return new DiscordIpcConnection(socket, candidate.toString());
            } catch (IOException exception) {
                lastException = exception;
                if (socket != null) {
                    // Closes the socket after a failed connect so that no channel is left open for
                    // a failed candidate.
                    socket.close();
                }
            }
        }

        throw missingDiscordException(lastException);
    }

    private static DiscordIpcConnection openWindowsPipe() throws IOException {
        IOException lastException = null;
        // Pipes numbered 0 to 9 are tried in order, and the first one that opens wins.
        for (int index = 0; index < 10; index++) {
            String endpoint = "\\\\.\\pipe\\discord-ipc-" + index;
            try {
                FileChannel channel = FileChannel.open(
                        Path.of(endpoint),
                        StandardOpenOption.READ,
                        StandardOpenOption.WRITE
                );
                return new DiscordIpcConnection(channel, endpoint);
            } catch (IOException exception) {
                lastException = exception;
            }
        }

        throw missingDiscordException(lastException);
    }

    private static List<Path> unixCandidates() {
        List<Path> candidates = new ArrayList<>();
        // Order: for each directory and for each index 0 to 9, the plain name first, then the two
        // package-specific subdirectories; with XDG_RUNTIME_DIR=/run/user/1000 the first candidate
        // is /run/user/1000/discord-ipc-0.
        for (Path runtimeDirectory : unixRuntimeDirectories()) {
            for (int index = 0; index < 10; index++) {
                candidates.add(runtimeDirectory.resolve("discord-ipc-" + index));
                candidates.add(runtimeDirectory.resolve("snap.discord/discord-ipc-" + index));
                candidates.add(runtimeDirectory.resolve("app/com.discordapp.Discord/discord-ipc-" + index));
            }
        }
        return candidates;
    }

    private static Set<Path> unixRuntimeDirectories() {
        // LinkedHashSet keeps this search order and drops repeats, so if TMPDIR and TMP both name
        // /tmp, that directory is searched only once.
        Set<Path> directories = new LinkedHashSet<>();
        addEnvironmentPath(directories, "XDG_RUNTIME_DIR");
        addEnvironmentPath(directories, "TMPDIR");
        addEnvironmentPath(directories, "TMP");
        addEnvironmentPath(directories, "TEMP");
        directories.add(Path.of("/tmp"));
        return directories;
    }

    private static void addEnvironmentPath(Set<Path> directories, String name) {
        String value = System.getenv(name);
        if (value != null && !value.isBlank()) {
            directories.add(Path.of(value));
        }
    }

    private static boolean isWindows() {
        // Any os.name containing "win", ignoring case, such as "Windows 10", selects the
        // named-pipe path.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    /**
     * The last connect error becomes the cause; there is none when no candidate path existed at
     * all.
     */
    private static IOException missingDiscordException(IOException cause) {
        IOException exception = new IOException("Aucune connexion Discord IPC trouvee. Lance Discord puis redemarre Minecraft.");
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    /**
     * Carries the opcode as read and the payload already decoded from UTF-8.
     */
    record IpcFrame(int opcode, String payload) {
    }
}
