// Stand-in for Minecraft: one GPU render pass; draw calls only record the pass's label and count in DRAWS.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public class RenderPass implements AutoCloseable {
    // "LABEL COUNT" of every draw call
    public static final List<String> DRAWS = new ArrayList<>();
    private final String label;

    public RenderPass() {
        this("");
    }

    public RenderPass(String label) {
        this.label = label;
    }

    /**
     * The pipeline, uniforms, bound textures and buffers are all dropped here, so draws run with
     * none of them set.
     */
    public void setPipeline(RenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        DRAWS.add(label + " " + indexCount);
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        DRAWS.add(label + " " + vertexCount);
    }

    @Override
    public void close() {
    }
}
