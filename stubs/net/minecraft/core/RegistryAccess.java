// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Every registry a server sees. The stand-in keeps one set of registries per process: the static ones and the
 * data-driven ones (biomes, structures, damage types, enchantments ...), which the server fills from data, both in
 * BuiltInRegistries.
 */
public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() {}

    public static RegistryAccess create() { return new RegistryAccess(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) BuiltInRegistries.registry((ResourceKey) key);
    }

    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return Optional.of(registryOrThrow(key)); }

    @Override
    public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return Optional.of(this.<T>registryOrThrow(registryKey).asLookup());
    }

    /** The frozen view: this stand-in keeps one mutable view. */
    public RegistryAccess freeze() { return this; }

    public interface Frozen {}
}
