/*
 * Loads the presence settings from a properties file in the loader's config directory, creating it
 * with defaults on first run and completing older files in place. load starts from
 * defaultProperties and overlays the file. migrate then fills missing keys and replaces a blank or
 * old placeholder id, and the file is written back only when migrate changed something. Every
 * string is trimmed into the record. A read failure is logged and whatever the properties hold,
 * starting from the defaults, is used, so load returns a config either way.
 */
package fr.zalvilio.helloworld.client.rpc.config;

import fr.zalvilio.helloworld.HelloWorldMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public record SanctuaryRpcConfig(
        boolean enabled,
        String clientId,
        String details,
        String state,
        String largeImage,
        String largeText,
        String smallImage,
        String smallText,
        boolean showElapsedTime
) {
    private static final String CONFIG_FILE = "sanctuary-rpc.properties";
    /**
     * Written on first run; hasClientId treats it as missing, so presence stays off until the user
     * puts a real id in its place.
     */
    private static final String DEFAULT_CLIENT_ID = "YOUR_DISCORD_CLIENT_ID";
    /**
     * Earlier placeholder text; migrate swaps it for DEFAULT_CLIENT_ID so that hasClientId rejects
     * it as well.
     */
    private static final String OLD_CLIENT_ID_PLACEHOLDER = "put-your-discord-application-id-here";

    public static SanctuaryRpcConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILE);
        Properties properties = defaultProperties();
        // Set only by migrate; a freshly created file already holds the defaults and needs no
        // second write.
        boolean shouldSave = false;

        try {
            // First run: the defaults are written so the user has a file to edit, and they are
            // also the values returned.
            if (Files.notExists(path)) {
                writeProperties(path, properties);
            } else {
                try (Reader reader = Files.newBufferedReader(path)) {
                    properties.load(reader);
                }
                shouldSave = migrate(properties);
            }
        } catch (IOException exception) {
            HelloWorldMod.LOGGER.warn("Impossible de lire la configuration Sanctuary RPC, valeurs par defaut utilisees.", exception);
        }

        if (shouldSave) {
            try {
                writeProperties(path, properties);
            } catch (IOException exception) {
                HelloWorldMod.LOGGER.warn("Impossible de mettre a jour la configuration Sanctuary RPC.", exception);
            }
        }

        // parseBoolean is true only for a case-insensitive "true", so enabled=yes turns the
        // presence off; string fields fall back to "" and are trimmed, so " abc " becomes "abc".
        return new SanctuaryRpcConfig(
                Boolean.parseBoolean(properties.getProperty("enabled")),
                properties.getProperty("clientId", "").trim(),
                properties.getProperty("details", "").trim(),
                properties.getProperty("state", "").trim(),
                properties.getProperty("largeImage", "").trim(),
                properties.getProperty("largeText", "").trim(),
                properties.getProperty("smallImage", "").trim(),
                properties.getProperty("smallText", "").trim(),
                Boolean.parseBoolean(properties.getProperty("showElapsedTime"))
        );
    }

    /**
     * A blank id or the default placeholder counts as missing.
     */
    public boolean hasClientId() {
        return !this.clientId.isBlank() && !DEFAULT_CLIENT_ID.equals(this.clientId);
    }

    /**
     * Serves both as the starting values for load and as the template of keys that migrate adds to
     * an older file.
     */
    private static Properties defaultProperties() {
        Properties properties = new Properties();
        properties.setProperty("enabled", "true");
        properties.setProperty("clientId", DEFAULT_CLIENT_ID);
        properties.setProperty("details", "Joue a Sanctuary");
        properties.setProperty("state", "Minecraft 26.1.2 - Fabric");
        properties.setProperty("largeImage", "");
        properties.setProperty("largeText", "Sanctuary");
        properties.setProperty("smallImage", "");
        properties.setProperty("smallText", "");
        properties.setProperty("showElapsedTime", "true");
        return properties;
    }

    // Replaces a missing or legacy client id and adds any keys absent from the file.
    private static boolean migrate(Properties properties) {
        boolean changed = false;
        String clientId = properties.getProperty("clientId", "").trim();
        if (clientId.isBlank() || OLD_CLIENT_ID_PLACEHOLDER.equals(clientId)) {
            properties.setProperty("clientId", DEFAULT_CLIENT_ID);
            changed = true;
        }

        // Only absent keys are added; a key already in the file is kept as written, even when its
        // value is empty.
        for (String key : defaultProperties().stringPropertyNames()) {
            if (!properties.containsKey(key)) {
                properties.setProperty(key, defaultProperties().getProperty(key));
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Writes the given properties, the defaults or the user's own values after migration. The
     * three header lines come first, then store adds its own timestamp comment; other comments in
     * the file are not kept.
     */
    private static void writeProperties(Path path, Properties properties) throws IOException {
        // Creates the config directory if it does not exist yet, so the first-run write cannot
        // fail for a missing parent.
        Files.createDirectories(path.getParent());
        try (Writer writer = Files.newBufferedWriter(path)) {
            writer.write("# Sanctuary RPC\n");
            writer.write("# clientId doit etre l'identifiant d'une application Discord Developer Portal.\n");
            writer.write("# Pour afficher une image, ajoute un asset Rich Presence nomme comme largeImage.\n");
            properties.store(writer, null);
        }
    }
}
