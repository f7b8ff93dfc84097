/*
 * Holds one sky layer as plain mutable fields that the editor's widgets read and write. from turns
 * each optional part of a SkyBoxLayer into an enabled flag plus a value, lists into
 * comma-separated text and identifiers into strings. copy duplicates all of this with fresh vector
 * objects. toLayer rebuilds a layer by clamping numbers and parsing text through parseId,
 * parsePreset, parseKeyframes, parsePhases and buildCondition. Bad text raises
 * IllegalStateException with a message naming the input, except an unknown weather name, which
 * makes valueOf throw IllegalArgumentException.
 */
package fr.zalralia.sky_aesthetics.client.screens.editor.model;

import com.mojang.datafixers.util.Either;

import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;
import fr.zalralia.sky_aesthetics.client.settings.SkyRotation;
import fr.zalralia.sky_aesthetics.client.settings.SkyTexture;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec2;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3i;

/**
 * One {@link SkyBoxLayer} unpacked into plain mutable fields for the editor's widgets ({@link #from(SkyBoxLayer)})
 * and packed back into a layer by {@link #toLayer()}, which validates the text inputs.
 */
public class EditableLayer {

    /** The fixed order cubemap face fields are listed and indexed in. */
    public static final List<String> FACE_NAMES = List.of("Up", "Down", "North", "South", "East", "West");

    /** The {@link #visible} value for a custom opacity keyframe table (other values are presets); also the custom {@link #axis} value. */
    public static final String CUSTOM_CURVE = "custom";

    /**
     * The texture mode: {@code true} uses the six cubemap {@link #faces}, {@code false} the single panorama
     * {@link #texture}.
     */
    public boolean cubemap = false;
    /** The panorama texture, an {@code ns:path}. Used only while {@link #cubemap} is {@code false}. */
    public String texture = "";
    /** The six cubemap face textures, in {@link #FACE_NAMES} order. Used only while {@link #cubemap} is {@code true}. */
    public final String[] faces = {"", "", "", "", "", ""};
    /**
     * Clamped to 4..256 when packed, so a typed 2 becomes 4 and 1000 becomes 256.
     */
    public int gradation = 32;

    /**
     * Each *Enabled flag decides whether its value is packed as present; while a flag is off,
     * toLayer writes Optional.empty but the value stays here for the widgets.
     */
    public boolean colorEnabled = false;
    public Vector3i color = new Vector3i(255, 255, 255);
    public float brightness = 1.0F;
    public boolean tintWithSky = false;
    public SkyBoxLayer.Blend blend = SkyBoxLayer.Blend.ALPHA;
    public Vector2f scroll = new Vector2f();

    public boolean animationEnabled = false;
    /**
     * Raised to at least 1 when packed, so 0 or a negative frames or frametime becomes 1.
     */
    public int frames = 2;
    public int frametime = 2;

    public SkyBoxLayer.Hemisphere hemisphere = SkyBoxLayer.Hemisphere.FULL;
    /**
     * Clamped to 0..90 when packed.
     */
    public float horizonFade = 0.0F;
    public boolean fogFade = false;

    /** The {@link #CUSTOM_CURVE} ({@code "custom"}) sentinel, or a {@link SkyBoxLayer.Preset} serialized name. */
    public String visible = "always";
    /**
     * Clamped to 1..12000 when packed.
     */
    public int fade = 1500;
    /** The raw {@code time:value} keyframe text for the custom opacity curve, parsed by {@link #parseKeyframes}. */
    public String keyframes = "0:1";

    public boolean rainEnabled = false;
    /**
     * Clamped to 0..1, and only when the matching enabled flag is set.
     */
    public float rainOpacity = 0.0F;
    public boolean thunderEnabled = false;
    public float thunderOpacity = 0.0F;
    /**
     * Comma-separated integers 0..7; blank text, or text holding only commas, packs as no phase
     * filter.
     */
    public String moonPhases = "";
    public boolean followStarBrightness = false;
    public boolean heightFadeEnabled = false;
    public Vector2f heightFade = new Vector2f(64.0F, 256.0F);

