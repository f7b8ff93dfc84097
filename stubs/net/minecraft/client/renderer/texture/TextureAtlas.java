// Stand-in for Minecraft, which no registry serves: an atlas of sprites. The host's part adds the sprites with their bounds.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    /** What an unknown sprite gives, as vanilla's missing sprite does. */
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(0, 0, 0, 0);
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final GpuSampler sampler = new GpuSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, FilterMode.NEAREST, FilterMode.NEAREST, false);

    public TextureAtlas(Identifier location) {
        super(location);
    }

    public void addSprite(Identifier id, TextureAtlasSprite sprite) {
        sprites.put(id, sprite);
    }

    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.getOrDefault(id, MISSING);
    }

    public GpuSampler getSampler() {
        return sampler;
    }
}
