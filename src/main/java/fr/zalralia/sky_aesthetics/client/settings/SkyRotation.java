package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.datafixers.util.Either;
import com.mojang.math.Axis;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.zalralia.sky_aesthetics.client.SkyClock;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The rotation applied to a layer, in a structured, data-drivable form.
 *
 * <ul>
 *   <li><b>source</b> — what drives the animation: the sun/moon/star/day/game clock, or
 *       {@code static} (no automatic motion — still honouring tilt + orientation).</li>
 *   <li><b>speed</b> — a multiplier on the source's base rate (negative to reverse).</li>
 *   <li><b>offset</b> — a static angle in degrees added on top.</li>
 *   <li><b>axis</b> — the axis the animation turns about: {@code sun}, a local axis
 *       ({@code XP}/{@code YP}/{@code ZP}), or any explicit {@code [x, y, z]} axis vector.</li>
 *   <li><b>tilt</b> — Euler degrees applied before the main rotation, tipping the orbit off
 *       the world axis. Accepts a plain float (tilt about its x axis) or an {@code [x, y, z]} vector.</li>
 *   <li><b>orientation</b> — Euler degrees applied after, re-pointing the whole system.
 *       An {@code [x, y, z]} vector.</li>
 * </ul>
 */
public record SkyRotation(Source source, float speed, float offset, Either<String, Vector3f> axis,
                          Vector3f tilt, Vector3f orientation) {

    public enum Source implements StringRepresentable {
        SUN("sun"),
        MOON("moon"),
        STARS("stars"),
        DAY_TIME("day_time"),
        GAME_TIME("game_time"),
        STATIC("static");

        public final String name;
        public static final Codec<Source> CODEC = StringRepresentable.fromEnum(Source::values);

        Source(String name) { this.name = name; }

        @Override
        public String getSerializedName() { return name; }
    }

    /** Names accepted for {@link #axis}: the sun, or a local axis. */
    public static final List<String> AXIS_NAMES = List.of("sun", "XP", "YP", "ZP");

    /**
     * Matches case-insensitively but yields the canonical spelling, which axisVector's exact
     * switch relies on; "xp" decodes as "XP".
     */
    public static Codec<String> AXIS_NAME = Codec.STRING.comapFlatMap(name -> {
        for (String known : AXIS_NAMES)
            if (known.equalsIgnoreCase(name))
                return DataResult.success(known);
        return DataResult.error(() -> "Unknown axis '" + name + "', expected one of " + AXIS_NAMES + " or [x, y, z]");
    }, name -> name);

    /**
     * Encoding writes a bare float when y and z are zero, so [30, 0, 0] round-trips as 30.
     */
    public static Codec<Vector3f> TILT = Codec.either(Codec.FLOAT, SkyObject.VEC3F).xmap(
            either -> either.map(degrees -> new Vector3f(degrees, 0, 0), vector -> vector),
            vector -> vector.y == 0 && vector.z == 0 ? Either.left(vector.x) : Either.right(vector));

    public static final Codec<SkyRotation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Source.CODEC.optionalFieldOf("source", Source.SUN).forGetter(SkyRotation::source),
            Codec.FLOAT.optionalFieldOf("speed", 1F).forGetter(SkyRotation::speed),
            Codec.FLOAT.optionalFieldOf("offset", 0F).forGetter(SkyRotation::offset),
            Codec.either(AXIS_NAME, SkyObject.VEC3F).optionalFieldOf("axis", Either.left("sun")).forGetter(SkyRotation::axis),
            TILT.optionalFieldOf("tilt", new Vector3f()).forGetter(SkyRotation::tilt),
            SkyObject.VEC3F.optionalFieldOf("orientation", new Vector3f()).forGetter(SkyRotation::orientation)
    ).apply(instance, SkyRotation::new));

    /** Converts a legacy static rotation and optional dynamic {@link Rotation} into this form. */
    public static SkyRotation fromLegacy(Vector3f staticRotation, Optional<Rotation> dynamicRotation) {
        // The legacy static rotation becomes the tilt, so it still applies with no animation.
        if (dynamicRotation.isEmpty() || dynamicRotation.get().rotationType().equals("STATIC"))
            return new SkyRotation(Source.STATIC, 1, 0, Either.left("sun"), new Vector3f(staticRotation), new Vector3f());

        Rotation rotation = dynamicRotation.get();
        // Sun-axis rotations turn forwards, other axes backwards; the night variants reverse that.
        float speed = rotation.axis() == Rotation.Axis.SUN ? 1 : -1;
        if (rotation.rotationType().equals("NIGHT")) speed = -speed;
        String axis = rotation.axis() == Rotation.Axis.SUN ? "sun" : rotation.axis().name;
        return new SkyRotation(Source.SUN, speed, 0, Either.left(axis), new Vector3f(staticRotation), new Vector3f());
    }

    /** The rotation axis as a unit vector; {@code sun}, {@code ZP} and zero vectors use +Z. */
    public Vector3f axisVector() {
        // Both "sun" and "ZP" fall to +Z. A vector with squared length at or below 1e-6 also uses
        // +Z rather than being normalized by a near-zero length.
        return axis.map(name -> switch (name) {
            case "XP" -> new Vector3f(1, 0, 0);
            case "YP" -> new Vector3f(0, 1, 0);
            default -> new Vector3f(0, 0, 1);
        }, vector -> vector.lengthSquared() > 1.0E-6F ? new Vector3f(vector).normalize() : new Vector3f(0, 0, 1));
    }

    /** The animation angle in degrees at the given clock time, plus the offset. */
    public float angleDegrees(SkyClock clock) {
        double angle = switch (source) {
            case SUN -> Math.toDegrees(clock.sunAngle()) * speed;
            case MOON -> Math.toDegrees(clock.moonAngle()) * speed;
            case STARS -> Math.toDegrees(clock.starAngle()) * speed;
            // One full turn per 24000 ticks of day time; day time 6000 at speed 1 gives 90
            // degrees.
            case DAY_TIME -> clock.dayTime() / SkyClock.DAY_LENGTH * 360.0 * speed;
            // Wraps after scaling, so the angle stays inside (-360, 360) with the sign of gameTime
            // × speed; at speed 1, game time 1000 gives 280 degrees.
            case GAME_TIME -> clock.gameTime() * speed % 360.0;
            case STATIC -> 0;
        };
        // The offset is added after speed scaling, so speed never scales it.
        return (float) (angle + offset);
    }

    /**
     * The layer's full transform: tilt, then the axis animation, then orientation.
     */
    public Matrix4f matrix(SkyClock clock) {
        // Rotations post-multiply, so the result is tilt × animation × orientation; reordering the
        // three steps changes the transform.
        Matrix4f matrix = new Matrix4f();
        rotate(matrix, tilt);
        float angle = angleDegrees(clock);
        // A zero angle would be an identity rotation, so it is skipped.
        if (angle != 0)
            matrix.rotate(new Quaternionf().fromAxisAngleRad(axisVector(), (float) Math.toRadians(angle)));
        rotate(matrix, orientation);
        return matrix;
    }

    private static void rotate(Matrix4f matrix, Vector3f degrees) {
        // Zero components are skipped; non-zero ones apply in X, Y, Z call order.
        if (degrees.x != 0) matrix.rotate(Axis.XP.rotationDegrees(degrees.x));
        if (degrees.y != 0) matrix.rotate(Axis.YP.rotationDegrees(degrees.y));
        if (degrees.z != 0) matrix.rotate(Axis.ZP.rotationDegrees(degrees.z));
    }
}
