// Stand-in for Minecraft, which no registry serves: a world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public abstract class Level {
    public abstract ResourceKey<Level> dimension();

    public abstract Holder<Biome> getBiome(BlockPos pos);
}
