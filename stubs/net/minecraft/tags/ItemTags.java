// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Vanilla ITEM tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class ItemTags {
    private ItemTags() {}
    public static TagKey<Item> create(ResourceLocation id) { return TagKey.create(Registries.ITEM, id); }
    /**
     * Members are bound from a fixed list while the class loads, where vanilla reads them from the
     * data-pack tag files.
     */
    private static TagKey<Item> bind(String id, String... members) {
        TagKey<Item> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<Item> PICKAXES = bind("pickaxes", "wooden_pickaxe", "stone_pickaxe", "golden_pickaxe", "iron_pickaxe", "diamond_pickaxe", "netherite_pickaxe");
    public static final TagKey<Item> AXES = bind("axes", "wooden_axe", "stone_axe", "golden_axe", "iron_axe", "diamond_axe", "netherite_axe");
    public static final TagKey<Item> SWORDS = bind("swords", "wooden_sword", "stone_sword", "golden_sword", "iron_sword", "diamond_sword", "netherite_sword");
    /**
     * Vanilla's planks tag also holds bamboo, crimson and warped planks, which are not bound here.
     */
    public static final TagKey<Item> PLANKS = bind("planks", "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks", "dark_oak_planks", "mangrove_planks", "cherry_planks");
    /**
     * Vanilla's wool item tag holds all sixteen colours; only two are bound here.
     */
    public static final TagKey<Item> WOOL = bind("wool", "white_wool", "light_gray_wool");
    public static final TagKey<Item> LOGS = bind("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log",
            "stripped_oak_log", "stripped_spruce_log", "stripped_jungle_log", "stripped_dark_oak_log", "jungle_wood", "stripped_jungle_wood");
    public static final TagKey<Item> DYEABLE = bind("dyeable", "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots", "leather_horse_armor", "wolf_armor");
    public static final TagKey<Item> ARROWS = bind("arrows", "arrow", "tipped_arrow", "spectral_arrow");
    public static final TagKey<Item> HEAD_ARMOR = bind("head_armor", "leather_helmet", "chainmail_helmet", "iron_helmet", "golden_helmet", "diamond_helmet", "netherite_helmet", "turtle_helmet");
    public static final TagKey<Item> CHEST_ARMOR = bind("chest_armor", "leather_chestplate", "chainmail_chestplate", "iron_chestplate", "golden_chestplate", "diamond_chestplate", "netherite_chestplate");
    public static final TagKey<Item> LEG_ARMOR = bind("leg_armor", "leather_leggings", "chainmail_leggings", "iron_leggings", "golden_leggings", "diamond_leggings", "netherite_leggings");
    public static final TagKey<Item> FOOT_ARMOR = bind("foot_armor", "leather_boots", "chainmail_boots", "iron_boots", "golden_boots", "diamond_boots", "netherite_boots");
}
