package net.solvolin.yetrealm.worldgen;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static block pickers for ancient terrain generation. The RandomSource variants consume draws
 * from the caller's stream. The position-based variants return the same block for the same inputs.
 */
public final class AncientTerrainDamage {
    /**
     * The checks are first-match, so their order sets the mix. The shelf test runs before any
     * slump test, so a high shelf value on a thin floor replaces gravel and clay entirely.
     */
    public static BlockState chooseAbyssEcologyTopBlock(int worldX, int worldY, int worldZ, double floorDensity) {
        double slump = hash01(worldX * 13 - worldY * 3, worldZ * 13 + worldY * 5, 17_473L);
        double drift = smoothFractal(worldX / 11.0 + worldY * 0.018, worldZ / 11.0 - worldY * 0.016, 17_501L, 2);
        double shelf = smoothFractal(worldX / 18.0 - worldY * 0.024, worldZ / 18.0 + worldY * 0.02, 17_537L, 1);
        // With floorDensity 0.6 or more this branch never fires, whatever the shelf value.
        if (shelf > 0.72 && floorDensity < 0.6) {
            return chooseAbyssFloorBlock(worldX, worldY, worldZ);
        }
        // Denser floors widen the gravel and clay bands. At floorDensity 0.5, gravel is below 0.33
        // and clay is from 0.33 to below 0.60.
        if (slump < 0.28 + floorDensity * 0.1) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (slump < 0.54 + floorDensity * 0.12) {
            return Blocks.CLAY.defaultBlockState();
        }
        if (drift > 0.06) {
            return Blocks.MUD.defaultBlockState();
        }
        // Only slump values at or above the clay cutoff reach here, so the slump > 0.78 test
        // compares against that upper range.
        if (drift < -0.18 || slump > 0.78) {
            return Blocks.PACKED_MUD.defaultBlockState();
        }
        if (shelf > 0.42 && floorDensity < 0.88) {
            return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        }
        return Blocks.MUD.defaultBlockState();
    }

    /**
     * First-match like the top-block picker, but it has no shelf override. At floorDensity 0.5,
     * clay is below 0.31 and packed mud runs up to 0.58.
     */
    public static BlockState chooseAbyssEcologySubsurfaceBlock(int worldX, int worldY, int worldZ, double floorDensity) {
        double slump = hash01(worldX * 17 + worldY * 5, worldZ * 17 - worldY * 7, 17_569L);
        double drift = smoothFractal(worldX / 15.0 + worldY * 0.02, worldZ / 15.0 - worldY * 0.022, 17_611L, 2);
        if (slump < 0.28 + floorDensity * 0.06) {
            return Blocks.CLAY.defaultBlockState();
        }
        if (slump < 0.58) {
            return Blocks.PACKED_MUD.defaultBlockState();
        }
        if (drift > 0.02) {
            return Blocks.MUD.defaultBlockState();
        }
        // Any slump reaching here is already at least 0.58, so only the top tail above 0.9 on a
        // thin floor gives blackstone.
        if (slump > 0.9 && floorDensity < 0.56) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        // The final split uses 0.5, not the 0.56 above. Floors between those two values with high
        // slump fall back to packed mud rather than abyss stone.
        return floorDensity > 0.5
                ? Blocks.PACKED_MUD.defaultBlockState()
                : ModBlocks.ABYSS_STONE.get().defaultBlockState();
    }

    private static double abyssPrimaryMask(int worldX, int worldY, int worldZ) {
        return smoothFractal(worldX / 44.0 + worldY * 0.012, worldZ / 44.0 - worldY * 0.014, 17_011L, 2);
    }

    private static double abyssBandMask(int worldX, int worldY, int worldZ) {
        return smoothFractal(worldX / 19.0 - worldY * 0.03, worldZ / 19.0 + worldY * 0.028, 17_137L, 2);
    }

    private static double abyssAccentMask(int worldX, int worldY, int worldZ) {
        return smoothFractal(worldX / 10.0 + worldY * 0.044, worldZ / 10.0 - worldY * 0.04, 17_273L, 1);
    }

