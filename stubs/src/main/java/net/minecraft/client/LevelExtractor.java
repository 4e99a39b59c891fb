// Stand-in for Minecraft: the world renderer; rebuilding does nothing here.
package net.minecraft.client;

public class LevelExtractor {
    public void allChanged() {
    }
}
