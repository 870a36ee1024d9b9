// Stand-in for Minecraft's CommonComponents.
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {
    }

    public static Component disconnectButtonLabel(boolean localServer) {
        return Component.translatable(localServer ? "menu.returnToMenu" : "menu.disconnect");
    }
}
