package net.solvolin.yetrealm.worldgen.feature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places abyss ecology pockets. Each pocket shapes its floor first, then places signature plants,
 * then coral gardens and support growth, then fills the remaining columns.
 */
public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * One coral family for a whole pocket, so every garden in a pocket matches.
     */
    private record CoralPalette(Block coralBlock, Block coral, Block fan, Block wallFan) {
    }

    /**
     * One sampled interior column. distance is from the pocket centre. anemoneY is the cavity
     * floor when there is a cavity, otherwise the same as surfaceY.
     */
    private record PocketCellSample(int x, int z, double distance, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int surfaceY, int anemoneY) {
    }

    // One anchor column per pocket cell, at a hashed offset inside the cell.
    private static boolean isEcologyPocketAnchor(AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail, int x, int z) {
        int cellSize = ecologyPocketCellSize(detail);
        int cellX = Math.floorDiv(x - site.centerX(), cellSize);
        int cellZ = Math.floorDiv(z - site.centerZ(), cellSize);
        // floorDiv and floorMod keep cells aligned on both sides of the site centre. With cellSize
        // 8, x - centerX = -1 falls in cell -1 at local offset 7, not in cell 0.
        int offsetX = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 181 + cellX * 13, site.cellZ() * 181 - cellZ * 17, 19121L) * (double) cellSize);
        int offsetZ = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 191 + cellX * 17, site.cellZ() * 191 - cellZ * 13, 19157L) * (double) cellSize);
        return Math.floorMod(x - site.centerX(), cellSize) == offsetX && Math.floorMod(z - site.centerZ(), cellSize) == offsetZ;
    }

    private static void placeEcologyPocket(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerZ, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        // The radius stays between 4 and 6. A density of 0.7 gives 4 + floor(1.4) = 5.
        int radius = Mth.clamp(4 + Mth.floor(detail.ecologyPocketDensity() * 2.0), 4, 6);
        List<PocketCellSample> samples = collectEcologyPocketSamples(site, centerX, centerZ, radius, sampleContext, minY);
        // A pocket with fewer than 12 usable columns is dropped entirely, and no floor is changed.
        if (samples.size() < 12) {
            return;
        } else {
            // Both flags can be true at once. A tie favours lanterns, and anemones get a 0.08
            // allowance against lanterns.
            boolean lanternDominant = detail.lanternDensity() + (detail.terraceZone() ? 0.16 : 0.0) + (detail.ridgeZone() ? 0.08 : 0.0) >= detail.anemoneDensity() + (detail.hasCavity() ? 0.14 : 0.0) + (detail.ruinZone() ? 0.1 : 0.0);
            boolean anemoneDominant = detail.anemoneDensity() + (detail.hasCavity() ? 0.16 : 0.0) + (detail.ruinZone() ? 0.1 : 0.0) >= detail.lanternDensity() - 0.08;
            // Dominant example: densities 0.5 + 0.6 give 28 + floor(13.2) = 41 before scaling.
            int lanternTarget = scalePlantTarget(lanternDominant ? Mth.clamp(28 + Mth.floor((detail.ecologyPocketDensity() + detail.lanternDensity()) * 12.0), 28, 56) : Mth.clamp(12 + Mth.floor((detail.lanternDensity() + detail.softSubstrateDensity()) * 10.0), 12, 28), centerX, detail.terrainTopY(), centerZ, 19321L);
            int anemoneTarget = scalePlantTarget(anemoneDominant ? Mth.clamp(30 + Mth.floor((detail.ecologyPocketDensity() + detail.anemoneDensity()) * 12.0), 30, 60) : Mth.clamp(14 + Mth.floor((detail.anemoneDensity() + detail.softSubstrateDensity()) * 10.0), 14, 30), centerX, detail.terrainTopY(), centerZ, 19331L);
            int supportTarget = scalePlantTarget(Mth.clamp(18 + Mth.floor((detail.softSubstrateDensity() + detail.seagrassDensity() + detail.kelpDensity()) * 12.0), 18, 42), centerX, detail.terrainTopY(), centerZ, 19341L);
            int coralAnchorTarget = detail.coralGardenZone() ? Mth.clamp(2 + Mth.floor((detail.coralDensity() + detail.ecologyPocketDensity()) * 2.5), 2, 5) : 0;
            coralAnchorTarget *= 1;
            int cellSize = ecologyPocketCellSize(detail);
            // The palette is keyed by the pocket's cell, so all gardens in this pocket share it.
            CoralPalette palette = selectCoralPalette(site, Math.floorDiv(centerX - site.centerX(), cellSize), Math.floorDiv(centerZ - site.centerZ(), cellSize));

            // All floors are shaped before any plant goes in, so the later passes see the finished
            // substrate.
            for (PocketCellSample sample : samples) {
                prepareEcologyPocket(level, pos, sample, radius, detail.ecologyPocketDensity());
            }

            int lanternPlaced = 0;
            int anemonePlaced = 0;

            // Signature plants, from the centre outwards.
            for (PocketCellSample sample : samples) {
                // Columns are kept out to about radius + 1.5, so edgeT can exceed 1.
                double edgeT = sample.distance() / (double) Math.max(1.0, radius);
                int protectY = Math.min(sample.surfaceY(), sample.anemoneY());
                // The outermost rim is left to the rim-inward pass below.
                if (!(edgeT > 0.96) && !isNearProtectedDecor(level, pos, sample.x(), protectY, sample.z(), 1) && passesPlantDensityGate(sample.x(), protectY, sample.z(), 19351L)) {
                    // Sheltered columns never take the primary lantern branch. Their anemones grow
                    // from the cavity floor instead.
                    boolean sheltered = sample.detail().hasCavity() || sample.detail().ruinZone() || sample.column().shelf() && !sample.detail().ridgeZone();
                    double roll = AncientTerrainDamage.hash01(sample.x() * 197 + site.cellX() * 29, sample.z() * 197 - site.cellZ() * 31, 19193L);
                    // Counters and rolls are checked before tryPlaceWaterPlant, so no block is
                    // placed once a target is met.
                    if (lanternPlaced < lanternTarget
                            && !sheltered
                            && edgeT < 0.94
                            && (lanternDominant || sample.detail().lanternDensity() >= sample.detail().anemoneDensity() - 0.08)
                            && roll < 0.96 - sample.detail().lanternDensity() * 0.34 - detail.ecologyPocketDensity() * 0.22
                            && !hasNearbyLivingCoral(level, pos, sample.x(), sample.surfaceY(), sample.z(), 1)
                            && tryPlaceWaterPlant(level, pos, sample.x(), sample.surfaceY(), sample.z(), ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
                        lanternPlaced++;
                    } else {
                        int anemoneBaseY = sheltered ? sample.anemoneY() : sample.surfaceY();
                        if (!(anemonePlaced >= anemoneTarget)
                                && !(edgeT >= 0.94)
                                && (sheltered || anemoneDominant || sample.detail().anemoneDensity() >= sample.detail().lanternDensity() - 0.04)
                                && roll < 0.98 - sample.detail().anemoneDensity() * 0.34 - detail.ecologyPocketDensity() * 0.22
                                && !hasNearbyLivingCoral(level, pos, sample.x(), anemoneBaseY, sample.z(), 1)
                                && tryPlaceWaterPlant(level, pos, sample.x(), anemoneBaseY, sample.z(), ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
                            anemonePlaced++;
                        } else if (lanternPlaced < lanternTarget
                                && sample.detail().lanternDensity() > 0.62
                                && edgeT < 0.84
                                && roll < 0.26
                                && tryPlaceWaterPlant(level, pos, sample.x(), sample.surfaceY(), sample.z(), ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
                            lanternPlaced++;
                        }
                    }
                }
            }

            int supportPlaced = 0;
            int coralAnchorsPlaced = 0;

            // Coral gardens and support growth, from the rim inwards.
            for (int i = samples.size() - 1; i >= 0 && (supportPlaced < supportTarget || coralAnchorsPlaced < coralAnchorTarget); i--) {
                PocketCellSample sample = samples.get(i);
                double edgeT = sample.distance() / (double) Math.max(1.0, radius);
                int protectY = Math.min(sample.surfaceY(), sample.anemoneY());
                if (!isNearProtectedDecor(level, pos, sample.x(), protectY, sample.z(), 1)) {
                    // edgeBand peaks at 1 when edgeT is 0.74 and falls to 0 at 0.42 and 1.06. At
                    // edgeT 0.9 it is 1 - 0.16/0.32 = 0.5.
                    double edgeBand = Mth.clamp(1.0 - Math.abs(edgeT - 0.74) / 0.32, 0.0, 1.0);
                    // edgeBand > 0.45 limits gardens to edgeT between about 0.56 and 0.92.
                    if (coralAnchorsPlaced < coralAnchorTarget && edgeBand > 0.45 && placeCoralGarden(level, pos, sample.x(), sample.z(), sample.surfaceY(), site, sample.detail(), minY, palette, edgeBand)) {
                        coralAnchorsPlaced++;
                    } else if (passesPlantDensityGate(sample.x(), protectY, sample.z(), 19361L) && !(supportPlaced >= supportTarget) && !(edgeT < 0.32)) {
                        int supportY = !anemoneDominant && !sample.detail().hasCavity() ? sample.surfaceY() : sample.anemoneY();
                        if (tryPlaceEcologySupport(level, pos, sample.x(), supportY, sample.z(), sample.detail(), minY, true)) {
                            supportPlaced++;
                        }
                    }
                }
            }

            // Fill pass for the remaining columns.
            for (PocketCellSample sample : samples) {
                double edgeT = sample.distance() / (double) Math.max(1.0, radius);
                int protectY = Math.min(sample.surfaceY(), sample.anemoneY());
                if (!(edgeT > 0.94) && !isNearProtectedDecor(level, pos, sample.x(), protectY, sample.z(), 1) && passesPlantDensityGate(sample.x(), protectY, sample.z(), 19371L)) {
                    int fillY = chooseEcologyPlantY(sample.detail(), minY, sample.detail().hasCavity() || sample.detail().anemoneDensity() > sample.detail().lanternDensity() - 0.08);
                    double roll = AncientTerrainDamage.hash01(sample.x() * 241 + site.cellX() * 17, sample.z() * 241 - site.cellZ() * 19, 19289L);
                    // Support growth goes in only when both the lantern and the anemone attempt
                    // were skipped or failed. Short-circuiting means a placement is tried only
                    // after its roll and density checks pass.
                    if ((roll >= 0.28 || sample.detail().hasCavity() || !(sample.detail().lanternDensity() > 0.6) || !tryPlaceWaterPlant(level, pos, sample.x(), sample.surfaceY(), sample.z(), ModBlocks.ABYSS_LANTERN_FROND.get(), true)) && (!(roll < 0.46) || !(sample.detail().anemoneDensity() > 0.56) || !tryPlaceWaterPlant(level, pos, sample.x(), fillY, sample.z(), ModBlocks.TIDEBLESSING_ANEMONE.get(), true))) {
                        tryPlaceEcologySupport(level, pos, sample.x(), fillY, sample.z(), sample.detail(), minY, true);
                    }
                }
            }
        }
    }

    private static List<PocketCellSample> collectEcologyPocketSamples(AncientTerrainDamage.AbyssSite site, int centerX, int centerZ, int radius, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        List<PocketCellSample> samples = new ArrayList<>();

        // The scan reaches one block past radius because the noisy rim can extend to radius + 1.5.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double distance = Math.sqrt((double) (dx * dx + dz * dz));
                double noise = AncientTerrainDamage.hash01(centerX * 223 + dx * 11, centerZ * 223 - dz * 13, 19277L);
                // For noise between 0 and 1, the cutoff ranges from radius - 0.15 to radius + 1.5,
                // which gives an uneven rim.
                double allowedRadius = (double) radius - 0.15 + noise * 1.65;
                if (!(distance > allowedRadius)) {
                    int worldX = centerX + dx;
                    int worldZ = centerZ + dz;
                    AncientTerrainDamage.AbyssColumn column = sampleContext.abyssColumn(site, worldX, worldZ);
                    if (column.zone() == AncientTerrainDamage.AbyssZone.INTERIOR) {
                        AncientTerrainDamage.AbyssDetailSample detail = sampleContext.sampleAbyssDetail(site, worldX, worldZ, column);
                        // A column is kept if any one of these signals is strong enough.
                        if (detail.ecologyPocketZone()
                                || !(detail.ecologyPocketDensity() < 0.24)
                                || !(detail.floraDensity() < 0.52)
                                || !(detail.softSubstrateDensity() < 0.34)) {
                            int surfaceY = detail.terrainTopY() + 1;
                            // Only surfaces above minY + 1 and below 61 are used.
                            if (!(surfaceY <= minY + 1) && !(surfaceY >= 61)) {
                                // The cavity planting level is kept between minY + 2 and 59.
                                int anemoneY = detail.hasCavity() ? Mth.clamp(detail.cavityBottomY() + 1, minY + 2, 59) : surfaceY;
                                samples.add(new PocketCellSample(worldX, worldZ, distance, column, detail, surfaceY, anemoneY));
                            }
                        }
                    }
                }
            }
        }

        // List.sort is stable, so columns at equal distance keep their scan order and output stays
        // deterministic.
        samples.sort(Comparator.comparingDouble(PocketCellSample::distance));
        return samples;
    }

    private static void prepareEcologyPocket(WorldGenLevel level, BlockPos.MutableBlockPos pos, PocketCellSample sample, int radius, double pocketDensity) {
        double edgeT = sample.distance() / (double) Math.max(1.0, radius);
        double softness = Mth.clamp(sample.detail().softSubstrateDensity() * (1.0 - edgeT * 0.42) + pocketDensity * 0.22, 0.0, 1.0);
        if (!(softness < 0.22)) {
            // Anemone-leaning cavities are shaped at the cavity floor, and all other columns at
            // the surface.
            int floorY = sample.detail().hasCavity() && sample.detail().anemoneDensity() >= sample.detail().lanternDensity() - 0.04 ? sample.anemoneY() - 1 : sample.surfaceY() - 1;
            if (!isNearProtectedDecor(level, pos, sample.x(), floorY + 1, sample.z(), 1)) {
                prepareEcologyBase(level, pos, sample.x(), floorY + 1, sample.z(), softness);
            }
        }
    }

    private static void prepareEcologyBase(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int plantY, int z, double softness) {
        // This repeats the caller's 0.22 cutoff. Above 0.4 softness a second layer is laid beneath
        // the top block.
        if (!(softness < 0.22)) {
            int supportY = plantY - 1;
            setEcologySubstrate(level, pos, x, supportY, z, AncientTerrainDamage.chooseAbyssEcologyTopBlock(x, supportY, z, softness));
            if (softness > 0.4) {
                setEcologySubstrate(level, pos, x, supportY - 1, z, AncientTerrainDamage.chooseAbyssEcologySubsurfaceBlock(x, supportY - 1, z, softness));
            }
        }
    }

    private static void setEcologySubstrate(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        // Writes are limited to above the level's minimum build height + 1 and below 61.
        if (!(y <= level.getMinBuildHeight() + 1) && !(y >= 61)) {
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            if (!canPrepareEcologyFloor(current)) {
                return;
            }
            // Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(pos, state, 2);
        } else {
            return;
        }
    }

    private static boolean canPrepareEcologyFloor(BlockState state) {
        // Only solid, dry, undecorated, non-preserved blocks are replaced, so water, plants and
        // listed structure blocks stay as they are.
        return state.blocksMotion()
                && !state.isAir()
                && !state.getFluidState().is(FluidTags.WATER)
                && !AncientTerrainDamage.isAquaticDecoration(state)
                && !isPreservedEcologyFloorState(state);
    }

    /**
     * These blocks are never replaced by ecology substrate.
     */
    private static boolean isPreservedEcologyFloorState(BlockState state) {
        return state.is(Blocks.CHEST)
                || state.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.BONE_BLOCK)
                || state.is(Blocks.DEEPSLATE_BRICKS)
                || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)
                || state.is(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS);
    }

    private static boolean placeCoralGarden(WorldGenLevel level, BlockPos.MutableBlockPos pos, int anchorX, int anchorZ, int anchorY, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail, int minY, CoralPalette palette, double edgeBand) {
        // The sample column itself must be in both zones, even if the pocket's own detail allowed
        // gardens.
        if (detail.ecologyPocketZone() && detail.coralGardenZone()) {
            if (detail.coralDensity() < 0.32) {
                return false;
            } else if (edgeBand < 0.45) {
                return false;
            } else {
                // A fixed 6-block grid, independent of the pocket cell size. Only one hashed
                // column per 6x6 cell can anchor a garden, so most calls return false here.
                int cellSize = 6;
                int cellX = Math.floorDiv(anchorX - site.centerX(), cellSize);
                int cellZ = Math.floorDiv(anchorZ - site.centerZ(), cellSize);
                int offsetX = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 97 + cellX * 11, site.cellZ() * 97 - cellZ * 13, 18821L) * (double) cellSize);
                int offsetZ = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 101 + cellX * 17, site.cellZ() * 101 - cellZ * 19, 18857L) * (double) cellSize);
                if (Math.floorMod(anchorX - site.centerX(), cellSize) == offsetX && Math.floorMod(anchorZ - site.centerZ(), cellSize) == offsetZ) {
                    if (isNearProtectedDecor(level, pos, anchorX, anchorY, anchorZ, 1)) {
                        return false;
                    } else {
                        // The centre, four sides, four diagonals and four cells two blocks out: 13
                        // entries.
                        int[][] offsets = new int[][]{{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
                        // Coral density 0.4 and edgeBand 0.6 give 2 + floor(3.0) = 5, the maximum.
                        int coralTarget = Mth.clamp(2 + Mth.floor((detail.coralDensity() + edgeBand) * 3.0), 2, 5);
                        int vegetationTarget = scalePlantTarget(Mth.clamp(2 + Mth.floor((detail.seagrassDensity() + detail.kelpDensity()) * 3.5), 2, 6), anchorX, anchorY, anchorZ, 19381L);
                        int placedCoral = 0;
                        int placedVegetation = 0;
                        // Hashed start index so neighbouring gardens walk the offsets in different orders.
                        int orderSeed = Mth.floor(AncientTerrainDamage.hash01(anchorX * 109 + site.cellX() * 11, anchorZ * 109 - site.cellZ() * 13, 18883L) * (double) offsets.length);

                        for (int i = 0; i < offsets.length && (placedCoral < coralTarget || placedVegetation < vegetationTarget); i++) {
                            // The index wraps with modulo, so each offset is visited at most once
                            // per garden.
                            int[] offset = offsets[(orderSeed + i) % offsets.length];
                            int x = anchorX + offset[0];
                            int z = anchorZ + offset[1];
                            // Distances are 0, 1, about 1.41 or 2. Coral is limited to 1.8, so the
                            // two-block ring only gets vegetation. preferBlock covers the centre
                            // and the four sides.
                            double distance = Math.sqrt((double) (offset[0] * offset[0] + offset[1] * offset[1]));
                            if (isNearProtectedDecor(level, pos, x, anchorY, z, 1)) {
                                continue;
                            }

                            // The seed also varies with the loop index, so the same column rolls
                            // differently in different gardens.
                            double noise = AncientTerrainDamage.hash01(x * 127 + site.cellX() * 23, z * 127 - site.cellZ() * 17, 18911L + (long) i * 11L);
                            if (distance <= 1.8 && placedCoral < coralTarget && noise < detail.coralDensity() + edgeBand * 0.18) {
                                boolean preferBlock = distance <= 1.1;
                                if (tryPlaceCoralComposition(level, pos, x, anchorY, z, palette, preferBlock)) {
                                    placedCoral++;
                                    // A column that received coral is not also given vegetation.
                                    continue;
                                }
                            }

                            if (placedVegetation < vegetationTarget) {
                                if (noise < detail.kelpDensity() * 0.46 && tryPlaceKelp(level, pos, x, anchorY, z, detail.kelpDensity(), minY, true)) {
                                    placedVegetation++;
                                } else if (noise < detail.seagrassDensity() * 0.76 && tryPlaceSeagrassChoice(level, pos, x, anchorY, z, detail.seagrassDensity(), true)) {
                                    placedVegetation++;
                                } else if (noise < detail.seaPickleDensity() * 0.7 && tryPlaceSeaPickles(level, pos, x, anchorY, z, detail.seaPickleDensity(), true)) {
                                    placedVegetation++;
                                }
                            }
                        }

                        // Any placement at all counts as one garden anchor for the caller.
                        return placedCoral > 0 || placedVegetation > 0;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
}
