/*
 * Makes a block item that is also food that can always be eaten. Eating it on the server raises a
 * per-player clover count, stored in an attachment and capped at MAX_ALLOWED, and mirrors that
 * count into one permanent luck attribute modifier through updateLuck. finishUsingItem clamps the
 * stored count first. At the cap it either restores a missing modifier or refuses; otherwise it
 * increments the count and rebuilds the modifier. The result is reported in the action bar.
 * updateLuck replaces the modifier rather than stacking it, and it needs only a player and a
 * count.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class LuckyCloverItem extends BlockItem {
    /**
     * A single fixed modifier id lets updateLuck find and remove the previous bonus, so repeated
     * eating never leaves several luck modifiers behind.
     */
    public static final ResourceLocation LUCK_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("yetrealm", "lucky_clover_boost");
    /**
     * With LUCK_PER_CLOVER at 1.0, reaching this cap gives a total bonus of 3 luck.
     */
    public static final int MAX_ALLOWED = 3;
    public static final double LUCK_PER_CLOVER = 1.0;

    public LuckyCloverItem(Block block, Properties properties) {
        // alwaysEdible lets the clover be eaten even when the hunger bar is full, so it is not
        // blocked once the player is fed.
        super(block, properties.food(new FoodProperties.Builder()
                .nutrition(1)
                .saturationModifier(0.1f)
                .alwaysEdible()
                .build()));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Every stack always shows the enchantment glint, whatever its data.
        return true;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Clients and non-player entities skip the clover logic and reach only the normal food
        // handling at the end.
        if (!level.isClientSide && entity instanceof Player player) {

            int currentCount = player.getData(ModAttachments.LUCK_CLOVERS);
            // A stored value above the cap, for example 5, is cut to 3 and written back, so later
            // steps and the attachment agree.
            if (currentCount > MAX_ALLOWED) {
                currentCount = MAX_ALLOWED;
                player.setData(ModAttachments.LUCK_CLOVERS, currentCount);
            }

            if (currentCount >= MAX_ALLOWED) {
                AttributeInstance luckAttr = player.getAttribute(Attributes.LUCK);


                // At the cap with the modifier absent, the bonus is rebuilt from the stored count.
                // Returning the stack without calling super means the usual food handling in
                // super.finishUsingItem does not run here.
                if (luckAttr != null && luckAttr.getModifier(LUCK_MODIFIER_ID) == null) {
                    updateLuck(player, currentCount);

                    player.displayClientMessage(Component.translatable("message.yetrealm.lucky_clover.repaired")
                            .withStyle(ChatFormatting.YELLOW), true);

                    return stack;
                }

                // MAX_ALLOWED is passed twice, once for each argument the translated message
                // expects. This path also returns without calling super.
                player.displayClientMessage(Component.translatable("message.yetrealm.lucky_clover.limit_reached", MAX_ALLOWED, MAX_ALLOWED)
                        .withStyle(ChatFormatting.RED), true);
                return stack;
            }

            // Example: a count of 1 becomes 2. It is stored first, and then updateLuck sets a 2.0
            // luck modifier.
            int newCount = currentCount + 1;

            player.setData(ModAttachments.LUCK_CLOVERS, newCount);

            updateLuck(player, newCount);

            if (newCount >= MAX_ALLOWED) {
                // Example: 3 clovers times 1.0 luck each gives 3, which is shown in the
                // max-blessing message.
                int totalLuck = (int) (newCount * LUCK_PER_CLOVER);
                player.displayClientMessage(Component.translatable("message.yetrealm.lucky_clover.max_blessing", totalLuck)
                        .withStyle(ChatFormatting.GOLD), true);
            } else {
                player.displayClientMessage(Component.translatable("message.yetrealm.lucky_clover.consumed", newCount, MAX_ALLOWED)
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }

        // The normal food path, reached after a clover has counted and on every client or
        // non-player use.
        return super.finishUsingItem(stack, level, entity);
    }

    public static void updateLuck(Player player, int count) {
        AttributeInstance luckAttribute = player.getAttribute(Attributes.LUCK);
        if (luckAttribute == null) return;

        // Removing first keeps at most one modifier under LUCK_MODIFIER_ID, whatever the count was
        // before.
        luckAttribute.removeModifier(LUCK_MODIFIER_ID);

        // Counts above the cap are clamped to it. A count of zero or below only removes the bonus
        // and adds none.
        int validCount = Math.min(count, MAX_ALLOWED);
        if (validCount > 0) {
            double amount = validCount * LUCK_PER_CLOVER;
            luckAttribute.addPermanentModifier(new AttributeModifier(
                    LUCK_MODIFIER_ID,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.lucky_clover").withStyle(ChatFormatting.GOLD));
        // The per-clover luck is cast to int for display, so 1.0 appears as 1.
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.lucky_clover.usage_limit", MAX_ALLOWED, (int)LUCK_PER_CLOVER)
                .withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
