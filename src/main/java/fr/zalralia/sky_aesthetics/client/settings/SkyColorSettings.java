/*
 * Holds a codec that reads exactly three integers into a Vector3i and writes one back as a list;
 * the codec itself checks only the count, not the 0..255 range.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;

import java.util.List;

import org.joml.Vector3i;

/**
 * The sky's colours; here, the codec of an RGB colour.
 */
public final class SkyColorSettings {

    /** A colour written as {@code [r, g, b]}, 0..255 each. */
    public static final Codec<Vector3i> VEC3I = Codec.INT.listOf(3, 3)
            .xmap(list -> new Vector3i(list.get(0), list.get(1), list.get(2)), vector -> List.of(vector.x, vector.y, vector.z));

    private SkyColorSettings() {
    }
}
