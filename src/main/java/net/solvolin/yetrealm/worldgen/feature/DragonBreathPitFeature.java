/*
 * Burns small scorched pits into the surface, with one attempt per chunk centered at random in the
 * chunk's inner 8x8 block. place gates that center on a coarse hash and the war field and moves it
 * to a mega-fissure rim if it falls in the trench or on the cliff face. It then rejects spots near
 * an abyss shell or a macro crater, basin, scorch or ruin core, and repaints a clipped disc with
 * magma, netherrack, blackstone and basalt plus fire and lava. mayPlaceInChunk repeats only the
 * first gate, for every center place could pick.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class DragonBreathPitFeature extends Feature<NoneFeatureConfiguration> {

    public DragonBreathPitFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns true when any block was written.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // 4 + nextInt(8) keeps the center between offsets 4 and 11 on each axis.
        int centerX = baseX + 4 + random.nextInt(8);
        int centerZ = baseZ + 4 + random.nextInt(8);

        // Skipped only when both hold: the hash over 8-block cells is under 0.56 and war is under
        // 0.02; either one failing lets the pit through.
        if (AncientTerrainDamage.hash01(centerX >> 3, centerZ >> 3, 9701L) < 0.56D
                && AncientTerrainDamage.warField(centerX, centerZ) < 0.02D) {
            return false;
        }
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);

        int radius = 2 + random.nextInt(3);
        // Clearance pads the pit radius by 8, so radius 3 needs 11 blocks.
        int fissureClearance = radius + 8;
        AncientTerrainDamage.MegaFissureZone fissureZone = sampleContext.mayContainMegaFissure()
                ? AncientTerrainDamage.classifyMegaFissureZone(sampleContext.sampleMegaFissure(centerX, centerZ), fissureClearance)
                : AncientTerrainDamage.MegaFissureZone.OUTSIDE;
        if (fissureZone == AncientTerrainDamage.MegaFissureZone.INNER_TRENCH
                || fissureZone == AncientTerrainDamage.MegaFissureZone.CLIFF_FACE) {
            // The bounds keep the relocated disc, radius plus one, inside this chunk; with no rim
            // spot there is no pit.
            BlockPos relocated = AncientTerrainDamage.findMegaFissureRimPlacement(
                    level,
                    centerX,
                    centerZ,
                    fissureClearance,
                    sampleContext.surfaceBiome(centerX, centerZ),
                    baseX + radius + 1,
                    baseX + 15 - (radius + 1),
                    baseZ + radius + 1,
                    baseZ + 15 - (radius + 1)
            );
            if (relocated == null) {
                return false;
            }
            centerX = relocated.getX();
            centerZ = relocated.getZ();
        }
        // Run after relocation, so the final center is the one tested.
        if (sampleContext.intersectsAbyssShell(centerX, centerZ, radius + 4, radius + 4)
                || AncientTerrainDamage.isNearMacroCraterCore(centerX, centerZ, radius + 8)
                || AncientTerrainDamage.isNearMacroImpactBasinCore(centerX, centerZ, radius + 8)
                || AncientTerrainDamage.isNearMacroScorchCore(centerX, centerZ, radius + 4)
                || AncientTerrainDamage.isNearMacroRuinCenter(centerX, centerZ, radius + 8)) {
            return false;
        }

        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();

        for(int dx = -radius - 1; dx <= radius + 1; ++dx) {
            for(int dz = -radius - 1; dz <= radius + 1; ++dz) {
                double distSq = dx * dx + dz * dz;
                // The disc keeps cells within radius + 1.4; for radius 3 the limit is 19.36, so
                // (4,1) at 17 stays and (4,2) at 20 goes.
                if (distSq > (radius + 1.4D) * (radius + 1.4D)) {
                    continue;
                }

                int x = centerX + dx;
                int z = centerZ + dz;
                // Needed because a center near offset 4 or 11 plus radius + 1 can cross the chunk
                // edge.
                if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15) {
                    continue;
                }

                int surfaceTop = sampleContext.surfaceHeight(x, z);
                if (surfaceTop <= level.getMinBuildHeight() + 4) {
                    continue;
                }

                pos.set(x, surfaceTop - 1, z);
                if (!level.getFluidState(pos).isEmpty()) {
                    continue;
                }

                // Bands by squared distance: radius 3 gives core below 3.42 (squared distances 0
                // to 2) and inner below 8.28 (up to 8), and the rest is rim.
                boolean core = distSq < radius * radius * 0.38D;
                boolean inner = distSq < radius * radius * 0.92D;
                BlockState base = core
                        ? (random.nextFloat() < 0.5F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.NETHERRACK.defaultBlockState())
                        : inner
                        ? (random.nextFloat() < 0.6F ? Blocks.NETHERRACK.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState())
                        : (random.nextFloat() < 0.42F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BASALT.defaultBlockState());
                level.setBlock(pos, base, 2);
                ++changed;

                // Fire covers core and inner cells at 36%, only into an empty block above the
                // surface.
                if (inner && random.nextFloat() < 0.36F) {
                    above.set(x, surfaceTop, z);
                    if (level.isEmptyBlock(above)) {
                        level.setBlock(above, Blocks.FIRE.defaultBlockState(), 2);
                        ++changed;
                    }
                }

                // Lava two below the surface in 12% of core cells, only where the surface is more
                // than 8 above the minimum build height and never into bedrock.
                if (core && random.nextFloat() < 0.12F && surfaceTop > level.getMinBuildHeight() + 8) {
                    pos.set(x, surfaceTop - 2, z);
                    if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                        level.setBlock(pos, Blocks.LAVA.defaultBlockState(), 2);
                        ++changed;
                    }
                }
            }
        }

        return changed > 0;
    }

    /**
     * Tries all 64 centers place could pick against the same first gate; true only says that gate
     * can pass, not that the fissure and core checks will.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        for(int dx = 4; dx < 12; ++dx) {
            for(int dz = 4; dz < 12; ++dz) {
                int centerX = baseX + dx;
                int centerZ = baseZ + dz;
                if (AncientTerrainDamage.hash01(centerX >> 3, centerZ >> 3, 9701L) >= 0.56D
                        || AncientTerrainDamage.warField(centerX, centerZ) >= 0.02D) {
                    return true;
                }
            }
        }
        return false;
    }
}
