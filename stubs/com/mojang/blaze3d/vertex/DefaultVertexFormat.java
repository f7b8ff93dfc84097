// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: the vertex layouts used here.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("position", 12);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", 16);
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex", 20);

    private DefaultVertexFormat() {
    }
}
