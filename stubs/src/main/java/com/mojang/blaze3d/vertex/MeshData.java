// Stand-in for Minecraft: finished vertex data from a BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final DrawState drawState;
    private final ByteBuffer vertexBuffer;

    public MeshData(DrawState drawState, ByteBuffer vertexBuffer) {
        this.drawState = drawState;
        this.vertexBuffer = vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    /**
     * Frees nothing here, unlike the game's, which releases its native buffers.
     */
    @Override
    public void close() {
    }

    public record DrawState(int vertexCount, int indexCount) {
    }
}
