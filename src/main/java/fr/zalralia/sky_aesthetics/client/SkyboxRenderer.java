/*
 * Draws configured sky layers as textured spheres or cube faces around the camera and blends them
 * onto the main render target. prepare must run before draw each frame: it stores the clock, sets
 * each layer's alpha from its visibility opacity times a fading condition weight, and records the
 * largest alpha per hidden part so hideFactor can report how much of a vanilla body to suppress.
 * draw picks the layers of one slot, and drawLayer pushes the layer rotation, packs the shader
 * parameters into the texture matrix and issues one render pass per draw. Draw lists are built
 * lazily per layer, and meshes are cached by shape and UV rectangle so layers can share a GPU
 * buffer. close releases those buffers and drops the cached draws, so later use rebuilds them.
 */
package fr.zalralia.sky_aesthetics.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.zalralia.SkyAesthetics;
import fr.zalralia.sky_aesthetics.client.registry.RenderPipelineRegistry;
import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;
import fr.zalralia.sky_aesthetics.client.settings.SkyTexture;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector3i;
import org.joml.Vector4f;

/**
 * Renders the custom sky background layered over the vanilla sky depending on the layers data
 */
public class SkyboxRenderer {
    /**
     * Radius of the generated spheres and half the edge length of the cubemap faces, in model-view
     * units.
     */
    private static final float RADIUS = 100f;
    private static final float PI = (float) Math.PI;

    /**
     * Source for every texture id that is not standalone; the sprite rectangles from it are baked
     * into mesh UVs.
     */
    private final TextureAtlas celestialsAtlas;
    private final List<LayerState> layers = new ArrayList<>();
    /**
     * Keyed by geometry and UV rectangle, so layers with the same shape and sprite reuse one
     * vertex buffer; the buffers are owned here and closed in close.
     */
    private final Map<MeshKey, Mesh> meshes = new HashMap<>();
    /**
     * Holds, per part, the highest alpha among layers that hide it; it is rebuilt from scratch by
     * every prepare call.
     */
    private final Map<SkyBoxLayer.HidePart, Float> hideFactors = new EnumMap<>(SkyBoxLayer.HidePart.class);
    /**
     * Stays null until the first prepare, and draw does nothing while it is null.
     */
    private SkyClock clock;


