// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A loaded chunk of a level: a view of the level's blocks inside its 16x16 columns. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override public int getHeight() { return level.getHeight(); }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, 2 | (isMoving ? 64 : 0)) ? old : null;
    }

    /** The block entities inside this chunk. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // Builds a new map on each call by filtering the level's block entities to this chunk's
        // column, unlike Minecraft, which returns the chunk's own map.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.blockEntities().entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() >> 4 == chunkPos.x && p.getZ() >> 4 == chunkPos.z) out.put(p, e.getValue());
        }
        return out;
    }

    @Override
    public LevelChunkSection[] getSections() {
        // Makes fresh sections that read through the level on each call, unlike Minecraft, which
        // returns the chunk's stored array.
        LevelChunkSection[] sections = new LevelChunkSection[getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level, chunkPos.getMinBlockX(), (getMinSection() + i) << 4, chunkPos.getMinBlockZ());
        }
        return sections;
    }
}
