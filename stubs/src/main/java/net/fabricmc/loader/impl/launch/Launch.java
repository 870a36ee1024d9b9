// Stand-in for Fabric Loader's launcher: runs the entrypoints named by each fabric.mod.json, then
// starts the stand-in game on the side given to the agent.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        List<String> arguments = List.of(args);
        int gameDirIndex = arguments.indexOf("--gameDir");
        FabricLoader.getInstance().setGameDir(Path.of(gameDirIndex >= 0 ? arguments.get(gameDirIndex + 1) : ""));
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        if (MixinAgent.side.equals("server")) {
            net.minecraft.server.Main.main(args);
            return;
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        net.minecraft.client.main.Main.main(args);
    }

    static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read fabric.mod.json", exception);
        }
        return mods;
    }

    private static List<Object> entrypoints(String name) throws ReflectiveOperationException {
        List<Object> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all != null && all.has(name)) {
                for (JsonElement entry : all.getAsJsonArray(name)) {
                    // Only a class name with a public no-argument constructor works here; Fabric
                    // Loader also accepts field or method references and language adapters.
                    entrypoints.add(Class.forName(entry.getAsString()).getConstructor().newInstance());
                }
            }
        }
        return entrypoints;
    }
}
