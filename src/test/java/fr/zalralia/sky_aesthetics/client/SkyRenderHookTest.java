/*
 * Drives SkyRenderHook through whole frames and checks the render passes it records. Each test
 * writes sky JSON into a temporary pack, reloads SkiesRegistry, and enters a dimension by setting
 * Minecraft's level. It then calls begin and draws slot by slot, asserting pipelines, textures,
 * index counts, colours and texture matrices. The second test checks that layer conditions fade a
 * layer's weight in and out at a fixed pace, read through the visibility of the part that layer
 * hides.
 */
package fr.zalralia.sky_aesthetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import fr.zalralia.sky_aesthetics.client.data.SkiesRegistry;
import fr.zalralia.sky_aesthetics.client.registry.RenderPipelineRegistry;
import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPhase;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkyRenderHookTest {

    /**
     * Every phase the overriding pipeline is set to during a slot draw, cleared for each slot, so
     * a draw can be checked to clear the phase and then restore SKY.
     */
    private final List<WorldRenderingPhase> phasesSet = new ArrayList<>();
    /**
     * Buffers collected across slots, so the test can later check that switching dimension closes
     * them.
     */
    private final List<GpuBuffer> created = new ArrayList<>();
    private final Identifier atlasId = Identifier.withDefaultNamespace("textures/atlas/celestials.png");

    /** Vanilla registers its celestials atlas before any frame. */
    @BeforeEach
    void registerCelestialsAtlas() {
        // Registered before each test because begin fetches this atlas whenever it builds a
        // renderer; the sun sprite spans u 0.5 to 1 and v 0 to 0.5.
        TextureAtlas atlas = new TextureAtlas(atlasId);
        atlas.addSprite(Identifier.withDefaultNamespace("sun"), new TextureAtlasSprite(0.5f, 1f, 0f, 0.5f));
        Minecraft.getInstance().getTextureManager().register(atlasId, atlas);
    }

    /** Plays one slot of the sky pass and takes the passes that it recorded. */
    private List<RenderPass> drawSlot(SkyBoxLayer.Slot slot) {
        // Records and phases are reset so the assertions below see only this slot's draw.
        RenderSystem.getDevice().clearRecords();
        phasesSet.clear();
        SkyRenderHook.drawSlot(slot);
        List<RenderPass> passes = RenderSystem.getDevice().renderPasses();
        created.addAll(RenderSystem.getDevice().buffers());
        // The phase sequence is checked only for a slot that drew: cleared to NONE, then restored
        // to SKY.
        if (!passes.isEmpty()) assertEquals(List.of(WorldRenderingPhase.NONE, WorldRenderingPhase.SKY), phasesSet);
        // Whether or not anything was drawn, Iris has to end the slot in SKY.
        assertEquals(WorldRenderingPhase.SKY, Iris.getPipelineManager().getPipelineNullable().getPhase());
        return passes;
    }

    private static ClientLevel enter(String dimension, long dayTime) {
        // The biome holder is null; the first test has no biome condition, and the second sets a
        // biome after entering.
        ClientLevel level = new ClientLevel(ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(dimension)), null);
        level.clockTime = dayTime;
        // Game time 1 is what the scroll and animation expectations of the clouds layer are
        // computed from.
        level.gameTime = 1;
        Minecraft.getInstance().level = level;
        return level;
    }

    private static void reload(Path pack, String file, String json) throws IOException {
        Path skies = Files.createDirectories(pack.resolve("assets/demo/sky_aesthetics/skies"));
        Files.writeString(skies.resolve(file), json);
        // The registry's map is static, so a fresh instance replaces the skies; files written
        // earlier stay in the pack and are read again, which keeps the end's sky after the
        // overworld file is added.
        new SkiesRegistry().reload(new ResourceManager(List.of(pack)));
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
        // The pipeline starts in SKY, as it would be during the vanilla sky pass, before it is
        // installed.
        shaders.setPhase(WorldRenderingPhase.SKY);
        Iris.getPipelineManager().setPipeline(shaders);

        reload(pack, "end.json", "{\"dimension\": \"minecraft:the_end\", \"layers\": [{\"texture\": \"demo:end.png\"}]}");
        reload(pack, "overworld.json", """
                {"dimension": "minecraft:overworld", "layers": [
                  {"texture": "demo:clouds.png", "blend": "multiply", "scroll": [0.5, 0], "hemisphere": "upper",
                   "horizon_fade": 30, "fog_fade": true, "color": [255, 0, 0], "tint_with_sky": true, "brightness": 0.5,
                   "animation": {"frames": 4}},
                  {"texture": {"up": "demo:u.png", "down": "demo:d.png", "north": "demo:n.png", "south": "demo:s.png",
                               "east": "demo:e.png", "west": "demo:w.png"},
                   "slot": "background", "blend": "opaque", "visible": "night", "hide": ["stars"]},
                  {"texture": "minecraft:sun", "slot": "foreground", "blend": "add", "gradation": 4, "hide": ["sun"]}]}""");

        // At 12750 the night-only background layer is half faded in, so the stars it hides stay
        // half visible. The foreground sun layer hides the sun fully, and no layer hides the moon.
        enter("overworld", 12750);
        SkyRenderState state = new SkyRenderState();
        state.skyColor = 0x66FFFF;
        assertTrue(SkyRenderHook.begin(state));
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
        // 32 * 64 quads at 6 indices each.
        assertEquals(32 * 64 * 6, clouds.indexCount());
        // U repeats so the scroll wraps around the sphere, while V clamps at its edges.
        assertEquals(new GpuSampler(AddressMode.REPEAT, AddressMode.CLAMP_TO_EDGE, FilterMode.LINEAR, FilterMode.LINEAR, false), clouds.sampler());
        // The red colour 255 is multiplied by the sky colour 0x66FFFF's red, 0x66 / 255 = 0.4, and
        // then halved by brightness 0.5, giving 0.2. Green and blue are zero in the layer colour.
        assertEquals(new Vector4f(0.2f, 0, 0, 1), clouds.transform().color());
        // Game time 1 scrolls U by half, and shows the second of four animation frames.
        Matrix4f uv = clouds.transform().textureMatrix();
        // A scroll of 0.5 at game time 1 moves U by 0.5. The second of four frames moves V by 0.25
        // and scales V to a quarter.
        assertEquals(0.5f, uv.m30(), 1e-4);
        assertEquals(0.25f, uv.m31(), 1e-4);
        assertEquals(0.25f, uv.m11(), 1e-4);
        assertEquals(1f, uv.m20());
        assertEquals(1f, uv.m21());
        assertEquals(0.5f, uv.m22(), 1e-4);
        assertEquals(1f, uv.m23());

        assertTrue(drawSlot(SkyBoxLayer.Slot.OVER_STARS).isEmpty());
        // The add blend picks SKYBOX_ADD, and the sprite id makes the layer sample the whole
        // celestials atlas.
        RenderPass sun = drawSlot(SkyBoxLayer.Slot.FOREGROUND).getFirst();
        assertEquals(RenderPipelineRegistry.SKYBOX_ADD, sun.pipeline());
        assertEquals(atlasId.toString(), sun.texture().label());
        assertEquals(3f, sun.transform().textureMatrix().m20());
        // Gradation 4 gives 4 * 8 quads at 6 indices each.
        assertEquals(4 * 8 * 6, sun.indexCount());
        // The sphere's UVs lie inside the sprite's bounds in the atlas.
        assertEquals(0.5f, sun.vertexBuffer().data().getFloat(12), 1e-4);

        List<GpuBuffer> overworldBuffers = List.copyOf(created);
        // Eight buffers, matching the eight passes drawn: six cube faces, the clouds and the sun.
        assertEquals(8, overworldBuffers.size());
        assertTrue(overworldBuffers.stream().noneMatch(GpuBuffer::isClosed));

        enter("the_end", 6000);
        assertTrue(SkyRenderHook.begin(new SkyRenderState()));
        // Picking the end's sky closed the overworld renderer and every buffer it had made.
        assertTrue(overworldBuffers.stream().allMatch(GpuBuffer::isClosed));
        assertEquals("demo:end.png", drawSlot(SkyBoxLayer.Slot.SKY).getFirst().texture().label());

        enter("the_nether", 6000);
        // The nether has no sky file, so begin drops the renderer and returns false; every slot
        // then draws nothing.
        assertFalse(SkyRenderHook.begin(new SkyRenderState()));
        for (SkyBoxLayer.Slot slot : SkyBoxLayer.Slot.values()) assertTrue(drawSlot(slot).isEmpty());
        assertEquals(1f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN));
    }

    @Test
    void aConditionFadesItsLayerInAndOutOverConditionFadeTicks(@TempDir Path pack) throws IOException {
        // The aurora needs a forest-tagged biome, a height of 0 to 100, clear weather and either
        // of two effects, fading over 40 ticks. The mist's empty effects list is met only with no
        // effects active.
        reload(pack, "overworld.json", """
                {"dimension": "minecraft:overworld", "layers": [{"texture": "demo:aurora.png", "hide": ["sun"], "condition_fade": 40,
                  "condition": {"biomes": "minecraft:is_forest", "height_range": [0, 100], "weather": "clear",
                                "effects": ["minecraft:night_vision", "minecraft:darkness"]}},
                  {"texture": "demo:mist.png", "hide": ["moon"], "condition": {"effects": []}}]}""");
        ClientLevel level = enter("overworld", 6000);
        ResourceKey<Biome> forest = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("forest"));
        level.biome = new Holder.Reference<>(forest, new Biome(), Set.of(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_forest"))));
        LocalPlayer player = new LocalPlayer();
        Minecraft.getInstance().player = player;

        // Unmet at first, so the weight starts at 0 without fading.
        level.gameTime = 0;
        SkyRenderHook.begin(new SkyRenderState());
        assertEquals(1f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN));
        // An empty effects list asks for no effect.
        assertEquals(0f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.MOON));
        // Darkness alone meets the effects criterion, so any one listed effect is enough.
        player.effects.add(BuiltInRegistries.MOB_EFFECT.get(Identifier.withDefaultNamespace("darkness")).orElseThrow());
        level.gameTime = 10;
        SkyRenderHook.begin(new SkyRenderState());
        // 10 of the 40 fade ticks gives a weight of 0.25 and sun visibility 0.75.
        assertEquals(0.75f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN), 1e-4);
        // A pause counts as 20 ticks at the most.
        level.gameTime = 500;
        SkyRenderHook.begin(new SkyRenderState());
        // 490 elapsed ticks count as 20, so the weight goes from 0.25 to 0.75, leaving 0.25
        // visible.
        assertEquals(0.25f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN), 1e-4);
        Set<Holder<MobEffect>> darknessOnly = Set.copyOf(player.effects);

        // Each criterion, unmet, turns the layer back towards 0 at the same pace.
        Holder<Biome> untagged = new Holder.Reference<>(forest, new Biome(), Set.of());
        Holder<Biome> forestBiome = level.biome;
        record Criterion(Runnable unmeet, Runnable meet) {}
        // Each criterion broken for 10 ticks lowers the weight from 0.75 to 0.5, and meeting it
        // again for 10 ticks raises it back to 0.75.
        for (Criterion criterion : List.of(
                new Criterion(() -> player.position = new Vec3(0, 101, 0), () -> player.position = new Vec3(0, 64, 0)),
                new Criterion(() -> level.rainLevel = 1f, () -> level.rainLevel = 0f),
                new Criterion(() -> level.biome = untagged, () -> level.biome = forestBiome),
                new Criterion(player.effects::clear, () -> player.effects.addAll(darknessOnly)))) {
            criterion.unmeet().run();
            level.gameTime += 10;
            SkyRenderHook.begin(new SkyRenderState());
            assertEquals(0.5f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN), 1e-4);
            criterion.meet().run();
            level.gameTime += 10;
            SkyRenderHook.begin(new SkyRenderState());
            assertEquals(0.25f, SkyRenderHook.visibility(SkyBoxLayer.HidePart.SUN), 1e-4);
        }
    }
}
