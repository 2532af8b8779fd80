// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain event object, only the members the mod calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Posted when a stack's attribute modifiers are gathered; handlers add more entries. */
public class ItemAttributeModifierEvent extends Event {
    /** One modifier an item gives while worn in a slot group. */
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {}

    private final ItemStack stack;
    private final List<Entry> modifiers = new ArrayList<>();

    public ItemAttributeModifierEvent(ItemStack stack, List<Entry> defaults) {
        this.stack = stack;
        if (defaults != null) modifiers.addAll(defaults);
    }

    public ItemAttributeModifierEvent(ItemStack stack) { this(stack, null); }

    public ItemStack getItemStack() { return stack; }
    public List<Entry> getModifiers() { return modifiers; }

    /** Adds the modifier unless one with the same id already stands for that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (Entry e : modifiers) {
            if (e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id())) return false;
        }
        modifiers.add(new Entry(attribute, modifier, slot));
        return true;
    }

    public boolean removeModifier(Holder<Attribute> attribute, net.minecraft.resources.ResourceLocation id) {
        return modifiers.removeIf(e -> e.attribute().equals(attribute) && e.modifier().id().equals(id));
    }

    /** Removes any entry with the same attribute and modifier id, then adds this one. */
    public void replaceModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        removeModifier(attribute, modifier.id());
        modifiers.add(new Entry(attribute, modifier, slot));
    }
}
