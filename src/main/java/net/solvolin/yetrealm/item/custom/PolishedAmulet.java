/*
 * Makes a Curios amulet that, while its uniqueness check passes, gives +25% base movement speed
 * and +1 luck. It also keeps a Glowing effect on the wearer, refreshed from the server-side tick.
 * A boolean in the entity's persistent data records that the amulet applied Glowing.
 * removeOwnedGlowing acts only when that flag is set, and it runs on unequip or when the
 * uniqueness check fails. Equipping is refused when the uniqueness check fails.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class PolishedAmulet extends Item implements ICurioItem {
    /**
     * Key for the persistent-data flag that marks Glowing as applied by this amulet, so removal
     * does not touch Glowing from other sources.
     */
    private static final String GLOWING_SOURCE_TAG = "YetrealmPolishedAmuletGlowingActive";
    /**
     * Glowing lasts 1200 ticks, but it is reapplied once the remaining time falls to 1200 - 20 =
     * 1180 ticks or less.
     */
    private static final int GLOWING_DURATION_TICKS = 1200;
    private static final int GLOWING_REFRESH_INTERVAL_TICKS = 20;

    public PolishedAmulet(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // An inactive duplicate gives an empty multimap, so neither the speed nor the luck bonus
        // applies.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        modifiers.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_movement_speed"),
                0.25D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        ));
        modifiers.put(Attributes.LUCK, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_luck"),
                1.0D,
                AttributeModifier.Operation.ADD_VALUE
        ));

        return modifiers;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        // The effect and the flag are managed only on the server.
        if (entity.level().isClientSide()) {
            return;
        }

        // When the uniqueness check fails while worn, any Glowing this amulet applied is removed
        // on the same tick.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            removeOwnedGlowing(entity);
            return;
        }

        MobEffectInstance currentGlowing = entity.getEffect(MobEffects.GLOWING);
        // Example: 1190 ticks left means no refresh, while 1180 left means reapply at 1200. This
        // avoids re-adding the effect every tick.
        if (currentGlowing == null
                || currentGlowing.getDuration() <= GLOWING_DURATION_TICKS - GLOWING_REFRESH_INTERVAL_TICKS) {
            // The arguments are amplifier 0, not ambient, no particles, and icon shown. The flag
            // is set only when addEffect reports the effect was applied.
            if (entity.addEffect(new MobEffectInstance(
                    MobEffects.GLOWING,
                    GLOWING_DURATION_TICKS,
                    0,
                    false,
                    false,
                    true
            ))) {
                // Because the flag is set on each successful refresh, it also covers a Glowing the
                // entity already had that was replaced here.
                entity.getPersistentData().putBoolean(GLOWING_SOURCE_TAG, true);
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        // Server only, and the removal itself depends on the ownership flag.
        if (!entity.level().isClientSide()) {
            removeOwnedGlowing(entity);
        }
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.polished_amulet.light_tooltip").withStyle(ChatFormatting.GOLD));
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    private static void removeOwnedGlowing(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // Without the flag, the amulet did not apply the current Glowing, so it is left alone.
        if (!data.getBoolean(GLOWING_SOURCE_TAG)) {
            return;
        }

        // The flag is cleared before the effect check, so it never outlives this call, even when
        // the effect is kept.
        data.remove(GLOWING_SOURCE_TAG);
        MobEffectInstance currentGlowing = entity.getEffect(MobEffects.GLOWING);
        // Only a Glowing with amplifier 0 and at most 1200 ticks left is removed. A stronger or
        // longer Glowing, for example 3000 ticks, stays.
        if (currentGlowing != null
                && currentGlowing.getAmplifier() == 0
                && currentGlowing.getDuration() <= GLOWING_DURATION_TICKS) {
            entity.removeEffect(MobEffects.GLOWING);
        }
    }
}
