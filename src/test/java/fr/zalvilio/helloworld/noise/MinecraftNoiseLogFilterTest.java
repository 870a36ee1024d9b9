/*
 * Checks the log filter the mod installs in Log4j: after onInitialize, the listed noise messages
 * from the authlib logger are dropped and other messages still print. The second test shows that a
 * rule hides a message only when the whole message matches it, so added text or a different ending
 * lets the message through.
 */
package fr.zalvilio.helloworld.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.zalvilio.helloworld.HelloWorldMod;
import fr.zalvilio.helloworld.HostFixtures;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MinecraftNoiseLogFilterTest {
    private static final Logger MOJANG = LogManager.getLogger("com.mojang.authlib.yggdrasil");

    @BeforeAll
    static void initialize() {
        // Initialises once for the whole class; the filter must stay installed across the tests.
        new HelloWorldMod().onInitialize();
    }

    @Test
    void listedNoiseIsHiddenAfterInit() throws Exception {
        List<String> printed = HostFixtures.logged(() -> {
            MOJANG.warn("Failed to fetch user properties");
            MOJANG.warn("Couldn't look up profile properties for Steve");
            MOJANG.error("Info log when linking program containing VS minecraft:core/terrain: Could not find vertex shader attribute UV2");
            MOJANG.warn("Missing textures in model atlas:block/watcher: minecraft:block/dropper_side");
            MOJANG.info("Server started");
        });
        // Of the five messages, only the unlisted info line gets through.
        assertEquals(List.of("Server started"), printed);
    }

    @Test
    void onlyWholeRulesHide() throws Exception {
        List<String> messages = List.of(
                "Failed to fetch user properties twice",
                "Info log when linking program containing VS minecraft:core/terrain: all fine",
                "Output of vertex shader went elsewhere",
                "Missing textures in model atlas:block/watcher: minecraft:block/stone");
        // Each near-miss passes, including an atlas warning that differs only in the texture name.
        assertEquals(messages, HostFixtures.logged(() -> messages.forEach(MOJANG::warn)));
    }
}
