// Stand-in for the Realms notification overlay drawn on the title screen.
package com.mojang.realmsclient.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsNotificationsScreen extends Screen {
    public RealmsNotificationsScreen() {
        super(Component.literal("Realms notifications"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Always draws the same invite line, whatever Realms data exists.
        graphics.text(this.font, "Realms: 1 new invite", this.width / 2 + 104, this.height / 4 + 96, 0xFFFFFFFF);
    }
}
