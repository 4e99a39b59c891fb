// Stand-in for Minecraft: the ordinary open-air fog.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public class AtmosphericFogEnvironment {
    /** ARGB fog colour; plain opaque white here. */
    public int getBaseColor(ClientLevel level, Camera camera, int renderDistance, float partialTicks) {
        return 0xFFFFFFFF;
    }
}
