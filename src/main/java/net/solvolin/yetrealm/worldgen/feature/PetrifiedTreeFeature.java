/*
 * Scatters petrified groves over a grid of 96-block cells and builds the part of each grove that
 * falls inside the chunk being decorated. Each cell yields at most one grove spec, derived only
 * from hashes of its cell coordinates and cached as an Optional so empty cells are remembered too.
 * place checks the chunk's cell and its eight neighbours and keeps groves whose circle, widened by
 * 16, reaches the chunk and misses the abyss shell. For those it hardens ground and adds standing
 * trees, fallen logs and stumps. Writes stay inside the current chunk, and the shared random is
 * reseeded from the grove centre, so neighbouring chunks rebuild matching pieces of one grove.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class PetrifiedTreeFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Side length, in blocks, of the square cell that holds at most one grove centre.
     */
    private static final int GROVE_SPACING = 96;
    /**
     * Cells checked on each side of the chunk's own cell; 1 gives a 3 by 3 block of cells.
     */
    private static final int SEARCH_RADIUS = 1;
    /**
     * Size bound handed to the trim helper before each new cache entry.
     */
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Shared across threads and keyed by cell and salt; an empty Optional marks a cell with no
     * grove, since ConcurrentHashMap rejects null values.
     */
    private static final Map<Long, Optional<GroveSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public PetrifiedTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Align to the chunk's minimum corner
        int baseX = origin.getX() & ~0xf;
        int baseZ = origin.getZ() & ~0xf;
        // floorDiv keeps negative coordinates in the right cell: baseX = -16 lands in cell -1,
        // where plain division would give 0.
        int cellX = Math.floorDiv(baseX, GROVE_SPACING);
        int cellZ = Math.floorDiv(baseZ, GROVE_SPACING);
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.VEGETAL_DECORATION,
                "petrified_tree"
        );
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    GroveSpec spec = createSpec(gx, gz);
                    // The test uses the grove radius plus 16, so it passes when that widened
                    // circle reaches any column of this chunk.
                    if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.radius + 16)) {
                        continue;
                    }
                    if (AncientTerrainDamage.intersectsAbyssShell(
                            level,
                            spec.centerX,
                            spec.centerZ,
                            spec.radius + 16,
                            spec.radius + 16
                    )) {
                        continue;
                    }
                    // Non-short-circuit |= so every remaining grove still runs after one has
                    // changed something.
                    changed |= placeGrove(level, sampleContext, baseX, baseZ, spec);
                }
            }
        } finally {
            // Reports 1 or 0, not a block count, although the grove helpers count single blocks.
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Repeats place's cell search without the abyss-shell test, so it can return true for a chunk
     * where place writes nothing. The input is masked first, so any block coordinate in the chunk
     * gives the same answer.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~0xf;
        baseZ &= ~0xf;
        int cellX = Math.floorDiv(baseX, GROVE_SPACING);
        int cellZ = Math.floorDiv(baseZ, GROVE_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                GroveSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.radius + 16)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static GroveSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 33013L);
        // A hit returns the cached answer, including a cached empty result for a cell with no
        // grove.
        Optional<GroveSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<GroveSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        // If another thread stored a spec first, its value wins, so all callers see one result per
        // cell.
        Optional<GroveSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static GroveSpec createSpecUncached(int cellX, int cellZ) {
        // Arguments are swapped for Z: the Z anchor offsets cellZ, hashing it with cellX and a
        // different salt.
        int centerX = cellAnchor(cellX, cellZ, 33013L);
        int centerZ = cellAnchor(cellZ, cellX, 33071L);
        // A cell gets no grove when the petrified field at its centre is below -0.18 or its hash
        // exceeds 0.78.
        if (AncientTerrainDamage.petrifiedField(centerX, centerZ) < -0.18 || AncientTerrainDamage.hash01(cellX, cellZ, 33119L) > 0.78) {
            return null;
        }

        // Each size has its own salted hash; e.g. hash 0.5 gives radius 20 + floor(7.5) = 27,
        // trees 10 + 4 = 14, logs 4 + 2 = 6.
        int radius = 20 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 33179L) * 15.0);
        int trees = 10 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 33223L) * 9.0);
        int fallenLogs = 4 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 33287L) * 4.0);
        return new GroveSpec(centerX, centerZ, radius, trees, fallenLogs);
    }

    private static boolean placeGrove(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, GroveSpec spec) {
        int changed = 0;
        // Seeded from the grove centre alone, so every chunk touching this grove starts the same
        // stream and the later helpers draw from it in a fixed order.
        RandomSource random = AncientTerrainDamage.createSeededRandom(((long) spec.centerX << 32) ^ (long) spec.centerZ ^ 0x8231L);

        changed += hardenGround(level, sampleContext, baseX, baseZ, spec);

        for (int i = 0; i < spec.trees; i++) {
            changed += placeStandingTree(level, sampleContext, baseX, baseZ, spec, i, random);
        }
        for (int i = 0; i < spec.fallenLogs; i++) {
            changed += placeFallenLog(level, sampleContext, baseX, baseZ, spec, i, random);
        }
        changed += placeStumps(level, sampleContext, baseX, baseZ, spec, random);

        return changed > 0;
    }

    private static int hardenGround(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, GroveSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Bounds are the overlap of the chunk with the grove's bounding square, and the distance
        // test then trims that to the circle.
        for (int x = Math.max(baseX, spec.centerX - spec.radius); x <= Math.min(baseX + 15, spec.centerX + spec.radius); x++) {
            for (int z = Math.max(baseZ, spec.centerZ - spec.radius); z <= Math.min(baseZ + 15, spec.centerZ + spec.radius); z++) {
                double distSq = (double) (x - spec.centerX) * (x - spec.centerX) + (double) (z - spec.centerZ) * (z - spec.centerZ);
                // Example: radius 20, centre (100, 50); column (108, 62) has distSq 64 + 144 = 208
                // ≤ 400 and is kept.
                if (distSq > (double) spec.radius * spec.radius) {
                    continue;
                }
                int top = sampleContext.surfaceHeight(x, z);
                if (top <= level.getMinBuildHeight() + 4) {
                    continue;
                }
                pos.set(x, top - 1, z);
                if (AncientTerrainDamage.isPetrifiedBiome(sampleContext.surfaceBiome(x, z))
                        && AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))
                        && AncientTerrainDamage.hash01(x, z, 33391L) > 0.28) {
                    level.setBlock(pos, AncientTerrainDamage.choosePetrifiedSurface(x, z), 2);
                    changed++;
                }
            }
        }
        return changed;
    }

    private static int placeStandingTree(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, GroveSpec spec, int index, RandomSource random) {
        int changed = 0;
        // Each tree draws from its own stream, so the grove's shared stream is used the same way
        // in every chunk.
        random = AncientTerrainDamage.createSeededRandom(((long) spec.centerX << 32) ^ (long) spec.centerZ ^ ((long) index << 20) ^ 33457L);
        double angle = AncientTerrainDamage.hash01(spec.centerX + index * 17, spec.centerZ - index * 23, 33457L) * Math.PI * 2.0;
        // The hash is scaled by 0.92 of the radius; e.g. hash 0.5 and radius 27 put the trunk
        // 12.42 blocks from the centre.
        double distance = AncientTerrainDamage.hash01(spec.centerX - index * 19, spec.centerZ + index * 11, 33521L) * spec.radius * 0.92;
        int x = spec.centerX + Mth.floor(Math.cos(angle) * distance);
        int z = spec.centerZ + Mth.floor(Math.sin(angle) * distance);
        // A tree whose trunk column lies outside this chunk is skipped whole, including any
        // branches that would reach in.
        if (!isInsideChunk(x, z, baseX, baseZ)) {
            return 0;
        }

        int top = sampleContext.surfaceHeight(x, z);
        // The floor margin here is five blocks, one more than the other helpers use.
        if (top <= level.getMinBuildHeight() + 5) {
            return 0;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top - 1, z);
        if (!AncientTerrainDamage.isPetrifiedBiome(sampleContext.surfaceBiome(x, z))
                || sampleContext.isSurfaceWet(x, z)) {
            return 0;
        }

        // One wood state, forced upright on the Y axis, serves every trunk block.
        BlockState trunkState = AncientTerrainDamage.choosePetrifiedWood(random).trySetValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        // The trunk is 7 to 14 blocks tall from top upward and stops at the first block that is
        // neither air nor replaceable.
        int trunk = 7 + random.nextInt(8);
        for (int y = 0; y < trunk; y++) {
            pos.set(x, top + y, z);
            BlockState current = level.getBlockState(pos);
            if (!current.isAir() && !current.canBeReplaced()) {
                break;
            }
            level.setBlock(pos, trunkState, 2);
            changed++;
        }

        int branches = 2 + random.nextInt(3);
        for (int i = 0; i < branches; i++) {
            // Trunk blocks fill top to top + trunk - 1, so branches start 2 to 5 blocks below the
            // planned trunk top, even when the trunk was cut short.
            int branchY = top + trunk - 2 - random.nextInt(4);
            // Branches fan around the trunk's angle; with 3 branches the base offsets are -0.9, 0
            // and 0.9 radians, each plus jitter within ±0.3.
            double branchAngle = angle + (i - (branches - 1) * 0.5) * 0.9 + (random.nextDouble() - 0.5) * 0.6;
            int length = 3 + random.nextInt(4);
            for (int step = 1; step <= length; step++) {
                int px = x + Mth.floor(Math.cos(branchAngle) * step);
                int pz = z + Mth.floor(Math.sin(branchAngle) * step);
                if (!isInsideChunk(px, pz, baseX, baseZ)) {
                    continue;
                }
                // step / 2 is integer division, so a branch rises one block every two steps: steps
                // 1 to 6 sit at +0, +1, +1, +2, +2, +3.
                pos.set(px, branchY + step / 2, pz);
                BlockState current = level.getBlockState(pos);
                if (!current.isAir() && !current.canBeReplaced()) {
                    // A solid block ends this branch, while out-of-chunk steps only skip, so later
                    // steps back inside the chunk are still placed.
                    break;
                }
                level.setBlock(pos, branchAxisState(branchAngle, random), 2);
                changed++;
            }
        }

        return changed;
    }

    private static int placeFallenLog(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, GroveSpec spec, int index, RandomSource random) {
        int changed = 0;
        double angle = AncientTerrainDamage.hash01(spec.centerX + index * 31, spec.centerZ - index * 37, 33611L) * Math.PI * 2.0;
        // The start lies a quarter turn from the log's direction at 0.55 of the radius; e.g.
        // radius 20 puts it 11 blocks from the centre.
        int startX = spec.centerX + Mth.floor(Math.cos(angle + Math.PI / 2.0) * (spec.radius * 0.55));
        int startZ = spec.centerZ + Mth.floor(Math.sin(angle + Math.PI / 2.0) * (spec.radius * 0.55));
        // Length and the axis state are drawn before any in-chunk test, so this draw order is the
        // same in every chunk.
        int length = 4 + random.nextInt(5);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState state = branchAxisState(angle, random);
        for (int step = 0; step < length; step++) {
            int x = startX + Mth.floor(Math.cos(angle) * step);
            int z = startZ + Mth.floor(Math.sin(angle) * step);
            if (!isInsideChunk(x, z, baseX, baseZ)) {
                continue;
            }
            int top = sampleContext.surfaceHeight(x, z);
            if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }
            pos.set(x, top - 1, z);
            if (!AncientTerrainDamage.isPetrifiedBiome(sampleContext.surfaceBiome(x, z))) {
                continue;
            }
            // The log lies at top, one block above the surface block whose biome was checked.
            pos.set(x, top, z);
            BlockState current = level.getBlockState(pos);
            if (current.isAir() || current.canBeReplaced()) {
                level.setBlock(pos, state, 2);
                changed++;
            }
        }
        return changed;
    }

    private static int placeStumps(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, GroveSpec spec, RandomSource random) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Draws 6 to 10 stumps, each 1 to 3 tall, anywhere in the square of side 2 × radius + 1
        // around the centre, so some fall outside the circle.
        int count = 6 + random.nextInt(5);
        for (int i = 0; i < count; i++) {
            // All per-stump draws come before the in-chunk test, so stumps skipped here still
            // consume the same values as in the chunk that places them.
            int x = spec.centerX + random.nextInt(spec.radius * 2 + 1) - spec.radius;
            int z = spec.centerZ + random.nextInt(spec.radius * 2 + 1) - spec.radius;
            int height = 1 + random.nextInt(3);
            BlockState stump = AncientTerrainDamage.choosePetrifiedWood(random).trySetValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
            if (!isInsideChunk(x, z, baseX, baseZ)) {
                continue;
            }
            int top = sampleContext.surfaceHeight(x, z);
            if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }
            pos.set(x, top - 1, z);
            if (!AncientTerrainDamage.isPetrifiedBiome(sampleContext.surfaceBiome(x, z))) {
                continue;
            }
            for (int y = 0; y < height; y++) {
                pos.set(x, top + y, z);
                BlockState current = level.getBlockState(pos);
                if (current.isAir() || current.canBeReplaced()) {
                    level.setBlock(pos, stump, 2);
                    changed++;
                }
            }
            // The ground under a stump is petrified whether or not any stump block was placed.
            pos.set(x, top - 1, z);
            if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                level.setBlock(pos, AncientTerrainDamage.choosePetrifiedSurface(x, z), 2);
                changed++;
            }
        }
        return changed;
    }

    private static BlockState branchAxisState(double angle, RandomSource random) {
        BlockState state = AncientTerrainDamage.choosePetrifiedWood(random);
        // The log follows the axis its direction leans toward: angle 0 gives X, π/2 gives Z, and
        // exactly 45° gives Z.
        Direction.Axis axis = Math.abs(Math.cos(angle)) > Math.abs(Math.sin(angle)) ? Direction.Axis.X : Direction.Axis.Z;
        return state.trySetValue(RotatedPillarBlock.AXIS, axis);
    }

    private static int cellAnchor(int cellA, int cellB, long salt) {
        // The offset is (hash - 0.5) × 61.44; e.g. hash 0.9 in cell 2 gives floor(24.576) = 24 and
        // an anchor of 192 + 24 = 216.
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5) * GROVE_SPACING * 0.64;
        return cellA * GROVE_SPACING + Mth.floor(jitter);
    }

    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        // Clamping the centre into the chunk's square gives its nearest column; e.g. chunk (0, 0)
        // and centre (40, 8) give (15, 8), distance squared 625, inside radius 36. Long math keeps
        // the squares from overflowing.
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private static boolean isInsideChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    /**
     * Grove description: centre column, radius in blocks, and counts of standing trees and fallen
     * logs.
     */
    private record GroveSpec(int centerX, int centerZ, int radius, int trees, int fallenLogs) {
    }

}
