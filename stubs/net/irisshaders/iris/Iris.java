// Stand-in for the Iris shader mod, which no registry serves: its entry point.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public final class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    private Iris() {
    }

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }
}
