// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An item that places its block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; Item.BY_BLOCK.put(block, this); }

    public Block getBlock() { return block; }
    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    @Override public InteractionResult useOn(UseOnContext ctx) { return place(new BlockPlaceContext(ctx)); }
    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(ctx);
        if (state == null) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState replaced = level.getBlockState(pos);
        if (!level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        Player player = ctx.getPlayer();
        // NeoForge: EntityPlaceEvent; a cancelled placement is taken back (unless a listener already put another block there) and the item kept.
        BlockState against = level.getBlockState(pos.relative(ctx.getClickedFace().getOpposite()));
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, state, against, player)).isCanceled()) {
            if (level.getBlockState(pos) == state) level.setBlock(pos, replaced, 11);
            return InteractionResult.FAIL;
        }
        ItemStack stack = ctx.getItemInHand();
        // Unlike the game, no place sound is played, no game event or advancement trigger fires,
        // and no block entity data from the stack is applied before the item is used up.
        block.setPlacedBy(level, pos, state, player, stack);
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
    protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState s = block.getStateForPlacement(ctx);
        // Only survival is checked here; the game also refuses a state that would overlap an
        // entity's collision box.
        return s != null && s.canSurvive(ctx.getLevel(), ctx.getClickedPos()) ? s : null;
    }
}
