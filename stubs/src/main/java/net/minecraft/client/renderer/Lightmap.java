// Stand-in for Minecraft: the lightmap texture builder.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.LightmapRenderState;

public class Lightmap {
    /**
     * Builds no lightmap here, unlike the game.
     */
    public void render(LightmapRenderState state) {
    }
}
