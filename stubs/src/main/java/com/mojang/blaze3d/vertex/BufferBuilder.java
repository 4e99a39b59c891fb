// Stand-in for Minecraft: collects quads; only the vertex count is kept.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;
import java.nio.ByteBuffer;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    /** Null when no vertex was added; the count starts over after each build. */
    public MeshData build() {
        if (vertices == 0) {
            return null;
        }
        // Quads are drawn as two triangles: 6 indices per 4 vertices.
        MeshData mesh = new MeshData(new MeshData.DrawState(vertices, vertices / 4 * 6),
                ByteBuffer.allocate(vertices * format.getVertexSize()));
        vertices = 0;
        return mesh;
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
