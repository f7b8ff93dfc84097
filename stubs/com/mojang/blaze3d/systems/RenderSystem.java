// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: the render system's shared state.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final AutoStorageIndexBuffer QUAD_INDICES = new AutoStorageIndexBuffer();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    /** The shared index buffer for the mode; only quads are drawn here. */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        // The mode is ignored; every mode gets the one quad buffer.
        return QUAD_INDICES;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    /** Binds the projection, fog and globals uniforms, which this stand-in does not keep. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    /** Quad indices, grown to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer;

        public GpuBuffer getBuffer(int indexCount) {
            // Grows to indexCount times 4 bytes but writes no indices, e.g. 12 indices give 48
            // zero bytes, while the real buffer holds quad indices.
            if (buffer == null || buffer.size() < indexCount * Integer.BYTES)
                buffer = new GpuBuffer(indexCount * Integer.BYTES);
            return buffer;
        }

        public VertexFormat.IndexType type() {
            // Always INT, whatever the count; the real buffer picks a smaller type for small
            // counts.
            return VertexFormat.IndexType.INT;
        }
    }

    /** Samplers by their settings. */
    public static final class SamplerCache {
        public GpuSampler getSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter,
                                     FilterMode magFilter, boolean useMipmaps) {
            return new GpuSampler(addressModeU, addressModeV, minFilter, magFilter, useMipmaps);
        }
    }
}
