// Stand-in for Minecraft's Open to LAN screen: publishes the integrated server.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ShareToLanScreen extends Screen {
    private final Screen lastScreen;

    public ShareToLanScreen(Screen lastScreen) {
        super(Component.literal("Open to LAN"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("lanServer.start"), button -> {
            // Publishes with no choice of game mode, commands or port, all of which Minecraft's
            // screen offers.
            this.minecraft.getSingleplayerServer().publishServer();
            this.minecraft.setScreen(null);
        }).pos(this.width / 2 - 155, this.height - 28).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.minecraft.setScreen(this.lastScreen)).pos(this.width / 2 + 5, this.height - 28).build());
    }
}
