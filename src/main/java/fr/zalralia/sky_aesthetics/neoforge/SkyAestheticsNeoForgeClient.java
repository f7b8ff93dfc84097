/*
 * Wires the mod into NeoForge's mod bus. Client setup calls SkyAestheticClients.init, and the
 * reload-listener event hands the mod a callback through which each of its listeners is added. The
 * constructor only registers these; nothing runs until the loader posts the events.
 */
package fr.zalralia.sky_aesthetics.neoforge;

import fr.zalralia.SkyAesthetics;
import fr.zalralia.sky_aesthetics.client.SkyAestheticClients;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

/**
 * The NeoForge client entry, constructed by the loader with the mod's event bus.
 */
@Mod(value = SkyAesthetics.MOD_ID, dist = Dist.CLIENT)
public class SkyAestheticsNeoForgeClient {

    public SkyAestheticsNeoForgeClient(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> SkyAestheticClients.init());
        modBus.addListener(AddClientReloadListenersEvent.class,
                event -> SkyAestheticClients.onAddReloadListenerEvent(event::addListener));
    }
}
