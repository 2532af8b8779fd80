// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public final class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    StatType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public Stat<T> get(T value) {
        return this.stats.computeIfAbsent(value, key -> new Stat<>(this, key));
    }
}
