// Stand-in for Minecraft, which no registry serves: a biome.
package net.minecraft.world.level.biome;

/**
 * An empty class here, unlike Minecraft's Biome, which holds climate and effect settings.
 */
public class Biome {
}
