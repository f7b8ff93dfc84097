/*
 * Decodes one sky file: a required dimension key, an optional legacy skybox, and a layers list
 * that defaults to empty when absent. renderLayers turns both into the one list the renderer
 * draws, converting the legacy skybox into a layer and placing it ahead of the file's own layers.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;

/**
 * One sky file: the dimension it is drawn in and its layers.
 *
 * @param dimension the dimension, from {@code dimension}
 * @param skybox    the retired single skybox, from {@code skybox}
 * @param layers    the layers, from {@code layers}
 */
public record SkyProperties(ResourceKey<Level> dimension, Optional<SkyBoxSetting> skybox, List<SkyBoxLayer> layers) {
    public static final Codec<SkyProperties> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(SkyProperties::dimension),
            SkyBoxSetting.CODEC.optionalFieldOf("skybox").forGetter(SkyProperties::skybox),
            SkyBoxLayer.CODEC.listOf().optionalFieldOf("layers", List.of()).forGetter(SkyProperties::layers)
    ).apply(instance, SkyProperties::new));

    /** The layers to draw: the legacy skybox first, then {@code layers} in file order. */
    public List<SkyBoxLayer> renderLayers() {
        // A new mutable list on every call. A file with only a skybox yields one layer, and a file
        // with neither a skybox nor layers yields an empty list.
        List<SkyBoxLayer> all = new ArrayList<>();
        skybox.ifPresent(setting -> all.add(SkyBoxLayer.fromLegacy(setting)));
        all.addAll(layers);
        return all;
    }

    /** The conditions under which a part of the sky is drawn; here, the codec of a height range. */
    public static final class RenderCondition {

        /** A range written as {@code [min, max]}. */
        public static final Codec<Vec2> VEC2 = Codec.FLOAT.listOf(2, 2).xmap(list -> new Vec2(list.get(0), list.get(1)), vec -> List.of(vec.x, vec.y));

        private RenderCondition() {
        }
    }
}
