/*
 * Loads the motd++ settings from a JSON file with Gson, and writes the defaults to disk when the
 * file is missing or holds nothing. Public fields map directly to JSON keys. The `normalized*`
 * accessors replace nulls and clamp numbers, and `sanitize` rebuilds a loaded config through those
 * accessors, so values read from disk come back already normalized. A read or parse error is
 * logged and the in-memory defaults are returned without touching the file.
 */
package fr.zalvilio.helloworld.motd.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;

public final class MotdppConfig {
    /**
     * With HTML escaping disabled, characters such as `<`, `>` and `=` are written literally
     * rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public String motdMode = "scroll";
    public String scrollText = "Bienvenue sur sanctuary | pose server-icon.gif a la racine du serveur";
    public String scrollPadding = "   ";
    public int scrollWindowWidth = 48;
    public int motdSpeedTicks = 1;
    public boolean clientAutoRefresh = false;
    public int clientRefreshTicks = 10;
    public List<String> motdFrames = new ArrayList<>(List.of(
            "sanctuary est pret",
            "Ajoute server-icon.gif",
            "Edite config/motdpp.json"
    ));

    public static MotdppConfig load(Path path, Logger logger) {
        MotdppConfig defaults = new MotdppConfig();

        try {
            // The parent directories are created first, so that `save` can write a fresh file on
            // first run.
            Files.createDirectories(path.getParent());
            if (Files.notExists(path)) {
                save(path, defaults);
                logger.info("motd++: config creee dans {}", path);
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson builds the object through the no-argument constructor, so keys absent from
                // the file keep their field initializer values.
                MotdppConfig loaded = GSON.fromJson(reader, MotdppConfig.class);
                // An empty file parses to null. It is overwritten with the defaults, which are
                // then returned.
                if (loaded == null) {
                    save(path, defaults);
                    return defaults;
                }
                return sanitize(loaded);
            }
        } catch (IOException | JsonParseException exception) {
            logger.error("motd++: impossible de charger la config {}, valeurs par defaut utilisees", path, exception);
            return defaults;
        }
    }

    public String normalizedMode() {
        String mode = Objects.requireNonNullElse(motdMode, "scroll");
        // Matching ignores case, so `FRAMES` becomes `frames`. Any other value, including a typo
        // or a null mode, becomes `scroll`.
        return switch (mode.toLowerCase(Locale.ROOT)) {
            case "frames" -> "frames";
            default -> "scroll";
        };
    }

    public String normalizedScrollText() {
        return Objects.requireNonNullElse(scrollText, "");
    }

    public String normalizedScrollPadding() {
        return Objects.requireNonNullElse(scrollPadding, "   ");
    }

    public int normalizedScrollWindowWidth() {
        // Zero or negative widths become 1. `motdSpeedTicks` gets the same floor below, which
        // keeps the animator's division by it safe.
        return Math.max(1, scrollWindowWidth);
    }

    public int normalizedMotdSpeedTicks() {
        return Math.max(1, motdSpeedTicks);
    }

    public boolean normalizedClientAutoRefresh() {
        return clientAutoRefresh;
    }

    public int normalizedClientRefreshTicks() {
        return Math.max(1, clientRefreshTicks);
    }

    /**
     * Null entries are dropped, the rest are stripped, and empty strings are removed. If nothing
     * remains, the single frame `sanctuary` is returned, so the result is never empty.
     */
    public List<String> normalizedFrames() {
        List<String> frames = motdFrames == null
                ? List.of()
                : motdFrames.stream()
                        .filter(Objects::nonNull)
                        .map(String::strip)
                        .filter(frame -> !frame.isEmpty())
                        .toList();
        if (!frames.isEmpty()) {
            return frames;
        }
        return List.of("sanctuary");
    }

    /**
     * A new instance is built from the accessors, and the frames are copied into a mutable
     * `ArrayList`.
     */
    private static MotdppConfig sanitize(MotdppConfig config) {
        MotdppConfig sanitized = new MotdppConfig();
        sanitized.motdMode = config.normalizedMode();
        sanitized.scrollText = config.normalizedScrollText();
        sanitized.scrollPadding = config.normalizedScrollPadding();
        sanitized.scrollWindowWidth = config.normalizedScrollWindowWidth();
        sanitized.motdSpeedTicks = config.normalizedMotdSpeedTicks();
        sanitized.clientAutoRefresh = config.normalizedClientAutoRefresh();
        sanitized.clientRefreshTicks = config.normalizedClientRefreshTicks();
        sanitized.motdFrames = new ArrayList<>(config.normalizedFrames());
        return sanitized;
    }

    private static void save(Path path, MotdppConfig config) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(config, writer);
        }
    }
}
