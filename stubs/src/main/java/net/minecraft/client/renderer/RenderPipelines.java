// Stand-in for Minecraft: the game's built-in render pipelines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * These pipelines carry no shader or state, unlike Minecraft's.
 */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet POST_PROCESSING_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline();
    public static final RenderPipeline END_SKY = new RenderPipeline();

    private RenderPipelines() {
    }
}
