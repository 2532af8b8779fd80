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

    private static boolean placeGiantBeastGraveyardColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.46, 20303L);
        int anchorZ = largeRuinAnchorZ(site, 0.46, 20303L);
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        // A cheap box test runs before the ellipse. The ellipse has semi-axes of 32 forward and 16
        // sideways (1024 = 32², 256 = 16²). Forward 16 and side 8 give 0.25 + 0.25 = 0.5, which is
        // inside.
        if (absForward > 32 || absSide > 16) return false;

        double ellipse = (double) (forwardOffset * forwardOffset) / 1024.0 + (double) (sideOffset * sideOffset) / 256.0;
        if (ellipse > 1.0) return false;

        int baseY = ruinBaseY(level, detail, minY, 8);
        // Footprint columns without water clearance still return true, the same as built ones.
        // False is returned only outside the ellipse.
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, 5))
            return true;

        // Mixing in the site cell makes the same column decay differently in neighbouring sites.
        double decay = AncientTerrainDamage.hash01(x * 599 + site.cellX(), z * 599 - site.cellZ(), 20321L);
        // The branches are exclusive, so the spine wins over ribs and ribs win over the tail.
        // Spine posts rise to 2 blocks at forward offsets 0, ±5, ±10 and so on.
        if (absSide <= 1 && absForward <= 27 && decay > 0.12) {
            int height = absForward % 5 == 0 ? 2 : 1;
            placeRuinColumn(level, pos, x, baseY + 1, z, height, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (Math.floorMod(forwardOffset + 30, 5) == 0 && absSide >= 3 && absSide <= 12 && decay > 0.30) {
            int ribHeight = Math.max(1, 6 - absSide / 2);
            placeRuinColumn(level, pos, x, baseY + 1, z, ribHeight, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (forwardOffset < -20 && absSide <= 5 && decay > 0.46) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (decay > 0.86) {
            placeRuinBlock(level, pos, x, baseY + 1, z, chooseRubbleDecoration(x, baseY + 1, z));
        }
        return true;
    }

    private static boolean placeBrokenRingPlazaColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.34, 20407L);
        int anchorZ = largeRuinAnchorZ(site, 0.34, 20407L);
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        if (Math.abs(forwardOffset) > 28 || Math.abs(sideOffset) > 28) return false;

        double distance = Math.sqrt(forwardOffset * forwardOffset + sideOffset * sideOffset);
        if (distance > 25.0) return false;

        // Hashed from the site cell alone, so every column of one site agrees on which quadrant is
        // broken.
        int brokenQuadrant = Mth.floor(AncientTerrainDamage.hash01(site.cellX(), site.cellZ(), 20431L) * 4.0);
        // Inside the chosen quadrant, everything beyond radius 15 is left out, which gives the
        // broken ring. These columns still return true as part of the footprint.
        if (isBrokenRingQuadrant(forwardOffset, sideOffset, brokenQuadrant) && distance > 15.0) return true;

        int baseY = ruinBaseY(level, detail, minY, 8);
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, 8))
            return true;

        // The ring floor spans radii 14 to 23. The spokes are 3 blocks wide along both local axes
        // and stop at radius 22.
        boolean ring = distance >= 14.0 && distance <= 23.0;
        boolean spoke = (Math.abs(forwardOffset) <= 1 || Math.abs(sideOffset) <= 1) && distance <= 22.0;
        double decay = AncientTerrainDamage.hash01(x * 607 + site.cellX(), z * 607 - site.cellZ(), 20453L);
        if ((ring || spoke) && decay > 0.18) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }

        // Wall blocks are placed along the outer edge, from 21.8 to 24.2, and the inner edge, from
        // 13 to 15. The outer band reaches slightly past the floor ring, which stops at 23.
        if ((Math.abs(distance - 23.0) < 1.2 || Math.abs(distance - 14.0) < 1.0) && decay > 0.48) {
            placeRuinBlock(level, pos, x, baseY + 1, z, chooseMicroRuinBlock(x, baseY + 1, z));
        }

        // Pillars stand on the radius band from 20 to 22, wherever forward plus side is a multiple
        // of 8. Heights are 2 to 5.
        if (Math.abs(distance - 21.0) < 1.0 && Math.floorMod(forwardOffset + sideOffset + 64, 8) == 0 && decay > 0.28) {
            int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x * 613, z * 613, 20473L) * 4.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        return true;
    }

    private static void placeMediumRuinStructures(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        // Columns are grouped into 96-block cells, and each column only consults the cell it falls
        // in. The anchor lands 14 to 81 blocks into its cell, so with the ±18 footprint, up to 4
        // blocks of a structure can reach past the cell edge, where those columns read a different
        // cell.
        int gridX = Math.floorDiv(x, 96);
        int gridZ = Math.floorDiv(z, 96);
        double presence = AncientTerrainDamage.hash01(gridX, gridZ, 19901L);
        // Cells whose presence hash exceeds 0.68 get no medium structure.
        if (presence > 0.68) return;

        int anchorX = gridX * 96 + 14 + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, 19909L) * 68.0);
        int anchorZ = gridZ * 96 + 14 + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, 19927L) * 68.0);
        if (Math.abs(x - anchorX) > 18 || Math.abs(z - anchorZ) > 18) return;
        // A column only builds in ruin zones, on relic, route or shelf columns, or where rubble
        // density is at least 0.58.
        if (!detail.ruinZone() && !column.relic() && !column.route() && !column.shelf() && detail.rubbleDensity() < 0.58)
            return;

        // Keeps the base at least 2 above minY and never above 53.
        int baseY = Mth.clamp(detail.terrainTopY(), minY + 2, 53);
        if (!hasWaterClearance(level, pos, x, baseY, z, 6)) return;

        // Every column of one structure shares the anchor, so the local frame faces the site
        // centre identically for all of them.
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        // The variant comes from the same cell hash, so all columns of one structure pick the same
        // kind.
        double variant = AncientTerrainDamage.hash01(gridX, gridZ, 19943L);
        if (variant < 0.34) {
            placeCollapsedShrineColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
        } else if (variant < 0.67) {
            placeSunkenOutpostColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
        } else {
            placeShipwreckSkeletonColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
        }
    }

    private static void placeCollapsedShrineColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site, int forwardOffset, int sideOffset) {
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 9 || absSide > 9) return;

        double distance = Math.sqrt(forwardOffset * forwardOffset + sideOffset * sideOffset);
        double damage = AncientTerrainDamage.hash01(x * 503 + site.cellX(), z * 503 - site.cellZ(), 19961L);
        if (distance <= 7.4 && damage > 0.16) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        // The wall ring lies on the square line at 7, trimmed to radius 9.2 so the corners drop
        // out.
        if ((absForward == 7 || absSide == 7) && distance <= 9.2 && damage > 0.38) {
            int height = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 509, z * 509, 19979L) * 3.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Corner pillars stand only at the four diagonal points (±5, ±5).
        if (absForward == 5 && absSide == 5 && damage > 0.22) {
            int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x * 521, z * 521, 19991L) * 4.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        if (absForward <= 1 && absSide <= 1) {
            BlockState state = forwardOffset == 0 && sideOffset == 0
                    ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                    : chooseMicroRuinBlock(x, baseY + 1, z);
            placeRuinBlock(level, pos, x, baseY + 1, z, state);
            if (forwardOffset == 0 && sideOffset == 0) {
                tryPlaceCrystalAt(level, pos, x, baseY + 2, z, new Direction[]{
                        Direction.UP,
                        Direction.NORTH,
                        Direction.SOUTH,
                        Direction.EAST,
                        Direction.WEST
                });
            }
        }
        if ((forwardOffset == -3 && sideOffset == 0) || (forwardOffset == 3 && sideOffset == 0)) {
            // Two chests sit at forward ±3, and their seeds differ by the offset (19994 and
            // 20000).
            placeAbyssStructureChest(level, pos, x, baseY + 1, z, facingToward(site.centerX() - x, site.centerZ() - z), 19997L + forwardOffset);
        }
    }

    private static void placeSunkenOutpostColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site, int forwardOffset, int sideOffset) {
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 10 || absSide > 7) return;

        double damage = AncientTerrainDamage.hash01(x * 523 + site.cellX(), z * 523 - site.cellZ(), 20011L);
        if (absForward <= 8 && absSide <= 5 && damage > 0.22) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        // The perimeter runs one block outside the floor, which reaches forward 8 and side 5.
        boolean perimeter = absForward == 9 || absSide == 6;
        if (perimeter && damage > 0.34) {
            int height = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 541, z * 541, 20021L) * 3.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Corner towers overlap the perimeter cells and reach 3 to 6 blocks high.
        if (absForward >= 7 && absSide >= 4 && damage > 0.18) {
            int height = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 547, z * 547, 20047L) * 4.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        if (forwardOffset == 0 && sideOffset == 0 && damage > 0.44) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        if ((forwardOffset == -4 && sideOffset == -2) || (forwardOffset == 4 && sideOffset == 2)) {
            // The chests are diagonally opposite, and their seeds are 19973 and 20089.
            placeAbyssStructureChest(level, pos, x, baseY + 1, z, facingToward(site.centerX() - x, site.centerZ() - z), 20031L + forwardOffset * 7L + sideOffset);
        }
    }

    private static void placeShipwreckSkeletonColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site, int forwardOffset, int sideOffset) {
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 14 || absSide > 6) return;

        // The hull narrows toward both ends. Half-width is 5 at forward 0, 3 at forward 7 and 1 at
        // forward 14, so the side limit of 6 above never binds.
        double taper = 1.0 - absForward / 15.0;
        int localHalfWidth = Math.max(1, Mth.floor(1.5 + taper * 4.2));
        if (absSide > localHalfWidth) return;

        double damage = AncientTerrainDamage.hash01(x * 557 + site.cellX(), z * 557 - site.cellZ(), 20063L);
        if (sideOffset == 0) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.DARK_OAK_LOG.defaultBlockState());
        } else if (Math.floorMod(forwardOffset + 18, 4) == 0 && damage > 0.22) {
            // Ribs are tallest near the keel: half-width minus side, plus 1.
            int height = 1 + Math.max(0, localHalfWidth - absSide);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (absSide <= 2 && damage > 0.58) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.DARK_OAK_PLANKS.defaultBlockState());
        } else if (damage > 0.74) {
            placeRuinBlock(level, pos, x, baseY + 1, z, chooseRubbleDecoration(x, baseY + 1, z));
        }

        // At forward ±6 the half-width is 4, so side ±2 always stays inside the hull.
        if ((forwardOffset == -6 && sideOffset == 2) || (forwardOffset == 6 && sideOffset == -2)) {
            placeAbyssStructureChest(level, pos, x, baseY + 2, z, facingToward(site.centerX() - x, site.centerZ() - z), 20071L + forwardOffset * 7L + sideOffset);
        }
    }

    private static void placeTreasureNiche(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, int chestY) {
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction back = facing.getOpposite();
        Direction left = rotateLeft(facing);
        Direction right = rotateRight(facing);
        // The chest is expected to rest on this floor block, one below chestY.
        int floorY = chestY - 1;
        placeRuinBlock(level, pos, x, floorY, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        for (Direction side : new Direction[]{left, right}) {
            placeRuinColumn(level, pos, x + side.getStepX(), floorY + 1, z + side.getStepZ(), 2, chooseMicroRuinBlock(x + side.getStepX(), floorY + 1, z + side.getStepZ()));
        }
        // The back wall is 3 wide. Its outer two blocks are 2 high and its middle is 1 high, which
        // leaves room for the lamp above it.
        for (int side = -1; side <= 1; side++) {
            int wallX = offsetX(x, back, 1, left, side);
            int wallZ = offsetZ(z, back, 1, left, side);
            placeRuinBlock(level, pos, wallX, floorY + 1, wallZ, chooseMicroRuinBlock(wallX, floorY + 1, wallZ));
            if (Math.abs(side) == 1) {
                placeRuinBlock(level, pos, wallX, floorY + 2, wallZ, chooseMicroRuinBlock(wallX, floorY + 2, wallZ));
            }
        }
        if (AncientTerrainDamage.hash01(x * 389 + site.cellX(), z * 389 - site.cellZ(), 19661L) > 0.45) {
            int lampX = offsetX(x, back, 1, left, 0);
            int lampZ = offsetZ(z, back, 1, left, 0);
            placeRuinBlock(level, pos, lampX, floorY + 2, lampZ, Blocks.SEA_LANTERN.defaultBlockState());
        }
    }

    private static void placeBrokenAltar(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Manhattan distance cuts the 7×7 loop down to a diamond of radius 4.
                int distance = Math.abs(dx) + Math.abs(dz);
                if (distance > 4) continue;
                int placeX = x + dx;
                int placeZ = z + dz;
                double damage = AncientTerrainDamage.hash01(placeX * 397 + site.cellX(), placeZ * 397 - site.cellZ(), 19687L);
                if (distance <= 2 && damage > 0.18) {
                    placeRuinBlock(level, pos, placeX, baseY, placeZ, chooseMicroRuinFloorBlock(placeX, baseY, placeZ));
                }
                // The rim uses only cells at 3 on either axis within the diamond.
                if ((Math.abs(dx) == 3 || Math.abs(dz) == 3) && distance <= 4 && damage > 0.42) {
                    placeRuinBlock(level, pos, placeX, baseY + 1, placeZ, chooseMicroRuinBlock(placeX, baseY + 1, placeZ));
                }
            }
        }
        placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        tryPlaceCrystalAt(level, pos, x, baseY + 2, z, new Direction[]{
                Direction.UP,
                Direction.NORTH,
                Direction.SOUTH,
                Direction.EAST,
                Direction.WEST
        });
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(facing);
        Direction right = rotateRight(facing);
        for (Direction side : new Direction[]{facing, facing.getOpposite(), left, right}) {
            int pillarX = x + side.getStepX() * 2;
            int pillarZ = z + side.getStepZ() * 2;
            int height = AncientTerrainDamage.hash01(pillarX * 401, pillarZ * 401, 19709L) > 0.55 ? 2 : 1;
            placeRuinColumn(level, pos, pillarX, baseY + 1, pillarZ, height, chooseMicroRuinBlock(pillarX, baseY + 1, pillarZ));
        }
        // The chest sits 3 blocks on the side away from the site centre, on the rim line, and
        // faces the centre. It is placed after the rim and pillars.
        int chestX = x - facing.getStepX() * 3;
        int chestZ = z - facing.getStepZ() * 3;
        placeAbyssStructureChest(level, pos, chestX, baseY + 1, chestZ, facing, 19713L);
    }

    private static void placeCollapsedArch(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site) {
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(facing);
        Direction right = rotateRight(facing);
        int leftX = x + left.getStepX() * 2;
        int leftZ = z + left.getStepZ() * 2;
        int rightX = x + right.getStepX() * 2;
        int rightZ = z + right.getStepZ() * 2;
        // The left pillar's top reaches baseY+4, the height of the beam. The shorter right pillar
        // makes the arch look collapsed.
        placeRuinColumn(level, pos, leftX, baseY + 1, leftZ, 4, chooseMicroRuinBlock(leftX, baseY + 1, leftZ));
        placeRuinColumn(level, pos, rightX, baseY + 1, rightZ, 2, chooseMicroRuinBlock(rightX, baseY + 1, rightZ));
        for (int side = -1; side <= 1; side++) {
            // The hash depends only on x and z, so whether the third beam block appears is fixed
            // for each position.
            if (side == 1 && AncientTerrainDamage.hash01(x * 409, z * 409, 19739L) < 0.52) continue;
            int beamX = offsetX(x, facing, 0, left, side);
            int beamZ = offsetZ(z, facing, 0, left, side);
            placeRuinBlock(level, pos, beamX, baseY + 4, beamZ, chooseMicroRuinBlock(beamX, baseY + 4, beamZ));
        }
        int chestX = offsetX(x, facing, 1, left, 0);
        int chestZ = offsetZ(z, facing, 1, left, 0);
        // The chest is one step toward the site centre and faces away from it.
        placeAbyssStructureChest(level, pos, chestX, baseY + 1, chestZ, facing.getOpposite(), 19743L);
        // Each attempt lands within ±3 of the arch. Attempts may hit the same cell.
        for (int attempt = 0; attempt < 7; attempt++) {
            int rubbleX = x + Mth.floor(AncientTerrainDamage.hash01(x * 421 + attempt, z * 421 - attempt, 19751L) * 7.0) - 3;
            int rubbleZ = z + Mth.floor(AncientTerrainDamage.hash01(x * 431 - attempt, z * 431 + attempt, 19759L) * 7.0) - 3;
            placeRuinBlock(level, pos, rubbleX, baseY + 1, rubbleZ, chooseRubbleDecoration(rubbleX, baseY + 1, rubbleZ));
        }
    }

}
