// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keys of the vanilla enchantments. Loading this class registers the vanilla enchantments (name and
 * maximum level) in the enchantment registry, as the vanilla data pack does on a real server;
 * bootstrap() forces that.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty");
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");
    public static final ResourceKey<Enchantment> CHANNELING = key("channeling");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    static {
        // Only name and maximum level, in a built-in registry; Minecraft loads enchantments from
        // data packs into a per-server registry, with costs, slots and effects.
        register(PROTECTION, 4);
        register(SHARPNESS, 5);
        register(LOOTING, 3);
        register(EFFICIENCY, 5);
        register(FORTUNE, 3);
        register(POWER, 5);
        register(INFINITY, 1);
        register(LOYALTY, 3);
        register(RIPTIDE, 3);
        register(CHANNELING, 1);
        register(UNBREAKING, 3);
        register(MENDING, 1);
        register(BINDING_CURSE, 1);
        register(VANISHING_CURSE, 1);
    }

    private Enchantments() {
    }

    /**
     * Empty here: calling it only loads the class so the static block runs; Minecraft's defines
     * the enchantments through a bootstrap context.
     */
    public static void bootstrap() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    private static void register(ResourceKey<Enchantment> key, int maxLevel) {
        Registry<Enchantment> registry = BuiltInRegistries.registry(Registries.ENCHANTMENT);
        if (!registry.containsKey(key.location())) {
            Registry.register(registry, key, new Enchantment(
                    Component.translatable("enchantment." + key.location().getNamespace() + "." + key.location().getPath()), maxLevel));
        }
    }
}
