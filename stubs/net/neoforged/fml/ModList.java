// Stand-in for the NeoForge loader, which no registry serves: the loaded mods, as the host's part declares them.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * NeoForge's ModList has no such method: there, isLoaded answers from the mods the loader
     * found, while here only ids passed to this count.
     */
    public void declareLoaded(String modId) {
        loaded.add(modId);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
