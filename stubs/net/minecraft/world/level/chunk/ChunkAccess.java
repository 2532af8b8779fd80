// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16-block-wide column of the world. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) { this.chunkPos = chunkPos; }

    public ChunkPos getPos() { return chunkPos; }

    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    public abstract LevelChunkSection[] getSections();

    /** The y of the highest block the type counts in this column (world x, z), or one below the bottom if none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return Heightmap.firstAvailable(this, type, x, z) - 1;
    }
}
