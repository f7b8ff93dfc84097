/*
 * Starts the NeoForge client entry the way the loader would. It reads the @Mod annotation, builds
 * the entry with a fresh mod event bus, then posts client setup followed by the
 * add-reload-listeners event. It then checks three results: every sky pipeline was precompiled,
 * Iris got a program for each one, and the two data listeners were registered in order. A second
 * test checks that PlatformHelper answers from ModList.
 */
package fr.zalralia.sky_aesthetics.neoforge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.zalralia.sky_aesthetics.client.data.ConstellationsData;
import fr.zalralia.sky_aesthetics.client.data.SkiesRegistry;
import fr.zalralia.sky_aesthetics.client.registry.RenderPipelineRegistry;
import fr.zalralia.sky_aesthetics.helper.PlatformHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

import org.junit.jupiter.api.Test;

class SkyAestheticsNeoForgeClientTest {

    @Test
    void theLoaderStartsTheEntryWhichPrecompilesAssignsAndRegistersListeners() throws ReflectiveOperationException {
        // Iris is declared loaded before the entry is built, so the Iris program assignments
        // checked below get made.
        ModList.get().declareLoaded("iris");
        Mod mod = SkyAestheticsNeoForgeClient.class.getAnnotation(Mod.class);
        assertEquals("sky_aesthetics", mod.value());
        assertArrayEquals(new Dist[]{Dist.CLIENT}, mod.dist());

        IEventBus modBus = BusBuilder.builder().build();
        // The entry must have a public constructor taking exactly an IEventBus, or getConstructor
        // throws.
        SkyAestheticsNeoForgeClient.class.getConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new FMLClientSetupEvent());
        AddClientReloadListenersEvent reload = modBus.post(new AddClientReloadListenersEvent());

        List<RenderPipeline> celestial = List.of(RenderPipelineRegistry.CELESTIAL_BLEND, RenderPipelineRegistry.CELESTIAL_NO_BLEND,
                RenderPipelineRegistry.COLORED_STARS, RenderPipelineRegistry.SKY_DISC_BLEND);
        assertTrue(RenderSystem.getDevice().precompiledPipelines().containsAll(RenderPipelineRegistry.skyboxPipelines()));
        assertTrue(RenderSystem.getDevice().precompiledPipelines().containsAll(celestial));
        // None of the precompiled pipelines writes depth.
        assertTrue(RenderSystem.getDevice().precompiledPipelines().stream().noneMatch(RenderPipeline::writeDepth));

        // Skybox and celestial pipelines map to SKY_TEXTURED, stars and the sky disc map to
        // SKY_BASIC. Since the whole map must match, any extra assignment also fails.
        Map<RenderPipeline, IrisProgram> expected = new HashMap<>();
        RenderPipelineRegistry.skyboxPipelines().forEach(pipeline -> expected.put(pipeline, IrisProgram.SKY_TEXTURED));
        expected.put(RenderPipelineRegistry.CELESTIAL_BLEND, IrisProgram.SKY_TEXTURED);
        expected.put(RenderPipelineRegistry.CELESTIAL_NO_BLEND, IrisProgram.SKY_TEXTURED);
        expected.put(RenderPipelineRegistry.COLORED_STARS, IrisProgram.SKY_BASIC);
        expected.put(RenderPipelineRegistry.SKY_DISC_BLEND, IrisProgram.SKY_BASIC);
        assertEquals(expected, IrisApi.getInstance().assignments());

        Map<Identifier, PreparableReloadListener> listeners = reload.getListeners();
        // Comparing the keys as a list fixes their order: the constellation listener comes before
        // the sky listener.
        assertEquals(List.of(Identifier.tryParse("sky_aesthetics:constellation"), Identifier.tryParse("sky_aesthetics:sky_aesthetics")),
                List.copyOf(listeners.keySet()));
        assertInstanceOf(ConstellationsData.class, listeners.get(Identifier.tryParse("sky_aesthetics:constellation")));
        assertInstanceOf(SkiesRegistry.class, listeners.get(Identifier.tryParse("sky_aesthetics:sky_aesthetics")));
    }

    @Test
    void platformAnswersFromTheLoadersModList() {
        // isModLoaded turns true once sodium is declared, so it reads ModList at call time.
        assertFalse(PlatformHelper.isModLoaded("sodium"));
        ModList.get().declareLoaded("sodium");
        assertTrue(PlatformHelper.isModLoaded("sodium"));
    }
}
