// Stand-in for Minecraft: the vanilla potions.
package net.minecraft.world.item.alchemy;

public final class Potions {
    public static final Potion WATER = new Potion("water");

    private Potions() {
    }
}
