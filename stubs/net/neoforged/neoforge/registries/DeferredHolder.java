// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry by id, bound once its registry holds it. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    @SuppressWarnings("unchecked")
    final void bind(boolean throwOnMissing) {
        if (holder != null) return;
        Registry<R> registry = (Registry<R>) BuiltInRegistries.registry((ResourceKey) ResourceKey.createRegistryKey(key.registry()));
        holder = registry.getHolder(key).orElse(null);
        if (holder == null && throwOnMissing) throw new IllegalStateException("Registry object not present: " + key.location());
    }

    @Override
    @SuppressWarnings("unchecked")
    public T value() {
        // An id missing from its registry throws IllegalStateException here, while NeoForge's
        // value() throws NullPointerException for an unbound holder.
        bind(true);
        return (T) holder.value();
    }

    @Override public T get() { return value(); }

    public Holder<R> getDelegate() { bind(true); return holder; }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public boolean isBound() { bind(false); return holder != null && holder.isBound(); }

    public Optional<T> asOptional() { return isBound() ? Optional.of(value()) : Optional.empty(); }

    @Override public boolean equals(Object o) { return o instanceof Holder<?> h && h.unwrapKey().equals(unwrapKey()); }

    @Override public int hashCode() { return key.hashCode(); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
