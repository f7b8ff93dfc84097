// Stand-in for Minecraft, which no registry serves: textures by id; an id not registered gets a texture of its own, as vanilla loads one.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, AbstractTexture::new);
    }
}
