// Stand-in for Minecraft's client. run() shows the loading overlay, then the title screen, then takes
// the player's actions, one a line, and after each prints what the screen shows: its widgets, what
// was drawn, and the window's title as GLFW has it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.report.ReportingContext;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    private final Path gameDirectory;
    private final boolean demo;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final ReportingContext reportingContext = new ReportingContext();
    private final BufferedReader input;
    private final PrintStream output;
    private Screen screen;
    private LoadingOverlay overlay;
    private ClientLevel level;
    private IntegratedServer singleplayerServer;
    private boolean running = true;

    /**
     * Takes its settings as plain arguments plus the action input and output streams; Minecraft's
     * constructor takes a GameConfig.
     */
    public Minecraft(Path gameDirectory, int width, int height, boolean demo, BufferedReader input, PrintStream output) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.demo = demo;
        this.input = input;
        this.output = output;
        this.window = new Window(width, height, "Minecraft 26.1.2");
        LoadingOverlay.registerTextures(textureManager);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void run() {
        this.overlay = new LoadingOverlay(this, 3);
        textureManager.reload(new ResourceManager() { });
        setScreen(new TitleScreen());
        try {
            while (this.overlay != null) {
                extractFrame();
            }
            extractFrame();
            String line;
            while (running && (line = input.readLine()) != null) {
                handleAction(line.trim());
                if (running) {
                    extractFrame();
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (running) {
            stop();
        }
    }

    private void handleAction(String line) throws IOException {
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "", "screen" -> { }
            case "click" -> {
                AbstractWidget widget = screen == null ? null : screen.children().stream()
                        .filter(child -> child instanceof AbstractWidget found && found.getMessage().getString().equals(argument))
                        .map(AbstractWidget.class::cast).findFirst().orElse(null);
                if (widget == null || !widget.active) {
                    output.println("No active button \"" + argument + "\" on this screen.");
                } else {
                    widget.onPress();
                }
            }
            case "singleplayer" -> startSingleplayer();
            case "pause" -> setScreen(new PauseScreen(true));
            case "ping" -> {
                String[] address = argument.split(":");
                try (Socket socket = new Socket(address[0], address.length > 1 ? Integer.parseInt(address[1]) : 25565)) {
                    // The status is read as one JSON line from a plain socket, with no handshake
                    // or status packets, unlike the client's server list ping.
                    ServerStatus status = ServerStatus.fromJson(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
                    ServerData serverData = new ServerData("Minecraft Server", argument);
                    serverData.motd = status.description();
                    serverData.iconBytes = status.favicon().map(ServerStatus.Favicon::iconBytes).orElse(null);
                    setScreen(new JoinMultiplayerScreen(new TitleScreen(), serverData));
                } catch (IOException | RuntimeException exception) {
                    output.println("Can't connect to server " + argument + ": " + exception);
                }
            }
            case "wait" -> {
                try {
                    Thread.sleep(Long.parseLong(argument));
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
            }
            case "quit" -> stop();
            default -> output.println("Actions: screen, click <label>, singleplayer, pause, ping <host:port>, wait <ms>, quit");
        }
    }

    private void extractFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(textureManager, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        LoadingOverlay shownOverlay = this.overlay;
        if (shownOverlay != null) {
            output.println("--- loading overlay ---");
            shownOverlay.extractRenderState(graphics, 0, 0, 0.0F);
        } else if (screen != null) {
            output.println("--- " + screen.getClass().getSimpleName() + " ---");
            for (Object child : screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    output.printf("button \"%s\" x %d y %d width %d %s%n", widget.getMessage().getString(), widget.getX(), widget.getY(),
                            widget.getWidth(), widget.active ? "active" : "inactive");
                }
            }
            screen.extractRenderState(graphics, 0, 0, 0.0F);
        } else {
            output.println("--- in game" + (mouseHandler.isMouseGrabbed() ? ", mouse grabbed" : "") + " ---");
        }
        graphics.drawn().forEach(output::println);
        output.println("window title: " + GLFW.glfwGetWindowTitle(window.handle()));
    }

    public void startSingleplayer() {
        singleplayerServer = new IntegratedServer(gameDirectory.resolve("saves/world"));
        singleplayerServer.startServer(Commands.CommandSelection.INTEGRATED);
        level = new ClientLevel();
        setScreen(null);
        mouseHandler.grabMouse();
        window.setTitle("Minecraft 26.1.2 - Singleplayer");
    }

    public void disconnectFromWorld(Component reason) {
        if (singleplayerServer != null) {
            singleplayerServer.stopServer();
            singleplayerServer = null;
        }
        level = null;
        setScreen(new TitleScreen());
        window.setTitle("Minecraft 26.1.2");
    }

    public void setScreen(Screen screen) {
        if (screen == null && level == null) {
            screen = new TitleScreen();
        }
        this.screen = screen;
        if (screen != null) {
            mouseHandler.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void setOverlay(LoadingOverlay overlay) {
        this.overlay = overlay;
    }

    public void stop() {
        running = false;
        ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.onClientStopping(this));
        if (singleplayerServer != null) {
            singleplayerServer.stopServer();
        }
        window.close();
    }

    public Screen screen() {
        return screen;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ReportingContext getReportingContext() {
        return reportingContext;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }
}
