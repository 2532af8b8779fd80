/*
 * Sends the player between the overworld and the astral dimension. use() does all of its work on
 * the server: it chooses the target from the current dimension, asks AstralPortalTravelUtil for an
 * arrival block in that target, changes dimension, and applies the cooldown only after the change
 * succeeds. appendHoverText adds one aqua line ahead of the inherited tooltip.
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
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Reusable teleporter to the astral dimension. Used in the astral dimension it returns the player
 * to the overworld; anywhere else it takes them to the astral dimension. Arrivals come from the
 * same searches the astral portal uses, and the item then cools down.
 */
public class AstralTeleporterItem extends Item {
    /**
     * 100 ticks, five seconds at 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 100;

    public AstralTeleporterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Off the server this only returns a sided success; no dimension lookup or teleport
        // happens there.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        boolean leavingAstral = serverLevel.dimension().equals(ModDimensions.ASTRAL_KEY);
        ServerLevel target = serverLevel.getServer().getLevel(leavingAstral ? Level.OVERWORLD : ModDimensions.ASTRAL_KEY);
        // A missing astral or overworld level ends the use with a red action-bar notice and no
        // cooldown.
        if (target == null) {
            serverPlayer.displayClientMessage(Component.translatable("message.yetrealm.teleporter.unavailable")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        BlockPos preferred = serverPlayer.blockPosition();
        // Both directions use the portal's searches, starting from the player's current block
        // position; unlike the ancient teleporter, no heightmap lookup is done here.
        BlockPos arrival = leavingAstral
                ? AstralPortalTravelUtil.findOverworldArrival(target, preferred)
                : AstralPortalTravelUtil.findAstralArrival(target, preferred);
        // The arrival block's bottom center is the landing point, e.g. (3, 80, 7) gives (3.5, 80,
        // 7.5), with zero velocity and the current yaw and pitch. If changeDimension returns null,
        // the use fails.
        if (serverPlayer.changeDimension(new DimensionTransition(target, Vec3.atBottomCenterOf(arrival), Vec3.ZERO,
                serverPlayer.getYRot(), serverPlayer.getXRot(), DimensionTransition.DO_NOTHING)) == null) {
            return InteractionResultHolder.fail(stack);
        }
        // Set only once the player has moved, so a failed attempt costs no cooldown.
        serverPlayer.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.astral_teleporter.tooltip").withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
