package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * World-generation feature for abyssal ocean decor. Every random choice comes from
 * AncientTerrainDamage.hash01 on coordinates and a fixed salt, so the same column always gets the
 * same result.
 */
public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {

    private static void placeAbyssStructureChest(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Direction facing, long seedSalt) {
        // Requiring y above the minimum build height keeps the floor block at y - 1 inside the
        // world.
        if (!canWriteToCurrentChunk(x, z) || y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return;
        }

        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (existing.is(Blocks.BEDROCK)
                || existing.is(Blocks.BARRIER)
                || existing.is(Blocks.CHEST)
                || existing.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get())) {
            return;
        }
        // A chest goes only into air, a replaceable block or water. Solid terrain is left
        // untouched.
        if (!existing.isAir() && !existing.canBeReplaced() && !level.getFluidState(pos).is(FluidTags.WATER)) {
            return;
        }

        // The floor is placed first. pos is then reset because placeRuinBlock receives the same
        // mutable pos.
        placeRuinBlock(level, pos, x, y - 1, z, chooseMicroRuinFloorBlock(x, y - 1, z));
        pos.set(x, y, z);
        // Callers pass different salts so that chests in the same column still get distinct loot
        // seeds.
        placeAbyssLootChest(level, pos, facing, abyssTreasureSeed(x, z) ^ seedSalt);
    }

    /**
     * The hash picks one of two mixing formulas. The long literals promote the products to long,
     * so the multiplication does not wrap at int range.
     */
    private static long abyssTreasureSeed(int x, int z) {
        return AncientTerrainDamage.hash01(x * 31, z * 31, 18391L) > 0.5
                ? x * 341873128712L + z
                : z * 132897987541L + x;
    }

    private static void placeTendrilGrowth(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        // With no densities and no flags the score is at most 0.28 from the hash alone. Outside
        // ecology pockets the other terms must add at least 0.36 to reach the 0.64 threshold.
        // Coral lowers the score, and lowers it three times as much in coral gardens.
        double anchorScore = detail.rubbleDensity() * 0.40D
                + detail.floraDensity() * 0.18D
                + detail.kelpDensity() * 0.12D
                + detail.ecologyPocketDensity() * 0.34D
                + (column.route() ? 0.12D : 0.0D)
                + (column.shelf() ? 0.10D : 0.0D)
                + (detail.crystalAnchor() ? 0.08D : 0.0D)
                + (detail.ecologyPocketZone() ? 0.18D : 0.0D)
                + AncientTerrainDamage.hash01(x * 73 + site.cellX() * 7, z * 73 - site.cellZ() * 11, 18613L) * 0.28D
                - detail.coralDensity() * (detail.coralGardenZone() ? 0.42D : 0.14D);
        // Dense coral gardens reject about 90% of columns no matter what the score is.
        if (detail.coralGardenZone()
                && detail.coralDensity() > 0.72D
                && AncientTerrainDamage.hash01(x * 79 + site.cellX() * 13, z * 79 - site.cellZ() * 17, 18631L) < 0.90D) {
            return;
        }

        // The threshold is 0.40 in a pocket, 0.48 in a pocket that is also a coral garden, and
        // 0.64 elsewhere.
        double threshold = detail.ecologyPocketZone() ? 0.40D + (detail.coralGardenZone() ? 0.08D : 0.0D) : 0.64D;
        if (anchorScore < threshold) {
            return;
        }

        // The upper clamp of 58 matches the height limit that stops tendril steps from climbing
        // further.
        int anchorY = Mth.clamp(detail.terrainTopY(), minY + 2, 58);
        if (!passesPlantDensityGate(x, anchorY, z, 19301L)) {
            return;
        }

        // The spacing radius is 1 in pockets and 3 elsewhere, so pocket tendrils can grow closer
        // together.
        int tendrilRadius = detail.ecologyPocketZone() ? 1 : 3;
        if (hasNearbyBlock(level, pos, x, anchorY, z, ModBlocks.ABYSS_TENDRIL.get(), tendrilRadius)
                || hasNearbyBlock(level, pos, x, anchorY, z, ModBlocks.ABYSS_TENDRIL_BLOOM.get(), tendrilRadius)) {
            return;
        }

        Direction inward = findTendrilAnchorDirection(level, pos, x, z, anchorY, site, sampleContext);
        if (inward == null) {
            return;
        }

        Direction left = rotateLeft(inward);
        Direction right = rotateRight(inward);
        // At most three branches are needed. Slots 3 and 4 repeat inward and right and are reached
        // only when earlier slots fail. Their first step is vertical or sideways (see
        // tendrilStepDirection), so they do not retrace slots 0 and 2.
        Direction[] branches = new Direction[]{inward, left, right, inward, right};
        int branchCount = tendrilMainBranchCount(detail, x, z, site);
        int placedBranches = 0;
        for (int branchIndex = 0; branchIndex < branches.length && placedBranches < branchCount; branchIndex++) {
            Direction direction = branches[branchIndex];
            int currentX = x + direction.getStepX();
            int currentY = anchorY;
            int currentZ = z + direction.getStepZ();
            pos.set(currentX, currentY, currentZ);
            // An existing tendril block at the root is grown from rather than replaced. The branch
            // counts only if at least one new segment is added.
            boolean rootExists = isTendrilGrowthBlock(level.getBlockState(pos));
            if (!rootExists && !tryPlaceTendrilSegment(level, pos, currentX, currentY, currentZ, direction.getAxis())) {
                continue;
            }

            int length = tendrilMainLength(detail, x, z, branchIndex);
            int tipX = currentX;
            int tipY = currentY;
            int tipZ = currentZ;
            boolean placedAny = !rootExists;
            for (int step = 1; step < length; step++) {
                Direction stepDirection = tendrilStepDirection(direction, left, right, branchIndex, step, tipY, minY, x, z);
                int nextX = tipX + stepDirection.getStepX();
                int nextY = tipY + stepDirection.getStepY();
                int nextZ = tipZ + stepDirection.getStepZ();
                if (!tryPlaceTendrilSegment(level, pos, nextX, nextY, nextZ, stepDirection.getAxis())) {
                    break;
                }
                tipX = nextX;
                tipY = nextY;
                tipZ = nextZ;
                placedAny = true;
                maybePlaceTendrilSideBranch(level, pos, tipX, tipY, tipZ, x, z, detail, direction, branchIndex, step, length, minY);
            }
            // A bloom is placed and the branch is counted only when this pass placed something
            // new.
            if (placedAny) {
                tryPlaceTendrilBloom(level, pos, tipX, tipY, tipZ);
                placedBranches++;
            }
        }
    }

    private static int tendrilMainBranchCount(AncientTerrainDamage.AbyssDetailSample detail, int x, int z, AncientTerrainDamage.AbyssSite site) {
        double habitat = Mth.clamp(
                detail.rubbleDensity() * 0.34D
                        + detail.floraDensity() * 0.32D
                        + detail.ecologyPocketDensity() * 0.26D
                        + detail.kelpDensity() * 0.08D,
                0.0D,
                1.0D
        );
        int minBranches = detail.ecologyPocketZone() ? 2 : 1;
        int maxBranches = detail.ecologyPocketZone() ? 3 : 2;
        double roll = AncientTerrainDamage.hash01(x * 83 + site.cellX() * 19, z * 83 - site.cellZ() * 23, 18691L);
        // The weights sum to 1, so at habitat = roll = 1 the count reaches max + 1 and the clamp
        // pulls it back. In a pocket, habitat 1 and roll 1 give 2 + 2 = 4, which clamps to 3. Zero
        // for both gives 2.
        int count = minBranches + Mth.floor((habitat * 0.65D + roll * 0.35D) * (maxBranches - minBranches + 1));
        return Mth.clamp(count, minBranches, maxBranches);
    }

    private static int tendrilMainLength(AncientTerrainDamage.AbyssDetailSample detail, int x, int z, int branchIndex) {
        double habitat = Mth.clamp(
                detail.rubbleDensity() * 0.34D
                        + detail.floraDensity() * 0.32D
                        + detail.ecologyPocketDensity() * 0.26D
                        + detail.kelpDensity() * 0.08D,
                0.0D,
                1.0D
        );
        double variance = AncientTerrainDamage.hash01(x * 97 + branchIndex * 29, z * 97 - branchIndex * 31, 18707L);
        double rare = AncientTerrainDamage.hash01(x * 101 + branchIndex * 37, z * 101 - branchIndex * 41, 18709L);
        // The base is 5 to 12 and the habitat extra is up to 20. Example: variance 0.5 and habitat
        // 0.5 give 9 + floor(0.5 * 16) = 17.
        int base = 5 + Mth.floor(variance * 8.0D);
        int habitatExtra = Mth.floor(habitat * (12.0D + variance * 8.0D));
        double rareGate = detail.ecologyPocketZone() ? 0.76D : 0.82D;
        int rareExtra = 0;
        if (rare > rareGate) {
            // The weight rescales the part of the roll above the gate to 0..1. Squaring it keeps
            // large extras rare. Up to 36 can be added before the clamp to 22.
            double rareWeight = (rare - rareGate) / (1.0D - rareGate);
            rareExtra = Mth.floor(rareWeight * rareWeight * (20.0D + habitat * 16.0D));
        }
        return Mth.clamp(base + habitatExtra + rareExtra, 5, 22);
    }

    private static Direction tendrilStepDirection(Direction forward, Direction left, Direction right, int branchIndex, int step, int tipY, int minY, int x, int z) {
        double drift = AncientTerrainDamage.hash01(x * 89 + branchIndex * 31 + step * 7, z * 89 - branchIndex * 29 - step * 11, 18719L);
        // Slots 3 and 4 open with a vertical step. They go up when drift > 0.45 and there is
        // headroom, otherwise down, and sideways only when neither vertical move is allowed.
        if (branchIndex >= 3 && step == 1) {
            if (drift > 0.45D && tipY < 58) {
                return Direction.UP;
            }
            if (tipY > minY + 5) {
                return Direction.DOWN;
            }
            return branchIndex % 2 == 0 ? right : left;
        }
        // Later steps go up about 14% of the time and down about 12%, each only within the height
        // limits. Non-first slots also turn sideways for drift in 0.54–0.74. Slot 0 never turns
        // sideways.
        if (drift > 0.86D && tipY < 58) {
            return Direction.UP;
        }
        if (drift < 0.12D && tipY > minY + 5) {
            return Direction.DOWN;
        }
        if (branchIndex > 0 && drift > 0.54D && drift < 0.74D) {
            return branchIndex % 2 == 0 ? right : left;
        }
        return forward;
    }

    private static void maybePlaceTendrilSideBranch(WorldGenLevel level, BlockPos.MutableBlockPos pos, int rootX, int rootY, int rootZ, int anchorX, int anchorZ, AncientTerrainDamage.AbyssDetailSample detail, Direction forward, int branchIndex, int mainStep, int mainLength, int minY) {
        // No side branches grow from the first three main steps.
        if (mainStep < 4) {
            return;
        }
        int interval = mainLength >= 32 ? 4 : mainLength >= 18 ? 5 : 6;
        // Adding branchIndex offsets the fork steps, so sibling branches do not fork at the same
        // distances.
        if (Math.floorMod(mainStep + branchIndex, interval) != 0) {
            return;
        }
        // The base chance is 0.30, or 0.42 in pockets. Main lengths above 18 add 1/80 per block,
        // capped at 0.18. Length 22 adds 0.05.
        double chance = (detail.ecologyPocketZone() ? 0.42D : 0.30D) + Mth.clamp((mainLength - 18) / 80.0D, 0.0D, 0.18D);
        double roll = AncientTerrainDamage.hash01(anchorX * 109 + branchIndex * 43 + mainStep * 13, anchorZ * 109 - branchIndex * 47 - mainStep * 17, 18731L);
        if (roll > chance) {
            return;
        }

        Direction sideDirection = tendrilSideDirection(forward, branchIndex, mainStep, anchorX, anchorZ);
        int sideLength = tendrilSideLength(detail, anchorX, anchorZ, branchIndex, mainStep);
        int tipX = rootX;
        int tipY = rootY;
        int tipZ = rootZ;
        boolean placedAny = false;
        // The side branch starts from the main tip and stops at the first segment that cannot be
        // placed.
        for (int sideStep = 0; sideStep < sideLength; sideStep++) {
            Direction stepDirection = sideBranchStepDirection(sideDirection, sideStep, tipY, minY, anchorX, anchorZ, branchIndex, mainStep);
            int nextX = tipX + stepDirection.getStepX();
            int nextY = tipY + stepDirection.getStepY();
            int nextZ = tipZ + stepDirection.getStepZ();
            if (!tryPlaceTendrilSegment(level, pos, nextX, nextY, nextZ, stepDirection.getAxis())) {
                break;
            }
            tipX = nextX;
            tipY = nextY;
            tipZ = nextZ;
            placedAny = true;
        }
        // About 65% of side branches that placed at least one segment get a bloom.
        if (placedAny && AncientTerrainDamage.hash01(anchorX * 113 + branchIndex * 53, anchorZ * 113 - mainStep * 19, 18743L) > 0.35D) {
            tryPlaceTendrilBloom(level, pos, tipX, tipY, tipZ);
        }
    }

    private static Direction tendrilSideDirection(Direction forward, int branchIndex, int mainStep, int anchorX, int anchorZ) {
        double roll = AncientTerrainDamage.hash01(anchorX * 127 + branchIndex * 59 + mainStep * 23, anchorZ * 127 - branchIndex * 61 - mainStep * 29, 18757L);
        Direction lateralA = rotateLeft(forward);
        Direction lateralB = rotateRight(forward);
        if (roll < 0.50D) {
            // Branch parity picks which lateral is the default, and the roll flips it half the
            // time.
            return branchIndex % 2 == 0 ? lateralA : lateralB;
        }
        return branchIndex % 2 == 0 ? lateralB : lateralA;
    }

    private static int tendrilSideLength(AncientTerrainDamage.AbyssDetailSample detail, int anchorX, int anchorZ, int branchIndex, int mainStep) {
        double habitat = Mth.clamp(detail.floraDensity() * 0.42D + detail.rubbleDensity() * 0.24D + detail.ecologyPocketDensity() * 0.34D, 0.0D, 1.0D);
        double roll = AncientTerrainDamage.hash01(anchorX * 131 + branchIndex * 67 + mainStep * 31, anchorZ * 131 - branchIndex * 71 - mainStep * 37, 18763L);
        // The length ranges from 2 to 4. Habitat 1 and roll 1 give 2 + 3 = 5, which clamps to 4.
        int length = 2 + Mth.floor((roll * 0.55D + habitat * 0.45D) * 3.0D);
        return Mth.clamp(length, 2, 4);
    }

    private static Direction sideBranchStepDirection(Direction sideDirection, int sideStep, int tipY, int minY, int anchorX, int anchorZ, int branchIndex, int mainStep) {
        double drift = AncientTerrainDamage.hash01(anchorX * 137 + branchIndex * 73 + mainStep * 41 + sideStep * 5, anchorZ * 137 - branchIndex * 79 - mainStep * 43 - sideStep * 7, 18769L);
        if (drift > 0.88D && tipY < 58) {
            return Direction.UP;
        }
        if (drift < 0.16D && tipY > minY + 5) {
            return Direction.DOWN;
        }
        return sideDirection;
    }

    private static void placeInteriorFlora(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        int surfacePlantY = detail.terrainTopY() + 1;
        // The plant Y must lie strictly between minY + 1 and 61.
        if (surfacePlantY <= minY + 1 || surfacePlantY >= 61) {
            return;
        }

        // Pocket columns get only groundcover and pocket decor. The return skips rubble and sparse
        // flora.
        if (detail.ecologyPocketZone()) {
            placeEcologyGroundcover(level, pos, x, z, site, column, detail, minY);
            if (isEcologyPocketAnchor(site, detail, x, z) && !isNearProtectedDecor(level, pos, x, surfacePlantY, z, 1)) {
                placeEcologyPocket(level, pos, x, z, site, detail, sampleContext, minY);
            }
            return;
        }

        // When there is a cavity, rubble sits on the cavity floor instead of the terrain top.
        int rubbleY = detail.hasCavity() ? Mth.clamp(detail.cavityBottomY() + 1, minY + 2, 59) : surfacePlantY;
        placeRubbleScatter(level, pos, x, z, rubbleY, site, detail);
        placeSparseInteriorFlora(level, pos, x, z, site, column, detail, minY);
    }

    private static void placeEcologyGroundcover(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        // && binds tighter than ||, so the shelf counts only when it is not a ridge.
        boolean sheltered = detail.hasCavity() || detail.ruinZone() || column.shelf() && !detail.ridgeZone();
        int primaryY = chooseEcologyPlantY(detail, minY, sheltered);
        int supportY = chooseEcologyPlantY(detail, minY, false);
        // Protection is checked at the lower of the two plant heights.
        int protectY = Math.min(primaryY, supportY);
        if (isNearProtectedDecor(level, pos, x, protectY, z, 1)) {
            return;
        }

        double softness = Mth.clamp(detail.softSubstrateDensity() + detail.ecologyPocketDensity() * 0.24D + (detail.coralGardenZone() ? 0.04D : 0.0D), 0.0D, 1.0D);
        // The base is prepared before the density gate, so the substrate can change even when no
        // plant follows.
        prepareEcologyBase(level, pos, x, primaryY, z, softness);
        if (supportY != primaryY || detail.kelpDensity() + detail.seagrassDensity() > 0.64D) {
            prepareEcologyBase(level, pos, x, supportY, z, Mth.clamp(softness * 0.94D + 0.04D, 0.0D, 1.0D));
        }

        if (!passesPlantDensityGate(x, protectY, z, 19311L)) {
            return;
        }

        // One roll feeds every tier below, so the tier outcomes are correlated rather than
        // independent.
        double roll = AncientTerrainDamage.hash01(x * 227 + site.cellX() * 37, z * 227 - site.cellZ() * 41, 19203L);
        boolean placed = false;
        if (!sheltered
                && detail.lanternDensity() >= 0.36D
                && roll < 0.28D + detail.lanternDensity() * 0.58D
                && !hasNearbyLivingCoral(level, pos, x, primaryY, z, 1)
                && !hasNearbyBlock(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
            placed = true;
        }

        if (!placed
                && (sheltered || detail.anemoneDensity() >= detail.lanternDensity() - 0.12D)
                && roll < 0.40D + detail.anemoneDensity() * 0.52D
                && !hasNearbyLivingCoral(level, pos, x, primaryY, z, 1)
                && !hasNearbyBlock(level, pos, x, primaryY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
            placed = true;
        }

        if (!placed && roll < 0.88D) {
            placed = tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, true);
        }

        // These fallbacks skip the roll and the neighbour checks but still need a high density.
        if (!placed
                && !sheltered
                && detail.lanternDensity() > 0.60D
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
            placed = true;
        }

        if (!placed && detail.anemoneDensity() > 0.60D && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
            placed = true;
        }

        if (!placed) {
            tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, false);
        }
    }

    private static int chooseEcologyPlantY(AncientTerrainDamage.AbyssDetailSample detail, int minY, boolean preferSheltered) {
        if (preferSheltered && detail.hasCavity()) {
            return Mth.clamp(detail.cavityBottomY() + 1, minY + 2, 59);
        }
        return Mth.clamp(detail.terrainTopY() + 1, minY + 2, 59);
    }

    private static boolean tryPlaceEcologySupport(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, AncientTerrainDamage.AbyssDetailSample detail, int minY, boolean preferSoftFloor) {
        double kelpDensity = Mth.clamp(detail.kelpDensity() + detail.ecologyPocketDensity() * 0.18D, 0.0D, 1.0D);
        double seagrassDensity = Mth.clamp(detail.seagrassDensity() + detail.ecologyPocketDensity() * 0.22D, 0.0D, 1.0D);
        double seaPickleDensity = Mth.clamp(detail.seaPickleDensity() + detail.softSubstrateDensity() * 0.12D, 0.0D, 1.0D);
        // The roll depends on y, so repeated calls at the same spot get the same roll. Sea pickles
        // use a lower bound (0.84) than seagrass (0.94), so they are tried only when seagrass
        // placement failed with a roll below 0.84.
        double supportRoll = AncientTerrainDamage.hash01(x * 233 + y * 5, z * 233 - y * 7, 19259L);
        if (supportRoll < 0.22D + kelpDensity * 0.40D && tryPlaceKelp(level, pos, x, y, z, kelpDensity, minY, preferSoftFloor)) {
            return true;
        }
        if (supportRoll < 0.94D && tryPlaceSeagrassChoice(level, pos, x, y, z, seagrassDensity, preferSoftFloor)) {
            return true;
        }
        return supportRoll < 0.84D && tryPlaceSeaPickles(level, pos, x, y, z, seaPickleDensity, preferSoftFloor);
    }

    private static int ecologyPocketCellSize(AncientTerrainDamage.AbyssDetailSample detail) {
        // Dense pockets use a cell size of 10 instead of 12.
        return detail.ecologyPocketDensity() > 0.90D ? 10 : 12;
    }

}
