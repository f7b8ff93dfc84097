// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a sampler's settings.
package com.mojang.blaze3d.textures;

public record GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter, FilterMode magFilter,
                         boolean useMipmaps) {
}
