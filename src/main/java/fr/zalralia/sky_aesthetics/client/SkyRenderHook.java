/*
 * Bridges the vanilla sky pass and the mod's skybox renderer through static state. begin looks up
 * the level's sky in SkiesRegistry, rebuilds the renderer only when that sky object changes, and
 * prepares it with a clock captured from the render state. drawSlot and visibility then both use
 * that one renderer, so within a frame they have to follow begin. With no sky they draw nothing
 * and report every vanilla part as fully visible.
 */
package fr.zalralia.sky_aesthetics.client;

import fr.zalralia.sky_aesthetics.client.compat.IrisCompat;
import fr.zalralia.sky_aesthetics.client.data.SkiesRegistry;
import fr.zalralia.sky_aesthetics.client.settings.SkyBoxLayer;
import fr.zalralia.sky_aesthetics.client.settings.SkyProperties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/**
 * The custom sky's part of the vanilla sky pass: {@link #begin} at its start, {@link #drawSlot} at each slot,
 * and {@link #visibility} for each vanilla part that it draws.
 */
public class SkyRenderHook {

    /** Where vanilla's celestials atlas is registered in the texture manager. */
    private static final Identifier CELESTIALS_ATLAS = Identifier.withDefaultNamespace("textures/atlas/celestials.png");

    /**
     * Compared by reference, so a reload that yields new SkyProperties objects forces a rebuild on
     * the next begin, even for an unchanged file.
     */
    private static SkyProperties currentSky;
    private static SkyboxRenderer renderer;

    /**
     * Picks the sky of the level's dimension, rebuilding the renderer when it changed, and prepares it for
     * this frame.
     *
     * @return whether a custom sky is drawn this frame
     */
    public static boolean begin(SkyRenderState state) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Null either when there is no level or when no sky file names the level's dimension; both
        // lead to no renderer.
        SkyProperties sky = level == null ? null : SkiesRegistry.getSky(level.dimension()).orElse(null);
        if (sky != currentSky) {
            // The old renderer is closed before it is replaced, so its buffers are released; the
            // test checks that the overworld's buffers are closed once the end's sky is picked.
            if (renderer != null) renderer.close();
            renderer = sky == null ? null
                    : new SkyboxRenderer(sky.renderLayers(), (TextureAtlas) minecraft.getTextureManager().getTexture(CELESTIALS_ATLAS));
            currentSky = sky;
        }
        if (renderer == null) return false;
        // The clock is captured fresh from this frame's state before the emptiness check, so fades
        // and animations advance even on a frame that ends up drawing nothing.
        renderer.prepare(SkyClock.capture(state));
        return !renderer.isEmpty();
    }

    /** Draws the layers of one slot, with Iris's phase cleared around them. */
    public static void drawSlot(SkyBoxLayer.Slot slot) {
        if (renderer == null) return;
        // The phase is restored in finally, so Iris gets back the phase it had even when a draw
        // throws.
        Object phase = IrisCompat.clearPhase();
        try {
            renderer.draw(slot, 1f);
        } finally {
            IrisCompat.restorePhase(phase);
        }
    }

    /** How much of a vanilla part stays visible, 0 to 1. */
    public static float visibility(SkyBoxLayer.HidePart part) {
        // A hide factor of 0.75 leaves 0.25 of the part visible; with no renderer every part stays
        // at 1.
        return renderer == null ? 1f : 1f - renderer.hideFactor(part);
    }
}
