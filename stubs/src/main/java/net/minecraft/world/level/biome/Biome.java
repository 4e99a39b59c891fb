// Stand-in for Minecraft: a biome and its plant colours (plains colours here).
package net.minecraft.world.level.biome;

public class Biome {
    /**
     * Position is ignored here; the game can vary grass colour by position.
     */
    public int getGrassColor(double x, double z) {
        return 0xFF91BD59;
    }

    public int getFoliageColor() {
        return 0xFF77AB2F;
    }

    public int getDryFoliageColor() {
        return 0xFFA18D4F;
    }
}
