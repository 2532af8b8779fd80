// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The beacon: its block entity keeps the chosen effects. */
public class BeaconBlock extends BaseEntityBlock {
    public static final MapCodec<BeaconBlock> CODEC = simpleCodec(BeaconBlock::new);

    public BeaconBlock(Properties properties) { super(properties); }

    @Override public MapCodec<BeaconBlock> codec() { return CODEC; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BeaconBlockEntity(pos, state); }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Opens the menu but awards no interact-with-beacon statistic, which Minecraft records
        // here.
        if (level.getBlockEntity(pos) instanceof BeaconBlockEntity beacon) player.openMenu(beacon);
        return InteractionResult.CONSUME;
    }
}
