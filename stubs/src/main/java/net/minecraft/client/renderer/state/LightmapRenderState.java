// Stand-in for Minecraft: the values the lightmap is rebuilt from.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
    public boolean needsUpdate;
    public Vector3f blockLightTint = new Vector3f(1.0F, 1.0F, 1.0F);
}
