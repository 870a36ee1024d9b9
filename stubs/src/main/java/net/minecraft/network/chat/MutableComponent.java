// Stand-in for Minecraft's MutableComponent, with the English strings of the keys that are used.
package net.minecraft.network.chat;

import java.util.Map;

public final class MutableComponent implements Component {
    /**
     * These English strings are looked up when the component is made, unlike Minecraft, which
     * resolves a translation against the selected language when the text is read.
     */
    private static final Map<String, String> ENGLISH = Map.ofEntries(
            Map.entry("menu.singleplayer", "Singleplayer"),
            Map.entry("menu.multiplayer", "Multiplayer"),
            Map.entry("menu.online", "Minecraft Realms"),
            Map.entry("menu.options", "Options..."),
            Map.entry("menu.quit", "Quit Game"),
            Map.entry("menu.playdemo", "Play Demo World"),
            Map.entry("menu.resetdemo", "Reset Demo World"),
            Map.entry("menu.returnToGame", "Back to Game"),
            Map.entry("menu.shareToLan", "Open to LAN"),
            Map.entry("menu.advancements", "Advancements"),
            Map.entry("menu.disconnect", "Disconnect"),
            Map.entry("menu.returnToMenu", "Save and Quit to Title"),
            Map.entry("narrator.button.language", "Language"),
            Map.entry("narrator.button.accessibility", "Accessibility"),
            Map.entry("lanServer.start", "Start LAN World"),
            Map.entry("gui.done", "Done"),
            Map.entry("disconnect.quitting", "Quitting"));

    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    static String translate(String key) {
        return ENGLISH.getOrDefault(key, key);
    }

    /**
     * The style is replaced outright, where Minecraft merges the given style onto the current one.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }
}
