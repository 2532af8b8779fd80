/*
 * Block entity for astral portal blocks; it holds no data or logic and only binds itself to the
 * ASTRAL_PORTAL type from ModBlockEntities.
 */
package net.solvolin.yetrealm.block.entity.custom;

import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AstralPortalBlockEntity extends BlockEntity {
    public AstralPortalBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ASTRAL_PORTAL.get(), pos, blockState);
    }
}
