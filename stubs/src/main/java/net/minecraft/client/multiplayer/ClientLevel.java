// Stand-in for Minecraft's ClientLevel: the world the player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ClientLevel {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("disconnect.quitting");
}
