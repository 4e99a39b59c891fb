// Stand-in for Minecraft: native memory behind a BufferBuilder (holds nothing).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    public static ByteBufferBuilder exactlySized(int size) {
        return new ByteBufferBuilder(size);
    }

    @Override
    public void close() {
    }
}
