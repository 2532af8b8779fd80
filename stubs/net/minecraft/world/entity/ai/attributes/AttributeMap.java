// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** An entity's attribute instances, made on demand from its supplier; changed client-synced ones wait to be sent. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Set<AttributeInstance> dirty = new HashSet<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    private void onAttributeModified(AttributeInstance i) { if (i.getAttribute().value().isClientSyncable()) dirty.add(i); }
    public Set<AttributeInstance> getAttributesToSync() { return dirty; }
    public Collection<AttributeInstance> getSyncableAttributes() { return attributes.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList(); }

    public AttributeInstance getInstance(Holder<Attribute> a) { return attributes.computeIfAbsent(a, h -> supplier.createInstance(this::onAttributeModified, h)); }
    public boolean hasAttribute(Holder<Attribute> a) { return attributes.get(a) != null || supplier.hasAttribute(a); }
    public boolean hasModifier(Holder<Attribute> a, ResourceLocation id) { AttributeInstance i = attributes.get(a); return i != null ? i.getModifier(id) != null : false; }
    public double getValue(Holder<Attribute> a) { AttributeInstance i = attributes.get(a); return i != null ? i.getValue() : supplier.getValue(a); }
    public double getBaseValue(Holder<Attribute> a) { AttributeInstance i = attributes.get(a); return i != null ? i.getBaseValue() : supplier.getBaseValue(a); }
    public double getModifierValue(Holder<Attribute> a, ResourceLocation id) { AttributeInstance i = attributes.get(a); AttributeModifier m = i == null ? null : i.getModifier(id); return m == null ? 0 : m.amount(); }

    public void addTransientAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> mods) {
        mods.forEach((a, m) -> { AttributeInstance i = getInstance(a); if (i != null) { i.removeModifier(m.id()); i.addTransientModifier(m); } });
    }
    public void removeAttributeModifiers(Multimap<Holder<Attribute>, AttributeModifier> mods) {
        mods.asMap().forEach((a, ms) -> { AttributeInstance i = attributes.get(a); if (i != null) ms.forEach(m -> i.removeModifier(m.id())); });
    }
    public void assignAllValues(AttributeMap other) { other.attributes.values().forEach(i -> { AttributeInstance mine = getInstance(i.getAttribute()); if (mine != null) mine.replaceFrom(i); }); }
    public void assignBaseValues(AttributeMap other) { other.attributes.values().forEach(i -> { AttributeInstance mine = getInstance(i.getAttribute()); if (mine != null) mine.setBaseValue(i.getBaseValue()); }); }

    public ListTag save() { ListTag l = new ListTag(); for (AttributeInstance i : attributes.values()) l.add(i.save()); return l; }
    public void load(ListTag l) {
        for (int i = 0; i < l.size(); i++) {
            CompoundTag t = l.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
            if (id == null) continue;
            // An id that does not parse, or names no registered attribute, is skipped silently
            // here, where the game logs a warning for it.
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(h -> { AttributeInstance inst = getInstance(h); if (inst != null) inst.load(t); });
        }
    }
}
