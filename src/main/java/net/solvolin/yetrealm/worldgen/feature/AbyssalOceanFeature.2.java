package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {
    private static void carveInteriorColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail) {
        // The solid fill stops four below the basin floor; the three layers just under the floor
        // get floor blocks next.
        for (int y = minY + 1; y < column.basinFloorY() - 3; y++) {
            setBlock(level, pos, x, y, z, AncientTerrainDamage.chooseAbyssFillBlock(x, y, z));
        }
        for (int depth = 3; depth >= 1; depth--) {
            int floorY = column.basinFloorY() - depth;
            // Floor layers at or below minY are skipped, matching the other fills that start at
            // minY + 1.
            if (floorY > minY) {
                setBlock(level, pos, x, floorY, z, AncientTerrainDamage.chooseAbyssFloorBlock(x, floorY, z));
            }
        }
        for (int y = column.basinFloorY(); y <= detail.terrainTopY(); y++) {
            setBlock(level, pos, x, y, z, chooseInteriorBlock(x, y, z, column, detail));
        }
        if (!detail.hasCavity()) {
            return;
        }
        // Only the cavity's interior, excluding its bottom and top rows, becomes water, and
        // bedrock is left in place.
        for (int y = detail.cavityBottomY() + 1; y <= detail.cavityTopY() - 1; y++) {
            if (canWriteToCurrentChunk(x, z)) {
                pos.set(x, y, z);
                if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
                }
            }
        }
    }

    private static BlockState chooseInteriorBlock(int x, int y, int z, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail) {
        // Zone checks win over the column's relic flag, which wins over floor and wall choices.
        // Reordering changes which block a layer gets.
        if (detail.ruinZone() && y >= detail.terrainTopY() - 1) {
            return AncientTerrainDamage.chooseAbyssRelicBlock(x, y, z);
        }
        // Bone takes a top-two layer only where the hash exceeds 0.72; otherwise the checks below
        // still apply.
        if (detail.boneZone() && y >= detail.terrainTopY() - 1 && AncientTerrainDamage.hash01(x * 7 + y, z * 5 - y, 18101L) > 0.72) {
            return Blocks.BONE_BLOCK.defaultBlockState();
        }
        if (detail.spireZone() && y >= detail.terrainTopY() - 2) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        if (column.relic() && y >= column.solidTopY() - 1) {
            return AncientTerrainDamage.chooseAbyssRelicBlock(x, y, z);
        }
        // The two lowest basin layers and the surface layer use floor blocks.
        if (y <= column.basinFloorY() + 1 || y == detail.terrainTopY()) {
            return AncientTerrainDamage.chooseAbyssFloorBlock(x, y, z);
        }
        if ((column.route() || column.shelf() || detail.ridgeZone() || detail.terraceZone()) && y >= detail.terrainTopY() - 2) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        return AncientTerrainDamage.chooseAbyssFillBlock(x, y, z);
    }

    private static void buildWallColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, int lipY) {
        for (int y = minY + 1; y <= lipY; y++) {
            setBlock(level, pos, x, y, z, AncientTerrainDamage.chooseAbyssWallBlock(x, y, z));
        }
    }

    private static void buildOuterSlopeColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, AncientTerrainDamage.AbyssColumn column) {
        int oceanFloorY = AncientTerrainDamage.abyssOceanFloorY(x, z, minY);
        int slopeTopY = outerSlopeTopY(column.lipY(), oceanFloorY, column.outerTransitionProgress(), minY);
        for (int y = minY + 1; y <= slopeTopY; y++) {
            int depth = slopeTopY - y;
            setBlock(level, pos, x, y, z, chooseOuterSlopeBlock(x, y, z, column.outerTransitionProgress(), depth));
        }
        // Everything from just above the slope top up to y 61 is handed to floodColumn.
        floodColumn(level, pos, x, z, slopeTopY + 1, 61);
    }

    private static int outerSlopeTopY(int wallLipY, int oceanFloorY, double progress, int minY) {
        int targetOceanFloorY = Mth.clamp(oceanFloorY, minY + 8, 50);
        double clamped = Mth.clamp(progress, 0.0D, 1.0D);
        int steps = Math.max(1, 6);
        // Progress is rounded up to the next sixth, which terraces the slope into at most six
        // levels. Zero progress stays at the lip; any positive progress moves at least one sixth.
        // Example: lip 60, target 30, progress 0.4 gives ceil(2.4)/6 = 0.5 and a top of 45.
        double stepped = Math.ceil(clamped * steps) / steps;
        // The result is kept in minY + 8 .. 50, so a lip above 50 is pulled down even at zero
        // progress.
        return Mth.clamp(Mth.floor(wallLipY + (targetOceanFloorY - wallLipY) * stepped), minY + 8, 50);
    }

    private static BlockState chooseOuterSlopeBlock(int x, int y, int z, double progress, int depth) {
        // Depth 0 is the slope's top block, depths 1 to 2 the subsurface, and anything deeper is
        // mixed fill.
        if (depth <= 0) {
            return chooseOuterSlopeTopBlock(x, y, z, progress);
        }
        if (depth <= 2) {
            return chooseOuterSlopeSubsurfaceBlock(x, y, z, progress);
        }
        // At full progress the ocean chance here is at most 0.55, against 0.78 in the subsurface
        // and the full weight on top.
        double oceanWeight = smoothstep(Mth.clamp(progress, 0.0D, 1.0D)) * 0.55D;
        double roll = AncientTerrainDamage.hash01(x * 29 + y * 3, z * 29 - y * 5, 19009L);
        if (roll < oceanWeight) {
            return AncientTerrainDamage.chooseSubsurfaceBlockFast(x, y, z, 19013L);
        }
        return AncientTerrainDamage.chooseAbyssFillBlock(x, y, z);
    }

    private static BlockState chooseOuterSlopeTopBlock(int x, int y, int z, double progress) {
        double oceanWeight = smoothstep(Mth.clamp(progress, 0.0D, 1.0D));
        double roll = AncientTerrainDamage.hash01(x * 31 + y, z * 31 - y, 19031L);
        if (roll < oceanWeight) {
            return AncientTerrainDamage.chooseOceanFloorFast(x, y, z, false, 19037L);
        }
        // Without an ocean roll, columns near the wall keep wall blocks on top; the subsurface
        // switches to fill earlier, at 0.28.
        if (progress < 0.35D) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        return AncientTerrainDamage.chooseAbyssFloorBlock(x, y, z);
    }

    private static BlockState chooseOuterSlopeSubsurfaceBlock(int x, int y, int z, double progress) {
        double oceanWeight = smoothstep(Mth.clamp(progress, 0.0D, 1.0D)) * 0.78D;
        double roll = AncientTerrainDamage.hash01(x * 37 - y * 2, z * 37 + y * 7, 19051L);
        if (roll < oceanWeight) {
            return AncientTerrainDamage.chooseSubsurfaceBlockFast(x, y, z, 19069L);
        }
        if (progress < 0.28D) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        return AncientTerrainDamage.chooseAbyssFillBlock(x, y, z);
    }

    /**
     * Example: 0.25 gives 0.15625 and 0.5 gives 0.5; 0 and 1 are unchanged.
     */
    private static double smoothstep(double value) {
        return value * value * (3.0D - 2.0D * value);
    }

    private static void decorateInteriorColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        // Placers run in a fixed order, and later ones read the level, for example the clearance
        // checks in the micro ruins. Reordering changes what they see.
        placeSpireCrest(level, pos, x, z, site, detail);
        placeBoneRib(level, pos, x, z, site, detail);
        placeRuinFragment(level, pos, x, z, site, detail);
        placeLargeRuinStructures(level, pos, x, z, site, column, detail, minY);
        placeMediumRuinStructures(level, pos, x, z, site, column, detail, minY);
        placeMicroRuinStructures(level, pos, x, z, site, column, detail, minY);
        placeTreasureAccents(level, pos, x, z, site, detail);
        placeCrystalOutcrop(level, pos, x, z, site, detail);
        placeTreasureChest(level, pos, x, z, site, detail);
        placeTendrilGrowth(level, pos, x, z, site, column, detail, sampleContext, minY);
        placeInteriorFlora(level, pos, x, z, site, column, detail, sampleContext, minY);
    }

    private static void placeSpireCrest(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (!detail.spireZone()) {
            return;
        }
        double crestField = AncientTerrainDamage.hash01(x * 17 + site.cellX() * 13, z * 17 - site.cellZ() * 11, 18017L);
        // Only hash values at or above 0.958 start a crest.
        if (crestField < 0.958D) {
            return;
        }
        // For hash values below 1.0 this gives 4 to 9, plus 2 at a crystal anchor. Example: 0.99
        // gives 4 + floor(3.84) = 7.
        int extraHeight = 4 + Mth.floor((crestField - 0.958D) * 120.0D) + (detail.crystalAnchor() ? 2 : 0);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the centre and its four orthogonal neighbours are built, and the neighbours
                // are one block shorter.
                if (Math.abs(dx) + Math.abs(dz) <= 1) {
                    int localHeight = extraHeight - Math.abs(dx) - Math.abs(dz);
                    if (localHeight <= 0) {
                        continue;
                    }
                    // The top is capped at 59, so a surface at 59 or above gets nothing. Example:
                    // surface 40, height 6 fills 41 to 46, with obsidian at 45 and 46.
                    int top = Math.min(59, detail.terrainTopY() + localHeight);
                    for (int y = detail.terrainTopY() + 1; y <= top; y++) {
                        BlockState state = y >= top - 1 ? Blocks.OBSIDIAN.defaultBlockState() : AncientTerrainDamage.chooseAbyssWallBlock(x + dx, y, z + dz);
                        setBlock(level, pos, x + dx, y, z + dz, state);
                    }
                }
            }
        }
    }

    private static void placeBoneRib(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (!detail.boneZone()) {
            return;
        }
        double anchor = AncientTerrainDamage.hash01(x * 23 + site.cellX() * 5, z * 19 - site.cellZ() * 7, 18179L);
        if (anchor < 0.952D) {
            return;
        }
        boolean alongX = AncientTerrainDamage.hash01(x * 29 + site.cellX(), z * 29 - site.cellZ(), 18211L) > 0.5D;
        // Span (3 to 5) and crest (3 to 6) hash x and z only, without the site cell.
        int span = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 31, z * 31, 18253L) * 3.0D);
        int crest = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 37, z * 37, 18289L) * 4.0D);
        for (int offset = -span; offset <= span; offset++) {
            // Example: crest 4, span 3 gives heights 1, 2, 3, 5, 3, 2, 1. The centre gets one
            // extra block and no column drops below 1.
            int localHeight = Math.max(1, crest - Math.abs(offset) + (offset == 0 ? 1 : 0));
            int columnX = alongX ? x + offset : x;
            int columnZ = alongX ? z : z + offset;
            // This starts at terrainTopY itself, replacing the surface block.
            for (int y = detail.terrainTopY(); y <= Math.min(59, detail.terrainTopY() + localHeight); y++) {
                setBlock(level, pos, columnX, y, columnZ, Blocks.BONE_BLOCK.defaultBlockState());
            }
        }
    }

    private static void placeRuinFragment(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (!detail.ruinZone()) {
            return;
        }
        double anchor = AncientTerrainDamage.hash01(x * 41 + site.cellX() * 3, z * 43 - site.cellZ() * 5, 18317L);
        if (anchor < 0.962D) {
            return;
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // This always holds for dx and dz in -1..1, so the whole 3x3 gets a relic surface.
                if (Math.abs(dx) + Math.abs(dz) <= 2) {
                    setBlock(level, pos, x + dx, detail.terrainTopY(), z + dz, AncientTerrainDamage.chooseAbyssRelicBlock(x + dx, detail.terrainTopY(), z + dz));
                    // The layer below covers only the centre and its orthogonal neighbours, and
                    // only when the surface is above y 1.
                    if (detail.terrainTopY() > 1 && Math.abs(dx) + Math.abs(dz) <= 1) {
                        setBlock(level, pos, x + dx, detail.terrainTopY() - 1, z + dz, AncientTerrainDamage.chooseAbyssRelicBlock(x + dx, detail.terrainTopY() - 1, z + dz));
                    }
                }
            }
        }
        // The pillar at (x-1, z-1) is 1 to 3 tall. A second pillar, one shorter, goes at (x+1,
        // z+1) only when the height exceeds 1.
        int pillarHeight = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 47 + site.cellX(), z * 47 - site.cellZ(), 18359L) * 3.0D);
        int top = Math.min(59, detail.terrainTopY() + pillarHeight);
        for (int y = detail.terrainTopY() + 1; y <= top; y++) {
            setBlock(level, pos, x - 1, y, z - 1, AncientTerrainDamage.chooseAbyssRelicBlock(x - 1, y, z - 1));
        }
        if (pillarHeight > 1) {
            for (int y = detail.terrainTopY() + 1; y <= top - 1; y++) {
                setBlock(level, pos, x + 1, y, z + 1, AncientTerrainDamage.chooseAbyssRelicBlock(x + 1, y, z + 1));
            }
        }
    }

    private static void placeMicroRuinStructures(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        if (!isMicroRuinAnchor(x, z, 19603L)) {
            return;
        }
        boolean eligible = detail.ruinZone() || column.relic() || column.route() || column.shelf() || detail.rubbleDensity() >= 0.56D;
        if (!eligible) {
            return;
        }
        // Keeps the ruin base between minY + 2 and 56.
        int baseY = Mth.clamp(detail.terrainTopY(), minY + 2, 56);
        if (!hasWaterClearance(level, pos, x, baseY, z, 4) || isNearProtectedDecor(level, pos, x, baseY + 1, z, 4)) {
            return;
        }
        double variant = AncientTerrainDamage.hash01(x * 313 + site.cellX() * 19, z * 313 - site.cellZ() * 23, 19627L);
        // Thresholds are cumulative and checked in order. The watchtower comes only when no
        // earlier branch matches, never at a crystal anchor or a relic column.
        if (column.route() && variant < 0.28D) {
            placeBrokenBridgeSegment(level, pos, x, baseY, z, site);
        } else if (detail.ruinZone() && variant < 0.52D) {
            placeBrokenAltar(level, pos, x, baseY, z, site);
        } else if ((column.shelf() || detail.ridgeZone()) && variant < 0.76D) {
            placeCollapsedArch(level, pos, x, baseY, z, site);
        } else if (detail.crystalAnchor() || column.relic() || variant < 0.88D) {
            placeAbyssBeaconRemnant(level, pos, x, baseY, z, site);
        } else {
            placeWatchtowerBase(level, pos, x, baseY, z, site);
        }
    }

    private static void placeLargeRuinStructures(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        // Large ruins are limited to normalizedDistance between 0.18 and 0.98.
        if (column.normalizedDistance() < 0.18D || column.normalizedDistance() > 0.98D) {
            return;
        }
        // Each large ruin returns true once the column lies inside its footprint, even if it then
        // places nothing, so the first matching ruin claims the column and the later ones in this
        // chain never draw over it.
        if (placeAbyssCitadelFragmentColumn(level, pos, x, z, site, column, detail, minY)) {
            return;
        }
        if (placeTrenchFortressColumn(level, pos, x, z, site, column, detail, minY)) {
            return;
        }
        if (placeGiantBeastGraveyardColumn(level, pos, x, z, site, column, detail, minY)) {
            return;
        }
        placeBrokenRingPlazaColumn(level, pos, x, z, site, column, detail, minY);
    }

    private static boolean placeAbyssCitadelFragmentColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.64D, 20101L);
        int anchorZ = largeRuinAnchorZ(site, 0.64D, 20101L);
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        // The footprint is 37 along forward and 49 across.
        if (absForward > 18 || absSide > 24) {
            return false;
        }
        int baseY = ruinBaseY(level, detail, minY, 9);
        // Outside command placement, a column without 8 blocks of water clearance is skipped but
        // still reported as claimed, so the citadel footprint stays reserved.
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, 8)) {
            return true;
        }

        // One decay value per column feeds every threshold below. A column above 0.68 gets every
        // element its position allows, and one at or below 0.16 gets none.
        double decay = AncientTerrainDamage.hash01(x * 563 + site.cellX(), z * 563 - site.cellZ(), 20131L);
        if (absForward <= 12 && absSide <= 16 && decay > 0.24D) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        // Side walls stand at |side| 18. The front wall at forwardOffset -13 leaves a gap for
        // |side| <= 5, where the gate piers stand.
        boolean outerWall = absSide == 18 && absForward <= 13 || forwardOffset == -13 && absSide > 5 && absSide <= 18;
        // The rear wall needs decay above 0.55, so the 0.30 check below only limits the outer
        // walls.
        boolean rearWall = forwardOffset == 13 && absSide <= 16 && decay > 0.55D;
        if ((outerWall || rearWall) && decay > 0.30D) {
            int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x * 569, z * 569, 20149L) * 4.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Corner towers are 4 by 4, 4 to 8 high.
        boolean tower = absForward >= 11 && absForward <= 14 && absSide >= 15 && absSide <= 18;
        if (tower && decay > 0.16D) {
            int height = 4 + Mth.floor(AncientTerrainDamage.hash01(x * 571, z * 571, 20161L) * 5.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        boolean gatePier = forwardOffset <= -10 && forwardOffset >= -14 && absSide >= 3 && absSide <= 5;
        if (gatePier && decay > 0.20D) {
            placeRuinColumn(level, pos, x, baseY + 1, z, 5, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        if (absForward <= 2 && absSide <= 2 && decay > 0.68D) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        }
        return true;
    }

    private static boolean placeTrenchFortressColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.82D, 20201L);
        int anchorZ = largeRuinAnchorZ(site, 0.82D, 20201L);
        // The fortress axis is turned left from the anchor-to-centre facing, so its 63-long,
        // 19-wide footprint lies crosswise to that direction.
        Direction forward = rotateLeft(facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ));
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 31 || absSide > 9) {
            return false;
        }
        int baseY = ruinBaseY(level, detail, minY, 10);
        // As with the citadel, a skipped column still returns true and keeps the fortress
        // footprint reserved.
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, 8)) {
            return true;
        }

        double decay = AncientTerrainDamage.hash01(x * 577 + site.cellX(), z * 577 - site.cellZ(), 20219L);
        if (absSide <= 3 && decay > 0.18D) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        // Parapets, 1 to 3 high, flank the floor strip at |side| 5 and 6.
        if ((absSide == 5 || absSide == 6) && absForward <= 28 && decay > 0.34D) {
            int height = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 587, z * 587, 20231L) * 3.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Buttresses sit where forwardOffset is a multiple of 8 (-24, -16 ... 24). Adding 32 keeps
        // the argument positive and, being a multiple of 8, does not shift the pattern.
        if (Math.floorMod(forwardOffset + 32, 8) == 0 && absSide >= 3 && absSide <= 7 && decay > 0.22D) {
            int height = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 593, z * 593, 20249L) * 4.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState());
        }
        // The lantern spans three columns on the centre line.
        if (absForward <= 1 && absSide == 0 && decay > 0.48D) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        return true;
    }

}
