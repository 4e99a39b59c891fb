// Stand-in for Minecraft: the fog used while the camera is in lava.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

public class LavaFogEnvironment {
    /**
     * Leaves the fog data unchanged here, unlike the game.
     */
    public void setupFog(FogData fog, Camera camera, ClientLevel level, float renderDistance, DeltaTracker deltaTracker) {
    }
}
