// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** The loaded data packs, seen as one tree of files keyed <namespace>:<path>. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Every file under data/<namespace>/<path>/ (recursively) whose id passes the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
