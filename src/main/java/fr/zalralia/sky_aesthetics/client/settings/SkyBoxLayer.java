/*
 * Describes one decoded skybox layer and works out, each frame, how visible that layer is. CODEC
 * reads the layer object, with the Look and Visibility fields inlined beside texture, rotation,
 * slot and hide, then validate rejects combinations the codecs alone accept. fromLegacy builds an
 * equivalent layer from an old single-skybox setting. At render time Visibility.getOpacity turns a
 * SkyClock into a 0..1 factor from keyframes or a preset and then scales it by weather, stars,
 * height and moon phase, while LayerCondition.isVisible tests the local player and level.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.zalralia.sky_aesthetics.client.SkyClock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec2;

import org.joml.Vector2f;
import org.joml.Vector3i;

/**
 * One visual layer of a skybox. Apart from {@code texture}, every field is optional with a
 * default, so a file only spells out what it changes. The look and visibility fields sit
 * directly in the layer object.
 *
 * @param texture    the texture, from {@code texture}
 * @param look       how it is drawn : colour, blend, scrolling, animation playback
 * @param visibility when it is shown - time of day, weather, condition
 * @param rotation   how it turns around the sky, from {@code rotation}
 * @param slot       the layering group, from {@code slot}
 * @param hide       the pieces of the base sky this layer hides, from {@code hide}
 * @param legacy     true for layers migrated from the old fixed skybox
 */
