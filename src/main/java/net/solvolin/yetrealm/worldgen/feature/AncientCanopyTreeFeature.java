/*
 * Grows up to two large trees per chunk during vegetal decoration. place() rounds the origin to
 * its chunk corner and samples the surface biome at the chunk centre. A fixed per-chunk hash then
 * decides whether the chunk is skipped. For each of two random spots it checks the abyss shell,
 * the height bounds and the ground block, picks the species from a 4×4-cell hash and calls
 * placeTree(). placeTree() builds the trunk, canopy, vines and an optional water spring, clipping
 * every block to the chunk, and returns how many blocks it set. place() sums these counts for the
 * diagnostics scope and its own result.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * 远古树冠树：按 16×16 区块的 (cellX,cellZ) 哈希筛选（约 60%～100% 区块有树，rainforest 区块全部保留）；
 * 树种由树位置所在 4×4 格的哈希决定（约一半星光树、一半丛林树）。
 */
public class AncientCanopyTreeFeature extends Feature<NoneFeatureConfiguration> {

    /** 雨林生物群系：这些区块不做稀疏筛选 */
    private static final TagKey<Biome> RAINFOREST_BIOMES = net.minecraft.tags.TagKey.create(
            net.minecraft.core.registries.Registries.BIOME,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_rainforest_biomes")
    );



    public AncientCanopyTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource rand   = ctx.random();
        BlockPos origin     = ctx.origin();

        // Masking with ~0xF rounds down to a multiple of 16 for negative coordinates too: x = -5
        // gives -16, which is the corner of the chunk holding -5.
        int baseChunkX = origin.getX() & ~0xF;
        int baseChunkZ = origin.getZ() & ~0xF;

        AncientTerrainDamage.ChunkSampleContext sampleContext =
                AncientTerrainDamage.chunkSampleContext(level, baseChunkX, baseChunkZ);
        // One biome sample at the chunk centre decides thinning for the whole chunk.
        Holder<Biome> chunkBiome = sampleContext.surfaceBiome(baseChunkX + 8, baseChunkZ + 8);

        // 密度控制：rainforest 区不跳过；其他区约 40% 的区块跳过
        double skipProb = chunkBiome.is(RAINFOREST_BIOMES) ? 0.0 : 0.4;


        // 用 chunk cell 做稳定 hash

        int cellX = baseChunkX >> 4;
        int cellZ = baseChunkZ >> 4;
        // The value depends only on the chunk index and the fixed seed, never on rand, so a chunk
        // gets the same keep-or-skip decision every time it is generated.
        double r = AncientTerrainDamage.hash01(cellX, cellZ, 87281L);

        if (r < skipProb) {
            // Returning here happens before the diagnostics scope is opened, so skipped chunks
            // record nothing.
            return false;
        }

