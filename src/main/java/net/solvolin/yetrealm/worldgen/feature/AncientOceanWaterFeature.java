/*
 * Fills water in the ocean-biome columns of one chunk from the sampled surface height up to Y 61,
 * skipping mega fissure regions. Only air or replaceable blocks that are not already water are
 * overwritten, so solid blocks in the column stay. It snaps to the chunk corner and runs inside a
 * diagnostics scope in the same way as the ocean floor feature, and returns true only when at
 * least one block was placed.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientOceanWaterFeature extends Feature<NoneFeatureConfiguration> {
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    public AncientOceanWaterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int minY = level.getMinBuildHeight();
        // One below the sea level of 62 used by the ocean floor feature, matching its rule of
        // water below sea level and air at it.
        int waterTop = 61;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        if (!sampleContext.mayContainOceanBiome()) {
            return false;
        }

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_ocean_water"
        );
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        try {
            boolean mayContainMegaFissure = sampleContext.mayContainMegaFissure();
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = baseX + dx;
                    int z = baseZ + dz;
                    int top = sampleContext.surfaceHeight(x, z);
                    // Skips columns near the bottom of the world, columns whose surface is already
                    // above the water line and columns that are not ocean biome.
                    if (top <= minY + 2 || top > waterTop || !AncientTerrainDamage.isOceanBiome(sampleContext.surfaceBiome(x, z))) {
                        continue;
                    }
                    if (mayContainMegaFissure && sampleContext.isMegaFissureRegion(x, z, 2)) {
                        continue;
                    }
                    // The loop includes the sampled surface height itself; a solid block there
                    // fails the replaceability check and stays.
                    for (int y = top; y <= waterTop; y++) {
                        pos.set(x, y, z);
                        BlockState current = level.getBlockState(pos);
                        // Water is excluded explicitly because the replaceability check alone
                        // would let existing water be rewritten and counted.
                        if ((current.isAir() || current.canBeReplaced()) && !current.is(Blocks.WATER)) {
                            level.setBlock(pos, WATER, 2);
                            changed++;
                        }
                    }
                }
            }
        } finally {
            // Closes the scope with the count reached so far, even if an exception escapes the
            // loop.
            diagnostics.finish(changed);
        }
        return changed > 0;
    }
}
