// Stand-in for Minecraft: a GPU buffer (holds nothing).
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this);
    }

    @Override
    public void close() {
    }
}
