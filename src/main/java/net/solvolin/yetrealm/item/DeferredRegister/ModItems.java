/*
 * Sets up the mod's items: one NeoForge deferred register under the yetrealm namespace, plus one
 * public static holder per item. Each holder's supplier builds its item only when the register
 * handles the item registry event, not when the class loads. Block items, spawn eggs and several
 * custom items read from ModBlocks and ModEntities. Blocks are fetched with get() inside the
 * supplier, while entity types are passed as holders. Private helpers further down build shared
 * Item.Properties and per-tool attribute modifier sets. The meteorite, primordial alloy and plasma
 * tools call small shared helpers for their hit effect and tooltip lines. Nothing is created until
 * register attaches ITEMS to the mod event bus and that bus runs item registration.
 */
package net.solvolin.yetrealm.item.DeferredRegister;

import java.util.List;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.BlizzardBow;
import net.solvolin.yetrealm.item.ExplosionBow;
import net.solvolin.yetrealm.item.ModArmorMaterials;
import net.solvolin.yetrealm.item.ModToolTiers;
import net.solvolin.yetrealm.item.custom.AbyssDivingGogglesItem;
import net.solvolin.yetrealm.item.custom.AbyssPlantFoodItem;
import net.solvolin.yetrealm.item.custom.AbyssRendingClawItem;
import net.solvolin.yetrealm.item.custom.AncientMetalArmorItem;
import net.solvolin.yetrealm.item.custom.AncientSoulItem;
import net.solvolin.yetrealm.item.custom.AncientTeleporterItem;
import net.solvolin.yetrealm.item.custom.AncientTreeFruitItem;
import net.solvolin.yetrealm.item.custom.ArcherBracerItem;
import net.solvolin.yetrealm.item.custom.AstralTeleporterItem;
import net.solvolin.yetrealm.item.custom.AttributeCurioAccessoryItem;
import net.solvolin.yetrealm.item.custom.BouncyBootsAccessory;
import net.solvolin.yetrealm.item.custom.CosmicCubeItem;
import net.solvolin.yetrealm.item.custom.CritGauntletAccessory;
import net.solvolin.yetrealm.item.custom.DecayedFleshItem;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.solvolin.yetrealm.item.custom.DivinityAmuletItem;
import net.solvolin.yetrealm.item.custom.DragonRingItem;
import net.solvolin.yetrealm.item.custom.DragonSoulAccessory;
import net.solvolin.yetrealm.item.custom.EliteJackOLanternItem;
import net.solvolin.yetrealm.item.custom.EliteRewardBoxItem;
import net.solvolin.yetrealm.item.custom.EmberGuardRingItem;
import net.solvolin.yetrealm.item.custom.EnchantedFireworkRocketItem;
import net.solvolin.yetrealm.item.custom.EvilAppleItem;
import net.solvolin.yetrealm.item.custom.ExquisiteBootsAccessory;
import net.solvolin.yetrealm.item.custom.FireGuardRingItem;
import net.solvolin.yetrealm.item.custom.FrostAuroraCoreAccessory;
import net.solvolin.yetrealm.item.custom.GoldenBeltAccessory;
import net.solvolin.yetrealm.item.custom.GreedyRingItem;
import net.solvolin.yetrealm.item.custom.HungerBeltItem;
import net.solvolin.yetrealm.item.custom.IceQueenSigilItem;
import net.solvolin.yetrealm.item.custom.LifeFruit;
import net.solvolin.yetrealm.item.custom.LogArmorItem;
import net.solvolin.yetrealm.item.custom.LuckyCloverItem;
import net.solvolin.yetrealm.item.custom.MechanicsGuideItem;
import net.solvolin.yetrealm.item.custom.MeteoriteArmorItem;
import net.solvolin.yetrealm.item.custom.MeteoriteShieldItem;
import net.solvolin.yetrealm.item.custom.MeteoriteWingsAccessory;
import net.solvolin.yetrealm.item.custom.MiningTntItem;
import net.solvolin.yetrealm.item.custom.NightVisionGogglesItem;
import net.solvolin.yetrealm.item.custom.OreSmeltingRingItem;
import net.solvolin.yetrealm.item.custom.PlasmaArmorItem;
import net.solvolin.yetrealm.item.custom.PolishedAmulet;
import net.solvolin.yetrealm.item.custom.PrimordialAlloyArmorItem;
import net.solvolin.yetrealm.item.custom.RabbitFootBootsAccessory;
import net.solvolin.yetrealm.item.custom.RazorfangNecklaceItem;
import net.solvolin.yetrealm.item.custom.ReaperPowerAccessory;
import net.solvolin.yetrealm.item.custom.ReaperScythe;
import net.solvolin.yetrealm.item.custom.ReaperSealRingItem;
import net.solvolin.yetrealm.item.custom.ResurrectionAmulet;
import net.solvolin.yetrealm.item.custom.SimpleBackpackItem;
import net.solvolin.yetrealm.item.custom.SoulEchoBootsAccessory;
import net.solvolin.yetrealm.item.custom.SpeedBootsAccessory;
import net.solvolin.yetrealm.item.custom.StoneArmorItem;
import net.solvolin.yetrealm.item.custom.SunShieldItem;
import net.solvolin.yetrealm.item.custom.SunSwordItem;
import net.solvolin.yetrealm.item.custom.UniqueCurioUtil;
import net.solvolin.yetrealm.item.custom.WarRingItem;
import net.solvolin.yetrealm.item.custom.WardingAmulet;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder class: other code reads each item through these fields. A field's get() only works
 * after the item registry event has bound it; before that the holder is unbound and get() throws.
 */
public class ModItems {
    /**
     * Burn time passed to igniteForSeconds by igniteMeteoriteTarget, which all five meteorite
     * tools call from hurtEnemy. At 20 game ticks per second, 4 seconds is about 80 ticks of fire
     * on the struck target.
     */
    private static final float METEORITE_TOOL_BURN_SECONDS = 4.0F;
    /**
     * The armor durability multipliers are fed to ArmorItem.Type.getDurability, which multiplies
     * them by a per-slot unit count of 11 for helmet, 16 for chestplate, 15 for leggings and 13
     * for boots. With 6, a log chestplate gets 16 × 6 = 96 points.
     */
    private static final int LOG_ARMOR_DURABILITY_MULTIPLIER = 6;
    /**
     * Read only by stoneArmorDurability as the iron baseline. An iron-equivalent chestplate would
     * have 16 × 15 = 240 points before the stone factor scales it.
     */
    private static final int IRON_ARMOR_DURABILITY_MULTIPLIER = 15;
    /**
     * Fraction of the iron figure that stone armor keeps. All four stone registrations go through
     * stoneArmorDurability, so changing this value changes every stone piece at once.
     */
    private static final double STONE_ARMOR_DURABILITY_FACTOR = 0.70D;
    /**
     * Reference point for the tier chain. Meteorite's 74 is twice 37, and ancient metal (148),
     * primordial alloy (296) and plasma (592) each double the tier before them.
     */
    private static final int NETHERITE_ARMOR_DURABILITY_MULTIPLIER = 37;
    /**
     * Used directly in the meteorite armor registrations. A meteorite helmet gets 11 × 74 = 814
     * durability, and a chestplate gets 16 × 74 = 1184.
     */
    private static final int METEORITE_ARMOR_DURABILITY_MULTIPLIER = 74;
    /**
     * Ancient metal armor multiplier. A chestplate gets 16 × 148 = 2368 points.
     */
    private static final int ANCIENT_METAL_ARMOR_DURABILITY_MULTIPLIER = 148;
    /**
     * Read through primordialAlloyArmorProperties, giving a chestplate 16 × 296 = 4736. Those
     * properties also carry the Unbreakable component, and vanilla does not treat an item with
     * that component as damageable.
     */
    private static final int PRIMORDIAL_ALLOY_ARMOR_DURABILITY_MULTIPLIER = 296;
    /**
     * Read through plasmaArmorProperties, giving a chestplate 16 × 592 = 9472. The same
     * Unbreakable base properties apply here too.
     */
    private static final int PLASMA_ARMOR_DURABILITY_MULTIPLIER = 592;

    // Stone armor gets a fraction of iron armor durability, never below 1.
    private static int stoneArmorDurability(ArmorItem.Type type) {
        // Math.round on a double returns a long, so the int cast is needed. For a chestplate, 16 ×
        // 15 = 240 iron points times 0.70 rounds to 168. The Math.max guard only has an effect if
        // the product ever rounded down to 0.
        return Math.max(1, (int) Math.round(type.getDurability(IRON_ARMOR_DURABILITY_MULTIPLIER) * STONE_ARMOR_DURABILITY_FACTOR));
    }
    /**
     * Every item field below queues its supplier into this one register. It must stay declared
     * above those fields: static initializers run top to bottom, so a register call placed before
     * this assignment would find ITEMS null and throw. Registering the same name twice on this
     * register throws at the second register call.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("yetrealm");

    /**
     * The field is typed as SwordItem while the supplier builds a ReaperScythe, so callers get
     * SwordItem methods from get() without a cast. The scythe's static createAttributes supplies
     * the modifier set, and it is evaluated when the supplier runs during item registration, not
     * at class load.
     */
    public static final DeferredItem<SwordItem> REAPER_SCYTHE =
            ITEMS.register("reaper_scythe", () -> new ReaperScythe(new Item.Properties()
                    .attributes(ReaperScythe.createAttributes())));

    /**
     * Plain material with default properties: a vanilla default stack size of 64, and no tooltip
     * or behaviour of its own.
     */
    public static final DeferredItem<Item> AGONIZING_SOUL =
            ITEMS.register("agonizing_soul",
                    () -> new Item(new Item.Properties()));

