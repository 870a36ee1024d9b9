// Stand-in for Minecraft's ServerData: a server's name, address, MOTD and icon bytes.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ServerData {
    public final String name;
    public final String ip;
    public Component motd;
    public byte[] iconBytes;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
