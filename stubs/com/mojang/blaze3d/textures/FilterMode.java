// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a sampler's filter.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
