/*
 * Sets up each server's world difficulty settings before it starts and clears them once it stops.
 * Settings are read from the world folder unless a pending creation entry exists under the
 * folder's name. In that case the pending settings replace what was read and are written to disk.
 * The chosen settings are cached for the server, and the world seed is handed to
 * AncientTerrainDamage. Each mob joining a server-side level then receives the world mode's mob
 * defaults.
 */
package net.solvolin.yetrealm.event;

import java.nio.file.Path;

import net.solvolin.yetrealm.world.WorldDifficultyRuntime;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class WorldDifficultyEvents {

    private WorldDifficultyEvents() {
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();
        Path worldRoot = server.getWorldPath(LevelResource.ROOT).normalize();
        // The folder name is the key into the pending creations, and it is empty when the root
        // path has no file name.
        String folderName = worldRoot.getFileName() != null ? worldRoot.getFileName().toString() : "";

        WorldDifficultySettings settings = WorldDifficultyStorage.readWorldSettings(worldRoot);
        // remove consumes a pending entry, so only the first start of that folder applies it.
        WorldDifficultyRuntime.PendingCreation pending = WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.remove(folderName);
        if (pending != null) {
            settings = pending.settings().copy();
            WorldDifficultyStorage.writeWorldSettings(worldRoot, settings);
        }

        WorldDifficultyStorage.cacheServerWorldSettings(server, settings);
        // Abysses, fissures and surface fields follow this world's seed; the caches start empty.
        AncientTerrainDamage.setActiveWorldSeed(server.getWorldData().worldGenOptions().seed());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        WorldDifficultyStorage.clearServerWorldSettings(event.getServer());
        AncientTerrainDamage.clearActiveWorldSeed();
    }

    /**
     * LOWEST priority runs this after handlers at higher priorities. loadedFromDisk is passed on
     * so that mobs reloaded from disk can be told apart from newly added ones.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        WorldDifficultyStorage.applyWorldModeMobDefaults(mob, event.loadedFromDisk());
    }
}
