/*
 * Checks the reworked pause menu inside a running singleplayer world. The buttons form one column
 * of equal width at fixed positions, and each button opens its screen or returns to play. The LAN
 * button is gone once the world is published, and the disconnect button turns itself off as it
 * leaves for the title screen.
 */
package fr.zalvilio.helloworld.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.HostFixtures;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.ShareToLanScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PauseScreenMixinTest {
    @TempDir
    Path dir;
    private Minecraft minecraft;

    /**
     * Each test gets a fresh client with a singleplayer world and the menu open. Tests reopen the
     * same PauseScreen(true) whenever they need the menu back.
     */
    @BeforeEach
    void enterWorldAndPause() {
        minecraft = HostFixtures.client(dir, false, "", new ByteArrayOutputStream());
        minecraft.startSingleplayer();
        minecraft.setScreen(new PauseScreen(true));
    }

    /**
     * Every child is cast to AbstractWidget, so a non-widget child fails the cast and the test.
     */
    private List<AbstractWidget> buttons() {
        return minecraft.screen().children().stream().map(AbstractWidget.class::cast).toList();
    }

    /**
     * Returns the first widget whose label matches exactly; orElseThrow fails the test if there is
     * none.
     */
    private AbstractWidget button(String label) {
        return buttons().stream().filter(widget -> widget.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void oneColumnOfButtonsThatDoTheirJobs() {
        // All buttons are at x 325, with rows 24 apart starting at y 134. With a width of 204 in
        // an 854-wide window, 325 + 204/2 = 427 = 854/2, so the column is centred.
        assertEquals(List.of("Back to Game 325,134", "Options... 325,158", "Open to LAN 325,182", "Save and Quit to Title 325,206"),
                buttons().stream().map(widget -> widget.getMessage().getString() + " " + widget.getX() + "," + widget.getY()).toList());
        assertTrue(buttons().stream().allMatch(widget -> widget.getWidth() == 204));

        // Each press is checked from a newly opened menu, because pressing replaces the current
        // screen.
        button("Options...").onPress();
        assertInstanceOf(OptionsScreen.class, minecraft.screen());
        minecraft.setScreen(new PauseScreen(true));
        button("Open to LAN").onPress();
        assertInstanceOf(ShareToLanScreen.class, minecraft.screen());
        minecraft.setScreen(new PauseScreen(true));
        button("Back to Game").onPress();
        // Back to Game must close every screen and grab the mouse again.
        assertNull(minecraft.screen());
        assertTrue(minecraft.mouseHandler.isMouseGrabbed());
    }

    @Test
    void lanIsOfferedOnlyBeforePublishing() {
        // Once the integrated server is published, the reopened menu must lack the LAN button and
        // keep the others in order.
        minecraft.getSingleplayerServer().publishServer();
        minecraft.setScreen(new PauseScreen(true));
        assertEquals(List.of("Back to Game", "Options...", "Save and Quit to Title"), buttons().stream().map(widget -> widget.getMessage().getString()).toList());
    }

    @Test
    void disconnectDisablesItselfAndLeavesTheWorld() {
        AbstractWidget disconnect = button("Save and Quit to Title");
        // After one press, the button reports itself inactive, the integrated server is gone and
        // the title screen is showing.
        disconnect.onPress();
        assertFalse(disconnect.active);
        assertFalse(minecraft.hasSingleplayerServer());
        assertInstanceOf(TitleScreen.class, minecraft.screen());
    }
}
