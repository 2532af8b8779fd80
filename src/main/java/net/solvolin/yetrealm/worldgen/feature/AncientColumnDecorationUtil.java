/*
 * Shared helpers for decorating rock columns: placing one rubble block on a floor and re-skinning
 * exposed natural stone. The rubble choice comes from a salted hash of x and z, so the same column
 * always gets the same block whatever the call order or random state. Both package-visible entry
 * points return the number of blocks written, so callers can add them up.
 */
package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

/**
 * Holder of static helpers only; the private constructor prevents instances.
 */
final class AncientColumnDecorationUtil {
    private AncientColumnDecorationUtil() {
    }

    /**
     * Counts as empty space: any air, including cave air, or any block holding a fluid, which
     * takes in waterlogged blocks as well as water and lava.
     */
    static boolean isVoidish(BlockState state) {
        return state.isAir()
                || state.is(Blocks.CAVE_AIR)
                || !state.getFluidState().isEmpty()
                || state.is(Blocks.LAVA);
    }

    /**
     * Picks accent when the hash of x, z and salt exceeds 0.78, else primary; y plays no part in
     * the roll. If the accent cannot be placed, primary is tried once, so the result is 0 or 1.
     * The retry compares references, so it is skipped when accent and primary are the same
     * instance.
     */
    static int placeLooseRubble(WorldGenLevel level,
                                 int x,
                                 int y,
                                 int z,
                                 BlockState primary,
                                 BlockState accent,
                                 long salt) {
        double roll = AncientTerrainDamage.hash01(x, z, salt);
        BlockState state = roll > 0.78D ? accent : primary;
        int changed = placeFloorDecoration(level, x, y, z, state);
        if (changed == 0 && state != primary) {
            changed = placeFloorDecoration(level, x, y, z, primary);
        }
        return changed;
    }

    /**
     * Scans fromY to toY inclusive, doing nothing when fromY > toY. A block is replaced only if it
     * is on the natural-rock list, has empty space on one of its six faces and differs from state.
     * For example, stone with air to its east becomes state, while stone buried on all sides is
     * kept.
     */
    static int refaceExposedColumn(WorldGenLevel level,
                                    int x,
                                    int z,
                                    int fromY,
                                    int toY,
                                    BlockState state) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos exposureScratch = new BlockPos.MutableBlockPos();
        for (int y = fromY; y <= toY; y++) {
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            if (isNaturalColumnBlock(current)
                    && !isVoidish(current)
                    && isColumnExposed(level, x, y, z, exposureScratch)
                    && !current.equals(state)) {
                level.setBlock(pos, state, 2);
                changed++;
            }
        }
        return changed;
    }

    /**
     * Writes only into air or a replaceable block, and only if the state can survive there;
     * returns 1 on a write.
     */
    private static int placeFloorDecoration(WorldGenLevel level, int x, int y, int z, BlockState state) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        if (canReplace(level, pos, false) && state.canSurvive(level, pos)) {
            level.setBlock(pos, state, 2);
            return 1;
        }
        return 0;
    }

    /**
     * Water counts only when allowWater is set; the one caller here passes false.
     */
    private static boolean canReplace(WorldGenLevel level, BlockPos pos, boolean allowWater) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced()
                || (allowWater && level.getFluidState(pos).is(Fluids.WATER));
    }

    /**
     * List of natural rock, soil, ice and similar blocks that refacing may overwrite; bricks and
     * any other block not listed are left alone.
     */
    private static boolean isNaturalColumnBlock(BlockState state) {
        return state.is(Blocks.STONE)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.TUFF)
                || state.is(Blocks.ANDESITE)
                || state.is(Blocks.DIORITE)
                || state.is(Blocks.GRANITE)
                || state.is(Blocks.CALCITE)
                || state.is(Blocks.SMOOTH_BASALT)
                || state.is(ModBlocks.ANCIENT_ROCK.get())
                || state.is(ModBlocks.ANCIENT_METAL_ORE.get())
                || state.is(Blocks.BASALT)
                || state.is(Blocks.BLACKSTONE)
                || state.is(Blocks.DRIPSTONE_BLOCK)
                || state.is(Blocks.PACKED_MUD)
                || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.GRAY_TERRACOTTA)
                || state.is(Blocks.LIGHT_GRAY_TERRACOTTA)
                || state.is(Blocks.BLUE_ICE)
                || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.ICE)
                || state.is(Blocks.SCULK)
                || state.is(Blocks.MAGMA_BLOCK)
                || state.is(Blocks.BONE_BLOCK);
    }

    /**
     * Checks the six face neighbours with one reused scratch position and stops at the first empty
     * one.
     */
    private static boolean isColumnExposed(WorldGenLevel level,
                                           int x,
                                           int y,
                                           int z,
                                           BlockPos.MutableBlockPos scratch) {
        return isVoidish(level.getBlockState(scratch.set(x + 1, y, z)))
                || isVoidish(level.getBlockState(scratch.set(x - 1, y, z)))
                || isVoidish(level.getBlockState(scratch.set(x, y + 1, z)))
                || isVoidish(level.getBlockState(scratch.set(x, y - 1, z)))
                || isVoidish(level.getBlockState(scratch.set(x, y, z + 1)))
                || isVoidish(level.getBlockState(scratch.set(x, y, z - 1)));
    }
}
