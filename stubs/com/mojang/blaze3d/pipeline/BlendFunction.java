// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: how a draw blends into the target.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

/**
 * Colour factors only; the real record also carries separate alpha factors.
 */
public record BlendFunction(SourceFactor sourceColor, DestFactor destColor) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA);
}
