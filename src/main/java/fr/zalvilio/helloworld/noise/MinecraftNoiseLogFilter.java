/*
 * Attaches a Log4j filter to the root logger that drops log events whose formatted message matches
 * known noise: several fixed network timeout messages, profile-property lookup failures, certain
 * core vertex-shader link reports, and one missing-texture warning for a dropper side. All other
 * events pass as `NEUTRAL`, so the rest of the filter chain still decides. `install` adds the
 * filter at most once per class load, and only when the root logger is Log4j's core
 * implementation.
 */
package fr.zalvilio.helloworld.noise;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public final class MinecraftNoiseLogFilter {
    private static final Set<String> MOJANG_TIMEOUT_MESSAGES = Set.of(
            "Failed to fetch user properties",
            "Failed to request yggdrasil public key",
            "Failed to fetch Realms feature flags",
            "Couldn't connect to realms"
    );

    /**
     * Set only after the filter has been attached, so a failed type check leaves later calls free
     * to try again.
     */
    private static boolean installed;

    private MinecraftNoiseLogFilter() {
    }

    public static void install() {
        if (installed) {
            return;
        }

        if (LogManager.getRootLogger() instanceof Logger rootLogger) {
            rootLogger.addFilter(new SanctuaryNoiseFilter());
            installed = true;
        }
    }

    private static final class SanctuaryNoiseFilter extends AbstractFilter {
        @Override
        public Filter.Result filter(LogEvent event) {
            // `NEUTRAL` rather than `ACCEPT`, so non-matching events still go through the logger's
            // other filters and levels.
            return shouldHide(event) ? Filter.Result.DENY : Filter.Result.NEUTRAL;
        }
    }

    private static boolean shouldHide(LogEvent event) {
        String message = formattedMessage(event.getMessage());
        return isMojangTimeout(message) || isShaderAttributeNoise(message) || isKnownMissingModelNoise(message);
    }

    private static boolean isMojangTimeout(String message) {
        // Matches the fixed messages exactly, and profile-lookup failures by prefix, since those
        // messages end with a variable part.
        return MOJANG_TIMEOUT_MESSAGES.contains(message)
                || message.startsWith("Couldn't look up profile properties for ");
    }

    private static boolean isShaderAttributeNoise(String message) {
        // Both the core-shader prefix and one of the two attribute phrases must appear, so other
        // shader link logs stay visible.
        return message.startsWith("Info log when linking program containing VS minecraft:core/")
                && (message.contains("Could not find vertex shader attribute")
                || message.contains("Output of vertex shader"));
    }

    private static boolean isKnownMissingModelNoise(String message) {
        return message.startsWith("Missing textures in model atlas:block/watcher:")
                && message.contains("minecraft:block/dropper_side");
    }

    private static String formattedMessage(Message message) {
        // A null message becomes an empty string, which matches none of the checks, so the event
        // is kept.
        return message == null ? "" : message.getFormattedMessage();
    }
}
