// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a render pass. It draws nothing and keeps what was set on it.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.DynamicUniforms;

public class RenderPass implements AutoCloseable {
    private final String label;
    private RenderPipeline pipeline;
    private DynamicUniforms.Transform transform;
    private GpuTextureView texture;
    private GpuSampler sampler;
    private GpuBuffer vertexBuffer;
    private int indexCount;

    RenderPass(String label) {
        this.label = label;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * Uniforms other than DynamicTransforms are dropped, and that slice is decoded, not bound as
     * on a real pass.
     */
    public void setUniform(String name, GpuBufferSlice slice) {
        if (name.equals("DynamicTransforms")) transform = RenderSystem.getDynamicUniforms().read(slice);
    }

    /**
     * Keeps only the last texture bound, whatever its name.
     */
    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        this.texture = texture;
        this.sampler = sampler;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        this.vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
    }

    /**
     * Adds indexCount times instanceCount, e.g. 6 and 2 add 12, where a real pass draws.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        this.indexCount += indexCount * instanceCount;
    }

    @Override
    public void close() {
    }

    public String label() {
        return label;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public DynamicUniforms.Transform transform() {
        return transform;
    }

    public GpuTextureView texture() {
        return texture;
    }

    public GpuSampler sampler() {
        return sampler;
    }

    public GpuBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public int indexCount() {
        return indexCount;
    }
}
