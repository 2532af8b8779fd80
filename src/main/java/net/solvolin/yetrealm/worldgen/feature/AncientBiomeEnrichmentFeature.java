/*
 * Decorates one chunk per call with a small surface or seabed ruin that matches the biome sampled
 * at a random point near the chunk's middle. `place` finds the chunk's sample context, rejects
 * unsupported biomes and columns that the sample context reports as abyss shell or mega fissure,
 * then picks a variant. It first tries an editable template named after that variant and falls
 * back to a hand-built layout. The layout routine returns how many blocks it changed, a
 * relic-chest chance and whether it sits on the seabed. Only when blocks changed is a loot chest
 * attempted nearby. Each block write goes through a small set of guarded setters that count real
 * changes, and that count decides the feature's result and is reported to the diagnostics scope.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.VolcanoField;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A world-generation feature that takes no configuration; all tuning lives in the constants below
 * and in the per-variant numbers in `placeCommandVariant`.
 */
public class AncientBiomeEnrichmentFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Biome tags under the mod namespace that gate placement and choose variant families; a biome
     * that carries several tags gets the first family that `selectNaturalVariant` tests.
     */
    private static final TagKey<Biome> ANCIENT_OCEAN_BIOMES = tag("ancient_universe_ocean_biomes");
    private static final TagKey<Biome> HIGHLAND_BIOMES = tag("ancient_highland_biomes");
    private static final TagKey<Biome> WASTELAND_BIOMES = tag("ancient_wasteland_biomes");
    private static final TagKey<Biome> FROZEN_BIOMES = tag("frozen_biomes");
    private static final TagKey<Biome> GLOOM_BIOMES = tag("gloom_biomes");
    private static final TagKey<Biome> PETRIFIED_BIOMES = tag("petrified_biomes");
    private static final TagKey<Biome> PRIMORDIAL_BIOMES = tag("primordial_biomes");
    private static final TagKey<Biome> RAINFOREST_BIOMES = tag("primordial_rainforest_biomes");
    /**
     * Loot table for the barrels written by the frozen supply cache and the wasteland cache.
     */
    private static final ResourceKey<LootTable> ANCIENT_RUIN_SUPPLIES = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ancient_ruin_supplies")
    );
    /**
     * Loot table for the single relic chest that may follow a successful layout, on land or on the
     * seabed.
     */
    private static final ResourceKey<LootTable> ANCIENT_RUIN_RELICS = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ancient_ruin_relics")
    );
    /**
     * Candidate (dx, dz) spots for the relic chest, relative to the ruin centre; the chest
     * routines start at a random index and wrap around, so every spot is tried at most once per
     * call.
     */
    private static final int[][] RELIC_CHEST_OFFSETS = {
            {0, 0}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}, {3, 2}, {-3, -2}
    };
    /**
     * Every chest chance is multiplied by this and clamped to 1 in `boostedChestChance`, so any
     * base chance of about 0.51 or more becomes a certain roll.
     */
    private static final float CHEST_CHANCE_MULTIPLIER = 1.96F;
    /**
     * Land relic chests use only a fifth of the variant's listed chance before boosting; for
     * example, 0.58 × 0.20 = 0.116, and × 1.96 gives about 0.227.
     */
    private static final float LAND_RELIC_CHEST_CHANCE_SCALE = 0.20F;
    /**
     * Works out to 0.40 × 1.96 = 0.784. It reads `CHEST_CHANCE_MULTIPLIER` during static setup,
     * which is safe because that field is a constant and the compiler inlines it.
     */
    private static final float WASTELAND_CACHE_BARREL_CHANCE = boostedChestChance(0.40F);

    /**
     * The 28 layouts this feature can build: seven frozen ones and three for each other family. A
     * constant's lowercased name also forms its template id, and `placeForCommand` parses these
     * names from text, so renaming a constant changes both lookups.
     */
    private enum CommandVariant {
        HIGHLAND_WATCH,
        HIGHLAND_SIGNAL_PILLARS,
        HIGHLAND_TERRACE_OUTPOST,
        FOREST_ROOT_SHRINE,
        FOREST_ROOT_IDOL,
        FOREST_OVERGROWN_COURT,
        VOLCANIC_FORGE,
        VOLCANIC_CINDER_SHRINE,
        VOLCANIC_KILN_YARD,
        GLOOM_SEAL,
        GLOOM_LANTERN_NICHE,
        GLOOM_RELIQUARY,
        FROZEN_CREVASSE,
        FROZEN_CAIRN,
        FROZEN_WAYSTATION,
        FROZEN_BROKEN_ARCH,
        FROZEN_RELIC_RING,
        FROZEN_SUPPLY_CACHE,
        FROZEN_BRIDGE_REMNANT,
        PETRIFIED_MARKER,
        PETRIFIED_FOSSIL_ARC,
        PETRIFIED_OSSUARY,
        WASTELAND_CACHE,
        WASTELAND_WIND_SHRINE,
        WASTELAND_HALF_BURIED_HALL,
        OCEAN_VENT,
        OCEAN_PILLAR_RING,
        OCEAN_RELIC_CACHE,
    }

    /**
     * One reusable position per thread for `dryGroundY`. That helper is static and called for
     * almost every footprint column, so a per-thread instance avoids allocating on each call while
     * worldgen threads do not share the same mutable object.
     */
    private static final ThreadLocal<BlockPos.MutableBlockPos> DRY_GROUND_POS =
            ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

    /**
     * The codec is passed straight to `Feature`; this class keeps no per-instance state.
     */
    public AncientBiomeEnrichmentFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Builds a biome tag key in the mod's namespace from a bare path.
     */
    private static TagKey<Biome> tag(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", path));
    }

    /**
     * A cheap chunk-level pre-check that any coordinate inside the chunk can use. Clearing the low
     * four bits snaps to the chunk origin, so (37, -5) becomes (32, -16). It answers yes if the
     * sample context reports that the chunk may hold an ocean, volcanic-feature or any of the six
     * tagged surface biomes. Ocean and volcanic cases use dedicated context queries instead of
     * tags, so this test can pass where `place` then rejects the exact biome at its chosen centre.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX & ~15, baseZ & ~15);
        return sampleContext.mayContainOceanBiome()
                || sampleContext.mayContainSurfaceBiome(HIGHLAND_BIOMES)
                || sampleContext.mayContainSurfaceBiome(WASTELAND_BIOMES)
                || sampleContext.mayContainSurfaceBiome(FROZEN_BIOMES)
                || sampleContext.mayContainSurfaceBiome(GLOOM_BIOMES)
                || sampleContext.mayContainSurfaceBiome(PETRIFIED_BIOMES)
                || sampleContext.mayContainSurfaceBiome(PRIMORDIAL_BIOMES)
                || sampleContext.mayContainVolcanicFeatureBiome();
    }

    /**
     * Places at most one ruin in the chunk that holds the origin and returns true only if some
     * block changed. The centre is drawn from an 8×8 window inset four blocks from the chunk
     * edges, so layouts that reach up to six blocks out can still cross into neighbouring columns.
     * Whether those columns are accepted depends on `containsColumn` in the ground helpers.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // nextInt(8) yields 0 to 7, so with base 32 the centre lies in 36 to 43. This keeps the
        // centre at least four blocks from either chunk border.
        int centerX = baseX + 4 + random.nextInt(8);
        int centerZ = baseZ + 4 + random.nextInt(8);
        // Only this single column's biome decides the variant family, even when the chunk mixes
        // biomes.
        Holder<Biome> biome = sampleContext.surfaceBiome(centerX, centerZ);
        if (!isSupportedBiome(biome)) {
            return false;
        }
        // The cheap `mayContain…` guard runs first so that the per-column region test only runs
        // for chunks where the context reports the terrain might exist.
        if (sampleContext.mayContainAbyss() && sampleContext.isAbyssShellRegion(centerX, centerZ)) {
            return false;
        }
        // The trailing 2 is passed to the fissure test with the centre; it is applied exactly as
        // the sample context defines it.
        if (sampleContext.mayContainMegaFissure() && sampleContext.isMegaFissureRegion(centerX, centerZ, 2)) {
            return false;
        }

        // Opens a diagnostics scope for the surface-structure stage. The `finally` below always
        // closes it with the final change count, including on the early template return and on
        // exceptions.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
                "ancient_biome_enrichment");
        // Counts changed blocks for the diagnostics report; the return value only asks whether it
        // is above zero.
        int changed = 0;
        try {
            // The random source is consumed here before any layout draws, so variant choice and
            // layout shape come from one sequence. Reordering draws changes every generated ruin
            // for a given seed.
            CommandVariant variant = selectNaturalVariant(biome, random);
            // The template id is derived from the variant alone, for example FROZEN_RELIC_RING
            // maps to "biome_frozen_relic_ring".
            String templateId = templateIdForVariant(variant);
            if (templateId != null) {
                // The anchor sits one below the sampled surface height at the centre, the same
                // level `dryGroundY` treats as the ground block.
                BlockPos templateAnchor = new BlockPos(centerX, sampleContext.surfaceHeight(centerX, centerZ) - 1, centerZ);
                // A placed template ends the call. The increment exists so that `finally` reports
                // one change, and no relic chest is tried on this path.
                if (AncientStructurePlacementUtil.tryPlaceEditableTemplate(level, random, baseX, baseZ, templateId, templateAnchor)) {
                    changed++;
                    return true;
                }
            }

            // Falls back to the hand-built layout for the same variant. The rainforest flag widens
            // and varies only the three forest layouts.
            BiomeRuinPlacement placement = placeCommandVariant(level, sampleContext, centerX, centerZ, random, variant, biome.is(RAINFOREST_BIOMES));
            changed += placement.changed();
            // A chest is attempted only when the layout changed at least one block. A layout that
            // bailed out, for example on wet ground, therefore never leaves a lone chest behind.
            if (placement.changed() > 0) {
                // Seabed layouts use the ocean chest routine, which probes the sea floor and may
                // waterlog the chest. Land layouts use the dry-ground routine, which also scales
                // the chance down.
                changed += placement.ocean()
                        ? maybePlaceOceanRelicChest(level, sampleContext, random, centerX, centerZ, placement.relicChestChance())
                        : maybePlaceRelicChest(level, sampleContext, random, centerX, centerZ, placement.relicChestChance());
            }
            // Even when the layout changed nothing, the call reports false and the chunk is left
            // as it was.
            return changed > 0;
        } finally {
            diagnostics.finish(changed);
        }
    }

    /**
     * Maps a biome to one of its family's variants. The checks run in a fixed order, so a biome
     * tagged both ocean and volcanic counts as ocean. One `nextDouble` roll is always drawn first,
     * even for the frozen branch that ignores it, which keeps the later random sequence aligned.
     */
    private static CommandVariant selectNaturalVariant(Holder<Biome> biome, RandomSource random) {
        double roll = random.nextDouble();
        // Three-way split for most families: roll < 0.38 picks the first (38%), 0.38 ≤ roll < 0.70
        // the second (32%), otherwise the third (30%). For example, a roll of 0.55 selects
        // OCEAN_PILLAR_RING.
        if (biome.is(ANCIENT_OCEAN_BIOMES)) {
            return roll < 0.38 ? CommandVariant.OCEAN_VENT : (roll < 0.70 ? CommandVariant.OCEAN_PILLAR_RING : CommandVariant.OCEAN_RELIC_CACHE);
        }
        if (VolcanoField.isVolcanicBiome(biome)) {
            return roll < 0.38 ? CommandVariant.VOLCANIC_FORGE : (roll < 0.70 ? CommandVariant.VOLCANIC_CINDER_SHRINE : CommandVariant.VOLCANIC_KILN_YARD);
        }
        if (biome.is(HIGHLAND_BIOMES)) {
            return roll < 0.38 ? CommandVariant.HIGHLAND_WATCH : (roll < 0.70 ? CommandVariant.HIGHLAND_SIGNAL_PILLARS : CommandVariant.HIGHLAND_TERRACE_OUTPOST);
        }
        if (biome.is(GLOOM_BIOMES)) {
            return roll < 0.38 ? CommandVariant.GLOOM_SEAL : (roll < 0.70 ? CommandVariant.GLOOM_LANTERN_NICHE : CommandVariant.GLOOM_RELIQUARY);
        }
        // Frozen biomes have seven variants and draw a second, uniform integer so each gets one in
        // seven.
        if (biome.is(FROZEN_BIOMES)) {
            return switch (random.nextInt(7)) {
                case 0 -> CommandVariant.FROZEN_CREVASSE;
                case 1 -> CommandVariant.FROZEN_CAIRN;
                case 2 -> CommandVariant.FROZEN_WAYSTATION;
                case 3 -> CommandVariant.FROZEN_BROKEN_ARCH;
                case 4 -> CommandVariant.FROZEN_RELIC_RING;
                case 5 -> CommandVariant.FROZEN_SUPPLY_CACHE;
                default -> CommandVariant.FROZEN_BRIDGE_REMNANT;
            };
        }
        // Rainforest and plain primordial biomes share the forest variants; the rainforest
        // distinction is carried separately as the boolean passed to the forest layouts.
        if (biome.is(RAINFOREST_BIOMES) || biome.is(PRIMORDIAL_BIOMES)) {
            return roll < 0.38 ? CommandVariant.FOREST_ROOT_SHRINE : (roll < 0.70 ? CommandVariant.FOREST_ROOT_IDOL : CommandVariant.FOREST_OVERGROWN_COURT);
        }
        if (biome.is(PETRIFIED_BIOMES)) {
            return roll < 0.38 ? CommandVariant.PETRIFIED_MARKER : (roll < 0.70 ? CommandVariant.PETRIFIED_FOSSIL_ARC : CommandVariant.PETRIFIED_OSSUARY);
        }
        if (biome.is(WASTELAND_BIOMES)) {
            return roll < 0.38 ? CommandVariant.WASTELAND_CACHE : (roll < 0.70 ? CommandVariant.WASTELAND_WIND_SHRINE : CommandVariant.WASTELAND_HALF_BURIED_HALL);
        }
        // Reached only when no family tag matched, which `isSupportedBiome` normally prevents in
        // `place`; it gives a defined result.
        return CommandVariant.WASTELAND_CACHE;
    }

    private static String templateIdForVariant(CommandVariant variant) {
        return "biome_" + variant.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Builds a ruin at an exact anchor for a command and returns the number of changed blocks. The
     * random seed comes from the coordinates, so repeating the call at the same spot reproduces
     * the same layout. No relic chest is added on this path, and the biome is not checked.
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor, String variantName) {
        int centerX = anchor.getX();
        int centerZ = anchor.getZ();
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, centerX & ~15, centerZ & ~15);
        // X goes in the high 32 bits and Z in the low 32 bits, masked to avoid sign extension, and
        // the result is XORed with a fixed constant. For example, (1, 2) packs as
        // 0x0000000100000002 before the XOR.
        RandomSource random = AncientTerrainDamage.createSeededRandom(((long) centerX << 32) ^ (centerZ & 0xFFFFFFFFL) ^ 0x1556BL);
        // With no name, the variant comes from a coordinate hash scaled by the number of constants
        // and floored, so a hash in [0, 1) maps to index 0 to 27. A given name is upper-cased and
        // looked up, and `valueOf` throws IllegalArgumentException for an unknown name.
        CommandVariant variant = variantName == null
                ? CommandVariant.values()[Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87421L) * CommandVariant.values().length)]
                : CommandVariant.valueOf(variantName.toUpperCase(Locale.ROOT));
        // The rainforest flag is always true here, so command-built forest ruins use the larger
        // rainforest radii and flowering azalea.
        return placeCommandVariant(level, sampleContext, centerX, centerZ, random, variant, true).changed();
    }

    /**
     * Dispatches a variant to its builder and pairs the change count with that variant's base
     * relic-chest chance and seabed flag. Larger layouts carry higher chances, from 0.28 for the
     * ocean vent to 0.68 for the ocean relic cache.
     */
    private static BiomeRuinPlacement placeCommandVariant(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext,
                                                          int centerX, int centerZ, RandomSource random,
                                                          CommandVariant variant, boolean rainforest) {
        // A switch expression with no default, so the compiler rejects a new enum constant until
        // it is given a case here.
        return switch (variant) {
            case HIGHLAND_WATCH -> placement(placeHighlandWatch(level, sampleContext, centerX, centerZ, random), 0.32F, false);
            case HIGHLAND_SIGNAL_PILLARS -> placement(placeHighlandSignalPillars(level, sampleContext, centerX, centerZ, random), 0.36F, false);
            case HIGHLAND_TERRACE_OUTPOST -> placement(placeHighlandTerraceOutpost(level, sampleContext, centerX, centerZ, random), 0.58F, false);
            case FOREST_ROOT_SHRINE -> placement(placeForestRootShrine(level, sampleContext, centerX, centerZ, random, rainforest), 0.32F, false);
            case FOREST_ROOT_IDOL -> placement(placeForestRootIdol(level, sampleContext, centerX, centerZ, random, rainforest), 0.38F, false);
            case FOREST_OVERGROWN_COURT -> placement(placeForestOvergrownCourt(level, sampleContext, centerX, centerZ, random, rainforest), 0.54F, false);
            case VOLCANIC_FORGE -> placement(placeVolcanicForge(level, sampleContext, centerX, centerZ, random), 0.30F, false);
            case VOLCANIC_CINDER_SHRINE -> placement(placeVolcanicCinderShrine(level, sampleContext, centerX, centerZ, random), 0.34F, false);
            case VOLCANIC_KILN_YARD -> placement(placeVolcanicKilnYard(level, sampleContext, centerX, centerZ, random), 0.50F, false);
            case GLOOM_SEAL -> placement(placeGloomSeal(level, sampleContext, centerX, centerZ, random), 0.34F, false);
            case GLOOM_LANTERN_NICHE -> placement(placeGloomLanternNiche(level, sampleContext, centerX, centerZ, random), 0.38F, false);
            case GLOOM_RELIQUARY -> placement(placeGloomReliquary(level, sampleContext, centerX, centerZ, random), 0.58F, false);
            case FROZEN_CREVASSE -> placement(placeFrozenCrevasse(level, sampleContext, centerX, centerZ, random), 0.30F, false);
            case FROZEN_CAIRN -> placement(placeFrozenCairn(level, sampleContext, centerX, centerZ, random), 0.36F, false);
            case FROZEN_WAYSTATION -> placement(placeFrozenWaystation(level, sampleContext, centerX, centerZ, random), 0.54F, false);
            case FROZEN_BROKEN_ARCH -> placement(placeFrozenBrokenArch(level, sampleContext, centerX, centerZ, random), 0.42F, false);
            case FROZEN_RELIC_RING -> placement(placeFrozenRelicRing(level, sampleContext, centerX, centerZ, random), 0.58F, false);
            case FROZEN_SUPPLY_CACHE -> placement(placeFrozenSupplyCache(level, sampleContext, centerX, centerZ, random), 0.44F, false);
            case FROZEN_BRIDGE_REMNANT -> placement(placeFrozenBridgeRemnant(level, sampleContext, centerX, centerZ, random), 0.46F, false);
            case PETRIFIED_MARKER -> placement(placePetrifiedMarker(level, sampleContext, centerX, centerZ, random), 0.32F, false);
            case PETRIFIED_FOSSIL_ARC -> placement(placePetrifiedFossilArc(level, sampleContext, centerX, centerZ, random), 0.36F, false);
            case PETRIFIED_OSSUARY -> placement(placePetrifiedOssuary(level, sampleContext, centerX, centerZ, random), 0.56F, false);
            case WASTELAND_CACHE -> placement(placeWastelandCache(level, sampleContext, centerX, centerZ, random), 0.32F, false);
            case WASTELAND_WIND_SHRINE -> placement(placeWastelandWindShrine(level, sampleContext, centerX, centerZ, random), 0.36F, false);
            case WASTELAND_HALF_BURIED_HALL -> placement(placeWastelandHalfBuriedHall(level, sampleContext, centerX, centerZ, random), 0.56F, false);
            // The three ocean variants set the seabed flag, which routes the chest to
            // `maybePlaceOceanRelicChest`. That routine skips the 0.20 land scale, so 0.68 × 1.96
            // clamps to 1.0 and a successful relic cache always rolls a chest.
            case OCEAN_VENT -> placement(placeOceanVent(level, sampleContext, centerX, centerZ, random), 0.28F, true);
            case OCEAN_PILLAR_RING -> placement(placeOceanPillarRing(level, sampleContext, centerX, centerZ, random), 0.42F, true);
            case OCEAN_RELIC_CACHE -> placement(placeOceanRelicCache(level, sampleContext, centerX, centerZ, random), 0.68F, true);
        };
    }

    /**
     * Shorthand constructor used only to keep the switch arms on one line each.
     */
    private static BiomeRuinPlacement placement(int changed, float relicChestChance, boolean ocean) {
        return new BiomeRuinPlacement(changed, relicChestChance, ocean);
    }

    /**
     * The layout result: blocks changed, the unboosted relic-chest chance, and whether the chest
     * belongs on the seabed.
     */
    private record BiomeRuinPlacement(int changed, float relicChestChance, boolean ocean) {}

    /**
     * The biome gate in `place`: ocean, volcanic or any of six surface tags. It mirrors the
     * chunk-level checks in `mayPlaceInChunk` but works on one resolved biome.
     */
    private static boolean isSupportedBiome(Holder<Biome> biome) {
        return biome.is(ANCIENT_OCEAN_BIOMES)
                || biome.is(HIGHLAND_BIOMES)
                || biome.is(WASTELAND_BIOMES)
                || biome.is(FROZEN_BIOMES)
                || biome.is(GLOOM_BIOMES)
                || biome.is(PETRIFIED_BIOMES)
                || biome.is(PRIMORDIAL_BIOMES)
                || VolcanoField.isVolcanicBiome(biome);
    }

    /**
     * A 5×5 stone-brick pad with its four corners left out (21 cells), at the centre's ground
     * level. Pillars stand on those left-out corner columns, and a copper block sits at the
     * middle. Every cell uses `groundY` rather than its own column height, so on uneven ground
     * `setGround` decides per cell whether the block there can be replaced.
     */
    private static int placeHighlandWatch(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        // Every layout starts this way: no dry, replaceable ground at the centre means no ruin and
        // zero changes.
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
                    continue;
                }
                changed += setGround(level, pos, centerX + dx, groundY, centerZ + dz,
                        random.nextFloat() < 0.28F ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        int[][] corners = {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}};
        for (int[] corner : corners) {
            // Each corner pillar is 2 to 4 blocks tall, with chiseled bricks on top and
            // cobblestone below. `setAir` stops it from cutting into solid terrain, so on a slope
            // a pillar can have gaps.
            int h = 2 + random.nextInt(3);
            for (int dy = 1; dy <= h; dy++) {
                changed += setAir(level, pos, centerX + corner[0], groundY + dy, centerZ + corner[1],
                        dy == h ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CUT_COPPER.defaultBlockState());
        return changed;
    }

    /**
     * A seven-block line of brick along a randomly chosen axis, with pillars at both ends and the
     * middle. Each column uses its own dry-ground height, and columns more than three blocks above
     * or below the centre ground are skipped, so the line follows gentle slopes and breaks over
     * cliffs.
     */
    private static int placeHighlandSignalPillars(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        for (int i = -3; i <= 3; i++) {
            int x = centerX + (xAxis ? i : 0);
            int z = centerZ + (xAxis ? 0 : i);
            int y = dryGroundY(level, sampleContext, x, z);
            // The ±3 tolerance is shared by most layouts below; for example, with centre ground 70
            // a column at 74 is skipped and one at 73 is used.
            if (y != Integer.MIN_VALUE && Math.abs(y - groundY) <= 3) {
                changed += setGround(level, pos, x, y, z,
                        random.nextFloat() < 0.35F ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        for (int offset : new int[] {-3, 0, 3}) {
            int x = centerX + (xAxis ? offset : 0);
            int z = centerZ + (xAxis ? 0 : offset);
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            // Pillars are 2 to 5 tall, one taller than the highland watch allows.
            int height = 2 + random.nextInt(4);
            for (int dy = 1; dy <= height; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == height ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
            }
            // The 45% wall goes one block off the line, across its axis: +Z when the line runs
            // along X, +X otherwise.
            if (random.nextFloat() < 0.45F) {
                changed += setAir(level, pos, x + (xAxis ? 0 : 1), y + 1, z + (xAxis ? 1 : 0), Blocks.COBBLESTONE_WALL.defaultBlockState());
            }
        }
        return changed;
    }

    /**
     * An 11×9 terrace of mixed stone with the outer two cells at each end of the long edges cut
     * off (91 cells), a partial wall along the rim, four corner pillars, and a copper block plus
     * cobweb at the middle. Each cell follows its own column height within ±3 of the centre.
     */
    private static int placeHighlandTerraceOutpost(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.abs(dx) == 5 && Math.abs(dz) > 2) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // Floor odds: 30% cracked bricks, otherwise a second roll gives cobblestone 45% of
                // the rest (31.5% overall) and plain bricks the remainder (38.5%).
                BlockState floor = random.nextFloat() < 0.30F
                        ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                        : (random.nextFloat() < 0.45F ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                // The rim is any cell on the outermost X or Z line; each rim cell draws its own
                // 58% wall chance.
                if (Math.abs(dx) == 5 || Math.abs(dz) == 4) {
                    if (random.nextFloat() < 0.58F) {
                        changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.COBBLESTONE_WALL.defaultBlockState());
                    }
                }
            }
        }
        int[][] pillars = {{-4, -3}, {-4, 3}, {4, -3}, {4, 3}};
        for (int[] pillar : pillars) {
            int x = centerX + pillar[0];
            int z = centerZ + pillar[1];
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            // Terrace pillars are 3 to 5 tall, with chiseled bricks only on the top block.
            int height = 3 + random.nextInt(3);
            for (int dy = 1; dy <= height; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == height ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CUT_COPPER.defaultBlockState());
        changed += setAir(level, pos, centerX + 1, groundY + 1, centerZ, Blocks.COBWEB.defaultBlockState());
        return changed;
    }

    /**
     * A small moss disc with a chiseled brick and an azalea at the middle and scattered roots or
     * ferns. The disc test d² ≤ r² + 1 gives 21 cells for radius 2 and 37 for radius 3. The disc
     * is laid at the centre's level with no per-column height check.
     */
    private static int placeForestRootShrine(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random, boolean rainforest) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int radius = rainforest ? 3 : 2;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius + 1) {
                    continue;
                }
                BlockState floor = random.nextFloat() < 0.58F
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : Blocks.MOSS_BLOCK.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, groundY, centerZ + dz, floor);
            }
        }
        // The azalea sits on top of the chiseled brick at groundY + 2, so it depends on that
        // brick: if the brick was refused, the azalea rests on whatever occupies groundY + 1.
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 2, centerZ, rainforest ? Blocks.FLOWERING_AZALEA.defaultBlockState() : Blocks.AZALEA.defaultBlockState());
        for (int i = 0; i < 4 + random.nextInt(3); i++) {
            // Scatter spots are drawn from the square around the disc, not the disc itself. Spots
            // already filled, such as the middle brick, are left alone because `setAir` refuses
            // solid blocks.
            int x = centerX - radius + random.nextInt(radius * 2 + 1);
            int z = centerZ - radius + random.nextInt(radius * 2 + 1);
            changed += setAir(level, pos, x, groundY + 1, z,
                    random.nextFloat() < 0.5F ? Blocks.MANGROVE_ROOTS.defaultBlockState() : Blocks.FERN.defaultBlockState());
        }
        return changed;
    }

    /**
     * A moss disc (d² ≤ r², with radius 3 or 4 in rainforests) under a centre column 3 or 4 tall,
     * topped with chiseled brick, and four azaleas two blocks out. Disc cells accept only columns
     * within ±2 of the centre ground, which is tighter than most layouts.
     */
    private static int placeForestRootIdol(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random, boolean rainforest) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int radius = rainforest ? 4 : 3;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 2) {
                    continue;
                }
                BlockState floor = random.nextFloat() < 0.55F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.MOSSY_COBBLESTONE.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
            }
        }
        int height = rainforest ? 4 : 3;
        for (int dy = 1; dy <= height; dy++) {
            changed += setAir(level, pos, centerX, groundY + dy, centerZ,
                    dy == height ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.MOSSY_COBBLESTONE.defaultBlockState());
        }
        // The azalea ring uses the centre ground height, not each spot's own column, so on slopes
        // some plants are refused or hang over lower ground.
        int[][] ring = {{-2, 0}, {2, 0}, {0, -2}, {0, 2}};
        for (int[] p : ring) {
            changed += setAir(level, pos, centerX + p[0], groundY + 1, centerZ + p[1],
                    rainforest ? Blocks.FLOWERING_AZALEA.defaultBlockState() : Blocks.AZALEA.defaultBlockState());
        }
        return changed;
    }

    /**
     * A square court of radius 4 or 5 with its corners removed, a partial rim of roots or mossy
     * walls, four short trunks at (±3, ±3), and a chiseled brick with an azalea at the middle.
     */
    private static int placeForestOvergrownCourt(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random, boolean rainforest) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int radius = rainforest ? 5 : 4;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.abs(dx) == radius && Math.abs(dz) == radius) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // Floor odds: 50% mossy cobblestone, then moss on 70% of the rest (35% overall),
                // leaving stone bricks at 15%.
                BlockState floor = random.nextFloat() < 0.50F
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : (random.nextFloat() < 0.70F ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if ((Math.abs(dx) == radius || Math.abs(dz) == radius) && random.nextFloat() < 0.34F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz,
                            random.nextFloat() < 0.45F ? Blocks.MANGROVE_ROOTS.defaultBlockState() : Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState());
                }
            }
        }
        int[][] trees = {{-3, -3}, {-3, 3}, {3, -3}, {3, 3}};
        for (int[] tree : trees) {
            int x = centerX + tree[0];
            int z = centerZ + tree[1];
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            // Trunks are 2 to 4 tall, and each block independently draws mossy cobblestone (32%)
            // or an oak log.
            int height = 2 + random.nextInt(3);
            for (int dy = 1; dy <= height; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        random.nextFloat() < 0.32F ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.OAK_LOG.defaultBlockState());
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 2, centerZ, rainforest ? Blocks.FLOWERING_AZALEA.defaultBlockState() : Blocks.AZALEA.defaultBlockState());
        return changed;
    }

    /**
     * A 5×5 blackstone hearth at fixed ground level, with a plain rim, a polished inside and lava
     * at the middle, plus iron bars on the ±X sides and chains on the ±Z sides. This is the one
     * layout here that draws nothing from the random source.
     */
    private static int placeVolcanicForge(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockState floor = (Math.abs(dx) == 2 || Math.abs(dz) == 2)
                        ? Blocks.BLACKSTONE.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, groundY, centerZ + dz, floor);
            }
        }
        // The lava write comes after the floor loop has already set polished blackstone at the
        // middle. It therefore passes `setGround`'s check only if that block counts as replaceable
        // top, and a successful write counts as a second change for the same spot.
        changed += setGround(level, pos, centerX, groundY, centerZ, Blocks.LAVA.defaultBlockState());
        changed += setAir(level, pos, centerX - 1, groundY + 1, centerZ, Blocks.IRON_BARS.defaultBlockState());
        changed += setAir(level, pos, centerX + 1, groundY + 1, centerZ, Blocks.IRON_BARS.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ - 1, Blocks.CHAIN.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ + 1, Blocks.CHAIN.defaultBlockState());
        return changed;
    }

    /**
     * A diamond (|dx| + |dz| ≤ 4, 37 cells) of magma, basalt and blackstone following each
     * column's height, with a brick-and-chain post at the middle and iron bars three blocks out on
     * each axis at the centre height.
     */
    private static int placeVolcanicCinderShrine(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > 4) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // Floor odds: 22% magma, then basalt on 56% of the rest (about 43.7% overall), and
                // blackstone for the remaining ~34.3%.
                BlockState floor = random.nextFloat() < 0.22F
                        ? Blocks.MAGMA_BLOCK.defaultBlockState()
                        : (random.nextFloat() < 0.56F ? Blocks.BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 2, centerZ, Blocks.CHAIN.defaultBlockState());
        int[][] bars = {{-3, 0}, {3, 0}, {0, -3}, {0, 3}};
        for (int[] bar : bars) {
            changed += setAir(level, pos, centerX + bar[0], groundY + 1, centerZ + bar[1], Blocks.IRON_BARS.defaultBlockState());
        }
        return changed;
    }

    /**
     * An 11×11 yard with its corners removed (117 cells). It has a blackstone rim with scattered
     * iron bars, a polished floor dotted with magma, four obsidian-based brick stacks at (±2, ±2),
     * lava at the middle and chains two blocks out along Z.
     */
    private static int placeVolcanicKilnYard(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                if (Math.abs(dx) == 5 && Math.abs(dz) == 5) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // The rim is the outermost square ring; rim cells are always plain blackstone and
                // never magma.
                boolean rim = Math.abs(dx) == 5 || Math.abs(dz) == 5;
                BlockState floor = rim
                        ? Blocks.BLACKSTONE.defaultBlockState()
                        : (random.nextFloat() < 0.24F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if (rim && random.nextFloat() < 0.38F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.IRON_BARS.defaultBlockState());
                }
            }
        }
        int[][] stacks = {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}};
        for (int[] stack : stacks) {
            int x = centerX + stack[0];
            int z = centerZ + stack[1];
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            for (int dy = 1; dy <= 3 + random.nextInt(2); dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == 1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }
        // The lava replaces the middle floor block only if `setGround` accepts what the floor loop
        // put there; see the forge layout for the same case.
        changed += setGround(level, pos, centerX, groundY, centerZ, Blocks.LAVA.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ - 2, Blocks.CHAIN.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ + 2, Blocks.CHAIN.defaultBlockState());
        return changed;
    }

    /**
     * A ring of polished deepslate and blackstone (4 ≤ d² ≤ 11) around crying obsidian with a
     * sculk catalyst on top. Soul lanterns sit at (±3, 0) and (0, ±3), which are ring cells, and a
     * cobweb may be added next to the catalyst. The inner cells with d² of 0 to 3 are left
     * untouched except for the centre.
     */
    private static int placeGloomSeal(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq < 4 || distSq > 11) {
                    continue;
                }
                BlockState ring = random.nextFloat() < 0.42F
                        ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                        : Blocks.BLACKSTONE.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, groundY, centerZ + dz, ring);
            }
        }
        changed += setGround(level, pos, centerX, groundY, centerZ, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.SCULK_CATALYST.defaultBlockState());
        int[][] lanterns = {{-3, 0}, {3, 0}, {0, -3}, {0, 3}};
        for (int[] lantern : lanterns) {
            changed += setAir(level, pos, centerX + lantern[0], groundY + 1, centerZ + lantern[1], Blocks.SOUL_LANTERN.defaultBlockState());
        }
        if (random.nextFloat() < 0.55F) {
            // (1, 0) has d² = 1, inside the ring's hole, so the cobweb lands on untouched ground
            // next to the catalyst.
            changed += setAir(level, pos, centerX + 1, groundY + 1, centerZ, Blocks.COBWEB.defaultBlockState());
        }
        return changed;
    }

    /**
     * A nine-block path of deepslate and blackstone along a random axis, with walls always at both
     * ends and randomly along its length, a soul lantern at the middle and a cobweb one block off
     * the path.
     */
    private static int placeGloomLanternNiche(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        for (int i = -4; i <= 4; i++) {
            int x = centerX + (xAxis ? i : 0);
            int z = centerZ + (xAxis ? 0 : i);
            int y = dryGroundY(level, sampleContext, x, z);
            if (y != Integer.MIN_VALUE && Math.abs(y - groundY) <= 3) {
                changed += setGround(level, pos, x, y, z,
                        random.nextFloat() < 0.45F ? Blocks.POLISHED_DEEPSLATE.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState());
                // Ends (|i| = 4) always get a wall. Other cells, including the middle, get one 38%
                // of the time, and a wall at the middle blocks the lantern below because `setAir`
                // refuses it.
                if (Math.abs(i) == 4 || random.nextFloat() < 0.38F) {
                    changed += setAir(level, pos, x, y + 1, z, Blocks.BLACKSTONE_WALL.defaultBlockState());
                }
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.SOUL_LANTERN.defaultBlockState());
        changed += setAir(level, pos, centerX + (xAxis ? 0 : 1), groundY + 1, centerZ + (xAxis ? 1 : 0),
                Blocks.COBWEB.defaultBlockState());
        return changed;
    }

    /**
     * A wide plaza of deepslate and blackstone bricks (2 ≤ d² ≤ 34, so the centre and its four
     * neighbours are skipped). It has walls scattered on the outer band (d² > 26), four tall
     * braziers at (±3, ±3), crying obsidian with a shrieker at the middle and soul lanterns four
     * blocks out.
     */
    private static int placeGloomReliquary(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq > 34 || distSq < 2) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                BlockState floor = random.nextFloat() < 0.44F
                        ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if (distSq > 26 && random.nextFloat() < 0.32F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.BLACKSTONE_WALL.defaultBlockState());
                }
            }
        }
        int[][] braziers = {{-3, -3}, {-3, 3}, {3, -3}, {3, 3}};
        for (int[] brazier : braziers) {
            int x = centerX + brazier[0];
            int z = centerZ + brazier[1];
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            // Braziers are 3 to 5 tall, polished deepslate capped with crying obsidian.
            int height = 3 + random.nextInt(3);
            for (int dy = 1; dy <= height; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == height ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            }
        }
        // The middle was skipped by the plaza loop (d² = 0), so this write sees the original
        // ground and is not competing with a floor block.
        changed += setGround(level, pos, centerX, groundY, centerZ, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.SCULK_SHRIEKER.defaultBlockState());
        int[][] lanterns = {{-4, 0}, {4, 0}, {0, -4}, {0, 4}};
        for (int[] lantern : lanterns) {
            changed += setAir(level, pos, centerX + lantern[0], groundY + 1, centerZ + lantern[1], Blocks.SOUL_LANTERN.defaultBlockState());
        }
        return changed;
    }

    /**
     * A strip of blue and packed ice along a random axis, with snow and loose ice scattered on
     * top. Length is 5 to 9, but the loop runs from -length/2 to length/2 with integer division,
     * so 5 gives 5 cells and 6 gives 7 (-3 to 3). Odd lengths are exact and even ones gain a cell.
     */
    private static int placeFrozenCrevasse(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        int length = 5 + random.nextInt(5);
        for (int i = -length / 2; i <= length / 2; i++) {
            int x = centerX + (xAxis ? i : 0);
            int z = centerZ + (xAxis ? 0 : i);
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            changed += setGround(level, pos, x, y, z,
                    random.nextFloat() < 0.35F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState());
            if (random.nextFloat() < 0.48F) {
                changed += setAir(level, pos, x, y + 1, z, Blocks.SNOW.defaultBlockState());
            }
            // The ice block goes two above the floor whether or not snow was placed beneath it, so
            // it can float over air.
            if (random.nextFloat() < 0.28F) {
                changed += setAir(level, pos, x, y + 2, z, Blocks.ICE.defaultBlockState());
            }
        }
        return changed;
    }

    /**
     * An ice pad with the middle column built up. The test d² ≤ 7 admits the same 21 cells as d² ≤
     * 5, because no pair of whole numbers has squares summing to 6 or 7. On top stands a centre
     * column 3 to 5 tall with blue ice at the top.
     */
    private static int placeFrozenCairn(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (dx * dx + dz * dz > 7) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz,
                        random.nextFloat() < 0.38F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState());
                if (random.nextFloat() < 0.42F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.SNOW.defaultBlockState());
                }
            }
        }
        int height = 3 + random.nextInt(3);
        for (int dy = 1; dy <= height; dy++) {
            changed += setAir(level, pos, centerX, groundY + dy, centerZ,
                    dy == height ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState());
        }
        return changed;
    }

    /**
     * An 11×7 snow-and-brick floor rimmed with packed ice. A random flag chooses whether the long
     * side runs along X or Z by swapping (a, b) into (dx, dz). Ice or walls are scattered on the
     * rim, ice pillars stand at (±4, ±2) in the same frame, and a crafting table sits at the
     * middle.
     */
    private static int placeFrozenWaystation(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        int halfLong = 5;
        int halfShort = 3;
        for (int a = -halfLong; a <= halfLong; a++) {
            for (int b = -halfShort; b <= halfShort; b++) {
                int dx = xAxis ? a : b;
                int dz = xAxis ? b : a;
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // Rim is judged in the rotated frame (a along the long axis, b along the short
                // one), so it stays correct for both orientations.
                boolean rim = Math.abs(a) == halfLong || Math.abs(b) == halfShort;
                BlockState floor = rim
                        ? Blocks.PACKED_ICE.defaultBlockState()
                        : (random.nextFloat() < 0.44F ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if (rim && random.nextFloat() < 0.45F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz,
                            random.nextFloat() < 0.5F ? Blocks.ICE.defaultBlockState() : Blocks.COBBLESTONE_WALL.defaultBlockState());
                }
            }
        }
        int[][] pillars = {{-4, -2}, {-4, 2}, {4, -2}, {4, 2}};
        for (int[] pillar : pillars) {
            // Pillar offsets are swapped the same way as the floor, so the pillars stay inside the
            // rectangle whichever axis is long.
            int dx = xAxis ? pillar[0] : pillar[1];
            int dz = xAxis ? pillar[1] : pillar[0];
            int x = centerX + dx;
            int z = centerZ + dz;
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            for (int dy = 1; dy <= 3; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == 3 ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState());
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CRAFTING_TABLE.defaultBlockState());
        return changed;
    }

    /**
     * A collapsed arch: a 9×3 paved strip, two three-high ice legs two blocks out on each side
     * across the strip, a lintel at groundY + 4 that may be missing its middle block, and
     * scattered rubble. The ends of the strip drop each cell with 35% chance to look broken.
     */
    private static int placeFrozenBrokenArch(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        for (int a = -4; a <= 4; a++) {
            for (int b = -1; b <= 1; b++) {
                if (Math.abs(a) == 4 && random.nextFloat() < 0.35F) {
                    continue;
                }
                int dx = xAxis ? a : b;
                int dz = xAxis ? b : a;
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // Side rows (|b| = 1) use packed ice 45% of the time. Everything else draws
                // cracked bricks 35%, otherwise plain bricks.
                BlockState floor = Math.abs(b) == 1 && random.nextFloat() < 0.45F
                        ? Blocks.PACKED_ICE.defaultBlockState()
                        : (random.nextFloat() < 0.35F ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
            }
        }
        // The legs lie on the short axis through the centre: with xAxis true they sit at (0, ±2)
        // in Z, matching the lintel's span below.
        for (int side : new int[] {-2, 2}) {
            int dx = xAxis ? 0 : side;
            int dz = xAxis ? side : 0;
            int x = centerX + dx;
            int z = centerZ + dz;
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            for (int dy = 1; dy <= 3; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == 3 && random.nextFloat() < 0.45F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState());
            }
        }
        // The lintel spans side = -2 to 2 at a fixed height. Legs fill y + 1 to y + 3 of their own
        // columns, so the lintel meets them only where leg ground equals the centre ground. The
        // middle block is skipped 35% of the time.
        for (int side = -2; side <= 2; side++) {
            if (side == 0 && random.nextFloat() < 0.35F) {
                continue;
            }
            int dx = xAxis ? 0 : side;
            int dz = xAxis ? side : 0;
            changed += setAir(level, pos, centerX + dx, groundY + 4, centerZ + dz,
                    random.nextFloat() < 0.5F ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
        }
        // Rubble spots are swapped like the floor, and each is dropped outright 30% of the time
        // before any terrain check.
        int[][] rubble = {{-3, -2}, {-2, 2}, {2, -2}, {3, 2}};
        for (int[] r : rubble) {
            if (random.nextFloat() < 0.30F) {
                continue;
            }
            int dx = xAxis ? r[0] : r[1];
            int dz = xAxis ? r[1] : r[0];
            int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz,
                    random.nextFloat() < 0.5F ? Blocks.COBBLESTONE_WALL.defaultBlockState() : Blocks.ICE.defaultBlockState());
        }
        return changed;
    }

    /**
     * A disc of ice (d² ≤ 18) whose inner part (d² < 7) is thinned out: each inner cell is skipped
     * 55% of the time before any check. Cells with d² of 10 or more form the rim of packed ice or
     * polished diorite. It has a chiseled centre block with either a soul lantern or blue ice on
     * top, and four short ice pillars four blocks out.
     */
    private static int placeFrozenRelicRing(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq > 18 || (distSq < 7 && random.nextFloat() < 0.55F)) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                // Cells with 7 ≤ d² < 10, such as (2, 2) at d² 8 or (3, 0) at d² 9, are always
                // laid and use the inner palette.
                boolean rim = distSq >= 10;
                BlockState floor = rim
                        ? (random.nextFloat() < 0.48F ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.POLISHED_DIORITE.defaultBlockState())
                        : (random.nextFloat() < 0.42F ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if (rim && random.nextFloat() < 0.18F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.SNOW.defaultBlockState());
                }
            }
        }
        // The centre was one of the inner cells that may have been laid with ice first. This write
        // then succeeds only if `setGround` still sees a replaceable or fluid block there.
        changed += setGround(level, pos, centerX, groundY, centerZ, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        changed += setAir(level, pos, centerX, groundY + 1, centerZ,
                random.nextFloat() < 0.5F ? Blocks.SOUL_LANTERN.defaultBlockState() : Blocks.BLUE_ICE.defaultBlockState());
        int[][] pillars = {{-4, 0}, {4, 0}, {0, -4}, {0, 4}};
        for (int[] pillar : pillars) {
            int x = centerX + pillar[0];
            int z = centerZ + pillar[1];
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            // Relic-ring pillars are 1 to 3 tall, with blue ice on the top block even when the
            // height is 1.
            int height = 1 + random.nextInt(3);
            for (int dy = 1; dy <= height; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == height ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState());
            }
        }
        return changed;
    }

    /**
     * A 9×5 storage floor of brick and snow with a packed-ice rim. Each of the four corners is
     * skipped 55% of the time. It has walls or ice on parts of the rim, two supply barrels one
     * block either side of the centre along the long axis, and a two-high ice marker two blocks
     * out on the short axis.
     */
    private static int placeFrozenSupplyCache(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        int halfLong = 4;
        int halfShort = 2;
        for (int a = -halfLong; a <= halfLong; a++) {
            for (int b = -halfShort; b <= halfShort; b++) {
                if (Math.abs(a) == halfLong && Math.abs(b) == halfShort && random.nextFloat() < 0.55F) {
                    continue;
                }
                int dx = xAxis ? a : b;
                int dz = xAxis ? b : a;
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                boolean rim = Math.abs(a) == halfLong || Math.abs(b) == halfShort;
                BlockState floor = rim
                        ? Blocks.PACKED_ICE.defaultBlockState()
                        : (random.nextFloat() < 0.46F ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if (rim && random.nextFloat() < 0.30F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz,
                            random.nextFloat() < 0.55F ? Blocks.COBBLESTONE_WALL.defaultBlockState() : Blocks.ICE.defaultBlockState());
                }
            }
        }
        int[][] caches = {{-1, 0}, {1, 0}};
        for (int[] cache : caches) {
            int dx = xAxis ? cache[0] : cache[1];
            int dz = xAxis ? cache[1] : cache[0];
            // Each barrel gets its own loot seed from the random source, so the two barrels roll
            // their contents independently.
            changed += setLootBarrel(level, pos, centerX + dx, groundY + 1, centerZ + dz,
                    ANCIENT_RUIN_SUPPLIES, random.nextLong());
        }
        // The marker sits on the short axis at -2, which is the rim row of the floor, and uses the
        // centre ground height rather than that column's.
        int markerX = centerX + (xAxis ? 0 : -2);
        int markerZ = centerZ + (xAxis ? -2 : 0);
        changed += setAir(level, pos, markerX, groundY + 1, markerZ, Blocks.PACKED_ICE.defaultBlockState());
        changed += setAir(level, pos, markerX, groundY + 2, markerZ, Blocks.BLUE_ICE.defaultBlockState());
        return changed;
    }

    /**
     * A 13×3 bridge deck along a random axis with smooth-stone middle and brick-and-ice edges.
     * Cells within two of each end (|a| ≥ 5) are dropped 45% of the time. It allows ±4 blocks of
     * height difference rather than ±3, so it can span rougher ground.
     */
    private static int placeFrozenBridgeRemnant(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        for (int a = -6; a <= 6; a++) {
            boolean brokenEnd = Math.abs(a) >= 5;
            for (int b = -1; b <= 1; b++) {
                if (brokenEnd && random.nextFloat() < 0.45F) {
                    continue;
                }
                int dx = xAxis ? a : b;
                int dz = xAxis ? b : a;
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 4) {
                    continue;
                }
                BlockState floor = Math.abs(b) == 1
                        ? (random.nextFloat() < 0.45F ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState())
                        : (random.nextFloat() < 0.35F ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.SMOOTH_STONE.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                // Railing posts appear only on the edge rows at even positions (a = -6, -4 … 6),
                // each with a 48% chance, which spaces them two apart.
                if (Math.abs(b) == 1 && Math.abs(a) % 2 == 0 && random.nextFloat() < 0.48F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz,
                            random.nextFloat() < 0.5F ? Blocks.COBBLESTONE_WALL.defaultBlockState() : Blocks.ICE.defaultBlockState());
                }
            }
        }
        // Up to three blue-ice blocks on the deck's centre line at -4, 0 and 4. Each is dropped
        // 35% of the time and otherwise sits on its own column.
        for (int a : new int[] {-4, 0, 4}) {
            if (random.nextFloat() < 0.35F) {
                continue;
            }
            int dx = xAxis ? a : 0;
            int dz = xAxis ? 0 : a;
            int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 4) {
                continue;
            }
            changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.BLUE_ICE.defaultBlockState());
        }
        return changed;
    }

    /**
     * A sparse calcite and basalt patch (d² ≤ 5, with each cell kept only 75% of the time) under a
     * bone column 3 to 5 tall topped with chiseled deepslate.
     */
    private static int placePetrifiedMarker(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx * dx + dz * dz > 5 || random.nextFloat() >= 0.75F) {
                    continue;
                }
                changed += setGround(level, pos, centerX + dx, groundY, centerZ + dz,
                        random.nextFloat() < 0.52F ? Blocks.CALCITE.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState());
            }
        }
        int height = 3 + random.nextInt(3);
        for (int dy = 1; dy <= height; dy++) {
            changed += setAir(level, pos, centerX, groundY + dy, centerZ,
                    dy == height ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
        }
        return changed;
    }

    /**
     * A nine-block calcite and basalt line along a random axis, with bone ribs beside the inner
     * seven cells and three-high bone posts at both ends.
     */
    private static int placePetrifiedFossilArc(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        for (int i = -4; i <= 4; i++) {
            int x = centerX + (xAxis ? i : 0);
            int z = centerZ + (xAxis ? 0 : i);
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            changed += setGround(level, pos, x, y, z,
                    random.nextFloat() < 0.45F ? Blocks.CALCITE.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState());
            if (Math.abs(i) <= 3 && random.nextFloat() < 0.70F) {
                // The rib alternates sides by parity. Java's % keeps the sign, so for i = -3 the
                // remainder is -1 and the rib goes to side -1, while for i = -2 it is 0 and the
                // rib goes to side +1. The alternation therefore holds on both halves.
                int side = (i % 2 == 0) ? 1 : -1;
                changed += setAir(level, pos, x + (xAxis ? 0 : side), y + 1, z + (xAxis ? side : 0),
                        Blocks.BONE_BLOCK.defaultBlockState());
            }
        }
        for (int offset : new int[] {-4, 4}) {
            int x = centerX + (xAxis ? offset : 0);
            int z = centerZ + (xAxis ? 0 : offset);
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            for (int dy = 1; dy <= 3; dy++) {
                changed += setAir(level, pos, x, y + dy, z, Blocks.BONE_BLOCK.defaultBlockState());
            }
        }
        return changed;
    }

    /**
     * The terrace footprint again (11×9 minus eight end cells, 91 in all). It has a smooth-basalt
     * rim with scattered bone on top, a calcite and bone floor, four pillars at (±3, ±2) 3 or 4
     * tall capped with chiseled deepslate, and a chiseled deepslate block on the middle.
     */
    private static int placePetrifiedOssuary(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.abs(dx) == 5 && Math.abs(dz) > 2) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                boolean rim = Math.abs(dx) == 5 || Math.abs(dz) == 4;
                BlockState floor = rim
                        ? Blocks.SMOOTH_BASALT.defaultBlockState()
                        : (random.nextFloat() < 0.52F ? Blocks.CALCITE.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                if (rim && random.nextFloat() < 0.36F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz, Blocks.BONE_BLOCK.defaultBlockState());
                }
            }
        }
        int[][] pillars = {{-3, -2}, {-3, 2}, {3, -2}, {3, 2}};
        for (int[] pillar : pillars) {
            int x = centerX + pillar[0];
            int z = centerZ + pillar[1];
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            int height = 3 + random.nextInt(2);
            for (int dy = 1; dy <= height; dy++) {
                changed += setAir(level, pos, x, y + dy, z,
                        dy == height ? Blocks.CHISELED_DEEPSLATE.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
            }
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CHISELED_DEEPSLATE.defaultBlockState());
        return changed;
    }

    /**
     * A diamond of gravel and coarse dirt (|dx| + |dz| ≤ 3, 21 cells) at the centre height, a
     * possible supply barrel at the middle, and a bone block and cobweb on either side along X.
     */
    private static int placeWastelandCache(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > 3) {
                    continue;
                }
                BlockState floor = random.nextFloat() < 0.46F
                        ? Blocks.GRAVEL.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, groundY, centerZ + dz, floor);
            }
        }
        // Uses the boosted fixed chance (about 78.4%). The roll is drawn only after the floor, so
        // floor size affects which random value it gets.
        if (random.nextFloat() < WASTELAND_CACHE_BARREL_CHANCE) {
            changed += setLootBarrel(level, pos, centerX, groundY + 1, centerZ, ANCIENT_RUIN_SUPPLIES, random.nextLong());
        }
        changed += setAir(level, pos, centerX - 1, groundY + 1, centerZ, Blocks.BONE_BLOCK.defaultBlockState());
        changed += setAir(level, pos, centerX + 1, groundY + 1, centerZ, Blocks.COBWEB.defaultBlockState());
        return changed;
    }

    /**
     * A diamond of gravel and coarse dirt (|dx| + |dz| ≤ 4, 37 cells) following each column's
     * height, four posts of bone or cobblestone wall two blocks out at the centre height, and a
     * chiseled brick at the middle.
     */
    private static int placeWastelandWindShrine(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (Math.abs(dx) + Math.abs(dz) > 4) {
                    continue;
                }
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                BlockState floor = random.nextFloat() < 0.48F
                        ? Blocks.GRAVEL.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState();
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
            }
        }
        int[][] posts = {{-2, 0}, {2, 0}, {0, -2}, {0, 2}};
        for (int[] post : posts) {
            changed += setAir(level, pos, centerX + post[0], groundY + 1, centerZ + post[1],
                    random.nextFloat() < 0.5F ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.COBBLESTONE_WALL.defaultBlockState());
        }
        changed += setAir(level, pos, centerX, groundY + 1, centerZ, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        return changed;
    }

    /**
     * An 11×7 floor of gravel and cracked bricks along a random axis, with a cobblestone rim
     * partly covered by sand or cobblestone and four cobblestone columns at (±4, ±2). A bone block
     * and a cobweb sit one block either side of the centre along the long axis.
     */
    private static int placeWastelandHalfBuriedHall(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int groundY = dryGroundY(level, sampleContext, centerX, centerZ);
        if (groundY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean xAxis = random.nextBoolean();
        for (int a = -5; a <= 5; a++) {
            for (int b = -3; b <= 3; b++) {
                int dx = xAxis ? a : b;
                int dz = xAxis ? b : a;
                int y = dryGroundY(level, sampleContext, centerX + dx, centerZ + dz);
                if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                    continue;
                }
                boolean rim = Math.abs(a) == 5 || Math.abs(b) == 3;
                BlockState floor = rim
                        ? Blocks.COBBLESTONE.defaultBlockState()
                        : (random.nextFloat() < 0.46F ? Blocks.GRAVEL.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
                changed += setGround(level, pos, centerX + dx, y, centerZ + dz, floor);
                // Half the rim cells get a block on top: sand 34% of the time, otherwise
                // cobblestone.
                if (rim && random.nextFloat() < 0.50F) {
                    changed += setAir(level, pos, centerX + dx, y + 1, centerZ + dz,
                            random.nextFloat() < 0.34F ? Blocks.SAND.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
                }
            }
        }
        int[][] columns = {{-4, -2}, {-4, 2}, {4, -2}, {4, 2}};
        for (int[] col : columns) {
            int dx = xAxis ? col[0] : col[1];
            int dz = xAxis ? col[1] : col[0];
            int x = centerX + dx;
            int z = centerZ + dz;
            int y = dryGroundY(level, sampleContext, x, z);
            if (y == Integer.MIN_VALUE || Math.abs(y - groundY) > 3) {
                continue;
            }
            for (int dy = 1; dy <= 2 + random.nextInt(3); dy++) {
                changed += setAir(level, pos, x, y + dy, z, Blocks.COBBLESTONE.defaultBlockState());
            }
        }
        changed += setAir(level, pos, centerX - (xAxis ? 1 : 0), groundY + 1, centerZ - (xAxis ? 0 : 1),
                Blocks.BONE_BLOCK.defaultBlockState());
        changed += setAir(level, pos, centerX + (xAxis ? 1 : 0), groundY + 1, centerZ + (xAxis ? 0 : 1),
                Blocks.COBWEB.defaultBlockState());
        return changed;
    }

    /**
     * A seabed vent built with `forceSet`: a basalt and magma patch (d² ≤ 5, each cell dropped 22%
     * of the time) at the sea-floor height, and a chimney 2 to 6 tall with magma on top.
     * `forceSet` overwrites water and anything else except bedrock or barrier, so the chimney
     * displaces the sea around it.
     */
    private static int placeOceanVent(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int floorY = findOceanFloor(level, sampleContext, centerX, centerZ);
        if (floorY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx * dx + dz * dz > 5 || random.nextFloat() < 0.22F) {
                    continue;
                }
                changed += forceSet(level, pos, centerX + dx, floorY, centerZ + dz,
                        random.nextFloat() < 0.30F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BASALT.defaultBlockState());
            }
        }
        // nextInt(5) gives 0 to 4, so the chimney height is 2 to 6 blocks above the floor.
        int height = 2 + random.nextInt(5);
        for (int dy = 1; dy <= height; dy++) {
            changed += forceSet(level, pos, centerX, floorY + dy, centerZ,
                    dy == height ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BASALT.defaultBlockState());
        }
        return changed;
    }

    /**
     * A basalt and magma ring on the seabed (9 ≤ d² ≤ 18), with posts that may rise from its outer
     * cells and a polished blackstone block at the middle. Like every seabed layout it keeps the
     * centre's floor height for every cell instead of probing each column.
     */
    private static int placeOceanPillarRing(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int floorY = findOceanFloor(level, sampleContext, centerX, centerZ);
        if (floorY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                int distSq = dx * dx + dz * dz;
                if (distSq < 9 || distSq > 18) {
                    continue;
                }
                BlockState floor = random.nextFloat() < 0.34F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BASALT.defaultBlockState();
                changed += forceSet(level, pos, centerX + dx, floorY, centerZ + dz, floor);
                // Only ring cells with a coordinate of ±4 are eligible: (±4, 0), (±4, ±1), (0, ±4)
                // and (±1, ±4), so 12 cells, since (4, 2) has d² 20. Each one raises a post 2 to 5
                // tall 40% of the time.
                if (Math.abs(dx) == 4 || Math.abs(dz) == 4) {
                    if (random.nextFloat() < 0.40F) {
                        int height = 2 + random.nextInt(4);
                        for (int dy = 1; dy <= height; dy++) {
                            changed += forceSet(level, pos, centerX + dx, floorY + dy, centerZ + dz,
                                    dy == height ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.BASALT.defaultBlockState());
                        }
                    }
                }
            }
        }
        changed += forceSet(level, pos, centerX, floorY, centerZ, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        return changed;
    }

    /**
     * An 11×9 rubble floor on the seabed, with the outer end cells cut off and each remaining cell
     * dropped 20% of the time. Four basalt pillars 3 to 6 tall with sea lanterns on top stand at
     * (±4, ±3), and a chain sits at the middle.
     */
    private static int placeOceanRelicCache(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int centerX, int centerZ, RandomSource random) {
        int floorY = findOceanFloor(level, sampleContext, centerX, centerZ);
        if (floorY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.abs(dx) == 5 && Math.abs(dz) > 2) {
                    continue;
                }
                if (random.nextFloat() < 0.20F) {
                    continue;
                }
                // Floor odds: 42% basalt, then magma on 62% of the rest (about 36%), leaving
                // cobblestone at about 22%.
                BlockState floor = random.nextFloat() < 0.42F
                        ? Blocks.BASALT.defaultBlockState()
                        : (random.nextFloat() < 0.62F ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
                changed += forceSet(level, pos, centerX + dx, floorY, centerZ + dz, floor);
            }
        }
        int[][] pillars = {{-4, -3}, {-4, 3}, {4, -3}, {4, 3}};
        for (int[] pillar : pillars) {
            int height = 3 + random.nextInt(4);
            for (int dy = 1; dy <= height; dy++) {
                changed += forceSet(level, pos, centerX + pillar[0], floorY + dy, centerZ + pillar[1],
                        dy == height ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.BASALT.defaultBlockState());
            }
        }
        changed += forceSet(level, pos, centerX, floorY + 1, centerZ, Blocks.CHAIN.defaultBlockState());
        return changed;
    }

    /**
     * Tries to put one relic chest near a land ruin. It first rolls against the scaled, boosted
     * chance. It then walks the offset list from a random start, wrapping around, and uses the
     * first spot with dry ground, no sky-island surface and an air or replaceable block above. The
     * result is whatever `placeLootChest` returns, or 0 when no spot qualifies.
     */
    private static int maybePlaceRelicChest(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RandomSource random, int centerX, int centerZ, float chance) {
        // For example, a chance of 0.36 gives 0.36 × 0.20 × 1.96 ≈ 0.141, so about one successful
        // signal-pillar ruin in seven gets a chest.
        if (random.nextFloat() >= boostedChestChance(chance * LAND_RELIC_CHEST_CHANCE_SCALE)) {
            return 0;
        }
        // With start 5 the order is offsets 5, 6, 0, 1, 2, 3, 4, so every spot is tried once.
        // Starting at random avoids always favouring the centre offset (0, 0).
        int start = random.nextInt(RELIC_CHEST_OFFSETS.length);
        for (int i = 0; i < RELIC_CHEST_OFFSETS.length; i++) {
            int[] offset = RELIC_CHEST_OFFSETS[(start + i) % RELIC_CHEST_OFFSETS.length];
            int x = centerX + offset[0];
            int z = centerZ + offset[1];
            int groundY = dryGroundY(level, sampleContext, x, z);
            // A spot is passed over if its column counts as a normal sky-island surface at the
            // chest height, so chests do not land on sky-island terrain that happens to sit over
            // the ruin.
            if (groundY == Integer.MIN_VALUE || SkyIslandFeature.isNormalSkyIslandSurface(level, x, z, groundY + 1)) {
                continue;
            }
            BlockPos chestPos = new BlockPos(x, groundY + 1, z);
            // The chest may not replace solid blocks, such as a ruin pillar above the centre. Such
            // spots fall through to the next offset.
            if (!AncientStructurePlacementUtil.isAirOrReplaceable(level, chestPos)) {
                continue;
            }
            return AncientStructurePlacementUtil.placeLootChest(level, chestPos,
                    AncientStructurePlacementUtil.chestState(randomHorizontal(random)),
                    ANCIENT_RUIN_RELICS, random.nextLong());
        }
        return 0;
    }

    /**
     * The seabed version of the chest search: it skips the 0.20 land scale, probes each offset
     * with `findOceanFloor`, and accepts a spot one above the floor that is air, replaceable or
     * holds fluid. The chest state is waterlogged whenever the spot holds fluid.
     */
    private static int maybePlaceOceanRelicChest(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RandomSource random, int centerX, int centerZ, float chance) {
        // Only the boost applies: 0.28 × 1.96 ≈ 0.549 for a vent, and 0.68 × 1.96 clamps to 1.0
        // for a relic cache.
        if (random.nextFloat() >= boostedChestChance(chance)) {
            return 0;
        }
        int start = random.nextInt(RELIC_CHEST_OFFSETS.length);
        for (int i = 0; i < RELIC_CHEST_OFFSETS.length; i++) {
            int[] offset = RELIC_CHEST_OFFSETS[(start + i) % RELIC_CHEST_OFFSETS.length];
            int x = centerX + offset[0];
            int z = centerZ + offset[1];
            int floorY = findOceanFloor(level, sampleContext, x, z);
            if (floorY == Integer.MIN_VALUE) {
                continue;
            }
            BlockPos chestPos = new BlockPos(x, floorY + 1, z);
            BlockState current = level.getBlockState(chestPos);
            // A spot is rejected only if all three hold: it is not air, not replaceable, and not
            // fluid. Any block containing fluid, waterlogged or not, is accepted and overwritten.
            if (!current.isAir() && !current.canBeReplaced() && current.getFluidState().isEmpty()) {
                continue;
            }
            // Fluid at the spot selects the waterlogged chest so it stays filled with water.
            // Otherwise a plain chest faces a random horizontal direction.
            BlockState chestState = current.getFluidState().isEmpty()
                    ? AncientStructurePlacementUtil.chestState(randomHorizontal(random))
                    : AncientStructurePlacementUtil.waterloggedChestState(randomHorizontal(random));
            return AncientStructurePlacementUtil.placeLootChest(level, chestPos, chestState,
                    ANCIENT_RUIN_RELICS, random.nextLong());
        }
        return 0;
    }

    /**
     * Multiplies a chance by 1.96 and clamps it to [0, 1]. For example, 0.40 becomes 0.784, and
     * 0.60 would be 1.176, clamped to 1.
     */
    private static float boostedChestChance(float chance) {
        return Mth.clamp(chance * CHEST_CHANCE_MULTIPLIER, 0.0F, 1.0F);
    }

    /**
     * Picks one of the four horizontal facings with equal odds for chest placement.
     */
    private static Direction randomHorizontal(RandomSource random) {
        return switch (random.nextInt(4)) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            default -> Direction.EAST;
        };
    }

    /**
     * Returns the Y of the dry top block in a column, or Integer.MIN_VALUE to mean unusable. That
     * happens when the sample context does not cover the column, the surface is within two blocks
     * of the world bottom, the surface is wet, or the block below the surface height is not a
     * replaceable top block. Every land layout uses MIN_VALUE as its stop or skip signal.
     */
    private static int dryGroundY(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int x, int z) {
        // Columns outside the sample context are refused before any height query, so layouts that
        // reach past the context simply drop those cells.
        if (!sampleContext.containsColumn(x, z)) {
            return Integer.MIN_VALUE;
        }
        int top = sampleContext.surfaceHeight(x, z);
        // The floor guard keeps top - 1 and the layouts' offsets clear of the world bottom. The
        // wet check makes land layouts avoid flooded or watery surfaces.
        if (top <= level.getMinBuildHeight() + 2 || sampleContext.isSurfaceWet(x, z)) {
            return Integer.MIN_VALUE;
        }
        // The thread-local position is used only for this one read and not handed on. A caller's
        // own mutable position is therefore never overwritten by this helper.
        BlockPos.MutableBlockPos pos = DRY_GROUND_POS.get();
        pos.set(x, top - 1, z);
        BlockState ground = level.getBlockState(pos);
        // The result is one below the sampled surface height, which is where every layout writes
        // its floor and above which it stacks blocks.
        return AncientTerrainDamage.canReplaceTop(ground) ? top - 1 : Integer.MIN_VALUE;
    }

    /**
     * Finds the seabed in a column by scanning down for the first block that is not air, has no
     * fluid and is a replaceable top block. It returns that Y, or Integer.MIN_VALUE if the column
     * is outside the sample context or nothing qualifies down to four above the world bottom.
     */
    private static int findOceanFloor(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int x, int z) {
        if (!sampleContext.containsColumn(x, z)) {
            return Integer.MIN_VALUE;
        }
        // The scan starts at least at Y 63, so in a column whose surface height is 40 it still
        // begins at 63. Water above a low sampled surface is then scanned through rather than
        // skipped.
        int top = Math.max(sampleContext.surfaceHeight(x, z), 63);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Water, waterlogged blocks and non-replaceable rock are all passed over. A column whose
        // first dry block is not replaceable can therefore end far below the visible floor or
        // fail.
        for (int y = top; y >= level.getMinBuildHeight() + 4; y--) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            // Fluid-free is checked before replaceability, so kelp, seagrass and similar
            // water-filled blocks never count as the floor.
            if (!state.isAir() && state.getFluidState().isEmpty() && AncientTerrainDamage.canReplaceTop(state)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Writes a floor block, accepting either a replaceable top block or any position that holds
     * fluid. It leaves dry, non-replaceable blocks alone and returns 1 only when the block type
     * actually changed.
     */
    private static int setGround(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        // The fluid test lets a floor cover water or lava pockets, but only dry replaceable blocks
        // are accepted among solid ones.
        if (!AncientTerrainDamage.canReplaceTop(current) && current.getFluidState().isEmpty()) {
            return 0;
        }
        // Passes the state already read, so the position is not read twice.
        return setIfDifferent(level, pos, current, state);
    }

    /**
     * Writes a block above ground, only into air or blocks the game treats as replaceable, such as
     * grass or snow layers. Solid terrain and earlier ruin blocks are never overwritten by it.
     */
    private static int setAir(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        // Because ruin blocks usually are not replaceable, writing the same spot twice keeps the
        // first block. The order of writes in each layout therefore decides which block wins.
        if (!current.isAir() && !current.canBeReplaced()) {
            return 0;
        }
        return setIfDifferent(level, pos, current, state);
    }

    /**
     * Places a barrel through `setAir` and assigns its loot table with the given seed. It returns
     * 1 if the barrel was placed and 0 otherwise.
     */
    private static int setLootBarrel(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z,
                                    ResourceKey<LootTable> lootTable, long seed) {
        int changed = setAir(level, pos, x, y, z, Blocks.BARREL.defaultBlockState());
        // `setAir` left `pos` pointing at the barrel, so the block entity is read from the same
        // position. The loot table is set only when this call placed the barrel; an existing
        // barrel at the spot is not touched.
        if (changed > 0 && level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel) {
            barrel.setLootTable(lootTable, seed);
        }
        return changed;
    }

    /**
     * Writes a block almost regardless of what is there. Seabed layouts use it so they can
     * displace water and sediment; only bedrock and barrier blocks are kept.
     */
    private static int forceSet(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        if (current.getBlock() == Blocks.BEDROCK || current.getBlock() == Blocks.BARRIER) {
            return 0;
        }
        return setIfDifferent(level, pos, current, state);
    }

    /**
     * Convenience overload that reads the current state at `pos` itself before comparing.
     */
    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state) {
        return setIfDifferent(level, pos, level.getBlockState(pos), state);
    }

    /**
     * Sets the block and returns 1 unless the spot already holds the same block type. The
     * comparison is by block, not full state, so a block of the same type with different
     * properties is kept and counts as no change.
     */
    private static int setIfDifferent(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState current, BlockState state) {
        if (current.is(state.getBlock())) {
            return 0;
        }
        // Uses only the client-update flag, so the change is sent to clients without the
        // neighbour-update flag that would notify adjacent blocks.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        return 1;
    }
}
