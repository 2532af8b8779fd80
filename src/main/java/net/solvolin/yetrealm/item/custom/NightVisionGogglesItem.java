package net.solvolin.yetrealm.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Head curio that keeps Night Vision on the wearer, server side only. Like PolishedAmulet's
 * Glowing, a persistent flag records that the goggles applied the effect, so taking them off
 * never strips Night Vision from another source.
 */
public class NightVisionGogglesItem extends Item implements ICurioItem {
    private static final String NIGHT_VISION_SOURCE_TAG = "YetrealmNightVisionGogglesActive";
    /**
     * Night Vision flickers in its last 200 ticks, so it is kept above that: 400 ticks, refreshed
     * once it drops to 380.
     */
    private static final int NIGHT_VISION_DURATION_TICKS = 400;
    private static final int NIGHT_VISION_REFRESH_INTERVAL_TICKS = 20;

    public NightVisionGogglesItem(Properties properties) {
        super(properties);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (entity.level().isClientSide()) {
            return;
        }
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            removeOwnedNightVision(entity);
            return;
        }

        MobEffectInstance current = entity.getEffect(MobEffects.NIGHT_VISION);
        if (current == null
                || current.getDuration() <= NIGHT_VISION_DURATION_TICKS - NIGHT_VISION_REFRESH_INTERVAL_TICKS) {
            if (entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, NIGHT_VISION_DURATION_TICKS,
                    0, false, false, true))) {
                entity.getPersistentData().putBoolean(NIGHT_VISION_SOURCE_TAG, true);
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (!entity.level().isClientSide()) {
            removeOwnedNightVision(entity);
        }
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.night_vision_goggles.tooltip")
                .withStyle(ChatFormatting.GREEN));
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    private static void removeOwnedNightVision(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (!data.getBoolean(NIGHT_VISION_SOURCE_TAG)) {
            return;
        }
        data.remove(NIGHT_VISION_SOURCE_TAG);
        MobEffectInstance current = entity.getEffect(MobEffects.NIGHT_VISION);
        // Only an effect matching what the goggles apply is removed; a longer or stronger one from
        // a potion survives.
        if (current != null && current.getAmplifier() == 0 && current.getDuration() <= NIGHT_VISION_DURATION_TICKS) {
            entity.removeEffect(MobEffects.NIGHT_VISION);
        }
    }
}
