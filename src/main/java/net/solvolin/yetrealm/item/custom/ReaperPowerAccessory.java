/*
 * Accessory that, while its unique effect is active, adds flat bonuses to dodge chance, hit rate,
 * crit chance and crit damage, each attribute looked up from its namespaced string id. Attributes
 * missing from the registry are skipped individually, so the item still applies whichever ones
 * exist. Equipping requires UniqueCurioUtil's unique check, and the unique tooltip line appears
 * only for stacks carrying the unique tag.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ReaperPowerAccessory extends Item implements ICurioItem {
    private static final String DODGE_CHANCE_ID = "apothic_attributes:dodge_chance";
    private static final String HIT_RATE_ID = "yetrealm:hit_rate";
    private static final String CRIT_CHANCE_ID = "apothic_attributes:crit_chance";
    private static final String CRIT_DAMAGE_ID = "apothic_attributes:crit_damage";
    /**
     * Dodge gets 0.10, while hit rate, crit chance and crit damage all share 0.25.
     */
    private static final double DODGE_BONUS_AMOUNT = 0.10D;
    private static final double BONUS_AMOUNT = 0.25D;

    public ReaperPowerAccessory(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation linkId, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        // All four modifiers use ADD_VALUE, so for example crit chance rises by exactly 0.25.
        addModifier(modifiers, linkId, DODGE_CHANCE_ID, DODGE_BONUS_AMOUNT);
        addModifier(modifiers, linkId, HIT_RATE_ID, BONUS_AMOUNT);
        addModifier(modifiers, linkId, CRIT_CHANCE_ID, BONUS_AMOUNT);
        addModifier(modifiers, linkId, CRIT_DAMAGE_ID, BONUS_AMOUNT);
        return modifiers;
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
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    private static void addModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers,
                                    ResourceLocation linkId,
                                    String attributeId,
                                    double amount) {
        // ResourceLocation.parse splits the namespace:path string, and getHolder is empty for an
        // id that is not registered.
        Holder<Attribute> attributeHolder = BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);

        if (attributeHolder == null) {
            return;
        }

        // The suffix is the path after the colon, with dots turned into underscores. For crit
        // chance and a link path p, this gives the modifier id p_crit_chance in the link's
        // namespace, one distinct id per attribute.
        String suffix = attributeId.substring(attributeId.indexOf(':') + 1).replace('.', '_');
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_" + suffix
        );
        modifiers.put(attributeHolder, new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE));
    }
}
