// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: writes position and UV vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    private final ByteBufferBuilder memory;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        memory.buffer.putFloat(x).putFloat(y).putFloat(z);
        vertices++;
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        memory.buffer.putFloat(u).putFloat(v);
        return this;
    }

    /** The mesh written, with six indices a quad; throws when nothing was written. */
    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(memory.buffer.duplicate().flip(), new MeshData.DrawState(format, vertices, vertices / 4 * 6, mode));
    }
}
