// Stand-in for Minecraft, which no registry serves: the client's player. The host's part sets its position and effects.
package net.minecraft.client.player;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    public Vec3 position = new Vec3(0, 64, 0);
    public final Set<Holder<MobEffect>> effects = new HashSet<>();

    public Vec3 position() {
        return position;
    }

    public double getY() {
        return position.y;
    }

    /** The block under the player's feet. */
    public BlockPos getOnPos() {
        // Floors the point 0.2 below the feet, so y 64.0 gives 63; vanilla first uses the block it
        // found supporting the player.
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y - 0.2), (int) Math.floor(position.z));
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.contains(effect);
    }
}
