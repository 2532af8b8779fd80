// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 cube of a chunk; the stand-in reads its blocks from the level through local coordinates. */
public class LevelChunkSection {
    private final BlockGetter level;
    private final int baseX, baseY, baseZ;

    public LevelChunkSection(BlockGetter level, int baseX, int baseY, int baseZ) {
        this.level = level;
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseZ = baseZ;
    }

    /** The block at local coordinates 0..15. */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(baseX + (x & 15), baseY + (y & 15), baseZ + (z & 15)));
    }

    public boolean hasOnlyAir() {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (!level.getBlockState(pos.set(baseX + x, baseY + y, baseZ + z)).isAir()) return false;
        return true;
    }
}
