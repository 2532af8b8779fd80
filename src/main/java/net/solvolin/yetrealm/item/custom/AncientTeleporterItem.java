/*
 * Sends the player between the overworld and the ancient universe. use() does its work on the
 * server only: it picks the target level from the player's current dimension, finds an arrival
 * block, runs the dimension change, and starts the cooldown only if the move went through.
 * appendHoverText adds the item's tooltip line.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.util.AstralPortalTravelUtil;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Reusable teleporter to the ancient universe. Used there it returns the player to the overworld;
 * anywhere else it takes them to the surface of the ancient universe at the same X/Z. The item then
 * cools down.
 */
public class AncientTeleporterItem extends Item {
    /**
     * In ticks, so 100 is five seconds at the normal 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 100;

    public AncientTeleporterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // The client only reports success so the hand swings; the teleport itself runs only where
        // both the player and the level are server objects.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        boolean leavingAncient = serverLevel.dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY);
        ServerLevel target = serverLevel.getServer().getLevel(leavingAncient ? Level.OVERWORLD : ModDimensions.ANCIENT_UNIVERSE_KEY);
        // getLevel gives null when no level is loaded for that key; the player then sees the red
        // action-bar message, and no cooldown starts.
        if (target == null) {
            serverPlayer.displayClientMessage(Component.translatable("message.yetrealm.teleporter.unavailable")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        BlockPos preferred = serverPlayer.blockPosition();
        // Only X and Z of the player's block are kept. Leaving uses the shared overworld search.
        // Entering takes the top MOTION_BLOCKING_NO_LEAVES block there, which ignores leaves, so a
        // player under a tree canopy lands on the ground rather than on the leaves.
        BlockPos arrival = leavingAncient
                ? AstralPortalTravelUtil.findOverworldArrival(target, preferred)
                : target.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, preferred);
        // atBottomCenterOf moves to the block's center, so (10, 64, -3) becomes (10.5, 64, -3.5).
        // Motion is zeroed and the facing is kept. A null result means the change did not happen.
        if (serverPlayer.changeDimension(new DimensionTransition(target, Vec3.atBottomCenterOf(arrival), Vec3.ZERO,
                serverPlayer.getYRot(), serverPlayer.getXRot(), DimensionTransition.DO_NOTHING)) == null) {
            return InteractionResultHolder.fail(stack);
        }
        // Reached only after a successful move, so a failed use can be retried at once.
        serverPlayer.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.ancient_teleporter.tooltip").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
