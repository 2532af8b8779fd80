/*
 * Raises one to three leaning ice spires in the chunk that holds the feature origin, keeping every
 * written block inside that chunk's 16x16 columns. place picks a random origin in the chunk's
 * inner 8x8 and rejects it if the ground there is low or wet, or if it overlaps the abyss shell.
 * It then rolls each spire's height, radius and lean and hands them to placeSpire. placeSpire
 * stacks shrinking, bending ice discs and then frosts the ground around the base. All surface
 * heights and wetness come from one ChunkSampleContext built per call, and the diagnostics scope
 * is finished in a finally block with the count of changed blocks.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class FrozenSpireFeature extends Feature<NoneFeatureConfiguration> {
    public FrozenSpireFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Clearing the low four bits rounds down to the chunk's minimum corner, so x = 37 gives 32
        // and x = -5 gives -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int placed = 0;

        AncientTerrainDamage.ChunkSampleContext samples = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // The origin falls in baseX + 4 to baseX + 11, at least four blocks from either chunk
        // edge.
        int originX = baseX + 4 + random.nextInt(8);
        int originZ = baseZ + 4 + random.nextInt(8);
        int originY = samples.surfaceHeight(originX, originZ);
        if (originY <= level.getMinBuildHeight() + 5 || samples.isSurfaceWet(originX, originZ)) {
            return false;
        }
        // Passes extents of 8 and 8 around the origin; any reported overlap cancels every spire in
        // this chunk.
        if (samples.intersectsAbyssShell(originX, originZ, 8, 8)) {
            return false;
        }

        // The scope opens only after the early returns, so a rejected origin never opens one.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(level, baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
                "frozen_spires");
        try {
            int clusterCount = 1 + random.nextInt(2);
            // The hash uses chunk coordinates and a fixed seed, so whether a chunk gets the extra
            // spire depends only on its position. With the 1 + nextInt(2) base, the count ranges
            // from one to three.
            if (AncientTerrainDamage.hash01(originX >> 4, originZ >> 4, 3347L) > 0.82) {
                clusterCount++;
            }

            for (int i = 0; i < clusterCount; i++) {
                // Jitter of plus or minus 3 is clamped to baseX + 2 to baseX + 13. An origin at
                // baseX + 11 jittered by +3 lands on baseX + 13, not baseX + 14.
                int x = Mth.clamp(originX + Mth.nextInt(random, -3, 3), baseX + 2, baseX + 13);
                int z = Mth.clamp(originZ + Mth.nextInt(random, -3, 3), baseZ + 2, baseZ + 13);
                int surfaceY = samples.surfaceHeight(x, z);
                // A bad spot skips only this spire; the others still try their own spots.
                if (surfaceY <= level.getMinBuildHeight() + 4 || samples.isSurfaceWet(x, z)) {
                    continue;
                }

                // Height is 9 to 16, and one spire in about seven gains 5 to 10 more, for at most
                // 26.
                int height = 9 + random.nextInt(8);
                if (random.nextFloat() < 0.14F) {
                    height += 5 + random.nextInt(6);
                }

                int baseRadius = random.nextFloat() < 0.20F ? 2 : 1;
                double angle = random.nextDouble() * Math.PI * 2.0;
                // Lean is 0.12 to 0.30 blocks of sideways offset per step, split into X and Z by
                // the random angle.
                double lean = 0.12 + random.nextDouble() * 0.18;
                double bendX = Math.cos(angle) * lean;
                double bendZ = Math.sin(angle) * lean;
                double upperBend = 1.15 + random.nextDouble() * 0.75;

                // placed sums changed blocks, not spires, and includes the frost ring.
                placed += placeSpire(level, samples, random, x, surfaceY, z, height, baseRadius, bendX, bendZ, upperBend, baseX, baseZ);
            }
        } finally {
            diagnostics.finish(placed);
        }
        return placed > 0;
    }

    /**
     * Returns the number of blocks written for one spire. Each layer is clipped to the chunk, and
     * only air or soft cover is replaced, so a blocked layer cell is skipped while the layers
     * above it still build.
     */
    private static int placeSpire(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext samples, RandomSource random, int x, int surfaceY, int z, int height,
            int baseRadius, double bendX, double bendZ, double upperBend, int baseX, int baseZ) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos floorPos = new BlockPos.MutableBlockPos();

        for (int yStep = 0; yStep < height; yStep++) {
            // heightRatio runs from 0 at the base to 1 at the top. The max(1, ...) avoids dividing
            // by zero when height is 1.
            double heightRatio = yStep / (double) Math.max(1, height - 1);
            // The offset is lean times yStep times this factor, then floored. For example, with
            // bendX 0.2 at yStep 10 in the middle band, the offset is floor(2.0), which is 2
            // blocks.
            double bendFactor = heightRatio < 0.35D ? 0.45D : heightRatio < 0.75D ? 1.0D : upperBend;
            int centerX = x + Mth.floor(bendX * yStep * bendFactor);
            int centerZ = z + Mth.floor(bendZ * yStep * bendFactor);
            // The radius tapers toward 18% of baseRadius but never drops below 0.45. A radius-1
            // spire reaches that floor at about two thirds of its height.
            double radius = Math.max(0.45D, baseRadius * (1.0D - heightRatio * 0.82D));
            int ceilRadius = Mth.ceil(radius + 0.4D);
            // The 0.25 padding rounds the disc outward. At radius 0.45 the scan half-width is 1,
            // but radiusSq is 0.49, so only the center cell passes. At radius 2, radiusSq is 5.06,
            // which keeps offset (2,1) and drops (2,2) and (3,0).
            double radiusSq = (radius + 0.25D) * (radius + 0.25D);

            for (int dx = -ceilRadius; dx <= ceilRadius; dx++) {
                for (int dz = -ceilRadius; dz <= ceilRadius; dz++) {
                    double distSq = dx * dx + dz * dz;
                    if (distSq > radiusSq) {
                        continue;
                    }

                    int px = centerX + dx;
                    int pz = centerZ + dz;
                    if (px < baseX || px > baseX + 15 || pz < baseZ || pz > baseZ + 15) {
                        continue;
                    }

                    // Y is measured from the base column's surfaceY, not from the surface under
                    // the shifted center.
                    pos.set(px, surfaceY + yStep, pz);
                    BlockState state = level.getBlockState(pos);
                    if (!canReplaceForSpire(state)) {
                        continue;
                    }

                    // Flag 2 sends the change to clients without notifying neighbors.
                    level.setBlock(pos, chooseIceState(random, heightRatio), 2);
                    changed++;
                }
            }
        }

        // The frost ring is centered on the unbent base and reaches two blocks beyond baseRadius.
        int frostRadius = baseRadius + 2;
        double frostRadiusSq = (frostRadius + 0.25D) * (frostRadius + 0.25D);
        for (int dx = -frostRadius; dx <= frostRadius; dx++) {
            for (int dz = -frostRadius; dz <= frostRadius; dz++) {
                double distSq = dx * dx + dz * dz;
                if (distSq > frostRadiusSq) {
                    continue;
                }

                int px = x + dx;
                int pz = z + dz;
                if (px < baseX || px > baseX + 15 || pz < baseZ || pz > baseZ + 15) {
                    continue;
                }

                int py = samples.surfaceHeight(px, pz);
                if (py <= level.getMinBuildHeight() + 1 || samples.isSurfaceWet(px, pz)) {
                    continue;
                }
                // surfaceHeight is treated as the first Y above ground, so the ground block is one
                // below it.
                floorPos.set(px, py - 1, pz);
                BlockState floor = level.getBlockState(floorPos);
                if (!AncientTerrainDamage.canReplaceTop(floor)) {
                    continue;
                }

                // distSq <= 2.25 covers the nine cells at distances 0, 1 and √2, which become
                // packed ice. The outer cells take a frozen surface block instead.
                BlockState replacement = distSq <= 2.25D
                        ? Blocks.PACKED_ICE.defaultBlockState()
                        : AncientTerrainDamage.chooseFrozenSurface(px, pz, random);
                // Equal states are neither rewritten nor counted.
                if (!floor.equals(replacement)) {
                    level.setBlock(floorPos, replacement, 2);
                    changed++;
                }

                // Steps up to the surface Y. A snow layer placed there is not added to changed.
                floorPos.move(0, 1, 0);
                BlockState above = level.getBlockState(floorPos);
                if (above.isAir() && random.nextFloat() < 0.36F) {
                    level.setBlock(floorPos, Blocks.SNOW.defaultBlockState(), 2);
                }
            }
        }

        return changed;
    }

    /**
     * Above 0.82 of the height, ice is 72% blue and otherwise packed. Between 0.55 and 0.82 there
     * is a 24% blue roll, and if it fails a second roll picks packed ice (80%) or plain ice. Lower
     * layers use only that second roll.
     */
    private static BlockState chooseIceState(RandomSource random, double heightRatio) {
        if (heightRatio > 0.82D) {
            return random.nextFloat() < 0.72F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
        }
        if (heightRatio > 0.55D && random.nextFloat() < 0.24F) {
            return Blocks.BLUE_ICE.defaultBlockState();
        }
        return random.nextFloat() < 0.80F ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.ICE.defaultBlockState();
    }

    /**
     * Only air, snow layers and the listed plants and vines give way, so spires never cut into
     * solid terrain.
     */
    private static boolean canReplaceForSpire(BlockState state) {
        return state.isAir()
                || state.is(Blocks.SNOW)
                || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN)
                || state.is(Blocks.DEAD_BUSH)
                || state.is(Blocks.VINE);
    }
}
