/*
 * Lets each player eat this apple only once. use() checks the flag before eating starts, and
 * finishUsingItem() checks it again at the end. A first meal stores true in the
 * EVIL_APPLE_UNLOCKED attachment and then lets the normal food handling consume the apple.
 * isUnlocked is public so other code can read the same flag.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * One-time food. The first apple a player eats sets the EVIL_APPLE_UNLOCKED attachment; once it is
 * set, further apples are refused and not consumed, like LifeFruit at its cap.
 */
public class EvilAppleItem extends Item {
    /**
     * alwaysEdible lets a player with a full hunger bar still eat it, so the one-time unlock never
     * waits on hunger.
     */
    public EvilAppleItem() {
        super(new Properties()
                .food(new FoodProperties.Builder()
                        .nutrition(4)
                        .saturationModifier(0.3F)
                        .alwaysEdible()
                        .build()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // Not yet unlocked: the inherited use starts eating as for any food.
        if (!isUnlocked(player)) {
            return super.use(level, player, usedHand);
        }
        // The message is sent from the server only, so it is not shown twice.
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.yetrealm.evil_apple.already_unlocked")
                    .withStyle(ChatFormatting.RED), true);
        }
        // Failing keeps the stack untouched, and eating never starts.
        return InteractionResultHolder.fail(player.getItemInHand(usedHand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide && entity instanceof Player player) {
            // Checked again on completion, since the flag can change while eating.
            if (isUnlocked(player)) {
                // Returning the stack as it is skips the inherited handling, so no apple is used
                // up and no food is given.
                return stack;
            }
            // The flag is set before the inherited call consumes the apple.
            player.setData(ModAttachments.EVIL_APPLE_UNLOCKED, true);
            player.displayClientMessage(Component.translatable("message.yetrealm.evil_apple.unlocked")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        return super.finishUsingItem(stack, level, entity);
    }

    public static boolean isUnlocked(Player player) {
        // Boolean.TRUE.equals also gives false when the attachment value is null.
        return Boolean.TRUE.equals(player.getData(ModAttachments.EVIL_APPLE_UNLOCKED));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.evil_apple").withStyle(ChatFormatting.DARK_PURPLE));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
