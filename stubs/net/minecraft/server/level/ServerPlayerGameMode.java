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
}
