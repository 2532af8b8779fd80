/*
 * Petrifies the ground of the 16 by 16 chunk that holds the origin. In each column it swaps the
 * top block for a petrified surface block and the block below for petrified stone. It sometimes
 * adds a dead bush or blackstone wall on top. One sample context per chunk supplies surface
 * heights, biomes and abyss-shell tests, and can reject the whole chunk before any work. Each
 * write is counted, and a diagnostics scope opened before the loop is closed with that count in a
 * finally block.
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

public class PetrifiedSurfaceFeature extends Feature<NoneFeatureConfiguration> {
    public PetrifiedSurfaceFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Align to the chunk's minimum corner
        int baseX = origin.getX() & ~0xf;
        int baseZ = origin.getZ() & ~0xf;
        int changed = 0;

        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // Cheap chunk-level rejection; returning here also skips opening a diagnostics scope.
        if (!sampleContext.mayContainPetrifiedBiome()) {
            return false;
        }

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "petrified_surface"
        );
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();

        try {
            boolean mayContainAbyss = sampleContext.mayContainAbyss();
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = baseX + dx;
                    int z = baseZ + dz;
                    int top = sampleContext.surfaceHeight(x, z);
                    // Columns whose surface lies within four blocks of the build floor are left
                    // alone, so the later write at top - 2 stays at least three blocks above the
                    // floor.
                    if (top <= level.getMinBuildHeight() + 4) {
                        continue;
                    }
                    if (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z)) {
                        continue;
                    }

                    // top is used as the first position above the ground, so top - 1 holds the
                    // surface block.
                    pos.set(x, top - 1, z);
                    if (!AncientTerrainDamage.isPetrifiedBiome(sampleContext.surfaceBiome(x, z))) {
                        continue;
                    }

                    BlockState state = level.getBlockState(pos);
                    // An unreplaceable top ends the column, so nothing is petrified under it
                    // either.
                    if (!AncientTerrainDamage.canReplaceTop(state)) {
                        continue;
                    }

                    BlockState surface = AncientTerrainDamage.choosePetrifiedSurface(x, z);
                    // Writes only when the state differs, so ground that is already petrified adds
                    // nothing to the count; flag 2 sends the change to clients without neighbour
                    // updates.
                    if (!state.equals(surface)) {
                        level.setBlock(pos, surface, 2);
                        changed++;
                    }

                    // Steps pos to top - 2, the block just under the surface.
                    pos.move(0, -1, 0);
                    BlockState subsurface = level.getBlockState(pos);
                    BlockState petrifiedStone = AncientTerrainDamage.choosePetrifiedStone(x, z);
                    if (AncientTerrainDamage.canReplaceTop(subsurface) && !subsurface.equals(petrifiedStone)) {
                        level.setBlock(pos, petrifiedStone, 2);
                        changed++;
                    }

                    above.set(x, top, z);
                    BlockState aboveState = level.getBlockState(above);
                    // The random draws happen only after the air and transition checks pass; at 5%
                    // then 82%, an eligible column gets a dead bush about 4.1% of the time and a
                    // wall about 0.9%.
                    if ((aboveState.isAir() || aboveState.canBeReplaced())
                            && AncientTerrainDamage.isPetrifiedTransitionOrDark(x, z)
                            && random.nextFloat() < 0.05F) {
                        level.setBlock(
                                above,
                                random.nextFloat() < 0.82F ? Blocks.DEAD_BUSH.defaultBlockState() : Blocks.BLACKSTONE_WALL.defaultBlockState(),
                                2
                        );
                        changed++;
                    }
                }
            }
        } finally {
            diagnostics.finish(changed);
        }

        return changed > 0;
    }

}
