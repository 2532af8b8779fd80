// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Every registry a server sees: its own data-driven ones (biomes, damage types, enchantments, structures ...),
 * created empty on first use and filled by whoever loads the data, over the built-in ones.
 */
public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess(false);
    private final boolean own;
    private final Map<ResourceLocation, MappedRegistry<?>> registries = new LinkedHashMap<>();

    private RegistryAccess(boolean own) { this.own = own; }

    public static RegistryAccess create() { return new RegistryAccess(true); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> builtIn = (Registry<E>) BuiltInRegistries.findRegistry((ResourceKey) key);
        if (builtIn != null || !own) return builtIn != null ? builtIn : (Registry<E>) BuiltInRegistries.registry((ResourceKey) key);
        // a data-driven registry of this server
        return (Registry<E>) registries.computeIfAbsent(key.location(), id -> new MappedRegistry<>((ResourceKey) key));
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
