/*
 * Turns the configured text and image keys into the activity object sent with SET_ACTIVITY.
 * fromConfig copies the config and stamps the current epoch second as the start time, so every
 * later refresh reports the same start. toJson leaves out blank fields, adds timestamps only when
 * elapsed time is shown, and omits the assets object when all four asset fields are blank.
 */
package fr.zalvilio.helloworld.client.rpc.discord;

import com.google.gson.JsonObject;

import fr.zalvilio.helloworld.client.rpc.config.SanctuaryRpcConfig;

import java.time.Instant;

public record DiscordActivity(
        String details,
        String state,
        String largeImage,
        String largeText,
        String smallImage,
        String smallText,
        boolean showElapsedTime,
        long startedAt
) {
    public static DiscordActivity fromConfig(SanctuaryRpcConfig config) {
        return new DiscordActivity(
                config.details(),
                config.state(),
                config.largeImage(),
                config.largeText(),
                config.smallImage(),
                config.smallText(),
                config.showElapsedTime(),
                Instant.now().getEpochSecond()
        );
    }

    public JsonObject toJson() {
        JsonObject activity = new JsonObject();
        putIfNotBlank(activity, "details", details);
        putIfNotBlank(activity, "state", state);

        if (showElapsedTime) {
            JsonObject timestamps = new JsonObject();
            timestamps.addProperty("start", startedAt);
            activity.add("timestamps", timestamps);
        }

        JsonObject assets = new JsonObject();
        putIfNotBlank(assets, "large_image", largeImage);
        putIfNotBlank(assets, "large_text", largeText);
        putIfNotBlank(assets, "small_image", smallImage);
        putIfNotBlank(assets, "small_text", smallText);

        // Example: with largeImage and smallImage blank but largeText set to "Sanctuary", assets
        // holds only large_text and is still added.
        if (assets.size() > 0) {
            activity.add("assets", assets);
        }

        return activity;
    }

    private static void putIfNotBlank(JsonObject json, String key, String value) {
        if (value != null && !value.isBlank()) {
            json.addProperty(key, value);
        }
    }
}
