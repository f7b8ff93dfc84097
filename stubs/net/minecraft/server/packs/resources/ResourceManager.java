// Stand-in for Minecraft, which no registry serves: the resources of some resource-pack folders, each holding assets/<namespace>/...
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final List<Path> packs;

    /** The packs, from the bottom one to the top one, whose files win. */
    public ResourceManager(List<Path> packs) {
        this.packs = packs;
    }

    /** The files under {@code <folder>} in every namespace whose ids pass the filter, by id. */
    public Map<Identifier, Path> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Path> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
        for (Path pack : packs) {
            // A pack without an assets folder stops the whole listing with an
            // UncheckedIOException; in vanilla such a pack just adds nothing.
            try (Stream<Path> namespaces = Files.list(pack.resolve("assets"))) {
                for (Path namespace : namespaces.toList()) {
                    Path root = namespace.resolve(folder);
                    if (!Files.isDirectory(root)) continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile).forEach(file -> {
                            String path = folder + "/" + root.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.tryParse(namespace.getFileName() + ":" + path);
                            if (id != null && filter.test(id)) found.put(id, file);
                        });
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