    private static double abyssRubbleMask(int worldX, int worldY, int worldZ) {
        return smoothFractal(worldX / 8.5 - worldY * 0.056, worldZ / 8.5 + worldY * 0.048, 17_301L, 2);
    }

    private static double abyssShardMask(int worldX, int worldY, int worldZ) {
        return smoothFractal(worldX / 14.0 + worldY * 0.082, worldZ / 14.0 - worldY * 0.074, 17_343L, 2);
    }

    private static double abyssStrataWave(int worldX, int worldY, int worldZ) {
        return Math.sin((worldX + worldZ) * 0.038 + worldY * 0.17) * 0.22
                + Math.cos((worldX - worldZ) * 0.021 - worldY * 0.11) * 0.1;
    }

    /**
     * One draw. The cumulative cutoffs give 40% gray terracotta, 30% light gray, 18% coarse dirt
     * and 12% tuff.
     */
    public static BlockState chooseAshenSoil(RandomSource rng) {
        float roll = rng.nextFloat();
        if (roll < 0.40F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        if (roll < 0.70F) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        if (roll < 0.88F) return Blocks.COARSE_DIRT.defaultBlockState();
        return Blocks.TUFF.defaultBlockState();
    }

    private static double surfaceScatterField(int worldX, int worldZ) {
        return smoothFractal(worldX / 18.0, worldZ / 18.0, 18_121L, 2);
    }

    private static double surfaceBandField(int worldX, int worldZ) {
        return smoothFractal(worldX / 46.0, worldZ / 46.0, 18_181L, 1);
    }

    private static double oceanPatchField(int worldX, int worldZ) {
        return smoothFractal(worldX / 22.0, worldZ / 22.0, 18_223L, 2);
    }

    private static double petrifiedPatchField(int worldX, int worldZ) {
        return smoothFractal(worldX / 20.0, worldZ / 20.0, 18_317L, 2);
    }

    private static double petrifiedStripeField(int worldX, int worldZ) {
        double axisA = worldX * 0.78 - worldZ * 0.44;
        double axisB = worldX * 0.24 + worldZ * 0.66;
        double broad = smoothFractal(axisA / 96.0, axisB / 220.0, 18_361L, 2);
        double medium = smoothFractal(axisA / 52.0, axisB / 104.0, 18_397L, 1);
        return Mth.clamp(broad * 0.72 + medium * 0.28, -1.0, 1.0);
    }

    private static double petrifiedSurfaceBand(int worldX, int worldZ) {
        double stripes = petrifiedStripeField(worldX, worldZ);
        double field = petrifiedField(worldX, worldZ);
        double patch = petrifiedPatchField(worldX, worldZ);
        return Mth.clamp(stripes * 0.58 + field * 0.28 + patch * 0.14, -1.0, 1.0);
    }

    /**
     * coin is drawn once and shared by every branch. Nested chooseAshenSoil calls and the basalt
     * split take extra draws, so the number of draws consumed per call depends on the branch
     * taken.
     */
    public static BlockState chooseSurfaceBlock(int worldX, int worldZ, RandomSource rng) {
        double war = warField(worldX, worldZ);
        double rough = roughness(worldX, worldZ);
        double scorch = scorch(worldX, worldZ);
        double wet = wetness(worldX, worldZ);
        double scatter = surfaceScatterField(worldX, worldZ);
        double band = surfaceBandField(worldX, worldZ);
        // Scatter pushes toward scorch and wetness pulls away. For example, scorch 0.10, scatter
        // 0.5 and wet 0.25 give 0.10 + 0.07 - 0.02 = 0.15.
        double scorchDrive = scorch + scatter * 0.14 - wet * 0.08;
        double coin = rng.nextDouble();

        // Tested before the war > 0.24 band, so the strongest war zones with scorch never reach
        // the mixed picks below.
        if (war > 0.56 && scorchDrive > 0.12) return chooseScorchedSurface(rng);

        if (war > 0.24) {
            if (rough + scatter * 0.18 > 0.24 || scorchDrive > 0.06) {
                if (band > 0.30 && coin < 0.58) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
                return coin < 0.56 ? Blocks.TUFF.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
            }
            // Negative scatter is clamped to zero, so the coarse-dirt cutoff never drops below
            // 0.24.
            if (coin < 0.24 + Math.max(0.0, scatter) * 0.08) return Blocks.COARSE_DIRT.defaultBlockState();
            if (coin < 0.48) return chooseAshenSoil(rng);
            if (coin < 0.68) return Blocks.TUFF.defaultBlockState();
            if (coin < 0.84) return band > 0.08
                    ? Blocks.GRAY_TERRACOTTA.defaultBlockState()
                    : Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
            return scorchDrive > 0.18 || band < -0.14
                    ? Blocks.BLACKSTONE.defaultBlockState()
                    : Blocks.PACKED_MUD.defaultBlockState();
        }

        if (wet > 0.42 && rough - scatter * 0.10 < -0.18) {
            if (coin < 0.44) return Blocks.PACKED_MUD.defaultBlockState();
            if (coin < 0.72) return Blocks.MUD.defaultBlockState();
            return chooseAshenSoil(rng);
        }

        if (rough + scatter * 0.08 < -0.24) {
            if (coin < 0.40) return Blocks.COARSE_DIRT.defaultBlockState();
            if (coin < 0.66) return chooseAshenSoil(rng);
            if (coin < 0.84) return Blocks.PACKED_MUD.defaultBlockState();
            return band > 0.12 ? Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState() : Blocks.TUFF.defaultBlockState();
        }

        // Any coin below 0.32 stops here when scorchDrive > 0.14. The tuff, packed mud and part of
        // the ashen-soil ranges below are then only reachable from 0.32 up.
        if (scorchDrive > 0.14 && coin < 0.32) {
            return rng.nextFloat() < 0.56F ? Blocks.BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
        }

        if (coin < 0.26) return band < -0.16 ? Blocks.PACKED_MUD.defaultBlockState() : Blocks.TUFF.defaultBlockState();
        if (coin < 0.50) return chooseAshenSoil(rng);
        if (coin < 0.70) return Blocks.COARSE_DIRT.defaultBlockState();
        if (coin < 0.86) return band > 0.18
                ? Blocks.GRAY_TERRACOTTA.defaultBlockState()
                : Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * Takes one draw on the scorched path. On other paths it takes one draw for the wet test, one
     * more if that passes, and then a fresh draw for the fallback.
     */
    public static BlockState chooseSubsurfaceBlock(int worldX, int worldZ, RandomSource rng) {
        double war = warField(worldX, worldZ);
        double scorch = scorch(worldX, worldZ);
        double wet = wetness(worldX, worldZ);

        if (war > 0.55 || scorch > 0.22) {
            float coin = rng.nextFloat();
            if (coin < 0.32F) return Blocks.BLACKSTONE.defaultBlockState();
            if (coin < 0.58F) return Blocks.BASALT.defaultBlockState();
            if (coin < 0.82F) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
            return Blocks.TUFF.defaultBlockState();
        }

        if (wet > 0.35 && rng.nextFloat() < 0.56F) {
            return rng.nextFloat() < 0.68F
                    ? Blocks.PACKED_MUD.defaultBlockState()
                    : Blocks.MUD.defaultBlockState();
        }

        float coin = rng.nextFloat();
        if (coin < 0.34F) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        if (coin < 0.62F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.80F) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.92F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    /**
     * Same cutoffs as chooseSubsurfaceBlock, but the roll comes from a position hash instead of a
     * RandomSource. Equal coordinates and seed always give the same block. Cutoff changes must be
     * mirrored in both methods.
     */
    public static BlockState chooseSubsurfaceBlockFast(
            int worldX,
            int worldY,
            int worldZ,
            long seed
    ) {
        double war = warField(worldX, worldZ);
        double scorch = scorch(worldX, worldZ);
        double wet = wetness(worldX, worldZ);
        double coin = fastBlockRoll(worldX, worldY, worldZ, seed);

        if (war > 0.55 || scorch > 0.22) {
            if (coin < 0.32) return Blocks.BLACKSTONE.defaultBlockState();
            if (coin < 0.58) return Blocks.BASALT.defaultBlockState();
            if (coin < 0.82) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
            return Blocks.TUFF.defaultBlockState();
        }

        // The wet test reuses coin rather than drawing a new value. When wet > 0.35, only coin >=
        // 0.56 reaches the fallback, so ancient rock and the lower tuff range do not appear there.
        if (wet > 0.35 && coin < 0.56) {
            // Adding 31 to the seed salts a second roll at the same position, independent of coin.
            return fastBlockRoll(worldX, worldY, worldZ, seed + 31L) < 0.68
                    ? Blocks.PACKED_MUD.defaultBlockState()
                    : Blocks.MUD.defaultBlockState();
        }

        if (coin < 0.34) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        if (coin < 0.62) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.80) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.92) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.BLACKSTONE.defaultBlockState();
    }

    public static BlockState chooseCraterFloor(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.26F) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.50F) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.70F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.86F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        if (coin < 0.94F) return Blocks.DEEPSLATE.defaultBlockState();
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    public static BlockState chooseEjecta(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.24F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.46F) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.64F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        if (coin < 0.80F) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        if (coin < 0.92F) return Blocks.COARSE_DIRT.defaultBlockState();
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * Blizzard or roughness alone is enough for the ice-only pick. War only matters outside that
     * case, and even then it applies to 25% of rolls.
     */
    public static BlockState chooseFrozenSurface(int worldX, int worldZ, RandomSource rng) {
        double rough = roughness(worldX, worldZ);
        double war = warField(worldX, worldZ);
        double blizzard = blizzardField(worldX, worldZ);

        if (blizzard > 0.46 || rough > 0.42) {
            return rng.nextFloat() < 0.58F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
        }
        if (war > 0.32 && rng.nextFloat() < 0.25F) return Blocks.PACKED_ICE.defaultBlockState();
        return rng.nextFloat() < 0.78F ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
    }

