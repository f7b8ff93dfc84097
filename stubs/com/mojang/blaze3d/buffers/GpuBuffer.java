// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a device buffer, holding a copy of its bytes.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int size) {
        this(ByteBuffer.allocate(size));
    }

    public GpuBuffer(ByteBuffer contents) {
        this.data = ByteBuffer.allocate(contents.remaining()).put(contents.duplicate()).flip();
    }

    public int size() {
        return data.capacity();
    }

    /** A read-only view of the bytes. */
    public ByteBuffer data() {
        return data.asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag, and the bytes stay readable; closing the real device buffer releases
        // its memory.
        closed = true;
    }
}
