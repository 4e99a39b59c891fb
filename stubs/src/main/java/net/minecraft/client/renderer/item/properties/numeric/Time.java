// Stand-in for Minecraft: the clock item's time model property.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

public class Time {
    /**
     * Always 0 here; the game derives it from the world time.
     */
    public float calculate(ItemStack stack, ClientLevel level, int seed, ItemOwner owner) {
        return 0.0F;
    }
}
