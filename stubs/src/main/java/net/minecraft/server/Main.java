// Stand-in for Minecraft's dedicated server: started in its folder, answers status requests on a
// loopback port with the status as JSON, and runs console commands read from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.Commands;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        List<String> arguments = List.of(args);
        int port = arguments.contains("--port") ? Integer.parseInt(arguments.get(arguments.indexOf("--port") + 1)) : 25565;
        MinecraftServer server = new MinecraftServer(Path.of(""));
        server.startServer(Commands.CommandSelection.DEDICATED);
        // The status goes out as one JSON line to each connection on a loopback port, unlike
        // Minecraft, which by default listens on all addresses and sends status only through its
        // network protocol.
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept(); OutputStream out = client.getOutputStream()) {
                    out.write((server.getStatus().toJson() + "\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException exception) {
                    if (!socket.isClosed()) {
                        System.err.println("Status request failed: " + exception);
                    }
                }
            }
        }, "Server status");
        listener.start();
        System.out.println("Done! Status on " + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "; type stop to end.");

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                server.runCommand(line.trim().replaceFirst("^/", ""), Commands.LEVEL_OWNERS, System.out::println);
            }
        }
        System.out.println("Stopping server");
        server.stopServer();
        socket.close();
    }
}
