// Stand-in for Minecraft's pause menu: two columns of buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Minecraft's pause menu also has statistics, feedback and bug report buttons, which this stub
 * leaves out.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;
    private Button disconnectButton;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (this.showPauseMenu) {
            createPauseMenu();
        }
    }

    private void createPauseMenu() {
        GridLayout layout = new GridLayout();
        layout.defaultCellSetting().padding(4, 4, 4, 0);
        GridLayout.RowHelper rows = layout.createRowHelper(2);
        rows.addChild(Button.builder(Component.translatable("menu.returnToGame"), button -> this.minecraft.setScreen(null)).width(204).build(), 2, layout.newCellSettings().paddingTop(50));
        // Does nothing here, while Minecraft opens the advancements screen.
        rows.addChild(Button.builder(Component.translatable("menu.advancements"), button -> { }).width(98).build());
        rows.addChild(Button.builder(Component.translatable("menu.options"), button -> this.minecraft.setScreen(new OptionsScreen(this, this.minecraft.options, true))).width(98).build());
        if (this.minecraft.hasSingleplayerServer() && !this.minecraft.getSingleplayerServer().isPublished()) {
            rows.addChild(Button.builder(Component.translatable("menu.shareToLan"), button -> this.minecraft.setScreen(new ShareToLanScreen(this))).width(98).build());
        }
        this.disconnectButton = rows.addChild(Button.builder(CommonComponents.disconnectButtonLabel(this.minecraft.isLocalServer()),
                button -> this.minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE)).width(204).build(), 2, null);
        layout.arrangeElements();
        FrameLayout.alignInRectangle(layout, 0, 0, this.width, this.height, 0.5F, 0.25F);
        layout.visitWidgets(this::addRenderableWidget);
    }
}
