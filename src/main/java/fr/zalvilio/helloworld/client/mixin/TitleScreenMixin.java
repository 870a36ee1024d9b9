/*
 * Trims the title screen after its own init: it drops the Realms notification overlay and the
 * Realms button, removes the small icon buttons on the options row, and moves the four main
 * buttons into fixed positions. Buttons are found by comparing their displayed text with
 * translated labels, so each change depends on those labels matching. Rendering is also altered:
 * every string drawn through one text overload in extractRenderState is blanked, and a license
 * line is drawn at the bottom left.
 */
package fr.zalvilio.helloworld.client.mixin;

import com.mojang.realmsclient.gui.screens.RealmsNotificationsScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
    /**
     * Icon buttons are removed only within 130 px either side of the screen center; for width 640
     * that is x from 190 to 450.
     */
    private static final int SECONDARY_ROW_MIN_X_OFFSET = 130;
    private static final int SECONDARY_ROW_MAX_X_OFFSET = 130;
    /**
     * Extra vertical space between the multiplayer button and the options row.
     */
    private static final int OPTIONS_SECTION_GAP = 36;
    private static final String LICENSE_TEXT = "sanctuary © MODMAKER - GNU GPL-3.0-or-later";
    /**
     * Opaque white in ARGB.
     */
    private static final int FOOTER_TEXT_COLOR = 0xFFFFFFFF;

    @Shadow
    private RealmsNotificationsScreen realmsNotificationsScreen;

    protected TitleScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void helloworld$compactTitleMenu(CallbackInfo ci) {
        // Drop vanilla's Realms notification overlay.
        this.realmsNotificationsScreen = null;

        // In demo mode only the overlay is cleared; the buttons stay as vanilla built them.
        if (this.minecraft.isDemo()) {
            return;
        }

        Button realmsButton = null;
        AbstractWidget singleplayerButton = null;
        AbstractWidget multiplayerButton = null;
        AbstractWidget optionsButton = null;
        AbstractWidget quitButton = null;

        // Labels are resolved in the current language so they compare equal to the widgets'
        // messages.
        String singleplayer = Component.translatable("menu.singleplayer").getString();
        String multiplayer = Component.translatable("menu.multiplayer").getString();
        String realms = Component.translatable("menu.online").getString();
        String options = Component.translatable("menu.options").getString();
        String quit = Component.translatable("menu.quit").getString();

        // Only the first widget matching each label is kept.
        for (GuiEventListener child : this.children()) {
            if (!(child instanceof AbstractWidget widget)) {
                continue;
            }

            String message = widget.getMessage().getString();
            if (realmsButton == null && child instanceof Button && message.equals(realms)) {
                realmsButton = (Button) child;
            }
            if (singleplayerButton == null && message.equals(singleplayer)) {
                singleplayerButton = widget;
            }
            if (multiplayerButton == null && message.equals(multiplayer)) {
                multiplayerButton = widget;
            }
            if (optionsButton == null && message.equals(options)) {
                optionsButton = widget;
            }
            if (quitButton == null && message.equals(quit)) {
                quitButton = widget;
            }
        }

        // Hide the Realms button.
        if (realmsButton != null) {
            // Removed even when the later button lookup fails.
            this.removeWidget(realmsButton);
        }

        // If any of the four buttons is missing, the layout is left as it is.
        if (singleplayerButton == null || multiplayerButton == null || optionsButton == null || quitButton == null) {
            return;
        }

        int centerX = this.width / 2;
        // The options button's current Y marks the secondary row; it is read before
        // restoreMenuSpacing moves that button.
        int secondaryRowY = optionsButton.getY();
        List<AbstractWidget> secondaryIcons = new ArrayList<>();
        for (GuiEventListener child : this.children()) {
            if (!(child instanceof AbstractWidget widget) || widget.getY() != secondaryRowY) {
                continue;
            }

            int x = widget.getX();
            if (x < centerX - SECONDARY_ROW_MIN_X_OFFSET || x > centerX + SECONDARY_ROW_MAX_X_OFFSET) {
                continue;
            }

            // Only sprite icon buttons are removed, so the options and quit buttons on the same
            // row survive.
            if (widget instanceof SpriteIconButton) {
                secondaryIcons.add(widget);
            }
        }

        // Removal happens after the scan so the child list is not changed while it is iterated.
        for (AbstractWidget icon : secondaryIcons) {
            this.removeWidget(icon);
        }

        this.helloworld$restoreMenuSpacing(singleplayerButton, multiplayerButton, optionsButton, quitButton);
    }

    @ModifyArg(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;III)V"), index = 1)
    private String helloworld$replaceVersionText(String original) {
        return "";
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void helloworld$renderLicenseNotice(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickTime, CallbackInfo ci) {
        // Drawn 10 px above the bottom edge, but never closer than 2 px to the top on very short
        // screens.
        graphics.text(this.font, LICENSE_TEXT, 2, Math.max(2, this.height - 10), FOOTER_TEXT_COLOR);
    }

    private void helloworld$restoreMenuSpacing(
            AbstractWidget singleplayerButton,
            AbstractWidget multiplayerButton,
            AbstractWidget optionsButton,
            AbstractWidget quitButton
    ) {
        int centerX = this.width / 2;
        // With height 480: baseY = 168, multiplayer at 192 and the options row at 168 + 24 + 36 =
        // 228.
        int baseY = this.height / 4 + 48;
        int optionsRowY = baseY + 24 + OPTIONS_SECTION_GAP;

        // Singleplayer and multiplayer start 100 px left of center; options and quit share one
        // row, with quit starting 2 px right of center.
        singleplayerButton.setPosition(centerX - 100, baseY);
        multiplayerButton.setPosition(centerX - 100, baseY + 24);
        optionsButton.setPosition(centerX - 100, optionsRowY);
        quitButton.setPosition(centerX + 2, optionsRowY);
    }
}
