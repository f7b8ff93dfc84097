/*
 * Decodes sky files and layers with their codecs and checks the runtime maths that reads a
 * SkyClock. That covers layer opacity from presets, keyframes, rain, moon phase and player height,
 * and rotation angle and axis. parse returns the whole DataResult, so a test can check either the
 * value or the error message. clock holds the colour fields fixed and varies only time, weather,
 * moon phase and player height.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import fr.zalralia.sky_aesthetics.client.SkyClock;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class SkySettingsTest {

    private static <T> DataResult<T> parse(Codec<T> codec, String json) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    private static SkyBoxLayer layer(String json) {
        return parse(SkyBoxLayer.CODEC, json).result().orElseThrow();
    }

    private static String error(String layerJson) {
        return parse(SkyBoxLayer.CODEC, layerJson).error().orElseThrow().message();
    }

    /**
     * Arguments fill dayTime, gameTime, rain, moonPhase and playerY, with thunder at 0 and the
     * remaining values constant.
     */
    private static SkyClock clock(double dayTime, double gameTime, float rain, int moonPhase, double playerY) {
        return new SkyClock(0.5f, 0.5f, 0.5f, 1f, dayTime, gameTime, rain, 0f, moonPhase, 0xFFFFFF, playerY);
    }

    @Test
    void skyFileDecodesWithDefaultsAndTheLegacySkyboxFirst() {
        SkyProperties sky = parse(SkyProperties.CODEC, """
                {"dimension": "minecraft:overworld",
                 "skybox": {"texture": "a:sky.png", "gradation": 16, "rotation": [0, 90, 0],
                            "dynamic_rotation": {"rotation_type": "NIGHT", "axis": "XP"}},
                 "layers": [
                   {"texture": "a:clouds.png"},
                   {"texture": {"up": "a:u.png", "down": "a:d.png", "north": "a:n.png", "south": "a:s.png",
                                "east": "a:e.png", "west": "a:w.png"}, "slot": "background"},
                   {"texture": "minecraft:sun", "slot": "foreground", "blend": "add"}]}""").result().orElseThrow();

        assertEquals(Identifier.withDefaultNamespace("overworld"), sky.dimension().identifier());
        // renderLayers puts the legacy skybox ahead of the three listed layers, giving four.
        List<SkyBoxLayer> layers = sky.renderLayers();
        assertEquals(4, layers.size());

        // The legacy skybox becomes a background layer flagged legacy. It hides the sky disc,
        // draws opaque, keeps gradation 16 and keeps its axis name as written.
        SkyBoxLayer legacy = layers.getFirst();
        assertTrue(legacy.legacy());
        assertEquals(SkyBoxLayer.Slot.BACKGROUND, legacy.slot());
        assertTrue(legacy.hides(SkyBoxLayer.HidePart.SKY_DISC));
        assertEquals(16, legacy.look().gradation());
        assertEquals(SkyBoxLayer.Blend.OPAQUE, legacy.look().blend());
        assertEquals(Either.left("XP"), legacy.rotation().orElseThrow().axis());

        SkyBoxLayer panorama = layers.get(1);
        // A plain string texture gets these defaults: gradation 32, opacity 1, alpha blend, full
        // hemisphere, the sky slot, nothing hidden and not legacy.
        assertEquals(new SkyBoxLayer(SkyTexture.panorama(Identifier.tryParse("a:clouds.png")),
                new SkyBoxLayer.Look(32, Optional.empty(), 1f, false, SkyBoxLayer.Blend.ALPHA, new Vector2f(),
                        Optional.empty(), SkyBoxLayer.Hemisphere.FULL, 0f, false),
                SkyBoxLayer.Visibility.createDefaultSettings(), Optional.empty(), SkyBoxLayer.Slot.SKY, List.of(), false), panorama);
        assertEquals(Identifier.tryParse("a:w.png"), layers.get(2).texture().cubemap().orElseThrow().west());
        assertEquals(SkyBoxLayer.Blend.ADD, layers.get(3).look().blend());
        assertFalse(SkyTexture.isStandalone(layers.get(3).texture().panorama().orElseThrow()));
    }

    @Test
    void layerRulesAndFieldErrorsRejectALayerWithAReadableMessage() {
        assertTrue(error("{\"texture\": \"a:b.png\", \"visible\": \"day\", \"opacity\": [{\"time\": 0, \"value\": 1}]}")
                .contains("'visible' or 'opacity', not both"));
        assertTrue(error("{\"texture\": \"a:b.png\", \"opacity\": []}").contains("at least one keyframe"));
        assertTrue(error("{\"texture\": \"a:b.png\", \"animation\": {\"frames\": 0}}").contains("frames >= 1"));
        assertTrue(error("{\"texture\": \"a:b.png\", \"animation\": {\"frames\": 2, \"frametime\": 0}}").contains("frametime >= 1"));
        // Range errors name the field in quotes ahead of the codec's message.
        assertEquals("'gradation': Value 300 outside of range [4, 256]", error("{\"texture\": \"a:b.png\", \"gradation\": 300}"));
        // A present but invalid optional field is an error, never the default.
        assertTrue(error("{\"texture\": \"a:b.png\", \"slot\": \"middle\"}").contains("'slot': Unknown element name 'middle'"));
        assertTrue(error("{\"texture\": \"a:b.png\", \"color\": [1, 2]}").contains("'color'"));
        assertTrue(error("{\"texture\": \"a:b.png\", \"condition\": {\"effects\": [\"minecraft:flying\"]}}")
                .contains("minecraft:flying"));
        assertTrue(error("{\"visible\": \"day\"}").contains("Missing field 'texture'"));
    }

    @Test
    void visibilityCombinesPresetsKeyframesWeatherMoonPhasesAndHeight() {
        // With fade 1500, the day preset is fully visible at 6000 and gone at 18000, and 12750
        // sits halfway through the fade.
        SkyBoxLayer.Visibility day = layer("{\"texture\": \"a:b.png\", \"visible\": \"day\", \"fade\": 1500}").visibility();
        assertEquals(1f, day.getOpacity(clock(6000, 0, 0, 0, 64)));
        assertEquals(0.5f, day.getOpacity(clock(12750, 0, 0, 0, 64)), 1e-4);
        assertEquals(0f, day.getOpacity(clock(18000, 0, 0, 0, 64)));

        // Keyframes wrap past midnight: 0 lies halfway between 18000 of the day before and 6000.
        SkyBoxLayer.Visibility curve = layer("""
                {"texture": "a:b.png", "opacity": [{"time": 18000, "value": 0}, {"time": 6000, "value": 1}],
                 "rain_opacity": 0.2, "moon_phases": [0, 4]}""").visibility();
        assertEquals(0.5f, curve.getOpacity(clock(0, 0, 0, 0, 64)), 1e-4);
        // 20000 is 2000 ticks past 18000, and the gap from 18000 to the next day's 6000 is 12000
        // ticks, so opacity is 2000 / 12000 = 1/6.
        assertEquals(1f / 6, curve.getOpacity(clock(20000, 0, 0, 0, 64)), 1e-4);
        // Rain 0.5 moves opacity halfway from 1 toward the rain_opacity of 0.2, giving 0.6.
        assertEquals(0.6f, curve.getOpacity(clock(6000, 0, 0.5f, 0, 64)), 1e-4);
        // Moon phase 3 is not in the listed phases [0, 4], so the layer is hidden whatever the
        // time.
        assertEquals(0f, curve.getOpacity(clock(6000, 0, 0, 3, 64)));

        // Listing the higher bound first makes the layer fade out with height: full below 64, half
        // at 96 and zero above 128.
        SkyBoxLayer.Visibility fadeOut = layer("{\"texture\": \"a:b.png\", \"height_fade\": [128, 64]}").visibility();
        assertEquals(1f, fadeOut.getOpacity(clock(6000, 0, 0, 0, 40)));
        assertEquals(0.5f, fadeOut.getOpacity(clock(6000, 0, 0, 0, 96)), 1e-4);
        assertEquals(0f, fadeOut.getOpacity(clock(6000, 0, 0, 0, 200)));
    }

    @Test
    void rotationsFromLegacySettingsSourcesAndAxes() {
        Vector3f tilt = new Vector3f(10, 0, 0);
        // fromLegacy keeps the tilt as given and turns STATIC into the STATIC source. DAY and
        // NIGHT get speed 1, the SUN axis becomes the name "sun", and YP becomes the unit Y
        // vector.
        SkyRotation fixed = SkyRotation.fromLegacy(tilt, Optional.of(new Rotation("STATIC", Rotation.Axis.XP)));
        assertEquals(SkyRotation.Source.STATIC, fixed.source());
        assertEquals(tilt, fixed.tilt());
        SkyRotation day = SkyRotation.fromLegacy(tilt, Optional.of(new Rotation("DAY", Rotation.Axis.SUN)));
        assertEquals(1f, day.speed());
        assertEquals(Either.left("sun"), day.axis());
        SkyRotation night = SkyRotation.fromLegacy(tilt, Optional.of(new Rotation("NIGHT", Rotation.Axis.YP)));
        assertEquals(1f, night.speed());
        assertEquals(new Vector3f(0, 1, 0), night.axisVector());

        SkyRotation gameTime = parse(SkyRotation.CODEC, "{\"source\": \"game_time\", \"offset\": 5, \"axis\": \"xp\"}").result().orElseThrow();
        // 285 fits one degree per game tick plus the offset: 1000 mod 360 is 280, and adding 5
        // gives 285.
        assertEquals(285f, gameTime.angleDegrees(clock(0, 1000, 0, 0, 64)), 1e-3);
        assertEquals(new Vector3f(1, 0, 0), gameTime.axisVector());
        SkyRotation dayTime = parse(SkyRotation.CODEC, "{\"source\": \"day_time\", \"axis\": [0, 0, 2], \"tilt\": 30}").result().orElseThrow();
        // Day time 6000 is a quarter of 24000, and a quarter turn is 90 degrees.
        assertEquals(90f, dayTime.angleDegrees(clock(6000, 0, 0, 0, 64)), 1e-3);
        // An axis array is normalised, so [0, 0, 2] becomes the unit Z vector, and a single tilt
        // number tilts about X only.
        assertEquals(new Vector3f(0, 0, 1), dayTime.axisVector());
        assertEquals(new Vector3f(30, 0, 0), dayTime.tilt());
        assertTrue(parse(SkyRotation.CODEC, "{\"axis\": \"up\"}").error().orElseThrow().message().contains("Unknown axis 'up'"));
    }
}
