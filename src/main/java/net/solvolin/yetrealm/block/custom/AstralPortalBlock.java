/*
 * Declares the portal block's fixed properties and hands each entity standing in it to
 * AstralPortalTravelUtil.tryUsePortal, on the server only. The block entity is created per block
 * and given no ticker, so the portal itself does no per-tick work.
 */
package net.solvolin.yetrealm.block.custom;

import com.mojang.serialization.MapCodec;

import net.solvolin.yetrealm.block.entity.custom.AstralPortalBlockEntity;
import net.solvolin.yetrealm.util.AstralPortalTravelUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * One block of an astral portal ring (kept by the astral beacon, or built at an arrival point).
 * An entity inside travels between the overworld and the astral dimension through
 * AstralPortalTravelUtil. The block entity only carries the animated surface renderer.
 */
public class AstralPortalBlock extends BaseEntityBlock {
    public static final MapCodec<AstralPortalBlock> CODEC = simpleCodec(properties -> new AstralPortalBlock());

    public AstralPortalBlock() {
        // Hardness -1 makes it unbreakable by mining and the huge resistance withstands
        // explosions; noCollission lets entities walk in so entityInside fires, and
        // PushReaction.BLOCK stops pistons from moving it.
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PURPLE)
                .noCollission()
                .strength(-1.0F, 3600000.0F)
                .noLootTable()
                .sound(SoundType.GLASS)
                .lightLevel(state -> 15)
                .noOcclusion()
                .pushReaction(PushReaction.BLOCK));
    }

    @Override
    public MapCodec<AstralPortalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AstralPortalBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape, so MODEL is needed for the block
        // model to be drawn.
        return RenderShape.MODEL;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // entityInside also runs on the client, where nothing happens; on the server it is reached
        // on every tick of overlap, so one pass through the portal yields many calls.
        if (level instanceof ServerLevel serverLevel) {
            AstralPortalTravelUtil.tryUsePortal(entity, serverLevel, pos);
        }
    }
}
