/*
 * Builds, at most once per chunk, a small stone dungeon with an ancient ogre spawner and a loot
 * chest inside an existing cave. A fixed hash of the chunk coordinates decides whether the chunk
 * gets one. The surface biome at the chunk centre picks an ecology type, which sets both the
 * search depth and the block palette. The height search looks in a vertical band for a floor with
 * two blocks of air above it. The site must then pass a covered-cave test at five sample columns
 * before any block is written. All dungeon writes go through one helper that skips bedrock and
 * barriers and counts only real changes; that count is passed to the diagnostics scope and decides
 * the return value.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.VolcanoField;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

public class AncientCaveEcologyFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Number of dry air blocks needed above a floor; the ceiling search starts just above them.
     */
    private static final int MIN_HEADROOM = 2;
    /**
     * Largest offset, up or down from the target height, that findCaveFloor tries, in steps of
     * two.
     */
    private static final int MAX_VERTICAL_SCAN = 22;
    /**
     * Extra blocks above the head air that hasSolidCaveCeiling scans, so 15 heights are tried in
     * all.
     */
    private static final int DUNGEON_CEILING_SCAN = 14;
    /**
     * Column offsets (x, z) from the dungeon centre that must each show a covered cave: the centre
     * and three blocks out along each axis.
     */
    private static final int[][] DUNGEON_CAVE_SAMPLES = {{0, 0}, {3, 0}, {-3, 0}, {0, 3}, {0, -3}};
    /**
     * Loot table assigned to the dungeon chest; its seed comes from the feature random.
     */
    private static final ResourceKey<LootTable> ANCIENT_RUIN_RELICS = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ancient_ruin_relics")
    );

    public AncientCaveEcologyFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Masks the origin down to the chunk's minimum corner, so every origin in one chunk gets the
     * same dungeon roll and the same centre at offset 8, 8. The abyss test runs before the
     * diagnostics scope opens, so skipped chunks are never recorded. The finally block closes the
     * scope with the change count even if placement throws. Returns true only when at least one
     * block actually changed.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int chunkMinX = origin.getX() & ~15;
        int chunkMinZ = origin.getZ() & ~15;
        AncientTerrainDamage.ChunkSampleContext sampleContext =
                AncientTerrainDamage.chunkSampleContext(level, chunkMinX, chunkMinZ);
        if (sampleContext.mayContainAbyss() && centerBlockedByAbyss(sampleContext, chunkMinX, chunkMinZ)) {
            return false;
        }
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                chunkMinX,
                chunkMinZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS,
                "ancient_cave_ecology"
        );
        int changed = 0;
        try {
            // Deterministic per-chunk roll decides whether this chunk gets a dungeon
            if (AncientTerrainDamage.hash01(chunkMinX >> 4, chunkMinZ >> 4, 620919L) < 0.055D) {
                int dungeonX = chunkMinX + 8;
                int dungeonZ = chunkMinZ + 8;
                EcologyType type = ecologyType(sampleContext.surfaceBiome(dungeonX, dungeonZ));
                // Only the height comes from the random source; x and z stay at the chunk centre,
                // and the floor search below may shift the height by up to 22 blocks.
                int targetY = pickTargetY(level, random, type);
                int floorY = findCaveFloor(level, dungeonX, targetY, dungeonZ);
                // Integer.MIN_VALUE is the not-found marker shared by every floor search in this
                // class.
                if (floorY != Integer.MIN_VALUE) {
                    changed += placeOgreDungeon(level, random, dungeonX, floorY, dungeonZ, type);
                }
            }
        } finally {
            diagnostics.finish(changed);
        }
        return changed > 0;
    }

    /**
     * Samples the chunk centre and two points on the diagonal near the low and high corners; any
     * one inside an abyss shell vetoes the whole chunk.
     */
    private static boolean centerBlockedByAbyss(AncientTerrainDamage.ChunkSampleContext sampleContext,
                                                int chunkMinX, int chunkMinZ) {
        return sampleContext.isAbyssShellRegion(chunkMinX + 8, chunkMinZ + 8)
                || sampleContext.isAbyssShellRegion(chunkMinX + 3, chunkMinZ + 3)
                || sampleContext.isAbyssShellRegion(chunkMinX + 13, chunkMinZ + 13);
    }

    /**
     * Tests run in a fixed order and the first match wins, so a biome that is both volcanic and
     * frozen becomes THERMAL; anything unmatched falls back to WASTELAND.
     */
    private static EcologyType ecologyType(Holder<Biome> biome) {
        if (VolcanoField.isVolcanicFeatureBiome(biome)) {
            return EcologyType.THERMAL;
        }
        if (AncientTerrainDamage.isPrimordialBiome(biome)) {
            return EcologyType.ROOT;
        }
        if (AncientTerrainDamage.isGloomBiome(biome)) {
            return EcologyType.ABYSSAL;
        }
        if (AncientTerrainDamage.isFrozenBiome(biome)) {
            return EcologyType.FROZEN;
        }
        if (AncientTerrainDamage.isPetrifiedBiome(biome)) {
            return EcologyType.PETRIFIED;
        }
        if (AncientTerrainDamage.isOceanBiome(biome)) {
            return EcologyType.ANCIENT_SEA;
        }
        return EcologyType.WASTELAND;
    }

    /**
     * Each type draws from its own band, where base plus nextInt(n) gives base to base+n-1; for
     * example ROOT gives 54 to 121 and ANCIENT_SEA gives 18 to 93. The result is clamped to
     * between ten blocks above the build floor and twelve below the build ceiling, so on a short
     * world several rolls collapse to the same bound.
     */
    private static int pickTargetY(WorldGenLevel level, RandomSource random, EcologyType type) {
        int minY = level.getMinBuildHeight() + 10;
        int maxY = level.getMaxBuildHeight() - 12;
        return switch (type) {
            case ROOT -> Mth.clamp(54 + random.nextInt(68), minY, maxY);
            case THERMAL -> Mth.clamp(18 + random.nextInt(88), minY, maxY);
            case ABYSSAL -> Mth.clamp(22 + random.nextInt(86), minY, maxY);
            case FROZEN -> Mth.clamp(28 + random.nextInt(88), minY, maxY);
            case PETRIFIED, WASTELAND -> Mth.clamp(24 + random.nextInt(86), minY, maxY);
            case ANCIENT_SEA -> Mth.clamp(18 + random.nextInt(76), minY, maxY);
        };
    }

    /**
     * Tries heights in the order target, +2, -2, +4, -4 and so on up to ±22, trying the upper
     * candidate first at each distance. Only even offsets are tried, so air that starts at an odd
     * offset is never seen. Returns the floor block's y, not the air y.
     */
    private static int findCaveFloor(WorldGenLevel level, int x, int targetY, int z) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int delta = 0; delta <= MAX_VERTICAL_SCAN; delta += 2) {
            int upper = targetY + delta;
            int found = testAirColumn(level, scratch, x, upper, z);
            if (found != Integer.MIN_VALUE) {
                return found;
            }
            if (delta != 0) {
                int lower = targetY - delta;
                found = testAirColumn(level, scratch, x, lower, z);
                if (found != Integer.MIN_VALUE) {
                    return found;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Treats airY as the lowest air block. It and the MIN_HEADROOM blocks above it must be dry
     * air, and the block below must be a dry, non-air, non-bedrock floor, whose y is returned.
     * Heights within five blocks of either build limit are rejected at once.
     */
    private static int testAirColumn(WorldGenLevel level, BlockPos.MutableBlockPos scratch, int x, int airY, int z) {
        if (airY <= level.getMinBuildHeight() + 5 || airY >= level.getMaxBuildHeight() - 5) {
            return Integer.MIN_VALUE;
        }
        scratch.set(x, airY, z);
        BlockState air = level.getBlockState(scratch);
        if (!air.isAir() || !air.getFluidState().isEmpty()) {
            return Integer.MIN_VALUE;
        }
        for (int head = 1; head <= MIN_HEADROOM; head++) {
            scratch.set(x, airY + head, z);
            BlockState headState = level.getBlockState(scratch);
            if (!headState.isAir() || !headState.getFluidState().isEmpty()) {
                return Integer.MIN_VALUE;
            }
        }
        scratch.set(x, airY - 1, z);
        BlockState floor = level.getBlockState(scratch);
        return floor.isAir() || !floor.getFluidState().isEmpty() || floor.getBlock() == Blocks.BEDROCK
                ? Integer.MIN_VALUE
                : airY - 1;
    }

    /**
     * Tries offsets 0, +1, -1, +2, -2, +3, -3 from baseFloorY, so each sample column can follow a
     * slightly uneven cave floor.
     */
    private static int findNearbyFloor(WorldGenLevel level, BlockPos.MutableBlockPos scratch, int x, int baseFloorY, int z) {
        for (int dy = 0; dy <= 3; dy++) {
            int up = baseFloorY + dy;
            if (isCaveFloor(level, scratch, x, up, z)) {
                return up;
            }
            if (dy > 0) {
                int down = baseFloorY - dy;
                if (isCaveFloor(level, scratch, x, down, z)) {
                    return down;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isCaveFloor(WorldGenLevel level, int x, int y, int z) {
        return isCaveFloor(level, new BlockPos.MutableBlockPos(), x, y, z);
    }

    /**
     * Accepts a dry, non-air, non-bedrock block with two dry air blocks above it. It moves scratch
     * upward, so each caller here resets it with set before the next use.
     */
    private static boolean isCaveFloor(WorldGenLevel level, BlockPos.MutableBlockPos scratch, int x, int y, int z) {
        if (y <= level.getMinBuildHeight() + 4 || y >= level.getMaxBuildHeight() - 4) {
            return false;
        }
        scratch.set(x, y, z);
        BlockState floor = level.getBlockState(scratch);
        if (floor.isAir() || !floor.getFluidState().isEmpty() || floor.getBlock() == Blocks.BEDROCK) {
            return false;
        }
        scratch.move(0, 1, 0);
        BlockState air1 = level.getBlockState(scratch);
        if (!air1.isAir() || !air1.getFluidState().isEmpty()) {
            return false;
        }
        scratch.move(0, 1, 0);
        BlockState air2 = level.getBlockState(scratch);
        return air2.isAir() && air2.getFluidState().isEmpty();
    }

    /**
     * Builds a 9 by 9 room, five blocks tall, centred on the floor column. Layer 0 is floor,
     * layers 1 to 3 are wall on the ring at radius 4 with air inside, and layer 4 is roof. Both
     * site checks run before any write, so a rejected site is left untouched and the method
     * returns 0.
     */
    private static int placeOgreDungeon(WorldGenLevel level, RandomSource random, int centerX, int floorY, int centerZ, EcologyType type) {
        if (floorY < level.getMinBuildHeight() + 14 || floorY > level.getMaxBuildHeight() - 18) {
            return 0;
        }
        int radius = 4;
        if (!isCaveFloor(level, centerX, floorY, centerZ)) {
            return 0;
        }
        if (!isCoveredCaveDungeonSite(level, centerX, floorY, centerZ)) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // THERMAL swaps the wall, FROZEN and PETRIFIED swap the accent, and ROOT swaps the floor;
        // other types use cobbled deepslate, cracked stone bricks and stone bricks.
        BlockState wall = type == EcologyType.THERMAL
                ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        BlockState accent = type == EcologyType.FROZEN
                ? Blocks.PACKED_ICE.defaultBlockState()
                : type == EcologyType.PETRIFIED
                ? Blocks.BONE_BLOCK.defaultBlockState()
                : Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        BlockState floor = type == EcologyType.ROOT
                ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                boolean perimeter = Math.abs(dx) == radius || Math.abs(dz) == radius;
                for (int dy = 0; dy <= 4; dy++) {
                    int x = centerX + dx;
                    int y = floorY + dy;
                    int z = centerZ + dz;
                    if (dy == 0) {
                        changed += setDungeonBlock(level, pos, x, y, z, floor);
                    } else if (dy == 4) {
                        // The roof accent is a diamond where |dx| + |dz| ≤ 2, 13 cells around the
                        // centre; the rest of the roof, including the whole ring, is wall.
                        changed += setDungeonBlock(level, pos, x, y, z, perimeter || Math.abs(dx) + Math.abs(dz) > 2 ? wall : accent);
                    } else if (perimeter) {
                        // Iron bars sit mid-side on the middle wall layer, where dx or dz is 0 on
                        // the ring, giving four windows.
                        changed += setDungeonBlock(level, pos, x, y, z, dy == 2 && (dx == 0 || dz == 0) ? Blocks.IRON_BARS.defaultBlockState() : wall);
                    } else {
                        // Clears cave contents inside the room; setDungeonBlock skips cells that
                        // are already air.
                        changed += setDungeonBlock(level, pos, x, y, z, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // Corner pillars at (±3, ±3), just inside the ring, made of wall with an accent cap on
        // layer 3 under the roof.
        for (int sx : new int[]{-3, 3}) {
            for (int sz : new int[]{-3, 3}) {
                for (int dy = 1; dy <= 3; dy++) {
                    changed += setDungeonBlock(level, pos, centerX + sx, floorY + dy, centerZ + sz, dy == 3 ? accent : wall);
                }
            }
        }
        // The block must be placed before its block entity is fetched. If a spawner was already
        // there, the write is skipped but the existing entity is still set to the ogre.
        changed += setDungeonBlock(level, pos, centerX, floorY + 1, centerZ, Blocks.SPAWNER.defaultBlockState());
        pos.set(centerX, floorY + 1, centerZ);
        if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
            spawner.setEntityId(ModEntities.ANCIENT_OGRE.get(), random);
        }

        // A chest facing WEST goes at +2 and one facing EAST at -2, so its front always points
        // toward the spawner.
        Direction chestFacing = random.nextBoolean() ? Direction.WEST : Direction.EAST;
        int chestX = centerX + (chestFacing == Direction.WEST ? 2 : -2);
        changed += setDungeonBlock(level, pos, chestX, floorY + 1, centerZ, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, chestFacing));
        pos.set(chestX, floorY + 1, centerZ);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(ANCIENT_RUIN_RELICS, random.nextLong());
        }

        // Cobwebs and the lantern stand on layer 1 inside the room; the lantern at z+3 sits
        // between the two pillars on that side.
        changed += setDungeonBlock(level, pos, centerX - 1, floorY + 1, centerZ + 2, Blocks.COBWEB.defaultBlockState());
        changed += setDungeonBlock(level, pos, centerX + 1, floorY + 1, centerZ - 2, Blocks.COBWEB.defaultBlockState());
        changed += setDungeonBlock(level, pos, centerX, floorY + 1, centerZ + 3, Blocks.SOUL_LANTERN.defaultBlockState());
        return changed;
    }

    /**
     * Each sample column must have a floor within three blocks of floorY and a sturdy ceiling
     * above its two air blocks; one failure rejects the site. For example, with floorY 40 and a
     * sample floor found at 41, the ceiling scan starts at 44.
     */
    private static boolean isCoveredCaveDungeonSite(WorldGenLevel level, int centerX, int floorY, int centerZ) {
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int[] sample : DUNGEON_CAVE_SAMPLES) {
            int x = centerX + sample[0];
            int z = centerZ + sample[1];
            int localFloorY = findNearbyFloor(level, scratch, x, floorY, z);
            if (localFloorY == Integer.MIN_VALUE) {
                return false;
            }
            int headAirY = localFloorY + MIN_HEADROOM + 1;
            if (!hasSolidCaveCeiling(level, scratch, x, headAirY, z)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasSolidCaveCeiling(WorldGenLevel level, int x, int startY, int z) {
        return hasSolidCaveCeiling(level, new BlockPos.MutableBlockPos(), x, startY, z);
    }

    /**
     * Walks up from startY and returns true at the first dry, non-bedrock block whose down face is
     * sturdy; a solid block without a sturdy down face is passed over and the scan goes on. Fails
     * after 15 heights, or on reaching four blocks below the build ceiling.
     */
    private static boolean hasSolidCaveCeiling(WorldGenLevel level, BlockPos.MutableBlockPos scratch, int x, int startY, int z) {
        for (int dy = 0; dy <= DUNGEON_CEILING_SCAN; dy++) {
            int y = startY + dy;
            if (y >= level.getMaxBuildHeight() - 4) {
                return false;
            }
            scratch.set(x, y, z);
            BlockState state = level.getBlockState(scratch);
            if (!state.isAir()
                    && state.getFluidState().isEmpty()
                    && state.getBlock() != Blocks.BEDROCK
                    && state.isFaceSturdy(level, scratch, Direction.DOWN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips heights within one block of either build limit and never overwrites bedrock or
     * barrier. Air is written only over a non-air block; other states go through setIfDifferent.
     * Flag 2 sends the change to clients without the neighbour-update flag.
     */
    private static int setDungeonBlock(WorldGenLevel level, BlockPos.MutableBlockPos scratch, int x, int y, int z, BlockState state) {
        if (y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 1) {
            return 0;
        }
        scratch.set(x, y, z);
        BlockState current = level.getBlockState(scratch);
        if (current.getBlock() == Blocks.BEDROCK || current.getBlock() == Blocks.BARRIER) {
            return 0;
        }
        if (state.isAir()) {
            if (current.isAir()) {
                return 0;
            }
            level.setBlock(scratch, state, 2);
            return 1;
        }
        return setIfDifferent(level, scratch, current, state);
    }

    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos scratch, BlockState state) {
        return setIfDifferent(level, scratch, level.getBlockState(scratch), state);
    }

    /**
     * Compares blocks, not full states, so a block already of the target type is kept even if
     * properties such as chest facing differ, and counts as no change.
     */
    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos scratch, BlockState current, BlockState state) {
        if (current.is(state.getBlock())) {
            return 0;
        }
        level.setBlock(scratch, state, 2);
        return 1;
    }

    /**
     * Chosen from the surface biome; it picks the depth band in pickTargetY and the wall, accent
     * and floor blocks of the dungeon.
     */
    private enum EcologyType {
        ROOT,
        THERMAL,
        ABYSSAL,
        FROZEN,
        PETRIFIED,
        ANCIENT_SEA,
        WASTELAND
    }
}
