// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * The game's static registries. Any registry key that is not data-driven gets one here, made on first use;
 * the data-driven ones (biomes, structures, damage types, enchantments, loot tables ...) live in a RegistryAccess.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, MappedRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();
    private static final Set<String> DATA_DRIVEN = Set.of("worldgen/biome", "worldgen/structure", "worldgen/structure_set",
            "worldgen/configured_feature", "worldgen/placed_feature", "worldgen/noise_settings", "worldgen/template_pool",
            "worldgen/processor_list", "dimension_type", "dimension", "level_stem", "damage_type", "enchantment", "loot_table",
            "trim_material", "trim_pattern", "banner_pattern", "painting_variant", "wolf_variant", "jukebox_song", "chat_type");

    public static final Registry<Item> ITEM = registry(Registries.ITEM).defaulted(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);
    public static final Registry<MenuType<?>> MENU = registry(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = registry(Registries.ARMOR_MATERIAL);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registry(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<Feature<?>> FEATURE = registry(Registries.FEATURE);

    private BuiltInRegistries() {}

    public static boolean isDataDriven(ResourceKey<? extends Registry<?>> key) {
        return DATA_DRIVEN.contains(key.location().getPath()) && "minecraft".equals(key.location().getNamespace());
    }

    /** The static registry for a key, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Any key, known or not, gets a new empty registry on first use and keeps it, while the
        // game's BuiltInRegistries holds a fixed set created during bootstrap.
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key.location(), id -> new MappedRegistry<>(key));
    }

    /** The static registry for a key, or null for a data-driven one. */
    public static <T> MappedRegistry<T> findRegistry(ResourceKey<? extends Registry<T>> key) {
        return isDataDriven(key) ? null : registry(key);
    }

    public static Set<ResourceLocation> registryIds() { return REGISTRIES.keySet(); }
}
