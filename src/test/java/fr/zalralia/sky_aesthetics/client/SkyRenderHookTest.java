package fr.zalralia.sky_aesthetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.zalralia.sky_aesthetics.client.data.SkiesRegistry;
import fr.zalralia.sky_aesthetics.client.registry.RenderPipelineRegistry;
import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkyRenderHookTest {

    private final List<WorldRenderingPhase> phasesSet = new ArrayList<>();

    /** Plays one slot of the sky pass and takes the passes that it recorded. */
    private List<RenderPass> drawSlot(SkyBoxLayer.Slot slot) {
        RenderSystem.getDevice().clearRecords();
        phasesSet.clear();
        SkyRenderHook.drawSlot(slot);
        List<RenderPass> passes = RenderSystem.getDevice().renderPasses();
        if (!passes.isEmpty()) assertEquals(List.of(WorldRenderingPhase.NONE, WorldRenderingPhase.SKY), phasesSet);
        assertEquals(WorldRenderingPhase.SKY, Iris.getPipelineManager().getPipelineNullable().getPhase());
        return passes;
    }

    private static void enter(String dimension, long dayTime) {
        ClientLevel level = new ClientLevel(ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(dimension)), null);
        level.clockTime = dayTime;
        level.gameTime = 1;
        Minecraft.getInstance().level = level;
    }

    @Test
    void eachFrameDrawsTheDimensionsSkyInItsSlots(@TempDir Path pack) throws IOException {
        ModList.get().declareLoaded("iris");
        WorldRenderingPipeline shaders = new WorldRenderingPipeline() {
            @Override
            public void setPhase(WorldRenderingPhase phase) {
                phasesSet.add(phase);
                super.setPhase(phase);
            }
        };
        shaders.setPhase(WorldRenderingPhase.SKY);
        Iris.getPipelineManager().setPipeline(shaders);
        Identifier atlasId = Identifier.withDefaultNamespace("textures/atlas/celestials.png");
        TextureAtlas atlas = new TextureAtlas(atlasId);
        atlas.addSprite(Identifier.withDefaultNamespace("sun"), new TextureAtlasSprite(0.5f, 1f, 0f, 0.5f));
        Minecraft.getInstance().getTextureManager().register(atlasId, atlas);

        Path skies = Files.createDirectories(pack.resolve("assets/demo/sky_aesthetics/skies"));
        Files.writeString(skies.resolve("overworld.json"), """
                {"dimension": "minecraft:overworld", "layers": [
                  {"texture": "demo:clouds.png", "blend": "multiply", "scroll": [0.5, 0], "hemisphere": "upper",
                   "horizon_fade": 30, "fog_fade": true},
                  {"texture": {"up": "demo:u.png", "down": "demo:d.png", "north": "demo:n.png", "south": "demo:s.png",
                               "east": "demo:e.png", "west": "demo:w.png"},
                   "slot": "background", "blend": "opaque", "visible": "night", "hide": ["stars"]},
                  {"texture": "minecraft:sun", "slot": "foreground", "blend": "add", "gradation": 4, "hide": ["sun"]}]}""");
        Files.writeString(skies.resolve("end.json"), "{\"dimension\": \"minecraft:the_end\", \"layers\": [{\"texture\": \"demo:end.png\"}]}");
        new SkiesRegistry().reload(new ResourceManager(List.of(pack)));

        enter("overworld", 12750);
        assertTrue(SkyRenderHook.begin(new SkyRenderState()));
        assertEquals(0.5f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.STARS), 1e-4);
        assertEquals(0f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN));
        assertEquals(1f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.MOON));

        // The opaque cubemap is half faded in, so it blends; each face is one quad.
        List<RenderPass> background = drawSlot(SkyBoxLayer.Slot.BACKGROUND);
        assertEquals(List.of("demo:u.png", "demo:d.png", "demo:n.png", "demo:s.png", "demo:e.png", "demo:w.png"),
                background.stream().map(pass -> pass.texture().label()).toList());
        for (RenderPass face : background) {
            assertEquals(RenderPipelineRegistry.SKYBOX_ALPHA, face.pipeline());
            assertEquals(6, face.indexCount());
            assertEquals(0.5f, face.transform().color().w, 1e-4);
        }

        List<RenderPass> sky = drawSlot(SkyBoxLayer.Slot.SKY);
        assertEquals(1, sky.size());
        RenderPass clouds = sky.getFirst();
        assertEquals(RenderPipelineRegistry.SKYBOX_MULTIPLY, clouds.pipeline());
        assertEquals(32 * 64 * 6, clouds.indexCount());
        Matrix4f uv = clouds.transform().textureMatrix();
        assertEquals(0.5f, uv.m30(), 1e-4);
        assertEquals(1f, uv.m20());
        assertEquals(1f, uv.m21());
        assertEquals(0.5f, uv.m22(), 1e-4);
        assertEquals(1f, uv.m23());

        assertTrue(drawSlot(SkyBoxLayer.Slot.OVER_STARS).isEmpty());
        RenderPass sun = drawSlot(SkyBoxLayer.Slot.FOREGROUND).getFirst();
        assertEquals(RenderPipelineRegistry.SKYBOX_ADD, sun.pipeline());
        assertEquals(atlasId.toString(), sun.texture().label());
        assertEquals(3f, sun.transform().textureMatrix().m20());
        assertEquals(4 * 8 * 6, sun.indexCount());
        // The sphere's UVs lie inside the sprite's bounds in the atlas.
        assertEquals(0.5f, sun.vertexBuffer().data().getFloat(12), 1e-4);

        List<GpuBuffer> overworldBuffers = new ArrayList<>();
        background.forEach(pass -> overworldBuffers.add(pass.vertexBuffer()));
        overworldBuffers.add(clouds.vertexBuffer());
        overworldBuffers.add(sun.vertexBuffer());
        assertTrue(overworldBuffers.stream().noneMatch(GpuBuffer::isClosed));

        enter("the_end", 6000);
        assertTrue(SkyRenderHook.begin(new SkyRenderState()));
        assertTrue(overworldBuffers.stream().allMatch(GpuBuffer::isClosed));
        assertEquals("demo:end.png", drawSlot(SkyBoxLayer.Slot.SKY).getFirst().texture().label());

        enter("the_nether", 6000);
        assertFalse(SkyRenderHook.begin(new SkyRenderState()));
        for (SkyBoxLayer.Slot slot : SkyBoxLayer.Slot.values()) assertTrue(drawSlot(slot).isEmpty());
        assertEquals(1f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN));
    }
}
