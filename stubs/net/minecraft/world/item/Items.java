// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** Vanilla items the mod names, under their vanilla ids. Chainmail, iron and diamond armour give their materials' armour. */
public final class Items {
    private Items() {}
    private static Item register(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item); }
    private static Item armor(net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type, int durability) { return new ArmorItem(material, type, new Item.Properties().durability(durability)); }
    /** A vanilla armour material: its defense for boots, leggings, chestplate and helmet, and its toughness. */
    private static net.minecraft.core.Holder<ArmorMaterial> material(String name, int boots, int legs, int chest, int helmet, float toughness) {
        // Every material here gets enchantability 9, the generic equip sound and an empty repair
        // ingredient; in vanilla, chainmail has 12 and diamond 10, each material has its own equip
        // sound, chainmail and iron repair with iron ingots, and diamond repairs with diamonds.
        return net.minecraft.core.Holder.direct(new ArmorMaterial(java.util.Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs, ArmorItem.Type.CHESTPLATE, chest, ArmorItem.Type.HELMET, helmet),
                9, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GENERIC, () -> net.minecraft.world.item.crafting.Ingredient.EMPTY,
                java.util.List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace(name))), toughness, 0.0F));
    }
    private static final net.minecraft.core.Holder<ArmorMaterial> CHAIN_MATERIAL = material("chainmail", 1, 4, 5, 2, 0.0F);
    private static final net.minecraft.core.Holder<ArmorMaterial> IRON_MATERIAL = material("iron", 2, 5, 6, 2, 0.0F);
    private static final net.minecraft.core.Holder<ArmorMaterial> DIAMOND_MATERIAL = material("diamond", 3, 6, 8, 3, 2.0F);

    public static final Item AIR = register("air", new AirItem(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    /**
     * A plain ArrowItem in this stub, unlike vanilla, which uses SpectralArrowItem so the arrow it
     * shoots is spectral.
     */
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new ArrowItem(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().stacksTo(1).durability(465)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    /**
     * Here the trident has only its durability; vanilla also gives it epic rarity, its own attack
     * attributes and a tool component.
     */
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().durability(250)));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", armor(CHAIN_MATERIAL, ArmorItem.Type.HELMET, 165));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", armor(CHAIN_MATERIAL, ArmorItem.Type.CHESTPLATE, 240));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", armor(CHAIN_MATERIAL, ArmorItem.Type.LEGGINGS, 225));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", armor(CHAIN_MATERIAL, ArmorItem.Type.BOOTS, 195));
    public static final Item IRON_HELMET = register("iron_helmet", armor(IRON_MATERIAL, ArmorItem.Type.HELMET, 165));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", armor(IRON_MATERIAL, ArmorItem.Type.CHESTPLATE, 240));
    public static final Item IRON_LEGGINGS = register("iron_leggings", armor(IRON_MATERIAL, ArmorItem.Type.LEGGINGS, 225));
    public static final Item IRON_BOOTS = register("iron_boots", armor(IRON_MATERIAL, ArmorItem.Type.BOOTS, 195));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(DIAMOND_MATERIAL, ArmorItem.Type.HELMET, 363));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(DIAMOND_MATERIAL, ArmorItem.Type.CHESTPLATE, 528));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", armor(DIAMOND_MATERIAL, ArmorItem.Type.LEGGINGS, 495));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", armor(DIAMOND_MATERIAL, ArmorItem.Type.BOOTS, 429));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item SAND = register("sand", new BlockItem(Blocks.SAND, new Item.Properties()));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    public static final Item DEEPSLATE = register("deepslate", new BlockItem(Blocks.DEEPSLATE, new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item TNT = register("tnt", new BlockItem(Blocks.TNT, new Item.Properties()));
    public static final Item TORCH = register("torch", new BlockItem(Blocks.TORCH, new Item.Properties()));
    public static final Item LANTERN = register("lantern", new BlockItem(Blocks.LANTERN, new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    /**
     * A plain Item in this stub, unlike vanilla's FlintAndSteelItem, so using it lights nothing;
     * the fire charge, experience bottle and eye of ender below are likewise plain Items, where
     * vanilla gives each its own item class.
     */
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F))));
    public static final Item STONE_AXE = register("stone_axe", new AxeItem(Tiers.STONE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, 7.0F, -3.2F))));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Both potions are plain Items here, while vanilla uses PotionItem and SplashPotionItem, which
     * drink or throw the potion.
     */
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)));
    /**
     * These food properties carry no effects, unlike vanilla, where eating a golden apple gives
     * regeneration and absorption, and the enchanted apple gives more.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE).food(new net.minecraft.world.food.FoodProperties(4, 9.6F, true, 1.6F))));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC).food(new net.minecraft.world.food.FoodProperties(4, 9.6F, true, 1.6F))));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties().fireResistant()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item SUGAR = register("sugar", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item FILLED_MAP = register("filled_map", new MapItem(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(5, 6.0F, false, 1.6F))));
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(new Item.Properties().stacksTo(1).food(new net.minecraft.world.food.FoodProperties(6, 7.2F, true, 1.6F))));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /** The item of nothing (empty stacks). */
    private static final class AirItem extends Item {
        AirItem(Properties p) { super(p); }
    }
    // the wool of the wool tag (operators mark editable-structure regions with it)
    public static final Item WHITE_WOOL = register("white_wool", new BlockItem(Blocks.WHITE_WOOL, new Item.Properties()));
    public static final Item LIGHT_GRAY_WOOL = register("light_gray_wool", new BlockItem(Blocks.LIGHT_GRAY_WOOL, new Item.Properties()));
    // the ores, raw metals and glass of the vanilla furnace recipes
    public static final Item COPPER_ORE = register("copper_ore", new BlockItem(Blocks.COPPER_ORE, new Item.Properties()));
    public static final Item DIAMOND_ORE = register("diamond_ore", new BlockItem(Blocks.DIAMOND_ORE, new Item.Properties()));
    public static final Item EMERALD_ORE = register("emerald_ore", new BlockItem(Blocks.EMERALD_ORE, new Item.Properties()));
    public static final Item GOLD_ORE = register("gold_ore", new BlockItem(Blocks.GOLD_ORE, new Item.Properties()));
    public static final Item IRON_ORE = register("iron_ore", new BlockItem(Blocks.IRON_ORE, new Item.Properties()));
    public static final Item GLASS = register("glass", new BlockItem(Blocks.GLASS, new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    // the vanilla items the mod's loot tables name
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(4, 2.4F, false, 1.6F))));
    public static final Item BAKED_POTATO = register("baked_potato", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(5, 6.0F, false, 1.6F))));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(8, 12.8F, false, 1.6F))));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(6, 9.6F, false, 1.6F))));
    public static final Item DRIED_KELP = register("dried_kelp", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(1, 0.6F, false, 0.8F))));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties(6, 14.4F, false, 1.6F))));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    /**
     * A plain Item in this stub, unlike vanilla's EnderpearlItem, so using it throws nothing.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_WART = register("nether_wart", new Item(new Item.Properties()));
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", new Item(new Item.Properties()));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item STONE_SHOVEL = register("stone_shovel", new ShovelItem(Tiers.STONE, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.STONE, 1.5F, -3.0F))));
    public static final Item GOLD_BLOCK = register("gold_block", new BlockItem(Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item PACKED_ICE = register("packed_ice", new BlockItem(Blocks.PACKED_ICE, new Item.Properties()));
}
