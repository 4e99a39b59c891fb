// Stand-in for Minecraft: anything on a screen that takes input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
