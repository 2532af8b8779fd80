// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /**
     * Monsters standing on nether bricks inside a fortress use the fortress spawn list. The
     * stand-in keeps no structure index, so only the block test is made.
     */
    public static boolean isInNetherFortressBounds(BlockPos pos, ServerLevel level, MobCategory category, StructureManager structureManager) {
        return category == MobCategory.MONSTER
                && level.getBlockState(pos.below()).is(net.minecraft.world.level.block.Blocks.NETHER_BRICKS);
    }
}
