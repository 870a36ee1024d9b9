// Stand-in for Minecraft's ResourceManager, handed to textures when they load.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
