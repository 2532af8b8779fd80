/*
 * Places a fixed ice-and-snow castle around an anchor position by writing block states straight
 * into a WorldGenLevel, and reports how many positions it changed. placeForCommand runs a fixed
 * sequence of builders. Each builder works in offsets from the anchor and sends every write
 * through fillBox, clearBox and finally set, which all share one mutable cursor. Later builders
 * overwrite earlier ones, so the call order is part of the layout: structure first, then openings
 * and decoration, then furnishings, and the roof crystal last. Every chest or barrel that set
 * newly places gets the castle loot table with its own random seed, and bedrock or barrier blocks
 * are never replaced.
 */
package net.solvolin.yetrealm.worldgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Builds the glacial castle stronghold as a compact, playable keep with a
 * gatehouse, four towers, interior stairs, themed furnishings, loot chests,
 * lanterns, wall walkways, and a roofed crystal sanctum.
 */
public final class IceSnowCastleFeature {

    /**
     * Loot table key in the yetrealm namespace; set attaches it to each chest and barrel it
     * actually writes.
     */
    private static final ResourceKey<LootTable> CASTLE_TREASURE = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ice_snow_castle_treasure"));

    private IceSnowCastleFeature() {}

    /**
     * @param anchor center of the structure; all offsets are relative to it
     * @return number of block placements that changed a position
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor) {
        // One mutable position is shared by every helper; set overwrites it on each call, so no
        // builder may hold it as a coordinate across calls.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The total counts writes, not distinct positions: a block changed by one builder and
        // changed again by a later one counts twice.
        int changes = 0;

        // Foundation first, because later builders stand on its y=1 deck. Towers come after the
        // curtain walls so their room clears remove the wall stretches passing through them. The
        // gatehouse follows so its hollowing removes the buttress standing in the gate at x=0,
        // z=14.
        changes += buildFoundation(level, anchor, cursor);
        changes += buildCurtainWalls(level, anchor, cursor);
        // Towers sit at x=±14, z=±11. Each ladder facing leans the ladder on the tower's outer x
        // wall (x=±17), and each window face is the tower side nearer z=0.
        changes += buildCornerTower(level, anchor, cursor, -14, -11, Direction.EAST, Direction.SOUTH);
        changes += buildCornerTower(level, anchor, cursor, 14, -11, Direction.WEST, Direction.SOUTH);
        changes += buildCornerTower(level, anchor, cursor, -14, 11, Direction.EAST, Direction.NORTH);
        changes += buildCornerTower(level, anchor, cursor, 14, 11, Direction.WEST, Direction.NORTH);
        changes += buildGatehouse(level, anchor, cursor);
        // The keep is built before any furnishing, because its floor and wall fills would
        // overwrite furniture placed inside it.
        changes += buildMainKeep(level, anchor, cursor);
        changes += decorateExterior(level, anchor, cursor);
        changes += furnishGroundFloor(level, anchor, cursor);
        changes += furnishUpperFloor(level, anchor, cursor);
        changes += furnishTowers(level, anchor, cursor);
        // Roof and crystal go last, on and above the keep's top floor at y=11.
        changes += buildRoofAndCrystal(level, anchor, cursor);
        return changes;
    }

    private static int buildFoundation(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        // Two packed-ice layers at y=-2..-1. fillBox is inclusive, so this is 43 × 2 × 37 = 3182
        // positions at most.
        changes += fillBox(level, anchor, cursor, -21, -2, -18, 21, -1, 18, Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -21, 0, -18, 21, 0, 18, Blocks.SNOW_BLOCK.defaultBlockState());

        // Ice-plinth moat ring (leaves the main gate causeway open at the south).
        for (int x = -21; x <= 21; x++) {
            for (int z = -18; z <= 18; z++) {
                // The ring is the outer band of the footprint: |x| 18..21 on the east and west,
                // |z| 15..18 on the north and south. For example, x=5, z=16 becomes blue ice,
                // while x=0, z=16 falls in the causeway gap tested next and stays snow.
                boolean edge = Math.abs(x) >= 18 || Math.abs(z) >= 15;
                if (!edge) {
                    continue;
                }
                // For x in -3..3 the edge test only passes when |z| >= 15, so this gap covers z
                // 15..18 on the south side only; the north rows stay in the ring.
                if (x >= -3 && x <= 3 && z >= 12) {
                    continue;
                }
                changes += set(level, anchor, cursor, x, 0, z, Blocks.BLUE_ICE.defaultBlockState());
            }
        }

        // Causeway deck at y=1 from z=13 to z=20, two rows past the foundation's z=18 edge, so
        // those two rows get no ice or snow beneath them.
        changes += fillBox(level, anchor, cursor, -3, 1, 13, 3, 1, 20, Blocks.PACKED_ICE.defaultBlockState());
        // Bottom quartz slabs edge the outer end of the causeway at x=-3 and x=3. decorateExterior
        // later turns the z=18 slab on each side into snow, leaving slabs at z 19..20.
        changes += fillBox(level, anchor, cursor, -3, 2, 18, -3, 2, 20,
                Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
        changes += fillBox(level, anchor, cursor, 3, 2, 18, 3, 2, 20,
                Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));

        // The y=1 deck is laid as nested fills, each overwriting the last: diorite border, snow
        // courtyard, then two packed-ice paths. The diorite also covers the causeway's rows at z
        // 13..14; the north-south path restores packed ice there for x -2..2, leaving diorite at
        // x=±3.
        changes += fillBox(level, anchor, cursor, -17, 1, -14, 17, 1, 14, Blocks.POLISHED_DIORITE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -15, 1, -12, 15, 1, 12, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -2, 1, -12, 2, 1, 14, Blocks.PACKED_ICE.defaultBlockState());
        // East-west path crossing the north-south one at z -2..2; it runs under the keep and up to
        // its side walls at x=±10.
        changes += fillBox(level, anchor, cursor, -10, 1, -2, 10, 1, 2, Blocks.PACKED_ICE.defaultBlockState());
        return changes;
    }

    private static int buildCurtainWalls(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        // Wall ring encloses x -16..16, z -13..13, solid from y=2 up to top.
        int minX = -16;
        int maxX = 16;
        int minZ = -13;
        int maxZ = 13;
        int top = 6;

        changes += fillBox(level, anchor, cursor, minX, 2, minZ, maxX, top, minZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX, 2, maxZ, maxX, top, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX, 2, minZ, minX, top, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, maxX, 2, minZ, maxX, top, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());

        // South curtain wall is pierced by the gate arch.
        changes += clearBox(level, anchor, cursor, -2, 2, maxZ, 2, 4, maxZ);

        // Packed-ice buttresses stand one block outside the north and south faces at every fourth
        // x (-16, -12, …, 16, nine per face) and rise one above the wall to y=7. The south one at
        // x=0 blocks the gate until the gatehouse's chamber clear removes it.
        for (int x = minX; x <= maxX; x += 4) {
            changes += fillBox(level, anchor, cursor, x, 2, minZ - 1, x, 7, minZ - 1,
                    Blocks.PACKED_ICE.defaultBlockState());
            changes += fillBox(level, anchor, cursor, x, 2, maxZ + 1, x, 7, maxZ + 1,
                    Blocks.PACKED_ICE.defaultBlockState());
        }
        // East and west buttresses at x=±17 start one row in from the corners, giving z = -12, -8,
        // …, 12, seven per side.
        for (int z = minZ + 1; z <= maxZ - 1; z += 4) {
            changes += fillBox(level, anchor, cursor, minX - 1, 2, z, minX - 1, 7, z,
                    Blocks.PACKED_ICE.defaultBlockState());
            changes += fillBox(level, anchor, cursor, maxX + 1, 2, z, maxX + 1, 7, z,
                    Blocks.PACKED_ICE.defaultBlockState());
        }

        // Merlons on every second block of the wall top at y=7. Starting at -16 and -13 makes both
        // ends land on a merlon (x up to 16, z up to 13). Each corner is hit by both loops, and
        // the second write counts 0 because set finds the state already equal.
        for (int x = minX; x <= maxX; x += 2) {
            changes += set(level, anchor, cursor, x, 7, minZ, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, x, 7, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        }
        for (int z = minZ; z <= maxZ; z += 2) {
            changes += set(level, anchor, cursor, minX, 7, z, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, maxX, 7, z, Blocks.SNOW_BLOCK.defaultBlockState());
        }

        // Packed-ice walkway ring at y=6, one block inside the wall and level with its top. The
        // gatehouse later overwrites the south stretch from x -5 to 5.
        changes += fillBox(level, anchor, cursor, minX + 1, 6, minZ + 1, maxX - 1, 6, minZ + 1,
                Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX + 1, 6, maxZ - 1, maxX - 1, 6, maxZ - 1,
                Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX + 1, 6, minZ + 1, minX + 1, 6, maxZ - 1,
                Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, maxX - 1, 6, minZ + 1, maxX - 1, 6, maxZ - 1,
                Blocks.PACKED_ICE.defaultBlockState());
        return changes;
    }

    private static int buildGatehouse(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        // The gatehouse spans z 11..15, straddling the south curtain wall at z=13 and its walkway
        // at z=12.
        int minZ = 11;
        int maxZ = 15;

        // Built as a solid block and then hollowed. The first clear leaves walls two blocks thick
        // around the chamber (x -3..3, y 2..9, z 12..14). The second cuts the 5-wide, 3-high
        // passage through both end walls at z=11 and z=15.
        changes += fillBox(level, anchor, cursor, -5, 2, minZ, 5, 10, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += clearBox(level, anchor, cursor, -3, 2, minZ + 1, 3, 9, maxZ - 1);
        changes += clearBox(level, anchor, cursor, -2, 2, minZ, 2, 4, maxZ);

        // The inner layer of each side wall (x=±4) becomes packed ice over its full height and
        // depth, and y=10 becomes a packed-ice roof over the whole gatehouse.
        changes += fillBox(level, anchor, cursor, -4, 2, minZ, -4, 10, maxZ, Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, 4, 2, minZ, 4, 10, maxZ, Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -5, 10, minZ, 5, 10, maxZ, Blocks.PACKED_ICE.defaultBlockState());

        // Two rows of iron bars across z=13 at y=5..6 hang directly above the passage (y 2..4),
        // with two sea lanterns above them at y=7.
        changes += fillBox(level, anchor, cursor, -2, 5, minZ + 2, 2, 5, minZ + 2, Blocks.IRON_BARS.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -2, 6, minZ + 2, 2, 6, minZ + 2, Blocks.IRON_BARS.defaultBlockState());
        changes += set(level, anchor, cursor, -1, 7, minZ + 2, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 1, 7, minZ + 2, Blocks.SEA_LANTERN.defaultBlockState());

        // Merlons at y=11 on x -4, -2, 0, 2, 4. The north row is at z=12, one block in from the
        // z=11 face, and the south row is on the z=15 face.
        for (int x = -4; x <= 4; x += 2) {
            changes += set(level, anchor, cursor, x, 11, minZ + 1, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, x, 11, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        }
        return changes;
    }

    /**
     * Builds one 7 × 7 tower with cut corners, centred at (cx, cz): walls from y=1 to 13, floors
     * at y=1, 6 and 11, a ladder through every storey, merlons and a small spire on top, then
     * windows and a doorway. Any ladderFacing other than WEST puts the ladder column at cx-2 with
     * that facing, so only EAST there leans it on the wall at cx-3.
     */
    private static int buildCornerTower(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int cx, int cz, Direction ladderFacing, Direction windowFacing) {
        int changes = 0;
        int halfSize = 3;
        int floorStep = 5;

        for (int y = 1; y <= 13; y++) {
            for (int dx = -halfSize; dx <= halfSize; dx++) {
                for (int dz = -halfSize; dz <= halfSize; dz++) {
                    // Skipping the four corner columns leaves 20 of the 24 perimeter columns,
                    // which gives the cut-corner outline.
                    if (Math.abs(dx) == halfSize && Math.abs(dz) == halfSize) {
                        continue;
                    }
                    boolean wall = Math.abs(dx) == halfSize || Math.abs(dz) == halfSize;
                    if (!wall) {
                        continue;
                    }
                    // Packed ice forms the bottom and top rings and a three-wide band in the
                    // middle of each face; the rest is snow. For example, dx=3, dz=1 at y=4 is
                    // packed ice, while dx=3, dz=2 is snow.
                    BlockState state = (y == 1 || y == 13 || Math.abs(dx) == halfSize && Math.abs(dz) <= 1
                                    || Math.abs(dz) == halfSize && Math.abs(dx) <= 1)
                            ? Blocks.PACKED_ICE.defaultBlockState()
                            : Blocks.SNOW_BLOCK.defaultBlockState();
                    changes += set(level, anchor, cursor, cx + dx, y, cz + dz, state);
                }
            }
        }

        // Floors are 5 × 5 minus corners, 21 blocks each. The room clears below stop one block
        // short of each floor (y 2..5, 7..10, 12), so the floors survive.
        changes += fillTowerFloor(level, anchor, cursor, cx, cz, 1, Blocks.POLISHED_DIORITE.defaultBlockState());
        changes += fillTowerFloor(level, anchor, cursor, cx, cz, 1 + floorStep, Blocks.PACKED_ICE.defaultBlockState());
        changes += fillTowerFloor(level, anchor, cursor, cx, cz, 1 + floorStep * 2, Blocks.POLISHED_DIORITE.defaultBlockState());

        // These clears also remove the curtain wall and walkway blocks that cross the interior,
        // since each tower spans x=±16 and z=±13. For cx=-14, the clear covers x -16..-12.
        changes += clearBox(level, anchor, cursor, cx - 2, 2, cz - 2, cx + 2, 5, cz + 2);
        changes += clearBox(level, anchor, cursor, cx - 2, 7, cz - 2, cx + 2, 10, cz + 2);
        changes += clearBox(level, anchor, cursor, cx - 2, 12, cz - 2, cx + 2, 12, cz + 2);

        // The ladder column at y 2..12 overwrites the floor block at y=6 and y=11 in its column,
        // leaving a climbing hole through each floor.
        for (int y = 2; y <= 12; y++) {
            changes += set(level, anchor, cursor, cx + (ladderFacing == Direction.WEST ? 2 : -2), y, cz,
                    ladder(ladderFacing));
        }

        // Merlons at y=14 on offsets -2, 0 and 2 of each face, one block above the y=13 ring.
        for (int dx = -2; dx <= 2; dx += 2) {
            changes += set(level, anchor, cursor, cx + dx, 14, cz - halfSize, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, cx + dx, 14, cz + halfSize, Blocks.SNOW_BLOCK.defaultBlockState());
        }
        for (int dz = -2; dz <= 2; dz += 2) {
            changes += set(level, anchor, cursor, cx - halfSize, 14, cz + dz, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, cx + halfSize, 14, cz + dz, Blocks.SNOW_BLOCK.defaultBlockState());
        }
        // A spire of blue ice, ice and blue ice on the centre column at y 14..16.
        changes += set(level, anchor, cursor, cx, 14, cz, Blocks.BLUE_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, cx, 15, cz, Blocks.ICE.defaultBlockState());
        changes += set(level, anchor, cursor, cx, 16, cz, Blocks.BLUE_ICE.defaultBlockState());

        // Windows go in before the doorway, so the doorway's clear cuts through the window sill
        // that crosses its column at y=3.
        changes += placeTowerWindows(level, anchor, cursor, cx, cz, windowFacing);
        changes += openTowerDoorway(level, anchor, cursor, cx, cz);
        return changes;
    }

