/*
 * Decodes each file under sky_aesthetics/skies with SkyProperties.CODEC and indexes the result by
 * the dimension named inside it, not by file id, so the renderer can go straight from a level's
 * dimension to its sky. Every reload clears and refills the static map. The editor preview
 * overrides live in a separate static slot that starts as NONE and is changed only through its
 * setter.
 */
package fr.zalralia.sky_aesthetics.client.data;

import fr.zalralia.sky_aesthetics.client.settings.SkyProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;

/**
 * Loads the sky files of {@code sky_aesthetics/skies} on every resource reload and keeps them by dimension.
 * Everything loaded is static, so every instance shares it. Also holds the editor preview's overrides.
 */
public class SkiesRegistry extends SimpleJsonResourceReloadListener<SkyProperties> {

    private static final Map<ResourceKey<Level>, SkyProperties> SKIES = new HashMap<>();
    private static PreviewOverrides previewOverrides = PreviewOverrides.NONE;

    public SkiesRegistry() {
        super(SkyProperties.CODEC, FileToIdConverter.json("sky_aesthetics/skies"));
    }

    /** Replaces the skies; when two files name one dimension, one of them is kept. */
    @Override
    protected void apply(Map<Identifier, SkyProperties> skies, ResourceManager manager) {
        SKIES.clear();
        // The key comes from the file's dimension field, so file names don't matter. For two files
        // on one dimension, the later put in the map's iteration order wins.
        skies.values().forEach(sky -> SKIES.put(sky.dimension(), sky));
    }

    /** The sky of a dimension, or none. */
    public static Optional<SkyProperties> getSky(ResourceKey<Level> dimension) {
        return Optional.ofNullable(SKIES.get(dimension));
    }

    public static PreviewOverrides getPreviewOverrides() {
        return previewOverrides;
    }

    /** Sets what an editor preview shows in place of the level's time and weather. */
    public static void setPreviewOverrides(PreviewOverrides overrides) {
        previewOverrides = overrides;
    }

    /**
     * @param dayTime the day time to show; negative means the level's own
     * @param weather the weather to show
     */
    public record PreviewOverrides(double dayTime, PreviewWeather weather) {
        /**
         * A day time of -1 falls under the negative rule, so it means the level's own, and REAL
         * weather; NONE therefore changes nothing.
         */
        public static final PreviewOverrides NONE = new PreviewOverrides(-1.0, PreviewWeather.REAL);
    }

    public enum PreviewWeather implements StringRepresentable {
        /**
         * Written in lowercase in data, as the names passed here.
         */
        REAL("real"), CLEAR("clear"), RAIN("rain"), THUNDER("thunder");

        public final String name;

        PreviewWeather(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() { return name; }
    }
}
