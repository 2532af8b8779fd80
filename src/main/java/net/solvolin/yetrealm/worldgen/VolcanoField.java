/*
 * Places volcanoes on a jittered grid of square cells and turns each one into per-column terrain
 * lift, a separate highland relief amount, caldera influence, surface block choices and lava
 * placement tests. Each cell's VolcanoSpec is derived from hashes of its cell coordinates, terrain
 * fields sampled at its center and the Config, so callers get a shape without any stored world
 * data. A point query maps the block coordinate to the grid cells that could reach it through
 * specForCell, then evaluates mainConeLift, satelliteLift and the stream, ridge and crater
 * helpers. Five static concurrent caches, each keyed partly by the Config, hold specs, per-chunk
 * candidate lists, per-chunk lift grids and per-column caldera results. They are shared across
 * threads, trimmed as they grow and emptied together by clearCache.
 */
package net.solvolin.yetrealm.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class VolcanoField {
    /**
     * Default generation parameters used by defaultConfig. The height, crater depth and rim height
     * midpoints (376, 57, 41) also serve as fixed reference values in lavaBasinLiftBlocks,
     * whatever Config is in use.
     */
    public static final int DEFAULT_SPACING = 1920;
    public static final double DEFAULT_ACTIVE_CHANCE = 0.175D;
    public static final int DEFAULT_MIN_RADIUS = 440;
    public static final int DEFAULT_MAX_RADIUS = 540;
    public static final int DEFAULT_MIN_HEIGHT = 360;
    public static final int DEFAULT_MAX_HEIGHT = 392;
    public static final int DEFAULT_MIN_CRATER_RADIUS = 72;
    public static final int DEFAULT_MAX_CRATER_RADIUS = 112;
    public static final int DEFAULT_MIN_CRATER_DEPTH = 48;
    public static final int DEFAULT_MAX_CRATER_DEPTH = 66;
    public static final int DEFAULT_MIN_RIM_HEIGHT = 34;
    public static final int DEFAULT_MAX_RIM_HEIGHT = 48;
    /**
     * Both are lift amounts in blocks. The lava basin lift is held from 12 below to 6 above
     * TARGET_LAVA_SURFACE_Y, and capVolcanoLift compresses anything above 398 so that it
     * approaches but never exceeds MAX_EFFECTIVE_LIFT_BLOCKS.
     */
    public static final double TARGET_LAVA_SURFACE_Y = 386.0D;
    public static final double MAX_EFFECTIVE_LIFT_BLOCKS = 430.0D;
    /**
     * Soft size limits for the caches below. A cache may grow past its limit until maybeTrimCache
     * decides to trim it, and once it is CACHE_TRIM_OVERSHOOT entries over, a trim is requested on
     * every miss.
     */
    private static final int SPEC_CACHE_LIMIT = 8192;
    private static final int CANDIDATE_CHUNK_CACHE_LIMIT = 4096;
    private static final int TERRAIN_CHUNK_CACHE_LIMIT = 4096;
    private static final int HIGHLAND_RELIEF_CHUNK_CACHE_LIMIT = 4096;
    private static final int CALDERA_COLUMN_CACHE_LIMIT = 65536;
    /**
     * CACHE_TRIM_INTERVAL must stay a power of two because maybeTrimCache masks the tick counter
     * with it minus one. At 256, a cache that is over its limit but within the overshoot is
     * trimmed on every 256th over-limit miss, counted across all caches.
     */
    private static final int CACHE_TRIM_INTERVAL = 256;
    private static final int CACHE_TRIM_OVERSHOOT = 512;
    /**
     * Extra reach in blocks beyond the cone body. 0.92 of it is added for the outer skirt and
     * feature reach, 0.48 for the stable caldera core, and between 0.50 and 1.02 of it for each
     * lava stream's length.
     */
    private static final int OUTER_SKIRT_EXTRA_RADIUS = 192;
    private static final double CALDERA_EDGE_EXTRA_RADIUS = 420.0D;
    private static final double TWO_PI = Math.PI * 2.0D;
    /**
     * Shared result for columns outside a volcano's reach or with negligible lift. Its distance is
     * Double.MAX_VALUE, so any distance comparison treats it as far away.
     */
    private static final VolcanoSample INACTIVE_SAMPLE = new VolcanoSample(false, Double.MAX_VALUE, 1.0D, 0.0D, 0.0D, false, false, false, false);
    /**
     * Shared all-zero lift grid returned for chunks with no positive lift. chunkHasTerrainLift
     * sees its maxLift of zero, and no per-chunk array is allocated for such chunks.
     */
    private static final VolcanoTerrainChunk EMPTY_TERRAIN_CHUNK = new VolcanoTerrainChunk(new double[256], 0.0D);
    /**
     * Optional values let a cell with no volcano be cached too, since a ConcurrentHashMap cannot
     * hold null values.
     */
    private static final Map<SpecCacheKey, Optional<VolcanoSpec>> SPEC_CACHE = new ConcurrentHashMap<>();
    private static final Map<ChunkCacheKey, List<VolcanoSpec>> CANDIDATE_CHUNK_CACHE = new ConcurrentHashMap<>();
    private static final Map<ChunkCacheKey, VolcanoTerrainChunk> TERRAIN_CHUNK_CACHE = new ConcurrentHashMap<>();
    private static final Map<ChunkCacheKey, VolcanoTerrainChunk> HIGHLAND_RELIEF_CHUNK_CACHE = new ConcurrentHashMap<>();
    private static final Map<CalderaColumnCacheKey, CalderaInfluence> CALDERA_COLUMN_CACHE = new ConcurrentHashMap<>();
    /**
     * Single counter shared by the trim decision of every cache in maybeTrimCache.
     */
    private static final AtomicInteger CACHE_TRIM_TICK = new AtomicInteger();
    /**
     * Biome tags under the yetrealm namespace. isVolcanicFeatureBiome accepts a biome in either
     * tag, while isVolcanicBiome accepts only the first.
     */
    public static final TagKey<Biome> VOLCANIC_BIOMES = TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "volcanic_biomes"));
    public static final TagKey<Biome> VOLCANIC_FEATURE_BIOMES = TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_volcanic_feature_biomes"));

    private VolcanoField() {
    }

    /**
     * Empties all five caches at once. The next query for any cell, chunk or column then
     * recomputes its result and caches it again.
     */
    public static void clearCache() {
        SPEC_CACHE.clear();
        CANDIDATE_CHUNK_CACHE.clear();
        TERRAIN_CHUNK_CACHE.clear();
        HIGHLAND_RELIEF_CHUNK_CACHE.clear();
        CALDERA_COLUMN_CACHE.clear();
    }

    /**
     * Builds a Config from the DEFAULT_ constants. All of them already lie inside the ranges the
     * Config constructor clamps to, so they pass through unchanged.
     */
    public static Config defaultConfig() {
        return new Config(
                DEFAULT_SPACING,
                DEFAULT_ACTIVE_CHANCE,
                DEFAULT_MIN_RADIUS,
                DEFAULT_MAX_RADIUS,
                DEFAULT_MIN_HEIGHT,
                DEFAULT_MAX_HEIGHT,
                DEFAULT_MIN_CRATER_RADIUS,
                DEFAULT_MAX_CRATER_RADIUS,
                DEFAULT_MIN_CRATER_DEPTH,
                DEFAULT_MAX_CRATER_DEPTH,
                DEFAULT_MIN_RIM_HEIGHT,
                DEFAULT_MAX_RIM_HEIGHT
        );
    }

    public static boolean isVolcanicBiome(Holder<Biome> biome) {
        return biome.is(VOLCANIC_BIOMES);
    }

    public static boolean isVolcanicFeatureBiome(Holder<Biome> biome) {
        return biome.is(VOLCANIC_FEATURE_BIOMES) || isVolcanicBiome(biome);
    }

    /**
     * Masking with ~15 rounds down to the chunk corner, negative coordinates included: x = -1
     * gives a base of -16 and reads column 15. The point lookup therefore reuses the whole 16×16
     * grid, which is built once per chunk.
     */
    public static double terrainLiftBlocks(int x, int z, Config config) {
        int baseX = x & ~15;
        int baseZ = z & ~15;
        VolcanoTerrainChunk chunk = terrainChunk(baseX, baseZ, config);
        return chunk.lift(baseX, baseZ, x, z);
    }

    /**
     * Same chunk-grid lookup as terrainLiftBlocks, but over the highland relief grid, which
     * createHighlandReliefChunk computes and caches separately.
     */
    public static double highlandReliefBlocks(int x, int z, Config config) {
        int baseX = x & ~15;
        int baseZ = z & ~15;
        VolcanoTerrainChunk chunk = highlandReliefChunk(baseX, baseZ, config);
        return chunk.lift(baseX, baseZ, x, z);
    }

    /**
     * Accepts any block in the chunk because both coordinates are masked to the corner first.
     * Returns true once any column of the cached lift grid is above zero.
     */
    public static boolean chunkHasTerrainLift(int baseX, int baseZ, Config config) {
        baseX &= ~15;
        baseZ &= ~15;
        VolcanoTerrainChunk chunk = terrainChunk(baseX, baseZ, config);
        return chunk.maxLift() > 0.0D;
    }

    /**
     * Returns the cached, unmodifiable list of specs whose outer reach touches the chunk; a chunk
     * with none gets List.of(). If two threads race, putIfAbsent keeps whichever list was stored
     * first, and both threads return that stored list, so later callers get the same instance.
     */
    public static List<VolcanoSpec> candidatesForChunk(int baseX, int baseZ, Config config) {
        baseX &= ~15;
        baseZ &= ~15;
        ChunkCacheKey cacheKey = new ChunkCacheKey(baseX >> 4, baseZ >> 4, config);
        List<VolcanoSpec> cached = CANDIDATE_CHUNK_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        // Trimming runs only on a miss and before the insert, so a cache hit never pays for it.
        maybeTrimCache(CANDIDATE_CHUNK_CACHE, CANDIDATE_CHUNK_CACHE_LIMIT);
        List<VolcanoSpec> computed = computeCandidatesForChunk(baseX, baseZ, config);
        List<VolcanoSpec> previous = CANDIDATE_CHUNK_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    /**
     * True when at least one spec's outer skirt radius reaches the chunk square. This is only a
     * bounding test, so the actual lift inside the chunk can still be zero.
     */
    public static boolean chunkMayContainVolcano(int baseX, int baseZ, Config config) {
        return !candidatesForChunk(baseX, baseZ, config).isEmpty();
    }

    /**
     * Scans every grid cell whose volcano center could lie within maxCalderaReach of the point and
     * keeps the strongest active influence; equal strengths go to the smaller distance. With the
     * defaults the reach is 540 + 420 = 960 and the spacing is 1920, so the span from x - 960 to x
     * + 960 covers at most two cells per axis, four cells in all.
     */
    public static CalderaInfluence calderaInfluenceAt(int x, int z, Config config) {
        int reach = config.maxCalderaReach();
        int minCellX = Math.floorDiv(x - reach, config.spacing());
        int maxCellX = Math.floorDiv(x + reach, config.spacing());
        int minCellZ = Math.floorDiv(z - reach, config.spacing());
        int maxCellZ = Math.floorDiv(z + reach, config.spacing());
        CalderaInfluence best = CalderaInfluence.inactive();
        for (int gx = minCellX; gx <= maxCellX; gx++) {
            for (int gz = minCellZ; gz <= maxCellZ; gz++) {
                VolcanoSpec spec = specForCell(gx, gz, config);
                if (spec == null) {
                    continue;
                }
                CalderaInfluence influence = calderaInfluenceForSpec(spec, x, z);
                if (influence.active() && (!best.active() || influence.strength() > best.strength() || influence.strength() == best.strength() && influence.distance() < best.distance())) {
                    best = influence;
                }
            }
        }
        return best;
    }

    /**
     * Caches results per quart column, a 4×4 block column, keyed by a hashed column key plus the
     * Config. The influence is computed at the column's minimum corner (quartX << 2), so all 16
     * blocks of the column share one answer.
     */
    public static CalderaInfluence calderaInfluenceAtQuartColumn(int quartX, int quartZ, Config config) {
        long seedColumnKey = AncientTerrainDamage.cellCacheKey(quartX, quartZ, 55_171L);
        CalderaColumnCacheKey cacheKey = new CalderaColumnCacheKey(seedColumnKey, config);
        CalderaInfluence cached = CALDERA_COLUMN_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        maybeTrimCache(CALDERA_COLUMN_CACHE, CALDERA_COLUMN_CACHE_LIMIT);
        CalderaInfluence computed = calderaInfluenceAt(quartX << 2, quartZ << 2, config);
        CalderaInfluence previous = CALDERA_COLUMN_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    /**
     * Radius of the full-strength caldera core. Radius 440 gives floor(475.2 + 92.16) = 567.
     */
    public static int calderaStableRadius(VolcanoSpec spec) {
        return Mth.floor(spec.radius() * 1.08D + OUTER_SKIRT_EXTRA_RADIUS * 0.48D);
    }

    /**
     * Outer limit of caldera influence; radius 440 gives 860. calderaInfluenceForSpec treats every
     * point beyond it as inactive.
     */
    public static int calderaRadius(VolcanoSpec spec) {
        return Mth.floor(spec.radius() + CALDERA_EDGE_EXTRA_RADIUS);
    }

    /**
     * Delegates to the crater-radius overload, so the pool size depends on craterRadius alone.
     */
    public static int lavaPoolRadius(VolcanoSpec spec) {
        return lavaPoolRadius(spec.craterRadius());
    }

    /**
     * Rim crest lift, built on top of the lava basin lift and held between 6 and 32 blocks above
     * TARGET_LAVA_SURFACE_Y. At the default midpoints (basin 386, rim 41, depth 57) it is 386 +
     * 18.04 + 3.42 = 407.46, which lies inside the 392 to 418 range.
     */
    public static double summitLiftBlocks(VolcanoSpec spec) {
        double rimLift = lavaBasinLiftBlocks(spec)
                + spec.rimHeight() * 0.44D
                + spec.craterDepth() * 0.06D;
        return Mth.clamp(rimLift, TARGET_LAVA_SURFACE_Y + 6.0D, TARGET_LAVA_SURFACE_Y + 32.0D);
    }

    /**
     * Shifts the target lift by how far this spec's height, crater depth and rim height sit from
     * the default midpoints (376, 57, 41), then clamps the result to 374..392. Height 392, depth
     * 66 and rim 48 give 1.6 + 0.45 + 0.56 = 2.61, so the lift is 388.61. The midpoints come from
     * the DEFAULT_ constants, not from the Config.
     */
    public static double lavaBasinLiftBlocks(VolcanoSpec spec) {
        double variation = (spec.height() - ((DEFAULT_MIN_HEIGHT + DEFAULT_MAX_HEIGHT) * 0.5D)) * 0.10D
                + (spec.craterDepth() - ((DEFAULT_MIN_CRATER_DEPTH + DEFAULT_MAX_CRATER_DEPTH) * 0.5D)) * 0.05D
                + (spec.rimHeight() - ((DEFAULT_MIN_RIM_HEIGHT + DEFAULT_MAX_RIM_HEIGHT) * 0.5D)) * 0.08D;
        return Mth.clamp(TARGET_LAVA_SURFACE_Y + variation, TARGET_LAVA_SURFACE_Y - 12.0D, TARGET_LAVA_SURFACE_Y + 6.0D);
    }

    /**
     * How far the pool surface sits below the basin lift: 3 plus 12% of the crater depth, kept
     * within 8..12. Depth 48 gives 8.76, and depth 66 gives 10.92.
     */
    public static double lavaPoolSurfaceDropBlocks(VolcanoSpec spec) {
        return Mth.clamp(3.0D + spec.craterDepth() * 0.12D, 8.0D, 12.0D);
    }

    /**
     * Puts the crater floor 36% of the surface drop below the basin lift, whereas lavaPoolSurfaceY
     * subtracts the full drop. Depth 57 at the midpoint basin gives 386 - 9.84 × 0.36 ≈ 382.46.
     */
    public static double craterFloorLiftBlocks(VolcanoSpec spec) {
        return lavaBasinLiftBlocks(spec) - lavaPoolSurfaceDropBlocks(spec) * 0.36D;
    }

    /**
     * Recovers the unlifted base height by subtracting the sample's lift from surfaceY, then adds
     * the basin lift minus the surface drop plus a small ripple. The ripple mixes cell-offset
     * roughness with a per-block hash and is clamped to ±1.25. It is then scaled from 45% at the
     * pool center up to 100% at the pool edge, using smoothstep of distance over the pool radius.
     */
    public static double lavaPoolSurfaceY(int x, int surfaceY, int z, VolcanoSpec spec, VolcanoSample sample) {
        double terrainBaseY = surfaceY - sample.terrainLiftBlocks();
        double lavaRadius = lavaPoolRadius(spec);
        double edgeT = Mth.clamp(sample.distance() / Math.max(1.0D, lavaRadius), 0.0D, 1.0D);
        double broadRipple = AncientTerrainDamage.roughness(
                Mth.floor(x * 0.16D) + spec.cellX() * 19,
                Mth.floor(z * 0.16D) - spec.cellZ() * 23
        );
        // Subtracting 0.5 recentres the per-block hash so this fine ripple can push the surface
        // either up or down.
        double fineRipple = AncientTerrainDamage.hash01(x, z, 56_587L) - 0.5D;
        double ripple = Mth.clamp(broadRipple * 0.72D + fineRipple * 0.36D, -1.25D, 1.25D)
                * (0.45D + smoothstep(edgeT) * 0.55D);
        return terrainBaseY + lavaBasinLiftBlocks(spec) - lavaPoolSurfaceDropBlocks(spec) + ripple;
    }

    /**
     * Depth eases from a center value to an edge value by smoothstep of distance over the pool
     * radius. Strong streams add up to 3 blocks near the center, and the result is floored and
     * clamped to 18..38. Crater depth 57 gives a center of 31.38 and an edge of 21.68, so a center
     * column with no stream is 31 deep.
     */
    public static int lavaPoolDepthBlocks(VolcanoSpec spec, VolcanoSample sample) {
        double lavaRadius = lavaPoolRadius(spec);
        double radialT = Mth.clamp(sample.distance() / Math.max(1.0D, lavaRadius), 0.0D, 1.0D);
        double centerDepth = Mth.clamp(12.0D + spec.craterDepth() * 0.34D, 26.0D, 36.0D);
        double edgeDepth = Mth.clamp(8.0D + spec.craterDepth() * 0.24D, 18.0D, 28.0D);
        double streamPocket = sample.streamStrength() * 3.0D * (1.0D - smoothstep(radialT));
        return Mth.clamp(Mth.floor(Mth.lerp(smoothstep(radialT), centerDepth, edgeDepth) + streamPocket), 18, 38);
    }

    /**
     * Delegates to the primitive overload, which createLavaStreams also calls before a spec
     * exists.
     */
    public static int summitPlateauRadius(VolcanoSpec spec) {
        return summitPlateauRadius(spec.radius(), spec.craterRadius(), spec.rimWidth());
    }

    /**
     * Takes 44% of the radius, kept at least 72 blocks past the summit plateau and at least 96
     * blocks inside the radius. Radius 440 with plateau 90 gives floor(193.6) = 193.
     */
    public static int innerWallRadius(VolcanoSpec spec) {
        int plateauRadius = summitPlateauRadius(spec);
        return Mth.clamp(Mth.floor(spec.radius() * 0.44D), plateauRadius + 72, spec.radius() - 96);
    }

    /**
     * Bounding radius of everything a spec lifts; it serves as maxReach. Radius 440 gives
     * ceil(519.2 + 176.64) = 696. Config.maxFeatureReach applies the same formula to maxRadius, so
     * chunk candidate scans cover every spec's reach.
     */
    public static int outerSkirtRadius(VolcanoSpec spec) {
        return Mth.ceil(spec.radius() * 1.18D + OUTER_SKIRT_EXTRA_RADIUS * 0.92D);
    }

    /**
     * A column is protected when it lies in some volcano's stable caldera core, or where the best
     * caldera strength reaches 0.08. Strengths outside the core range from 0.02 to 0.84.
     */
    public static boolean protectsMegaFissureAt(int x, int z, Config config) {
        CalderaInfluence influence = calderaInfluenceAt(x, z, config);
        return influence.active() && (influence.stableCore() || influence.strength() >= 0.08D);
    }

    /**
     * Compares squared center distances over a (2r+1)² block of grid cells around the point, with
     * r clamped to 1..64, and takes the square root once at the end. Rows are scanned by dz, then
     * dx, and strict less-than keeps the first spec found on a tie. Only specs in the scanned
     * cells are considered, and the method returns null when none of them holds a volcano.
     */
    public static NearestVolcano findNearestVolcano(int x, int z, Config config, int cellRadius) {
        int originCellX = Math.floorDiv(x, config.spacing());
        int originCellZ = Math.floorDiv(z, config.spacing());
        int radius = Mth.clamp(cellRadius, 1, 64);
        VolcanoSpec nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                VolcanoSpec spec = specForCell(originCellX + dx, originCellZ + dz, config);
                if (spec == null) {
                    continue;
                }
                double centerDx = x - spec.centerX();
                double centerDz = z - spec.centerZ();
                double distanceSq = centerDx * centerDx + centerDz * centerDz;
                if (distanceSq < nearestDistanceSq) {
                    nearestDistanceSq = distanceSq;
                    nearest = spec;
                }
            }
        }
        return nearest == null ? null : new NearestVolcano(nearest, Math.sqrt(nearestDistanceSq));
    }

    /**
     * Inside the stable radius the influence is full strength. Beyond it, edgeT runs from 0 to 1
     * between the stable radius and calderaRadius and is compared against a wavy boundary. The
     * boundary is built from angular lobes and three roughness scales around a 0.58 base, then
     * clamped to 0.16..1.12. A point stays active while edgeT ≤ boundary, so the outline is
     * irregular and can end well before calderaRadius.
     */
    private static CalderaInfluence calderaInfluenceForSpec(VolcanoSpec spec, int x, int z) {
        double dx = x - spec.centerX();
        double dz = z - spec.centerZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double stableRadius = calderaStableRadius(spec);
        double maxRadius = calderaRadius(spec);
        if (distance > maxRadius) {
            return CalderaInfluence.inactive();
        }
        if (distance <= stableRadius) {
            return new CalderaInfluence(true, spec, distance, 1.0D, true);
        }
        double edgeT = Mth.clamp((distance - stableRadius) / Math.max(1.0D, maxRadius - stableRadius), 0.0D, 1.0D);
        double angle = Math.atan2(dz, dx);
        double lobes = Math.sin(angle * 2.0D + spec.angleBias() * 0.7D) * 0.16D
                + Math.sin(angle * 5.0D - spec.angleBias() * 0.45D) * 0.19D
                + Math.sin(angle * 11.0D + spec.angleBias() * 0.32D) * 0.09D;
        double broad = AncientTerrainDamage.roughness(
                Mth.floor(x * 0.12D) + spec.cellX() * 31,
                Mth.floor(z * 0.12D) - spec.cellZ() * 37
        ) * 0.24D;
        double medium = AncientTerrainDamage.roughness(
                Mth.floor(x * 0.34D) - spec.cellX() * 17,
                Mth.floor(z * 0.34D) + spec.cellZ() * 23
        ) * 0.17D;
        double fine = AncientTerrainDamage.roughness(
                Mth.floor(x * 0.72D) + spec.cellX() * 43,
                Mth.floor(z * 0.72D) - spec.cellZ() * 41
        ) * 0.07D;
        double boundary = Mth.clamp(0.58D + lobes + broad + medium + fine, 0.16D, 1.12D);
        if (edgeT > boundary) {
            return CalderaInfluence.inactive();
        }
        // Strength falls linearly from the boundary inwards: boundary 0.58 with edgeT 0.29 gives
        // 0.29 / 0.58 = 0.5. The 0.18 floor on the divisor keeps small boundaries from inflating
        // strength, and the 0.02..0.84 clamp keeps it below the core's 1.0.
        double strength = Mth.clamp((boundary - edgeT) / Math.max(0.18D, boundary), 0.02D, 0.84D);
        return new CalderaInfluence(true, spec, distance, strength, false);
    }

    /**
     * Widens the chunk's 16×16 square by maxFeatureReach on each side to choose the grid cells to
     * scan. It then keeps only specs whose own outer reach actually touches the square. With
     * defaults the widened span is 16 + 2 × 814 = 1644, less than the 1920 spacing, so at most two
     * cells per axis are checked.
     */
    private static List<VolcanoSpec> computeCandidatesForChunk(int baseX, int baseZ, Config config) {
        int reach = config.maxFeatureReach();
        int minCellX = Math.floorDiv(baseX - reach, config.spacing());
        int maxCellX = Math.floorDiv(baseX + 15 + reach, config.spacing());
        int minCellZ = Math.floorDiv(baseZ - reach, config.spacing());
        int maxCellZ = Math.floorDiv(baseZ + 15 + reach, config.spacing());

        List<VolcanoSpec> candidates = new ArrayList<>(4);
        for (int gx = minCellX; gx <= maxCellX; gx++) {
            for (int gz = minCellZ; gz <= maxCellZ; gz++) {
                VolcanoSpec spec = specForCell(gx, gz, config);
                if (spec != null && chunkTouchesSpec(baseX, baseZ, spec)) {
                    candidates.add(spec);
                }
            }
        }
        // Empty results share List.of(), and non-empty ones are copied into an unmodifiable list,
        // because the cache hands the same list to every caller.
        return candidates.isEmpty() ? List.of() : List.copyOf(candidates);
    }

    /**
     * Takes the higher of the main cone lift and the satellite lift, softens it with
     * capVolcanoLift, and turns values at or below 0.025 into exactly zero so createTerrainChunk
     * skips them. The squared-distance test avoids a square root for columns beyond maxReach.
     */
    private static double terrainLiftForSpec(VolcanoSpec spec, int x, int z) {
        double dx = x - spec.centerX();
        double dz = z - spec.centerZ();
        double maxReach = spec.maxReach();
        double distSq = dx * dx + dz * dz;
        if (distSq > maxReach * maxReach) {
            return 0.0D;
        }

        double distance = Math.sqrt(distSq);
        double lift = capVolcanoLift(Math.max(mainConeLift(spec, x, z, distance), satelliteLift(spec, x, z)));
        return lift > 0.025D ? lift : 0.0D;
    }

    /**
     * Same get, trim, compute, putIfAbsent pattern as candidatesForChunk, keyed by chunk
     * coordinates and the Config. baseX and baseZ must already be chunk-aligned, because
     * createTerrainChunk indexes its grid from them.
     */
    private static VolcanoTerrainChunk terrainChunk(int baseX, int baseZ, Config config) {
        ChunkCacheKey cacheKey = new ChunkCacheKey(baseX >> 4, baseZ >> 4, config);
        VolcanoTerrainChunk cached = TERRAIN_CHUNK_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        maybeTrimCache(TERRAIN_CHUNK_CACHE, TERRAIN_CHUNK_CACHE_LIMIT);
        VolcanoTerrainChunk computed = createTerrainChunk(baseX, baseZ, config);
        VolcanoTerrainChunk previous = TERRAIN_CHUNK_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    /**
     * Same caching pattern as terrainChunk, backed by its own map and limit, so relief grids and
     * lift grids are trimmed independently.
     */
    private static VolcanoTerrainChunk highlandReliefChunk(int baseX, int baseZ, Config config) {
        ChunkCacheKey cacheKey = new ChunkCacheKey(baseX >> 4, baseZ >> 4, config);
        VolcanoTerrainChunk cached = HIGHLAND_RELIEF_CHUNK_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        maybeTrimCache(HIGHLAND_RELIEF_CHUNK_CACHE, HIGHLAND_RELIEF_CHUNK_CACHE_LIMIT);
        VolcanoTerrainChunk computed = createHighlandReliefChunk(baseX, baseZ, config);
        VolcanoTerrainChunk previous = HIGHLAND_RELIEF_CHUNK_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    /**
     * Fills a 16×16 grid, indexed (z - baseZ) × 16 + (x - baseX), with the highest lift any
     * candidate gives each column, so overlapping volcanoes do not add up. maxLift records the
     * grid's peak, and a grid with no positive value collapses to the shared empty chunk.
     */
    private static VolcanoTerrainChunk createTerrainChunk(int baseX, int baseZ, Config config) {
        List<VolcanoSpec> candidates = candidatesForChunk(baseX, baseZ, config);
        if (candidates.isEmpty()) {
            return EMPTY_TERRAIN_CHUNK;
        }

        double[] lifts = new double[256];
        double maxLift = 0.0D;
        for (VolcanoSpec spec : candidates) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                int row = (z - baseZ) << 4;
                for (int x = baseX; x <= baseX + 15; x++) {
                    double lift = terrainLiftForSpec(spec, x, z);
                    if (lift <= 0.0D) {
                        continue;
                    }
                    int index = row | (x - baseX);
                    if (lift > lifts[index]) {
                        lifts[index] = lift;
                        maxLift = Math.max(maxLift, lift);
                    }
                }
            }
        }
        return maxLift <= 0.0D ? EMPTY_TERRAIN_CHUNK : new VolcanoTerrainChunk(lifts, maxLift);
    }

    /**
     * Mirrors createTerrainChunk but stores highlandReliefForSpec amounts, again keeping the
     * per-column maximum across all candidate specs.
     */
    private static VolcanoTerrainChunk createHighlandReliefChunk(int baseX, int baseZ, Config config) {
        List<VolcanoSpec> candidates = candidatesForChunk(baseX, baseZ, config);
        if (candidates.isEmpty()) {
            return EMPTY_TERRAIN_CHUNK;
        }

        double[] relief = new double[256];
        double maxRelief = 0.0D;
        for (VolcanoSpec spec : candidates) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                int row = (z - baseZ) << 4;
                for (int x = baseX; x <= baseX + 15; x++) {
                    double amount = highlandReliefForSpec(spec, x, z);
                    if (amount <= 0.0D) {
                        continue;
                    }
                    int index = row | (x - baseX);
                    if (amount > relief[index]) {
                        relief[index] = amount;
                        maxRelief = Math.max(maxRelief, amount);
                    }
                }
            }
        }
        return maxRelief <= 0.0D ? EMPTY_TERRAIN_CHUNK : new VolcanoTerrainChunk(relief, maxRelief);
    }

    /**
     * Returns the shared inactive sample beyond maxReach, or where the capped lift is at most
     * 0.025; that matches the zero cutoff in terrainLiftForSpec. Otherwise it records the
     * distance, distance over radius clamped to 0..1.4, the lift, the strongest stream, and flags
     * used for surface choice. The crater flag covers up to 2 blocks past the wavy crater
     * boundary. The rim flag covers rimWidth + 2 on either side of that boundary, so a column can
     * be both.
     */
    public static VolcanoSample sampleSpec(VolcanoSpec spec, int x, int z) {
        double dx = x - spec.centerX();
        double dz = z - spec.centerZ();
        double maxReach = spec.maxReach();
        double distSq = dx * dx + dz * dz;
        if (distSq > maxReach * maxReach) {
            return INACTIVE_SAMPLE;
        }

        double distance = Math.sqrt(distSq);
        double mainLift = mainConeLift(spec, x, z, distance);
        double satelliteLift = satelliteLift(spec, x, z);
        double lift = capVolcanoLift(Math.max(mainLift, satelliteLift));
        if (lift <= 0.025D) {
            return INACTIVE_SAMPLE;
        }

        double normalized = Mth.clamp(distance / Math.max(1.0D, spec.radius()), 0.0D, 1.4D);
        double streamStrength = streamStrength(spec, dx, dz, distance);
        double localCraterRadius = craterBoundaryRadius(spec, x, z);
        boolean crater = distance <= localCraterRadius + 2.0D;
        boolean rim = Math.abs(distance - localCraterRadius) <= spec.rimWidth() + 2.0D;
        boolean ventZone = crater || rim || streamStrength > 0.32D;
        // coreVisual covers the summit plateau plus one rim width, or any stream above 0.36. It
        // makes volcanicSurfaceTone use the finer patch scale 13 instead of 18.
        boolean coreVisual = distance <= summitPlateauRadius(spec) + spec.rimWidth() || streamStrength > 0.36D;
        return new VolcanoSample(true, distance, normalized, lift, streamStrength, crater, rim, ventZone, coreVisual);
    }

    /**
     * Clamps the center into the chunk square to find the chunk's nearest column, then compares
     * the squared distance with maxReach squared in long arithmetic, so large offsets cannot
     * overflow int. A center inside the chunk gives distance zero and always touches.
     */
    public static boolean chunkTouchesSpec(int baseX, int baseZ, VolcanoSpec spec) {
        int closestX = Mth.clamp(spec.centerX(), baseX, baseX + 15);
        int closestZ = Mth.clamp(spec.centerZ(), baseZ, baseZ + 15);
        long dx = (long) spec.centerX() - closestX;
        long dz = (long) spec.centerZ() - closestZ;
        long reach = spec.maxReach();
        return dx * dx + dz * dz <= reach * reach;
    }

    /**
     * Tests run in priority order: strong streams first (above 0.66 molten, above 0.28 warm), then
     * crater, then rim, then the zone bands. A crater column inside a strong stream therefore
     * still gets channel blocks. Any column lifted more than 46% of the spec height also takes the
     * upper-cone band, whatever its zone.
     */
    public static BlockState chooseVolcanicSurface(int x, int y, int z, VolcanoSpec spec, VolcanoSample sample) {
        double zone = normalizedVolcanicZone(spec, sample);
        double liftT = Mth.clamp(sample.terrainLiftBlocks() / Math.max(1.0D, summitLiftBlocks(spec)), 0.0D, 1.0D);
        double tone = volcanicSurfaceTone(x, y, z, spec, sample, zone, liftT);

        if (sample.streamStrength() > 0.66D) {
            return chooseMoltenChannelSurface(tone, liftT);
        }
        if (sample.streamStrength() > 0.28D) {
            return chooseWarmChannelSurface(tone, liftT);
        }
        if (sample.crater()) {
            return chooseCraterWallSurface(tone);
        }
        if (sample.rim()) {
            return chooseRimSurface(tone);
        }
        if (zone < 0.32D || sample.terrainLiftBlocks() > spec.height() * 0.46D) {
            return chooseUpperConeSurface(tone, ashBand(x, z, spec), liftT);
        }
        if (zone < 0.76D) {
            return chooseMiddleSlopeSurface(tone);
        }
        return chooseAshApronSurface(tone);
    }

    /**
     * Blends 72% radial position over the outer skirt radius with 28% of how far the lift falls
     * short of the summit lift. A column halfway out (348 of 696) at half the summit lift scores
     * 0.36 + 0.14 = 0.50, which lands in the middle-slope band between 0.32 and 0.76.
     */
    private static double normalizedVolcanicZone(VolcanoSpec spec, VolcanoSample sample) {
        double radial = Mth.clamp(sample.distance() / Math.max(1.0D, outerSkirtRadius(spec)), 0.0D, 1.0D);
        double heightT = Mth.clamp(sample.terrainLiftBlocks() / Math.max(1.0D, summitLiftBlocks(spec)), 0.0D, 1.0D);
        return Mth.clamp(radial * 0.72D + (1.0D - heightT) * 0.28D, 0.0D, 1.0D);
    }

    /**
     * Starts from a patch roll centred near 0.5 and adds ash bands, a diagonal strata sine, a
     * one-sided warm vein, stream strength and height, minus the zone, then clamps to 0..1. Each
     * chooser tests tone from its highest threshold down, so anything that raises tone moves a
     * column towards the first blocks in that chooser's list.
     */
    private static double volcanicSurfaceTone(int x, int y, int z, VolcanoSpec spec, VolcanoSample sample, double zone, double liftT) {
        double base = materialPatchRoll(x, y, z, 56_291L, sample.coreVisual() ? 13 : 18);
        double ash = ashBand(x, z, spec);
        double strata = Math.sin((x - spec.centerX()) * 0.041D - (z - spec.centerZ()) * 0.029D + spec.angleBias() * 0.65D) * 0.055D;
        double warmVein = Math.max(
                0.0D,
                Math.sin((x - spec.centerX()) * 0.018D + (z - spec.centerZ()) * 0.047D - spec.angleBias())
        ) * 0.050D;
        return Mth.clamp(
                base
                        + ash * 0.10D
                        + strata
                        + warmVein
                        + sample.streamStrength() * 0.13D
                        + liftT * 0.05D
                        - zone * 0.06D,
                0.0D,
                1.0D
        );
    }

    /**
     * Thresholds are checked from the highest down, and the first match wins. Crying obsidian
     * needs both a tone above 0.80 and a lift past 58% of the summit lift. At tones of 0.30 or
     * below, the lift fraction again splits smooth basalt from tuff at 0.44.
     */
    private static BlockState chooseMoltenChannelSurface(double tone, double liftT) {
        if (tone > 0.91D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (liftT > 0.58D && tone > 0.80D) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.66D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.46D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.30D) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        return liftT > 0.44D ? Blocks.SMOOTH_BASALT.defaultBlockState() : Blocks.TUFF.defaultBlockState();
    }

    /**
     * Same top-down scheme with eight outcomes. A lift fraction above 0.52 allows obsidian between
     * tones 0.78 and 0.86, and above 0.42 it turns the lowest tones brown rather than gray
     * terracotta.
     */
    private static BlockState chooseWarmChannelSurface(double tone, double liftT) {
        if (tone > 0.86D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (liftT > 0.52D && tone > 0.78D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.66D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.52D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (tone > 0.38D) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        if (tone > 0.26D) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (tone > 0.17D) {
            return Blocks.RED_TERRACOTTA.defaultBlockState();
        }
        return liftT > 0.42D ? Blocks.BROWN_TERRACOTTA.defaultBlockState() : Blocks.GRAY_TERRACOTTA.defaultBlockState();
    }

    /**
     * Tone-only ladder with no lift input. Each block covers the band between its threshold and
     * the one above it; for example, 0.58 < tone ≤ 0.76 gives blackstone.
     */
    private static BlockState chooseCraterWallSurface(double tone) {
        if (tone > 0.92D) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.76D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.58D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.42D) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        if (tone > 0.26D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (tone > 0.12D) {
            return Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        return Blocks.TUFF.defaultBlockState();
    }

    /**
     * Tone-only ladder set slightly higher than the crater wall's, ending in gray terracotta
     * instead of tuff at tones of 0.15 or below.
     */
    private static BlockState chooseRimSurface(double tone) {
        if (tone > 0.94D) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.84D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.68D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.52D) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        if (tone > 0.38D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (tone > 0.26D) {
            return Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        if (tone > 0.15D) {
            return Blocks.TUFF.defaultBlockState();
        }
        return Blocks.GRAY_TERRACOTTA.defaultBlockState();
    }

    /**
     * Calcite needs both an ash band above 0.60 and a tone above 0.94. The lowest tones fall back
     * to blackstone. Two middle bands split on the lift fraction (0.62 and 0.58), giving deepslate
     * or tuff higher up and terracotta lower down.
     */
    private static BlockState chooseUpperConeSurface(double tone, double ash, double liftT) {
        if (ash > 0.60D && tone > 0.94D) {
            return Blocks.CALCITE.defaultBlockState();
        }
        if (tone > 0.88D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.74D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (tone > 0.60D) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        if (tone > 0.47D) {
            return Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        if (tone > 0.34D) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (tone > 0.23D) {
            return liftT > 0.62D ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        }
        if (tone > 0.13D) {
            return liftT > 0.58D ? Blocks.TUFF.defaultBlockState() : Blocks.BROWN_TERRACOTTA.defaultBlockState();
        }
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * Tone-only ladder for the middle slope, with cobbled deepslate and terracottas in the middle
     * bands and smooth basalt at tones of 0.10 or below.
     */
    private static BlockState chooseMiddleSlopeSurface(double tone) {
        if (tone > 0.84D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.70D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (tone > 0.56D) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (tone > 0.42D) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (tone > 0.30D) {
            return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        }
        if (tone > 0.20D) {
            return Blocks.BROWN_TERRACOTTA.defaultBlockState();
        }
        if (tone > 0.10D) {
            return Blocks.RED_TERRACOTTA.defaultBlockState();
        }
        return Blocks.SMOOTH_BASALT.defaultBlockState();
    }

    /**
     * Outermost apron ladder, weighted towards terracottas; at its very lowest tones it returns
     * gray terracotta again.
     */
    private static BlockState chooseAshApronSurface(double tone) {
        if (tone > 0.80D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (tone > 0.66D) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (tone > 0.52D) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (tone > 0.42D) {
            return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        }
        if (tone > 0.28D) {
            return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        }
        if (tone > 0.16D) {
            return Blocks.BROWN_TERRACOTTA.defaultBlockState();
        }
        if (tone > 0.08D) {
            return Blocks.RED_TERRACOTTA.defaultBlockState();
        }
        return Blocks.GRAY_TERRACOTTA.defaultBlockState();
    }

    /**
     * edgeT is the distance from the pool edge, on either side, divided by 16. Columns right at
     * the pool radius therefore get up to 0.20 extra tone, and columns 16 or more blocks away get
     * none. A layered roll plus that boost and a little stream strength then picks, highest first,
     * crying obsidian, obsidian, magma, blackstone, polished basalt or basalt.
     */
    public static BlockState chooseLavaPoolCollar(int x, int y, int z, VolcanoSpec spec, VolcanoSample sample) {
        double edgeT = Mth.clamp(Math.abs(sample.distance() - lavaPoolRadius(spec)) / 16.0D, 0.0D, 1.0D);
        double roll = layeredPatchRoll(x, y, z, 56_417L, 7);
        double tone = Mth.clamp(roll + (1.0D - edgeT) * 0.20D + sample.streamStrength() * 0.08D, 0.0D, 1.0D);
        if (tone > 0.86D) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.70D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (tone > 0.54D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (tone > 0.38D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (tone > 0.20D) {
            return Blocks.POLISHED_BASALT.defaultBlockState();
        }
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * Uses a coarse layered roll at scale 16. Magma appears only under streams above 0.56, and
     * obsidian only in crater columns; the rest follows a roll ladder down to deepslate.
     */
    public static BlockState chooseVolcanicSubsurface(int x, int y, int z, VolcanoSample sample) {
        double roll = layeredPatchRoll(x, y, z, 56_333L, 16);
        if (sample.streamStrength() > 0.56D && roll > 0.86D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (sample.crater() && roll > 0.78D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (roll > 0.68D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll > 0.42D) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (roll > 0.18D) {
            return Blocks.TUFF.defaultBlockState();
        }
        return Blocks.DEEPSLATE.defaultBlockState();
    }

    /**
     * Magma becomes more common nearer the center: within 28 blocks any roll above 0.18 gives
     * magma, and within 46 any roll above 0.34 does. Within 64 blocks, a roll above 0.58 gives
     * crying obsidian; farther out only the general ladder applies.
     */
    public static BlockState chooseCraterFloor(int x, int y, int z, VolcanoSample sample) {
        double roll = layeredPatchRoll(x, y, z, 56_381L, 14);
        if (sample.distance() < 28.0D && roll > 0.18D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (sample.distance() < 46.0D && roll > 0.34D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (sample.distance() < 64.0D && roll > 0.58D) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (roll > 0.74D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (roll > 0.48D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll > 0.24D) {
            return Blocks.BASALT.defaultBlockState();
        }
        return Blocks.TUFF.defaultBlockState();
    }

    /**
     * Samples roughness on a grid scaled by 28/scale, so smaller scales vary faster, with both
     * axes offset by salt-derived amounts below 4096. It adds a hash term from block groups at
     * least 6 blocks wide, centres the sum on 0.5 and clamps it to 0..1.
     */
    private static double materialPatchRoll(int x, int y, int z, long salt, int scale) {
        int coarseX = Mth.floor(x * 28.0D / Math.max(1, scale)) + Mth.floor(Math.floorMod(salt, 4096L));
        int coarseZ = Mth.floor(z * 28.0D / Math.max(1, scale)) - Mth.floor(Math.floorMod(salt * 31L, 4096L));
        double broad = AncientTerrainDamage.roughness(coarseX, coarseZ);
        double cell = AncientTerrainDamage.hash01(Math.floorDiv(x, Math.max(6, scale)), Math.floorDiv(z, Math.max(6, scale)), salt + 17L) - 0.5D;
        return Mth.clamp(0.5D + broad * 0.42D + cell * 0.16D, 0.0D, 1.0D);
    }

    /**
     * Adds a sine of y with a slight x and z tilt, up to ±0.09, so blocks stacked in one column
     * fall into alternating bands.
     */
    private static double layeredPatchRoll(int x, int y, int z, long salt, int scale) {
        double strata = Math.sin(y * 0.37D + x * 0.021D - z * 0.017D + salt * 0.001D) * 0.09D;
        return Mth.clamp(materialPatchRoll(x, y, z, salt, scale) + strata, 0.0D, 1.0D);
    }

    /**
     * Picks one anchor column per spacing×spacing cell from two hashes and returns true only at
     * that exact column, and only when a third hash of the cell is below chance. Every other
     * column in the cell returns false. spacing must be positive for floorDiv and floorMod.
     */
    public static boolean isSparseAnchor(int x, int z, int spacing, long salt, double chance) {
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        int anchorX = Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, salt) * spacing);
        int anchorZ = Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, salt + 41L) * spacing);
        return Math.floorMod(x, spacing) == anchorX
                && Math.floorMod(z, spacing) == anchorZ
                && AncientTerrainDamage.hash01(cellX, cellZ, salt + 97L) < chance;
    }

    /**
     * Only crater columns within 6 blocks past the pool radius qualify. Every column inside the
     * radius gets lava, and up to 4 blocks past it a per-column hash above 0.68 adds a ragged
     * fringe. The remaining candidates fall back to one anchor per 4×4 group, mixed with the
     * volcano's cell coordinates, which is placed with chance 0.32.
     */
    public static boolean shouldPlaceLavaSource(int x, int z, VolcanoSpec spec, VolcanoSample sample) {
        int lavaPoolRadius = lavaPoolRadius(spec);
        if (!sample.crater() || sample.distance() > lavaPoolRadius + 6.0D) {
            return false;
        }
        if (sample.distance() <= lavaPoolRadius) {
            return true;
        }
        if (sample.distance() <= lavaPoolRadius + 4.0D && AncientTerrainDamage.hash01(x, z, 56_543L) > 0.68D) {
            return true;
        }
        final int spacing = 4;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        int anchorX = Mth.floor(AncientTerrainDamage.hash01(cellX + spec.cellX() * 7, cellZ - spec.cellZ() * 5, 56_431L) * spacing);
        int anchorZ = Mth.floor(AncientTerrainDamage.hash01(cellX - spec.cellX() * 3, cellZ + spec.cellZ() * 11, 56_479L) * spacing);
        return Math.floorMod(x, spacing) == anchorX
                && Math.floorMod(z, spacing) == anchorZ
                && AncientTerrainDamage.hash01(cellX, cellZ, 56_501L) < 0.32D;
    }

    /**
     * Only non-crater columns qualify, and only if they are lifted at least 18 blocks, lie within
     * 1.18 radii and sit in a stream of strength 0.38 or more. The chance grows by 1.6 per unit of
     * strength, so strength 0.6 gives 0.352. High on the cone (lift over 32% of height) it gains
     * 0.12, and beyond the nominal radius it shrinks by 28%. Streams above 0.78 with a lift over
     * 48 get at least 0.88.
     */
    public static boolean shouldPlaceLavaFissureSource(int x, int z, VolcanoSpec spec, VolcanoSample sample) {
        if (sample.crater() || sample.terrainLiftBlocks() < 18.0D || sample.normalizedDistance() > 1.18D) {
            return false;
        }
        if (sample.streamStrength() < 0.38D) {
            return false;
        }
        double chance = Mth.clamp((sample.streamStrength() - 0.38D) * 1.60D, 0.08D, 0.76D);
        if (sample.streamStrength() > 0.78D && sample.terrainLiftBlocks() > 48.0D) {
            chance = Math.max(chance, 0.88D);
        } else if (sample.terrainLiftBlocks() > spec.height() * 0.32D) {
            chance += 0.12D;
        }
        if (sample.normalizedDistance() > 1.0D) {
            chance *= 0.72D;
        }
        // The final test compares a per-column hash against one minus the chance, after clamping
        // the chance to 0.08..0.90.
        return AncientTerrainDamage.hash01(x, z, 56_591L) > 1.0D - Mth.clamp(chance, 0.08D, 0.90D);
    }

    /**
     * Looks up the cell's Optional under a hashed cell key plus the Config. A stored empty
     * Optional means the cell has no volcano and returns null without recomputing. If two threads
     * compute together, putIfAbsent keeps the first stored result and both return it.
     */
    private static VolcanoSpec specForCell(int cellX, int cellZ, Config config) {
        long seedCellKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 55_103L);
        SpecCacheKey cacheKey = new SpecCacheKey(seedCellKey, config);
        Optional<VolcanoSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<VolcanoSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ, config));
        Optional<VolcanoSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    /**
     * Does nothing while the map is within its limit. Once over, a trim is requested straight away
     * if the excess reaches 512 entries. Otherwise it is requested only when the shared tick lands
     * on a multiple of 256, so small excesses are trimmed occasionally rather than on every miss.
     * The eviction itself is done by AncientTerrainDamage.trimCache.
     */
    private static void maybeTrimCache(Map<?, ?> cache, int limit) {
        int currentSize = cache.size();
        if (currentSize <= limit) {
            return;
        }
        if (currentSize >= limit + CACHE_TRIM_OVERSHOOT || (CACHE_TRIM_TICK.incrementAndGet() & (CACHE_TRIM_INTERVAL - 1)) == 0) {
            AncientTerrainDamage.trimCache(cache, limit);
        }
    }

    /**
     * Places the center up to 18% of the spacing either side of the cell middle, computing z with
     * the cell coordinates swapped and a different salt. Terrain fields sampled at that center
     * give a volcanic potential: scorch, petrification and war raise it, while wetness above 0.20
     * and blizzard lower it. Cells that are too snowy, too wet or below -0.36 potential get no
     * volcano.
     */
    private static VolcanoSpec createSpecUncached(int cellX, int cellZ, Config config) {
        int centerX = cellAnchor(cellX, cellZ, config.spacing(), 55_129L, 0.36D);
        int centerZ = cellAnchor(cellZ, cellX, config.spacing(), 55_163L, 0.36D);
        double scorch = AncientTerrainDamage.scorch(centerX, centerZ);
        double wetness = AncientTerrainDamage.wetness(centerX, centerZ);
        double blizzard = AncientTerrainDamage.blizzardField(centerX, centerZ);
        double petrified = AncientTerrainDamage.petrifiedField(centerX, centerZ);
        double war = AncientTerrainDamage.warField(centerX, centerZ);
        double volcanicPotential = scorch * 0.52D
                + Math.max(0.0D, petrified) * 0.18D
                + Math.max(0.0D, war) * 0.12D
                - Math.max(0.0D, wetness - 0.20D) * 0.26D
                - Math.max(0.0D, blizzard) * 0.22D;
        if (blizzard > 0.58D || wetness > 0.82D || volcanicPotential < -0.36D) {
            return null;
        }
        // The remaining cells pass a hash test against activeChance scaled by 0.70..1.58 according
        // to the potential. Potential 0 with the default 0.175 gives 0.175 × 1.08 = 0.189.
        double chance = config.activeChance() * Mth.clamp(1.08D + volcanicPotential * 0.74D, 0.70D, 1.58D);
        if (AncientTerrainDamage.hash01(cellX, cellZ, 55_197L) > chance) {
            return null;
        }

        // Each size is its minimum plus floor(hash × (max - min + 1)), so for hashes below 1 it
        // spreads over every whole value from min to max. The default radius becomes 440..540.
        int radius = config.minRadius() + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_231L) * ((double) config.maxRadius() - config.minRadius() + 1.0D));
        int height = config.minHeight() + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_259L) * ((double) config.maxHeight() - config.minHeight() + 1.0D));
        // Crater radius is then held between 16 and a quarter of the radius (at least 18). Radius
        // 440 therefore caps it at 110, even though the default range reaches 112.
        int craterRadius = Mth.clamp(
                config.minCraterRadius() + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_291L) * ((double) config.maxCraterRadius() - config.minCraterRadius() + 1.0D)),
                16,
                Math.max(18, radius / 4)
        );
        int craterDepth = config.minCraterDepth() + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_321L) * ((double) config.maxCraterDepth() - config.minCraterDepth() + 1.0D));
        int rimHeight = config.minRimHeight() + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_351L) * ((double) config.maxRimHeight() - config.minRimHeight() + 1.0D));
        // These ranges do not depend on the Config: rim width 13..22, 10..15 streams and 3..5
        // satellites. ridgeCount becomes twice the stream count plus 3..7.
        int rimWidth = 13 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_381L) * 10.0D);
        int streamCount = 10 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_411L) * 6.0D);
        int satelliteCount = 3 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_439L) * 3.0D);
        double jaggedness = 32.0D + AncientTerrainDamage.hash01(cellX, cellZ, 55_469L) * 20.0D;
        double angleBias = AncientTerrainDamage.hash01(cellX, cellZ, 55_501L) * TWO_PI;
        int ridgeCount = streamCount * 2 + 3 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 55_517L) * 5.0D);
        double ridgeSharpness = 1.70D + AncientTerrainDamage.hash01(cellX, cellZ, 55_523L) * 0.95D;
        double channelBend = 0.22D + AncientTerrainDamage.hash01(cellX, cellZ, 55_529L) * 0.30D;
        SatelliteCone[] satellites = createSatelliteCones(cellX, cellZ, centerX, centerZ, radius, satelliteCount, angleBias);
        LavaStream[] streams = createLavaStreams(cellX, cellZ, radius, craterRadius, rimWidth, streamCount, angleBias, channelBend);

        return new VolcanoSpec(
                cellX,
                cellZ,
                centerX,
                centerZ,
                radius,
                height,
                craterRadius,
                craterDepth,
                rimHeight,
                rimWidth,
                streamCount,
                satelliteCount,
                jaggedness,
                angleBias,
                ridgeCount,
                ridgeSharpness,
                channelBend,
                satellites,
                streams
        );
    }

    /**
     * Each cone gets a hashed angle, a distance of 50% to 84% of the main radius, a radius of
     * 42..93 and a height of 18..52. The hash coordinates mix in the index so cones of one cell
     * differ. The vent is 22% of the cone radius and cuts at most 14 blocks or 34% of the height;
     * radius 60 and height 40 give a 13.2-block vent cut 13.6 deep. radiusSq is stored so
     * satelliteLift can reject far columns without a square root.
     */
    private static SatelliteCone[] createSatelliteCones(int cellX, int cellZ, int centerX, int centerZ, int radius, int satelliteCount, double angleBias) {
        SatelliteCone[] satellites = new SatelliteCone[satelliteCount];
        for (int index = 0; index < satelliteCount; index++) {
            double angle = angleBias + AncientTerrainDamage.hash01(cellX * 31 + index * 11, cellZ * 31 - index * 17, 55_537L) * TWO_PI;
            double distance = radius * (0.50D + AncientTerrainDamage.hash01(cellX * 37 + index * 13, cellZ * 37 - index * 19, 55_573L) * 0.34D);
            double satelliteX = centerX + Math.cos(angle) * distance;
            double satelliteZ = centerZ + Math.sin(angle) * distance;
            int satelliteRadius = 42 + Mth.floor(AncientTerrainDamage.hash01(cellX * 41 + index * 17, cellZ * 41 - index * 23, 55_609L) * 52.0D);
            double height = 18.0D + AncientTerrainDamage.hash01(cellX * 43 + index * 19, cellZ * 43 - index * 29, 55_643L) * 34.0D;
            satellites[index] = new SatelliteCone(
                    satelliteX,
                    satelliteZ,
                    satelliteRadius,
                    (double) satelliteRadius * satelliteRadius,
                    height,
                    satelliteRadius * 0.22D,
                    Math.min(14.0D, height * 0.34D)
            );
        }
        return satellites;
    }

    /**
     * Streams are spread evenly around the circle from angleBias, each shifted by up to ±0.36
     * radians, and start at 64% of the crater radius. Length runs from 1.0 to 1.25 radii plus 96
     * to about 196 extra blocks. Width grows from 7..12 at the start to 24..54 at the end. A split
     * branch starts 38% to 70% of the way from the summit plateau to the radius, angled up to
     * ±0.31 radians off the stream, at 45% to 93% strength.
     */
    private static LavaStream[] createLavaStreams(int cellX, int cellZ, int radius, int craterRadius, int rimWidth, int streamCount, double angleBias, double channelBend) {
        int summitRadius = summitPlateauRadius(radius, craterRadius, rimWidth);
        LavaStream[] streams = new LavaStream[streamCount];
        for (int index = 0; index < streamCount; index++) {
            double angle = angleBias + index * TWO_PI / Math.max(1, streamCount)
                    + (AncientTerrainDamage.hash01(cellX * 47 + index * 23, cellZ * 47 - index * 31, 55_703L) - 0.5D) * 0.72D;
            double length = radius * (1.00D + AncientTerrainDamage.hash01(cellX * 53 + index * 29, cellZ * 53 - index * 37, 55_741L) * 0.25D)
                    + OUTER_SKIRT_EXTRA_RADIUS * (0.50D + AncientTerrainDamage.hash01(cellX * 57 + index * 31, cellZ * 57 - index * 39, 55_761L) * 0.52D);
            double widthBase = 7.0D + AncientTerrainDamage.hash01(cellX * 59 + index * 31, cellZ * 59 - index * 41, 55_783L) * 5.0D;
            double widthEnd = 24.0D + AncientTerrainDamage.hash01(cellX * 61 + index * 37, cellZ * 61 - index * 43, 55_807L) * 30.0D;
            double bend = (AncientTerrainDamage.hash01(cellX * 67 + index * 41, cellZ * 67 - index * 47, 55_831L) - 0.5D) * channelBend * 2.0D;
            double splitRadial = summitRadius + (radius - summitRadius) * (0.38D + AncientTerrainDamage.hash01(cellX * 71 + index * 43, cellZ * 71 - index * 53, 55_859L) * 0.32D);
            double splitAngle = (AncientTerrainDamage.hash01(cellX * 73 + index * 47, cellZ * 73 - index * 59, 55_889L) - 0.5D) * 0.62D;
            double splitStrength = 0.45D + AncientTerrainDamage.hash01(cellX * 79 + index * 53, cellZ * 79 - index * 61, 55_921L) * 0.48D;
            streams[index] = new LavaStream(
                    angle,
                    bend,
                    craterRadius * 0.64D,
                    length,
                    widthBase,
                    widthEnd,
                    index * 1.91D + angleBias,
                    splitRadial,
                    splitAngle,
                    splitStrength
            );
        }
        return streams;
    }

    /**
     * Builds the cone as concentric zones measured from the center: lava pool, crater wall, summit
     * plateau, inner wall, lower body and outer skirt, with the body edge made lobed by
     * bodyRadiusAt. Each zone interpolates between the lifts at its inner and outer edges, adds
     * ridges and roughness, and subtracts stream channels. Every branch clamps its result at zero.
     */
    private static double mainConeLift(VolcanoSpec spec, int x, int z, double distance) {
        double dx = x - spec.centerX();
        double dz = z - spec.centerZ();
        double lavaRadius = lavaPoolRadius(spec);
        double plateauRadius = summitPlateauRadius(spec);
        double wallRadius = innerWallRadius(spec);
        double bodyRadius = bodyRadiusAt(spec, x, z);
        double outerRadius = bodyRadius + OUTER_SKIRT_EXTRA_RADIUS * 0.92D;
        if (distance > outerRadius) {
            return 0.0D;
        }

        double rough = AncientTerrainDamage.roughness(x + spec.cellX() * 37, z - spec.cellZ() * 41);
        double channelStrength = streamStrength(spec, dx, dz, distance);
        double ridgeStrength = ridgeStrength(spec, x, z, distance, channelStrength);
        double summitLift = summitLiftBlocks(spec);
        double basinLift = lavaBasinLiftBlocks(spec);
        double craterFloorLift = craterFloorLiftBlocks(spec);
        // Inside the pool, the floor rises from craterFloorLift by smoothstep of distance over the
        // pool radius, up to 36% of the surface drop. The bowl therefore meets the basin lift
        // exactly at the pool edge, where the crater-wall branch starts.
        if (distance <= plateauRadius) {
            double craterRadius = craterBoundaryRadius(spec, x, z);
            if (distance <= lavaRadius) {
                double basinT = Mth.clamp(distance / Math.max(1.0D, lavaRadius), 0.0D, 1.0D);
                double basinRoughness = rough * 0.75D * smoothstep(basinT);
                double shallowBowl = smoothstep(basinT) * lavaPoolSurfaceDropBlocks(spec) * 0.36D;
                return Math.max(0.0D, craterFloorLift + shallowBowl + basinRoughness);
            }
            // Between the pool and the wavy crater boundary, the lift rises from the basin lift to
            // the rim target. That target is the summit lift plus summit ridges minus a breach
            // wherever a stream crosses, so streams notch the rim.
            if (distance <= craterRadius) {
                double innerWallT = Mth.clamp((distance - lavaRadius) / Math.max(1.0D, craterRadius - lavaRadius), 0.0D, 1.0D);
                double wall = Math.pow(smoothstep(innerWallT), 0.88D);
                double rimRidges = summitRidgeStrength(spec, x, z, distance);
                double breachCut = channelStrength * spec.rimHeight() * 0.34D;
                double jagged = Math.max(0.0D, rough) * spec.jaggedness() * 0.12D * smoothstep(innerWallT);
                double rimTarget = summitLift + rimRidges * spec.rimHeight() * 0.12D - breachCut;
                return Math.max(0.0D, Mth.lerp(wall, basinLift, rimTarget) + jagged);
            }
            // Past the crater boundary, the plateau starts about 10 blocks below the summit lift
            // and falls by a terrace drop of 20 plus 12% of the rim height. A crown near the rim,
            // saddles cut between ridges, and stream breaches that deepen towards the outer edge
            // shape it further.
            double plateauT = Mth.clamp((distance - craterRadius) / Math.max(1.0D, plateauRadius - craterRadius), 0.0D, 1.0D);
            double rimCrownT = Mth.clamp(1.0D - plateauT, 0.0D, 1.0D);
            double summitRidges = Math.max(ridgeStrength, summitRidgeStrength(spec, x, z, distance));
            double brokenCrown = Math.pow(smoothstep(rimCrownT), 1.08D) * spec.rimHeight() * (0.18D + summitRidges * 0.42D);
            double saddleCut = Math.pow(1.0D - summitRidges, 1.18D) * (12.0D + spec.rimHeight() * 0.42D) * (0.62D + smoothstep(plateauT) * 0.82D);
            double breachCut = channelStrength * spec.rimHeight() * (0.42D + smoothstep(plateauT) * 0.32D);
            double terraceDrop = smoothstep(plateauT) * (20.0D + spec.rimHeight() * 0.12D);
            double platformNoise = rough * (2.8D + smoothstep(plateauT) * 6.0D);
            double outerShoulder = summitLift - 10.0D - terraceDrop;
            return Math.max(0.0D, outerShoulder + brokenCrown - saddleCut - breachCut + platformNoise);
        }

        // upperRadius only sets where the wall profile finishes its fall; it stays at least 54
        // blocks past the plateau and, where possible, 34 inside the body edge. wallFloorLift, 58%
        // of height plus 52, is where the inner wall ends and the lower body begins; height 376
        // gives 270.08.
        double upperRadius = Mth.clamp(wallRadius, plateauRadius + 54.0D, Math.max(plateauRadius + 55.0D, bodyRadius - 34.0D));
        double wallFloorLift = spec.height() * 0.58D + 52.0D;
        if (distance <= wallRadius) {
            double wallT = Mth.clamp((distance - plateauRadius) / Math.max(1.0D, upperRadius - plateauRadius), 0.0D, 1.0D);
            double wallDrop = Math.pow(smoothstep(wallT), 0.58D);
            double collarT = Mth.clamp(1.0D - Math.abs(wallT - 0.14D) / 0.18D, 0.0D, 1.0D);
            double collar = Math.pow(smoothstep(collarT), 1.20D) * spec.rimHeight() * 0.18D;
            double ridgeBoost = ridgeStrength * spec.jaggedness() * (0.44D + smoothstep(wallT) * 0.54D);
            double channelCut = Math.pow(channelStrength, 1.15D) * (42.0D + (1.0D - smoothstep(wallT)) * 38.0D);
            double jagged = Math.max(0.0D, rough) * spec.jaggedness() * (0.28D + smoothstep(wallT) * 0.44D);
            double summitRidges = summitRidgeStrength(spec, x, z, distance);
            double brokenShoulderCut = Math.pow(1.0D - summitRidges, 1.14D) * (12.0D + spec.rimHeight() * 0.34D) * (1.0D - smoothstep(wallT) * 0.55D);
            return Math.max(0.0D, Mth.lerp(wallDrop, summitLift - 14.0D - brokenShoulderCut, wallFloorLift) + collar + ridgeBoost + jagged - channelCut);
        }

        // The lower body eases from wallFloorLift down to 26 at the lobed body edge. Ridges,
        // roughness and a crossed-sine shoulder taper off outwards, while channel cuts shrink from
        // 92 to 28 blocks at full stream strength.
        if (distance <= bodyRadius) {
            double slopeT = Mth.clamp((distance - wallRadius) / Math.max(1.0D, bodyRadius - wallRadius), 0.0D, 1.0D);
            double slopeDrop = Math.pow(smoothstep(slopeT), 0.86D);
            double spineTaper = 1.0D - smoothstep(slopeT);
            double shoulder = Math.sin(dx * 0.032D + spec.angleBias()) * Math.sin(dz * 0.025D - spec.angleBias()) * 8.0D;
            double ridgeBoost = ridgeStrength * spec.jaggedness() * (0.46D + spineTaper * 0.58D);
            double channelCut = Math.pow(channelStrength, 1.08D) * (28.0D + spineTaper * 64.0D);
            double jagged = Math.max(0.0D, rough) * spec.jaggedness() * spineTaper * 0.44D;
            return Math.max(0.0D, Mth.lerp(slopeDrop, wallFloorLift, 26.0D) + ridgeBoost + jagged + shoulder * spineTaper - channelCut);
        }

        // Beyond the body, the skirt starts at 30 and fades to zero at the outer radius. Streams
        // here add up to 22 blocks of apron flow instead of cutting, so stream columns sit higher
        // than their neighbours.
        double skirtT = Mth.clamp((distance - bodyRadius) / Math.max(1.0D, outerRadius - bodyRadius), 0.0D, 1.0D);
        double skirt = Math.pow(1.0D - smoothstep(skirtT), 1.85D) * 30.0D;
        double apronFlow = channelStrength * (14.0D + (1.0D - smoothstep(skirtT)) * 8.0D);
        return Math.max(0.0D, skirt + apronFlow);
    }

    /**
     * Returns the larger of a fixed radial profile and the part of the raw cone lift that exceeds
     * netVolcanoLiftBudget. At the pool center with the default midpoints, the raw lift is 382.46
     * against a budget of 156, giving 226.46. That beats the profile's summit shield of 150.4 +
     * 32.8 + 36 = 219.2. Beyond the outer radius, zero is returned only when no lift remains
     * there.
     */
    private static double highlandReliefForSpec(VolcanoSpec spec, int x, int z) {
        double dx = x - spec.centerX();
        double dz = z - spec.centerZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double lavaRadius = lavaPoolRadius(spec);
        double plateauRadius = summitPlateauRadius(spec);
        double wallRadius = innerWallRadius(spec);
        double bodyRadius = bodyRadiusAt(spec, x, z);
        double outerRadius = bodyRadius + OUTER_SKIRT_EXTRA_RADIUS * 0.86D;
        double rawLift = capVolcanoLift(Math.max(mainConeLift(spec, x, z, distance), satelliteLift(spec, x, z)));
        if (distance > outerRadius && rawLift <= 0.0D) {
            return 0.0D;
        }

        // The profile starts at this shield in the pool and eases to 88% of it at the crater
        // boundary. It then falls to 18% of height plus 26 at the plateau edge, to 11% plus 18 at
        // the inner wall, and to 4.5% at the body edge.
        double summitShield = spec.height() * 0.40D + spec.rimHeight() * 0.80D + 36.0D;
        double profileRelief;
        if (distance <= lavaRadius) {
            profileRelief = summitShield;
        } else if (distance <= plateauRadius) {
            double craterRadius = craterBoundaryRadius(spec, x, z);
            if (distance <= craterRadius) {
                double t = Mth.clamp((distance - lavaRadius) / Math.max(1.0D, craterRadius - lavaRadius), 0.0D, 1.0D);
                profileRelief = Mth.lerp(smoothstep(t), summitShield, summitShield * 0.88D);
            } else {
                double t = Mth.clamp((distance - craterRadius) / Math.max(1.0D, plateauRadius - craterRadius), 0.0D, 1.0D);
                profileRelief = Mth.lerp(smoothstep(t), summitShield * 0.88D, spec.height() * 0.18D + 26.0D);
            }
        } else if (distance <= wallRadius) {
            double t = Mth.clamp((distance - plateauRadius) / Math.max(1.0D, wallRadius - plateauRadius), 0.0D, 1.0D);
            profileRelief = Mth.lerp(smoothstep(t), spec.height() * 0.18D + 26.0D, spec.height() * 0.11D + 18.0D);
        } else if (distance <= bodyRadius) {
            double t = Mth.clamp((distance - wallRadius) / Math.max(1.0D, bodyRadius - wallRadius), 0.0D, 1.0D);
            double ring = Math.pow(1.0D - Math.abs(t - 0.72D) / 0.34D, 2.0D);
            ring = Double.isNaN(ring) ? 0.0D : Math.max(0.0D, ring);
            profileRelief = Mth.lerp(smoothstep(t), spec.height() * 0.11D + 18.0D, spec.height() * 0.045D)
                    + ring * spec.height() * 0.05D;
        } else {
            double t = Mth.clamp((distance - bodyRadius) / Math.max(1.0D, outerRadius - bodyRadius), 0.0D, 1.0D);
            profileRelief = (1.0D - smoothstep(t)) * spec.height() * 0.045D;
        }
        double budgetRelief = Math.max(0.0D, rawLift - netVolcanoLiftBudget(spec, x, z, distance));
        return Math.max(profileRelief, budgetRelief);
    }

    /**
     * Piecewise smoothstep profile of the lift allowed before the excess counts as relief: 156 in
     * the pool, rising to 190 at the crater boundary and 196 at the plateau edge, then falling to
     * 165 at the inner wall, 72 at the body edge and 0 at the outer radius.
     */
    private static double netVolcanoLiftBudget(VolcanoSpec spec, int x, int z, double distance) {
        double lavaRadius = lavaPoolRadius(spec);
        double craterRadius = craterBoundaryRadius(spec, x, z);
        double plateauRadius = summitPlateauRadius(spec);
        double wallRadius = innerWallRadius(spec);
        double bodyRadius = bodyRadiusAt(spec, x, z);
        double outerRadius = bodyRadius + OUTER_SKIRT_EXTRA_RADIUS * 0.86D;
        if (distance <= lavaRadius) {
            return 156.0D;
        }
        if (distance <= craterRadius) {
            double t = Mth.clamp((distance - lavaRadius) / Math.max(1.0D, craterRadius - lavaRadius), 0.0D, 1.0D);
            return Mth.lerp(smoothstep(t), 156.0D, 190.0D);
        }
        if (distance <= plateauRadius) {
            double t = Mth.clamp((distance - craterRadius) / Math.max(1.0D, plateauRadius - craterRadius), 0.0D, 1.0D);
            return Mth.lerp(smoothstep(t), 190.0D, 196.0D);
        }
        if (distance <= wallRadius) {
            double t = Mth.clamp((distance - plateauRadius) / Math.max(1.0D, wallRadius - plateauRadius), 0.0D, 1.0D);
            return Mth.lerp(smoothstep(t), 196.0D, 165.0D);
        }
        if (distance <= bodyRadius) {
            double t = Mth.clamp((distance - wallRadius) / Math.max(1.0D, bodyRadius - wallRadius), 0.0D, 1.0D);
            return Mth.lerp(smoothstep(t), 165.0D, 72.0D);
        }
        double t = Mth.clamp((distance - bodyRadius) / Math.max(1.0D, outerRadius - bodyRadius), 0.0D, 1.0D);
        return Mth.lerp(smoothstep(t), 72.0D, 0.0D);
    }

    /**
     * Each satellite is a smoothstep cone rising to its height at the center, minus a vent dip
     * inside its vent radius. The result is the tallest satellite at this column, never negative.
     * A column on the center of a satellite with height 40 and cut 13.6 gets 26.4.
     */
    private static double satelliteLift(VolcanoSpec spec, int x, int z) {
        double best = 0.0D;
        for (SatelliteCone satellite : spec.satellites()) {
            double dx = x - satellite.centerX();
            double dz = z - satellite.centerZ();
            double distSq = dx * dx + dz * dz;
            if (distSq > satellite.radiusSq()) {
                continue;
            }
            double dist = Math.sqrt(distSq);
            double radial = Mth.clamp(1.0D - dist / Math.max(1.0D, satellite.radius()), 0.0D, 1.0D);
            double localLift = Math.pow(smoothstep(radial), 1.28D) * satellite.height();
            double ventT = Mth.clamp(1.0D - dist / Math.max(1.0D, satellite.ventRadius()), 0.0D, 1.0D);
            localLift -= Math.pow(smoothstep(ventT), 1.10D) * satellite.ventCut();
            best = Math.max(best, Math.max(0.0D, localLift));
        }
        return best;
    }

    /**
     * Returns zero near the very center (under 58% of the pool radius) and beyond maxReach.
     * Otherwise it takes the strongest of all streams and, past each stream's split point, that
     * stream's branch at 66% width scaled by splitStrength.
     */
    private static double streamStrength(VolcanoSpec spec, double dx, double dz, double distance) {
        if (distance < lavaPoolRadius(spec) * 0.58D || distance > spec.maxReach()) {
            return 0.0D;
        }
        double angle = Math.atan2(dz, dx);
        double best = 0.0D;
        for (LavaStream stream : spec.streams()) {
            best = Math.max(best, singleStreamStrength(stream, angle, distance, 0.0D, 1.0D, 1.0D));
            if (distance >= stream.splitRadial()) {
                best = Math.max(best, singleStreamStrength(
                        stream,
                        angle,
                        distance,
                        stream.splitAngle(),
                        0.66D,
                        stream.splitStrength()
                ));
            }
        }
        return best;
    }

    /**
     * Within the stream's radial span, the centerline angle wobbles with distance, more so
     * downstream, and the lateral offset is sin(angle difference) × distance. Columns facing away
     * (cosine ≤ 0) are rejected so the opposite direction cannot match. Strength is smoothstep of
     * how far inside width the column sits (lateral 5 with width 20 gives core 0.75 and 0.84375),
     * times an envelope that eases from 0.62 to 1 over the first 10% of the span and back over the
     * last 8%.
     */
    private static double singleStreamStrength(LavaStream stream, double angle, double distance, double angleOffset, double widthScale, double strengthScale) {
        if (distance < stream.minRadial() || distance > stream.length()) {
            return 0.0D;
        }
        double radialT = Mth.clamp((distance - stream.minRadial()) / Math.max(1.0D, stream.length() - stream.minRadial()), 0.0D, 1.0D);
        double downstream = smoothstep(radialT);
        double centerAngle = stream.angle() + angleOffset
                + Math.sin(distance * 0.017D + stream.wobblePhase()) * stream.bend() * (0.32D + downstream * 0.68D)
                + Math.sin(distance * 0.043D + stream.wobblePhase() * 0.7D) * 0.035D;
        double angleDelta = wrapRadians(angle - centerAngle);
        if (Math.cos(angleDelta) <= 0.0D) {
            return 0.0D;
        }
        double lateral = Math.sin(angleDelta) * distance;
        double width = Mth.lerp(downstream, stream.widthBase(), stream.widthEnd()) * widthScale;
        double core = Mth.clamp(1.0D - Math.abs(lateral) / Math.max(1.0D, width), 0.0D, 1.0D);
        if (core <= 0.0D) {
            return 0.0D;
        }
        double startFade = Mth.clamp(radialT / 0.10D, 0.0D, 1.0D);
        double endFade = Mth.clamp((1.0D - radialT) / 0.08D, 0.0D, 1.0D);
        double envelope = Mth.clamp(0.62D + Math.min(startFade, endFade) * 0.38D, 0.0D, 1.0D);
        return smoothstep(core) * envelope * strengthScale;
    }

    /**
     * Passes lifts up to 398 through unchanged and compresses the excess exponentially towards
     * 430, so the curve stays continuous and never exceeds MAX_EFFECTIVE_LIFT_BLOCKS. A raw 407.46
     * becomes about 398 + 32 × (1 - e^-0.296) ≈ 406.19.
     */
    private static double capVolcanoLift(double lift) {
        if (lift <= 398.0D) {
            return lift;
        }
        double softStart = 398.0D;
        double compressed = softStart + (MAX_EFFECTIVE_LIFT_BLOCKS - softStart)
                * (1.0D - Math.exp(-(lift - softStart) / Math.max(1.0D, MAX_EFFECTIVE_LIFT_BLOCKS - softStart)));
        return Math.min(MAX_EFFECTIVE_LIFT_BLOCKS, compressed);
    }

    /**
     * Diagonal sine bands around the center plus cell-offset roughness, clamped to -1..1. The
     * value is read both in the tone sum and in chooseUpperConeSurface's calcite test.
     */
    private static double ashBand(int x, int z, VolcanoSpec spec) {
        double rings = Math.sin((x - spec.centerX()) * 0.036D + (z - spec.centerZ()) * 0.024D + spec.angleBias()) * 0.42D;
        double broad = AncientTerrainDamage.roughness(x + spec.cellX() * 17, z - spec.cellZ() * 19) * 0.58D;
        return Mth.clamp(rings + broad, -1.0D, 1.0D);
    }

    /**
     * Varies the radius with angle using 3- and 7-lobed sines plus roughness, limited to 82%..118%
     * of the nominal radius. Radius 440 therefore ranges from 360.8 to 519.2.
     */
    private static double bodyRadiusAt(VolcanoSpec spec, int x, int z) {
        double angle = Math.atan2(z - spec.centerZ(), x - spec.centerX());
        double lobes = Math.sin(angle * 3.0D + spec.angleBias()) * 0.080D
                + Math.sin(angle * 7.0D - spec.angleBias() * 0.7D) * 0.046D
                + AncientTerrainDamage.roughness(x - spec.cellX() * 23, z + spec.cellZ() * 29) * 0.074D;
        return spec.radius() * Mth.clamp(1.0D + lobes, 0.82D, 1.18D);
    }

    /**
     * Takes 76% of the crater radius, kept at least 8 blocks inside it and, where room allows, at
     * least 34. Crater 72 gives 54 and crater 112 gives 85. Crater 16 sets both bounds to 8, so
     * the pool radius is 8.
     */
    private static int lavaPoolRadius(int craterRadius) {
        int max = Math.max(8, craterRadius - 8);
        int min = Math.min(34, max);
        return Mth.clamp(Mth.floor(craterRadius * 0.76D), min, max);
    }

    /**
     * Crater radius plus part of the rim width, kept between 18 past the crater and the larger of
     * 28 past it or 24% of the radius. Radius 440, crater 72 and rim width 13 give floor(89.48) =
     * 89, which is raised to the 90 minimum.
     */
    private static int summitPlateauRadius(int radius, int craterRadius, int rimWidth) {
        int desired = Mth.floor(craterRadius * 1.12D + rimWidth * 0.68D);
        return Mth.clamp(desired, craterRadius + 18, Math.max(craterRadius + 28, Mth.floor(radius * 0.24D)));
    }

    /**
     * Radial spurs between 74% of the plateau radius and just past the body edge. They combine a
     * sharp cosine with ridgeCount lobes, a softer one with about half as many, and roughness,
     * with the angle bent by distance so spurs curve. The taper ramps in over the first 18% and
     * thins towards the body edge, and streams suppress ridges by up to 78%.
     */
    private static double ridgeStrength(VolcanoSpec spec, int x, int z, double distance, double channelStrength) {
        double plateauRadius = summitPlateauRadius(spec);
        double bodyRadius = bodyRadiusAt(spec, x, z);
        if (distance < plateauRadius * 0.74D || distance > bodyRadius * 1.03D) {
            return 0.0D;
        }
        double angle = Math.atan2(z - spec.centerZ(), x - spec.centerX());
        double radialT = Mth.clamp((distance - plateauRadius * 0.74D) / Math.max(1.0D, bodyRadius - plateauRadius * 0.74D), 0.0D, 1.0D);
        double bend = Math.sin(distance * 0.015D + spec.angleBias()) * 0.86D
                + Math.sin(distance * 0.032D - spec.angleBias() * 0.6D) * 0.28D;
        double primary = 0.5D + 0.5D * Math.cos(angle * spec.ridgeCount() + spec.angleBias() * 1.7D + bend);
        double secondary = 0.5D + 0.5D * Math.cos(angle * (spec.ridgeCount() * 0.5D + 2.0D) - spec.angleBias() + bend * 0.6D);
        double rough = Math.max(0.0D, AncientTerrainDamage.roughness(x + spec.cellX() * 13, z - spec.cellZ() * 11));
        double taper = smoothstep(Mth.clamp(radialT / 0.18D, 0.0D, 1.0D))
                * Mth.clamp(1.0D - Math.pow(radialT, 2.6D) * 0.72D, 0.0D, 1.0D);
        double ridges = Math.pow(primary, spec.ridgeSharpness() + 0.65D) * 0.78D
                + Math.pow(secondary, 2.2D) * 0.18D
                + rough * 0.16D;
        return Mth.clamp(ridges * taper * (1.0D - channelStrength * 0.78D), 0.0D, 1.0D);
    }

    /**
     * Finer ridging around the summit, windowed from 88% of the crater boundary to 82% of the
     * inner wall radius. It ramps in up to the plateau edge and keeps 42% of its weight at the
     * outer end. Its lobe counts are at least 5 and 7.
     */
    private static double summitRidgeStrength(VolcanoSpec spec, int x, int z, double distance) {
        double craterRadius = craterBoundaryRadius(spec, x, z);
        double plateauRadius = summitPlateauRadius(spec);
        double wallRadius = innerWallRadius(spec);
        if (distance < craterRadius * 0.88D || distance > wallRadius * 0.82D) {
            return 0.0D;
        }
        double angle = Math.atan2(z - spec.centerZ(), x - spec.centerX());
        double innerT = Mth.clamp((distance - craterRadius * 0.88D) / Math.max(1.0D, plateauRadius - craterRadius * 0.88D), 0.0D, 1.0D);
        double outerT = Mth.clamp((distance - plateauRadius) / Math.max(1.0D, wallRadius * 0.82D - plateauRadius), 0.0D, 1.0D);
        double radialWindow = smoothstep(innerT) * (1.0D - smoothstep(outerT) * 0.58D);
        double bend = Math.sin(distance * 0.026D + spec.angleBias() * 0.7D) * 0.54D
                + Math.sin(distance * 0.051D - spec.angleBias()) * 0.18D;
        double primary = 0.5D + 0.5D * Math.cos(angle * Math.max(5.0D, spec.ridgeCount() * 0.42D) + spec.angleBias() * 1.3D + bend);
        double secondary = 0.5D + 0.5D * Math.cos(angle * Math.max(7.0D, spec.ridgeCount() * 0.68D) - spec.angleBias() * 0.8D - bend * 0.7D);
        double rough = Math.max(0.0D, AncientTerrainDamage.roughness(x - spec.cellX() * 7, z + spec.cellZ() * 9));
        double ridges = Math.pow(primary, 2.35D) * 0.66D + Math.pow(secondary, 2.75D) * 0.24D + rough * 0.18D;
        return Mth.clamp(ridges * radialWindow, 0.0D, 1.0D);
    }

    /**
     * Makes the crater outline irregular with angular lobes and roughness, and widens it by up to
     * 22% of the breach strength where streams cross the summit. The factor is clamped to
     * 82%..128% of craterRadius.
     */
    private static double craterBoundaryRadius(VolcanoSpec spec, int x, int z) {
        double dx = x - spec.centerX();
        double dz = z - spec.centerZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double angle = Math.atan2(dz, dx);
        double broken = (Math.sin(angle * Math.max(3.0D, spec.ridgeCount() * 0.5D) + spec.angleBias()) * 0.100D)
                + AncientTerrainDamage.roughness(x + spec.cellX() * 5, z - spec.cellZ() * 7) * 0.080D;
        double breach = summitBreachStrength(spec, dx, dz, distance);
        return spec.craterRadius() * Mth.clamp(1.0D + broken + breach * 0.22D, 0.82D, 1.28D);
    }

    /**
     * Applies only within 110% of the plateau radius. It is evaluated at no less than the pool
     * radius, so the streamStrength cutoff near the center does not zero it.
     */
    private static double summitBreachStrength(VolcanoSpec spec, double dx, double dz, double distance) {
        if (distance > summitPlateauRadius(spec) * 1.10D) {
            return 0.0D;
        }
        return streamStrength(spec, dx, dz, Math.max(distance, lavaPoolRadius(spec)));
    }

    /**
     * Shifts the angle by one full turn when it lies outside (-π, π].
     */
    private static double wrapRadians(double angle) {
        if (angle <= -Math.PI) {
            return angle + TWO_PI;
        }
        if (angle > Math.PI) {
            return angle - TWO_PI;
        }
        return angle;
    }

    /**
     * Cell middle plus a hashed jitter of ±jitterScale/2 of the spacing. With spacing 1920 and
     * scale 0.36, the result lies 614 to 1305 blocks into the cell.
     */
    private static int cellAnchor(int cellA, int cellB, int spacing, long salt, double jitterScale) {
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5D) * spacing * jitterScale;
        return cellA * spacing + spacing / 2 + Mth.floor(jitter);
    }

    /**
     * Cubic ease 3t² - 2t³ without clamping; every call in this class passes a t already clamped
     * to 0..1.
     */
    private static double smoothstep(double t) {
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Record equality by value lets a Config serve inside every cache key, so equal configs share
     * cached results.
     */
    public record Config(
            int spacing,
            double activeChance,
            int minRadius,
            int maxRadius,
            int minHeight,
            int maxHeight,
            int minCraterRadius,
            int maxCraterRadius,
            int minCraterDepth,
            int maxCraterDepth,
            int minRimHeight,
            int maxRimHeight
    ) {
        /**
         * Clamps each field into a fixed range and forces each maximum to be at least its minimum.
         * A minRadius of 900 becomes 820, and a maxRadius of 500 is then raised to 820 and capped
         * at 860.
         */
        public Config {
            spacing = Mth.clamp(spacing, 640, 3200);
            activeChance = Mth.clamp(activeChance, 0.02D, 0.92D);
            minRadius = Mth.clamp(minRadius, 120, 820);
            maxRadius = Mth.clamp(Math.max(maxRadius, minRadius), minRadius, 860);
            minHeight = Mth.clamp(minHeight, 48, 620);
            maxHeight = Mth.clamp(Math.max(maxHeight, minHeight), minHeight, 640);
            minCraterRadius = Mth.clamp(minCraterRadius, 12, 150);
            maxCraterRadius = Mth.clamp(Math.max(maxCraterRadius, minCraterRadius), minCraterRadius, 164);
            minCraterDepth = Mth.clamp(minCraterDepth, 6, 108);
            maxCraterDepth = Mth.clamp(Math.max(maxCraterDepth, minCraterDepth), minCraterDepth, 124);
            minRimHeight = Mth.clamp(minRimHeight, 3, 112);
            maxRimHeight = Mth.clamp(Math.max(maxRimHeight, minRimHeight), minRimHeight, 128);
        }

        /**
         * Same formula as outerSkirtRadius applied to maxRadius, so no spec's maxReach exceeds it;
         * the defaults give ceil(813.84) = 814.
         */
        public int maxFeatureReach() {
            return Mth.ceil(maxRadius * 1.18D + OUTER_SKIRT_EXTRA_RADIUS * 0.92D);
        }

        /**
         * Largest calderaRadius any spec can have; the defaults give 960.
         */
        public int maxCalderaReach() {
            return Mth.floor(maxRadius + CALDERA_EDGE_EXTRA_RADIUS);
        }
    }

    /**
     * Per-cell description built by createSpecUncached and shared from the cache. Its satellite
     * and stream arrays are only read by the code in this class.
     */
    public record VolcanoSpec(
            int cellX,
            int cellZ,
            int centerX,
            int centerZ,
            int radius,
            int height,
            int craterRadius,
            int craterDepth,
            int rimHeight,
            int rimWidth,
            int streamCount,
            int satelliteCount,
            double jaggedness,
            double angleBias,
            int ridgeCount,
            double ridgeSharpness,
            double channelBend,
            SatelliteCone[] satellites,
            LavaStream[] streams
    ) {
        /**
         * Equals outerSkirtRadius, the bound used by chunkTouchesSpec, sampleSpec and
         * streamStrength.
         */
        public int maxReach() {
            return VolcanoField.outerSkirtRadius(this);
        }
    }

    /**
     * radiusSq is radius squared, stored for the early rejection in satelliteLift. ventRadius and
     * ventCut shape the dip at the cone's center.
     */
    public record SatelliteCone(
            double centerX,
            double centerZ,
            int radius,
            double radiusSq,
            double height,
            double ventRadius,
            double ventCut
    ) {
    }

    /**
     * angle is the heading in radians from the volcano center, and minRadial and length bound the
     * radial span in blocks. The split fields describe the branch that streamStrength adds past
     * splitRadial.
     */
    public record LavaStream(
            double angle,
            double bend,
            double minRadial,
            double length,
            double widthBase,
            double widthEnd,
            double wobblePhase,
            double splitRadial,
            double splitAngle,
            double splitStrength
    ) {
    }

    /**
     * normalizedDistance is distance over radius, clamped to 0..1.4. terrainLiftBlocks is the
     * capped lift, which lavaPoolSurfaceY subtracts from the surface Y to recover the base height.
     */
    public record VolcanoSample(
            boolean active,
            double distance,
            double normalizedDistance,
            double terrainLiftBlocks,
            double streamStrength,
            boolean crater,
            boolean rim,
            boolean ventZone,
            boolean coreVisual
    ) {
    }

    /**
     * distance is measured from the query point to the spec center.
     */
    public record NearestVolcano(VolcanoSpec spec, double distance) {
    }

    /**
     * strength is 1.0 in the stable core and 0.02..0.84 outside it. The inactive instance has no
     * spec and a distance of Double.MAX_VALUE, so any active result beats it in
     * calderaInfluenceAt.
     */
    public record CalderaInfluence(
            boolean active,
            VolcanoSpec spec,
            double distance,
            double strength,
            boolean stableCore
    ) {
        private static final CalderaInfluence INACTIVE = new CalderaInfluence(false, null, Double.MAX_VALUE, 0.0D, false);

        private static CalderaInfluence inactive() {
            return INACTIVE;
        }
    }

    private record SpecCacheKey(long seedCellKey, Config config) {
    }

    /**
     * Chunk coordinates (block >> 4) plus the Config, shared by the candidate, terrain and relief
     * caches.
     */
    private record ChunkCacheKey(int chunkX, int chunkZ, Config config) {
    }

    private record CalderaColumnCacheKey(long seedColumnKey, Config config) {
    }

    /**
     * 16×16 row-major grid indexed (z - baseZ) × 16 + (x - baseX), together with its peak value.
     * lift requires x and z to lie within the chunk whose corner is baseX, baseZ.
     */
    private record VolcanoTerrainChunk(double[] lifts, double maxLift) {
        private double lift(int baseX, int baseZ, int x, int z) {
            return lifts[((z - baseZ) << 4) | (x - baseX)];
        }
    }
}