    /**
     * One coin is shared by all branches. When blizzard > 0.36, rolls below 0.22 always become
     * calcite, so the rough and default tables only see the rest.
     */
    public static BlockState chooseGodspineStone(int worldX, int worldZ, RandomSource rng) {
        double rough = roughness(worldX, worldZ);
        double blizzard = blizzardField(worldX, worldZ);
        float coin = rng.nextFloat();

        if (blizzard > 0.36 && coin < 0.22F) {
            return Blocks.CALCITE.defaultBlockState();
        }

        if (rough > 0.34) {
            if (coin < 0.36F) return Blocks.BLACKSTONE.defaultBlockState();
            if (coin < 0.66F) return Blocks.BASALT.defaultBlockState();
            if (coin < 0.88F) return Blocks.TUFF.defaultBlockState();
            return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }

        if (coin < 0.28F) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.54F) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.76F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.90F) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        return Blocks.CALCITE.defaultBlockState();
    }

    /**
     * The checks run in order: height or blizzard first, then roughness, then the calcite and snow
     * default.
     */
    public static BlockState chooseGodspineCrownBlock(int worldX, int worldY, int worldZ, RandomSource rng) {
        double blizzard = blizzardField(worldX, worldZ);
        double rough = roughness(worldX, worldZ);
        float coin = rng.nextFloat();

        // Above Y 170 the icy table applies regardless of blizzard.
        if (worldY > 170 || blizzard > 0.42) {
            if (coin < 0.32F) return Blocks.BLUE_ICE.defaultBlockState();
            if (coin < 0.60F) return Blocks.PACKED_ICE.defaultBlockState();
            if (coin < 0.84F) return Blocks.CALCITE.defaultBlockState();
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }

        if (rough > 0.26) {
            if (coin < 0.34F) return Blocks.CALCITE.defaultBlockState();
            if (coin < 0.58F) return Blocks.PACKED_ICE.defaultBlockState();
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }

        return coin < 0.68F ? Blocks.CALCITE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState();
    }

    /**
     * Abyssal odds are 38% abyss stone, 20% blackstone, 16% obsidian, 14% basalt, 8% ancient rock
     * and 4% tuff. Shallow odds are 16% gravel, 28% packed mud, 18% tuff, 16% blackstone, 14%
     * basalt, 5% gray terracotta and 3% light gray terracotta.
     */
    public static BlockState chooseOceanFloor(RandomSource rng, boolean abyssal) {
        float coin = rng.nextFloat();
        if (abyssal) {
            if (coin < 0.38F) return ModBlocks.ABYSS_STONE.get().defaultBlockState();
            if (coin < 0.58F) return Blocks.BLACKSTONE.defaultBlockState();
            if (coin < 0.74F) return Blocks.OBSIDIAN.defaultBlockState();
            if (coin < 0.88F) return Blocks.BASALT.defaultBlockState();
            if (coin < 0.96F) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
            return Blocks.TUFF.defaultBlockState();
        }

        if (coin < 0.16F) return Blocks.GRAVEL.defaultBlockState();
        if (coin < 0.44F) return Blocks.PACKED_MUD.defaultBlockState();
        if (coin < 0.62F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.78F) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.92F) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.97F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
    }

    /**
     * Position-hashed twin of chooseOceanFloor. Both tables must keep identical cutoffs.
     */
    public static BlockState chooseOceanFloorFast(
            int worldX,
            int worldY,
            int worldZ,
            boolean abyssal,
            long seed
    ) {
        double coin = fastBlockRoll(worldX, worldY, worldZ, seed);
        if (abyssal) {
            if (coin < 0.38) return ModBlocks.ABYSS_STONE.get().defaultBlockState();
            if (coin < 0.58) return Blocks.BLACKSTONE.defaultBlockState();
            if (coin < 0.74) return Blocks.OBSIDIAN.defaultBlockState();
            if (coin < 0.88) return Blocks.BASALT.defaultBlockState();
            if (coin < 0.96) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
            return Blocks.TUFF.defaultBlockState();
        }

        if (coin < 0.16) return Blocks.GRAVEL.defaultBlockState();
        if (coin < 0.44) return Blocks.PACKED_MUD.defaultBlockState();
        if (coin < 0.62) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.78) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.92) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.97) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
    }

    // Deterministic per-block roll derived from position and salt.
    private static double fastBlockRoll(int worldX, int worldY, int worldZ, long seed) {
        // worldY enters both hash inputs with different multipliers, so blocks stacked in one
        // column get different rolls. Int multiplication wraps silently in Java at extreme
        // coordinates, but the result stays deterministic.
        return hash01(
                worldX * 31 + worldY * 17,
                worldZ * 31 - worldY * 13,
                seed
        );
    }

    public static BlockState chooseWetlandFloor(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.32F) return Blocks.MUD.defaultBlockState();
        if (coin < 0.60F) return Blocks.PACKED_MUD.defaultBlockState();
        if (coin < 0.78F) return Blocks.COARSE_DIRT.defaultBlockState();
        if (coin < 0.90F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.TUFF.defaultBlockState();
    }

    /**
     * Five equal 20% bands of dead coral blocks.
     */
    public static BlockState chooseCoralRemnant(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.20F) return Blocks.DEAD_TUBE_CORAL_BLOCK.defaultBlockState();
        if (coin < 0.40F) return Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState();
        if (coin < 0.60F) return Blocks.DEAD_BUBBLE_CORAL_BLOCK.defaultBlockState();
        if (coin < 0.80F) return Blocks.DEAD_FIRE_CORAL_BLOCK.defaultBlockState();
        return Blocks.DEAD_HORN_CORAL_BLOCK.defaultBlockState();
    }

    /**
     * Odds are 58% abyss stone, 14% obsidian, 6% crying obsidian, 12% blackstone, 6% ancient rock
     * and 4% basalt.
     */
    public static BlockState chooseShellBlock(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.58F) return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        if (coin < 0.72F) return Blocks.OBSIDIAN.defaultBlockState();
        if (coin < 0.78F) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if (coin < 0.90F) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.96F) return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * Odds are 42% stone, 20% tuff, 20% andesite, 10% moss and 8% deepslate.
     */
    public static BlockState chooseSkyIslandCore(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.42F) return Blocks.STONE.defaultBlockState();
        if (coin < 0.62F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.82F) return Blocks.ANDESITE.defaultBlockState();
        if (coin < 0.92F) return Blocks.MOSS_BLOCK.defaultBlockState();
        return Blocks.DEEPSLATE.defaultBlockState();
    }

}
