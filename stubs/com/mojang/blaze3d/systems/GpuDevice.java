// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: the device. It records each buffer it creates, each pipeline it
// precompiles and each render pass, for a run to print and a test to read.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice {
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private final List<RenderPipeline> precompiledPipelines = new ArrayList<>();
    private final List<RenderPass> renderPasses = new ArrayList<>();

    /**
     * Label and usage are dropped and the bytes are copied; the real device keeps the usage with
     * the buffer.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(data);
        buffers.add(buffer);
        return buffer;
    }

    public void precompilePipeline(RenderPipeline pipeline) {
        precompiledPipelines.add(pipeline);
    }

    public CommandEncoder createCommandEncoder() {
        // Each call gives a new encoder that keeps only the label; textures and clear values are
        // ignored.
        return (label, colorTexture, clearColor, depthTexture, clearDepth) -> {
            RenderPass pass = new RenderPass(label.get());
            renderPasses.add(pass);
            return pass;
        };
    }

    public List<GpuBuffer> buffers() {
        return List.copyOf(buffers);
    }

    public List<RenderPipeline> precompiledPipelines() {
        return List.copyOf(precompiledPipelines);
    }

    public List<RenderPass> renderPasses() {
        return List.copyOf(renderPasses);
    }

    /** Forgets what was recorded so far. */
    public void clearRecords() {
        buffers.clear();
        precompiledPipelines.clear();
        renderPasses.clear();
    }
}
