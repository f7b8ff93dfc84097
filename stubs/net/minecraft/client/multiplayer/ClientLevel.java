// Stand-in for Minecraft, which no registry serves: the client's world, in one biome. The host's part sets its clocks and weather.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel extends Level {
    private final ResourceKey<Level> dimension;
    public Holder<Biome> biome;
    public long gameTime;
    public long clockTime;
    public float rainLevel;
    public float thunderLevel;

    public ClientLevel(ResourceKey<Level> dimension, Holder<Biome> biome) {
        this.dimension = dimension;
        this.biome = biome;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // Ignores pos, so every position gives the one biome; vanilla looks the biome up at that
        // position.
        return biome;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDefaultClockTime() {
        return clockTime;
    }

    /**
     * Ignores partialTick, as getThunderLevel does too; vanilla blends the previous and current
     * level by it.
     */
    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }
}
