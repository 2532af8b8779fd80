// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;

/**
 * Mutable component map: starts from a prototype (the item's default components) and takes sets
 * and removals on top.
 */
public final class PatchedDataComponentMap extends DataComponentMap {
    public PatchedDataComponentMap(DataComponentMap prototype) {
        super(new LinkedHashMap<>(prototype.values));
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            return (T) this.values.remove(type);
        }
        return (T) this.values.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) this.values.remove(type);
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(this);
    }
}
