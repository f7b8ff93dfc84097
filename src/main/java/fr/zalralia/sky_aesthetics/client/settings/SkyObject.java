/*
 * Holds the codec for [x, y, z] float triples, used for constellation stars and skybox rotations;
 * any length other than three fails to decode.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;

import java.util.List;

import org.joml.Vector3f;

/**
 * An object drawn in the sky; here, the codec of its three-float vectors.
 */
public final class SkyObject {

    /** A vector written as {@code [x, y, z]}. */
    public static final Codec<Vector3f> VEC3F = Codec.FLOAT.listOf(3, 3)
            .xmap(list -> new Vector3f(list.get(0), list.get(1), list.get(2)), vector -> List.of(vector.x, vector.y, vector.z));

    private SkyObject() {
    }
}
