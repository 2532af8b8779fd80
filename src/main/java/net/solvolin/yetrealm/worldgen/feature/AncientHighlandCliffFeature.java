/*
 * Reworks the surface of chunks whose center biome is tagged as highland: steep columns get
 * layered cliff stone, moderate slopes get scattered scree, and rare chunks get a small
 * stone-brick stack on their highest dry sample. Biome, height, wetness, abyss and fissure queries
 * all go through one chunk sample context, and every block choice comes from coordinate hashes
 * with fixed salts, so a chunk always gives the same result. The work runs inside a diagnostics
 * scope that is finished with the change count even if placement throws. The result is true only
 * when at least one block changed.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientHighlandCliffFeature extends Feature<NoneFeatureConfiguration> {
    private static final TagKey<Biome> HIGHLAND_BIOMES = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_highland_biomes")
    );

    public AncientHighlandCliffFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // The origin is snapped to its chunk corner, so the whole chunk is processed whatever
        // origin is passed in.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);

        Holder<Biome> centerBiome = sampleContext.surfaceBiome(baseX + 8, baseZ + 8);
        // Checked before diagnostics start, so skipped chunks record nothing.
        if (!centerBiome.is(HIGHLAND_BIOMES)) {
            return false;
        }

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_highland_cliffs"
        );
        int changed = 0;
        try {
            boolean mayContainAbyss = sampleContext.mayContainAbyss();
            boolean mayContainMegaFissure = sampleContext.mayContainMegaFissure();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Only the inner 14×14 columns are edited; the outermost ring of each chunk is never
            // painted.
            for (int x = baseX + 1; x <= baseX + 14; x++) {
                for (int z = baseZ + 1; z <= baseZ + 14; z++) {
                    // The chunk-wide flags come first, so per-column region tests only run when
                    // the chunk may contain those regions.
                    if (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z)) {
                        continue;
                    }
                    if (mayContainMegaFissure && sampleContext.isMegaFissureRegion(x, z, 2)) {
                        continue;
                    }
                    if (!sampleContext.surfaceBiome(x, z).is(HIGHLAND_BIOMES) || sampleContext.isSurfaceWet(x, z)) {
                        continue;
                    }

                    int top = sampleContext.surfaceHeight(x, z);
                    // Columns within 10 blocks of the bottom or 4 of the top build limit are left
                    // alone.
                    if (top <= level.getMinBuildHeight() + 10 || top >= level.getMaxBuildHeight() - 4) {
                        continue;
                    }

                    // Slope is the spread of four samples 3 blocks out, clamped into the chunk:
                    // heights 70, 78, 72, 75 give slope 8.
                    int h1 = sampleContext.surfaceHeight(Mth.clamp(x - 3, baseX, baseX + 15), z);
                    int h2 = sampleContext.surfaceHeight(Mth.clamp(x + 3, baseX, baseX + 15), z);
                    int h3 = sampleContext.surfaceHeight(x, Mth.clamp(z - 3, baseZ, baseZ + 15));
                    int h4 = sampleContext.surfaceHeight(x, Mth.clamp(z + 3, baseZ, baseZ + 15));
                    int low = Math.min(Math.min(h1, h2), Math.min(h3, h4));
                    int high = Math.max(Math.max(h1, h2), Math.max(h3, h4));
                    int slope = high - low;
                    // Hashing halved coordinates gives 2×2 groups of columns the same noise, so
                    // cliffs appear in patches.
                    double cliffNoise = AncientTerrainDamage.hash01(x >> 1, z >> 1, 72103L);

                    // Example: slope 8 with noise 0.5 becomes cliff; slope 5 with noise 0.9
                    // becomes scree; slope 5 with noise 0.5 stays unchanged.
                    if (slope >= 9 || (slope >= 6 && cliffNoise > 0.38D)) {
                        changed += paintCliffColumn(level, pos, x, top, z, slope);
                    } else if (slope >= 4 && cliffNoise > 0.82D) {
                        changed += placeScree(level, pos, x, top, z);
                    }
                }
            }

            // Keyed on chunk coordinates, so each chunk either always or never gets summit stones.
            if (AncientTerrainDamage.hash01(baseX >> 4, baseZ >> 4, 72177L) > 0.86D) {
                changed += placeSparseSummitStones(level, sampleContext, pos, baseX, baseZ);
            }
        } finally {
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    private static int paintCliffColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int surfaceTop, int z, int slope) {
        int changed = 0;
        // Depth grows with slope: slope 9 paints 7 blocks and slope 30 is capped at 13.
        int maxDepth = Mth.clamp(3 + slope / 2, 5, 13);
        for (int depth = 1; depth <= maxDepth; depth++) {
            int y = surfaceTop - depth;
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            // Painting stops at the first block the terrain rule rejects, so replaced stone stays
            // continuous from the top down.
            if (!AncientTerrainDamage.canReplaceTop(current)) {
                break;
            }

            // The hash mixes in y, so layers vary down the column: above 0.78 andesite, above 0.54
            // tuff, above 0.22 stone, else cobblestone.
            double roll = AncientTerrainDamage.hash01(x * 19 + y * 3, z * 19 - y * 5, 72211L);
            BlockState cliff = roll > 0.78D
                    ? Blocks.ANDESITE.defaultBlockState()
                    : roll > 0.54D
                            ? Blocks.TUFF.defaultBlockState()
                            : roll > 0.22D ? Blocks.STONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState();
            changed += setIfDifferent(level, pos, current, cliff);
        }

        // Overwrites the uppermost painted block with a surface cap. If the loop broke at that
        // first block, the same check fails here too and nothing is placed.
        pos.set(x, surfaceTop - 1, z);
        BlockState current = level.getBlockState(pos);
        if (AncientTerrainDamage.canReplaceTop(current)) {
            double roll = AncientTerrainDamage.hash01(x, z, 72249L);
            BlockState top = roll > 0.74D
                    ? Blocks.GRAVEL.defaultBlockState()
                    : roll > 0.45D ? Blocks.TUFF.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
            changed += setIfDifferent(level, pos, current, top);
        }
        return changed;
    }

    private static int placeScree(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int surfaceTop, int z) {
        pos.set(x, surfaceTop - 1, z);
        BlockState current = level.getBlockState(pos);
        if (!AncientTerrainDamage.canReplaceTop(current)) {
            return 0;
        }
        // Replaces only the single block under surfaceTop, with gravel above 0.55 or cobblestone
        // otherwise.
        BlockState state = AncientTerrainDamage.hash01(x, z, 72301L) > 0.55D
                ? Blocks.GRAVEL.defaultBlockState()
                : Blocks.COBBLESTONE.defaultBlockState();
        return setIfDifferent(level, pos, current, state);
    }

    /**
     * Searches a 5×5 grid at 2-block spacing in the chunk middle for the highest dry sample; ties
     * keep the first found. If every sample is wet, it places nothing.
     */
    private static int placeSparseSummitStones(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, BlockPos.MutableBlockPos pos, int baseX, int baseZ) {
        int bestX = baseX + 8;
        int bestZ = baseZ + 8;
        int bestY = Integer.MIN_VALUE;
        for (int x = baseX + 4; x <= baseX + 12; x += 2) {
            for (int z = baseZ + 4; z <= baseZ + 12; z += 2) {
                int y = sampleContext.surfaceHeight(x, z);
                if (y > bestY && !sampleContext.isSurfaceWet(x, z)) {
                    bestY = y;
                    bestX = x;
                    bestZ = z;
                }
            }
        }
        if (bestY == Integer.MIN_VALUE) {
            return 0;
        }

        int changed = 0;
        // Stacks 2 to 5 blocks.
        int height = 2 + Mth.floor(AncientTerrainDamage.hash01(bestX, bestZ, 72377L) * 4.0D);
        for (int dy = 0; dy < height; dy++) {
            pos.set(bestX, bestY + dy, bestZ);
            // The stack grows only into air and stops at the first solid block, so it may come out
            // shorter than height.
            if (!level.getBlockState(pos).isAir()) {
                break;
            }
            // Only the final block of a full-height stack can become chiseled.
            BlockState state = dy == height - 1 && AncientTerrainDamage.hash01(bestX, bestZ, 72401L) > 0.58D
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
            changed += setIfDifferent(level, pos, state);
        }
        return changed;
    }

    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        return setIfDifferent(level, pos, level.getBlockState(pos), state);
    }

    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState current, BlockState state) {
        // Only the block type is compared, so a matching block with other properties is left as it
        // is. The returned 1 or 0 feeds the change counts. Flag 2 sends the change to clients
        // without neighbor updates.
        if (current.is(state.getBlock())) {
            return 0;
        }
        level.setBlock(pos, state, 2);
        return 1;
    }
}
