/*
 * Holds shared constants for the loading-screen sprite sheet and a global frame cursor; callers
 * advance the cursor and read the horizontal texture offset of the current frame.
 */
package fr.zalvilio.helloworld.client.loading;

import fr.zalvilio.helloworld.HelloWorldMod;

import net.minecraft.resources.Identifier;

public final class LoadingScreenVisuals {
    public static final Identifier LOADING_SHEET =
            Identifier.fromNamespaceAndPath(HelloWorldMod.MOD_ID, "textures/gui/loading_sheet.png");
    public static final String LOADING_SHEET_RESOURCE = "/assets/" + HelloWorldMod.MOD_ID + "/textures/gui/loading_sheet.png";
    public static final int BACKGROUND_ARGB = 0xFF050505;
    public static final int FRAME_WIDTH = 750;
    public static final int FRAME_HEIGHT = 750;
    public static final int FRAME_COUNT = 11;
    /**
     * Frames sit side by side in one row, so the sheet is 11 × 750 = 8250 pixels wide.
     */
    public static final int SHEET_WIDTH = FRAME_WIDTH * FRAME_COUNT;
    /**
     * Shared static state with no synchronization; advanceFrame keeps it within 0 to FRAME_COUNT -
     * 1.
     */
    private static int currentFrameIndex = 0;

    private LoadingScreenVisuals() {
    }

    public static int currentFrameU() {
        return currentFrameIndex * FRAME_WIDTH;
    }

    public static void advanceFrame() {
        // Wraps after the last frame: index 10 advances to 0, so currentFrameU cycles through 0,
        // 750, … 7500.
        currentFrameIndex = (currentFrameIndex + 1) % FRAME_COUNT;
    }
}
