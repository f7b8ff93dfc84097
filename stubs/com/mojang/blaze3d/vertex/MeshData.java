// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a built mesh.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public record MeshData(ByteBuffer vertexBuffer, DrawState drawState) implements AutoCloseable {
    /**
     * Only the index count; the real state also holds format, vertex count, mode and index type.
     */
    public record DrawState(int indexCount) {
    }

    @Override
    public void close() {
    }
}
