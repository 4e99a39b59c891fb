// Stand-in for Minecraft: a recipe taking inputs of type I.
package net.minecraft.world.item.crafting;

public interface Recipe<I> {
}
