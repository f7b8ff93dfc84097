/*
 * Tests the editor's mutable model. EditablePack holds EditableSky entries with generated ids,
 * derives a folder name from its display name, and collects every problem into readable messages.
 * EditableLayer converts from a decoded SkyBoxLayer and back through toLayer. toLayer throws
 * IllegalStateException, with a message naming the bad field value, for any text it cannot parse.
 */
package fr.zalralia.sky_aesthetics.client.screens.editor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

class EditorModelTest {

    @Test
    void packGivesUniqueIdsAFolderNameAndListsEveryProblem() {
        EditablePack pack = new EditablePack();
        EditableSky first = pack.addSky();
        EditableSky second = pack.addSky();
        EditableLayer layer = new EditableLayer();
        layer.texture = "demo:a.png";
        second.layers.add(layer);
        // duplicate appends a copy with a fresh id and its own layer objects, so editing the
        // copy's layer leaves the original untouched.
        EditableSky copy = pack.duplicate(second);
        // Ids keep the base name, and later ones add a suffix counting from 2: sky, sky_2, sky_3.
        assertEquals(List.of("sky_aesthetics:sky", "sky_aesthetics:sky_2", "sky_aesthetics:sky_3"),
                pack.skies.stream().map(sky -> sky.skyId).toList());
        assertNotSame(second.layers.getFirst(), copy.layers.getFirst());
        pack.remove(first);
        assertEquals(List.of(second, copy), pack.skies);

        // The name is lowercased, each run of spaces or punctuation becomes one underscore, and
        // edge underscores are trimmed: "  My Sky Pack! (v2) " gives my_sky_pack_v2.
        pack.name = "  My Sky Pack! (v2) ";
        assertEquals("my_sky_pack_v2", pack.folderName());
        // When nothing usable is left after cleaning, the fixed fallback name is used.
        pack.name = "!!!";
        assertEquals("sky_aesthetics_pack", pack.folderName());

        // validate reports every problem instead of stopping at the first. Per-sky messages start
        // with the sky id, or "Unnamed sky" when the id is blank, and layers are numbered from 1.
        second.skyId = " ";
        copy.dimension = "overworld";
        copy.sun.textureEnabled = true;
        copy.layers.getFirst().visible = EditableLayer.CUSTOM_CURVE;
        copy.layers.getFirst().keyframes = "noon";
        assertEquals(List.of(
                "Unnamed sky: sky id is empty.",
                "Two skies target the same dimension 'overworld'.",
                "sky_aesthetics:sky_3: sun custom texture is enabled but empty.",
                "sky_aesthetics:sky_3: skybox layer 1: Keyframe 'noon' should be time:value"), pack.validate());
    }

    @Test
    void layerRoundTripsThroughTheEditorAndRejectsBadInput() {
        // This layer sets nearly every field, so from followed by toLayer, and copy, must each
        // keep every field unchanged.
        SkyBoxLayer layer = SkyBoxLayer.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"texture": "demo:a.png", "color": [255, 128, 0], "blend": "screen", "animation": {"frames": 4},
                 "opacity": [{"time": 13000, "value": 1}, {"time": 23000, "value": 0.5}],
                 "rain_opacity": 0.5, "moon_phases": [1, 2], "height_fade": [64, 128],
                 "condition": {"biomes": "minecraft:is_forest", "biome": "minecraft:plains", "height_range": [0, 100],
                               "weather": "rain", "effects": ["minecraft:night_vision"]},
                 "rotation": {"source": "day_time", "speed": 2, "axis": [1, 0, 0], "tilt": [10, 0, 5]},
                 "slot": "over_stars", "hide": ["stars", "moon"]}""")).result().orElseThrow();
        assertEquals(layer, EditableLayer.from(layer).toLayer());
        assertEquals(layer, EditableLayer.from(layer).copy().toLayer());

        EditableLayer cube = EditableLayer.from(layer);
        // A cubemap needs all six faces. With only up and down filled, North is the first face
        // reported missing, and its empty name is quoted.
        cube.cubemap = true;
        cube.faces[0] = "demo:up.png";
        cube.faces[1] = "demo:down.png";
        assertEquals("Invalid North face texture ''", assertThrows(IllegalStateException.class, cube::toLayer).getMessage());

        EditableLayer keyframes = EditableLayer.from(layer);
        keyframes.keyframes = "0:1, 13000:2";
        // The time 13000 is inside 0-24000, but the value 2 exceeds 1, so the keyframe is
        // rejected.
        assertEquals("Keyframe '13000:2' is out of range (time 0-24000, value 0-1)",
                assertThrows(IllegalStateException.class, keyframes::toLayer).getMessage());

        EditableLayer phases = EditableLayer.from(layer);
        phases.moonPhases = "1, 9";
        assertEquals("Moon phase 9 is not between 0 and 7", assertThrows(IllegalStateException.class, phases::toLayer).getMessage());

        EditableLayer effects = EditableLayer.from(layer);
        effects.conditionEffects = "minecraft:flying";
        assertEquals("Unknown effect 'minecraft:flying'", assertThrows(IllegalStateException.class, effects::toLayer).getMessage());
    }
}
