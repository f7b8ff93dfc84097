// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a vertex layout.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, int getVertexSize) {
    public enum Mode {
        /**
         * Quads only, of the real modes.
         */
        QUADS
    }

    public enum IndexType {
        INT
    }
}