    private static int openTowerDoorway(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int cx, int cz) {
        // The doorway sits two blocks from the centre toward x=0, in the face toward z=0. For
        // cx=-14, cz=-11 that is (-12, -8): y 2..3 are opened (removing the y=3 sill), y=4 becomes
        // a packed-ice lintel, and y=5 snow.
        int doorX = cx < 0 ? cx + 2 : cx - 2;
        int doorZ = cz < 0 ? cz + 3 : cz - 3;
        int changes = 0;
        changes += clearBox(level, anchor, cursor, doorX, 2, doorZ, doorX, 3, doorZ);
        changes += set(level, anchor, cursor, doorX, 4, doorZ, Blocks.PACKED_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, doorX, 5, doorZ, Blocks.SNOW_BLOCK.defaultBlockState());
        return changes;
    }

    /**
     * Writes a floor of 21 positions (5 × 5 minus corners) centred on (cx, cz) at height y, just
     * inside the tower walls.
     */
    private static int fillTowerFloor(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int cx, int cz, int y, BlockState floor) {
        int changes = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
                    continue;
                }
                changes += set(level, anchor, cursor, cx + dx, y, cz + dz, floor);
            }
        }
        return changes;
    }

    /**
     * Only NORTH and SOUTH produce windows; any other direction returns 0 with nothing placed. A
     * face gets one window per storey: three wide, at y 4..5 and 9..10.
     */
    private static int placeTowerWindows(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int cx, int cz, Direction outward) {
        int changes = 0;
        if (outward == Direction.NORTH) {
            changes += window(level, anchor, cursor, cx - 1, 4, cz - 3, cx + 1, 5, cz - 3);
            changes += window(level, anchor, cursor, cx - 1, 9, cz - 3, cx + 1, 10, cz - 3);
        } else if (outward == Direction.SOUTH) {
            changes += window(level, anchor, cursor, cx - 1, 4, cz + 3, cx + 1, 5, cz + 3);
            changes += window(level, anchor, cursor, cx - 1, 9, cz + 3, cx + 1, 10, cz + 3);
        }
        return changes;
    }

    private static int buildMainKeep(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        // The keep covers x -10..10, z -8..8, with floors at deckY, upperY and topY.
        int minX = -10;
        int maxX = 10;
        int minZ = -8;
        int maxZ = 8;
        int deckY = 1;
        int upperY = 6;
        int topY = 11;

        // Floors go down before the walls. The wall fills cover y 2..10, so they overwrite the
        // outer ring of the y=6 floor with snow but leave y=1 and y=11 whole.
        changes += fillBox(level, anchor, cursor, minX, deckY, minZ, maxX, deckY, maxZ, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX, upperY, minZ, maxX, upperY, maxZ, Blocks.POLISHED_DIORITE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX, topY, minZ, maxX, topY, maxZ, Blocks.SMOOTH_QUARTZ.defaultBlockState());

        changes += fillBox(level, anchor, cursor, minX, deckY + 1, minZ, minX, topY - 1, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, maxX, deckY + 1, minZ, maxX, topY - 1, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX, deckY + 1, minZ, maxX, topY - 1, minZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX, deckY + 1, maxZ, maxX, topY - 1, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());

        // Packed-ice corner columns over the full wall height.
        for (int y = deckY + 1; y <= topY - 1; y++) {
            changes += set(level, anchor, cursor, minX, y, minZ, Blocks.PACKED_ICE.defaultBlockState());
            changes += set(level, anchor, cursor, maxX, y, minZ, Blocks.PACKED_ICE.defaultBlockState());
            changes += set(level, anchor, cursor, minX, y, maxZ, Blocks.PACKED_ICE.defaultBlockState());
            changes += set(level, anchor, cursor, maxX, y, maxZ, Blocks.PACKED_ICE.defaultBlockState());
        }

        // Window centres along x are -6, 0 and 6. The north face gets windows on both storeys; the
        // south face gets only the upper ones, which leaves its ground storey for the door.
        // Ground-storey glass is at y 3..4, framed at y=2 and y=5.
        for (int x = minX + 4; x <= maxX - 4; x += 6) {
            changes += window(level, anchor, cursor, x - 1, deckY + 2, minZ, x + 1, deckY + 3, minZ);
            changes += window(level, anchor, cursor, x - 1, upperY + 2, minZ, x + 1, upperY + 3, minZ);
        }
        for (int x = minX + 4; x <= maxX - 4; x += 6) {
            changes += window(level, anchor, cursor, x - 1, upperY + 2, maxZ, x + 1, upperY + 3, maxZ);
        }
        // Side windows are centred at z -4, 0 and 4 on both x faces and both storeys.
        for (int z = minZ + 4; z <= maxZ - 4; z += 4) {
            changes += window(level, anchor, cursor, minX, deckY + 2, z - 1, minX, deckY + 3, z + 1);
            changes += window(level, anchor, cursor, maxX, deckY + 2, z - 1, maxX, deckY + 3, z + 1);
            changes += window(level, anchor, cursor, minX, upperY + 2, z - 1, minX, upperY + 3, z + 1);
            changes += window(level, anchor, cursor, maxX, upperY + 2, z - 1, maxX, upperY + 3, z + 1);
        }

        // Door opening is x -1..0, y 2..3 at z=8. Two south-facing leaves with opposite hinges
        // form a double door. A packed-ice lintel at y=4 and snow at y=5 close the wall above it.
        changes += clearBox(level, anchor, cursor, -1, deckY + 1, maxZ, 0, deckY + 2, maxZ);
        changes += placeDoor(level, anchor, cursor, -1, deckY + 1, maxZ, Direction.SOUTH, DoorHingeSide.LEFT);
        changes += placeDoor(level, anchor, cursor, 0, deckY + 1, maxZ, Direction.SOUTH, DoorHingeSide.RIGHT);
        changes += set(level, anchor, cursor, -1, deckY + 3, maxZ, Blocks.PACKED_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 0, deckY + 3, maxZ, Blocks.PACKED_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, -1, deckY + 4, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += set(level, anchor, cursor, 0, deckY + 4, maxZ, Blocks.SNOW_BLOCK.defaultBlockState());
        // Pressure plates one block outside the door at z=9, standing on the y=1 packed-ice path.
        changes += fillBox(level, anchor, cursor, -1, deckY + 1, maxZ + 1, 0, deckY + 1, maxZ + 1,
                Blocks.SPRUCE_PRESSURE_PLATE.defaultBlockState());

        changes += buildInteriorStairs(level, anchor, cursor);
        return changes;
    }

    private static int buildInteriorStairs(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        int deckY = 1;
        int upperY = 6;
        int topY = 11;

        // First flight: five east-facing quartz stairs along z=5 climb from (-8, 2) to (-4, 6),
        // each with three blocks of air above it. Those clears cut through the y=6 floor at x -7,
        // -6 and -5, and the last stair replaces the floor block at x=-4, which opens the
        // stairwell.
        for (int i = 0; i < 5; i++) {
            changes += set(level, anchor, cursor, -8 + i, deckY + 1 + i, 5,
                    stair(Blocks.QUARTZ_STAIRS.defaultBlockState(), Direction.EAST));
            changes += clearBox(level, anchor, cursor, -8 + i, deckY + 2 + i, 5, -8 + i, deckY + 4 + i, 5);
        }
        // 3 × 3 smooth-quartz landing on the upper floor just east of the top step.
        changes += fillBox(level, anchor, cursor, -3, upperY, 4, -1, upperY, 6, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        // Iron-bar rails on both sides of the flight (z=4 and z=6) from y=2 to 5, under the upper
        // floor.
        changes += fillBox(level, anchor, cursor, -8, deckY + 1, 4, -4, deckY + 4, 4, Blocks.IRON_BARS.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -8, deckY + 1, 6, -4, deckY + 4, 6, Blocks.IRON_BARS.defaultBlockState());

        // Second flight on the opposite side: west-facing stairs along z=-5 climb from (8, 7) to
        // (4, 11). The clears open the y=11 floor at x 7, 6 and 5. For x=5 and x=4 they also reach
        // above the roof, to y=13 and y=14.
        for (int i = 0; i < 5; i++) {
            changes += set(level, anchor, cursor, 8 - i, upperY + 1 + i, -5,
                    stair(Blocks.QUARTZ_STAIRS.defaultBlockState(), Direction.WEST));
            changes += clearBox(level, anchor, cursor, 8 - i, upperY + 2 + i, -5, 8 - i, upperY + 4 + i, -5);
        }
        // Landing on the top floor west of the last step, with rails along z=-6 and z=-4 from y=7
        // to 10.
        changes += fillBox(level, anchor, cursor, 1, topY, -6, 3, topY, -4, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        changes += fillBox(level, anchor, cursor, 4, upperY + 1, -6, 8, upperY + 4, -6, Blocks.IRON_BARS.defaultBlockState());
        changes += fillBox(level, anchor, cursor, 4, upperY + 1, -4, 8, upperY + 4, -4, Blocks.IRON_BARS.defaultBlockState());
        return changes;
    }

    private static int furnishGroundFloor(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        int deckY = 1;
        int furnishY = 2;

        // Altar near the north wall: blue ice at x -1..1, z -6..-5, with a south-facing quartz
        // stair on it at (0, 3, -6). Sea lanterns stand on its southern corners, and a chiseled
        // quartz block sits at (0, 4, -7) in front of the north wall.
        changes += fillBox(level, anchor, cursor, -1, furnishY, -6, 1, furnishY, -5, Blocks.BLUE_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 0, furnishY + 1, -6,
                stair(Blocks.QUARTZ_STAIRS.defaultBlockState(), Direction.SOUTH));
        changes += set(level, anchor, cursor, -1, furnishY + 1, -5, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 1, furnishY + 1, -5, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 0, furnishY + 2, -7, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());

        // Ceiling lights at y=5, directly under the upper floor at y=6.
        changes += set(level, anchor, cursor, -4, deckY + 4, 0, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 4, deckY + 4, 0, Blocks.SEA_LANTERN.defaultBlockState());
        // Each lamp is a chain at y=5 with a lantern at y=4. The one at x=-7, z=6 lies on the
        // first flight's z=6 rail and replaces two of its bars, because furnishing runs after the
        // stairs.
        changes += hangingLamp(level, anchor, cursor, -7, deckY + 4, 6);
        changes += hangingLamp(level, anchor, cursor, 7, deckY + 4, -6);

        // Dining table of top spruce slabs at x -6..-4, z=2, with a row of stair seats on each
        // side at z=1 and z=3.
        changes += set(level, anchor, cursor, -6, furnishY, 2,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        changes += set(level, anchor, cursor, -5, furnishY, 2,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        changes += set(level, anchor, cursor, -4, furnishY, 2,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        changes += set(level, anchor, cursor, -6, furnishY, 1,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.SOUTH));
        changes += set(level, anchor, cursor, -5, furnishY, 1,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.SOUTH));
        changes += set(level, anchor, cursor, -4, furnishY, 1,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.SOUTH));
        changes += set(level, anchor, cursor, -6, furnishY, 3,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.NORTH));
        changes += set(level, anchor, cursor, -5, furnishY, 3,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.NORTH));
        changes += set(level, anchor, cursor, -4, furnishY, 3,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.NORTH));

        // Kitchen row along z=2 (x 5..8) and storage at z=5. The chest and both barrels get castle
        // loot through set.
        changes += set(level, anchor, cursor, 5, furnishY, 2, Blocks.CRAFTING_TABLE.defaultBlockState());
        changes += set(level, anchor, cursor, 6, furnishY, 2,
                Blocks.SMOKER.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        changes += set(level, anchor, cursor, 7, furnishY, 2,
                Blocks.FURNACE.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        changes += set(level, anchor, cursor, 8, furnishY, 2, Blocks.CAULDRON.defaultBlockState());
        changes += set(level, anchor, cursor, 8, furnishY, 5, barrel(Direction.WEST));
        changes += set(level, anchor, cursor, 7, furnishY, 5, barrel(Direction.WEST));
        changes += set(level, anchor, cursor, 6, furnishY, 5,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST));

        // Three-high bookshelf wall at x=-9 against the west wall, with a lectern, a brewing stand
        // and a loot chest in front of it at x=-8.
        changes += fillBox(level, anchor, cursor, -9, furnishY, -5, -9, furnishY + 2, -2,
                Blocks.BOOKSHELF.defaultBlockState());
        changes += set(level, anchor, cursor, -8, furnishY, -5,
                Blocks.LECTERN.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        changes += set(level, anchor, cursor, -8, furnishY, -4, Blocks.BREWING_STAND.defaultBlockState());
        changes += set(level, anchor, cursor, -8, furnishY, -3,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.EAST));
        changes += set(level, anchor, cursor, -5, furnishY, -6, Blocks.ANVIL.defaultBlockState());
        return changes;
    }

    private static int furnishUpperFloor(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        int upperY = 6;
        int furnishY = 7;

        // Sea lantern at the centre of the upper storey, just under the y=11 floor.
        changes += set(level, anchor, cursor, 0, upperY + 4, 0, Blocks.SEA_LANTERN.defaultBlockState());

        // Two-high bookshelves along z=-6 (x -8..-5) and x=-8 (z -5..-2), forming a study corner
        // around the lectern and enchanting table.
        changes += fillBox(level, anchor, cursor, -8, furnishY, -6, -5, furnishY + 1, -6,
                Blocks.BOOKSHELF.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -8, furnishY, -5, -8, furnishY + 1, -2,
                Blocks.BOOKSHELF.defaultBlockState());
        changes += set(level, anchor, cursor, -6, furnishY, -4,
                Blocks.LECTERN.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        changes += set(level, anchor, cursor, -5, furnishY, -3, Blocks.ENCHANTING_TABLE.defaultBlockState());
        changes += set(level, anchor, cursor, -4, furnishY, -3, Blocks.AMETHYST_BLOCK.defaultBlockState());

        // Each bed is two states written separately. FACING NORTH puts the head at the smaller z,
        // so the foot is at z=5 and the head at z=4. set writes only the state it is given, so
        // both halves are needed.
        changes += set(level, anchor, cursor, 5, furnishY, 5,
                Blocks.LIGHT_BLUE_BED.defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.FOOT));
        changes += set(level, anchor, cursor, 5, furnishY, 4,
                Blocks.LIGHT_BLUE_BED.defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
        changes += set(level, anchor, cursor, 7, furnishY, 5,
                Blocks.LIGHT_BLUE_BED.defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.FOOT));
        changes += set(level, anchor, cursor, 7, furnishY, 4,
                Blocks.LIGHT_BLUE_BED.defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
        // Bedroom storage at x=8: a chest and a barrel, both given castle loot.
        changes += set(level, anchor, cursor, 8, furnishY, 3,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST));
        changes += set(level, anchor, cursor, 8, furnishY, 2, barrel(Direction.WEST));

        // Crafting corner along z=5, ending in a top slab at x=0 with stained glass on it.
        changes += set(level, anchor, cursor, 2, furnishY, 5, Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        changes += set(level, anchor, cursor, 1, furnishY, 5, Blocks.LOOM.defaultBlockState());
        changes += set(level, anchor, cursor, 0, furnishY, 5,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        changes += set(level, anchor, cursor, 0, furnishY + 1, 5, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());

        // Row of top slabs along z=7 just inside the south wall, with south-facing stairs in front
        // of its two ends at z=6.
        changes += fillBox(level, anchor, cursor, -3, furnishY, 7, 3, furnishY, 7,
                Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        changes += set(level, anchor, cursor, -3, furnishY, 6,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.SOUTH));
        changes += set(level, anchor, cursor, 3, furnishY, 6,
                stair(Blocks.SPRUCE_STAIRS.defaultBlockState(), Direction.SOUTH));
        return changes;
    }

    private static int furnishTowers(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        // Centres must match the four buildCornerTower calls; all positions below are offsets from
        // them. The lamps at y=5 and y=10 hang just under the y=6 and y=11 floors.
        int[][] towers = {{-14, -11}, {14, -11}, {-14, 11}, {14, 11}};
        int lampY = 5;
        int workY = 2;
        int loftY = 7;
        int windowY = 12;

        for (int i = 0; i < towers.length; i++) {
            int cx = towers[i][0];
            int cz = towers[i][1];
            changes += set(level, anchor, cursor, cx, lampY, cz, Blocks.SEA_LANTERN.defaultBlockState());
            changes += set(level, anchor, cursor, cx, lampY + 5, cz, Blocks.SEA_LANTERN.defaultBlockState());
            // The ground storey of each tower gets a barrel and a chest with castle loot, four of
            // each in all. Both sit at cz-1, clear of the ladder column at cz.
            changes += set(level, anchor, cursor, cx - 1, workY, cz - 1, barrel(Direction.SOUTH));
            changes += set(level, anchor, cursor, cx + 1, workY, cz - 1,
                    Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));
            changes += set(level, anchor, cursor, cx - 1, loftY, cz + 1, Blocks.CRAFTING_TABLE.defaultBlockState());
            changes += set(level, anchor, cursor, cx + 1, loftY, cz + 1, Blocks.FLETCHING_TABLE.defaultBlockState());
            // Glass block in the top storey, on the centre line one block toward +z.
            changes += set(level, anchor, cursor, cx, windowY, cz + 1, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
        }
        return changes;
    }

    private static int buildRoofAndCrystal(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        int topY = 11;
        int roofY = 12;
        int crystalBase = 13;
        int crystalTop = 17;

        // Bottom quartz slabs form an eave ring at y=12, one block outside the keep walls (x=±11,
        // z=±9).
        changes += fillBox(level, anchor, cursor, -11, roofY, -9, 11, roofY, -9,
                Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
        changes += fillBox(level, anchor, cursor, -11, roofY, 9, 11, roofY, 9,
                Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
        changes += fillBox(level, anchor, cursor, -11, roofY, -8, -11, roofY, 8,
                Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));
        changes += fillBox(level, anchor, cursor, 11, roofY, -8, 11, roofY, 8,
                Blocks.QUARTZ_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM));

        // Merlons on the keep's wall line at y=12, every second block. Each corner is written by
        // both loops and counts only once.
        for (int x = -10; x <= 10; x += 2) {
            changes += set(level, anchor, cursor, x, topY + 1, -8, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, x, topY + 1, 8, Blocks.SNOW_BLOCK.defaultBlockState());
        }
        for (int z = -8; z <= 8; z += 2) {
            changes += set(level, anchor, cursor, -10, topY + 1, z, Blocks.SNOW_BLOCK.defaultBlockState());
            changes += set(level, anchor, cursor, 10, topY + 1, z, Blocks.SNOW_BLOCK.defaultBlockState());
        }

        // Stepped crystal: 7 × 7 packed ice at y=12, 5 × 5 blue ice at y=13, a 3 × 3 packed-ice
        // shaft at y 14..17, then a one-column spire at y 18..22 with a sea lantern at y=21 and
        // four glass arms at y=18.
        changes += fillBox(level, anchor, cursor, -3, crystalBase - 1, -3, 3, crystalBase - 1, 3,
                Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -2, crystalBase, -2, 2, crystalBase, 2,
                Blocks.BLUE_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, -1, crystalBase + 1, -1, 1, crystalTop, 1,
                Blocks.PACKED_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 1, 0, Blocks.BLUE_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 2, 0, Blocks.ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 3, 0, Blocks.BLUE_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 4, 0, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 5, 0, Blocks.BLUE_ICE.defaultBlockState());
        changes += set(level, anchor, cursor, 1, crystalTop + 1, 0, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
        changes += set(level, anchor, cursor, -1, crystalTop + 1, 0, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 1, 1, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalTop + 1, -1, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());

        // Sea lanterns on the y=13 step, one per side at offset 3. Each sits on the 7 × 7 base
        // just outside the 5 × 5 blue-ice layer.
        changes += set(level, anchor, cursor, -3, crystalBase, 0, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 3, crystalBase, 0, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalBase, -3, Blocks.SEA_LANTERN.defaultBlockState());
        changes += set(level, anchor, cursor, 0, crystalBase, 3, Blocks.SEA_LANTERN.defaultBlockState());
        return changes;
    }

    private static int decorateExterior(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor) {
        int changes = 0;
        // Blue-ice pillars at y 2..5 with a lantern on top stand at x -12, -6, 0, 6, 12 on z=±15
        // (the south side has no pillar at x=0, which is the gate passage), and at z -9, -3, 3, 9
        // on x=±18.
        for (int x = -12; x <= 12; x += 6) {
            changes += fillBox(level, anchor, cursor, x, 2, -15, x, 5, -15, Blocks.BLUE_ICE.defaultBlockState());
            if (x != 0) {
                changes += fillBox(level, anchor, cursor, x, 2, 15, x, 5, 15, Blocks.BLUE_ICE.defaultBlockState());
            }
            // The lantern at x=0, z=15 is placed although the south pillar there is skipped; it
            // lands in the gatehouse's outer wall above the passage.
            changes += set(level, anchor, cursor, x, 6, -15, Blocks.SEA_LANTERN.defaultBlockState());
            changes += set(level, anchor, cursor, x, 6, 15, Blocks.SEA_LANTERN.defaultBlockState());
        }
        for (int z = -9; z <= 9; z += 6) {
            changes += fillBox(level, anchor, cursor, -18, 2, z, -18, 5, z, Blocks.BLUE_ICE.defaultBlockState());
            changes += fillBox(level, anchor, cursor, 18, 2, z, 18, 5, z, Blocks.BLUE_ICE.defaultBlockState());
            changes += set(level, anchor, cursor, -18, 6, z, Blocks.SEA_LANTERN.defaultBlockState());
            changes += set(level, anchor, cursor, 18, 6, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        // Snow rails at x=±3, y=2 along z 16..18. They replace the causeway slab at z=18 on each
        // side.
        changes += fillBox(level, anchor, cursor, -3, 2, 16, -3, 2, 18, Blocks.SNOW_BLOCK.defaultBlockState());
        changes += fillBox(level, anchor, cursor, 3, 2, 16, 3, 2, 18, Blocks.SNOW_BLOCK.defaultBlockState());
        return changes;
    }

    /**
     * Fills the box with light-blue stained glass, then lays one packed-ice row just below it and
     * one just above. Those rows keep the glass's z range and reach one block past it in x on each
     * side. For example, glass at x cx-1..cx+1, y 4..5 gets packed ice at x cx-2..cx+2 on y=3 and
     * y=6.
     */
    private static int window(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int x1, int y1, int z1, int x2, int y2, int z2) {
        int changes = fillBox(level, anchor, cursor, x1, y1, z1, x2, y2, z2,
                Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState());
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);
        changes += fillBox(level, anchor, cursor, minX - 1, minY - 1, minZ, maxX + 1, minY - 1, maxZ,
                Blocks.PACKED_ICE.defaultBlockState());
        changes += fillBox(level, anchor, cursor, minX - 1, maxY + 1, minZ, maxX + 1, maxY + 1, maxZ,
                Blocks.PACKED_ICE.defaultBlockState());
        return changes;
    }

    /**
     * chainY is the chain's height. The lantern hangs one block below it with HANGING set, so the
     * pair fills chainY-1 and chainY.
     */
    private static int hangingLamp(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int x, int chainY, int z) {
        int changes = 0;
        changes += set(level, anchor, cursor, x, chainY, z,
                Blocks.CHAIN.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        changes += set(level, anchor, cursor, x, chainY - 1, z,
                Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        return changes;
    }

    /**
     * Writes both halves of a closed, unpowered spruce door at y and y+1 with matching facing and
     * hinge. Two leaves with opposite hinges side by side make a double door.
     */
    private static int placeDoor(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int x, int y, int z, Direction facing, DoorHingeSide hinge) {
        int changes = 0;
        changes += set(level, anchor, cursor, x, y, z,
                Blocks.SPRUCE_DOOR.defaultBlockState()
                        .setValue(DoorBlock.FACING, facing)
                        .setValue(DoorBlock.HINGE, hinge)
                        .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)
                        .setValue(DoorBlock.OPEN, false)
                        .setValue(DoorBlock.POWERED, false));
        changes += set(level, anchor, cursor, x, y + 1, z,
                Blocks.SPRUCE_DOOR.defaultBlockState()
                        .setValue(DoorBlock.FACING, facing)
                        .setValue(DoorBlock.HINGE, hinge)
                        .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)
                        .setValue(DoorBlock.OPEN, false)
                        .setValue(DoorBlock.POWERED, false));
        return changes;
    }

    private static net.minecraft.world.level.block.state.BlockState ladder(Direction facing) {
        return Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing);
    }

    private static net.minecraft.world.level.block.state.BlockState barrel(Direction facing) {
        return Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, facing);
    }

    /**
     * Always the bottom half, so the step rests on the block below and climbs toward facing.
     */
    private static net.minecraft.world.level.block.state.BlockState stair(
            net.minecraft.world.level.block.state.BlockState base, Direction facing) {
        return base.setValue(StairBlock.FACING, facing).setValue(StairBlock.HALF, Half.BOTTOM);
    }

    /**
     * Writes air through fillBox, so the same skips apply: bedrock and barrier stay, and positions
     * already air count 0.
     */
    private static int clearBox(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int x1, int y1, int z1, int x2, int y2, int z2) {
        return fillBox(level, anchor, cursor, x1, y1, z1, x2, y2, z2, Blocks.AIR.defaultBlockState());
    }

    /**
     * Corners may come in any order; bounds are normalized and inclusive, so the box covers
     * (|x2-x1|+1)(|y2-y1|+1)(|z2-z1|+1) positions. The return value is how many of them set
     * actually changed. For example, (-3,2,18)..(-3,2,20) visits 3 positions.
     */
    private static int fillBox(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int x1, int y1, int z1, int x2, int y2, int z2, net.minecraft.world.level.block.state.BlockState state) {
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);
        int changes = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    changes += set(level, anchor, cursor, x, y, z, state);
                }
            }
        }
        return changes;
    }

    /**
     * Single write point for the whole builder: the offsets are added to the anchor in the shared
     * cursor, and the result is 1 if the block was written, 0 if it was skipped.
     */
    private static int set(WorldGenLevel level, BlockPos anchor, BlockPos.MutableBlockPos cursor,
            int x, int y, int z, net.minecraft.world.level.block.state.BlockState state) {
        cursor.set(anchor.getX() + x, anchor.getY() + y, anchor.getZ() + z);
        net.minecraft.world.level.block.state.BlockState current = level.getBlockState(cursor);
        // An equal state is skipped, so an existing chest or barrel in the same state keeps its
        // contents and does not get the loot table again. Bedrock and barrier are never
        // overwritten, not even by air.
        if (current.equals(state) || current.is(Blocks.BEDROCK) || current.is(Blocks.BARRIER)) {
            return 0;
        }
        // The flag sends the change to clients; it does not include Block.UPDATE_NEIGHBORS.
        level.setBlock(cursor, state, Block.UPDATE_CLIENTS);
        // The block entity exists only after setBlock, so the loot table is attached afterwards.
        // Each container draws its own seed from the level's random source. If no matching block
        // entity is there, the pattern match fails and nothing is attached.
        if (state.is(Blocks.CHEST) && level.getBlockEntity(cursor) instanceof ChestBlockEntity chest) {
            chest.setLootTable(CASTLE_TREASURE, level.getRandom().nextLong());
        } else if (state.is(Blocks.BARREL) && level.getBlockEntity(cursor) instanceof BarrelBlockEntity barrel) {
            barrel.setLootTable(CASTLE_TREASURE, level.getRandom().nextLong());
        }
        return 1;
    }
}
