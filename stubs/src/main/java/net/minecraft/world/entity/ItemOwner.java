// Stand-in for Minecraft: something that can hold an item (an entity or a frame).
package net.minecraft.world.entity;

public interface ItemOwner {
}
