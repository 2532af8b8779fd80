/*
 * Holds the mod's block register and declares each of its blocks as a factory. NeoForge runs these
 * factories only during block registration, after register(eventBus) has attached the register to
 * the mod event bus. Most entries copy a vanilla block's full property set through ofFullCopy,
 * then override hardness and blast resistance, sound, map colour, light level and the correct-tool
 * requirement for drops. Small plant-like entries start from empty properties and add no
 * collision, instant breaking and destruction by pistons. Some entries pass only a constructor
 * reference, leaving every property to their own class.
 */
package net.solvolin.yetrealm.block.ModBlocks;

import net.solvolin.yetrealm.block.custom.AbyssCrystalClusterBlock;
import net.solvolin.yetrealm.block.custom.AbyssLanternFrondBlock;
import net.solvolin.yetrealm.block.custom.AbyssTendrilBlock;
import net.solvolin.yetrealm.block.custom.AbyssTendrilBloomBlock;
import net.solvolin.yetrealm.block.custom.AncientMetalOreBlock;
import net.solvolin.yetrealm.block.custom.AncientPortalBlock;
import net.solvolin.yetrealm.block.custom.AncientRockBlock;
import net.solvolin.yetrealm.block.custom.AncientTreeFruitBlock;
import net.solvolin.yetrealm.block.custom.AstralBeaconBlock;
import net.solvolin.yetrealm.block.custom.AstralPortalBlock;
import net.solvolin.yetrealm.block.custom.CosmicCubeBlock;
import net.solvolin.yetrealm.block.custom.LuckyCloverBlock;
import net.solvolin.yetrealm.block.custom.MeteoriteOreBlock;
import net.solvolin.yetrealm.block.custom.MiningTntBlock;
import net.solvolin.yetrealm.block.custom.QueenIceCrystalBlock;
import net.solvolin.yetrealm.block.custom.StargazerObservationCoreBlock;
import net.solvolin.yetrealm.block.custom.TideblessingAnemoneBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every field is a DeferredBlock, so the Block behind it exists only after registration; read it
 * through get() rather than at class load.
 */
