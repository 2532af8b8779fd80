// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry of values by id; MappedRegistry is the one implementation. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    default T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }

    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    boolean containsKey(ResourceLocation id);

    default boolean containsKey(ResourceKey<T> key) { return containsKey(key.location()); }

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    /** The value's number: its place in registration order, -1 if absent. */
    default int getId(T value) { int i = 0; for (T t : this) { if (t == value) return i; i++; } return -1; }
    default T byId(int id) { int i = 0; for (T t : this) { if (i++ == id) return t; } return null; }
    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    default int size() { return keySet().size(); }

    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    /**
     * Always gives a set, empty when no holder has the tag, unlike Minecraft, which gives an empty
     * Optional for a tag the registry does not hold.
     */
    default Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.of(HolderSet.named(tag, holders().filter(h -> h.is(tag)).toList())); }

    default HolderLookup.RegistryLookup<T> asLookup() { return new HolderLookup.RegistryLookup<>(this); }
    /** Writes a value as its id; reads an id back to the registered value. */
    default com.mojang.serialization.Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T value = containsKey(id) ? get(id) : null;
            return value != null ? com.mojang.serialization.DataResult.success(value)
                    : com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + key() + ": " + id);
        }, this::getKey);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
