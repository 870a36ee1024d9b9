/*
 * Checks the title screen in normal and demo clients by listing each widget's label and position
 * and what one frame draws. The normal screen has four buttons and a footer text. Demo mode keeps
 * its own buttons and draws nothing that mentions Realms.
 */
package fr.zalvilio.helloworld.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.HostFixtures;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TitleScreenMixinTest {
    @TempDir
    Path dir;

    /**
     * Gives the label and x,y of each widget in child order, so the comparisons check both order
     * and placement.
     */
    private static List<String> widgets(Minecraft minecraft) {
        return minecraft.screen().children().stream().map(AbstractWidget.class::cast)
                .map(widget -> widget.getMessage().getString() + " " + widget.getX() + "," + widget.getY()).toList();
    }

    @Test
    void titleScreenIsCompact() {
        Minecraft minecraft = HostFixtures.client(dir, false, "", new ByteArrayOutputStream());
        minecraft.setScreen(new TitleScreen());
        // Options... and Quit Game share the row at y 228, one beside the other.
        assertEquals(List.of("Singleplayer 327,168", "Multiplayer 327,192", "Options... 327,228", "Quit Game 429,228"), widgets(minecraft));
        // One frame draws two text lines at 2,470: an empty one, then the footer.
        assertEquals(List.of("text \"\" at 2,470 color FFFFFFFF", "text \"sanctuary © MODMAKER - GNU GPL-3.0-or-later\" at 2,470 color FFFFFFFF"),
                HostFixtures.draw(minecraft, minecraft.screen()));
    }

    @Test
    void demoKeepsTheVanillaLayoutButNotRealms() {
        Minecraft minecraft = HostFixtures.client(dir, true, "", new ByteArrayOutputStream());
        minecraft.setScreen(new TitleScreen());
        assertEquals(List.of("Play Demo World 327,168", "Reset Demo World 327,192", "Language 303,252", "Options... 327,252",
                "Quit Game 429,252", "Accessibility 531,252"), widgets(minecraft));
        assertTrue(HostFixtures.draw(minecraft, minecraft.screen()).stream().noneMatch(line -> line.contains("Realms")));
    }
}
