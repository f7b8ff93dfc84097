/*
 * Builds every render pipeline of the custom sky once, as static constants. Each one is a quad
 * pipeline with depth writes off, differing from the others only in vertex format and blend. The
 * five skybox pipelines cover a layer's blend choices; the celestial, coloured-star and sky-disc
 * pipelines carry their own formats. init hands all nine to the render device for precompiling.
 */
package fr.zalralia.sky_aesthetics.client.registry;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.zalralia.SkyAesthetics;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * The render pipelines of the custom sky. None of them writes depth, so the sky stays behind the world.
 */
public class RenderPipelineRegistry {

    /** Adds the source colour weighted by its alpha. */
    private static final BlendFunction ADDITIVE = new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE);

    public static final RenderPipeline SKYBOX_OPAQUE = pipeline("skybox_opaque", DefaultVertexFormat.POSITION_TEX, null);
    public static final RenderPipeline SKYBOX_ALPHA = pipeline("skybox_alpha", DefaultVertexFormat.POSITION_TEX, BlendFunction.TRANSLUCENT);
    /**
     * Multiply: the source is weighted by the destination colour and the destination by zero, so
     * the result is src * dst. A white texel leaves the sky unchanged and a black one turns it
     * black.
     */
    public static final RenderPipeline SKYBOX_MULTIPLY = pipeline("skybox_multiply", DefaultVertexFormat.POSITION_TEX,
            new BlendFunction(SourceFactor.DST_COLOR, DestFactor.ZERO));
    /**
     * Screen: the result is src + dst * (1 - src), which can only brighten; a source of 0.5 over a
     * destination of 0.5 gives 0.75.
     */
    public static final RenderPipeline SKYBOX_SCREEN = pipeline("skybox_screen", DefaultVertexFormat.POSITION_TEX,
            new BlendFunction(SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_COLOR));
    /**
     * Additive: the result is src * alpha + dst, so fully transparent texels add nothing.
     */
    public static final RenderPipeline SKYBOX_ADD = pipeline("skybox_add", DefaultVertexFormat.POSITION_TEX, ADDITIVE);
    public static final RenderPipeline CELESTIAL_BLEND = pipeline("celestial_blend", DefaultVertexFormat.POSITION_TEX, ADDITIVE);
    public static final RenderPipeline CELESTIAL_NO_BLEND = pipeline("celestial_no_blend", DefaultVertexFormat.POSITION_TEX, null);
    /**
     * Position-colour vertices carry each star's colour directly, with no texture coordinates.
     */
    public static final RenderPipeline COLORED_STARS = pipeline("colored_stars", DefaultVertexFormat.POSITION_COLOR, ADDITIVE);
    /**
     * Position-only vertices, so the disc's colour comes from elsewhere than a texture; it is
     * blended by alpha.
     */
    public static final RenderPipeline SKY_DISC_BLEND = pipeline("sky_disc_blend", DefaultVertexFormat.POSITION, BlendFunction.TRANSLUCENT);

    /** Quads with no depth write, blended with the given function, or opaque when it is null. */
    private static RenderPipeline pipeline(String name, VertexFormat format, BlendFunction blend) {
        // The location goes under the mod's namespace, for example skybox_add becomes
        // sky_aesthetics:pipeline/skybox_add.
        RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(Identifier.fromNamespaceAndPath(SkyAesthetics.MOD_ID, "pipeline/" + name))
                .withVertexFormat(format, VertexFormat.Mode.QUADS)
                .withDepthWrite(false);
        // A null blend skips withBlend, which is how the two opaque pipelines are made.
        if (blend != null) builder.withBlend(blend);
        return builder.build();
    }

    /** The pipelines that skybox layers are drawn with, one per blend. */
    public static List<RenderPipeline> skyboxPipelines() {
        // The skybox constants in a fixed order; init precompiles them through this same list.
        return List.of(SKYBOX_OPAQUE, SKYBOX_ALPHA, SKYBOX_MULTIPLY, SKYBOX_SCREEN, SKYBOX_ADD);
    }

    /** Hands every pipeline to the device to precompile. */
    public static void init() {
        skyboxPipelines().forEach(RenderSystem.getDevice()::precompilePipeline);
        // The four non-skybox pipelines, precompiled after the skybox ones.
        List.of(CELESTIAL_BLEND, CELESTIAL_NO_BLEND, COLORED_STARS, SKY_DISC_BLEND).forEach(RenderSystem.getDevice()::precompilePipeline);
    }
}
