package net.solvolin.yetrealm.worldgen;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class AncientTerrainDamage {
    /**
     * Each picker compares one roll against ascending cumulative thresholds. The first matching
     * threshold wins, and a block's chance is the gap to the previous threshold. Here nextFloat is
     * in [0, 1), so dusk nest gives grass 48%, moss 24%, coarse dirt 16% and rooted dirt 12%.
     * Raising one threshold takes share from the next block only, and thresholds must stay
     * ascending or later branches become unreachable.
     */
    public static BlockState chooseSkyIslandSurface(RandomSource random, boolean duskNest) {
        if (duskNest) {
            float roll = random.nextFloat();
            if (roll < 0.48F) return Blocks.GRASS_BLOCK.defaultBlockState();
            if (roll < 0.72F) return Blocks.MOSS_BLOCK.defaultBlockState();
            if (roll < 0.88F) return Blocks.COARSE_DIRT.defaultBlockState();
            return Blocks.ROOTED_DIRT.defaultBlockState();
        }

        float roll = random.nextFloat();
        if (roll < 0.58F) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (roll < 0.78F) return Blocks.DIRT.defaultBlockState();
        if (roll < 0.90F) return Blocks.MOSS_BLOCK.defaultBlockState();
        return Blocks.COARSE_DIRT.defaultBlockState();
    }

    public static BlockState chooseRuinBlock(RandomSource random) {
        // A null biome always selects the default ruin palette.
        return chooseRuinBlock(random, null);
    }

    public static BlockState chooseRuinBlock(RandomSource random, Holder<Biome> biome) {
        // A null biome skips the gloom palette. Both branches draw exactly one float from random,
        // so callers see the same RNG consumption either way.
        if (biome != null && isGloomBiome(biome)) return chooseGloomRuinBlock(random);
        float roll = random.nextFloat();
        // Odds are stone bricks 22%, cracked 18%, mossy 16%, cobblestone 16%, and the two
        // blackstone bricks 14% each.
        if (roll < 0.22F) return Blocks.STONE_BRICKS.defaultBlockState();
        if (roll < 0.40F) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (roll < 0.56F) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (roll < 0.72F) return Blocks.COBBLESTONE.defaultBlockState();
        if (roll < 0.86F) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Every block returned here is also listed in isAquaticDecoration, so placed relics are
     * recognised as decoration afterwards.
     */
    public static BlockState chooseUnderwaterRelic(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.16F) return Blocks.BONE_BLOCK.defaultBlockState();
        if (roll < 0.30F) return Blocks.DEAD_TUBE_CORAL_BLOCK.defaultBlockState();
        if (roll < 0.44F) return Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState();
        if (roll < 0.58F) return Blocks.DEAD_BUBBLE_CORAL_BLOCK.defaultBlockState();
        if (roll < 0.72F) return Blocks.DEAD_FIRE_CORAL_BLOCK.defaultBlockState();
        if (roll < 0.86F) return Blocks.DEAD_HORN_CORAL_BLOCK.defaultBlockState();
        return Blocks.MAGMA_BLOCK.defaultBlockState();
    }

    public static BlockState chooseAbyssDecoration(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.28F) return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        if (roll < 0.50F) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 0.68F) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.82F) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.92F) return Blocks.BONE_BLOCK.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    public static BlockState chooseGloomSurface(RandomSource random) {
        double roll = random.nextDouble();
        if (roll < 0.22D) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.40D) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.56D) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (roll < 0.70D) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.82D) return Blocks.DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.92D) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.97D) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.SCULK.defaultBlockState();
    }

    public static BlockState chooseGloomStone(RandomSource random) {
        double roll = random.nextDouble();
        if (roll < 0.16D) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.30D) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.44D) return Blocks.DEEPSLATE.defaultBlockState();
        if (roll < 0.56D) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (roll < 0.68D) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.80D) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.90D) return Blocks.DEEPSLATE_TILES.defaultBlockState();
        if (roll < 0.96D) return Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
        return Blocks.SCULK.defaultBlockState();
    }

    public static BlockState chooseGloomRuinBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.26F) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (roll < 0.48F) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (roll < 0.66F) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.82F) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 0.92F) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        return Blocks.BONE_BLOCK.defaultBlockState();
    }

    /**
     * Unlike the RandomSource pickers, this choice depends only on x and z. The band thresholds
     * 0.44, 0.10, -0.24 and -0.58 match choosePetrifiedStone, so change both together to keep
     * surface and stone layers in the same bands.
     */
    public static BlockState choosePetrifiedSurface(int x, int z) {
        double petrifiedBand = petrifiedSurfaceBand(x, z);
        double petrified = petrifiedField(x, z);
        double petrifiedGroup = petrifiedPatchField(x, z);
        // The salt 18439 differs from the one in choosePetrifiedStone (18491), so the surface and
        // stone rolls come from separate hash calls.
        double roll = hash01(x, z, 18439L);
        if (petrifiedBand > 0.44D) {
            // Calcite needs all three conditions, so it appears only as sparse flecks inside the
            // brightest band.
            if (petrifiedGroup > 0.38D && petrified > 0.12D && roll > 0.93D) return Blocks.CALCITE.defaultBlockState();
            return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        }
        if (petrifiedBand > 0.10D) {
            return roll > 0.84D && petrifiedGroup > 0.22D
                    ? Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState()
                    : Blocks.GRAY_TERRACOTTA.defaultBlockState();
        }
        if (petrifiedBand > -0.24D) {
            return roll > 0.74D && petrifiedGroup > 0.08D
                    ? Blocks.GRAY_TERRACOTTA.defaultBlockState()
                    : Blocks.TUFF.defaultBlockState();
        }
        if (petrifiedBand > -0.58D) {
            return roll > 0.86D && petrified < -0.12D ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState();
        }
        return roll > 0.82D ? Blocks.BASALT.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    public static BlockState choosePetrifiedStone(int x, int z) {
        double petrifiedBand = petrifiedSurfaceBand(x, z);
        double petrifiedGroup = petrifiedPatchField(x, z);
        double roll = hash01(x, z, 18491L);
        if (petrifiedBand > 0.44D) {
            if (petrifiedGroup > 0.46D && roll > 0.95D) return Blocks.CALCITE.defaultBlockState();
            return roll > 0.48D ? Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState() : Blocks.GRAY_TERRACOTTA.defaultBlockState();
        }
        if (petrifiedBand > 0.10D) {
            return roll > 0.58D ? Blocks.GRAY_TERRACOTTA.defaultBlockState() : Blocks.TUFF.defaultBlockState();
        }
        if (petrifiedBand > -0.24D) {
            return roll > 0.56D ? Blocks.TUFF.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        if (petrifiedBand > -0.58D) {
            return roll > 0.74D ? Blocks.GRAY_TERRACOTTA.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        return roll > 0.76D ? Blocks.BASALT.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    /**
     * Returns true for band ≤ 0.08, which covers the three lowest bands of choosePetrifiedSurface.
     * Band values in (0.08, 0.10] still fall in the tuff branch there but return false here.
     */
    public static boolean isPetrifiedTransitionOrDark(int x, int z) {
        return petrifiedSurfaceBand(x, z) <= 0.08D;
    }

    public static BlockState choosePetrifiedStone(RandomSource random) {
        double roll = random.nextDouble();
        if (roll < 0.24D) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.44D) return Blocks.CALCITE.defaultBlockState();
        if (roll < 0.64D) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        if (roll < 0.84D) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.BASALT.defaultBlockState();
    }

    public static BlockState choosePetrifiedWood(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.34F) return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        if (roll < 0.62F) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.82F) return Blocks.POLISHED_BASALT.defaultBlockState();
        return Blocks.BONE_BLOCK.defaultBlockState();
    }

    /**
     * Exactly one float is drawn whichever blizzard branch runs. Above 0.40, blue ice takes 42%,
     * packed 34% and ice 24%. Otherwise ice 24%, packed 40%, snow 24% and blue 12%.
     */
    public static BlockState chooseFrozenRidgeBlock(int x, int z, RandomSource random) {
        double blizzard = blizzardField(x, z);
        float roll = random.nextFloat();
        if (blizzard > 0.40D) {
            if (roll < 0.42F) return Blocks.BLUE_ICE.defaultBlockState();
            if (roll < 0.76F) return Blocks.PACKED_ICE.defaultBlockState();
            return Blocks.ICE.defaultBlockState();
        }
        if (roll < 0.24F) return Blocks.ICE.defaultBlockState();
        if (roll < 0.64F) return Blocks.PACKED_ICE.defaultBlockState();
        if (roll < 0.88F) return Blocks.SNOW_BLOCK.defaultBlockState();
        return Blocks.BLUE_ICE.defaultBlockState();
    }

    public static BlockState chooseBlizzardCurtainBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.46F) return Blocks.PACKED_ICE.defaultBlockState();
        if (roll < 0.74F) return Blocks.BLUE_ICE.defaultBlockState();
        if (roll < 0.92F) return Blocks.SNOW_BLOCK.defaultBlockState();
        return Blocks.ICE.defaultBlockState();
    }

    public static BlockState chooseScorchedSurface(RandomSource random) {
        double roll = random.nextDouble();
        if (roll < 0.26D) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.46D) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.66D) return Blocks.DEEPSLATE.defaultBlockState();
        if (roll < 0.84D) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        if (roll < 0.92D) return Blocks.TUFF.defaultBlockState();
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * Biome checks run gloom, then frozen, then petrified, then the default. A biome passing more
     * than one check gets the first matching palette.
     */
    public static BlockState chooseMegaFissureFloor(Holder<Biome> biome, int x, int z) {
        double noise = hash01(x, z, 48701L);
        if (isGloomBiome(biome)) {
            double gloom = gloomField(x, z);
            if (gloom > 0.42D && noise > 0.86D) return Blocks.SCULK.defaultBlockState();
            if (noise > 0.62D) return Blocks.BLACKSTONE.defaultBlockState();
            if (noise > 0.34D) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            return Blocks.DEEPSLATE_TILES.defaultBlockState();
        }
        if (isFrozenClimateBiome(biome)) {
            double blizzard = blizzardField(x, z);
            if (blizzard > 0.30D && noise > 0.68D) return Blocks.BLUE_ICE.defaultBlockState();
            if (noise > 0.42D) return Blocks.PACKED_ICE.defaultBlockState();
            return Blocks.ICE.defaultBlockState();
        }
        if (isPetrifiedBiome(biome)) {
            double petrified = petrifiedField(x, z);
            if (petrified > 0.24D && noise > 0.76D) return Blocks.CALCITE.defaultBlockState();
            if (noise > 0.58D) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
            if (noise > 0.26D) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
            // Within the lowest noise range (≤ 0.26), only noise < 0.08 gives bone. The rest, 0.08
            // to 0.26, gives ancient rock.
            return noise < 0.08D ? Blocks.BONE_BLOCK.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        double scorch = scorch(x, z);
        double war = warField(x, z);
        // Magma is tested before blackstone, so where scorch > 0.44 and noise > 0.90 it wins even
        // if war > 0.18.
        if (scorch > 0.44D && noise > 0.90D) return Blocks.MAGMA_BLOCK.defaultBlockState();
        if (war > 0.18D && noise > 0.60D) return Blocks.BLACKSTONE.defaultBlockState();
        if (scorch > 0.12D && noise > 0.32D) return Blocks.BASALT.defaultBlockState();
        return noise > 0.18D ? Blocks.TUFF.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    public static BlockState chooseMegaFissureWall(Holder<Biome> biome, int x, int y, int z) {
        // Mixing y into both hash inputs makes wall blocks vary up the wall, but columns can
        // repeat: (x, y, z) and (x - 3, y + 1, z + 5) hash the same pair. For example, (0, 0, 0)
        // and (-3, 1, 5) both hash (0, 0) and get the same block.
        double noise = hash01(x + y * 3, z - y * 5, 48739L);
        if (isGloomBiome(biome)) {
            if (noise > 0.88D) return Blocks.SCULK.defaultBlockState();
            if (noise > 0.70D) return Blocks.DEEPSLATE_TILES.defaultBlockState();
            if (noise > 0.44D) return Blocks.BLACKSTONE.defaultBlockState();
            return Blocks.BASALT.defaultBlockState();
        }
        if (isFrozenClimateBiome(biome)) {
            if (noise > 0.72D) return Blocks.BLUE_ICE.defaultBlockState();
            if (noise > 0.36D) return Blocks.PACKED_ICE.defaultBlockState();
            return Blocks.ICE.defaultBlockState();
        }
        if (isPetrifiedBiome(biome)) {
            if (noise > 0.82D) return Blocks.BONE_BLOCK.defaultBlockState();
            if (noise > 0.62D) return Blocks.CALCITE.defaultBlockState();
            if (noise > 0.38D) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
            return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        }
        if (noise > 0.70D) return Blocks.BLACKSTONE.defaultBlockState();
        if (noise > 0.40D) return Blocks.BASALT.defaultBlockState();
        if (noise > 0.18D) return Blocks.TUFF.defaultBlockState();
        return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    public static BlockState chooseMegaFissureRubble(Holder<Biome> biome, int x, int z) {
        double noise = hash01(x, z, 48773L);
        if (isGloomBiome(biome)) {
            if (noise > 0.84D) return Blocks.BONE_BLOCK.defaultBlockState();
            if (noise > 0.58D) return Blocks.BLACKSTONE_WALL.defaultBlockState();
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (isFrozenClimateBiome(biome)) {
            if (noise > 0.64D) return Blocks.PACKED_ICE.defaultBlockState();
            return Blocks.BLUE_ICE.defaultBlockState();
        }
        if (isPetrifiedBiome(biome)) {
            if (noise > 0.78D) return Blocks.BONE_BLOCK.defaultBlockState();
            if (noise > 0.48D) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
            return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        }
        if (noise > 0.82D) return Blocks.BONE_BLOCK.defaultBlockState();
        if (noise > 0.52D) return Blocks.BLACKSTONE_WALL.defaultBlockState();
        return Blocks.BASALT.defaultBlockState();
    }

    public static boolean shouldPlaceSculkPocket(int x, int z) {
        double gloom = gloomField(x, z);
        // The arithmetic shifts group columns into 4x4 cells, so the pocket roll is shared across
        // a cell. Shifting floors negative values, so x from -4 to -1 all map to -1. Gloom is
        // still read per column, so pocket edges follow the gloom field.
        double pocket = hash01(x >> 2, z >> 2, 7013L);
        return gloom > 0.44D && pocket > 0.78D;
    }

    public static BlockState maybeRelic(RandomSource random) {
        // Even 50/50 split between bone and iron.
        return random.nextFloat() < 0.5F ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.IRON_BLOCK.defaultBlockState();
    }

    /**
     * Rejects any state with a fluid, including waterlogged blocks, as well as air, bedrock and
     * barrier.
     */
    public static boolean canReplaceTop(BlockState state) {
        if (state.isAir()) return false;
        if (!state.getFluidState().isEmpty()) return false;
        Block block = state.getBlock();
        return block != Blocks.BEDROCK
                && block != Blocks.BARRIER;
    }

    public static boolean isAquaticPlant(BlockState state) {
        return state.is(Blocks.KELP)
                || state.is(Blocks.KELP_PLANT)
                || state.is(Blocks.SEAGRASS)
                || state.is(Blocks.TALL_SEAGRASS)
                || state.is(Blocks.SEA_PICKLE)
                || state.is(Blocks.TUBE_CORAL)
                || state.is(Blocks.BRAIN_CORAL)
                || state.is(Blocks.BUBBLE_CORAL)
                || state.is(Blocks.FIRE_CORAL)
                || state.is(Blocks.HORN_CORAL)
                || state.is(Blocks.TUBE_CORAL_FAN)
                || state.is(Blocks.BRAIN_CORAL_FAN)
                || state.is(Blocks.BUBBLE_CORAL_FAN)
                || state.is(Blocks.FIRE_CORAL_FAN)
                || state.is(Blocks.HORN_CORAL_FAN)
                || state.is(Blocks.TUBE_CORAL_WALL_FAN)
                || state.is(Blocks.BRAIN_CORAL_WALL_FAN)
                || state.is(Blocks.BUBBLE_CORAL_WALL_FAN)
                || state.is(Blocks.FIRE_CORAL_WALL_FAN)
                || state.is(Blocks.HORN_CORAL_WALL_FAN)
                || state.is(ModBlocks.ABYSS_LANTERN_FROND.get())
                || state.is(ModBlocks.TIDEBLESSING_ANEMONE.get())
                || state.is(ModBlocks.ABYSS_TENDRIL.get())
                || state.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get());
    }

    /**
     * Extends isAquaticPlant with coral blocks, dead coral blocks, bone and magma.
     */
    public static boolean isAquaticDecoration(BlockState state) {
        return isAquaticPlant(state)
                || state.is(Blocks.TUBE_CORAL_BLOCK)
                || state.is(Blocks.BRAIN_CORAL_BLOCK)
                || state.is(Blocks.BUBBLE_CORAL_BLOCK)
                || state.is(Blocks.FIRE_CORAL_BLOCK)
                || state.is(Blocks.HORN_CORAL_BLOCK)
                || state.is(Blocks.BONE_BLOCK)
                || state.is(Blocks.DEAD_TUBE_CORAL_BLOCK)
                || state.is(Blocks.DEAD_BRAIN_CORAL_BLOCK)
                || state.is(Blocks.DEAD_BUBBLE_CORAL_BLOCK)
                || state.is(Blocks.DEAD_FIRE_CORAL_BLOCK)
                || state.is(Blocks.DEAD_HORN_CORAL_BLOCK)
                || state.is(Blocks.MAGMA_BLOCK);
    }

    /**
     * Adds loose sediment and lily pads to the decoration set.
     */
    public static boolean isAquaticDebris(BlockState state) {
        return isAquaticDecoration(state)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD)
                || state.is(Blocks.PACKED_MUD)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.LILY_PAD);
    }

    /**
     * This is a subset of the sediment entries in isAquaticDebris. Sand, red sand and rooted dirt
     * are not included.
     */
    public static boolean isSoftAbyssEcologyBlock(BlockState state) {
        return state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD)
                || state.is(Blocks.PACKED_MUD);
    }
}
