// Stand-in for the NeoForge loader, which no registry serves: the physical side.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
