/*
 * Decides whether a mob may spawn at a block in the mod's dimensions, through static predicates
 * that take the spawn type and position. Most predicates let spawn eggs, commands, events and
 * dispensers through unchecked and refuse chunk-generation spawns. They then test the dimension,
 * the free space at the block, the biome and, for some types, whether a living mob of the same
 * class is already nearby. The marine predicates share one MarineContext, built by
 * computeMarineContext from a water-surface scan, a sea-floor scan, an abyss-site lookup and a
 * horizontal clearance probe; getMarineContext memoizes it per thread for the current level and
 * game tick. The astral predicates measure the position against asteroid and star specs computed
 * from grid cells.
 */
package net.solvolin.yetrealm.entity;

import java.util.HashMap;
import java.util.Map;

import net.solvolin.yetrealm.entity.custom.AshBeast;
import net.solvolin.yetrealm.entity.custom.AstralWorm;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.spawn.MarineSpawnSettings;
import net.solvolin.yetrealm.util.EntitySearchUtil;
import net.solvolin.yetrealm.worldgen.AncientCraterLocator;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AstralAsteroidUtil;
import net.solvolin.yetrealm.worldgen.VolcanoField;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class AncientSpawnRules {
    /**
     * Each spacing pair inflates the 1x1x1 box of the spawn block by that many blocks on every
     * side: horizontal on X and Z, vertical on Y. This pair makes a worm search box 257 wide and
     * 129 tall.
     */
    private static final double ASTRAL_WORM_HORIZONTAL_SPACING = 128.0D;
    private static final double ASTRAL_WORM_VERTICAL_SPACING = 64.0D;
    private static final double PHOTON_WATCHER_HORIZONTAL_SPACING = 72.0D;
    private static final double PHOTON_WATCHER_VERTICAL_SPACING = 40.0D;
    private static final double STARGAZER_HORIZONTAL_SPACING = 72.0D;
    private static final double STARGAZER_VERTICAL_SPACING = 44.0D;
    private static final double STARFLARE_SENTINEL_HORIZONTAL_SPACING = 30.0D;
    private static final double STARFLARE_SENTINEL_VERTICAL_SPACING = 18.0D;
    /**
     * The sentinel must sit outside the nearest star's ellipsoid grown by 6 blocks but inside the
     * same ellipsoid grown by 32 blocks.
     */
    private static final double STARFLARE_SENTINEL_MIN_STAR_CLEARANCE = 6.0D;
    private static final double STARFLARE_SENTINEL_MAX_STAR_CLEARANCE = 32.0D;
    /**
     * A goblin spawn must be at least this many blocks below the MOTION_BLOCKING_NO_LEAVES height
     * of its column.
     */
    private static final int CAVE_GOBLIN_MIN_DEPTH_BELOW_SURFACE = 12;
    /**
     * The ceiling search checks dy 0 through 14, so 15 blocks starting two above the spawn block.
     */
    private static final int CAVE_GOBLIN_CEILING_SCAN = 14;
    /**
     * This count includes the spawn column itself, so 5 of the 12 sampled neighbours must be open.
     */
    private static final int CAVE_GOBLIN_MIN_OPEN_AIR_COLUMNS = 6;
    /**
     * A natural placement succeeds when random.nextInt(2) returns 0, so one roll in two.
     */
    private static final int ASH_BEAST_NATURAL_SPAWN_CHANCE = 2;
    private static final double ASH_BEAST_HORIZONTAL_SPACING = 72.0D;
    private static final double ASH_BEAST_VERTICAL_SPACING = 32.0D;
    /**
     * Built once and reused for every caldera influence query.
     */
    private static final VolcanoField.Config ASH_BEAST_VOLCANO_CONFIG = VolcanoField.defaultConfig();
    /**
     * Offsets on X and Z: the four direct neighbours, the four axis cells two away and the four
     * diagonals. The early exits in hasEnoughOpenAirColumns are exact, so the order changes only
     * the speed, not the answer.
     */
    private static final int[][] CAVE_GOBLIN_AIR_COLUMN_SAMPLES = new int[][]{
        {1, 0},
        {-1, 0},
        {0, 1},
        {0, -1},
        {2, 0},
        {-2, 0},
        {0, 2},
        {0, -2},
        {1, 1},
        {1, -1},
        {-1, 1},
        {-1, -1}
    };
    /**
     * These are the four directions probed by horizontalWaterClearance; up and down are excluded.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = new Direction[]{
        Direction.NORTH,
        Direction.SOUTH,
        Direction.EAST,
        Direction.WEST
    };
    /**
     * When the per-tick map reaches this size it is emptied completely instead of evicting single
     * entries.
     */
    private static final int MARINE_CONTEXT_CACHE_LIMIT = 384;
    /**
     * One cache per thread, so the unsynchronized HashMap is never shared between threads.
     */
    private static final ThreadLocal<MarineContextTickCache> MARINE_CONTEXT_CACHE = ThreadLocal.withInitial(MarineContextTickCache::new);
    /**
     * Biome tag that Deinotherium and Megaloceros spawns must match.
     */
    private static final TagKey<Biome> ANCIENT_UNIVERSE_FOREST_BIOMES = TagKey.create(
        Registries.BIOME,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_forest_biomes")
    );

    private AncientSpawnRules() {
    }

    /**
     * A trilobite needs a marine context with at least 2 blocks of open water, and the spawn must
     * be at most 2 above the local floor and rest on solid, non-water ground. Example: with the
     * floor at y 40, y 42 passes the height test and y 43 fails.
     */
    public static boolean canSpawnTrilobite(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        MarineContext context = getMarineContext(level, pos, 2);
        if (context == null) {
            return false;
        }
        return pos.getY() <= context.localFloorY() + 2 && isSolidSeaFloor(level, pos.below());
    }

    /**
     * An ammonite spawns in open water with at least 3 blocks of depth, in the middle band between
     * 0.2 and 0.82 of the span above the marine floor. It also needs at least one clear water step
     * in each of the four directions.
     */
    public static boolean canSpawnAmmonite(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        MarineContext context = getMarineContext(level, pos, 3);
        if (context == null) {
            return false;
        }
        return context.band() >= 0.2D
            && context.band() <= 0.82D
            && context.openWaterDepth() >= 3
            && context.horizontalClearance() >= 1
            && context.distanceFromFloor() >= 1
            && context.distanceFromSurface() >= 1;
    }

    /**
     * A mosasaur spawns only in abyss interiors, in the DEEP or MID layer. Because
     * computeMarineContext files a distanceFromFloor of exactly 10 under FLOOR, a block 10 above
     * the floor still fails the layer test, so 11 is needed in practice. The band limits of 0.26
     * to 0.58 fall inside the DEEP (below 0.4) and MID (0.4 to below 0.6) ranges.
     */
    public static boolean canSpawnMosasaur(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        // minDepth 16 makes getMarineContext return null for columns shallower than 16 blocks.
        MarineContext context = getMarineContext(level, pos, 16);
        return context != null
            && context.abyss()
            && context.band() >= 0.26D
            && context.band() <= 0.58D
            && context.distanceFromFloor() >= 10
            && context.distanceFromSurface() >= 6
            && context.openWaterDepth() >= 16
            && context.horizontalClearance() >= 2
            && context.column() != null
            && context.column().normalizedDistance() <= 0.86D
            && (context.centralChannel() || context.horizontalClearance() >= 3)
            && (context.abyssLayer() == AbyssWaterLayer.MID || context.abyssLayer() == AbyssWaterLayer.DEEP);
    }

    /**
     * The test branches on whether the context is an abyss interior: outside the abyss only depth
     * and a wide band are required. Inside, the SHALLOW layer is required, which needs band at
     * least 0.6 and distanceFromFloor above 10, so the floor range below works out to 11 through
     * 22. The depth floor there is effectively 14.
     */
    public static boolean canSpawnDunkleosteus(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        MarineContext context = getMarineContext(level, pos, 4);
        // These shared guards apply to both branches below.
        if (context == null || context.horizontalClearance() < 1 || context.distanceFromSurface() < 1 || context.distanceFromFloor() < 1) {
            return false;
        }
        if (!context.abyss()) {
            return context.openWaterDepth() >= 4
                && context.band() >= 0.2D
                && context.band() <= 0.9D;
        }
        // Inside the abyss the spawn must also sit between 0.28 and 0.90 of the column's
        // normalized distance and have a terrace, a crystal anchor, shelf or route flags, or 3
        // blocks of clearance.
        return context.openWaterDepth() >= 8
            && context.band() >= 0.6D
            && context.band() <= 0.78D
            && context.distanceFromSurface() >= 5
            && context.openWaterDepth() >= 14
            && context.distanceFromFloor() >= 4
            && context.distanceFromFloor() <= 22
            && context.column() != null
            && context.column().normalizedDistance() >= 0.28D
            && context.column().normalizedDistance() <= 0.90D
            && (context.terraceZone()
            || context.crystalAnchor()
            || context.column().shelf()
            || context.column().route()
            || context.horizontalClearance() >= 3)
            && context.abyssLayer() == AbyssWaterLayer.SHALLOW;
    }

    /**
     * An anglerfish spawns only in abyss interiors, in the FLOOR layer, which means band at most
     * 0.2 or at most 10 blocks above the local floor. It also needs a cavity, a terrace, a crystal
     * anchor or to sit within 6 blocks of the floor.
     */
    public static boolean canSpawnAnglerfish(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        MarineContext context = getMarineContext(level, pos, 8);
        // The floor-distance clause accepts 2 to 10 blocks above the floor, or any height when the
        // band is 0.26 or lower.
        return context != null
            && context.abyss()
            && context.openWaterDepth() >= 8
            && context.horizontalClearance() >= 1
            && context.distanceFromSurface() >= 2
            && ((context.distanceFromFloor() >= 2 && context.distanceFromFloor() <= 10) || context.band() <= 0.26D)
            && (context.cavity() || context.terraceZone() || context.crystalAnchor() || context.distanceFromFloor() <= 6)
            && context.abyssLayer() == AbyssWaterLayer.FLOOR;
    }

    /**
     * Placement test for the mod's marine spawner, with no spawn-reason gates. The context's abyss
     * flag must equal the zone's. Each listed type then requires its own zone plus looser limits
     * than its natural-spawn predicate. Types not listed pass once a context exists at the zone's
     * depth.
     */
    public static boolean canSpawnFromMarineSpawner(EntityType<?> type, ServerLevelAccessor level, BlockPos pos, MarineSpawnSettings.MarineSpawnZone zone) {
        // Abyss zones ask for at least 6 blocks of open water and the others for 2; the same
        // number returns at the end of the method.
        MarineContext context = getMarineContext(level, pos, zone.abyss() ? 6 : 2);
        if (context == null || context.abyss() != zone.abyss()) {
            return false;
        }
        if (type == ModEntities.MOSASAUR.get()) {
            return zone == MarineSpawnSettings.MarineSpawnZone.ABYSS_MID_DEEP
                && context.openWaterDepth() >= 16
                && context.distanceFromFloor() >= 8
                && context.distanceFromSurface() >= 6
                && context.horizontalClearance() >= 2
                && context.column() != null
                && context.column().normalizedDistance() <= 0.88D
                && (context.abyssLayer() == AbyssWaterLayer.MID || context.abyssLayer() == AbyssWaterLayer.DEEP);
        }
        if (type == ModEntities.ANGLERFISH.get()) {
            return zone == MarineSpawnSettings.MarineSpawnZone.ABYSS_FLOOR
                && context.openWaterDepth() >= 6
                && context.distanceFromSurface() >= 2
                && (context.distanceFromFloor() <= 12 || context.band() <= 0.32D);
        }
        if (type == ModEntities.TRILOBITE_BRUTE.get()) {
            return zone == MarineSpawnSettings.MarineSpawnZone.ANCIENT_OCEAN_FLOOR
                && context.distanceFromFloor() <= 2
                && isSolidSeaFloor(level, pos.below());
        }
        if (type == ModEntities.AMMONITE_BEHEMOTH.get()) {
            return zone == MarineSpawnSettings.MarineSpawnZone.ANCIENT_OCEAN_MID
                && context.openWaterDepth() >= 3
                && context.band() >= 0.16D
                && context.band() <= 0.88D
                && context.distanceFromFloor() >= 1
                && context.distanceFromSurface() >= 1;
        }
        // Dunkleosteus is accepted in two zones: the ancient deep ocean with broad limits, or the
        // abyss shallows with the SHALLOW layer required.
        if (type == ModEntities.DUNKLEOSTEUS.get()) {
            if (zone == MarineSpawnSettings.MarineSpawnZone.ANCIENT_OCEAN_DEEP) {
                return context.openWaterDepth() >= 4
                    && context.band() >= 0.2D
                    && context.band() <= 0.92D
                    && context.distanceFromFloor() >= 1
                    && context.distanceFromSurface() >= 1
                    && context.horizontalClearance() >= 1;
            }
            return zone == MarineSpawnSettings.MarineSpawnZone.ABYSS_SHALLOW
                && context.openWaterDepth() >= 10
                && context.band() >= 0.56D
                && context.band() <= 0.84D
                && context.distanceFromFloor() >= 4
                && context.distanceFromSurface() >= 4
                && context.horizontalClearance() >= 1
                && context.column() != null
                && context.column().normalizedDistance() <= 0.92D
                && context.abyssLayer() == AbyssWaterLayer.SHALLOW;
        }
        return context.openWaterDepth() >= (zone.abyss() ? 6 : 2);
    }

    /**
     * An ogre needs air at the feet and head, ground that blocks motion, and a biome that is a
     * land biome and not an ocean biome, all inside the Ancient Universe dimension.
     */
    public static boolean canSpawnAncientOgre(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        // One mutable cursor is moved through the feet, head and ground blocks to avoid allocating
        // a new position for each check.
        BlockPos.MutableBlockPos cursor = pos.mutable();
        BlockState feet = level.getBlockState(cursor);
        if (!feet.isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() + 1, pos.getZ());
        BlockState head = level.getBlockState(cursor);
        if (!head.isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() - 1, pos.getZ());
        BlockState ground = level.getBlockState(cursor);
        if (!ground.blocksMotion()) {
            return false;
        }
        Holder<Biome> biome = level.getBiome(pos);
        return AncientTerrainDamage.isLandBiome(biome) && !AncientTerrainDamage.isOceanBiome(biome);
    }

    /**
     * A cave goblin needs two air blocks over solid ground at least 12 blocks below the heightmap
     * surface, in a land biome that is not ocean, under a sturdy ceiling with enough open
     * neighbouring columns. The cheap block tests run before the heightmap and biome lookups, and
     * the scans come last.
     */
    public static boolean canSpawnCaveGoblin(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasMeteorStalkerSpawnSpace(level, pos)) {
            return false;
        }
        int surfaceY = level.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        // Example: with the surface height at 80, only spawns at y 68 or lower get past this
        // check.
        if (pos.getY() > surfaceY - CAVE_GOBLIN_MIN_DEPTH_BELOW_SURFACE) {
            return false;
        }
        Holder<Biome> biome = level.getBiome(pos);
        if (!AncientTerrainDamage.isLandBiome(biome) || AncientTerrainDamage.isOceanBiome(biome)) {
            return false;
        }
        return isCaveGoblinCave(level, pos);
    }

    /**
     * A Deinotherium needs 4 blocks of collision-free headroom over dry solid ground, in a biome
     * tagged as an Ancient Universe forest.
     */
    public static boolean canSpawnDeinotherium(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasLargeForestAnimalSpawnSpace(level, pos, 4)) {
            return false;
        }
        return level.getBiome(pos).is(ANCIENT_UNIVERSE_FOREST_BIOMES);
    }

    /**
     * Same test as Deinotherium but with 3 blocks of headroom.
     */
    public static boolean canSpawnMegaloceros(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasLargeForestAnimalSpawnSpace(level, pos, 3)) {
            return false;
        }
        return level.getBiome(pos).is(ANCIENT_UNIVERSE_FOREST_BIOMES);
    }

    /**
     * Vanilla animals in the Ancient Universe: turtles need an ocean biome and every other type a
     * land biome. Both also need two air blocks over dry, motion-blocking ground away from the
     * build limits.
     */
    public static boolean canSpawnAncientVanillaAnimal(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        Holder<Biome> biome = level.getBiome(pos);
        boolean suitableBiome = type == EntityType.TURTLE
            ? AncientTerrainDamage.isOceanBiome(biome)
            : AncientTerrainDamage.isLandBiome(biome);
        return suitableBiome && hasAncientVanillaAnimalSpawnSpace(level, pos);
    }

    /**
     * In the Astral dimension the stalker uses the astral predator test, 6 to 32 blocks above the
     * nearest asteroid's estimated surface, and this path runs before any other check. In the
     * Ancient Universe it needs ground space, a dry, unfrozen land surface outside mega fissures,
     * and an influencing crater at its column. No chunk-generation refusal happens here.
     */
    public static boolean canSpawnMeteorStalker(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (isAstral(level)) {
            return canSpawnAstralPredator(level, pos, 6, 32);
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasMeteorStalkerSpawnSpace(level, pos)) {
            return false;
        }
        // The biome is taken at the column's surface rather than at pos, so a stalker under an
        // overhang is judged by the terrain above it.
        Holder<Biome> surfaceBiome = AncientTerrainDamage.surfaceBiome(level, pos.getX(), pos.getZ());
        if (!isMeteorStalkerCraterSurface(level, pos, surfaceBiome) || AncientTerrainDamage.isFrozenBiome(surfaceBiome)) {
            return false;
        }
        return AncientCraterLocator.findNearestInfluencingCrater(level, pos.getX(), pos.getZ()) != null;
    }

    /**
     * Guardian placement has no spawn-reason argument, so nothing bypasses the dimension, space,
     * surface and crater checks.
     */
    public static boolean canSpawnMeteorStalkerGuardian(ServerLevelAccessor level, BlockPos pos) {
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasMeteorStalkerSpawnSpace(level, pos)) {
            return false;
        }
        if (!isMeteorStalkerCraterSurface(level, pos)) {
            return false;
        }
        return AncientCraterLocator.findNearestInfluencingCrater(level, pos.getX(), pos.getZ()) != null;
    }

    /**
     * Variant that keeps guardians within guardRadius of a given centre, comparing block centres
     * on X and Z only. A radius of zero or less falls back to requiring an influencing crater.
     * Example: centre (0,0), pos (3,y,4), radius 5 gives dx 3 and dz 4, so 25 <= 25 passes.
     */
    public static boolean canSpawnMeteorStalkerGuardian(
        ServerLevelAccessor level,
        BlockPos pos,
        int centerX,
        int centerZ,
        double guardRadius
    ) {
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasMeteorStalkerSpawnSpace(level, pos)) {
            return false;
        }
        if (!isMeteorStalkerCraterSurface(level, pos)) {
            return false;
        }
        if (guardRadius <= 0.0D) {
            return AncientCraterLocator.findNearestInfluencingCrater(level, pos.getX(), pos.getZ()) != null;
        }
        double dx = pos.getX() + 0.5D - (centerX + 0.5D);
        double dz = pos.getZ() + 0.5D - (centerZ + 0.5D);
        return (dx * dx) + (dz * dz) <= guardRadius * guardRadius;
    }

    /**
     * Looks up the surface biome of the column and applies the full surface test.
     */
    private static boolean isMeteorStalkerCraterSurface(ServerLevelAccessor level, BlockPos pos) {
        return isMeteorStalkerCraterSurface(level, pos, AncientTerrainDamage.surfaceBiome(level, pos.getX(), pos.getZ()));
    }

    /**
     * The surface must be land, not ocean, not wet per isSurfaceWet, and outside a mega-fissure
     * region queried with the value 4.
     */
    private static boolean isMeteorStalkerCraterSurface(ServerLevelAccessor level, BlockPos pos, Holder<Biome> biome) {
        return AncientTerrainDamage.isLandBiome(biome)
            && !AncientTerrainDamage.isOceanBiome(biome)
            && !AncientTerrainDamage.isSurfaceWet(level, pos.getX(), pos.getZ())
            && !AncientTerrainDamage.isMegaFissureRegion(level, pos.getX(), pos.getZ(), 4);
    }

    /**
     * An astral worm needs the default astral air space (48 above the build floor, 32 below the
     * ceiling) and no living AstralWorm within 128 blocks horizontally or 64 vertically.
     * Chunk-generation spawns are not refused here.
     */
    public static boolean canSpawnAstralWorm(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (!hasAstralAirSpace(level, pos)) {
            return false;
        }
        AABB nearbyBounds = new AABB(pos).inflate(
            ASTRAL_WORM_HORIZONTAL_SPACING,
            ASTRAL_WORM_VERTICAL_SPACING,
            ASTRAL_WORM_HORIZONTAL_SPACING
        );
        return !EntitySearchUtil.hasEntity(level.getLevel(), AstralWorm.class, nearbyBounds, LivingEntity::isAlive);
    }

    /**
     * Same as the worm test, with a Photon Watcher spacing of 72 horizontally and 40 vertically.
     */
    public static boolean canSpawnPhotonWatcher(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (!hasAstralAirSpace(level, pos)) {
            return false;
        }
        AABB nearbyBounds = new AABB(pos).inflate(
            PHOTON_WATCHER_HORIZONTAL_SPACING,
            PHOTON_WATCHER_VERTICAL_SPACING,
            PHOTON_WATCHER_HORIZONTAL_SPACING
        );
        return !EntitySearchUtil.hasEntity(
            level.getLevel(),
            PhotonWatcher.class,
            nearbyBounds,
            LivingEntity::isAlive
        );
    }

    /**
     * Stargazers are refused for both natural and chunk-generation spawns, so only reasons not
     * listed in either gate reach the space test. At most one other living Stargazer may be inside
     * the box.
     */
    public static boolean canSpawnStargazer(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION) {
            return false;
        }
        if (!hasAstralAirSpace(level, pos)) {
            return false;
        }
        AABB nearbyBounds = new AABB(pos).inflate(
            STARGAZER_HORIZONTAL_SPACING,
            STARGAZER_VERTICAL_SPACING,
            STARGAZER_HORIZONTAL_SPACING
        );
        // Counting stops at 2, so the result is below 2 only when zero or one living Stargazer is
        // found.
        return EntitySearchUtil.countEntitiesUpTo(
            level.getLevel(),
            Stargazer.class,
            nearbyBounds,
            LivingEntity::isAlive,
            2
        ) < 2;
    }

    /**
     * A starflare sentinel needs air with 24-block margins at both build limits and a position
     * inside the halo of the nearest star. It also needs no living sentinel within 30 blocks
     * horizontally or 18 vertically.
     */
    public static boolean canSpawnStarflareSentinel(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (!hasAstralAirSpace(level, pos, 24, 24)) {
            return false;
        }
        // The star search uses the block's X and Z only; height enters later in the halo test.
        AstralAsteroidUtil.AsteroidSpec nearest = nearestAstralStar(pos.getX(), pos.getZ(), level.getMinBuildHeight(), level.getMaxBuildHeight());
        if (nearest == null || !isInStarflareSentinelHalo(nearest, pos)) {
            return false;
        }
        AABB nearbyBounds = new AABB(pos).inflate(
            STARFLARE_SENTINEL_HORIZONTAL_SPACING,
            STARFLARE_SENTINEL_VERTICAL_SPACING,
            STARFLARE_SENTINEL_HORIZONTAL_SPACING
        );
        return !EntitySearchUtil.hasEntity(
            level.getLevel(),
            StarflareSentinel.class,
            nearbyBounds,
            LivingEntity::isAlive
        );
    }

    /**
     * Finds the STAR-palette body whose horizontal circle edge is closest to (x, z), searching the
     * 3x3 block of 284-wide cells around the point. floorDiv keeps negative coordinates in the
     * right cell: x -1 falls in cell -1, not 0. The result is null when none of the nine clusters
     * holds a star.
     */
    private static AstralAsteroidUtil.AsteroidSpec nearestAstralStar(int x, int z, int minY, int maxY) {
        int cellX = Math.floorDiv(x, 284);
        int cellZ = Math.floorDiv(z, 284);
        AstralAsteroidUtil.AsteroidSpec best = null;
        double bestMetric = Double.MAX_VALUE;
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                AstralAsteroidUtil.ClusterSpec cluster = AstralAsteroidUtil.createClusterSpec(gx, gz, minY, maxY);
                for (AstralAsteroidUtil.AsteroidSpec body : cluster.bodies()) {
                    if (body.palette() != AstralAsteroidUtil.BodyPalette.STAR) {
                        continue;
                    }
                    double dx = x - body.centerX();
                    double dz = z - body.centerZ();
                    double centerDistance = Math.sqrt((dx * dx) + (dz * dz));
                    // Distance is measured from the body's horizontal radius and clamped at 0. A
                    // point inside several stars ties at 0, and the strict less-than keeps the
                    // first one found.
                    double surfaceDistance = Math.max(0.0D, centerDistance - body.horizontalRadius());
                    if (surfaceDistance < bestMetric) {
                        bestMetric = surfaceDistance;
                        best = body;
                    }
                }
            }
        }
        return best;
    }

    /**
     * The value is at least 1 outside the ellipsoid grown by the inner clearance and at most 1
     * inside the one grown by the outer clearance, so the position lies in the shell between them.
     */
    private static boolean isInStarflareSentinelHalo(AstralAsteroidUtil.AsteroidSpec star, BlockPos pos) {
        return ellipsoidDistance(star, pos, STARFLARE_SENTINEL_MIN_STAR_CLEARANCE) >= 1.0D
            && ellipsoidDistance(star, pos, STARFLARE_SENTINEL_MAX_STAR_CLEARANCE) <= 1.0D;
    }

    /**
     * Returns the normalized ellipsoid distance from the block centre to the star centre, with
     * each star radius grown by clearance: below 1 is inside, 1 is on the surface. Example: radii
     * 10, dx 20, dy and dz 0, clearance 6 gives 20/16 = 1.25, outside; clearance 32 gives 20/42 =
     * 0.48, inside.
     */
    private static double ellipsoidDistance(AstralAsteroidUtil.AsteroidSpec star, BlockPos pos, double clearance) {
        double dx = pos.getX() + 0.5D - star.centerX();
        double dy = pos.getY() + 0.5D - star.centerY();
        double dz = pos.getZ() + 0.5D - star.centerZ();
        // Clamping each radius to at least 1 keeps the divisions away from zero or negative radii.
        double radiusX = Math.max(1.0D, star.radiusX() + clearance);
        double radiusY = Math.max(1.0D, star.radiusY() + clearance);
        double radiusZ = Math.max(1.0D, star.radiusZ() + clearance);
        return Math.sqrt((dx * dx) / (radiusX * radiusX) + (dy * dy) / (radiusY * radiusY) + (dz * dz) / (radiusZ * radiusZ));
    }

    /**
     * Placement predicate that adds a one-in-two roll for natural spawns only. The roll is drawn
     * only after canSpawnAshBeast passes, because && short-circuits. Bypassed reasons such as
     * spawn eggs are never NATURAL, so they always pass.
     */
    public static boolean canPlaceAshBeast(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        return canSpawnAshBeast(type, level, reason, pos, random)
            && (reason != MobSpawnType.NATURAL || random.nextInt(ASH_BEAST_NATURAL_SPAWN_CHANCE) == 0);
    }

    /**
     * An ash beast needs solid ground with 3 air blocks above it, a volcanic spawn area, and no
     * living AshBeast within 72 blocks horizontally or 32 vertically.
     */
    public static boolean canSpawnAshBeast(
        EntityType<?> type,
        ServerLevelAccessor level,
        MobSpawnType reason,
        BlockPos pos,
        net.minecraft.util.RandomSource random
    ) {
        if (bypassSpawnChecks(reason)) {
            return true;
        }
        if (skipComplexChunkGenerationSpawn(reason)) {
            return false;
        }
        if (!isAncientUniverse(level)) {
            return false;
        }
        if (!hasTallGroundSpawnSpace(level, pos, 3)) {
            return false;
        }
        Holder<Biome> biome = level.getBiome(pos);
        if (!isAshBeastVolcanicSpawnArea(biome, pos)) {
            return false;
        }
        AABB nearbyBounds = new AABB(pos).inflate(
            ASH_BEAST_HORIZONTAL_SPACING,
            ASH_BEAST_VERTICAL_SPACING,
            ASH_BEAST_HORIZONTAL_SPACING
        );
        return !EntitySearchUtil.hasEntity(level.getLevel(), AshBeast.class, nearbyBounds, LivingEntity::isAlive);
    }

    /**
     * A volcanic biome is enough on its own. Any other land, non-ocean biome qualifies only where
     * the caldera influence for the column is active.
     */
    private static boolean isAshBeastVolcanicSpawnArea(Holder<Biome> biome, BlockPos pos) {
        if (VolcanoField.isVolcanicBiome(biome)) {
            return true;
        }
        return AncientTerrainDamage.isLandBiome(biome)
            && !AncientTerrainDamage.isOceanBiome(biome)
            && VolcanoField.calderaInfluenceAt(pos.getX(), pos.getZ(), ASH_BEAST_VOLCANO_CONFIG).active();
    }

    /**
     * Standalone marine column test: pos and the block above must hold water in the Ancient
     * Universe, with a surface reachable through water. The column passes when it reads as ocean,
     * or otherwise when it lies in an abyss site's INTERIOR zone.
     */
    private static boolean canSpawnMarine(ServerLevelAccessor level, BlockPos pos) {
        if (!isMarineSpawnDimension(level)) {
            return false;
        }
        if (!isMarineWaterColumn(level, pos)) {
            return false;
        }
        int surfaceY = findWaterSurfaceY(level, pos);
        if (surfaceY == Integer.MIN_VALUE) {
            return false;
        }
        if (isRuntimeOceanColumn(level, pos, surfaceY)) {
            return true;
        }
        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.locateAbyssSite(level, pos.getX(), pos.getZ());
        if (site == null) {
            return false;
        }
        AncientTerrainDamage.AbyssColumn column = AncientTerrainDamage.abyssColumn(site, pos.getX(), pos.getZ(), level.getMinBuildHeight());
        return column.zone() == AncientTerrainDamage.AbyssZone.INTERIOR;
    }

    /**
     * Waterlogged blocks are rejected even when they block motion, because their fluid state is
     * water.
     */
    private static boolean isSolidSeaFloor(ServerLevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.blocksMotion() && !state.getFluidState().is(FluidTags.WATER);
    }

    /**
     * Returns null when the dimension is wrong or pos and the block above are not both water.
     * Otherwise it looks up the context for this position and minDepth in the per-thread cache,
     * computing and storing it on a miss. minDepth is part of the key because the same block can
     * yield a context at one depth and null at another.
     */
    private static MarineContext getMarineContext(ServerLevelAccessor level, BlockPos pos, int minDepth) {
        if (!isMarineSpawnDimension(level) || !isMarineWaterColumn(level, pos)) {
            return null;
        }
        MarineContextTickCache cache = MARINE_CONTEXT_CACHE.get();
        // begin empties the cache whenever the level's identity hash or the game time differs from
        // the last call, so entries live for at most one tick of one level.
        cache.begin(System.identityHashCode(level.getLevel()), level.getLevel().getGameTime());
        MarineContextCacheKey key = new MarineContextCacheKey(pos.asLong(), minDepth);
        CachedMarineContext cached = cache.contexts.get(key);
        // A null context stored in its wrapper returns here too, so failed columns are not
        // recomputed within the tick.
        if (cached != null) {
            return cached.context();
        }
        MarineContext context = computeMarineContext(level, pos, minDepth);
        if (cache.contexts.size() >= MARINE_CONTEXT_CACHE_LIMIT) {
            cache.contexts.clear();
        }
        cache.contexts.put(key, new CachedMarineContext(context));
        return context;
    }

    /**
     * Builds the context: the water surface, the local floor under pos, and abyss data when an
     * abyss site covers the column. WALL zones and columns that are neither ocean nor abyss
     * interior give null. Depth and distances use the local floor, while the band is measured from
     * the basin floor inside the abyss.
     */
    private static MarineContext computeMarineContext(ServerLevelAccessor level, BlockPos pos, int minDepth) {
        int surfaceY = findWaterSurfaceY(level, pos);
        int localFloorY = findLocalSeaFloorY(level, pos);
        // Either scan fails when pos is not water or no solid floor lies below it.
        if (surfaceY == Integer.MIN_VALUE || localFloorY == Integer.MIN_VALUE) {
            return null;
        }
        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.locateAbyssSite(level, pos.getX(), pos.getZ());
        AncientTerrainDamage.AbyssColumn column = null;
        AncientTerrainDamage.AbyssDetailSample detail = null;
        int marineFloorY;
        if (site != null) {
            column = AncientTerrainDamage.abyssColumn(site, pos.getX(), pos.getZ(), level.getMinBuildHeight());
            if (column.zone() == AncientTerrainDamage.AbyssZone.INTERIOR) {
                detail = AncientTerrainDamage.sampleAbyssDetail(site, pos.getX(), pos.getZ(), level.getMinBuildHeight(), column);
                // Inside an abyss the band is measured from the basin floor rather than the block
                // found below pos.
                marineFloorY = column.basinFloorY();
            } else if (column.zone() == AncientTerrainDamage.AbyssZone.WALL) {
                return null;
            } else {
                marineFloorY = localFloorY;
            }
        } else {
            marineFloorY = localFloorY;
        }
        boolean abyssInterior = column != null && column.zone() == AncientTerrainDamage.AbyssZone.INTERIOR;
        if (!isRuntimeOceanColumn(level, pos, surfaceY) && !abyssInterior) {
            return null;
        }
        int openWaterDepth = surfaceY - localFloorY;
        // pos must lie strictly between the floor and the surface, so distanceFromFloor and
        // distanceFromSurface are both at least 1 whenever a context exists.
        if (openWaterDepth < minDepth || pos.getY() <= localFloorY || pos.getY() >= surfaceY) {
            return null;
        }
        // The span is at least 8 so shallow columns do not stretch the band. Example: marineFloorY
        // 20, surfaceY 60, pos y 44 gives a span of 40 and a band of 0.6.
        int waterSpan = Math.max(8, surfaceY - marineFloorY);
        double band = (pos.getY() - marineFloorY) / (double) waterSpan;
        int distanceFromFloor = pos.getY() - localFloorY;
        int distanceFromSurface = surfaceY - pos.getY();
        int horizontalClearance = horizontalWaterClearance(level, pos, 6);
        // A central channel means the column's normalized distance is at most 0.34 and it is
        // neither a route nor a shelf.
        boolean centralChannel = column != null
            && column.normalizedDistance() <= 0.34D
            && !column.route()
            && !column.shelf();
        boolean cavity = detail != null && detail.hasCavity();
        boolean terraceZone = detail != null && detail.terraceZone();
        boolean crystalAnchor = detail != null && detail.crystalAnchor();
        AbyssWaterLayer abyssLayer;
        // FLOOR wins first, for a low band or a block within 10 of the local floor; then SHALLOW
        // at 0.6 and above, MID at 0.4 and above, DEEP below. Layers are assigned outside abyss
        // interiors too.
        if (band <= 0.20D || distanceFromFloor <= 10) {
            abyssLayer = AbyssWaterLayer.FLOOR;
        } else if (band >= 0.60D) {
            abyssLayer = AbyssWaterLayer.SHALLOW;
        } else if (band >= 0.40D) {
            abyssLayer = AbyssWaterLayer.MID;
        } else {
            abyssLayer = AbyssWaterLayer.DEEP;
        }
        return new MarineContext(
            column != null && column.zone() == AncientTerrainDamage.AbyssZone.INTERIOR,
            column,
            detail,
            marineFloorY,
            localFloorY,
            surfaceY,
            openWaterDepth,
            horizontalClearance,
            distanceFromFloor,
            distanceFromSurface,
            band,
            abyssLayer,
            centralChannel,
            cavity,
            terraceZone,
            crystalAnchor
        );
    }

    /**
     * Compares the level's dimension key with the mod's Ancient Universe key.
     */
    private static boolean isAncientUniverse(ServerLevelAccessor level) {
        return level.getLevel().dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY);
    }

    /**
     * Compares the level's dimension key with the mod's Astral key.
     */
    private static boolean isAstral(ServerLevelAccessor level) {
        return level.getLevel().dimension().equals(ModDimensions.ASTRAL_KEY);
    }

    /**
     * Marine spawning is confined to the Ancient Universe dimension.
     */
    private static boolean isMarineSpawnDimension(ServerLevelAccessor level) {
        return isAncientUniverse(level);
    }

    /**
     * Both pos and the block directly above must hold water; a single water block under air fails.
     */
    private static boolean isMarineWaterColumn(ServerLevelAccessor level, BlockPos pos) {
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        return level.getFluidState(above).is(FluidTags.WATER);
    }

    /**
     * The column counts as ocean when the biome at pos or the biome at the surface height is an
     * ocean biome, which catches columns whose deep biome differs from the one at the top.
     */
    private static boolean isRuntimeOceanColumn(ServerLevelAccessor level, BlockPos pos, int surfaceY) {
        return AncientTerrainDamage.isOceanBiome(level.getBiome(pos))
            || AncientTerrainDamage.isOceanBiome(runtimeSurfaceBiome(level, pos, surfaceY));
    }

    /**
     * The surface Y is clamped to between one above the build floor and one below the ceiling
     * before the biome lookup. An unknown surface falls back to the biome at pos.
     */
    private static Holder<Biome> runtimeSurfaceBiome(ServerLevelAccessor level, BlockPos pos, int surfaceY) {
        if (surfaceY == Integer.MIN_VALUE) {
            return level.getBiome(pos);
        }
        int y = Math.max(level.getMinBuildHeight() + 1, Math.min(surfaceY, level.getMaxBuildHeight() - 1));
        return level.getBiome(pos.atY(y));
    }

    /**
     * Returns the top Y of the unbroken water run that starts at pos, capped at the level's top
     * block. Example: water from y 30 to 62 with air at 63 and pos at y 40 gives 62. It returns
     * Integer.MIN_VALUE when pos itself is not water.
     */
    private static int findWaterSurfaceY(ServerLevelAccessor level, BlockPos pos) {
        LevelChunk chunk = level.getLevel().getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        int top = level.getMaxBuildHeight() - 1;
        if (chunk != null) {
            // WORLD_SURFACE is one above the highest non-air block, hence the -1, clamped into the
            // build range; it is used only when that block is water at or above pos and reached
            // from pos through unbroken water.
            int surfaceY = Math.max(
                level.getMinBuildHeight() + 1,
                Math.min(chunk.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) - 1, top)
            );
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), surfaceY, pos.getZ());
            if (surfaceY >= pos.getY() && level.getFluidState(cursor).is(FluidTags.WATER)) {
                int climbed = climbWaterSurface(level, pos.mutable(), top);
                if (climbed >= surfaceY) {
                    return climbed;
                }
            }
        }

        // Fallback for an unloaded chunk or a heightmap mismatch: climb one block at a time while
        // the block above holds water.
        BlockPos.MutableBlockPos cursor = pos.mutable();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
        while (cursor.getY() < top) {
            above.set(cursor.getX(), cursor.getY() + 1, cursor.getZ());
            if (!level.getFluidState(above).is(FluidTags.WATER)) {
                break;
            }
            cursor.move(0, 1, 0);
        }
        // If pos itself is dry, the climb never moved and this returns the sentinel that callers
        // check for.
        return level.getFluidState(cursor).is(FluidTags.WATER)
            ? cursor.getY()
            : Integer.MIN_VALUE;
    }

    /**
     * Moves the caller's cursor upward in place while the block above is water and returns the
     * last Y reached. It never stops above top and does not check the starting block.
     */
    private static int climbWaterSurface(ServerLevelAccessor level, BlockPos.MutableBlockPos cursor, int top) {
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos(cursor.getX(), cursor.getY() + 1, cursor.getZ());
        while (cursor.getY() < top) {
            above.set(cursor.getX(), cursor.getY() + 1, cursor.getZ());
            if (!level.getFluidState(above).is(FluidTags.WATER)) {
                break;
            }
            cursor.move(0, 1, 0);
        }
        return cursor.getY();
    }

    /**
     * Returns the Y of the first solid, non-water block below pos, or Integer.MIN_VALUE if none
     * exists down to one above the build floor. When the chunk is loaded it first tries the
     * OCEAN_FLOOR heightmap minus 1, clamped to no higher than pos minus 1. Example: heightmap 41
     * and pos y 50 give a candidate of 40.
     */
    private static int findLocalSeaFloorY(ServerLevelAccessor level, BlockPos pos) {
        int minY = level.getMinBuildHeight() + 1;
        LevelChunk chunk = level.getLevel().getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        if (chunk != null) {
            int topY = Math.max(minY, pos.getY() - 1);
            int floorY = Math.max(
                minY,
                Math.min(chunk.getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ()) - 1, topY)
            );
            cursor.set(pos.getX(), floorY, pos.getZ());
            if (isSolidSeaFloor(level, cursor)) {
                return floorY;
            }
        }
        // The downward scan starts one below pos and checks every block down to minY.
        cursor.set(pos.getX(), pos.getY(), pos.getZ());
        while (cursor.getY() > minY) {
            cursor.move(0, -1, 0);
            if (isSolidSeaFloor(level, cursor)) {
                return cursor.getY();
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * For each of the four directions, counts consecutive steps up to maxRadius where both the
     * block at pos height and the one above hold water. It returns the smallest count. Example:
     * north 6, south 2, east 0, west 6 gives 0; open water all around gives maxRadius.
     */
    private static int horizontalWaterClearance(ServerLevelAccessor level, BlockPos pos, int maxRadius) {
        int best = maxRadius;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            int clear = 0;
            for (int step = 1; step <= maxRadius; step++) {
                int x = pos.getX() + direction.getStepX() * step;
                int z = pos.getZ() + direction.getStepZ() * step;
                cursor.set(x, pos.getY(), z);
                above.set(x, pos.getY() + 1, z);
                if (!level.getFluidState(cursor).is(FluidTags.WATER) || !level.getFluidState(above).is(FluidTags.WATER)) {
                    break;
                }
                clear = step;
            }
            best = Math.min(best, clear);
        }
        return best;
    }

    /**
     * The spawn must be in astral air space and between minAboveSurface and maxAboveSurface blocks
     * above the estimated surface of the nearest asteroid. Example: surface 100 with limits 6 and
     * 32 accepts y 106 through 132. It also keeps 24 blocks from both build limits.
     */
    private static boolean canSpawnAstralPredator(ServerLevelAccessor level, BlockPos pos, int minAboveSurface, int maxAboveSurface) {
        if (!isAstral(level)) {
            return false;
        }
        if (!hasAstralAirSpace(level, pos)) {
            return false;
        }
        AstralAsteroidUtil.AsteroidSpec nearest = AstralAsteroidUtil.nearestAsteroid(pos.getX(), pos.getZ(), level.getMinBuildHeight(), level.getMaxBuildHeight());
        if (nearest == null) {
            return false;
        }
        int estimatedSurface = AstralAsteroidUtil.estimateSurfaceY(nearest, pos.getX(), pos.getZ());
        if (estimatedSurface == Integer.MIN_VALUE) {
            return false;
        }
        int aboveSurface = pos.getY() - estimatedSurface;
        if (aboveSurface < minAboveSurface || aboveSurface > maxAboveSurface) {
            return false;
        }
        return pos.getY() >= level.getMinBuildHeight() + 24
            && pos.getY() <= level.getMaxBuildHeight() - 24;
    }

    /**
     * Default astral margins: 48 blocks above the build floor and 32 below the ceiling.
     */
    private static boolean hasAstralAirSpace(ServerLevelAccessor level, BlockPos pos) {
        return hasAstralAirSpace(level, pos, 48, 32);
    }

    /**
     * Astral dimension only: pos and the block above must be air, and pos must lie within the
     * margins. Example: a build floor of -64 with margin 48 requires y of at least -16.
     */
    private static boolean hasAstralAirSpace(ServerLevelAccessor level, BlockPos pos, int minBuildMargin, int maxBuildMargin) {
        if (!isAstral(level)) {
            return false;
        }
        BlockPos.MutableBlockPos cursor = pos.mutable();
        if (!level.getBlockState(cursor).isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() + 1, pos.getZ());
        if (!level.getBlockState(cursor).isAir()) {
            return false;
        }
        return pos.getY() >= level.getMinBuildHeight() + minBuildMargin
            && pos.getY() <= level.getMaxBuildHeight() - maxBuildMargin;
    }

    /**
     * Two air blocks at pos and above, over a block that blocks motion; the cave goblin test uses
     * this too.
     */
    private static boolean hasMeteorStalkerSpawnSpace(ServerLevelAccessor level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        if (!level.getBlockState(cursor).isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() + 1, pos.getZ());
        if (!level.getBlockState(cursor).isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() - 1, pos.getZ());
        return level.getBlockState(cursor).blocksMotion();
    }

    /**
     * Also keeps pos off the lowest and highest build rows, and rejects waterlogged ground.
     */
    private static boolean hasAncientVanillaAnimalSpawnSpace(ServerLevelAccessor level, BlockPos pos) {
        if (pos.getY() <= level.getMinBuildHeight() + 1 || pos.getY() >= level.getMaxBuildHeight() - 1) {
            return false;
        }
        BlockPos.MutableBlockPos cursor = pos.mutable();
        if (!level.getBlockState(cursor).isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() + 1, pos.getZ());
        if (!level.getBlockState(cursor).isAir()) {
            return false;
        }
        cursor.set(pos.getX(), pos.getY() - 1, pos.getZ());
        BlockState ground = level.getBlockState(cursor);
        return ground.blocksMotion() && ground.getFluidState().isEmpty();
    }

    /**
     * The ceiling search starts two above pos, directly over the two-block spawn space.
     */
    private static boolean isCaveGoblinCave(ServerLevelAccessor level, BlockPos pos) {
        return hasSolidCaveCeiling(level, pos.above(2), CAVE_GOBLIN_CEILING_SCAN)
            && hasEnoughOpenAirColumns(level, pos);
    }

    /**
     * Scans upward from start for a non-air, fluid-free block whose downward face is sturdy.
     * Example: start y 42 with maxRise 14 checks y 42 through 56. It gives up on reaching one
     * below the build ceiling.
     */
    private static boolean hasSolidCaveCeiling(ServerLevelAccessor level, BlockPos start, int maxRise) {
        BlockPos.MutableBlockPos cursor = start.mutable();
        for (int dy = 0; dy <= maxRise; dy++) {
            int y = start.getY() + dy;
            if (y >= level.getMaxBuildHeight() - 1) {
                return false;
            }
            cursor.set(start.getX(), y, start.getZ());
            BlockState state = level.getBlockState(cursor);
            // Waterlogged blocks fail the empty-fluid test, so a submerged ceiling does not count.
            if (!state.isAir()
                && state.getFluidState().isEmpty()
                && state.isFaceSturdy(level, cursor, Direction.DOWN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the 12 offsets at pos height until 6 open columns are reached, or until even all
     * remaining samples could not reach 6. Example: after 8 misses the count is 1 with 4 left, 1 +
     * 4 < 6, so it returns false.
     */
    private static boolean hasEnoughOpenAirColumns(ServerLevelAccessor level, BlockPos center) {
        // The spawn column itself counts as the first open column.
        int openColumns = 1;
        int remaining = CAVE_GOBLIN_AIR_COLUMN_SAMPLES.length;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int[] offset : CAVE_GOBLIN_AIR_COLUMN_SAMPLES) {
            remaining--;
            if (isTwoBlockAirColumn(level, cursor, center.getX() + offset[0], center.getY(), center.getZ() + offset[1])) {
                openColumns++;
                if (openColumns >= CAVE_GOBLIN_MIN_OPEN_AIR_COLUMNS) {
                    return true;
                }
            }
            if (openColumns + remaining < CAVE_GOBLIN_MIN_OPEN_AIR_COLUMNS) {
                return false;
            }
        }
        return false;
    }

    /**
     * Sets the shared cursor to the given column; both blocks must be air with no fluid.
     */
    private static boolean isTwoBlockAirColumn(ServerLevelAccessor level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        cursor.set(x, y, z);
        BlockState lower = level.getBlockState(cursor);
        if (!lower.isAir() || !lower.getFluidState().isEmpty()) {
            return false;
        }
        cursor.set(x, y + 1, z);
        BlockState upper = level.getBlockState(cursor);
        return upper.isAir() && upper.getFluidState().isEmpty();
    }

    /**
     * Ground below pos must block motion, and airBlocks blocks from pos upward must be air. With 3
     * that means pos, pos+1 and pos+2.
     */
    private static boolean hasTallGroundSpawnSpace(ServerLevelAccessor level, BlockPos pos, int airBlocks) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
        if (!level.getBlockState(cursor).blocksMotion()) {
            return false;
        }
        for (int offset = 0; offset < airBlocks; offset++) {
            cursor.set(pos.getX(), pos.getY() + offset, pos.getZ());
            if (!level.getBlockState(cursor).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Headroom is judged by empty collision shape and no fluid rather than by air, so blocks
     * without collision such as plants do not block the spawn. Waterlogged ground is rejected.
     */
    private static boolean hasLargeForestAnimalSpawnSpace(ServerLevelAccessor level, BlockPos pos, int clearanceBlocks) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
        BlockState ground = level.getBlockState(cursor);
        if (!ground.blocksMotion() || !ground.getFluidState().isEmpty()) {
            return false;
        }
        for (int offset = 0; offset < clearanceBlocks; offset++) {
            cursor.set(pos.getX(), pos.getY() + offset, pos.getZ());
            BlockState state = level.getBlockState(cursor);
            if (!state.getFluidState().isEmpty() || !state.getCollisionShape(level, cursor).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Steps down from pos up to maxDistance blocks, stopping at the build floor, and reports
     * whether any block met blocks motion.
     */
    private static boolean hasSolidGroundBelow(ServerLevelAccessor level, BlockPos pos, int maxDistance) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int distance = 1; distance <= maxDistance && cursor.getY() > level.getMinBuildHeight(); distance++) {
            cursor.move(0, -1, 0);
            if (level.getBlockState(cursor).blocksMotion()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns from these four reasons skip every placement rule in predicates that call this.
     */
    private static boolean bypassSpawnChecks(MobSpawnType reason) {
        return reason == MobSpawnType.SPAWN_EGG
            || reason == MobSpawnType.COMMAND
            || reason == MobSpawnType.EVENT
            || reason == MobSpawnType.DISPENSER;
    }

    /**
     * Predicates that call this refuse every spawn made during chunk generation.
     */
    private static boolean skipComplexChunkGenerationSpawn(MobSpawnType reason) {
        return reason == MobSpawnType.CHUNK_GENERATION;
    }

    /**
     * Vertical layer of a marine position, assigned in computeMarineContext from the band and the
     * distance to the local floor.
     */
    private enum AbyssWaterLayer {
        SHALLOW,
        MID,
        DEEP,
        FLOOR
    }

    /**
     * Snapshot of one marine position. abyss is true only in an abyss INTERIOR zone, where detail
     * is set. column is null when no abyss site covers the column. band is measured from
     * marineFloorY, while depth and distances use localFloorY.
     */
    private record MarineContext(
        boolean abyss,
        AncientTerrainDamage.AbyssColumn column,
        AncientTerrainDamage.AbyssDetailSample detail,
        int marineFloorY,
        int localFloorY,
        int surfaceY,
        int openWaterDepth,
        int horizontalClearance,
        int distanceFromFloor,
        int distanceFromSurface,
        double band,
        AbyssWaterLayer abyssLayer,
        boolean centralChannel,
        boolean cavity,
        boolean terraceZone,
        boolean crystalAnchor
    ) {
    }

    /**
     * Cache key: the block position packed with BlockPos.asLong, together with the minimum depth
     * requested.
     */
    private record MarineContextCacheKey(long pos, int minDepth) {
    }

    /**
     * The wrapper lets a null context be stored and told apart from a missing map entry.
     */
    private record CachedMarineContext(MarineContext context) {
    }

    /**
     * Per-thread store of contexts for one level and one game tick; begin must run before each
     * lookup.
     */
    private static final class MarineContextTickCache {
        private int levelIdentity;
        /**
         * Starting at Long.MIN_VALUE makes the first begin call differ from any real game time and
         * reset the cache.
         */
        private long gameTime = Long.MIN_VALUE;
        private final Map<MarineContextCacheKey, CachedMarineContext> contexts = new HashMap<>();

        private void begin(int levelIdentity, long gameTime) {
            if (this.levelIdentity != levelIdentity || this.gameTime != gameTime) {
                this.levelIdentity = levelIdentity;
                this.gameTime = gameTime;
                this.contexts.clear();
            }
        }
    }
}
