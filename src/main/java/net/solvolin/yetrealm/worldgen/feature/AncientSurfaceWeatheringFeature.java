/*
 * Rewrites the ground of one 16x16 chunk, column by column, in biomes carrying the
 * ancient_surface_decor_biomes tag. It uses each column's war, scorch and wetness field values to
 * pick a wetland, scorched or ashen top block, sometimes replaces the block beneath, then tries to
 * add one decoration above. place snaps the origin to the chunk corner and leaves the whole chunk
 * alone when the sample context rules out any tagged surface biome. The column loop runs inside a
 * diagnostics scope that is finished with the change count even on failure. A plant accent is
 * tried first, and wall or fire residue only where no plant went in.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AncientSurfaceWeatheringFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Gates both the chunk-wide early exit and the per-column biome test; columns whose sampled
     * surface biome lacks this tag are never touched.
     */
    private static final TagKey<Biome> SURFACE_DECOR_BIOMES = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_surface_decor_biomes")
    );
    /**
     * The plant chance builds up as 0.06 base, plus 0.04 on bonus ground, plus 0.02 in the mid-war
     * band, and is capped at 0.12, which equals all three added together.
     */
    private static final double WASTELAND_PLANT_BASE_CHANCE = 0.060D;
    private static final double WASTELAND_PLANT_GROUND_BONUS = 0.040D;
    private static final double WASTELAND_PLANT_BATTLEFIELD_BONUS = 0.020D;
    private static final double WASTELAND_PLANT_MAX_CHANCE = 0.120D;

    public AncientSurfaceWeatheringFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Clearing the low four bits snaps to the chunk's minimum corner, negatives included: x =
        // 37 becomes 32, x = -5 becomes -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        int changed = 0;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // Cheap chunk-wide rejection that runs before any diagnostics scope is opened; it returns
        // false with nothing written.
        if (!sampleContext.mayContainSurfaceBiome(SURFACE_DECOR_BIOMES)) {
            return false;
        }
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_surface_weathering"
        );
        // These mutable positions are reused for all 256 columns; decorPos is shared by both decor
        // helpers, and each helper sets it before reading.
        BlockPos.MutableBlockPos surfacePos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos belowPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos decorPos = new BlockPos.MutableBlockPos();
        AncientTerrainDamage.SurfaceFieldChunkSamples surfaceFields = AncientTerrainDamage.surfaceFieldChunkSamples(baseX, baseZ);

        try {
            // Read once so the per-column abyss shell test only runs in chunks that may contain
            // abyss.
            boolean mayContainAbyss = sampleContext.mayContainAbyss();

            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = baseX + dx;
                    int z = baseZ + dz;
                    double war = surfaceFields.warAt(x, z);
                    double scorch = surfaceFields.scorchAt(x, z);
                    double wet = surfaceFields.wetnessAt(x, z);
                    // A column with all three fields at or under these thresholds would reach the
                    // final else branch anyway, so skipping here saves the height and block
                    // lookups; abyss shell columns are never weathered.
                    if ((wet <= 0.16D && war <= 0.28D && scorch <= 0.18D)
                            || (mayContainAbyss && sampleContext.isAbyssShellRegion(x, z))) {
                        continue;
                    }

                    // y is used as the first position above the ground: the top block sits at y-1,
                    // the subsurface at y-2 and any decoration at y.
                    int y = sampleContext.surfaceHeight(x, z);
                    // Keeps the y-2 subsurface write clear of the bottom of the level.
                    if (y <= level.getMinBuildHeight() + 3) {
                        continue;
                    }

                    surfacePos.set(x, y - 1, z);
                    if (!isAncientSurfaceDecorBiome(sampleContext, x, z)) {
                        continue;
                    }

                    BlockState top = level.getBlockState(surfacePos);
                    if (!AncientTerrainDamage.canReplaceTop(top)) {
                        continue;
                    }

                    // Branch order decides ties. Low wet ground (y ≤ 66, wet > 0.16) gets wetland
                    // floor 68% of the time, or ashen soil otherwise, whatever its war value.
                    // Heavy war gets a scorched surface. Milder damage gets ashen soil 60% of the
                    // time, or a position-based block. Example: wet 0.3, war 0.2, scorch 0.1 at y
                    // 80 matches no branch and is skipped.
                    BlockState surface;
                    if (y <= 66 && wet > 0.16D) {
                        surface = random.nextFloat() < 0.68F ? AncientTerrainDamage.chooseWetlandFloor(random) : AncientTerrainDamage.chooseAshenSoil(random);
                    } else if (war > 0.60D || (war > 0.36D && scorch > 0.14D)) {
                        surface = AncientTerrainDamage.chooseScorchedSurface(random);
                    } else if (war > 0.28D || scorch > 0.18D) {
                        surface = random.nextFloat() < 0.60F ? AncientTerrainDamage.chooseAshenSoil(random) : AncientTerrainDamage.chooseSurfaceBlock(x, z, random);
                    } else {
                        continue;
                    }

                    // A change is counted only when the state really differs, so ground that
                    // already matches does not mark the chunk changed.
                    if (!top.equals(surface)) {
                        level.setBlock(surfacePos, surface, Block.UPDATE_CLIENTS);
                        changed++;
                    }

                    // The block below is rewritten with an 82% chance, but only when it is
                    // replaceable too; setBlockIfDifferent avoids counting identical states.
                    belowPos.set(x, y - 2, z);
                    BlockState sub = level.getBlockState(belowPos);
                    if (AncientTerrainDamage.canReplaceTop(sub) && random.nextFloat() < 0.82F
                            && setBlockIfDifferent(level, belowPos, sub, AncientTerrainDamage.chooseSubsurfaceBlock(x, z, random))) {
                        changed++;
                    }

                    // The plant test receives the chosen surface state, not what the level held
                    // before, so the bonus and exclusion checks see the new ground.
                    int decorChanges = tryPlaceWastelandPlantAccent(
                            level,
                            random,
                            decorPos,
                            x,
                            y,
                            z,
                            surface,
                            war,
                            scorch,
                            wet
                    );
                    changed += decorChanges;
                    // Residue is only tried when no plant was placed, so each column gains at most
                    // one decoration.
                    if (decorChanges == 0) {
                        changed += tryPlaceWastelandResidueDecor(level, random, decorPos, x, y, z, war, scorch);
                    }
                }
            }
        } finally {
            // Runs even if generation throws, reporting whatever count was reached.
            diagnostics.finish(changed);
        }

        return changed > 0;
    }

    private static boolean isAncientSurfaceDecorBiome(AncientTerrainDamage.ChunkSampleContext sampleContext, int x, int z) {
        return sampleContext.surfaceBiome(x, z).is(SURFACE_DECOR_BIOMES);
    }

    /**
     * Writes only when state differs from current and reports whether it wrote; current must be
     * the state already read at pos.
     */
    private static boolean setBlockIfDifferent(
            WorldGenLevel level,
            BlockPos.MutableBlockPos pos,
            BlockState current,
            BlockState state
    ) {
        if (current.equals(state)) {
            return false;
        }

        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Returns 1 after placing a dead bush (75%) or mangrove roots (25%) at y, falling back to the
     * other when the first cannot survive there, else 0. Columns with wet above 0.12 or an extreme
     * scorched top are skipped first. Example: coarse dirt with war 0.4 and scorch 0.3 reaches the
     * full 0.12 chance.
     */
    private static int tryPlaceWastelandPlantAccent(WorldGenLevel level,
                                                    RandomSource random,
                                                    BlockPos.MutableBlockPos decorPos,
                                                    int x,
                                                    int y,
                                                    int z,
                                                    BlockState surface,
                                                    double war,
                                                    double scorch,
                                                    double wet) {
        if (wet > 0.12D || isExtremeScorchedSurface(surface)) {
            return 0;
        }

        decorPos.set(x, y, z);
        BlockState decorState = level.getBlockState(decorPos);
        // The target must be air or replaceable and hold no fluid, so plants never overwrite solid
        // blocks or sit in water.
        if ((!decorState.isAir() && !decorState.canBeReplaced()) || !decorState.getFluidState().isEmpty()) {
            return 0;
        }

        double chance = WASTELAND_PLANT_BASE_CHANCE;
        if (supportsWastelandPlantBonus(surface)) {
            chance += WASTELAND_PLANT_GROUND_BONUS;
        }
        // The battlefield bonus applies only to the mid-war band, and not where scorch is above
        // 0.42.
        if (war >= 0.28D && war <= 0.60D && scorch <= 0.42D) {
            chance += WASTELAND_PLANT_BATTLEFIELD_BONUS;
        }
        // nextDouble is in [0,1), so a capped chance of 0.10 (coarse dirt outside the war band)
        // passes about one time in ten.
        if (random.nextDouble() >= Math.min(WASTELAND_PLANT_MAX_CHANCE, chance)) {
            return 0;
        }

        boolean preferDeadBush = random.nextFloat() < 0.75F;
        BlockState primary = preferDeadBush ? Blocks.DEAD_BUSH.defaultBlockState() : Blocks.MANGROVE_ROOTS.defaultBlockState();
        BlockState secondary = preferDeadBush ? Blocks.MANGROVE_ROOTS.defaultBlockState() : Blocks.DEAD_BUSH.defaultBlockState();

        // Survival is checked against the level, which by now holds the surface just written at
        // y-1.
        if (primary.canSurvive(level, decorPos)) {
            level.setBlock(decorPos, primary, Block.UPDATE_CLIENTS);
            return 1;
        }

        if (secondary.canSurvive(level, decorPos)) {
            level.setBlock(decorPos, secondary, Block.UPDATE_CLIENTS);
            return 1;
        }

        return 0;
    }

    /**
     * Needs an empty block at y, then tries a wall (8%, only when scorch > 0.28) before fire (4%,
     * only when war > 0.44). The short-circuits mean a roll is drawn only when its threshold
     * holds. Each kind is split evenly between blackstone and cobblestone walls, or plain and soul
     * fire.
     */
    private static int tryPlaceWastelandResidueDecor(WorldGenLevel level,
                                                     RandomSource random,
                                                     BlockPos.MutableBlockPos decorPos,
                                                     int x,
                                                     int y,
                                                     int z,
                                                     double war,
                                                     double scorch) {
        decorPos.set(x, y, z);
        if (!level.isEmptyBlock(decorPos)) {
            return 0;
        }

        if (scorch > 0.28D && random.nextFloat() < 0.08F) {
            level.setBlock(
                    decorPos,
                    random.nextFloat() < 0.5F ? Blocks.BLACKSTONE_WALL.defaultBlockState() : Blocks.COBBLESTONE_WALL.defaultBlockState(),
                    Block.UPDATE_CLIENTS
            );
            return 1;
        }

        if (war > 0.44D && random.nextFloat() < 0.04F) {
            level.setBlock(
                    decorPos,
                    random.nextFloat() < 0.5F ? Blocks.FIRE.defaultBlockState() : Blocks.SOUL_FIRE.defaultBlockState(),
                    Block.UPDATE_CLIENTS
            );
            return 1;
        }

        return 0;
    }

    /**
     * Ground types that add the 0.04 plant bonus.
     */
    private static boolean supportsWastelandPlantBonus(BlockState surface) {
        return surface.is(Blocks.COARSE_DIRT)
                || surface.is(Blocks.PACKED_MUD)
                || surface.is(Blocks.GRAY_TERRACOTTA)
                || surface.is(Blocks.LIGHT_GRAY_TERRACOTTA);
    }

    /**
     * Top blocks on which no plant accent is attempted at all.
     */
    private static boolean isExtremeScorchedSurface(BlockState surface) {
        return surface.is(Blocks.BLACKSTONE)
                || surface.is(Blocks.BASALT)
                || surface.is(Blocks.DEEPSLATE)
                || surface.is(Blocks.OBSIDIAN);
    }
}
