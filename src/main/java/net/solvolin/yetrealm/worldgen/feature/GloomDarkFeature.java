/*
 * Reworks the top of gloom-biome columns in one chunk into dark, sculk-touched ground with
 * scattered props. For each column that passes the shell, height, biome and replaceable-top
 * checks, it sets a new top block and may replace the block beneath with gloom stone. It then
 * places at most one prop in the air above, and some columns also get a short pillar capped with a
 * soul lantern. Two position hashes and the sculk-pocket test fix which columns qualify. The
 * RandomSource then decides each individual placement, and the diagnostics scope receives the
 * total number of changes.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class GloomDarkFeature extends Feature<NoneFeatureConfiguration> {
    public GloomDarkFeature(Codec<NoneFeatureConfiguration> codec) {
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
        if (!samples.mayContainGloomBiome()) {
            return false;
        }

        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(level, baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "gloom_dark");
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();

        try {
            boolean mayContainAbyss = samples.mayContainAbyss();
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = baseX + dx;
                    int z = baseZ + dz;
                    if (mayContainAbyss && samples.isAbyssShellRegion(x, z)) {
                        continue;
                    }

                    int surfaceTop = samples.surfaceHeight(x, z);
                    // Columns within five blocks of the build floor are skipped. The later step
                    // down reads surfaceTop - 2.
                    if (surfaceTop <= level.getMinBuildHeight() + 5) {
                        continue;
                    }

                    pos.set(x, surfaceTop - 1, z);
                    if (!AncientTerrainDamage.isGloomBiome(samples.surfaceBiome(x, z))) {
                        continue;
                    }

                    BlockState topState = level.getBlockState(pos);

                    if (!AncientTerrainDamage.canReplaceTop(topState)) {
                        continue;
                    }

                    // Seeds 12047 and 12089 give two independent values in each column. roll
                    // drives bones, soul fire and pillars, while deepDarkAccent drives the sculk
                    // and deepslate props.
                    double roll = AncientTerrainDamage.hash01(x, z, 12047L);
                    double deepDarkAccent = AncientTerrainDamage.hash01(x, z, 12089L);
                    boolean sculkPocket = AncientTerrainDamage.shouldPlaceSculkPocket(x, z);
                    // Sculk is forced only inside a pocket, with accent above 0.84 and a 42% roll.
                    // Otherwise the surface comes from chooseGloomSurface.
                    boolean forceSculkTop = sculkPocket && deepDarkAccent > 0.84D && random.nextFloat() < 0.42F;
                    BlockState gloomSurface = forceSculkTop ? Blocks.SCULK.defaultBlockState() : AncientTerrainDamage.chooseGloomSurface(random);
                    if (!topState.equals(gloomSurface)) {
                        level.setBlock(pos, gloomSurface, 2);
                        changed++;
                    }

                    // pos now points at surfaceTop - 2, just under the new top.
                    pos.move(0, -1, 0);
                    BlockState subState = level.getBlockState(pos);
                    // The replaceable check is repeated at this depth. A replaceable block here is
                    // always swapped when accent is above 0.72, and otherwise with a 46% chance.
                    if (AncientTerrainDamage.canReplaceTop(subState) && (random.nextFloat() < 0.46F || deepDarkAccent > 0.72D)) {
                        BlockState gloomStone = AncientTerrainDamage.chooseGloomStone(random);
                        if (!subState.equals(gloomStone)) {
                            level.setBlock(pos, gloomStone, 2);
                            changed++;
                        }
                    }

                    above.set(x, surfaceTop, z);
                    boolean aboveEmpty = level.getBlockState(above).isAir();
                    if (aboveEmpty && sculkPocket && random.nextFloat() < 0.22F) {
                        // The vein is attached by its downward face to the block below. Clearing
                        // aboveEmpty stops a second prop from being placed in the same cell.
                        level.setBlock(above, Blocks.SCULK_VEIN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true), 2);
                        changed++;
                        aboveEmpty = false;
                    }

                    // The first branch whose threshold and roll both pass wins, and a failed roll
                    // falls through to the next. For example, a pocket column with accent 0.98
                    // tries a shrieker at 10%, then a catalyst at 12%, then a sensor at 18%, then
                    // the roll-based props, and finally deepslate at 8%.
                    if (aboveEmpty) {
                        if (sculkPocket && deepDarkAccent > 0.97D && random.nextFloat() < 0.10F) {
                            level.setBlock(above, Blocks.SCULK_SHRIEKER.defaultBlockState(), 2);
                            changed++;
                        } else if (sculkPocket && deepDarkAccent > 0.94D && random.nextFloat() < 0.12F) {
                            level.setBlock(above, Blocks.SCULK_CATALYST.defaultBlockState(), 2);
                            changed++;
                        } else if (sculkPocket && deepDarkAccent > 0.88D && random.nextFloat() < 0.18F) {
                            level.setBlock(above, Blocks.SCULK_SENSOR.defaultBlockState(), 2);
                            changed++;
                        } else if (roll > 0.88D && random.nextFloat() < 0.10F) {
                            level.setBlock(above, Blocks.BONE_BLOCK.defaultBlockState(), 2);
                            changed++;
                        } else if (roll < 0.08D && random.nextFloat() < 0.10F) {
                            level.setBlock(above, Blocks.SOUL_FIRE.defaultBlockState(), 2);
                            changed++;
                        } else if (deepDarkAccent > 0.78D && random.nextFloat() < 0.08F) {
                            level.setBlock(above, random.nextFloat() < 0.5F
                                            ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                                            : Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState(),
                                    2);
                            changed++;
                        }
                    }

                    // A roll between 0.76 and 0.84 rules out the bone and soul fire props but not
                    // the sculk or deepslate ones. The pillar is 2 to 5 blocks tall.
                    if (roll > 0.76D && roll < 0.84D) {
                        int height = 2 + random.nextInt(4);
                        for (int i = 0; i < height; i++) {
                            pos.set(x, surfaceTop + i, z);
                            // The bottom block is written without checking, so it replaces any
                            // prop just placed at surfaceTop. Higher blocks go in only where the
                            // current state can be replaced, and the last slot is the soul
                            // lantern.
                            if (i == 0 || level.getBlockState(pos).canBeReplaced()) {
                                level.setBlock(pos, i == height - 1 ? Blocks.SOUL_LANTERN.defaultBlockState() : AncientTerrainDamage.chooseGloomStone(random), 2);
                                changed++;
                            }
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
