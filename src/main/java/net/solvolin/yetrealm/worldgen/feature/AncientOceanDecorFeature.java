/*
 * Scatters kelp, seagrass, coral remnants, relics and sea pickles on the ocean floor of each
 * chunk. A per-column hash value both decides whether a column is decorated and, through fixed
 * bands, which decoration it gets. Columns are skipped outside ocean biomes, inside abyss shells,
 * near fissures, or in shallow water. The random source only sets kelp height and picks which
 * coral or relic is placed. The change count goes to a diagnostics scope closed in a finally
 * block, and place returns true only if something was placed.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientOceanDecorFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Patch values below 0.03 choose kelp, but only where the water is at least 7 deep.
     */
    private static final double KELP_PATCH_CHANCE = 0.030D;
    private static final double SEAGRASS_PATCH_CHANCE = 0.060D;
    private static final double SEA_PICKLE_PATCH_CHANCE = 0.018D;

    public AncientOceanDecorFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int minY = level.getMinBuildHeight();
        // The water surface is taken as one block below a fixed sea level of 62, and water depth
        // is measured from there.
        int seaLevel = 62;
        int waterSurfaceY = seaLevel - 1;
        int changed = 0;

        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // This check runs before the diagnostics scope starts, so chunks that cannot hold an ocean
        // biome are never recorded.
        if (!sampleContext.mayContainOceanBiome()) {
            return false;
        }
        AncientWorldgenDiagnostics.Scope diagnostics =
                AncientWorldgenDiagnostics.start(level, baseX, baseZ, AncientWorldgenDiagnostics.Stage.VEGETAL_DECORATION, "ancient_ocean_decor");
        try {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos belowPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos kelpPos = new BlockPos.MutableBlockPos();
        // These chunk-level flags are read once, so the per-column region lookups only run when
        // the chunk may contain those regions.
        boolean mayContainAbyss = sampleContext.mayContainAbyss();
        boolean mayContainMegaFissure = sampleContext.mayContainMegaFissure();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = baseX + dx;
                int z = baseZ + dz;
                double patch = AncientTerrainDamage.hash01(x, z, 8339L);
                // The band test rejects most columns before any biome or floor lookup.
                if (!hasDecorPatch(patch)) {
                    continue;
                }

                Holder<Biome> biome = sampleContext.surfaceBiome(x, z);
                if (!AncientTerrainDamage.isOceanBiome(biome)) {
                    continue;
                }
                if (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z)) {
                    continue;
                }
                // The margin of 2 keeps decoration a little away from fissure edges.
                if (mayContainMegaFissure && sampleContext.isMegaFissureRegion(x, z, 2)) {
                    continue;
                }

                int floorTop = AncientOceanFeatureUtil.findOceanFloorTopY(level, pos, x, z, minY, seaLevel);
                // Columns whose floor top is within one block of the build minimum are skipped.
                if (floorTop <= minY + 1) {
                    continue;
                }

                // For example, a floor top at 50 gives a depth of 61 - 50 = 11.
                int waterDepth = waterSurfaceY - floorTop;
                if (waterDepth < 3) {
                    continue;
                }

                // Kelp columns shallower than 7 fall through to the seagrass band, since their
                // patch is also below 0.09: patch 0.02 at depth 5 gives seagrass.
                if (patch < KELP_PATCH_CHANCE && waterDepth >= 7) {
                    changed += placeKelp(level, random, kelpPos, x, floorTop + 1, z, waterSurfaceY - 1, 7);
                    continue;
                }

                if (patch < 0.090D) {
                    pos.set(x, floorTop + 1, z);
                    if (level.getFluidState(pos).is(FluidTags.WATER)) {
                        level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), 2);
                        changed++;
                    }
                    continue;
                }

                if (patch > 0.930D) {
                    pos.set(x, floorTop + 1, z);
                    belowPos.set(x, floorTop, z);
                    // Coral, relics and pickles need water in the target block and a
                    // motion-blocking block below it.
                    if (level.getFluidState(pos).is(FluidTags.WATER) && level.getBlockState(belowPos).blocksMotion()) {
                        level.setBlock(pos, AncientTerrainDamage.chooseCoralRemnant(random), 2);
                        changed++;
                    }
                    continue;
                }

                if (patch > 0.860D && patch < 0.900D) {
                    pos.set(x, floorTop + 1, z);
                    belowPos.set(x, floorTop, z);
                    if (level.getFluidState(pos).is(FluidTags.WATER) && level.getBlockState(belowPos).blocksMotion()) {
                        level.setBlock(pos, AncientTerrainDamage.chooseUnderwaterRelic(random), 2);
                        changed++;
                    }
                    continue;
                }

                if (patch > 0.720D && patch < 0.738D && waterDepth >= 4) {
                    pos.set(x, floorTop + 1, z);
                    belowPos.set(x, floorTop, z);
                    if (level.getFluidState(pos).is(FluidTags.WATER) && level.getBlockState(belowPos).blocksMotion()) {
                        level.setBlock(pos, Blocks.SEA_PICKLE.defaultBlockState(), 2);
                        changed++;
                    }
                }
            }
        }
        } finally {
            diagnostics.finish(changed);
        }

        return changed > 0;
    }

    private static boolean hasDecorPatch(double patch) {
        // These bands must match the ones place tests; a value that no band uses is dropped here.
        return patch < 0.090D
                || patch > 0.930D
                || (patch > 0.860D && patch < 0.900D)
                || (patch > 0.720D && patch < 0.738D);
    }

    private static int placeKelp(WorldGenLevel level, RandomSource random, BlockPos.MutableBlockPos pos, int x, int startY, int z, int topCap, int maxHeight) {
        // Fewer than three positions from startY up to topCap means no kelp is placed.
        if (topCap - startY < 2) {
            return 0;
        }

        // The raw height is 2 to maxHeight + 1, and the clamp keeps the tip at or below topCap.
        // With startY 50 and topCap 59 the limit is 10, so the roll of 2 to 8 stays unchanged.
        int height = Mth.clamp(2 + random.nextInt(maxHeight), 2, topCap - startY + 1);
        int changed = 0;
        // The lower height - 1 blocks become stem. If a non-water block is met, the method stops
        // early and leaves the stem without its tip.
        for (int i = 0; i < height - 1; i++) {
            pos.set(x, startY + i, z);
            if (!level.getFluidState(pos).is(FluidTags.WATER)) {
                return changed;
            }
            level.setBlock(pos, Blocks.KELP_PLANT.defaultBlockState(), 2);
            changed++;
        }

        // The top block becomes the growing kelp tip, placed only if that block is water.
        pos.set(x, startY + height - 1, z);
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            level.setBlock(pos, Blocks.KELP.defaultBlockState(), 2);
            changed++;
        }

        return changed;
    }
}
