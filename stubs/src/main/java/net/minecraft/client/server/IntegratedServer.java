// Stand-in for Minecraft's integrated server, which can be published to the LAN.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    private boolean published;

    public IntegratedServer(Path worldDirectory) {
        super(worldDirectory);
    }

    public boolean isPublished() {
        return published;
    }

    public void publishServer() {
        published = true;
    }
}
