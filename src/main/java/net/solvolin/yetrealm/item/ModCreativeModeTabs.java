/*
 * Registers five creative-mode tabs under the "yetrealm" namespace through a NeoForge
 * DeferredRegister. Each tab is built lazily by a supplier that sets a translatable title, an icon
 * taken from a mod item, the tab it sits after, and a display generator that fills it from one of
 * the private add*Items methods. The tabs form a chain: accessories follows the vanilla spawn-egg
 * tab, then come equipment, misc, blocks and spawn eggs, each pointing at the previous holder's
 * key. Nothing exists until register(IEventBus) attaches the register to the mod event bus. Every
 * ModItems get() call runs inside a supplier or generator, so it runs only after registration.
 */
package net.solvolin.yetrealm.item;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeModeTabs {
    /**
     * Collects the tab entries until register(IEventBus) is called; the "yetrealm" namespace gives
     * ids such as yetrealm:yetrealm_accessories_tab, and the title keys below follow the same
     * "creativetab." plus path pattern.
     */
    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister
            .create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, "yetrealm");
    /**
     * First tab in the mod's chain; withTabsBefore(SPAWN_EGGS) places it directly after the
     * vanilla spawn-egg tab, and the icon is wrapped in a supplier so DIAMOND_RING.get() is read
     * only when the icon is drawn, after items are bound.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> YETREALM_ACCESSORIES_TAB = CREATIVE_MODE_TABS
            .register(
                    "yetrealm_accessories_tab",
                    () -> net.minecraft.world.item.CreativeModeTab.builder()
                            .title(
                                    net.minecraft.network.chat.Component.translatable("creativetab.yetrealm_accessories_tab"))
                            .icon(() -> new net.minecraft.world.item.ItemStack(ModItems.DIAMOND_RING.get()))
                            .withTabsBefore(net.minecraft.world.item.CreativeModeTabs.SPAWN_EGGS)
                            .displayItems((itemDisplayParameters, output) -> {
                                // The display parameters are ignored, so the tab's contents do not
                                // depend on enabled features or operator status; the order of
                                // accept calls in addAccessoryItems is the order shown.
                                addAccessoryItems(output);
                            }).build());

    /**
     * Orders itself after the accessories tab by reading that holder's key, which a DeferredHolder
     * carries from its name, so the accessories tab does not have to be built first for this to
     * work.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> YETREALM_EQUIPMENT_TAB = CREATIVE_MODE_TABS
            .register(
                    "yetrealm_equipment_tab",
                    () -> net.minecraft.world.item.CreativeModeTab.builder()
                            .title(
                                    net.minecraft.network.chat.Component.translatable("creativetab.yetrealm_equipment_tab"))
                            .icon(() -> new net.minecraft.world.item.ItemStack(ModItems.METEORITE_SWORD.get()))
                            .withTabsBefore(YETREALM_ACCESSORIES_TAB.getKey())
                            .displayItems((itemDisplayParameters, output) -> {
                                // Delegates to addEquipmentItems; the lambda only drops the
                                // parameters argument, which that method does not accept.
                                addEquipmentItems(output);
                            }).build());

    /**
     * Uses a method reference because addMiscItems takes both generator arguments, unlike the
     * other add methods; its icon is the life fruit, which is also listed in its contents.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> YETREALM_TAB = CREATIVE_MODE_TABS
            .register(
                    "yetrealm_tab",
                    () -> net.minecraft.world.item.CreativeModeTab.builder()
                            .title(
                                    net.minecraft.network.chat.Component.translatable("creativetab.yetrealm_tab"))
                            .icon(() -> new net.minecraft.world.item.ItemStack(ModItems.LIFE_FRUIT.get()))
                            .withTabsBefore(YETREALM_EQUIPMENT_TAB.getKey())
                            .displayItems(ModCreativeModeTabs::addMiscItems).build());

    /**
     * Follows the misc tab by key; the meteorite block icon is an item held in ModItems, which is
     * also what addBlockItems passes to accept.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> YETREALM_BLOCKS_TAB = CREATIVE_MODE_TABS
            .register(
                    "yetrealm_blocks_tab",
                    () -> net.minecraft.world.item.CreativeModeTab.builder()
                            .title(
                                    net.minecraft.network.chat.Component.translatable("creativetab.yetrealm_blocks_tab"))
                            .icon(() -> new net.minecraft.world.item.ItemStack(ModItems.METEORITE_BLOCK.get()))
                            .withTabsBefore(YETREALM_TAB.getKey())
                            .displayItems((itemDisplayParameters, output) -> {
                                addBlockItems(output);
                            }).build());

    /**
     * Last tab in the chain, placed after the blocks tab; nothing in this class names it as a
     * predecessor, so any tab added later has to reference this key to keep the order linear.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> YETREALM_SPAWN_EGGS_TAB = CREATIVE_MODE_TABS
            .register(
                    "yetrealm_spawn_eggs_tab",
                    () -> net.minecraft.world.item.CreativeModeTab.builder()
                            .title(
                                    net.minecraft.network.chat.Component.translatable("creativetab.yetrealm_spawn_eggs_tab"))
                            .icon(() -> new net.minecraft.world.item.ItemStack(ModItems.ANCIENT_DRAGON_SPAWN_EGG.get()))
                            .withTabsBefore(YETREALM_BLOCKS_TAB.getKey())
                            .displayItems((itemDisplayParameters, output) -> {
                                addSpawnEggItems(output);
                            }).build());

    /**
     * Fills the misc tab in the written order, with blank lines grouping utility items, foods,
     * souls, crafting materials, smithing templates and boxes. The parameters argument is present
     * only to match the generator signature. Every get() must resolve to a registered item when
     * the tab is built. An item accepted twice in the same tab makes vanilla's builder throw, so
     * each entry has to stay unique here.
     */
    private static void addMiscItems(
            net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters itemDisplayParameters,
            net.minecraft.world.item.CreativeModeTab.Output output) {
        output.accept(ModItems.MECHANICS_GUIDE.get());

        output.accept(ModItems.COSMIC_CUBE.get());
        output.accept(ModItems.ANCIENT_TELEPORTER.get());
        output.accept(ModItems.ASTRAL_TELEPORTER.get());

        output.accept(ModItems.LIFE_FRUIT.get());
        output.accept(ModItems.DECAYED_FLESH.get());
        output.accept(ModItems.EVIL_APPLE.get());
        output.accept(ModItems.BIG_FISH_CHUNK.get());
        output.accept(ModItems.FISH_STEAK.get());
        output.accept(ModItems.ELEPHANT_MEAT.get());
        output.accept(ModItems.ELEPHANT_STEAK.get());
        output.accept(ModItems.RAW_VENISON.get());
        output.accept(ModItems.COOKED_VENISON.get());

        output.accept(ModItems.AGONIZING_SOUL.get());
        output.accept(ModItems.ANCIENT_SOUL.get());

        output.accept(ModItems.GOBLIN_GEM.get());
        output.accept(ModItems.ENDER_DUST.get());
        output.accept(ModItems.MAGIC_POWDER.get());
        output.accept(ModItems.NETHER_STAR_SHARD.get());
        output.accept(ModItems.PRIMARY_MONSTER_ESSENCE.get());
        output.accept(ModItems.INTERMEDIATE_MONSTER_ESSENCE.get());
        output.accept(ModItems.ADVANCED_MONSTER_ESSENCE.get());
        output.accept(ModItems.EMBER_CRYSTAL.get());
        output.accept(ModItems.ASTRAL_ENERGY.get());
        output.accept(ModItems.STARLIGHT_PRISM_CRYSTAL.get());
        output.accept(ModItems.STAR_ABYSS_LENS.get());
        output.accept(ModItems.STAR_ABYSS_CORE.get());
        output.accept(ModItems.ASTRAL_KEYSTONE.get());
        output.accept(ModItems.BOTTOMLESS_HOLE.get());
        output.accept(ModItems.ABYSSAL_CELL.get());
        output.accept(ModItems.ABYSSAL_RAZORFANG.get());
        output.accept(ModItems.METEORITE.get());
        output.accept(ModItems.METEORITE_INGOT.get());
        output.accept(ModItems.COPPER_TIN_CONCENTRATE.get());
        output.accept(ModItems.ANCIENT_METAL.get());
        output.accept(ModItems.FROZEN_CORE.get());
        output.accept(ModItems.ICE_QUEEN_SIGIL.get());
        output.accept(ModItems.DRAGON_SCALE.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY.get());
        output.accept(ModItems.PLASMA_INGOT.get());

        output.accept(ModItems.METEORITE_UPGRADE_SMITHING_TEMPLATE.get());
        output.accept(ModItems.ANCIENT_METAL_UPGRADE_SMITHING_TEMPLATE.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_UPGRADE_SMITHING_TEMPLATE.get());
        output.accept(ModItems.PLASMA_UPGRADE_SMITHING_TEMPLATE.get());

        // The three elite boxes are listed in their numbered order, 1 through 3.
        output.accept(ModItems.ELITE_BOX_1.get());
        output.accept(ModItems.ELITE_BOX_2.get());
        output.accept(ModItems.ELITE_BOX_3.get());

    }

    /**
     * Lists block items, including plants, ores, storage blocks and the observation core, all as
     * ModItems holders rather than block holders; the same at-most-once rule per tab applies.
     */
    private static void addBlockItems(net.minecraft.world.item.CreativeModeTab.Output output) {
        output.accept(ModItems.WORLDROOT_LOG.get());
        output.accept(ModItems.STRIPPED_WORLDROOT_LOG.get());
        output.accept(ModItems.WORLDROOT_WOOD.get());
        output.accept(ModItems.STRIPPED_WORLDROOT_WOOD.get());
        output.accept(ModItems.WORLDROOT_LEAVES.get());
        output.accept(ModItems.ANCIENT_TREE_FRUIT.get());
        output.accept(ModItems.LUCKY_CLOVER.get());
        output.accept(ModItems.MINING_TNT.get());
        output.accept(ModItems.ABYSS_LANTERN_FROND.get());
        output.accept(ModItems.TIDEBLESSING_ANEMONE.get());
        output.accept(ModItems.ABYSS_TENDRIL.get());
        output.accept(ModItems.ABYSS_TENDRIL_BLOOM.get());
        output.accept(ModItems.ANCIENT_ROCK.get());
        output.accept(ModItems.ABYSS_STONE.get());
        output.accept(ModItems.ABYSS_CRYSTAL_CLUSTER.get());
        output.accept(ModItems.METEORITE_ORE.get());
        output.accept(ModItems.METEORITE_BLOCK.get());
        output.accept(ModItems.ANCIENT_METAL_ORE.get());
        output.accept(ModItems.ANCIENT_METAL_BLOCK.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_BLOCK.get());
        output.accept(ModItems.PLASMA.get());
        output.accept(ModItems.PLASMA_BLOCK.get());
        output.accept(ModItems.STARGAZER_OBSERVATION_CORE.get());
    }

    /**
     * One egg per mob in a fixed display order; the first entry, the ancient dragon egg, is also
     * this tab's icon.
     */
    private static void addSpawnEggItems(net.minecraft.world.item.CreativeModeTab.Output output) {
        output.accept(ModItems.ANCIENT_DRAGON_SPAWN_EGG.get());
        output.accept(ModItems.ANCIENT_OGRE_SPAWN_EGG.get());
        output.accept(ModItems.CAVE_GOBLIN_SPAWN_EGG.get());
        output.accept(ModItems.DEINOTHERIUM_SPAWN_EGG.get());
        output.accept(ModItems.MEGALOCEROS_SPAWN_EGG.get());
        output.accept(ModItems.REAPER_SPAWN_EGG.get());
        output.accept(ModItems.TRILOBITE_BRUTE_SPAWN_EGG.get());
        output.accept(ModItems.AMMONITE_BEHEMOTH_SPAWN_EGG.get());
        output.accept(ModItems.METEOR_STALKER_SPAWN_EGG.get());
        output.accept(ModItems.MOSASAUR_SPAWN_EGG.get());
        output.accept(ModItems.DUNKLEOSTEUS_SPAWN_EGG.get());
        output.accept(ModItems.ANGLERFISH_SPAWN_EGG.get());
        output.accept(ModItems.ASTRAL_WORM_SPAWN_EGG.get());
        output.accept(ModItems.PHOTON_WATCHER_SPAWN_EGG.get());
        output.accept(ModItems.STARFLARE_SENTINEL_SPAWN_EGG.get());
        output.accept(ModItems.STARGAZER_SPAWN_EGG.get());
        output.accept(ModItems.ICE_QUEEN_SPAWN_EGG.get());
        output.accept(ModItems.ASH_BEAST_SPAWN_EGG.get());
    }

    /**
     * Fills the equipment tab: special weapons and shields first, then the log and stone armor
     * sets, then a fixed tool-and-armor pattern per material.
     */
    private static void addEquipmentItems(net.minecraft.world.item.CreativeModeTab.Output output) {

        // Weapon and tools
        output.accept(ModItems.REAPER_SCYTHE.get());
        output.accept(ModItems.DEEP_ABYSS_TRIDENT.get());
        output.accept(ModItems.EXPLOSION_BOW.get());
        output.accept(ModItems.BLIZZARD_BOW.get());
        output.accept(ModItems.SUN_SWORD.get());
        output.accept(ModItems.METEORITE_SHIELD.get());
        output.accept(ModItems.SUN_SHIELD.get());

        // Armor
        output.accept(ModItems.LOG_HELMET.get());
        output.accept(ModItems.LOG_CHESTPLATE.get());
        output.accept(ModItems.LOG_LEGGINGS.get());
        output.accept(ModItems.LOG_BOOTS.get());
        output.accept(ModItems.STONE_HELMET.get());
        output.accept(ModItems.STONE_CHESTPLATE.get());
        output.accept(ModItems.STONE_LEGGINGS.get());
        output.accept(ModItems.STONE_BOOTS.get());

        // Each material from here on adds sword, pickaxe, axe, shovel and hoe, then helmet,
        // chestplate, leggings and boots, nine items per material in the order meteorite, ancient
        // metal, primordial alloy, plasma.
        output.accept(ModItems.METEORITE_SWORD.get());
        output.accept(ModItems.METEORITE_PICKAXE.get());
        output.accept(ModItems.METEORITE_AXE.get());
        output.accept(ModItems.METEORITE_SHOVEL.get());
        output.accept(ModItems.METEORITE_HOE.get());

        output.accept(ModItems.METEORITE_HELMET.get());
        output.accept(ModItems.METEORITE_CHESTPLATE.get());
        output.accept(ModItems.METEORITE_LEGGINGS.get());
        output.accept(ModItems.METEORITE_BOOTS.get());

        output.accept(ModItems.ANCIENT_METAL_SWORD.get());
        output.accept(ModItems.ANCIENT_METAL_PICKAXE.get());
        output.accept(ModItems.ANCIENT_METAL_AXE.get());
        output.accept(ModItems.ANCIENT_METAL_SHOVEL.get());
        output.accept(ModItems.ANCIENT_METAL_HOE.get());

        output.accept(ModItems.ANCIENT_METAL_HELMET.get());
        output.accept(ModItems.ANCIENT_METAL_CHESTPLATE.get());
        output.accept(ModItems.ANCIENT_METAL_LEGGINGS.get());
        output.accept(ModItems.ANCIENT_METAL_BOOTS.get());

        output.accept(ModItems.PRIMORDIAL_ALLOY_SWORD.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_PICKAXE.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_AXE.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_SHOVEL.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_HOE.get());

        output.accept(ModItems.PRIMORDIAL_ALLOY_HELMET.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_CHESTPLATE.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_LEGGINGS.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_BOOTS.get());

        output.accept(ModItems.PLASMA_SWORD.get());
        output.accept(ModItems.PLASMA_PICKAXE.get());
        output.accept(ModItems.PLASMA_AXE.get());
        output.accept(ModItems.PLASMA_SHOVEL.get());
        output.accept(ModItems.PLASMA_HOE.get());

        output.accept(ModItems.PLASMA_HELMET.get());
        output.accept(ModItems.PLASMA_CHESTPLATE.get());
        output.accept(ModItems.PLASMA_LEGGINGS.get());
        output.accept(ModItems.PLASMA_BOOTS.get());

    }

    /**
     * Mixes vanilla Items constants, which are plain item fields that need no get(), with mod
     * holders that do. Vanilla items show here as well as in their own tabs, because the duplicate
     * check applies only within one tab.
     */
    private static void addAccessoryItems(net.minecraft.world.item.CreativeModeTab.Output output) {

        // Accessories
        output.accept(Items.TORCH);
        output.accept(Items.LANTERN);
        output.accept(Items.FIREWORK_ROCKET);
        output.accept(Items.TOTEM_OF_UNDYING);
        // Mod accessories follow in rough groups: boots, belts, bracers, rings, fireworks,
        // goggles, amulets and necklaces, then back and wing items last.
        output.accept(ModItems.SPEED_BOOTS.get());
        output.accept(ModItems.EXQUISITE_BOOTS.get());
        output.accept(ModItems.SOUL_ECHO_BOOTS.get());
        output.accept(ModItems.FLIPPERS.get());
        output.accept(ModItems.RABBIT_FOOT_BOOTS.get());
        output.accept(ModItems.BOUNCY_BOOTS.get());
        output.accept(ModItems.GOLDEN_BELT.get());
        output.accept(ModItems.HUNGER_BELT.get());
        output.accept(ModItems.CRIT_GAUNTLET.get());
        output.accept(ModItems.ARCHER_BRACER.get());
        output.accept(ModItems.ALLOY_ARCHER_BRACER.get());
        output.accept(ModItems.SWIFT_STRIKE_BRACELET.get());
        // The metal rings run iron, gold, diamond, netherite, then the four mod materials in the
        // same order as the equipment tiers.
        output.accept(ModItems.IRON_RING.get());
        output.accept(ModItems.GOLD_RING.get());
        output.accept(ModItems.DIAMOND_RING.get());
        output.accept(ModItems.NETHERITE_RING.get());
        output.accept(ModItems.METEORITE_RING.get());
        output.accept(ModItems.ANCIENT_METAL_RING.get());
        output.accept(ModItems.PRIMORDIAL_ALLOY_RING.get());
        output.accept(ModItems.PLASMA_RING.get());
        output.accept(ModItems.EXQUISITE_RING.get());
        output.accept(ModItems.SPLIT_BLADE_RING.get());
        output.accept(ModItems.MINING_RING.get());
        output.accept(ModItems.ORE_SMELTING_RING.get());
        output.accept(ModItems.FIRE_GUARD_RING.get());
        output.accept(ModItems.EMBER_GUARD_RING.get());
        output.accept(ModItems.RARE_RING.get());
        output.accept(ModItems.EMERALD_RING.get());
        output.accept(ModItems.GREEDY_RING.get());
        output.accept(ModItems.REAPER_SEAL.get());
        output.accept(ModItems.DRAGON_RING.get());
        output.accept(ModItems.MAGNET_RING.get());
        output.accept(ModItems.MAGNET_RING_2.get());
        output.accept(ModItems.WAR_RING_1.get());
        output.accept(ModItems.WAR_RING_2.get());
        output.accept(ModItems.WAR_RING_3.get());
        output.accept(ModItems.ENCHANTED_FIREWORK_ROCKET.get());
        output.accept(ModItems.LAVA_FIREWORK_ROCKET.get());
        output.accept(ModItems.NIGHT_VISION_GOGGLES.get());
        output.accept(ModItems.ABYSS_DIVING_GOGGLES.get());
        output.accept(ModItems.ABYSS_RENDING_CLAW.get());
        output.accept(ModItems.RESURRECTION_AMULET.get());
        output.accept(ModItems.WARDING_AMULET.get());
        output.accept(ModItems.POLISHED_AMULET.get());
        output.accept(ModItems.DIVINITY.get());
        output.accept(ModItems.RAZORFANG_NECKLACE.get());
        output.accept(ModItems.HUNTER_BONE_PENDANT.get());
        output.accept(ModItems.LUCKY_FLOWER_NECKLACE.get());
        output.accept(ModItems.REAPER_POWER.get());
        output.accept(ModItems.DRAGON_SOUL.get());
        output.accept(ModItems.FROST_AURORA_CORE.get());
        output.accept(ModItems.SIMPLE_BACKPACK.get());
        output.accept(ModItems.METEORITE_WINGS.get());
        output.accept(ModItems.STARFLOW_WINGS.get());
        output.accept(ModItems.FEATHERLIGHT_CLOAK.get());
    }

    /**
     * Attaches the deferred register to the given bus; it must be the mod event bus, and without
     * this call none of the five tabs is created.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
