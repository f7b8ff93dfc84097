// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a device buffer, holding a copy of its bytes.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this(label, usage, ByteBuffer.allocate(size));
    }

    public GpuBuffer(String label, int usage, ByteBuffer contents) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(contents.remaining()).put(contents.duplicate()).flip();
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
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
        closed = true;
    }
}
