/*
 * Builds a small furnished camp on a cave floor near a stored centre point, one chunk slice at a
 * time, with an instant whole-build path for commands. postProcess first offers the spot to an
 * editable template; if that declines, it scores candidate floor cells in a 13 by 13 column area
 * over 27 heights, picks the most open horizontal facing, and derives a theme and a variant from a
 * hash of the coordinates and the floor height. buildStation then lays a platform, posts, roof,
 * lanterns, furniture, loot barrels and a loot chest, and may add armor stands, all in a local
 * forward/side/up frame. Every write is clipped to the given box, so each chunk call writes only
 * its own part. The floor and facing are computed once under a lock and shared by later chunk
 * calls, so all slices agree on where the station sits.
 */
package net.solvolin.yetrealm.worldgen.structure;

import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureIds;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePlacementService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Rotations;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Structure piece whose only saved state is the centre column and base height; everything else is
 * derived from those and from world blocks.
 */
public class CaveSupplyStationStructurePiece extends StructurePiece {
    /**
     * Barrel loot tables, reached through BarrelKind; the chest tables below are reached through
     * StationTheme. All live in the yetrealm namespace.
     */
    private static final ResourceKey<LootTable> BARREL_GENERAL_LOOT = lootTable("chests/cave_supply_barrel_general");
    private static final ResourceKey<LootTable> BARREL_FOOD_LOOT = lootTable("chests/cave_supply_barrel_food");
    private static final ResourceKey<LootTable> BARREL_TOOLS_LOOT = lootTable("chests/cave_supply_barrel_tools");
    private static final ResourceKey<LootTable> BARREL_FORGE_LOOT = lootTable("chests/cave_supply_barrel_forge");
    private static final ResourceKey<LootTable> BARREL_WEAPONS_LOOT = lootTable("chests/cave_supply_barrel_weapons");
    private static final ResourceKey<LootTable> CHEST_MINERAL_LOOT = lootTable("chests/cave_supply_chest_mineral");
    private static final ResourceKey<LootTable> CHEST_FOOD_LOOT = lootTable("chests/cave_supply_chest_food");
    private static final ResourceKey<LootTable> CHEST_POTION_LOOT = lootTable("chests/cave_supply_chest_potion");
    private static final ResourceKey<LootTable> CHEST_ENCHANT_LOOT = lootTable("chests/cave_supply_enchant_books");
    /**
     * Order matters: chooseFacing and bestExposureScore keep the first direction on a tie, so
     * NORTH wins ties, then EAST, SOUTH, WEST.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST
    };

    /**
     * Builds a loot table key under the yetrealm namespace from a path such as "chests/...".
     */
    private static ResourceKey<LootTable> lootTable(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("yetrealm", path));
    }

    /**
     * Centre column and base height; written to and read back from the tag under CenterX, CenterZ
     * and BaseY.
     */
    private final int centerX;
    private final int centerZ;
    private final int baseY;
    // Taken once from the first postProcess call so every chunk builds the same station.
    private boolean floorResolved;
    /**
     * Null after resolution means no cell passed the floor filters, and then no chunk builds
     * anything.
     */
    private BlockPos resolvedFloor;
    /**
     * Only set when resolvedFloor is non-null.
     */
    private Direction resolvedFacing;

    /**
     * The piece box spans 25 blocks on each horizontal axis and from 14 below to 12 above baseY;
     * for example, centerX 100 gives x from 88 to 112. The floor, facing and cache fields start
     * unset.
     */
    public CaveSupplyStationStructurePiece(int centerX, int centerZ, int baseY) {
        super(
                ModStructures.CAVE_SUPPLY_STATION_PIECE.get(),
                0,
                new BoundingBox(centerX - 12, baseY - 14, centerZ - 12, centerX + 12, baseY + 12, centerZ + 12)
        );
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.baseY = baseY;
    }

    /**
     * Rebuilds the piece from the three saved ints through the main constructor, so the box is
     * recomputed; the floor cache is not saved and starts unresolved again.
     */
    public CaveSupplyStationStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        this(tag.getInt("CenterX"), tag.getInt("CenterZ"), tag.getInt("BaseY"));
    }

    /**
     * Builds the whole station at once in a live level around anchor, skipping the template check
     * and the cache. If no floor passes the filters it builds at the anchor itself, unlike
     * postProcess, which then builds nothing. Always returns 1.
     */
    public static int placeForCommand(ServerLevel level, BlockPos anchor) {
        CaveSupplyStationStructurePiece piece = new CaveSupplyStationStructurePiece(anchor.getX(), anchor.getZ(), anchor.getY());
        BlockPos floor = piece.findBestCaveFloor(level);
        if (floor == null) {
            floor = anchor;
        }
        Direction facing = piece.chooseFacing(level, floor);
        StationTheme theme = StationTheme.pick(anchor.getX(), anchor.getZ(), floor.getY());
        StationVariant variant = StationVariant.pick(anchor.getX(), anchor.getZ(), floor.getY());
        // A half-width of 16 covers a floor up to 6 blocks from the anchor plus the rail strip,
        // which reaches 7 blocks forward of the floor.
        BoundingBox box = new BoundingBox(
                anchor.getX() - 16,
                anchor.getY() - 18,
                anchor.getZ() - 16,
                anchor.getX() + 16,
                anchor.getY() + 16,
                anchor.getZ() + 16
        );
        // Uses the level's own random source, so barrel seeds, props and armor stands differ
        // between runs at the same spot.
        piece.buildStation(level, level.getRandom(), box, floor, facing, theme, variant);
        return 1;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Keys must match those read in the tag constructor.
        tag.putInt("CenterX", centerX);
        tag.putInt("CenterZ", centerZ);
        tag.putInt("BaseY", baseY);
    }

    @Override
    public void postProcess(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            BlockPos pivot
    ) {
        // The diagnostics scope is closed in the finally block on every path, including the early
        // returns, always with 0.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.startStructure(level, chunkPos, "CaveSupplyStationStructure");
        try {
            BlockPos anchor = new BlockPos(centerX, baseY, centerZ);
            // When the template service places something for this chunk, the procedural build is
            // skipped for this call.
            if (EditableStructurePlacementService.tryPlaceTemplateForWorldgen(level, random, chunkBox, EditableStructureIds.CAVE_SUPPLY_STATION, anchor)) {
                return;
            }
            // The floor and facing are taken from world blocks on the first postProcess call and
            // reused for later chunks. Theme and variant depend only on stored coordinates and the floor y.
            synchronized (this) {
                // Only the first call scans; the flag is set even when the scan finds nothing, so
                // a failed search is not retried.
                if (!floorResolved) {
                    resolvedFloor = findBestCaveFloor(level);
                    resolvedFacing = resolvedFloor == null ? null : chooseFacing(level, resolvedFloor);
                    floorResolved = true;
                }
            }
            // Copies are read after the lock; the fields do not change again once the flag is set.
            BlockPos floor = resolvedFloor;
            // No floor means no station in any chunk.
            if (floor == null) {
                return;
            }
            Direction facing = resolvedFacing;
            // Pure functions of stored coordinates and floor height, so every chunk derives the
            // same theme and variant.
            StationTheme theme = StationTheme.pick(centerX, centerZ, floor.getY());
            StationVariant variant = StationVariant.pick(centerX, centerZ, floor.getY());
            // Each chunk call writes only cells inside chunkBox.
            buildStation(level, random, chunkBox, floor, facing, theme, variant);
        } finally {
            diagnostics.finish(0);
        }
    }

    /**
     * Checks 27 heights from baseY + 8 down to baseY - 18, with x and z each within 6 of the
     * centre, 4563 cells in all, and returns the best-scoring cell or null. A cell must be stable
     * floor, have at least 3 open cells above it, and in its 7 by 7 patch have at least 20 stable
     * floor cells of 49, at least 40 open cells of the 98 cells one and two above, and an exposure
     * of at least 18. Because only a strictly higher score replaces the best, ties go to the first
     * cell scanned: higher y, then smaller x, then smaller z.
     */
    private BlockPos findBestCaveFloor(WorldGenLevel level) {
        BlockPos.MutableBlockPos floorPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();
        int bestScore = Integer.MIN_VALUE;
        BlockPos bestPos = null;

        for (int y = baseY + 8; y >= baseY - 18; y--) {
            for (int x = centerX - 6; x <= centerX + 6; x++) {
                for (int z = centerZ - 6; z <= centerZ + 6; z++) {
                    floorPos.set(x, y, z);
                    if (!isStableFloor(level, floorPos)) {
                        continue;
                    }

                    // Counts at most 4 cells; fewer than 3 consecutive open cells above the floor
                    // rejects the spot.
                    int headroom = countVerticalHeadroom(level, scanPos, x, y, z, 4);
                    if (headroom < 3) {
                        continue;
                    }

                    int openCells = 0;
                    int blockedCells = 0;
                    int solidFloor = 0;
                    int fluidPenalty = 0;

                    // Patch is 7 by 7 around the candidate: each column adds to the floor count
                    // and tests the two cells above it.
                    for (int dx = -3; dx <= 3; dx++) {
                        for (int dz = -3; dz <= 3; dz++) {
                            scanPos.set(x + dx, y, z + dz);
                            if (isStableFloor(level, scanPos)) {
                                solidFloor++;
                            }

                            for (int dy = 1; dy <= 2; dy++) {
                                scanPos.set(x + dx, y + dy, z + dz);
                                BlockState state = level.getBlockState(scanPos);
                                // A cell holding fluid counts as blocked and also costs 6 more
                                // points.
                                if (state.getFluidState().isEmpty() && isOpenSpace(state)) {
                                    openCells++;
                                } else {
                                    blockedCells++;
                                    if (!state.getFluidState().isEmpty()) {
                                        fluidPenalty += 6;
                                    }
                                }
                            }
                        }
                    }

                    // scanPos is reused as scratch space inside this call; the patch loop is
                    // already done with it.
                    int visibility = bestExposureScore(level, scanPos, x, y, z);
                    if (solidFloor < 20 || openCells < 40 || visibility < 18) {
                        continue;
                    }

                    // Worked example with baseY 10: a cell at y 6 with 80 open, 18 blocked, 40
                    // solid floor, exposure 60 and no fluid scores 240 + 120 + 240 - 18 - 0 - 8 +
                    // 48 = 622. The last term adds 4 points for each block the floor lies below y
                    // 18 and nothing at or above it.
                    int score = openCells * 3
                            + solidFloor * 3
                            + visibility * 4
                            - blockedCells
                            - fluidPenalty
                            - Math.abs(y - baseY) * 2
                            + Math.max(0, 18 - y) * 4;
                    if (score > bestScore) {
                        bestScore = score;
                        // floorPos is mutated on every pass, so the kept value must be an
                        // immutable copy.
                        bestPos = floorPos.immutable();
                    }
                }
            }
        }

        return bestPos;
    }

    /**
     * For each direction, samples a 4 deep by 5 wide area in front of the floor at one and two
     * blocks up, 40 cells, scoring +4 for an open cell and -1 otherwise, so a score runs from -40
     * to 160. Returns the highest; ties go to the earlier direction, and NORTH is also the
     * default.
     */
    private Direction chooseFacing(WorldGenLevel level, BlockPos floor) {
        Direction best = Direction.NORTH;
        int bestScore = Integer.MIN_VALUE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            int score = 0;
            Direction right = direction.getClockWise();
            for (int forward = 1; forward <= 4; forward++) {
                for (int side = -2; side <= 2; side++) {
                    // Forward moves along the direction; side moves along its clockwise neighbour,
                    // so side -2 to 2 spans a strip centred on the floor column.
                    int x = floor.getX() + direction.getStepX() * forward + right.getStepX() * side;
                    int z = floor.getZ() + direction.getStepZ() * forward + right.getStepZ() * side;
                    for (int dy = 1; dy <= 2; dy++) {
                        pos.set(x, floor.getY() + dy, z);
                        score += isOpenSpace(level.getBlockState(pos)) ? 4 : -1;
                    }
                }
            }
            if (score > bestScore) {
                bestScore = score;
                best = direction;
            }
        }

        return best;
    }

    /**
     * Every position is expressed through localPos as forward along facing, side along its
     * clockwise direction, and up from the floor. Later placements overwrite earlier ones in the
     * same cell; for example, the tools barrel and the theme chest replace the bottom block of two
     * posts. The chest check runs last so it sees everything else that was placed.
     */
    private void buildStation(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos floor,
            Direction facing,
            StationTheme theme,
            StationVariant variant
    ) {
        BlockState main = platformMain(variant);
        BlockState edge = platformEdge(variant);
        BlockState accent = platformAccent(variant);
        BlockState support = supportBlock(variant);
        BlockState roof = roofBlock(variant);
        BlockState carpet = carpetBlock(variant);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Platform of 7 forward by 9 side cells at floor height, replacing the floor cells. The
        // rim gets the edge block, and inner cells whose forward + side is a multiple of 4 get the
        // accent: (1, 3) and (-1, -3) do, since Java's -4 % 4 is 0, while (1, 1) gets the main
        // block.
        for (int forward = -3; forward <= 3; forward++) {
            for (int side = -4; side <= 4; side++) {
                BlockPos at = localPos(floor, facing, forward, side, 0);
                pos.set(at);
                // Only clears replaceable cells 1 to 4 above; solid rock is left. It restores pos
                // afterwards, so placeGrounded sees the platform cell again.
                clearToAir(level, chunkBox, pos, 1, 4);
                placeGrounded(level, chunkBox, pos, (Math.abs(forward) == 3 || Math.abs(side) == 4) ? edge : ((forward + side) % 4 == 0 ? accent : main));
            }
        }

        // Skipping the rim leaves carpet on the inner 3 by 5 area, forward -1 to 1 and side -2 to
        // 2, one block up.
        for (int forward = -2; forward <= 2; forward++) {
            for (int side = -3; side <= 3; side++) {
                if (Math.abs(side) == 3 || Math.abs(forward) == 2) {
                    continue;
                }
                placeBlock(level, chunkBox, localPos(floor, facing, forward, side, 1), carpet);
            }
        }

        // Four corner posts, 3 blocks tall from one above the floor, reaching just under the roof
        // layer at four up.
        buildPost(level, chunkBox, localPos(floor, facing, -2, -3, 1), 3, support);
        buildPost(level, chunkBox, localPos(floor, facing, -2, 3, 1), 3, support);
        buildPost(level, chunkBox, localPos(floor, facing, 2, -3, 1), 3, support);
        buildPost(level, chunkBox, localPos(floor, facing, 2, 3, 1), 3, support);

        // Roof layer at four up over the 5 by 7 area, leaving out the four corners above the
        // posts: 31 slabs.
        for (int forward = -2; forward <= 2; forward++) {
            for (int side = -3; side <= 3; side++) {
                if (Math.abs(forward) == 2 && Math.abs(side) == 3) {
                    continue;
                }
                placeBlock(level, chunkBox, localPos(floor, facing, forward, side, 4), roof);
            }
        }

        // Chains hang at three up, so each lantern sits two above the floor.
        placeHangingLantern(level, chunkBox, localPos(floor, facing, -1, -2, 3));
        placeHangingLantern(level, chunkBox, localPos(floor, facing, -1, 2, 3));
        placeHangingLantern(level, chunkBox, localPos(floor, facing, 1, 0, 3));

        // The foot is at side -1 and faces counter-clockwise, so the head lands at side -2 in the
        // same row.
        placeBed(level, chunkBox, localPos(floor, facing, -2, -1, 1), facing.getCounterClockWise());
        placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, -2, 2, 1), facing.getOpposite(), BarrelKind.FOOD);
        placeBlock(level, chunkBox, localPos(floor, facing, -2, 2, 2), Blocks.CAKE.defaultBlockState());
        placeBlock(level, chunkBox, localPos(floor, facing, 0, -3, 1), Blocks.CRAFTING_TABLE.defaultBlockState());
        placeFacingBlock(level, chunkBox, localPos(floor, facing, 1, -3, 1), Blocks.FURNACE.defaultBlockState(), facing.getOpposite());
        placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 2, -3, 1), facing.getOpposite(), BarrelKind.TOOLS);
        placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, -1, 3, 1), facing.getOpposite(), BarrelKind.GENERAL);
        // The second barrel at (0, 3) stocks forge loot for BLACKSMITH, weapons for WEAPON_SHOP
        // and general goods for the other variants.
        placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 0, 3, 1), facing.getOpposite(), variant == StationVariant.BLACKSMITH ? BarrelKind.FORGE : (variant == StationVariant.WEAPON_SHOP ? BarrelKind.WEAPONS : BarrelKind.GENERAL));

        // Rails start at forward 4, just beyond the platform, at floor height, so they take the
        // floor cells from forward 4 to 7.
        placeRailStrip(level, chunkBox, localPos(floor, facing, 4, 0, 0), facing);
        placeLooseProps(level, chunkBox, random, floor, facing, variant);

        placeThemeSet(level, random, chunkBox, floor, facing, theme);
        placeVariantDecor(level, random, chunkBox, floor, facing, variant);
        ensureGuaranteedChest(level, random, chunkBox, floor, facing, theme);
    }

    /**
     * Each theme fills the cells (1, 2), (2, 2) and (1, 3) one block up with its own blocks; every
     * theme ends with its loot chest at (2, 3). The only theme-dependent loot container besides
     * the chest is the FOOD barrel at (1, 3).
     */
    private void placeThemeSet(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos floor,
            Direction facing,
            StationTheme theme
    ) {
        // Opposite of facing; the barrels in buildStation take the same direction.
        Direction chestFacing = facing.getOpposite();
        if (theme == StationTheme.MINERAL) {
            placeFacingBlock(level, chunkBox, localPos(floor, facing, 2, 2, 1), Blocks.BLAST_FURNACE.defaultBlockState(), chestFacing);
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 2, 1), Blocks.COAL_BLOCK.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 3, 1), Blocks.RAW_IRON_BLOCK.defaultBlockState());
        } else if (theme == StationTheme.FOOD) {
            placeFacingBlock(level, chunkBox, localPos(floor, facing, 2, 2, 1), Blocks.SMOKER.defaultBlockState(), chestFacing);
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 2, 1), Blocks.HAY_BLOCK.defaultBlockState());
            placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 1, 3, 1), chestFacing, BarrelKind.FOOD);
        } else if (theme == StationTheme.POTION) {
            placeBlock(level, chunkBox, localPos(floor, facing, 2, 2, 1), Blocks.BREWING_STAND.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 2, 1), Blocks.CAULDRON.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 3, 1), Blocks.WATER_CAULDRON.defaultBlockState());
        } else {
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 2, 1), Blocks.BOOKSHELF.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 3, 1), Blocks.CHISELED_BOOKSHELF.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 2, 2, 1), Blocks.ENCHANTING_TABLE.defaultBlockState());
        }
        placeLootChest(level, random, chunkBox, localPos(floor, facing, 2, 3, 1), chestFacing, theme);
    }

    /**
     * BLACKSMITH and WEAPON_SHOP always get one armor stand at (0, 1) and a chance of a second at
     * (-1, 1); SUPPLY_DEPOT adds two barrels and a 58% chance of one stand; REST_STOP reaches the
     * last branch and gets one stand 48% of the time. The forced stand at (0, 1) faces opposite to
     * facing, while the optional ones face along it. Both stand cells hold carpet, which
     * placeArmorStand accepts.
     */
    private void placeVariantDecor(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos floor,
            Direction facing,
            StationVariant variant
    ) {
        if (variant == StationVariant.BLACKSMITH) {
            placeBlock(level, chunkBox, localPos(floor, facing, 1, -1, 1), Blocks.SMITHING_TABLE.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 0, 1), Blocks.ANVIL.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 2, -1, 1), Blocks.GRINDSTONE.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 0, -1, 1), Blocks.LAVA_CAULDRON.defaultBlockState());
            placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 2, 1, 1), facing.getOpposite(), BarrelKind.FORGE);
            placeArmorStand(level, random, chunkBox, localPos(floor, facing, 0, 1, 1), facing.getOpposite(), ArmorStyle.FORGE);
            if (random.nextFloat() < 0.55F) {
                placeArmorStand(level, random, chunkBox, localPos(floor, facing, -1, 1, 1), facing, ArmorStyle.FORGE);
            }
        } else if (variant == StationVariant.WEAPON_SHOP) {
            placeBlock(level, chunkBox, localPos(floor, facing, 1, -1, 1), Blocks.SMITHING_TABLE.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 1, 0, 1), Blocks.GRINDSTONE.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 2, -1, 1), Blocks.FLETCHING_TABLE.defaultBlockState());
            placeBlock(level, chunkBox, localPos(floor, facing, 2, 0, 1), Blocks.TARGET.defaultBlockState());
            placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 2, 1, 1), facing.getOpposite(), BarrelKind.WEAPONS);
            placeArmorStand(level, random, chunkBox, localPos(floor, facing, 0, 1, 1), facing.getOpposite(), ArmorStyle.WEAPON);
            if (random.nextFloat() < 0.72F) {
                placeArmorStand(level, random, chunkBox, localPos(floor, facing, -1, 1, 1), facing, ArmorStyle.WEAPON);
            }
        } else if (variant == StationVariant.SUPPLY_DEPOT) {
            placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 1, 1, 1), facing.getOpposite(), BarrelKind.GENERAL);
            placeSupplyBarrel(level, random, chunkBox, localPos(floor, facing, 2, 1, 1), facing.getOpposite(), BarrelKind.FOOD);
            if (random.nextFloat() < 0.58F) {
                placeArmorStand(level, random, chunkBox, localPos(floor, facing, 0, 1, 1), facing, ArmorStyle.CAMP);
            }
        } else if (random.nextFloat() < 0.48F) {
            placeArmorStand(level, random, chunkBox, localPos(floor, facing, 0, 1, 1), facing, ArmorStyle.CAMP);
        }
    }

    /**
     * Cobwebs and torches take opposite corners of the platform rim one block up, and an anvil
     * sits on the rim at (0, -4).
     */
    private void placeLooseProps(WorldGenLevel level, BoundingBox chunkBox, RandomSource random, BlockPos floor, Direction facing, StationVariant variant) {
        placeBlock(level, chunkBox, localPos(floor, facing, -3, -4, 1), Blocks.COBWEB.defaultBlockState());
        placeBlock(level, chunkBox, localPos(floor, facing, 3, 4, 1), Blocks.COBWEB.defaultBlockState());
        placeBlock(level, chunkBox, localPos(floor, facing, -3, 4, 1), Blocks.TORCH.defaultBlockState());
        placeBlock(level, chunkBox, localPos(floor, facing, 3, -4, 1), Blocks.TORCH.defaultBlockState());
        // Rubble goes at forward -1, 1 and 3 on side 4; each block is chosen between the variant's
        // two rubble kinds with even odds.
        for (int i = 0; i < 3; i++) {
            int forward = -1 + i * 2;
            placeBlock(level, chunkBox, localPos(floor, facing, forward, 4, 1), random.nextFloat() < 0.5F ? rubblePrimary(variant) : rubbleSecondary(variant));
        }
        placeBlock(level, chunkBox, localPos(floor, facing, 0, -4, 1), Blocks.ANVIL.defaultBlockState());
        placeBlock(level, chunkBox, localPos(floor, facing, 3, 2, 1), Blocks.OAK_PRESSURE_PLATE.defaultBlockState());
    }

    /**
     * The chain goes at the given cell and the lantern one block below, flagged as hanging.
     */
    private void placeHangingLantern(WorldGenLevel level, BoundingBox chunkBox, BlockPos chainBase) {
        placeBlock(level, chunkBox, chainBase, Blocks.CHAIN.defaultBlockState());
        placeBlock(level, chunkBox, chainBase.below(), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
    }

    /**
     * Writes nothing, and draws no seed, when the cell is outside the box. The barrel uses the
     * first facing property it has, and the block entity gets the loot table plus a seed from
     * random; the table is rolled from them later rather than filled here. Flag 2 updates clients
     * without notifying neighbours.
     */
    private void placeSupplyBarrel(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos pos,
            Direction facing,
            BarrelKind kind
    ) {
        if (!chunkBox.isInside(pos)) {
            return;
        }
        BlockState barrelState = Blocks.BARREL.defaultBlockState();
        if (barrelState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            barrelState = barrelState.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        } else if (barrelState.hasProperty(BlockStateProperties.FACING)) {
            barrelState = barrelState.setValue(BlockStateProperties.FACING, facing);
        }
        level.setBlock(pos, barrelState, 2);
        if (level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) {
            barrel.setLootTable(kind.lootTable, random.nextLong());
        }
    }

    private void placeArmorStand(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos pos,
            Direction facing,
            ArmorStyle style
    ) {
        // Both the stand's cell and the cell above must lie in the write box and be open space,
        // though the stand's cell may hold carpet. If either is not, nothing is spawned.
        if (!chunkBox.isInside(pos) || !chunkBox.isInside(pos.above()) || !(isOpenSpace(level.getBlockState(pos)) || level.getBlockState(pos).is(BlockTags.WOOL_CARPETS)) || !isOpenSpace(level.getBlockState(pos.above()))) {
            return;
        }
        // Centred on the cell horizontally, standing on its bottom face; the yaw comes from the
        // direction's standard rotation.
        ArmorStand stand = new ArmorStand(level.getLevel(), pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        stand.setYRot(facing.toYRot());
        stand.setShowArms(true);
        stand.setNoBasePlate(true);
        applyArmorPose(stand, style);
        equipArmorStand(stand, random, style);
        // Stands are added as entities directly, so they appear only when their own chunk call
        // passes the checks above.
        level.addFreshEntity(stand);
    }

    /**
     * Rotation triples are degrees about x, y and z. Only head, body and arms differ by style;
     * every stand gets the same leg pose.
     */
    private void applyArmorPose(ArmorStand stand, ArmorStyle style) {
        if (style == ArmorStyle.FORGE) {
            stand.setHeadPose(new Rotations(-10.0F, 18.0F, 0.0F));
            stand.setBodyPose(new Rotations(0.0F, 20.0F, 0.0F));
            stand.setLeftArmPose(new Rotations(-44.0F, 0.0F, -12.0F));
            stand.setRightArmPose(new Rotations(-124.0F, 0.0F, 28.0F));
        } else if (style == ArmorStyle.WEAPON) {
            stand.setHeadPose(new Rotations(8.0F, 28.0F, 0.0F));
            stand.setBodyPose(new Rotations(0.0F, 30.0F, 0.0F));
            stand.setLeftArmPose(new Rotations(-18.0F, 0.0F, 84.0F));
            stand.setRightArmPose(new Rotations(-84.0F, 0.0F, -6.0F));
        } else {
            stand.setHeadPose(new Rotations(6.0F, -16.0F, 0.0F));
            stand.setBodyPose(new Rotations(0.0F, 12.0F, 0.0F));
            stand.setLeftArmPose(new Rotations(-18.0F, 0.0F, -94.0F));
            stand.setRightArmPose(new Rotations(-18.0F, 0.0F, 96.0F));
        }
        stand.setLeftLegPose(new Rotations(4.0F, 0.0F, 3.0F));
        stand.setRightLegPose(new Rotations(-6.0F, 0.0F, -4.0F));
    }

    /**
     * A single roll picks one material for every armor slot: below 0.08 diamond (8%), below 0.60
     * iron (52%), otherwise chainmail (40%). For example, a roll of 0.3 gives iron. Helmet and
     * boots are always set, the chestplate 80% of the time and leggings 72%.
     */
    private void equipArmorStand(ArmorStand stand, RandomSource random, ArmorStyle style) {
        float roll = random.nextFloat();
        boolean diamond = roll < 0.08F;
        boolean iron = !diamond && roll < 0.60F;

        stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(diamond ? Items.DIAMOND_HELMET : (iron ? Items.IRON_HELMET : Items.CHAINMAIL_HELMET)));
        stand.setItemSlot(EquipmentSlot.CHEST, random.nextFloat() < 0.80F
                ? new ItemStack(diamond ? Items.DIAMOND_CHESTPLATE : (iron ? Items.IRON_CHESTPLATE : Items.CHAINMAIL_CHESTPLATE))
                : ItemStack.EMPTY);
        stand.setItemSlot(EquipmentSlot.LEGS, random.nextFloat() < 0.72F
                ? new ItemStack(diamond ? Items.DIAMOND_LEGGINGS : (iron ? Items.IRON_LEGGINGS : Items.CHAINMAIL_LEGGINGS))
                : ItemStack.EMPTY);
        stand.setItemSlot(EquipmentSlot.FEET, new ItemStack(diamond ? Items.DIAMOND_BOOTS : (iron ? Items.IRON_BOOTS : Items.CHAINMAIL_BOOTS)));

        // FORGE always holds an iron pickaxe; WEAPON holds a crossbow 25% of the time, otherwise a
        // sword, and a shield 35% of the time; CAMP holds a torch 30% of the time.
        if (style == ArmorStyle.FORGE) {
            stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        } else if (style == ArmorStyle.WEAPON) {
            stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(random.nextFloat() < 0.25F ? Items.CROSSBOW : Items.IRON_SWORD));
            if (random.nextFloat() < 0.35F) {
                stand.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            }
        } else if (random.nextFloat() < 0.30F) {
            stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH));
        }
    }

    /**
     * Same pattern as placeSupplyBarrel: skip outside the box, otherwise place a chest with the
     * given facing and attach the theme's loot table and a fresh seed.
     */
    private void placeLootChest(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos pos,
            Direction facing,
            StationTheme theme
    ) {
        if (!chunkBox.isInside(pos)) {
            return;
        }
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 2);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(theme.lootTable, random.nextLong());
        }
    }

    /**
     * Recomputes the theme chest cell (2, 3, one up) and leaves it alone if it already holds a
     * chest. Otherwise it clears the cell and puts the theme chest there with the same facing
     * placeThemeSet uses. Outside the box it does nothing, as the other writers do.
     */
    private void ensureGuaranteedChest(
            WorldGenLevel level,
            RandomSource random,
            BoundingBox chunkBox,
            BlockPos floor,
            Direction facing,
            StationTheme theme
    ) {
        BlockPos chestPos = localPos(floor, facing, 2, 3, 1);
        if (!chunkBox.isInside(chestPos)) {
            return;
        }
        BlockState state = level.getBlockState(chestPos);
        if (state.is(Blocks.CHEST)) {
            return;
        }
        clearChestAnchor(level, chunkBox, chestPos);
        placeLootChest(level, random, chunkBox, chestPos, facing.getOpposite(), theme);
    }

    /**
     * The target cell always becomes air; the cell above is set to air only if it is already open
     * space, so solid blocks above are kept.
     */
    private void clearChestAnchor(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos) {
        if (!chunkBox.isInside(pos)) {
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
        BlockPos above = pos.above();
        if (chunkBox.isInside(above) && isOpenSpace(level.getBlockState(above))) {
            level.setBlock(above, Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /**
     * Fills height cells straight up, starting at start itself.
     */
    private void buildPost(WorldGenLevel level, BoundingBox chunkBox, BlockPos start, int height, BlockState state) {
        for (int i = 0; i < height; i++) {
            placeBlock(level, chunkBox, start.above(i), state);
        }
    }

    /**
     * Each half is written only if its own cell is inside the box, so a bed straddling two chunks
     * gets one half from each chunk call.
     */
    private void placeBed(WorldGenLevel level, BoundingBox chunkBox, BlockPos footPos, Direction facing) {
        BlockPos headPos = footPos.relative(facing);
        placeBlock(level, chunkBox, footPos, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.FOOT));
        placeBlock(level, chunkBox, headPos, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, facing).setValue(BedBlock.PART, BedPart.HEAD));
    }

    /**
     * Sets the first facing property the state has, checking horizontal facing, then full facing,
     * then the chest facing; a state with none of them is placed unchanged.
     */
    private void placeFacingBlock(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state, Direction facing) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, facing);
        } else if (state.hasProperty(ChestBlock.FACING)) {
            state = state.setValue(ChestBlock.FACING, facing);
        }
        placeBlock(level, chunkBox, pos, state);
    }

    private void placeRailStrip(WorldGenLevel level, BoundingBox chunkBox, BlockPos start, Direction facing) {
        for (int i = 0; i < 4; i++) {
            // Rails use their default state, with no shape set here.
            placeBlock(level, chunkBox, start.relative(facing, i), Blocks.RAIL.defaultBlockState());
        }
    }

    /**
     * After placing the top block, fills downward while the cell below is air, replaceable or
     * fluid, stopping at the first solid dry block or after 4 cells. For example, over a hole 2
     * deep it adds 2 filler blocks and stops at the rock beneath. Spruce plank tops are filled
     * with cobbled deepslate; any other top block fills with itself.
     */
    private void placeGrounded(WorldGenLevel level, BoundingBox chunkBox, BlockPos topPos, BlockState topState) {
        placeBlock(level, chunkBox, topPos, topState);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos().set(topPos.getX(), topPos.getY() - 1, topPos.getZ());
        for (int depth = 0; depth < 4; depth++) {
            BlockState current = level.getBlockState(pos);
            if (!current.isAir() && !current.canBeReplaced() && current.getFluidState().isEmpty()) {
                break;
            }
            placeBlock(level, chunkBox, pos, (topState.is(Blocks.SPRUCE_PLANKS) ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : topState));
            pos.move(Direction.DOWN);
        }
    }

    /**
     * Only air and replaceable cells become air; fluid cells and solid blocks are kept, and cells
     * outside the box are skipped. pos is moved during the loop and restored on return, as
     * buildStation relies on.
     */
    private void clearToAir(WorldGenLevel level, BoundingBox chunkBox, BlockPos.MutableBlockPos pos, int fromDy, int toDy) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        for (int dy = fromDy; dy <= toDy; dy++) {
            pos.set(x, y + dy, z);
            if (!chunkBox.isInside(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!state.getFluidState().isEmpty()) {
                continue;
            }
            if (state.canBeReplaced() || state.isAir()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
        }
        pos.set(x, y, z);
    }

    /**
     * Every block write in this class except the barrel, chest and anchor clearing goes through
     * here; flag 2 updates clients without neighbour updates.
     */
    private void placeBlock(WorldGenLevel level, BoundingBox chunkBox, BlockPos pos, BlockState state) {
        if (chunkBox.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    /**
     * A floor must be a dry, non-air, non-replaceable block with a sturdy top face.
     */
    private boolean isStableFloor(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getFluidState().isEmpty()
                && !state.isAir()
                && !state.canBeReplaced()
                && state.isFaceSturdy(level, pos, Direction.UP);
    }

    /**
     * Open means air or replaceable with no fluid, so water-filled cells never count as open.
     */
    private boolean isOpenSpace(BlockState state) {
        return state.getFluidState().isEmpty() && (state.isAir() || state.canBeReplaced());
    }

    /**
     * Counts consecutive open cells from one above y, stopping at the first non-open cell or at
     * maxHeight. The passed mutable pos is overwritten.
     */
    private int countVerticalHeadroom(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int maxHeight) {
        int headroom = 0;
        for (int dy = 1; dy <= maxHeight; dy++) {
            pos.set(x, y + dy, z);
            if (!isOpenSpace(level.getBlockState(pos))) {
                break;
            }
            headroom++;
        }
        return headroom;
    }

    /**
     * Same 40-cell sampling as chooseFacing, but weighted +3 and -1, so each direction scores from
     * -40 to 120, and the best direction's score is returned. For example, 30 open cells of 40
     * give 90 - 10 = 80. pos is used as scratch space.
     */
    private int bestExposureScore(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        int best = Integer.MIN_VALUE;
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            Direction right = direction.getClockWise();
            int score = 0;
            for (int forward = 1; forward <= 4; forward++) {
                for (int side = -2; side <= 2; side++) {
                    int sampleX = x + direction.getStepX() * forward + right.getStepX() * side;
                    int sampleZ = z + direction.getStepZ() * forward + right.getStepZ() * side;
                    for (int dy = 1; dy <= 2; dy++) {
                        pos.set(sampleX, y + dy, sampleZ);
                        score += isOpenSpace(level.getBlockState(pos)) ? 3 : -1;
                    }
                }
            }
            if (score > best) {
                best = score;
            }
        }
        return best;
    }

    /**
     * Converts local offsets to world coordinates: facing NORTH makes right EAST, so forward 2,
     * side 1, up 1 from (0, 64, 0) gives (1, 65, -2).
     */
    private BlockPos localPos(BlockPos origin, Direction facing, int forward, int side, int up) {
        Direction right = facing.getClockWise();
        return origin.relative(facing, forward).relative(right, side).above(up);
    }

    /**
     * These material switches cover all four variants with no default, so adding a variant needs a
     * case in each.
     */
    private BlockState platformMain(StationVariant variant) {
        return switch (variant) {
            case REST_STOP, WEAPON_SHOP -> Blocks.SPRUCE_PLANKS.defaultBlockState();
            case BLACKSMITH -> Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.SMOOTH_STONE.defaultBlockState();
        };
    }

    private BlockState platformEdge(StationVariant variant) {
        return switch (variant) {
            case REST_STOP, WEAPON_SHOP -> Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            case BLACKSMITH -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    private BlockState platformAccent(StationVariant variant) {
        return switch (variant) {
            case REST_STOP, WEAPON_SHOP -> Blocks.SPRUCE_SLAB.defaultBlockState();
            case BLACKSMITH -> Blocks.DEEPSLATE_BRICK_SLAB.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.STONE_BRICK_SLAB.defaultBlockState();
        };
    }

    private BlockState supportBlock(StationVariant variant) {
        return switch (variant) {
            case REST_STOP, WEAPON_SHOP -> Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
            case BLACKSMITH -> Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.STRIPPED_OAK_LOG.defaultBlockState();
        };
    }

    /**
     * The roof reuses the accent block, which is a slab for every variant.
     */
    private BlockState roofBlock(StationVariant variant) {
        return platformAccent(variant);
    }

    private BlockState carpetBlock(StationVariant variant) {
        return switch (variant) {
            case REST_STOP -> Blocks.BROWN_CARPET.defaultBlockState();
            case BLACKSMITH -> Blocks.GRAY_CARPET.defaultBlockState();
            case WEAPON_SHOP -> Blocks.RED_CARPET.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.BROWN_CARPET.defaultBlockState();
        };
    }

    private BlockState rubblePrimary(StationVariant variant) {
        return switch (variant) {
            case REST_STOP, WEAPON_SHOP -> Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            case BLACKSMITH -> Blocks.BLACKSTONE.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.TUFF.defaultBlockState();
        };
    }

    private BlockState rubbleSecondary(StationVariant variant) {
        return switch (variant) {
            case REST_STOP, WEAPON_SHOP -> Blocks.TUFF.defaultBlockState();
            case BLACKSMITH -> Blocks.MAGMA_BLOCK.defaultBlockState();
            case SUPPLY_DEPOT -> Blocks.COBBLESTONE.defaultBlockState();
        };
    }

    /**
     * Each theme names the loot table for its chest.
     */
    private enum StationTheme {
        MINERAL(CHEST_MINERAL_LOOT),
        FOOD(CHEST_FOOD_LOOT),
        POTION(CHEST_POTION_LOOT),
        ENCHANT(CHEST_ENCHANT_LOOT);

        private final ResourceKey<LootTable> lootTable;

        StationTheme(ResourceKey<LootTable> lootTable) {
            this.lootTable = lootTable;
        }

        /**
         * Hashes the coordinates into an index from 0 to 3; floorMod keeps it non-negative for
         * negative sums, and the products may wrap in long arithmetic without leaving that range.
         * For example, (0, 0, 0) gives MINERAL and (0, 0, 1) gives FOOD.
         */
        private static StationTheme pick(int x, int z, int y) {
            return values()[Math.floorMod(x * 31L * 341873128712L + z * 17L * 132897987541L + y * 42595009L, values().length)];
        }
    }

    private enum StationVariant {
        REST_STOP,
        BLACKSMITH,
        WEAPON_SHOP,
        SUPPLY_DEPOT;

        /**
         * Same scheme with its own multipliers, so theme and variant vary independently; (0, 0, 0)
         * gives REST_STOP and (0, 0, 1) gives BLACKSMITH.
         */
        private static StationVariant pick(int x, int z, int y) {
            return values()[Math.floorMod(x * 92837111L + z * 689287499L + y * 43753L, values().length)];
        }
    }

    /**
     * Each barrel kind names the loot table set on barrels placed with it.
     */
    private enum BarrelKind {
        GENERAL(BARREL_GENERAL_LOOT),
        FOOD(BARREL_FOOD_LOOT),
        TOOLS(BARREL_TOOLS_LOOT),
        FORGE(BARREL_FORGE_LOOT),
        WEAPONS(BARREL_WEAPONS_LOOT);

        private final ResourceKey<LootTable> lootTable;

        BarrelKind(ResourceKey<LootTable> lootTable) {
            this.lootTable = lootTable;
        }
    }

    /**
     * Selects the pose in applyArmorPose and the held items in equipArmorStand.
     */
    private enum ArmorStyle {
        CAMP,
        FORGE,
        WEAPON
    }
}