    public boolean conditionEnabled = false;
    /**
     * An ns:path biome id; blank means no biome bound.
     */
    public String conditionBiome = "";
    /**
     * A biome tag id with an optional leading '#', which buildCondition strips; blank means no tag
     * bound.
     */
    public String conditionBiomeTag = "";
    public boolean conditionHeightEnabled = false;
    /** Altitude range {@code (min, max)} the condition matches inside. */
    public Vector2f conditionHeight = new Vector2f(0.0F, 320.0F);
    /** A {@link SkyBoxLayer.Weather} serialized name, or {@code "any"} for no weather bound. */
    public String conditionWeather = "any";
    /**
     * Comma-separated effect ids, each of which must exist in the mob effect registry when packed.
     */
    public String conditionEffects = "";
    /**
     * Clamped to 0..24000 when packed.
     */
    public int conditionFade = 20;
    public boolean rotationEnabled = false;
    public SkyRotation.Source source = SkyRotation.Source.SUN;
    public float speed = 1.0F;
    public float offset = 0.0F;
    /**
     * Passed on as a named axis unless it equals CUSTOM_CURVE, in which case customAxis is packed
     * instead.
     */
    public String axis = "sun";
    public Vector3f customAxis = new Vector3f(0, 0, 1);
    public Vector3f tilt = new Vector3f();
    public Vector3f orientation = new Vector3f();

    public SkyBoxLayer.Slot slot = SkyBoxLayer.Slot.SKY;
    /**
     * Final, so from and copy add into it rather than replacing it.
     */
    public final EnumSet<SkyBoxLayer.HidePart> hide = EnumSet.noneOf(SkyBoxLayer.HidePart.class);

    /** Unpacks an engine {@link SkyBoxLayer} into this working copy for the editor's widgets. */
    public static EditableLayer from(SkyBoxLayer layer) {
        EditableLayer e = new EditableLayer();
        // A cubemap takes priority; with neither a cubemap nor a panorama present, texture stays
        // "".
        layer.texture().cubemap().ifPresentOrElse(c -> {
            e.cubemap = true;
            List<Identifier> faces = c.faces();
            // Copies face ids in list order into the FACE_NAMES-ordered slots.
            for (int i = 0; i < faces.size(); i++) e.faces[i] = faces.get(i).toString();
        }, () -> e.texture = layer.texture().panorama().map(Identifier::toString).orElse(""));

        SkyBoxLayer.Look look = layer.look();
        e.gradation = look.gradation();
        look.color().ifPresent(c -> {
            e.colorEnabled = true;
            // Copied so that edits here do not change the source layer's vector.
            e.color = new Vector3i(c);
        });
        e.brightness = look.brightness();
        e.tintWithSky = look.tintWithSky();
        e.blend = look.blend();
        e.scroll = new Vector2f(look.scroll());
        look.animation().ifPresent(a -> {
            e.animationEnabled = true;
            e.frames = a.frames();
            e.frametime = a.frametime();
        });
        e.hemisphere = look.hemisphere();
        e.horizonFade = look.horizonFade();
        e.fogFade = look.fogFade();

        SkyBoxLayer.Visibility vis = layer.visibility();
        if (vis.opacity().isPresent()) {
            e.visible = CUSTOM_CURVE;
            // Writes the text form parseKeyframes reads back; for example, keyframes (13000, 1.0)
            // and (23000, 0.5) become "13000:1, 23000:0.5".
            e.keyframes = vis.opacity().get().stream().map(k -> k.time() + ":" + fmt(k.value())).collect(Collectors.joining(", "));
        } else {
            // A missing preset shows as "always", which toLayer stores again as no preset.
            e.visible = vis.visible().orElse(SkyBoxLayer.Preset.ALWAYS).getSerializedName();
        }
        e.fade = vis.fade();
        vis.rainOpacity().ifPresent(v -> {
            e.rainEnabled = true;
            e.rainOpacity = v;
        });
        vis.thunderOpacity().ifPresent(v -> {
            e.thunderEnabled = true;
            e.thunderOpacity = v;
        });
        // For example, [0, 4] becomes "0, 4"; no phase list gives "".
        e.moonPhases = vis.moonPhases().map(l -> l.stream().map(String::valueOf).collect(Collectors.joining(", "))).orElse("");
        e.followStarBrightness = vis.followStarBrightness();
        vis.heightFade().ifPresent(h -> {
            e.heightFadeEnabled = true;
            e.heightFade = new Vector2f(h);
        });
        e.conditionFade = vis.conditionFade();
        vis.condition().ifPresent(c -> {
            e.conditionEnabled = true;
            e.conditionBiome = c.biome().map(k -> k.identifier().toString()).orElse("");
            // Prefixed with '#' for display; buildCondition strips it again.
            e.conditionBiomeTag = c.biomes().map(t -> "#" + t.location()).orElse("");
            c.heightRange().ifPresent(h -> {
                e.conditionHeightEnabled = true;
                e.conditionHeight = new Vector2f(h.x, h.y);
            });
            e.conditionWeather = c.weather().map(SkyBoxLayer.Weather::getSerializedName).orElse("any");
            // Effects without a registry key map to "" and are filtered out, so they vanish from
            // the text instead of leaving empty entries.
            e.conditionEffects = c.effects().map(list -> list.stream().map(h -> h.unwrapKey().map(k -> k.identifier().toString()).orElse("")).filter(s -> !s.isEmpty()).collect(Collectors.joining(", "))).orElse("");
        });

        layer.rotation().ifPresent(r -> {
            e.rotationEnabled = true;
            e.source = r.source();
            e.speed = r.speed();
            e.offset = r.offset();
            // A named axis is kept as is; a vector axis switches axis to the CUSTOM_CURVE sentinel
            // and stores the vector in customAxis.
            r.axis().ifLeft(name -> e.axis = name).ifRight(vec -> {
                e.axis = CUSTOM_CURVE;
                e.customAxis = new Vector3f(vec);
            });
            e.tilt = new Vector3f(r.tilt());
            e.orientation = new Vector3f(r.orientation());
        });
        e.slot = layer.slot();
        e.hide.addAll(layer.hide());
        return e;
    }

