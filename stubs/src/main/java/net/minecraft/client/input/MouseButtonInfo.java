// Stand-in for Minecraft: which mouse button was used, with its modifier bits.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
