// Stand-in for Minecraft's blaze3d renderer, which no registry serves and which draws nothing here: a draw's fixed state: vertex format, blending, depth writes.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Five settings only; the real pipeline is a class that also holds its shaders, samplers,
 * uniforms, depth test and culling.
 */
public record RenderPipeline(Identifier location, VertexFormat vertexFormat, VertexFormat.Mode vertexFormatMode,
                             Optional<BlendFunction> blendFunction, boolean writeDepth) {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public static final class Builder {
        private Identifier location;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode mode;
        private Optional<BlendFunction> blend = Optional.empty();
        private boolean writeDepth = true;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.Mode mode) {
            this.vertexFormat = vertexFormat;
            this.mode = mode;
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = Optional.of(blend);
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = writeDepth;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, vertexFormat, mode, blend, writeDepth);
        }
    }
}
