/*
 * Defines a curio that grants bonuses only while UniqueCurioUtil.isUniqueEffectActive returns
 * true. It adds percentage boosts to max health, attack damage and projectile damage, flat bonuses
 * to fire damage and damage immunity, and extra max absorption equal to half of max health. The
 * fixed bonuses come from getAttributeModifiers. The absorption bonus follows current max health,
 * so curioTick recomputes it on the server and keeps one transient modifier under a fixed id.
 * onUnequip and the inactive branch of curioTick remove that modifier, so it does not stay on the
 * wearer after the bonus stops.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class DragonSoulAccessory extends Item implements ICurioItem {
    /**
     * The id is fixed and not built from the slot id, so sync and removal find the same single
     * modifier whichever slot holds the curio.
     */
    private static final ResourceLocation MAX_ABSORPTION_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("yetrealm", "dragon_soul_max_absorption");
    /**
     * This id is looked up in the attribute registry on each call; addAttributeById describes what
     * happens when nothing is registered under it.
     */
    private static final String PROJECTILE_DAMAGE_ID = "apothic_attributes:projectile_damage";
    private static final String FIRE_DAMAGE_ID = "apothic_attributes:fire_damage";
    /**
     * With ADD_MULTIPLIED_TOTAL, 0.5 scales the final value by 1 + 0.5 = 1.5, so 20 max health
     * becomes 30.
     */
    private static final double MAX_HEALTH_BONUS = 0.5D;
    private static final double ATTACK_DAMAGE_BONUS = 0.5D;
    private static final double PROJECTILE_DAMAGE_BONUS = 0.5D;
    private static final double FIRE_DAMAGE_BONUS = 5.0D;
    private static final double DAMAGE_IMMUNITY_BONUS = 5.0D;
    private static final double MAX_ABSORPTION_HEALTH_FACTOR = 0.5D;
    /**
     * This tolerance is used both to compare modifier amounts and to test for zero, so tiny
     * floating-point drift in max health does not remove and re-add the modifier every tick.
     */
    private static final double MODIFIER_EPSILON = 1.0E-4D;

    public DragonSoulAccessory(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // While the effect is inactive the method returns an empty map rather than null, so no
        // bonuses apply.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        addModifier(modifiers, Attributes.MAX_HEALTH, id, "max_health", MAX_HEALTH_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addModifier(modifiers, Attributes.ATTACK_DAMAGE, id, "attack_damage", ATTACK_DAMAGE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeById(modifiers, PROJECTILE_DAMAGE_ID, id, "projectile_damage", PROJECTILE_DAMAGE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeById(modifiers, FIRE_DAMAGE_ID, id, "fire_damage", FIRE_DAMAGE_BONUS, AttributeModifier.Operation.ADD_VALUE);
        addModifier(modifiers, ModAttributes.DAMAGE_IMMUNITY, id, "damage_immunity", DAMAGE_IMMUNITY_BONUS, AttributeModifier.Operation.ADD_VALUE);
        return modifiers;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        // Attribute changes are made only on the server side.
        if (entity.level().isClientSide()) {
            return;
        }

        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            // This clears a leftover absorption modifier when the effect stops being active while
            // the item is still worn.
            removeMaxAbsorptionModifier(entity);
            return;
        }

        syncMaxAbsorptionModifier(entity);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity entity = slotContext.entity();
        if (!entity.level().isClientSide()) {
            removeMaxAbsorptionModifier(entity);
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
        tooltipComponents.add(Component.translatable("item.yetrealm.dragon_soul.tooltip").withStyle(ChatFormatting.DARK_AQUA));
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Keeps the max-absorption modifier equal to half of current max health and changes it only
     * when that value moves. Max health already includes this item's +50%, so a base of 20 becomes
     * 30, which gives an absorption bonus of 15.
     */
    private static void syncMaxAbsorptionModifier(LivingEntity entity) {
        AttributeInstance maxAbsorption = entity.getAttribute(Attributes.MAX_ABSORPTION);
        if (maxAbsorption == null) {
            return;
        }

        double amount = Math.max(0.0D, entity.getMaxHealth() * MAX_ABSORPTION_HEALTH_FACTOR);
        AttributeModifier existingModifier = maxAbsorption.getModifier(MAX_ABSORPTION_MODIFIER_ID);
        // If the stored amount is within epsilon of the new one there is nothing to do; this is
        // the usual case on most ticks.
        if (existingModifier != null && Math.abs(existingModifier.amount() - amount) <= MODIFIER_EPSILON) {
            return;
        }

        // The old modifier is removed first because an attribute instance rejects a second
        // modifier under the same id.
        maxAbsorption.removeModifier(MAX_ABSORPTION_MODIFIER_ID);
        // An amount of zero leaves no modifier at all instead of a zero-valued one.
        if (amount > MODIFIER_EPSILON) {
            maxAbsorption.addTransientModifier(new AttributeModifier(MAX_ABSORPTION_MODIFIER_ID, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void removeMaxAbsorptionModifier(LivingEntity entity) {
        AttributeInstance maxAbsorption = entity.getAttribute(Attributes.MAX_ABSORPTION);
        if (maxAbsorption != null && maxAbsorption.hasModifier(MAX_ABSORPTION_MODIFIER_ID)) {
            maxAbsorption.removeModifier(MAX_ABSORPTION_MODIFIER_ID);
        }
    }

    /**
     * Resolves an attribute from its string id. If nothing is registered under that id, this bonus
     * is left out and the other bonuses still apply.
     */
    private static void addAttributeById(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            String attributeId,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(attributeId)).orElse(null);
        if (attribute != null) {
            addModifier(modifiers, attribute, id, suffix, amount, operation);
        }
    }

    private static void addModifier(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            Holder<Attribute> attribute,
            ResourceLocation id,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // Each modifier id is the passed id's path plus a suffix, so ns:path with suffix
        // max_health gives ns:path_max_health. This keeps the five bonuses from sharing one id.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_" + suffix);
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }
}
