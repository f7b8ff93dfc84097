package fr.zalralia.sky_aesthetics.client.settings;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * The texture(s) a layer maps onto its sky object: exactly one of a single panorama
 * texture or a {@link Cubemap} of six textures, one per face.
 */
public record SkyTexture(Optional<Identifier> panorama, Optional<Cubemap> cubemap) {

    /**
     * Decodes a bare identifier as a panorama and an object as a cubemap. Encoding prefers the
     * cubemap and throws if neither is present.
     */
    public static final Codec<SkyTexture> CODEC = Codec
            .either(Identifier.CODEC, Cubemap.CODEC)
            .xmap(either -> either.map(SkyTexture::panorama, SkyTexture::cubemap),
                    texture -> texture.cubemap().<Either<Identifier, Cubemap>>map(Either::right)
                            .orElseGet(() -> Either.left(texture.panorama().orElseThrow())));

    /**
     * These factories set exactly one of the two fields, as the codec and all() expect.
     */
    public static SkyTexture panorama(Identifier id) { return new SkyTexture(Optional.of(id), Optional.empty()); }
    public static SkyTexture cubemap(Cubemap cubemap) { return new SkyTexture(Optional.empty(), Optional.of(cubemap)); }

    /** True when the reference's path ends in {@code .png}, naming a texture file directly. */
    public static boolean isStandalone(Identifier id) {
        return id.getPath().endsWith(".png");
    }

    /** Every texture referenced: the six cubemap faces, or the single panorama. */
    public List<Identifier> all() {
        // Throws when neither a cubemap nor a panorama is set.
        return cubemap.<List<Identifier>>map(Cubemap::faces).orElseGet(() -> List.of(panorama.orElseThrow()));
    }

    public record Cubemap(Identifier up, Identifier down, Identifier north, Identifier south, Identifier east, Identifier west) {
        public static final Codec<Cubemap> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("up").forGetter(Cubemap::up),
                Identifier.CODEC.fieldOf("down").forGetter(Cubemap::down),
                Identifier.CODEC.fieldOf("north").forGetter(Cubemap::north),
                Identifier.CODEC.fieldOf("south").forGetter(Cubemap::south),
                Identifier.CODEC.fieldOf("east").forGetter(Cubemap::east),
                Identifier.CODEC.fieldOf("west").forGetter(Cubemap::west)
        ).apply(instance, Cubemap::new));

        /**
         * Face order is up, down, north, south, east, west, matching the Face enum; keep both in
         * step.
         */
        public List<Identifier> faces() { return List.of(up, down, north, south, east, west); }
    }

    public enum Face {
        UP, DOWN, NORTH, SOUTH, EAST, WEST
    }
}
