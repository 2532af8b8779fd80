// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) { this.instances = Map.copyOf(instances); }

    public static Builder builder() { return new Builder(); }

    private AttributeInstance getAttributeInstance(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.getRegisteredName());
        return i;
    }
    public double getValue(Holder<Attribute> a) { return getAttributeInstance(a).getValue(); }
    public double getBaseValue(Holder<Attribute> a) { return getAttributeInstance(a).getBaseValue(); }
    public boolean hasAttribute(Holder<Attribute> a) { return instances.containsKey(a); }
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> a) {
        AttributeInstance template = instances.get(a);
        if (template == null) return null;
        AttributeInstance i = new AttributeInstance(a, onDirty);
        i.replaceFrom(template);
        return i;
    }
    Map<Holder<Attribute>, AttributeInstance> instances() { return instances; }

    public static class Builder {
        private final Map<Holder<Attribute>, AttributeInstance> builder = new HashMap<>();
        public Builder() {}
        public Builder(AttributeSupplier base) { base.instances.forEach((k, v) -> create(k).replaceFrom(v)); }
        /**
         * The template's change hook does nothing here, so templates can still be edited after
         * build(); the game's hook throws UnsupportedOperationException once the supplier is
         * built.
         */
        private AttributeInstance create(Holder<Attribute> a) { AttributeInstance i = new AttributeInstance(a, x -> {}); builder.put(a, i); return i; }
        public Builder add(Holder<Attribute> a) { create(a); return this; }
        public Builder add(Holder<Attribute> a, double base) { create(a).setBaseValue(base); return this; }
        public boolean hasAttribute(Holder<Attribute> a) { return builder.containsKey(a); }
        public AttributeSupplier build() { return new AttributeSupplier(builder); }
    }
}
