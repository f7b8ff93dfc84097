// Stand-in for Minecraft, which no registry serves: a status effect.
package net.minecraft.world.effect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class MobEffect {
    /** An effect by its id in {@link BuiltInRegistries#MOB_EFFECT}; an unknown id is an error. */
    public static final Codec<Holder<MobEffect>> CODEC = Identifier.CODEC.comapFlatMap(id -> BuiltInRegistries.MOB_EFFECT.get(id)
                    .<DataResult<Holder<MobEffect>>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown registry key in mob_effect: " + id)),
            holder -> holder.unwrapKey().orElseThrow().identifier());
}
