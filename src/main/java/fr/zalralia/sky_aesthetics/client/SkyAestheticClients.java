/*
 * Sets up the client side: init registers the render pipelines and then Iris compatibility, and
 * onAddReloadListenerEvent gives the caller's registrar two resource reload listeners, one for
 * constellations and one for skies, each keyed by an identifier in the mod's namespace.
 */
package fr.zalralia.sky_aesthetics.client;

import fr.zalralia.SkyAesthetics;
import fr.zalralia.sky_aesthetics.client.compat.IrisCompat;
import fr.zalralia.sky_aesthetics.client.data.ConstellationsData;
import fr.zalralia.sky_aesthetics.client.data.SkiesRegistry;
import fr.zalralia.sky_aesthetics.client.registry.RenderPipelineRegistry;

import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public class SkyAestheticClients {

    public static void init() {
        RenderPipelineRegistry.init();
        IrisCompat.init();
    }

    public static void onAddReloadListenerEvent(BiConsumer<Identifier, PreparableReloadListener> registry) {
        // Each call creates new listener instances rather than reusing shared ones.
        registry.accept(Identifier.fromNamespaceAndPath(SkyAesthetics.MOD_ID, "constellation"), new ConstellationsData());
        registry.accept(Identifier.fromNamespaceAndPath(SkyAesthetics.MOD_ID, "sky_aesthetics"), new SkiesRegistry());
    }

}
