// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A way an effect can be cured (milk, honey, ...). One instance per name.
 */
public final class EffectCure {
    private static final Map<String, EffectCure> CURES = new ConcurrentHashMap<>();

    private final String name;

    private EffectCure(String name) {
        this.name = name;
    }

    public static EffectCure get(String name) {
        return CURES.computeIfAbsent(name, EffectCure::new);
    }

    public String name() {
        return this.name;
    }

    @Override
    public String toString() {
        return "EffectCure[" + this.name + "]";
    }
}
