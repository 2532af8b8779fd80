/*
 * Scatters buried bone skeletons across a 384-block grid. Each cell may hold one field, and its
 * center, size, rib count, spine length and heading all come from coordinate hashes, so every
 * chunk works out the same layout on its own. place checks the 3x3 cells around the chunk's cell.
 * For each field whose padded circle reaches the chunk and whose site clears the abyss-shell test,
 * it first tries an editable template and otherwise draws the spine, ribs and debris clipped to
 * that chunk. placeForCommand builds a field at an exact anchor and runs the same drawing over
 * every chunk it covers, while specs and site results sit in shared concurrent caches with size
 * limits.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class BuriedBoneFieldFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Side length in blocks of one grid cell, which is 24 chunks wide; each cell yields at most
     * one field.
     */
    private static final int FIELD_SPACING = 384;
    /**
     * Reach in cells around the chunk's own cell, so a 3x3 block of cells is searched.
     */
    private static final int SEARCH_RADIUS = 1;

    // Specs are memoized per grid cell; cells without a field are cached as empty.
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * Ceiling for the site cache; isValidSiteCached only asks for a trim once the size has gone
     * past it.
     */
    private static final int SITE_VALIDITY_CACHE_LIMIT = 2048;
    /**
     * Values are Optional because ConcurrentHashMap rejects null values, so a missing field still
     * needs a non-null marker.
     */
    private static final Map<Long, Optional<BoneFieldSpec>> SPEC_CACHE = new ConcurrentHashMap<>();
    /**
     * Static, so the cache is shared by every level generated in the process; the key fields keep
     * their results apart.
     */
    private static final Map<SiteValidationKey, Boolean> SITE_VALIDITY_CACHE = new ConcurrentHashMap<>();

    public BuriedBoneFieldFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns true if any field touching this chunk placed a template or wrote at least one block
     * here.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Clearing the low four bits rounds down to the chunk's minimum corner, also for
        // negatives: -5 becomes -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // floorDiv keeps negative coordinates in the right cell: -16 maps to cell -1, where plain
        // division would give 0.
        int cellX = Math.floorDiv(baseX, FIELD_SPACING);
        int cellZ = Math.floorDiv(baseZ, FIELD_SPACING);
        // One sampling context serves every field below, since all drawing is clipped to this
        // chunk.
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;

        for(int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; ++gx) {
            for(int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; ++gz) {
                BoneFieldSpec spec = createSpec(gx, gz);
                // The circle is padded 12 blocks past the field radius, the same reach
                // placeForCommand uses; the cheap geometric test runs before the cached site
                // lookup.
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.radius + 12) && isValidSiteCached(level, spec)) {
                    BlockPos templateAnchor = new BlockPos(spec.centerX, sampleContext.surfaceHeight(spec.centerX, spec.centerZ) - 1, spec.centerZ);
                    // A placed template stands in for the procedural skeleton of this field, so
                    // the fallback drawing runs only when this returns false.
                    if (AncientStructurePlacementUtil.tryPlaceEditableTemplate(level, context.random(), baseX, baseZ, "buried_bone_field", templateAnchor)) {
                        changed = true;
                        continue;
                    }
                    // The field counts as a change only when at least one block was written in
                    // this chunk.
                    changed |= placeField(level, sampleContext, baseX, baseZ, spec) > 0;
                }
            }
        }

        return changed;
    }

    /**
     * Builds a spec at the exact anchor, skipping the war roll and site check, with larger ranges
     * than grid fields: radius 10 plus up to 7, 3 plus up to 3 ribs, spine 9 plus up to 9 for
     * hashes below 1. Returns the total number of blocks written.
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor) {
        int centerX = anchor.getX();
        int centerZ = anchor.getZ();
        int radius = 10 + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87331L) * 8.0D);
        int ribCount = 3 + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87347L) * 4.0D);
        int spineLength = 9 + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87359L) * 10.0D);
        double rotation = AncientTerrainDamage.hash01(centerX, centerZ, 87383L) * Math.PI * 2.0D;
        BoneFieldSpec spec = new BoneFieldSpec(centerX, centerZ, radius, ribCount, spineLength, rotation);
        int reach = radius + 12;
        // The arithmetic shift floors toward negative infinity, so the chunk range covers the
        // reach square for negative coordinates too; center 100 with reach 24 spans chunks 4 to 7.
        int minChunkX = (centerX - reach) >> 4;
        int maxChunkX = (centerX + reach) >> 4;
        int minChunkZ = (centerZ - reach) >> 4;
        int maxChunkZ = (centerZ + reach) >> 4;
        int changed = 0;

        for(int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX) {
            for(int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
                int baseX = chunkX << 4;
                int baseZ = chunkZ << 4;
                AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
                // Each chunk draws only its own part; the seeded random in placeField makes the
                // parts line up.
                changed += placeField(level, sampleContext, baseX, baseZ, spec);
            }
        }

        return changed;
    }

    /**
     * Same grid search and circle test as place but without the site check or template, so true
     * means a field may reach the chunk, not that anything gets written.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        int cellX = Math.floorDiv(baseX, FIELD_SPACING);
        int cellZ = Math.floorDiv(baseZ, FIELD_SPACING);

        for(int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; ++gx) {
            for(int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; ++gz) {
                BoneFieldSpec spec = createSpec(gx, gz);
                if (spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, spec.radius + 12)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Computes a cell's spec at most once per cache entry; if two threads compute together,
     * putIfAbsent makes both return whichever value landed first.
     */
    private static BoneFieldSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 29011L);
        Optional<BoneFieldSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        // A trim is attempted before each new cell is inserted.
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<BoneFieldSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        Optional<BoneFieldSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    /**
     * Decides from hashes alone whether a cell has a field. War below 0.22 rejects it; otherwise
     * the hash may not exceed 0.26 plus 0.14 times war, so war 0.5 lets hashes up to 0.33 through.
     */
    private static BoneFieldSpec createSpecUncached(int cellX, int cellZ) {
        int centerX = cellAnchor(cellX, cellZ, 29011L);
        // Arguments are swapped so each axis jitters from its own cell index under a separate
        // salt.
        int centerZ = cellAnchor(cellZ, cellX, 29173L);
        double war = AncientTerrainDamage.warField(centerX, centerZ);
        if (war < 0.22D || AncientTerrainDamage.hash01(cellX, cellZ, 29231L) > 0.26D + Math.max(0.0D, war) * 0.14D) {
            return null;
        }

        // With every hash at 0.5 this gives radius 8+4=12, ribs 2+1=3 and spine 7+4=11.
        int radius = 8 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 29287L) * 8.0D);
        int ribCount = 2 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 29353L) * 3.0D);
        int spineLength = 7 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 29401L) * 9.0D);
        double rotation = AncientTerrainDamage.hash01(cellX, cellZ, 29443L) * Math.PI * 2.0D;
        return new BoneFieldSpec(centerX, centerZ, radius, ribCount, spineLength, rotation);
    }

    /**
     * The key holds the seed and identity hashes of the biome source and noise sampler, so
     * generators sharing a seed keep separate results. A site is valid when intersectsAbyssShell
     * finds nothing within radius + 12 of the center.
     */
    private static boolean isValidSiteCached(WorldGenLevel level, BoneFieldSpec spec) {
        if (SITE_VALIDITY_CACHE.size() > SITE_VALIDITY_CACHE_LIMIT) {
            AncientTerrainDamage.maybeTrimCache(SITE_VALIDITY_CACHE, SITE_VALIDITY_CACHE_LIMIT);
        }
        SiteValidationKey key = new SiteValidationKey(
                level.getLevel().getSeed(),
                System.identityHashCode(level.getLevel().getChunkSource().getGenerator().getBiomeSource()),
                System.identityHashCode(level.getLevel().getChunkSource().randomState().sampler()),
                spec.centerX,
                spec.centerZ
        );
        return SITE_VALIDITY_CACHE.computeIfAbsent(
                key,
                ignored -> !AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, spec.radius + 12, spec.radius + 12)
        );
    }

    /**
     * Every chunk seeds the random from the field center and replays the same stream. The order of
     * spine, ribs by index, then debris must stay fixed, or pieces drawn in neighbouring chunks
     * stop lining up.
     */
    private static int placeField(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, BoneFieldSpec spec) {
        int changed = 0;
        RandomSource seeded = AncientTerrainDamage.createSeededRandom((((long)spec.centerX) << 32) ^ spec.centerZ ^ 0x733dL);
        changed += placeSpine(level, sampleContext, baseX, baseZ, spec, seeded);

        for(int i = 0; i < spec.ribCount; ++i) {
            changed += placeRib(level, sampleContext, baseX, baseZ, spec, seeded, i);
        }

        changed += scatterBoneDebris(level, sampleContext, baseX, baseZ, spec, seeded);
        return changed;
    }

    /**
     * Walks from -spineLength/2 to +spineLength/2 along the heading; length 11 gives 11 steps from
     * -5 to 5. Columns that are outside the chunk, wet, or within 4 of the minimum build height
     * are skipped.
     */
    private static int placeSpine(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, BoneFieldSpec spec, RandomSource random) {
        int changed = 0;
        double dirX = Math.cos(spec.rotation);
        double dirZ = Math.sin(spec.rotation);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for(int i = -spec.spineLength / 2; i <= spec.spineLength / 2; ++i) {
            // Drawn before any skip so the stream advances the same way in every chunk.
            float skullRoll = random.nextFloat();
            int x = spec.centerX + Mth.floor(dirX * (double)i);
            int z = spec.centerZ + Mth.floor(dirZ * (double)i);
            if (!isInsideChunk(x, z, baseX, baseZ)) {
                continue;
            }

            int top = sampleContext.surfaceHeight(x, z);
            if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }

            // Depth alternates between 1 and 2, and height between one and two blocks; with top 70
            // and length 11, i=2 fills y 68 to 69 and i=3 fills only y 67.
            int bury = 1 + Math.abs(i) % 2;
            int visible = (i + spec.spineLength) & 1;
            for(int y = top - 1 - bury; y <= top - 1 - bury + visible; ++y) {
                pos.set(x, y, z);
                if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                    level.setBlock(pos, axisBoneState(dirX, dirZ), 2);
                    ++changed;
                }
            }

            if (skullRoll < 0.12F) {
                // The skull lands at top for depth-1 segments and at top - 1 for depth-2 ones, and
                // only into an empty block.
                pos.set(x, top - bury + 1, z);
                if (level.isEmptyBlock(pos)) {
                    level.setBlock(pos, Blocks.SKELETON_SKULL.defaultBlockState(), 2);
                    ++changed;
                }
            }
        }

        return changed;
    }

    /**
     * Even indices sweep to one side of the spine and odd ones to the other. Anchors spread from
     * -0.42 to +0.42 of the spine length, so three ribs sit at -0.42, 0 and 0.42, and the max
     * guard stops a single rib from dividing by zero.
     */
    private static int placeRib(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, BoneFieldSpec spec, RandomSource random, int index) {
        int changed = 0;
        double side = index % 2 == 0 ? -1.0D : 1.0D;
        double forward = -0.42D + (double)index / (double)Math.max(1, spec.ribCount - 1) * 0.84D;
        double anchorX = spec.centerX + Math.cos(spec.rotation) * (double)spec.spineLength * forward;
        double anchorZ = spec.centerZ + Math.sin(spec.rotation) * (double)spec.spineLength * forward;
        double normalX = -Math.sin(spec.rotation) * side;
        double normalZ = Math.cos(spec.rotation) * side;
        // Radius and step count are drawn before any clipping so every chunk consumes the stream
        // identically.
        double radius = 3.0D + random.nextDouble() * 3.0D;
        int steps = 3 + random.nextInt(3);

        for(int step = 0; step <= steps; ++step) {
            // Drawn every step, before the chunk clip, for the same reason.
            double riseScale = 1.8D + random.nextDouble() * 1.4D;
            double t = (double)step / (double)steps;
            // Outward distance climbs to nearly the full radius, then falls back to about 0.37 of
            // it at the last step, curving the rib back toward the spine.
            double distance = radius * Math.sin(t * Math.PI * 0.88D);
            int x = Mth.floor(anchorX + normalX * distance);
            int z = Mth.floor(anchorZ + normalZ * distance);
            if (!isInsideChunk(x, z, baseX, baseZ)) {
                continue;
            }

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int top = sampleContext.surfaceHeight(x, z);
            if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }

            // Rise is zero at both ends and peaks mid-rib; at t=0.5 with riseScale 2.5 it is 2, so
            // the column runs from top-1 to top+1.
            int rise = Mth.floor(Math.sin(t * Math.PI) * riseScale);
            // The first step sits one block deeper as the rib's root.
            int buried = step == 0 ? 2 : 1;
            for(int y = top - buried; y <= top - buried + rise; ++y) {
                pos.set(x, y, z);
                if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                    level.setBlock(pos, axisBoneState(normalX, normalZ), 2);
                    ++changed;
                }
            }
        }

        return changed;
    }

    /**
     * Scatters 3 to 6 surface blocks picked uniformly in the square around the center, writing
     * only where canReplaceTop accepts the current block.
     */
    private static int scatterBoneDebris(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, BoneFieldSpec spec, RandomSource random) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int count = 3 + random.nextInt(4);
        for(int i = 0; i < count; ++i) {
            int x = spec.centerX + random.nextInt(spec.radius * 2 + 1) - spec.radius;
            int z = spec.centerZ + random.nextInt(spec.radius * 2 + 1) - spec.radius;
            // Rolled before the clip so the stream stays aligned across chunks; below 0.35 gives
            // soul soil, otherwise bone block.
            float soilRoll = random.nextFloat();
            if (!isInsideChunk(x, z, baseX, baseZ)) {
                continue;
            }

            int top = sampleContext.surfaceHeight(x, z);
            if (top <= level.getMinBuildHeight() + 3 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }

            pos.set(x, top - 1, z);
            if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                level.setBlock(pos, soilRoll < 0.35F ? Blocks.SOUL_SOIL.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState(), 2);
                ++changed;
            }
        }

        return changed;
    }

    /**
     * Picks the horizontal axis nearer the direction; ties such as a 45-degree heading go to Z.
     */
    private static BlockState axisBoneState(double dx, double dz) {
        if (Math.abs(dx) > Math.abs(dz)) {
            return Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        }
        return Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
    }

    /**
     * Jitter spans about ±123 blocks around the cell's corner line; hash 0.75 in cell 2 gives
     * 0.25*245.76=61.44, so 768+61=829.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5D) * (double)FIELD_SPACING * 0.64D;
        return cellA * FIELD_SPACING + Mth.floor(jitter);
    }

    private static boolean isInsideChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
    }

    /**
     * Clamping the center into the chunk square finds the nearest chunk point, and squares are
     * computed in long. Center (30, 8) with radius 14 against chunk base (0, 0) gives nearest (15,
     * 8), and 225 > 196, so false.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long)centerX - closestX;
        long dz = (long)centerZ - closestZ;
        return dx * dx + dz * dz <= (long)radius * radius;
    }

    /**
     * Shared by grid and command fields; rotation is in radians.
     */
    private record BoneFieldSpec(int centerX, int centerZ, int radius, int ribCount, int spineLength, double rotation) {
    }

    private record SiteValidationKey(long seed, int biomeSourceIdentity, int samplerIdentity, int centerX, int centerZ) {
    }
}
