// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: writes position and UV vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    private final ByteBufferBuilder memory;
    private int vertices;

    /** Quads of the position and UV format only, as the mod builds them. */
    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        // Writes the floats straight into the memory, unchecked against the format, and never
        // grows it, unlike the real builder.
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
        return new MeshData(memory.buffer.duplicate().flip(), new MeshData.DrawState(vertices / 4 * 6));
    }
}
