// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/** The spawn rules per entity type, as RegisterSpawnPlacementsEvent left them. */
public final class SpawnPlacements {
    /**
     * Starts with only zombie, skeleton and creeper, while the game registers every vanilla
     * spawnable mob, so other vanilla types fall back to no restrictions here.
     */
    private static final Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> DATA = new ConcurrentHashMap<>();

    static {
        // The game's own placements for the vanilla monsters the stand-in has: on the ground, in the dark, not peaceful.
        setPlacement(EntityType.ZOMBIE, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        setPlacement(EntityType.SKELETON, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        setPlacement(EntityType.CREEPER, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
    }

    private SpawnPlacements() {}

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> RegisterSpawnPlacementsEvent.Placement<T> getPlacement(EntityType<T> type) {
        return (RegisterSpawnPlacementsEvent.Placement<T>) DATA.get(type);
    }

    public static <T extends Entity> void setPlacement(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        DATA.put(type, new RegisterSpawnPlacementsEvent.Placement<>(placementType, heightmap, predicate));
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        RegisterSpawnPlacementsEvent.Placement<?> p = DATA.get(type);
        return p == null ? SpawnPlacementTypes.NO_RESTRICTIONS : p.type();
    }

    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
        return getPlacementType(type).isSpawnPositionOk(level, pos, type);
    }

    public static Heightmap.Types getHeightmapType(EntityType<?> type) {
        RegisterSpawnPlacementsEvent.Placement<?> p = DATA.get(type);
        return p == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : p.heightmap();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        RegisterSpawnPlacementsEvent.Placement p = DATA.get(type);
        // Only the predicate runs, while NeoForge also posts its spawn placement check event,
        // which can override the result.
        return p == null || p.predicate().test(type, level, reason, pos, random);
    }

    public static java.util.Set<EntityType<?>> registeredTypes() { return DATA.keySet(); }
}
