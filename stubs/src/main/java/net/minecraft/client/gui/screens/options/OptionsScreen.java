// Stand-in for Minecraft's options screen: only its Done button, back to the screen before it.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;

    /**
     * The options and inGame arguments are ignored in this stub.
     */
    public OptionsScreen(Screen lastScreen, Options options, boolean inGame) {
        super(Component.translatable("menu.options"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // Only a Done button is added, unlike Minecraft, whose options screen also lays out its
        // settings buttons.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.minecraft.setScreen(this.lastScreen)).pos(this.width / 2 - 100, this.height - 27).width(200).build());
    }
}
