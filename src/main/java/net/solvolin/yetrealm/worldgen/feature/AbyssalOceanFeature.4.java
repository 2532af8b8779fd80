package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Helpers share one mutable pos and each sets it before use, so callers must not rely on its value
 * after any call.
 */
public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {

    private static void placeTreasureAccents(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int z,
            final AncientTerrainDamage.AbyssSite site,
            final AncientTerrainDamage.AbyssDetailSample detail
    ) {
        boolean cacheAnchor = AncientTerrainDamage.isTreasureCacheAnchor(site, x, z);

        // A cell that is both a treasure zone and a cache anchor gets both sets of accents.
        if (!detail.treasureZone() && !cacheAnchor) {
            return;
        }

        if (detail.treasureZone()) {
            setBlock(level, pos, x, detail.cavityBottomY(), z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
            // The top accent is placed only when at least one block separates the cavity floor and
            // top.
            if (detail.cavityTopY() >= detail.cavityBottomY() + 2) {
                setBlock(level, pos, x, detail.cavityTopY(), z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
            // Relics go one block east (+x) or south (+z) of the column, each on its own roll.
            if (AncientTerrainDamage.hash01(x * 47 + site.cellX() * 3, z * 47 - site.cellZ() * 5, 18419L) > 0.26) {
                setBlock(level, pos, x + 1, detail.cavityBottomY(), z, AncientTerrainDamage.chooseAbyssRelicBlock(x + 1, detail.cavityBottomY(), z));
            }
            if (AncientTerrainDamage.hash01(x * 53 + site.cellX() * 7, z * 53 - site.cellZ() * 11, 18427L) > 0.30) {
                setBlock(level, pos, x, detail.cavityBottomY(), z + 1, AncientTerrainDamage.chooseAbyssRelicBlock(x, detail.cavityBottomY(), z + 1));
            }
        }

        if (cacheAnchor) {
            setBlock(level, pos, x, detail.terrainTopY(), z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
            if (AncientTerrainDamage.hash01(x * 59 + site.cellX() * 7, z * 59 - site.cellZ() * 5, 18457L) > 0.22) {
                setBlock(level, pos, x + 1, detail.terrainTopY(), z, AncientTerrainDamage.chooseAbyssRelicBlock(x + 1, detail.terrainTopY(), z));
            }
            if (AncientTerrainDamage.hash01(x * 61 + site.cellX() * 3, z * 61 - site.cellZ() * 11, 18491L) > 0.24) {
                setBlock(level, pos, x, detail.terrainTopY(), z + 1, AncientTerrainDamage.chooseAbyssRelicBlock(x, detail.terrainTopY(), z + 1));
            }
            if (AncientTerrainDamage.hash01(x * 67 + site.cellX() * 5, z * 67 - site.cellZ() * 13, 18499L) > 0.40) {
                setBlock(level, pos, x - 1, detail.terrainTopY(), z, AncientTerrainDamage.chooseAbyssRelicBlock(x - 1, detail.terrainTopY(), z));
            }
        }
    }

    private static void placeCrystalOutcrop(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int z,
            final AncientTerrainDamage.AbyssSite site,
            final AncientTerrainDamage.AbyssDetailSample detail
    ) {
        if (!detail.crystalAnchor()) {
            return;
        }

        double clusterRoll = AncientTerrainDamage.hash01(x * 457 + site.cellX() * 31, z * 457 - site.cellZ() * 37, 18403L);
        int targetPlacements = 1;
        // For density >= 0 the second threshold stays above the third, so a third placement
        // implies a second. At density 0.5 there are two placements when roll < 0.48 and three
        // when roll < 0.19.
        if (clusterRoll < 0.24 + detail.crystalDensity() * 0.48) {
            targetPlacements++;
        }
        if (clusterRoll < 0.06 + detail.crystalDensity() * 0.26) {
            targetPlacements++;
        }

        int placed = 0;
        // The crystal sits one above the terrain, capped at y=59.
        int primaryY = Math.min(59, detail.terrainTopY() + 1);
        Direction[] primaryFacings = {Direction.UP};
        if (tryPlaceCrystalAt(level, pos, x, primaryY, z, primaryFacings)) {
            placed++;
        }

        if (placed < targetPlacements) {
            // If the primary spot fails, the patch is asked for the full target count.
            placeCrystalPatch(level, pos, x, primaryY, z, site, targetPlacements - placed, primaryFacings);
        }
    }

    private static void placeTreasureChest(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int z,
            final AncientTerrainDamage.AbyssSite site,
            final AncientTerrainDamage.AbyssDetailSample detail
    ) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }

        boolean alcoveAnchor = detail.treasureZone()
                && detail.hasCavity()
                && AncientTerrainDamage.isTreasureAlcoveAnchor(site, x, z);
        // A cache anchor yields a chest only when this extra roll exceeds 0.24.
        boolean cacheAnchor = AncientTerrainDamage.isTreasureCacheAnchor(site, x, z)
                && AncientTerrainDamage.hash01(x * 57 + site.cellX() * 5, z * 57 - site.cellZ() * 7, 18479L) > 0.24;

        if (!alcoveAnchor && !cacheAnchor) {
            return;
        }

        // An alcove chest sits one above the cavity floor but at most one below its top. Bottom 30
        // with top 35 gives 31; bottom 30 with top 31 gives 30. A cache chest sits on the terrain,
        // capped at y=59.
        int chestY = alcoveAnchor
                ? Mth.clamp(detail.cavityBottomY() + 1, 1, detail.cavityTopY() - 1)
                : Math.min(59, detail.terrainTopY() + 1);

        pos.set(x, chestY, z);
        // Without water in the cell nothing is placed, not even the niche.
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return;
        }

        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        placeTreasureNiche(level, pos, x, z, site, chestY);
        // placeTreasureNiche receives the same mutable pos and may leave it elsewhere, so it is
        // reset to the chest cell before the chest goes in.
        pos.set(x, chestY, z);
        placeAbyssLootChest(level, pos, facing, abyssTreasureSeed(x, z));
    }

    private static void placeAbyssLootChest(final WorldGenLevel level, final BlockPos pos, final Direction facing, final long seed) {
        AncientStructurePlacementUtil.placeLootChest(
                level,
                pos,
                AncientStructurePlacementUtil.waterloggedChestState(facing),
                ABYSS_TREASURE_LOOT,
                seed
        );
    }

    private static final ResourceKey<LootTable> ABYSS_TREASURE_LOOT = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/abyss_treasure"));

    private static void placeWatchtowerBase(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final AncientTerrainDamage.AbyssSite site
    ) {
        // One corner of the ring is left out so the base reads as collapsed.
        int missingCorner = Mth.floor(AncientTerrainDamage.hash01(x * 439 + site.cellX(), z * 439 - site.cellZ(), 19777L) * 4.0);
        // Only the outer ring of the 5x5 square is built. The 3x3 interior stays open.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                // Corner 0 is (-x,-z), 1 is (-x,+z), 2 is (+x,-z) and 3 is (+x,+z). A corner is
                // dropped only when missingCorner lands in 0..3.
                int cornerIndex = (dx < 0 ? (dz < 0 ? 0 : 1) : (dz < 0 ? 2 : 3));
                if (!edge || (corner && cornerIndex == missingCorner)) {
                    continue;
                }

                int placeX = x + dx;
                int placeZ = z + dz;
                placeRuinBlock(level, pos, placeX, baseY, placeZ, chooseMicroRuinFloorBlock(placeX, baseY, placeZ));
                if (corner || AncientTerrainDamage.hash01(placeX * 443, placeZ * 443, 19789L) > 0.64) {
                    // Corner pillars are 2 to 4 tall. Edge blocks get a 1-high stub only when
                    // their roll exceeds 0.64.
                    int height = corner ? 2 + Mth.floor(AncientTerrainDamage.hash01(placeX * 449, placeZ * 449, 19801L) * 3.0) : 1;
                    placeRuinColumn(level, pos, placeX, baseY + 1, placeZ, height, chooseMicroRuinBlock(placeX, baseY + 1, placeZ));
                }
            }
        }

        placeAbyssStructureChest(level, pos, x, baseY + 1, z, facingToward(site.centerX() - x, site.centerZ() - z), 19809L);
        if (AncientTerrainDamage.hash01(x * 457 + site.cellX(), z * 457 - site.cellZ(), 19813L) > 0.58) {
            // This targets the chest's own cell. If that chest is a Blocks.CHEST, the protection
            // check in placeRuinBlock refuses the lantern.
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
    }

    private static void placeAbyssBeaconRemnant(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final AncientTerrainDamage.AbyssSite site
    ) {
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(facing);
        // This picks which side of the column carries the side blocks.
        int brokenSide = AncientTerrainDamage.hash01(x * 463 + site.cellX(), z * 463 - site.cellZ(), 19821L) > 0.5 ? -1 : 1;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 2) {
                    int placeX = x + dx;
                    int placeZ = z + dz;
                    placeRuinBlock(level, pos, placeX, baseY, placeZ, chooseMicroRuinFloorBlock(placeX, baseY, placeZ));
                }
            }
        }

        // The column is 4 to 6 tall, and its top block is always a sea lantern.
        int height = 4 + Mth.floor(AncientTerrainDamage.hash01(x * 467 + site.cellX(), z * 467 - site.cellZ(), 19827L) * 3.0);
        for (int y = 1; y <= height; y++) {
            BlockState state = y == height ? Blocks.SEA_LANTERN.defaultBlockState() : chooseMicroRuinBlock(x, baseY + y, z);
            placeRuinBlock(level, pos, x, baseY + y, z, state);
            // Side blocks sit on even levels and stop two below the top. Height 4 gives y=2 only;
            // height 6 gives y=2 and 4.
            if (y <= height - 2 && y % 2 == 0) {
                int sideX = x + left.getStepX() * brokenSide;
                int sideZ = z + left.getStepZ() * brokenSide;
                placeRuinBlock(level, pos, sideX, baseY + y, sideZ, chooseMicroRuinBlock(sideX, baseY + y, sideZ));
            }
        }

        // Crying obsidian goes two blocks in front, toward the site centre. The chest goes two
        // blocks behind.
        int frontX = x + facing.getStepX() * 2;
        int frontZ = z + facing.getStepZ() * 2;
        placeRuinBlock(level, pos, frontX, baseY + 1, frontZ, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        if (AncientTerrainDamage.hash01(x * 479 + site.cellX(), z * 479 - site.cellZ(), 19833L) > 0.38) {
            tryPlaceCrystalAt(level, pos, frontX, baseY + 2, frontZ, new Direction[]{Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST});
        }
        int chestX = x - facing.getStepX() * 2;
        int chestZ = z - facing.getStepZ() * 2;
        placeAbyssStructureChest(level, pos, chestX, baseY + 1, chestZ, facing, 19837L);
    }

    private static void placeBrokenBridgeSegment(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final AncientTerrainDamage.AbyssSite site
    ) {
        Direction forward = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(forward);
        int start = -2;
        // The segment runs from two rows behind the anchor to end, which is 3 to 6 ahead, giving 6
        // to 9 rows. The chest sits one row past the last.
        int end = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 461 + site.cellX(), z * 461 - site.cellZ(), 19829L) * 4.0);

        for (int forwardStep = start; forwardStep <= end; forwardStep++) {
            // A broken row keeps only its centre block. Side blocks in other rows drop out on a
            // separate 0.36 roll.
            boolean brokenRow = AncientTerrainDamage.hash01(x * 467 + forwardStep, z * 467 - forwardStep, 19841L) < 0.18;
            for (int side = -1; side <= 1; side++) {
                if (brokenRow && side != 0) {
                    continue;
                }
                if (Math.abs(side) == 1 && AncientTerrainDamage.hash01(x * 479 + forwardStep * 7, z * 479 - side * 11, 19859L) < 0.36) {
                    continue;
                }
                int placeX = offsetX(x, forward, forwardStep, left, side);
                int placeZ = offsetZ(z, forward, forwardStep, left, side);
                placeRuinBlock(level, pos, placeX, baseY + 1, placeZ, chooseMicroRuinFloorBlock(placeX, baseY + 1, placeZ));
            }
            // Posts stand every third row counted from the anchor row (0, 3, 6), with floorMod
            // keeping negative rows consistent.
            if (Math.floorMod(forwardStep, 3) == 0) {
                for (int side : new int[]{-1, 1}) {
                    int postX = offsetX(x, forward, forwardStep, left, side);
                    int postZ = offsetZ(z, forward, forwardStep, left, side);
                    // Posts span baseY-1 to baseY+1 and replace that row's side deck block. Their
                    // material is chosen once, from baseY.
                    placeRuinColumn(level, pos, postX, baseY - 1, postZ, 3, chooseMicroRuinBlock(postX, baseY, postZ));
                }
            }
        }

        int chestX = offsetX(x, forward, end + 1, left, 0);
        int chestZ = offsetZ(z, forward, end + 1, left, 0);
        placeAbyssStructureChest(level, pos, chestX, baseY + 2, chestZ, forward.getOpposite(), 19867L);
    }

    // Anchors on a dense 32-block grid, plus a sparser 48-block grid where only some cells qualify.
    private static boolean isMicroRuinAnchor(final int x, final int z, final long salt) {
        if (isJitteredRuinAnchor(x, z, 32, 4, salt)) {
            return true;
        }
        int gridX = Math.floorDiv(x, 48);
        int gridZ = Math.floorDiv(z, 48);
        // Only cells rolling 0.46 or less get a 48-grid anchor. Salt + 101 gives their jitter
        // independently of the 32 grid.
        if (AncientTerrainDamage.hash01(gridX, gridZ, salt + 67L) > 0.46) {
            return false;
        }
        return isJitteredRuinAnchor(x, z, 48, 5, salt + 101L);
    }

    private static boolean isJitteredRuinAnchor(final int x, final int z, final int grid, final int margin, final long salt) {
        int gridX = Math.floorDiv(x, grid);
        int gridZ = Math.floorDiv(z, grid);
        int span = Math.max(1, grid - margin * 2);
        // The offset lands in margin..margin+span-1 when hash01 is below 1. With grid 32 and
        // margin 4, span is 24 and the anchor falls 4..27 blocks into the cell, so exactly one
        // column per cell matches. max(1, ...) keeps span positive when the margins cover the
        // whole cell.
        int anchorX = gridX * grid + margin + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, salt) * span);
        int anchorZ = gridZ * grid + margin + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, salt + 31L) * span);
        return x == anchorX && z == anchorZ;
    }

    private static boolean hasWaterClearance(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final int height
    ) {
        // Only baseY+1 through baseY+height are checked, and height 0 returns true. pos is left at
        // the last cell checked.
        for (int dy = 1; dy <= height; dy++) {
            pos.set(x, baseY + dy, z);
            if (!level.getFluidState(pos).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }

    private static void placeRuinColumn(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int startY,
            final int z,
            final int height,
            final BlockState state
    ) {
        // Each block goes through placeRuinBlock, so a column can have gaps. A height of 0 or less
        // places nothing.
        for (int y = startY; y < startY + height; y++) {
            placeRuinBlock(level, pos, x, y, z, state);
        }
    }

    private static boolean placeRuinBlock(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int y,
            final int z,
            BlockState state
    ) {
        // The lowest build layer is excluded as well, since y must be strictly above
        // getMinBuildHeight.
        if (!canWriteToCurrentChunk(x, z) || y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return false;
        }

        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        // Ruin blocks never replace bedrock, barriers, chests, crystal clusters or tendrils that
        // are already in place.
        if (existing.is(Blocks.BEDROCK)
                || existing.is(Blocks.BARRIER)
                || existing.is(Blocks.CHEST)
                || existing.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get())) {
            return false;
        }
        // Waterloggable ruin blocks placed in the ocean keep their water.
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && level.getFluidState(pos).is(FluidTags.WATER)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        // States that cannot survive here are skipped, leaving gaps.
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        // Identical states are not rewritten, so countCommandChange counts only real changes.
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        if (!existing.equals(state)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            countCommandChange();
        }
        return true;
    }

    private static BlockState chooseMicroRuinFloorBlock(final int x, final int y, final int z) {
        double roll = AncientTerrainDamage.hash01(x * 487 - y * 5, z * 487 + y * 7, 19879L);
        if (roll < 0.24) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.48) {
            return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.70) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.86) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return ModBlocks.ABYSS_STONE.get().defaultBlockState();
    }

    private static BlockState chooseMicroRuinBlock(final int x, final int y, final int z) {
        double roll = AncientTerrainDamage.hash01(x * 491 - y * 3, z * 491 + y * 11, 19891L);
        if (roll < 0.22) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.46) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.66) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.84) {
            return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        }
        return Blocks.PRISMARINE_BRICKS.defaultBlockState();
    }

    private static int largeRuinAnchorX(final AncientTerrainDamage.AbyssSite site, final double ringFraction, final long salt) {
        double angle = largeRuinAnchorAngle(site, salt);
        // X and Z derive the same angle from salt. Callers must pass the same salt and
        // ringFraction to both to get one point on the ring of radius baseRadius * ringFraction.
        return site.centerX() + Mth.floor(Math.cos(angle) * site.baseRadius() * ringFraction);
    }

    private static int largeRuinAnchorZ(final AncientTerrainDamage.AbyssSite site, final double ringFraction, final long salt) {
        double angle = largeRuinAnchorAngle(site, salt);
        return site.centerZ() + Mth.floor(Math.sin(angle) * site.baseRadius() * ringFraction);
    }

    private static double largeRuinAnchorAngle(final AncientTerrainDamage.AbyssSite site, final long salt) {
        // The angle is in [0, 2π) when hash01 is in [0, 1), and depends only on the site cell and
        // salt.
        return AncientTerrainDamage.hash01(site.cellX() * 619, site.cellZ() * 619, salt) * Math.PI * 2.0;
    }

    /**
     * Offsets of zero count as positive. Any quadrant other than 0..2 behaves as 3.
     */
    private static boolean isBrokenRingQuadrant(final int forwardOffset, final int sideOffset, final int quadrant) {
        return switch (quadrant) {
            case 0 -> forwardOffset >= 0 && sideOffset >= 0;
            case 1 -> forwardOffset >= 0 && sideOffset < 0;
            case 2 -> forwardOffset < 0 && sideOffset >= 0;
            default -> forwardOffset < 0 && sideOffset < 0;
        };
    }

    /**
     * This projects the offset onto a unit horizontal direction. With forward NORTH, a point 3
     * blocks north gives 3 and a point 1 south gives -1.
     */
    private static int localForward(final int x, final int z, final int anchorX, final int anchorZ, final Direction forward) {
        int dx = x - anchorX;
        int dz = z - anchorZ;
        return dx * forward.getStepX() + dz * forward.getStepZ();
    }

    /**
     * This is the same projection as localForward, taken along the side direction.
     */
    private static int localSide(final int x, final int z, final int anchorX, final int anchorZ, final Direction side) {
        int dx = x - anchorX;
        int dz = z - anchorZ;
        return dx * side.getStepX() + dz * side.getStepZ();
    }

    /**
     * With forward EAST, side NORTH, 2 steps forward and 1 to the side, this gives x+2 and offsetZ
     * gives z-1.
     */
    private static int offsetX(final int x, final Direction forward, final int forwardSteps, final Direction side, final int sideSteps) {
        return x + forward.getStepX() * forwardSteps + side.getStepX() * sideSteps;
    }

    private static int offsetZ(final int z, final Direction forward, final int forwardSteps, final Direction side, final int sideSteps) {
        return z + forward.getStepZ() * forwardSteps + side.getStepZ() * sideSteps;
    }
}
