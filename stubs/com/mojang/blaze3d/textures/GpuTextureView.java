// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a view of a texture, known by its label.
package com.mojang.blaze3d.textures;

public record GpuTextureView(String label) {
}
