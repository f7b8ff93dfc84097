// Stand-in for the Iris shader mod, which no registry serves: the active shader pipeline, none until the host's part sets one.
package net.irisshaders.iris.pipeline;

public class PipelineManager {
    private WorldRenderingPipeline pipeline;

    public WorldRenderingPipeline getPipelineNullable() {
        return pipeline;
    }

    public void setPipeline(WorldRenderingPipeline pipeline) {
        this.pipeline = pipeline;
    }
}
