// Stand-in for Minecraft, which no registry serves: maps resource files of one folder to ids.
package net.minecraft.resources;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

/** Lists {@code <prefix>/...<extension>} files and names each by its path inside the prefix. */
public record FileToIdConverter(String prefix, String extension) {
    public static FileToIdConverter json(String prefix) {
        return new FileToIdConverter(prefix, ".json");
    }

    public Map<Identifier, Path> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
