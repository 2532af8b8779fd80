// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

/**
 * Vanilla blocks the mod names, under their vanilla ids, with their vanilla state properties, light, hardness and
 * (for water, lava, underwater plants and waterlogged states) fluid. The vanilla block classes themselves are not
 * part of the stand-in: these are plain blocks.
 */
public final class Blocks {
    private Blocks() {}

    private static Block register(String id, Properties properties, Fluid fluid, Property<?>... stateProperties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), VanillaBlock.make(properties, fluid, stateProperties));
    }

    public static final Block AIR = register("air", Properties.of().air().noCollission().replaceable(), null);
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> 5), null, BlockStateProperties.FACING, BlockStateProperties.WATERLOGGED);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Properties.of().strength(30.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block ANDESITE = register("andesite", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block ANVIL = register("anvil", Properties.of().strength(5.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING);
    /**
     * Minecraft's azalea breaks instantly; this stub gives it 1.5/6.0 strength.
     */
    public static final Block AZALEA = register("azalea", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE), null);
    public static final Block AZALEA_LEAVES = register("azalea_leaves", Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.GRASS), null, BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
    public static final Block AZURE_BLUET = register("azure_bluet", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block BARREL = register("barrel", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD).pushReaction(PushReaction.BLOCK), null, BlockStateProperties.FACING, BlockStateProperties.OPEN);
    public static final Block BARRIER = register("barrier", Properties.of().strength(-1.0F, 3600000.0F).sound(SoundType.STONE).pushReaction(PushReaction.BLOCK), null);
    public static final Block BASALT = register("basalt", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.AXIS);
    // The beacon keeps a block entity (its chosen effects), so it is a BeaconBlock.
    public static final Block BEACON = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("beacon"), new BeaconBlock(Properties.of().strength(3.0F, 3.0F).noOcclusion().sound(SoundType.STONE).pushReaction(PushReaction.BLOCK).lightLevel(s -> 15)));
    public static final Block BEDROCK = register("bedrock", Properties.of().strength(-1.0F, 3600000.0F).sound(SoundType.STONE).pushReaction(PushReaction.BLOCK), null);
    public static final Block BIRCH_LEAVES = register("birch_leaves", Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.GRASS), null, BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
    public static final Block BIRCH_LOG = register("birch_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block BLACKSTONE = register("blackstone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block BLACKSTONE_WALL = register("blackstone_wall", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL, BlockStateProperties.WATERLOGGED);
    public static final Block BLACK_CONCRETE = register("black_concrete", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block BLAST_FURNACE = register("blast_furnace", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT);
    public static final Block BLUE_ICE = register("blue_ice", Properties.of().strength(2.8F, 2.8F).sound(SoundType.GLASS), null);
    public static final Block BLUE_STAINED_GLASS = register("blue_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block BONE_BLOCK = register("bone_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.AXIS);
    public static final Block BOOKSHELF = register("bookshelf", Properties.of().strength(1.5F, 1.5F).sound(SoundType.WOOD), null);
    public static final Block BRAIN_CORAL = register("brain_coral", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block BRAIN_CORAL_FAN = register("brain_coral_fan", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block BRAIN_CORAL_WALL_FAN = register("brain_coral_wall_fan", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    public static final Block BREWING_STAND = register("brewing_stand", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> 1), null, BlockStateProperties.HAS_BOTTLE_0);
    public static final Block BROWN_CARPET = register("brown_carpet", Properties.of().strength(0.8F, 0.8F).noOcclusion().sound(SoundType.STONE), null);
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block BUBBLE_CORAL = register("bubble_coral", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block BUBBLE_CORAL_BLOCK = register("bubble_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block BUBBLE_CORAL_FAN = register("bubble_coral_fan", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block BUBBLE_CORAL_WALL_FAN = register("bubble_coral_wall_fan", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    /**
     * Minecraft's cactus has strength 0.4 and no tool requirement; this stub uses 1.5/6.0 and
     * requires the correct tool.
     */
    public static final Block CACTUS = register("cactus", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.AGE_15);
    public static final Block CAKE = register("cake", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.BITES);
    public static final Block CALCITE = register("calcite", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CAMPFIRE = register("campfire", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.WOOD).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 15 : 0), null, BlockStateProperties.LIT, BlockStateProperties.SIGNAL_FIRE, BlockStateProperties.WATERLOGGED, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD), null);
    public static final Block CAULDRON = register("cauldron", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CAVE_AIR = register("cave_air", Properties.of().air().noCollission().replaceable(), null);
    public static final Block CHAIN = register("chain", Properties.of().strength(5.0F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.AXIS, BlockStateProperties.WATERLOGGED);
    public static final Block CHEST = register("chest", Properties.of().strength(2.5F, 2.5F).noOcclusion().sound(SoundType.WOOD).pushReaction(PushReaction.BLOCK), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.CHEST_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD), null, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CLAY = register("clay", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block COAL_BLOCK = register("coal_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block COARSE_DIRT = register("coarse_dirt", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    /**
     * Minecraft's cobblestone has hardness 2.0; this stub uses 1.5.
     */
    public static final Block COBBLESTONE = register("cobblestone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL, BlockStateProperties.WATERLOGGED);
    public static final Block COBWEB = register("cobweb", Properties.of().strength(4.0F, 4.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block COCOA = register("cocoa", Properties.of().randomTicks().strength(0.2F, 3.0F).noOcclusion().sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.AGE_2);
    public static final Block COPPER_BLOCK = register("copper_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CRAFTING_TABLE = register("crafting_table", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD), null);
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).pushReaction(PushReaction.BLOCK).lightLevel(s -> 10), null);
    public static final Block CUT_COPPER = register("cut_copper", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CUT_SANDSTONE = register("cut_sandstone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block DANDELION = register("dandelion", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block DARK_OAK_LOG = register("dark_oak_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null);
    public static final Block DARK_PRISMARINE = register("dark_prismarine", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DEAD_BRAIN_CORAL_BLOCK = register("dead_brain_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block DEAD_BUBBLE_CORAL_BLOCK = register("dead_bubble_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block DEAD_BUSH = register("dead_bush", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null);
    public static final Block DEAD_FIRE_CORAL_BLOCK = register("dead_fire_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block DEAD_HORN_CORAL_BLOCK = register("dead_horn_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block DEAD_TUBE_CORAL_BLOCK = register("dead_tube_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block DEEPSLATE = register("deepslate", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DEEPSLATE_BRICK_SLAB = register("deepslate_brick_slab", Properties.of().strength(3.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block DEEPSLATE_BRICK_WALL = register("deepslate_brick_wall", Properties.of().strength(3.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL, BlockStateProperties.WATERLOGGED);
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", Properties.of().strength(3.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.STAIRS_SHAPE, BlockStateProperties.WATERLOGGED);
    public static final Block DIAMOND_BLOCK = register("diamond_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DIORITE = register("diorite", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DIRT = register("dirt", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block DRAGON_EGG = register("dragon_egg", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE).lightLevel(s -> 1), null);
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block EMERALD_BLOCK = register("emerald_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block ENCHANTING_TABLE = register("enchanting_table", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.WOOD).lightLevel(s -> 7), null);
    public static final Block END_ROD = register("end_rod", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> 14), null, BlockStateProperties.FACING);
    public static final Block END_STONE = register("end_stone", Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    /**
     * Minecraft's farmland has hardness 0.6, no tool requirement and a moisture state property.
     * This stub has 1.5 hardness, requires a tool and has no moisture property.
     */
    public static final Block FARMLAND = register("farmland", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block FERN = register("fern", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null);
    public static final Block FIRE = register("fire", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS).lightLevel(s -> 15), null, BlockStateProperties.AGE_15);
    public static final Block FIRE_CORAL = register("fire_coral", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block FIRE_CORAL_BLOCK = register("fire_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block FIRE_CORAL_FAN = register("fire_coral_fan", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block FIRE_CORAL_WALL_FAN = register("fire_coral_wall_fan", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    public static final Block FLETCHING_TABLE = register("fletching_table", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD), null);
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE), null);
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.GRASS), null, BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
    public static final Block FURNACE = register("furnace", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT);
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block GLOWSTONE = register("glowstone", Properties.of().strength(1.5F, 6.0F).sound(SoundType.GLASS).lightLevel(s -> 15), null);
    public static final Block GOLD_BLOCK = register("gold_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block GRANITE = register("granite", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    /**
     * Minecraft's grass block does not require the correct tool for drops; this stub sets that
     * flag.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Properties.of().strength(0.6F, 0.6F).requiresCorrectToolForDrops().sound(SoundType.GRASS), null, BlockStateProperties.SNOWY);
    public static final Block GRAVEL = register("gravel", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block GRAY_CARPET = register("gray_carpet", Properties.of().strength(0.8F, 0.8F).noOcclusion().sound(SoundType.STONE), null);
    public static final Block GRAY_TERRACOTTA = register("gray_terracotta", Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block GREEN_STAINED_GLASS = register("green_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block GRINDSTONE = register("grindstone", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.ATTACH_FACE, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block HANGING_ROOTS = register("hanging_roots", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null, BlockStateProperties.WATERLOGGED);
    public static final Block HAY_BLOCK = register("hay_block", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null, BlockStateProperties.AXIS);
    public static final Block HONEYCOMB_BLOCK = register("honeycomb_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block HORN_CORAL = register("horn_coral", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block HORN_CORAL_FAN = register("horn_coral_fan", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block HORN_CORAL_WALL_FAN = register("horn_coral_wall_fan", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    public static final Block ICE = register("ice", Properties.of().strength(0.5F, 0.5F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block IRON_BARS = register("iron_bars", Properties.of().strength(5.0F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST, BlockStateProperties.WATERLOGGED);
    public static final Block IRON_BLOCK = register("iron_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.GRASS), null, BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
    public static final Block JUNGLE_LOG = register("jungle_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block JUNGLE_WOOD = register("jungle_wood", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block KELP = register("kelp", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), Fluids.WATER, BlockStateProperties.AGE_25);
    public static final Block KELP_PLANT = register("kelp_plant", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), Fluids.WATER);
    public static final Block LADDER = register("ladder", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    public static final Block LANTERN = register("lantern", Properties.of().strength(3.5F, 3.5F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> 15), null, BlockStateProperties.HANGING, BlockStateProperties.WATERLOGGED);
    public static final Block LAPIS_BLOCK = register("lapis_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block LARGE_FERN = register("large_fern", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null, BlockStateProperties.DOUBLE_BLOCK_HALF);
    public static final Block LAVA = register("lava", Properties.of().noCollission().replaceable().liquid().strength(100.0F).noLootTable().lightLevel(s -> 15), Fluids.LAVA, BlockStateProperties.LEVEL);
    public static final Block LAVA_CAULDRON = register("lava_cauldron", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block LECTERN = register("lectern", Properties.of().strength(2.5F, 2.5F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.POWERED, BlockStateProperties.HAS_BOOK);
    public static final Block LIGHT_BLUE_BED = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("light_blue_bed"), new BedBlock(net.minecraft.world.item.DyeColor.LIGHT_BLUE, Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.WOOD)));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block LIGHT_GRAY_STAINED_GLASS = register("light_gray_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block LIGHT_GRAY_TERRACOTTA = register("light_gray_terracotta", Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool", Properties.of().strength(0.8F, 0.8F).sound(SoundType.STONE), null);
    /**
     * Minecraft's lily pad breaks instantly and needs no tool; this stub gives it 1.5/6.0 strength
     * and requires the correct tool.
     */
    public static final Block LILY_PAD = register("lily_pad", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block LIME_STAINED_GLASS = register("lime_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block LOOM = register("loom", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD), null);
    public static final Block MAGENTA_STAINED_GLASS = register("magenta_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block MAGMA_BLOCK = register("magma_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> 3), null);
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    /**
     * Minecraft's mossy cobblestone has strength 2.0/6.0 and requires the correct tool; this stub
     * uses 0.1 and drops without a tool.
     */
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Properties.of().strength(0.1F, 0.1F).sound(SoundType.STONE), null);
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", Properties.of().strength(0.1F, 0.1F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL, BlockStateProperties.WATERLOGGED);
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", Properties.of().strength(0.1F, 0.1F).sound(SoundType.STONE), null);
    public static final Block MOSS_BLOCK = register("moss_block", Properties.of().strength(0.1F, 0.1F).sound(SoundType.STONE), null);
    public static final Block MOSS_CARPET = register("moss_carpet", Properties.of().strength(0.1F, 0.1F).noOcclusion().sound(SoundType.STONE), null);
    public static final Block MUD = register("mud", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block NETHERITE_BLOCK = register("netherite_block", Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block NETHERRACK = register("netherrack", Properties.of().strength(0.4F, 0.4F).sound(SoundType.STONE), null);
    public static final Block NETHER_BRICKS = register("nether_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block OAK_LEAVES = register("oak_leaves", Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
    public static final Block OAK_LOG = register("oak_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", Properties.of().strength(2.0F, 3.0F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.POWERED);
    public static final Block OBSIDIAN = register("obsidian", Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).pushReaction(PushReaction.BLOCK), null);
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE).lightLevel(s -> 15), null);
    public static final Block ORANGE_STAINED_GLASS = register("orange_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block PACKED_ICE = register("packed_ice", Properties.of().strength(0.5F, 0.5F).sound(SoundType.GLASS), null);
    public static final Block PACKED_MUD = register("packed_mud", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE).lightLevel(s -> 15), null);
    public static final Block PINK_STAINED_GLASS = register("pink_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block POLISHED_BASALT = register("polished_basalt", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.AXIS);
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.STAIRS_SHAPE, BlockStateProperties.WATERLOGGED);
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block POLISHED_DEEPSLATE_WALL = register("polished_deepslate_wall", Properties.of().strength(3.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL, BlockStateProperties.WATERLOGGED);
    public static final Block POLISHED_DIORITE = register("polished_diorite", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block POPPY = register("poppy", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block POWDER_SNOW = register("powder_snow", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block PRISMARINE = register("prismarine", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block PURPUR_BLOCK = register("purpur_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block PURPUR_PILLAR = register("purpur_pillar", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.AXIS);
    public static final Block QUARTZ_BLOCK = register("quartz_block", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block QUARTZ_SLAB = register("quartz_slab", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block QUARTZ_STAIRS = register("quartz_stairs", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.STAIRS_SHAPE, BlockStateProperties.WATERLOGGED);
    public static final Block RAIL = register("rail", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block RAW_GOLD_BLOCK = register("raw_gold_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block REDSTONE_BLOCK = register("redstone_block", Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block RED_BED = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("red_bed"), new BedBlock(net.minecraft.world.item.DyeColor.RED, Properties.of().strength(0.2F, 0.2F).noOcclusion().sound(SoundType.WOOD)));
    public static final Block RED_CARPET = register("red_carpet", Properties.of().strength(0.8F, 0.8F).noOcclusion().sound(SoundType.STONE), null);
    public static final Block RED_MUSHROOM = register("red_mushroom", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS), null);
    public static final Block RED_SAND = register("red_sand", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block RED_SANDSTONE = register("red_sandstone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block RED_TERRACOTTA = register("red_terracotta", Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Properties.of().strength(55.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).pushReaction(PushReaction.BLOCK), null);
    public static final Block ROOTED_DIRT = register("rooted_dirt", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block SAND = register("sand", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block SCULK = register("sculk", Properties.of().strength(0.2F, 0.2F).sound(SoundType.STONE), null);
    public static final Block SCULK_CATALYST = register("sculk_catalyst", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE).lightLevel(s -> 6), null, BlockStateProperties.BLOOM);
    public static final Block SCULK_SENSOR = register("sculk_sensor", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE).lightLevel(s -> 1), null, BlockStateProperties.POWER, BlockStateProperties.WATERLOGGED);
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.SHRIEKING, BlockStateProperties.CAN_SUMMON, BlockStateProperties.WATERLOGGED);
    public static final Block SCULK_VEIN = register("sculk_vein", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null, BlockStateProperties.DOWN, BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.SOUTH, BlockStateProperties.WEST, BlockStateProperties.EAST, BlockStateProperties.WATERLOGGED);
    public static final Block SEAGRASS = register("seagrass", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), Fluids.WATER);
    public static final Block SEA_LANTERN = register("sea_lantern", Properties.of().strength(1.5F, 6.0F).sound(SoundType.GLASS).lightLevel(s -> 15), null);
    public static final Block SEA_PICKLE = register("sea_pickle", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE).lightLevel(s -> s.getValue(BlockStateProperties.WATERLOGGED) ? 3 + 3 * s.getValue(BlockStateProperties.PICKLES) : 0), null, BlockStateProperties.PICKLES, BlockStateProperties.WATERLOGGED);
    public static final Block SHORT_GRASS = register("short_grass", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null);
    public static final Block SHROOMLIGHT = register("shroomlight", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE).lightLevel(s -> 15), null);
    public static final Block SKELETON_SKULL = register("skeleton_skull", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.ROTATION_16, BlockStateProperties.POWERED);
    public static final Block SMITHING_TABLE = register("smithing_table", Properties.of().strength(2.5F, 2.5F).sound(SoundType.WOOD), null);
    public static final Block SMOKER = register("smoker", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 13 : 0), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT);
    public static final Block SMOOTH_BASALT = register("smooth_basalt", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block SMOOTH_STONE = register("smooth_stone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block SNOW = register("snow", Properties.of().strength(0.1F, 0.1F).replaceable().noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.LAYERS);
    public static final Block SNOW_BLOCK = register("snow_block", Properties.of().strength(0.2F, 0.2F).sound(SoundType.STONE), null);
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", Properties.of().strength(1.5F, 6.0F).noOcclusion().sound(SoundType.WOOD).lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 10 : 0), null, BlockStateProperties.LIT, BlockStateProperties.SIGNAL_FIRE, BlockStateProperties.WATERLOGGED, BlockStateProperties.HORIZONTAL_FACING);
    public static final Block SOUL_FIRE = register("soul_fire", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS).lightLevel(s -> 10), null);
    public static final Block SOUL_LANTERN = register("soul_lantern", Properties.of().strength(3.5F, 3.5F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE).lightLevel(s -> 10), null, BlockStateProperties.HANGING, BlockStateProperties.WATERLOGGED);
    public static final Block SOUL_SOIL = register("soul_soil", Properties.of().strength(0.5F, 0.5F).sound(SoundType.STONE), null);
    public static final Block SPAWNER = register("spawner", Properties.of().strength(5.0F, 5.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE).pushReaction(PushReaction.BLOCK), null);
    public static final Block SPRUCE_DOOR = register("spruce_door", Properties.of().strength(2.0F, 3.0F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.DOOR_HINGE, BlockStateProperties.POWERED, BlockStateProperties.DOUBLE_BLOCK_HALF);
    public static final Block SPRUCE_LOG = register("spruce_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null);
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate", Properties.of().strength(2.0F, 3.0F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.POWERED);
    public static final Block SPRUCE_SLAB = register("spruce_slab", Properties.of().strength(2.0F, 3.0F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", Properties.of().strength(2.0F, 3.0F).noOcclusion().sound(SoundType.WOOD), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.HALF, BlockStateProperties.STAIRS_SHAPE, BlockStateProperties.WATERLOGGED);
    public static final Block STONE = register("stone", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block STONE_BRICKS = register("stone_bricks", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block STRIPPED_JUNGLE_LOG = register("stripped_jungle_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block STRIPPED_JUNGLE_WOOD = register("stripped_jungle_wood", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null, BlockStateProperties.AXIS);
    public static final Block TALL_GRASS = register("tall_grass", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null, BlockStateProperties.DOUBLE_BLOCK_HALF);
    public static final Block TALL_SEAGRASS = register("tall_seagrass", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), Fluids.WATER, BlockStateProperties.DOUBLE_BLOCK_HALF);
    public static final Block TARGET = register("target", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null, BlockStateProperties.POWER);
    public static final Block TERRACOTTA = register("terracotta", Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block TINTED_GLASS = register("tinted_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block TNT = register("tnt", Properties.of().strength(0.0F, 0.0F).sound(SoundType.STONE), null, BlockStateProperties.UNSTABLE);
    public static final Block TORCH = register("torch", Properties.of().strength(0.0F, 0.0F).noCollission().sound(SoundType.GRASS).lightLevel(s -> 14), null);
    public static final Block TUBE_CORAL = register("tube_coral", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null);
    public static final Block TUBE_CORAL_FAN = register("tube_coral_fan", Properties.of().strength(0.0F, 0.0F).noOcclusion().sound(SoundType.STONE), null, BlockStateProperties.WATERLOGGED);
    public static final Block TUBE_CORAL_WALL_FAN = register("tube_coral_wall_fan", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE), null, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    public static final Block TUFF = register("tuff", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block VERDANT_FROGLIGHT = register("verdant_froglight", Properties.of().strength(1.5F, 6.0F).sound(SoundType.STONE).lightLevel(s -> 15), null);
    public static final Block VINE = register("vine", Properties.of().strength(0.0F, 0.0F).noCollission().replaceable().sound(SoundType.GRASS), null, BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    public static final Block VOID_AIR = register("void_air", Properties.of().air().noCollission().replaceable(), null);
    public static final Block WATER = register("water", Properties.of().noCollission().replaceable().liquid().strength(100.0F).noLootTable(), Fluids.WATER, BlockStateProperties.LEVEL);
    public static final Block WATER_CAULDRON = register("water_cauldron", Properties.of().strength(1.5F, 6.0F).noOcclusion().requiresCorrectToolForDrops().sound(SoundType.STONE), null, BlockStateProperties.LEVEL_CAULDRON);
    public static final Block WEATHERED_COPPER = register("weathered_copper", Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block WHITE_WOOL = register("white_wool", Properties.of().strength(0.8F, 0.8F).sound(SoundType.STONE), null);
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", Properties.of().strength(1.25F, 4.2F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block OAK_PLANKS = register("oak_planks", Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD), null);
    // the ores and the glass of the vanilla furnace recipes
    public static final Block COPPER_ORE = register("copper_ore", Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block DIAMOND_ORE = register("diamond_ore", Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block EMERALD_ORE = register("emerald_ore", Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block GOLD_ORE = register("gold_ore", Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block IRON_ORE = register("iron_ore", Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE), null);
    public static final Block GLASS = register("glass", Properties.of().strength(0.3F, 0.3F).noOcclusion().sound(SoundType.GLASS), null);

    /** A plain block with a fixed set of state properties and an optional fluid. */
    private static final class VanillaBlock extends Block implements EntityBlock {
        private static final ThreadLocal<Property<?>[]> PENDING = new ThreadLocal<>();
        private final Fluid fluid;

        private VanillaBlock(Properties properties, Fluid fluid) {
            super(properties);
            this.fluid = fluid;
            BlockState def = defaultBlockState();
            // Each property's default comes from withDefault, which differs from vanilla for some
            // blocks. Walls start with up false, where Minecraft's WallBlock defaults up to true.
            // Campfires start unlit, where Minecraft defaults lit to true. Sea pickles and coral
            // plants, fans and wall fans start dry, where Minecraft defaults waterlogged to true.
            // The amethyst cluster and end rod face north, where Minecraft defaults facing to up.
            for (Property<?> p : def.getProperties()) def = withDefault(def, p);
            registerDefaultState(def);
        }

        /** Vanilla-like defaults: false, lowest number (leaf distance 7), north, bottom/lower/foot halves, vertical axis. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static BlockState withDefault(BlockState s, Property p) {
            Object v;
            if (p == BlockStateProperties.DISTANCE) v = 7;
            else if (p.getValueClass() == Boolean.class) v = false;
            else if (p.getValueClass() == Integer.class) v = p.getPossibleValues().iterator().next();
            else if (p.getPossibleValues().contains(net.minecraft.core.Direction.NORTH)) v = net.minecraft.core.Direction.NORTH;
            else if (p.getPossibleValues().contains(net.minecraft.core.Direction.Axis.Y)) v = net.minecraft.core.Direction.Axis.Y;
            else if (p == BlockStateProperties.HALF) v = net.minecraft.world.level.block.state.properties.Half.BOTTOM;
            else if (p == BlockStateProperties.DOUBLE_BLOCK_HALF) v = net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER;
            else if (p == BlockStateProperties.SLAB_TYPE) v = net.minecraft.world.level.block.state.properties.SlabType.BOTTOM;
            else if (p == BlockStateProperties.BED_PART) v = net.minecraft.world.level.block.state.properties.BedPart.FOOT;
            else if (p == BlockStateProperties.ATTACH_FACE) v = net.minecraft.world.level.block.state.properties.AttachFace.WALL;
            else v = p.getPossibleValues().iterator().next();
            return s.setValue(p, (Comparable) v);
        }

        static Block make(Properties properties, Fluid fluid, Property<?>[] stateProperties) {
            PENDING.set(stateProperties);
            try { return new VanillaBlock(properties, fluid); } finally { PENDING.remove(); }
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            Property<?>[] p = PENDING.get();
            if (p != null && p.length > 0) builder.add(p);
        }
        /** Chests, barrels, spawners and beacons hold their vanilla block entity. */
        @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, BlockState state) {
            // Every block in this stub implements EntityBlock; in Minecraft only blocks with a
            // block entity do. Blocks with no vanilla block entity type get null here.
            net.minecraft.world.level.block.entity.BlockEntityType<?> type = net.minecraft.world.level.block.entity.BlockEntityType.vanillaTypeFor(this);
            return type == null ? null : type.create(pos, state);
        }
        /** A spawner's block entity ticks on the server. */
        @Override public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
                net.minecraft.world.level.Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
            // This stub gives no ticker on the client. Minecraft's spawner ticks on both sides,
            // using clientTick on the client, so spawner client-side effects do not run here.
            if (level.isClientSide() || type != net.minecraft.world.level.block.entity.BlockEntityType.MOB_SPAWNER) return null;
            return (l, pos, s, be) -> net.minecraft.world.level.block.entity.SpawnerBlockEntity.serverTick(l, pos, s, (net.minecraft.world.level.block.entity.SpawnerBlockEntity) be);
        }
        /**
         * Lava placed beside or under water hardens: a source into obsidian, flowing lava into cobblestone. NeoForge's
         * FluidPlaceBlockEvent may change the block or cancel the hardening.
         */
        @Override protected void onPlace(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState oldState, boolean isMoving) {
            // This stub hardens lava only when the lava block is placed. Minecraft also checks
            // when a neighbour changes. It also turns lava over soul soil beside blue ice into
            // basalt and plays the fizz effect, and neither happens here. When nothing hardens,
            // Minecraft schedules a fluid tick so the liquid spreads; this stub schedules none, so
            // placed water and lava never flow.
            if (fluid != Fluids.LAVA || level.isClientSide()) return;
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                if (d == net.minecraft.core.Direction.DOWN || !level.getFluidState(pos.relative(d)).is(net.minecraft.tags.FluidTags.WATER)) continue;
                BlockState hardened = (state.getValue(BlockStateProperties.LEVEL) == 0 ? OBSIDIAN : COBBLESTONE).defaultBlockState();
                var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.FluidPlaceBlockEvent(level, pos, pos, hardened));
                if (!event.isCanceled()) level.setBlockAndUpdate(pos, event.getNewState());
                return;
            }
        }
        @Override protected FluidState getFluidState(BlockState state) {
            // For water and lava this always gives the default fluid state and ignores the level
            // property. Minecraft's liquid block maps level 0 to a source, 1 to 7 to flowing fluid
            // of decreasing amount, and 8 or more to falling fluid. Here a flowing block still
            // reads as fluid with its default amount.
            if (fluid != null) return fluid.defaultFluidState();
            if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) return Fluids.WATER.defaultFluidState();
            return super.getFluidState(state);
        }
    }
}
