// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Fire. */
public final class BaseFireBlock {
    private BaseFireBlock() {}

    /** The fire for a position: soul fire on soul sand or soul soil, plain fire elsewhere. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        Block soulFire = Blocks.SOUL_FIRE;
        boolean soulBase = below.getBlock().builtInRegistryHolder().unwrapKey()
                .map(k -> k.location().getPath().equals("soul_sand") || k.location().getPath().equals("soul_soil")).orElse(false);
        return soulBase ? soulFire.defaultBlockState() : Blocks.FIRE.defaultBlockState();
    }
}
