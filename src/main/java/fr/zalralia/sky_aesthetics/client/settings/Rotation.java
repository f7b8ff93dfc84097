/*
 * Decodes the legacy skybox's rotation from its rotation_type and axis fields. The type stays a
 * plain string checked against DAY, NIGHT and STATIC, and decoding fails with a message that lists
 * those three. The axis is an enum read by its serialized name, where sun is lowercase and the
 * others uppercase.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.util.StringRepresentable;

/**
 * The legacy skybox's turning, converted by {@link SkyRotation#fromLegacy}.
 *
 * @param rotationType {@code DAY}, {@code NIGHT} or {@code STATIC}, from {@code rotation_type}
 * @param axis         what it turns about, from {@code axis}
 */
public record Rotation(String rotationType, Axis axis) {
    public static final List<String> ROTATION_TYPES = List.of("DAY", "NIGHT", "STATIC");

    public static final Codec<Rotation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.validate(type -> ROTATION_TYPES.contains(type)
                    ? DataResult.success(type)
                    : DataResult.error(() -> "Unknown rotation type '" + type + "', expected one of " + ROTATION_TYPES))
                    .fieldOf("rotation_type").forGetter(Rotation::rotationType),
            Axis.CODEC.fieldOf("axis").forGetter(Rotation::axis)
    ).apply(instance, Rotation::new));

    /** The axis names are those that {@link SkyRotation#axisVector} switches on. */
    public enum Axis implements StringRepresentable {
        SUN("sun"), XP("XP"), YP("YP"), ZP("ZP");

        /**
         * Matches the serialized names exactly: sun in lowercase, XP, YP and ZP in uppercase.
         */
        public static final Codec<Axis> CODEC = StringRepresentable.fromEnum(Axis::values);

        public final String name;

        Axis(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() { return name; }
    }
}
