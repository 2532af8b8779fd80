// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;
    private GameType previous;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType getGameModeForPlayer() { return gameType; }
    public GameType getPreviousGameModeForPlayer() { return previous; }
    public boolean isCreative() { return gameType.isCreative(); }
    public boolean isSurvival() { return gameType.isSurvival(); }
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        previous = gameType; gameType = type;
        var a = player.getAbilities();
        a.instabuild = type == GameType.CREATIVE; a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.invulnerable = a.mayfly; if (!a.mayfly) a.flying = false; a.mayBuild = !type.isBlockPlacingRestricted();
        return true;
    }

    /**
     * A right click on a block: NeoForge's RightClickBlock goes first (a cancelled event ends the click with its
     * result), then the block with the held item, the block itself, and last the item's useOn.
     */
    public net.minecraft.world.InteractionResult useItemOn(ServerPlayer player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack,
                                                          net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        return useItemOnBlock(player, level, stack, hand, hit);
    }

    /** A right click on a block past NeoForge's event, on either side: the block with the held item, the block itself, the item's useOn. */
    public static net.minecraft.world.InteractionResult useItemOnBlock(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack,
                                                                      net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(hit.getBlockPos());
        if (!stack.isEmpty()) {
            net.minecraft.world.ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem != net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return net.minecraft.world.InteractionResult.PASS;
        }
        net.minecraft.world.InteractionResult used = state.useWithoutItem(level, player, hit);
        if (used.consumesAction()) return used;
        return stack.isEmpty() ? net.minecraft.world.InteractionResult.PASS : stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    /**
     * A right click with an item in the air: nothing while the item cools down, then NeoForge's RightClickItem (a
     * cancelled event ends the click with its result), then the item's use, whose resulting stack goes into the hand.
     */
    public net.minecraft.world.InteractionResult useItem(ServerPlayer player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
        if (gameType == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) return net.minecraft.world.InteractionResult.PASS;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> used = stack.use(level, player, hand);
        net.minecraft.world.item.ItemStack result = used.getObject();
        if (result != stack || result.isEmpty()) player.setItemInHand(hand, result.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : result);
        return used.getResult();
    }

    /**
     * The player breaks a block: NeoForge's BreakEvent goes first, already cancelled when the game mode or the held
     * item may not break it (a cancelled break leaves the block). Then the block's playerWillDestroy and its removal;
     * outside creative the held tool wears and, when it may harvest the block, the block's playerDestroy drops it.
     */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        ServerLevel level = player.serverLevel();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        var event = new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, state, player);
        event.setCanceled(gameType.isBlockPlacingRestricted() || !player.getMainHandItem().getItem().canAttackBlock(state, level, pos, player));
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        net.minecraft.world.level.block.entity.BlockEntity blockEntity = level.getBlockEntity(pos);
        net.minecraft.world.level.block.state.BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean wasRemoved = level.removeBlock(pos, false);
        if (isCreative()) return true;
        net.minecraft.world.item.ItemStack tool = player.getMainHandItem();
        net.minecraft.world.item.ItemStack toolBefore = tool.copy();
        boolean canHarvest = !removed.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(removed);
        tool.mineBlock(level, removed, pos, player);
        if (wasRemoved && canHarvest) removed.getBlock().playerDestroy(level, player, pos, removed, blockEntity, toolBefore);
        return true;
    }
}
