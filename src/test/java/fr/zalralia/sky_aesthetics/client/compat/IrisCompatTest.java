/*
 * Checks that IrisCompat.clearPhase sets the active Iris pipeline's phase to NONE and returns a
 * token for restorePhase. After Iris throws once, the handling stays off for good.
 */
package fr.zalralia.sky_aesthetics.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class IrisCompatTest {

    @Test
    void anIrisFailureDisablesThePhaseHandling() {
        ModList.get().declareLoaded("iris");
        // Before any pipeline is set, clearPhase returns null even with Iris declared loaded.
        assertNull(IrisCompat.clearPhase());
        WorldRenderingPipeline shaders = new WorldRenderingPipeline();
        shaders.setPhase(WorldRenderingPhase.SKY);
        Iris.getPipelineManager().setPipeline(shaders);

        Object phase = IrisCompat.clearPhase();
        assertEquals(WorldRenderingPhase.NONE, shaders.getPhase());
        // A token that clearPhase never returned fails inside Iris; the failure is logged and ends the handling.
        IrisCompat.restorePhase("not a phase");
        assertEquals(WorldRenderingPhase.NONE, shaders.getPhase());
        // Even the token clearPhase really returned no longer brings back SKY, because the earlier
        // failure switched the handling off.
        IrisCompat.restorePhase(phase);
        assertEquals(WorldRenderingPhase.NONE, shaders.getPhase());
        // Once handling is off, clearPhase returns null again even with a pipeline present.
        assertNull(IrisCompat.clearPhase());
    }
}
