/*
 * Runs the client data path end to end and then checks the sky clock. SkyAestheticClients hands
 * its reload listeners to a callback, each listener reloads from a ResourceManager over a
 * temporary pack, and SkiesRegistry and ConstellationsData are then queried. The second test
 * checks SkyClock.capture. It reads day time, game time and rain from the current ClientLevel plus
 * the frame's partial tick, unless SkiesRegistry holds preview overrides, which then replace the
 * time and weather.
 */
package fr.zalralia.sky_aesthetics.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalralia.sky_aesthetics.client.SkyAestheticClients;
import fr.zalralia.sky_aesthetics.client.SkyClock;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkyLoadingTest {

    /**
     * Uses the minecraft namespace, so the keys match the "minecraft:..." ids written in the sky
     * files.
     */
    private static ResourceKey<Level> dimension(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    @Test
    void aReloadLoadsEverySkyAndConstellationAndSkipsABrokenFile(@TempDir Path pack) throws IOException {
        Path skies = Files.createDirectories(pack.resolve("assets/demo/sky_aesthetics/skies"));
        Path constellations = Files.createDirectories(pack.resolve("assets/demo/sky_aesthetics/constellations"));
        Files.writeString(skies.resolve("overworld.json"), "{\"dimension\": \"minecraft:overworld\", \"layers\": [{\"texture\": \"demo:a.png\"}]}");
        Files.writeString(skies.resolve("end.json"), "{\"dimension\": \"minecraft:the_end\"}");
        // This layer has no texture, which the layer codec reports as a missing field, so only the
        // nether sky is dropped while the other files still load.
        Files.writeString(skies.resolve("broken.json"), "{\"dimension\": \"minecraft:the_nether\", \"layers\": [{\"gradation\": 8}]}");
        // A constellation file is a bare array of [x, y, z] points, read in order as Vector3f
        // values.
        Files.writeString(constellations.resolve("orion.json"), "[[0, 1, 0], [0.5, 0.5, 0]]");

        Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();
        // The LinkedHashMap keeps listeners in the order they were registered, so both reload
        // passes run them in that same order.
        SkyAestheticClients.onAddReloadListenerEvent(listeners::put);
        ResourceManager manager = new ResourceManager(List.of(pack));
        listeners.values().forEach(listener -> listener.reload(manager));

        assertEquals(1, SkiesRegistry.getSky(dimension("overworld")).orElseThrow().layers().size());
        assertTrue(SkiesRegistry.getSky(dimension("the_end")).isPresent());
        assertTrue(SkiesRegistry.getSky(dimension("the_nether")).isEmpty());
        assertEquals(List.of(new Vector3f(0, 1, 0), new Vector3f(0.5f, 0.5f, 0)),
                ConstellationsData.getConstellation(Identifier.tryParse("demo:orion")).orElseThrow());

        // A reload replaces what the last one loaded.
        Files.delete(skies.resolve("end.json"));
        // The second pass drops the_end, so each reload rebuilds the registry from the current
        // files rather than adding to earlier results.
        listeners.values().forEach(listener -> listener.reload(manager));
        assertTrue(SkiesRegistry.getSky(dimension("the_end")).isEmpty());
    }

    @Test
    void theClockTakesTheLevelsTimeAndWeatherUnlessAPreviewOverridesThem() {
        ClientLevel level = new ClientLevel(dimension("overworld"), null);
        level.gameTime = 100_000_000;
        level.clockTime = -100;
        level.rainLevel = 0.25f;
        Minecraft.getInstance().level = level;
        // With a partial tick of 0.5, day time -100 wraps into 23900 and gains 0.5, giving
        // 23900.5, and game time becomes 100,000,000.5.
        Minecraft.getInstance().deltaTracker = runsNormally -> 0.5f;
        SkyRenderState state = new SkyRenderState();

        SkyClock clock = SkyClock.capture(state);
        assertEquals(23900.5, clock.dayTime());
        assertEquals(100_000_000.5, clock.gameTime());
        assertEquals(0.25f, clock.rainLevel());
        assertEquals(0, clock.moonPhase());

        // A preview at 30000 with THUNDER wins over the level: 30000 wraps to 6000, and rain and
        // thunder are both forced to 1.
        SkiesRegistry.setPreviewOverrides(new SkiesRegistry.PreviewOverrides(30000, SkiesRegistry.PreviewWeather.THUNDER));
        SkyClock preview = SkyClock.capture(state);
        assertEquals(6000.0, preview.dayTime());
        assertEquals(1f, preview.rainLevel());
        assertEquals(1f, preview.thunderLevel());

        // A CLEAR preview at time 0 forces rain to 0 even though the level's rain is 0.25.
        SkiesRegistry.setPreviewOverrides(new SkiesRegistry.PreviewOverrides(0, SkiesRegistry.PreviewWeather.CLEAR));
        assertEquals(0.0, SkyClock.capture(state).dayTime());
        assertEquals(0f, SkyClock.capture(state).rainLevel());
    }
}
