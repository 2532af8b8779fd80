/*
 * Burns elliptical scorch scars into chunk surfaces during world generation, with at most one
 * scorch per 256-block grid cell. place checks the 3x3 cells around the chunk's cell. createSpec
 * derives each cell's scorch from hashes and caches it in the shared SPEC_CACHE, and
 * relocateFromMegaFissure may move its centre. Specs that still reach the chunk, miss the abyss
 * shell and stand on dry land are written by scorchChunk, which edits only columns of the current
 * chunk. mayPlaceInChunk repeats only the hash-based reach test.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class DragonScorchFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Side of a grid cell in blocks; cellAnchor jitters each cell's centre inside it.
     */
    private static final int SCORCH_SPACING = 256;
    /**
     * With 1, the 3x3 cells around the chunk's cell are checked, so scorches centred in
     * neighbouring cells can still reach it.
     */
    private static final int SEARCH_RADIUS = 1;
    /**
     * Padding on the first reach test, so a spec whose centre relocateFromMegaFissure may move is
     * not dropped before relocation.
     */
    private static final int MAX_MEGA_FISSURE_RELOCATION = 128;
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Keyed by cellCacheKey with salt 9103. Values are Optional so a cell without a scorch is
     * cached as empty, since ConcurrentHashMap rejects null values; being static, it is shared by
     * all instances and threads.
     */
    private static final Map<Long, Optional<ScorchSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public DragonScorchFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Rounds down to the chunk corner, also for negatives: -5 & ~15 = -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // floorDiv keeps negative coordinates in the right cell: -16 gives cell -1, not 0.
        int cellX = Math.floorDiv(baseX, SCORCH_SPACING);
        int cellZ = Math.floorDiv(baseZ, SCORCH_SPACING);
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;

        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                ScorchSpec spec = createSpec(gx, gz);
                if (spec == null) {
                    continue;
                }

                // Outer reach of the burn ring: radius times 1.8 times the larger stretch, plus 4.
                // For radius 20 and stretch 1.1 that is ceil(39.6) + 4 = 44, tested here as 44 +
                // 128 = 172.
                int scorchRange = Mth.ceil(spec.radius * 1.8D * Math.max(spec.stretchX, spec.stretchZ)) + 4;
                if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, scorchRange + MAX_MEGA_FISSURE_RELOCATION)) {
                    continue;
                }

                // The level is sampled only after the cheap hash test; null drops this scorch.
                spec = relocateFromMegaFissure(level, sampleContext, spec);
                if (spec == null) {
                    continue;
                }

                // The centre may have moved, so the reach is tested again against it without the
                // padding.
                scorchRange = Mth.ceil(spec.radius * 1.8D * Math.max(spec.stretchX, spec.stretchZ)) + 4;
                if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, scorchRange)) {
                    continue;
                }
                // The abyss test uses the unstretched 1.8 radius on both axes around the possibly
                // relocated centre.
                if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, Mth.ceil(spec.radius * 1.8D), Mth.ceil(spec.radius * 1.8D))) {
                    continue;
                }
                if (!hasDryLandFootprint(sampleContext, level.getMinBuildHeight(), spec)) {
                    continue;
                }
                // |= keeps the result true once any spec changed a block; later specs still run,
                // and overlapping scorches can overwrite each other's columns.
                changed |= scorchChunk(level, sampleContext, baseX, baseZ, spec);
            }
        }

        return changed;
    }

    /**
     * Hash-only form of place's first reach test: true if any of the 3x3 cells has a spec whose
     * padded circle touches the chunk. level is not read, so it can return true where place later
     * skips every spec.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        int cellX = Math.floorDiv(baseX, SCORCH_SPACING);
        int cellZ = Math.floorDiv(baseZ, SCORCH_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                ScorchSpec spec = createSpec(gx, gz);
                if (spec == null) {
                    continue;
                }
                int scorchRange = Mth.ceil(spec.radius * 1.8D * Math.max(spec.stretchX, spec.stretchZ)) + 4 + MAX_MEGA_FISSURE_RELOCATION;
                if (chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, scorchRange)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the cell's spec, or null when the cell has no scorch. If two threads compute the
     * same cell at once, putIfAbsent keeps the first stored value and both return it.
     */
    private static ScorchSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 9103L);
        Optional<ScorchSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        // maybeTrimCache is called with the limit before every insert.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<ScorchSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        Optional<ScorchSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static ScorchSpec createSpecUncached(int cellX, int cellZ) {
        // The Z anchor swaps the cell arguments so centreZ jitters around cellZ * 256, with its
        // own salt.
        int centerX = cellAnchor(cellX, cellZ, 9103L);
        int centerZ = cellAnchor(cellZ, cellX, 9157L);
        double war = AncientTerrainDamage.warField(centerX, centerZ);
        double scorch = AncientTerrainDamage.scorch(centerX, centerZ);
        // Cells where both the war field and the scorch field are below 0.18 get no scorch.
        if (war < 0.18D && scorch < 0.18D) {
            return null;
        }
        // Chance gate that rises with scorch: the cut-off is 0.34 for non-positive scorch and 0.47
        // for scorch 0.5; a hash above it yields no scorch.
        if (AncientTerrainDamage.hash01(cellX, cellZ, 9209L) > 0.34D + Math.max(0.0D, scorch) * 0.26D) {
            return null;
        }
        // With hash 0.5: radius 12 + floor(8.5) = 20, and on the next line depth 2 + floor(2.0) =
        // 4.
        int radius = 12 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9257L) * 17.0D);
        int depth = 2 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 9311L) * 4.0D);
        double rotation = AncientTerrainDamage.hash01(cellX, cellZ, 9349L) * Math.PI * 2.0D;
        double stretchX = 0.84D + AncientTerrainDamage.hash01(cellX, cellZ, 9403L) * 0.42D;
        double stretchZ = 0.84D + AncientTerrainDamage.hash01(cellX, cellZ, 9431L) * 0.42D;
        return new ScorchSpec(centerX, centerZ, radius, depth, rotation, stretchX, stretchZ);
    }

    /**
     * Returns true if any block changed. Columns are measured in the ellipse's rotated,
     * stretch-normalised frame: normSq up to radius squared is the carved core, up to 3.15 times
     * that, about 1.77 radii, is the scorched ring.
     */
    private static boolean scorchChunk(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, ScorchSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = level.getMinBuildHeight();
        double cos = Math.cos(spec.rotation);
        double sin = Math.sin(spec.rotation);
        double coreThreshold = spec.radius * spec.radius;
        double burnThreshold = spec.radius * spec.radius * 3.15D;
        // Bounding square of the ellipse, clipped to the chunk's 16x16 columns.
        int columnReach = Mth.ceil(spec.radius * 1.8D * Math.max(spec.stretchX, spec.stretchZ)) + 2;
        int minX = Math.max(baseX, spec.centerX - columnReach);
        int maxX = Math.min(baseX + 15, spec.centerX + columnReach);
        int minZ = Math.max(baseZ, spec.centerZ - columnReach);
        int maxZ = Math.min(baseZ + 15, spec.centerZ + columnReach);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                int dx = x - spec.centerX;
                int dz = z - spec.centerZ;
                // Rotates the offset by the spec's angle; dividing by the squared stretch means
                // stretchX 1.2 lets the core reach 1.2 radii along the rotated x axis.
                double rx = dx * cos - dz * sin;
                double rz = dx * sin + dz * cos;
                double normSq = (rx * rx) / (spec.stretchX * spec.stretchX)
                    + (rz * rz) / (spec.stretchZ * spec.stretchZ);
                if (normSq > burnThreshold) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                if (surfaceY <= minY + 5 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                // surfaceY - 1 is treated as the top block and surfaceY as the space above it.
                pos.set(x, surfaceY - 1, z);
                BlockState topState = level.getBlockState(pos);
                if (!AncientTerrainDamage.canReplaceTop(topState)) {
                    continue;
                }

                // Core depth tapers to the edge, never below 1. With depth 4, widthFactor 1 at the
                // centre clears surfaceY-1 down to surfaceY-4 and scorches surfaceY-5; at
                // widthFactor 0.3, floor(1.2) = 1 block.
                if (normSq <= coreThreshold) {
                    double widthFactor = 1.0D - normSq / coreThreshold;
                    int localDepth = Math.max(1, Mth.floor(spec.depth * widthFactor));
                    for (int y = surfaceY - 1; y > surfaceY - 1 - localDepth; y--) {
                        pos.set(x, y, z);
                        BlockState current = y == surfaceY - 1 ? topState : level.getBlockState(pos);
                        if (current.isAir()) {
                            continue;
                        }
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                        changed++;
                    }

                    pos.set(x, surfaceY - 1 - localDepth, z);
                    changed += setIfDifferent(level, pos, AncientTerrainDamage.chooseScorchedSurface(level.getRandom()));
                    // Fire only where widthFactor exceeds 0.62 and the column hash exceeds 0.78;
                    // it sits one block above the scorched floor, only if that cell is air.
                    if (widthFactor > 0.62D && AncientTerrainDamage.hash01(x, z, 9497L) > 0.78D) {
                        pos.move(0, 1, 0);
                        if (level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, level.getRandom().nextFloat() < 0.50F ? Blocks.FIRE.defaultBlockState() : Blocks.SOUL_FIRE.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                } else {
                    // Ring columns replace the top block in place, reusing topState for the
                    // equality test.
                    changed += setIfDifferent(level, pos, topState, AncientTerrainDamage.chooseScorchedSurface(level.getRandom()));
                    // Hashing x >> 1 and z >> 1 gives each 2x2 group of columns one value, so
                    // blackstone or magma above the surface appears in small clusters for hashes
                    // above 0.90.
                    if (AncientTerrainDamage.hash01(x >> 1, z >> 1, 9533L) > 0.90D && surfaceY + 1 < level.getMaxBuildHeight()) {
                        pos.set(x, surfaceY, z);
                        if (level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, level.getRandom().nextFloat() < 0.70F ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                }
            }
        }

        return changed > 0;
    }

    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        return setIfDifferent(level, pos, level.getBlockState(pos), state);
    }

    /**
     * Writes with flag 2 only when the state differs and returns the count of blocks changed, 0 or
     * 1; the three-argument overload first reads the current state.
     */
    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState current, BlockState state) {
        if (current.equals(state)) {
            return 0;
        }
        level.setBlock(pos, state, 2);
        return 1;
    }

    /**
     * Cell start plus a jitter of at most 74.24 blocks either way. For cellA 3 and hash 0.75: 768
     * + floor(37.12) = 805.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5D) * SCORCH_SPACING * 0.58D;
        return cellA * SCORCH_SPACING + Mth.floor(jitter);
    }

    /**
     * Clamps the centre into [base, base + 15] to find the nearest chunk column, then compares
     * squared distances; a centre inside the chunk gives 0, and longs keep the squares from
     * overflowing.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /**
     * Only centres classified as INNER_TRENCH or CLIFF_FACE are moved; other zones keep the spec.
     * Clearance is ceil(radius * 1.8), the unstretched burn reach.
     */
    private static ScorchSpec relocateFromMegaFissure(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, ScorchSpec spec) {
        int clearance = Mth.ceil(spec.radius * 1.8D);
        AncientTerrainDamage.MegaFissureZone zone = AncientTerrainDamage.classifyMegaFissureZone(
            sampleContext.sampleMegaFissure(spec.centerX, spec.centerZ),
            clearance
        );
        if (zone != AncientTerrainDamage.MegaFissureZone.INNER_TRENCH && zone != AncientTerrainDamage.MegaFissureZone.CLIFF_FACE) {
            return spec;
        }

        BlockPos relocated = AncientTerrainDamage.findMegaFissureRimPlacement(
            level,
            spec.centerX,
            spec.centerZ,
            clearance,
            sampleContext.surfaceBiome(spec.centerX, spec.centerZ)
        );
        if (relocated == null) {
            return null;
        }
        // A null rim placement drops the scorch; otherwise only the centre changes.
        return new ScorchSpec(relocated.getX(), relocated.getZ(), spec.radius, spec.depth, spec.rotation, spec.stretchX, spec.stretchZ);
    }

    /**
     * Requires dry land at the centre and at four axis points around it. For radius 20 the probes
     * are 11 blocks out; radius 12 gives floor(6.6) = 6, raised to 7.
     */
    private static boolean hasDryLandFootprint(AncientTerrainDamage.ChunkSampleContext sampleContext, int minY, ScorchSpec spec) {
        if (!isDryLandProbe(sampleContext, minY, spec.centerX, spec.centerZ)) {
            return false;
        }

        int probeDistance = Math.max(7, Mth.floor(spec.radius * 0.55F));
        return isDryLandProbe(sampleContext, minY, spec.centerX + probeDistance, spec.centerZ)
            && isDryLandProbe(sampleContext, minY, spec.centerX - probeDistance, spec.centerZ)
            && isDryLandProbe(sampleContext, minY, spec.centerX, spec.centerZ + probeDistance)
            && isDryLandProbe(sampleContext, minY, spec.centerX, spec.centerZ - probeDistance);
    }

    /**
     * Dry land means a surface more than 5 blocks above minY, not wet, in a land biome.
     */
    private static boolean isDryLandProbe(AncientTerrainDamage.ChunkSampleContext sampleContext, int minY, int x, int z) {
        return sampleContext.surfaceHeight(x, z) > minY + 5
            && !sampleContext.isSurfaceWet(x, z)
            && AncientTerrainDamage.isLandBiome(sampleContext.surfaceBiome(x, z));
    }

    private record ScorchSpec(int centerX, int centerZ, int radius, int depth, double rotation, double stretchX, double stretchZ) {}
}
