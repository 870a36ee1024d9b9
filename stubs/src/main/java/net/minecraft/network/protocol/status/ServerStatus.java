// Stand-in for Minecraft's ServerStatus and its JSON form, sent to a client that asks for it.
package net.minecraft.network.protocol.status;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public record ServerStatus(
        Component description,
        Optional<Players> players,
        Optional<Version> version,
        Optional<Favicon> favicon,
        boolean enforcesSecureChat
) {
    private static final String PNG_DATA = "data:image/png;base64,";

    public record Players(int max, int online) {
    }

    public record Version(String name, int protocol) {
    }

    public record Favicon(byte[] iconBytes) {
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        JsonObject text = new JsonObject();
        text.addProperty("text", description.getString());
        text.addProperty("insertion", description.getStyle().getInsertion());
        json.add("description", text);
        players.ifPresent(value -> {
            JsonObject playersJson = new JsonObject();
            playersJson.addProperty("max", value.max());
            playersJson.addProperty("online", value.online());
            json.add("players", playersJson);
        });
        version.ifPresent(value -> {
            JsonObject versionJson = new JsonObject();
            versionJson.addProperty("name", value.name());
            versionJson.addProperty("protocol", value.protocol());
            json.add("version", versionJson);
        });
        favicon.ifPresent(value -> json.addProperty("favicon", PNG_DATA + Base64.getEncoder().encodeToString(value.iconBytes())));
        json.addProperty("enforcesSecureChat", enforcesSecureChat);
        return json.toString();
    }

    public static ServerStatus fromJson(String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        JsonObject description = json.getAsJsonObject("description");
        Style style = description.has("insertion") && !description.get("insertion").isJsonNull() ? Style.EMPTY.withInsertion(description.get("insertion").getAsString()) : Style.EMPTY;
        // A favicon without the PNG data prefix is dropped here, where Minecraft's codec reports
        // an unknown format.
        Optional<Favicon> favicon = json.has("favicon") && json.get("favicon").getAsString().startsWith(PNG_DATA)
                ? Optional.of(new Favicon(Base64.getDecoder().decode(json.get("favicon").getAsString().substring(PNG_DATA.length()))))
                : Optional.empty();
        // Players and version are not read back and always come out empty, and an absent
        // enforcesSecureChat throws, while Minecraft's codec decodes both parts and defaults that
        // flag to false.
        return new ServerStatus(Component.literal(description.get("text").getAsString()).withStyle(style),
                Optional.empty(), Optional.empty(), favicon, json.get("enforcesSecureChat").getAsBoolean());
    }
}
