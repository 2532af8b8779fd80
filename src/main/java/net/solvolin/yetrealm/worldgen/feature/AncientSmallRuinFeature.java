/*
 * Builds one small ancient ruin near the middle of a chunk during world generation, or at a given
 * spot on command. `place` rolls an anchor inside the chunk and rejects it for several terrain
 * reasons: the ruin field, nearness to a macro ruin, the abyss shell, a wet surface or a sky
 * island surface. If the anchor lies in a mega fissure trench it first tries to move it to the
 * fissure rim. It then picks a variant, tries an editable template, and falls back to the
 * procedural builders. The builders share the position helpers below, which bound writes with
 * `isInsideChunk` and return how many blocks changed, so every caller can sum counts and test
 * `changed > 0`.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

public class AncientSmallRuinFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Loot table given to every supply chest this feature places, whether rolled after a
     * decorative variant or inside a buried cache.
     */
    private static final ResourceKey<LootTable> ANCIENT_RUIN_LOOT = ResourceKey.create(
        Registries.LOOT_TABLE,
        ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/ancient_ruin_relics")
    );
    /**
     * Cached once so random variant picks index a fixed array rather than cloning `values()` on
     * every call.
     */
    private static final SmallRuinVariant[] VARIANTS = SmallRuinVariant.values();
    private static final float CHEST_CHANCE_MULTIPLIER = 1.96F;
    private static final float CHEST_FREQUENCY_SCALE = 0.20F;
    /**
     * Works out to 0.068 × 1.96 ≈ 0.133, so about one decorative ruin in seven also gets a supply
     * chest.
     */
    private static final float DECORATIVE_VARIANT_CHEST_CHANCE = boostedChestChance(0.068F);
    /**
     * Works out to 0.200 × 1.96 = 0.392 for the chest roll inside a buried cache;
     * `boostedChestChance` clamps to 1, so a larger base cannot exceed certainty.
     */
    private static final float BURIED_CACHE_CHEST_CHANCE = boostedChestChance(0.200F);

    public AncientSmallRuinFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns true only when a template was placed or at least one block changed; every rejection
     * path returns false without writing anything.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        // Masking with ~15 snaps to the chunk's minimum corner, also for negatives: x = 37 gives
        // 32, and x = -5 gives -16.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        // `nextInt(10)` gives 0..9, so the anchor falls in base+3..base+12 and keeps a 3-block
        // margin from the chunk edges for the ±2 and ±4 spreads below.
        int anchorX = baseX + 3 + random.nextInt(10);
        int anchorZ = baseZ + 3 + random.nextInt(10);
        int changed = 0;
        // Diagnostics are keyed by the chunk corner and the fixed name "ancient_small_ruin" under
        // the surface-structures stage.
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.start(
            level,
            baseX,
            baseZ,
            AncientWorldgenDiagnostics.Stage.SURFACE_STRUCTURES,
            "ancient_small_ruin"
        );
        // The finally block reports `changed` on every exit, so early rejections are recorded as 0
        // and a template placement as 1.
        try {
            if (!AncientTerrainDamage.shouldSpawnRuin(anchorX, anchorZ)) {
                return false;
            }
            // The same 18-block radius is used again in `mayPlaceInChunk`, so both checks reject
            // the same anchors near macro ruin centers.
            if (AncientTerrainDamage.isNearMacroRuinCenter(anchorX, anchorZ, 18)) {
                return false;
            }

            AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);

            if (sampleContext.intersectsAbyssShell(anchorX, anchorZ, 18, 18)) {
                return false;
            }

            AncientTerrainDamage.MegaFissureZone fissureZone = AncientTerrainDamage.classifyMegaFissureZone(
                sampleContext.sampleMegaFissure(anchorX, anchorZ),
                18
            );
            // Only trench and cliff-face zones are relocated; other zones keep the anchor as
            // rolled.
            if (fissureZone == AncientTerrainDamage.MegaFissureZone.INNER_TRENCH
                || fissureZone == AncientTerrainDamage.MegaFissureZone.CLIFF_FACE) {
                // The rim search is limited to base+2..base+13, the same window the pillar cluster
                // clamps to; a null result drops the whole ruin.
                BlockPos relocated = AncientTerrainDamage.findMegaFissureRimPlacement(
                    level,
                    anchorX,
                    anchorZ,
                    18,
                    sampleContext.surfaceBiome(anchorX, anchorZ),
                    baseX + 2,
                    baseX + 13,
                    baseZ + 2,
                    baseZ + 13
                );
                if (relocated == null) {
                    return false;
                }
                anchorX = relocated.getX();
                anchorZ = relocated.getZ();
            }

            // The wetness and sky-island checks run after any relocation, so they test the final
            // anchor rather than the rolled one.
            if (sampleContext.isSurfaceWet(anchorX, anchorZ)) {
                return false;
            }

            if (SkyIslandFeature.isNormalSkyIslandSurface(
                level,
                anchorX,
                anchorZ,
                sampleContext.surfaceHeight(anchorX, anchorZ)
            )) {
                return false;
            }

            // The variant is drawn before the template attempt, so the template id and the
            // fallback builder always agree, e.g. BROKEN_ARCH gives "small_ruin_broken_arch".
            SmallRuinVariant variant = VARIANTS[random.nextInt(VARIANTS.length)];
            String templateId = "small_ruin_" + variant.name().toLowerCase(Locale.ROOT);
            BlockPos templateAnchor = new BlockPos(anchorX, sampleContext.surfaceHeight(anchorX, anchorZ) - 1, anchorZ);
            // The template is anchored one block below the sampled surface height, the same level
            // `dryBaseY` uses for the procedural builders.
            if (AncientStructurePlacementUtil.tryPlaceEditableTemplate(level, random, baseX, baseZ, templateId, templateAnchor)) {
                ++changed;
                return true;
            }
            changed += placeVariant(level, sampleContext, random, variant, anchorX, anchorZ, baseX, baseZ);
            // BURIED_CACHE is excluded because `placeBuriedCache` rolls its own chest at the
            // higher chance; a ruin that changed nothing never gets a chest.
            if (changed > 0
                && variant != SmallRuinVariant.BURIED_CACHE
                && random.nextFloat() < DECORATIVE_VARIANT_CHEST_CHANCE) {
                changed += placeSupplyChest(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            }
            return changed > 0;
        } finally {
            diagnostics.finish(changed);
        }
    }

    /**
     * Command path: it skips every gating check in `place`, the template attempt and the
     * decorative chest roll, and builds only the chosen procedural variant. It returns the number
     * of changed blocks.
     */
    public static int placeForCommand(WorldGenLevel level, BlockPos anchor, String variantName) {
        int anchorX = anchor.getX();
        int anchorZ = anchor.getZ();
        // The bounds the helpers check writes against start 8 blocks before the anchor, not at the
        // chunk corner, while the sample context below still uses the chunk-aligned corner.
        int baseX = anchorX - 8;
        int baseZ = anchorZ - 8;
        AncientTerrainDamage.ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, anchorX & ~15, anchorZ & ~15);
        // The seed packs x into the high 32 bits and z into the low 32 bits, then mixes in a
        // constant, so repeating the command at the same spot rebuilds the same ruin.
        RandomSource random = AncientTerrainDamage.createSeededRandom((((long) anchorX) << 32) ^ (anchorZ & 0xFFFFFFFFL) ^ 0x15451L);
        // A null name picks a variant from the position hash. Otherwise the name is matched
        // case-insensitively, and a name that matches no constant makes `valueOf` throw
        // `IllegalArgumentException`.
        SmallRuinVariant variant = variantName == null
            ? VARIANTS[Mth.floor(AncientTerrainDamage.hash01(anchorX, anchorZ, 87149L) * VARIANTS.length)]
            : SmallRuinVariant.valueOf(variantName.toUpperCase(Locale.ROOT));
        return placeVariant(level, sampleContext, random, variant, anchorX, anchorZ, baseX, baseZ);
    }

    /**
     * Position-only pre-check for whether a chunk could host a small ruin, based on chunk hashing
     * and the war field; it takes no random source and places nothing.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        // The hash is keyed by chunk coordinates (`base >> 4`), so every block position in the
        // chunk gets the same roll.
        double ruinRoll = AncientTerrainDamage.hash01(baseX >> 4, baseZ >> 4, 7_027L);
        if (ruinRoll >= 0.24) {
            return false;
        }
        // Rolls between 0.14 and 0.24 map linearly to a war threshold of 0..1. For example, a roll
        // of 0.19 gives (0.19 − 0.14) / 0.1 = 0.5, so some anchor must have `warField` above 0.5.
        double requiredWar = (ruinRoll - 0.14) / 0.1;
        for (int dx = 3; dx < 13; ++dx) {
            for (int dz = 3; dz < 13; ++dz) {
                int anchorX = baseX + dx;
                int anchorZ = baseZ + dz;
                // Rolls below 0.14 skip the war test entirely. Either way, the first anchor in the
                // 10×10 inner square that is not near a macro ruin returns true.
                if (ruinRoll < 0.14
                    || AncientTerrainDamage.warField(anchorX, anchorZ) > requiredWar) {
                    if (!AncientTerrainDamage.isNearMacroRuinCenter(anchorX, anchorZ, 18)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int placeVariant(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        SmallRuinVariant variant,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        // The switch covers all seven enum constants and has no default, so adding a variant fails
        // to compile until a builder is mapped here.
        return switch (variant) {
            case BROKEN_PILLAR_CLUSTER -> placeBrokenPillarCluster(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            case COLLAPSED_WALL -> placeCollapsedWallRuin(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            case SMALL_ALTAR -> placeSmallAltar(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            case ANCIENT_MARKER -> placeAncientMarker(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            case BURIED_CACHE -> placeBuriedCache(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            case FOSSIL_FRAGMENT -> placeFossilFragment(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
            case BROKEN_ARCH -> placeBrokenArch(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
        };
    }

    /**
     * Places 2 to 4 pillars near the anchor, each with its own rubble and a 55% chance of a wall
     * stub. Pieces on unusable ground are skipped, not retried.
     */
    private static int placeBrokenPillarCluster(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        int pieces = 2 + random.nextInt(3);
        int changed = 0;
        for (int i = 0; i < pieces; ++i) {
            // An offset of -4..4 is clamped into base+2..base+13, so with an anchor at base+12 a
            // roll of +4 lands on base+13.
            int x = Mth.clamp(anchorX + random.nextInt(9) - 4, baseX + 2, baseX + 13);
            int z = Mth.clamp(anchorZ + random.nextInt(9) - 4, baseZ + 2, baseZ + 13);
            int surfaceTop = sampleContext.surfaceHeight(x, z);
            // Same ground test as `dryBaseY`: pieces within 3 blocks of the world floor or on wet
            // ground are skipped.
            if (surfaceTop <= level.getMinBuildHeight() + 3 || sampleContext.isSurfaceWet(x, z)) {
                continue;
            }
            int baseY = surfaceTop - 1;
            int height = 3 + random.nextInt(7);
            // A radius of 1 makes a 3×3 pillar, about one time in four; otherwise the pillar is a
            // single column.
            int radius = random.nextFloat() < 0.25F ? 1 : 0;
            changed += placeBrokenPillar(level, random, x, baseY, z, height, radius, baseX, baseZ);
            changed += scatterRubble(level, sampleContext, random, x, z, 4 + random.nextInt(4), baseX, baseZ);
            if (random.nextFloat() < 0.55F) {
                changed += placeBrokenWall(level, sampleContext, random, x, z, 5 + random.nextInt(5), baseX, baseZ);
            }
        }
        return changed;
    }

    private static int placeCollapsedWallRuin(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        // Wall length is 7..11 and rubble count is 8..12; the optional pillar is 2..4 tall and
        // checks the ground itself because the wall and rubble helpers do not.
        int changed = placeBrokenWall(level, sampleContext, random, anchorX, anchorZ, 7 + random.nextInt(5), baseX, baseZ);
        changed += scatterRubble(level, sampleContext, random, anchorX, anchorZ, 8 + random.nextInt(5), baseX, baseZ);
        if (random.nextFloat() < 0.50F) {
            int top = sampleContext.surfaceHeight(anchorX, anchorZ);
            if (top > level.getMinBuildHeight() + 3 && !sampleContext.isSurfaceWet(anchorX, anchorZ)) {
                changed += placeBrokenPillar(level, random, anchorX, top - 1, anchorZ, 2 + random.nextInt(3), 0, baseX, baseZ);
            }
        }
        return changed;
    }

    /**
     * Builds a stone-brick pad with a center block, an optional chain on top and four wall posts.
     * It returns 0 untouched when the anchor ground is unusable.
     */
    private static int placeSmallAltar(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        int baseY = dryBaseY(level, sampleContext, anchorX, anchorZ);
        if (baseY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; ++dx) {
            for (int dz = -2; dz <= 2; ++dz) {
                // This keeps a diamond inside the 5×5 square: only the four corners (|dx| + |dz| =
                // 4) are dropped, leaving 21 pad cells.
                if (Math.abs(dx) + Math.abs(dz) > 3) {
                    continue;
                }
                int x = anchorX + dx;
                int z = anchorZ + dz;
                BlockState state = random.nextFloat() < 0.28F
                    ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
                changed += placeGroundBlock(level, pos, x, baseY, z, state, baseX, baseZ);
            }
        }
        // The center block sits one above the pad; `placeAirBlock` places it only if that cell is
        // empty or replaceable.
        changed += placeAirBlock(
            level,
            pos,
            anchorX,
            baseY + 1,
            anchorZ,
            random.nextBoolean() ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.CUT_COPPER.defaultBlockState(),
            baseX,
            baseZ
        );
        if (random.nextFloat() < 0.55F) {
            changed += placeAirBlock(level, pos, anchorX, baseY + 2, anchorZ, Blocks.CHAIN.defaultBlockState(), baseX, baseZ);
        }
        // The four posts go 2 blocks out in each cardinal direction, on the pad's outer cells one
        // level up.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            int x = anchorX + direction.getStepX() * 2;
            int z = anchorZ + direction.getStepZ() * 2;
            changed += placeAirBlock(level, pos, x, baseY + 1, z, Blocks.COBBLESTONE_WALL.defaultBlockState(), baseX, baseZ);
        }
        return changed;
    }

    /**
     * A single column 3 to 5 tall rises from a ground block and ends in chiseled stone bricks,
     * with rubble around it and a 62% chance of a cobweb beside it.
     */
    private static int placeAncientMarker(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        int baseY = dryBaseY(level, sampleContext, anchorX, anchorZ);
        if (baseY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        changed += placeGroundBlock(level, pos, anchorX, baseY, anchorZ, AncientTerrainDamage.chooseRuinBlock(random), baseX, baseZ);
        changed += scatterRubble(level, sampleContext, random, anchorX, anchorZ, 5 + random.nextInt(4), baseX, baseZ);
        // With a height of 4, dy = 1..3 get random ruin blocks and dy = 4 gets the chiseled cap.
        int height = 3 + random.nextInt(3);
        for (int dy = 1; dy <= height; ++dy) {
            BlockState state = dy == height
                ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                : AncientTerrainDamage.chooseRuinBlock(random);
            changed += placeAirBlock(level, pos, anchorX, baseY + dy, anchorZ, state, baseX, baseZ);
        }
        if (random.nextFloat() < 0.62F) {
            changed += placeAirBlock(level, pos, anchorX + 1, baseY + 1, anchorZ, Blocks.COBWEB.defaultBlockState(), baseX, baseZ);
        }
        return changed;
    }

    /**
     * Covers the same 21-cell diamond as the altar with gravel or ruin blocks, flanks the anchor
     * with a cobweb to the west and a bone block to the east, and may add a chest.
     */
    private static int placeBuriedCache(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        int baseY = dryBaseY(level, sampleContext, anchorX, anchorZ);
        if (baseY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; ++dx) {
            for (int dz = -2; dz <= 2; ++dz) {
                // 48% of the cells become gravel; the rest take whatever `chooseRuinBlock`
                // returns.
                if (Math.abs(dx) + Math.abs(dz) > 3) {
                    continue;
                }
                BlockState state = random.nextFloat() < 0.48F
                    ? Blocks.GRAVEL.defaultBlockState()
                    : AncientTerrainDamage.chooseRuinBlock(random);
                changed += placeGroundBlock(level, pos, anchorX + dx, baseY, anchorZ + dz, state, baseX, baseZ);
            }
        }
        changed += placeAirBlock(level, pos, anchorX - 1, baseY + 1, anchorZ, Blocks.COBWEB.defaultBlockState(), baseX, baseZ);
        changed += placeAirBlock(level, pos, anchorX + 1, baseY + 1, anchorZ, Blocks.BONE_BLOCK.defaultBlockState(), baseX, baseZ);
        // The chest goes through `placeSupplyChest` at the anchor, at the sampled surface height.
        if (random.nextFloat() < BURIED_CACHE_CHEST_CHANCE) {
            changed += placeSupplyChest(level, sampleContext, random, anchorX, anchorZ, baseX, baseZ);
        }
        return changed;
    }

    /**
     * Lays a 7-block bone spine along one horizontal axis through the anchor, follows the local
     * ground, and adds short ribs near the middle.
     */
    private static int placeFossilFragment(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        int baseY = dryBaseY(level, sampleContext, anchorX, anchorZ);
        if (baseY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // One coin flip decides the axis for both the spine and the rib offsets, so the ribs
        // always stick out sideways from the spine.
        boolean alongX = random.nextBoolean();
        for (int i = -3; i <= 3; ++i) {
            if (random.nextFloat() < 0.18F) {
                continue;
            }
            int x = anchorX + (alongX ? i : 0);
            int z = anchorZ + (alongX ? 0 : i);
            // Each spine block uses its own column's ground level, so the fossil follows slopes
            // instead of floating at the anchor's height.
            int y = dryBaseY(level, sampleContext, x, z);
            // A column more than 3 blocks above or below the anchor's base is skipped, which
            // leaves a gap instead of a vertical bone run.
            if (y == Integer.MIN_VALUE || Math.abs(y - baseY) > 3) {
                continue;
            }
            changed += placeGroundBlock(level, pos, x, y, z, Blocks.BONE_BLOCK.defaultBlockState(), baseX, baseZ);
            // Ribs appear only on the five middle spine cells (|i| ≤ 2), each with 58% chance, one
            // block up on a randomly chosen side.
            if (Math.abs(i) <= 2 && random.nextFloat() < 0.58F) {
                int side = random.nextBoolean() ? 1 : -1;
                int ribX = x + (alongX ? 0 : side);
                int ribZ = z + (alongX ? side : 0);
                changed += placeAirBlock(level, pos, ribX, y + 1, ribZ, Blocks.BONE_BLOCK.defaultBlockState(), baseX, baseZ);
            }
        }
        changed += scatterRubble(level, sampleContext, random, anchorX, anchorZ, 4 + random.nextInt(4), baseX, baseZ);
        return changed;
    }

    /**
     * Builds two pillars 2 blocks either side of the anchor plus a short lintel row, then scatters
     * rubble.
     */
    private static int placeBrokenArch(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int anchorX,
        int anchorZ,
        int baseX,
        int baseZ
    ) {
        int baseY = dryBaseY(level, sampleContext, anchorX, anchorZ);
        if (baseY == Integer.MIN_VALUE) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean alongX = random.nextBoolean();
        // The arch axis is X or Z at random; the left pillar sits at offset -2 and the right
        // pillar at +2 on that axis.
        int leftX = anchorX + (alongX ? -2 : 0);
        int leftZ = anchorZ + (alongX ? 0 : -2);
        int rightX = anchorX + (alongX ? 2 : 0);
        int rightZ = anchorZ + (alongX ? 0 : 2);
        int leftHeight = 3 + random.nextInt(3);
        // The right pillar is 2..3 tall and the left one 3..5, so the lintel at `baseY +
        // leftHeight` is always at least one block above the right pillar's top.
        int rightHeight = 2 + random.nextInt(2);
        changed += placeBrokenPillar(level, random, leftX, baseY, leftZ, leftHeight, 0, baseX, baseZ);
        changed += placeBrokenPillar(level, random, rightX, baseY, rightZ, rightHeight, 0, baseX, baseZ);
        // The lintel spans offsets -1..1 at the left pillar's height plus one; the +1 end is
        // dropped half the time.
        for (int i = -1; i <= 1; ++i) {
            if (i == 1 && random.nextFloat() < 0.50F) {
                continue;
            }
            int x = anchorX + (alongX ? i : 0);
            int z = anchorZ + (alongX ? 0 : i);
            changed += placeAirBlock(level, pos, x, baseY + leftHeight, z, AncientTerrainDamage.chooseRuinBlock(random), baseX, baseZ);
        }
        changed += scatterRubble(level, sampleContext, random, anchorX, anchorZ, 6 + random.nextInt(4), baseX, baseZ);
        return changed;
    }

    /**
     * Fills a (2·radius+1)² footprint from `baseY` upward. Only air or top-replaceable cells are
     * written, and only inside the chunk bounds.
     */
    private static int placeBrokenPillar(
        WorldGenLevel level,
        RandomSource random,
        int x,
        int baseY,
        int z,
        int height,
        int radius,
        int baseX,
        int baseZ
    ) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                int px = x + dx;
                int pz = z + dz;
                // Columns outside the bounds are skipped whole, so a 3×3 pillar at the bounds edge
                // comes out partial.
                if (!AncientStructurePlacementUtil.isInsideChunk(px, pz, baseX, baseZ)) {
                    continue;
                }
                for (int y = 0; y < height; ++y) {
                    // Gaps appear only in the upper half. For a height of 5, `height / 2` = 2, so
                    // only y = 3 and 4 can be skipped, each with 8% chance.
                    if (random.nextFloat() < 0.08F && y > height / 2) {
                        continue;
                    }
                    pos.set(px, baseY + y, pz);
                    if (AncientStructurePlacementUtil.isAirOrTopReplaceable(level, pos)) {
                        changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, AncientTerrainDamage.chooseRuinBlock(random));
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Runs a line of `length` columns from (x, z) along one axis. Each column is 2 to 4 blocks
     * tall and starts one below that column's own surface, so the wall follows the terrain.
     */
    private static int placeBrokenWall(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int x,
        int z,
        int length,
        int baseX,
        int baseZ
    ) {
        int changed = 0;
        // `dirX` and `dirZ` are exclusive, so the wall runs along exactly one axis; all three
        // booleans are drawn every call, whichever sign ends up used.
        int dirX = random.nextBoolean() ? 1 : 0;
        int dirZ = dirX == 0 ? 1 : 0;
        // For example, with dirX = 1 and signX = -1, the columns run x, x-1, x-2, … at a fixed z.
        int signX = random.nextBoolean() ? 1 : -1;
        int signZ = random.nextBoolean() ? 1 : -1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < length; ++i) {
            int px = x + dirX * signX * i;
            int pz = z + dirZ * signZ * i;
            if (!AncientStructurePlacementUtil.isInsideChunk(px, pz, baseX, baseZ)) {
                continue;
            }
            int top = sampleContext.surfaceHeight(px, pz) - 1;
            int height = 2 + random.nextInt(3);
            for (int y = 0; y < height; ++y) {
                // Only the top course can be dropped, 16% of the time, giving the wall a ragged
                // crown.
                if (random.nextFloat() < 0.16F && y == height - 1) {
                    continue;
                }
                pos.set(px, top + y, pz);
                if (AncientStructurePlacementUtil.isAirOrTopReplaceable(level, pos)) {
                    changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, AncientTerrainDamage.chooseRuinBlock(random));
                }
            }
        }
        return changed;
    }

    /**
     * Each of `count` tries picks a spot within ±4 of (x, z). It either replaces that spot's top
     * block with a ruin block or, less often, stands a cobblestone wall on it.
     */
    private static int scatterRubble(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int x,
        int z,
        int count,
        int baseX,
        int baseZ
    ) {
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < count; ++i) {
            // `nextInt(9) - 4` spans -4..4, a 9×9 area; tries outside the bounds are dropped, not
            // retried.
            int px = x + random.nextInt(9) - 4;
            int pz = z + random.nextInt(9) - 4;
            if (!AncientStructurePlacementUtil.isInsideChunk(px, pz, baseX, baseZ)) {
                continue;
            }
            int top = sampleContext.surfaceHeight(px, pz);
            pos.set(px, top - 1, pz);
            BlockState floor = level.getBlockState(pos);
            // The floor block must pass `canReplaceTop` even on the wall branch, so walls only
            // stand on ground that could itself have been replaced.
            if (!AncientTerrainDamage.canReplaceTop(floor)) {
                continue;
            }
            // 22% of the tries place a wall one block above the floor, and only into air; the
            // other 78% swap the floor block itself.
            if (random.nextFloat() < 0.22F) {
                pos.move(0, 1, 0);
                BlockState current = level.getBlockState(pos);
                if (current.isAir()) {
                    changed += AncientStructurePlacementUtil.setIfDifferent(
                        level,
                        pos,
                        current,
                        Blocks.COBBLESTONE_WALL.defaultBlockState()
                        );
                }
            } else {
                changed += AncientStructurePlacementUtil.setIfDifferent(level, pos, floor, AncientTerrainDamage.chooseRuinBlock(random));
            }
        }
        return changed;
    }

    /**
     * Returns the ground row one below the sampled surface height. It returns the sentinel
     * `Integer.MIN_VALUE` when the surface is within 3 blocks of the world floor or wet; callers
     * test for the sentinel before using the value.
     */
    private static int dryBaseY(WorldGenLevel level, AncientTerrainDamage.ChunkSampleContext sampleContext, int x, int z) {
        int top = sampleContext.surfaceHeight(x, z);
        if (top <= level.getMinBuildHeight() + 3 || sampleContext.isSurfaceWet(x, z)) {
            return Integer.MIN_VALUE;
        }
        return top - 1;
    }

    /**
     * Replaces an existing ground block, for pads and spines: it skips cells outside the bounds or
     * blocks that `canReplaceTop` rejects, and returns 0 or the `setIfDifferent` count.
     */
    private static int placeGroundBlock(
        WorldGenLevel level,
        BlockPos.MutableBlockPos pos,
        int x,
        int y,
        int z,
        BlockState state,
        int baseX,
        int baseZ
    ) {
        if (!AncientStructurePlacementUtil.isInsideChunk(x, z, baseX, baseZ)) {
            return 0;
        }
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        if (!AncientTerrainDamage.canReplaceTop(current)) {
            return 0;
        }
        return AncientStructurePlacementUtil.setIfDifferent(level, pos, current, state);
    }

    /**
     * Places a block into open space above ground: the cell must be inside the bounds, hold air or
     * a replaceable block, and the new state must pass `canSurvive` there.
     */
    private static int placeAirBlock(
        WorldGenLevel level,
        BlockPos.MutableBlockPos pos,
        int x,
        int y,
        int z,
        BlockState state,
        int baseX,
        int baseZ
    ) {
        if (!AncientStructurePlacementUtil.isInsideChunk(x, z, baseX, baseZ)) {
            return 0;
        }
        pos.set(x, y, z);
        BlockState current = level.getBlockState(pos);
        // Replaceable blocks such as plants may be overwritten, but solid terrain is left as it
        // is.
        if (!current.isAir() && !current.canBeReplaced()) {
            return 0;
        }
        // Support is checked before writing, so a block that needs support is never placed where
        // it could not stay.
        if (!state.canSurvive(level, pos)) {
            return 0;
        }
        return AncientStructurePlacementUtil.setIfDifferent(level, pos, current, state);
    }

    /**
     * Puts a south-facing loot chest at the sampled surface height at (x, z). It repeats the
     * bounds, depth, wetness and sky-island checks so it can be called from any builder.
     */
    private static int placeSupplyChest(
        WorldGenLevel level,
        AncientTerrainDamage.ChunkSampleContext sampleContext,
        RandomSource random,
        int x,
        int z,
        int baseX,
        int baseZ
    ) {
        if (!AncientStructurePlacementUtil.isInsideChunk(x, z, baseX, baseZ)) {
            return 0;
        }
        int top = sampleContext.surfaceHeight(x, z);
        // This depth margin is 2 blocks, one less than the margin of 3 that the builders use.
        if (top <= level.getMinBuildHeight() + 2 || sampleContext.isSurfaceWet(x, z)) {
            return 0;
        }
        if (SkyIslandFeature.isNormalSkyIslandSurface(level, x, z, top)) {
            return 0;
        }
        // Each chest gets its own loot seed from `random`, so chests from the same feature run
        // still roll different contents.
        BlockPos pos = new BlockPos(x, top, z);
        return AncientStructurePlacementUtil.placeLootChest(
            level,
            pos,
            AncientStructurePlacementUtil.chestState(Direction.SOUTH),
            ANCIENT_RUIN_LOOT,
            random.nextLong()
        );
    }

    /**
     * Scales a base chance by 1.96 and clamps it to 0..1; for example, 0.6 would give 1.176,
     * clamped to 1.0.
     */
    private static float boostedChestChance(float chance) {
        return Mth.clamp(chance * CHEST_CHANCE_MULTIPLIER, 0.0F, 1.0F);
    }

    /**
     * The declaration order fixes the indices used by both random picks, so reordering changes
     * which ruin a given seed or position produces.
     */
    private enum SmallRuinVariant {
        BROKEN_PILLAR_CLUSTER,
        COLLAPSED_WALL,
        SMALL_ALTAR,
        ANCIENT_MARKER,
        BURIED_CACHE,
        FOSSIL_FRAGMENT,
        BROKEN_ARCH
    }
}
