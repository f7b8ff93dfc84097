/*
 * Decodes the retired skybox object: a texture id, an integer gradation, a three-float rotation
 * and an optional dynamic rotation. The first three fields are required, so a missing one fails
 * the decode of the whole sky file. A missing dynamic_rotation just gives an empty Optional.
 */
package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * The retired single skybox of a sky, read from {@code skybox} and drawn through
 * {@link SkyBoxLayer#fromLegacy}.
 *
 * @param texture         the panorama texture, from {@code texture}
 * @param gradation       the sphere's rows, from {@code gradation}
 * @param rotation        the static rotation in degrees, from {@code rotation}
 * @param dynamicRotation the optional turning, from {@code dynamic_rotation}
 */
public record SkyBoxSetting(Identifier texture, int gradation, Vector3f rotation, Optional<Rotation> dynamicRotation) {
    public static final Codec<SkyBoxSetting> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("texture").forGetter(SkyBoxSetting::texture),
            Codec.INT.fieldOf("gradation").forGetter(SkyBoxSetting::gradation),
            SkyObject.VEC3F.fieldOf("rotation").forGetter(SkyBoxSetting::rotation),
            Rotation.CODEC.optionalFieldOf("dynamic_rotation").forGetter(SkyBoxSetting::dynamicRotation)
    ).apply(instance, SkyBoxSetting::new));
}
