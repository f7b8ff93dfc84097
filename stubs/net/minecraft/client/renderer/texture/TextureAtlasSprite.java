// Stand-in for Minecraft, which no registry serves: a sprite's bounds in its atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(float u0, float u1, float v0, float v1) {
    public float getU(float delta) {
        return u0 + (u1 - u0) * delta;
    }

    public float getV(float delta) {
        return v0 + (v1 - v0) * delta;
    }
}
