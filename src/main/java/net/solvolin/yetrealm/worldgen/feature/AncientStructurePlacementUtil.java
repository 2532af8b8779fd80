/*
 * Static helpers shared by the feature placers. They test chunk bounds against a point, circle or
 * box, check whether blocks may be overwritten, write blocks and count changes, build chest
 * states, fill loot chests, and forward template placement under the "yetrealm" namespace. Chunk
 * tests take baseX and baseZ as the chunk's minimum block corner, so a chunk spans base through
 * base+15 inclusive.
 */
package net.solvolin.yetrealm.worldgen.feature;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePlacementService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootTable;

final class AncientStructurePlacementUtil {
	private AncientStructurePlacementUtil() {
	}

	static boolean isInsideChunk(int x, int z, int baseX, int baseZ) {
		return x >= baseX && x <= baseX + 15 && z >= baseZ && z <= baseZ + 15;
	}

	/**
	 * Clamps the circle's centre into the chunk square to find the nearest point, then compares
	 * squared distances in long so large coordinates cannot overflow. With chunk base 0, centre
	 * (20,5) and radius 4, the nearest point is (15,5) and 25 > 16 gives false. Radius 5 gives
	 * true because the edge counts.
	 */
	static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
		int closestX = Mth.clamp(centerX, baseX, baseX + 15);
		int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
		long dx = (long) centerX - closestX;
		long dz = (long) centerZ - closestZ;
		return dx * dx + dz * dz <= (long) radius * radius;
	}

	/**
	 * Box corners may come in either order. Overlap is inclusive on all sides, so a box that only
	 * touches the chunk edge counts.
	 */
	static boolean chunkTouchesBox(int baseX, int baseZ, int minX, int minZ, int maxX, int maxZ) {
		int boxMinX = Math.min(minX, maxX);
		int boxMaxX = Math.max(minX, maxX);
		int boxMinZ = Math.min(minZ, maxZ);
		int boxMaxZ = Math.max(minZ, maxZ);
		return baseX <= boxMaxX && baseX + 15 >= boxMinX && baseZ <= boxMaxZ && baseZ + 15 >= boxMinZ;
	}

	static boolean isAirOrReplaceable(WorldGenLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		return state.isAir() || state.canBeReplaced();
	}

	/**
	 * Uses the terrain-damage replaceability rule instead of the vanilla canBeReplaced check used
	 * just above.
	 */
	static boolean isAirOrTopReplaceable(WorldGenLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		return state.isAir() || AncientTerrainDamage.canReplaceTop(state);
	}

	static int setIfDifferent(WorldGenLevel level, BlockPos pos, BlockState state) {
		return setIfDifferent(level, pos, level.getBlockState(pos), state);
	}

	/**
	 * Returns 1 for a write and 0 when the state already matches, so callers can sum the results
	 * into a changed-block total. UPDATE_CLIENTS sends the change to clients without triggering
	 * neighbour updates.
	 */
	static int setIfDifferent(WorldGenLevel level, BlockPos pos, BlockState current, BlockState state) {
		if (current.equals(state)) {
			return 0;
		}
		level.setBlock(pos, state, Block.UPDATE_CLIENTS);
		return 1;
	}

	/**
	 * The hasProperty guard returns the default chest state when no FACING property exists,
	 * instead of letting setValue throw.
	 */
	static BlockState chestState(Direction facing) {
		BlockState state = Blocks.CHEST.defaultBlockState();
		if (state.hasProperty(ChestBlock.FACING)) {
			state = state.setValue(ChestBlock.FACING, facing);
		}
		return state;
	}

	static BlockState waterloggedChestState(Direction facing) {
		BlockState state = chestState(facing);
		if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
			state = state.setValue(BlockStateProperties.WATERLOGGED, true);
		}
		return state;
	}

	/**
	 * The loot table is set whenever a chest block entity is present, even if the block was
	 * already the same chest. In that case at least 1 is returned, so refreshing the loot still
	 * counts as a change.
	 */
	static int placeLootChest(WorldGenLevel level, BlockPos pos, BlockState chestState,
			ResourceKey<LootTable> lootTable, long seed) {
		int changed = setIfDifferent(level, pos, chestState);
		if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
			chest.setLootTable(lootTable, seed);
			return Math.max(1, changed);
		}
		return changed;
	}

	static ResourceLocation editableStructureId(String path) {
		return ResourceLocation.fromNamespaceAndPath("yetrealm", path);
	}

	/**
	 * Placement is bounded by the box of the chunk at baseX/baseZ. The path is resolved under the
	 * "yetrealm" namespace.
	 */
	static boolean tryPlaceEditableTemplate(WorldGenLevel level, RandomSource random, int baseX, int baseZ, String path, BlockPos anchor) {
		return EditableStructurePlacementService.tryPlaceTemplateForWorldgen(
				level,
				random,
				EditableStructurePlacementService.chunkBox(level, baseX, baseZ),
				editableStructureId(path),
				anchor
		);
	}
}
