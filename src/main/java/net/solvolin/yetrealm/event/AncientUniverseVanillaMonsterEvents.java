/*
 * Stops natural spawns of vanilla monster-category mobs in the ancient universe dimension by
 * failing their position check. Spawn eggs, commands, events and dispensers are exempt. The
 * handler has the lowest priority, so its FAIL is set after every other listener has run and
 * replaces their result.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class AncientUniverseVanillaMonsterEvents {
    private static final String MINECRAFT_NAMESPACE = "minecraft";

    private AncientUniverseVanillaMonsterEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobPositionCheck(MobSpawnEvent.PositionCheck event) {
        // The cheapest test runs first, so exempt spawn types return before any level or registry
        // lookup.
        if (isExplicitPlayerSpawn(event.getSpawnType())) {
            return;
        }
        // The event gives a level accessor; its getLevel call supplies the ServerLevel needed to
        // read the dimension.
        if (!(event.getLevel().getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!ModDimensions.ANCIENT_UNIVERSE_KEY.equals(level.dimension())) {
            return;
        }
        if (isVanillaMonster(event.getEntity().getType())) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    private static boolean isExplicitPlayerSpawn(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.SPAWN_EGG
                || spawnType == MobSpawnType.COMMAND
                || spawnType == MobSpawnType.EVENT
                || spawnType == MobSpawnType.DISPENSER;
    }

    private static boolean isVanillaMonster(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Both conditions must hold: modded monsters and vanilla mobs outside the monster category
        // still spawn normally.
        return type.getCategory() == MobCategory.MONSTER && MINECRAFT_NAMESPACE.equals(id.getNamespace());
    }
}
