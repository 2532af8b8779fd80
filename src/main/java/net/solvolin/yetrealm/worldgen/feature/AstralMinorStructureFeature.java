/*
 * Scatters small space formations on a grid of 95-block cells, at most one per cell, each built
 * from hashes of its cell coordinates alone. createSpec turns a cell into a MicroStructureSpec,
 * dropping inactive cells and cells that lose an overlap contest with a neighbour. place
 * recomputes specs for the 25 cells around a chunk, skips those whose reach misses the chunk or
 * enters a large asteroid, and hands the rest to a per-kind drawer. Drawers write only into air
 * inside the current 16 by 16 column, so neighbouring chunks each draw their own slice of one
 * formation.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.solvolin.yetrealm.worldgen.AstralAsteroidUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Holds no instance state: every helper is static and works from coordinates, salts and the level
 * passed in, so a spec computed for a cell is the same no matter which chunk asks for it.
 */
public class AstralMinorStructureFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Cell size in blocks. Cell index is floorDiv(coordinate, 95), so x = -1 falls in cell -1 and
     * x = 94 in cell 0.
     */
    private static final int SPACING = 95;
    /**
     * Cells within two of the chunk's own cell on each axis are considered, 25 in all. A formation
     * three cells away has its center at least 3 * 95 + 4 - 109 = 180 blocks from any block of the
     * chunk, more than the largest reach of 103 + 12 + 24 = 139 (a pulsar jet).
     */
    private static final int MICRO_PLACEMENT_SEARCH_RADIUS = 2;
    /**
     * Neighbour radius for the overlap contest: a 7 by 7 block of cells minus the cell itself, so
     * each createSpec call may build up to 48 neighbour raw specs, and a placed chunk up to 25 *
     * 48 = 1200.
     */
    private static final int MICRO_CONFLICT_SEARCH_RADIUS = 3;
    /**
     * Upper bound of the activity roll: a cell whose first hash exceeds 0.77 holds nothing.
     */
    private static final double MICRO_ACTIVE_CHANCE = 0.77D;
    /**
     * Jitter range is floor(95 * 0.46) = 43 blocks each way from the cell middle at 47, so a
     * center lies between 4 and 90 within its cell and never on the cell's edge blocks.
     */
    private static final double CELL_JITTER_FACTOR = 0.46D;
    /**
     * Extra horizontal gap added to the sum of two reaches in the conflict test, and padding
     * around large asteroids in findNearestSpecialSite.
     */
    private static final int MICRO_CLEARANCE = 8;
    /**
     * Extra vertical gap added to the sum of two vertical reaches in the conflict test.
     */
    private static final int MICRO_VERTICAL_CLEARANCE = 6;
    /**
     * Fifty milliseconds in nanoseconds; place logs a warning when one chunk takes at least this
     * long.
     */
    private static final long SLOW_GENERATION_WARN_NS = 50_000_000L;
    /**
     * Loot table given to every chest placed by placeAstralLootChest, each chest with its own seed
     * from chestLootSeed.
     */
    private static final ResourceKey<LootTable> ASTRAL_STRUCTURE_TREASURE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/astral_structure_treasure")
    );

    public AstralMinorStructureFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Draws every formation that reaches this chunk. The result is true when at least one block or
     * chest was written; specs that reach the chunk but find no air to fill leave it false.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long start = System.nanoTime();
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Masking off the low four bits moves the origin to the chunk's minimum corner; for x = -3
        // this gives -16, matching floor rounding for negatives.
        int baseX = origin.getX() & ~0xF;
        int baseZ = origin.getZ() & ~0xF;
        // floorDiv keeps negative coordinates in the right cell: baseX = -16 gives cell -1, where
        // plain division would give 0.
        int cellX = Math.floorDiv(baseX, SPACING);
        int cellZ = Math.floorDiv(baseZ, SPACING);
        boolean changed = false;

        for (int gx = cellX - MICRO_PLACEMENT_SEARCH_RADIUS; gx <= cellX + MICRO_PLACEMENT_SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - MICRO_PLACEMENT_SEARCH_RADIUS; gz <= cellZ + MICRO_PLACEMENT_SEARCH_RADIUS; gz++) {
                // createSpec yields the same result in every chunk for a given cell, which is what
                // lets separate chunks agree on one formation.
                MicroStructureSpec spec = createSpec(level, gx, gz);
                if (spec == null) {
                    continue;
                }
                // Skips cells whose reach circle does not touch this chunk's 16 by 16 square, so
                // distant formations cost only the spec computation.
                if (!chunkTouchesCircle(baseX, baseZ, spec.centerX(), spec.centerZ(), spec.reach())) {
                    continue;
                }
                // Formations are dropped where their reach plus eight blocks would enter the
                // nearest large asteroid's ellipsoid; the test depends only on the spec, so every
                // chunk of a formation reaches the same answer.
                if (intersectsLargeAsteroid(level, spec.centerX(), spec.centerY(), spec.centerZ(), spec.reach() + 8)) {
                    continue;
                }
                // The |= still calls placeSpec after an earlier success, so every qualifying cell
                // is drawn.
                changed |= placeSpec(level, baseX, baseZ, spec);
            }
        }

        long elapsed = System.nanoTime() - start;
        // Elapsed time covers spec computation and drawing; the warning reports chunk coordinates
        // (block corner shifted right by four), the changed flag and milliseconds.
        if (elapsed >= SLOW_GENERATION_WARN_NS) {
            Yetrealm.LOGGER.warn("星界小结构生成耗时过高: chunk=({}, {}), changed={}, timeMs={}",
                    baseX >> 4, baseZ >> 4, changed, elapsed / 1_000_000.0D);
        }
        return changed;
    }

    /**
     * Reports whether any surviving formation's reach circle touches the chunk holding the given
     * block coordinates. It runs the same spec and reach tests as place but not the asteroid test,
     * so it can return true for a chunk where place then writes nothing.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        // The parameters are masked in place, so any block inside the chunk may be passed.
        baseX &= ~0xF;
        baseZ &= ~0xF;
        int cellX = Math.floorDiv(baseX, SPACING);
        int cellZ = Math.floorDiv(baseZ, SPACING);

        for (int gx = cellX - MICRO_PLACEMENT_SEARCH_RADIUS; gx <= cellX + MICRO_PLACEMENT_SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - MICRO_PLACEMENT_SEARCH_RADIUS; gz <= cellZ + MICRO_PLACEMENT_SEARCH_RADIUS; gz++) {
                MicroStructureSpec spec = createSpec(level, gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX(), spec.centerZ(), spec.reach())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks through a square of cells around origin for the closest lens array or black hole of
     * the requested kinds, reading only build-height bounds from the level. Sites that would sit
     * in a large asteroid are ignored, as place ignores them. Returns null when neither kind is
     * requested or none is found.
     */
    public static AstralSpecialSite findNearestSpecialSite(LevelHeightAccessor level,
                                                           BlockPos origin,
                                                           int maxCellRadius,
                                                           boolean includeStargazerLensArray,
                                                           boolean includeBlackHole) {
        if (!includeStargazerLensArray && !includeBlackHole) {
            return null;
        }

        // The origin's own cell is used directly, without snapping to a chunk corner.
        int originCellX = Math.floorDiv(origin.getX(), SPACING);
        int originCellZ = Math.floorDiv(origin.getZ(), SPACING);
        AstralSpecialSite nearest = null;
        long bestHorizontalDistance = Long.MAX_VALUE;
        int bestVerticalDistance = Integer.MAX_VALUE;

        // The square spans 2 * maxCellRadius + 1 cells per side; a radius of 4 checks 81 cells,
        // each running the full neighbour contest in createSpec. A negative radius skips the loop
        // and returns null.
        for (int dx = -maxCellRadius; dx <= maxCellRadius; dx++) {
            for (int dz = -maxCellRadius; dz <= maxCellRadius; dz++) {
                MicroStructureSpec spec = createSpec(level, originCellX + dx, originCellZ + dz);
                if (spec == null || !isSpecialSiteMatch(spec.kind(), includeStargazerLensArray, includeBlackHole)) {
                    continue;
                }
                // Pads by MICRO_CLEARANCE, the same eight blocks place adds to the reach.
                if (intersectsLargeAsteroid(level, spec.centerX(), spec.centerY(), spec.centerZ(), spec.reach() + MICRO_CLEARANCE)) {
                    continue;
                }

                // Squared horizontal distance decides first; vertical distance only breaks exact
                // ties. Example: sites at squared distance 400 and 400 with vertical gaps 30 and
                // 10 pick the second, while 399 beats 400 whatever the vertical gap.
                long horizontalDistance = horizontalDistanceSqr(origin, spec.centerX(), spec.centerZ());
                int verticalDistance = Math.abs(origin.getY() - spec.centerY());
                if (horizontalDistance < bestHorizontalDistance
                        || (horizontalDistance == bestHorizontalDistance && verticalDistance < bestVerticalDistance)) {
                    bestHorizontalDistance = horizontalDistance;
                    bestVerticalDistance = verticalDistance;
                    // Only the two special kinds get this far, so anything other than a lens array
                    // maps to BLACK_HOLE.
                    nearest = new AstralSpecialSite(
                            new BlockPos(spec.centerX(), spec.centerY(), spec.centerZ()),
                            spec.kind() == MicroKind.STARGAZER_LENS_ARRAY
                                    ? AstralSpecialSiteKind.STARGAZER_LENS_ARRAY
                                    : AstralSpecialSiteKind.BLACK_HOLE,
                            spec.seed(),
                            spec.reach()
                    );
                }
            }
        }

        return nearest;
    }

    /**
     * True when kind is one of the requested special kinds.
     */
    private static boolean isSpecialSiteMatch(MicroKind kind, boolean includeStargazerLensArray, boolean includeBlackHole) {
        return (includeStargazerLensArray && kind == MicroKind.STARGAZER_LENS_ARRAY)
                || (includeBlackHole && kind == MicroKind.BLACK_HOLE);
    }

    /**
     * Long arithmetic keeps the squares of large coordinate differences from overflowing int.
     */
    private static long horizontalDistanceSqr(BlockPos origin, int x, int z) {
        long dx = (long) x - origin.getX();
        long dz = (long) z - origin.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Spec for a cell after both filters: null when the activity roll fails or a nearby cell wins
     * the overlap contest.
     */
    private static MicroStructureSpec createSpec(LevelHeightAccessor level, int cellX, int cellZ) {
        MicroStructureSpec spec = createRawSpec(level, cellX, cellZ);
        if (spec == null || isSuppressedByNeighbor(level, cellX, cellZ, spec)) {
            return null;
        }
        return spec;
    }

    /**
     * Builds a cell's spec with no neighbour check. Each attribute reads the one cell seed through
     * a different salt (1 activity, 3 and 5 position, 11 kind, 13, 17 and 19 sizes, 23 angle, 29
     * pitch, 31 palette, 37 height), so the attributes vary separately while staying fixed for the
     * cell.
     */
    private static MicroStructureSpec createRawSpec(LevelHeightAccessor level, int cellX, int cellZ) {
        // The seed mixes only the cell coordinates with a fixed salt; no level seed enters, so a
        // cell produces the same formation in any world.
        long seed = mixSeed(cellX, cellZ, 64031L);
        if (seedHash01(seed, 1) > MICRO_ACTIVE_CHANCE) {
            return null;
        }

        int centerX = jitteredCellCenter(cellX, seed, 3);
        int centerZ = jitteredCellCenter(cellZ, seed, 5);
        MicroKind kind = chooseMicroKind(seed);
        // sizeA, sizeB and sizeC are shape parameters whose meaning differs per kind (radii,
        // lengths, counts). Each is base + floor(h * n) with h in [0, 1], so DUST_CLOUD sizeA is 6
        // to 10, reaching 11 only when h is exactly 1.
        int sizeA = switch (kind) {
            case DUST_CLOUD -> 6 + Mth.floor(seedHash01(seed, 13) * 5.0D);
            case METEOR_SHARD -> 8 + Mth.floor(seedHash01(seed, 13) * 8.0D);
            case FROZEN_ASTEROID -> 4 + Mth.floor(seedHash01(seed, 13) * 5.0D);
            case NEBULA_BLOOM -> 10 + Mth.floor(seedHash01(seed, 13) * 9.0D);
            case AURORA_VEIL -> 15 + Mth.floor(seedHash01(seed, 13) * 11.0D);
            case COMET_TRAIL -> 22 + Mth.floor(seedHash01(seed, 13) * 18.0D);
            case GALAXY_SPIRAL -> 11 + Mth.floor(seedHash01(seed, 13) * 9.0D);
            case CONSTELLATION_STRANDS -> 14 + Mth.floor(seedHash01(seed, 13) * 12.0D);
            case CRYSTAL_GARDEN -> 7 + Mth.floor(seedHash01(seed, 13) * 7.0D);
            case STARDUST_RING -> 10 + Mth.floor(seedHash01(seed, 13) * 9.0D);
            case LANTERN_SWARM -> 8 + Mth.floor(seedHash01(seed, 13) * 7.0D);
            case PULSAR_JET -> 72 + Mth.floor(seedHash01(seed, 13) * 31.0D);
            case STARGAZER_LENS_ARRAY -> 15 + Mth.floor(seedHash01(seed, 13) * 5.0D);
            case BLACK_HOLE -> 10 + Mth.floor(seedHash01(seed, 13) * 7.0D);
        };
        int sizeB = switch (kind) {
            case DUST_CLOUD -> 2 + Mth.floor(seedHash01(seed, 17) * 3.0D);
            case METEOR_SHARD -> 2 + Mth.floor(seedHash01(seed, 17) * 2.0D);
            case FROZEN_ASTEROID -> 3 + Mth.floor(seedHash01(seed, 17) * 3.0D);
            case NEBULA_BLOOM -> 4 + Mth.floor(seedHash01(seed, 17) * 4.0D);
            case AURORA_VEIL -> 8 + Mth.floor(seedHash01(seed, 17) * 9.0D);
            case COMET_TRAIL -> 2 + Mth.floor(seedHash01(seed, 17) * 2.0D);
            case GALAXY_SPIRAL -> 2 + Mth.floor(seedHash01(seed, 17) * 3.0D);
            case CONSTELLATION_STRANDS -> 6 + Mth.floor(seedHash01(seed, 17) * 8.0D);
            case CRYSTAL_GARDEN -> 4 + Mth.floor(seedHash01(seed, 17) * 4.0D);
            case STARDUST_RING -> 1 + Mth.floor(seedHash01(seed, 17) * 2.0D);
            case LANTERN_SWARM -> 4 + Mth.floor(seedHash01(seed, 17) * 5.0D);
            case PULSAR_JET -> 4 + Mth.floor(seedHash01(seed, 17) * 3.0D);
            case STARGAZER_LENS_ARRAY -> 2 + Mth.floor(seedHash01(seed, 17) * 2.0D);
            case BLACK_HOLE -> 6 + Mth.floor(seedHash01(seed, 17) * 4.0D);
        };
        int sizeC = switch (kind) {
            case DUST_CLOUD -> 4 + Mth.floor(seedHash01(seed, 19) * 4.0D);
            case METEOR_SHARD -> 3 + Mth.floor(seedHash01(seed, 19) * 3.0D);
            case FROZEN_ASTEROID -> 4 + Mth.floor(seedHash01(seed, 19) * 5.0D);
            case NEBULA_BLOOM -> 8 + Mth.floor(seedHash01(seed, 19) * 8.0D);
            case AURORA_VEIL -> 1 + Mth.floor(seedHash01(seed, 19) * 3.0D);
            case COMET_TRAIL -> 5 + Mth.floor(seedHash01(seed, 19) * 5.0D);
            case GALAXY_SPIRAL -> 2 + Mth.floor(seedHash01(seed, 19) * 3.0D);
            case CONSTELLATION_STRANDS -> 4 + Mth.floor(seedHash01(seed, 19) * 4.0D);
            case CRYSTAL_GARDEN -> 5 + Mth.floor(seedHash01(seed, 19) * 6.0D);
            case STARDUST_RING -> 4 + Mth.floor(seedHash01(seed, 19) * 5.0D);
            case LANTERN_SWARM -> 5 + Mth.floor(seedHash01(seed, 19) * 5.0D);
            case PULSAR_JET -> 7 + Mth.floor(seedHash01(seed, 19) * 5.0D);
            case STARGAZER_LENS_ARRAY -> 5 + Mth.floor(seedHash01(seed, 19) * 4.0D);
            case BLACK_HOLE -> 10 + Mth.floor(seedHash01(seed, 19) * 8.0D);
        };
        // Horizontal radius of the formation used by chunkTouchesCircle and the conflict test.
        // Example: a dust cloud with sizeA 8 and sizeC 6 gets max(8, 6) + 10 = 18; a pulsar jet
        // starts at 72 + 7 + 24 = 103.
        int reach = switch (kind) {
            case DUST_CLOUD -> Math.max(sizeA, sizeC) + 10;
            case METEOR_SHARD -> sizeA + sizeB + 8;
            case FROZEN_ASTEROID -> Math.max(sizeA, sizeC) + 7;
            case NEBULA_BLOOM -> Math.max(sizeA, sizeC) + 18;
            case AURORA_VEIL -> sizeA + 8;
            case COMET_TRAIL -> sizeA + sizeC + 10;
            case GALAXY_SPIRAL -> sizeA + 8;
            case CONSTELLATION_STRANDS -> sizeA + 8;
            case CRYSTAL_GARDEN -> Math.max(sizeA, sizeC) + 8;
            case STARDUST_RING -> sizeA + sizeC + 8;
            case LANTERN_SWARM -> sizeA + 8;
            case PULSAR_JET -> sizeA + sizeC + 24;
            case STARGAZER_LENS_ARRAY -> sizeA + 8;
            case BLACK_HOLE -> Math.max(sizeA, sizeC) + 26;
        };
        // Height depends on reach, so it is chosen after the sizes.
        int centerY = distributedCenterY(level, cellX, cellZ, seed, kind, reach);
        // Heading in radians from 0 to two pi, used by drawers as the formation's direction in the
        // horizontal plane.
        double angle = seedHash01(seed, 23) * Mth.TWO_PI;
        // Pitch is centered on zero: within plus or minus 0.19 normally and plus or minus 0.29 for
        // pulsar jets.
        double pitch = (seedHash01(seed, 29) - 0.5D) * (kind == MicroKind.PULSAR_JET ? 0.58D : 0.38D);
        return new MicroStructureSpec(centerX, centerY, centerZ, sizeA, sizeB, sizeC, reach, angle, pitch,
                kind, chooseNebulaPalette(seed), seed);
    }

    // A cell is dropped when a nearby cell with lower or equal priority would overlap it.
    private static boolean isSuppressedByNeighbor(LevelHeightAccessor level,
                                                  int cellX,
                                                  int cellZ,
                                                  MicroStructureSpec spec) {
        // Priority comes from a separate hash of the cell coordinates, so it is unrelated to the
        // cell's kind or size.
        long currentPriority = microPriority(cellX, cellZ);
        for (int gx = cellX - MICRO_CONFLICT_SEARCH_RADIUS; gx <= cellX + MICRO_CONFLICT_SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - MICRO_CONFLICT_SEARCH_RADIUS; gz <= cellZ + MICRO_CONFLICT_SEARCH_RADIUS; gz++) {
                if (gx == cellX && gz == cellZ) {
                    continue;
                }
                long neighborPriority = microPriority(gx, gz);
                // Unsigned comparison treats the whole 64-bit value as the ranking. Between two
                // conflicting cells the one with the smaller priority survives; with equal
                // priority each sees the other as not higher, so both are dropped.
                if (Long.compareUnsigned(neighborPriority, currentPriority) > 0) {
                    continue;
                }

                // The neighbour is taken raw, not through createSpec, so a neighbour that is
                // itself suppressed can still suppress this cell; this keeps the check one level
                // deep with no recursion.
                MicroStructureSpec neighbor = createRawSpec(level, gx, gz);
                if (neighbor != null && microStructuresConflict(spec, neighbor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two specs conflict when their centers are within the sum of reaches plus eight horizontally
     * and within the sum of vertical reaches plus six vertically.
     */
    private static boolean microStructuresConflict(MicroStructureSpec a, MicroStructureSpec b) {
        double horizontalLimit = a.reach() + b.reach() + MICRO_CLEARANCE;
        double dx = a.centerX() - b.centerX();
        double dz = a.centerZ() - b.centerZ();
        // Squared comparison avoids a square root. Example: reaches 18 and 20 give a limit of 46,
        // so centers 40 apart horizontally go on to the vertical test.
        if (dx * dx + dz * dz > horizontalLimit * horizontalLimit) {
            return false;
        }

        // Continuing the example: two dust clouds with sizeB 3 have vertical reach 4 each, so they
        // conflict only when their centers are at most 4 + 4 + 6 = 14 blocks apart in height.
        return Math.abs(a.centerY() - b.centerY()) <= verticalReach(a) + verticalReach(b) + MICRO_VERTICAL_CLEARANCE;
    }

    /**
     * Half-height of a formation around centerY, per kind, used in the vertical part of the
     * conflict test and as a floor for the pulsar jet's scan. Sloped kinds add a rise over their
     * length; for a comet with pitch 0.15 and sizeA 30 that is ceil(4.5) = 5.
     */
    private static int verticalReach(MicroStructureSpec spec) {
        return switch (spec.kind()) {
            case DUST_CLOUD, FROZEN_ASTEROID, NEBULA_BLOOM -> spec.sizeB() + 1;
            case METEOR_SHARD -> spec.sizeB() + 2;
            case AURORA_VEIL -> spec.sizeB() + 2;
            case COMET_TRAIL -> spec.sizeB() + Mth.ceil(Math.abs(spec.pitch()) * spec.sizeA()) + 2;
            case GALAXY_SPIRAL, CONSTELLATION_STRANDS -> spec.sizeB() + 3;
            case CRYSTAL_GARDEN -> spec.sizeB() + spec.sizeC() + 5;
            case STARDUST_RING -> spec.sizeB() + 4;
            case LANTERN_SWARM -> spec.sizeB() + 4;
            case PULSAR_JET -> spec.sizeB() + spec.sizeC() + Mth.ceil(Math.abs(spec.pitch()) * 1.55D * spec.sizeA()) + 4;
            case STARGAZER_LENS_ARRAY -> spec.sizeB() + 8;
            case BLACK_HOLE -> spec.sizeB() + 18;
        };
    }

    /**
     * Maps one roll to a kind by cumulative bands. Band widths: dust 0.12, meteor 0.12, frozen
     * 0.10, nebula 0.14, aurora 0.13, comet 0.11, galaxy 0.09, constellation 0.07, crystal 0.05,
     * stardust 0.035, lantern 0.012, pulsar 0.01, lens array 0.009, black hole 0.004 including the
     * exact value 1.
     */
    private static MicroKind chooseMicroKind(long seed) {
        double roll = seedHash01(seed, 11);
        if (roll < 0.12D) {
            return MicroKind.DUST_CLOUD;
        }
        if (roll < 0.24D) {
            return MicroKind.METEOR_SHARD;
        }
        if (roll < 0.34D) {
            return MicroKind.FROZEN_ASTEROID;
        }
        if (roll < 0.48D) {
            return MicroKind.NEBULA_BLOOM;
        }
        if (roll < 0.61D) {
            return MicroKind.AURORA_VEIL;
        }
        if (roll < 0.72D) {
            return MicroKind.COMET_TRAIL;
        }
        if (roll < 0.81D) {
            return MicroKind.GALAXY_SPIRAL;
        }
        if (roll < 0.88D) {
            return MicroKind.CONSTELLATION_STRANDS;
        }
        if (roll < 0.93D) {
            return MicroKind.CRYSTAL_GARDEN;
        }
        if (roll < 0.965D) {
            return MicroKind.STARDUST_RING;
        }
        if (roll < 0.977D) {
            return MicroKind.LANTERN_SWARM;
        }
        if (roll < 0.987D) {
            return MicroKind.PULSAR_JET;
        }
        if (roll < 0.996D) {
            return MicroKind.STARGAZER_LENS_ARRAY;
        }
        return MicroKind.BLACK_HOLE;
    }

    /**
     * Chooses centerY inside the build range with a margin that grows with reach, so large
     * formations keep away from the floor and ceiling.
     */
    private static int distributedCenterY(LevelHeightAccessor level,
                                          int cellX,
                                          int cellZ,
                                          long seed,
                                          MicroKind kind,
                                          int reach) {
        // Margin is reach + 18, or reach + 28 for aurora veils and pulsar jets, clamped to 32..96.
        // A dust cloud with reach 18 gets 36; any pulsar jet, reach at least 103, gets 96.
        int margin = Math.max(32, Math.min(96, reach + (kind == MicroKind.AURORA_VEIL || kind == MicroKind.PULSAR_JET ? 28 : 18)));
        int lower = level.getMinBuildHeight() + margin;
        int upper = level.getMaxBuildHeight() - margin;
        // When the range is too short for the margin on both sides, the formation sits at mid
        // height.
        if (upper <= lower) {
            return (level.getMinBuildHeight() + level.getMaxBuildHeight()) / 2;
        }
        int span = upper - lower;
        // Example: build range 0 to 256 and margin 36 give lower 36, upper 220 and span 184; h =
        // 0.5 gives 36 + 92 = 128. The clamp matters only for h exactly 1, which would give 221.
        int centerY = lower + Mth.floor(seedHash01(seed, 37) * (span + 1));
        return Mth.clamp(centerY, lower, upper);
    }

    /**
     * Dispatches to the drawer for the kind; each drawer returns how many blocks it wrote, chests
     * counting one each, and any positive count reports a change.
     */
    private static boolean placeSpec(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        return switch (spec.kind()) {
            case DUST_CLOUD -> placeDustCloud(level, baseX, baseZ, spec) > 0;
            case METEOR_SHARD -> placeMeteorShard(level, baseX, baseZ, spec) > 0;
            case FROZEN_ASTEROID -> placeFrozenAsteroid(level, baseX, baseZ, spec) > 0;
            case NEBULA_BLOOM -> placeNebulaBloom(level, baseX, baseZ, spec) > 0;
            case AURORA_VEIL -> placeAuroraVeil(level, baseX, baseZ, spec) > 0;
            case COMET_TRAIL -> placeCometTrail(level, baseX, baseZ, spec) > 0;
            case GALAXY_SPIRAL -> placeGalaxySpiral(level, baseX, baseZ, spec) > 0;
            case CONSTELLATION_STRANDS -> placeConstellationStrands(level, baseX, baseZ, spec) > 0;
            case CRYSTAL_GARDEN -> placeCrystalGarden(level, baseX, baseZ, spec) > 0;
            case STARDUST_RING -> placeStardustRing(level, baseX, baseZ, spec) > 0;
            case LANTERN_SWARM -> placeLanternSwarm(level, baseX, baseZ, spec) > 0;
            case PULSAR_JET -> placePulsarJet(level, baseX, baseZ, spec) > 0;
            case STARGAZER_LENS_ARRAY -> placeStargazerLensArray(level, baseX, baseZ, spec) > 0;
            case BLACK_HOLE -> placeBlackHole(level, baseX, baseZ, spec) > 0;
        };
    }

    /**
     * Draws a glowing core sphere, a flat disk around the jet axis and two twisting jets running
     * both ways along that axis, testing every block of the chunk column between yMin and yMax
     * against the three in that order.
     */
    private static int placePulsarJet(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A near-level axis stands the disk upright, so the scan also covers the outer disk radius
        // plus one block for its thickness.
        int verticalReach = Math.max(verticalReach(spec), spec.sizeB() + spec.sizeC() + 13 + 1);
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - verticalReach);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + verticalReach);
        // The disk annulus starts three blocks past the core and reaches sizeC + 13 beyond it;
        // with sizeB 5 and sizeC 9 the core radius is 5 and the disk spans radii 8 to 27.
        int coreRadius = spec.sizeB();
        int diskInner = coreRadius + 3;
        int diskOuter = coreRadius + spec.sizeC() + 13;
        // Half thickness of the disk along the axis, between 1.35 and 2.1 blocks.
        double diskHalfThickness = 1.35D + seedHash01(spec.seed(), 503) * 0.75D;
        // Phase offsets both the jet's radius wobble and its arm twist.
        double phase = seedHash01(spec.seed(), 509) * Mth.TWO_PI;

        // Orthonormal frame: the jet axis plus two perpendicular directions.
        double axisX = Math.cos(spec.angle());
        // Pitch is scaled by 1.55 before normalizing, steepening the axis; pitch 0.29 gives a
        // vertical component of about 0.45 before normalizing.
        double axisY = spec.pitch() * 1.55D;
        double axisZ = Math.sin(spec.angle());
        double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        axisX /= axisLength;
        axisY /= axisLength;
        axisZ /= axisLength;

        // side is horizontal and perpendicular to the axis's horizontal direction, so its dot
        // product with the axis is zero and the cross product below is never zero length.
        double sideX = -Math.sin(spec.angle());
        double sideY = 0.0D;
        double sideZ = Math.cos(spec.angle());
        // up = side × axis completes the frame, so localU and localV measure position across the
        // axis in two perpendicular directions.
        double upX = sideY * axisZ - sideZ * axisY;
        double upY = sideZ * axisX - sideX * axisZ;
        double upZ = sideX * axisY - sideY * axisX;
        double upLength = Math.sqrt(upX * upX + upY * upY + upZ * upZ);
        upX /= upLength;
        upY /= upLength;
        upZ /= upLength;

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                for (int y = yMin; y <= yMax; y++) {
                    int dx = x - spec.centerX();
                    int dy = y - spec.centerY();
                    int dz = z - spec.centerZ();
                    // along is signed distance along the axis from the center; radial is distance
                    // from the axis line; centerDistance is plain distance from the center.
                    double along = dx * axisX + dy * axisY + dz * axisZ;
                    double localU = dx * sideX + dy * sideY + dz * sideZ;
                    double localV = dx * upX + dy * upY + dz * upZ;
                    double radial = Math.sqrt(localU * localU + localV * localV);
                    double centerDistance = Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);

                    // The core is tested first and each branch ends with continue, so a block
                    // belongs to at most one of core, disk and jet. density here grows from 0 at
                    // the center to about 1 at the surface.
                    if (centerDistance <= coreRadius + 0.35D) {
                        double density = centerDistance / Math.max(1.0D, coreRadius);
                        BlockState state = selectPulsarCoreState(density, hash01(x - y, z + y, spec.seed() + 521L));
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                        continue;
                    }

                    // Disk density is 1 at the middle radius and 0 at both rims; with radii 8 to
                    // 27 the middle is 17.5, a block at radius 13 has density 1 - 4.5 / 9.5 ≈ 0.53
                    // and is kept when its hash is below 0.20 + 0.53 * 0.42 ≈ 0.42.
                    if (radial >= diskInner && radial <= diskOuter && Math.abs(along) <= diskHalfThickness) {
                        double edge = Math.abs(radial - (diskInner + diskOuter) * 0.5D)
                                / Math.max(1.0D, (diskOuter - diskInner) * 0.5D);
                        double density = 1.0D - edge;
                        if (density <= 0.0D || hash01(x + y, z - y, spec.seed() + 523L) >= 0.20D + density * 0.42D) {
                            continue;
                        }
                        BlockState state = selectPulsarDiskState(spec.palette(), density,
                                hash01(x - y, z + y, spec.seed() + 541L));
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                        continue;
                    }

                    // Jets run both ways along the axis from one block past the core to tailEnd;
                    // blocks nearer the center or past the end stay empty.
                    double absAlong = Math.abs(along);
                    double tailEnd = spec.sizeA() + spec.sizeC() + 14.0D;
                    if (absAlong <= coreRadius + 1.0D || absAlong > tailEnd) {
                        continue;
                    }

                    // progress runs from 0 at the core surface to 1 at the jet's end. Example:
                    // core radius 5 and tailEnd 100 put a block at |along| 62 at progress 57 / 95
                    // = 0.6.
                    double progress = (absAlong - coreRadius) / Math.max(1.0D, tailEnd - coreRadius);
                    // tailFade stays 1 up to progress 0.58 and falls linearly to 0 at progress 1;
                    // at progress 0.79 it is 0.5, and the chance below is then scaled by 0.28 +
                    // 0.5 * 0.72 = 0.64.
                    double tailFade = 1.0D - Mth.clamp((progress - 0.58D) / 0.42D, 0.0D, 1.0D);
                    // The jet cone widens from 1.65 + 0.18 * sizeC toward 1.65 + 0.58 * sizeC
                    // along its length, with a sine wobble of up to 0.42 blocks.
                    double outerRadius = 1.65D + spec.sizeC() * (0.18D + progress * 0.40D)
                            + Math.sin(progress * Mth.TWO_PI * 2.35D + phase) * 0.42D;
                    if (radial > outerRadius) {
                        continue;
                    }

                    // The sign of along reverses the twist on the two sides of the core, so the
                    // two jets spiral opposite ways.
                    double spinDirection = along >= 0.0D ? 1.0D : -1.0D;
                    double swirl = Math.atan2(localV, localU) + spinDirection * progress * Mth.TWO_PI * 2.65D + phase;
                    // Two arms half a turn apart: the distance to the nearer arm angle, which
                    // armStrength turns into 1 on the arm and 0 beyond 0.34 radians.
                    double armDistance = Math.min(
                            wrappedAngleDistance(swirl, 0.0D),
                            wrappedAngleDistance(swirl, Math.PI)
                    );
                    double armStrength = armDistance < 0.34D ? 1.0D - armDistance / 0.34D : 0.0D;
                    double density = Math.max(0.0D, 1.0D - radial / Math.max(0.1D, outerRadius));
                    // The solid inner beam narrows from 1.45 blocks to a floor of 0.28 and stops
                    // at progress 0.80; outside it the fill chance depends on closeness to the
                    // axis and to an arm.
                    double innerWidth = Math.max(0.28D, 1.45D - progress * 1.02D);
                    boolean innerBeam = radial <= innerWidth && progress < 0.80D;
                    double chance = innerBeam
                            ? 0.82D - progress * 0.32D
                            : 0.08D + density * 0.25D + armStrength * 0.32D;
                    // Past progress 0.58 the chance fades with tailFade, and past 0.86 it is cut
                    // again by more than half.
                    if (progress > 0.58D) {
                        chance *= 0.28D + tailFade * 0.72D;
                    }
                    if (progress > 0.86D) {
                        chance *= 0.46D;
                    }
                    if (hash01(x + y, z - y, spec.seed() + 557L) > chance) {
                        continue;
                    }

                    BlockState state = selectPulsarJetState(spec.palette(), innerBeam, progress, density,
                            hash01(x - y, z + y, spec.seed() + 563L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Builds a fixed platform around the center: a floor diamond, the observation core, four spoke
     * arms, four glass panes, four amethyst pillars, four end-rod posts, a broken outer ring and a
     * chest on the core. Every block goes through placeLensBlock, so each chunk writes only the
     * part inside its own column.
     */
    private static int placeStargazerLensArray(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int centerX = spec.centerX();
        int centerY = spec.centerY();
        int centerZ = spec.centerZ();

        // Floor diamond one below the core, Manhattan radius 4 (41 blocks): sea lantern in the
        // middle, smooth quartz out to distance 2, calcite at 3 and 4.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > 4) {
                    continue;
                }
                BlockState state = dx == 0 && dz == 0
                        ? Blocks.SEA_LANTERN.defaultBlockState()
                        : Math.abs(dx) + Math.abs(dz) <= 2
                        ? Blocks.SMOOTH_QUARTZ.defaultBlockState()
                        : Blocks.CALCITE.defaultBlockState();
                changed += placeLensBlock(level, baseX, baseZ, pos, centerX + dx, centerY - 1, centerZ + dz, state);
            }
        }

        changed += placeLensBlock(level, baseX, baseZ, pos, centerX, centerY, centerZ,
                ModBlocks.STARGAZER_OBSERVATION_CORE.get().defaultBlockState());

        // Spokes along the four axis directions from distance 2 to 8: quartz at 4, sea lantern at
        // 3 and 6, calcite at 2, 5, 7 and 8.
        for (int d = 2; d <= 8; d++) {
            BlockState state = d == 4
                    ? Blocks.QUARTZ_BLOCK.defaultBlockState()
                    : d % 3 == 0 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.CALCITE.defaultBlockState();
            changed += placeLensBlock(level, baseX, baseZ, pos, centerX + d, centerY, centerZ, state);
            changed += placeLensBlock(level, baseX, baseZ, pos, centerX - d, centerY, centerZ, state);
            changed += placeLensBlock(level, baseX, baseZ, pos, centerX, centerY, centerZ + d, state);
            changed += placeLensBlock(level, baseX, baseZ, pos, centerX, centerY, centerZ - d, state);
        }

        // Panes at distance 9 on each side: the east and west panes lie across z, the north and
        // south panes across x, so each faces the center.
        for (int sign : new int[]{-1, 1}) {
            changed += placeLensPlane(level, baseX, baseZ, pos, centerX + sign * 9, centerY, centerZ, true);
            changed += placeLensPlane(level, baseX, baseZ, pos, centerX, centerY, centerZ + sign * 9, false);
        }

        // Pillars at the four (±6, ±6) corners from one below to two above the core level, capped
        // by a sea lantern.
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                int anchorX = centerX + sx * 6;
                int anchorZ = centerZ + sz * 6;
                for (int yOffset = -1; yOffset <= 2; yOffset++) {
                    BlockState state = yOffset == 2
                            ? Blocks.SEA_LANTERN.defaultBlockState()
                            : Blocks.AMETHYST_BLOCK.defaultBlockState();
                    changed += placeLensBlock(level, baseX, baseZ, pos, anchorX, centerY + yOffset, anchorZ, state);
                }
            }
        }

        // Posts at (±2, ±2) from one to three above the core: end rods with a light blue glass
        // block between them.
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                for (int yOffset = 1; yOffset <= 3; yOffset++) {
                    BlockState state = yOffset == 2
                            ? Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState()
                            : Blocks.END_ROD.defaultBlockState();
                    changed += placeLensBlock(level, baseX, baseZ, pos, centerX + sx * 2, centerY + yOffset, centerZ + sz * 2, state);
                }
            }
        }

        // Outer ring is the Manhattan diamond of radius sizeA, 15 to 19 blocks, which has 4 *
        // sizeA cells (60 for 15); salt below 0.24 leaves a gap and salt above 0.92 adds an end
        // rod on top.
        int ringRadius = spec.sizeA();
        for (int dx = -ringRadius; dx <= ringRadius; dx++) {
            for (int dz = -ringRadius; dz <= ringRadius; dz++) {
                if (Math.abs(dx) + Math.abs(dz) != ringRadius) {
                    continue;
                }
                double salt = hash01(centerX + dx, centerZ + dz, spec.seed() + 601L);
                if (salt < 0.24D) {
                    continue;
                }
                BlockState state = selectLensArrayRingState(salt);
                changed += placeLensBlock(level, baseX, baseZ, pos, centerX + dx, centerY, centerZ + dz, state);
                if (salt > 0.92D) {
                    changed += placeLensBlock(level, baseX, baseZ, pos, centerX + dx, centerY + 1, centerZ + dz,
                            Blocks.END_ROD.defaultBlockState());
                }
            }
        }

        // The chest sits directly on the observation core, so no support block is passed.
        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, centerX, centerY + 1, centerZ, null, 617);
        return changed;
    }

    /**
     * Draws one 5 wide by 3 tall pane centered on the given point: sea lantern in the middle,
     * white glass beside it, light blue glass around the border. eastWestPlane true spreads the
     * pane along z at a fixed x.
     */
    private static int placeLensPlane(WorldGenLevel level,
                                      int baseX,
                                      int baseZ,
                                      BlockPos.MutableBlockPos pos,
                                      int centerX,
                                      int centerY,
                                      int centerZ,
                                      boolean eastWestPlane) {
        int changed = 0;
        for (int lateral = -2; lateral <= 2; lateral++) {
            for (int yOffset = -1; yOffset <= 1; yOffset++) {
                boolean center = lateral == 0 && yOffset == 0;
                BlockState state;
                if (center) {
                    state = Blocks.SEA_LANTERN.defaultBlockState();
                } else if (Math.abs(lateral) == 2 || Math.abs(yOffset) == 1) {
                    state = Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
                } else {
                    state = Blocks.WHITE_STAINED_GLASS.defaultBlockState();
                }

                int x = eastWestPlane ? centerX : centerX + lateral;
                int z = eastWestPlane ? centerZ + lateral : centerZ;
                changed += placeLensBlock(level, baseX, baseZ, pos, x, centerY + yOffset, z, state);
            }
        }
        return changed;
    }

    /**
     * Chunk-bounded wrapper around tryPlace returning 1 or 0 so callers can add results; the lens
     * array computes positions directly, and many fall in other chunks.
     */
    private static int placeLensBlock(WorldGenLevel level,
                                      int baseX,
                                      int baseZ,
                                      BlockPos.MutableBlockPos pos,
                                      int x,
                                      int y,
                                      int z,
                                      BlockState state) {
        if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
            return 0;
        }
        return tryPlace(level, pos, x, y, z, state) ? 1 : 0;
    }

    /**
     * Draws a hollow ellipsoid shell with an empty interior, a tilted glowing disk outside it,
     * short vertical jets above and below, and then the return portal blocks.
     */
    private static int placeBlackHole(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scan height matches verticalReach for this kind, sizeB + 18 on each side.
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 18);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 18);
        // Interior kept empty: radius max(3, sizeB - 1) horizontally and one less vertically, at
        // least 2. With sizeB 8 that is 7 by 6 by 7.
        int innerRadius = Math.max(3, spec.sizeB() - 1);
        int diskInner = spec.sizeA() + 2;
        int diskOuter = spec.sizeA() + 9;
        double tiltX = Math.cos(spec.angle()) * 0.22D;
        double tiltZ = Math.sin(spec.angle()) * 0.22D;

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                for (int y = yMin; y <= yMax; y++) {
                    int dx = x - spec.centerX();
                    int dy = y - spec.centerY();
                    int dz = z - spec.centerZ();

                    // ellipsoidDistance returns the squared normalized distance, so below 1 means
                    // inside; those blocks are skipped outright and none of the branches below can
                    // fill them.
                    double eventHorizon = ellipsoidDistance(dx, dy, dz, innerRadius, Math.max(2, innerRadius - 1), innerRadius);
                    if (eventHorizon < 1.0D) {
                        continue;
                    }

                    // The shell band 0.64 to 1.0 of the squared measure is 0.8 to 1.0 of each
                    // radius.
                    double shell = ellipsoidDistance(dx, dy, dz, spec.sizeA(), spec.sizeB(), spec.sizeC());
                    if (shell >= 0.64D && shell <= 1.0D) {
                        BlockState state = selectBlackHoleShell(hash01(x + y, z - y, spec.seed() + 131L), shell);
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                        continue;
                    }

                    // The disk plane tilts by 0.22 blocks per block along the heading; the annulus
                    // spans radii sizeA + 2 to sizeA + 9 and 1.85 blocks either side of the plane.
                    // Density peaks at radius sizeA + 5.5 and the keep chance runs from 0.52 at
                    // the rims to 0.80 in the middle.
                    double radial = Math.sqrt((double) dx * dx + (double) dz * dz);
                    double targetPlane = spec.centerY() + tiltX * dx + tiltZ * dz;
                    double planeDistance = Math.abs(y - targetPlane);
                    if (radial >= diskInner && radial <= diskOuter && planeDistance <= 1.85D) {
                        double density = 1.0D
                                - Math.abs(radial - (diskInner + diskOuter) * 0.5D)
                                / Math.max(1.0D, (diskOuter - diskInner) * 0.5D);
                        if (density > 0.0D && hash01(x - y, z + y, spec.seed() + 149L) < 0.52D + density * 0.28D) {
                            BlockState state = selectAccretionDiskState(
                                    hash01(x + dz, z - dx, spec.seed() + 157L),
                                    density
                            );
                            if (tryPlace(level, pos, x, y, z, state)) {
                                changed++;
                            }
                        }
                    } else if (Math.abs(dx) <= 2 && Math.abs(dz) <= 2 && Math.abs(dy) > spec.sizeB() + 2 && Math.abs(dy) <= spec.sizeB() + 12) {
                        // Jets fill a 5 by 5 column from sizeB + 3 to sizeB + 12 blocks above and
                        // below the center, keeping blocks whose hash is under 0.74: end rods
                        // above, crying obsidian below.
                        if (hash01(x + dy, z - dy, spec.seed() + 173L) < 0.74D) {
                            BlockState state = dy > 0
                                    ? Blocks.END_ROD.defaultBlockState()
                                    : Blocks.CRYING_OBSIDIAN.defaultBlockState();
                            if (tryPlace(level, pos, x, y, z, state)) {
                                changed++;
                            }
                        }
                    }
                }
            }
        }

        // Portal blocks come after the shell and disk, so they only go where those left air.
        changed += placeBlackHoleReturnPortal(level, baseX, baseZ, spec);

        return changed;
    }

    /**
     * Places astral portal blocks at the positions AstralPortalShapeUtil gives for this center and
     * seed, keeping those inside this chunk, more than one block from the height limits and
     * currently empty.
     */
    private static int placeBlackHoleReturnPortal(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        for (BlockPos portalPos : AstralPortalShapeUtil.getBlackHolePortalPositions(
                new BlockPos(spec.centerX(), spec.centerY(), spec.centerZ()),
                spec.seed()
        )) {
            if (portalPos.getX() < baseX
                    || portalPos.getX() > baseX + 15
                    || portalPos.getZ() < baseZ
                    || portalPos.getZ() > baseZ + 15
                    || portalPos.getY() <= level.getMinBuildHeight() + 1
                    || portalPos.getY() >= level.getMaxBuildHeight() - 1
                    || !level.isEmptyBlock(portalPos)) {
                continue;
            }
            // Flag 2 sends the change to clients, the same value tryPlace passes as
            // Block.UPDATE_CLIENTS.
            level.setBlock(portalPos, ModBlocks.ASTRAL_PORTAL.get().defaultBlockState(), 2);
            changed++;
        }
        return changed;
    }

    /**
     * Draws crystal spires spread around the center, each a column that rises or hangs from its
     * base and tapers, then a chest at the center on a calcite support.
     */
    private static int placeCrystalGarden(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // 4 + floor(h * 4) gives 4 to 7 spires, 8 only when h is exactly 1.
        int spires = 4 + Mth.floor(seedHash01(spec.seed(), 341) * 4.0D);
        for (int index = 0; index < spires; index++) {
            // Spires are spaced evenly around the heading with up to 0.375 radians of jitter each,
            // at 1.5 to 1.5 + sizeA blocks from the center.
            double angle = spec.angle() + Mth.TWO_PI * index / spires
                    + (seedHash01(spec.seed(), 343 + index) - 0.5D) * 0.75D;
            double distance = 1.5D + seedHash01(spec.seed(), 353 + index) * spec.sizeA();
            int centerX = spec.centerX() + Mth.floor(Math.cos(angle) * distance);
            int centerZ = spec.centerZ() + Mth.floor(Math.sin(angle) * distance);
            // Base height varies by up to 0.8 * sizeB above or below the center.
            int baseY = spec.centerY() + Mth.floor((seedHash01(spec.seed(), 359 + index) - 0.5D) * spec.sizeB() * 1.6D);
            int height = 3 + Mth.floor(seedHash01(spec.seed(), 367 + index) * spec.sizeC());
            // A hash above 0.28 grows the spire upward, otherwise downward.
            int direction = seedHash01(spec.seed(), 373 + index) > 0.28D ? 1 : -1;
            int baseRadius = seedHash01(spec.seed(), 379 + index) > 0.74D ? 2 : 1;

            for (int step = 0; step <= height; step++) {
                int y = baseY + direction * step;
                // Radius shrinks by one every three steps: with baseRadius 2, steps 0 to 2 use
                // radius 2, steps 3 to 5 radius 1, and later steps a single block.
                int radius = Math.max(0, baseRadius - step / 3);
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Step 0 allows Manhattan distance radius + 1, giving each spire a wider
                        // foot.
                        if (Math.abs(dx) + Math.abs(dz) > radius + (step == 0 ? 1 : 0)) {
                            continue;
                        }
                        int x = centerX + dx;
                        int z = centerZ + dz;
                        if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                            continue;
                        }
                        // progress runs from 0 at the base to 1 at the tip; above 0.84, blocks
                        // with salt above 0.34 become end rods in selectCrystalGardenState.
                        double progress = (double) step / Math.max(1, height);
                        BlockState state = selectCrystalGardenState(spec.palette(), progress,
                                hash01(x - y, z + y, spec.seed() + 383L + index));
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                    }
                }
            }
        }

        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, spec.centerX(), spec.centerY(), spec.centerZ(),
                Blocks.CALCITE.defaultBlockState(), 389);
        return changed;
    }

    /**
     * Draws a flat, slightly tilted ring of glass by testing each column's distance from the
     * center, then filling a thin band around the tilted plane; a chest sits above the center on
     * amethyst.
     */
    private static int placeStardustRing(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 4);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 4);
        double cos = Math.cos(spec.angle());
        double sin = Math.sin(spec.angle());
        // Tilt runs perpendicular to the heading with a slope of 0.05 plus 0.28 times the absolute
        // pitch, at most about 0.1 blocks per block.
        double tiltX = Math.cos(spec.angle() + Math.PI / 2.0D) * (0.05D + Math.abs(spec.pitch()) * 0.28D);
        double tiltZ = Math.sin(spec.angle() + Math.PI / 2.0D) * (0.05D + Math.abs(spec.pitch()) * 0.28D);
        // Inner radius is at least 4; the ring is sizeC blocks wide, 4 to 8.
        int innerRadius = Math.max(4, spec.sizeA());
        int outerRadius = innerRadius + spec.sizeC();
        // halfWidth is an integer, so with sizeC 5 it is 2 around a middle of inner + 2.5, and
        // only radii within 2 of that middle pass the edge test below.
        int halfWidth = Math.max(1, (outerRadius - innerRadius) / 2);
        double midRadius = (innerRadius + outerRadius) * 0.5D;

        for (int x = baseX; x <= baseX + 15; x++) {
            int dx = x - spec.centerX();
            for (int z = baseZ; z <= baseZ + 15; z++) {
                int dz = z - spec.centerZ();
                double localX = dx * cos - dz * sin;
                double localZ = dx * sin + dz * cos;
                double radial = Math.sqrt(localX * localX + localZ * localZ);
                if (radial < innerRadius || radial > outerRadius) {
                    continue;
                }

                double edge = Math.abs(radial - midRadius) / halfWidth;
                if (edge > 1.0D) {
                    continue;
                }
                // targetY is the tilted plane's height at this column; blocks within sizeB + 0.75
                // of it are candidates.
                double targetY = spec.centerY() + tiltX * dx + tiltZ * dz;
                for (int y = yMin; y <= yMax; y++) {
                    double planeDistance = Math.abs(y - targetY);
                    if (planeDistance > spec.sizeB() + 0.75D) {
                        continue;
                    }

                    // Density falls with distance from the middle radius and from the plane; the
                    // keep chance is 0.24 + 0.48 * density.
                    double density = 1.0D - edge * 0.64D - (planeDistance / (spec.sizeB() + 0.75D)) * 0.42D;
                    if (density <= 0.0D || hash01(x + y, z - y, spec.seed() + 397L) > 0.24D + density * 0.48D) {
                        continue;
                    }

                    BlockState state = selectStardustRingState(spec.palette(), density,
                            hash01(x - y, z + y, spec.seed() + 401L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }

        // The chest is at the center, inside the inner radius, so it stands clear of the ring on
        // its amethyst support.
        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, spec.centerX(), spec.centerY() + 1, spec.centerZ(),
                Blocks.AMETHYST_BLOCK.defaultBlockState(), 409);
        return changed;
    }

    /**
     * Draws small glowing blobs scattered within sizeA of the center, some with a short strand
     * hanging below.
     */
    private static int placeLanternSwarm(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // sizeC is 5 to 9 for this kind, giving 10 to 14 lanterns.
        int lanterns = 5 + spec.sizeC();

        for (int index = 0; index < lanterns; index++) {
            // Each lantern gets its own angle, distance, height and size from salts offset by its
            // index.
            double angle = spec.angle() + Mth.TWO_PI * seedHash01(spec.seed(), 409 + index);
            double distance = seedHash01(spec.seed(), 419 + index) * spec.sizeA();
            int centerX = spec.centerX() + Mth.floor(Math.cos(angle) * distance);
            int centerY = spec.centerY() + Mth.floor((seedHash01(spec.seed(), 421 + index) - 0.5D) * spec.sizeB() * 2.0D);
            int centerZ = spec.centerZ() + Mth.floor(Math.sin(angle) * distance);
            int radius = seedHash01(spec.seed(), 431 + index) > 0.82D ? 2 : 1;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Squared-distance test against radius² + 1: for radius 1 it keeps the 3
                        // by 3 by 3 cube minus its 8 corners, 19 blocks.
                        if (dx * dx + dy * dy + dz * dz > radius * radius + 1) {
                            continue;
                        }
                        int x = centerX + dx;
                        int y = centerY + dy;
                        int z = centerZ + dz;
                        if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                            continue;
                        }
                        BlockState state = selectLanternState(spec.palette(), hash01(x - y, z + y, spec.seed() + 433L));
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                    }
                }
            }

            // A hash above 0.42 adds a strand of 1 to 4 blocks straight down from the lantern's
            // center, tipped with an end rod when a further hash exceeds 0.52; the first strand
            // block lies inside the blob and is placed only if the blob left it air.
            if (seedHash01(spec.seed(), 439 + index) > 0.42D) {
                int tail = 1 + Mth.floor(seedHash01(spec.seed(), 443 + index) * 4.0D);
                for (int step = 1; step <= tail; step++) {
                    int y = centerY - step;
                    // The strand is a single column, so the chunk test only needs the lantern's x
                    // and z.
                    if (centerX < baseX || centerX > baseX + 15 || centerZ < baseZ || centerZ > baseZ + 15) {
                        continue;
                    }
                    BlockState state = step == tail && seedHash01(spec.seed(), 449 + index) > 0.52D
                            ? Blocks.END_ROD.defaultBlockState()
                            : nebulaShellBlock(spec.palette(), seedHash01(spec.seed(), 457 + index + step));
                    if (tryPlace(level, pos, centerX, y, centerZ, state)) {
                        changed++;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Draws a wavy curtain: a sheet running sizeA blocks each way along the heading, bent sideways
     * by sine waves, sometimes split into thinner side ribbons, with ragged top and bottom edges
     * and random holes.
     */
    private static int placeAuroraVeil(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 2);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 2);
        // dir runs along the curtain and normal across it.
        double dirX = Math.cos(spec.angle());
        double dirZ = Math.sin(spec.angle());
        double normalX = -dirZ;
        double normalZ = dirX;
        double wavePhase = seedHash01(spec.seed(), 181) * Mth.TWO_PI;
        double foldPhase = seedHash01(spec.seed(), 183) * Mth.TWO_PI;

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                double dx = x - spec.centerX();
                double dz = z - spec.centerZ();
                double along = dx * dirX + dz * dirZ;
                // Columns more than sizeA along the heading from the center are skipped; edgeFade
                // is 1 in the middle and 0 at both ends.
                double alongRatio = Math.abs(along) / Math.max(1.0D, spec.sizeA());
                if (alongRatio > 1.0D) {
                    continue;
                }
                double edgeFade = 1.0D - alongRatio;
                // Two sine waves of different frequency shift the sheet sideways by up to 0.75 +
                // 0.42 * sizeC + 0.58 blocks.
                double wave = Math.sin(along * 0.18D + wavePhase) * (0.75D + spec.sizeC() * 0.42D)
                        + Math.sin(along * 0.46D + foldPhase) * 0.58D;
                double across = dx * normalX + dz * normalZ + wave;
                double foldGate = Math.sin(along * 0.23D + foldPhase);
                double foldDistance = Math.abs(across);
                double foldScale = 1.0D;
                // Side folds: thinner parallel ribbons on either side of the main sheet.
                if (foldGate > -0.35D) {
                    double sideOffset = 1.45D + spec.sizeC() * 0.34D + Math.sin(along * 0.31D + wavePhase) * 0.42D;
                    double sideDistance = Math.abs(across - sideOffset);
                    if (sideDistance < foldDistance) {
                        foldDistance = sideDistance;
                        foldScale = 0.54D;
                    }
                }
                // A foldGate between -0.35 and 0.45 allows both side ribbons; outside that range
                // only one side qualifies.
                if (foldGate < 0.45D) {
                    double sideOffset = 1.18D + spec.sizeC() * 0.28D + Math.cos(along * 0.27D + wavePhase) * 0.36D;
                    double sideDistance = Math.abs(across + sideOffset);
                    if (sideDistance < foldDistance) {
                        foldDistance = sideDistance;
                        foldScale = 0.48D;
                    }
                }
                // Half-width of whichever ribbon is nearest: wider in the middle of the curtain
                // and narrowed to about half on a side ribbon.
                double localWidth = (0.38D + spec.sizeC() * 0.28D + edgeFade * 0.46D) * foldScale;
                if (foldDistance > localWidth) {
                    continue;
                }

                // Top and bottom extents vary along the curtain through sine terms and a hash
                // keyed on the rounded along position, so every column with the same rounded along
                // value gets the same edge, even across chunks.
                double topReach = spec.sizeB() * (0.58D + edgeFade * 0.28D)
                        + Math.sin(along * 0.20D + wavePhase) * 1.85D
                        + (seedHash01(spec.seed(), 331 + Mth.floor(along + spec.sizeA())) - 0.5D) * 2.5D;
                double bottomReach = spec.sizeB() * (0.34D + edgeFade * 0.22D)
                        + Math.cos(along * 0.24D + foldPhase) * 1.45D
                        + (seedHash01(spec.seed(), 401 + Mth.floor(along + spec.sizeA())) - 0.5D) * 2.0D;
                // Minimum extents of 3 above and 2 below keep the curtain from vanishing where the
                // sine terms go negative.
                topReach = Math.max(3.0D, topReach);
                bottomReach = Math.max(2.0D, bottomReach);

                for (int y = yMin; y <= yMax; y++) {
                    double dy = y - spec.centerY();
                    if (dy > topReach || -dy > bottomReach) {
                        continue;
                    }

                    double verticalRatio = dy >= 0.0D ? dy / topReach : -dy / bottomReach;
                    double ribbonStrength = Math.max(0.0D, 1.0D - foldDistance / Math.max(0.1D, localWidth))
                            * (0.42D + edgeFade * 0.58D)
                            * (1.0D - verticalRatio * 0.48D);
                    double strand = Math.abs(Math.sin(along * 0.39D + y * 0.18D + wavePhase));
                    double strandStrength = strand > 0.72D ? (strand - 0.72D) / 0.28D : 0.0D;
                    // Holes come from a coarse hash of along and height, so they span several
                    // blocks; they spare the ribbon core, within 18 percent of its half-width, and
                    // grow more frequent toward the top and bottom.
                    double hole = hash01(Mth.floor(along * 0.62D), Mth.floor(y * 0.38D), spec.seed() + 187L);
                    if (hole < 0.075D + verticalRatio * 0.085D && foldDistance > localWidth * 0.18D) {
                        continue;
                    }

                    // Keep chance runs from 0.12 to 0.80, higher near the ribbon center and on
                    // bright vertical strands.
                    double placeChance = 0.12D + ribbonStrength * 0.50D + strandStrength * 0.18D;
                    if (hash01(x + y, z - y, spec.seed() + 191L) > placeChance) {
                        continue;
                    }

                    // vertical is the block's height fraction from the bottom edge (0) to the top
                    // edge (1), used for colour banding in selectAuroraState.
                    double vertical = (dy + bottomReach) / Math.max(1.0D, topReach + bottomReach);
                    double intensity = Mth.clamp(ribbonStrength + strandStrength * 0.32D, 0.0D, 1.0D);
                    BlockState state = selectAuroraState(spec.palette(), vertical, intensity,
                            hash01(x - y, z + y, spec.seed() + 193L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Draws a comet: a dense head at the center and a tapering trail stretching back opposite the
     * heading, then a chest just above the head.
     */
    private static int placeCometTrail(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double dirX = Math.cos(spec.angle());
        double dirZ = Math.sin(spec.angle());
        double dirY = spec.pitch() * 1.45D;

        for (int step = 0; step < spec.sizeA(); step++) {
            double progress = (double) step / Math.max(1, spec.sizeA() - 1);
            // Trail centers step backward from the head, with a vertical slope 1.45 times the
            // pitch.
            int centerX = spec.centerX() - Mth.floor(dirX * step);
            int centerY = spec.centerY() - Mth.floor(dirY * step);
            int centerZ = spec.centerZ() - Mth.floor(dirZ * step);
            // Radius shrinks from sizeB + 1 at the head to about a fifth of that at the tail; with
            // sizeB 3 it is 4 at step 0 and ceil(0.18 * 4) = 1 at the end. The first 20 percent of
            // steps also spread one extra block horizontally.
            int radius = Math.max(1, Mth.ceil((1.0D - progress * 0.82D) * (spec.sizeB() + 1)));
            int spray = progress < 0.20D ? 1 : 0;

            for (int dx = -radius - spray; dx <= radius + spray; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius - spray; dz <= radius + spray; dz++) {
                        int x = centerX + dx;
                        int y = centerY + dy;
                        int z = centerZ + dz;
                        if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                            continue;
                        }
                        double sphere = dx * dx + dy * dy + dz * dz;
                        if (sphere > (double) (radius + spray) * (radius + spray) + 0.75D) {
                            continue;
                        }
                        // Head blocks (progress under 0.16) are kept at 0.92; farther back the
                        // chance drops from 0.46 to 0.28. The salt includes the step, so
                        // overlapping spheres roll differently.
                        double chance = progress < 0.16D ? 0.92D : 0.46D - progress * 0.18D;
                        if (hash01(x + y, z - y, spec.seed() + step * 17L) > chance) {
                            continue;
                        }
                        // Colours come from selectCometCoreState up to progress 0.18 and from
                        // selectCometTrailState after.
                        BlockState state = progress < 0.18D
                                ? selectCometCoreState(spec.palette(), hash01(x - y, z + y, spec.seed() + 211L))
                                : selectCometTrailState(spec.palette(), progress, hash01(x - y, z + y, spec.seed() + 213L));
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                    }
                }
            }
        }

        // Chest at sizeB + 2 above the head, one above the highest row the head sphere reaches at
        // step 0 (dy is bounded by radius sizeB + 1), on a froglight support.
        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, spec.centerX(),
                spec.centerY() + spec.sizeB() + 2, spec.centerZ(), Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState(), 217);
        return changed;
    }

    /**
     * Draws a flat three-armed spiral disk of radius sizeA with a small empty middle, and a chest
     * on a sea lantern just above the center.
     */
    private static int placeGalaxySpiral(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 1);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 1);
        double cos = Math.cos(spec.angle());
        double sin = Math.sin(spec.angle());
        double phase = seedHash01(spec.seed(), 223) * Mth.TWO_PI;

        for (int x = baseX; x <= baseX + 15; x++) {
            int dx = x - spec.centerX();
            for (int z = baseZ; z <= baseZ + 15; z++) {
                int dz = z - spec.centerZ();
                double localX = dx * cos - dz * sin;
                double localZ = dx * sin + dz * cos;
                double radial = Math.sqrt(localX * localX + localZ * localZ);
                // Columns within 2 blocks of the center or beyond sizeA are skipped.
                if (radial < 2.0D || radial > spec.sizeA()) {
                    continue;
                }

                // Three arms spaced a third of a turn apart.
                double angle = Math.atan2(localZ, localX);
                // Subtracting 0.32 radians per block of radius winds each arm; at radius 10 an arm
                // has turned 3.2 radians from where it starts.
                double spiral = angle - radial * 0.32D;
                double armDistance = Math.min(
                        wrappedAngleDistance(spiral, phase),
                        Math.min(wrappedAngleDistance(spiral, phase + 2.094395160675049D), wrappedAngleDistance(spiral, phase + 4.188790321350098D))
                );
                // Arm half-width in radians grows with sizeC and with radius.
                double armWidth = 0.14D + spec.sizeC() * 0.035D + radial * 0.01D;
                if (armDistance > armWidth) {
                    continue;
                }

                for (int y = yMin; y <= yMax; y++) {
                    // The disk's mid-plane ripples by up to 0.65 blocks with radius; blocks within
                    // 1.2 + 0.25 * sizeB of it are candidates.
                    double plane = Math.abs(y - spec.centerY() - Math.sin(radial * 0.42D + phase) * 0.65D);
                    if (plane > 1.2D + spec.sizeB() * 0.25D) {
                        continue;
                    }
                    // Density is 1 at the center and 0 at the rim; the keep chance is 0.34 + 0.34
                    // * density.
                    double density = 1.0D - radial / Math.max(1.0D, spec.sizeA());
                    if (hash01(x + y, z - y, spec.seed() + 227L) > 0.34D + density * 0.34D) {
                        continue;
                    }
                    BlockState state = selectGalaxyState(spec.palette(), density, hash01(x - y, z + y, spec.seed() + 229L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }

        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, spec.centerX(), spec.centerY() + 1, spec.centerZ(),
                Blocks.SEA_LANTERN.defaultBlockState(), 239);
        return changed;
    }

    /**
     * Picks star points around the center, draws a small star at each and dotted lines joining
     * them in order, closing the loop from the last point to the first when a hash exceeds 0.44.
     */
    private static int placeConstellationStrands(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        // sizeC is 4 to 7 here, 8 only at an exact roll of 1, so the clamp keeps the count at 4 to
        // 7.
        int pointCount = Math.max(4, Math.min(7, spec.sizeC()));
        int[] xs = new int[pointCount];
        int[] ys = new int[pointCount];
        int[] zs = new int[pointCount];

        for (int i = 0; i < pointCount; i++) {
            // Points are spaced evenly around the heading with up to 0.36 radians of jitter, at
            // 0.42 to 0.90 of sizeA from the center and up to sizeB above or below it.
            double pointAngle = spec.angle() + Mth.TWO_PI * i / pointCount
                    + (seedHash01(spec.seed(), 241 + i) - 0.5D) * 0.72D;
            double radius = spec.sizeA() * (0.42D + seedHash01(spec.seed(), 251 + i) * 0.48D);
            xs[i] = spec.centerX() + Mth.floor(Math.cos(pointAngle) * radius);
            ys[i] = spec.centerY() + Mth.floor((seedHash01(spec.seed(), 261 + i) - 0.5D) * spec.sizeB() * 2.0D);
            zs[i] = spec.centerZ() + Mth.floor(Math.sin(pointAngle) * radius);
        }

        int changed = 0;
        for (int i = 0; i < pointCount; i++) {
            // Every point is computed before drawing so that lines can join points lying in other
            // chunks; only the parts inside this chunk are written.
            changed += placeConstellationNode(level, baseX, baseZ, xs[i], ys[i], zs[i], spec, i);
            if (i > 0) {
                changed += placeConstellationLine(level, baseX, baseZ, xs[i - 1], ys[i - 1], zs[i - 1],
                        xs[i], ys[i], zs[i], spec, i);
            }
        }
        if (seedHash01(spec.seed(), 271) > 0.44D) {
            changed += placeConstellationLine(level, baseX, baseZ, xs[pointCount - 1], ys[pointCount - 1], zs[pointCount - 1],
                    xs[0], ys[0], zs[0], spec, pointCount);
        }
        return changed;
    }

    /**
     * Draws one star as a Manhattan ball of radius + 1 clipped to a cube of the radius: for radius
     * 1 that is the 3 by 3 by 3 cube minus its 8 corners.
     */
    private static int placeConstellationNode(WorldGenLevel level,
                                              int baseX,
                                              int baseZ,
                                              int centerX,
                                              int centerY,
                                              int centerZ,
                                              MicroStructureSpec spec,
                                              int index) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int radius = seedHash01(spec.seed(), 281 + index) > 0.78D ? 2 : 1;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) > radius + 1) {
                        continue;
                    }
                    int x = centerX + dx;
                    int y = centerY + dy;
                    int z = centerZ + dz;
                    if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                        continue;
                    }
                    BlockState state = selectConstellationStarState(spec.palette(), hash01(x - y, z + y, spec.seed() + 283L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Draws a dotted line between two points, walking one step per block of the longest axis so
     * consecutive steps differ by at most one block on each axis.
     */
    private static int placeConstellationLine(WorldGenLevel level,
                                              int baseX,
                                              int baseZ,
                                              int x0,
                                              int y0,
                                              int z0,
                                              int x1,
                                              int y1,
                                              int z1,
                                              MicroStructureSpec spec,
                                              int index) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Steps is the Chebyshev distance, at least 1; from (0, 0, 0) to (6, 2, -3) that is 6
        // steps.
        int steps = Math.max(1, Math.max(Math.abs(x1 - x0), Math.max(Math.abs(y1 - y0), Math.abs(z1 - z0))));
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            int x = Mth.floor(Mth.lerp(t, x0, x1));
            int y = Mth.floor(Mth.lerp(t, y0, y1));
            int z = Mth.floor(Mth.lerp(t, z0, z1));
            if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                continue;
            }
            // Odd steps are thinned out to give a dotted line.
            if ((step & 1) != 0 && hash01(x + y, z - y, spec.seed() + 293L + index) > 0.42D) {
                continue;
            }
            // A hash above 0.74 gives an end rod; the rest use the palette's middle shell glass.
            BlockState state = hash01(x - y, z + y, spec.seed() + 307L) > 0.74D
                    ? Blocks.END_ROD.defaultBlockState()
                    : nebulaShellBlock(spec.palette());
            if (tryPlace(level, pos, x, y, z, state)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Draws a nebula: a main ellipsoid plus two offset lobes, sparsely filled with palette glass
     * and with glow blocks in the densest part.
     */
    private static int placeNebulaBloom(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 6);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 6);
        // Lobe A sits 0.45 of the radii along the heading; lobe B sits 0.32 of them at 1.75
        // radians further round and one block higher.
        int lobeAX = spec.centerX() + Mth.floor(Mth.cos((float) spec.angle()) * spec.sizeA() * 0.45F);
        int lobeAZ = spec.centerZ() + Mth.floor(Mth.sin((float) spec.angle()) * spec.sizeC() * 0.45F);
        int lobeBX = spec.centerX() + Mth.floor(Mth.cos((float) (spec.angle() + 1.75D)) * spec.sizeA() * 0.32F);
        int lobeBZ = spec.centerZ() + Mth.floor(Mth.sin((float) (spec.angle() + 1.75D)) * spec.sizeC() * 0.32F);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                for (int y = yMin; y <= yMax; y++) {
                    double main = ellipsoidDistance(x - spec.centerX(), y - spec.centerY(), z - spec.centerZ(),
                            spec.sizeA(), spec.sizeB(), spec.sizeC());
                    double lobeA = ellipsoidDistance(x - lobeAX, y - spec.centerY(), z - lobeAZ,
                            Math.max(3, spec.sizeA() - 3), Math.max(2, spec.sizeB() - 1), Math.max(3, spec.sizeC() - 2));
                    double lobeB = ellipsoidDistance(x - lobeBX, y - (spec.centerY() + 1), z - lobeBZ,
                            Math.max(3, spec.sizeA() - 4), Math.max(2, spec.sizeB()), Math.max(3, spec.sizeC() - 3));
                    // density is the smallest normalized squared distance among the three shapes;
                    // multiplying the lobes by 1.03 and 1.06 shrinks them a little. Below 1 means
                    // inside at least one shape.
                    double density = Math.min(main, Math.min(lobeA * 1.03D, lobeB * 1.06D));
                    if (density > 1.0D) {
                        continue;
                    }

                    // Keep chance runs from 0.44 at the edge to 0.80 at the center.
                    double veil = 0.44D + (1.0D - Math.min(1.0D, density)) * 0.36D;
                    if (hash01(x + y, z - y, spec.seed() + 41L) > veil) {
                        continue;
                    }
                    BlockState state = selectNebulaState(spec.palette(), density, hash01(x - y, z + y, spec.seed() + 53L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Draws a sparse cloud: a main ellipsoid with a smaller tail ellipsoid offset along the
     * heading.
     */
    private static int placeDustCloud(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 3);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 3);
        // The tail center sits 0.65 of sizeA along x and 0.65 of sizeC along z in the heading's
        // direction.
        int trailX = spec.centerX() + Mth.floor(Mth.cos((float) spec.angle()) * spec.sizeA() * 0.65F);
        int trailZ = spec.centerZ() + Mth.floor(Mth.sin((float) spec.angle()) * spec.sizeC() * 0.65F);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                for (int y = yMin; y <= yMax; y++) {
                    double main = ellipsoidDistance(x - spec.centerX(), y - spec.centerY(), z - spec.centerZ(),
                            spec.sizeA(), spec.sizeB(), spec.sizeC());
                    double tail = ellipsoidDistance(x - trailX, y - spec.centerY(), z - trailZ,
                            Math.max(2, spec.sizeA() - 2), Math.max(1, spec.sizeB()), Math.max(2, spec.sizeC() - 1));
                    double density = Math.min(main, tail * 1.05D);
                    if (density > 1.0D) {
                        continue;
                    }
                    // Keep chance runs from 0.28 at the edge to 0.58 at the center.
                    double dustChance = 0.28D + (1.0D - density) * 0.30D;
                    if (hash01(x + y, z - y, spec.seed() + 67L) > dustChance) {
                        continue;
                    }
                    BlockState state = selectDustState(hash01(x - y, z + y, spec.seed() + 71L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Draws a meteor: a chain of spheres running forward along the heading from the center,
     * tapering as it goes, then a chest on a basalt block just above the head.
     */
    private static int placeMeteorShard(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double dirX = Math.cos(spec.angle());
        double dirZ = Math.sin(spec.angle());
        double dirY = spec.pitch();

        for (int step = 0; step < spec.sizeA(); step++) {
            double progress = (double) step / Math.max(1, spec.sizeA() - 1);
            int centerX = spec.centerX() + Mth.floor(dirX * step);
            int centerY = spec.centerY() + Mth.floor(dirY * step);
            int centerZ = spec.centerZ() + Mth.floor(dirZ * step);
            // Radius shrinks from sizeB at the head to 0.28 of that, at least 1; the first third
            // of the steps get one extra block of horizontal spread.
            int radius = Math.max(1, Mth.ceil((1.0D - progress * 0.72D) * spec.sizeB()));
            int spray = step < spec.sizeA() / 3 ? 1 : 0;

            for (int dx = -radius - spray; dx <= radius + spray; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius - spray; dz <= radius + spray; dz++) {
                        int x = centerX + dx;
                        int y = centerY + dy;
                        int z = centerZ + dz;
                        if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                            continue;
                        }
                        double sphere = dx * dx + dy * dy + dz * dz;
                        if (sphere > (double) (radius + spray) * (radius + spray) + 0.75D) {
                            continue;
                        }
                        // Keep chance is 0.88 at the head, falling to 0.64 at the end; the step in
                        // the salt gives overlapping spheres different rolls.
                        if (hash01(x + y, z - y, spec.seed() + step * 13L) > 0.88D - progress * 0.24D) {
                            continue;
                        }
                        // Meteorite ore appears only in the first 18 percent of the length.
                        BlockState state = selectMeteorState(hash01(x - y, z + y, spec.seed() + 89L), progress);
                        if (tryPlace(level, pos, x, y, z, state)) {
                            changed++;
                        }
                    }
                }
            }
        }

        // Chest at sizeB + 1 above the center, one above the head sphere's top row; the basalt
        // support at sizeB fills that row's top block if the random fill left it empty.
        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, spec.centerX(), spec.centerY() + spec.sizeB() + 1,
                spec.centerZ(), Blocks.SMOOTH_BASALT.defaultBlockState(), 113);
        return changed;
    }

    /**
     * Draws a solid ellipsoid of ice and snow with a chest on packed ice on top.
     */
    private static int placeFrozenAsteroid(WorldGenLevel level, int baseX, int baseZ, MicroStructureSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.sizeB() - 2);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.sizeB() + 2);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                for (int y = yMin; y <= yMax; y++) {
                    double density = ellipsoidDistance(x - spec.centerX(), y - spec.centerY(), z - spec.centerZ(),
                            spec.sizeA(), spec.sizeB(), spec.sizeC());
                    // There is no random skip here, unlike the other ellipsoid drawers, so the
                    // body is solid wherever the space was air.
                    if (density > 1.0D) {
                        continue;
                    }
                    BlockState state = selectFrozenState(density, hash01(x - y, z + y, spec.seed() + 97L));
                    if (tryPlace(level, pos, x, y, z, state)) {
                        changed++;
                    }
                }
            }
        }
        // The ellipsoid's top block is sizeB above the center, so the chest at sizeB + 1 sits on
        // it; the packed ice support is used only when that top block is still air.
        changed += placeAstralLootChest(level, baseX, baseZ, pos, spec, spec.centerX(), spec.centerY() + spec.sizeB() + 1,
                spec.centerZ(), Blocks.PACKED_ICE.defaultBlockState(), 101);
        return changed;
    }

    /**
     * Absolute difference between two angles wrapped into 0..pi, so 0.1 and two pi minus 0.1 are
     * 0.2 apart.
     */
    private static double wrappedAngleDistance(double angle, double target) {
        return Math.abs(Math.atan2(Math.sin(angle - target), Math.cos(angle - target)));
    }

    private static BlockState selectCrystalGardenState(NebulaPalette palette, double progress, double salt) {
        if (progress > 0.84D && salt > 0.34D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (salt > 0.82D) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        // This branch sees salt between 0.60 and 0.82, so nebulaGlowBlock always returns its first
        // option here.
        if (salt > 0.60D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.34D) {
            return Blocks.CALCITE.defaultBlockState();
        }
        return Blocks.PACKED_ICE.defaultBlockState();
    }

    /**
     * Glow blocks need a dense part of the ring; otherwise white, palette, light gray and tinted
     * glass are banded by salt.
     */
    private static BlockState selectStardustRingState(NebulaPalette palette, double density, double salt) {
        if (density > 0.72D && salt > 0.52D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.82D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.58D) {
            return nebulaShellBlock(palette, salt);
        }
        if (salt > 0.34D) {
            return Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();
        }
        return Blocks.TINTED_GLASS.defaultBlockState();
    }

    private static BlockState selectLanternState(NebulaPalette palette, double salt) {
        if (salt > 0.86D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        // This branch sees salt between 0.64 and 0.86, so it always yields the palette's first
        // glow block.
        if (salt > 0.64D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.42D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        if (salt > 0.20D) {
            return Blocks.GLOWSTONE.defaultBlockState();
        }
        return nebulaShellBlock(palette, salt);
    }

    /**
     * Plasma appears only in the inner 28 percent of the core radius, for salt above 0.42;
     * elsewhere light blocks are banded by salt.
     */
    private static BlockState selectPulsarCoreState(double density, double salt) {
        if (density < 0.28D && salt > 0.42D) {
            return ModBlocks.PLASMA.get().defaultBlockState();
        }
        if (salt > 0.84D) {
            return Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
        }
        if (salt > 0.64D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        if (salt > 0.44D) {
            return Blocks.GLOWSTONE.defaultBlockState();
        }
        if (salt > 0.24D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
    }

    private static BlockState selectPulsarDiskState(NebulaPalette palette, double density, double salt) {
        if (density > 0.76D && salt > 0.58D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.84D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (salt > 0.62D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.38D) {
            return nebulaShellBlock(palette, salt);
        }
        if (salt > 0.18D) {
            return Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();
        }
        return Blocks.TINTED_GLASS.defaultBlockState();
    }

    /**
     * Inner-beam blocks come only from plasma, end rods, sea lanterns and froglights; outer blocks
     * past progress 0.86 use dimmer glass.
     */
    private static BlockState selectPulsarJetState(NebulaPalette palette, boolean innerBeam, double progress, double density, double salt) {
        if (innerBeam && progress < 0.14D && salt > 0.86D) {
            return ModBlocks.PLASMA.get().defaultBlockState();
        }
        if (innerBeam && salt > 0.56D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (innerBeam) {
            return salt > 0.28D ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
        }
        if (progress > 0.86D) {
            if (density > 0.64D && salt > 0.80D) {
                return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
            }
            if (salt > 0.46D) {
                return nebulaShellBlock(palette, salt);
            }
            return Blocks.TINTED_GLASS.defaultBlockState();
        }
        if (density > 0.72D && salt > 0.70D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (salt > 0.76D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.48D) {
            return nebulaShellBlock(palette, salt);
        }
        if (salt > 0.22D) {
            return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
        }
        return Blocks.TINTED_GLASS.defaultBlockState();
    }

    /**
     * Callers reach this only with salt of at least 0.24, so tinted glass covers 0.24 to 0.38.
     */
    private static BlockState selectLensArrayRingState(double salt) {
        if (salt > 0.94D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        if (salt > 0.78D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.58D) {
            return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.38D) {
            return Blocks.CYAN_STAINED_GLASS.defaultBlockState();
        }
        return Blocks.TINTED_GLASS.defaultBlockState();
    }

    /**
     * End rods need high intensity, high salt and a position above the bottom 18 percent; glow
     * blocks fill bright ribbon cores and a mid-height band.
     */
    private static BlockState selectAuroraState(NebulaPalette palette, double vertical, double intensity, double salt) {
        if (intensity > 0.82D && salt > 0.88D && vertical > 0.18D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if ((intensity > 0.62D && salt > 0.46D) || (vertical > 0.40D && vertical < 0.70D && salt > 0.76D)) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt < 0.12D || intensity < 0.18D) {
            return Blocks.TINTED_GLASS.defaultBlockState();
        }
        if (salt > 0.82D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        return nebulaShellBlock(palette, salt);
    }

    private static BlockState selectCometCoreState(NebulaPalette palette, double salt) {
        if (salt > 0.80D) {
            return Blocks.GLOWSTONE.defaultBlockState();
        }
        if (salt > 0.56D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.28D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        return Blocks.END_ROD.defaultBlockState();
    }

    private static BlockState selectCometTrailState(NebulaPalette palette, double progress, double salt) {
        if (progress < 0.34D && salt > 0.88D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.78D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.56D) {
            return nebulaShellBlock(palette, salt);
        }
        if (salt > 0.34D) {
            return Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();
        }
        return Blocks.TINTED_GLASS.defaultBlockState();
    }

    private static BlockState selectGalaxyState(NebulaPalette palette, double density, double salt) {
        if (density > 0.78D && salt > 0.42D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (density > 0.54D && salt > 0.82D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (salt > 0.70D) {
            return nebulaShellBlock(palette, salt);
        }
        if (salt > 0.42D) {
            return Blocks.TINTED_GLASS.defaultBlockState();
        }
        return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
    }

    private static BlockState selectConstellationStarState(NebulaPalette palette, double salt) {
        if (salt > 0.86D) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (salt > 0.60D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (salt > 0.36D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        return Blocks.GLOWSTONE.defaultBlockState();
    }

    /**
     * The fixed salt 0.5 always lands in the middle band: light blue, pink, yellow or green glass
     * by palette.
     */
    private static BlockState nebulaShellBlock(NebulaPalette palette) {
        return nebulaShellBlock(palette, 0.5D);
    }

    private static BlockState selectNebulaState(NebulaPalette palette, double density, double salt) {
        if (density < 0.18D && salt > 0.44D) {
            return nebulaGlowBlock(palette, salt);
        }
        if (density > 0.78D && salt > 0.56D) {
            return Blocks.TINTED_GLASS.defaultBlockState();
        }
        return nebulaShellBlock(palette, salt);
    }

    /**
     * Three bands per palette: above 0.62, above 0.32, and the rest.
     */
    private static BlockState nebulaShellBlock(NebulaPalette palette, double salt) {
        return switch (palette) {
            case AZURE -> salt > 0.62D ? Blocks.CYAN_STAINED_GLASS.defaultBlockState() : salt > 0.32D ? Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState() : Blocks.BLUE_STAINED_GLASS.defaultBlockState();
            case ROSE -> salt > 0.62D ? Blocks.MAGENTA_STAINED_GLASS.defaultBlockState() : salt > 0.32D ? Blocks.PINK_STAINED_GLASS.defaultBlockState() : Blocks.PURPLE_STAINED_GLASS.defaultBlockState();
            case AMBER -> salt > 0.62D ? Blocks.ORANGE_STAINED_GLASS.defaultBlockState() : salt > 0.32D ? Blocks.YELLOW_STAINED_GLASS.defaultBlockState() : Blocks.RED_STAINED_GLASS.defaultBlockState();
            case VERDANT -> salt > 0.62D ? Blocks.LIME_STAINED_GLASS.defaultBlockState() : salt > 0.32D ? Blocks.GREEN_STAINED_GLASS.defaultBlockState() : Blocks.CYAN_STAINED_GLASS.defaultBlockState();
        };
    }

    /**
     * Two options per palette, split at 0.58.
     */
    private static BlockState nebulaGlowBlock(NebulaPalette palette, double salt) {
        return switch (palette) {
            case AZURE -> salt > 0.58D ? Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState() : Blocks.SEA_LANTERN.defaultBlockState();
            case ROSE -> salt > 0.58D ? Blocks.AMETHYST_BLOCK.defaultBlockState() : Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
            case AMBER -> salt > 0.58D ? Blocks.OCHRE_FROGLIGHT.defaultBlockState() : Blocks.SHROOMLIGHT.defaultBlockState();
            case VERDANT -> salt > 0.58D ? Blocks.VERDANT_FROGLIGHT.defaultBlockState() : Blocks.SEA_LANTERN.defaultBlockState();
        };
    }

    private static BlockState selectDustState(double salt) {
        if (salt > 0.92D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        if (salt > 0.76D) {
            return Blocks.WHITE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.56D) {
            return Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.30D) {
            return Blocks.TINTED_GLASS.defaultBlockState();
        }
        return Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
    }

    /**
     * Hotter blocks take the higher salt bands; meteorite ore also needs progress below 0.18.
     */
    private static BlockState selectMeteorState(double salt, double progress) {
        if (progress < 0.18D && salt > 0.82D) {
            return ModBlocks.METEORITE_ORE.get().defaultBlockState();
        }
        if (salt > 0.86D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (salt > 0.64D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (salt > 0.40D) {
            return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        if (salt > 0.18D) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return Blocks.SMOOTH_BASALT.defaultBlockState();
    }

    private static BlockState selectFrozenState(double density, double salt) {
        if (density < 0.20D && salt > 0.52D) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        if (salt > 0.82D) {
            return Blocks.BLUE_ICE.defaultBlockState();
        }
        if (salt > 0.56D) {
            return Blocks.PACKED_ICE.defaultBlockState();
        }
        if (salt > 0.32D) {
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }
        return Blocks.CALCITE.defaultBlockState();
    }

    /**
     * A shell value below 0.74 is the inner part of the shell band, about 0.8 to 0.86 of the
     * radius, where salt above 0.60 gives crying obsidian.
     */
    private static BlockState selectBlackHoleShell(double salt, double shell) {
        if (shell < 0.74D && salt > 0.60D) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (salt > 0.82D) {
            return Blocks.BLACK_CONCRETE.defaultBlockState();
        }
        if (salt > 0.58D) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (salt > 0.34D) {
            return Blocks.TINTED_GLASS.defaultBlockState();
        }
        return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    }

    private static BlockState selectAccretionDiskState(double salt, double density) {
        if (density > 0.72D && salt > 0.66D) {
            return Blocks.GLOWSTONE.defaultBlockState();
        }
        if (salt > 0.82D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (salt > 0.58D) {
            return Blocks.ORANGE_STAINED_GLASS.defaultBlockState();
        }
        if (salt > 0.34D) {
            return Blocks.RED_STAINED_GLASS.defaultBlockState();
        }
        return Blocks.SHROOMLIGHT.defaultBlockState();
    }

    // Places only into air and keeps clear of the world's top and bottom edges.
    private static boolean tryPlace(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        // With a minimum build height of 0 the lowest writable y is 3, and with a maximum of 256
        // the highest is 253.
        if (y <= level.getMinBuildHeight() + 2 || y >= level.getMaxBuildHeight() - 2) {
            return false;
        }
        pos.set(x, y, z);
        // Only air is replaced, so asteroids, other formations and earlier blocks of the same
        // formation keep whatever is already there.
        if (!level.isEmptyBlock(pos)) {
            return false;
        }
        // Block.UPDATE_CLIENTS sends the change to clients without the neighbour-update flag.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Places a loot chest at the given point when it lies in this chunk, within the height margins
     * and in air, first filling the block below with supportState if that block is air. Returns 1
     * for the chest; the support block is not counted.
     */
    private static int placeAstralLootChest(WorldGenLevel level,
                                            int baseX,
                                            int baseZ,
                                            BlockPos.MutableBlockPos pos,
                                            MicroStructureSpec spec,
                                            int x,
                                            int y,
                                            int z,
                                            BlockState supportState,
                                            int salt) {
        if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
            return 0;
        }
        // Same margin as tryPlace, so the support at y - 1 stays at least two above the minimum
        // height.
        if (y <= level.getMinBuildHeight() + 2 || y >= level.getMaxBuildHeight() - 2) {
            return 0;
        }

        pos.set(x, y, z);
        if (!level.isEmptyBlock(pos)) {
            return 0;
        }

        if (supportState != null) {
            pos.set(x, y - 1, z);
            if (level.isEmptyBlock(pos)) {
                level.setBlock(pos, supportState, Block.UPDATE_CLIENTS);
            }
        }
        pos.set(x, y, z);
        // Facing comes from the spec seed and the caller's salt, so every chunk computing it
        // agrees.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, horizontalFacing(spec.seed(), salt)), Block.UPDATE_CLIENTS);
        // The loot table is attached only when the block entity is a chest block entity; the chest
        // block stays either way.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(ASTRAL_STRUCTURE_TREASURE, chestLootSeed(spec, x, y, z, salt));
        }
        return 1;
    }

    /**
     * floor(h * 4) picks one of four facings; an exact roll of 1 gives 4 and falls to EAST.
     */
    private static Direction horizontalFacing(long seed, int salt) {
        return switch (Mth.floor(seedHash01(seed, salt) * 4.0D)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            default -> Direction.EAST;
        };
    }

    /**
     * Mixes the chest position and the spec seed with the caller's salt, giving each chest its own
     * loot seed, the same every time the formation is generated.
     */
    private static long chestLootSeed(MicroStructureSpec spec, int x, int y, int z, int salt) {
        return mixSeed(x ^ y, z, spec.seed() + salt * 31L);
    }

    /**
     * Tests whether a point lies inside the nearest large asteroid's ellipsoid with every radius
     * grown by clearance. Returns false when AstralAsteroidUtil reports no asteroid.
     */
    private static boolean intersectsLargeAsteroid(LevelHeightAccessor level,
                                                   int x,
                                                   int y,
                                                   int z,
                                                   int clearance) {
        AstralAsteroidUtil.AsteroidSpec nearest = AstralAsteroidUtil.nearestAsteroid(x, z, level.getMinBuildHeight(), level.getMaxBuildHeight());
        if (nearest == null) {
            return false;
        }

        // Example: radiusX 30 and clearance 28 give 58 on that axis; a point 40 out on x alone
        // gives (40 / 58)² ≈ 0.48, inside.
        double nx = (double) (x - nearest.centerX()) / (nearest.radiusX() + clearance);
        double ny = (double) (y - nearest.centerY()) / (nearest.radiusY() + clearance);
        double nz = (double) (z - nearest.centerZ()) / (nearest.radiusZ() + clearance);
        return nx * nx + ny * ny + nz * nz <= 1.0D;
    }

    /**
     * Squared normalized distance: 1 on the surface, below 1 inside. Math.max(1, r²) keeps a zero
     * radius from dividing by zero.
     */
    private static double ellipsoidDistance(int dx, int dy, int dz, int rx, int ry, int rz) {
        return (double) (dx * dx) / Math.max(1, rx * rx)
                + (double) (dy * dy) / Math.max(1, ry * ry)
                + (double) (dz * dz) / Math.max(1, rz * rz);
    }

    /**
     * Clamping the center into the chunk square gives the square's nearest point. Example: chunk
     * 0..15 and center (30, 5) give nearest (15, 5) at distance 15, so radius 14 misses and 15
     * touches.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /**
     * Bands: azure 0.26, rose 0.26, amber 0.24, verdant 0.24.
     */
    private static NebulaPalette chooseNebulaPalette(long seed) {
        double roll = seedHash01(seed, 31);
        if (roll < 0.26D) {
            return NebulaPalette.AZURE;
        }
        if (roll < 0.52D) {
            return NebulaPalette.ROSE;
        }
        if (roll < 0.76D) {
            return NebulaPalette.AMBER;
        }
        return NebulaPalette.VERDANT;
    }

    /**
     * Uses its own salt so priority is unrelated to the cell's spec seed.
     */
    private static long microPriority(int cellX, int cellZ) {
        return mixSeed(cellX, cellZ, 64217L);
    }

    /**
     * Example: cell 2 with h = 0.25 gives 190 + 47 + floor(-0.25 * 86) = 237 - 22 = 215.
     */
    private static int jitteredCellCenter(int cell, long seed, int salt) {
        int jitterRange = Mth.floor(SPACING * CELL_JITTER_FACTOR);
        return cell * SPACING + SPACING / 2 + Mth.floor((seedHash01(seed, salt) - 0.5D) * jitterRange * 2.0D);
    }

    // Deterministic 64-bit hash of a cell position and salt.
    private static long mixSeed(int x, int z, long salt) {
        // The int coordinates are promoted to long before multiplying, so the products do not wrap
        // at 32 bits.
        long h = x * 341873128712L ^ z * 132897987541L ^ salt;
        // Each shift-xor and multiply round scrambles the bits, so adjacent cells give
        // unrelated-looking values.
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return h;
    }

    // Maps a seed and salt to a value in [0, 1].
    private static double seedHash01(long seed, int salt) {
        // The salt is multiplied before the xor, so small salts such as 1 and 3 change many seed
        // bits.
        long mixed = seed ^ salt * 0x9E3779B97F4A7C15L;
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        mixed *= 0xc4ceb9fe1a85ec53L;
        mixed ^= mixed >>> 33;
        // Keeps the low 31 bits and divides by Integer.MAX_VALUE; all 31 bits set gives exactly
        // 1.0, the only value at which base + floor(h * n) reaches base + n.
        return (mixed & 0x7fffffffL) / (double) Integer.MAX_VALUE;
    }

    /**
     * Per-block variant hashing two coordinates with a salt. Drawers pass (x + y, z - y) for keep
     * rolls and (x - y, z + y) for block choice, so the two rolls differ for the same block.
     */
    private static double hash01(int x, int z, long salt) {
        return (mixSeed(x, z, salt) & 0x7fffffffL) / (double) Integer.MAX_VALUE;
    }

    /**
     * Formation kinds; each has its own size, reach and vertical-reach formulas and its own
     * drawer.
     */
    private enum MicroKind {
        DUST_CLOUD,
        METEOR_SHARD,
        FROZEN_ASTEROID,
        NEBULA_BLOOM,
        AURORA_VEIL,
        COMET_TRAIL,
        GALAXY_SPIRAL,
        CONSTELLATION_STRANDS,
        CRYSTAL_GARDEN,
        STARDUST_RING,
        LANTERN_SWARM,
        PULSAR_JET,
        STARGAZER_LENS_ARRAY,
        BLACK_HOLE
    }

    /**
     * Colour scheme per formation, chosen once per cell and read by nebulaShellBlock and
     * nebulaGlowBlock.
     */
    private enum NebulaPalette {
        AZURE,
        ROSE,
        AMBER,
        VERDANT
    }

    /**
     * Public subset of kinds that findNearestSpecialSite can report.
     */
    public enum AstralSpecialSiteKind {
        STARGAZER_LENS_ARRAY,
        BLACK_HOLE
    }

    /**
     * Result of findNearestSpecialSite: center, kind, cell seed and horizontal reach of the site.
     */
    public record AstralSpecialSite(
            BlockPos center,
            AstralSpecialSiteKind kind,
            long seed,
            int reach
    ) {
    }

    /**
     * Everything a drawer needs for one cell: center, three kind-specific sizes, reach, heading
     * and pitch in radians, kind, palette and the cell seed that drawers salt for their own rolls.
     */
    private record MicroStructureSpec(
            int centerX,
            int centerY,
            int centerZ,
            int sizeA,
            int sizeB,
            int sizeC,
            int reach,
            double angle,
            double pitch,
            MicroKind kind,
            NebulaPalette palette,
            long seed
    ) {
    }
}