public class ModBlocks {
    /**
     * Block register for the "yetrealm" namespace; each block's registry id is the string passed
     * to register below.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("yetrealm");

    /**
     * Empty base properties plus noCollission, instabreak and PushReaction.DESTROY give a
     * walk-through plant that breaks at once and is destroyed rather than moved by pistons.
     * OffsetType.XZ shifts its model sideways by an amount derived from its position.
     */
    public static final DeferredBlock<Block> LUCKY_CLOVER = BLOCKS.register("lucky_clover",
            () -> new LuckyCloverBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission()
                    .instabreak()
                    .sound(SoundType.GRASS)
                    .offsetType(BlockBehaviour.OffsetType.XZ)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Copies every TNT property, so hardness and sound follow vanilla TNT; only the map colour is
     * changed.
     */
    public static final DeferredBlock<Block> MINING_TNT = BLOCKS.register("mining_tnt",
            () -> new MiningTntBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.TNT)
                    .mapColor(MapColor.COLOR_ORANGE)));

    /**
     * strength takes destroy time and then explosion resistance: 100 to mine and 2400 against
     * blasts. That is twice the 50/1200 used by the meteorite block and ancient rock.
     */
    public static final DeferredBlock<Block> METEORITE_ORE = BLOCKS.register("meteorite_ore",
            () -> new MeteoriteOreBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.ANCIENT_DEBRIS)
                    .strength(100.0F, 2400.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()));

    /**
     * The netherite-block copy is overridden with its own strength and map colour, so only the
     * remaining copied properties come from netherite.
     */
    public static final DeferredBlock<Block> METEORITE_BLOCK = BLOCKS.register("meteorite_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)
                    .strength(50.0F, 1200.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .mapColor(MapColor.COLOR_RED)
                    .requiresCorrectToolForDrops()));
    /**
     * Plain AncientRockBlock on obsidian's property base; the same class is reused for abyss stone
     * with far higher numbers.
     */
    public static final DeferredBlock<Block> ANCIENT_ROCK = BLOCKS.register("ancient_rock",
            () -> new AncientRockBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                    .strength(50.0F, 1200.0F)
                    .sound(SoundType.DEEPSLATE)
                    .mapColor(MapColor.DEEPSLATE)
                    .requiresCorrectToolForDrops()));
    // 世界树：原木、去皮原木、木头、去皮木头和树叶。
    public static final DeferredBlock<Block> WORLDROOT_LOG = BLOCKS.register("worldroot_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_LOG)
                    .strength(2.4F).sound(SoundType.WOOD)));
    /**
     * Stripped variants use strength 2.2, against 2.4 for the unstripped log and wood. The
     * single-argument strength sets both destroy time and explosion resistance to that one number.
     */
    public static final DeferredBlock<Block> STRIPPED_WORLDROOT_LOG = BLOCKS.register("stripped_worldroot_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_JUNGLE_LOG)
                    .strength(2.2F).sound(SoundType.WOOD)));
    public static final DeferredBlock<Block> WORLDROOT_WOOD = BLOCKS.register("worldroot_wood",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.JUNGLE_WOOD)
                    .strength(2.4F).sound(SoundType.WOOD)));
    public static final DeferredBlock<Block> STRIPPED_WORLDROOT_WOOD = BLOCKS.register("stripped_worldroot_wood",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STRIPPED_JUNGLE_WOOD)
                    .strength(2.2F).sound(SoundType.WOOD)));
    /**
     * Starts from azalea leaves, then overrides strength to 0.2 for both hardness and resistance,
     * plus the sound and a plant map colour.
     */
    public static final DeferredBlock<Block> WORLDROOT_LEAVES = BLOCKS.register("worldroot_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.AZALEA_LEAVES)
                    .strength(0.2F).sound(SoundType.AZALEA_LEAVES).mapColor(MapColor.PLANT)));
    /**
     * 古树果实 —— 以可可豆的属性为基础，无碰撞、可瞬间破坏。
     */
    public static final DeferredBlock<Block> ANCIENT_TREE_FRUIT = BLOCKS.register("ancient_tree_fruit",
            () -> new AncientTreeFruitBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.COCOA)
                    .mapColor(MapColor.COLOR_ORANGE).noCollission().instabreak().sound(SoundType.WOOD)
                    .noOcclusion().pushReaction(PushReaction.DESTROY)));

    /**
     * Reuses AncientRockBlock with ten times ancient rock's destroy time (500 against 50) and five
     * times its explosion resistance (6000 against 1200).
     */
    public static final DeferredBlock<Block> ABYSS_STONE = BLOCKS.register("abyss_stone",
            () -> new AncientRockBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                    .strength(500.0F, 6000.0F)
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()));
    /**
     * The light function ignores its state argument, so every state emits light 12. noOcclusion
     * stops the block from hiding the faces of neighbouring blocks.
     */
    public static final DeferredBlock<Block> ABYSS_LANTERN_FROND = BLOCKS.register("abyss_lantern_frond",
            () -> new AbyssLanternFrondBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WATER).noCollission().instabreak().sound(SoundType.GRASS)
                    .offsetType(BlockBehaviour.OffsetType.XZ).noOcclusion()
                    .lightLevel(state -> 12).pushReaction(PushReaction.DESTROY)));
    /**
     * Same plant setup as the lantern frond but with no light level, so it gives off no light of
     * its own.
     */
    public static final DeferredBlock<Block> TIDEBLESSING_ANEMONE = BLOCKS.register("tideblessing_anemone",
            () -> new TideblessingAnemoneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WATER).noCollission().instabreak().sound(SoundType.GRASS)
                    .offsetType(BlockBehaviour.OffsetType.XZ).noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * Constant light 3, the dimmest of the glowing entries here; the bloom variant below uses 10.
     */
    public static final DeferredBlock<Block> ABYSS_TENDRIL = BLOCKS.register("abyss_tendril",
            () -> new AbyssTendrilBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WATER).noCollission().instabreak().sound(SoundType.GLOW_LICHEN)
                    .noOcclusion().lightLevel(state -> 3)
                    .pushReaction(PushReaction.DESTROY)));
    // 盛放期触手：比普通触手更亮，使用紫水晶簇音效。
    public static final DeferredBlock<Block> ABYSS_TENDRIL_BLOOM = BLOCKS.register("abyss_tendril_bloom",
            () -> new AbyssTendrilBloomBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WATER).noCollission().instabreak().sound(SoundType.AMETHYST_CLUSTER)
                    .noOcclusion().lightLevel(state -> 10)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * Obsidian base with strength 50/1200, matching ancient rock, so with the same tool both take
     * equal time to mine.
     */
    public static final DeferredBlock<Block> ANCIENT_METAL_ORE = BLOCKS.register("ancient_metal_ore",
            () -> new AncientMetalOreBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                    .strength(50.0F, 1200.0F)
                    .sound(SoundType.DEEPSLATE)
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()));
    /**
     * Far softer than ancient metal ore: strength 8/12 against the ore's 50/1200.
     */
    public static final DeferredBlock<Block> ANCIENT_METAL_BLOCK = BLOCKS.register("ancient_metal_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.COPPER_BLOCK)
                    .strength(8.0F, 12.0F)
                    .sound(SoundType.COPPER)
                    .mapColor(MapColor.COLOR_ORANGE)
                    .requiresCorrectToolForDrops()));
    /**
     * Only a constructor reference is passed, so no Properties are built here and the block's
     * hardness, sound and light are decided in its own class. The same holds for the next three
     * entries and the cosmic cube.
     */
    public static final DeferredBlock<Block> ANCIENT_PORTAL = BLOCKS.register("ancient_portal",
            AncientPortalBlock::new);
    public static final DeferredBlock<Block> ASTRAL_PORTAL = BLOCKS.register("astral_portal",
            AstralPortalBlock::new);
    public static final DeferredBlock<Block> ASTRAL_BEACON = BLOCKS.register("astral_beacon",
            AstralBeaconBlock::new);
    public static final DeferredBlock<Block> STARGAZER_OBSERVATION_CORE = BLOCKS.register("stargazer_observation_core",
            StargazerObservationCoreBlock::new);
    /**
     * The two leading floats go straight to AbyssCrystalClusterBlock's constructor. The copied
     * amethyst-cluster properties are overridden to a destroy time of 250 but an explosion
     * resistance of only 6, low next to its hardness.
     */
    public static final DeferredBlock<Block> ABYSS_CRYSTAL_CLUSTER = BLOCKS.register("abyss_crystal_cluster",
            () -> new AbyssCrystalClusterBlock(7.0F, 3.0F,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_CLUSTER)
                    .strength(250.0F, 6.0F)
                    .sound(SoundType.AMETHYST_CLUSTER)
                    .mapColor(MapColor.COLOR_CYAN)
                    .lightLevel(state -> 10)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    // 皇后冰晶：亮度随 LEVEL 升高（4 + 等级 × 2）。
    public static final DeferredBlock<Block> QUEEN_ICE_CRYSTAL = BLOCKS.register("queen_ice_crystal",
            () -> new QueenIceCrystalBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.PACKED_ICE)
                    .strength(50.0F, 1200.0F)
                    .sound(SoundType.GLASS)
                    .mapColor(MapColor.ICE)
                    .lightLevel(state -> 4 + state.getValue(QueenIceCrystalBlock.LEVEL) * 2)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    /**
     * Plasma and the plasma block share the glowstone base, sound, colour and full light 15; the
     * block form only raises strength from 6/9 to 8/12.
     */
    public static final DeferredBlock<Block> PLASMA = BLOCKS.register("plasma",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.GLOWSTONE)
                    .strength(6.0F, 9.0F)
                    .sound(SoundType.AMETHYST_CLUSTER)
                    .mapColor(MapColor.COLOR_ORANGE)
                    .lightLevel(state -> 15)
                    .requiresCorrectToolForDrops()));
    /**
     * Strength 100/2400, the same pair as meteorite ore, on top of the netherite block's copied
     * properties.
     */
    public static final DeferredBlock<Block> PRIMORDIAL_ALLOY_BLOCK = BLOCKS.register("primordial_alloy_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)
                    .strength(100.0F, 2400.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()));
    public static final DeferredBlock<Block> PLASMA_BLOCK = BLOCKS.register("plasma_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.GLOWSTONE)
                    .strength(8.0F, 12.0F)
                    .sound(SoundType.AMETHYST_CLUSTER)
                    .mapColor(MapColor.COLOR_ORANGE)
                    .lightLevel(state -> 15)
                    .requiresCorrectToolForDrops()));
    /**
     * Another constructor reference, so all of this block's properties come from CosmicCubeBlock
     * itself.
     */
    public static final DeferredBlock<Block> COSMIC_CUBE = BLOCKS.register("cosmic_cube",
            CosmicCubeBlock::new);

    /**
     * Hooks the block register to the mod event bus; until this runs, none of the DeferredBlock
     * fields above resolves.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
