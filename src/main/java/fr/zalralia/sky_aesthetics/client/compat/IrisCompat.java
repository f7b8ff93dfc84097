package fr.zalralia.sky_aesthetics.client.compat;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import fr.zalralia.SkyAesthetics;
import fr.zalralia.sky_aesthetics.client.registry.RenderPipelineRegistry;
import fr.zalralia.sky_aesthetics.helper.PlatformHelper;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

/**
 * Bridges the mod's {@link RenderPipelineRegistry render pipelines} and world-rendering phase to Iris when
 * it is loaded. All Iris calls live in the nested {@link Impl} class, which is only touched once Iris is known
 * to be present; any failure disables the compatibility instead of crashing.
 */
public class IrisCompat {

    /**
     * Read once when the class loads; Impl is never touched when this is false, so Iris classes
     * are never linked without Iris.
     */
    private static final boolean IRIS_LOADED = PlatformHelper.isModLoaded("iris");
    /**
     * Once false it is never set back, so one failure ends phase handling while the class stays
     * loaded.
     */
    private static boolean irisUsable = true;

    /**
     * Assigns every custom sky {@link RenderPipeline} to the {@link IrisProgram} it is drawn with.
     */
    public static void init() {
        if (!IRIS_LOADED) return;
        try {
            Impl.assignPipelines();
        } catch (Exception | LinkageError e) {
            disable(e);
        }
    }

    /**
     * Sets Iris's world-rendering phase to {@code NONE} and returns the previous phase, to be passed to
     * {@link #restorePhase}. Returns {@code null} when Iris is absent, disabled or has no active pipeline,
     * so restore only runs when clear did.
     */
    public static Object clearPhase() {
        if (!IRIS_LOADED || !irisUsable) return null;
        try {
            return Impl.clearPhase();
        } catch (Exception | LinkageError e) {
            disable(e);
            return null;
        }
    }

    /** Restores the phase saved by {@link #clearPhase}. A {@code null} token is a no-op. */
    public static void restorePhase(Object previous) {
        if (IRIS_LOADED && irisUsable && previous != null) {
            try {
                Impl.restorePhase(previous);
            } catch (Exception | LinkageError e) {
                disable(e);
            }
        }
    }

    /** Logs the failure and stops further phase handling with Iris. */
    private static void disable(Throwable e) {
        irisUsable = false;
        SkyAesthetics.LOG.error("Failed to apply Iris compatibility, disabling it", e);
    }

    /**
     * The code that references Iris classes directly, kept separate so it is only linked when Iris is installed.
     */
    private static class Impl {
        static void assignPipelines() {
            IrisApi api = IrisApi.getInstance();
            api.assignPipeline(RenderPipelineRegistry.CELESTIAL_BLEND, IrisProgram.SKY_TEXTURED);
            api.assignPipeline(RenderPipelineRegistry.CELESTIAL_NO_BLEND, IrisProgram.SKY_TEXTURED);
            api.assignPipeline(RenderPipelineRegistry.COLORED_STARS, IrisProgram.SKY_BASIC);
            RenderPipelineRegistry.skyboxPipelines().forEach(pipeline -> api.assignPipeline(pipeline, IrisProgram.SKY_TEXTURED));
            api.assignPipeline(RenderPipelineRegistry.SKY_DISC_BLEND, IrisProgram.SKY_BASIC);
        }

        static Object clearPhase() {
            WorldRenderingPipeline pipeline = Iris.getPipelineManager().getPipelineNullable();
            // With no active pipeline there is nothing to clear; the null result makes
            // restorePhase skip.
            if (pipeline == null) return null;
            WorldRenderingPhase previous = pipeline.getPhase();
            // The phase stays NONE until restorePhase gets the returned value, so every non-null
            // result must be handed back.
            pipeline.setPhase(WorldRenderingPhase.NONE);
            return previous;
        }

        static void restorePhase(Object previous) {
            WorldRenderingPipeline pipeline = Iris.getPipelineManager().getPipelineNullable();
            // The pipeline is looked up again; if none is active now, the saved phase is dropped.
            // The cast holds only for values returned by clearPhase.
            if (pipeline != null) pipeline.setPhase((WorldRenderingPhase) previous);
        }
    }
}
