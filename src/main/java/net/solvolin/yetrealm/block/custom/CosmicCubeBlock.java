/*
 * Turns a right-click on the placed cube into a call to CosmicCubeItem.openPlacedBlock for the
 * clicking player. Neither the position nor the block entity is passed, so what opens depends only
 * on the player, whichever cube block was used.
 */
package net.solvolin.yetrealm.block.custom;

import com.mojang.serialization.MapCodec;

import net.solvolin.yetrealm.block.entity.custom.CosmicCubeBlockEntity;
import net.solvolin.yetrealm.item.custom.CosmicCubeItem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The cosmic cube set down as a block. Using it opens the user's own cosmic storage, the same
 * space the carried cube opens. The cube is drawn only by its block entity renderer.
 */
public class CosmicCubeBlock extends BaseEntityBlock {
    public static final MapCodec<CosmicCubeBlock> CODEC = simpleCodec(properties -> new CosmicCubeBlock());

    public CosmicCubeBlock() {
        // Unlike the portals it has no noLootTable, so breaking it follows its loot table;
        // noOcclusion keeps neighbouring faces drawn around the renderer-drawn cube.
        super(BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .strength(3.0F, 1200.0F)
                .sound(SoundType.AMETHYST)
                .lightLevel(state -> 7)
                .noOcclusion());
    }

    @Override
    public MapCodec<CosmicCubeBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed cube gets its own block entity for the renderer to draw.
        return new CosmicCubeBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // On the client SUCCESS plays the arm swing and ends handling there; the storage is
            // opened only by the server.
            return InteractionResult.SUCCESS;
        }
        // Only a ServerPlayer can be handed the storage; any other Player reaching the server is
        // skipped but still gets CONSUME.
        if (player instanceof ServerPlayer serverPlayer) {
            CosmicCubeItem.openPlacedBlock(serverPlayer);
        }
        return InteractionResult.CONSUME;
    }
}
