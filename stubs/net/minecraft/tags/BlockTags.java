// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Vanilla BLOCK tags the mod names; their vanilla members are bound here (data files on the class path add more). */
public final class BlockTags {
    private BlockTags() {}
    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }
    /**
     * A vanilla TagKey only names a tag, and its members come from the data-pack tag files when
     * they load; this stub binds a fixed member list while the class initialises instead, and
     * several lists below are shorter than vanilla's.
     */
    private static TagKey<Block> bind(String id, String... members) {
        TagKey<Block> tag = create(ResourceLocation.withDefaultNamespace(id));
        for (String m : members) TagKey.bind(tag, ResourceLocation.withDefaultNamespace(m));
        return tag;
    }
    public static final TagKey<Block> BEACON_BASE_BLOCKS = bind("beacon_base_blocks", "netherite_block", "emerald_block", "diamond_block", "gold_block", "iron_block");
    public static final TagKey<Block> BEDS = bind("beds", "white_bed", "orange_bed", "magenta_bed", "light_blue_bed", "yellow_bed", "lime_bed", "pink_bed", "gray_bed",
            "light_gray_bed", "cyan_bed", "purple_bed", "blue_bed", "brown_bed", "green_bed", "red_bed", "black_bed");
    /**
     * Vanilla's logs tag also holds the crimson and warped stems and the wood and stripped wood of
     * every log type; these are not bound here.
     */
    public static final TagKey<Block> LOGS = bind("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log",
            "stripped_oak_log", "stripped_spruce_log", "stripped_jungle_log", "stripped_dark_oak_log", "jungle_wood", "stripped_jungle_wood");
    public static final TagKey<Block> LEAVES = bind("leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = bind("mineable/pickaxe", "stone", "cobblestone", "deepslate", "cobbled_deepslate", "andesite", "diorite", "granite", "tuff", "calcite", "obsidian", "iron_ore", "copper_ore", "gold_ore", "diamond_ore", "emerald_ore");
    public static final TagKey<Block> MINEABLE_WITH_AXE = bind("mineable/axe", "oak_log", "spruce_log", "birch_log", "jungle_log", "dark_oak_log", "spruce_planks", "dark_oak_planks", "chest", "barrel", "crafting_table");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = bind("mineable/shovel", "dirt", "grass_block", "sand", "red_sand", "gravel", "clay", "snow", "snow_block", "mud", "soul_soil", "coarse_dirt", "rooted_dirt");
    public static final TagKey<Block> MINEABLE_WITH_HOE = bind("mineable/hoe", "hay_block", "sculk", "moss_block", "oak_leaves", "azalea_leaves");
    /**
     * Vanilla's needs_diamond_tool also holds the respawn anchor, and so do its incorrect_for tags
     * that include it; none of the lists here do.
     */
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = bind("needs_diamond_tool", "obsidian", "crying_obsidian", "netherite_block", "ancient_debris");
    public static final TagKey<Block> NEEDS_IRON_TOOL = bind("needs_iron_tool", "diamond_block", "emerald_block", "gold_block", "raw_gold_block", "gold_ore", "diamond_ore", "emerald_ore");
    public static final TagKey<Block> NEEDS_STONE_TOOL = bind("needs_stone_tool", "iron_block", "raw_iron_block", "lapis_block", "copper_block", "raw_copper_block", "iron_ore", "copper_ore");
    public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = bind("incorrect_for_wooden_tool", "obsidian", "crying_obsidian", "netherite_block", "ancient_debris", "diamond_block", "emerald_block", "gold_block", "raw_gold_block", "iron_block", "raw_iron_block", "lapis_block", "copper_block", "raw_copper_block", "iron_ore", "copper_ore", "gold_ore", "diamond_ore", "emerald_ore");
    public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = bind("incorrect_for_stone_tool", "obsidian", "crying_obsidian", "netherite_block", "ancient_debris", "diamond_block", "emerald_block", "gold_block", "raw_gold_block", "gold_ore", "diamond_ore", "emerald_ore");
    public static final TagKey<Block> INCORRECT_FOR_IRON_TOOL = bind("incorrect_for_iron_tool", "obsidian", "crying_obsidian", "netherite_block", "ancient_debris");
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = bind("incorrect_for_diamond_tool");
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = bind("incorrect_for_netherite_tool");
    public static final TagKey<Block> INCORRECT_FOR_GOLD_TOOL = bind("incorrect_for_gold_tool", "obsidian", "crying_obsidian", "netherite_block", "ancient_debris", "diamond_block", "emerald_block", "gold_block", "raw_gold_block", "iron_block", "raw_iron_block", "lapis_block", "copper_block", "raw_copper_block", "iron_ore", "copper_ore", "gold_ore", "diamond_ore", "emerald_ore");
    public static final TagKey<Block> SWORD_EFFICIENT = bind("sword_efficient", "cobweb", "vine", "short_grass", "fern", "dead_bush", "tall_grass", "large_fern");
    public static final TagKey<Block> REPLACEABLE = bind("replaceable", "air", "cave_air", "water", "lava", "short_grass", "fern", "dead_bush", "seagrass", "tall_seagrass", "fire", "soul_fire", "snow", "vine", "hanging_roots", "tall_grass", "large_fern", "sculk_vein");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = bind("base_stone_overworld", "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> DIRT = bind("dirt", "dirt", "grass_block", "coarse_dirt", "rooted_dirt", "moss_block", "mud");
    public static final TagKey<Block> SAND = bind("sand", "sand", "red_sand");
    public static final TagKey<Block> ICE = bind("ice", "ice", "packed_ice", "blue_ice");
    public static final TagKey<Block> FIRE = bind("fire", "fire", "soul_fire");
    /**
     * Vanilla's wool tag holds all sixteen colours; only two are bound here.
     */
    public static final TagKey<Block> WOOL = bind("wool", "white_wool", "light_gray_wool");
    /** Carpets woven from wool (the stand-in binds the ones it has). */
    public static final TagKey<Block> WOOL_CARPETS = bind("wool_carpets", "gray_carpet", "brown_carpet", "red_carpet");
    public static final TagKey<Block> CORAL_BLOCKS = bind("coral_blocks", "tube_coral_block", "brain_coral_block", "bubble_coral_block", "fire_coral_block", "horn_coral_block");
    /** Blocks a wither never breaks (the stand-in binds the ones it has). */
    public static final TagKey<Block> WITHER_IMMUNE = bind("wither_immune", "barrier", "bedrock", "reinforced_deepslate");
}
