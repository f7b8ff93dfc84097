/*
 * Loads the constellation files under sky_aesthetics/constellations, each decoded as a JSON list
 * of [x, y, z] float arrays. The results go into one static map keyed by file id. Each reload
 * clears the map before filling it, so deleted files disappear. A lookup returns empty for an
 * unknown id and before the first reload.
 */
package fr.zalralia.sky_aesthetics.client.data;

import fr.zalralia.sky_aesthetics.client.settings.SkyObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

import org.joml.Vector3f;

/**
 * Loads the constellations of {@code sky_aesthetics/constellations}, each a list of star positions, on every
 * resource reload. Everything loaded is static, so every instance shares it.
 */
public class ConstellationsData extends SimpleJsonResourceReloadListener<List<Vector3f>> {

    private static final Map<Identifier, List<Vector3f>> CONSTELLATIONS = new HashMap<>();

    public ConstellationsData() {
        // Each file must be a list whose entries are exactly three floats, via SkyObject.VEC3F.
        super(SkyObject.VEC3F.listOf(), FileToIdConverter.json("sky_aesthetics/constellations"));
    }

    @Override
    protected void apply(Map<Identifier, List<Vector3f>> constellations, ResourceManager manager) {
        // Cleared first, so a constellation removed from the packs is gone after the reload
        // instead of lingering from the one before.
        CONSTELLATIONS.clear();
        CONSTELLATIONS.putAll(constellations);
    }

    /** The star positions of a constellation, or none. */
    public static Optional<List<Vector3f>> getConstellation(Identifier id) {
        return Optional.ofNullable(CONSTELLATIONS.get(id));
    }
}
