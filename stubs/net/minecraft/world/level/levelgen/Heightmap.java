// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The height of the first free block above the highest block a type counts, per column. The stand-in
 * reads it from the blocks themselves, scanning each column down from the top of the level.
 */
public final class Heightmap {
    private Heightmap() {}

    /** The first y above the highest block of this column that the type counts, or the level's bottom if none. */
    public static int firstAvailable(BlockGetter level, Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(level.getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty()) && !isLeaves(state));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> isOpaque() { return isOpaque; }

        /** Leaves: LeavesBlocks, and the vanilla leaves of Blocks (the only blocks with the persistent property). */
        private static boolean isLeaves(BlockState state) {
            return state.getBlock() instanceof LeavesBlock || state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.PERSISTENT);
        }
    }
}
