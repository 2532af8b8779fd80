// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry kept in insertion order; values map back to their ids by identity. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private ResourceLocation defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Makes this a defaulted registry: get answers the value under the default id for an unknown id (containsKey stays false). */
    public MappedRegistry<T> defaulted(ResourceLocation id) { this.defaultId = id; return this; }

    /**
     * This stub has no freezing, so registering works at any time, unlike Minecraft, whose
     * registry throws once it is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location()) && byId.get(entryKey.location()).isBound()) {
            throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + entryKey.location());
        }
        Holder.Reference<T> holder = byId.computeIfAbsent(entryKey.location(), id -> new Holder.Reference<>(entryKey, null));
        holder.bindValue(value);
        byValue.put(value, holder);
        return holder;
    }

    /** A holder for an id, bound later when the value is registered. */
    public synchronized Holder.Reference<T> reference(ResourceLocation id) {
        return byId.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.create(key, i), null));
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public T get(ResourceLocation id) {
        if (defaultId != null && !containsKey(id)) id = defaultId;
        Holder.Reference<T> h = byId.get(id); return h != null && h.isBound() ? h.value() : null;
    }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? null : h.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public boolean containsKey(ResourceLocation id) { Holder.Reference<T> h = byId.get(id); return h != null && h.isBound(); }
    @Override public Set<ResourceLocation> keySet() { Set<ResourceLocation> s = new LinkedHashSet<>(); byId.forEach((k, h) -> { if (h.isBound()) s.add(k); }); return s; }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> s = new LinkedHashSet<>();
        byId.values().stream().filter(Holder.Reference::isBound).forEach(h -> s.add(Map.entry(h.key(), h.value())));
        return s;
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)).filter(Holder.Reference::isBound); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId.values()).stream().filter(Holder.Reference::isBound); }
    @Override public Iterator<T> iterator() { return holders().map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
