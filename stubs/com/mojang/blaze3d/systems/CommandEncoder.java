// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: opens render passes.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

/**
 * Only opens passes; the real encoder also clears, writes and copies.
 */
@FunctionalInterface
public interface CommandEncoder {
    RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor,
                                GpuTextureView depthTexture, OptionalDouble clearDepth);
}
