// Stand-in for Minecraft, which no registry serves: a listener that the resource reload runs; synchronous here.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
