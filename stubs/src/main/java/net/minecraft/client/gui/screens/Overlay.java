// Stand-in for Minecraft: something drawn over the screen (e.g. the loading overlay).
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
