/*
 * Carves shallow linear rifts into the surface on a grid of 240-block cells, each cell holding at
 * most one rift whose shape comes from hashes of the cell coordinates. For each chunk, place scans
 * the 3x3 cells around the chunk's own cell and fetches each cell's spec through a shared
 * size-limited cache. It then skips rifts whose reach circle misses the chunk or that meet an
 * abyss shell, and carves only columns inside this chunk. mayPlaceInChunk repeats the scan without
 * the abyss test. Because a spec depends only on its cell, neighbouring chunks carve matching
 * pieces of the same rift.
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class GloomRiftFeature extends Feature<NoneFeatureConfiguration> {
    private static final int RIFT_SPACING = 240;
    private static final int SEARCH_RADIUS = 1;
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Shared across threads and calls; values are Optional so that cells already found to have no
     * rift are remembered as well as cells with one.
     */
    private static final Map<Long, Optional<RiftSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public GloomRiftFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Snaps the origin to the chunk's minimum corner, so every later bound covers exactly
        // columns baseX..baseX+15.
        int baseX = origin.getX() & ~0xF;
        int baseZ = origin.getZ() & ~0xF;

        // floorDiv keeps negative coordinates in the right cell: baseX -16 gives cell -1, where
        // plain division would give 0.
        int cellX = Math.floorDiv(baseX, RIFT_SPACING);
        int cellZ = Math.floorDiv(baseZ, RIFT_SPACING);

        // Built once per chunk and shared by every rift carved below, so surface lookups are not
        // repeated per rift.
        var sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "gloom_rift"
        );
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    RiftSpec spec = createSpec(gx, gz);
                    // Reach is half the length plus the width plus a 12-block margin; for length
                    // 90 and width 6 that is 45+6+12=63 blocks from the center.
                    if (spec == null || !chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.length / 2 + spec.width + 12)) {
                        continue;
                    }
                    // Passes the extent without the margin as both radii; a hit skips the whole
                    // rift for this chunk, even the part that would lie inside it.
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, spec.length / 2 + spec.width, spec.length / 2 + spec.width)) {
                        continue;
                    }
                    changed |= carveRift(level, sampleContext, baseX, baseZ, spec);
                }
            }
        } finally {
            // Runs in finally so the diagnostics scope is closed even if carving throws, reporting
            // 1 when any rift changed blocks and 0 otherwise.
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Writes nothing to the world beyond filling the spec cache; because abyss shells are ignored
     * here, a true result can still be followed by place carving nothing.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~0xF;
        baseZ &= ~0xF;

        int cellX = Math.floorDiv(baseX, RIFT_SPACING);
        int cellZ = Math.floorDiv(baseZ, RIFT_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                RiftSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.length / 2 + spec.width + 12)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Cells without a rift are cached as Optional.empty() so they are not recomputed.
    private static RiftSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 32003L);
        Optional<RiftSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        // Trimming is attempted only on a miss, before the new entry is added.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<RiftSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        // putIfAbsent settles races: if another thread stored this key first, its value is
        // returned, so all callers see one result per cell.
        Optional<RiftSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static RiftSpec createSpecUncached(int cellX, int cellZ) {
        int centerX = cellAnchor(cellX, cellZ, 32003L);
        // The X and Z anchors swap the cell arguments and use different salts, so the two offsets
        // come from different hashes.
        int centerZ = cellAnchor(cellZ, cellX, 32051L);

        // A cell keeps its rift only where the gloom field at the anchor is at least -0.08 and the
        // cell's own hash is at most 0.40; otherwise null is returned and cached as empty.
        if (AncientTerrainDamage.gloomField(centerX, centerZ) < -0.08
                || AncientTerrainDamage.hash01(cellX, cellZ, 32117L) > 0.40) {
            return null;
        }

        double angle = AncientTerrainDamage.hash01(cellX, cellZ, 32183L) * Math.PI * 2.0;
        // Each size is a base plus a hash-scaled span; a hash of 0.5 gives length 56+34=90, width
        // 4+2=6 and depth 6+4=10.
        int length = 56 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 32237L) * 68.0);
        int width = 4 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 32279L) * 5.0);
        int depth = 6 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 32321L) * 9.0);
        return new RiftSpec(centerX, centerZ, angle, length, width, depth);
    }

    private static boolean carveRift(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RiftSpec spec) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        double dirX = Math.cos(spec.angle);
        double dirZ = Math.sin(spec.angle);

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                SegmentHit hit = distanceToSegment(x, z, spec.centerX, spec.centerZ, dirX, dirZ, spec.length);
                // Columns farther than width+2.5 from the axis are untouched; those within the
                // width are dug out, and the band just beyond it is only resurfaced.
                if (hit == null || hit.distance > spec.width + 2.5) {
                    continue;
                }

                int surfaceY = sampleContext.surfaceHeight(x, z);
                if (surfaceY <= level.getMinBuildHeight() + 7 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }

                if (hit.distance <= spec.width) {
                    // Depth tapers across and along the rift: widthFactor goes from 1 on the axis
                    // to 0 at the edge, and alongFactor goes from 0.35 at either end to 1.0 at
                    // t=0.5. Depth 10, width 6, distance 3 and t 0.5 give floor(10*0.5*1.0)=5.
                    double widthFactor = 1.0 - hit.distance / (double) spec.width;
                    double alongFactor = 0.35 + 0.65 * Math.sin(hit.t * Math.PI);
                    int localDepth = Math.max(2, Mth.floor(spec.depth * widthFactor * alongFactor));
                    // At least 2 blocks are dug, and the floor never goes below two above the
                    // build bottom.
                    int floorY = Math.max(level.getMinBuildHeight() + 2, surfaceY - localDepth);

                    // Clears from just under the surface down to one above floorY; with localDepth
                    // 5 that is four blocks. Flag 2 notifies clients without neighbour updates.
                    for (int y = surfaceY - 1; y > floorY; y--) {
                        pos.set(x, y, z);
                        if (!level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                            changed++;
                        }
                    }

                    pos.set(x, floorY, z);
                    level.setBlock(pos, AncientTerrainDamage.chooseGloomStone(level.getRandom()), 2);
                    changed++;

                    // Bone blocks appear only in the central 26% of the width, where the column
                    // hash exceeds 0.76, one block above the new floor.
                    if (hit.distance < spec.width * 0.26 && AncientTerrainDamage.hash01(x, z, 32407L) > 0.76) {
                        pos.move(0, 1, 0);
                        if (level.isEmptyBlock(pos)) {
                            level.setBlock(pos, Blocks.BONE_BLOCK.defaultBlockState(), 2);
                            changed++;
                        }
                    }
                } else {
                    // Rim columns get a random gloom surface on their top block; the count still
                    // rises when the chosen state already matches, which marks the chunk as
                    // changed.
                    pos.set(x, surfaceY - 1, z);
                    BlockState current = level.getBlockState(pos);
                    if (AncientTerrainDamage.canReplaceTop(current)) {
                        BlockState surface = AncientTerrainDamage.chooseGloomSurface(level.getRandom());
                        if (!current.equals(surface)) {
                            level.setBlock(pos, surface, 2);
                        }
                        changed++;
                    }

                    // Hashing x>>1 and z>>1 gives each 2x2 column group one shared roll, so a
                    // group that passes may raise posts in several of its columns within
                    // width+1.1.
                    if (hit.distance < spec.width + 1.1 && AncientTerrainDamage.hash01(x >> 1, z >> 1, 32473L) > 0.89) {
                        changed += placeLanternPost(level, x, surfaceY, z);
                    }
                }
            }
        }

        return changed > 0;
    }

    private static int placeLanternPost(WorldGenLevel level, int x, int surfaceY, int z) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // nextInt(3) yields 0 to 2, so posts are 2 to 4 blocks tall below the lantern.
        int height = 2 + level.getRandom().nextInt(3);
        for (int i = 0; i < height; i++) {
            pos.set(x, surfaceY + i, z);
            BlockState current = level.getBlockState(pos);
            // The bottom block is always set; higher ones replace only air or replaceable states,
            // so a post may have gaps where solid blocks stand.
            if (i == 0 || current.isAir() || current.canBeReplaced()) {
                level.setBlock(pos, Blocks.BLACKSTONE.defaultBlockState(), 2);
                changed++;
            }
        }

        pos.set(x, surfaceY + height, z);
        BlockState topState = level.getBlockState(pos);
        if (topState.isAir() || topState.canBeReplaced()) {
            level.setBlock(pos, Blocks.SOUL_LANTERN.defaultBlockState(), 2);
            changed++;
        }

        return changed;
    }

    private static SegmentHit distanceToSegment(int x, int z, int centerX, int centerZ, double dirX, double dirZ, int length) {
        // Endpoints lie half a length either side of the center along the unit direction; a
        // squared length under 1 is treated as no segment and returns null.
        double startX = centerX - dirX * (length * 0.5);
        double startZ = centerZ - dirZ * (length * 0.5);
        double endX = centerX + dirX * (length * 0.5);
        double endZ = centerZ + dirZ * (length * 0.5);

        double segX = endX - startX;
        double segZ = endZ - startZ;
        double lenSq = segX * segX + segZ * segZ;
        if (lenSq < 1.0) {
            return null;
        }

        double dx = x - startX;
        double dz = z - startZ;
        // t is the point's projection onto the segment, scaled to 0..1 and clamped, so points past
        // an end measure to that endpoint; carveRift reuses t for its taper.
        double t = Mth.clamp((dx * segX + dz * segZ) / lenSq, 0.0, 1.0);
        double closestX = startX + segX * t;
        double closestZ = startZ + segZ * t;
        double diffX = x - closestX;
        double diffZ = z - closestZ;
        return new SegmentHit(Math.sqrt(diffX * diffX + diffZ * diffZ), t);
    }

    private static int cellAnchor(int cellA, int cellB, long salt) {
        // Jitter spans ±0.33 of the spacing: cell 2 with hash 0.75 gives
        // 480+floor(0.25*158.4)=480+39=519.
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5) * RIFT_SPACING * 0.66;
        return cellA * RIFT_SPACING + Mth.floor(jitter);
    }

    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        // Clamping the center into the chunk's box finds its nearest column; long arithmetic keeps
        // squared distances from overflowing.
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private record RiftSpec(int centerX, int centerZ, double angle, int length, int width, int depth) {
    }

    /**
     * distance is from the column to the nearest axis point; t places that point from start (0) to
     * end (1).
     */
    private record SegmentHit(double distance, double t) {
    }
}
