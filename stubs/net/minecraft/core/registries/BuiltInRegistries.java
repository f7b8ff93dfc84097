// Stand-in for Minecraft, which no registry serves: the built-in registries, with a few vanilla effects.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public final class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);

    static {
        // Only these three effects exist, so any other vanilla effect id fails to decode through
        // MobEffect.CODEC.
        for (String effect : new String[]{"night_vision", "blindness", "darkness"})
            MOB_EFFECT.register(Identifier.withDefaultNamespace(effect), new MobEffect());
    }

    private BuiltInRegistries() {
    }
}
