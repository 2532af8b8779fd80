/*
 * Scatters organic decoration (ferns, moss, mushrooms, azaleas, roots and stumps) over one 16x16
 * chunk of the primordial biome. place rounds the origin down to the chunk corner and builds one
 * sample context for that chunk. It then draws a random number of motif centres, and a weighted
 * roll sends each centre to one of six placers. Each placer finds ground through surfaceY,
 * repaints it through paintGround and sets plants only where canReplace allows. Each placer
 * returns how many blocks it changed; the sum goes to diagnostics and decides the return value.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Decorazioni organiche nel Bioma Primordiale.
 */
public class PrimordialDecorFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * The mask in place rounds down to a chunk corner only because this is a power of two.
     */
    private static final int CHUNK_SIZE = 16;

    /**
     * When the chunk's centre surface biome carries this tag, place draws more motifs and uses the
     * higher rainforest probability thresholds.
     */
    private static final TagKey<Biome> RAINFOREST_BIOMES = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_rainforest_biomes")
    );

    public PrimordialDecorFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns true only if at least one block changed. It returns false early, before diagnostics
     * start, when the sample context rules out the primordial biome for this chunk.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // The mask clears the low four bits, so negative coordinates round toward negative
        // infinity too: -5 & ~15 = -16 and 37 & ~15 = 32.
        int baseX = origin.getX() & ~(CHUNK_SIZE - 1);
        int baseZ = origin.getZ() & ~(CHUNK_SIZE - 1);
        // Declared outside the try so the finally block can report the partial count even if a
        // placer throws.
        int changed = 0;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        if (!sampleContext.mayContainPrimordialBiome()) {
            return false;
        }

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.VEGETAL_DECORATION,
                "primordial_decor"
        );
        try {
            // Read once here for the centre test; surfaceY checks it again for every column it
            // samples.
            boolean mayContainAbyss = sampleContext.mayContainAbyss();

            // One biome, sampled at the centre column (baseX + 8, baseZ + 8), decides the
            // rainforest variant for the whole chunk.
            Holder<Biome> chunkBiome = sampleContext.surfaceBiome(
                    baseX + CHUNK_SIZE / 2,
                    baseZ + CHUNK_SIZE / 2
            );
            boolean rainforest = chunkBiome.is(RAINFOREST_BIOMES);

            // Rainforest chunks get 6 to 9 attempts, others 4 to 6.
            int motifs = rainforest ? 6 + random.nextInt(4) : 4 + random.nextInt(3);
            for (int attempt = 0; attempt < motifs; attempt++) {
                // Centres fall on chunk offsets 2 to 13, so a radius-1 motif stays inside the
                // chunk; wider motifs are clipped by the bounds check in surfaceY.
                int x = baseX + 2 + random.nextInt(12);
                int z = baseZ + 2 + random.nextInt(12);
                // A skipped centre still uses up one attempt.
                if (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z)) {
                    continue;
                }

                // The rainforest bands are fern 30%, moss 24%, roots 18%, azalea 12%, stump 10%
                // and fungi 6%. Other chunks get fern 24%, moss 24%, roots 18%, azalea 12%, stump
                // 16% and fungi 6%. For example, a roll of 0.50 picks moss in a rainforest and a
                // root fan elsewhere.
                float roll = random.nextFloat();
                if (roll < (rainforest ? 0.30F : 0.24F)) {
                    changed += placeGiantFernCluster(level, sampleContext, baseX, baseZ, x, z, random);
                } else if (roll < (rainforest ? 0.54F : 0.48F)) {
                    changed += placeMossPatch(level, sampleContext, baseX, baseZ, x, z, random);
                } else if (roll < (rainforest ? 0.72F : 0.66F)) {
                    changed += placeRootFan(level, sampleContext, baseX, baseZ, x, z, random);
                } else if (roll < (rainforest ? 0.84F : 0.78F)) {
                    changed += placeAzaleaShrub(level, sampleContext, baseX, baseZ, x, z, random, rainforest);
                } else if (roll < 0.94F) {
                    changed += placePetrifiedStump(level, sampleContext, baseX, baseZ, x, z, random);
                } else {
                    changed += placeFungalScatter(level, sampleContext, baseX, baseZ, x, z, random);
                }
            }
        } finally {
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    /**
     * The radius is 1 to 3. The test dx*dx + dz*dz <= r*r + 1 gives a slightly rounded-out disc:
     * with r = 2, (2,1) passes (5 <= 5) but (2,2) does not (8 > 5). Each kept cell then has a 90%
     * chance. Ground becomes rooted dirt (62%) or moss, and a fern column goes on the block above.
     */
    private static int placeGiantFernCluster(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int centerX, int centerZ, RandomSource random) {
        int radius = 1 + random.nextInt(3);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // A second cursor is needed because placeFernColumn writes the lower half through pos and
        // the upper half through this one.
        BlockPos.MutableBlockPos fernUpperPos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius + 1 || random.nextFloat() > 0.90F) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                // surfaceY also moves pos, and the calls below overwrite it again, so no position
                // survives between calls.
                int groundY = surfaceY(level, sampleContext, baseX, baseZ, pos, x, z);
                if (groundY == Integer.MIN_VALUE) {
                    continue;
                }
                changed += paintGround(level, pos, x, groundY, z,
                        random.nextFloat() < 0.62F ? Blocks.ROOTED_DIRT.defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState());
                // The fern is attempted even when paintGround returned 0, because a zero there
                // also means the ground was already the chosen block.
                changed += placeFernColumn(level, pos, fernUpperPos, x, groundY + 1, z, random);
            }
        }
        return changed;
    }

    /**
     * The radius is 3 or 4, and cells up to radius + 0.2 away are kept. The keep chance rises with
     * distance (0.82 + 0.04 * dist), so the rim is denser than the centre: 82% at dist 0 and 98%
     * at dist 4. Ground becomes moss (72%) or rooted dirt.
     */
    private static int placeMossPatch(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int centerX, int centerZ, RandomSource random) {
        int radius = 3 + random.nextInt(2);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > radius + 0.2D || random.nextFloat() > 0.82F + Math.max(0.0F, (float) dist) * 0.04F) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                int groundY = surfaceY(level, sampleContext, baseX, baseZ, pos, x, z);
                if (groundY == Integer.MIN_VALUE) {
                    continue;
                }
                changed += paintGround(level, pos, x, groundY, z,
                        random.nextFloat() < 0.72F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState());
                // Cover is a moss carpet 76% of the time. Otherwise a second roll picks a brown
                // mushroom 35% of the time and a red one the rest. canSurvive lets the block's own
                // placement rule reject unsuitable spots.
                pos.set(x, groundY + 1, z);
                if (canReplace(level, pos)) {
                    BlockState cover = random.nextFloat() < 0.76F
                            ? Blocks.MOSS_CARPET.defaultBlockState()
                            : (random.nextFloat() < 0.35F ? Blocks.BROWN_MUSHROOM.defaultBlockState() : Blocks.RED_MUSHROOM.defaultBlockState());
                    if (cover.canSurvive(level, pos)) {
                        level.setBlock(pos, cover, Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * The radius is 2 in a rainforest and 1 elsewhere, with a keep chance per cell of 78% or 66%.
     * One roll picks the plant: below 0.52 (rainforest) or 0.34 (other) it is a flowering azalea,
     * below 0.82 a plain azalea, else a fern. A roll of 0.40 gives a flowering azalea in a
     * rainforest and a plain one elsewhere.
     */
    private static int placeAzaleaShrub(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int centerX, int centerZ, RandomSource random, boolean rainforest) {
        int radius = rainforest ? 2 : 1;
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius + 1 || random.nextFloat() > (rainforest ? 0.78F : 0.66F)) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                int groundY = surfaceY(level, sampleContext, baseX, baseZ, pos, x, z);
                if (groundY == Integer.MIN_VALUE) {
                    continue;
                }
                changed += paintGround(level, pos, x, groundY, z,
                        random.nextFloat() < 0.76F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState());
                pos.set(x, groundY + 1, z);
                if (canReplace(level, pos)) {
                    float roll = random.nextFloat();
                    BlockState shrub = roll < (rainforest ? 0.52F : 0.34F)
                            ? Blocks.FLOWERING_AZALEA.defaultBlockState()
                            : (roll < 0.82F ? Blocks.AZALEA.defaultBlockState() : Blocks.FERN.defaultBlockState());
                    if (shrub.canSurvive(level, pos)) {
                        level.setBlock(pos, shrub, Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * The centre column gets rooted dirt, mangrove roots above it and hanging roots below it. Then
     * 4 to 7 arms run in random horizontal directions; directions may repeat, so arms can overlap.
     * Each arm is 2 to 4 steps long.
     */
    private static int placeRootFan(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int centerX, int centerZ, RandomSource random) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int groundY = surfaceY(level, sampleContext, baseX, baseZ, pos, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        changed += paintGround(level, pos, centerX, groundY, centerZ, Blocks.ROOTED_DIRT.defaultBlockState());
        pos.set(centerX, groundY + 1, centerZ);
        if (canReplace(level, pos)) {
            BlockState roots = Blocks.MANGROVE_ROOTS.defaultBlockState();
            if (roots.canSurvive(level, pos)) {
                level.setBlock(pos, roots, Block.UPDATE_CLIENTS);
                changed++;
            }
        }
        // groundY - 1 lies under the surface block, so hanging roots appear only where that space
        // is air or replaceable.
        pos.set(centerX, groundY - 1, centerZ);
        if (canReplace(level, pos)) {
            BlockState hanging = Blocks.HANGING_ROOTS.defaultBlockState();
            if (hanging.canSurvive(level, pos)) {
                level.setBlock(pos, hanging, Block.UPDATE_CLIENTS);
                changed++;
            }
        }

        int armCount = 4 + random.nextInt(4);
        for (int i = 0; i < armCount; i++) {
            Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            int length = 2 + random.nextInt(3);
            for (int step = 1; step <= length; step++) {
                int x = centerX + direction.getStepX() * step;
                int z = centerZ + direction.getStepZ() * step;
                int y = surfaceY(level, sampleContext, baseX, baseZ, pos, x, z);
                // break rather than continue: an arm stops at its first column that is unavailable
                // or whose surface is more than 2 blocks off the centre's.
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 2) {
                    break;
                }
                changed += paintGround(level, pos, x, y, z,
                        random.nextFloat() < 0.70F ? Blocks.ROOTED_DIRT.defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState());
                pos.set(x, y + 1, z);
                if (canReplace(level, pos)) {
                    BlockState state = random.nextFloat() < 0.58F ? Blocks.MANGROVE_ROOTS.defaultBlockState() : Blocks.HANGING_ROOTS.defaultBlockState();
                    if (state.canSurvive(level, pos)) {
                        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * The stump block is bone 42% of the time. Otherwise it is a stripped spruce log (about 43.5%
     * overall) or basalt (about 14.5%). The same block is used for the upright column (1 to 3
     * high) and for 2 to 4 fallen pieces.
     */
    private static int placePetrifiedStump(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int centerX, int centerZ, RandomSource random) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int groundY = surfaceY(level, sampleContext, baseX, baseZ, pos, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockState stumpBase = random.nextFloat() < 0.42F
                ? Blocks.BONE_BLOCK.defaultBlockState()
                : (random.nextFloat() < 0.75F ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState() : Blocks.BASALT.defaultBlockState());
        BlockState ground = random.nextFloat() < 0.18F ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
        changed += paintGround(level, pos, centerX, groundY, centerZ, ground);

        int height = 1 + random.nextInt(3);
        for (int dy = 1; dy <= height; dy++) {
            pos.set(centerX, groundY + dy, centerZ);
            // The column stops at its first block that cannot be replaced. No canSurvive check is
            // made, because these are full blocks.
            if (!canReplace(level, pos)) {
                break;
            }
            level.setBlock(pos, stumpBase, Block.UPDATE_CLIENTS);
            changed++;
        }

        int fallenPieces = 2 + random.nextInt(3);
        for (int i = 0; i < fallenPieces; i++) {
            Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            int length = 2 + random.nextInt(3);
            for (int step = 1; step <= length; step++) {
                int x = centerX + direction.getStepX() * step;
                int z = centerZ + direction.getStepZ() * step;
                int y = surfaceY(level, sampleContext, baseX, baseZ, pos, x, z);
                // Fallen pieces allow only 1 block of height difference, tighter than the 2
                // allowed for root arms, so logs lie on nearly flat ground.
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 1) {
                    break;
                }
                changed += paintGround(level, pos, x, y, z,
                        random.nextFloat() < 0.22F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState());
                pos.set(x, y + 1, z);
                if (canReplace(level, pos)) {
                    BlockState fallen = stumpBase;
                    // For states with an axis, the piece is turned to lie along its direction; an
                    // east arm, for example, gets axis X.
                    if (fallen.hasProperty(RotatedPillarBlock.AXIS)) {
                        fallen = fallen.setValue(RotatedPillarBlock.AXIS, direction.getAxis());
                    }
                    level.setBlock(pos, fallen, Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Uses a full square rather than a disc, with a radius of 2 or 3 and a 72% chance per cell.
     * Ground becomes moss (68%) or rooted dirt, and a mushroom, brown 78% of the time, is tried on
     * top.
     */
    private static int placeFungalScatter(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int centerX, int centerZ, RandomSource random) {
        int radius = 2 + random.nextInt(2);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (random.nextFloat() > 0.72F) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                int groundY = surfaceY(level, sampleContext, baseX, baseZ, pos, x, z);
                if (groundY == Integer.MIN_VALUE) {
                    continue;
                }
                changed += paintGround(level, pos, x, groundY, z,
                        random.nextFloat() < 0.68F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState());
                pos.set(x, groundY + 1, z);
                if (canReplace(level, pos)) {
                    BlockState mushroom = random.nextFloat() < 0.78F
                            ? Blocks.BROWN_MUSHROOM.defaultBlockState()
                            : Blocks.RED_MUSHROOM.defaultBlockState();
                    if (mushroom.canSurvive(level, pos)) {
                        level.setBlock(pos, mushroom, Block.UPDATE_CLIENTS);
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Returns the number of blocks set: 2 for a large fern, 1 for a single fern or short grass,
     * and 0 if the lower spot is occupied or nothing survives there. A large fern is tried 72% of
     * the time; it needs a replaceable upper block and a lower half that survives.
     */
    private static int placeFernColumn(WorldGenLevel level, BlockPos.MutableBlockPos lowerPos, BlockPos.MutableBlockPos upperPos, int x, int y, int z, RandomSource random) {
        lowerPos.set(x, y, z);
        if (!canReplace(level, lowerPos)) {
            return 0;
        }
        if (random.nextFloat() < 0.72F) {
            upperPos.set(x, y + 1, z);
            if (canReplace(level, upperPos)) {
                BlockState lower = Blocks.LARGE_FERN.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
                BlockState upper = Blocks.LARGE_FERN.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
                if (lower.canSurvive(level, lowerPos)) {
                    level.setBlock(lowerPos, lower, Block.UPDATE_CLIENTS);
                    // Both halves are set together so a large fern never stands with only one
                    // half.
                    level.setBlock(upperPos, upper, Block.UPDATE_CLIENTS);
                    return 2;
                }
            }
        }

        // This fallback also runs when the large fern was rolled but failed. The pick is a fern
        // 82% of the time, else short grass.
        BlockState fern = random.nextFloat() < 0.82F ? Blocks.FERN.defaultBlockState() : Blocks.SHORT_GRASS.defaultBlockState();
        if (fern.canSurvive(level, lowerPos)) {
            level.setBlock(lowerPos, fern, Block.UPDATE_CLIENTS);
            return 1;
        }
        return 0;
    }

    /**
     * Allocates a fresh cursor on every call, for callers that have none to reuse.
     */
    private static int paintGround(WorldGenLevel level, int x, int y, int z, BlockState state) {
        return paintGround(level, new BlockPos.MutableBlockPos(), x, y, z, state);
    }

    /**
     * Returns 1 only when a block was actually replaced. It returns 0 when the block is not
     * primordial ground or already equals the target; moss painted onto moss, for example, counts
     * nothing, so changed counts only real edits.
     */
    private static int paintGround(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        if (!isEligibleGround(current)) {
            return 0;
        }
        if (current.equals(state)) {
            return 0;
        }
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return 1;
    }

    private static int surfaceY(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, int x, int z) {
        return surfaceY(level, sampleContext, baseX, baseZ, new BlockPos.MutableBlockPos(), x, z);
    }

    /**
     * Returns the Y of the top ground block, or Integer.MIN_VALUE as a sentinel that every caller
     * checks. The sentinel comes back for columns outside this chunk or inside the abyss shell,
     * for a surface within 2 blocks of the build floor, and for a top block that is not primordial
     * ground.
     */
    private static int surfaceY(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, BlockPos.MutableBlockPos pos, int x, int z) {
        // The bounds check runs first, so sampleContext is queried only for columns of the chunk
        // it was built for.
        if (!isInChunk(x, z, baseX, baseZ)) {
            return Integer.MIN_VALUE;
        }
        if (sampleContext.mayContainAbyss() && sampleContext.isAbyssShellRegion(x, z)) {
            return Integer.MIN_VALUE;
        }
        int surfaceTop = sampleContext.surfaceHeight(x, z);
        // The surface value is treated as the first Y above ground. With a build floor of -64, a
        // surfaceTop of -62 or lower is rejected, keeping groundY - 1 and the ground block itself
        // above the floor.
        if (surfaceTop <= level.getMinBuildHeight() + 2) {
            return Integer.MIN_VALUE;
        }
        pos.set(x, surfaceTop - 1, z);
        BlockState ground = level.getBlockState(pos);
        return isEligibleGround(ground) ? surfaceTop - 1 : Integer.MIN_VALUE;
    }

    /**
     * The range is half-open, baseX to baseX + 15 inclusive, and the same for Z.
     */
    private static boolean isInChunk(int x, int z, int baseX, int baseZ) {
        return x >= baseX && x < baseX + CHUNK_SIZE && z >= baseZ && z < baseZ + CHUNK_SIZE;
    }

    /**
     * surfaceY and paintGround share this one predicate, so a column is found and repainted under
     * the same rule.
     */
    private static boolean isEligibleGround(BlockState state) {
        return AncientTerrainDamage.isPrimordialGround(state);
    }

    /**
     * Air or any state that reports itself replaceable may be overwritten; a solid block never is.
     */
    private static boolean canReplace(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }
}
