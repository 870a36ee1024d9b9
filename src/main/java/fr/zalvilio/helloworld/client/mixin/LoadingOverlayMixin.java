/*
 * Replaces the look of the vanilla loading overlay. It registers a sheet texture along with the
 * overlay's own textures, and on every rendered frame it paints a solid background over the whole
 * GUI and blits one frame-sized slice of that sheet in the centre. The current slice lives in
 * LoadingScreenVisuals: it is read through currentFrameU and then advanced.
 */
package fr.zalvilio.helloworld.client.mixin;

import fr.zalvilio.helloworld.client.loading.LoadingScreenVisuals;
import fr.zalvilio.helloworld.client.loading.LoadingSheetTexture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {
    /**
     * Runs at the end of the overlay's texture registration and puts the sheet under the
     * LOADING_SHEET id that the draw hook blits from.
     */
    @Inject(method = "registerTextures", at = @At("TAIL"))
    private static void helloworld$registerLoadingSheet(TextureManager textureManager, CallbackInfo ci) {
        textureManager.register(LoadingScreenVisuals.LOADING_SHEET, new LoadingSheetTexture());
    }

    /**
     * Drawn after the overlay's own frame, whose logic that ends the loading has already run, so
     * the sheet covers the vanilla overlay.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void helloworld$drawLoadingSheet(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        graphics.fill(0, 0, width, height, LoadingScreenVisuals.BACKGROUND_ARGB);
        // Centres the frame. With the 854x480 GUI used in the tests and a 750-pixel frame, x =
        // (854-750)/2 = 52 and y = (480-750)/2 = -135, so the frame overflows equally at top and
        // bottom. The source rectangle starts at u = currentFrameU, v = 0, in a texture
        // SHEET_WIDTH wide and one frame tall.
        graphics.blit(LoadingScreenVisuals.LOADING_SHEET, (width - LoadingScreenVisuals.FRAME_WIDTH) / 2, (height - LoadingScreenVisuals.FRAME_HEIGHT) / 2,
                LoadingScreenVisuals.currentFrameU(), 0, LoadingScreenVisuals.FRAME_WIDTH, LoadingScreenVisuals.FRAME_HEIGHT,
                LoadingScreenVisuals.SHEET_WIDTH, LoadingScreenVisuals.FRAME_HEIGHT);
        // Advancing after the blit means this call shows the current slice and the next call shows
        // the following one.
        LoadingScreenVisuals.advanceFrame();
    }
}
