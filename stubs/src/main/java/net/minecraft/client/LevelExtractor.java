// Stand-in for Minecraft: the world renderer; rebuilding is only counted here.
package net.minecraft.client;

public class LevelExtractor {
    // how many times every chunk was set to be rebuilt
    public int rebuilds;

    public void allChanged() {
        rebuilds++;
    }
}
