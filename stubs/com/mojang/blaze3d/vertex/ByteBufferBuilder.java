// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: the memory that a buffer builder writes to.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    final ByteBuffer buffer;

    private ByteBufferBuilder(int size) {
        this.buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBufferBuilder exactlySized(int size) {
        return new ByteBufferBuilder(size);
    }

    /**
     * Frees nothing; the real builder releases its native memory.
     */
    @Override
    public void close() {
    }
}
