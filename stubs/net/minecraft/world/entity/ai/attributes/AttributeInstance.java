// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** Base value plus modifiers; value = (base + adds) * (1 + sum of base multipliers) * product of (1 + total multipliers), sanitized. */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanent = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute; this.onDirty = onDirty; this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) { if (v != baseValue) { baseValue = v; onDirty.accept(this); } }

    public Set<AttributeModifier> getModifiers() { return Set.copyOf(modifiers.values()); }
    public Collection<AttributeModifier> getModifiers(AttributeModifier.Operation op) { return modifiers.values().stream().filter(m -> m.operation() == op).toList(); }
    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.id(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }
    public void addOrUpdateTransientModifier(AttributeModifier m) { modifiers.put(m.id(), m); onDirty.accept(this); }
    public void addPermanentModifier(AttributeModifier m) { addTransientModifier(m); permanent.put(m.id(), m); }
    public void addOrReplacePermanentModifier(AttributeModifier m) { removeModifier(m.id()); addPermanentModifier(m); }
    public void removeModifier(AttributeModifier m) { removeModifier(m.id()); }
    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier old = modifiers.remove(id); permanent.remove(id);
        if (old != null) onDirty.accept(this);
        return old != null;
    }
    public void removeModifiers() { modifiers.clear(); permanent.clear(); onDirty.accept(this); }
    public Set<AttributeModifier> getPermanentModifiers() { return Set.copyOf(permanent.values()); }

    /**
     * Recomputed from the modifiers on every call, whereas the game caches the value until the
     * instance is marked dirty; the result is the same but the cost differs.
     */
    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_VALUE)) v += m.amount();
        double r = v;
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) r += v * m.amount();
        for (AttributeModifier m : getModifiers(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) r *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(r);
    }

    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue; modifiers.clear(); modifiers.putAll(other.modifiers); permanent.clear(); permanent.putAll(other.permanent); onDirty.accept(this);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("id", attribute.getRegisteredName());
        t.putDouble("base", baseValue);
        if (!permanent.isEmpty()) { ListTag l = new ListTag(); for (AttributeModifier m : permanent.values()) l.add(m.save()); t.put("modifiers", l); }
        return t;
    }
    public void load(CompoundTag t) {
        baseValue = t.getDouble("base");
        if (t.contains("modifiers", 9)) {
            ListTag l = t.getList("modifiers", 10);
            for (int i = 0; i < l.size(); i++) { AttributeModifier m = AttributeModifier.load(l.getCompound(i)); if (m != null) { modifiers.put(m.id(), m); permanent.put(m.id(), m); } }
        }
        onDirty.accept(this);
    }
}
