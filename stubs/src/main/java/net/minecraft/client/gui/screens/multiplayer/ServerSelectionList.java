// Stand-in for Minecraft's server list and its entries, each drawn with its name, MOTD and icon.
package net.minecraft.client.gui.screens.multiplayer;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.FaviconTexture;
import net.minecraft.client.multiplayer.ServerData;

public class ServerSelectionList {
    private final List<OnlineServerEntry> entries = new ArrayList<>();

    public void addEntry(ServerData serverData) {
        // Rows sit at fixed heights 36 apart from 32 (the third entry at 104), with none of the
        // scrolling of Minecraft's list.
        entries.add(new OnlineServerEntry(serverData, 32 + 36 * entries.size()));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        entries.forEach(entry -> entry.extractContent(graphics, mouseX, mouseY, false, partialTick));
    }

    public static class OnlineServerEntry {
        private final ServerData serverData;
        private final FaviconTexture icon;
        private final int top;

        OnlineServerEntry(ServerData serverData, int top) {
            this.serverData = serverData;
            this.top = top;
            this.icon = FaviconTexture.forServer(Minecraft.getInstance().getTextureManager(), serverData.ip);
            if (serverData.iconBytes != null) {
                uploadServerIcon(serverData.iconBytes);
            }
        }

        private boolean uploadServerIcon(byte[] iconBytes) {
            try {
                NativeImage image = NativeImage.read(new ByteArrayInputStream(iconBytes));
                if (image.getWidth() != 64 || image.getHeight() != 64) {
                    throw new IOException("Icon must be 64x64, was " + image.getWidth() + "x" + image.getHeight());
                }
                this.icon.upload(image);
                return true;
            } catch (IOException exception) {
                System.err.println("Invalid icon for server " + serverData.name + ": " + exception.getMessage());
                return false;
            }
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Draws only the icon, name and MOTD, while Minecraft's entry also shows the ping
            // status and player count.
            graphics.blit(this.icon.textureLocation(), 40, top, 0, 0, 32, 32, 32, 32);
            graphics.text(Minecraft.getInstance().font, serverData.name, 75, top + 1, 0xFFFFFFFF);
            graphics.text(Minecraft.getInstance().font, serverData.motd.getString(), 75, top + 12, 0xFF808080);
        }
    }
}
