/*
 * Block entity for the cosmic cube block; it holds no data or logic and only binds itself to the
 * COSMIC_CUBE type from ModBlockEntities.
 */
package net.solvolin.yetrealm.block.entity.custom;

import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CosmicCubeBlockEntity extends BlockEntity {
    public CosmicCubeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.COSMIC_CUBE.get(), pos, blockState);
    }
}
