/*
 * Turns one chunk of an abyss site into a flooded basin and decorates it, and can also build a
 * single named ruin on command. place() snaps its origin to the chunk corner and calls
 * sculptChunk, which limits writes to that chunk and runs two passes. The first pass shapes every
 * active column as wall, outer slope or interior terrain and floods it up to Y 61; the second
 * decorates only interior columns with crests, bone ribs, ruins, treasure, crystals, tendrils and
 * flora. placeForCommand reuses the ruin builders with a write box around the anchor, a change
 * counter and a forced base Y held in thread-locals, and restores the previous values afterwards.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssColumn;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssDetailSample;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssSite;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.AbyssZone;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage.ChunkSampleContext;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.AbyssTendrilBlock;

/**
 * Helpers share one mutable pos and each sets it before use, so callers must not rely on its value
 * after any call.
 *
 * World-generation feature for abyssal ocean decor. Every random choice comes from
 * AncientTerrainDamage.hash01 on coordinates and a fixed salt, so the same column always gets the
 * same result.
 *
 * Places abyss ecology pockets. Each pocket shapes its floor first, then places signature plants,
 * then coral gardens and support growth, then fills the remaining columns.
 *
 * Feature that decorates abyssal ocean columns with rubble, coral, kelp, seagrass, pickles and the
 * mod's own water plants. Every writer checks canWriteToCurrentChunk before touching the level,
 * and uses setBlock flag 2 (UPDATE_CLIENTS), so no neighbour updates are fired.
 */
