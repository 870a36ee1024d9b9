// Stand-in for Minecraft's title screen: the main buttons, the options row with its two icon
// buttons, the Realms notifications and the version text.
package net.minecraft.client.gui.screens;

import com.mojang.realmsclient.gui.screens.RealmsNotificationsScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/**
 * Draws none of Minecraft's panorama, logo or splash text, and the language, accessibility, Realms
 * and reset-demo buttons do nothing here.
 */
public class TitleScreen extends Screen {
    private RealmsNotificationsScreen realmsNotificationsScreen;

    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        int top = this.height / 4 + 48;
        int left = this.width / 2 - 100;
        if (this.minecraft.isDemo()) {
            addRenderableWidget(Button.builder(Component.translatable("menu.playdemo"), button -> this.minecraft.startSingleplayer()).pos(left, top).width(200).build());
            addRenderableWidget(Button.builder(Component.translatable("menu.resetdemo"), button -> { }).pos(left, top + 24).width(200).build());
        } else {
            addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), button -> this.minecraft.startSingleplayer()).pos(left, top).width(200).build());
            addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"), button -> this.minecraft.setScreen(new JoinMultiplayerScreen(this, null))).pos(left, top + 24).width(200).build());
            addRenderableWidget(Button.builder(Component.translatable("menu.online"), button -> { }).pos(left, top + 48).width(200).build());
            this.realmsNotificationsScreen = new RealmsNotificationsScreen();
            this.realmsNotificationsScreen.init(this.minecraft, this.width, this.height);
        }
        addRenderableWidget(new SpriteIconButton(left - 24, top + 84, Component.translatable("narrator.button.language"), button -> { }));
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), button -> this.minecraft.setScreen(new OptionsScreen(this, this.minecraft.options, false))).pos(left, top + 84).width(98).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), button -> this.minecraft.stop()).pos(left + 102, top + 84).width(98).build());
        addRenderableWidget(new SpriteIconButton(left + 204, top + 84, Component.translatable("narrator.button.accessibility"), button -> { }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Fixed text here, while Minecraft builds it from the running version and adds a modded
        // marker.
        graphics.text(this.font, "Minecraft 26.1.2" + (this.minecraft.isDemo() ? " Demo" : ""), 2, this.height - 10, 0xFFFFFFFF);
        if (this.realmsNotificationsScreen != null) {
            this.realmsNotificationsScreen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
