/*
 * Curios boots that raise movement speed and luck, cut fall damage and, when the registry has it,
 * add movement efficiency. Curios asks getAttributeModifiers for the slot the stack sits in, and
 * two UniqueCurioUtil gates decide whether that slot contributes anything. canEquip applies the
 * matching equip-time checks. The tooltip shows the boots' own lines, then the shared unique and
 * mutex notes.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SoulEchoBootsAccessory extends Item implements ICurioItem {
    /**
     * Fixed ids for the fall-damage and movement-efficiency modifiers; unlike speed and luck, they
     * do not depend on the slot id Curios passes in.
     */
    public static final ResourceLocation SOUL_ECHO_FALL_MULTIPLIER_ID =
        ResourceLocation.fromNamespaceAndPath("yetrealm", "soul_echo_fall_damage_multiplier");
    public static final ResourceLocation SOUL_ECHO_MOVEMENT_EFFICIENCY_ID =
        ResourceLocation.fromNamespaceAndPath("yetrealm", "soul_echo_movement_efficiency");

    public SoulEchoBootsAccessory(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation id,
            ItemStack stack
    ) {
        // Returned empty when a gate fails, so a blocked copy contributes no modifiers at all.
        Multimap<Holder<Attribute>, AttributeModifier> attributes = HashMultimap.create();

        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return attributes;
        }

        // Runs second: it drops this copy when an earlier slot holds any boots from the custom
        // boots group.
        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.CUSTOM_BOOTS_MUTEX_TAG)) {
            return attributes;
        }

        // Adds 45% of base speed: a base of 0.1 gains 0.045, giving 0.145 before other modifiers.
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id, 0.45, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Derived from the slot id so that luck's modifier id differs from speed's; an id path p
        // becomes p_luck in the same namespace.
        ResourceLocation luckId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_luck");
        attributes.put(Attributes.LUCK, new AttributeModifier(luckId, 2.0, AttributeModifier.Operation.ADD_VALUE));
        // ADD_MULTIPLIED_TOTAL with -0.2 multiplies the final value by 0.8, so a multiplier of 1.0
        // becomes 0.8.
        attributes.put(
            Attributes.FALL_DAMAGE_MULTIPLIER,
            new AttributeModifier(SOUL_ECHO_FALL_MULTIPLIER_ID, -0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
        );

        // Looked up by name at call time; if the registry has no such attribute, this modifier is
        // skipped and the other three still apply.
        Holder<Attribute> movementEfficiency = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse("minecraft:generic.movement_efficiency"))
                                                                           .orElse(null);
        if (movementEfficiency != null) {
            attributes.put(
                movementEfficiency,
                new AttributeModifier(SOUL_ECHO_MOVEMENT_EFFICIENCY_ID, 0.3, AttributeModifier.Operation.ADD_VALUE)
            );
        }

        return attributes;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
            && UniqueCurioUtil.canEquipMutuallyExclusive(slotContext.entity(), stack, UniqueCurioUtil.CUSTOM_BOOTS_MUTEX_TAG);
    }

    /**
     * The two notes from UniqueCurioUtil follow the boots' own lines and come before whatever the
     * parent adds.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.soul_echo_boots"));
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.soul_echo_boots.footsteps").withStyle(ChatFormatting.BLUE));
        tooltipComponents.add(Component.translatable("tooltip.yetrealm.soul_echo_boots.return").withStyle(ChatFormatting.DARK_AQUA));
        UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.custom_boots_mutex");
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
