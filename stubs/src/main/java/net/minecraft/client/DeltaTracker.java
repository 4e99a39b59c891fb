// Stand-in for Minecraft: the frame timer handing out the partial tick.
package net.minecraft.client;

public class DeltaTracker {
    /** Returned by getGameTimeDeltaPartialTick; set it to drive the mod. */
    public float partialTick = 1.0F;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
