// Stand-in for Minecraft, which no registry serves: the base of JSON data listeners.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Decodes every JSON file that the converter lists and hands the values by id to {@link #apply}; a file that fails is logged and skipped. */
public abstract class SimpleJsonResourceReloadListener<T> implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    /**
     * Reading every file and calling apply happen in one call on the caller's thread, whereas
     * Minecraft reads the files in a background prepare step and applies them later on the main
     * thread.
     */
    @Override
    public void reload(ResourceManager manager) {
        Map<Identifier, T> values = new HashMap<>();
        for (Map.Entry<Identifier, Path> entry : lister.listMatchingResources(manager).entrySet()) {
            Identifier id = lister.fileToId(entry.getKey());
            try (Reader reader = Files.newBufferedReader(entry.getValue())) {
                JsonElement json = JsonParser.parseReader(reader);
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
                result.result().ifPresent(value -> values.put(id, value));
                result.error().ifPresent(error -> LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, entry.getKey(), error.message()));
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Couldn't parse data file '{}' from '{}'", id, entry.getKey(), e);
            }
        }
        apply(values, manager);
    }

    protected abstract void apply(Map<Identifier, T> values, ResourceManager manager);
}
