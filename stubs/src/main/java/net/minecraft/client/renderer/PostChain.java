// Stand-in for Minecraft: a post-processing shader chain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

public class PostChain {
    /**
     * Runs no passes here, unlike the game's chain.
     */
    public void process(RenderTarget target, GraphicsResourceAllocator allocator) {
    }
}
