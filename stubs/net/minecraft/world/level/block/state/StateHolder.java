// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.level.block.state.properties.Property;

/** Property values of one state; every combination is made up front by its StateDefinition, so equal states are the same object. */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    @SuppressWarnings("rawtypes") StateDefinition definition;

    /**
     * Map.copyOf gives no fixed iteration order, so getProperties, getValues and toString may list
     * properties in any order, while Minecraft keeps them in its definition's name order.
     */
    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = Map.copyOf(values); }

    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> p) { Comparable<?> v = values.get(p); return v == null ? Optional.empty() : Optional.of(p.getValueClass().cast(v)); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        Comparable<?> cur = values.get(p);
        if (cur == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (cur.equals(value)) return (S) this;
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner + ", it is not an allowed value");
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return (S) definition.lookup(m);
    }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> p, V value) { return hasProperty(p) ? setValue(p, value) : (S) this; }
    public <T extends Comparable<T>> S cycle(Property<T> p) { return setValue(p, findNextInCollection(p.getPossibleValues(), getValue(p))); }
    protected static <T> T findNextInCollection(Collection<T> c, T current) {
        Iterator<T> it = c.iterator();
        while (it.hasNext()) if (it.next().equals(current)) return it.hasNext() ? it.next() : c.iterator().next();
        return it.hasNext() ? it.next() : c.iterator().next();
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) { if (!first) sb.append(','); first = false; sb.append(e.getKey().getName()).append('=').append(e.getValue()); }
            sb.append(']');
        }
        return sb.toString();
    }
}
