/*
 * A food item that raises the player's custom MAX_HUNGER attribute by 4 for each one eaten, up to
 * 5 eaten. The count is kept in the DECAYED_FLESH_EATEN player attachment. Each finished eat
 * increments it, rebuilds the single permanent modifier from it, syncs the custom food data and
 * applies a strong Hunger effect. At the cap, use and finishUsingItem refuse to consume the stack,
 * but if the modifier is missing they re-create it from the stored count. updateMaxHunger is
 * public and rebuilds the modifier for any given count.
 */
package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.food.YetrealmFoodData;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DecayedFleshItem extends Item {
    /**
     * A fixed id lets updateMaxHunger replace the one modifier and lets isMaxHungerModifierMissing
     * detect when it is absent.
     */
    public static final ResourceLocation MAX_HUNGER_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "decayed_flesh_max_hunger_boost");

    /**
     * With HUNGER_PER_FLESH at 4.0, the cap of 5 limits the bonus to +20 max hunger.
     */
    public static final int MAX_ALLOWED = 5;
    public static final double HUNGER_PER_FLESH = 4.0;

    // 饥饿效果：60秒 = 1200 ticks，放大等级 4
    private static final int HUNGER_DURATION_TICKS = 1200;
    /**
     * Amplifier 4 is effect level V, because amplifier 0 is level I.
     */
    private static final int HUNGER_AMPLIFIER = 4;

    /**
     * With zero nutrition and zero saturation, the item's effect comes only from finishUsingItem.
     * alwaysEdible lets it be eaten on a full food bar.
     */
    public DecayedFleshItem() {
        super(new Item.Properties().food(new FoodProperties.Builder()
                .nutrition(0)
                .saturationModifier(0.0F)
                .alwaysEdible()
                .build()));
    }

    // ==================== 使用逻辑 ====================

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Any stored count above the cap is clamped before the comparison.
        int currentCount = sanitizeConsumedCount(player);

        // 未达到上限时正常食用
        if (currentCount < MAX_ALLOWED) {
            return super.use(level, player, usedHand);
        }

        // Computed before the side check because the returned result depends on it on both sides.
        boolean missingModifier = isMaxHungerModifierMissing(player);

        if (!level.isClientSide) {
            if (missingModifier) {
                // 属性修饰符缺失时按当前 attachment 计数恢复，不消耗物品
                updateMaxHunger(player, currentCount);
                player.displayClientMessage(
                        Component.translatable("message.yetrealm.decayed_flesh.restored")
                                .withStyle(ChatFormatting.YELLOW), true);
            } else {
                // 已达上限且加成正常：纯拦截
                player.displayClientMessage(
                        Component.translatable("message.yetrealm.decayed_flesh.max", MAX_ALLOWED)
                                .withStyle(ChatFormatting.RED), true);
            }
        }

        // Neither branch starts eating at the cap. sidedSuccess marks the restore as handled, and
        // fail cancels the use. The stack is left as it is in both cases.
        return missingModifier
                ? InteractionResultHolder.sidedSuccess(stack, level.isClientSide())
                : InteractionResultHolder.fail(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The count and the modifier change only on the server. On the client, control goes
        // straight to the base method.
        if (!level.isClientSide && entity instanceof Player player) {
            int currentCount = sanitizeConsumedCount(player);

            // The cap is checked again at finish time because use checked it only when eating
            // began. Returning the stack without calling super leaves it unconsumed.
            if (currentCount >= MAX_ALLOWED) {
                // 达到上限时不消耗物品
                if (isMaxHungerModifierMissing(player)) {
                    // 修饰符缺失时按当前 attachment 计数恢复
                    updateMaxHunger(player, currentCount);
                    player.displayClientMessage(
                            Component.translatable("message.yetrealm.decayed_flesh.restored")
                                    .withStyle(ChatFormatting.YELLOW), true);
                    return stack;
                }
                player.displayClientMessage(
                        Component.translatable("message.yetrealm.decayed_flesh.max", MAX_ALLOWED)
                                .withStyle(ChatFormatting.RED), true);
                return stack;
            }

            // 正常消耗流程
            int newCount = currentCount + 1;
            // The attachment is written before updateMaxHunger so the stored count and the
            // modifier agree. For example, count 2 becomes 3 and the modifier becomes 3 × 4.0 =
            // +12.
            player.setData(ModAttachments.DECAYED_FLESH_EATEN, newCount);
            updateMaxHunger(player, newCount);

            player.displayClientMessage(
                    Component.translatable("message.yetrealm.decayed_flesh.success", newCount, MAX_ALLOWED)
                            .withStyle(ChatFormatting.GREEN), true);

            // 施加饥饿效果（放大等级 4），持续 60 秒
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, HUNGER_DURATION_TICKS,
                    HUNGER_AMPLIFIER, false, true, true));
        }
        // The base food handling consumes the stack.
        return super.finishUsingItem(stack, level, entity);
    }

    // ==================== 工具方法 ====================

    /** 将已消耗计数限制在上限内 */
    private static int sanitizeConsumedCount(Player player) {
        // A count above the cap, such as 7, is written back as 5, so the stored value and later
        // checks start from the cap.
        int currentCount = player.getData(ModAttachments.DECAYED_FLESH_EATEN);
        if (currentCount > MAX_ALLOWED) {
            currentCount = MAX_ALLOWED;
            player.setData(ModAttachments.DECAYED_FLESH_EATEN, currentCount);
        }
        return currentCount;
    }

    /** 检查最大饥饿值属性修饰符是否缺失 */
    private static boolean isMaxHungerModifierMissing(Player player) {
        // Returns false when the player has no MAX_HUNGER attribute, so such a player is never
        // treated as needing a restore.
        AttributeInstance maxHunger = player.getAttribute(ModAttributes.MAX_HUNGER);
        return maxHunger != null && maxHunger.getModifier(MAX_HUNGER_MODIFIER_ID) == null;
    }

    /**
     * 更新最大饥饿值永久修饰符：removeModifier + addPermanentModifier。
     */
    public static void updateMaxHunger(Player player, int fleshCount) {
        AttributeInstance maxHunger = player.getAttribute(ModAttributes.MAX_HUNGER);
        // When the attribute is absent, nothing happens, including no food-data sync.
        if (maxHunger == null) return;

        // Removing first leaves at most one modifier with this id, because adding a permanent
        // modifier whose id is already applied throws.
        maxHunger.removeModifier(MAX_HUNGER_MODIFIER_ID);
        int validCount = Math.min(fleshCount, MAX_ALLOWED);
        // A count of 0 or less leaves no modifier, so updateMaxHunger(player, 0) clears the bonus.
        // A count of 7 is capped to 5, for +20.
        if (validCount > 0) {
            maxHunger.addPermanentModifier(new AttributeModifier(MAX_HUNGER_MODIFIER_ID,
                    validCount * HUNGER_PER_FLESH, AttributeModifier.Operation.ADD_VALUE));
        }

        // Food data is adjusted only on the server, synced to the new maximum and marked dirty,
        // then sent to the client when the player is a ServerPlayer.
        if (!player.level().isClientSide()) {
            YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(player);
            // 按新的上限同步饥饿数据并通知客户端
            foodData.syncToCurrentMax();
            foodData.markDirty();
            if (player instanceof ServerPlayer sp) YetrealmHungerHelper.syncToClient(sp);
        }
    }

    // ==================== Tooltip ====================

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.decayed_flesh")
                .withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
