// Stand-in for the Iris shader mod, which no registry serves: a shader pipeline, with its current world-rendering phase.
package net.irisshaders.iris.pipeline;

public class WorldRenderingPipeline {
    private WorldRenderingPhase phase = WorldRenderingPhase.NONE;

    public WorldRenderingPhase getPhase() {
        return phase;
    }

    public void setPhase(WorldRenderingPhase phase) {
        this.phase = phase;
    }
}
