// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a blend source factor.
package com.mojang.blaze3d.platform;

public enum SourceFactor {
    /**
     * Some of the real enum's factors only.
     */
    ONE, SRC_ALPHA, DST_COLOR
}
