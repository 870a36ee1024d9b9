// Stand-in for Minecraft's MinecraftServer: its folder, commands, lifecycle events and status.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class MinecraftServer {
    private final Path serverDirectory;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ServerStatus.Favicon statusIcon;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public void startServer(Commands.CommandSelection selection) {
        statusIcon = loadStatusIcon();
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, new CommandBuildContext(), selection));
        // SERVER_STARTING is never fired in this stub, while Fabric fires it before
        // SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(this));
    }

    public void stopServer() {
        // Only SERVER_STOPPING fires; Fabric's SERVER_STOPPED, which follows a full shutdown,
        // never fires here.
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
    }

    /**
     * The MOTD, player counts and version are fixed in this stub, while Minecraft reports its
     * configured MOTD and live player numbers.
     */
    public ServerStatus getStatus() {
        return new ServerStatus(Component.literal("A Minecraft Server"), Optional.of(new ServerStatus.Players(20, 0)),
                Optional.of(new ServerStatus.Version("26.1.2", 775)), Optional.ofNullable(statusIcon), false);
    }

    public Path getFile(String name) {
        return serverDirectory.resolve(name);
    }

    /** Runs a command at the given permission level, handing its replies and errors to the output. */
    public void runCommand(String command, int permissionLevel, Consumer<String> output) {
        try {
            dispatcher.execute(command, new CommandSourceStack(this, permissionLevel, output));
        } catch (IllegalArgumentException exception) {
            output.accept(exception.getMessage());
        }
    }

    private ServerStatus.Favicon loadStatusIcon() {
        Path icon = getFile("server-icon.png");
        try {
            BufferedImage image = Files.isRegularFile(icon) ? ImageIO.read(icon.toFile()) : null;
            if (image != null && image.getWidth() == 64 && image.getHeight() == 64) {
                return new ServerStatus.Favicon(Files.readAllBytes(icon));
            }
        } catch (IOException exception) {
            System.err.println("Couldn't load server icon: " + exception);
        }
        return null;
    }
}