    /**
     * Custom item whose stack is capped at 16 instead of the default 64. Its behaviour is in
     * AncientSoulItem.
     */
    public static final DeferredItem<Item> ANCIENT_SOUL =
            ITEMS.register("ancient_soul", () -> new AncientSoulItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> GOBLIN_GEM =
            ITEMS.register("goblin_gem",
                    () -> new Item(new Item.Properties()));

    /**
     * durability(384) sets the maximum damage and also forces the maximum stack size to 1 under
     * vanilla Properties rules. The bow class's createAttributes supplies its modifiers when the
     * supplier runs.
     */
    public static final DeferredItem<Item> BLIZZARD_BOW =
            ITEMS.register("blizzard_bow",
                    () -> new BlizzardBow(new Item.Properties()
                            .durability(384)
                            .attributes(BlizzardBow.createAttributes())));

    public static final DeferredItem<Item> ENDER_DUST =
            ITEMS.register("ender_dust",
                    () -> new Item(new Item.Properties()));

    /**
     * An anonymous Item subclass lets this material carry a tooltip without a class of its own.
     * The text resolves from the translation key in the language files and is styled gray.
     */
    public static final DeferredItem<Item> MAGIC_POWDER =
            ITEMS.register("magic_powder", () -> new Item(new Item.Properties()) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                    // The custom line is added before super.appendHoverText, so it sits above
                    // anything the base implementation appends. Reversing the two calls would move
                    // it below.
                    tooltipComponents.add(Component.translatable("item.yetrealm.magic_powder.tooltip").withStyle(ChatFormatting.GRAY));
                    super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                }
            });

    /**
     * Single-stack custom item; everything it does lives in MechanicsGuideItem.
     */
    public static final DeferredItem<Item> MECHANICS_GUIDE =
            ITEMS.register("mechanics_guide", () -> new MechanicsGuideItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> ASTRAL_ENERGY =
            ITEMS.register("astral_energy", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> STARLIGHT_PRISM_CRYSTAL =
            ITEMS.register("starlight_prism_crystal",
                    () -> new Item(new Item.Properties()));

    /**
     * fireResistant keeps the dropped item entity from burning in fire or lava. Like magic powder,
     * the anonymous subclass adds one translated line, here aqua, ahead of the base tooltip.
     */
    public static final DeferredItem<Item> STAR_ABYSS_LENS =
            ITEMS.register("star_abyss_lens", () -> new Item(new Item.Properties().fireResistant()) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                    tooltipComponents.add(Component.translatable("item.yetrealm.star_abyss_lens.tooltip").withStyle(ChatFormatting.AQUA));
                    super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                }
            });

    /**
     * Fire-resistant material with no tooltip override, unlike the lens and keystone on either
     * side of it.
     */
    public static final DeferredItem<Item> STAR_ABYSS_CORE =
            ITEMS.register("star_abyss_core", () -> new Item(new Item.Properties().fireResistant()));

    /**
     * Same anonymous-subclass tooltip pattern as the lens, but with a gray line; it is also fire
     * resistant.
     */
    public static final DeferredItem<Item> ASTRAL_KEYSTONE =
            ITEMS.register("astral_keystone", () -> new Item(new Item.Properties().fireResistant()) {
                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                    tooltipComponents.add(Component.translatable("item.yetrealm.astral_keystone.tooltip").withStyle(ChatFormatting.GRAY));
                    super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                }
            });

    /**
     * LifeFruit::new is used directly as the supplier, so LifeFruit needs a no-argument
     * constructor. Any properties it uses are set inside that class, since none are passed here.
     */
    public static final DeferredItem<Item> LIFE_FRUIT =
            ITEMS.register("life_fruit", LifeFruit::new);

    /**
     * Same constructor-reference form as LIFE_FRUIT, so EvilAppleItem also needs a no-argument
     * constructor.
     */
    public static final DeferredItem<Item> EVIL_APPLE =
            ITEMS.register("evil_apple", EvilAppleItem::new);

    /**
     * Single-stack custom item; nothing beyond stack size is configured here.
     */
    public static final DeferredItem<Item> ELITE_JACK_O_LANTERN =
            ITEMS.register("elite_jack_o_lantern",
                    () -> new EliteJackOLanternItem(new Item.Properties().stacksTo(1)));

    /**
     * The accessory registrations from here on mostly pass stacksTo(1), so each stack holds one
     * piece. Their effects live in the accessory classes, not in this file.
     */
    public static final DeferredItem<Item> SPEED_BOOTS =
            ITEMS.register("speed_boots", () -> new SpeedBootsAccessory(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> RABBIT_FOOT_BOOTS =
            ITEMS.register("rabbit_foot_boots",
                    () -> new RabbitFootBootsAccessory(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> BOUNCY_BOOTS =
            ITEMS.register("bouncy_boots",
                    () -> new BouncyBootsAccessory(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> EXQUISITE_BOOTS =
            ITEMS.register("exquisite_boots",
                    () -> new ExquisiteBootsAccessory(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> GOLDEN_BELT =
            ITEMS.register("golden_belt", () -> new GoldenBeltAccessory(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> HUNGER_BELT =
            ITEMS.register("hunger_belt", () -> new HungerBeltItem(new Item.Properties().stacksTo(1)));

    /**
     * Block-backed custom item. ModBlocks.LUCKY_CLOVER.get() is evaluated inside the supplier, and
     * that works because NeoForge runs block registration before item registration. Calling get()
     * at class load instead would hit an unbound holder.
     */
    public static final DeferredItem<Item> LUCKY_CLOVER =
            ITEMS.register("lucky_clover", () -> new LuckyCloverItem(ModBlocks.LUCKY_CLOVER.get(), new Item.Properties()));

    /**
     * Same block-backed pattern, with a custom item class for the TNT block.
     */
    public static final DeferredItem<Item> MINING_TNT =
            ITEMS.register("mining_tnt", () -> new MiningTntItem(ModBlocks.MINING_TNT.get(), new Item.Properties()));

    /**
     * Plain BlockItem for the linked block, with default properties and no custom behaviour. The
     * four worldroot log and wood entries and the leaves below follow the same form.
     */
    public static final DeferredItem<Item> WORLDROOT_LOG =
            ITEMS.register("worldroot_log", () -> new BlockItem(ModBlocks.WORLDROOT_LOG.get(), new Item.Properties()));

    public static final DeferredItem<Item> STRIPPED_WORLDROOT_LOG =
            ITEMS.register("stripped_worldroot_log", () -> new BlockItem(ModBlocks.STRIPPED_WORLDROOT_LOG.get(), new Item.Properties()));

    public static final DeferredItem<Item> WORLDROOT_WOOD =
            ITEMS.register("worldroot_wood", () -> new BlockItem(ModBlocks.WORLDROOT_WOOD.get(), new Item.Properties()));

    public static final DeferredItem<Item> STRIPPED_WORLDROOT_WOOD =
            ITEMS.register("stripped_worldroot_wood", () -> new BlockItem(ModBlocks.STRIPPED_WORLDROOT_WOOD.get(), new Item.Properties()));

    public static final DeferredItem<Item> WORLDROOT_LEAVES =
            ITEMS.register("worldroot_leaves", () -> new BlockItem(ModBlocks.WORLDROOT_LEAVES.get(), new Item.Properties()));

    /**
     * Custom block item for the fruit block, built with default properties.
     */
    public static final DeferredItem<Item> ANCIENT_TREE_FRUIT =
            ITEMS.register("ancient_tree_fruit",
                    () -> new AncientTreeFruitItem(ModBlocks.ANCIENT_TREE_FRUIT.get(), new Item.Properties()));

    /**
     * Edible block item. abyssPlantFood supplies the food component, and the trailing supplier
     * returns a new Night Vision instance on each call. Its arguments are 6000 ticks (5 minutes),
     * amplifier 0 (level I), not ambient, with particles and icon shown.
     */
    public static final DeferredItem<Item> ABYSS_LANTERN_FROND =
            ITEMS.register("abyss_lantern_frond",
                    () -> new AbyssPlantFoodItem(ModBlocks.ABYSS_LANTERN_FROND.get(), new Item.Properties(), abyssPlantFood(),
                            () -> new MobEffectInstance(MobEffects.NIGHT_VISION, 6000, 0, false, true, true)));

    /**
     * Same constructor given two effect suppliers instead of one, so it accepts both one and two.
     * Water Breathing and Dolphin's Grace each last 6000 ticks at level I.
     */
    public static final DeferredItem<Item> TIDEBLESSING_ANEMONE =
            ITEMS.register("tideblessing_anemone",
                    () -> new AbyssPlantFoodItem(ModBlocks.TIDEBLESSING_ANEMONE.get(), new Item.Properties(), abyssPlantFood(),
                            () -> new MobEffectInstance(MobEffects.WATER_BREATHING, 6000, 0, false, true, true),
                            () -> new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 6000, 0, false, true, true)));

    /**
     * Plain block items for the two tendril blocks, with default properties.
     */
    public static final DeferredItem<Item> ABYSS_TENDRIL =
            ITEMS.register("abyss_tendril",
                    () -> new BlockItem(ModBlocks.ABYSS_TENDRIL.get(), new Item.Properties()));

    public static final DeferredItem<Item> ABYSS_TENDRIL_BLOOM =
            ITEMS.register("abyss_tendril_bloom",
                    () -> new BlockItem(ModBlocks.ABYSS_TENDRIL_BLOOM.get(), new Item.Properties()));

    /**
     * Single-stack boots accessory; its behaviour lives in SoulEchoBootsAccessory.
     */
    public static final DeferredItem<Item> SOUL_ECHO_BOOTS =
            ITEMS.register("soul_echo_boots",
                    () -> new SoulEchoBootsAccessory(new Item.Properties().stacksTo(1)));

    /**
     * Generic attribute accessory. The calls in this file give its constructor three leading
     * numbers, an attribute id string or null, an amount, an operation and a colour. Some calls
     * append further id/amount/operation triples, or a flag followed by strings. Here the id
     * targets NeoForge's swim speed: ADD_MULTIPLIED_BASE adds the additive total × 0.40, so a
     * total of 1.0 becomes 1.4.
     */
    public static final DeferredItem<Item> FLIPPERS =
            ITEMS.register("flippers",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "neoforge:swim_speed",
                            0.40D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
                            ChatFormatting.AQUA));

    /**
     * Same bow pattern as the blizzard bow, with 500 durability instead of 384. Its modifiers come
     * from ExplosionBow.createAttributes.
     */
    public static final DeferredItem<Item> EXPLOSION_BOW =
            ITEMS.register("explosion_bow",
                    () -> new ExplosionBow(new Item.Properties()
                            .durability(500)
                            .attributes(ExplosionBow.createAttributes())));

    /**
     * Single-stack accessory; the crit behaviour lives in CritGauntletAccessory.
     */
    public static final DeferredItem<Item> CRIT_GAUNTLET =
            ITEMS.register("crit_gauntlet",
                    () -> new CritGauntletAccessory(new Item.Properties().stacksTo(1)));

    /**
     * The bracer constructor takes four numbers, a flag, a colour and two nullable strings. This
     * basic bracer passes false and leaves both strings null.
     */
    public static final DeferredItem<Item> ARCHER_BRACER =
            ITEMS.register("archer_bracer",
                    () -> new ArcherBracerItem(new Item.Properties().stacksTo(1),
                            0.05D,
                            0.10D,
                            0.05D,
                            0.0D,
                            false,
                            ChatFormatting.GREEN,
                            null,
                            null));

    /**
     * The stronger bracer is fire resistant, passes true for the flag, and puts a translation key
     * in the last slot where the basic bracer passes null. Its first three numbers are double the
     * basic bracer's.
     */
    public static final DeferredItem<Item> ALLOY_ARCHER_BRACER =
            ITEMS.register("alloy_archer_bracer",
                    () -> new ArcherBracerItem(new Item.Properties().stacksTo(1).fireResistant(),
                            0.10D,
                            0.20D,
                            0.10D,
                            0.11111111111111116D,
                            true,
                            ChatFormatting.AQUA,
                            null,
                            "item.yetrealm.alloy_archer_bracer.tooltip2"));

    /**
     * Two attribute triples. ADD_MULTIPLIED_BASE on attack speed multiplies the base plus flat
     * modifiers: a bare player's 4.0 gains 0.4, but while the meteorite sword is held the sum is
     * 4.0 − 2.3 = 1.7, so the gain is only 0.17. The mod's own hit_rate attribute gets a flat
     * 0.10.
     */
    public static final DeferredItem<Item> SWIFT_STRIKE_BRACELET =
            ITEMS.register("swift_strike_bracelet",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "minecraft:generic.attack_speed",
                            0.10D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
                            ChatFormatting.YELLOW,
                            "yetrealm:hit_rate",
                            0.10D,
                            AttributeModifier.Operation.ADD_VALUE));

    /**
     * Rings with a null attribute id always pass 0.0 as its amount, so among them only the three
     * leading numbers differ. Here only the first is non-zero.
     */
    public static final DeferredItem<Item> IRON_RING =
            ITEMS.register("iron_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            1.0D,
                            0.0D,
                            0.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.GRAY));

    /**
     * ADD_MULTIPLIED_BASE on attack damage scales the base plus flat modifiers. With the meteorite
     * sword's +12 on a player base of 1, the ring adds 13 × 0.08 = 1.04. The second triple adds a
     * flat 3 to the apothic_attributes armor_pierce id.
     */
    public static final DeferredItem<Item> SPLIT_BLADE_RING =
            ITEMS.register("split_blade_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "minecraft:generic.attack_damage",
                            0.08D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
                            ChatFormatting.RED,
                            "apothic_attributes:armor_pierce",
                            3.0D,
                            AttributeModifier.Operation.ADD_VALUE));

    /**
     * Sets both the first and second leading numbers to 1.5, with no attribute triple.
     */
    public static final DeferredItem<Item> EXQUISITE_RING =
            ITEMS.register("exquisite_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            1.5D,
                            1.5D,
                            0.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.AQUA));

    /**
     * Uses the longer overload with a false flag and an empty string array, so no tag or tooltip
     * key follows. MINING_RING fills the same position with a tag and a key.
     */
    public static final DeferredItem<Item> GOLD_RING =
            ITEMS.register("gold_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            2.0D,
                            0.0D,
                            0.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.GOLD,
                            false,
                            new String[0]));

    /**
     * Flat 0.30 on the apothic_attributes experience_gained id via ADD_VALUE, with no leading
     * numbers set.
     */
    public static final DeferredItem<Item> EMERALD_RING =
            ITEMS.register("emerald_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "apothic_attributes:experience_gained",
                            0.30D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.GREEN));

    /**
     * From diamond up, the metal rings raise the first and third leading numbers together: 3/2,
     * 5/4, 7/5, 9/6, 11/7 and 13/8 for diamond, netherite, meteorite, ancient metal, primordial
     * alloy and plasma.
     */
    public static final DeferredItem<Item> DIAMOND_RING =
            ITEMS.register("diamond_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            3.0D,
                            0.0D,
                            2.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.AQUA));

    /**
     * Netherite, meteorite and ancient metal rings also add flat max health (5.0, 4.0 and 6.0),
     * and all three are fire resistant. A max health modifier of 5.0 is two and a half hearts.
     */
    public static final DeferredItem<Item> NETHERITE_RING =
            ITEMS.register("netherite_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1).fireResistant(),
                            5.0D,
                            0.0D,
                            4.0D,
                            "minecraft:generic.max_health",
                            5.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.DARK_GRAY));

    public static final DeferredItem<Item> METEORITE_RING =
            ITEMS.register("meteorite_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1).fireResistant(),
                            7.0D,
                            0.0D,
                            5.0D,
                            "minecraft:generic.max_health",
                            4.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.DARK_RED,
                            false,
                            new String[0]));

    /**
     * The two guard rings have their own classes; only stack size and fire resistance are set
     * here.
     */
    public static final DeferredItem<Item> FIRE_GUARD_RING =
            ITEMS.register("fire_guard_ring",
                    () -> new FireGuardRingItem(new Item.Properties().stacksTo(1).fireResistant()));

    public static final DeferredItem<Item> EMBER_GUARD_RING =
            ITEMS.register("ember_guard_ring",
                    () -> new EmberGuardRingItem(new Item.Properties().stacksTo(1).fireResistant()));

    public static final DeferredItem<Item> ANCIENT_METAL_RING =
            ITEMS.register("ancient_metal_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1).fireResistant(),
                            9.0D,
                            0.0D,
                            6.0D,
                            "minecraft:generic.max_health",
                            6.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.GOLD,
                            false,
                            new String[0]));

    public static final DeferredItem<Item> PRIMORDIAL_ALLOY_RING =
            ITEMS.register("primordial_alloy_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1).fireResistant(),
                            11.0D,
                            0.0D,
                            7.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.AQUA,
                            false,
                            new String[0]));

    public static final DeferredItem<Item> PLASMA_RING =
            ITEMS.register("plasma_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1).fireResistant(),
                            13.0D,
                            0.0D,
                            8.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.LIGHT_PURPLE,
                            false,
                            new String[0]));

    /**
     * The dragon ring and the reaper seal are custom single-stack, fire-resistant classes.
     */
    public static final DeferredItem<Item> DRAGON_RING =
            ITEMS.register("dragon_ring",
                    () -> new DragonRingItem(new Item.Properties().stacksTo(1).fireResistant()));

    public static final DeferredItem<Item> REAPER_SEAL =
            ITEMS.register("reaper_seal",
                    () -> new ReaperSealRingItem(new Item.Properties().stacksTo(1).fireResistant()));

    /**
     * The only ring that combines a non-zero second leading number with two attribute triples: +5
     * max health and +0.30 experience gained, both ADD_VALUE.
     */
    public static final DeferredItem<Item> RARE_RING =
            ITEMS.register("rare_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            3.0D,
                            2.5D,
                            0.0D,
                            "minecraft:generic.max_health",
                            5.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.LIGHT_PURPLE,
                            "apothic_attributes:experience_gained",
                            0.30D,
                            AttributeModifier.Operation.ADD_VALUE));

    /**
     * After the false flag, this ring passes UniqueCurioUtil.MINING_RING_MUTEX_TAG and a tooltip
     * translation key. How the tag is used is up to that utility.
     */
    public static final DeferredItem<Item> MINING_RING =
            ITEMS.register("mining_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            1.0D,
                            0.0D,
                            0.0D,
                            "apothic_attributes:mining_speed",
                            0.30D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.YELLOW,
                            false,
                            UniqueCurioUtil.MINING_RING_MUTEX_TAG,
                            "tooltip.yetrealm.mining_ring_mutex"));

    /**
     * Fire-resistant single-stack ring whose behaviour lives in OreSmeltingRingItem.
     */
    public static final DeferredItem<Item> ORE_SMELTING_RING =
            ITEMS.register("ore_smelting_ring",
                    () -> new OreSmeltingRingItem(new Item.Properties().stacksTo(1).fireResistant()));

    /**
     * Both magnet rings pass the same tag constant, the same tooltip key and the same
     * yetrealm:pickup_range_bonus id. They differ only in amount (1.5 versus 4.0) and colour.
     */
    public static final DeferredItem<Item> MAGNET_RING =
            ITEMS.register("magnet_ring",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "yetrealm:pickup_range_bonus",
                            1.5D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.RED,
                            false,
                            UniqueCurioUtil.MAGNET_RING_MUTEX_TAG,
                            "tooltip.yetrealm.magnet_ring_mutex"));

    public static final DeferredItem<Item> MAGNET_RING_2 =
            ITEMS.register("magnet_ring_2",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "yetrealm:pickup_range_bonus",
                            4.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.GOLD,
                            false,
                            UniqueCurioUtil.MAGNET_RING_MUTEX_TAG,
                            "tooltip.yetrealm.magnet_ring_mutex"));

    /**
     * Custom single-stack ring; nothing beyond stack size is set here.
     */
    public static final DeferredItem<Item> GREEDY_RING =
            ITEMS.register("greedy_ring",
                    () -> new GreedyRingItem(new Item.Properties().stacksTo(1)));

    /**
     * The three war rings share one class and differ only in the trailing number passed: 1.0, 2.0
     * and 3.0.
     */
    public static final DeferredItem<Item> WAR_RING_1 =
            ITEMS.register("war_ring_1",
                    () -> new WarRingItem(new Item.Properties().stacksTo(1), 1.0D));

    public static final DeferredItem<Item> WAR_RING_2 =
            ITEMS.register("war_ring_2",
                    () -> new WarRingItem(new Item.Properties().stacksTo(1), 2.0D));

    public static final DeferredItem<Item> WAR_RING_3 =
            ITEMS.register("war_ring_3",
                    () -> new WarRingItem(new Item.Properties().stacksTo(1), 3.0D));

    /**
     * Single-stack rocket. The lava variant below is built by a static factory on the same class
     * instead of by its constructor.
     */
    public static final DeferredItem<Item> ENCHANTED_FIREWORK_ROCKET =
            ITEMS.register("enchanted_firework_rocket",
                    () -> new EnchantedFireworkRocketItem(new Item.Properties().stacksTo(1)));

    /**
     * EnchantedFireworkRocketItem.lava builds the item from properties that add fire resistance on
     * top of the single-stack cap.
     */
    public static final DeferredItem<Item> LAVA_FIREWORK_ROCKET =
            ITEMS.register("lava_firework_rocket",
                    () -> EnchantedFireworkRocketItem.lava(new Item.Properties().stacksTo(1).fireResistant()));

    /**
     * The two goggles and the claw are single-stack custom items whose behaviour lives in their
     * own classes.
     */
    public static final DeferredItem<Item> NIGHT_VISION_GOGGLES =
            ITEMS.register("night_vision_goggles",
                    () -> new NightVisionGogglesItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> ABYSS_DIVING_GOGGLES =
            ITEMS.register("abyss_diving_goggles",
                    () -> new AbyssDivingGogglesItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> ABYSS_RENDING_CLAW =
            ITEMS.register("abyss_rending_claw",
                    () -> new AbyssRendingClawItem(new Item.Properties().stacksTo(1)));

    /**
     * Trident-style item: one per stack, 650 durability, and modifiers from the class's
     * createAttributes. The TOOL component comes from vanilla's TridentItem.createToolProperties,
     * so block-breaking follows vanilla's trident rules.
     */
    public static final DeferredItem<DeepAbyssTridentItem> DEEP_ABYSS_TRIDENT =
            ITEMS.register("deep_abyss_trident",
                    () -> new DeepAbyssTridentItem(new Item.Properties()
                            .stacksTo(1)
                            .durability(650)
                            .attributes(DeepAbyssTridentItem.createAttributes())
                            .component(DataComponents.TOOL,
                                    TridentItem.createToolProperties())));

    /**
     * The fields from here to FROST_AURORA_CORE, and the two teleporters, are typed
     * DeferredHolder<Item, Item> instead of DeferredItem, so callers see only the holder API.
     * durability(1) means a single point of vanilla damage breaks this amulet.
     */
    public static final DeferredHolder<Item, Item> RESURRECTION_AMULET =
            ITEMS.register("resurrection_amulet",
                    () -> new ResurrectionAmulet(new Item.Properties().stacksTo(1).durability(1)));

    public static final DeferredHolder<Item, Item> WARDING_AMULET =
            ITEMS.register("warding_amulet",
                    () -> new WardingAmulet(new Item.Properties().stacksTo(1)));

    /**
     * Single-stack amulets whose behaviour lives in their own classes.
     */
    public static final DeferredHolder<Item, Item> POLISHED_AMULET =
            ITEMS.register("polished_amulet",
                    () -> new PolishedAmulet(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> DIVINITY =
            ITEMS.register("divinity", () -> new DivinityAmuletItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> RAZORFANG_NECKLACE =
            ITEMS.register("razorfang_necklace",
                    () -> new RazorfangNecklaceItem(new Item.Properties().stacksTo(1)));

    /**
     * Flat 0.08 each on the apothic_attributes crit_chance and crit_damage ids, with no leading
     * numbers set.
     */
    public static final DeferredHolder<Item, Item> HUNTER_BONE_PENDANT =
            ITEMS.register("hunter_bone_pendant",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "apothic_attributes:crit_chance",
                            0.08D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.LIGHT_PURPLE,
                            "apothic_attributes:crit_damage",
                            0.08D,
                            AttributeModifier.Operation.ADD_VALUE));

    /**
     * Only the second leading number is set, 2.5, the same value used by EXQUISITE_RING and
     * RARE_RING.
     */
    public static final DeferredHolder<Item, Item> LUCKY_FLOWER_NECKLACE =
            ITEMS.register("lucky_flower_necklace",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            2.5D,
                            0.0D,
                            null,
                            0.0D,
                            AttributeModifier.Operation.ADD_VALUE,
                            ChatFormatting.GOLD));

    /**
     * Custom single-stack accessories; only the dragon soul is fire resistant.
     */
    public static final DeferredHolder<Item, Item> REAPER_POWER =
            ITEMS.register("reaper_power",
                    () -> new ReaperPowerAccessory(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> DRAGON_SOUL =
            ITEMS.register("dragon_soul",
                    () -> new DragonSoulAccessory(new Item.Properties().stacksTo(1).fireResistant()));

    public static final DeferredHolder<Item, Item> FROST_AURORA_CORE =
            ITEMS.register("frost_aurora_core",
                    () -> new FrostAuroraCoreAccessory(new Item.Properties().stacksTo(1)));

    /**
     * Plain material typed as DeferredItem, placed among fields typed as DeferredHolder.
     */
    public static final DeferredItem<Item> NETHER_STAR_SHARD =
            ITEMS.register("nether_star_shard",
                    () -> new Item(new Item.Properties()));

    /**
     * Both teleporters are single-stack custom items; the astral one also survives fire and lava
     * as a dropped entity.
     */
    public static final DeferredHolder<Item, Item> ANCIENT_TELEPORTER =
            ITEMS.register("ancient_teleporter",
                    () -> new AncientTeleporterItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> ASTRAL_TELEPORTER =
            ITEMS.register("astral_teleporter",
                    () -> new AstralTeleporterItem(new Item.Properties().stacksTo(1).fireResistant()));

    /**
     * DeferredSpawnEggItem takes the entity type holder itself, not its value, so the type is not
     * read inside this supplier. The two hex ints are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> ANCIENT_DRAGON_SPAWN_EGG =
            ITEMS.register("ancient_dragon_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.ANCIENT_DRAGON,
                            0x8A2BE2, 0xFFD700,
                            new Item.Properties()
                    ));

    public static final DeferredItem<Item> ANCIENT_OGRE_SPAWN_EGG =
            ITEMS.register("ancient_ogre_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.ANCIENT_OGRE,
                            0x5B6651, 0x7A4A73,
                            new Item.Properties()
                    ));

    public static final DeferredItem<Item> CAVE_GOBLIN_SPAWN_EGG =
            ITEMS.register("cave_goblin_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.CAVE_GOBLIN,
                            0x355C35, 0xA7D16B,
                            new Item.Properties()
                    ));
    /**
     * Same spawn egg pattern with its colours on separate lines. Each egg passes new default
     * properties.
     */
    public static final DeferredItem<Item> DEINOTHERIUM_SPAWN_EGG =
            ITEMS.register("deinotherium_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.DEINOTHERIUM,
                            0x6C6558,
                            0xD8C596,
                            new Item.Properties()));

    public static final DeferredItem<Item> MEGALOCEROS_SPAWN_EGG =
            ITEMS.register("megaloceros_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.MEGALOCEROS,
                            0x7A5234,
                            0xD6B580,
                            new Item.Properties()));

    public static final DeferredItem<Item> REAPER_SPAWN_EGG =
            ITEMS.register("reaper_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.REAPER,
                            0x2A2A2A,
                            0x6B0000,
                            new Item.Properties()));
    /**
     * Compact one-line form of the same spawn egg pattern. The entity holders come from
     * ModEntities.
     */
    public static final DeferredItem<Item> TRILOBITE_BRUTE_SPAWN_EGG =
            ITEMS.register("trilobite_brute_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.TRILOBITE_BRUTE, 0x4C3628, 0x9B8B6D, new Item.Properties()));
    public static final DeferredItem<Item> AMMONITE_BEHEMOTH_SPAWN_EGG =
            ITEMS.register("ammonite_behemoth_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.AMMONITE_BEHEMOTH, 0x4B5565, 0xD7C37E, new Item.Properties()));
    public static final DeferredItem<Item> METEOR_STALKER_SPAWN_EGG =
            ITEMS.register("meteor_stalker_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.METEOR_STALKER, 0x111813, 0xA7FF5C, new Item.Properties()));
    public static final DeferredItem<Item> MOSASAUR_SPAWN_EGG =
            ITEMS.register("mosasaur_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.MOSASAUR, 0x254246, 0x8FC5C0, new Item.Properties()));
    public static final DeferredItem<Item> DUNKLEOSTEUS_SPAWN_EGG =
            ITEMS.register("dunkleosteus_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.DUNKLEOSTEUS, 0x3B3F54, 0xCC8F57, new Item.Properties()));
    public static final DeferredItem<Item> ANGLERFISH_SPAWN_EGG =
            ITEMS.register("anglerfish_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.ANGLERFISH, 0x1A1C27, 0xFFD38C, new Item.Properties()));
    public static final DeferredItem<Item> ASTRAL_WORM_SPAWN_EGG =
            ITEMS.register("astral_worm_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.ASTRAL_WORM, 0x1D2330, 0x7EA9F4, new Item.Properties()));
    public static final DeferredItem<Item> PHOTON_WATCHER_SPAWN_EGG =
            ITEMS.register("photon_watcher_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.PHOTON_WATCHER, 0x10143A, 0xB8F7FF, new Item.Properties()));
    public static final DeferredItem<Item> STARFLARE_SENTINEL_SPAWN_EGG =
            ITEMS.register("starflare_sentinel_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.STARFLARE_SENTINEL, 0x1D2846, 0xF3C968, new Item.Properties()));
    public static final DeferredItem<Item> STARGAZER_SPAWN_EGG =
            ITEMS.register("stargazer_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.STARGAZER, 0x11152B, 0x90E9FF, new Item.Properties()));
    public static final DeferredItem<Item> ICE_QUEEN_SPAWN_EGG =
            ITEMS.register("ice_queen_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.ICE_QUEEN, 0xDDEBFF, 0x6EC6FF, new Item.Properties()));
    public static final DeferredItem<Item> ASH_BEAST_SPAWN_EGG =
            ITEMS.register("ash_beast_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.ASH_BEAST, 0x272423, 0xF26A18, new Item.Properties()));

    /**
     * The three essence tiers are plain materials with default properties.
     */
    public static final DeferredItem<Item> PRIMARY_MONSTER_ESSENCE =
            ITEMS.register("primary_monster_essence",
                    () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> INTERMEDIATE_MONSTER_ESSENCE =
            ITEMS.register("intermediate_monster_essence",
                    () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> ADVANCED_MONSTER_ESSENCE =
            ITEMS.register("advanced_monster_essence",
                    () -> new Item(new Item.Properties()));
    /**
     * Fire-resistant material; the two plain items around it have default properties.
     */
    public static final DeferredItem<Item> EMBER_CRYSTAL =
            ITEMS.register("ember_crystal",
                    () -> new Item(new Item.Properties().fireResistant()));
    public static final DeferredItem<Item> BOTTOMLESS_HOLE =
            ITEMS.register("bottomless_hole",
                    () -> new Item(new Item.Properties()));
    /**
     * Constructor reference again, so DecayedFleshItem needs a no-argument constructor.
     */
    public static final DeferredItem<Item> DECAYED_FLESH =
            ITEMS.register("decayed_flesh", DecayedFleshItem::new);
    /**
     * Plain abyssal materials with default properties.
     */
    public static final DeferredItem<Item> ABYSSAL_RAZORFANG =
            ITEMS.register("abyssal_razorfang",
                    () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ABYSSAL_CELL =
            ITEMS.register("abyssal_cell",
                    () -> new Item(new Item.Properties()));
    /**
     * Vanilla computes saturation as nutrition × modifier × 2. So 5 nutrition at 0.3 gives 5
     * hunger points and 3.0 saturation.
     */
    public static final DeferredItem<Item> BIG_FISH_CHUNK =
            ITEMS.register("big_fish_chunk",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(5)
                                    .saturationModifier(0.3F)
                                    .build())));

    /**
     * 12 × 0.75 × 2 = 18 saturation, with 12 nutrition.
     */
    public static final DeferredItem<Item> FISH_STEAK =
            ITEMS.register("fish_steak",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(12)
                                    .saturationModifier(0.75F)
                                    .build())));

    /**
     * 4 × 0.3 × 2 = 2.4 saturation.
     */
    public static final DeferredItem<Item> ELEPHANT_MEAT =
            ITEMS.register("elephant_meat",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(4)
                                    .saturationModifier(0.3F)
                                    .build())));

    /**
     * 10 × 1.1 × 2 comes to 22 saturation, with 10 nutrition.
     */
    public static final DeferredItem<Item> ELEPHANT_STEAK =
            ITEMS.register("elephant_steak",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(10)
                                    .saturationModifier(1.1F)
                                    .build())));

    /**
     * 3 × 0.3 × 2 = 1.8 saturation.
     */
    public static final DeferredItem<Item> RAW_VENISON =
            ITEMS.register("raw_venison",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(3)
                                    .saturationModifier(0.3F)
                                    .build())));

    /**
     * 8 × 1.5625 × 2 = 25 saturation exactly, since 1.5625 is an exact binary fraction. Vanilla
     * caps stored saturation at the current hunger level, so not all of it may stick.
     */
    public static final DeferredItem<Item> COOKED_VENISON =
            ITEMS.register("cooked_venison",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(8)
                                    .saturationModifier(1.5625F)
                                    .build())));

    /**
     * Each box passes an id in the yetrealm namespace whose path matches the item's own name.
     * stacksTo(64) states the vanilla default explicitly.
     */
    public static final DeferredItem<Item> ELITE_BOX_1 =
            ITEMS.register("elite_box_1",
                    () -> new EliteRewardBoxItem(
                            new Item.Properties().stacksTo(64),
                            ResourceLocation.fromNamespaceAndPath("yetrealm", "elite_box_1")
                    ));

    public static final DeferredItem<Item> ELITE_BOX_2 =
            ITEMS.register("elite_box_2",
                    () -> new EliteRewardBoxItem(
                            new Item.Properties().stacksTo(64),
                            ResourceLocation.fromNamespaceAndPath("yetrealm", "elite_box_2")
                    ));

    public static final DeferredItem<Item> ELITE_BOX_3 =
            ITEMS.register("elite_box_3",
                    () -> new EliteRewardBoxItem(
                            new Item.Properties().stacksTo(64),
                            ResourceLocation.fromNamespaceAndPath("yetrealm", "elite_box_3")
                    ));

    /**
     * Single-stack custom item whose behaviour lives in SimpleBackpackItem.
     */
    public static final DeferredItem<Item> SIMPLE_BACKPACK =
            ITEMS.register("simple_backpack", () -> new SimpleBackpackItem(new Item.Properties().stacksTo(1)));

    /**
     * Block-backed custom item. The block is fetched from ModBlocks when the supplier runs.
     */
    public static final DeferredItem<Item> COSMIC_CUBE =
            ITEMS.register("cosmic_cube", () -> new CosmicCubeItem(ModBlocks.COSMIC_CUBE.get(), new Item.Properties()));

    /**
     * The wings class has two constructors. The meteorite wings use the shorter one, and the
     * starflow wings below pass two extra numbers, 5.0 and 8.0.
     */
    public static final DeferredItem<Item> METEORITE_WINGS =
            ITEMS.register("meteorite_wings",
                    () -> new MeteoriteWingsAccessory(new Item.Properties().stacksTo(1).fireResistant()));

    public static final DeferredItem<Item> STARFLOW_WINGS =
            ITEMS.register("starflow_wings",
                    () -> new MeteoriteWingsAccessory(new Item.Properties().stacksTo(1).fireResistant(),
                            5.0D,
                            8.0D));

    /**
     * Three triples. ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + amount, so gravity's
     * default 0.08 becomes 0.06 and a fall damage multiplier of 1.0 becomes 0.7. Safe fall
     * distance gets a flat +4, so the default 3 becomes 7.
     */
    public static final DeferredItem<Item> FEATHERLIGHT_CLOAK =
            ITEMS.register("featherlight_cloak",
                    () -> new AttributeCurioAccessoryItem(new Item.Properties().stacksTo(1),
                            0.0D,
                            0.0D,
                            0.0D,
                            "minecraft:generic.gravity",
                            -0.25D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
                            ChatFormatting.AQUA,
                            "minecraft:generic.fall_damage_multiplier",
                            -0.30D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
                            "minecraft:generic.safe_fall_distance",
                            4.0D,
                            AttributeModifier.Operation.ADD_VALUE));

    /**
     * The fire-resistant materials and templates from here on keep their dropped entities intact
     * in fire and lava. Otherwise they are plain items.
     */
    public static final DeferredItem<Item> METEORITE =
            ITEMS.register("meteorite",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> METEORITE_INGOT =
            ITEMS.register("meteorite_ingot",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ANCIENT_METAL =
            ITEMS.register("ancient_metal",
                    () -> new Item(new Item.Properties().fireResistant()));

    /**
     * Plain material with default properties, unlike the fire-resistant metals around it.
     */
    public static final DeferredItem<Item> COPPER_TIN_CONCENTRATE =
            ITEMS.register("copper_tin_concentrate", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> FROZEN_CORE =
            ITEMS.register("frozen_core",
                    () -> new Item(new Item.Properties()));

    /**
     * The sigil is a custom item that stacks to 16.
     */
    public static final DeferredItem<Item> ICE_QUEEN_SIGIL =
            ITEMS.register("ice_queen_sigil",
                    () -> new IceQueenSigilItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> DRAGON_SCALE =
            ITEMS.register("dragon_scale",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PRIMORDIAL_ALLOY =
            ITEMS.register("primordial_alloy",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PLASMA_INGOT =
            ITEMS.register("plasma_ingot",
                    () -> new Item(new Item.Properties().fireResistant()));

    /**
     * The four upgrade templates are registered as plain fire-resistant items; nothing in this
     * file gives them smithing behaviour.
     */
    public static final DeferredItem<Item> METEORITE_UPGRADE_SMITHING_TEMPLATE =
            ITEMS.register("meteorite_upgrade_smithing_template",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ANCIENT_METAL_UPGRADE_SMITHING_TEMPLATE =
            ITEMS.register("ancient_metal_upgrade_smithing_template",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PRIMORDIAL_ALLOY_UPGRADE_SMITHING_TEMPLATE =
            ITEMS.register("primordial_alloy_upgrade_smithing_template",
                    () -> new Item(new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PLASMA_UPGRADE_SMITHING_TEMPLATE =
            ITEMS.register("plasma_upgrade_smithing_template",
                    () -> new Item(new Item.Properties().fireResistant()));

    /**
     * Anonymous SwordItem subclass. ModToolTiers.METEORITE feeds durability and the repair
     * ingredient through the TieredItem constructor. The attack numbers come from
     * createMeteoriteSwordAttributes.
     */
    public static final DeferredItem<SwordItem> METEORITE_SWORD =
            ITEMS.register("meteorite_sword", () -> new SwordItem(ModToolTiers.METEORITE,
                    new Item.Properties()
                            .fireResistant()
                            .attributes(createMeteoriteSwordAttributes())) {
                @Override
                public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
                    // The target is set alight before delegating, so the burn applies on every hit
                    // that reaches hurtEnemy. Fire-immune targets are skipped inside the helper.
                    igniteMeteoriteTarget(target);
                    // The super result is returned unchanged, so the ignition is added on top of
                    // vanilla hit handling.
                    return super.hurtEnemy(stack, target, attacker);
                }

                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                    // The meteorite line goes first, ahead of whatever the base tooltip appends.
                    appendMeteoriteToolTooltip(tooltipComponents);
                    super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                }
            });

    /**
     * SunSwordItem builds its own modifiers; only fire resistance is set here.
     */
    public static final DeferredItem<SwordItem> SUN_SWORD =
            ITEMS.register("sun_sword", () -> new SunSwordItem(new Item.Properties()
                    .fireResistant()
                    .attributes(SunSwordItem.createAttributes())));

    /**
     * Same anonymous-subclass pattern as the meteorite sword. Pickaxe mining rules come from the
     * class and tier, and the attack numbers from the pickaxe factory.
     */
    public static final DeferredItem<PickaxeItem> METEORITE_PICKAXE =
            ITEMS.register("meteorite_pickaxe",
                    () -> new PickaxeItem(ModToolTiers.METEORITE, new Item.Properties()
                            .fireResistant()
                            .attributes(createMeteoritePickaxeAttributes())) {
                        @Override
                        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
                            igniteMeteoriteTarget(target);
                            return super.hurtEnemy(stack, target, attacker);
                        }

                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendMeteoriteToolTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    /**
     * Axe variant of the same pattern: it ignites on hit and adds the meteorite tooltip line.
     */
    public static final DeferredItem<AxeItem> METEORITE_AXE =
            ITEMS.register("meteorite_axe",
                    () -> new AxeItem(ModToolTiers.METEORITE, new Item.Properties()
                            .fireResistant()
                            .attributes(createMeteoriteAxeAttributes())) {
                        @Override
                        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
                            igniteMeteoriteTarget(target);
                            return super.hurtEnemy(stack, target, attacker);
                        }

                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendMeteoriteToolTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    /**
     * Shovel variant: it ignites on hit and shows the same tooltip line.
     */
    public static final DeferredItem<ShovelItem> METEORITE_SHOVEL =
            ITEMS.register("meteorite_shovel",
                    () -> new ShovelItem(ModToolTiers.METEORITE, new Item.Properties()
                            .fireResistant()
                            .attributes(createMeteoriteShovelAttributes())) {
                        @Override
                        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
                            igniteMeteoriteTarget(target);
                            return super.hurtEnemy(stack, target, attacker);
                        }

                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendMeteoriteToolTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    /**
     * Hoe variant: it ignites on hit and shows the same tooltip line.
     */
    public static final DeferredItem<HoeItem> METEORITE_HOE =
            ITEMS.register("meteorite_hoe",
                    () -> new HoeItem(ModToolTiers.METEORITE, new Item.Properties()
                            .fireResistant()
                            .attributes(createMeteoriteHoeAttributes())) {
                        @Override
                        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
                            igniteMeteoriteTarget(target);
                            return super.hurtEnemy(stack, target, attacker);
                        }

                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendMeteoriteToolTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    /**
     * Ancient metal tools have no hit or tooltip overrides. They differ from plain vanilla tool
     * classes only in tier and attribute set.
     */
    public static final DeferredItem<SwordItem> ANCIENT_METAL_SWORD =
            ITEMS.register("ancient_metal_sword", () -> new SwordItem(ModToolTiers.ANCIENT_METAL,
                    new Item.Properties()
                            .fireResistant()
                            .attributes(createAncientMetalSwordAttributes())));

    public static final DeferredItem<PickaxeItem> ANCIENT_METAL_PICKAXE =
            ITEMS.register("ancient_metal_pickaxe",
                    () -> new PickaxeItem(ModToolTiers.ANCIENT_METAL, new Item.Properties()
                            .fireResistant()
                            .attributes(createAncientMetalPickaxeAttributes())));

    public static final DeferredItem<AxeItem> ANCIENT_METAL_AXE =
            ITEMS.register("ancient_metal_axe",
                    () -> new AxeItem(ModToolTiers.ANCIENT_METAL, new Item.Properties()
                            .fireResistant()
                            .attributes(createAncientMetalAxeAttributes())));

    public static final DeferredItem<ShovelItem> ANCIENT_METAL_SHOVEL =
            ITEMS.register("ancient_metal_shovel",
                    () -> new ShovelItem(ModToolTiers.ANCIENT_METAL, new Item.Properties()
                            .fireResistant()
                            .attributes(createAncientMetalShovelAttributes())));

    public static final DeferredItem<HoeItem> ANCIENT_METAL_HOE =
            ITEMS.register("ancient_metal_hoe",
                    () -> new HoeItem(ModToolTiers.ANCIENT_METAL, new Item.Properties()
                            .fireResistant()
                            .attributes(createAncientMetalHoeAttributes())));

    /**
     * Primordial alloy tools get their properties from primordialAlloyToolProperties, which adds
     * the Unbreakable component with its vanilla tooltip hidden. The override adds the mod's own
     * unbreakable line in its place.
     */
    public static final DeferredItem<SwordItem> PRIMORDIAL_ALLOY_SWORD =
            ITEMS.register("primordial_alloy_sword",
                    () -> new SwordItem(ModToolTiers.PRIMORDIAL_ALLOY,
                            primordialAlloyToolProperties(createPrimordialAlloySwordAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            // The line is added before super.appendHoverText, the same ordering
                            // the meteorite tools use.
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<PickaxeItem> PRIMORDIAL_ALLOY_PICKAXE =
            ITEMS.register("primordial_alloy_pickaxe",
                    () -> new PickaxeItem(ModToolTiers.PRIMORDIAL_ALLOY,
                            primordialAlloyToolProperties(createPrimordialAlloyPickaxeAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<AxeItem> PRIMORDIAL_ALLOY_AXE =
            ITEMS.register("primordial_alloy_axe",
                    () -> new AxeItem(ModToolTiers.PRIMORDIAL_ALLOY,
                            primordialAlloyToolProperties(createPrimordialAlloyAxeAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<ShovelItem> PRIMORDIAL_ALLOY_SHOVEL =
            ITEMS.register("primordial_alloy_shovel",
                    () -> new ShovelItem(ModToolTiers.PRIMORDIAL_ALLOY,
                            primordialAlloyToolProperties(createPrimordialAlloyShovelAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<HoeItem> PRIMORDIAL_ALLOY_HOE =
            ITEMS.register("primordial_alloy_hoe",
                    () -> new HoeItem(ModToolTiers.PRIMORDIAL_ALLOY,
                            primordialAlloyToolProperties(createPrimordialAlloyHoeAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    /**
     * Plasma tools build their properties through plasmaToolProperties and reuse the primordial
     * alloy tooltip helper, so they show the same unbreakable line.
     */
    public static final DeferredItem<SwordItem> PLASMA_SWORD =
            ITEMS.register("plasma_sword",
                    () -> new SwordItem(ModToolTiers.PLASMA, plasmaToolProperties(createPlasmaSwordAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<PickaxeItem> PLASMA_PICKAXE =
            ITEMS.register("plasma_pickaxe",
                    () -> new PickaxeItem(ModToolTiers.PLASMA, plasmaToolProperties(createPlasmaPickaxeAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<AxeItem> PLASMA_AXE =
            ITEMS.register("plasma_axe",
                    () -> new AxeItem(ModToolTiers.PLASMA, plasmaToolProperties(createPlasmaAxeAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<ShovelItem> PLASMA_SHOVEL =
            ITEMS.register("plasma_shovel",
                    () -> new ShovelItem(ModToolTiers.PLASMA, plasmaToolProperties(createPlasmaShovelAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    public static final DeferredItem<HoeItem> PLASMA_HOE =
            ITEMS.register("plasma_hoe",
                    () -> new HoeItem(ModToolTiers.PLASMA, plasmaToolProperties(createPlasmaHoeAttributes())) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
                            appendPrimordialAlloyUnbreakableTooltip(tooltipComponents);
                            super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
                        }
                    });

    /**
     * Log armor durability is computed inline: getDurability(6) gives 66, 96, 90 and 78 for
     * helmet, chestplate, leggings and boots.
     */
    public static final DeferredItem<ArmorItem> LOG_HELMET =
            ITEMS.register("log_helmet",
                    () -> new LogArmorItem(ModArmorMaterials.LOG, ArmorItem.Type.HELMET, new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(LOG_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> LOG_CHESTPLATE =
            ITEMS.register("log_chestplate",
                    () -> new LogArmorItem(ModArmorMaterials.LOG, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(LOG_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> LOG_LEGGINGS =
            ITEMS.register("log_leggings",
                    () -> new LogArmorItem(ModArmorMaterials.LOG, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(LOG_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> LOG_BOOTS =
            ITEMS.register("log_boots",
                    () -> new LogArmorItem(ModArmorMaterials.LOG, ArmorItem.Type.BOOTS, new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(LOG_ARMOR_DURABILITY_MULTIPLIER))));

    /**
     * Stone armor goes through stoneArmorDurability, so each slot gets 70% of iron's count,
     * rounded; a chestplate gets 168.
     */
    public static final DeferredItem<ArmorItem> STONE_HELMET =
            ITEMS.register("stone_helmet",
                    () -> new StoneArmorItem(ModArmorMaterials.STONE, ArmorItem.Type.HELMET, new Item.Properties().durability(stoneArmorDurability(ArmorItem.Type.HELMET))));

    public static final DeferredItem<ArmorItem> STONE_CHESTPLATE =
            ITEMS.register("stone_chestplate",
                    () -> new StoneArmorItem(ModArmorMaterials.STONE, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(stoneArmorDurability(ArmorItem.Type.CHESTPLATE))));

    public static final DeferredItem<ArmorItem> STONE_LEGGINGS =
            ITEMS.register("stone_leggings",
                    () -> new StoneArmorItem(ModArmorMaterials.STONE, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(stoneArmorDurability(ArmorItem.Type.LEGGINGS))));

    public static final DeferredItem<ArmorItem> STONE_BOOTS =
            ITEMS.register("stone_boots",
                    () -> new StoneArmorItem(ModArmorMaterials.STONE, ArmorItem.Type.BOOTS, new Item.Properties().durability(stoneArmorDurability(ArmorItem.Type.BOOTS))));

    /**
     * Meteorite armor is fire resistant and uses the 74 multiplier: 814, 1184, 1110 and 962 across
     * the four slots.
     */
    public static final DeferredItem<ArmorItem> METEORITE_HELMET =
            ITEMS.register("meteorite_helmet",
                    () -> new MeteoriteArmorItem(ModArmorMaterials.METEORITE, ArmorItem.Type.HELMET, new Item.Properties().fireResistant().durability(ArmorItem.Type.HELMET.getDurability(METEORITE_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> METEORITE_CHESTPLATE =
            ITEMS.register("meteorite_chestplate",
                    () -> new MeteoriteArmorItem(ModArmorMaterials.METEORITE, ArmorItem.Type.CHESTPLATE, new Item.Properties().fireResistant().durability(ArmorItem.Type.CHESTPLATE.getDurability(METEORITE_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> METEORITE_LEGGINGS =
            ITEMS.register("meteorite_leggings",
                    () -> new MeteoriteArmorItem(ModArmorMaterials.METEORITE, ArmorItem.Type.LEGGINGS, new Item.Properties().fireResistant().durability(ArmorItem.Type.LEGGINGS.getDurability(METEORITE_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> METEORITE_BOOTS =
            ITEMS.register("meteorite_boots",
                    () -> new MeteoriteArmorItem(ModArmorMaterials.METEORITE, ArmorItem.Type.BOOTS, new Item.Properties().fireResistant().durability(ArmorItem.Type.BOOTS.getDurability(METEORITE_ARMOR_DURABILITY_MULTIPLIER))));

    /**
     * Ancient metal armor uses 148: 1628, 2368, 2220 and 1924.
     */
    public static final DeferredItem<ArmorItem> ANCIENT_METAL_HELMET =
            ITEMS.register("ancient_metal_helmet",
                    () -> new AncientMetalArmorItem(ModArmorMaterials.ANCIENT_METAL, ArmorItem.Type.HELMET,
                            new Item.Properties().fireResistant().durability(ArmorItem.Type.HELMET.getDurability(ANCIENT_METAL_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> ANCIENT_METAL_CHESTPLATE =
            ITEMS.register("ancient_metal_chestplate",
                    () -> new AncientMetalArmorItem(ModArmorMaterials.ANCIENT_METAL, ArmorItem.Type.CHESTPLATE,
                            new Item.Properties().fireResistant().durability(ArmorItem.Type.CHESTPLATE.getDurability(ANCIENT_METAL_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> ANCIENT_METAL_LEGGINGS =
            ITEMS.register("ancient_metal_leggings",
                    () -> new AncientMetalArmorItem(ModArmorMaterials.ANCIENT_METAL, ArmorItem.Type.LEGGINGS,
                            new Item.Properties().fireResistant().durability(ArmorItem.Type.LEGGINGS.getDurability(ANCIENT_METAL_ARMOR_DURABILITY_MULTIPLIER))));

    public static final DeferredItem<ArmorItem> ANCIENT_METAL_BOOTS =
            ITEMS.register("ancient_metal_boots",
                    () -> new AncientMetalArmorItem(ModArmorMaterials.ANCIENT_METAL, ArmorItem.Type.BOOTS,
                            new Item.Properties().fireResistant().durability(ArmorItem.Type.BOOTS.getDurability(ANCIENT_METAL_ARMOR_DURABILITY_MULTIPLIER))));

    /**
     * Primordial alloy armor gets everything from one helper, which also sets one per stack, fire
     * resistance and the Unbreakable component.
     */
    public static final DeferredItem<ArmorItem> PRIMORDIAL_ALLOY_HELMET =
            ITEMS.register("primordial_alloy_helmet",
                    () -> new PrimordialAlloyArmorItem(ModArmorMaterials.PRIMORDIAL_ALLOY, ArmorItem.Type.HELMET,
                            primordialAlloyArmorProperties(ArmorItem.Type.HELMET)));

    public static final DeferredItem<ArmorItem> PRIMORDIAL_ALLOY_CHESTPLATE =
            ITEMS.register("primordial_alloy_chestplate",
                    () -> new PrimordialAlloyArmorItem(ModArmorMaterials.PRIMORDIAL_ALLOY, ArmorItem.Type.CHESTPLATE,
                            primordialAlloyArmorProperties(ArmorItem.Type.CHESTPLATE)));

    public static final DeferredItem<ArmorItem> PRIMORDIAL_ALLOY_LEGGINGS =
            ITEMS.register("primordial_alloy_leggings",
                    () -> new PrimordialAlloyArmorItem(ModArmorMaterials.PRIMORDIAL_ALLOY, ArmorItem.Type.LEGGINGS,
                            primordialAlloyArmorProperties(ArmorItem.Type.LEGGINGS)));

    public static final DeferredItem<ArmorItem> PRIMORDIAL_ALLOY_BOOTS =
            ITEMS.register("primordial_alloy_boots",
                    () -> new PrimordialAlloyArmorItem(ModArmorMaterials.PRIMORDIAL_ALLOY, ArmorItem.Type.BOOTS,
                            primordialAlloyArmorProperties(ArmorItem.Type.BOOTS)));

    /**
     * Plasma armor uses the same base properties with the 592 multiplier.
     */
    public static final DeferredItem<ArmorItem> PLASMA_HELMET =
            ITEMS.register("plasma_helmet",
                    () -> new PlasmaArmorItem(ModArmorMaterials.PLASMA, ArmorItem.Type.HELMET,
                            plasmaArmorProperties(ArmorItem.Type.HELMET)));

    public static final DeferredItem<ArmorItem> PLASMA_CHESTPLATE =
            ITEMS.register("plasma_chestplate",
                    () -> new PlasmaArmorItem(ModArmorMaterials.PLASMA, ArmorItem.Type.CHESTPLATE,
                            plasmaArmorProperties(ArmorItem.Type.CHESTPLATE)));

    public static final DeferredItem<ArmorItem> PLASMA_LEGGINGS =
            ITEMS.register("plasma_leggings",
                    () -> new PlasmaArmorItem(ModArmorMaterials.PLASMA, ArmorItem.Type.LEGGINGS,
                            plasmaArmorProperties(ArmorItem.Type.LEGGINGS)));

    public static final DeferredItem<ArmorItem> PLASMA_BOOTS =
            ITEMS.register("plasma_boots",
                    () -> new PlasmaArmorItem(ModArmorMaterials.PLASMA, ArmorItem.Type.BOOTS,
                            plasmaArmorProperties(ArmorItem.Type.BOOTS)));

    /**
     * The shield's durability is a literal 1680 here, not computed from a multiplier.
     */
    public static final DeferredItem<Item> METEORITE_SHIELD =
            ITEMS.register("meteorite_shield",
                    () -> new MeteoriteShieldItem(new Item.Properties().fireResistant().durability(1680)));

    /**
     * This shield carries both durability 1920 and the Unbreakable component with its tooltip
     * hidden. Vanilla treats an item with Unbreakable as not damageable, so vanilla damage calls
     * leave the durability untouched.
     */
    public static final DeferredItem<Item> SUN_SHIELD =
            ITEMS.register("sun_shield",
                    () -> new SunShieldItem(new Item.Properties()
                            .fireResistant()
                            .durability(1920)
                            .component(DataComponents.UNBREAKABLE,
                                    new Unbreakable(false))));

    /**
     * The block items from here on are fire resistant, so their dropped entities survive fire and
     * lava.
     */
    public static final DeferredItem<Item> METEORITE_ORE =
            ITEMS.register("meteorite_ore",
                    () -> new BlockItem(ModBlocks.METEORITE_ORE.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> METEORITE_BLOCK =
            ITEMS.register("meteorite_block",
                    () -> new BlockItem(ModBlocks.METEORITE_BLOCK.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ANCIENT_ROCK =
            ITEMS.register("ancient_rock",
                    () -> new BlockItem(ModBlocks.ANCIENT_ROCK.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ABYSS_STONE =
            ITEMS.register("abyss_stone",
                    () -> new BlockItem(ModBlocks.ABYSS_STONE.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ANCIENT_METAL_ORE =
            ITEMS.register("ancient_metal_ore",
                    () -> new BlockItem(ModBlocks.ANCIENT_METAL_ORE.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ANCIENT_METAL_BLOCK =
            ITEMS.register("ancient_metal_block",
                    () -> new BlockItem(ModBlocks.ANCIENT_METAL_BLOCK.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> ABYSS_CRYSTAL_CLUSTER =
            ITEMS.register("abyss_crystal_cluster",
                    () -> new BlockItem(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> QUEEN_ICE_CRYSTAL =
            ITEMS.register("queen_ice_crystal",
                    () -> new BlockItem(ModBlocks.QUEEN_ICE_CRYSTAL.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PLASMA =
            ITEMS.register("plasma",
                    () -> new BlockItem(ModBlocks.PLASMA.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PRIMORDIAL_ALLOY_BLOCK =
            ITEMS.register("primordial_alloy_block",
                    () -> new BlockItem(ModBlocks.PRIMORDIAL_ALLOY_BLOCK.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> PLASMA_BLOCK =
            ITEMS.register("plasma_block",
                    () -> new BlockItem(ModBlocks.PLASMA_BLOCK.get(), new Item.Properties().fireResistant()));

    public static final DeferredItem<Item> STARGAZER_OBSERVATION_CORE =
            ITEMS.register("stargazer_observation_core",
                    () -> new BlockItem(ModBlocks.STARGAZER_OBSERVATION_CORE.get(), new Item.Properties().fireResistant()));

    /**
     * Builds a new modifier set on each call. The two base_* ids are vanilla's base attack ids,
     * which vanilla's tooltip shows as totals including the player's base: 1 + 12 = 13 damage and
     * 4 − 2.3 = 1.7 attack speed.
     */
    private static ItemAttributeModifiers createMeteoriteSwordAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 12.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.3D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        // A player's entity interaction range starts at 3.0, so holding the sword gives 3.5 blocks
        // of melee reach. The id is specific to this item, which keeps it apart from other
        // yetrealm modifiers on the same attribute.
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_sword_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        // crit_chance is not among the vanilla Attributes constants, so it is looked up by a
        // registry key in the apothic_attributes namespace.
        ResourceKey<Attribute> critChanceKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_chance"));
        // getHolderOrThrow throws if that attribute is missing from the registry when this runs.
        // That happens during item registration, because the factory is only called from inside
        // the sword's supplier.
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critChanceKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_sword_crit"), 0.15D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Shared by the five meteorite hurtEnemy overrides. The fireImmune check keeps fire-immune
     * mobs out; everything else gets the 4-second burn.
     */
    private static void igniteMeteoriteTarget(LivingEntity target) {
        if (!target.fireImmune()) {
            target.igniteForSeconds(METEORITE_TOOL_BURN_SECONDS);
        }
    }

    /**
     * The one gold tooltip line used by every meteorite tool. Changing the key or colour here
     * changes all five tools.
     */
    private static void appendMeteoriteToolTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("item.yetrealm.meteorite_tool.tooltip").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Starts from the shared unbreakable base and adds the caller's modifier set. The tier's
     * TieredItem constructor then adds durability on top.
     */
    private static Item.Properties primordialAlloyToolProperties(ItemAttributeModifiers attributes) {
        return primordialAlloyEquipmentProperties().attributes(attributes);
    }

    /**
     * Shared base for primordial alloy and plasma gear: one per stack, fire resistant, and
     * Unbreakable with showInTooltip false so vanilla's line is hidden. Each call makes a new
     * Properties, so callers can keep chaining without affecting each other.
     */
    private static Item.Properties primordialAlloyEquipmentProperties() {
        return new Item.Properties()
                .stacksTo(1)
                .fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false));
    }

    /**
     * Same body as primordialAlloyToolProperties, so plasma tools get the same base properties and
     * differ only in the modifier set passed in.
     */
    private static Item.Properties plasmaToolProperties(ItemAttributeModifiers attributes) {
        return primordialAlloyEquipmentProperties().attributes(attributes);
    }

    /**
     * Adds slot durability to the shared base; for example, a chestplate gets 16 × 296 = 4736.
     */
    private static Item.Properties primordialAlloyArmorProperties(ArmorItem.Type type) {
        return primordialAlloyEquipmentProperties().durability(type.getDurability(PRIMORDIAL_ALLOY_ARMOR_DURABILITY_MULTIPLIER));
    }

    /**
     * Plasma equivalent; for example, boots get 13 × 592 = 7696.
     */
    private static Item.Properties plasmaArmorProperties(ArmorItem.Type type) {
        return primordialAlloyEquipmentProperties().durability(type.getDurability(PLASMA_ARMOR_DURABILITY_MULTIPLIER));
    }

    /**
     * Food component for the abyss plants: 1 nutrition and saturation of 1 × 0.10 × 2 = 0.2.
     * alwaysEdible lets them be eaten at full hunger.
     */
    private static FoodProperties abyssPlantFood() {
        return new FoodProperties.Builder()
                .nutrition(1)
                .saturationModifier(0.10F)
                .alwaysEdible()
                .build();
    }

    /**
     * Public, unlike the other helpers, so code outside this class can add the same line. Here it
     * serves both the primordial alloy and plasma tools.
     */
    public static void appendPrimordialAlloyUnbreakableTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("item.yetrealm.primordial_alloy.unbreakable").withStyle(ChatFormatting.AQUA));
    }

    /**
     * Meteorite pickaxe: 1 + 6 = 7 damage and 4 − 2.7 = 1.3 attack speed in the tooltip, plus 0.5
     * reach.
     */
    private static ItemAttributeModifiers createMeteoritePickaxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 6.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.7D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_pickaxe_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Meteorite axe: 15 damage, 1.1 attack speed and 0.5 reach.
     */
    private static ItemAttributeModifiers createMeteoriteAxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 14.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.9D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_axe_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Meteorite shovel: 7.5 damage, 1.1 attack speed and 0.5 reach.
     */
    private static ItemAttributeModifiers createMeteoriteShovelAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 6.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.9D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_shovel_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Meteorite hoe: 2 damage, and the positive 0.1 speed modifier gives 4.1 attack speed.
     */
    private static ItemAttributeModifiers createMeteoriteHoeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), 0.1D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "meteorite_hoe_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Ancient metal sword: 17 damage, 1.8 attack speed, a full block of extra reach (4.0 total)
     * and 0.25 crit chance, up from the meteorite sword's 0.15.
     */
    private static ItemAttributeModifiers createAncientMetalSwordAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 16.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.2D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_sword_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        // Same crit_chance lookup as the meteorite sword, with the same throw if the attribute is
        // missing.
        ResourceKey<Attribute> critChanceKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_chance")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critChanceKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_sword_crit"), 0.25D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Ancient metal pickaxe: 8 damage, 1.4 attack speed and 0.5 reach.
     */
    private static ItemAttributeModifiers createAncientMetalPickaxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 7.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.6D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_pickaxe_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Ancient metal axe: 20 damage and 1.2 attack speed.
     */
    private static ItemAttributeModifiers createAncientMetalAxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 19.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.8D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_axe_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Ancient metal shovel: 8.5 damage and 1.2 attack speed.
     */
    private static ItemAttributeModifiers createAncientMetalShovelAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 7.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.8D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_shovel_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Ancient metal hoe: 3 damage and 4.2 attack speed.
     */
    private static ItemAttributeModifiers createAncientMetalHoeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 2.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), 0.2D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_metal_hoe_reach"), 0.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Primordial alloy sword: 21 damage, 1.9 attack speed, 4.25 reach and 0.35 crit chance. It is
     * also the first factory in this file to add a life_steal modifier.
     */
    private static ItemAttributeModifiers createPrimordialAlloySwordAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 20.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.1D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_sword_reach"), 1.25D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        ResourceKey<Attribute> critChanceKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_chance")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critChanceKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_sword_crit"), 0.35D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        // life_steal is resolved the same way as crit_chance and throws the same way if it is
        // absent.
        ResourceKey<Attribute> lifeStealKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "life_steal")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(lifeStealKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_sword_life_steal"), 0.10D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Primordial alloy pickaxe: 9 damage, 1.5 attack speed and 3.75 reach.
     */
    private static ItemAttributeModifiers createPrimordialAlloyPickaxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 8.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_pickaxe_reach"), 0.75D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Primordial alloy axe: 25 damage and 1.3 attack speed.
     */
    private static ItemAttributeModifiers createPrimordialAlloyAxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 24.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.7D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_axe_reach"), 0.75D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Primordial alloy shovel: 9.5 damage and 1.3 attack speed.
     */
    private static ItemAttributeModifiers createPrimordialAlloyShovelAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 8.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.7D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_shovel_reach"), 0.75D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Primordial alloy hoe: 4 damage and 4.3 attack speed.
     */
    private static ItemAttributeModifiers createPrimordialAlloyHoeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 3.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), 0.3D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_alloy_hoe_reach"), 0.75D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Plasma sword: 25 damage, 2.0 attack speed, 4.5 reach, plus 0.45 crit chance, 0.25 crit
     * damage and 0.15 life steal. It is the only factory here that adds all three apothic
     * attributes.
     */
    private static ItemAttributeModifiers createPlasmaSwordAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 24.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_sword_reach"), 1.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        ResourceKey<Attribute> critChanceKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_chance")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critChanceKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_sword_crit"), 0.45D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        // The crit_damage key is built locally here, and built again in the plasma axe factory.
        ResourceKey<Attribute> critDamageKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_damage")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critDamageKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_sword_crit_damage"), 0.25D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        ResourceKey<Attribute> lifeStealKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "life_steal")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(lifeStealKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_sword_life_steal"), 0.15D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Plasma pickaxe: 11 damage, 1.6 attack speed and 4.0 reach.
     */
    private static ItemAttributeModifiers createPlasmaPickaxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 10.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.4D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_pickaxe_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Plasma axe: 30 damage and 1.4 attack speed, plus 0.75 crit damage but no crit chance.
     */
    private static ItemAttributeModifiers createPlasmaAxeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 29.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.6D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_axe_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        ResourceKey<Attribute> critDamageKey =
                ResourceKey.create(
                        Registries.ATTRIBUTE,
                        ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_damage")
                );
        builder.add(
                BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(critDamageKey),
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_axe_crit_damage"), 0.75D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Plasma shovel: 11.5 damage, 1.4 attack speed and 4.0 reach.
     */
    private static ItemAttributeModifiers createPlasmaShovelAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 10.5D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.6D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_shovel_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Plasma hoe: 5 damage, 4.4 attack speed and 4.0 reach.
     */
    private static ItemAttributeModifiers createPlasmaHoeAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 4.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ATTACK_SPEED,
                new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), 0.4D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        builder.add(
                Attributes.ENTITY_INTERACTION_RANGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "plasma_hoe_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND
        );
        return builder.build();
    }

    /**
     * Attaches ITEMS to the given bus. NeoForge expects the mod event bus here, before registry
     * events fire. Without this call none of the suppliers above run and every holder stays
     * unbound. Attaching the same register a second time throws.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
