// Stand-in for Minecraft's text Style: only the insertion string is kept.
package net.minecraft.network.chat;

public record Style(String insertion) {
    public static final Style EMPTY = new Style(null);

    public Style withInsertion(String insertion) {
        return new Style(insertion);
    }

    public String getInsertion() {
        return insertion;
    }
}
