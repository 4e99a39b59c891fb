// Stand-in for Minecraft: a recipe book category of crafting recipes.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    MISC
}
