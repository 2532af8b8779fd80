/*
 * Builds surface ruins chunk by chunk from a sparse grid of 320-block cells. Each cell gets a
 * cached, hash-derived RuinSpec (center, sizes, variant) or none. place scans the 3x3 cells around
 * the chunk, moves specs out of mega-fissure trenches, and filters them by reach, sky-island
 * surface and abyss shell. Each remaining spec then gets either an editable template or a
 * block-by-block build of its variant. Positions and shapes come mostly from position hashes or
 * from randoms seeded by the ruin center, so every overlapping chunk agrees on where pieces go and
 * writes only its own columns. placeForCommand builds a ruin at a chosen point across all chunks
 * it covers, and mayPlaceInChunk is a terrain-free pre-check.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

public class AncientRuinFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Cell size in blocks: with floorDiv, x in 0..319 is cell 0 and x = -1 is cell -1, and
     * cellAnchor puts each cell's ruin center near the cell's minimum coordinate.
     */
    private static final int RUIN_SPACING = 320;
    /**
     * Cells checked on each side of the chunk's cell, giving a 3x3 scan; a relocated spec is still
     * looked up by its original cell.
     */
    private static final int SEARCH_RADIUS = 1;
    /**
     * Size limit passed with the cache to maybeTrimCache before each new entry is computed.
     */
    private static final int SPEC_CACHE_LIMIT = 4096;
    /**
     * The two variant chances are cumulative in selectVariant: a roll below 0.13 picks the
     * viaduct, 0.13 up to just under 0.24 picks the mountain gate, and anything higher the
     * cluster.
     */
    private static final double BROKEN_VIADUCT_VARIANT_CHANCE = 0.13;
    private static final double MOUNTAIN_GATE_VARIANT_CHANCE = 0.11;
    private static final float CHEST_CHANCE_MULTIPLIER = 1.96F;
    private static final float CHEST_FREQUENCY_SCALE = 0.4F;
    /**
     * 0.312 * 1.96 = 0.61152, already inside the clamp, so the chunk holding a cluster's center
     * rolls a chest about 61% of the time.
     */
    private static final float DEFAULT_CLUSTER_CHEST_CHANCE = boostedChestChance(0.312F);
    /**
     * Loot table handed to placeLootChest for every supply chest.
     */
    private static final ResourceKey<LootTable> ANCIENT_RUIN_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ancient_ruin_relics")
    );
    /**
     * Spec per cell key; ConcurrentHashMap rejects null values, so a cell without a ruin is stored
     * as Optional.empty(), and generation threads can share the map.
     */
    private static final Map<Long, Optional<RuinSpec>> SPEC_CACHE = new ConcurrentHashMap<>();

    public AncientRuinFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Masking with -16 clears the low four bits, rounding down to the chunk's minimum corner
        // even for negatives: -5 becomes -16.
        int baseX = origin.getX() & -16;
        int baseZ = origin.getZ() & -16;
        // floorDiv keeps negative coordinates in the right cell: baseX = -16 gives cell -1, where
        // plain division would give 0.
        int cellX = Math.floorDiv(baseX, RUIN_SPACING);
        int cellZ = Math.floorDiv(baseZ, RUIN_SPACING);
        // One sample context per chunk supplies surface height, wetness, biome and fissure samples
        // to every spec and helper below.
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        boolean changed = false;
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
                level,
                baseX,
                baseZ,
                AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
                "ancient_ruin"
        );

        // finally closes the diagnostics scope even if a placement throws, recording 1 when
        // anything changed and 0 otherwise.
        try {
            for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
                for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                    RuinSpec spec = createSpec(gx, gz);
                    if (spec == null) {
                        continue;
                    }

                    // Relocation runs before the reach test because a spec moved to a fissure rim
                    // may touch a different set of chunks; null drops the ruin.
                    spec = relocateFromMegaFissure(level, sampleContext, spec);
                    if (spec == null) {
                        continue;
                    }

                    int reach = structureReach(spec);
                    // Skips specs whose reach circle misses this 16x16 chunk, which rules out most
                    // of the nine cells cheaply.
                    if (!AncientStructurePlacementUtil.chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, reach)) {
                        continue;
                    }
                    // A ruin whose center lands on a normal sky-island surface is skipped
                    // entirely.
                    if (SkyIslandFeature.isNormalSkyIslandSurface(
                            level,
                            spec.centerX,
                            spec.centerZ,
                            sampleContext.surfaceHeight(spec.centerX, spec.centerZ)
                    )) {
                        continue;
                    }
                    if (AncientTerrainDamage.intersectsAbyssShell(level, spec.centerX, spec.centerZ, reach, reach)) {
                        continue;
                    }
                    // The template id comes from the enum name, e.g. MOUNTAIN_GATE gives
                    // "ancient_ruin_mountain_gate", anchored one block below the sampled surface
                    // height at the center.
                    String templateId = "ancient_ruin_" + spec.variant.name().toLowerCase(Locale.ROOT);
                    BlockPos templateAnchor = new BlockPos(
                            spec.centerX,
                            sampleContext.surfaceHeight(spec.centerX, spec.centerZ) - 1,
                            spec.centerZ
                    );
                    // When the template call reports success the procedural build for this spec is
                    // skipped in this chunk; otherwise placeCluster builds it from blocks.
                    if (AncientStructurePlacementUtil.tryPlaceEditableTemplate(
                            level,
                            context.random(),
                            baseX,
                            baseZ,
                            templateId,
                            templateAnchor
                    )) {
                        changed = true;
                        continue;
                    }
                    changed |= placeCluster(level, sampleContext, baseX, baseZ, spec, sampleContext.surfaceBiome(spec.centerX, spec.centerZ));
                }
            }
        } finally {
            diagnostics.finish(changed ? 1 : 0);
        }
        return changed;
    }

    /**
     * Overload that builds the cluster variant.
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor) {
        return placeForCommand(level, anchor, "cluster");
    }

    /**
     * Sizes hash the block coordinates with their own salts and wider ranges than
     * createSpecUncached (for hashes in [0, 1): radius 18 to 24, 8 to 12 columns, 3 to 5 walls).
     * An unknown variant name throws. Relocation, the sky-island and abyss tests and the template
     * step of place are not applied; the return value is the total of blocks changed.
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor, String variantName) {
        int centerX = anchor.getX();
        int centerZ = anchor.getZ();
        int radius = 18 + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87211L) * 7.0);
        int columns = 8 + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87221L) * 5.0);
        int walls = 3 + Mth.floor(AncientTerrainDamage.hash01(centerX, centerZ, 87239L) * 3.0);
        RuinSpec spec = new RuinSpec(centerX, centerZ, radius, columns, walls, parseVariant(variantName));
        // The biome is sampled once at the anchor and reused for every chunk, whereas place
        // samples it per chunk through the sample context.
        Holder<Biome> biome = AncientTerrainDamage.surfaceBiome(level, centerX, centerZ);
        int reach = structureReach(spec);
        // Arithmetic shift floors to chunk coordinates for negatives too (-1 >> 4 is -1); with
        // reach 36 and center x 100, chunk x 4 through 8 are visited.
        int minChunkX = (centerX - reach) >> 4;
        int maxChunkX = (centerX + reach) >> 4;
        int minChunkZ = (centerZ - reach) >> 4;
        int maxChunkZ = (centerZ + reach) >> 4;
        int changed = 0;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                int baseX = chunkX << 4;
                int baseZ = chunkZ << 4;
                AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
                // commandPreview true makes a failed viaduct or gate site yield 0 instead of the
                // cluster fallback, and lets the gate fall back to the spec center.
                changed += placeRuinBlocks(level, sampleContext, baseX, baseZ, spec, biome, true);
            }
        }
        return changed;
    }

    /**
     * Repeats the cell scan of place without relocation, sky-island or abyss tests and with a
     * circle 160 blocks wider than the reach, so true only means place might build something here.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= -16;
        baseZ &= -16;
        int cellX = Math.floorDiv(baseX, RUIN_SPACING);
        int cellZ = Math.floorDiv(baseZ, RUIN_SPACING);
        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                RuinSpec spec = createSpec(gx, gz);
                if (spec == null) {
                    continue;
                }

                int conservativeReach = structureReach(spec) + 160;
                if (AncientStructurePlacementUtil.chunkTouchesCircle(baseX, baseZ, spec.centerX, spec.centerZ, conservativeReach)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A hit returns at once; on a miss the spec is computed and inserted with putIfAbsent, so
     * racing threads both return whichever value was stored first.
     */
    private static RuinSpec createSpec(int cellX, int cellZ) {
        long cacheKey = AncientTerrainDamage.cellCacheKey(cellX, cellZ, 7031L);
        Optional<RuinSpec> cached = SPEC_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }
        AncientTerrainDamage.maybeTrimCache(SPEC_CACHE, SPEC_CACHE_LIMIT);
        Optional<RuinSpec> computed = Optional.ofNullable(createSpecUncached(cellX, cellZ));
        Optional<RuinSpec> previous = SPEC_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static RuinSpec createSpecUncached(int cellX, int cellZ) {
        // The arguments are swapped for Z so each center is jittered around its own axis's cell
        // coordinate.
        int centerX = cellAnchor(cellX, cellZ, 7039L);
        int centerZ = cellAnchor(cellZ, cellX, 7103L);
        // shouldSpawnMacroRuin decides whether the cell gets a ruin at all; the null result is
        // cached as empty.
        if (!AncientTerrainDamage.shouldSpawnMacroRuin(cellX, cellZ, centerX, centerZ)) {
            return null;
        }
        // Each size uses its own salt; for a hash of 0.5 the radius is 12 + 6 = 18, columns 5 + 3
        // = 8 and walls 2 + 1 = 3.
        int radius = 12 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 7193L) * 12.0);
        int columns = 5 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 7243L) * 6.0);
        int walls = 2 + Mth.floor(AncientTerrainDamage.hash01(cellX, cellZ, 7307L) * 3.0);
        return new RuinSpec(centerX, centerZ, radius, columns, walls, selectVariant(cellX, cellZ));
    }

    private static boolean placeCluster(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome) {
        return placeRuinBlocks(level, sampleContext, baseX, baseZ, spec, biome, false) > 0;
    }

    /**
     * Returns the blocks changed in this chunk. A viaduct or gate with no usable site falls back
     * to the default cluster in world generation but yields 0 for a command preview, and a site
     * whose bounding box misses this chunk yields 0 without building.
     */
    private static int placeRuinBlocks(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome, boolean commandPreview) {
        return switch (spec.variant) {
            case CLUSTER -> placeDefaultClusterBlocks(level, sampleContext, baseX, baseZ, spec, biome);
            case BROKEN_VIADUCT -> {
                ViaductSite viaduct = createViaductSite(level, sampleContext, spec);
                if (viaduct == null) {
                    yield commandPreview ? 0 : placeDefaultClusterBlocks(level, sampleContext, baseX, baseZ, spec, biome);
                }
                if (!AncientStructurePlacementUtil.chunkTouchesBox(baseX, baseZ, viaduct.minX(), viaduct.minZ(), viaduct.maxX(), viaduct.maxZ())) {
                    yield 0;
                }
                yield placeBrokenViaduct(level, sampleContext, baseX, baseZ, spec, biome, viaduct);
            }
            case MOUNTAIN_GATE -> {
                GateSite gate = findMountainGateSite(level, sampleContext, spec, commandPreview);
                if (gate == null) {
                    yield commandPreview ? 0 : placeDefaultClusterBlocks(level, sampleContext, baseX, baseZ, spec, biome);
                }
                if (!AncientStructurePlacementUtil.chunkTouchesBox(baseX, baseZ, gate.minX(), gate.minZ(), gate.maxX(), gate.maxZ())) {
                    yield 0;
                }
                yield placeMountainGate(level, sampleContext, baseX, baseZ, spec, biome, gate);
            }
        };
    }

    private static int placeDefaultClusterBlocks(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome) {
        // The seed mixes both center coordinates with a constant, so every chunk covering the ruin
        // starts from the same sequence.
        RandomSource random = AncientTerrainDamage.createSeededRandom((((long) spec.centerX) << 32) ^ spec.centerZ ^ 0x1CC9L);
        int changed = 0;
        // Each column and wall gets its own seed drawn from the parent in a fixed order, so the
        // random calls one piece makes inside a chunk cannot shift the seeds of later pieces.
        for (int i = 0; i < spec.columns; i++) {
            changed += placeColumn(level, sampleContext, baseX, baseZ, spec, biome, i, AncientTerrainDamage.createSeededRandom(random.nextLong()));
        }
        for (int i = 0; i < spec.walls; i++) {
            changed += placeWall(level, sampleContext, baseX, baseZ, spec, biome, i, AncientTerrainDamage.createSeededRandom(random.nextLong()));
        }
        // The apron draws from the parent random directly, after all piece seeds are taken.
        changed += placeRubbleApron(level, sampleContext, baseX, baseZ, spec, biome, random);
        // The chest is rolled only in the chunk containing the center, so it is decided once per
        // ruin.
        if (AncientStructurePlacementUtil.isInsideChunk(spec.centerX, spec.centerZ, baseX, baseZ)
                && random.nextFloat() < DEFAULT_CLUSTER_CHEST_CHANCE) {
            changed += placeSupplyChest(level, sampleContext, random, spec.centerX, spec.centerZ);
        }
        return changed;
    }

    private static int placeBrokenViaduct(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome, ViaductSite viaduct) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // With halfLength 17, forward runs -17..17 and the every-8th test matches -17, -9, -1, 7
        // and 15; the end check drops -17 and 15, and a centerline gap drops any other.
        for (int forward = -viaduct.halfLength(); forward <= viaduct.halfLength(); forward++) {
            boolean pierLine = Math.floorMod(forward + viaduct.halfLength(), 8) == 0 && Math.abs(forward) < viaduct.halfLength() - 2
                    && !isViaductGap(spec, forward, 0);
            for (int side = -2; side <= 2; side++) {
                int x = offsetX(spec.centerX, viaduct.forward(), forward, viaduct.left(), side);
                int z = offsetZ(spec.centerZ, viaduct.forward(), forward, viaduct.left(), side);

                // The inner three lanes form the deck at deckY; the outer lanes carry railing one
                // block higher where the deck exists and another position hash exceeds 0.34.
                if (Math.abs(side) <= 1 && isViaductDeckPresent(spec, forward, side)) {
                    changed += placeRuinBlock(level, pos, x, viaduct.deckY(), z, chooseRuinedStone(biome, x, viaduct.deckY(), z), baseX, baseZ);
                } else if (Math.abs(side) == 2 && isViaductDeckPresent(spec, forward, side)
                        && AncientTerrainDamage.hash01(x, z, 78191L) > 0.34) {
                    changed += placeRuinBlock(level, pos, x, viaduct.deckY() + 1, z, chooseRailingBlock(biome), baseX, baseZ);
                }

                // Piers stand under the two lanes beside the centerline, rising from the ground to
                // one block below the deck.
                if (pierLine && Math.abs(side) == 1) {
                    changed += placeViaductPier(level, sampleContext, pos, x, z, viaduct.deckY() - 1, biome, baseX, baseZ);
                }
            }
        }

        // Rubble discs go below both gaps and at both ends; the gap centers are recomputed with
        // the same salts isViaductGap uses, so they match.
        int gapA = viaductGapCenter(spec, true);
        int gapB = viaductGapCenter(spec, false);
        changed += placeSurfaceRubble(level, sampleContext, pos, offsetX(spec.centerX, viaduct.forward(), gapA, viaduct.left(), 0), offsetZ(spec.centerZ, viaduct.forward(), gapA, viaduct.left(), 0), 5, biome, baseX, baseZ, 78233L);
        changed += placeSurfaceRubble(level, sampleContext, pos, offsetX(spec.centerX, viaduct.forward(), gapB, viaduct.left(), 0), offsetZ(spec.centerZ, viaduct.forward(), gapB, viaduct.left(), 0), 4, biome, baseX, baseZ, 78257L);
        changed += placeSurfaceRubble(level, sampleContext, pos, offsetX(spec.centerX, viaduct.forward(), -viaduct.halfLength(), viaduct.left(), 0), offsetZ(spec.centerZ, viaduct.forward(), -viaduct.halfLength(), viaduct.left(), 0), 4, biome, baseX, baseZ, 78281L);
        changed += placeSurfaceRubble(level, sampleContext, pos, offsetX(spec.centerX, viaduct.forward(), viaduct.halfLength(), viaduct.left(), 0), offsetZ(spec.centerZ, viaduct.forward(), viaduct.halfLength(), viaduct.left(), 0), 4, biome, baseX, baseZ, 78301L);
        return changed;
    }

    private static int placeMountainGate(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome, GateSite gate) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Floor platform at baseY over forward -2..3 and sides -4..4 (side ±5 is iterated but
        // never placed), leaving out cells whose hash is 0.18 or less.
        for (int forward = -2; forward <= 3; forward++) {
            for (int side = -5; side <= 5; side++) {
                int x = offsetX(gate.x(), gate.facing(), forward, gate.left(), side);
                int z = offsetZ(gate.z(), gate.facing(), forward, gate.left(), side);
                if (Math.abs(side) <= 4 && AncientTerrainDamage.hash01(x, z, 78407L) > 0.18) {
                    changed += placeRuinBlock(level, pos, x, gate.baseY(), z, chooseRuinedStone(biome, x, gate.baseY(), z), baseX, baseZ);
                }
            }
        }

        // Pillars at sides ±4 and ±5 across three rows; the inner pair spans dy 0..6, the outer
        // pair dy 0..7, and the top two layers of each may be broken off by hash.
        for (int forward = -1; forward <= 1; forward++) {
            for (int side : new int[]{-5, -4, 4, 5}) {
                int height = 6 + (Math.abs(side) == 5 ? 1 : 0);
                for (int dy = 0; dy <= height; dy++) {
                    if (dy > height - 2 && AncientTerrainDamage.hash01(gate.x() + side * 17 + dy, gate.z() + forward * 17 - dy, 78431L) < 0.34) {
                        continue;
                    }
                    int x = offsetX(gate.x(), gate.facing(), forward, gate.left(), side);
                    int z = offsetZ(gate.z(), gate.facing(), forward, gate.left(), side);
                    changed += placeRuinBlock(level, pos, x, gate.baseY() + dy, z, chooseRuinedStone(biome, x, gate.baseY() + dy, z), baseX, baseZ);
                }
            }
        }

        // Lintel across the pillars at baseY + 6, with the middle three positions of the
        // facing-side row left open, and a partial second layer at baseY + 7 over sides -3..3.
        for (int side = -4; side <= 4; side++) {
            for (int forward = -1; forward <= 1; forward++) {
                if (Math.abs(side) <= 1 && forward == 1) {
                    continue;
                }
                if (AncientTerrainDamage.hash01(gate.x() + side * 13, gate.z() + forward * 13, 78479L) < 0.18) {
                    continue;
                }
                int x = offsetX(gate.x(), gate.facing(), forward, gate.left(), side);
                int z = offsetZ(gate.z(), gate.facing(), forward, gate.left(), side);
                changed += placeRuinBlock(level, pos, x, gate.baseY() + 6, z, chooseRuinedStone(biome, x, gate.baseY() + 6, z), baseX, baseZ);
                if (Math.abs(side) <= 3 && AncientTerrainDamage.hash01(x, z, 78503L) > 0.54) {
                    changed += placeRuinBlock(level, pos, x, gate.baseY() + 7, z, chooseRuinedStone(biome, x, gate.baseY() + 7, z), baseX, baseZ);
                }
            }
        }

        // Carves the passage: five blocks high over the middle three lanes and three at sides ±2,
        // making an arch-shaped opening; it starts at dy 1 to keep the floor and stops below the
        // lintel.
        for (int forward = -2; forward <= 1; forward++) {
            for (int side = -2; side <= 2; side++) {
                int top = Math.abs(side) == 2 ? 3 : 5;
                for (int dy = 1; dy <= top; dy++) {
                    int x = offsetX(gate.x(), gate.facing(), forward, gate.left(), side);
                    int z = offsetZ(gate.z(), gate.facing(), forward, gate.left(), side);
                    changed += clearRuinAir(level, pos, x, gate.baseY() + dy, z, baseX, baseZ);
                }
            }
        }

        // Approach steps in front: clamp(4 - forward / 2, 1, 3) gives half-widths 3, 3, 2, 2, 1
        // for forward 2..6, and a step goes only on dry ground within 5 blocks of the gate floor.
        for (int forward = 2; forward <= 6; forward++) {
            int width = Mth.clamp(4 - (forward / 2), 1, 3);
            for (int side = -width; side <= width; side++) {
                int x = offsetX(gate.x(), gate.facing(), forward, gate.left(), side);
                int z = offsetZ(gate.z(), gate.facing(), forward, gate.left(), side);
                int y = drySurfaceBaseY(level, sampleContext, x, z);
                if (y == Integer.MIN_VALUE || Math.abs(y - gate.baseY()) > 5) {
                    continue;
                }
                changed += placeRuinBlock(level, pos, x, y, z, AncientTerrainDamage.hash01(x, z, 78547L) > 0.42
                        ? Blocks.STONE_BRICK_SLAB.defaultBlockState()
                        : chooseRuinedStone(biome, x, y, z), baseX, baseZ);
            }
        }

        // Rubble piles in front of and behind the gate.
        changed += placeSurfaceRubble(level, sampleContext, pos, offsetX(gate.x(), gate.facing(), 4, gate.left(), 0), offsetZ(gate.z(), gate.facing(), 4, gate.left(), 0), 5, biome, baseX, baseZ, 78581L);
        changed += placeSurfaceRubble(level, sampleContext, pos, offsetX(gate.x(), gate.facing(), -3, gate.left(), 0), offsetZ(gate.z(), gate.facing(), -3, gate.left(), 0), 4, biome, baseX, baseZ, 78607L);
        return changed;
    }

    /**
     * Returns null when the center is wet or its surface is too close to the build limits; world
     * generation then falls back to the cluster.
     */
    private static ViaductSite createViaductSite(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RuinSpec spec) {
        int centerTop = sampleContext.surfaceHeight(spec.centerX, spec.centerZ);
        if (centerTop <= level.getMinBuildHeight() + 6 || centerTop >= level.getMaxBuildHeight() - 14
                || sampleContext.isSurfaceWet(spec.centerX, spec.centerZ)) {
            return null;
        }
        // Only east or south is chosen; the opposite direction would give the same line through
        // the center.
        Direction forward = AncientTerrainDamage.hash01(spec.centerX, spec.centerZ, 78043L) < 0.5 ? Direction.EAST : Direction.SOUTH;
        Direction left = rotateLeft(forward);
        // Same formula and salt as viaductLength, which isViaductDeckPresent and viaductGapCenter
        // use, so the two must stay identical: a hash of 0.5 gives 28 + 8 = 36, bumped to odd 37,
        // halfLength 18.
        int length = 28 + Mth.floor(AncientTerrainDamage.hash01(spec.centerX, spec.centerZ, 78067L) * 17.0);
        if ((length & 1) == 0) {
            length++;
        }
        int halfLength = length / 2;
        // Deck 6 or more blocks above the center's surface, clamped away from the world's vertical
        // limits.
        int deckY = Mth.clamp(centerTop + 6 + Mth.floor(AncientTerrainDamage.hash01(spec.centerX, spec.centerZ, 78091L) * 6.0),
                level.getMinBuildHeight() + 8, level.getMaxBuildHeight() - 10);

        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // Corners reach 4 past each end and 5 to each side, covering the end rubble discs of
        // radius 4 and gap discs of radius 5, so chunkTouchesBox can skip chunks the viaduct never
        // reaches.
        for (int forwardOffset : new int[]{-halfLength - 4, halfLength + 4}) {
            for (int sideOffset : new int[]{-5, 5}) {
                int x = offsetX(spec.centerX, forward, forwardOffset, left, sideOffset);
                int z = offsetZ(spec.centerZ, forward, forwardOffset, left, sideOffset);
                minX = Math.min(minX, x);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxZ = Math.max(maxZ, z);
            }
        }
        return new ViaductSite(forward, left, halfLength, deckY, minX, minZ, maxX, maxZ);
    }

    /**
     * Candidates form a 13x13 grid, 2 blocks apart within 12 of the center, each tried with all
     * four horizontal facings. A candidate needs dry ground at the point and 5 blocks ahead and
     * behind, and ground rising at least 7 blocks from front to back, so the gate faces downhill
     * out of a slope.
     */
    private static GateSite findMountainGateSite(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RuinSpec spec, boolean commandPreview) {
        GateSite best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int dx = -12; dx <= 12; dx += 2) {
            for (int dz = -12; dz <= 12; dz += 2) {
                int x = spec.centerX + dx;
                int z = spec.centerZ + dz;
                if (sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    int frontX = x + facing.getStepX() * 5;
                    int frontZ = z + facing.getStepZ() * 5;
                    int backX = x - facing.getStepX() * 5;
                    int backZ = z - facing.getStepZ() * 5;
                    if (sampleContext.isSurfaceWet(frontX, frontZ) || sampleContext.isSurfaceWet(backX, backZ)) {
                        continue;
                    }
                    int frontTop = sampleContext.surfaceHeight(frontX, frontZ);
                    int backTop = sampleContext.surfaceHeight(backX, backZ);
                    int centerTop = sampleContext.surfaceHeight(x, z);
                    if (frontTop <= level.getMinBuildHeight() + 4 || centerTop <= level.getMinBuildHeight() + 4) {
                        continue;
                    }
                    int slope = backTop - frontTop;
                    if (slope < 7) {
                        continue;
                    }
                    int distancePenalty = Math.abs(dx) + Math.abs(dz);
                    // Slope dominates: one more block adds 100, more than the largest distance
                    // penalty (24 * 3 = 72) plus a hash bonus below 20; slope 9 at dx 4, dz -2
                    // scores 900 - 18 plus the bonus.
                    int score = slope * 100 - distancePenalty * 3 + Mth.floor(AncientTerrainDamage.hash01(x, z, 78643L) * 20.0);
                    // Strict comparison keeps the earliest candidate on ties.
                    if (score > bestScore) {
                        bestScore = score;
                        // The gate floor sits one block below the lower of the center and front
                        // surface heights.
                        best = createGateSite(x, z, facing, Math.min(centerTop, frontTop) - 1, slope);
                    }
                }
            }
        }
        // Only command previews fall back to the spec center, with a facing chosen by hash quarter
        // and slope 0; world generation returns null.
        if (best == null && commandPreview) {
            int top = sampleContext.surfaceHeight(spec.centerX, spec.centerZ);
            if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(spec.centerX, spec.centerZ)) {
                return null;
            }
            Direction facing = switch (Mth.floor(AncientTerrainDamage.hash01(spec.centerX, spec.centerZ, 78671L) * 4.0)) {
                case 0 -> Direction.NORTH;
                case 1 -> Direction.SOUTH;
                case 2 -> Direction.WEST;
                default -> Direction.EAST;
            };
            return createGateSite(spec.centerX, spec.centerZ, facing, top - 1, 0);
        }
        return best;
    }

    /**
     * The box corners below reach the radius-5 rubble disc 4 ahead (to 9), the radius-4 disc 3
     * behind (to 7), and the pillars at side ±5 with two blocks to spare.
     */
    private static GateSite createGateSite(int x, int z, Direction facing, int baseY, int slope) {
        Direction left = rotateLeft(facing);
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // The box spans 7 behind to 9 ahead and 7 to each side of the gate point.
        for (int forward : new int[]{-7, 9}) {
            for (int side : new int[]{-7, 7}) {
                int px = offsetX(x, facing, forward, left, side);
                int pz = offsetZ(z, facing, forward, left, side);
                minX = Math.min(minX, px);
                minZ = Math.min(minZ, pz);
                maxX = Math.max(maxX, px);
                maxZ = Math.max(maxZ, pz);
            }
        }
        return new GateSite(x, z, facing, left, baseY, slope, minX, minZ, maxX, maxZ);
    }

    /**
     * Builds nothing on wet or very low ground; above the lowest three blocks, positions whose
     * hash is below 0.05 are skipped to leave holes. When topY is below the surface the loop does
     * not run and 0 is returned.
     */
    private static int placeViaductPier(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, BlockPos.MutableBlockPos pos, int x, int z, int topY, Holder<Biome> biome, int baseX, int baseZ) {
        int surfaceTop = sampleContext.surfaceHeight(x, z);
        if (surfaceTop <= level.getMinBuildHeight() + 3 || sampleContext.isSurfaceWet(x, z)) {
            return 0;
        }
        int changed = 0;
        for (int y = surfaceTop; y <= topY; y++) {
            if (AncientTerrainDamage.hash01(x + y * 3, z - y * 5, 78713L) < 0.05 && y > surfaceTop + 2) {
                continue;
            }
            changed += placeRuinBlock(level, pos, x, y, z, chooseRuinedStone(biome, x, y, z), baseX, baseZ);
        }
        return changed;
    }

    /**
     * Keeps positions with dx² + dz² ≤ r² (radius 4 covers 49 positions) whose salted hash is at
     * least 0.7 and whose surface is dry. Blocks go one below the surface height, where
     * placeRuinBlock allows; a second hash with salt + 37 above 0.78 picks a wall block instead of
     * stone.
     */
    private static int placeSurfaceRubble(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, BlockPos.MutableBlockPos pos, int centerX, int centerZ, int radius, Holder<Biome> biome, int baseX, int baseZ, long salt) {
        int changed = 0;
        int radiusSq = radius * radius;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radiusSq) {
                    continue;
                }
                int x = centerX + dx;
                int z = centerZ + dz;
                if (AncientTerrainDamage.hash01(x, z, salt) < 0.7 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }
                int y = sampleContext.surfaceHeight(x, z) - 1;
                if (y <= level.getMinBuildHeight() + 2) {
                    continue;
                }
                BlockState state = AncientTerrainDamage.hash01(x, z, salt + 37L) > 0.78
                        ? chooseRailingBlock(biome)
                        : chooseRuinedStone(biome, x, y, z);
                changed += placeRuinBlock(level, pos, x, y, z, state, baseX, baseZ);
            }
        }
        return changed;
    }

    /**
     * Gap cells are absent; within 3 of either end (|forward| > halfLength - 3) the deck crumbles
     * where a hash is below 0.45; elsewhere only hashes at or below 0.07 drop a block.
     */
    private static boolean isViaductDeckPresent(RuinSpec spec, int forward, int side) {
        if (isViaductGap(spec, forward, side)) {
            return false;
        }
        int halfLength = viaductLength(spec) / 2;
        if (Math.abs(forward) > halfLength - 3 && AncientTerrainDamage.hash01(spec.centerX + forward * 7, spec.centerZ + side * 11, 78779L) < 0.45) {
            return false;
        }
        return AncientTerrainDamage.hash01(spec.centerX + forward * 19, spec.centerZ + side * 23, 78803L) > 0.07;
    }

    /**
     * A major gap spans 5 positions around gapA and a minor one 3 around gapB; the centerline is
     * always open there, other lanes only when a hash exceeds 0.28, leaving ragged edges.
     */
    private static boolean isViaductGap(RuinSpec spec, int forward, int side) {
        int gapA = viaductGapCenter(spec, true);
        int gapB = viaductGapCenter(spec, false);
        boolean majorGap = Math.abs(forward - gapA) <= 2;
        boolean minorGap = Math.abs(forward - gapB) <= 1;
        if (!majorGap && !minorGap) {
            return false;
        }
        return side == 0 || AncientTerrainDamage.hash01(spec.centerX + forward * 29, spec.centerZ + side * 31, 78839L) > 0.28;
    }

    /**
     * Gap centers sit about a third of the way toward each end, shifted by floor((h - 0.5) * 6):
     * with halfLength 18 and h = 0.9 the first is -6 + 2 = -4. Integer division truncates, so -17
     * / 3 = -5 mirrors 17 / 3 = 5.
     */
    private static int viaductGapCenter(RuinSpec spec, boolean first) {
        int halfLength = viaductLength(spec) / 2;
        int base = first ? (-halfLength / 3) : (halfLength / 3);
        long salt = first ? 78869L : 78893L;
        return base + Mth.floor((AncientTerrainDamage.hash01(spec.centerX, spec.centerZ, salt) - 0.5) * 6.0);
    }

    private static int viaductLength(RuinSpec spec) {
        int length = 28 + Mth.floor(AncientTerrainDamage.hash01(spec.centerX, spec.centerZ, 78067L) * 17.0);
        return (length & 1) == 0 ? length + 1 : length;
    }

    /**
     * Integer.MIN_VALUE marks wet or too-low ground; callers must test for it before using the
     * height.
     */
    private static int drySurfaceBaseY(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int x, int z) {
        int top = sampleContext.surfaceHeight(x, z);
        if (top <= level.getMinBuildHeight() + 3 || sampleContext.isSurfaceWet(x, z)) {
            return Integer.MIN_VALUE;
        }
        return top - 1;
    }

    /**
     * y must lie above minBuildHeight + 1 and below maxBuildHeight - 1, and x, z inside the
     * current chunk; only air or top-replaceable blocks are overwritten. pos is overwritten, so
     * callers must not rely on its previous value.
     */
    private static int placeRuinBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state, int baseX, int baseZ) {
        if (!AncientStructurePlacementUtil.isInsideChunk(x, z, baseX, baseZ) || y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 1) {
            return 0;
        }
        pos.set(x, y, z);
        if (!AncientStructurePlacementUtil.isAirOrTopReplaceable(level, pos)) {
            return 0;
        }
        return AncientStructurePlacementUtil.setIfDifferent(level, pos, state);
    }

    /**
     * Same bounds as placeRuinBlock but sets air; positions already air, bedrock or barrier are
     * left alone and count 0.
     */
    private static int clearRuinAir(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int baseX, int baseZ) {
        if (!AncientStructurePlacementUtil.isInsideChunk(x, z, baseX, baseZ) || y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 1) {
            return 0;
        }
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        if (current.isAir() || current.is(Blocks.BEDROCK) || current.is(Blocks.BARRIER)) {
            return 0;
        }
        return AncientStructurePlacementUtil.setIfDifferent(level, pos, Blocks.AIR.defaultBlockState());
    }

    private static BlockState chooseRuinedStone(Holder<Biome> biome, int x, int y, int z) {
        // y is folded into the hash so stacked blocks vary, and the choice depends only on
        // position, so neighbouring chunks pick the same block for a shared spot.
        double roll = AncientTerrainDamage.hash01(x + y * 17, z - y * 13, 78919L);
        // Gloom biomes get blackstone and deepslate blocks; otherwise the roll picks cracked (>
        // 0.82), mossy (> 0.62), cobblestone (> 0.40) or plain stone bricks.
        if (biome != null && AncientTerrainDamage.isGloomBiome(biome)) {
            return roll > 0.78 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                    : roll > 0.46 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                    : Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll > 0.82) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        if (roll > 0.62) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (roll > 0.40) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private static BlockState chooseRailingBlock(Holder<Biome> biome) {
        return biome != null && AncientTerrainDamage.isGloomBiome(biome)
                ? Blocks.BLACKSTONE_WALL.defaultBlockState()
                : Blocks.COBBLESTONE_WALL.defaultBlockState();
    }

    /**
     * Maps a local (forward, side) offset to world X; with forward EAST and left NORTH, offset (3,
     * 2) gives x + 3 here and z - 2 in offsetZ.
     */
    private static int offsetX(int originX, Direction forward, int forwardOffset, Direction left, int sideOffset) {
        return originX + forward.getStepX() * forwardOffset + left.getStepX() * sideOffset;
    }

    private static int offsetZ(int originZ, Direction forward, int forwardOffset, Direction left, int sideOffset) {
        return originZ + forward.getStepZ() * forwardOffset + left.getStepZ() * sideOffset;
    }

    /**
     * Quarter turn counter-clockwise seen from above, e.g. EAST to NORTH; vertical directions map
     * to NORTH.
     */
    private static Direction rotateLeft(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.WEST;
            case SOUTH -> Direction.EAST;
            case WEST -> Direction.SOUTH;
            case EAST -> Direction.NORTH;
            default -> Direction.NORTH;
        };
    }

    /**
     * The column sits at a hashed angle and distance 2 to 2 + radius from the center (radius 18,
     * distance hash 0.5: 11 blocks out). It is one block wide, or 3x3 when the first random draw
     * is below 0.26, and 6 to 15 tall, with some blocks above half height removed by hash. Unlike
     * placeRuinBlock it tests isAirOrReplaceable and clips each base cell to the chunk itself.
     */
    private static int placeColumn(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome, int index, RandomSource random) {
        int changed = 0;
        double angle = AncientTerrainDamage.hash01(spec.centerX + index * 17, spec.centerZ - index * 11, 7411L) * Math.PI * 2.0;
        double distance = 2.0 + AncientTerrainDamage.hash01(spec.centerX - index * 13, spec.centerZ + index * 19, 7451L) * spec.radius;
        int x = spec.centerX + Mth.floor(Math.cos(angle) * distance);
        int z = spec.centerZ + Mth.floor(Math.sin(angle) * distance);
        int baseRadius = random.nextFloat() < 0.26F ? 1 : 0;
        // Early exit when the footprint plus a one-block margin misses this chunk.
        if (!AncientStructurePlacementUtil.chunkTouchesCircle(baseX, baseZ, x, z, baseRadius + 1)) {
            return 0;
        }
        int top = sampleContext.surfaceHeight(x, z);
        if (top <= level.getMinBuildHeight() + 4) {
            return 0;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top - 1, z);
        if (sampleContext.isSurfaceWet(x, z)) {
            return 0;
        }
        int height = 6 + random.nextInt(10);
        for (int dx = -baseRadius; dx <= baseRadius; dx++) {
            for (int dz = -baseRadius; dz <= baseRadius; dz++) {
                if (!AncientStructurePlacementUtil.isInsideChunk(x + dx, z + dz, baseX, baseZ)) {
                    continue;
                }
                for (int y = 0; y < height; y++) {
                    if (y > height / 2 && AncientTerrainDamage.hash01(x + dx + y, z + dz - y, 7517L) > 0.86) {
                        continue;
                    }
                    pos.set(x + dx, top + y, z + dz);
                    if (AncientStructurePlacementUtil.isAirOrReplaceable(level, pos)) {
                        changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, AncientTerrainDamage.chooseRuinBlock(random, biome));
                    }
                }
            }
        }
        return changed;
    }

    /**
     * The segment starts radius - 2 from the center and runs 8 to 15 blocks along +X, -X, +Z or
     * -Z. Length, axis and sign are drawn before the loop, so every chunk traces the same line;
     * each column is 2 to 4 blocks high and may lose its top block by hash.
     */
    private static int placeWall(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome, int index, RandomSource random) {
        int changed = 0;
        double angle = AncientTerrainDamage.hash01(spec.centerX + index * 23, spec.centerZ - index * 29, 7573L) * Math.PI * 2.0;
        int startX = spec.centerX + Mth.floor(Math.cos(angle) * (spec.radius - 2));
        int startZ = spec.centerZ + Mth.floor(Math.sin(angle) * (spec.radius - 2));
        int length = 8 + random.nextInt(8);
        int dirX = random.nextBoolean() ? 1 : 0;
        int dirZ = dirX == 0 ? 1 : 0;
        int sign = random.nextBoolean() ? 1 : -1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < length; i++) {
            int x = startX + dirX * sign * i;
            int z = startZ + dirZ * sign * i;
            if (!AncientStructurePlacementUtil.isInsideChunk(x, z, baseX, baseZ)) {
                continue;
            }
            int top = sampleContext.surfaceHeight(x, z);
            if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }
            int height = 2 + random.nextInt(3);
            for (int y = 0; y < height; y++) {
                if (y == height - 1 && AncientTerrainDamage.hash01(x + y, z - y, 7621L) > 0.74) {
                    continue;
                }
                pos.set(x, top + y, z);
                if (AncientStructurePlacementUtil.isAirOrReplaceable(level, pos)) {
                    changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, AncientTerrainDamage.chooseRuinBlock(random, biome));
                }
            }
        }
        return changed;
    }

    /**
     * Loops over the overlap of this chunk and the square around the ruin, keeping the disc of
     * radius + 2. Where the surface block can be replaced, a hash above 0.8 swaps it for a ruin
     * block. A hash on x >> 1, z >> 1 above 0.92 adds a wall on top if the space is empty, so
     * those walls cluster in aligned 2x2 groups.
     */
    private static int placeRubbleApron(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int baseX, int baseZ, RuinSpec spec, Holder<Biome> biome, RandomSource random) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.max(baseX, spec.centerX - spec.radius - 2); x <= Math.min(baseX + 15, spec.centerX + spec.radius + 2); x++) {
            for (int z = Math.max(baseZ, spec.centerZ - spec.radius - 2); z <= Math.min(baseZ + 15, spec.centerZ + spec.radius + 2); z++) {
                double distSq = (double) (x - spec.centerX) * (x - spec.centerX) + (double) (z - spec.centerZ) * (z - spec.centerZ);
                if (distSq > (spec.radius + 2.0) * (spec.radius + 2.0)) {
                    continue;
                }
                int top = sampleContext.surfaceHeight(x, z);
                if (top <= level.getMinBuildHeight() + 4 || sampleContext.isSurfaceWet(x, z)) {
                    continue;
                }
                pos.set(x, top - 1, z);
                if (!AncientTerrainDamage.canReplaceTop(level.getBlockState(pos))) {
                    continue;
                }
                if (AncientTerrainDamage.hash01(x, z, 7681L) > 0.8) {
                    changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, AncientTerrainDamage.chooseRuinBlock(random, biome));
                }
                if (AncientTerrainDamage.hash01(x >> 1, z >> 1, 7723L) > 0.92) {
                    pos.move(0, 1, 0);
                    if (level.isEmptyBlock(pos)) {
                        BlockState wall = biome != null && AncientTerrainDamage.isGloomBiome(biome)
                                ? Blocks.BLACKSTONE_WALL.defaultBlockState()
                                : Blocks.COBBLESTONE_WALL.defaultBlockState();
                        changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, wall);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Skips very low ground and normal sky-island surfaces; otherwise a south-facing loot chest
     * goes at the surface height on the center, with its loot seed drawn from the cluster's
     * random.
     */
    private static int placeSupplyChest(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RandomSource random, int x, int z) {
        int top = sampleContext.surfaceHeight(x, z);
        if (top <= level.getMinBuildHeight() + 3) {
            return 0;
        }
        if (SkyIslandFeature.isNormalSkyIslandSurface(level, x, z, top)) {
            return 0;
        }
        BlockPos pos = new BlockPos(x, top, z);
        return AncientStructurePlacementUtil.placeLootChest(
                level,
                pos,
                AncientStructurePlacementUtil.chestState(Direction.SOUTH),
                ANCIENT_RUIN_LOOT,
                random.nextLong()
        );
    }

    private static float boostedChestChance(float chance) {
        return Mth.clamp(chance * CHEST_CHANCE_MULTIPLIER, 0.0F, 1.0F);
    }

    /**
     * Cell coordinate times 320 plus a jitter of (h - 0.5) * 192: h = 0.75 gives 48, so cell 2
     * centers at 688.
     */
    private static int cellAnchor(int cellA, int cellB, long salt) {
        double jitter = (AncientTerrainDamage.hash01(cellA, cellB, salt) - 0.5) * RUIN_SPACING * 0.60;
        return cellA * RUIN_SPACING + Mth.floor(jitter);
    }

    private static RuinVariant selectVariant(int cellX, int cellZ) {
        double roll = AncientTerrainDamage.hash01(cellX, cellZ, 7349L);
        if (roll < BROKEN_VIADUCT_VARIANT_CHANCE) {
            return RuinVariant.BROKEN_VIADUCT;
        }
        if (roll < BROKEN_VIADUCT_VARIANT_CHANCE + MOUNTAIN_GATE_VARIANT_CHANCE) {
            return RuinVariant.MOUNTAIN_GATE;
        }
        return RuinVariant.CLUSTER;
    }

    /**
     * Matching ignores case; null or blank means cluster, and any name outside the listed aliases
     * throws IllegalArgumentException.
     */
    private static RuinVariant parseVariant(String variantName) {
        if (variantName == null || variantName.isBlank()) {
            return RuinVariant.CLUSTER;
        }
        return switch (variantName.toLowerCase(Locale.ROOT)) {
            case "cluster", "default" -> RuinVariant.CLUSTER;
            case "broken_viaduct", "viaduct" -> RuinVariant.BROKEN_VIADUCT;
            case "mountain_gate", "gate" -> RuinVariant.MOUNTAIN_GATE;
            default -> throw new IllegalArgumentException("Unknown ancient ruin variant: " + variantName);
        };
    }

    /**
     * A cluster of radius 18 reaches 36, enough for walls that start at radius - 2 and run up to
     * 15 blocks; a viaduct with halfLength 18 reaches 30.
     */
    private static int structureReach(RuinSpec spec) {
        return switch (spec.variant) {
            case CLUSTER -> spec.radius + 18;
            case BROKEN_VIADUCT -> viaductLength(spec) / 2 + 12;
            case MOUNTAIN_GATE -> 30;
        };
    }

    /**
     * Zones are classified with a clearance of radius + 16; only the inner trench and cliff face
     * trigger a move to a rim position. Any other zone keeps the spec, a failed search returns
     * null and drops the ruin, and only the center changes.
     */
    private static RuinSpec relocateFromMegaFissure(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, RuinSpec spec) {
        int clearance = spec.radius + 16;
        AncientTerrainDamage.MegaFissureZone zone = AncientTerrainDamage.classifyMegaFissureZone(
                sampleContext.sampleMegaFissure(spec.centerX, spec.centerZ),
                clearance
        );
        if (zone != AncientTerrainDamage.MegaFissureZone.INNER_TRENCH && zone != AncientTerrainDamage.MegaFissureZone.CLIFF_FACE) {
            return spec;
        }

        BlockPos relocated = AncientTerrainDamage.findMegaFissureRimPlacement(
                level,
                spec.centerX,
                spec.centerZ,
                clearance,
                sampleContext.surfaceBiome(spec.centerX, spec.centerZ)
        );
        if (relocated == null) {
            return null;
        }
        return new RuinSpec(relocated.getX(), relocated.getZ(), spec.radius, spec.columns, spec.walls, spec.variant);
    }

    /**
     * Lowercased names form the template id in place, so renaming a constant changes which
     * template is looked up.
     */
    private enum RuinVariant {
        CLUSTER,
        BROKEN_VIADUCT,
        MOUNTAIN_GATE
    }

    /**
     * columns and walls are counts used only by the default cluster build; radius also feeds reach
     * and fissure clearance.
     */
    private record RuinSpec(int centerX, int centerZ, int radius, int columns, int walls, RuinVariant variant) {
    }

    /**
     * forward and left form the local frame; the min and max fields are the inclusive world bounds
     * of everything the viaduct places.
     */
    private record ViaductSite(Direction forward, Direction left, int halfLength, int deckY,
                               int minX, int minZ, int maxX, int maxZ) {
    }

    /**
     * Holds the gate point, its downhill facing, floor height baseY and the winning slope (0 for
     * the command fallback), plus the bounding box.
     */
    private record GateSite(int x, int z, Direction facing, Direction left, int baseY, int slope,
                            int minX, int minZ, int maxX, int maxZ) {
    }
}
