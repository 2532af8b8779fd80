/*
 * Grows giant worldroot trees that span several chunks, and builds each one in pieces as the
 * neighbouring chunks are decorated. For every chunk within two chunks, createTreeSpec decides
 * from the chunk coordinates alone whether that chunk anchors a tree, where its trunk stands, and
 * which seeds it uses. So every chunk that touches a tree rebuilds the same tree, and writes only
 * the blocks inside its own 16x16 column and within 22 blocks of the trunk. placeTreeSlice checks
 * the terrain at the tree centre. It then builds the trunk, roots, branches, canopy and fruit in
 * that order, and adds ground cover only in the anchor chunk.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.AncientTreeFruitBlock;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * World feature with no configuration. All its state is static or local to one call, so the same
 * instance can decorate any chunk.
 */
public class PrimordialRainforestFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Biome tag that the surface biome at the tree centre must carry before any part of the tree
     * is written.
     */
    private static final TagKey<Biome> RAINFOREST_BIOMES = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_rainforest_biomes"));

    /**
     * Horizontal radius around the trunk base that limits every tree write. Its square, 484, is
     * what the distance tests compare against.
     */
    private static final int MAX_WRITE_RADIUS = 22;
    private static final int MAX_WRITE_RADIUS_SQ = MAX_WRITE_RADIUS * MAX_WRITE_RADIUS;
    /**
     * Number of chunks searched in each direction for tree anchors, giving a 5x5 neighbourhood. A
     * trunk centre lies 6 to 9 blocks into its anchor chunk, so the nearest edge of a chunk two
     * away is at least 23 blocks off and fails chunkTouchesTree.
     */
    private static final int TREE_SEARCH_RADIUS_CHUNKS = 2;
    /**
     * Separate salts give each per-chunk decision its own hash value for the same chunk
     * coordinates: eligibility, rarity, geometry seed and understory seed.
     */
    private static final long TREE_ELIGIBILITY_SALT = 81203L;
    private static final long TREE_RARITY_SALT = 81207L;
    private static final long TREE_GEOMETRY_SALT = 81211L;
    private static final long TREE_UNDERSTORY_SALT = 81233L;

    /**
     * The order fixes how placeAncientFruits rotates through directions from a random starting
     * index.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.EAST,
            Direction.WEST
    };

    public PrimordialRainforestFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Uses the same neighbourhood scan and tests as place, but writes nothing. It reports whether
     * any deterministic tree anchor could reach the chunk containing the given block. Masking with
     * ~15 rounds down to the chunk origin even for negatives, so blockX -5 gives baseX -16 and
     * chunkX -1.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int blockX, int blockZ) {
        int baseX = blockX & ~15;
        int baseZ = blockZ & ~15;
        int chunkX = baseX >> 4;
        int chunkZ = baseZ >> 4;

        for (int candidateChunkX = chunkX - TREE_SEARCH_RADIUS_CHUNKS; candidateChunkX <= chunkX + TREE_SEARCH_RADIUS_CHUNKS; candidateChunkX++) {
            for (int candidateChunkZ = chunkZ - TREE_SEARCH_RADIUS_CHUNKS; candidateChunkZ <= chunkZ + TREE_SEARCH_RADIUS_CHUNKS; candidateChunkZ++) {
                TreeSpec treeSpec = createTreeSpec(candidateChunkX, candidateChunkZ);
                if (treeSpec != null && chunkTouchesTree(baseX, baseZ, treeSpec)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs once per decorated chunk. It rebuilds the spec of every anchor in the 5x5 neighbourhood
     * and lets each nearby tree write its slice into this chunk. It returns true only if at least
     * one block actually changed.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        var level = context.level();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int chunkX = baseX >> 4;
        int chunkZ = baseZ >> 4;
        // Inclusive block bounds of the current chunk. All tree writes are clipped to them, so a
        // tree is never written into a chunk other than the one being decorated.
        ChunkWriteBounds bounds = new ChunkWriteBounds(baseX, baseX + 15, baseZ, baseZ + 15);
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.VEGETAL_DECORATION,
                "primordial_rainforest"
        );
        int changed = 0;

        try {
            for (int candidateChunkX = chunkX - TREE_SEARCH_RADIUS_CHUNKS; candidateChunkX <= chunkX + TREE_SEARCH_RADIUS_CHUNKS; candidateChunkX++) {
                for (int candidateChunkZ = chunkZ - TREE_SEARCH_RADIUS_CHUNKS; candidateChunkZ <= chunkZ + TREE_SEARCH_RADIUS_CHUNKS; candidateChunkZ++) {
                    TreeSpec treeSpec = createTreeSpec(candidateChunkX, candidateChunkZ);
                    if (treeSpec != null && chunkTouchesTree(baseX, baseZ, treeSpec)) {
                        changed += placeTreeSlice(level, treeSpec, bounds);
                    }
                }
            }
        } finally {
            // Placed in finally so diagnostics are closed with the change count even if placement
            // throws.
            diagnostics.finish(changed);
        }

        return changed > 0;
    }

    /**
     * Rejects a tree slice unless the centre is in the rainforest biome tag, clear of the abyss
     * shell, dry, at a usable height and on primordial ground. Every test uses the tree centre and
     * the anchor chunk's sample context, so each chunk touching the tree reaches the same verdict.
     * It returns the number of blocks changed.
     */
    private static int placeTreeSlice(WorldGenLevel level, TreeSpec treeSpec, ChunkWriteBounds bounds) {
        int anchorBaseX = treeSpec.chunkX() << 4;
        int anchorBaseZ = treeSpec.chunkZ() << 4;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, anchorBaseX, anchorBaseZ);
        if (!sampleContext.surfaceBiome(treeSpec.centerX(), treeSpec.centerZ()).is(RAINFOREST_BIOMES)) {
            return 0;
        }
        if (sampleContext.intersectsAbyssShell(treeSpec.centerX(), treeSpec.centerZ(), 9, 9)
                || sampleContext.isSurfaceWet(treeSpec.centerX(), treeSpec.centerZ())) {
            return 0;
        }

        int surfaceTop = sampleContext.surfaceHeight(treeSpec.centerX(), treeSpec.centerZ());
        // Keeps the tree inside the build limits. With the tallest trunk of 55, crownBase is
        // surfaceTop + 39. The highest shelf centre can reach surfaceTop + 61, and leaves with a
        // vertical radius of 3 reach surfaceTop + 64, under the 72-block margin.
        if (surfaceTop <= level.getMinBuildHeight() + 6 || surfaceTop >= level.getMaxBuildHeight() - 72) {
            return 0;
        }

        var surfacePos = new BlockPos.MutableBlockPos(treeSpec.centerX(), surfaceTop - 1, treeSpec.centerZ());
        if (!AncientTerrainDamage.isPrimordialGround(level.getBlockState(surfacePos))) {
            return 0;
        }

        // A new RandomSource built from the stored tree seed gives every chunk the same sequence
        // of draws. This holds because the geometry code draws its random numbers before, never
        // depending on, whether a write lands in bounds.
        int changed = placeGiantWorldroot(level, RandomSource.create(treeSpec.treeSeed()), bounds, treeSpec.centerX(), surfaceTop, treeSpec.centerZ());
        // Understory is only decorated when the tree's own anchor chunk is being generated.
        if (bounds.minX() == anchorBaseX && bounds.minZ() == anchorBaseZ) {
            changed += placeUnderstory(level, sampleContext, RandomSource.create(treeSpec.understorySeed()), anchorBaseX, anchorBaseZ);
        }

        return changed;
    }

    /**
     * Builds one tree slice. Trunk layers come first, recording each layer's centre for branches
     * and collecting side fruit supports. Then come the buttress roots, the branches that start
     * from recorded trunk centres, the canopy shelves, and last the fruit, which needs the
     * supports gathered by the earlier steps. Only the fruit step's draws depend on which writes
     * succeeded, which is why it comes last.
     */
    private static int placeGiantWorldroot(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, int x, int surfaceTop, int z) {
        int changed = 0;
        // Trunk height is 48 to 55. The crown starts 16 blocks below the top, so with height 50 on
        // surfaceTop 70 the first shelf is near y 104.
        int trunkHeight = 48 + random.nextInt(8);
        int crownBase = surfaceTop + trunkHeight - 16;
        double phaseA = random.nextDouble() * Math.PI * 2.0;
        double phaseB = random.nextDouble() * Math.PI * 2.0;
        var pos = new BlockPos.MutableBlockPos();
        List<BlockPos> sideFruitSupports = new ArrayList<>();
        List<BlockPos> hangingFruitSupports = new ArrayList<>();
        int[] trunkCenterX = new int[trunkHeight];
        int[] trunkCenterY = new int[trunkHeight];
        int[] trunkCenterZ = new int[trunkHeight];

        BlockState logY = ModBlocks.WORLDROOT_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState logX = ModBlocks.WORLDROOT_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        BlockState logZ = ModBlocks.WORLDROOT_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        BlockState leaf = ModBlocks.WORLDROOT_LEAVES.get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);

        for (int y = 0; y < trunkHeight; y++) {
            int centerX = x + trunkOffset(y, phaseA, phaseB);
            int centerZ = z + trunkOffset(y + 13, phaseB, phaseA);
            // The bottom eight layers have radius 2 and the rest radius 1. Every eleventh layer
            // and the layer nine below the top get one more, so layer 0 has radius 3 and layer 11
            // has radius 2.
            int radius = y < 8 ? 2 : 1;
            if (y % 11 == 0 || y == trunkHeight - 9) {
                radius++;
            }

            trunkCenterX[y] = centerX;
            trunkCenterY[y] = surfaceTop + y;
            trunkCenterZ[y] = centerZ;
            // Only layers above 12 with an even index offer side fruit supports.
            changed += placeTrunkLayer(level, random, bounds, pos, centerX, surfaceTop + y, centerZ, radius, x, z, logY, sideFruitSupports, y > 12 && y % 2 == 0);
        }

        changed += placeButtressRoots(level, random, bounds, pos, x, surfaceTop, z, logX, logZ, logY);
        changed += placeTwistedBranches(level, random, bounds, pos, x, surfaceTop, z, trunkHeight, trunkCenterX, trunkCenterY, trunkCenterZ, sideFruitSupports, hangingFruitSupports, logX, logZ, logY, leaf);
        changed += placeLayeredCanopy(level, random, bounds, pos, x, z, crownBase, leaf, hangingFruitSupports);
        changed += placeAncientFruits(level, random, bounds, x, z, sideFruitSupports, hangingFruitSupports);

        return changed;
    }

    /**
     * Fills a roughly circular disc of logs at one height, randomly thins its rim, and sometimes
     * adds one stray log nearby. Positions that actually received a log may be recorded as side
     * fruit supports.
     */
    private static int placeTrunkLayer(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, int centerX, int y, int centerZ, int radius, int originX, int originZ, BlockState log, List<BlockPos> fruitSupports, boolean fruitSupport) {
        int changed = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Tolerance of 0.45 keeps the full 3x3 square at radius 1, since the diagonal is
                // 1.414. At radius 2 it keeps (2,1) at 2.236 and drops the corner (2,2) at 2.83.
                if (dist > radius + 0.45) {
                    continue;
                }
                // Only rims of radius 2 or more are thinned. About 28% of cells farther than
                // radius - 0.15 from the centre are skipped.
                if (radius > 1 && dist > radius - 0.15 && random.nextFloat() < 0.28F) {
                    continue;
                }

                pos.set(centerX + dx, y, centerZ + dz);
                // The support roll is drawn before placeBlock, so the random sequence is the same
                // whether or not this cell lies in the current chunk.
                boolean addFruitSupport = fruitSupport && random.nextFloat() < 0.45F;
                if (placeBlock(level, bounds, pos, log, originX, originZ)) {
                    if (addFruitSupport) {
                        fruitSupports.add(pos.immutable());
                    }
                    changed++;
                }
            }
        }

        if (random.nextFloat() < 0.32F) {
            // The spike offset falls between -(2r+1) and 2r+1, so for radius 1 it is -3 to 3 on
            // each axis.
            int spikeX = centerX + random.nextInt(radius * 4 + 3) - radius * 2 - 1;
            int spikeZ = centerZ + random.nextInt(radius * 4 + 3) - radius * 2 - 1;
            pos.set(spikeX, y, spikeZ);
            if (placeBlock(level, bounds, pos, log, originX, originZ)) {
                if (fruitSupport) {
                    fruitSupports.add(pos.immutable());
                }
                changed++;
            }
        }
        return changed;
    }

    /**
     * Grows 8 to 10 roots outward from the trunk base. Roots are evenly spaced by angle with up to
     * 0.34 radians of jitter and wobble sideways by up to about 1.2 blocks. Each root is 12 to 18
     * steps long and slopes down to the surface. Beneath each step the top ground block becomes
     * rooted dirt or moss when it is replaceable.
     */
    private static int placeButtressRoots(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, int x, int surfaceTop, int z, BlockState logX, BlockState logZ, BlockState logY) {
        int changed = 0;
        int rootCount = 8 + random.nextInt(3);
        for (int root = 0; root < rootCount; root++) {
            double angle = (Math.PI * 2.0 * root / rootCount) + random.nextDouble() * 0.34;
            double lateralPhase = random.nextDouble() * Math.PI * 2.0;
            int length = 12 + random.nextInt(7);
            int lastX = x;
            int lastZ = z;

            for (int step = 1; step <= length; step++) {
                int px = x + (int) Math.round(Math.cos(angle) * step + Math.sin(step * 0.55 + lateralPhase) * 1.2);
                int pz = z + (int) Math.round(Math.sin(angle) * step + Math.cos(step * 0.45 + lateralPhase) * 1.2);
                // Height above the surface is 5 for steps 1 and 2, 4 for steps 3 and 4, and 0 from
                // step 10 onward, because step / 2 is integer division.
                int py = surfaceTop + Math.max(0, 5 - step / 2);
                BlockState rootLog = axisFromDelta(px - lastX, pz - lastZ) == Direction.Axis.X ? logX : logZ;
                // The first four steps are a plus-shaped cross three blocks wide. Later steps are
                // a single log oriented along the root's dominant direction of travel.
                int width = step < 5 ? 1 : 0;

                for (int ox = -width; ox <= width; ox++) {
                    for (int oz = -width; oz <= width; oz++) {
                        if (width == 1 && Math.abs(ox) + Math.abs(oz) > 1) {
                            continue;
                        }
                        pos.set(px + ox, py, pz + oz);
                        if (placeBlock(level, bounds, pos, rootLog, x, z)) {
                            changed++;
                        }
                    }
                }

                // Every third step hangs a vertical log one block lower, but never below the
                // surface height.
                if (step % 3 == 0) {
                    pos.set(px, Math.max(surfaceTop, py - 1), pz);
                    if (placeBlock(level, bounds, pos, logY, x, z)) {
                        changed++;
                    }
                }

                pos.set(px, surfaceTop - 1, pz);
                // The ground block is rolled before the bounds test so the draw count does not
                // depend on the current chunk. This write skips placeBlock and repeats its bounds
                // and radius checks itself.
                BlockState groundState = random.nextFloat() < 0.62F
                        ? Blocks.ROOTED_DIRT.defaultBlockState()
                        : Blocks.MOSS_BLOCK.defaultBlockState();
                if (bounds.contains(px, pz) && inWriteRadius(px, pz, x, z) && AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                    level.setBlock(pos, groundState, 2);
                    changed++;
                }

                lastX = px;
                lastZ = pz;
            }
        }
        return changed;
    }

    /**
     * Sprouts 13 to 17 curling branches from trunk layers 16 and up, each 8 to 18 steps long. Each
     * branch ends in a leaf cluster and, with 78% chance, an aerial root hanging below the tip.
     * Branch logs past step 3 may become side fruit supports.
     */
    private static int placeTwistedBranches(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, int x, int surfaceTop, int z, int trunkHeight, int[] trunkCenterX, int[] trunkCenterY, int[] trunkCenterZ, List<BlockPos> sideFruitSupports, List<BlockPos> hangingFruitSupports, BlockState logX, BlockState logZ, BlockState logY, BlockState leaf) {
        int changed = 0;
        int branchCount = 13 + random.nextInt(5);
        for (int branch = 0; branch < branchCount; branch++) {
            // The offset lies between 16 and trunkHeight - 5, for example 16 to 43 for height 48.
            // The min keeps the array index in range.
            int branchOffset = 16 + random.nextInt(trunkHeight - 20);
            int startIndex = Math.min(branchOffset, trunkHeight - 1);
            int startX = trunkCenterX[startIndex];
            int startY = trunkCenterY[startIndex];
            int startZ = trunkCenterZ[startIndex];

            double angle = random.nextDouble() * Math.PI * 2.0;
            double curl = random.nextDouble() * Math.PI * 2.0;
            int length = 8 + random.nextInt(10);
            int lastX = startX;
            int lastY = startY;
            int lastZ = startZ;
            int previousX = startX;
            int previousZ = startZ;

            for (int step = 1; step <= length; step++) {
                double localAngle = angle + Math.sin(step * 0.42 + curl) * 0.46;
                int px = startX + (int) Math.round(Math.cos(localAngle) * step);
                int pz = startZ + (int) Math.round(Math.sin(localAngle) * step);
                // Branches climb one block every five steps and bob up and down by up to two
                // blocks with the curl phase.
                int py = startY + step / 5 + (int) Math.round(Math.sin(step * 0.65 + curl) * 1.7);
                Direction.Axis axis = axisFromDelta(px - previousX, pz - previousZ);
                BlockState branchLog = axis == Direction.Axis.X ? logX : logZ;
                // Branches start as a plus-shaped cross. Most thin to one log after step 3, but
                // every fourth branch stays thick through step 6.
                int width = step > 3 && (branch % 4 != 0 || step > 6) ? 0 : 1;

                for (int ox = -width; ox <= width; ox++) {
                    for (int oz = -width; oz <= width; oz++) {
                        if (width == 1 && Math.abs(ox) + Math.abs(oz) > 1) {
                            continue;
                        }
                        pos.set(px + ox, py, pz + oz);
                        // Drawn for each cell before placeBlock so that the random sequence stays
                        // aligned across chunks.
                        boolean addSideFruitSupport = step > 3 && random.nextFloat() < 0.62F;
                        if (placeBlock(level, bounds, pos, branchLog, x, z)) {
                            if (addSideFruitSupport) {
                                sideFruitSupports.add(pos.immutable());
                            }
                            changed++;
                        }
                    }
                }

                previousX = px;
                previousZ = pz;
                lastX = px;
                lastY = py;
                lastZ = pz;
            }

            // Tip clusters have horizontal radii of 4 to 6 and a vertical radius of 2 to 3.
            changed += placeLeafCluster(level, random, pos, lastX, lastY, lastZ, 4 + random.nextInt(3), 2 + random.nextInt(2), 4 + random.nextInt(3), x, z, leaf, hangingFruitSupports, bounds);
            if (random.nextFloat() < 0.78F) {
                changed += placeAerialRoot(level, random, bounds, pos, lastX, lastY - 1, lastZ, x, z, logY);
            }
        }
        return changed;
    }

    /**
     * Stacks 5 or 6 leaf shelves starting at crownBase, each about 4 blocks higher and slightly
     * narrower, with centres jittered up to 3 blocks from the trunk. The x radius falls from 12-14
     * on shelf 0 to 7-9 on shelf 5. The z radius shrinks half as fast.
     */
    private static int placeLayeredCanopy(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, int x, int z, int crownBase, BlockState leaf, List<BlockPos> hangingFruitSupports) {
        int changed = 0;
        int shelfCount = 5 + random.nextInt(2);
        for (int shelf = 0; shelf < shelfCount; shelf++) {
            int y = crownBase + shelf * 4 + random.nextInt(3);
            int rx = 12 - shelf + random.nextInt(3);
            int rz = 10 - shelf / 2 + random.nextInt(4);
            int ry = 2 + random.nextInt(2);
            int centerX = x + random.nextInt(7) - 3;
            int centerZ = z + random.nextInt(7) - 3;
            changed += placeLeafCluster(level, random, pos, centerX, y, centerZ, rx, ry, rz, x, z, leaf, hangingFruitSupports, bounds);
        }
        return changed;
    }

    /**
     * Fills a ragged ellipsoid of persistent leaves. Cells are kept when their normalised
     * ellipsoid distance plus a position hash, scaled by 0.34, stays within 1.18. Because the hash
     * depends only on coordinates, the cluster edge matches across chunk borders. About 19% of
     * leaves that are placed become hanging fruit supports.
     */
    private static int placeLeafCluster(WorldGenLevel level, RandomSource random, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, int radiusX, int radiusY, int radiusZ, int originX, int originZ, BlockState leaf, List<BlockPos> hangingFruitSupports, ChunkWriteBounds bounds) {
        int changed = 0;
        for (int dx = -radiusX; dx <= radiusX; dx++) {
            for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                for (int dy = -radiusY; dy <= radiusY; dy++) {
                    int px = centerX + dx;
                    int py = centerY + dy;
                    int pz = centerZ + dz;
                    double normalized = ((double) (dx * dx) / (radiusX * radiusX))
                            + ((double) (dz * dz) / (radiusZ * radiusZ))
                            + ((double) (dy * dy) / (radiusY * radiusY + 1));
                    double raggedEdge = AncientTerrainDamage.hash01(px, pz, 42193L + py) * 0.34;
                    if (normalized + raggedEdge > 1.18) {
                        continue;
                    }
                    // Punches sparse hash-chosen holes into the dense core.
                    if (normalized < 0.42 && AncientTerrainDamage.hash01(px, pz, 76139L + py) < 0.16) {
                        continue;
                    }

                    pos.set(px, py, pz);
                    boolean addHangingFruitSupport = random.nextFloat() < 0.19F;
                    if (placeBlock(level, bounds, pos, leaf, originX, originZ)) {
                        if (addHangingFruitSupport) {
                            hangingFruitSupports.add(pos.immutable());
                        }
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Hangs a vertical log column of 8 to 19 blocks straight down. Single steps are nudged one
     * block sideways: steps 8, 12 and 16 in x, and steps 10 and 15 in z. Each of these offsets
     * applies to that step only and does not accumulate.
     */
    private static int placeAerialRoot(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, int x, int y, int z, int originX, int originZ, BlockState logY) {
        int changed = 0;
        int length = 8 + random.nextInt(12);
        int driftX = random.nextBoolean() ? 1 : -1;
        int driftZ = random.nextBoolean() ? 1 : -1;
        for (int step = 0; step < length; step++) {
            int px = x + (step > 5 && step % 4 == 0 ? driftX : 0);
            int pz = z + (step > 7 && step % 5 == 0 ? driftZ : 0);
            pos.set(px, y - step, pz);
            if (placeBlock(level, bounds, pos, logY, originX, originZ)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Places 35 to 55 side fruit attempts and 20 to 35 hanging fruit attempts, picking supports at
     * random. Supports may be picked more than once, but placeFruit only fills air, so a cell
     * never gets two fruits. An empty support list skips its loop entirely.
     */
    private static int placeAncientFruits(WorldGenLevel level, RandomSource random, ChunkWriteBounds bounds, int originX, int originZ, List<BlockPos> sideFruitSupports, List<BlockPos> hangingFruitSupports) {
        int changed = 0;
        var pos = new BlockPos.MutableBlockPos();
        int sideFruitCount = 35 + random.nextInt(21);
        for (int i = 0; i < sideFruitCount && !sideFruitSupports.isEmpty(); i++) {
            BlockPos support = sideFruitSupports.get(random.nextInt(sideFruitSupports.size()));
            int firstDirection = random.nextInt(HORIZONTAL_DIRECTIONS.length);
            // Tries all four horizontal neighbours, starting from a random one. The fruit faces
            // the direction from the support towards it, and the loop stops at the first
            // successful placement.
            for (int attempt = 0; attempt < HORIZONTAL_DIRECTIONS.length; attempt++) {
                Direction direction = HORIZONTAL_DIRECTIONS[(firstDirection + attempt) % HORIZONTAL_DIRECTIONS.length];
                pos.set(support.getX() + direction.getStepX(), support.getY() + direction.getStepY(), support.getZ() + direction.getStepZ());
                BlockState fruit = ModBlocks.ANCIENT_TREE_FRUIT.get().defaultBlockState()
                        .setValue(AncientTreeFruitBlock.FACING, direction)
                        .setValue(AncientTreeFruitBlock.NATURAL, true);
                if (placeFruit(level, bounds, pos, fruit, originX, originZ)) {
                    changed++;
                    break;
                }
            }
        }

        int hangingFruitCount = 20 + random.nextInt(16);
        for (int i = 0; i < hangingFruitCount && !hangingFruitSupports.isEmpty(); i++) {
            BlockPos support = hangingFruitSupports.get(random.nextInt(hangingFruitSupports.size()));
            // Hanging fruit goes directly under the supporting leaf, facing down.
            pos.set(support.getX(), support.getY() - 1, support.getZ());
            BlockState fruit = ModBlocks.ANCIENT_TREE_FRUIT.get().defaultBlockState()
                    .setValue(AncientTreeFruitBlock.FACING, Direction.DOWN)
                    .setValue(AncientTreeFruitBlock.NATURAL, true);
            if (placeFruit(level, bounds, pos, fruit, originX, originZ)) {
                changed++;
            }
        }

        return changed;
    }

    /**
     * Scatters 34 samples over the inner 14x14 of the anchor chunk, at offsets 1 to 14. At each
     * sample it turns the top ground block into moss or rooted dirt, 84% of the time when
     * replaceable, and then places a plant that can survive there. Plants are fern 42%, short
     * grass 26%, flowering azalea 16% and brown mushroom 16%. All coordinates stay inside the
     * anchor chunk, so no bounds check is done.
     */
    private static int placeUnderstory(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RandomSource random, int baseX, int baseZ) {
        int changed = 0;
        var pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 34; i++) {
            int x = baseX + 1 + random.nextInt(14);
            int z = baseZ + 1 + random.nextInt(14);
            int y = sampleContext.surfaceHeight(x, z);
            if (y <= level.getMinBuildHeight() + 2 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }

            pos.set(x, y - 1, z);
            if (AncientTerrainDamage.canReplaceTop(level.getBlockState(pos)) && random.nextFloat() < 0.84F) {
                level.setBlock(pos, random.nextFloat() < 0.68F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState(), 2);
                changed++;
            }

            pos.set(x, y, z);
            if (canReplace(level, pos)) {
                float plantRoll = random.nextFloat();
                BlockState plant = plantRoll < 0.42F
                        ? Blocks.FERN.defaultBlockState()
                        : plantRoll < 0.68F
                        ? Blocks.SHORT_GRASS.defaultBlockState()
                        : plantRoll < 0.84F
                        ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                        : Blocks.BROWN_MUSHROOM.defaultBlockState();
                if (plant.canSurvive(level, pos)) {
                    level.setBlock(pos, plant, 2);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Sideways sway of the trunk at a given layer, made from two sine waves with amplitudes 1.6
     * and 1.1. The offset never exceeds 3 blocks in magnitude after rounding. The z sway uses a
     * shifted layer and swapped phases so it differs from the x sway.
     */
    private static int trunkOffset(int y, double phaseA, double phaseB) {
        return (int) Math.round(Math.sin(y * 0.24 + phaseA) * 1.6 + Math.sin(y * 0.075 + phaseB) * 1.1);
    }

    /**
     * Picks the log axis from the dominant horizontal movement. Ties, including no movement at
     * all, give X.
     */
    private static Direction.Axis axisFromDelta(int dx, int dz) {
        return Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
    }

    /**
     * Fruit is placed only into air inside the chunk and write radius, and only where the fruit
     * block reports it can survive.
     */
    private static boolean placeFruit(WorldGenLevel level, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, BlockState fruit, int originX, int originZ) {
        if (!bounds.contains(pos.getX(), pos.getZ()) || !inWriteRadius(pos.getX(), pos.getZ(), originX, originZ)) {
            return false;
        }

        BlockState current = level.getBlockState(pos);
        return current.isAir() && fruit.canSurvive(level, pos) && setBlock(level, pos, current, fruit);
    }

    /**
     * Shared write gate for logs and leaves. The target must be inside the chunk bounds and within
     * 22 blocks of the trunk base, strictly between the build limits, and air or replaceable. A
     * true result means a block was changed.
     */
    private static boolean placeBlock(WorldGenLevel level, ChunkWriteBounds bounds, BlockPos.MutableBlockPos pos, BlockState state, int originX, int originZ) {
        if (!bounds.contains(pos.getX(), pos.getZ()) || !inWriteRadius(pos.getX(), pos.getZ(), originX, originZ) || pos.getY() <= level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) {
            return false;
        }

        BlockState current = level.getBlockState(pos);
        return (current.isAir() || current.canBeReplaced()) && setBlock(level, pos, current, state);
    }

    /**
     * Writing an identical state is skipped, so change counts include only real changes. Flag 2
     * sends the update to clients without neighbour updates.
     */
    private static boolean setBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState current, BlockState state) {
        if (current.equals(state)) {
            return false;
        }
        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * The distance is measured from the trunk base, not from the branch or cluster being drawn.
     * For example dx 15 and dz 16 give 481 and pass, while dx 16 and dz 16 give 512 and fail.
     */
    private static boolean inWriteRadius(int x, int z, int originX, int originZ) {
        int dx = x - originX;
        int dz = z - originZ;
        return dx * dx + dz * dz <= MAX_WRITE_RADIUS_SQ;
    }

    /**
     * Clamps the tree centre into the chunk rectangle to find the chunk's closest column. The
     * chunk is reached when that column lies within the write radius.
     */
    private static boolean chunkTouchesTree(int baseX, int baseZ, TreeSpec treeSpec) {
        int closestX = Math.max(baseX, Math.min(baseX + 15, treeSpec.centerX()));
        int closestZ = Math.max(baseZ, Math.min(baseZ + 15, treeSpec.centerZ()));
        int dx = closestX - treeSpec.centerX();
        int dz = closestZ - treeSpec.centerZ();
        return dx * dx + dz * dz <= MAX_WRITE_RADIUS_SQ;
    }

    /**
     * Returns null unless both salted hashes of the chunk coordinates clear their thresholds, 0.35
     * for eligibility and 2/3 for rarity. Otherwise it derives a fixed tree seed and places the
     * trunk 6 to 9 blocks into the chunk on each axis. The same chunk always yields the same spec.
     */
    private static TreeSpec createTreeSpec(int chunkX, int chunkZ) {
        if (AncientTerrainDamage.hash01(chunkX, chunkZ, TREE_ELIGIBILITY_SALT) < 0.35) {
            return null;
        }
        if (AncientTerrainDamage.hash01(chunkX, chunkZ, TREE_RARITY_SALT) < 2.0 / 3.0) {
            return null;
        }

        long seed = AncientTerrainDamage.cellCacheKey(chunkX, chunkZ, TREE_GEOMETRY_SALT);
        var random = RandomSource.create(seed);
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        int centerX = baseX + 6 + random.nextInt(4);
        int centerZ = baseZ + 6 + random.nextInt(4);
        return new TreeSpec(chunkX, chunkZ, centerX, centerZ, seed, AncientTerrainDamage.cellCacheKey(chunkX, chunkZ, TREE_UNDERSTORY_SALT));
    }

    private static boolean canReplace(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }

    /**
     * Deterministic description of one tree: its anchor chunk, trunk column, and the seeds for
     * geometry and understory.
     */
    private record TreeSpec(int chunkX, int chunkZ, int centerX, int centerZ, long treeSeed, long understorySeed) {
    }

    /**
     * Inclusive horizontal block range of the chunk currently being decorated.
     */
    private record ChunkWriteBounds(int minX, int maxX, int minZ, int maxZ) {
        private boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }
}
