// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.advancements;

import java.util.Set;

/** An advancement, reduced to the names of its criteria (all must be met). */
public record Advancement(Set<String> criteria) {
    public Advancement {
        criteria = Set.copyOf(criteria);
    }
}