public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Top of the band clearLowSky empties above each active column. sculptChunk also caps it at
     * the build height minus one, and clearLowSky caps it again at the sampled surface height, so
     * for a surface at 90 the band runs from 62 to 90.
     */
    private static final int LOW_SKY_CLEAR_TOP_Y = 112;
    private static final int ECOLOGY_PROTECT_RADIUS = 1;
    /**
     * Multiplier scalePlantTarget applies to every pocket and garden plant target. A target of 28
     * becomes 1.12, which gives one plant plus a 12% chance of a second.
     */
    private static final double ABYSS_PLANT_DENSITY_SCALE = 0.04;
    private static final int ABYSS_CORAL_GARDEN_TARGET_SCALE = 1;
    /**
     * Cell width of the primary micro-ruin grid; isJitteredRuinAnchor picks exactly one anchor
     * column per 32x32 cell, kept 4 blocks in from the cell edges.
     */
    private static final int MICRO_RUIN_GRID = 32;
    /**
     * Cell width of the secondary micro-ruin grid; only cells whose hash is at most 0.46 take
     * part, each with a 5-block margin.
     */
    private static final int MICRO_RUIN_SECONDARY_GRID = 48;
    /**
     * Number of water blocks placeMicroRuinStructures requires straight above the ruin base, so
     * hasWaterClearance checks baseY+1 up to baseY+4.
     */
    private static final int MICRO_RUIN_WATER_CLEARANCE = 4;
    /**
     * Cell width for medium ruins; each 96x96 cell has at most one anchor, placed 14 to 81 blocks
     * into the cell on each axis.
     */
    private static final int MEDIUM_RUIN_GRID = 96;
    /**
     * Water height each medium-ruin column needs above its base; a column that fails is simply
     * left out of the ruin, leaving a gap.
     */
    private static final int MEDIUM_RUIN_WATER_CLEARANCE = 6;
    /**
     * Water height the citadel, trench fortress and ring plaza need above each column's base
     * outside command placement; the beast graveyard uses 5 instead.
     */
    private static final int LARGE_RUIN_WATER_CLEARANCE = 8;
    /**
     * Lower clamp for a tendril main branch; tendrilMainLength folds its base, habitat and rare
     * extras into the range up to ABYSS_TENDRIL_MAX_MAIN_LENGTH.
     */
    private static final int ABYSS_TENDRIL_MIN_MAIN_LENGTH = 5;
    private static final int ABYSS_TENDRIL_MAX_MAIN_LENGTH = 22;
    /**
     * Clamp bounds for tendril side shoots; tendrilSideLength can compute up to 5 before this
     * clamp brings it back to 4.
     */
    private static final int ABYSS_TENDRIL_MIN_SIDE_LENGTH = 2;
    private static final int ABYSS_TENDRIL_MAX_SIDE_LENGTH = 4;
    /**
     * Per-thread write state: the inclusive XZ box writes are limited to, the command change
     * counter, and the forced ruin base Y. Every setter saves the previous value and restores it
     * in a finally block, so nested calls on the same thread get the outer state back.
     */
    // When unset, writes are not limited to a single chunk.
    private static final ThreadLocal<ChunkWriteBounds> ACTIVE_CHUNK_BOUNDS = new ThreadLocal<>();
    /**
     * A one-element array, so countCommandChange can increment the count in place with only get().
     * A non-null value is also what commandPlacementActive tests when it drops the water-clearance
     * check on large ruins.
     */
    private static final ThreadLocal<int[]> COMMAND_CHANGED = new ThreadLocal<>();
    /**
     * Read only by ruinBaseY. While it is set, every large-ruin column builds at this Y instead of
     * at the sampled terrain top.
     */
    private static final ThreadLocal<Integer> COMMAND_BASE_Y = new ThreadLocal<>();
    /**
     * Loot table every chest gets through placeAbyssLootChest, whether it is a treasure chest or a
     * ruin chest.
     */
    private static final ResourceKey<LootTable> ABYSS_TREASURE_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/abyss_treasure"));
    /**
     * Five coral families. selectCoralPalette picks one per pocket cell, so all coral placed for
     * one pocket comes from a single family in its block, plant, fan and wall-fan forms.
     */
    private static final CoralPalette[] CORAL_PALETTES = {
            new CoralPalette(Blocks.TUBE_CORAL_BLOCK, Blocks.TUBE_CORAL,
                    Blocks.TUBE_CORAL_FAN, Blocks.TUBE_CORAL_WALL_FAN),
            new CoralPalette(Blocks.BRAIN_CORAL_BLOCK, Blocks.BRAIN_CORAL,
                    Blocks.BRAIN_CORAL_FAN, Blocks.BRAIN_CORAL_WALL_FAN),
            new CoralPalette(Blocks.BUBBLE_CORAL_BLOCK, Blocks.BUBBLE_CORAL,
                    Blocks.BUBBLE_CORAL_FAN, Blocks.BUBBLE_CORAL_WALL_FAN),
            new CoralPalette(Blocks.FIRE_CORAL_BLOCK, Blocks.FIRE_CORAL,
                    Blocks.FIRE_CORAL_FAN, Blocks.FIRE_CORAL_WALL_FAN),
            new CoralPalette(Blocks.HORN_CORAL_BLOCK, Blocks.HORN_CORAL,
                    Blocks.HORN_CORAL_FAN, Blocks.HORN_CORAL_WALL_FAN)};

    /**
     * Groups the four block forms of one coral family, so tryPlaceCoralComposition can fall back
     * from one form to another without changing colour.
     */
    private record CoralPalette(Block coralBlock, Block coral, Block fan, Block wallFan) {}

    /**
     * Per-column snapshot of an ecology pocket, taken once by collectEcologyPocketSamples and
     * reused by all the placement passes. distance is measured from the pocket centre and drives
     * both sorting and edge falloff. surfaceY is the block above the terrain top, and anemoneY
     * moves to just above the cavity floor when the column has a cavity.
     */
    private record PocketCellSample(int x, int z, double distance, AbyssColumn column,
            AbyssDetailSample detail, int surfaceY, int anemoneY) {}

    /**
     * Inclusive XZ rectangle. For a chunk at base 32 it spans 32..47 on that axis; for a command
     * it spans anchor minus radius to anchor plus radius.
     */
    private record ChunkWriteBounds(int minX, int maxX, int minZ, int maxZ) {
        private boolean contains(final int x, final int z) {
            return x >= this.minX && x <= this.maxX && z >= this.minZ && z <= this.maxZ;
        }
    }

    public AbyssalOceanFeature(final Codec<NoneFeatureConfiguration> codec) { super(codec); }

    /**
     * Feature entry point. The configuration carries nothing, so all behaviour comes from
     * sculptChunk and the world position.
     */
    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final BlockPos pos = context.origin();
        // Clearing the low four bits floors the value to a multiple of 16, negatives included: 37
        // becomes 32 and -5 becomes -16, so baseX and baseZ are the chunk's minimum corner.
        final int baseX = pos.getX() & ~15;
        final int baseZ = pos.getZ() & ~15;
        // Diagnostics open before sculpting and close in the finally block with 1 or 0, so a run
        // that throws is still reported, as 0.
        final var diagnostics = AncientWorldgenDiagnostics.start(
                context.level(), baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "abyssal_ocean");
        boolean modified = false;
        try {
            // A null site makes sculptChunk look up a site for each column and allows its cheap
            // early exit.
            modified = sculptChunk(context.level(), baseX, baseZ, null);
            return modified;
        } finally {
            diagnostics.finish(modified ? 1 : 0);
        }
    }

    /**
     * Overload for callers that have only a chunk corner; it does the same work as place() without
     * diagnostics.
     */
    public static boolean sculptChunk(final WorldGenLevel level, final int baseX, final int baseZ) {
        return sculptChunk(level, baseX, baseZ, null);
    }

    /**
     * With a non-null authoritativeSite, every column of the chunk is judged against that one site
     * and the mayContainAbyss shortcut is skipped. With null, each column locates its own site, so
     * one chunk can straddle two sites.
     */
    public static boolean sculptChunk(
            final WorldGenLevel level,
            final int baseX,
            final int baseZ,
            final AbyssSite authoritativeSite) {
        // The previous box is saved because sculptChunk can run inside runCommandPlacement or
        // another sculptChunk on this thread; the finally block puts it back or removes it.
        final ChunkWriteBounds previousBounds = ACTIVE_CHUNK_BOUNDS.get();
        // Large, medium and pocket structures are derived per column from site-wide anchors, so
        // each chunk builds its own share and the pieces meet. Smaller shapes centred on one
        // column, such as ribs and crests, are cut off at the chunk edge.
        ACTIVE_CHUNK_BOUNDS.set(new ChunkWriteBounds(baseX, baseX + 15, baseZ, baseZ + 15));
        try {
        final int minY = level.getMinBuildHeight();
        final ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // Returns before any arrays are allocated when no site is forced and the sample context
        // rules out an abyss in this chunk.
        if (authoritativeSite == null && !sampleContext.mayContainAbyss()) return false;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Per-column results of the first pass, indexed [dx][dz]. Entries stay null for columns
        // without a site or with an inactive column, and details stay null for wall and slope
        // columns; these nulls are how the second pass skips them.
        final AbyssSite[][] sites = new AbyssSite[16][16];
        final AbyssColumn[][] columns = new AbyssColumn[16][16];
        final AbyssDetailSample[][] details = new AbyssDetailSample[16][16];
        boolean modified = false;

        // Fill water and carve the sea-floor pocket in one chunk pass.
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            final int x = baseX + dx;
            final int z = baseZ + dz;
            final AbyssSite site = authoritativeSite != null
                    ? authoritativeSite
                    : sampleContext.locateAbyssSite(x, z);
            if (site == null) continue;
            final AbyssColumn column = sampleContext.abyssColumn(site, x, z);
            if (!column.active()) continue;
            sites[dx][dz] = site;
            columns[dx][dz] = column;
            // The band from Y 62 up to the capped top is emptied for every active column, whatever
            // its zone, before the column is shaped.
            clearLowSky(level, sampleContext, pos, x, z, 62, Math.min(level.getMaxBuildHeight() - 1, LOW_SKY_CLEAR_TOP_Y));
            // Wall columns become solid from just above minY to the lip, then water up to 61. A
            // lip at 61 or higher makes the flood range empty, so nothing is written there.
            if (column.zone() == AbyssZone.WALL) {
                buildWallColumn(level, pos, x, z, minY, column.lipY());
                floodColumn(level, pos, x, z, column.lipY() + 1, 61);
                modified = true;
                continue;
            }
            // Outer-slope columns flood the space above their stepped top themselves, so nothing
            // more is needed here.
            if (column.zone() == AbyssZone.OUTER_SLOPE) {
                buildOuterSlopeColumn(level, pos, x, z, minY, column);
                modified = true;
                continue;
            }

            // Only interior columns pay for a detail sample, and it is kept for the decoration
            // pass so it is not sampled twice.
            final AbyssDetailSample detail = sampleContext.sampleAbyssDetail(site, x, z, column);
            details[dx][dz] = detail;
            carveInteriorColumn(level, pos, x, z, minY, column, detail);
            // Water goes from just above the terrain top up to Y 61. A terrain top of 61 or more
            // leaves the range empty.
            floodColumn(level, pos, x, z, detail.terrainTopY() + 1, 61);
            // Floods the open band between the cavity floor and roof, both excluded.
            if (detail.hasCavity()) {
                floodColumn(level, pos, x, z, detail.cavityBottomY() + 1, detail.cavityTopY() - 1);
            }
            modified = true;
        }

        // Decorate interior columns after the whole chunk is carved.
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++) {
            final AbyssColumn column = columns[dx][dz];
            final AbyssDetailSample detail = details[dx][dz];
            final AbyssSite site = sites[dx][dz];
            // Wall and outer-slope columns have null details and stop here. The zone test below
            // then rejects any remaining zone that is not interior.
            if (column == null || detail == null || site == null) continue;
            if (column.zone() != AbyssZone.INTERIOR) continue;
            decorateInteriorColumn(level, pos, baseX + dx, baseZ + dz, site, column, detail, sampleContext, minY);
        }
        // Only the carving pass sets this flag, so a chunk with active columns reports true even
        // when no decoration landed.
        return modified;
        } finally {
            if (previousBounds == null) {
                ACTIVE_CHUNK_BOUNDS.remove();
            } else {
                ACTIVE_CHUNK_BOUNDS.set(previousBounds);
            }
        }
    }

    /** Places one ruin variant around the anchor and returns the number of counted changes. */
    public static int placeForCommand(final WorldGenLevel level, final BlockPos anchor, final String variantName) {
        // Unknown names fall through to Enum.valueOf, which throws IllegalArgumentException; null
        // counts as random.
        final CommandRuinVariant variant = resolveCommandVariant(variantName, anchor.getX(), anchor.getZ());
        // The radius only sizes the write box; each structure scans or reaches less far than this.
        final int radius = commandRadius(variant);
        // The lambda runs with the command box, counter and base Y installed, and the returned
        // number is what the counter collected during it.
        return runCommandPlacement(level, anchor, radius, () -> placeCommandVariant(level, anchor, variant));
    }

    /**
     * Random picks hash the anchor's X and Z with a salt per group, so repeating the command at
     * the same column gives the same variant. The index is floor(hash * length): hash 0.5 over the
     * five micro variants gives index 2, COLLAPSED_ARCH.
     */
    private static CommandRuinVariant resolveCommandVariant(
            final String variantName, final int x, final int z) {
        if (variantName == null || variantName.equals("random")) {
            // Covers all twelve enum constants, so reordering the enum changes which variant a
            // given anchor gets.
            final CommandRuinVariant[] all = CommandRuinVariant.values();
            return all[Mth.floor(AncientTerrainDamage.hash01(x, z, 88001L) * all.length)];
        }
        if (variantName.equals("micro_random")) {
            final CommandRuinVariant[] micro = {
                    CommandRuinVariant.BROKEN_BRIDGE_SEGMENT,
                    CommandRuinVariant.BROKEN_ALTAR,
                    CommandRuinVariant.COLLAPSED_ARCH,
                    CommandRuinVariant.BEACON_REMNANT,
                    CommandRuinVariant.WATCHTOWER_BASE,
            };
            return micro[Mth.floor(AncientTerrainDamage.hash01(x, z, 88021L) * micro.length)];
        }
        if (variantName.equals("medium_random")) {
            final CommandRuinVariant[] medium = {
                    CommandRuinVariant.COLLAPSED_SHRINE,
                    CommandRuinVariant.SUNKEN_OUTPOST,
                    CommandRuinVariant.SHIPWRECK_SKELETON,
            };
            return medium[Mth.floor(AncientTerrainDamage.hash01(x, z, 88043L) * medium.length)];
        }
        if (variantName.equals("large_random")) {
            final CommandRuinVariant[] large = {
                    CommandRuinVariant.CITADEL_FRAGMENT,
                    CommandRuinVariant.TRENCH_FORTRESS,
                    CommandRuinVariant.GIANT_BEAST_GRAVEYARD,
                    CommandRuinVariant.BROKEN_RING_PLAZA,
            };
            return large[Mth.floor(AncientTerrainDamage.hash01(x, z, 88069L) * large.length)];
        }
        // Other names are upper-cased with the root locale, so "broken_altar" selects BROKEN_ALTAR
        // whatever the default locale is.
        return CommandRuinVariant.valueOf(variantName.toUpperCase(Locale.ROOT));
    }

    /**
     * Installs three thread-locals for the action's duration and restores all three, removing the
     * ones that were unset, even when the action throws. A radius of 16 at anchor X 100 limits
     * writes to X 84 through 116.
     */
    private static int runCommandPlacement(
            final WorldGenLevel level,
            final BlockPos anchor,
            final int radius,
            final Runnable action) {
        final ChunkWriteBounds previousBounds = ACTIVE_CHUNK_BOUNDS.get();
        final int[] previousCounter = COMMAND_CHANGED.get();
        final Integer previousBaseY = COMMAND_BASE_Y.get();
        // A fresh counter per call, so a nested command placement counts separately and the outer
        // count resumes unchanged afterwards.
        final int[] counter = new int[] {0};
        ACTIVE_CHUNK_BOUNDS.set(new ChunkWriteBounds(
                anchor.getX() - radius, anchor.getX() + radius,
                anchor.getZ() - radius, anchor.getZ() + radius));
        COMMAND_CHANGED.set(counter);
        // The unclamped anchor Y is stored; ruinBaseY clamps it later using each ruin's own top
        // padding.
        COMMAND_BASE_Y.set(anchor.getY());
        try {
            action.run();
            return counter[0];
        } finally {
            if (previousBounds == null) ACTIVE_CHUNK_BOUNDS.remove();
            else ACTIVE_CHUNK_BOUNDS.set(previousBounds);
            if (previousCounter == null) COMMAND_CHANGED.remove();
            else COMMAND_CHANGED.set(previousCounter);
            if (previousBaseY == null) COMMAND_BASE_Y.remove();
            else COMMAND_BASE_Y.set(previousBaseY);
        }
    }

    /**
     * Micro and medium variants build at the anchor Y, clamped to at least 3 above the build floor
     * and 12 below the ceiling. Large variants do not use this y; they take the forced base Y
     * through ruinBaseY.
     */
    private static void placeCommandVariant(
            final WorldGenLevel level,
            final BlockPos anchor,
            final CommandRuinVariant variant) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final int x = anchor.getX();
        final int y = Mth.clamp(anchor.getY(), level.getMinBuildHeight() + 3, level.getMaxBuildHeight() - 12);
        final int z = anchor.getZ();
        // With ring fraction 0 the site centre is the anchor itself. facingToward(centre - x,
        // centre - z) at the anchor therefore sees (0, 0) and returns EAST, so micro and medium
        // ruins built by command face east.
        final AbyssSite site = commandSite(anchor, 0.0, 88103L);
        switch (variant) {
            case BROKEN_BRIDGE_SEGMENT -> placeBrokenBridgeSegment(level, pos, x, y, z, site);
            case BROKEN_ALTAR -> placeBrokenAltar(level, pos, x, y, z, site);
            case COLLAPSED_ARCH -> placeCollapsedArch(level, pos, x, y, z, site);
            case BEACON_REMNANT -> placeAbyssBeaconRemnant(level, pos, x, y, z, site);
            case WATCHTOWER_BASE -> placeWatchtowerBase(level, pos, x, y, z, site);
            // The last argument is the half-width of the square scanned around the anchor; each
            // column method rejects columns outside its own footprint.
            case COLLAPSED_SHRINE -> placeCommandMedium(level, pos, x, y, z, site, variant, 12);
            case SUNKEN_OUTPOST -> placeCommandMedium(level, pos, x, y, z, site, variant, 14);
            case SHIPWRECK_SKELETON -> placeCommandMedium(level, pos, x, y, z, site, variant, 18);
            case CITADEL_FRAGMENT -> placeCommandLarge(level, pos, anchor, variant, 0.64, 20101L, 28);
            case TRENCH_FORTRESS -> placeCommandLarge(level, pos, anchor, variant, 0.82, 20201L, 36);
            case GIANT_BEAST_GRAVEYARD -> placeCommandLarge(level, pos, anchor, variant, 0.46, 20303L, 36);
            case BROKEN_RING_PLAZA -> placeCommandLarge(level, pos, anchor, variant, 0.34, 20407L, 32);
        }
    }

    /**
     * Runs a medium ruin's column method over a square around the anchor, without the presence,
     * eligibility or water checks that placeMediumRuinStructures applies. With the command site
     * centred on the anchor, forward is EAST and left is NORTH, so forwardOffset is x - anchorX
     * and sideOffset is anchorZ - z.
     */
    private static void placeCommandMedium(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int anchorX,
            final int baseY,
            final int anchorZ,
            final AbyssSite site,
            final CommandRuinVariant variant,
            final int radius) {
        final Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        final Direction left = rotateLeft(forward);
        for (int x = anchorX - radius; x <= anchorX + radius; x++) {
            for (int z = anchorZ - radius; z <= anchorZ + radius; z++) {
                final int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
                final int sideOffset = localSide(x, z, anchorX, anchorZ, left);
                switch (variant) {
                    case COLLAPSED_SHRINE ->
                            placeCollapsedShrineColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
                    case SUNKEN_OUTPOST ->
                            placeSunkenOutpostColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
                    case SHIPWRECK_SKELETON ->
                            placeShipwreckSkeletonColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
                    default -> {}
                }
            }
        }
    }

    /**
     * The site built here uses the same ring fraction and salt as the matching column method. That
     * method adds back the ring offset commandSite subtracted, so the ruin is built around the
     * command anchor. The column and detail are fixed values derived from the anchor Y.
     */
    private static void placeCommandLarge(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final BlockPos anchor,
            final CommandRuinVariant variant,
            final double ringFraction,
            final long salt,
            final int radius) {
        final AbyssSite site = commandSite(anchor, ringFraction, salt);
        final AbyssColumn column = commandColumn(anchor.getY());
        final AbyssDetailSample detail = commandDetail(anchor.getY());
        final int minY = level.getMinBuildHeight();
        // Scans the whole square; columns outside the variant's footprint return false and write
        // nothing.
        for (int x = anchor.getX() - radius; x <= anchor.getX() + radius; x++) {
            for (int z = anchor.getZ() - radius; z <= anchor.getZ() + radius; z++) {
                switch (variant) {
                    case CITADEL_FRAGMENT ->
                            placeAbyssCitadelFragmentColumn(level, pos, x, z, site, column, detail, minY);
                    case TRENCH_FORTRESS ->
                            placeTrenchFortressColumn(level, pos, x, z, site, column, detail, minY);
                    case GIANT_BEAST_GRAVEYARD ->
                            placeGiantBeastGraveyardColumn(level, pos, x, z, site, column, detail, minY);
                    case BROKEN_RING_PLAZA ->
                            placeBrokenRingPlazaColumn(level, pos, x, z, site, column, detail, minY);
                    default -> {}
                }
            }
        }
    }

    /**
     * Builds a site whose centre lies ringFraction * 300 blocks from the anchor, opposite the
     * hashed angle. The cell is the anchor's 4608-block cell (floorDiv, so X -1 lands in cell -1),
     * and the angle uses the same cell * 619 hash as largeRuinAnchorAngle.
     */
    private static AbyssSite commandSite(
            final BlockPos anchor,
            final double ringFraction,
            final long salt) {
        final int cellX = Math.floorDiv(anchor.getX(), 4608);
        final int cellZ = Math.floorDiv(anchor.getZ(), 4608);
        final double angle = AncientTerrainDamage.hash01(cellX * 619, cellZ * 619, salt)
                * Math.PI * 2.0;
        final int offsetX = Mth.floor(Math.cos(angle) * 300.0 * ringFraction);
        final int offsetZ = Mth.floor(Math.sin(angle) * 300.0 * ringFraction);
        final int centerX = anchor.getX() - offsetX;
        final int centerZ = anchor.getZ() - offsetZ;
        return new AbyssSite(cellX, cellZ, centerX, centerZ, 300, 1.0, true);
    }

    /**
     * Fixed interior column for command-built large ruins, derived only from the base Y, so the
     * result does not depend on terrain sampling.
     */
    private static AbyssColumn commandColumn(final int baseY) {
        return new AbyssColumn(AbyssZone.INTERIOR, baseY + 8, baseY, baseY, 0.5, 0.0, true, true, true);
    }

    /**
     * Fixed detail sample for command-built large ruins. Its terrain top equals the base Y, though
     * ruinBaseY ignores it while a forced base Y is set.
     */
    private static AbyssDetailSample commandDetail(final int baseY) {
        return new AbyssDetailSample(
                baseY, baseY - 2, baseY + 6,
                false, false, true, false, true, true, false, true, false, false,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.82);
    }

    /**
     * Half-width of the command write box: 16 for micro variants (the default branch), 32 for
     * medium and 56 for large. Each is wider than the loop radius its builder scans.
     */
    private static int commandRadius(final CommandRuinVariant variant) {
        return switch (variant) {
            case COLLAPSED_SHRINE, SUNKEN_OUTPOST, SHIPWRECK_SKELETON -> 32;
            case CITADEL_FRAGMENT, TRENCH_FORTRESS, GIANT_BEAST_GRAVEYARD, BROKEN_RING_PLAZA -> 56;
            default -> 16;
        };
    }

    /**
     * Outside commands the ruin sits on the terrain top, clamped so that base plus topPadding
     * stays at or below 61; with padding 9, a terrain top of 58 becomes 52. Under a command the
     * forced Y is clamped against the build ceiling instead, so command ruins can sit above 61.
     */
    private static int ruinBaseY(
            final WorldGenLevel level,
            final AbyssDetailSample detail,
            final int minY,
            final int topPadding) {
        final Integer forcedBaseY = COMMAND_BASE_Y.get();
        if (forcedBaseY != null) {
            return Mth.clamp(forcedBaseY, minY + 2, level.getMaxBuildHeight() - topPadding - 2);
        }
        return Mth.clamp(detail.terrainTopY(), minY + 2, 61 - topPadding);
    }

    /**
     * True only inside runCommandPlacement. Large ruins then skip their water-clearance check and
     * build in air or rock too.
     */
    private static boolean commandPlacementActive() {
        return COMMAND_CHANGED.get() != null;
    }

    /**
     * Counts one change per actual write from setBlock or placeRuinBlock. Outside commands there
     * is no counter and this does nothing.
     */
    private static void countCommandChange() {
        final int[] counter = COMMAND_CHANGED.get();
        if (counter != null) counter[0]++;
    }

    /**
     * Declaration order defines the index that the "random" choice in resolveCommandVariant uses.
     */
    private enum CommandRuinVariant {
        BROKEN_BRIDGE_SEGMENT,
        BROKEN_ALTAR,
        COLLAPSED_ARCH,
        BEACON_REMNANT,
        WATCHTOWER_BASE,
        COLLAPSED_SHRINE,
        SUNKEN_OUTPOST,
        SHIPWRECK_SKELETON,
        CITADEL_FRAGMENT,
        TRENCH_FORTRESS,
        GIANT_BEAST_GRAVEYARD,
        BROKEN_RING_PLAZA,
    }
    /**
     * Rebuilds the column from just above minY: fill up to four below the basin floor, three floor
     * layers just under it, then interior blocks from the basin floor to the terrain top. For
     * basin floor 20 that is fill through 16, floor blocks at 17 to 19, and interior blocks from
     * 20. Layers at or below minY are skipped.
     */
    private static void carveInteriorColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail) {
        for (int y = minY + 1; y < column.basinFloorY() - 3; y++) {
            setBlock(level, pos, x, y, z, AncientTerrainDamage.chooseAbyssFillBlock(x, y, z));
        }
        for (int depth = 3; depth >= 1; depth--) {
            int floorY = column.basinFloorY() - depth;
            if (floorY > minY) {
                setBlock(level, pos, x, floorY, z, AncientTerrainDamage.chooseAbyssFloorBlock(x, floorY, z));
            }
        }
        for (int y = column.basinFloorY(); y <= detail.terrainTopY(); y++) {
            setBlock(level, pos, x, y, z, chooseInteriorBlock(x, y, z, column, detail));
        }
        if (!detail.hasCavity()) {
            return;
        }
        // Cavity water goes in through level.setBlock directly, so it bypasses setBlock's change
        // counting; bedrock inside the cavity band is kept.
        for (int y = detail.cavityBottomY() + 1; y <= detail.cavityTopY() - 1; y++) {
            if (canWriteToCurrentChunk(x, z)) {
                pos.set(x, y, z);
                if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * Rules are tested in order and the first match wins, so a ruin zone's top two layers stay
     * relic blocks even in a spire zone. Bone blocks replace the top two layers only where the
     * hash exceeds 0.72, about 28% of blocks. Everything else falls through to the floor, wall or
     * fill palettes.
     */
    private static BlockState chooseInteriorBlock(int x, int y, int z, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail) {
        if (detail.ruinZone() && y >= detail.terrainTopY() - 1) {
            return AncientTerrainDamage.chooseAbyssRelicBlock(x, y, z);
        }
        if (detail.boneZone() && y >= detail.terrainTopY() - 1 && AncientTerrainDamage.hash01(x * 7 + y, z * 5 - y, 18101L) > 0.72) {
            return Blocks.BONE_BLOCK.defaultBlockState();
        }
        if (detail.spireZone() && y >= detail.terrainTopY() - 2) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        if (column.relic() && y >= column.solidTopY() - 1) {
            return AncientTerrainDamage.chooseAbyssRelicBlock(x, y, z);
        }
        // The two layers starting at the basin floor and the exact terrain top get floor blocks,
        // with fill or wall blocks in between.
        if (y <= column.basinFloorY() + 1 || y == detail.terrainTopY()) {
            return AncientTerrainDamage.chooseAbyssFloorBlock(x, y, z);
        }
        if ((column.route() || column.shelf() || detail.ridgeZone() || detail.terraceZone()) && y >= detail.terrainTopY() - 2) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        return AncientTerrainDamage.chooseAbyssFillBlock(x, y, z);
    }

    /**
     * Fills from minY+1 through the lip with wall blocks; setBlock leaves bedrock and barriers as
     * they are.
     */
    private static void buildWallColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, int lipY) {
        for (int y = minY + 1; y <= lipY; y++) {
            setBlock(level, pos, x, y, z, AncientTerrainDamage.chooseAbyssWallBlock(x, y, z));
        }
    }

    /**
     * Builds the slope solid up to its stepped top, with depth counting down to 0 at the top
     * block, then floods above it up to Y 61.
     */
    private static void buildOuterSlopeColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int minY, AncientTerrainDamage.AbyssColumn column) {
        int oceanFloorY = AncientTerrainDamage.abyssOceanFloorY(x, z, minY);
        int slopeTopY = outerSlopeTopY(column.lipY(), oceanFloorY, column.outerTransitionProgress(), minY);
        for (int y = minY + 1; y <= slopeTopY; y++) {
            int depth = slopeTopY - y;
            setBlock(level, pos, x, y, z, chooseOuterSlopeBlock(x, y, z, column.outerTransitionProgress(), depth));
        }
        floodColumn(level, pos, x, z, slopeTopY + 1, 61);
    }

    /**
     * Moves the surface from the wall lip toward the ocean floor in six equal steps, rounding
     * progress up, so any positive progress drops at least one step. Lip 40, ocean floor 20,
     * progress 0.3: ceil(1.8) = 2, so 2/6 of the 20-block drop, giving floor(33.33) = 33. Both the
     * target and the result are clamped to minY+8..50.
     */
    private static int outerSlopeTopY(int wallLipY, int oceanFloorY, double progress, int minY) {
        int targetOceanFloorY = Mth.clamp(oceanFloorY, minY + 8, 50);
        double clamped = Mth.clamp(progress, 0.0D, 1.0D);
        int steps = Math.max(1, 6);
        double stepped = Math.ceil(clamped * steps) / steps;
        return Mth.clamp(Mth.floor(wallLipY + (targetOceanFloorY - wallLipY) * stepped), minY + 8, 50);
    }

    /**
     * The top block (depth 0) and the next two layers get their own choosers. Deeper blocks are
     * abyss fill, except for a progress-weighted chance of at most 55% of ocean subsurface blocks.
     */
    private static BlockState chooseOuterSlopeBlock(int x, int y, int z, double progress, int depth) {
        if (depth <= 0) {
            return chooseOuterSlopeTopBlock(x, y, z, progress);
        }
        if (depth <= 2) {
            return chooseOuterSlopeSubsurfaceBlock(x, y, z, progress);
        }
        double oceanWeight = smoothstep(Mth.clamp(progress, 0.0D, 1.0D)) * 0.55D;
        double roll = AncientTerrainDamage.hash01(x * 29 + y * 3, z * 29 - y * 5, 19009L);
        if (roll < oceanWeight) {
            return AncientTerrainDamage.chooseSubsurfaceBlockFast(x, y, z, 19013L);
        }
        return AncientTerrainDamage.chooseAbyssFillBlock(x, y, z);
    }

    /**
     * Blends abyss into ordinary ocean floor: the chance of an ocean-floor block is
     * smoothstep(progress), so 50% at progress 0.5. Otherwise the top is wall stone below progress
     * 0.35 and abyss floor beyond it.
     */
    private static BlockState chooseOuterSlopeTopBlock(int x, int y, int z, double progress) {
        double oceanWeight = smoothstep(Mth.clamp(progress, 0.0D, 1.0D));
        double roll = AncientTerrainDamage.hash01(x * 31 + y, z * 31 - y, 19031L);
        if (roll < oceanWeight) {
            return AncientTerrainDamage.chooseOceanFloorFast(x, y, z, false, 19037L);
        }
        if (progress < 0.35D) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        return AncientTerrainDamage.chooseAbyssFloorBlock(x, y, z);
    }

    /**
     * The same blend one to two blocks down, capped at 78%, with wall stone below progress 0.28
     * and abyss fill beyond.
     */
    private static BlockState chooseOuterSlopeSubsurfaceBlock(int x, int y, int z, double progress) {
        double oceanWeight = smoothstep(Mth.clamp(progress, 0.0D, 1.0D)) * 0.78D;
        double roll = AncientTerrainDamage.hash01(x * 37 - y * 2, z * 37 + y * 7, 19051L);
        if (roll < oceanWeight) {
            return AncientTerrainDamage.chooseSubsurfaceBlockFast(x, y, z, 19069L);
        }
        if (progress < 0.28D) {
            return AncientTerrainDamage.chooseAbyssWallBlock(x, y, z);
        }
        return AncientTerrainDamage.chooseAbyssFillBlock(x, y, z);
    }

    /**
     * Cubic ease 3v^2 - 2v^3: 0 maps to 0, 0.25 to 0.156, 0.5 to 0.5 and 1 to 1, so the blend
     * starts and ends gently. Callers clamp the input to 0..1 first.
     */
    private static double smoothstep(double value) {
        return value * value * (3.0D - 2.0D * value);
    }

    /**
     * Structures come before flora so the flora checks see the bricks, crying obsidian, chests and
     * crystals through isNearProtectedDecor and keep their distance. Large ruins go before medium
     * and micro ones, and tendrils before flora.
     */
    private static void decorateInteriorColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        placeSpireCrest(level, pos, x, z, site, detail);
        placeBoneRib(level, pos, x, z, site, detail);
        placeRuinFragment(level, pos, x, z, site, detail);
        placeLargeRuinStructures(level, pos, x, z, site, column, detail, minY);
        placeMediumRuinStructures(level, pos, x, z, site, column, detail, minY);
        placeMicroRuinStructures(level, pos, x, z, site, column, detail, minY);
        placeTreasureAccents(level, pos, x, z, site, detail);
        placeCrystalOutcrop(level, pos, x, z, site, detail);
        placeTreasureChest(level, pos, x, z, site, detail);
        placeTendrilGrowth(level, pos, x, z, site, column, detail, sampleContext, minY);
        placeInteriorFlora(level, pos, x, z, site, column, detail, sampleContext, minY);
    }

    /**
     * Raises a small plus-shaped crest on about 4.2% of spire columns (hash at least 0.958).
     * Height is 4 + floor((hash - 0.958) * 120), at most 9, plus 2 on crystal anchors, and the
     * arms are one shorter. Hash 0.98 gives 4 + 2 = 6 blocks above the terrain top. The top two
     * blocks of each stack are obsidian, and no stack passes Y 59.
     */
    private static void placeSpireCrest(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (!detail.spireZone()) {
            return;
        }
        double crestField = AncientTerrainDamage.hash01(x * 17 + site.cellX() * 13, z * 17 - site.cellZ() * 11, 18017L);
        if (crestField < 0.958D) {
            return;
        }
        int extraHeight = 4 + Mth.floor((crestField - 0.958D) * 120.0D) + (detail.crystalAnchor() ? 2 : 0);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Manhattan distance 1 keeps the centre and the four orthogonal arms and drops the
                // diagonals.
                if (Math.abs(dx) + Math.abs(dz) <= 1) {
                    int localHeight = extraHeight - Math.abs(dx) - Math.abs(dz);
                    if (localHeight <= 0) {
                        continue;
                    }
                    int top = Math.min(59, detail.terrainTopY() + localHeight);
                    for (int y = detail.terrainTopY() + 1; y <= top; y++) {
                        BlockState state = y >= top - 1 ? Blocks.OBSIDIAN.defaultBlockState() : AncientTerrainDamage.chooseAbyssWallBlock(x + dx, y, z + dz);
                        setBlock(level, pos, x + dx, y, z + dz, state);
                    }
                }
            }
        }
    }

    /**
     * Lays a bone ridge on about 4.8% of bone-zone columns, running 3 to 5 blocks each way along X
     * or Z. Heights peak at the centre: crest 4 with span 3 gives 1, 2, 3, 5, 3, 2, 1 across the
     * seven columns. Stacks start at the terrain top itself, replacing it, and stop at Y 59.
     */
    private static void placeBoneRib(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (!detail.boneZone()) {
            return;
        }
        double anchor = AncientTerrainDamage.hash01(x * 23 + site.cellX() * 5, z * 19 - site.cellZ() * 7, 18179L);
        if (anchor < 0.952D) {
            return;
        }
        boolean alongX = AncientTerrainDamage.hash01(x * 29 + site.cellX(), z * 29 - site.cellZ(), 18211L) > 0.5D;
        int span = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 31, z * 31, 18253L) * 3.0D);
        int crest = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 37, z * 37, 18289L) * 4.0D);
        for (int offset = -span; offset <= span; offset++) {
            int localHeight = Math.max(1, crest - Math.abs(offset) + (offset == 0 ? 1 : 0));
            int columnX = alongX ? x + offset : x;
            int columnZ = alongX ? z : z + offset;
            for (int y = detail.terrainTopY(); y <= Math.min(59, detail.terrainTopY() + localHeight); y++) {
                setBlock(level, pos, columnX, y, columnZ, Blocks.BONE_BLOCK.defaultBlockState());
            }
        }
    }

    /**
     * On about 3.8% of ruin-zone columns, paves a 3x3 patch of relic blocks at the terrain top
     * (Manhattan distance 2 admits every cell of the square) and a plus shape one layer below. It
     * then raises a 1-3 block pillar at the (-1,-1) corner and, when that is taller than one, a
     * pillar one block shorter at (+1,+1).
     */
    private static void placeRuinFragment(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (!detail.ruinZone()) {
            return;
        }
        double anchor = AncientTerrainDamage.hash01(x * 41 + site.cellX() * 3, z * 43 - site.cellZ() * 5, 18317L);
        if (anchor < 0.962D) {
            return;
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 2) {
                    setBlock(level, pos, x + dx, detail.terrainTopY(), z + dz, AncientTerrainDamage.chooseAbyssRelicBlock(x + dx, detail.terrainTopY(), z + dz));
                    if (detail.terrainTopY() > 1 && Math.abs(dx) + Math.abs(dz) <= 1) {
                        setBlock(level, pos, x + dx, detail.terrainTopY() - 1, z + dz, AncientTerrainDamage.chooseAbyssRelicBlock(x + dx, detail.terrainTopY() - 1, z + dz));
                    }
                }
            }
        }
        int pillarHeight = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 47 + site.cellX(), z * 47 - site.cellZ(), 18359L) * 3.0D);
        int top = Math.min(59, detail.terrainTopY() + pillarHeight);
        for (int y = detail.terrainTopY() + 1; y <= top; y++) {
            setBlock(level, pos, x - 1, y, z - 1, AncientTerrainDamage.chooseAbyssRelicBlock(x - 1, y, z - 1));
        }
        if (pillarHeight > 1) {
            for (int y = detail.terrainTopY() + 1; y <= top - 1; y++) {
                setBlock(level, pos, x + 1, y, z + 1, AncientTerrainDamage.chooseAbyssRelicBlock(x + 1, y, z + 1));
            }
        }
    }

    /**
     * Builds one micro ruin at each jittered anchor column that qualifies. The base is the terrain
     * top clamped to at most 56. It needs four blocks of water above, and nothing protected in the
     * 9x9x9 cube around baseY+1, so micro ruins stay clear of other ruins' bricks, chests and
     * crystals.
     */
    private static void placeMicroRuinStructures(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        if (!isMicroRuinAnchor(x, z, 19603L)) {
            return;
        }
        boolean eligible = detail.ruinZone() || column.relic() || column.route() || column.shelf() || detail.rubbleDensity() >= 0.56D;
        if (!eligible) {
            return;
        }
        int baseY = Mth.clamp(detail.terrainTopY(), minY + 2, 56);
        if (!hasWaterClearance(level, pos, x, baseY, z, MICRO_RUIN_WATER_CLEARANCE) || isNearProtectedDecor(level, pos, x, baseY + 1, z, 4)) {
            return;
        }
        // One hash picks the type through a cascade: a route column under 0.28 gives a bridge;
        // then a ruin zone under 0.52 an altar; a shelf or ridge under 0.76 an arch; a crystal
        // anchor, a relic column or any value under 0.88 a beacon; the rest a watchtower. A
        // ruin-zone route column at 0.2 therefore gets a bridge, not an altar.
        double variant = AncientTerrainDamage.hash01(x * 313 + site.cellX() * 19, z * 313 - site.cellZ() * 23, 19627L);
        if (column.route() && variant < 0.28D) {
            placeBrokenBridgeSegment(level, pos, x, baseY, z, site);
        } else if (detail.ruinZone() && variant < 0.52D) {
            placeBrokenAltar(level, pos, x, baseY, z, site);
        } else if ((column.shelf() || detail.ridgeZone()) && variant < 0.76D) {
            placeCollapsedArch(level, pos, x, baseY, z, site);
        } else if (detail.crystalAnchor() || column.relic() || variant < 0.88D) {
            placeAbyssBeaconRemnant(level, pos, x, baseY, z, site);
        } else {
            placeWatchtowerBase(level, pos, x, baseY, z, site);
        }
    }

    /**
     * Only columns between 18% and 98% of the normalised distance host large ruins. Each builder
     * returns true once the column is inside its footprint, even if it placed nothing, so the
     * first structure to claim a column owns it and later ones never overlap it. The ring plaza is
     * tried last, and its result is not checked.
     */
    private static void placeLargeRuinStructures(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        if (column.normalizedDistance() < 0.18D || column.normalizedDistance() > 0.98D) {
            return;
        }
        if (placeAbyssCitadelFragmentColumn(level, pos, x, z, site, column, detail, minY)) {
            return;
        }
        if (placeTrenchFortressColumn(level, pos, x, z, site, column, detail, minY)) {
            return;
        }
        if (placeGiantBeastGraveyardColumn(level, pos, x, z, site, column, detail, minY)) {
            return;
        }
        placeBrokenRingPlazaColumn(level, pos, x, z, site, column, detail, minY);
    }

    /**
     * Citadel fragment anchored at 64% of the site radius on a hashed angle, with forward pointing
     * from the anchor toward the site centre. Its footprint is 37 by 49 columns (|forward| up to
     * 18, |side| up to 24), and a column inside it is claimed even when the water check fails.
     */
    private static boolean placeAbyssCitadelFragmentColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.64D, 20101L);
        int anchorZ = largeRuinAnchorZ(site, 0.64D, 20101L);
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 18 || absSide > 24) {
            return false;
        }
        int baseY = ruinBaseY(level, detail, minY, 9);
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, LARGE_RUIN_WATER_CLEARANCE)) {
            return true;
        }

        // One decay hash per column gates every part. A column with decay 0.22 has no floor (that
        // needs over 0.24) but can still get a tower (over 0.16) or gate pier (over 0.20).
        double decay = AncientTerrainDamage.hash01(x * 563 + site.cellX(), z * 563 - site.cellZ(), 20131L);
        if (absForward <= 12 && absSide <= 16 && decay > 0.24D) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        // Side walls stand at |side| 18, and a front wall at forward -13 has an 11-column gap
        // where |side| is 5 or less. The rear wall at +13 needs decay above 0.55, which also
        // clears the shared 0.30 test.
        boolean outerWall = absSide == 18 && absForward <= 13 || forwardOffset == -13 && absSide > 5 && absSide <= 18;
        boolean rearWall = forwardOffset == 13 && absSide <= 16 && decay > 0.55D;
        if ((outerWall || rearWall) && decay > 0.30D) {
            int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x * 569, z * 569, 20149L) * 4.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Corner towers fill the 4x4 patches where |forward| is 11-14 and |side| is 15-18, each 4
        // to 8 blocks tall.
        boolean tower = absForward >= 11 && absForward <= 14 && absSide >= 15 && absSide <= 18;
        if (tower && decay > 0.16D) {
            int height = 4 + Mth.floor(AncientTerrainDamage.hash01(x * 571, z * 571, 20161L) * 5.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Gate piers of polished blackstone bricks, 5 tall, stand inside the front gap at forward
        // -14 to -10 and |side| 3 to 5.
        boolean gatePier = forwardOffset <= -10 && forwardOffset >= -14 && absSide >= 3 && absSide <= 5;
        if (gatePier && decay > 0.20D) {
            placeRuinColumn(level, pos, x, baseY + 1, z, 5, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        if (absForward <= 2 && absSide <= 2 && decay > 0.68D) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        }
        return true;
    }

    /**
     * Trench fortress anchored at 82% of the radius. Forward is turned left from the inward
     * direction, so the 63-long, 19-wide footprint runs along the basin's circumference rather
     * than toward its centre.
     */
    private static boolean placeTrenchFortressColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.82D, 20201L);
        int anchorZ = largeRuinAnchorZ(site, 0.82D, 20201L);
        Direction forward = rotateLeft(facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ));
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 31 || absSide > 9) {
            return false;
        }
        int baseY = ruinBaseY(level, detail, minY, 10);
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, LARGE_RUIN_WATER_CLEARANCE)) {
            return true;
        }

        double decay = AncientTerrainDamage.hash01(x * 577 + site.cellX(), z * 577 - site.cellZ(), 20219L);
        // A 7-wide floor road runs down the middle, broken where decay is 0.18 or less.
        if (absSide <= 3 && decay > 0.18D) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        // Low parapets of 1-3 blocks run at |side| 5 and 6 and stop 3 short of the ends.
        if ((absSide == 5 || absSide == 6) && absForward <= 28 && decay > 0.34D) {
            int height = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 587, z * 587, 20231L) * 3.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Buttresses 3 to 6 tall stand at forward -24, -16, -8, 0, 8, 16 and 24, across |side| 3
        // to 7.
        if (Math.floorMod(forwardOffset + 32, 8) == 0 && absSide >= 3 && absSide <= 7 && decay > 0.22D) {
            int height = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 593, z * 593, 20249L) * 4.0D);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState());
        }
        // A sea lantern sits on the three central road blocks when decay allows.
        if (absForward <= 1 && absSide == 0 && decay > 0.48D) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        return true;
    }

    /**
     * Beast graveyard anchored at 46% of the radius. Columns are kept inside an ellipse with
     * semi-axes 32 along forward and 16 across (1024 = 32^2, 256 = 16^2): forward 16, side 8 gives
     * 0.25 + 0.25 = 0.5, which is inside.
     */
    private static boolean placeGiantBeastGraveyardColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.46, 20303L);
        int anchorZ = largeRuinAnchorZ(site, 0.46, 20303L);
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 32 || absSide > 16) return false;

        double ellipse = (double) (forwardOffset * forwardOffset) / 1024.0 + (double) (sideOffset * sideOffset) / 256.0;
        if (ellipse > 1.0) return false;

        int baseY = ruinBaseY(level, detail, minY, 8);
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, 5))
            return true;

        double decay = AncientTerrainDamage.hash01(x * 599 + site.cellX(), z * 599 - site.cellZ(), 20321L);
        // A three-wide spine runs along forward up to 27 and is doubled in height where |forward|
        // is a multiple of 5. Otherwise ribs stand at every forward multiple of 5 across |side| 3
        // to 12, 6 - |side|/2 tall, so 5 at side 3 and 1 from side 10 on. Next come single bone
        // blocks past forward -20 within |side| 5, then sparse rubble.
        if (absSide <= 1 && absForward <= 27 && decay > 0.12) {
            int height = absForward % 5 == 0 ? 2 : 1;
            placeRuinColumn(level, pos, x, baseY + 1, z, height, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (Math.floorMod(forwardOffset + 30, 5) == 0 && absSide >= 3 && absSide <= 12 && decay > 0.30) {
            int ribHeight = Math.max(1, 6 - absSide / 2);
            placeRuinColumn(level, pos, x, baseY + 1, z, ribHeight, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (forwardOffset < -20 && absSide <= 5 && decay > 0.46) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (decay > 0.86) {
            placeRuinBlock(level, pos, x, baseY + 1, z, chooseRubbleDecoration(x, baseY + 1, z));
        }
        return true;
    }

    /**
     * Ring plaza anchored at 34% of the radius and limited to a disc of radius 25. One quadrant,
     * hashed from the site cell, loses everything beyond distance 15, yet those columns still
     * return true.
     */
    private static boolean placeBrokenRingPlazaColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int anchorX = largeRuinAnchorX(site, 0.34, 20407L);
        int anchorZ = largeRuinAnchorZ(site, 0.34, 20407L);
        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        if (Math.abs(forwardOffset) > 28 || Math.abs(sideOffset) > 28) return false;

        double distance = Math.sqrt(forwardOffset * forwardOffset + sideOffset * sideOffset);
        if (distance > 25.0) return false;

        int brokenQuadrant = Mth.floor(AncientTerrainDamage.hash01(site.cellX(), site.cellZ(), 20431L) * 4.0);
        if (isBrokenRingQuadrant(forwardOffset, sideOffset, brokenQuadrant) && distance > 15.0) return true;

        int baseY = ruinBaseY(level, detail, minY, 8);
        if (!commandPlacementActive() && !hasWaterClearance(level, pos, x, baseY, z, LARGE_RUIN_WATER_CLEARANCE))
            return true;

        // Floor covers the ring band from 14 to 23 and four three-wide spokes out to 22.
        boolean ring = distance >= 14.0 && distance <= 23.0;
        boolean spoke = (Math.abs(forwardOffset) <= 1 || Math.abs(sideOffset) <= 1) && distance <= 22.0;
        double decay = AncientTerrainDamage.hash01(x * 607 + site.cellX(), z * 607 - site.cellZ(), 20453L);
        if ((ring || spoke) && decay > 0.18) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }

        // Low rim blocks line the outer edge near 23 (within 1.2) and the inner edge near 14
        // (within 1.0).
        if ((Math.abs(distance - 23.0) < 1.2 || Math.abs(distance - 14.0) < 1.0) && decay > 0.48) {
            placeRuinBlock(level, pos, x, baseY + 1, z, chooseMicroRuinBlock(x, baseY + 1, z));
        }

        // Columns 2-5 tall stand near radius 21 wherever forward + side is a multiple of 8; adding
        // 64 does not change the remainder.
        if (Math.abs(distance - 21.0) < 1.0 && Math.floorMod(forwardOffset + sideOffset + 64, 8) == 0 && decay > 0.28) {
            int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x * 613, z * 613, 20473L) * 4.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        return true;
    }

    /**
     * Medium ruins: each 96-block cell hosts one with probability 0.68, anchored 14 to 81 blocks
     * into the cell, and each column within 18 of that anchor builds its share. Eligibility, the
     * base clamp to 53 and the 6-block water check apply per column, so failing columns leave gaps
     * instead of cancelling the ruin.
     */
    private static void placeMediumRuinStructures(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        int gridX = Math.floorDiv(x, MEDIUM_RUIN_GRID);
        int gridZ = Math.floorDiv(z, MEDIUM_RUIN_GRID);
        double presence = AncientTerrainDamage.hash01(gridX, gridZ, 19901L);
        if (presence > 0.68) return;

        // 14 + floor(hash * 68) spans 14..81, keeping the anchor at least 14 blocks from the cell
        // edges.
        int anchorX = gridX * MEDIUM_RUIN_GRID + 14 + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, 19909L) * 68.0);
        int anchorZ = gridZ * MEDIUM_RUIN_GRID + 14 + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, 19927L) * 68.0);
        if (Math.abs(x - anchorX) > 18 || Math.abs(z - anchorZ) > 18) return;
        if (!detail.ruinZone() && !column.relic() && !column.route() && !column.shelf() && detail.rubbleDensity() < 0.58)
            return;

        int baseY = Mth.clamp(detail.terrainTopY(), minY + 2, 53);
        if (!hasWaterClearance(level, pos, x, baseY, z, MEDIUM_RUIN_WATER_CLEARANCE)) return;

        Direction forward = facingToward(site.centerX() - anchorX, site.centerZ() - anchorZ);
        Direction left = rotateLeft(forward);
        int forwardOffset = localForward(x, z, anchorX, anchorZ, forward);
        int sideOffset = localSide(x, z, anchorX, anchorZ, left);
        // The variant comes from the cell hash, so all columns of one medium ruin agree: below
        // 0.34 a shrine, below 0.67 an outpost, otherwise a shipwreck.
        double variant = AncientTerrainDamage.hash01(gridX, gridZ, 19943L);
        if (variant < 0.34) {
            placeCollapsedShrineColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
        } else if (variant < 0.67) {
            placeSunkenOutpostColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
        } else {
            placeShipwreckSkeletonColumn(level, pos, x, baseY, z, site, forwardOffset, sideOffset);
        }
    }

    /**
     * Collapsed shrine: a round floor of radius 7.4; broken walls 1-3 high on the square ring at
     * offset 7, trimmed to radius 9.2; four 2-5 block pillars at (±5, ±5); a 3x3 dais with crying
     * obsidian and a crystal at its centre; and chests at forward -3 and +3 facing the site
     * centre.
     */
    private static void placeCollapsedShrineColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site, int forwardOffset, int sideOffset) {
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 9 || absSide > 9) return;

        double distance = Math.sqrt(forwardOffset * forwardOffset + sideOffset * sideOffset);
        double damage = AncientTerrainDamage.hash01(x * 503 + site.cellX(), z * 503 - site.cellZ(), 19961L);
        if (distance <= 7.4 && damage > 0.16) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        if ((absForward == 7 || absSide == 7) && distance <= 9.2 && damage > 0.38) {
            int height = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 509, z * 509, 19979L) * 3.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        if (absForward == 5 && absSide == 5 && damage > 0.22) {
            int height = 2 + Mth.floor(AncientTerrainDamage.hash01(x * 521, z * 521, 19991L) * 4.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        if (absForward <= 1 && absSide <= 1) {
            BlockState state = forwardOffset == 0 && sideOffset == 0
                    ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                    : chooseMicroRuinBlock(x, baseY + 1, z);
            placeRuinBlock(level, pos, x, baseY + 1, z, state);
            if (forwardOffset == 0 && sideOffset == 0) {
                tryPlaceCrystalAt(level, pos, x, baseY + 2, z, new Direction[]{
                        Direction.UP,
                        Direction.NORTH,
                        Direction.SOUTH,
                        Direction.EAST,
                        Direction.WEST
                });
            }
        }
        if ((forwardOffset == -3 && sideOffset == 0) || (forwardOffset == 3 && sideOffset == 0)) {
            // The chest salt differs by forwardOffset, so the two shrine chests roll different
            // loot.
            placeAbyssStructureChest(level, pos, x, baseY + 1, z, facingToward(site.centerX() - x, site.centerZ() - z), 19997L + forwardOffset);
        }
    }

    /**
     * Sunken outpost inside a 21 by 15 footprint: a 17 by 11 floor, perimeter walls 1-3 high at
     * |forward| 9 and |side| 6, corner towers 3-6 high where |forward| is at least 7 and |side| at
     * least 4, a sea lantern at the centre, and chests at forward -4 side -2 and forward 4 side 2.
     */
    private static void placeSunkenOutpostColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site, int forwardOffset, int sideOffset) {
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 10 || absSide > 7) return;

        double damage = AncientTerrainDamage.hash01(x * 523 + site.cellX(), z * 523 - site.cellZ(), 20011L);
        if (absForward <= 8 && absSide <= 5 && damage > 0.22) {
            placeRuinBlock(level, pos, x, baseY, z, chooseMicroRuinFloorBlock(x, baseY, z));
        }
        boolean perimeter = absForward == 9 || absSide == 6;
        if (perimeter && damage > 0.34) {
            int height = 1 + Mth.floor(AncientTerrainDamage.hash01(x * 541, z * 541, 20021L) * 3.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        // Tower columns overlap the perimeter. Both use the block chosen at baseY+1, so where they
        // meet the taller tower column simply extends the wall.
        if (absForward >= 7 && absSide >= 4 && damage > 0.18) {
            int height = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 547, z * 547, 20047L) * 4.0);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, chooseMicroRuinBlock(x, baseY + 1, z));
        }
        if (forwardOffset == 0 && sideOffset == 0 && damage > 0.44) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        if ((forwardOffset == -4 && sideOffset == -2) || (forwardOffset == 4 && sideOffset == 2)) {
            placeAbyssStructureChest(level, pos, x, baseY + 1, z, facingToward(site.centerX() - x, site.centerZ() - z), 20031L + forwardOffset * 7L + sideOffset);
        }
    }

    /**
     * Shipwreck skeleton. The hull half-width tapers away from midships as max(1, floor(1.5 + (1 -
     * |forward|/15) * 4.2)), which is 5 at forward 0, 3 at forward 7 and 1 at the ends.
     */
    private static void placeShipwreckSkeletonColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site, int forwardOffset, int sideOffset) {
        int absForward = Math.abs(forwardOffset);
        int absSide = Math.abs(sideOffset);
        if (absForward > 14 || absSide > 6) return;

        double taper = 1.0 - absForward / 15.0;
        int localHalfWidth = Math.max(1, Mth.floor(1.5 + taper * 4.2));
        if (absSide > localHalfWidth) return;

        double damage = AncientTerrainDamage.hash01(x * 557 + site.cellX(), z * 557 - site.cellZ(), 20063L);
        // A keel of dark oak logs runs along side 0. Ribs stand where forward is 2 more than a
        // multiple of 4 (-6, -2, 2, 6 and so on) and grow taller toward the keel: at half-width 5
        // and side 2 a rib is 4 high. Planks and rubble fill the rest by damage roll.
        if (sideOffset == 0) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.DARK_OAK_LOG.defaultBlockState());
        } else if (Math.floorMod(forwardOffset + 18, 4) == 0 && damage > 0.22) {
            int height = 1 + Math.max(0, localHalfWidth - absSide);
            placeRuinColumn(level, pos, x, baseY + 1, z, height, Blocks.BONE_BLOCK.defaultBlockState());
        } else if (absSide <= 2 && damage > 0.58) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.DARK_OAK_PLANKS.defaultBlockState());
        } else if (damage > 0.74) {
            placeRuinBlock(level, pos, x, baseY + 1, z, chooseRubbleDecoration(x, baseY + 1, z));
        }

        // Chests sit at baseY+2, one above the deck layer, on opposite sides of midships.
        if ((forwardOffset == -6 && sideOffset == 2) || (forwardOffset == 6 && sideOffset == -2)) {
            placeAbyssStructureChest(level, pos, x, baseY + 2, z, facingToward(site.centerX() - x, site.centerZ() - z), 20071L + forwardOffset * 7L + sideOffset);
        }
    }

    /**
     * Frames the chest spot: crying obsidian beneath it, two-high pillars to its left and right,
     * and a three-wide back wall whose ends are two high. In 55% of cases a sea lantern tops the
     * back wall's centre. The back is the side away from the site centre, so the chest opens
     * toward the basin.
     */
    private static void placeTreasureNiche(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, int chestY) {
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction back = facing.getOpposite();
        Direction left = rotateLeft(facing);
        Direction right = rotateRight(facing);
        int floorY = chestY - 1;
        placeRuinBlock(level, pos, x, floorY, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        for (Direction side : new Direction[]{left, right}) {
            placeRuinColumn(level, pos, x + side.getStepX(), floorY + 1, z + side.getStepZ(), 2, chooseMicroRuinBlock(x + side.getStepX(), floorY + 1, z + side.getStepZ()));
        }
        for (int side = -1; side <= 1; side++) {
            int wallX = offsetX(x, back, 1, left, side);
            int wallZ = offsetZ(z, back, 1, left, side);
            placeRuinBlock(level, pos, wallX, floorY + 1, wallZ, chooseMicroRuinBlock(wallX, floorY + 1, wallZ));
            if (Math.abs(side) == 1) {
                placeRuinBlock(level, pos, wallX, floorY + 2, wallZ, chooseMicroRuinBlock(wallX, floorY + 2, wallZ));
            }
        }
        if (AncientTerrainDamage.hash01(x * 389 + site.cellX(), z * 389 - site.cellZ(), 19661L) > 0.45) {
            int lampX = offsetX(x, back, 1, left, 0);
            int lampZ = offsetZ(z, back, 1, left, 0);
            placeRuinBlock(level, pos, lampX, floorY + 2, lampZ, Blocks.SEA_LANTERN.defaultBlockState());
        }
    }

    /**
     * Broken altar: a floor disc of Manhattan radius 2, a broken rim where |dx| or |dz| is 3, and
     * crying obsidian at the centre with a crystal on top. Four 1-2 block pillars stand two steps
     * out in each relative direction, and a chest sits three steps behind, facing the site centre.
     */
    private static void placeBrokenAltar(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int distance = Math.abs(dx) + Math.abs(dz);
                if (distance > 4) continue;
                int placeX = x + dx;
                int placeZ = z + dz;
                double damage = AncientTerrainDamage.hash01(placeX * 397 + site.cellX(), placeZ * 397 - site.cellZ(), 19687L);
                if (distance <= 2 && damage > 0.18) {
                    placeRuinBlock(level, pos, placeX, baseY, placeZ, chooseMicroRuinFloorBlock(placeX, baseY, placeZ));
                }
                if ((Math.abs(dx) == 3 || Math.abs(dz) == 3) && distance <= 4 && damage > 0.42) {
                    placeRuinBlock(level, pos, placeX, baseY + 1, placeZ, chooseMicroRuinBlock(placeX, baseY + 1, placeZ));
                }
            }
        }
        placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        tryPlaceCrystalAt(level, pos, x, baseY + 2, z, new Direction[]{
                Direction.UP,
                Direction.NORTH,
                Direction.SOUTH,
                Direction.EAST,
                Direction.WEST
        });
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(facing);
        Direction right = rotateRight(facing);
        for (Direction side : new Direction[]{facing, facing.getOpposite(), left, right}) {
            int pillarX = x + side.getStepX() * 2;
            int pillarZ = z + side.getStepZ() * 2;
            int height = AncientTerrainDamage.hash01(pillarX * 401, pillarZ * 401, 19709L) > 0.55 ? 2 : 1;
            placeRuinColumn(level, pos, pillarX, baseY + 1, pillarZ, height, chooseMicroRuinBlock(pillarX, baseY + 1, pillarZ));
        }
        // facing points inward, so subtracting it steps outward, away from the site centre.
        int chestX = x - facing.getStepX() * 3;
        int chestZ = z - facing.getStepZ() * 3;
        placeAbyssStructureChest(level, pos, chestX, baseY + 1, chestZ, facing, 19713L);
    }

    /**
     * Collapsed arch: a 4-high pillar two to the left and a 2-high stub two to the right, and a
     * lintel at baseY+4 across side -1..1 whose left block (side +1) is dropped 52% of the time. A
     * chest sits one step inward facing outward, and seven rubble attempts scatter within ±3.
     */
    private static void placeCollapsedArch(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int baseY, int z, AncientTerrainDamage.AbyssSite site) {
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(facing);
        Direction right = rotateRight(facing);
        int leftX = x + left.getStepX() * 2;
        int leftZ = z + left.getStepZ() * 2;
        int rightX = x + right.getStepX() * 2;
        int rightZ = z + right.getStepZ() * 2;
        placeRuinColumn(level, pos, leftX, baseY + 1, leftZ, 4, chooseMicroRuinBlock(leftX, baseY + 1, leftZ));
        placeRuinColumn(level, pos, rightX, baseY + 1, rightZ, 2, chooseMicroRuinBlock(rightX, baseY + 1, rightZ));
        for (int side = -1; side <= 1; side++) {
            if (side == 1 && AncientTerrainDamage.hash01(x * 409, z * 409, 19739L) < 0.52) continue;
            int beamX = offsetX(x, facing, 0, left, side);
            int beamZ = offsetZ(z, facing, 0, left, side);
            placeRuinBlock(level, pos, beamX, baseY + 4, beamZ, chooseMicroRuinBlock(beamX, baseY + 4, beamZ));
        }
        int chestX = offsetX(x, facing, 1, left, 0);
        int chestZ = offsetZ(z, facing, 1, left, 0);
        placeAbyssStructureChest(level, pos, chestX, baseY + 1, chestZ, facing.getOpposite(), 19743L);
        for (int attempt = 0; attempt < 7; attempt++) {
            // floor(hash * 7) - 3 spreads each attempt over -3..3. A repeated spot picks the same
            // state again, so placeRuinBlock makes no second write.
            int rubbleX = x + Mth.floor(AncientTerrainDamage.hash01(x * 421 + attempt, z * 421 - attempt, 19751L) * 7.0) - 3;
            int rubbleZ = z + Mth.floor(AncientTerrainDamage.hash01(x * 431 - attempt, z * 431 + attempt, 19759L) * 7.0) - 3;
            placeRuinBlock(level, pos, rubbleX, baseY + 1, rubbleZ, chooseRubbleDecoration(rubbleX, baseY + 1, rubbleZ));
        }
    }

    /**
     * Two independent accents. In treasure zones the cavity floor becomes crying obsidian, the
     * roof becomes polished blackstone bricks when the cavity is at least two blocks tall, and
     * relic blocks may appear at +X and +Z on the floor. On cache anchors the terrain top gets
     * crying obsidian with relics at +X, +Z and -X. A column can get both.
     */
    private static void placeTreasureAccents(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int z,
            final AncientTerrainDamage.AbyssSite site,
            final AncientTerrainDamage.AbyssDetailSample detail
    ) {
        boolean cacheAnchor = AncientTerrainDamage.isTreasureCacheAnchor(site, x, z);

        if (!detail.treasureZone() && !cacheAnchor) {
            return;
        }

        if (detail.treasureZone()) {
            setBlock(level, pos, x, detail.cavityBottomY(), z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
            if (detail.cavityTopY() >= detail.cavityBottomY() + 2) {
                setBlock(level, pos, x, detail.cavityTopY(), z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
            if (AncientTerrainDamage.hash01(x * 47 + site.cellX() * 3, z * 47 - site.cellZ() * 5, 18419L) > 0.26) {
                setBlock(level, pos, x + 1, detail.cavityBottomY(), z, AncientTerrainDamage.chooseAbyssRelicBlock(x + 1, detail.cavityBottomY(), z));
            }
            if (AncientTerrainDamage.hash01(x * 53 + site.cellX() * 7, z * 53 - site.cellZ() * 11, 18427L) > 0.30) {
                setBlock(level, pos, x, detail.cavityBottomY(), z + 1, AncientTerrainDamage.chooseAbyssRelicBlock(x, detail.cavityBottomY(), z + 1));
            }
        }

        if (cacheAnchor) {
            setBlock(level, pos, x, detail.terrainTopY(), z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
            if (AncientTerrainDamage.hash01(x * 59 + site.cellX() * 7, z * 59 - site.cellZ() * 5, 18457L) > 0.22) {
                setBlock(level, pos, x + 1, detail.terrainTopY(), z, AncientTerrainDamage.chooseAbyssRelicBlock(x + 1, detail.terrainTopY(), z));
            }
            if (AncientTerrainDamage.hash01(x * 61 + site.cellX() * 3, z * 61 - site.cellZ() * 11, 18491L) > 0.24) {
                setBlock(level, pos, x, detail.terrainTopY(), z + 1, AncientTerrainDamage.chooseAbyssRelicBlock(x, detail.terrainTopY(), z + 1));
            }
            if (AncientTerrainDamage.hash01(x * 67 + site.cellX() * 5, z * 67 - site.cellZ() * 13, 18499L) > 0.40) {
                setBlock(level, pos, x - 1, detail.terrainTopY(), z, AncientTerrainDamage.chooseAbyssRelicBlock(x - 1, detail.terrainTopY(), z));
            }
        }
    }

    /**
     * The target crystal count is 1 to 3: the same roll is compared with 0.24 + density * 0.48 and
     * with 0.06 + density * 0.26. At density 0.5 the thresholds are 0.48 and 0.19, so a roll of
     * 0.3 targets two crystals and 0.1 targets three.
     */
    private static void placeCrystalOutcrop(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int z,
            final AncientTerrainDamage.AbyssSite site,
            final AncientTerrainDamage.AbyssDetailSample detail
    ) {
        if (!detail.crystalAnchor()) {
            return;
        }

        double clusterRoll = AncientTerrainDamage.hash01(x * 457 + site.cellX() * 31, z * 457 - site.cellZ() * 37, 18403L);
        int targetPlacements = 1;
        if (clusterRoll < 0.24 + detail.crystalDensity() * 0.48) {
            targetPlacements++;
        }
        if (clusterRoll < 0.06 + detail.crystalDensity() * 0.26) {
            targetPlacements++;
        }

        int placed = 0;
        int primaryY = Math.min(59, detail.terrainTopY() + 1);
        Direction[] primaryFacings = {Direction.UP};
        // The primary crystal faces up on the block above the terrain top. If it fails, the patch
        // is asked for the full target instead.
        if (tryPlaceCrystalAt(level, pos, x, primaryY, z, primaryFacings)) {
            placed++;
        }

        if (placed < targetPlacements) {
            placeCrystalPatch(level, pos, x, primaryY, z, site, targetPlacements - placed, primaryFacings);
        }
    }

    /**
     * Places at most one loot chest per column, in a cavity alcove or on a surface cache, inside a
     * niche of ruin blocks. The write-box check comes first because this method reads the level
     * before any write helper would check.
     */
    private static void placeTreasureChest(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int z,
            final AncientTerrainDamage.AbyssSite site,
            final AncientTerrainDamage.AbyssDetailSample detail
    ) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }

        boolean alcoveAnchor = detail.treasureZone()
                && detail.hasCavity()
                && AncientTerrainDamage.isTreasureAlcoveAnchor(site, x, z);
        // Cache anchors also need a hash above 0.24, so about a quarter of them get the accents
        // from placeTreasureAccents without a chest.
        boolean cacheAnchor = AncientTerrainDamage.isTreasureCacheAnchor(site, x, z)
                && AncientTerrainDamage.hash01(x * 57 + site.cellX() * 5, z * 57 - site.cellZ() * 7, 18479L) > 0.24;

        if (!alcoveAnchor && !cacheAnchor) {
            return;
        }

        // Alcove chests sit on the cavity floor, clamped to stay below the roof (cavity top - 1);
        // cache chests sit on the terrain, never above Y 59.
        int chestY = alcoveAnchor
                ? Mth.clamp(detail.cavityBottomY() + 1, level.getMinBuildHeight() + 1, detail.cavityTopY() - 1)
                : Math.min(59, detail.terrainTopY() + 1);

        pos.set(x, chestY, z);
        // No chest unless the chest block holds water, which keeps chests out of rock.
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return;
        }

        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        placeTreasureNiche(level, pos, x, z, site, chestY);
        // placeTreasureNiche moved pos, so it is set back to the chest position before the chest
        // is written.
        pos.set(x, chestY, z);
        // The seed is abyssTreasureSeed alone; ruin chests XOR it with a salt, so a ruin chest on
        // the same column rolls differently.
        placeAbyssLootChest(level, pos, facing, abyssTreasureSeed(x, z));
    }

    /**
     * Passes the state from waterloggedChestState(facing), the abyss loot table key and the seed
     * to AncientStructurePlacementUtil.placeLootChest, which does the write.
     */
    private static void placeAbyssLootChest(final WorldGenLevel level, final BlockPos pos, final Direction facing, final long seed) {
        AncientStructurePlacementUtil.placeLootChest(
                level,
                pos,
                AncientStructurePlacementUtil.waterloggedChestState(facing),
                ABYSS_TREASURE_LOOT,
                seed
        );
    }

    /**
     * Watchtower base: a 5x5 ring of floor blocks with one corner left out, 2-4 block columns on
     * the other three corners, and single blocks on 36% of edge cells. A chest goes in the middle
     * and, in 42% of cases, a sea lantern is tried at the chest's spot.
     */
    private static void placeWatchtowerBase(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final AncientTerrainDamage.AbyssSite site
    ) {
        // One corner of the ring is left out so the base reads as collapsed.
        int missingCorner = Mth.floor(AncientTerrainDamage.hash01(x * 439 + site.cellX(), z * 439 - site.cellZ(), 19777L) * 4.0);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                // Corners are numbered by (dx, dz) sign: (-,-) is 0, (-,+) is 1, (+,-) is 2 and
                // (+,+) is 3, matching the hashed missingCorner range 0..3.
                int cornerIndex = (dx < 0 ? (dz < 0 ? 0 : 1) : (dz < 0 ? 2 : 3));
                if (!edge || (corner && cornerIndex == missingCorner)) {
                    continue;
                }

                int placeX = x + dx;
                int placeZ = z + dz;
                placeRuinBlock(level, pos, placeX, baseY, placeZ, chooseMicroRuinFloorBlock(placeX, baseY, placeZ));
                if (corner || AncientTerrainDamage.hash01(placeX * 443, placeZ * 443, 19789L) > 0.64) {
                    int height = corner ? 2 + Mth.floor(AncientTerrainDamage.hash01(placeX * 449, placeZ * 449, 19801L) * 3.0) : 1;
                    placeRuinColumn(level, pos, placeX, baseY + 1, placeZ, height, chooseMicroRuinBlock(placeX, baseY + 1, placeZ));
                }
            }
        }

        placeAbyssStructureChest(level, pos, x, baseY + 1, z, facingToward(site.centerX() - x, site.centerZ() - z), 19809L);
        // If a chest block already stands here, placeRuinBlock's chest check keeps it, so the
        // lantern only appears where no chest was placed.
        if (AncientTerrainDamage.hash01(x * 457 + site.cellX(), z * 457 - site.cellZ(), 19813L) > 0.58) {
            placeRuinBlock(level, pos, x, baseY + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
    }

    /**
     * Beacon remnant: a 3x3 floor and a central column 4-6 high capped by a sea lantern, with a
     * support block on one hashed side at each even height up to two below the top. Crying
     * obsidian stands two steps inward, with a crystal on top in 62% of cases, and a chest two
     * steps outward faces inward.
     */
    private static void placeAbyssBeaconRemnant(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final AncientTerrainDamage.AbyssSite site
    ) {
        Direction facing = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(facing);
        int brokenSide = AncientTerrainDamage.hash01(x * 463 + site.cellX(), z * 463 - site.cellZ(), 19821L) > 0.5 ? -1 : 1;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 2) {
                    int placeX = x + dx;
                    int placeZ = z + dz;
                    placeRuinBlock(level, pos, placeX, baseY, placeZ, chooseMicroRuinFloorBlock(placeX, baseY, placeZ));
                }
            }
        }

        int height = 4 + Mth.floor(AncientTerrainDamage.hash01(x * 467 + site.cellX(), z * 467 - site.cellZ(), 19827L) * 3.0);
        // Height 5 gives blocks at baseY+1..+4, the lantern at +5 and one side block at +2; height
        // 6 adds a side block at +4.
        for (int y = 1; y <= height; y++) {
            BlockState state = y == height ? Blocks.SEA_LANTERN.defaultBlockState() : chooseMicroRuinBlock(x, baseY + y, z);
            placeRuinBlock(level, pos, x, baseY + y, z, state);
            if (y <= height - 2 && y % 2 == 0) {
                int sideX = x + left.getStepX() * brokenSide;
                int sideZ = z + left.getStepZ() * brokenSide;
                placeRuinBlock(level, pos, sideX, baseY + y, sideZ, chooseMicroRuinBlock(sideX, baseY + y, sideZ));
            }
        }

        int frontX = x + facing.getStepX() * 2;
        int frontZ = z + facing.getStepZ() * 2;
        placeRuinBlock(level, pos, frontX, baseY + 1, frontZ, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        if (AncientTerrainDamage.hash01(x * 479 + site.cellX(), z * 479 - site.cellZ(), 19833L) > 0.38) {
            tryPlaceCrystalAt(level, pos, frontX, baseY + 2, frontZ, new Direction[]{Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST});
        }
        int chestX = x - facing.getStepX() * 2;
        int chestZ = z - facing.getStepZ() * 2;
        placeAbyssStructureChest(level, pos, chestX, baseY + 1, chestZ, facing, 19837L);
    }

    /**
     * Broken bridge: a three-wide deck at baseY+1 runs from two steps outward of the anchor to 3-6
     * steps inward. Whole rows shrink to the centre strip 18% of the time, and edge blocks drop
     * 36% of the time. Rows at steps 0, 3 and 6 get 3-tall posts on both sides, and a chest sits
     * one step past the far end, facing back toward the anchor.
     */
    private static void placeBrokenBridgeSegment(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final AncientTerrainDamage.AbyssSite site
    ) {
        Direction forward = facingToward(site.centerX() - x, site.centerZ() - z);
        Direction left = rotateLeft(forward);
        int start = -2;
        int end = 3 + Mth.floor(AncientTerrainDamage.hash01(x * 461 + site.cellX(), z * 461 - site.cellZ(), 19829L) * 4.0);

        for (int forwardStep = start; forwardStep <= end; forwardStep++) {
            boolean brokenRow = AncientTerrainDamage.hash01(x * 467 + forwardStep, z * 467 - forwardStep, 19841L) < 0.18;
            for (int side = -1; side <= 1; side++) {
                if (brokenRow && side != 0) {
                    continue;
                }
                if (Math.abs(side) == 1 && AncientTerrainDamage.hash01(x * 479 + forwardStep * 7, z * 479 - side * 11, 19859L) < 0.36) {
                    continue;
                }
                int placeX = offsetX(x, forward, forwardStep, left, side);
                int placeZ = offsetZ(z, forward, forwardStep, left, side);
                placeRuinBlock(level, pos, placeX, baseY + 1, placeZ, chooseMicroRuinFloorBlock(placeX, baseY + 1, placeZ));
            }
            if (Math.floorMod(forwardStep, 3) == 0) {
                for (int side : new int[]{-1, 1}) {
                    int postX = offsetX(x, forward, forwardStep, left, side);
                    int postZ = offsetZ(z, forward, forwardStep, left, side);
                    // Every post block uses the state chosen for baseY, so each post is one
                    // material; the bottom block sits one below the base.
                    placeRuinColumn(level, pos, postX, baseY - 1, postZ, 3, chooseMicroRuinBlock(postX, baseY, postZ));
                }
            }
        }

        int chestX = offsetX(x, forward, end + 1, left, 0);
        int chestZ = offsetZ(z, forward, end + 1, left, 0);
        placeAbyssStructureChest(level, pos, chestX, baseY + 2, chestZ, forward.getOpposite(), 19867L);
    }

    // Anchors on a dense 32-block grid, plus a sparser 48-block grid where only some cells qualify.
    private static boolean isMicroRuinAnchor(final int x, final int z, final long salt) {
        if (isJitteredRuinAnchor(x, z, MICRO_RUIN_GRID, 4, salt)) {
            return true;
        }
        int gridX = Math.floorDiv(x, MICRO_RUIN_SECONDARY_GRID);
        int gridZ = Math.floorDiv(z, MICRO_RUIN_SECONDARY_GRID);
        // Secondary cells take part only when their hash is at most 0.46, so about 46% of 48-block
        // cells add a second anchor candidate.
        if (AncientTerrainDamage.hash01(gridX, gridZ, salt + 67L) > 0.46) {
            return false;
        }
        return isJitteredRuinAnchor(x, z, MICRO_RUIN_SECONDARY_GRID, 5, salt + 101L);
    }

    /**
     * Puts exactly one anchor in each grid cell, margin blocks in from the low edge and jittered
     * over span = grid - 2 * margin. For grid 32 and margin 4 the span is 24, so anchors fall 4 to
     * 27 blocks into the cell; for grid 48 and margin 5 they fall 5 to 42 blocks in.
     */
    private static boolean isJitteredRuinAnchor(final int x, final int z, final int grid, final int margin, final long salt) {
        int gridX = Math.floorDiv(x, grid);
        int gridZ = Math.floorDiv(z, grid);
        int span = Math.max(1, grid - margin * 2);
        int anchorX = gridX * grid + margin + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, salt) * span);
        int anchorZ = gridZ * grid + margin + Mth.floor(AncientTerrainDamage.hash01(gridX, gridZ, salt + 31L) * span);
        return x == anchorX && z == anchorZ;
    }

    /**
     * Checks the height blocks from baseY+1 upward for water fluid, which waterlogged blocks also
     * pass; baseY itself is not checked. It returns on the first dry block and leaves pos there.
     */
    private static boolean hasWaterClearance(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int baseY,
            final int z,
            final int height
    ) {
        for (int dy = 1; dy <= height; dy++) {
            pos.set(x, baseY + dy, z);
            if (!level.getFluidState(pos).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stacks height copies of one state from startY upward. A height of zero or less writes
     * nothing, and each block goes through placeRuinBlock's checks on its own.
     */
    private static void placeRuinColumn(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int startY,
            final int z,
            final int height,
            final BlockState state
    ) {
        for (int y = startY; y < startY + height; y++) {
            placeRuinBlock(level, pos, x, y, z, state);
        }
    }

    /**
     * Shared writer for ruin blocks. It refuses positions outside the write box or at the build
     * floor or ceiling, and never replaces bedrock, barriers, chests, abyss crystals or tendril
     * blocks. Waterloggable states are flooded when placed in water, states that cannot survive
     * are skipped, and only a real change writes and counts. An unchanged block still returns
     * true.
     */
    private static boolean placeRuinBlock(
            final WorldGenLevel level,
            final BlockPos.MutableBlockPos pos,
            final int x,
            final int y,
            final int z,
            BlockState state
    ) {
        if (!canWriteToCurrentChunk(x, z) || y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return false;
        }

        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (existing.is(Blocks.BEDROCK)
                || existing.is(Blocks.BARRIER)
                || existing.is(Blocks.CHEST)
                || existing.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get())) {
            return false;
        }
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && level.getFluidState(pos).is(FluidTags.WATER)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        if (!existing.equals(state)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            countCommandChange();
        }
        return true;
    }

    /**
     * Weighted floor palette from one hash: 24% cracked deepslate bricks, 24% deepslate bricks,
     * 22% polished blackstone bricks, 16% blackstone and 14% abyss stone.
     */
    private static BlockState chooseMicroRuinFloorBlock(final int x, final int y, final int z) {
        double roll = AncientTerrainDamage.hash01(x * 487 - y * 5, z * 487 + y * 7, 19879L);
        if (roll < 0.24) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.48) {
            return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.70) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.86) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return ModBlocks.ABYSS_STONE.get().defaultBlockState();
    }

    /**
     * Weighted wall palette: 22% cracked polished blackstone bricks, 24% polished blackstone
     * bricks, 20% cracked deepslate bricks, 18% deepslate bricks and 16% prismarine bricks.
     */
    private static BlockState chooseMicroRuinBlock(final int x, final int y, final int z) {
        double roll = AncientTerrainDamage.hash01(x * 491 - y * 3, z * 491 + y * 11, 19891L);
        if (roll < 0.22) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.46) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.66) {
            return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        }
        if (roll < 0.84) {
            return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        }
        return Blocks.PRISMARINE_BRICKS.defaultBlockState();
    }

    /**
     * The anchor lies on the site's base radius scaled by ringFraction, along the hashed angle;
     * with a base radius of 300 and fraction 0.64 it is up to 192 blocks from the centre.
     */
    private static int largeRuinAnchorX(final AncientTerrainDamage.AbyssSite site, final double ringFraction, final long salt) {
        double angle = largeRuinAnchorAngle(site, salt);
        return site.centerX() + Mth.floor(Math.cos(angle) * site.baseRadius() * ringFraction);
    }

    private static int largeRuinAnchorZ(final AncientTerrainDamage.AbyssSite site, final double ringFraction, final long salt) {
        double angle = largeRuinAnchorAngle(site, salt);
        return site.centerZ() + Mth.floor(Math.sin(angle) * site.baseRadius() * ringFraction);
    }

    /**
     * The angle depends only on the site cell and the salt, so every column of a site computes the
     * same anchor independently. This is what lets separate chunks build matching pieces, while
     * different salts give each large ruin its own angle.
     */
    private static double largeRuinAnchorAngle(final AncientTerrainDamage.AbyssSite site, final long salt) {
        return AncientTerrainDamage.hash01(site.cellX() * 619, site.cellZ() * 619, salt) * Math.PI * 2.0;
    }

    /**
     * Zero offsets count as the non-negative half, so the axis lines fall in quadrants 0 to 2 and
     * every column falls in exactly one quadrant.
     */
    private static boolean isBrokenRingQuadrant(final int forwardOffset, final int sideOffset, final int quadrant) {
        return switch (quadrant) {
            case 0 -> forwardOffset >= 0 && sideOffset >= 0;
            case 1 -> forwardOffset >= 0 && sideOffset < 0;
            case 2 -> forwardOffset < 0 && sideOffset >= 0;
            default -> forwardOffset < 0 && sideOffset < 0;
        };
    }

    /**
     * Projects the offset from the anchor onto a horizontal direction's unit step, giving the
     * signed distance along it. Facing NORTH (step 0, -1), a column 3 blocks north of the anchor
     * gives 3, and one 3 blocks south gives -3.
     */
    private static int localForward(final int x, final int z, final int anchorX, final int anchorZ, final Direction forward) {
        int dx = x - anchorX;
        int dz = z - anchorZ;
        return dx * forward.getStepX() + dz * forward.getStepZ();
    }

    /**
     * The same projection onto the side axis; callers pass left, so positive values lie to the
     * left of forward.
     */
    private static int localSide(final int x, final int z, final int anchorX, final int anchorZ, final Direction side) {
        int dx = x - anchorX;
        int dz = z - anchorZ;
        return dx * side.getStepX() + dz * side.getStepZ();
    }

    /**
     * Moves from x by forwardSteps along forward plus sideSteps along side; with side set to left,
     * positive sideSteps go left.
     */
    private static int offsetX(final int x, final Direction forward, final int forwardSteps, final Direction side, final int sideSteps) {
        return x + forward.getStepX() * forwardSteps + side.getStepX() * sideSteps;
    }

    /**
     * Z counterpart of offsetX; callers pair the two with identical arguments.
     */
    private static int offsetZ(final int z, final Direction forward, final int forwardSteps, final Direction side, final int sideSteps) {
        return z + forward.getStepZ() * forwardSteps + side.getStepZ() * sideSteps;
    }

    /**
     * Places a ruin chest only on an open cell: inside the write box and build limits, not on a
     * protected block, and on air, water or a replaceable block. A floor block goes under it
     * first, which moves pos, so pos is reset before the chest is written.
     */
    private static void placeAbyssStructureChest(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Direction facing, long seedSalt) {
        if (!canWriteToCurrentChunk(x, z) || y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return;
        }

        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (existing.is(Blocks.BEDROCK)
                || existing.is(Blocks.BARRIER)
                || existing.is(Blocks.CHEST)
                || existing.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL.get())
                || existing.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get())) {
            return;
        }
        if (!existing.isAir() && !existing.canBeReplaced() && !level.getFluidState(pos).is(FluidTags.WATER)) {
            return;
        }

        placeRuinBlock(level, pos, x, y - 1, z, chooseMicroRuinFloorBlock(x, y - 1, z));
        pos.set(x, y, z);
        // XOR with the structure's salt gives each chest of a structure its own loot seed, even
        // when two structures put chests on the same column.
        placeAbyssLootChest(level, pos, facing, abyssTreasureSeed(x, z) ^ seedSalt);
    }

    /**
     * Mixes the coordinates with one of two large multipliers chosen by a hash. The literals are
     * long, so x and z are widened before multiplying and the product wraps in 64 bits, not 32.
     */
    private static long abyssTreasureSeed(int x, int z) {
        return AncientTerrainDamage.hash01(x * 31, z * 31, 18391L) > 0.5
                ? x * 341873128712L + z
                : z * 132897987541L + x;
    }

    /**
     * Grows tendrils from columns with a high habitat score: weighted densities, zone bonuses and
     * up to 0.28 of hash, minus coral density weighted 0.42 inside coral gardens and 0.14
     * elsewhere. Rubble 0.5, pocket density 0.5 in a pocket zone and hash 0.5 give 0.20 + 0.17 +
     * 0.18 + 0.14 = 0.69 before the flora and kelp terms, which is above the 0.40 pocket
     * threshold.
     */
    private static void placeTendrilGrowth(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        double anchorScore = detail.rubbleDensity() * 0.40D
                + detail.floraDensity() * 0.18D
                + detail.kelpDensity() * 0.12D
                + detail.ecologyPocketDensity() * 0.34D
                + (column.route() ? 0.12D : 0.0D)
                + (column.shelf() ? 0.10D : 0.0D)
                + (detail.crystalAnchor() ? 0.08D : 0.0D)
                + (detail.ecologyPocketZone() ? 0.18D : 0.0D)
                + AncientTerrainDamage.hash01(x * 73 + site.cellX() * 7, z * 73 - site.cellZ() * 11, 18613L) * 0.28D
                - detail.coralDensity() * (detail.coralGardenZone() ? 0.42D : 0.14D);
        // Dense coral gardens, with density over 0.72, reject tendrils on 90% of columns.
        if (detail.coralGardenZone()
                && detail.coralDensity() > 0.72D
                && AncientTerrainDamage.hash01(x * 79 + site.cellX() * 13, z * 79 - site.cellZ() * 17, 18631L) < 0.90D) {
            return;
        }

        double threshold = detail.ecologyPocketZone() ? 0.40D + (detail.coralGardenZone() ? 0.08D : 0.0D) : 0.64D;
        if (anchorScore < threshold) {
            return;
        }

        // The anchor Y is the terrain top, clamped to minY+2..58. Branch roots start at this Y in
        // a neighbouring column, beside the column's top block and over the drop.
        int anchorY = Mth.clamp(detail.terrainTopY(), minY + 2, 58);
        if (!passesPlantDensityGate(x, anchorY, z, 19301L)) {
            return;
        }

        // No tendril or bloom may stand in the cube of radius 1 around the anchor in pockets, or
        // radius 3 elsewhere, so separate growths stay apart.
        int tendrilRadius = detail.ecologyPocketZone() ? 1 : 3;
        if (hasNearbyBlock(level, pos, x, anchorY, z, ModBlocks.ABYSS_TENDRIL.get(), tendrilRadius)
                || hasNearbyBlock(level, pos, x, anchorY, z, ModBlocks.ABYSS_TENDRIL_BLOOM.get(), tendrilRadius)) {
            return;
        }

        // Needs a side where the terrain drops at least two blocks and water stands at the anchor
        // height; without one, nothing grows.
        Direction inward = findTendrilAnchorDirection(level, pos, x, z, anchorY, site, sampleContext);
        if (inward == null) {
            return;
        }

        Direction left = rotateLeft(inward);
        Direction right = rotateRight(inward);
        // Up to five attempts: inward, left and right, then inward and right again as indices 3
        // and 4. tendrilStepDirection bends these two vertically on their first step, so they
        // diverge from branches 0 and 2. The loop stops once branchCount branches have produced
        // growth.
        Direction[] branches = new Direction[]{inward, left, right, inward, right};
        int branchCount = tendrilMainBranchCount(detail, x, z, site);
        int placedBranches = 0;
        for (int branchIndex = 0; branchIndex < branches.length && placedBranches < branchCount; branchIndex++) {
            Direction direction = branches[branchIndex];
            int currentX = x + direction.getStepX();
            int currentY = anchorY;
            int currentZ = z + direction.getStepZ();
            pos.set(currentX, currentY, currentZ);
            // An existing tendril at the root is reused rather than rejected. Such a branch counts
            // only if it adds at least one new segment.
            boolean rootExists = isTendrilGrowthBlock(level.getBlockState(pos));
            if (!rootExists && !tryPlaceTendrilSegment(level, pos, currentX, currentY, currentZ, direction.getAxis())) {
                continue;
            }

            int length = tendrilMainLength(detail, x, z, branchIndex);
            int tipX = currentX;
            int tipY = currentY;
            int tipZ = currentZ;
            boolean placedAny = !rootExists;
            // Each step extends from the current tip. The first blocked segment ends the branch,
            // and the bloom goes on the last tip placed.
            for (int step = 1; step < length; step++) {
                Direction stepDirection = tendrilStepDirection(direction, left, right, branchIndex, step, tipY, minY, x, z);
                int nextX = tipX + stepDirection.getStepX();
                int nextY = tipY + stepDirection.getStepY();
                int nextZ = tipZ + stepDirection.getStepZ();
                if (!tryPlaceTendrilSegment(level, pos, nextX, nextY, nextZ, stepDirection.getAxis())) {
                    break;
                }
                tipX = nextX;
                tipY = nextY;
                tipZ = nextZ;
                placedAny = true;
                // Side shoots grow from the main tip just placed, from step 4 onward.
                maybePlaceTendrilSideBranch(level, pos, tipX, tipY, tipZ, x, z, detail, direction, branchIndex, step, length, minY);
            }
            if (placedAny) {
                // tryPlaceTendrilBloom accepts a tendril in its spot, so the bloom replaces the
                // branch's final segment.
                tryPlaceTendrilBloom(level, pos, tipX, tipY, tipZ);
                placedBranches++;
            }
        }
    }

    /**
     * The branch count is 2-3 in pockets and 1-2 elsewhere, mixing 65% habitat with 35% hash.
     * Habitat 0.6 and roll 0.4 outside a pocket give floor((0.39 + 0.14) * 2) = 1, so 2 branches.
     */
    private static int tendrilMainBranchCount(AncientTerrainDamage.AbyssDetailSample detail, int x, int z, AncientTerrainDamage.AbyssSite site) {
        double habitat = Mth.clamp(
                detail.rubbleDensity() * 0.34D
                        + detail.floraDensity() * 0.32D
                        + detail.ecologyPocketDensity() * 0.26D
                        + detail.kelpDensity() * 0.08D,
                0.0D,
                1.0D
        );
        int minBranches = detail.ecologyPocketZone() ? 2 : 1;
        int maxBranches = detail.ecologyPocketZone() ? 3 : 2;
        double roll = AncientTerrainDamage.hash01(x * 83 + site.cellX() * 19, z * 83 - site.cellZ() * 23, 18691L);
        int count = minBranches + Mth.floor((habitat * 0.65D + roll * 0.35D) * (maxBranches - minBranches + 1));
        return Mth.clamp(count, minBranches, maxBranches);
    }

    /**
     * Length is a base of 5-12 from variance, plus floor(habitat * (12 + variance * 8)), plus a
     * quadratic rare bonus when the rare hash passes 0.76 in pockets or 0.82 elsewhere. Variance
     * 0.5 and habitat 0.5 with no rare bonus give 9 + 8 = 17, and the sum is clamped to 5..22.
     */
    private static int tendrilMainLength(AncientTerrainDamage.AbyssDetailSample detail, int x, int z, int branchIndex) {
        double habitat = Mth.clamp(
                detail.rubbleDensity() * 0.34D
                        + detail.floraDensity() * 0.32D
                        + detail.ecologyPocketDensity() * 0.26D
                        + detail.kelpDensity() * 0.08D,
                0.0D,
                1.0D
        );
        double variance = AncientTerrainDamage.hash01(x * 97 + branchIndex * 29, z * 97 - branchIndex * 31, 18707L);
        double rare = AncientTerrainDamage.hash01(x * 101 + branchIndex * 37, z * 101 - branchIndex * 41, 18709L);
        int base = 5 + Mth.floor(variance * 8.0D);
        int habitatExtra = Mth.floor(habitat * (12.0D + variance * 8.0D));
        double rareGate = detail.ecologyPocketZone() ? 0.76D : 0.82D;
        int rareExtra = 0;
        if (rare > rareGate) {
            double rareWeight = (rare - rareGate) / (1.0D - rareGate);
            rareExtra = Mth.floor(rareWeight * rareWeight * (20.0D + habitat * 16.0D));
        }
        return Mth.clamp(base + habitatExtra + rareExtra, ABYSS_TENDRIL_MIN_MAIN_LENGTH, ABYSS_TENDRIL_MAX_MAIN_LENGTH);
    }

    /**
     * Branches 3 and 4 leave their root vertically on step 1 where they can: up when drift exceeds
     * 0.45 below Y 58, else down when the tip is above minY+5, else sideways. Later steps rise 14%
     * of the time and sink 12%, branches other than 0 turn sideways 20% of the time, and the rest
     * continue forward; even branches turn right and odd ones left.
     */
    private static Direction tendrilStepDirection(Direction forward, Direction left, Direction right, int branchIndex, int step, int tipY, int minY, int x, int z) {
        double drift = AncientTerrainDamage.hash01(x * 89 + branchIndex * 31 + step * 7, z * 89 - branchIndex * 29 - step * 11, 18719L);
        if (branchIndex >= 3 && step == 1) {
            if (drift > 0.45D && tipY < 58) {
                return Direction.UP;
            }
            if (tipY > minY + 5) {
                return Direction.DOWN;
            }
            return branchIndex % 2 == 0 ? right : left;
        }
        if (drift > 0.86D && tipY < 58) {
            return Direction.UP;
        }
        if (drift < 0.12D && tipY > minY + 5) {
            return Direction.DOWN;
        }
        if (branchIndex > 0 && drift > 0.54D && drift < 0.74D) {
            return branchIndex % 2 == 0 ? right : left;
        }
        return forward;
    }

    /**
     * Adds a short side shoot at some main steps from step 4 on, where floorMod(step +
     * branchIndex, interval) is 0, with interval 5 for lengths of 18 or more and 6 below
     * (tendrilMainLength never exceeds 22). The chance is 0.42 in pockets and 0.30 elsewhere, plus
     * (length - 18) / 80 clamped to 0..0.18, so length 22 adds 0.05.
     */
    private static void maybePlaceTendrilSideBranch(WorldGenLevel level, BlockPos.MutableBlockPos pos, int rootX, int rootY, int rootZ, int anchorX, int anchorZ, AncientTerrainDamage.AbyssDetailSample detail, Direction forward, int branchIndex, int mainStep, int mainLength, int minY) {
        if (mainStep < 4) {
            return;
        }
        int interval = mainLength >= 32 ? 4 : mainLength >= 18 ? 5 : 6;
        if (Math.floorMod(mainStep + branchIndex, interval) != 0) {
            return;
        }
        double chance = (detail.ecologyPocketZone() ? 0.42D : 0.30D) + Mth.clamp((mainLength - 18) / 80.0D, 0.0D, 0.18D);
        double roll = AncientTerrainDamage.hash01(anchorX * 109 + branchIndex * 43 + mainStep * 13, anchorZ * 109 - branchIndex * 47 - mainStep * 17, 18731L);
        if (roll > chance) {
            return;
        }

        Direction sideDirection = tendrilSideDirection(forward, branchIndex, mainStep, anchorX, anchorZ);
        int sideLength = tendrilSideLength(detail, anchorX, anchorZ, branchIndex, mainStep);
        int tipX = rootX;
        int tipY = rootY;
        int tipZ = rootZ;
        boolean placedAny = false;
        // Starts from the main tip and walks outward. The first blocked segment stops it, and a
        // bloom caps 65% of the shoots that grew.
        for (int sideStep = 0; sideStep < sideLength; sideStep++) {
            Direction stepDirection = sideBranchStepDirection(sideDirection, sideStep, tipY, minY, anchorX, anchorZ, branchIndex, mainStep);
            int nextX = tipX + stepDirection.getStepX();
            int nextY = tipY + stepDirection.getStepY();
            int nextZ = tipZ + stepDirection.getStepZ();
            if (!tryPlaceTendrilSegment(level, pos, nextX, nextY, nextZ, stepDirection.getAxis())) {
                break;
            }
            tipX = nextX;
            tipY = nextY;
            tipZ = nextZ;
            placedAny = true;
        }
        if (placedAny && AncientTerrainDamage.hash01(anchorX * 113 + branchIndex * 53, anchorZ * 113 - mainStep * 19, 18743L) > 0.35D) {
            tryPlaceTendrilBloom(level, pos, tipX, tipY, tipZ);
        }
    }

    /**
     * Picks left or right of the main branch's starting direction, flipping the preference by
     * branch parity, so odd and even branches lean opposite ways for the same roll.
     */
    private static Direction tendrilSideDirection(Direction forward, int branchIndex, int mainStep, int anchorX, int anchorZ) {
        double roll = AncientTerrainDamage.hash01(anchorX * 127 + branchIndex * 59 + mainStep * 23, anchorZ * 127 - branchIndex * 61 - mainStep * 29, 18757L);
        Direction lateralA = rotateLeft(forward);
        Direction lateralB = rotateRight(forward);
        if (roll < 0.50D) {
            return branchIndex % 2 == 0 ? lateralA : lateralB;
        }
        return branchIndex % 2 == 0 ? lateralB : lateralA;
    }

    /**
     * 2 + floor((roll * 0.55 + habitat * 0.45) * 3) ranges from 2 to 5 and is clamped to 2..4.
     * Roll 0.5 and habitat 0.5 give 2 + 1 = 3.
     */
    private static int tendrilSideLength(AncientTerrainDamage.AbyssDetailSample detail, int anchorX, int anchorZ, int branchIndex, int mainStep) {
        double habitat = Mth.clamp(detail.floraDensity() * 0.42D + detail.rubbleDensity() * 0.24D + detail.ecologyPocketDensity() * 0.34D, 0.0D, 1.0D);
        double roll = AncientTerrainDamage.hash01(anchorX * 131 + branchIndex * 67 + mainStep * 31, anchorZ * 131 - branchIndex * 71 - mainStep * 37, 18763L);
        int length = 2 + Mth.floor((roll * 0.55D + habitat * 0.45D) * 3.0D);
        return Mth.clamp(length, ABYSS_TENDRIL_MIN_SIDE_LENGTH, ABYSS_TENDRIL_MAX_SIDE_LENGTH);
    }

    /**
     * Side shoots rise 12% of the time below Y 58, sink 16% of the time above minY+5, and
     * otherwise keep their side direction.
     */
    private static Direction sideBranchStepDirection(Direction sideDirection, int sideStep, int tipY, int minY, int anchorX, int anchorZ, int branchIndex, int mainStep) {
        double drift = AncientTerrainDamage.hash01(anchorX * 137 + branchIndex * 73 + mainStep * 41 + sideStep * 5, anchorZ * 137 - branchIndex * 79 - mainStep * 43 - sideStep * 7, 18769L);
        if (drift > 0.88D && tipY < 58) {
            return Direction.UP;
        }
        if (drift < 0.16D && tipY > minY + 5) {
            return Direction.DOWN;
        }
        return sideDirection;
    }

    /**
     * Flora sits on the block above the terrain top, which must lie between minY+2 and 60.
     * Pocket-zone columns get groundcover and, at pocket anchors clear of protected decor, a whole
     * pocket. Other columns get rubble and sparse plants.
     */
    private static void placeInteriorFlora(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        int surfacePlantY = detail.terrainTopY() + 1;
        if (surfacePlantY <= minY + 1 || surfacePlantY >= 61) {
            return;
        }

        if (detail.ecologyPocketZone()) {
            placeEcologyGroundcover(level, pos, x, z, site, column, detail, minY);
            if (isEcologyPocketAnchor(site, detail, x, z) && !isNearProtectedDecor(level, pos, x, surfacePlantY, z, 1)) {
                placeEcologyPocket(level, pos, x, z, site, detail, sampleContext, minY);
            }
            return;
        }

        // With a cavity, rubble goes on the cavity floor instead of the surface.
        int rubbleY = detail.hasCavity() ? Mth.clamp(detail.cavityBottomY() + 1, minY + 2, 59) : surfacePlantY;
        placeRubbleScatter(level, pos, x, z, rubbleY, site, detail);
        placeSparseInteriorFlora(level, pos, x, z, site, column, detail, minY);
    }

    /**
     * Reshapes the floor under the plant spots on every eligible column. Then, on the 4% of
     * columns that pass the density gate, it tries one plant in a fixed cascade: lantern frond,
     * anemone, ecology support, stronger lantern and anemone fallbacks, and finally support on any
     * floor. The first success stops the cascade.
     */
    private static void placeEcologyGroundcover(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        // Sheltered columns (a cavity, a ruin zone, or a shelf outside ridges) plant at the cavity
        // floor height and never get the first-choice lantern frond.
        boolean sheltered = detail.hasCavity() || detail.ruinZone() || column.shelf() && !detail.ridgeZone();
        int primaryY = chooseEcologyPlantY(detail, minY, sheltered);
        int supportY = chooseEcologyPlantY(detail, minY, false);
        int protectY = Math.min(primaryY, supportY);
        if (isNearProtectedDecor(level, pos, x, protectY, z, 1)) {
            return;
        }

        double softness = Mth.clamp(detail.softSubstrateDensity() + detail.ecologyPocketDensity() * 0.24D + (detail.coralGardenZone() ? 0.04D : 0.0D), 0.0D, 1.0D);
        prepareEcologyBase(level, pos, x, primaryY, z, softness);
        if (supportY != primaryY || detail.kelpDensity() + detail.seagrassDensity() > 0.64D) {
            prepareEcologyBase(level, pos, x, supportY, z, Mth.clamp(softness * 0.94D + 0.04D, 0.0D, 1.0D));
        }

        if (!passesPlantDensityGate(x, protectY, z, 19311L)) {
            return;
        }

        double roll = AncientTerrainDamage.hash01(x * 227 + site.cellX() * 37, z * 227 - site.cellZ() * 41, 19203L);
        boolean placed = false;
        if (!sheltered
                && detail.lanternDensity() >= 0.36D
                && roll < 0.28D + detail.lanternDensity() * 0.58D
                && !hasNearbyLivingCoral(level, pos, x, primaryY, z, 1)
                && !hasNearbyBlock(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
            placed = true;
        }

        if (!placed
                && (sheltered || detail.anemoneDensity() >= detail.lanternDensity() - 0.12D)
                && roll < 0.40D + detail.anemoneDensity() * 0.52D
                && !hasNearbyLivingCoral(level, pos, x, primaryY, z, 1)
                && !hasNearbyBlock(level, pos, x, primaryY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
            placed = true;
        }

        // Support growth is tried here only for rolls below 0.88; the last fallback below tries it
        // again without the soft-floor requirement.
        if (!placed && roll < 0.88D) {
            placed = tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, true);
        }

        if (!placed
                && !sheltered
                && detail.lanternDensity() > 0.60D
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
            placed = true;
        }

        if (!placed && detail.anemoneDensity() > 0.60D && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
            placed = true;
        }

        if (!placed) {
            tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, false);
        }
    }

    /**
     * Sheltered cavity columns plant just above the cavity floor, all others just above the
     * terrain top, both clamped to minY+2..59.
     */
    private static int chooseEcologyPlantY(AncientTerrainDamage.AbyssDetailSample detail, int minY, boolean preferSheltered) {
        if (preferSheltered && detail.hasCavity()) {
            return Mth.clamp(detail.cavityBottomY() + 1, minY + 2, 59);
        }
        return Mth.clamp(detail.terrainTopY() + 1, minY + 2, 59);
    }

    /**
     * One roll drives the choice: kelp first when the roll is below 0.22 + kelp * 0.40, then
     * seagrass for any roll below 0.94, and sea pickles only when both failed and the roll is
     * below 0.84. Rolls of 0.94 and up place nothing, and kelp density 0.5 means kelp is tried for
     * rolls under 0.42.
     */
    private static boolean tryPlaceEcologySupport(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, AncientTerrainDamage.AbyssDetailSample detail, int minY, boolean preferSoftFloor) {
        double kelpDensity = Mth.clamp(detail.kelpDensity() + detail.ecologyPocketDensity() * 0.18D, 0.0D, 1.0D);
        double seagrassDensity = Mth.clamp(detail.seagrassDensity() + detail.ecologyPocketDensity() * 0.22D, 0.0D, 1.0D);
        double seaPickleDensity = Mth.clamp(detail.seaPickleDensity() + detail.softSubstrateDensity() * 0.12D, 0.0D, 1.0D);
        double supportRoll = AncientTerrainDamage.hash01(x * 233 + y * 5, z * 233 - y * 7, 19259L);
        if (supportRoll < 0.22D + kelpDensity * 0.40D && tryPlaceKelp(level, pos, x, y, z, kelpDensity, minY, preferSoftFloor)) {
            return true;
        }
        if (supportRoll < 0.94D && tryPlaceSeagrassChoice(level, pos, x, y, z, seagrassDensity, preferSoftFloor)) {
            return true;
        }
        return supportRoll < 0.84D && tryPlaceSeaPickles(level, pos, x, y, z, seaPickleDensity, preferSoftFloor);
    }

    /**
     * Denser pockets use 10-block cells instead of 12, packing pocket anchors closer together.
     */
    private static int ecologyPocketCellSize(AncientTerrainDamage.AbyssDetailSample detail) {
        return detail.ecologyPocketDensity() > 0.90D ? 10 : 12;
    }

    // One anchor column per pocket cell, at a hashed offset inside the cell.
    private static boolean isEcologyPocketAnchor(AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail, int x, int z) {
        int cellSize = ecologyPocketCellSize(detail);
        int cellX = Math.floorDiv(x - site.centerX(), cellSize);
        int cellZ = Math.floorDiv(z - site.centerZ(), cellSize);
        int offsetX = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 181 + cellX * 13, site.cellZ() * 181 - cellZ * 17, 19121L) * (double) cellSize);
        int offsetZ = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 191 + cellX * 17, site.cellZ() * 191 - cellZ * 13, 19157L) * (double) cellSize);
        // Offsets are measured from the site centre, so the pocket grid is aligned to each site
        // rather than to world coordinates.
        return Math.floorMod(x - site.centerX(), cellSize) == offsetX && Math.floorMod(z - site.centerZ(), cellSize) == offsetZ;
    }

    /**
     * Builds a whole pocket around an anchor: a radius of 4-6 from pocket density, at least 12
     * usable sample columns, and a target per plant type. Four passes follow over the samples:
     * substrate preparation, signature plants, coral gardens with support growth, and a final
     * fill.
     */
    private static void placeEcologyPocket(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerZ, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        int radius = Mth.clamp(4 + Mth.floor(detail.ecologyPocketDensity() * 2.0), 4, 6);
        List<PocketCellSample> samples = collectEcologyPocketSamples(site, centerX, centerZ, radius, sampleContext, minY);
        if (samples.size() < 12) {
            return;
        } else {
            // Lantern dominance weighs lantern density plus terrace and ridge bonuses against
            // anemone density plus cavity and ruin bonuses. Anemone dominance allows a 0.08
            // deficit, so both flags can be true at once.
            boolean lanternDominant = detail.lanternDensity() + (detail.terraceZone() ? 0.16 : 0.0) + (detail.ridgeZone() ? 0.08 : 0.0) >= detail.anemoneDensity() + (detail.hasCavity() ? 0.14 : 0.0) + (detail.ruinZone() ? 0.1 : 0.0);
            boolean anemoneDominant = detail.anemoneDensity() + (detail.hasCavity() ? 0.16 : 0.0) + (detail.ruinZone() ? 0.1 : 0.0) >= detail.lanternDensity() - 0.08;
            // Raw targets (28-56 when lanterns dominate, 12-28 otherwise) are scaled by 0.04, so a
            // pocket ends up with about one or two of each: a raw 40 becomes 1, or 2 in 60% of
            // cases.
            int lanternTarget = scalePlantTarget(lanternDominant ? Mth.clamp(28 + Mth.floor((detail.ecologyPocketDensity() + detail.lanternDensity()) * 12.0), 28, 56) : Mth.clamp(12 + Mth.floor((detail.lanternDensity() + detail.softSubstrateDensity()) * 10.0), 12, 28), centerX, detail.terrainTopY(), centerZ, 19321L);
            int anemoneTarget = scalePlantTarget(anemoneDominant ? Mth.clamp(30 + Mth.floor((detail.ecologyPocketDensity() + detail.anemoneDensity()) * 12.0), 30, 60) : Mth.clamp(14 + Mth.floor((detail.anemoneDensity() + detail.softSubstrateDensity()) * 10.0), 14, 30), centerX, detail.terrainTopY(), centerZ, 19331L);
            int supportTarget = scalePlantTarget(Mth.clamp(18 + Mth.floor((detail.softSubstrateDensity() + detail.seagrassDensity() + detail.kelpDensity()) * 12.0), 18, 42), centerX, detail.terrainTopY(), centerZ, 19341L);
            // Coral anchor targets of 2-5 are not scaled, and they are zero outside coral gardens.
            int coralAnchorTarget = detail.coralGardenZone() ? Mth.clamp(2 + Mth.floor((detail.coralDensity() + detail.ecologyPocketDensity()) * 2.5), 2, 5) : 0;
            coralAnchorTarget *= 1;
            int cellSize = ecologyPocketCellSize(detail);
            // The palette is keyed by the pocket's cell, so every garden in one pocket shares a
            // coral family.
            CoralPalette palette = selectCoralPalette(site, Math.floorDiv(centerX - site.centerX(), cellSize), Math.floorDiv(centerZ - site.centerZ(), cellSize));

            // All floors are prepared before any plant goes in, so the later soft-floor checks see
            // the new substrate.
            for (PocketCellSample sample : samples) {
                prepareEcologyPocket(level, pos, sample, radius, detail.ecologyPocketDensity());
            }

            int lanternPlaced = 0;
            int anemonePlaced = 0;

            // Signature plants, from the centre outwards.
            for (PocketCellSample sample : samples) {
                // edgeT is 0 at the centre and 1 at the nominal radius, and can exceed 1 because
                // the collected edge is noisy. The list is sorted nearest first, so the targets
                // fill from the centre out.
                double edgeT = sample.distance() / Math.max(1.0, radius);
                int protectY = Math.min(sample.surfaceY(), sample.anemoneY());
                if (!(edgeT > 0.96) && !isNearProtectedDecor(level, pos, sample.x(), protectY, sample.z(), 1) && passesPlantDensityGate(sample.x(), protectY, sample.z(), 19351L)) {
                    boolean sheltered = sample.detail().hasCavity() || sample.detail().ruinZone() || sample.column().shelf() && !sample.detail().ridgeZone();
                    double roll = AncientTerrainDamage.hash01(sample.x() * 197 + site.cellX() * 29, sample.z() * 197 - site.cellZ() * 31, 19193L);
                    // A lantern needs an unsheltered column inside 94% of the radius, a
                    // lantern-leaning column or pocket, a roll under 0.96 minus density terms, and
                    // no living coral within one block.
                    if (lanternPlaced < lanternTarget
                            && !sheltered
                            && edgeT < 0.94
                            && (lanternDominant || sample.detail().lanternDensity() >= sample.detail().anemoneDensity() - 0.08)
                            && roll < 0.96 - sample.detail().lanternDensity() * 0.34 - detail.ecologyPocketDensity() * 0.22
                            && !hasNearbyLivingCoral(level, pos, sample.x(), sample.surfaceY(), sample.z(), 1)
                            && tryPlaceWaterPlant(level, pos, sample.x(), sample.surfaceY(), sample.z(), ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
                        lanternPlaced++;
                    } else {
                        // Otherwise an anemone is tried, at the cavity floor on sheltered columns.
                        // If that fails, a lantern is tried on strongly lantern-leaning columns
                        // near the middle (edgeT below 0.84, roll below 0.26).
                        int anemoneBaseY = sheltered ? sample.anemoneY() : sample.surfaceY();
                        if (!(anemonePlaced >= anemoneTarget)
                                && !(edgeT >= 0.94)
                                && (sheltered || anemoneDominant || sample.detail().anemoneDensity() >= sample.detail().lanternDensity() - 0.04)
                                && roll < 0.98 - sample.detail().anemoneDensity() * 0.34 - detail.ecologyPocketDensity() * 0.22
                                && !hasNearbyLivingCoral(level, pos, sample.x(), anemoneBaseY, sample.z(), 1)
                                && tryPlaceWaterPlant(level, pos, sample.x(), anemoneBaseY, sample.z(), ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
                            anemonePlaced++;
                        } else if (lanternPlaced < lanternTarget
                                && sample.detail().lanternDensity() > 0.62
                                && edgeT < 0.84
                                && roll < 0.26
                                && tryPlaceWaterPlant(level, pos, sample.x(), sample.surfaceY(), sample.z(), ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
                            lanternPlaced++;
                        }
                    }
                }
            }

            int supportPlaced = 0;
            int coralAnchorsPlaced = 0;

            // Coral gardens and support growth, from the rim inwards.
            for (int i = samples.size() - 1; i >= 0 && (supportPlaced < supportTarget || coralAnchorsPlaced < coralAnchorTarget); i--) {
                PocketCellSample sample = samples.get(i);
                double edgeT = sample.distance() / Math.max(1.0, radius);
                int protectY = Math.min(sample.surfaceY(), sample.anemoneY());
                if (!isNearProtectedDecor(level, pos, sample.x(), protectY, sample.z(), 1)) {
                    double edgeBand = Mth.clamp(1.0 - Math.abs(edgeT - 0.74) / 0.32, 0.0, 1.0);
                    if (coralAnchorsPlaced < coralAnchorTarget && edgeBand > 0.45 && placeCoralGarden(level, pos, sample.x(), sample.z(), sample.surfaceY(), site, sample.detail(), minY, palette, edgeBand)) {
                        coralAnchorsPlaced++;
                    } else if (passesPlantDensityGate(sample.x(), protectY, sample.z(), 19361L) && !(supportPlaced >= supportTarget) && !(edgeT < 0.32)) {
                        // Support goes at the surface unless anemones dominate or the column has a
                        // cavity; in those cases it uses the anemone height.
                        int supportY = !anemoneDominant && !sample.detail().hasCavity() ? sample.surfaceY() : sample.anemoneY();
                        if (tryPlaceEcologySupport(level, pos, sample.x(), supportY, sample.z(), sample.detail(), minY, true)) {
                            supportPlaced++;
                        }
                    }
                }
            }

            // Fill pass for the remaining columns.
            for (PocketCellSample sample : samples) {
                double edgeT = sample.distance() / Math.max(1.0, radius);
                int protectY = Math.min(sample.surfaceY(), sample.anemoneY());
                // The fill pass gives each remaining eligible column one more chance: a lantern
                // for rolls under 0.28 on a cavity-free column with lantern density over 0.6; else
                // an anemone for rolls under 0.46 with anemone density over 0.56; and support
                // growth when neither was placed.
                if (!(edgeT > 0.94) && !isNearProtectedDecor(level, pos, sample.x(), protectY, sample.z(), 1) && passesPlantDensityGate(sample.x(), protectY, sample.z(), 19371L)) {
                    int fillY = chooseEcologyPlantY(sample.detail(), minY, sample.detail().hasCavity() || sample.detail().anemoneDensity() > sample.detail().lanternDensity() - 0.08);
                    double roll = AncientTerrainDamage.hash01(sample.x() * 241 + site.cellX() * 17, sample.z() * 241 - site.cellZ() * 19, 19289L);
                    // Read the condition as: try a lantern; if none was placed, try an anemone; if
                    // still none, run the support fallback.
                    if ((roll >= 0.28 || sample.detail().hasCavity() || !(sample.detail().lanternDensity() > 0.6) || !tryPlaceWaterPlant(level, pos, sample.x(), sample.surfaceY(), sample.z(), ModBlocks.ABYSS_LANTERN_FROND.get(), true)) && (!(roll < 0.46) || !(sample.detail().anemoneDensity() > 0.56) || !tryPlaceWaterPlant(level, pos, sample.x(), fillY, sample.z(), ModBlocks.TIDEBLESSING_ANEMONE.get(), true))) {
                        tryPlaceEcologySupport(level, pos, sample.x(), fillY, sample.z(), sample.detail(), minY, true);
                    }
                }
            }
        }
    }

    /**
     * Gathers candidates in a square of radius+1 around the pocket centre, trimmed by a noisy
     * boundary of radius - 0.15 plus up to 1.65, so radius 5 cuts off between 4.85 and 6.5. A
     * column must be interior and either in a pocket zone or above one of the density floors
     * (pocket 0.24, flora 0.52, substrate 0.34), with a plant height from minY+2 to 60. Columns
     * outside the chunk are listed too, and later writes there are clipped.
     */
    private static List<PocketCellSample> collectEcologyPocketSamples(AncientTerrainDamage.AbyssSite site, int centerX, int centerZ, int radius, AncientTerrainDamage.ChunkSampleContext sampleContext, int minY) {
        List<PocketCellSample> samples = new ArrayList<>();

        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double distance = Math.sqrt((double) (dx * dx + dz * dz));
                double noise = AncientTerrainDamage.hash01(centerX * 223 + dx * 11, centerZ * 223 - dz * 13, 19277L);
                double allowedRadius = (double) radius - 0.15 + noise * 1.65;
                if (!(distance > allowedRadius)) {
                    int worldX = centerX + dx;
                    int worldZ = centerZ + dz;
                    AncientTerrainDamage.AbyssColumn column = sampleContext.abyssColumn(site, worldX, worldZ);
                    if (column.zone() == AncientTerrainDamage.AbyssZone.INTERIOR) {
                        AncientTerrainDamage.AbyssDetailSample detail = sampleContext.sampleAbyssDetail(site, worldX, worldZ, column);
                        if (detail.ecologyPocketZone()
                                || !(detail.ecologyPocketDensity() < 0.24)
                                || !(detail.floraDensity() < 0.52)
                                || !(detail.softSubstrateDensity() < 0.34)) {
                            int surfaceY = detail.terrainTopY() + 1;
                            if (!(surfaceY <= minY + 1) && !(surfaceY >= 61)) {
                                int anemoneY = detail.hasCavity() ? Mth.clamp(detail.cavityBottomY() + 1, minY + 2, 59) : surfaceY;
                                samples.add(new PocketCellSample(worldX, worldZ, distance, column, detail, surfaceY, anemoneY));
                            }
                        }
                    }
                }
            }
        }

        // Sorting by distance lets the signature pass fill from the centre, while the support pass
        // iterates backwards to fill from the rim.
        samples.sort(Comparator.comparingDouble(PocketCellSample::distance));
        return samples;
    }

    /**
     * Softness fades toward the rim by up to 42% and gains 0.22 of the pocket density; below 0.22
     * the floor is left alone. Substrate 0.6 at edgeT 0.5 with pocket density 0.5 gives 0.6 * 0.79
     * + 0.11 = 0.584.
     */
    private static void prepareEcologyPocket(WorldGenLevel level, BlockPos.MutableBlockPos pos, PocketCellSample sample, int radius, double pocketDensity) {
        double edgeT = sample.distance() / Math.max(1.0, radius);
        double softness = Mth.clamp(sample.detail().softSubstrateDensity() * (1.0 - edgeT * 0.42) + pocketDensity * 0.22, 0.0, 1.0);
        if (!(softness < 0.22)) {
            // Cavity columns that lean toward anemones prepare the cavity floor instead of the
            // surface.
            int floorY = sample.detail().hasCavity() && sample.detail().anemoneDensity() >= sample.detail().lanternDensity() - 0.04 ? sample.anemoneY() - 1 : sample.surfaceY() - 1;
            if (!isNearProtectedDecor(level, pos, sample.x(), floorY + 1, sample.z(), 1)) {
                prepareEcologyBase(level, pos, sample.x(), floorY + 1, sample.z(), softness);
            }
        }
    }

    /**
     * Replaces the block under the plant spot with an ecology top block, and when softness exceeds
     * 0.4 also the block below it with a subsurface block.
     */
    private static void prepareEcologyBase(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int plantY, int z, double softness) {
        if (!(softness < 0.22)) {
            int supportY = plantY - 1;
            setEcologySubstrate(level, pos, x, supportY, z, AncientTerrainDamage.chooseAbyssEcologyTopBlock(x, supportY, z, softness));
            if (softness > 0.4) {
                setEcologySubstrate(level, pos, x, supportY - 1, z, AncientTerrainDamage.chooseAbyssEcologySubsurfaceBlock(x, supportY - 1, z, softness));
            }
        }
    }

    /**
     * Writes only between minBuild+2 and 60, and only over floor that canPrepareEcologyFloor
     * accepts. These writes are not counted as command changes.
     */
    private static void setEcologySubstrate(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        if (!(y <= level.getMinBuildHeight() + 1) && !(y >= 61)) {
            pos.set(x, y, z);
            BlockState current = level.getBlockState(pos);
            if (!canPrepareEcologyFloor(current)) {
                return;
            }
            level.setBlock(pos, state, 2);
        } else {
            return;
        }
    }

    /**
     * Floor that blocks motion, holds no water, and is neither an aquatic decoration nor a
     * preserved ruin block can become substrate.
     */
    private static boolean canPrepareEcologyFloor(BlockState state) {
        return state.blocksMotion()
                && !state.isAir()
                && !state.getFluidState().is(FluidTags.WATER)
                && !AncientTerrainDamage.isAquaticDecoration(state)
                && !isPreservedEcologyFloorState(state);
    }

    /**
     * Chests, crystals, crying obsidian, bone blocks and the four ruin brick types keep their
     * identity through ecology preparation.
     */
    private static boolean isPreservedEcologyFloorState(BlockState state) {
        return state.is(Blocks.CHEST)
                || state.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.BONE_BLOCK)
                || state.is(Blocks.DEEPSLATE_BRICKS)
                || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)
                || state.is(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS);
    }

    /**
     * Places a small coral garden only in coral-garden pockets with coral density at least 0.32,
     * on the rim band, on the hashed anchor column of its 6-block cell (aligned to the site
     * centre), and away from protected decor. It returns true when it placed anything, and the
     * pocket counts that as one coral anchor.
     */
    private static boolean placeCoralGarden(WorldGenLevel level, BlockPos.MutableBlockPos pos, int anchorX, int anchorZ, int anchorY, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail, int minY, CoralPalette palette, double edgeBand) {
        if (detail.ecologyPocketZone() && detail.coralGardenZone()) {
            if (detail.coralDensity() < 0.32) {
                return false;
            } else if (edgeBand < 0.45) {
                return false;
            } else {
                int cellSize = 6;
                int cellX = Math.floorDiv(anchorX - site.centerX(), cellSize);
                int cellZ = Math.floorDiv(anchorZ - site.centerZ(), cellSize);
                int offsetX = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 97 + cellX * 11, site.cellZ() * 97 - cellZ * 13, 18821L) * (double) cellSize);
                int offsetZ = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 101 + cellX * 17, site.cellZ() * 101 - cellZ * 19, 18857L) * (double) cellSize);
                if (Math.floorMod(anchorX - site.centerX(), cellSize) == offsetX && Math.floorMod(anchorZ - site.centerZ(), cellSize) == offsetZ) {
                    if (isNearProtectedDecor(level, pos, anchorX, anchorY, anchorZ, 1)) {
                        return false;
                    } else {
                        // Thirteen candidate offsets: the centre, the four orthogonal neighbours,
                        // the four diagonals, and four cells two away along the axes.
                        int[][] offsets = new int[][]{{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
                        // The coral target is 2 + floor((density + band) * 3), clamped to 2..5, so
                        // density 0.5 and band 0.6 give 5. Vegetation is 2-6 scaled by 0.04, so
                        // usually none and sometimes one.
                        int coralTarget = Mth.clamp(2 + Mth.floor((detail.coralDensity() + edgeBand) * 3.0), 2, 5);
                        int vegetationTarget = scalePlantTarget(Mth.clamp(2 + Mth.floor((detail.seagrassDensity() + detail.kelpDensity()) * 3.5), 2, 6), anchorX, anchorY, anchorZ, 19381L);
                        int placedCoral = 0;
                        int placedVegetation = 0;
                        // Hashed start index so neighbouring gardens walk the offsets in different orders.
                        int orderSeed = Mth.floor(AncientTerrainDamage.hash01(anchorX * 109 + site.cellX() * 11, anchorZ * 109 - site.cellZ() * 13, 18883L) * (double) offsets.length);

                        for (int i = 0; i < offsets.length && (placedCoral < coralTarget || placedVegetation < vegetationTarget); i++) {
                            int[] offset = offsets[(orderSeed + i) % offsets.length];
                            int x = anchorX + offset[0];
                            int z = anchorZ + offset[1];
                            double distance = Math.sqrt((double) (offset[0] * offset[0] + offset[1] * offset[1]));
                            if (isNearProtectedDecor(level, pos, x, anchorY, z, 1)) {
                                continue;
                            }

                            double noise = AncientTerrainDamage.hash01(x * 127 + site.cellX() * 23, z * 127 - site.cellZ() * 17, 18911L + (long) i * 11L);
                            // Coral goes only within distance 1.8 (the centre, orthogonal and
                            // diagonal cells), with coral blocks preferred within 1.1 (the centre
                            // and orthogonals). A successful coral ends that offset's turn.
                            if (distance <= 1.8 && placedCoral < coralTarget && noise < detail.coralDensity() + edgeBand * 0.18) {
                                boolean preferBlock = distance <= 1.1;
                                if (tryPlaceCoralComposition(level, pos, x, anchorY, z, palette, preferBlock)) {
                                    placedCoral++;
                                    continue;
                                }
                            }

                            // Vegetation tries kelp, then seagrass, then sea pickles, each against
                            // its own noise threshold scaled from its density.
                            if (placedVegetation < vegetationTarget) {
                                if (noise < detail.kelpDensity() * 0.46 && tryPlaceKelp(level, pos, x, anchorY, z, detail.kelpDensity(), minY, true)) {
                                    placedVegetation++;
                                } else if (noise < detail.seagrassDensity() * 0.76 && tryPlaceSeagrassChoice(level, pos, x, anchorY, z, detail.seagrassDensity(), true)) {
                                    placedVegetation++;
                                } else if (noise < detail.seaPickleDensity() * 0.7 && tryPlaceSeaPickles(level, pos, x, anchorY, z, detail.seaPickleDensity(), true)) {
                                    placedVegetation++;
                                }
                            }
                        }

                        return placedCoral > 0 || placedVegetation > 0;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Drops dead coral, bone, blackstone or magma rubble outside pockets on columns with rubble
     * density at least 0.56, skipping dense coral gardens. The anchor chance rises with rubble: at
     * density 0.8 the hash must reach 0.72, so 28% of columns qualify. The target is 1 +
     * floor(density * 3), up to 3, tried over the column and its eight neighbours in a fixed
     * order.
     */
    private static void placeRubbleScatter(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int y, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssDetailSample detail) {
        if (detail.ecologyPocketZone()
                || detail.rubbleDensity() < 0.56
                || (detail.coralGardenZone() && detail.coralDensity() > 0.74)) {
            return;
        }

        double anchor = AncientTerrainDamage.hash01(x * 131 + site.cellX() * 17, z * 131 - site.cellZ() * 19, 19001L);
        if (anchor < 0.88 - detail.rubbleDensity() * 0.20) {
            return;
        }

        int[][] offsets = new int[][]{
                {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}
        };
        int targetPlacements = Mth.clamp(1 + Mth.floor(detail.rubbleDensity() * 3.0), 1, 3);
        int placed = 0;

        for (int attempt = 0; attempt < offsets.length && placed < targetPlacements; attempt++) {
            int[] offset = offsets[attempt];
            int placeX = x + offset[0];
            int placeZ = z + offset[1];
            if (isNearProtectedDecor(level, pos, placeX, y, placeZ, 1)) {
                continue;
            }

            if (tryPlaceDecorationBlock(level, pos, placeX, y, placeZ, chooseRubbleDecoration(placeX, y, placeZ))) {
                placed++;
            }
        }
    }

    /**
     * For columns with some flora signal, after the protected-decor and 4% density gates: prepares
     * substrate at the surface (and at the sheltered height when it differs or vegetation is
     * dense), then tries a lantern frond, an anemone, and finally support growth on soft floor and
     * then on any floor.
     */
    private static void placeSparseInteriorFlora(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail, int minY) {
        if (!shouldPlaceSparseInteriorFlora(column, detail)) {
            return;
        }

        int primaryY = Mth.clamp(detail.terrainTopY() + 1, minY + 2, 59);
        int shelteredY = chooseEcologyPlantY(detail, minY, true);
        int protectY = Math.min(primaryY, shelteredY);
        if (isNearProtectedDecor(level, pos, x, protectY, z, 1)) {
            return;
        }
        if (!passesPlantDensityGate(x, protectY, z, 19391L)) {
            return;
        }

        boolean sheltered = detail.hasCavity() || detail.ruinZone() || (column.shelf() && !detail.ridgeZone());
        // Softness is clamped to 0.32..0.92, always above prepareEcologyBase's 0.22 floor, so the
        // top substrate block is always prepared wherever the write is allowed.
        double softness = Mth.clamp(0.32
                + detail.floraDensity() * 0.30
                + Math.max(detail.lanternDensity(), detail.anemoneDensity()) * 0.28
                + detail.seagrassDensity() * 0.16
                + detail.kelpDensity() * 0.12
                + (column.route() ? 0.14D : 0.0D)
                + (column.shelf() ? 0.14D : 0.0D)
                + (detail.terraceZone() ? 0.10D : 0.0D)
                + (detail.hasCavity() ? 0.08D : 0.0D), 0.32, 0.92);
        prepareEcologyBase(level, pos, x, primaryY, z, softness);
        if (shelteredY != primaryY || detail.kelpDensity() + detail.seagrassDensity() > 0.54D) {
            prepareEcologyBase(level, pos, x, shelteredY, z, Mth.clamp(softness * 0.92 + 0.04, 0.0, 1.0));
        }
        double roll = AncientTerrainDamage.hash01(x * 271 + site.cellX() * 17,
                z * 271 - site.cellZ() * 19,
                19401L);

        if (!sheltered
                && detail.lanternDensity() > 0.44
                && detail.lanternDensity() >= detail.anemoneDensity() - 0.06
                && roll < 0.30 + detail.lanternDensity() * 0.34
                && !hasNearbyLivingCoral(level, pos, x, primaryY, z, 1)
                && !hasNearbyBlock(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, primaryY, z, ModBlocks.ABYSS_LANTERN_FROND.get(), true)) {
            return;
        }

        // Sheltered columns put anemones at the cavity floor height, others on the surface.
        int anemoneY = sheltered ? shelteredY : primaryY;
        if ((sheltered || detail.anemoneDensity() >= detail.lanternDensity() - 0.04)
                && detail.anemoneDensity() > 0.42
                && roll < 0.44 + detail.anemoneDensity() * 0.28
                && !hasNearbyLivingCoral(level, pos, x, anemoneY, z, 1)
                && !hasNearbyBlock(level, pos, x, anemoneY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), 1)
                && tryPlaceWaterPlant(level, pos, x, anemoneY, z, ModBlocks.TIDEBLESSING_ANEMONE.get(), true)) {
            return;
        }

        // Neither signature plant fit here; fall back to general ecology support, soft floor first.
        int supportY = (sheltered || detail.anemoneDensity() > detail.lanternDensity()) ? shelteredY : primaryY;
        if (!tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, true)) {
            tryPlaceEcologySupport(level, pos, x, supportY, z, detail, minY, false);
        }
    }

    /**
     * Any one of these signals is enough; a column with only low densities and no route, shelf or
     * terrace keeps only its rubble.
     */
    private static boolean shouldPlaceSparseInteriorFlora(AncientTerrainDamage.AbyssColumn column, AncientTerrainDamage.AbyssDetailSample detail) {
        return detail.floraDensity() > 0.30
                || detail.lanternDensity() > 0.18
                || detail.anemoneDensity() > 0.18
                || detail.kelpDensity() > 0.08
                || detail.seagrassDensity() > 0.10
                || column.route()
                || column.shelf()
                || detail.terraceZone();
    }

    /**
     * The same site and colony cell always give the same family; the index is floor(hash * 5),
     * clamped to 0..4.
     */
    private static CoralPalette selectCoralPalette(AncientTerrainDamage.AbyssSite site, int colonyCellX, int colonyCellZ) {
        int paletteIndex = Mth.floor(AncientTerrainDamage.hash01(site.cellX() * 149 + colonyCellX * 13,
                site.cellZ() * 149 - colonyCellZ * 17,
                18773L) * CORAL_PALETTES.length);
        return CORAL_PALETTES[Mth.clamp(paletteIndex, 0, CORAL_PALETTES.length - 1)];
    }

    /**
     * One roll picks the preferred form: with preferBlock and a roll above 0.32, a coral block
     * first; below 0.28 a wall fan; below 0.56 a floor fan; below 0.84 a coral plant. After that
     * it falls back to block, plant and wall fan in turn, and the first form that fits is used.
     */
    private static boolean tryPlaceCoralComposition(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, CoralPalette palette, boolean preferBlock) {
        double roll = AncientTerrainDamage.hash01(x * 137 + y * 7, z * 137 - y * 11, 18941L);
        if (preferBlock && roll > 0.32 && tryPlaceCoralBlock(level, pos, x, y, z, palette.coralBlock())) {
            return true;
        }
        if (roll < 0.28 && tryPlaceWallCoralFan(level, pos, x, y, z, palette.wallFan())) {
            return true;
        }
        if (roll < 0.56 && tryPlaceCoralFan(level, pos, x, y, z, palette.fan())) {
            return true;
        }
        if (roll < 0.84 && tryPlaceCoral(level, pos, x, y, z, palette.coral())) {
            return true;
        }
        if (tryPlaceCoralBlock(level, pos, x, y, z, palette.coralBlock())) {
            return true;
        }
        if (tryPlaceCoral(level, pos, x, y, z, palette.coral())) {
            return true;
        }
        return tryPlaceWallCoralFan(level, pos, x, y, z, palette.wallFan());
    }

    /**
     * Coral blocks need a water-source cell and a stable aquatic floor below. canReplaceWater left
     * pos at the target and the floor check moved it, so pos is set again before canSurvive.
     */
    private static boolean tryPlaceCoralBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos.set(x, y - 1, z)))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Same checks as for coral blocks, with waterlogging set when the state has the property.
     */
    private static boolean tryPlaceCoral(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Floor fans follow the same path as coral plants.
     */
    private static boolean tryPlaceCoralFan(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    private static boolean tryPlaceWallCoralFan(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        // Try the four sides starting at a position-seeded direction, attaching to the first sturdy face.
        Direction[] directions = new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        // floor(hash * 4) picks the first direction tried; the others follow in north, south,
        // east, west order, wrapping around modulo 4.
        int seed = Mth.floor(AncientTerrainDamage.hash01(x * 149 + y * 5, z * 149 - y * 7, 18979L) * directions.length);
        for (int attempt = 0; attempt < directions.length; attempt++) {
            Direction direction = directions[(seed + attempt) % directions.length];
            pos.set(x + direction.getStepX(), y, z + direction.getStepZ());
            if (!level.getBlockState(pos).isFaceSturdy(level, pos, direction.getOpposite())) {
                continue;
            }

            pos.set(x, y, z);
            BlockState state = block.defaultBlockState();
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                // A wall fan faces away from the block it hangs on, hence the opposite of the
                // direction toward the sturdy neighbour; the neighbour face checked is the one
                // turned toward the fan.
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, direction.getOpposite());
            }
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, true);
            }

            if (!state.canSurvive(level, pos)) {
                continue;
            }

            level.setBlock(pos, state, 2);
            return true;
        }

        return false;
    }

    /**
     * Overload that accepts any stable floor.
     */
    private static boolean tryPlaceKelp(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int startY, int z, double density, int minY) {
        return tryPlaceKelp(level, pos, x, startY, z, density, minY, false);
    }

    /**
     * Builds a kelp stalk on a stable floor, soft only if requested. Maximum height is 2 +
     * floor(density * 5), up to 6, reduced so the top stays at or below Y 59; density 0.5 with
     * hash 0.6 gives a maximum of 4 and a height of 2 + floor(2.4) = 4. Every segment but the top
     * needs source water above it; the lower cells become kelp plant and the top cell kelp.
     */
    private static boolean tryPlaceKelp(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int startY, int z, double density, int minY, boolean preferSoftFloor) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        pos.set(x, startY - 1, z);
        BlockState floor = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floor)
                || (preferSoftFloor && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floor))) {
            return false;
        }

        int maxHeight = Mth.clamp(2 + Mth.floor(density * 5.0), 2, 6);
        int topSpace = (61 - startY) - 1;
        // topSpace under 2 means startY is above 58, leaving no room for the minimum two-block
        // stalk.
        if (topSpace < 2 || startY <= minY + 1) {
            return false;
        }

        int height = Mth.clamp(2 + Mth.floor(AncientTerrainDamage.hash01(x * 157 + startY * 3, z * 157 - startY * 5, 19033L) * maxHeight), 2, Math.min(maxHeight, topSpace));
        if (height < 2) {
            return false;
        }

        for (int i = 0; i < height - 1; i++) {
            if (!canReplaceWater(level, pos, x, startY + i, z, true)) {
                return false;
            }
        }

        if (!canReplaceWater(level, pos, x, startY + height - 1, z, false)) {
            return false;
        }

        for (int i = 0; i < height - 1; i++) {
            pos.set(x, startY + i, z);
            level.setBlock(pos, Blocks.KELP_PLANT.defaultBlockState(), 2);
        }

        pos.set(x, startY + height - 1, z);
        level.setBlock(pos, Blocks.KELP.defaultBlockState(), 2);
        return true;
    }

    /**
     * Overload that accepts any stable floor.
     */
    private static boolean tryPlaceSeagrassChoice(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density) {
        return tryPlaceSeagrassChoice(level, pos, x, y, z, density, false);
    }

    /**
     * Dense seagrass, over 0.70, becomes tall seagrass for rolls above 0.46. Otherwise, or if tall
     * seagrass fails, short seagrass is tried.
     */
    private static boolean tryPlaceSeagrassChoice(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density, boolean preferSoftFloor) {
        double roll = AncientTerrainDamage.hash01(x * 163 + y * 7, z * 163 - y * 11, 19057L);
        if (density > 0.70 && roll > 0.46 && tryPlaceTallSeagrass(level, pos, x, y, z, preferSoftFloor)) {
            return true;
        }
        return tryPlaceWaterPlant(level, pos, x, y, z, Blocks.SEAGRASS, preferSoftFloor);
    }

    /**
     * Overload that accepts any stable floor.
     */
    private static boolean tryPlaceTallSeagrass(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        return tryPlaceTallSeagrass(level, pos, x, y, z, false);
    }

    /**
     * Tall seagrass needs two stacked water-source cells, the upper one replaceable, over a stable
     * floor. Both halves are written without a survival check.
     */
    private static boolean tryPlaceTallSeagrass(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, boolean preferSoftFloor) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, true) || !canReplaceWater(level, pos, x, y + 1, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        BlockState floor = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floor)
                || (preferSoftFloor && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floor))) {
            return false;
        }

        BlockState lower = Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
        BlockState upper = Blocks.TALL_SEAGRASS.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
        pos.set(x, y, z);
        level.setBlock(pos, lower, 2);
        pos.set(x, y + 1, z);
        level.setBlock(pos, upper, 2);
        return true;
    }

    /**
     * Overload that accepts any stable floor.
     */
    private static boolean tryPlaceSeaPickles(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density) {
        return tryPlaceSeaPickles(level, pos, x, y, z, density, false);
    }

    /**
     * The pickle count is 1 + floor(density * 3), so density 0.5 gives 2 and density 1 gives 4.
     */
    private static boolean tryPlaceSeaPickles(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, double density, boolean preferSoftFloor) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        BlockState floor = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floor)
                || (preferSoftFloor && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floor))) {
            return false;
        }

        pos.set(x, y, z);
        BlockState state = Blocks.SEA_PICKLE.defaultBlockState()
                .setValue(BlockStateProperties.PICKLES, Mth.clamp(1 + Mth.floor(density * 3.0), 1, 4));
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Rubble placement: it never overwrites decorations or living coral, needs a water-source cell
     * over a stable floor, and waterlogs the state where possible.
     */
    private static boolean tryPlaceDecorationBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }

        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (AncientTerrainDamage.isAquaticDecoration(existing) || isLivingCoralState(existing)) {
            return false;
        }
        if (!canReplaceWater(level, pos, x, y, z, false)) {
            return false;
        }

        pos.set(x, y - 1, z);
        if (!AncientTerrainDamage.isStableAquaticFloor(level.getBlockState(pos))) {
            return false;
        }

        pos.set(x, y, z);
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Rubble palette from one hash: 14% bone block, 14% each of dead tube, brain, bubble and fire
     * coral blocks, 12% dead horn coral block, 10% blackstone and 8% magma.
     */
    private static BlockState chooseRubbleDecoration(int x, int y, int z) {
        double roll = AncientTerrainDamage.hash01(x * 173 - y * 7, z * 173 + y * 5, 19091L);
        if (roll < 0.14) {
            return Blocks.BONE_BLOCK.defaultBlockState();
        }
        if (roll < 0.28) {
            return Blocks.DEAD_TUBE_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.42) {
            return Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.56) {
            return Blocks.DEAD_BUBBLE_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.70) {
            return Blocks.DEAD_FIRE_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.82) {
            return Blocks.DEAD_HORN_CORAL_BLOCK.defaultBlockState();
        }
        if (roll < 0.92) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return Blocks.MAGMA_BLOCK.defaultBlockState();
    }

    // Leaves pos at (x, y, z). Existing decorations and living coral are never replaced.
    private static boolean canReplaceWater(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, boolean requireWaterAbove) {
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        // Only a water source qualifies; flowing water or a dry cell fails here.
        if (AncientTerrainDamage.isAquaticDecoration(existing) || isLivingCoralState(existing) || !isWaterSource(level, pos)) {
            return false;
        }

        // When requested, the cell above must also be a water source, as stacked plants need; pos
        // is returned to the target either way.
        if (requireWaterAbove) {
            pos.set(x, y + 1, z);
            if (!isWaterSource(level, pos)) {
                pos.set(x, y, z);
                return false;
            }
            pos.set(x, y, z);
        }

        return existing.isAir() || existing.is(Blocks.WATER) || existing.canBeReplaced();
    }

    /**
     * Waterlogged blocks also report a water-source fluid, so they pass this check.
     */
    private static boolean isWaterSource(WorldGenLevel level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(FluidTags.WATER) && fluid.isSource();
    }

    /**
     * Passes about 4% of positions. Each caller's seed makes its own independent selection, so a
     * column that passes one gate need not pass another.
     */
    private static boolean passesPlantDensityGate(int x, int y, int z, long seed) {
        return AncientTerrainDamage.hash01(x * 251 + y * 7, z * 251 - y * 11, seed) < 0.04;
    }

    /**
     * Shrinks a target by the 0.04 scale with hashed rounding: 30 becomes 1.2, so 1 plus a 20%
     * chance of 2; 5 becomes 0.2, so usually 0. The result never exceeds the original target.
     */
    private static int scalePlantTarget(int target, int x, int y, int z, long seed) {
        if (target <= 0) {
            return 0;
        }
        double scaled = target * ABYSS_PLANT_DENSITY_SCALE;
        int base = Mth.floor(scaled);
        double fractional = scaled - base;
        if (fractional > 0.0D && AncientTerrainDamage.hash01(x * 257 + y * 5, z * 257 - y * 9, seed) < fractional) {
            base++;
        }
        return Mth.clamp(base, 0, target);
    }

    /**
     * Scans a full cube of side 2 * radius + 1 (27 cells at radius 1, 729 at radius 4), centre
     * included, for chests, crystals, crying obsidian and ruin bricks; bone and blackstone do not
     * count.
     */
    private static boolean isNearProtectedDecor(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    pos.set(x + dx, y + dy, z + dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.CHEST)
                            || state.is(ModBlocks.ABYSS_CRYSTAL_CLUSTER.get())
                            || state.is(Blocks.CRYING_OBSIDIAN)
                            || state.is(Blocks.DEEPSLATE_BRICKS)
                            || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                            || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)
                            || state.is(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Searches radius blocks horizontally, but always only one block up and one down.
     */
    private static boolean hasNearbyLivingCoral(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    pos.set(x + dx, y + dy, z + dz);
                    if (isLivingCoralState(level.getBlockState(pos))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * All twenty live coral forms, five families in block, plant, fan and wall-fan form; dead
     * coral does not match.
     */
    private static boolean isLivingCoralState(BlockState state) {
        return state.is(Blocks.TUBE_CORAL_BLOCK)
                || state.is(Blocks.BRAIN_CORAL_BLOCK)
                || state.is(Blocks.BUBBLE_CORAL_BLOCK)
                || state.is(Blocks.FIRE_CORAL_BLOCK)
                || state.is(Blocks.HORN_CORAL_BLOCK)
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
                || state.is(Blocks.HORN_CORAL_WALL_FAN);
    }

    /**
     * A simpler water-plant write: it needs water at the spot and above, a replaceable spot and
     * any motion-blocking floor, with no survival or soft-floor check and no result.
     */
    private static void placeWaterPlant(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        pos.set(x, y, z);
        BlockState placeState = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return;
        }
        pos.set(x, y + 1, z);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            pos.set(x, y, z);
            return;
        }
        pos.set(x, y, z);
        if (!placeState.isAir() && !placeState.is(Blocks.WATER) && !placeState.canBeReplaced()) {
            return;
        }
        pos.set(x, y - 1, z);
        if (!level.getBlockState(pos).blocksMotion()) {
            pos.set(x, y, z);
            return;
        }
        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && block instanceof SimpleWaterloggedBlock) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        level.setBlock(pos, state, 2);
    }

    private static boolean tryPlaceWaterPlant(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Block block) {
        return tryPlaceWaterPlant(level, pos, x, y, z, block, false);
    }

    /**
     * Checks water fluid at the spot and in the cell above, a replaceable spot, and a stable
     * aquatic floor that must also be soft when softFloorOnly is set. Waterlogging is set only for
     * SimpleWaterloggedBlock implementations, and a failed canSurvive skips the write.
     */
    private static boolean tryPlaceWaterPlant(
            WorldGenLevel level,
            BlockPos.MutableBlockPos pos,
            int x,
            int y,
            int z,
            Block block,
            boolean softFloorOnly
    ) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState placeState = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        pos.set(x, y + 1, z);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            pos.set(x, y, z);
            return false;
        }
        pos.set(x, y, z);
        if (!placeState.isAir() && !placeState.is(Blocks.WATER) && !placeState.canBeReplaced()) {
            return false;
        }
        pos.set(x, y - 1, z);
        BlockState floorState = level.getBlockState(pos);
        if (!AncientTerrainDamage.isStableAquaticFloor(floorState)
                || (softFloorOnly && !AncientTerrainDamage.isSoftAbyssEcologyBlock(floorState))) {
            pos.set(x, y, z);
            return false;
        }
        pos.set(x, y, z);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && block instanceof SimpleWaterloggedBlock) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        level.setBlock(pos, state, 2);
        return true;
    }

    /**
     * Tries for up to count placements of one plant over 13 offsets spread two to three blocks
     * apart, starting at a hashed offset and skipping spots that already have the same plant in
     * the surrounding cube.
     */
    private static void placePlantCluster(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, Block plant, int count, AncientTerrainDamage.AbyssSite site, long seed) {
        int[][] offsets = new int[][] {
                {0, 0}, {2, 0}, {-2, 0}, {0, 2}, {0, -2},
                {3, 1}, {-3, 1}, {3, -1}, {-3, -1},
                {1, 3}, {-1, 3}, {1, -3}, {-1, -3}
        };
        int start = Mth.floor(AncientTerrainDamage.hash01(
                centerX * 67 + site.cellX() * 11,
                centerZ * 67 - site.cellZ() * 13,
                seed
        ) * offsets.length);
        int placed = 0;
        for (int i = 0; i < offsets.length && placed < count; i++) {
            int[] offset = offsets[(start + i) % offsets.length];
            int x = centerX + offset[0];
            int z = centerZ + offset[1];
            if (hasNearbyBlock(level, pos, x, centerY, z, plant, 1)) {
                continue;
            }
            if (tryPlaceWaterPlant(level, pos, x, centerY, z, plant)) {
                placed++;
            }
        }
    }

    /**
     * Tries 11 spots around the centre from a hashed start until count crystals are placed; the
     * centre is on the list, so it may be tried again.
     */
    private static void placeCrystalPatch(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, AncientTerrainDamage.AbyssSite site, int count, Direction[] facings) {
        int[][] offsets = new int[][] {
                {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {2, 0}, {-2, 0}
        };
        int start = Mth.floor(AncientTerrainDamage.hash01(
                centerX * 43 + site.cellX() * 7,
                centerZ * 43 - site.cellZ() * 5,
                18431L
        ) * offsets.length);
        int placed = 0;
        for (int i = 0; i < offsets.length && placed < count; i++) {
            int[] offset = offsets[(start + i) % offsets.length];
            if (tryPlaceCrystalAt(level, pos, centerX + offset[0], centerY, centerZ + offset[1], facings)) {
                placed++;
            }
        }
    }

    /**
     * Needs water at the spot and a replaceable block, then tries each preferred facing in order
     * and places the first state that can survive.
     */
    private static boolean tryPlaceCrystalAt(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Direction[] preferredFacings) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER) || (!existing.isAir() && !existing.is(Blocks.WATER) && !existing.canBeReplaced())) {
            return false;
        }

        for (Direction facing : preferredFacings) {
            BlockState state = ModBlocks.ABYSS_CRYSTAL_CLUSTER.get().defaultBlockState();
            if (state.hasProperty(BlockStateProperties.FACING)) {
                state = state.setValue(BlockStateProperties.FACING, facing);
            }
            if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, true);
            }
            if (state.canSurvive(level, pos)) {
                level.setBlock(pos, state, 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Places one tendril segment aligned with the step axis. Its connections are computed from its
     * neighbours before the write, then refreshTendrilConnections updates this block and its six
     * neighbours.
     */
    private static boolean tryPlaceTendrilSegment(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, Direction.Axis axis) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER) || (!existing.isAir() && !existing.is(Blocks.WATER) && !existing.canBeReplaced())) {
            return false;
        }

        BlockState state = ModBlocks.ABYSS_TENDRIL.get().defaultBlockState().setValue(AbyssTendrilBlock.AXIS, axis);
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }
        state = AbyssTendrilBlock.getStateWithConnections(level, pos, state);

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        refreshTendrilConnections(level, pos, x, y, z);
        return true;
    }

    /**
     * Unlike a segment, a bloom may replace an existing tendril, which is how it caps a branch
     * tip.
     */
    private static boolean tryPlaceTendrilBloom(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        if (!canWriteToCurrentChunk(x, z)) {
            return false;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (!level.getFluidState(pos).is(FluidTags.WATER) || (!existing.isAir() && !existing.is(Blocks.WATER) && !existing.canBeReplaced() && !existing.is(ModBlocks.ABYSS_TENDRIL.get()))) {
            return false;
        }

        BlockState state = ModBlocks.ABYSS_TENDRIL_BLOOM.get().defaultBlockState();
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            state = state.setValue(BlockStateProperties.WATERLOGGED, true);
        }

        if (!state.canSurvive(level, pos)) {
            return false;
        }

        level.setBlock(pos, state, 2);
        refreshTendrilConnections(level, pos, x, y, z);
        return true;
    }

    private static boolean isTendrilGrowthBlock(BlockState state) {
        return state.is(ModBlocks.ABYSS_TENDRIL.get()) || state.is(ModBlocks.ABYSS_TENDRIL_BLOOM.get());
    }

    /**
     * Refreshes the centre and all six neighbours, since placing one tendril changes what its
     * neighbours connect to.
     */
    private static void refreshTendrilConnections(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ) {
        refreshTendrilState(level, pos, centerX, centerY, centerZ);
        for (Direction direction : Direction.values()) {
            refreshTendrilState(level, pos, centerX + direction.getStepX(), centerY + direction.getStepY(), centerZ + direction.getStepZ());
        }
    }

    /**
     * Only plain tendrils are refreshed. The write happens only when the computed state differs,
     * compared by reference because block states are shared instances.
     */
    private static void refreshTendrilState(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        pos.set(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.ABYSS_TENDRIL.get())) {
            return;
        }

        BlockState connectedState = AbyssTendrilBlock.getStateWithConnections(level, pos, state);
        if (connectedState != state) {
            level.setBlock(pos, connectedState, 2);
        }
    }

    /**
     * Tries inward, left and right. A neighbour qualifies if it is active, its top (the lip, or
     * the sampled terrain top for interior neighbours) is at least two below originY, and water
     * stands there at originY. Origin 40 accepts a neighbour top of 38 but not 39, and null means
     * no side fits.
     */
    private static Direction findTendrilAnchorDirection(WorldGenLevel level, BlockPos.MutableBlockPos pos, int originX, int originZ, int originY, AncientTerrainDamage.AbyssSite site, AncientTerrainDamage.ChunkSampleContext context) {
        Direction inward = facingToward(site.centerX() - originX, site.centerZ() - originZ);
        Direction left = rotateLeft(inward);
        Direction right = rotateRight(inward);
        Direction[] candidates = new Direction[] { inward, left, right };

        for (Direction direction : candidates) {
            int neighborX = originX + direction.getStepX();
            int neighborZ = originZ + direction.getStepZ();
            AncientTerrainDamage.AbyssColumn neighbor = context.abyssColumn(site, neighborX, neighborZ);
            if (!neighbor.active()) {
                continue;
            }
            int neighborTop = neighbor.lipY();
            if (neighbor.zone() == AncientTerrainDamage.AbyssZone.INTERIOR) {
                neighborTop = context.sampleAbyssDetail(site, neighborX, neighborZ, neighbor).terrainTopY();
            }
            if (neighborTop > originY - 2) {
                continue;
            }
            pos.set(neighborX, originY, neighborZ);
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Scans a cube of side 2 * radius + 1 but skips the centre cell.
     */
    private static boolean hasNearbyBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int centerX, int centerY, int centerZ, Block target, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    pos.set(centerX + dx, centerY + dy, centerZ + dz);
                    if (level.getBlockState(pos).is(target)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns every non-water block from yFrom to yTo into a water source, checked only against the
     * write box; an inverted range writes nothing.
     */
    private static void floodColumn(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, int yFrom, int yTo) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        if (yFrom > yTo) {
            return;
        }
        for (int y = yFrom; y <= yTo; y++) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.is(Blocks.WATER)) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Empties blocks from yFrom up to the lower of yTo and the context's surface height, keeping
     * air, bedrock and barriers; water in that band is removed too. If the surface lies below
     * yFrom, nothing happens.
     */
    private static void clearLowSky(
            WorldGenLevel level,
            AncientTerrainDamage.ChunkSampleContext context,
            BlockPos.MutableBlockPos pos,
            int x,
            int z,
            int yFrom,
            int yTo
    ) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        if (yFrom > yTo) {
            return;
        }
        int surfaceLimit = Math.min(yTo, context.surfaceHeight(x, z));
        if (surfaceLimit < yFrom) {
            return;
        }
        for (int y = yFrom; y <= surfaceLimit; y++) {
            pos.set(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.is(Blocks.BEDROCK) && !state.is(Blocks.BARRIER)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    /**
     * Terrain writer: skips blocks outside the write box, bedrock, barriers and identical states,
     * and counts each real write for commands.
     */
    private static void setBlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState state) {
        if (!canWriteToCurrentChunk(x, z)) {
            return;
        }
        pos.set(x, y, z);
        BlockState existing = level.getBlockState(pos);
        if (existing.is(Blocks.BEDROCK) || existing.is(Blocks.BARRIER) || existing.equals(state)) {
            return;
        }
        level.setBlock(pos, state, 2);
        countCommandChange();
    }

    /**
     * The box is inclusive at both ends, so chunk base 32 allows 32..47.
     */
    private static boolean canWriteToCurrentChunk(int x, int z) {
        ChunkWriteBounds bounds = ACTIVE_CHUNK_BOUNDS.get();
        return bounds == null || bounds.contains(x, z);
    }

    /**
     * Rounds a horizontal offset to its dominant axis, with ties going to X and zero to EAST: (3,
     * -5) gives NORTH and (4, 4) gives EAST.
     */
    private static Direction facingToward(int dx, int dz) {
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Quarter turn counterclockwise seen from above (NORTH to WEST); UP and DOWN come back
     * unchanged.
     */
    private static Direction rotateLeft(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.WEST;
            case SOUTH -> Direction.EAST;
            case EAST -> Direction.NORTH;
            case WEST -> Direction.SOUTH;
            default -> direction;
        };
    }

    /**
     * Clockwise counterpart of rotateLeft: NORTH to EAST, with UP and DOWN unchanged.
     */
    private static Direction rotateRight(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.EAST;
            case SOUTH -> Direction.WEST;
            case EAST -> Direction.SOUTH;
            case WEST -> Direction.NORTH;
            default -> direction;
        };
    }}
