/*
 * Decorates a chunk whose terrain a volcano field has already raised, turning each volcano
 * candidate into blocks. place finds the chunk corner and leaves early when there are no
 * candidates, no terrain lift or no volcanic feature biome; otherwise it sums the changes made by
 * decorateChunk for each candidate inside a diagnostics scope. decorateChunk samples all 256
 * columns and either carves a crater column (air, then lava or a floor block, then subsurface
 * paint) or repaints a slope column, adding sparse vents and rim basalt columns on non-crater
 * columns. Every helper counts one change per block whose type it actually replaces, and place
 * reports success only when that total is positive.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.List;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.VolcanoField;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * VolcanicFieldFeature — 火山地貌装饰特征
 *
 * <p>对已有地形抬升的区块做火山带修饰，把 VolcanoSpec 落到方块层：
 * 斜坡/侧面火山岩染色、火山口坑、熔岩池、熔岩裂缝、稀疏喷口和玄武岩柱。</p>
 */
public class VolcanicFieldFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Shared volcano settings, used both for the candidate lookup and for the terrain lift test.
     */
    private static final VolcanoField.Config CONFIG = VolcanoField.defaultConfig();
    /**
     * Upper bound on blocks removed from one crater column; it also caps maxCut.
     */
    private static final int MAX_CRATER_CARVE_PER_COLUMN = 38;
    /**
     * Number of blocks under a crater floor that may be repainted; the loop stops sooner at the
     * first block canReplaceTop rejects.
     */
    private static final int MAX_SUBSURFACE_PAINT_DEPTH = 6;

    public VolcanicFieldFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();

        // Clearing the low four bits rounds down to the chunk corner: x = 37 gives 32, and x = -5
        // gives -16 in two's complement.
        int baseX = origin.getX() & ~0xF;
        int baseZ = origin.getZ() & ~0xF;

        List<VolcanoField.VolcanoSpec> candidates = VolcanoField.candidatesForChunk(baseX, baseZ, CONFIG);
        // The cheap candidate and lift checks run first, so the sampling context is only built for
        // chunks that can change.
        if (candidates.isEmpty() || !VolcanoField.chunkHasTerrainLift(baseX, baseZ, CONFIG)) return false;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        if (!sampleContext.mayContainVolcanicFeatureBiome()) return false;
        // finish runs in the finally block, so the scope is closed with the count reached so far
        // even when decoration throws.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level, baseX, baseZ, AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "volcanic_field");
        int changed = 0;

        try {
            // Read once per chunk so that the per-column abyss and fissure region tests run only
            // where the chunk may contain them.
            boolean mayContainAbyss = sampleContext.mayContainAbyss();
            boolean mayContainMegaFissure = sampleContext.mayContainMegaFissure();
            for (VolcanoField.VolcanoSpec spec : candidates) {
                // Every candidate decorates the same 16x16 area, so overlapping volcanoes can edit
                // one column more than once, and later specs read the blocks left by earlier ones.
                changed += decorateChunk(level, sampleContext, mayContainAbyss, mayContainMegaFissure, baseX, baseZ, spec);
            }
        } finally {
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    private static int decorateChunk(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext,
                                     boolean mayContainAbyss, boolean mayContainMegaFissure,
                                     int baseX, int baseZ, VolcanoField.VolcanoSpec spec) {
        int changed = 0;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        // One mutable position is shared by all helpers; each helper sets it before every read or
        // write, so no call depends on where a previous call left it.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = baseX; x <= baseX + 15; x++) {
            for (int z = baseZ; z <= baseZ + 15; z++) {
                VolcanoField.VolcanoSample sample = VolcanoField.sampleSpec(spec, x, z);
                if (!sample.active()) continue;

                int surfaceY = sampleContext.surfaceHeight(x, z);
                // Surfaces within 8 blocks of the minimum build height are skipped, which leaves
                // room for the minY + 7 floor clamps used when carving.
                if (surfaceY <= minY + 8 || surfaceY >= maxY) continue;
                if (sampleContext.isSurfaceWet(x, z)) continue;
                if (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z)) {
                    continue;
                }
                if (mayContainMegaFissure && sampleContext.isMegaFissureRegion(x, z, 2)) {
                    continue;
                }

                Holder<Biome> biome = sampleContext.surfaceBiome(x, z);
                boolean explicitVolcanicBiome = VolcanoField.isVolcanicBiome(biome);
                boolean volcanicFeatureBiome = VolcanoField.isVolcanicFeatureBiome(biome);
                // Only feature biomes are decorated; explicitVolcanicBiome then loosens
                // thresholds, giving more crater hot spots and skipping the outer fade.
                if (!volcanicFeatureBiome) continue;

                // Crater columns are carved and all other columns painted; vents and basalt
                // columns are added only outside the crater.
                if (sample.crater()) {
                    changed += carveCraterColumn(level, pos, x, surfaceY, z, spec, sample, explicitVolcanicBiome);
                } else {
                    changed += paintSlopeColumn(level, pos, x, surfaceY, z, spec, sample, explicitVolcanicBiome);
                }

                if (!sample.crater() && sample.ventZone()) {
                    changed += placeSparseVent(level, pos, x, surfaceY, z, spec, sample);
                }
                if (!sample.crater() && sample.rim()) {
                    changed += placeSparseBasaltColumn(level, pos, x, surfaceY, z, spec, sample);
                }
            }
        }
        return changed;
    }

    /**
     * Example: craterDepth 40 gives maxCut = floor(18 + 8) = 26, inside [20, 38], and basinCut =
     * floor(26 * 0.64 + 5) = 21, inside [16, 30].
     */
    private static int carveCraterColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int surfaceY, int z,
                                         VolcanoField.VolcanoSpec spec, VolcanoField.VolcanoSample sample,
                                         boolean explicitVolcanicBiome) {
        int changed = 0;
        int lavaPoolRadius = VolcanoField.lavaPoolRadius(spec);
        // craterT is 1 at the centre and 0 at the crater radius; innerWallT is 0 at the pool edge
        // and 1 at the radius. Math.max(1.0, ...) keeps both divisors at least 1.
        double craterT = Mth.clamp(1.0 - sample.distance() / Math.max(1.0, spec.craterRadius()), 0.0, 1.0);
        double innerWallT = Mth.clamp((sample.distance() - lavaPoolRadius)
                / Math.max(1.0, spec.craterRadius() - lavaPoolRadius), 0.0, 1.0);
        int maxCut = Mth.clamp(Mth.floor(spec.craterDepth() * 0.45 + 8.0), 20, MAX_CRATER_CARVE_PER_COLUMN);
        int basinCut = Mth.clamp(Mth.floor(maxCut * 0.64 + 5.0), 16, 30);
        int cut;
        if (sample.distance() <= lavaPoolRadius) {
            cut = basinCut;
        } else {
            // The wall term is deepest at the pool edge and the crater term at the centre, and
            // ragged scales the sum by 0.90 to 1.06. Example: maxCut 26, both t values 0.5, no
            // stream: 6 + 5.46 + 2.34 = 13.8, which floors to 13 at ragged 1.0.
            double wallCut = (1.0 - smoothstep(innerWallT)) * maxCut * 0.42;
            double craterCut = smoothstep(craterT) * maxCut * 0.18;
            double breachCut = sample.streamStrength() * 9.0;
            double ragged = 0.90 + AncientTerrainDamage.hash01(x, z, 56621L) * 0.16;
            cut = Mth.clamp(Mth.floor((6.0 + wallCut + craterCut + breachCut) * ragged), 5, MAX_CRATER_CARVE_PER_COLUMN);
        }

        // A lava source column is cut at least to basin depth, so the pool sits in the basin
        // rather than on the wall.
        boolean lavaSource = VolcanoField.shouldPlaceLavaSource(x, z, spec, sample);
        if (lavaSource) {
            cut = Math.max(cut, basinCut);
        }

        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        int localCraterFloorY = Math.max(minY + 7, surfaceY - cut);
        int lavaDepth = lavaSource ? VolcanoField.lavaPoolDepthBlocks(spec, sample) : 0;
        int targetLavaTopY = Mth.floor(VolcanoField.lavaPoolSurfaceY(x, surfaceY, z, spec, sample));
        // The lava top stays at least one block below the surface and within [minY + 7, maxY - 2];
        // columns without lava use the carved floor instead.
        int lavaTopY = lavaSource ? Mth.clamp(Math.min(targetLavaTopY, surfaceY - 1), minY + 7, maxY - 2) : localCraterFloorY;
        boolean lavaCollar = isLavaPoolCollar(lavaPoolRadius, sample);
        // The collar floor moves up toward the lava top plus the rise, but never above surfaceY -
        // 1 and never below the carved floor, so the collar only makes the cut shallower.
        int collarFloorY = lavaCollar
                ? Mth.clamp(Math.max(localCraterFloorY, Math.min(surfaceY - 1, targetLavaTopY + lavaCollarRise(lavaPoolRadius, sample))),
                minY + 7, maxY - 2)
                : localCraterFloorY;
        // Makes the pool exactly lavaDepth blocks tall: a top of 70 and depth 3 give lava at 68,
        // 69 and 70, unless the minY + 7 clamp raises the floor.
        int floorY = lavaSource ? Math.max(minY + 7, lavaTopY - lavaDepth + 1) : collarFloorY;
        int clearToY = lavaSource ? lavaTopY : floorY;

        // Clears surfaceY down to clearToY + 1; the clearToY block itself is then filled with lava
        // or a floor block.
        for (int y = surfaceY; y > clearToY; y--) {
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            // Air is skipped so it is not counted as a change, and bedrock is never removed.
            if (current.isAir() || current.getBlock() == Blocks.BEDROCK) continue;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            changed++;
        }

        if (lavaSource) {
            for (int y = floorY; y <= lavaTopY; y++) {
                pos.set(x, y, z);
                changed += setIfReplaceable(level, pos, Blocks.LAVA.defaultBlockState());
            }
        } else if (lavaCollar) {
            pos.set(x, floorY, z);
            changed += setIfReplaceable(level, pos, VolcanoField.chooseLavaPoolCollar(x, floorY, z, spec, sample));
        } else if (sample.distance() < spec.craterRadius() * 0.50 && AncientTerrainDamage.hash01(x, z, 56657L) > (explicitVolcanicBiome ? 0.54 : 0.70)) {
            pos.set(x, floorY, z);
            BlockState floor = AncientTerrainDamage.hash01(x, z, 56683L) > 0.58
                    ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                    : Blocks.MAGMA_BLOCK.defaultBlockState();
            changed += setIfReplaceable(level, pos, floor);
        } else {
            pos.set(x, floorY, z);
            changed += setIfReplaceable(level, pos, VolcanoField.chooseCraterFloor(x, floorY, z, sample));
        }

        for (int depth = 1; depth <= MAX_SUBSURFACE_PAINT_DEPTH; depth++) {
            pos.set(x, floorY - depth, z);
            BlockState current = level.getBlockState(pos);
            if (!AncientTerrainDamage.canReplaceTop(current)) break;
            BlockState subsurface;
            // Under a lava pool, magma and then obsidian form the first two layers below the
            // floor.
            if (lavaSource && depth == 1) {
                subsurface = Blocks.MAGMA_BLOCK.defaultBlockState();
            } else if (lavaSource && depth == 2) {
                subsurface = Blocks.OBSIDIAN.defaultBlockState();
            } else if (lavaCollar && depth == 1) {
                subsurface = AncientTerrainDamage.hash01(x, z, 56697L) > 0.46
                        ? Blocks.OBSIDIAN.defaultBlockState()
                        : Blocks.BLACKSTONE.defaultBlockState();
            } else {
                subsurface = VolcanoField.chooseVolcanicSubsurface(x, floorY - depth, z, sample);
            }
            changed += setIfDifferent(level, pos, current, subsurface);
        }
        return changed;
    }

    /**
     * Example gully: stream strength 0.6 with lift above 0.36 of the height gives floor(0.30 * 21)
     * = 6, inside [1, 11], so paintY moves 6 blocks down.
     */
    private static int paintSlopeColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int surfaceY, int z,
                                        VolcanoField.VolcanoSpec spec, VolcanoField.VolcanoSample sample,
                                        boolean explicitVolcanicBiome) {
        int changed = 0;
        boolean lavaFissure = VolcanoField.shouldPlaceLavaFissureSource(x, z, spec, sample);
        boolean strongFissure = lavaFissure || sample.streamStrength() > 0.40;
        int paintY = surfaceY - 1;
        if (sample.streamStrength() > 0.34) {
            int gullyCut = Mth.clamp(Mth.floor((sample.streamStrength() - 0.30)
                    * (sample.terrainLiftBlocks() > spec.height() * 0.36 ? 21.0 : 13.0)), 1, lavaFissure ? 18 : 11);
            paintY = Math.max(level.getMinBuildHeight() + 7, paintY - gullyCut);
            // Clears from surfaceY - 1 down to paintY + 1, leaving paintY as the new top to paint.
            for (int y = surfaceY - 1; y > paintY; y--) {
                pos.set(x, y, z);
                BlockState current = level.getBlockState(pos);
                if (current.isAir() || current.getBlock() == Blocks.BEDROCK) continue;
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                changed++;
            }
        }

        pos.set(x, paintY, z);
        BlockState current = level.getBlockState(pos);
        // When the new top cannot be replaced, only the gully changes are returned.
        if (!AncientTerrainDamage.canReplaceTop(current)) return changed;
        // outerThin is 0 up to normalized distance 0.72 and reaches 1 at 1.06.
        double outerThin = Mth.clamp((sample.normalizedDistance() - 0.72) / 0.34, 0.0, 1.0);
        boolean mountainBody = sample.terrainLiftBlocks() >= spec.height() * 0.20
                || sample.normalizedDistance() <= 0.82;
        double fadeRoll = AncientTerrainDamage.hash01(x, z, 56731L);
        if (!mountainBody && !strongFissure) {
            // Fringe columns survive by lift: 30 blocks gives 12 / 42, about 0.29; 18 or less
            // clamps to 0.08, and 37.32 or more clamps to 0.46.
            double keepChance = Mth.clamp((sample.terrainLiftBlocks() - 18.0) / 42.0, 0.08, 0.46);
            if (fadeRoll > keepChance) return changed;
        }
        // The same fadeRoll is used again, so this thinning outside explicit biomes is tied to the
        // keep test above.
        if (!explicitVolcanicBiome && outerThin > 0.20 && fadeRoll < outerThin * 0.82 && !strongFissure) {
            return changed;
        }

        BlockState surface = lavaFissure ? Blocks.LAVA.defaultBlockState() : VolcanoField.chooseVolcanicSurface(x, paintY, z, spec, sample);
        changed += setIfDifferent(level, pos, current, surface);
        // Paint depth is 5 under a lava fissure, 3 for strong streams or rims, and otherwise 1, or
        // 2 when the hash exceeds 0.74.
        int paintDepth = lavaFissure ? 5 : (sample.streamStrength() > 0.48 || sample.rim()) ? 3 : 1 + (AncientTerrainDamage.hash01(x, z, 56767L) > 0.74 ? 1 : 0);
        for (int depth = 1; depth <= paintDepth; depth++) {
            pos.set(x, paintY - depth, z);
            BlockState below = level.getBlockState(pos);
            if (!AncientTerrainDamage.canReplaceTop(below)) break;
            BlockState subsurface = lavaFissure && depth == 1
                    ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : lavaFissure && depth == 2
                    ? Blocks.OBSIDIAN.defaultBlockState()
                    : VolcanoField.chooseVolcanicSubsurface(x, paintY - depth, z, sample);
            changed += setIfDifferent(level, pos, below, subsurface);
        }
        return changed;
    }

    private static int placeSparseVent(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int surfaceY, int z,
                                       VolcanoField.VolcanoSpec spec, VolcanoField.VolcanoSample sample) {
        double chance = sample.crater()
                ? 0.30
                : sample.streamStrength() > 0.70 ? 0.24 : sample.streamStrength() > 0.44 ? 0.17 : 0.10;
        // The anchor seed mixes in the volcano cell, so neighbouring volcanoes choose different
        // vent spots; the chance grows with stream strength.
        if (!VolcanoField.isSparseAnchor(x, z, sample.crater() ? 5 : 7,
                56821L + spec.cellX() * 37L - spec.cellZ() * 17L, chance)) {
            return 0;
        }

        int changed = 0;
        pos.set(x, surfaceY - 1, z);
        BlockState ground = level.getBlockState(pos);
        // When the ground below the surface cannot be replaced, no vent is placed at all.
        if (!AncientTerrainDamage.canReplaceTop(ground)) return 0;

        double groundRoll = AncientTerrainDamage.hash01(x, z, 56873L);
        // Ground is chosen by hash bands: above 0.58 magma, above 0.28 smooth basalt, and
        // blackstone otherwise.
        BlockState ventGround = sample.crater() && groundRoll > 0.90
                ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                : groundRoll > 0.58
                ? Blocks.MAGMA_BLOCK.defaultBlockState()
                : groundRoll > 0.28
                ? Blocks.SMOOTH_BASALT.defaultBlockState()
                : Blocks.BLACKSTONE.defaultBlockState();
        changed += setIfDifferent(level, pos, ground, ventGround);

        int height = sample.crater() ? 1 + Mth.floor(AncientTerrainDamage.hash01(x, z, 56903L) * 3.0) : 1;
        // The vent is stacked upward from surfaceY and stops at the first non-air block, so it
        // never overwrites terrain.
        for (int dy = 0; dy < height; dy++) {
            pos.set(x, surfaceY + dy, z);
            if (!level.getBlockState(pos).isAir()) break;
            // Only the bottom vent block can become magma, when its hash exceeds 0.68; every other
            // block is vertical polished basalt.
            BlockState vent = (dy == 0 && AncientTerrainDamage.hash01(x, z, 56937L) > 0.68)
                    ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : Blocks.POLISHED_BASALT.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.Y);
            changed += setIfDifferent(level, pos, vent);
        }
        return changed;
    }

    private static int placeSparseBasaltColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int surfaceY, int z,
                                               VolcanoField.VolcanoSpec spec, VolcanoField.VolcanoSample sample) {
        if (!VolcanoField.isSparseAnchor(x, z, 11,
                57011L + spec.cellX() * 47L + spec.cellZ() * 53L, 0.16)) {
            return 0;
        }
        int changed = 0;
        // Column height is 2 to 6 blocks, taken from a positional hash.
        int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x, z, 57037L) * 5.0);
        for (int dy = 0; dy < height; dy++) {
            pos.set(x, surfaceY + dy, z);
            if (!level.getBlockState(pos).isAir()) break;
            BlockState column = chooseRimColumnBlock(x, z, dy, height, sample);
            changed += setIfDifferent(level, pos, column);
        }
        return changed;
    }

    /**
     * The collar band runs from 2 blocks inside the pool radius to 12 blocks outside it.
     */
    private static boolean isLavaPoolCollar(int lavaPoolRadius, VolcanoField.VolcanoSample sample) {
        return sample.distance() > lavaPoolRadius - 2.0
                && sample.distance() <= lavaPoolRadius + 12.0;
    }

    private static int lavaCollarRise(int lavaPoolRadius, VolcanoField.VolcanoSample sample) {
        // The rise grows from 0 at the pool edge to 2 at 12 blocks out. Example: 6 blocks out
        // gives edgeT 0.5 and floor(0.5 * 2) = 1; strong streams lower it by one, but not below 0.
        double edgeT = Mth.clamp((sample.distance() - lavaPoolRadius) / 12.0, 0.0, 1.0);
        int rise = Mth.floor(smoothstep(edgeT) * 2.0);
        return sample.streamStrength() > 0.42 ? Math.max(0, rise - 1) : rise;
    }

    private static BlockState chooseRimColumnBlock(int x, int z, int dy, int height, VolcanoField.VolcanoSample sample) {
        // The coordinates are offset by dy, so each level of the column rolls its own value.
        double roll = AncientTerrainDamage.hash01(x + dy * 13, z - dy * 17, 57071L);
        if (dy == 0 && roll > 0.78) return Blocks.BLACKSTONE.defaultBlockState();
        if (dy == height - 1 && sample.streamStrength() > 0.24 && roll > 0.86) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (roll > 0.62) {
            return Blocks.POLISHED_BASALT.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.Y);
        }
        if (roll > 0.34) {
            return Blocks.BASALT.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.Y);
        }
        return Blocks.SMOOTH_BASALT.defaultBlockState();
    }

    private static int setIfReplaceable(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        BlockState current = level.getBlockState(pos);
        // Bedrock and barrier blocks are never overwritten.
        if (current.getBlock() == Blocks.BEDROCK || current.getBlock() == Blocks.BARRIER) return 0;
        return setIfDifferent(level, pos, current, state);
    }

    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        return setIfDifferent(level, pos, level.getBlockState(pos), state);
    }

    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos,
                                      BlockState current, BlockState state) {
        // Only the block type is compared, so a block of the same type with different properties
        // is left as it is and counts as no change.
        if (current.is(state.getBlock())) return 0;
        level.setBlock(pos, state, 2);
        return 1;
    }

    /**
     * Cubic ease 3t² - 2t³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with a flat slope at both ends;
     * callers clamp t to [0, 1] first.
     */
    private static double smoothstep(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

}
