// Stand-in for the Iris shader mod, which no registry serves: its API. It records each pipeline assignment.
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final Map<RenderPipeline, IrisProgram> assignments = new LinkedHashMap<>();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        // Only records the pairing here; Iris uses it to choose the pipeline's shader.
        assignments.put(pipeline, program);
    }

    public Map<RenderPipeline, IrisProgram> assignments() {
        return Collections.unmodifiableMap(assignments);
    }
}
