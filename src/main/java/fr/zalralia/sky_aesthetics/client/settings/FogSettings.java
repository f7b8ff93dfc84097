/*
 * Holds only a codec that reads exactly two floats into a Vector2f and writes one back as a
 * two-element list; a list of any other length fails to decode.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;

import java.util.List;

import org.joml.Vector2f;

/**
 * The fog's settings; here, the codec of its two-float vectors.
 */
public final class FogSettings {

    /** A pair written as {@code [x, y]}. */
    public static final Codec<Vector2f> VEC2F = Codec.FLOAT.listOf(2, 2)
            .xmap(list -> new Vector2f(list.get(0), list.get(1)), vector -> List.of(vector.x, vector.y));

    private FogSettings() {
    }
}
