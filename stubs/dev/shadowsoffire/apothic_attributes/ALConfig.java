// Stand-in for Apothic Attributes 2 (dev.shadowsoffire.apothic_attributes): plain working behaviour, only the members the mod calls.
package dev.shadowsoffire.apothic_attributes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Client options of the library; hiddenAttributes are left out of attribute tooltips.
 */
public final class ALConfig {
    public static final Set<ResourceLocation> hiddenAttributes = new HashSet<>();

    private ALConfig() {
    }
}
