/*
 * Makes a Curios accessory that, while worn and active, grants an elytra speed bonus, an elytra
 * flight attribute from the apothic_attributes namespace, and armor. getAttributeModifiers and
 * canEquip both rely on UniqueCurioUtil with two checks: one for uniqueness and one for the
 * WINGS_MUTEX_TAG mutex. Modifiers are given only when both checks pass, and equipping is refused
 * when either fails. Tooltip lines are added for each of those tags the stack carries.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class MeteoriteWingsAccessory extends Item implements ICurioItem {
    /**
     * Set once in the constructor and added as a flat ADD_VALUE amount.
     */
    private final double elytraSpeedBonus;
    private final double armorBonus;

    public MeteoriteWingsAccessory(Properties properties) {
        // Defaults are 1.0 elytra speed and 3.0 armor.
        this(properties, 1.0D, 3.0D);
    }

    public MeteoriteWingsAccessory(Properties properties, double elytraSpeedBonus, double armorBonus) {
        super(properties);
        this.elytraSpeedBonus = elytraSpeedBonus;
        this.armorBonus = armorBonus;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // When the uniqueness check fails, an empty multimap is returned, so the accessory grants
        // nothing rather than partial bonuses.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }
        if (!UniqueCurioUtil.isMutualExclusiveEffectActive(slotContext, stack, UniqueCurioUtil.WINGS_MUTEX_TAG)) {
            return modifiers;
        }

        // Modifier ids come from the Curios slot id's path plus a suffix, under the yetrealm
        // namespace. An id path p gives yetrealm:p_elytra_speed, so separate slots get separate
        // ids.
        modifiers.put(ModAttributes.ELYTRA_SPEED_BONUS, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("yetrealm", id.getPath() + "_elytra_speed"),
                this.elytraSpeedBonus,
                AttributeModifier.Operation.ADD_VALUE
        ));

        // The flight attribute is looked up by registry key. Its amount is a fixed 1.0, not a
        // constructor parameter.
        ResourceKey<Attribute> apothicFlightKey = ResourceKey.create(
                Registries.ATTRIBUTE,
                ResourceLocation.fromNamespaceAndPath("apothic_attributes", "elytra_flight")
        );
        modifiers.put(BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(apothicFlightKey), new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("yetrealm", id.getPath() + "_apothic_elytra_flight"),
                1.0D,
                AttributeModifier.Operation.ADD_VALUE
        ));

        modifiers.put(Attributes.ARMOR, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("yetrealm", id.getPath() + "_armor"),
                this.armorBonus,
                AttributeModifier.Operation.ADD_VALUE
        ));
        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Both checks must pass. The uniqueness check is evaluated first, and the mutex check runs
        // only when it passes.
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack)
                && UniqueCurioUtil.canEquipMutuallyExclusive(
                slotContext.entity(),
                stack,
                UniqueCurioUtil.WINGS_MUTEX_TAG
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Tooltip lines depend on the stack's item tags, not on the class.
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        if (stack.is(UniqueCurioUtil.WINGS_MUTEX_TAG)) {
            UniqueCurioUtil.appendMutexTooltip(tooltipComponents, "tooltip.yetrealm.wings_mutex");
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
}
