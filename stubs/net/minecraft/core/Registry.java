// Stand-in for Minecraft, which no registry serves: a registry of entries by id.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Entries by id, each held by a reference that knows its key. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(Identifier id, T value) {
        // Every entry gets an empty tag set, so is(tag) is false for all of them; vanilla binds
        // tags from data.
        Holder.Reference<T> reference = new Holder.Reference<>(ResourceKey.create(key, id), value, Set.of());
        entries.put(id, reference);
        return reference;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(entries.get(id));
    }
}
