// Stand-in for Minecraft's multiplayer screen: the server list, holding the pinged server if any.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

/**
 * Loads no saved servers and offers only a done button, while Minecraft's screen loads the saved
 * list and can join, add, edit and delete.
 */
public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;
    private final ServerSelectionList serverSelectionList = new ServerSelectionList();

    public JoinMultiplayerScreen(Screen lastScreen, ServerData pinged) {
        super(Component.translatable("menu.multiplayer"));
        this.lastScreen = lastScreen;
        if (pinged != null) {
            serverSelectionList.addEntry(pinged);
        }
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.minecraft.setScreen(this.lastScreen)).pos(this.width / 2 - 100, this.height - 28).width(200).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        serverSelectionList.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
