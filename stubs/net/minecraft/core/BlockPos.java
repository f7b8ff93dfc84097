// Stand-in for Minecraft, which no registry serves: a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