    /** A field-for-field duplicate of this working copy, with its own vectors, faces and hide set. */
    public EditableLayer copy() {
        // Vectors get new instances so edits on the copy never reach the original; strings and
        // enums are shared.
        EditableLayer c = new EditableLayer();
        c.cubemap = cubemap;
        c.texture = texture;
        // faces is final, so its contents are copied into the new array.
        System.arraycopy(faces, 0, c.faces, 0, faces.length);
        c.gradation = gradation;

        c.colorEnabled = colorEnabled;
        c.color = new Vector3i(color);
        c.brightness = brightness;
        c.tintWithSky = tintWithSky;
        c.blend = blend;
        c.scroll = new Vector2f(scroll);

        c.animationEnabled = animationEnabled;
        c.frames = frames;
        c.frametime = frametime;

        c.hemisphere = hemisphere;
        c.horizonFade = horizonFade;
        c.fogFade = fogFade;

        c.visible = visible;
        c.fade = fade;
        c.keyframes = keyframes;

        c.rainEnabled = rainEnabled;
        c.rainOpacity = rainOpacity;
        c.thunderEnabled = thunderEnabled;
        c.thunderOpacity = thunderOpacity;
        c.moonPhases = moonPhases;
        c.followStarBrightness = followStarBrightness;
        c.heightFadeEnabled = heightFadeEnabled;
        c.heightFade = new Vector2f(heightFade);

        c.conditionEnabled = conditionEnabled;
        c.conditionBiome = conditionBiome;
        c.conditionBiomeTag = conditionBiomeTag;
        c.conditionHeightEnabled = conditionHeightEnabled;
        c.conditionHeight = new Vector2f(conditionHeight);
        c.conditionWeather = conditionWeather;
        c.conditionEffects = conditionEffects;
        c.conditionFade = conditionFade;

        c.rotationEnabled = rotationEnabled;
        c.source = source;
        c.speed = speed;
        c.offset = offset;
        c.axis = axis;
        c.customAxis = new Vector3f(customAxis);
        c.tilt = new Vector3f(tilt);
        c.orientation = new Vector3f(orientation);

        c.slot = slot;
        c.hide.addAll(hide);
        return c;
    }

