package architectury_inject_sky_aesthetics_common_3086cac187934f81bf80dcd874431f67_b4e7f65f7c82acc2fc5056262e9151c7da067290f920e5750c19fd52f7f7f0fcsky_aestheticscommon220devjar;

/**
 * Injected Architectury platform class.
 */
public final class PlatformMethods {
    /**
     * @return the current platform name
     */
    public static String getCurrentTarget() {
        // Fixed value: this build always reports "neoforge" as its current platform.
        return "neoforge";
    }
}
