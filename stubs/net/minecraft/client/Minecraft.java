// Stand-in for Minecraft, which no registry serves: the client. The host's part sets its level, player and frame time.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    /**
     * This default always gives partial tick 0, whatever the argument; vanilla's tracker gives the
     * frame's real fraction of the tick.
     */
    public DeltaTracker deltaTracker = runsNormally -> 0.0F;
    private final RenderTarget mainRenderTarget = new RenderTarget("Main");
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