    /** Packs the working copy back into an engine {@link SkyBoxLayer}, validating by parsing. */
    public SkyBoxLayer toLayer() {
        SkyTexture tex;
        if (cubemap) {
            // Each face is parsed in FACE_NAMES order so the error names it; a blank North face
            // gives "Invalid North face texture ''".
            Identifier[] ids = new Identifier[6];
            for (int i = 0; i < 6; i++) ids[i] = parseId(faces[i], FACE_NAMES.get(i) + " face texture");
            tex = SkyTexture.cubemap(new SkyTexture.Cubemap(ids[0], ids[1], ids[2], ids[3], ids[4], ids[5]));
        } else {
            tex = SkyTexture.panorama(parseId(texture, "texture"));
        }
        // Out-of-range numbers are clamped without an error, whereas malformed text throws.
        SkyBoxLayer.Look look = new SkyBoxLayer.Look(
                Math.clamp(gradation, 4, 256),
                colorEnabled ? Optional.of(new Vector3i(color)) : Optional.empty(),
                brightness, tintWithSky, blend, new Vector2f(scroll),
                animationEnabled ? Optional.of(new SkyBoxLayer.Animation(Math.max(1, frames), Math.max(1, frametime))) : Optional.empty(),
                hemisphere, Math.clamp(horizonFade, 0.0F, 90.0F), fogFade);

        // With the custom curve, the preset is empty and keyframes are parsed; otherwise the
        // preset is parsed and the keyframe text is ignored.
        boolean custom = CUSTOM_CURVE.equals(visible);
        SkyBoxLayer.Visibility vis = new SkyBoxLayer.Visibility(
                custom ? Optional.empty() : Optional.of(parsePreset(visible)),
                Math.clamp(fade, 1, 12000),
                custom ? Optional.of(parseKeyframes(keyframes)) : Optional.empty(),
                rainEnabled ? Optional.of(Math.clamp(rainOpacity, 0.0F, 1.0F)) : Optional.empty(),
                thunderEnabled ? Optional.of(Math.clamp(thunderOpacity, 0.0F, 1.0F)) : Optional.empty(),
                parsePhases(moonPhases), followStarBrightness,
                heightFadeEnabled ? Optional.of(new Vector2f(heightFade)) : Optional.empty(),
                conditionEnabled ? Optional.of(buildCondition()) : Optional.empty(),
                Math.clamp(conditionFade, 0, 24000));
        // The axis becomes Either.right with a copied vector for the custom sentinel, or
        // Either.left with the raw name.
        Optional<SkyRotation> rotation = rotationEnabled
                ? Optional.of(new SkyRotation(source, speed, offset,
                CUSTOM_CURVE.equals(axis) ? Either.right(new Vector3f(customAxis)) : Either.left(axis),
                new Vector3f(tilt), new Vector3f(orientation)))
                : Optional.empty();

        // The "always" preset is stored as no preset at all
        if (!custom && "always".equals(visible)) {
            // Rebuilt with both preset and keyframes empty, carrying every other component over
            // from vis.
            vis = new SkyBoxLayer.Visibility(Optional.empty(), vis.fade(), Optional.empty(),
                    vis.rainOpacity(), vis.thunderOpacity(), vis.moonPhases(), vis.followStarBrightness(),
                    vis.heightFade(), vis.condition(), vis.conditionFade());
        }
        // List.copyOf snapshots the hide set, so later editor toggles do not alter the returned
        // layer.
        return new SkyBoxLayer(tex, look, vis, rotation, slot, List.copyOf(hide), false);
    }

