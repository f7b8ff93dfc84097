// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a blend destination factor.
package com.mojang.blaze3d.platform;

public enum DestFactor {
    /**
     * Some of the real enum's factors only.
     */
    ZERO, ONE, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR
}
