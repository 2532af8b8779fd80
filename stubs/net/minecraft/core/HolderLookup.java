// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Looks registries and their entries up by key. */
public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    default Stream<ResourceKey<T>> listElementIds() { return listElements().map(Holder.Reference::key); }

    /** Lookup over one registry. */
    class RegistryLookup<T> implements HolderLookup<T> {
        private final Registry<T> registry;
        public RegistryLookup(Registry<T> registry) { this.registry = registry; }
        public ResourceKey<? extends Registry<? extends T>> key() { return registry.key(); }
        @Override public Stream<Holder.Reference<T>> listElements() { return registry.holders(); }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return registry.getHolder(key); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return registry.getTag(tag); }
    }

    /** Lookup over every registry: the built-in ones and a server's data-driven ones. */
    interface Provider {
        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }

        default <T> Optional<Holder.Reference<T>> holder(ResourceKey<T> key) {
            @SuppressWarnings("unchecked")
            ResourceKey<? extends Registry<? extends T>> registryKey = (ResourceKey<? extends Registry<? extends T>>) (ResourceKey<?>) ResourceKey.createRegistryKey(key.registry());
            return this.<T>lookup(registryKey).flatMap(l -> l.get(key));
        }

        /** The built-in registries alone. */
        static Provider builtIn() { return RegistryAccess.BUILT_IN; }
    }
}
