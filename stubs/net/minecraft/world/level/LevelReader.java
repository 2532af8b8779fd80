// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();
    int getSeaLevel();
    RegistryAccess registryAccess();
    /** Light at a position from the sky (when open to it) and from nearby light-giving blocks. */
    int getMaxLocalRawBrightness(BlockPos pos);
    default int getRawBrightness(BlockPos pos, int skyDarken) { return Math.max(0, getMaxLocalRawBrightness(pos) - skyDarken); }
    boolean canSeeSky(BlockPos pos);
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    default boolean isWaterAt(BlockPos pos) { return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER); }
    default boolean hasChunkAt(BlockPos pos) { return true; }
    default boolean hasChunk(int chunkX, int chunkZ) { return true; }
    /** The first free y above the highest block the heightmap type counts in a column. */
    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) { return net.minecraft.world.level.levelgen.Heightmap.firstAvailable(this, type, x, z); }
    default BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    /** The biome at a position; a level without a generator is plains everywhere. */
    default net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) { return net.minecraft.world.level.biome.Biome.PLAINS_STAND_IN; }
    default boolean hasChunkAt(int x, int z) { return true; }
    default boolean isLoaded(BlockPos pos) { return true; }
    default boolean hasChunksAt(BlockPos a, BlockPos b) { return true; }
    default boolean isAreaLoaded(BlockPos center, int range) { return true; }
    default float getPathfindingCostFromLightLevels(BlockPos pos) { return getMaxLocalRawBrightness(pos) / 15.0F - 0.5F; }
    default boolean containsAnyLiquid(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7)))
            if (!getFluidState(p).isEmpty()) return true;
        return false;
    }
    default java.util.stream.Stream<net.minecraft.world.level.block.state.BlockState> getBlockStates(AABB box) {
        return BlockPos.betweenClosedStream(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7)).map(this::getBlockState);
    }
    default boolean noCollision(AABB box) {
        return getBlockStates(box).allMatch(s -> !s.blocksMotion());
    }
    default boolean isUnobstructed(net.minecraft.world.entity.Entity e) { return true; }
    default Direction getNearestFace(BlockPos pos) { return Direction.UP; }
}
