/*
 * Carves long, straight trench scars with scattered ejecta rims into terrain, one chunk at a time.
 * The world is split into 224-block grid cells, and each cell may hold one scar at a jittered
 * centre. Its spec comes from hash values of the cell coordinates, so the same cell gives the same
 * scar whichever chunk asks for it. For each chunk, `place` scans the 3x3 block of cells around
 * it. It skips scars that are out of reach or that overlap an abyss shell, then carves the columns
 * the scar covers. The specs are cached in a static concurrent map that every caller shares, and
 * `mayPlaceInChunk` runs the same reach test without writing any blocks.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientScarFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * A scar's centre stays within about 74 blocks of its cell origin, and it reaches at most
     * about 85 blocks from that centre when `hash01` lies in 0..1. A scar two cells away therefore
     * stays more than 150 blocks from the chunk, which is why a search radius of 1 is enough.
     */
    private static final int SCAR_SPACING = 224;
    private static final int SEARCH_RADIUS = 1;
    /**
     * Size bound handed to `maybeTrimCache` before each new entry is stored.
     */
    private static final int SPEC_CACHE_LIMIT = 4096;
    // Empty Optional marks a cell that was checked and has no scar.
    private static final Map<Long, Optional<ScarSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public AncientScarFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Rounds down to the chunk's minimum corner, also for negative values: -5 becomes -16.
        // `floorDiv` then maps -16 to cell -1, where plain division would give 0.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int cellX = Math.floorDiv(baseX, SCAR_SPACING);
        int cellZ = Math.floorDiv(baseZ, SCAR_SPACING);
        // Built once and shared by every scar carved in this chunk.
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;
        var diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_scar"
        );

        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    ScarSpec spec = createSpec(gx, gz);
                    if (spec == null) {
                        continue;
                    }
                    // Cheap circle test first: half the length plus the width plus a 12-block
                    // margin. The carve itself only reaches width + 3 from the centre line.
                    if (!chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.length / 2 + spec.width + 12)) {
                        continue;
                    }
                    // The same reach value is passed for both extents.
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, spec.length / 2 + spec.width, spec.length / 2 + spec.width)) {
                        continue;
                    }
                    // The `|=` keeps `changed` true once any scar writes blocks, while the scan
                    // still visits every cell.
                    changed |= carveScar(level, sampleContext, baseX, baseZ, spec);
                }
            }
            return changed;
        } finally {
            // Runs even if carving throws, reporting 1 only when some block was written.
            diagnostics.finish(changed ? 1 : 0);
        }
    }

    /**
     * Returns true whenever `place` could reach at least one scar here. It skips the abyss-shell
     * check, so `false` means `place` would change nothing in this chunk.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        int cellX = Math.floorDiv(baseX, SCAR_SPACING);
        int cellZ = Math.floorDiv(baseZ, SCAR_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                ScarSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.length / 2 + spec.width + 12)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ScarSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 2201L);
        Optional<ScarSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        // Trims before inserting, so the bound applies to entries that already exist.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<ScarSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        // When two threads race on one cell, the first stored value wins and both return it.
        Optional<ScarSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static ScarSpec createSpecUncached(int cellX, int cellZ) {
        // The swapped arguments and different salts give X and Z independent jitter. Z is anchored
        // on `cellZ * SCAR_SPACING`.
        int centerX = cellAnchor(cellX, cellZ, 2207L);
        int centerZ = cellAnchor(cellZ, cellX, 2239L);
        double war = AncientTerrainDamage.warField(centerX, centerZ);
        // Rejected cells return null, which `createSpec` caches as an empty `Optional`.
        if (war < 0.18 || !AncientTerrainDamage.shouldSpawnScar(centerX, centerZ)) {
            return null;
        }
        double angle = AncientTerrainDamage.hash01(cellX, cellZ, 2273L) * Math.PI * 2.0;
        // Length ranges from 52 to 129, width from 4 to 8 and depth from 4 to 10.
        int length = 52 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 2297L) * 78.0);
        int width = 4 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 2333L) * 5.0);
        int depth = 4 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 2371L) * 7.0);
        return new ScarSpec(centerX, centerZ, angle, length, width, depth);
    }

    private static boolean carveScar(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, ScarSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double dirX = Math.cos(spec.angle);
        double dirZ = Math.sin(spec.angle);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                SegmentHit hit = distanceToSegment(x, z, spec.centerX, spec.centerZ, dirX, dirZ, spec.length);
                // Columns farther than width + 3 from the centre line are left untouched.
                if (hit == null || hit.distance > spec.width + 3.0) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                // Skips columns within 7 blocks of the world floor and columns whose surface is
                // wet.
                if (surfaceY <= level.getMinBuildHeight() + 7 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                if (hit.distance <= spec.width) {
                    // Deepest along the centre line and mid-length, shallower toward edges and ends.
                    double widthFactor = 1.0 - (hit.distance / spec.width);
                    double alongFactor = 0.4 + 0.6 * Math.sin(hit.t * Math.PI);
                    // With depth 10, distance 2 of width 8 and t = 0.5, the factors are 0.75 and
                    // 1.0, so the floor is cut 7 deep. At t = 0 the along factor is 0.4, giving 3.
                    // The depth never drops below 2.
                    int localDepth = Math.max(2, Mth.floor(spec.depth * widthFactor * alongFactor));
                    int floorY = Math.max(level.getMinBuildHeight() + 2, surfaceY - localDepth);

                    // Clears `surfaceY-1` down to `floorY+1`, which is `localDepth - 1` blocks.
                    // `floorY` itself then gets the floor block.
                    for (int y = surfaceY - 1; y > floorY; y--) {
                        pos.set(x, y, z);
                        if (!level.getBlockState(pos).isAir()) {
                            // Flag 2 sends the change to clients without triggering neighbour
                            // block updates.
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                            changed++;
                        }
                    }

                    pos.set(x, floorY, z);
                    level.setBlock(pos, AncientTerrainDamage.chooseCraterFloor(level.getRandom()), 2);
                    changed++;

                    // The `hash01` roll is keyed on the column, so the same columns in the inner
                    // 35% band always get a wall.
                    if (hit.distance < spec.width * 0.35 && AncientTerrainDamage.hash01(x, z, 2411L) > 0.8) {
                        // Moves up to `floorY + 1`, one of the cells the loop above just cleared.
                        pos.move(0, 1, 0);
                        if (level.isEmptyBlock(pos)) {
                            level.setBlock(pos, Blocks.BLACKSTONE_WALL.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                } else {
                    // Rim just outside the trench gets ejecta on the top block.
                    pos.set(x, surfaceY - 1, z);
                    // Places ejecta only where `canReplaceTop` accepts the existing top block.
                    if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                        level.setBlock(pos, AncientTerrainDamage.chooseEjecta(level.getRandom()), 2);
                        changed++;
                    }
                }
            }
        }

        return changed > 0;
    }

    /**
     * Projects the point onto the scar's centre segment, with t as the clamped fraction from start
     * to end, so ends are rounded. Example: segment from (-30,0) to (30,0) and point (40,3): t
     * clamps from 1.17 to 1, the closest point is (30,0) and the distance is about 10.44.
     */
    private static SegmentHit distanceToSegment(int x, int z, int centerX, int centerZ, double dirX, double dirZ, int length) {
        double startX = centerX - dirX * (length * 0.5);
        double startZ = centerZ - dirZ * (length * 0.5);
        double endX = centerX + dirX * (length * 0.5);
        double endZ = centerZ + dirZ * (length * 0.5);
        double segX = endX - startX;
        double segZ = endZ - startZ;
        double lenSq = segX * segX + segZ * segZ;
        // Segments shorter than one block return null, which `carveScar` skips.
        if (lenSq < 1.0) {
            return null;
        }
        double dx = x - startX;
        double dz = z - startZ;
        double t = Mth.clamp((dx * segX + dz * segZ) / lenSq, 0.0, 1.0);
        double closestX = startX + segX * t;
        double closestZ = startZ + segZ * t;
        double diffX = x - closestX;
        double diffZ = z - closestZ;
        return new SegmentHit(Math.sqrt(diffX * diffX + diffZ * diffZ), t);
    }

    private static int cellAnchor(int cellA, int cellB, long salt) {
        // Jitter spans ±0.33 of the spacing, about ±74 blocks.
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5) * SCAR_SPACING * 0.66;
        return cellA * SCAR_SPACING + Mth.floor(jitter);
    }

    /**
     * Clamping the centre into the chunk square gives the chunk's nearest point to it. The `long`
     * arithmetic keeps the squares from overflowing at far coordinates.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private record ScarSpec(int centerX, int centerZ, double angle, int length, int width, int depth) {
    }

    /**
     * The distance is in blocks from the segment, and t lies in 0..1 along it.
     */
    private record SegmentHit(double distance, double t) {
    }
}
