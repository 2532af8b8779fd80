/*
 * Always grants +5 max health, +5 armor and +2 armor toughness while worn, with no uniqueness
 * check and no canEquip override. Each of the three modifiers gets a distinct id: max health uses
 * the slot's link id unchanged, and armor and toughness use it with "_armor" and "_toughness"
 * appended.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * 黄金腰带：提供最大生命/护甲/护甲韧性加成。
 */
public class GoldenBeltAccessory extends Item implements ICurioItem {
	public GoldenBeltAccessory(Properties properties) {
		super(properties);
	}

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation linkId,
            ItemStack stack
    ) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();

        // ADD_VALUE adds to the base directly, so a default 20 max health becomes 25.
        modifiers.put(
                Attributes.MAX_HEALTH,
                new AttributeModifier(linkId, 5.0D, AttributeModifier.Operation.ADD_VALUE)
        );

        // Reusing linkId here would clash with the max health modifier's id, so a suffix keeps the
        // two apart.
        ResourceLocation armorId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_armor"
        );
        modifiers.put(
                Attributes.ARMOR,
                new AttributeModifier(armorId, 5.0D, AttributeModifier.Operation.ADD_VALUE)
        );

        ResourceLocation toughnessId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_toughness"
        );
        modifiers.put(
                Attributes.ARMOR_TOUGHNESS,
                new AttributeModifier(toughnessId, 2.0D, AttributeModifier.Operation.ADD_VALUE)
        );

        return modifiers;
    }
}
