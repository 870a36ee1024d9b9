// Stand-in for Minecraft's SpriteIconButton: a 20x20 button drawn as an icon.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class SpriteIconButton extends Button {
    public SpriteIconButton(int x, int y, Component message, OnPress onPress) {
        super(x, y, 20, 20, message, onPress);
    }
}