        int placed = 0;
        var diagScope = AncientWorldgenDiagnostics.start(level, baseChunkX, baseChunkZ,
                AncientWorldgenDiagnostics.Stage.VEGETAL_DECORATION, "ancient_canopy_tree");
        // The finally block makes sure finish() gets the count even if placement throws.
        try {
        for (int i = 0; i < 2; i++) {
            // localX falls in 3..12, so the 2×2 trunk (+0..+1) always stays inside the chunk. The
            // wider canopy is clipped by placeTree().
            int localX = 3 + rand.nextInt(10);
            int localZ = 3 + rand.nextInt(10);
            int wx = baseChunkX + localX;
            int wz = baseChunkZ + localZ;

            if (sampleContext.intersectsAbyssShell(wx, wz, 8, 8)) continue;

            int surfaceY = sampleContext.surfaceHeight(wx, wz);
            // The 32-block top margin covers the tallest tree. A jungle trunk of up to 25 puts the
            // canopy centre at surfaceY+23, and the canopy's +3 layer then reaches surfaceY+26.
            if (surfaceY <= level.getMinBuildHeight() + 8 || surfaceY >= level.getMaxBuildHeight() - 32) continue;

            // surfaceY is used as the first trunk block, so the ground tested is the one below it.
            BlockPos.MutableBlockPos groundPos = new BlockPos.MutableBlockPos(wx, surfaceY - 1, wz);
            BlockState groundState = level.getBlockState(groundPos);
            if (!AncientTerrainDamage.isPrimordialGround(groundState)) continue;

            // 按 4×4 格确定性哈希选择树种
            int speciesCellX = wx >> 2;
            int speciesCellZ = wz >> 2;
            // Trees whose x and z fall in the same 4×4 column cell always get the same species,
            // whatever rand yields.
            boolean isStarlight = AncientTerrainDamage.hash01(speciesCellX, speciesCellZ, 10021L) > 0.5;

            placed += placeTree(level, rand, wx, surfaceY, wz, baseChunkX, baseChunkZ, isStarlight);
        }
        } finally {
            diagScope.finish(placed);
        }
        // False when both spots were rejected or when no block could be replaced.
        return placed > 0;
    }

    /**
     * 生成一棵「2×2 树干 + 扁平椭圆树冠」的树，附带垂挂藤蔓；丛林树可能在树冠上带一个小泉眼。
     * 所有方块只放在当前区块范围内。
     */
    private static int placeTree(
            WorldGenLevel level,
            RandomSource rand,
            int cx, int surfaceY, int cz,
            int baseChunkX, int baseChunkZ,
            boolean isStarlight
    ) {
        int placed = 0;

        // Trunk height is 16..22 for starlight trees and 19..25 for jungle trees.
        int trunkHeight = (isStarlight ? 16 : 19) + rand.nextInt(7);

        // Canopy radius is 5..6 for starlight trees and 6..7 for jungle trees.
        int canopyRadius = (isStarlight ? 5 : 6)  + rand.nextInt(2);

        // 树干方块：星光树用深色橡木原木，丛林树用丛林原木
        BlockState trunkBlock = isStarlight
                ? Blocks.DARK_OAK_LOG.defaultBlockState()
                : Blocks.JUNGLE_LOG.defaultBlockState();

        // 树冠两种树叶（均设为持久，不会自然腐烂）
        BlockState leafs1 = isStarlight
                ? Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                : Blocks.AZALEA_LEAVES.defaultBlockState();
        leafs1 = leafs1.setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);

        BlockState leafs2 = isStarlight
                ? Blocks.AZALEA_LEAVES.defaultBlockState()
                : Blocks.JUNGLE_LEAVES.defaultBlockState();
        leafs2 = leafs2.setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);

        // 树冠中的发光方块：珠光蛙明灯 / 菌光体
        BlockState glowBlock = isStarlight
                ? Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState()
                : Blocks.SHROOMLIGHT.defaultBlockState();

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // ── 树干：0..trunkHeight-1，2×2 ──
        for (int dy = 0; dy < trunkHeight; dy++) {
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    int globalX = cx + dx;
                    int globalZ = cz + dz;

                    // Each trunk column is clipped to the chunk on its own, so a partly clipped
                    // trunk keeps its in-chunk columns.
                    if (globalX < baseChunkX || globalX > baseChunkX + 15
                            || globalZ < baseChunkZ || globalZ > baseChunkZ + 15) continue;

                    mutable.set(globalX, surfaceY + dy, globalZ);
                    BlockState cur = level.getBlockState(mutable);
                    // Occupied, non-replaceable blocks are left in place, so the trunk can have
                    // gaps, and placed counts only blocks actually set.
                    if (cur.isAir() || cur.canBeReplaced()) {
                        level.setBlock(mutable, trunkBlock, 2);
                        placed++;
                    }
                }
            }
        }

        // ── 树冠：以树干顶部下方 2 格为中心的扁平椭圆盘 ──
        int canopyBottomY = surfaceY + trunkHeight - 2;


        // Both axes are divided by the same limit squared, so the outline is a circle. With radius
        // 5, limit is 6: (-6,0) gives 1.0 and (5,4) gives about 1.14, both kept, while (5,5) gives
        // about 1.39 and is dropped.
        int limit = canopyRadius + 1;

        for (int dx = -limit; dx <= limit + 1; dx++) {
            for (int dz = -limit; dz <= limit + 1; dz++) {
                //扁平圆盘顶
                double distSq = (double) (dx * dx) / ((limit) * (limit)) + (double) (dz * dz) / ((limit) * (limit));
                if(distSq > 1.25) continue;
                //纵向厚度 -2..3
                for(int dy = -2; dy <= 3; dy++){

                    int gx = cx + dx, gz = cz + dz;
                    if (gx < baseChunkX || gx > baseChunkX + 15
                            || gz < baseChunkZ || gz > baseChunkZ + 15) continue;

                    // 边缘处大多跳过，使轮廓不规则
                    if(Math.abs(dy) + Math.abs(dx) + Math.abs(dz) > canopyRadius + 5 && rand.nextFloat() < 0.8f) continue;

                    // The layers run from three blocks below the trunk top to two above it. Log
                    // blocks already there are not replaceable, so the canopy wraps the trunk top
                    // without overwriting it.
                    mutable.set(gx, canopyBottomY + dy, gz);
                    BlockState cur = level.getBlockState(mutable);

                    if(cur.isAir() || cur.canBeReplaced()){
                        // 5% 发光方块，45% 第一种树叶，50% 第二种树叶
                        float lightRand = rand.nextFloat();
                        BlockState toPut;
                        if(lightRand < 0.05f){
                            toPut = glowBlock;
                        } else if(lightRand < 0.5f){
                            toPut = leafs1;
                        }else{
                            toPut = leafs2;
                        }

                        level.setBlock(mutable, toPut, 2);
                        placed++;
                    }
                }
            }
        }

        // ── 垂挂藤蔓：从树冠向下延伸，遇到非空方块即停止 ──
        for (int i = 0, vineCount = 5 + rand.nextInt(5); i < vineCount; i++) {
            // nextInt(2r+4) yields 0..2r+3, so with r=5 the strands fall on cx-5..cx+8 on each
            // axis.
            int gx = cx - canopyRadius + rand.nextInt(canopyRadius * 2 + 4);
            int gz = cz - canopyRadius + rand.nextInt(canopyRadius * 2 + 4);
            if (gx < baseChunkX || gx > baseChunkX + 15
                    || gz < baseChunkZ || gz > baseChunkZ + 15) continue;

            // Strands start one to three layers inside the canopy band. A start on a leaf fails
            // the empty check at once and gives no vine.
            int topY = canopyBottomY + rand.nextInt(3);
            int vineLen = 2 + rand.nextInt(4);
            BlockState vine = Blocks.VINE.defaultBlockState();
            for (int dy = 0; dy < vineLen; dy++) {
                mutable.set(gx, topY - dy, gz);
                if (!level.isEmptyBlock(mutable)) break;
                // Each vine hangs by the sides it touches and the side faces of the vine above; only
                // the top one may also hang from the block over it. A vine with no face stops the
                // strand.
                vine = vine.setValue(VineBlock.UP, dy == 0 && VineBlock.isAcceptableNeighbour(level, mutable.above(), Direction.UP));
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    if (VineBlock.isAcceptableNeighbour(level, mutable.relative(side), side)) vine = vine.setValue(VineBlock.getPropertyForFace(side), true);
                }
                // Block states are shared instances, so identity with the default state means no
                // face was set.
                if (vine == Blocks.VINE.defaultBlockState()) break;
                level.setBlock(mutable, vine, 2);
                placed++;
            }
        }

        // ── 树冠泉眼：仅丛林树，约 65% 概率 ──
        if (!isStarlight && rand.nextFloat() < 0.65f) {
            int springX = cx + rand.nextInt(2);   // 可在 2×2 格子角落
            int springZ = cz + rand.nextInt(2);
            // The spring sits at canopyBottomY+2, within the leaf layers, and may only replace air
            // or leaves.
            mutable.set(springX, canopyBottomY + 2, springZ);
            if (springX >= baseChunkX && springX <= baseChunkX + 15
                    && springZ >= baseChunkZ && springZ <= baseChunkZ + 15
                    && (level.isEmptyBlock(mutable) || level.getBlockState(mutable).is(BlockTags.LEAVES))) {
                // 泉眼
                level.setBlock(mutable, Blocks.WATER.defaultBlockState(), 2);
                placed++;
                // 内圈海草，外圈随机海草或海带
                for (int wx = -2; wx <= 2; wx++) {
                    for (int wz = -2; wz <= 2; wz++) {
                        int wgx = springX + wx, wgz = springZ + wz;
                        if (wgx < baseChunkX || wgx > baseChunkX + 15
                                || wgz < baseChunkZ || wgz > baseChunkZ + 15) continue;
                        // Plants go one layer below the spring, and only where that block already
                        // holds a fluid; other cells stay unchanged.
                        int wy = canopyBottomY + 1;
                        mutable.set(wgx, wy, wgz);
                        if (!level.getFluidState(mutable).isEmpty()) {
                            // With ring ≤ 1.5, the centre and its four direct neighbours always
                            // get seagrass. Diagonals (2) and straight two-away cells (4) fall in
                            // the 45% outer band. Cells at (2,1) give 5 and (2,2) give 8, so they
                            // get nothing.
                            double ring = wx * wx + wz * wz;
                            if (ring <= 1.5) {
                                level.setBlock(mutable, Blocks.SEAGRASS.defaultBlockState(), 2);
                                placed++;
                            } else if (ring <= 4.5 && rand.nextFloat() < 0.45f) {
                                level.setBlock(mutable,
                                        rand.nextFloat() < 0.5f ? Blocks.SEAGRASS.defaultBlockState()
                                                : Blocks.KELP.defaultBlockState(),
                                        2);
                                placed++;
                            }
                        }
                    }
                }
            }
        }

        // The count covers trunk, leaves, glow blocks, vines, water and plants together. place()
        // adds it up and reports success if the total is above zero.
        return placed;
    }
}
