// Stand-in for Minecraft: sets up the fog for a frame.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    /**
     * All-zero distances here; the game computes them.
     */
    public FogData setupFog(Camera camera, int renderDistanceInChunks, DeltaTracker deltaTracker,
            float darkenWorldAmount, ClientLevel level) {
        return new FogData();
    }
}
