/*
 * Runs a whole client on scripted input and inspects its printed lines and log. It checks that
 * every window-title line shows the same title, that the title-and-icon message is logged, and
 * that the loading overlay blits successive slices of the sheet over a filled background.
 */
package fr.zalvilio.helloworld.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.helloworld.HostFixtures;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientStartTest {
    @TempDir
    Path dir;

    /**
     * Runs the client to completion, adds the captured log messages to the caller's list and
     * returns the printed output split into lines.
     */
    private List<String> run(String actions, List<String> log) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        log.addAll(HostFixtures.logged(() -> HostFixtures.client(dir, false, actions, output).run()));
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    @Test
    void windowTitleAndIconAreSetAndTheTitleStays() throws Exception {
        List<String> log = new java.util.ArrayList<>();
        // Entering singleplayer and quitting must print five title lines, all identical, so no
        // later screen changes the title.
        List<String> titles = run("singleplayer\nquit\n", log).stream().filter(line -> line.startsWith("window title: ")).toList();
        assertEquals(5, titles.size(), titles::toString);
        assertTrue(titles.stream().allMatch("window title: sanctuary"::equals), titles::toString);
        assertTrue(log.contains("Applied sanctuary window title and icon."), log::toString);
    }

    @Test
    void loadingOverlayDrawsTheSheetFrameByFrame() throws Exception {
        List<String> lines = run("quit\n", new java.util.ArrayList<>());
        // The sheet is 8250x750: eleven 750-pixel frames side by side.
        List<String> blits = lines.stream().filter(line -> line.startsWith("blit helloworld:textures/gui/loading_sheet.png [8250x750 ")).toList();
        assertEquals(3, blits.size());
        assertEquals(3, lines.stream().filter("fill 0,0 to 854,480 color FF050505"::equals).count());
        int firstU = Integer.parseInt(blits.get(0).replaceAll(".* u (\\d+) .*", "$1"));
        // The second blit starts one frame width later and wraps at the sheet width; if the first
        // u were 7500, the next would be (7500+750)%8250 = 0. Position 52,-135 is the frame
        // centred in 854x480.
        assertEquals("u " + (firstU + 750) % 8250 + " v 0 size 750x750 of 8250x750 at 52,-135", blits.get(1).replaceAll(".*\\] ", ""));
    }
}