    /**
     * Each layer gets its own LayerState in list order, and that order is the drawing order within
     * a slot.
     */
    public SkyboxRenderer(List<SkyBoxLayer> layers, final TextureAtlas celestialsAtlas) {
        this.celestialsAtlas = celestialsAtlas;
        for (SkyBoxLayer layer : layers) {
            this.layers.add(new LayerState(layer));
        }
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    /**
     * Computes the opacity of each layer for the current clock
     * And aggregates the area hiding factors
     */
    public void prepare(SkyClock clock) {
        this.clock = clock;
        // Clearing first means a part hidden last frame is shown again once no layer hides it.
        hideFactors.clear();
        for (LayerState state : this.layers) {
            SkyBoxLayer.Visibility visibility = state.layer.visibility();

            // Layers without a condition keep full weight, so only their visibility opacity
            // decides alpha.
            float conditionWeight = 1f;

            if (visibility.condition().isPresent()) {
                float target = visibility.condition().get().isVisible(clock) ? 1f : 0f;
                // The weight fades rather than switches: with a 40 tick fade and a condition
                // turning true, 20 elapsed ticks move it from 0 to 0.5.
                conditionWeight = state.fadeCondition(target, clock.gameTime(), visibility.conditionFade());
            }

            state.alpha = visibility.getOpacity(clock) * conditionWeight;

            for (SkyBoxLayer.HidePart hidePart : state.layer.hide()) {
                // Max rather than sum: two layers hiding the same part at 0.3 and 0.8 give 0.8,
                // never above 1.
                hideFactors.merge(hidePart, state.alpha, Math::max);
            }
        }

    }

    /** The factor of a vanilla celestial body that needs to be hidden */
    public float hideFactor(SkyBoxLayer.HidePart part) {
        // A part no layer hides reports 0, so it is not hidden at all.
        return hideFactors.getOrDefault(part, 0f);
    }

    /**
     * Renders all custom layers assigned to the given slot
     */
    public void draw(SkyBoxLayer.Slot slot, float alphaMultiplier) {
        // Nothing is drawn before prepare has supplied a clock, or when the caller fades the whole
        // slot out.
        if (clock == null || alphaMultiplier <= 0f) return;

        for (LayerState state : this.layers) {
            if (state.layer.slot() != slot) continue;
            float alpha = state.alpha * alphaMultiplier;
            // Nearly invisible layers skip their render passes: alpha 0.5 with multiplier 0.005
            // gives 0.0025 and is skipped.
            if (alpha < 0.004f) continue;
            drawLayer(state, alpha);
        }
    }

    private void drawLayer(LayerState state, float alpha) {
        SkyBoxLayer.Look look = state.layer.look();

        // Layers without a rotation use the identity matrix, leaving them fixed to the model-view
        // orientation.
        Matrix4f layerMatrix = state.layer.rotation()
                .map(r -> r.matrix(this.clock))
                .orElseGet(Matrix4f::new);

        // The fog uses the direction in the shader after rotation so we need this
        Vector3f localUp = new Matrix3f(layerMatrix)
                .transpose()
                .transform(new Vector3f(0, 1, 0));

        Vector4f color = getLayerColor(look, alpha);
        RenderPipeline pipeline = getPipeline(look, alpha);

        // OPAQUE and ALPHA both send 0 and differ only by the pipeline getPipeline chooses.
        float blendMode = switch (look.blend()) {
            case MULTIPLY -> 1f;
            case SCREEN -> 2f;
            case ADD -> 3f;
            default -> 0f;
        };

        // Flags become floats because they travel to the shader inside a matrix.
        float upper = look.hemisphere() == SkyBoxLayer.Hemisphere.UPPER ? 1f : 0f;
        // The fade angle in degrees is sent as its sine, so 30 degrees becomes 0.5 and 0 disables
        // it.
        float horizonFade = (float) Math.sin(Math.toRadians(look.horizonFade()));
        float fogFade = look.fogFade() ? 1f : 0f;

        // Pushed so the layer rotation applies only to this layer's draws; the pop after the loop
        // restores the stack.
        Matrix4fStack matrix4fStack = RenderSystem.getModelViewStack();
        matrix4fStack.pushMatrix();

        matrix4fStack.mul(layerMatrix);

        // The draw list is built on first use and then reused every frame.
        for (Draw draw : state.getDraws(this)) {
            // Animation and scrolling is only for standalone textures as the atlas includes the position of the sprite
            Matrix4f texture = draw.standalone() ? getUvTransform(look, draw.panorama()) : new Matrix4f();

            // getUvTransform only writes translation and the Y scale, so column 2 is free to carry
            // blend mode, hemisphere flag, horizon fade sine and fog flag to the shader.
            texture.m20(blendMode).m21(upper).m22(horizonFade).m23(fogFade);

            GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(matrix4fStack, color, localUp, texture);

            renderDraw(pipeline, dynamicTransforms, draw);
        }

        matrix4fStack.popMatrix();
    }

    /**
     * Each draw opens its own render pass on the main color and depth targets with empty clear
     * values, so it draws over what is already there.
     */
    private static void renderDraw(final RenderPipeline pipeline, final GpuBufferSlice dynamicTransforms, final Draw draw) {
        final RenderSystem.AutoStorageIndexBuffer quadIndexer = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // The shared sequential quad index buffer is fetched at a size that covers this mesh's
        // index count.
        final GpuBuffer quadIndexBuffer = quadIndexer.getBuffer(draw.mesh().indexCount());

        final GpuTextureView target = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
        final GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();

        try (RenderPass renderPass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(() -> "Skybox layer", target, OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
            renderPass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", dynamicTransforms);

            // Standalone textures bind their own view and sampler; atlas sprites bind the whole
            // atlas with its sampler.
            renderPass.bindTexture("Sampler0", draw.texture().getTextureView(), draw.texture().sampler());
            renderPass.setVertexBuffer(0, draw.mesh().buffer());
            renderPass.setIndexBuffer(quadIndexBuffer, quadIndexer.type());
            renderPass.drawIndexed(0, 0, draw.mesh().indexCount(), 1);
        }
    }

    private static RenderPipeline getPipeline(SkyBoxLayer.Look look, float alpha) {
        // An upper hemisphere with a horizon fade becomes transparent near the horizon even at
        // full alpha, so it cannot go through the opaque pipeline.
        boolean cutoff = look.hemisphere() == SkyBoxLayer.Hemisphere.UPPER && look.horizonFade() > 0f;

        return switch (look.blend()) {
            // OPAQUE only stays opaque when fully visible and not cut off; alpha 0.5 falls back to
            // SKYBOX_ALPHA.
            case OPAQUE -> alpha >= 0.999f && !cutoff
                    ? RenderPipelineRegistry.SKYBOX_OPAQUE
                    : RenderPipelineRegistry.SKYBOX_ALPHA;
            case ALPHA -> RenderPipelineRegistry.SKYBOX_ALPHA;
            case MULTIPLY -> RenderPipelineRegistry.SKYBOX_MULTIPLY;
            case SCREEN -> RenderPipelineRegistry.SKYBOX_SCREEN;
            case ADD -> RenderPipelineRegistry.SKYBOX_ADD;
        };
    }

    /** The color and opacity of the layer sent to the shader */
    private Vector4f getLayerColor(SkyBoxLayer.Look look, float alpha) {
        // Without a configured color the layer is white, so the texture shows unchanged.
        float r = 1f, g = 1f, b = 1f;

        if (look.color().isPresent()) {
            Vector3i c = look.color().get();
            // Channels go from 0 to 255 into 0 to 1: a color of 255, 128, 0 gives 1, about 0.502
            // and 0.
            r = c.x / 255f;
            g = c.y / 255f;
            b = c.z / 255f;
        }

        if (look.tintWithSky()) {
            // The sky color is packed RGB; 0xFF8000 multiplies the channels by 1, about 0.502 and
            // 0.
            int skyColor = this.clock.skyColor();
            r *= ((skyColor >> 16) & 0xFF) / 255f;
            g *= ((skyColor >> 8) & 0xFF) / 255f;
            b *= (skyColor & 0xFF) / 255f;
        }

        // Brightness scales only the color channels; the alpha stays the layer alpha.
        return new Vector4f(r * look.brightness(), g * look.brightness(), b * look.brightness(), alpha);
    }

    /** Matrix applied to incoming UV coordinates to scroll or animate the texture */
    private Matrix4f getUvTransform(SkyBoxLayer.Look look, boolean panoramic) {
        // When nothing scrolls or animates, the identity matrix is returned and UVs pass through
        // unchanged.
        Matrix4f texture = new Matrix4f();
        double time = this.clock.gameTime();

        float u = 0f, v = 0f;

        // Scrolling is applied to panoramas only; cubemap faces keep fixed UVs.
        if (panoramic) {
            // Taking the fraction keeps the offset in 0 to 1 before narrowing to float: scroll
            // 0.01 at time 250 gives 2.5 and so 0.5.
            u = (float) frac(look.scroll().x * time);
            v = (float) frac(look.scroll().y * time);
        }

        if (look.animation().isPresent()) {
            SkyBoxLayer.Animation animation = look.animation().get();
            // The frame counts up every frametime ticks and wraps: time 25, frametime 10 and 4
            // frames give floor(2.5) = 2, then frame 2.
            int currentFrame = (int) (Math.floor(time / animation.frametime()) % animation.frames());
            // The frames are stacked vertically, so with 4 frames each takes a quarter of the
            // texture height.
            float invertFrameNumber = 1f / animation.frames();
            // Translate then scale maps V to v times 0.25 plus 0.5 for frame 2, selecting 0.5 to
            // 0.75, and a vertical scroll shifts within the strip by fractions of a frame.
            texture.translate(u, (currentFrame + v) * invertFrameNumber, 0f);
            texture.scale(1f, invertFrameNumber, 1f);
        } else if (u != 0f || v != 0f) {
            // Without animation only the scroll offset is applied, and only when one is set.
            texture.translate(u, v, 0f);
        }

        return texture;
    }

    /**
     * Fractional part that is also non-negative for negative input: -0.25 gives 0.75.
     */
    private static double frac(double x) {
        return x - Math.floor(x);
    }

    /** Builds the list of things to draw for the given layer so six cubemap faces or a panorama */
    private List<Draw> buildDraws(SkyBoxLayer layer) {
        SkyTexture skyTexture = layer.texture();
        SkyBoxLayer.Look look = layer.look();

        List<Draw> draws = new ArrayList<>();

        // A cubemap takes precedence; the panorama is read only when no cubemap is present.
        if (skyTexture.cubemap().isPresent()) {
            List<Identifier> faces = skyTexture.cubemap().get().faces();
            // Face ids are matched to faces by position in the enum order, so the list needs an
            // entry for each of the six faces.
            SkyTexture.Face[] byIndex = SkyTexture.Face.values();

            for (int i = 0; i < byIndex.length; i++) {
                Identifier texture = faces.get(i);
                warnIfAtlasCannotAnimate(texture, look);
                // Cube faces use gradation 0 and no legacy mapping, so equal faces with the same
                // sprite share one mesh.
                Mesh mesh = this.getMesh(new MeshKey(0, false, byIndex[i], getUvRect(texture)));
                // Clamping stops the linear filter from blending in the opposite texture edge at
                // face borders.
                LayerTexture gpuTexture = getTexture(texture, AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE);
                draws.add(new Draw(mesh, gpuTexture, SkyTexture.isStandalone(texture), false));
            }
        } else {
            // Throws when the layer has neither a cubemap nor a panorama.
            Identifier texture = skyTexture.panorama().orElseThrow();
            warnIfAtlasCannotAnimate(texture, look);
            // Gradation is raised to at least 4: a value of 2 still yields 4 rings of 8 segments.
            Mesh mesh = this.getMesh(new MeshKey(Math.max(4, look.gradation()), layer.legacy(), null, getUvRect(texture)));

            // vertical clamp unless the texture scrolls vertically
            AddressMode addressModeV = look.scroll().y != 0f ? AddressMode.REPEAT : AddressMode.CLAMP_TO_EDGE;

            // U always repeats so the sphere's wrap-around seam and horizontal scrolling both
            // wrap.
            LayerTexture gpuTexture = getTexture(texture, AddressMode.REPEAT, addressModeV);

            // Marked as a panorama so getUvTransform applies scrolling to it.
            draws.add(new Draw(mesh, gpuTexture, SkyTexture.isStandalone(texture), true));
        }

        return draws;

    }

    private static void warnIfAtlasCannotAnimate(Identifier texture, SkyBoxLayer.Look look) {
        // Any scroll or animation needs UV movement, which drawLayer only applies to standalone
        // textures.
        boolean willMoveUv = look.animation().isPresent() || look.scroll().x != 0f || look.scroll().y != 0f;
        if (willMoveUv && !SkyTexture.isStandalone(texture))
            SkyAesthetics.LOG.warn("Skybox texture {} is a celestial atlas sprite, 'scroll' and 'animation' only work with standalone textures (an id ending with .png)", texture);
    }

    private Mesh getMesh(MeshKey key) {
        // Keys compare by value, including the UV rectangle floats, so identical requests return
        // the same cached mesh.
        return this.meshes.computeIfAbsent(key, SkyboxRenderer::buildMesh);
    }

    /** Returns the texture the layer uses either standalone or a sprite in the atlas. */
    private LayerTexture getTexture(Identifier texture, AddressMode addressModeU, AddressMode addressModeV) {
        // Standalone textures come from the texture manager with linear filtering and the
        // requested address modes; atlas sprites use the atlas sampler, so the modes passed are
        // not used there.
        if (SkyTexture.isStandalone(texture)) {
            AbstractTexture backed = Minecraft.getInstance().getTextureManager().getTexture(texture);
            GpuSampler sampler = RenderSystem.getSamplerCache().getSampler(addressModeU, addressModeV, FilterMode.LINEAR, FilterMode.LINEAR, false);
            return new LayerTexture(backed, null, sampler);
        } else {
            return new LayerTexture(null, this.celestialsAtlas, this.celestialsAtlas.getSampler());
        }
    }

    /** Builds a UV rectangle to map a sprite */
    private UvRect getUvRect(Identifier texture) {
        if (SkyTexture.isStandalone(texture)) return UvRect.FULL;

        TextureAtlasSprite sprite = this.celestialsAtlas.getSprite(texture);
        // The sprite corners let mesh grid coordinates 0 to 1 land inside the sprite's region of
        // the atlas.
        return new UvRect(sprite.getU(0), sprite.getU(1), sprite.getV(0), sprite.getV(1));
    }

    /** Builds one mesh of vertices and UVs on a grid for a layer */
    private static Mesh buildMesh(MeshKey key) {
        // A sphere has gradation rings of twice as many segments, so gradation 4 gives 4 times 4
        // times 2 = 32 quads; a cube face is one quad.
        int sections = key.face() == null
                ? key.gradation() * key.gradation() * 2
                : 1;

        // The buffer is sized exactly: vertex size times quad count times 4 vertices per quad.
        try (ByteBufferBuilder buffer = ByteBufferBuilder.exactlySized(DefaultVertexFormat.POSITION_TEX.getVertexSize() * sections * 4)) {
            BufferBuilder bufferBuilder = new BufferBuilder(buffer, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);

            if (key.face() != null) {
                buildFace(bufferBuilder, key.face(), key.uv());
            } else if (key.legacy()) {
                buildLegacySphere(bufferBuilder, key.gradation(), key.uv());
            } else {
                buildSphere(bufferBuilder, key.gradation(), key.uv());
            }

            try (MeshData meshData = bufferBuilder.buildOrThrow()) {
                // The index count is kept because drawIndexed needs it once the mesh data itself
                // is closed.
                int indexCount = meshData.drawState().indexCount();
                GpuBuffer vertices = RenderSystem.getDevice().createBuffer(() -> "Skybox layer", 40, meshData.vertexBuffer());
                return new Mesh(vertices, indexCount);
            }
        }
    }

    /** Builds one sphere of vertices and UVs on a grid for a layer */
    private static void buildSphere(BufferBuilder bufferBuilder, int gradation, UvRect uv) {
        // Twice as many longitude columns as rows makes each cell span the same angle, pi over
        // gradation, since latitude covers pi and longitude 2 pi.
        int lon = gradation * 2;

        for (int i = 0; i < gradation; i++) {
            // Grid positions from 0 to 1
            float v0 = i / (float) gradation;
            float v1 = (i + 1) / (float) gradation;

            for (int j = 0; j < lon; j++) {
                float u0 = j / (float) lon;
                float u1 = (j + 1) / (float) lon;

                // Vertices go around each cell in one direction as a quad, matching the QUADS mode
                // of the builder.
                addSphereVertex(bufferBuilder, u0, v0, uv);
                addSphereVertex(bufferBuilder, u1, v0, uv);
                addSphereVertex(bufferBuilder, u1, v1, uv);
                addSphereVertex(bufferBuilder, u0, v1, uv);

            }
        }
    }

    private static void addSphereVertex(BufferBuilder bufferBuilder, float gridU, float gridV, UvRect uv) {
        // lat/lon from the grid
        float lat = (0.5f - gridV) * PI;
        float lon = (gridU - 0.5f) * 2f * PI;

        // simple sphere
        float x = RADIUS * (float) Math.cos(lat) * (float) Math.sin(lon);
        float y = RADIUS * (float) Math.sin(lat);
        float z = -RADIUS * (float) Math.cos(lat) * (float) Math.cos(lon);

        bufferBuilder.addVertex(x, y, z).setUv(uv.getU(gridU), uv.getV(gridV));
    }

    /** Builds the sphere with the legacy UV mapping */
    private static void buildLegacySphere(BufferBuilder bufferBuilder, int gradation, UvRect uv) {
        // Polar angle x runs from the +Z pole (z = RADIUS) to -Z, so this mapping puts the
        // texture's top toward +Z instead of up.
        for (int i = 0; i < gradation; i++) {
            float x = i * PI / gradation;
            float xNext = (i + 1) * PI / gradation;

            for (int j = 0; j < gradation * 2; j++) {
                float z = j * 2 * PI / (gradation * 2);
                float zNext = (j + 1) * 2 * PI / (gradation * 2);

                float x2 = RADIUS * (float) (Math.sin(x) * Math.cos(z));
                float y2 = RADIUS * (float) (Math.sin(x) * Math.sin(z));
                float z2 = RADIUS * (float) Math.cos(x);

                float x3 = RADIUS * (float) (Math.sin(x) * Math.cos(zNext));
                float y3 = RADIUS * (float) (Math.sin(x) * Math.sin(zNext));

                float x2Next = RADIUS * (float) (Math.sin(xNext) * Math.cos(z));
                float y2Next = RADIUS * (float) (Math.sin(xNext) * Math.sin(z));
                float z2Next = RADIUS * (float) Math.cos(xNext);

                float x3Next = RADIUS * (float) (Math.sin(xNext) * Math.cos(zNext));
                float y3Next = RADIUS * (float) (Math.sin(xNext) * Math.sin(zNext));

                float u1 = uv.getU(z / (2f * PI));
                float u2 = uv.getU(zNext / (2f * PI));
                float v1 = uv.getV(x / PI);
                float v2 = uv.getV(xNext / PI);


                bufferBuilder.addVertex(x2, y2, z2).setUv(u1, v1);
                // The second vertex reuses z2 because height along Z depends only on the polar
                // angle, which both corners share.
                bufferBuilder.addVertex(x3, y3, z2).setUv(u2, v1);
                bufferBuilder.addVertex(x3Next, y3Next, z2Next).setUv(u2, v2);
                bufferBuilder.addVertex(x2Next, y2Next, z2Next).setUv(u1, v2);

            }
        }
    }

    /** The individual cube faces for cubemaps. */
    private static void buildFace(BufferBuilder bufferBuilder, SkyTexture.Face face, UvRect uv) {
        // Corners follow the same winding as the sphere quads, with V growing downward.
        float[][] corners = {
                {0, 0},
                {1, 0},
                {1, 1},
                {0, 1},
        };

        for (float[] corner : corners) {
            float gridU = corner[0];
            float gridV = corner[1];

            // Grid 0 to 1 becomes -1 to 1, and Y is flipped so V 0 is the top edge.
            float gridX = 2f * gridU - 1f;
            float gridY = 1f - 2f * gridV;

            Vector3f position = switch (face) {
                // For NORTH, corner (0, 0) lands at (-RADIUS, RADIUS, -RADIUS), the top-left of
                // the face at -Z.
                case NORTH -> new Vector3f(gridX * RADIUS, gridY * RADIUS, -RADIUS);
                case SOUTH -> new Vector3f(-gridX * RADIUS, gridY * RADIUS, RADIUS);
                case EAST -> new Vector3f(RADIUS, gridY * RADIUS, gridX * RADIUS);
                case WEST -> new Vector3f(-RADIUS, gridY * RADIUS, -gridX * RADIUS);
                case UP -> new Vector3f(-gridX * RADIUS, RADIUS, -gridY * RADIUS);
                case DOWN -> new Vector3f(gridX * RADIUS, -RADIUS, -gridY * RADIUS);
            };

            bufferBuilder.addVertex(position.x, position.y, position.z).setUv(uv.getU(gridU), uv.getV(gridV));
        }
    }


    /**
     * After closing, the cleared cache and null draw lists make the next draw build fresh meshes
     * and draws.
     */
    public void close() {
        this.meshes.values().forEach(mesh -> mesh.buffer().close());
        this.meshes.clear();
        this.layers.forEach(layerState -> layerState.draws = null);
    }

    /** How we get the UV for each texture when using the atlas */
    private record UvRect(float u0, float u1, float v0, float v1) {
        /**
         * Whole texture, used for standalone textures so grid coordinates pass through as UVs.
         */
        static final UvRect FULL = new UvRect(0, 1, 0, 1);

        /**
         * Linear interpolation across the rectangle: u0 0.25, u1 0.5 and delta 0.5 give 0.375.
         */
        float getU(float delta) {
            return u0 + (u1 - u0) * delta;
        }

        float getV(float delta) {
            return v0 + (v1 - v0) * delta;
        }
    }

    /**
     * As a record it has value equality, which the mesh cache relies on to share meshes.
     */
    private record MeshKey(
            int gradation,
            boolean legacy, // use the legacy sphere mapping
            SkyTexture.Face face, // null mean not a cubemap face
            UvRect uv // depends on the texture, the full for standalone and the sprite coord in a atlas
    ) {}

    private record Mesh(
            GpuBuffer buffer,
            int indexCount
    ) {}

    /** The texture a layer uses. Either a standalone texture or the atlas*/
    private record LayerTexture(
            AbstractTexture standaloneTexture,
            TextureAtlas atlas,
            GpuSampler sampler) {

        /**
         * The standalone texture wins when present; otherwise the atlas view is used.
         */
        GpuTextureView getTextureView() {
            return this.standaloneTexture != null
                    ? this.standaloneTexture.getTextureView()
                    : this.atlas.getTextureView();
        }
    }

    /**
     * One mesh and texture pair for a single render pass.
     */
    private record Draw(Mesh mesh,
                        LayerTexture texture,
                        boolean standalone, // if not an atlas sprite
                        boolean panorama
    ) {}

    /**
     * Per-layer state that carries over between frames: the alpha from prepare, the lazily built
     * draws and the condition fade.
     */
    private static class LayerState {
        final SkyBoxLayer layer;
        float alpha;
        List<Draw> draws;
        /**
         * Negative means no weight yet, so the first evaluation snaps to the target instead of
         * fading in.
         */
        float conditionWeight = -1f;
        double lastConditionTime;

        LayerState(SkyBoxLayer layer) {
            this.layer = layer;
        }

        /** Moves the condition weight towards the target over the given number of ticks */
        float fadeCondition(float target, double gameTime, int fadeTicks) {
            // Snaps immediately on first use or when no fade duration is set.
            if (conditionWeight < 0f || fadeTicks <= 0) {
                conditionWeight = target;
            } else {
                // Elapsed time is clamped so time going backwards does not move the weight and a
                // long gap counts at most 20 ticks: fade 100 with a 50 tick gap steps 0.2.
                double deltaTicks = Math.clamp(gameTime - lastConditionTime, 0.0, 20.0);
                float step = (float)(deltaTicks / fadeTicks);
                if (target > conditionWeight) conditionWeight = Math.min(target, conditionWeight + step);
                else conditionWeight = Math.max(target, conditionWeight - step);
            }
            // Remembered so the next call measures its own elapsed time.
            lastConditionTime = gameTime;
            return conditionWeight;
        }

        /**
         * The draws are built on first request and again after close has reset them to null.
         */
        List<Draw> getDraws(SkyboxRenderer context) {
            if (this.draws == null) this.draws = context.buildDraws(this.layer);
            return this.draws;
        }
    }
}
