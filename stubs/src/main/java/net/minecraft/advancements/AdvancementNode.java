// Stand-in for Minecraft: a node of the advancement tree.
package net.minecraft.advancements;

public record AdvancementNode(AdvancementHolder holder) {
}
