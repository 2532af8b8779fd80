// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.packs.resources;

/**
 * A listener run when data packs are (re)loaded. The host prepares off-thread and applies on the
 * game thread; the stand-in runs both steps in order, at once, in {@link #onResourceManagerReload}.
 */
public interface PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
