package net.solvolin.yetrealm.block.custom;

import javax.annotation.Nullable;

import com.mojang.serialization.MapCodec;

import net.solvolin.yetrealm.block.entity.ModBlockEntities;
import net.solvolin.yetrealm.block.entity.custom.AstralBeaconBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A vanilla beacon turned astral by a keystone (AstralBeaconActivation). Its block entity keeps
 * the portal overhead, gives the beacon effects and reverts to the original beacon when the
 * structure breaks. Removing this block in any other way also puts the original beacon back; the
 * keystone is then lost.
 */
public class AstralBeaconBlock extends BaseEntityBlock {
    public static final MapCodec<AstralBeaconBlock> CODEC = simpleCodec(properties -> new AstralBeaconBlock());

    public AstralBeaconBlock() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.BEACON)
                .lightLevel(state -> 15)
                .noOcclusion()
                .noLootTable());
    }

    @Override
    public MapCodec<AstralBeaconBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AstralBeaconBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return level.isClientSide()
                ? null
                : createTickerHelper(blockEntityType, ModBlockEntities.ASTRAL_BEACON.get(), AstralBeaconBlockEntity::serverTick);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    // Opens the beacon screen on the block entity, like a vanilla beacon.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof AstralBeaconBlockEntity astralBeacon) {
            player.openMenu(astralBeacon);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * The block entity is read before super removes it. When the block entity itself reverts
     * (the new state is a beacon), nothing more is done here.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!state.is(newState.getBlock()) && !newState.is(Blocks.BEACON)
                && level instanceof ServerLevel serverLevel
                && blockEntity instanceof AstralBeaconBlockEntity astralBeacon) {
            astralBeacon.restoreOriginalBeacon(serverLevel);
        }
    }
}
