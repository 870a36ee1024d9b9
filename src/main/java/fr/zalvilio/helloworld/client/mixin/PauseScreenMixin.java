/*
 * Replaces the pause menu construction with a single centered column of equal-width buttons:
 * return to game, options, an optional LAN button and disconnect. The vanilla method body is
 * cancelled after the column is built, so only these widgets are registered on the screen.
 */
package fr.zalvilio.helloworld.client.mixin;

import java.util.function.Supplier;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ShareToLanScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    /**
     * Width shared by every button in the column.
     */
    private static final int BUTTON_WIDTH = 204;

    /**
     * Shadowed so the newly built disconnect button is stored in the screen's own field.
     */
    @Shadow
    private Button disconnectButton;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    /**
     * Replaces the vanilla pause menu with a single narrow column of buttons.
     */
    @Inject(method = "createPauseMenu", at = @At("HEAD"), cancellable = true)
    private void helloworld$createCompactPauseMenu(CallbackInfo callback) {
        GridLayout layout = new GridLayout();
        // Padding is left, top, right, bottom: 4 px on three sides and none below each cell.
        layout.defaultCellSetting().padding(4, 4, 4, 0);

        GridLayout.RowHelper rows = layout.createRowHelper(1);
        // The first row alone gets a 50 px top padding, which pushes the whole column down.
        rows.addChild(
                Button.builder(Component.translatable("menu.returnToGame"), button -> this.helloworld$returnToGame())
                        .width(BUTTON_WIDTH)
                        .build(),
                1,
                layout.newCellSettings().paddingTop(50)
        );
        rows.addChild(this.helloworld$screenButton(Component.translatable("menu.options"), () ->
                new OptionsScreen(this, this.minecraft.options, true)
        ));

        // The LAN button appears only for an integrated server that is not yet opened to LAN.
        if (this.minecraft.hasSingleplayerServer() && !this.minecraft.getSingleplayerServer().isPublished()) {
            rows.addChild(this.helloworld$screenButton(Component.translatable("menu.shareToLan"), () ->
                    new ShareToLanScreen(this)
            ));
        }

        this.disconnectButton = Button.builder(CommonComponents.disconnectButtonLabel(this.minecraft.isLocalServer()), this::helloworld$handleDisconnect)
                .width(BUTTON_WIDTH)
                .build();
        rows.addChild(this.disconnectButton);

        layout.arrangeElements();
        // Centered horizontally and placed a quarter of the way down the screen.
        FrameLayout.alignInRectangle(layout, 0, 0, this.width, this.height, 0.5F, 0.25F);

        // Register every widget of the arranged layout on the screen.
        layout.visitChildren(child -> child.visitWidgets(this::addRenderableWidget));

        // Cancelling skips the vanilla layout so its buttons are not added alongside these.
        callback.cancel();
    }

    private Button helloworld$screenButton(Component label, Supplier<Screen> screen) {
        return Button.builder(label, button -> this.minecraft.setScreen(screen.get()))
                .width(BUTTON_WIDTH)
                .build();
    }

    private void helloworld$handleDisconnect(Button button) {
        // Disabled at once so repeated clicks cannot start a second disconnect.
        button.active = false;
        // The disconnect runs as the callback given to the reporting context's draft check rather
        // than being called directly.
        this.minecraft.getReportingContext().draftReportHandled(this.minecraft, this, () ->
                this.minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE), true
        );
    }

    private void helloworld$returnToGame() {
        // A null screen closes the menu; the mouse is grabbed again for gameplay.
        this.minecraft.setScreen(null);
        this.minecraft.mouseHandler.grabMouse();
    }
}
