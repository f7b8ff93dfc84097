// Stand-in for Minecraft, which no registry serves: a texture on the device; it holds no pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.resources.Identifier;

public class AbstractTexture {
    private final GpuTextureView textureView;

    public AbstractTexture(Identifier location) {
        this.textureView = new GpuTextureView(location.toString());
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }
}
