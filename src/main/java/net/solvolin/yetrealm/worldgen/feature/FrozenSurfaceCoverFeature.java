/*
 * Turns the top of frozen-biome columns in one chunk into snow and ice, and may add a snow layer
 * or packed ice above. The whole chunk is skipped unless the sample context says a frozen biome
 * may be present. Each of the 256 columns is then skipped if it lies in the abyss shell, sits too
 * low, has a non-frozen biome, or has a top that cannot be replaced. Surface water becomes ice.
 * Other tops get a block chosen by blizzard strength and roughness. The diagnostics scope receives
 * the number of blocks changed.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FrozenSurfaceCoverFeature extends Feature<NoneFeatureConfiguration> {
    public FrozenSurfaceCoverFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int changed = 0;
        AncientTerrainDamage.ChunkSampleContext samples = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // Returns before a diagnostics scope is opened.
        if (!samples.mayContainFrozenBiome()) {
            return false;
        }

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(level, baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "frozen_surface_cover");
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();

        try {
            // Read once per chunk, so the per-column shell lookup runs only when the chunk may
            // contain abyss.
            boolean mayContainAbyss = samples.mayContainAbyss();
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = baseX + dx;
                    int z = baseZ + dz;
                    if (mayContainAbyss && samples.isAbyssShellRegion(x, z)) {
                        continue;
                    }

                    int surfaceTop = samples.surfaceHeight(x, z);
                    if (surfaceTop <= level.getMinBuildHeight() + 3) {
                        continue;
                    }

                    // Targets the ground block one below the sampled surface height.
                    pos.set(x, surfaceTop - 1, z);
                    if (!AncientTerrainDamage.isFrozenBiome(samples.surfaceBiome(x, z))) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);

                    // Only a plain water block freezes into ice. Any other state holding fluid,
                    // such as a waterlogged block, is left as it is, and the column ends there.
                    if (!state.getFluidState().isEmpty()) {
                        if (state.is(Blocks.WATER)) {
                            level.setBlock(pos, Blocks.ICE.defaultBlockState(), 2);
                            changed++;
                        }
                        continue;
                    }

                    if (!AncientTerrainDamage.canReplaceTop(state)) {
                        continue;
                    }

                    double blizzard = AncientTerrainDamage.blizzardField(x, z);
                    double rough = AncientTerrainDamage.roughness(x, z);
                    BlockState surface;
                    // These are three tiers, where either noise alone can raise the tier. With
                    // blizzard 0.30 and rough 0.05 the column takes the middle tier. With both
                    // below the lower cutoffs, it becomes a snow block 22% of the time and is
                    // otherwise left untouched, with no cover above.
                    if (blizzard > 0.42D || rough > 0.38D) {
                        surface = AncientTerrainDamage.chooseFrozenRidgeBlock(x, z, random);
                    } else if (blizzard > 0.10D || rough > 0.08D) {
                        surface = AncientTerrainDamage.chooseFrozenSurface(x, z, random);
                    } else if (random.nextFloat() < 0.22F) {
                        surface = Blocks.SNOW_BLOCK.defaultBlockState();
                    } else {
                        continue;
                    }

                    if (!state.equals(surface)) {
                        level.setBlock(pos, surface, 2);
                        changed++;
                    }

                    above.set(x, surfaceTop, z);
                    // Cover goes only into an empty cell at the surface height.
                    if (level.isEmptyBlock(above)) {
                        if (blizzard > 0.16D && random.nextFloat() < 0.82F) {
                            level.setBlock(above, Blocks.SNOW.defaultBlockState(), 2);
                            changed++;
                        } else if (blizzard > 0.44D && AncientTerrainDamage.hash01(x >> 3, z >> 3, 4409L) > 0.90D) {
                            level.setBlock(above, Blocks.PACKED_ICE.defaultBlockState(), 2);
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
}