    /**
     * Turns the condition text fields into a LayerCondition; each blank field means that bound is
     * absent.
     */
    private SkyBoxLayer.LayerCondition buildCondition() {
        Optional<ResourceKey<Biome>> biome = conditionBiome.isBlank()
                ? Optional.empty()
                : Optional.of(ResourceKey.create(Registries.BIOME, parseId(conditionBiome, "condition biome")));
        // "#ns:path" and "ns:path" both name the same tag.
        String tag = conditionBiomeTag.startsWith("#") ? conditionBiomeTag.substring(1) : conditionBiomeTag;
        Optional<TagKey<Biome>> biomes = tag.isBlank()
                ? Optional.empty()
                : Optional.of(TagKey.create(Registries.BIOME, parseId(tag, "condition biome tag")));
        Optional<Vec2> height = conditionHeightEnabled
                ? Optional.of(new Vec2(conditionHeight.x, conditionHeight.y))
                : Optional.empty();
        // The name is upper-cased before lookup, so "rain" looks up RAIN.
        Optional<SkyBoxLayer.Weather> weather = "any".equals(conditionWeather)
                ? Optional.empty()
                : Optional.of(SkyBoxLayer.Weather.valueOf(conditionWeather.toUpperCase(Locale.ROOT)));
        Optional<List<Holder<MobEffect>>> effects = Optional.empty();
        if (!conditionEffects.isBlank()) {
            List<Holder<MobEffect>> list = new ArrayList<>();
            // Blank parts are skipped, so "a, ,b" yields two effects, and each id is trimmed
            // before parsing.
            for (String part : conditionEffects.split(",")) {
                if (part.isBlank()) continue;
                Identifier id = parseId(part.trim(), "effect");
                // An id that parses but is not registered throws with that id in the message.
                Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id)
                        .orElseThrow(() -> new IllegalStateException("Unknown effect '" + id + "'"));
                list.add(effect);
            }
            effects = Optional.of(List.copyOf(list));
        }
        // The tag comes before the single biome in this constructor's argument order.
        return new SkyBoxLayer.LayerCondition(biomes, biome, height, weather, effects);
    }

    /**
     * An exact, case-sensitive match on serialized names; a name that matches none throws.
     */
    private static SkyBoxLayer.Preset parsePreset(String name) {
        for (SkyBoxLayer.Preset p : SkyBoxLayer.Preset.values()) if (p.getSerializedName().equals(name)) return p;
        throw new IllegalStateException("Unknown visibility preset '" + name + "'");
    }

    /**
     * Parses {@code 13000:1, 23000:0} into keyframes, validated against the bounds time 0..24000, value 0..1.
     * At least one keyframe is required.
     */
    static List<SkyBoxLayer.Keyframe> parseKeyframes(String text) {
        // "13000:1, 23000:0" yields two keyframes in the order typed, with no sorting; "13000"
        // throws because it lacks a ':'.
        List<SkyBoxLayer.Keyframe> keys = new ArrayList<>();
        for (String part : text.split(",")) {
            if (part.isBlank()) continue;
            String[] tv = part.split(":");
            if (tv.length != 2) throw new IllegalStateException("Keyframe '" + part.trim() + "' should be time:value");
            try {
                int time = Integer.parseInt(tv[0].trim());
                float value = Float.parseFloat(tv[1].trim());
                // This range error is thrown inside the try but is not a NumberFormatException, so
                // it passes through unchanged; "25000:1" fails here.
                if (time < 0 || time > 24000 || value < 0 || value > 1)
                    throw new IllegalStateException("Keyframe '" + part.trim() + "' is out of range (time 0-24000, value 0-1)");
                keys.add(new SkyBoxLayer.Keyframe(time, value));
            } catch (NumberFormatException ex) {
                throw new IllegalStateException("Keyframe '" + part.trim() + "' is not a number pair");
            }
        }
        // Text that is empty or holds only commas, such as ", ,", yields no keys and is rejected.
        if (keys.isEmpty()) throw new IllegalStateException("Custom opacity needs at least one time:value keyframe");
        return List.copyOf(keys);
    }

    /**
     * Blank text gives no filter; "0, 4" gives [0, 4], and "8" throws as out of range.
     */
    private static Optional<List<Integer>> parsePhases(String text) {
        if (text.isBlank()) return Optional.empty();
        List<Integer> phases = new ArrayList<>();
        for (String part : text.split(",")) {
            if (part.isBlank()) continue;
            try {
                int phase = Integer.parseInt(part.trim());
                if (phase < 0 || phase > 7)
                    throw new IllegalStateException("Moon phase " + phase + " is not between 0 and 7");
                phases.add(phase);
            } catch (NumberFormatException ex) {
                throw new IllegalStateException("Moon phase '" + part.trim() + "' is not a number");
            }
        }
        // Text made only of commas gives no filter rather than an empty list.
        return phases.isEmpty() ? Optional.empty() : Optional.of(List.copyOf(phases));
    }

    private static Identifier parseId(String text, String what) {
        // Null or blank text is treated as invalid without parsing, and tryParse returns null for
        // a malformed id, so both cases reach the same error.
        Identifier id = text == null || text.isBlank() ? null : Identifier.tryParse(text.trim());
        if (id == null) throw new IllegalStateException("Invalid " + what + " '" + text + "'");
        return id;
    }

    /** Formats whole numbers without a trailing {@code .0}. */
    private static String fmt(float f) {
        // Whole values print as integers: 1.0 gives "1", while 0.5 stays "0.5".
        return f == Math.rint(f) ? String.valueOf((long) f) : String.valueOf(f);
    }
}
