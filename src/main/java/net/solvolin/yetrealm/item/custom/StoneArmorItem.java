/*
 * Armor piece that keeps its material's default modifiers and adds a 2% movement-speed penalty for
 * the slot it is worn in.
 */
package net.solvolin.yetrealm.item.custom;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class StoneArmorItem extends ArmorItem {
    private static final double MOVEMENT_SPEED_PENALTY = -0.02;
    private final ItemAttributeModifiers defaultModifiers;

    public StoneArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
        // Built once and cached here. The id carries the piece type's name, so each worn piece
        // adds its own modifier. Each one multiplies speed by 0.98, so four pieces leave about
        // 0.922 of the original speed.
        this.defaultModifiers = super.getDefaultAttributeModifiers().withModifierAdded(
            Attributes.MOVEMENT_SPEED,
            new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("yetrealm", "stone_armor_speed_penalty_" + type.getName()),
                MOVEMENT_SPEED_PENALTY,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ),
            EquipmentSlotGroup.bySlot(type.getSlot())
        );
    }

    /**
     * Returns the cached set, so the penalty is part of the defaults.
     */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return defaultModifiers;
    }
}
