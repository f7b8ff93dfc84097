// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a sampler's address mode.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT, CLAMP_TO_EDGE
}
