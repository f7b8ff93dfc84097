/*
 * Answers whether a mod is loaded by switching on the name of the build target. Only neoforge is
 * handled, by asking NeoForge's mod list; any other target throws IllegalStateException naming it.
 */
package fr.zalralia.sky_aesthetics.helper;

import architectury_inject_sky_aesthetics_common_3086cac187934f81bf80dcd874431f67_b4e7f65f7c82acc2fc5056262e9151c7da067290f920e5750c19fd52f7f7f0fcsky_aestheticscommon220devjar.PlatformMethods;

import net.neoforged.fml.ModList;

/** Asks the platform that the build targets about the running game. */
public class PlatformHelper {

    /** Whether the mod with this id is loaded, from the platform's mod list. */
    public static boolean isModLoaded(String modId) {
        return switch (PlatformMethods.getCurrentTarget()) {
            case "neoforge" -> ModList.get().isLoaded(modId);
            default -> throw new IllegalStateException("Unsupported platform " + PlatformMethods.getCurrentTarget());
        };
    }
}
