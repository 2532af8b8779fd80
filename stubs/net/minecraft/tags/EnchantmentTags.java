// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/** Vanilla ENCHANTMENT tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class EnchantmentTags {
    private EnchantmentTags() {}
    public static TagKey<Enchantment> create(ResourceLocation id) { return TagKey.create(Registries.ENCHANTMENT, id); }
    private static TagKey<Enchantment> bind(String id, String... members) {
        TagKey<Enchantment> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<Enchantment> CURSE = bind("curse", "binding_curse", "vanishing_curse");
    public static final TagKey<Enchantment> ON_RANDOM_LOOT = bind("on_random_loot", "protection", "fire_protection", "feather_falling", "blast_protection", "projectile_protection",
            "respiration", "aqua_affinity", "thorns", "depth_strider", "frost_walker", "binding_curse", "sharpness", "smite", "bane_of_arthropods", "knockback", "fire_aspect",
            "looting", "sweeping_edge", "efficiency", "silk_touch", "unbreaking", "fortune", "power", "punch", "flame", "infinity", "luck_of_the_sea", "lure", "loyalty",
            "impaling", "riptide", "channeling", "multishot", "quick_charge", "piercing", "density", "breach", "wind_burst", "mending", "vanishing_curse");
}