public record SkyBoxLayer(
        SkyTexture texture,
        Look look,
        Visibility visibility,
        Optional<SkyRotation> rotation,
        Slot slot,
        List<HidePart> hide,
        boolean legacy
) {

    /**
     * Look and Visibility are MapCodecs, so their keys sit in the layer object itself rather than
     * in nested objects. The legacy flag is not a field: every decoded layer gets false, and only
     * fromLegacy sets true. validate runs after decoding, and its error fails the whole layer.
     */
    public static final Codec<SkyBoxLayer> CODEC = RecordCodecBuilder.<SkyBoxLayer>create(instance -> instance.group(
            SkyTexture.CODEC.fieldOf("texture").forGetter(SkyBoxLayer::texture),
            Look.MAP_CODEC.forGetter(SkyBoxLayer::look),
            Visibility.MAP_CODEC.forGetter(SkyBoxLayer::visibility),
            SkyRotation.CODEC.optionalFieldOf("rotation").forGetter(SkyBoxLayer::rotation),
            Slot.CODEC.optionalFieldOf("slot", Slot.SKY).forGetter(SkyBoxLayer::slot),
            HidePart.CODEC.listOf().optionalFieldOf("hide", List.of()).forGetter(SkyBoxLayer::hide)
    ).apply(instance, (texture, look, visibility, rotation, slot, hide) ->
            new SkyBoxLayer(texture, look, visibility, rotation, slot, hide, false))
    ).validate(SkyBoxLayer::validate);

    /**
     * Keyframe.evaluate reads the first and last entries of the list, so an empty opacity list
     * must be stopped here. The Animation codec takes any int, so this is the only range check on
     * frames and frametime.
     */
    private static DataResult<SkyBoxLayer> validate(SkyBoxLayer layer) {
        if (layer.visibility().visible().isPresent() && layer.visibility().opacity().isPresent()) {
            return DataResult.error(() -> "A skybox layer can use 'visible' or 'opacity', not both");
        }
        if (layer.visibility().opacity().map(List::isEmpty).orElse(false)) {
            return DataResult.error(() -> "'opacity' needs at least one keyframe");
        }
        if (layer.look().animation().map(animation -> animation.frames() < 1 || animation.frametime() < 1).orElse(false)) {
            return DataResult.error(() -> "'animation' needs frames >= 1 and frametime >= 1");
        }
        return DataResult.success(layer);
    }

    /** Wraps the retired single skybox as a background layer. */
    public static SkyBoxLayer fromLegacy(SkyBoxSetting setting) {
        // Only the gradation carries over from the old setting. The blend is OPAQUE here, whereas
        // a decoded layer that omits blend gets ALPHA.
        Look look = new Look(setting.gradation(), Optional.empty(), 1.0F, false,
                Blend.OPAQUE, new Vector2f(), Optional.empty(), Hemisphere.FULL, 0.0F, false);
        // A legacy layer always has a rotation, built from the old fixed and dynamic rotation
        // values.
        Optional<SkyRotation> rotation = Optional.of(SkyRotation.fromLegacy(setting.rotation(), setting.dynamicRotation()));
        // Legacy layers go in the BACKGROUND slot and hide the base sky disc, which decoded layers
        // do only when they list sky_disc.
        return new SkyBoxLayer(
                SkyTexture.panorama(setting.texture()),
                look,
                Visibility.createDefaultSettings(),
                rotation,
                Slot.BACKGROUND,
                List.of(HidePart.SKY_DISC),
                true);
    }

    /**
     * A plain membership test on the decoded list, so listing a part twice has the same effect as
     * listing it once.
     */
    public boolean hides(HidePart part) {
        return hide.contains(part);
    }

    public record Look(
            int gradation,
            Optional<Vector3i> color,
            float brightness,
            boolean tintWithSky,
            Blend blend,
            Vector2f scroll,
            Optional<Animation> animation,
            Hemisphere hemisphere,
            float horizonFade,
            boolean fogFade
    ) {
        /**
         * Gradation must be between 4 and 256 and defaults to 32. Horizon fade is bounded to 0..90
         * and defaults to 0. An omitted scroll becomes a zero vector.
         */
        public static final MapCodec<Look> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.intRange(4, 256).optionalFieldOf("gradation", 32).forGetter(Look::gradation),
                SkyColorSettings.VEC3I.optionalFieldOf("color").forGetter(Look::color),
                Codec.FLOAT.optionalFieldOf("brightness", 1.0F).forGetter(Look::brightness),
                Codec.BOOL.optionalFieldOf("tint_with_sky", false).forGetter(Look::tintWithSky),
                Blend.CODEC.optionalFieldOf("blend", Blend.ALPHA).forGetter(Look::blend),
                FogSettings.VEC2F.optionalFieldOf("scroll", new Vector2f()).forGetter(Look::scroll),
                Animation.CODEC.optionalFieldOf("animation").forGetter(Look::animation),
                Hemisphere.CODEC.optionalFieldOf("hemisphere", Hemisphere.FULL).forGetter(Look::hemisphere),
                Codec.floatRange(0, 90).optionalFieldOf("horizon_fade", 0.0F).forGetter(Look::horizonFade),
                Codec.BOOL.optionalFieldOf("fog_fade", false).forGetter(Look::fogFade)
        ).apply(instance, Look::new));
    }

    /** Frame count and ticks per frame of an animated texture. */
    public record Animation(int frames, int frametime) {
        /**
         * Only frames is required; frametime defaults to 1 tick per frame.
         */
        public static final Codec<Animation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("frames").forGetter(Animation::frames),
                Codec.INT.optionalFieldOf("frametime", 1).forGetter(Animation::frametime)
        ).apply(instance, Animation::new));
    }

    /**
     * Keyframes and presets use the 0..24000 day cycle. The base opacity comes from
     * {@code opacity} keyframes or the {@code visible} preset, and is then scaled by rain and
     * thunder opacity, by star brightness when {@code followStarBrightness} is set, and by
     * {@code heightFade} (ascending or descending, measured by player Y). Outside the listed
     * {@code moonPhases} the layer is hidden.
     */
    public record Visibility(
            Optional<Preset> visible,
            int fade,
            Optional<List<Keyframe>> opacity,
            Optional<Float> rainOpacity,
            Optional<Float> thunderOpacity,
            Optional<List<Integer>> moonPhases,
            boolean followStarBrightness,
            Optional<Vector2f> heightFade,
            Optional<LayerCondition> condition,
            int conditionFade
    ) {
        /**
         * Fade must be 1..12000 ticks (default 1500), condition fade 0..24000 (default 20), and
         * each moon phase 0..7. Rain and thunder opacity must lie in 0..1.
         */
        public static final MapCodec<Visibility> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Preset.CODEC.optionalFieldOf("visible").forGetter(Visibility::visible),
                Codec.intRange(1, 12000).optionalFieldOf("fade", 1500).forGetter(Visibility::fade),
                Keyframe.CODEC.listOf().optionalFieldOf("opacity").forGetter(Visibility::opacity),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("rain_opacity").forGetter(Visibility::rainOpacity),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("thunder_opacity").forGetter(Visibility::thunderOpacity),
                Codec.intRange(0, 7).listOf().optionalFieldOf("moon_phases").forGetter(Visibility::moonPhases),
                Codec.BOOL.optionalFieldOf("follow_star_brightness", false).forGetter(Visibility::followStarBrightness),
                FogSettings.VEC2F.optionalFieldOf("height_fade").forGetter(Visibility::heightFade),
                LayerCondition.CODEC.optionalFieldOf("condition").forGetter(Visibility::condition),
                Codec.intRange(0, 24000).optionalFieldOf("condition_fade", 20).forGetter(Visibility::conditionFade)
        ).apply(instance, Visibility::new));

        /**
         * Yields the same values as decoding a layer that sets no visibility keys, including fade
         * 1500 and condition fade 20.
         */
        public static Visibility createDefaultSettings() {
            return new Visibility(Optional.empty(), 1500, Optional.empty(), Optional.empty(),
                    Optional.empty(), Optional.empty(), false, Optional.empty(), Optional.empty(), 20);
        }

        /**
         * Keyframes take priority over the preset, and with neither the base is ALWAYS, i.e. 1.
         * validate keeps a decoded layer from setting both.
         */
        public float getOpacity(SkyClock clock) {
            float value = opacity
                    .map(keyframes -> Keyframe.evaluate(keyframes, clock.dayTime()))
                    .orElseGet(() -> visible.orElse(Preset.ALWAYS).evaluate(clock.dayTime(), fade));
            // The factor runs from 1 when dry to rainOpacity at full rain. For example, rainLevel
            // 0.5 with rain_opacity 0.2 gives 1 + 0.5 × (0.2 − 1) = 0.6.
            if (rainOpacity.isPresent()) value *= Mth.lerp(clock.rainLevel(), 1.0F, rainOpacity.get());
            if (thunderOpacity.isPresent()) value *= Mth.lerp(clock.thunderLevel(), 1.0F, thunderOpacity.get());
            // Star brightness is doubled and capped, so any brightness of 0.5 or more leaves the
            // value unchanged and 0.25 halves it.
            if (followStarBrightness) value *= Mth.clamp(clock.starBrightness() * 2.0F, 0.0F, 1.0F);
            // x ≤ y fades in going up, x > y fades out going up. For heights (64, 128) and playerY
            // 80, the ramp input is 0.25 and smoothstep gives 0.15625. Reversed as (128, 64), the
            // factor is 0.84375. Equal heights act as a hard step at that Y.
            if (heightFade.isPresent()) {
                Vector2f heights = heightFade.get();
                float min = Math.min(heights.x, heights.y);
                float max = Math.max(heights.x, heights.y);
                float reached = max > min
                        ? smoothstep((float) ((clock.playerY() - min) / (max - min)))
                        : clock.playerY() >= min ? 1 : 0;
                value *= heights.x <= heights.y ? reached : 1 - reached;
            }
            // Applied last, so a listed-out phase zeroes the layer whatever the other factors are.
            // An empty list hides it in every phase.
            if (moonPhases.isPresent() && !moonPhases.get().contains(clock.moonPhase())) value = 0.0F;
            // condition and conditionFade play no part here; this only clamps the product to 0..1.
            return Mth.clamp(value, 0.0F, 1.0F);
        }
    }

    public record Keyframe(int time, float value) {
        /**
         * Both keys are required; time is bounded to 0..24000 and value to 0..1.
         */
        public static final Codec<Keyframe> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 24000).fieldOf("time").forGetter(Keyframe::time),
                Codec.floatRange(0.0F, 1.0F).fieldOf("value").forGetter(Keyframe::value)
        ).apply(instance, Keyframe::new));

        /**
         * Sorts a copy, so the caller's list order is left as is. A lone keyframe is constant all
         * day. Otherwise the search finds the first keyframe at or after time and interpolates
         * from the one before it. For example, with 6000→1 and 18000→0, time 12000 yields 0.5.
         * Before the first keyframe, the previous one is the last keyframe shifted back a day.
         * After the last keyframe, the next one is the first shifted forward a day, so the curve
         * wraps across midnight.
         */
        public static float evaluate(List<Keyframe> keyframes, double time) {
            if (keyframes.size() == 1) return keyframes.getFirst().value();
            List<Keyframe> sorted = new ArrayList<>(keyframes);
            sorted.sort(Comparator.comparingInt(Keyframe::time));

            Keyframe before = sorted.getLast();
            double beforeTime = before.time() - SkyClock.DAY_LENGTH;
            for (Keyframe keyframe : sorted) {
                if (keyframe.time() >= time) return interpolate(before, beforeTime, keyframe, keyframe.time(), time);
                before = keyframe;
                beforeTime = keyframe.time();
            }

            Keyframe first = sorted.getFirst();
            return interpolate(before, beforeTime, first, first.time() + SkyClock.DAY_LENGTH, time);
        }

        /**
         * Two keyframes with the same time give a zero span; delta 1 then returns the later one's
         * value instead of dividing by zero.
         */
        private static float interpolate(Keyframe from, double fromTime, Keyframe to, double toTime, double time) {
            double span = toTime - fromTime;
            float delta = span <= 0 ? 1 : (float) ((time - fromTime) / span);
            return Mth.lerp(delta, from.value(), to.value());
        }
    }

    public record LayerCondition(
            Optional<TagKey<Biome>> biomes,
            Optional<ResourceKey<Biome>> biome,
            Optional<Vec2> heightRange,
            Optional<Weather> weather,
            Optional<List<Holder<MobEffect>>> effects
    ) {
        /**
         * Every key is optional, and an absent one imposes no restriction.
         */
        public static final Codec<LayerCondition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                TagKey.codec(Registries.BIOME).optionalFieldOf("biomes").forGetter(LayerCondition::biomes),
                ResourceKey.codec(Registries.BIOME).optionalFieldOf("biome").forGetter(LayerCondition::biome),
                SkyProperties.RenderCondition.VEC2.optionalFieldOf("height_range").forGetter(LayerCondition::heightRange),
                Weather.CODEC.optionalFieldOf("weather").forGetter(LayerCondition::weather),
                MobEffect.CODEC.listOf()
                        .optionalFieldOf("effects").forGetter(LayerCondition::effects)
        ).apply(instance, LayerCondition::new));

        /**
         * Fails outright when the client has no player or level. Otherwise every present test must
         * pass. Both biome tests look at the block the player stands on. The height range is
         * inclusive at both ends, using the player's Y position. An empty effects list passes, and
         * a non-empty one needs any single listed effect on the player.
         */
        public boolean isVisible(SkyClock clock) {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer player = minecraft.player;
            Level level = minecraft.level;
            if (player == null || level == null) return false;
            if (biomes.isPresent() && !level.getBiome(player.getOnPos()).is(biomes.get())) return false;
            if (biome.isPresent() && !level.getBiome(player.getOnPos()).is(biome.get())) return false;
            if (heightRange.isPresent()) {
                double playerHeight = player.position().y;
                if (playerHeight < heightRange.get().x || playerHeight > heightRange.get().y) return false;
            }
            if (weather.isPresent() && !weather.get().isActive(clock)) return false;
            return effects.map(list -> list.isEmpty() || list.stream().anyMatch(player::hasEffect)).orElse(true);
        }
    }

    public enum Preset implements StringRepresentable {
        ALWAYS("always"),
        DAY("day"),
        NIGHT("night"),
        SUNRISE("sunrise"),
        SUNSET("sunset");

        /**
         * Decoded by the lowercase names returned from getSerializedName.
         */
        public static final Codec<Preset> CODEC = StringRepresentable.fromEnum(Preset::values);

        public final String name;

        Preset(String name) {
            this.name = name;
        }

        /**
         * Fade is floored at 1 so the divisions below never divide by zero, even for a Visibility
         * built by hand. SUNRISE and SUNSET peak at half a fade after their anchor, with half a
         * fade on either side. With fade 1500, SUNSET is 1 at 12750, 0.5 at 12375 and 0 at 12000
         * and 13500.
         */
        public float evaluate(double time, int fade) {
            double length = Math.max(1, fade);
            return switch (this) {
                case ALWAYS -> 1.0F;
                case DAY -> day(time, length);
                case NIGHT -> 1.0F - day(time, length);
                case SUNRISE -> peak(time, SkyClock.DAY_LENGTH - length / 2.0, length / 2.0);
                case SUNSET -> peak(time, 12000 + length / 2.0, length / 2.0);
            };
        }

        /**
         * Full until 12000, then smoothly down to 0 over fade ticks. It stays at 0 until fade
         * ticks before DAY_LENGTH and then rises back to 1. With fade 1500, time 12750 gives 0.5.
         */
        private static float day(double time, double fade) {
            if (time <= 12000) return 1.0F;
            if (time <= 12000 + fade) return 1.0F - smoothstep((float) ((time - 12000) / fade));
            if (time < SkyClock.DAY_LENGTH - fade) return 0.0F;
            return smoothstep((float) ((time - (SkyClock.DAY_LENGTH - fade)) / fade));
        }

        /**
         * The distance is measured both ways around the day, so a peak near DAY_LENGTH also
         * reaches times just after zero.
         */
        private static float peak(double time, double center, double halfWidth) {
            double distance = Math.abs(time - center);
            distance = Math.min(distance, SkyClock.DAY_LENGTH - distance);
            return 1.0F - smoothstep((float) (distance / halfWidth));
        }

        @Override
        public String getSerializedName() { return name; }
    }

    public enum Weather implements StringRepresentable {
        CLEAR("clear"), RAIN("rain"), THUNDER("thunder");

        public static final Codec<Weather> CODEC = StringRepresentable.fromEnum(Weather::values);

        public final String name;

        Weather(String name) {
            this.name = name;
        }

        /**
         * Each level counts as on only above 0.5. THUNDER checks only the thunder level. CLEAR
         * ignores thunder, and RAIN needs rain without thunder.
         */
        public boolean isActive(SkyClock clock) {
            boolean rain = clock.rainLevel() > 0.5F;
            boolean thunder = clock.thunderLevel() > 0.5F;
            return switch (this) {
                case CLEAR -> !rain;
                case RAIN -> rain && !thunder;
                case THUNDER -> thunder;
            };
        }

        @Override
        public String getSerializedName() { return name; }
    }

    /**
     * A decoded layer that omits blend gets ALPHA; fromLegacy uses OPAQUE.
     */
    public enum Blend implements StringRepresentable {
        OPAQUE("opaque"), ALPHA("alpha"), ADD("add"), MULTIPLY("multiply"), SCREEN("screen");

        public static final Codec<Blend> CODEC = StringRepresentable.fromEnum(Blend::values);

        public final String name;

        Blend(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() { return name; }
    }

    public enum Hemisphere implements StringRepresentable {
        FULL("full"), UPPER("upper");

        public static final Codec<Hemisphere> CODEC = StringRepresentable.fromEnum(Hemisphere::values);

        public final String name;

        Hemisphere(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() { return name; }
    }

    /**
     * A decoded layer that omits slot gets SKY; fromLegacy uses BACKGROUND.
     */
    public enum Slot implements StringRepresentable {
        BACKGROUND("background"), SKY("sky"), OVER_STARS("over_stars"), FOREGROUND("foreground");

        public static final Codec<Slot> CODEC = StringRepresentable.fromEnum(Slot::values);

        public final String name;

        Slot(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() { return name; }
    }

    /**
     * The names accepted in a layer's hide list and tested through hides.
     */
    public enum HidePart implements StringRepresentable {
        SKY_DISC("sky_disc"), SUNRISE("sunrise"), STARS("stars"),
        SUN("sun"), MOON("moon"), SKY_OBJECTS("sky_objects");

        public static final Codec<HidePart> CODEC = StringRepresentable.fromEnum(HidePart::values);

        public final String name;

        HidePart(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() { return name; }
    }

    /**
     * Clamps the input to 0..1 and applies 3x² − 2x³, so 0, 0.5 and 1 map to themselves and 0.25
     * maps to 0.15625.
     */
    private static float smoothstep(float x) {
        x = Mth.clamp(x, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
