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

public class AbyssalOceanFeature extends Feature<NoneFeatureConfiguration> {
    private static final int LOW_SKY_CLEAR_TOP_Y = 112;
    private static final int ECOLOGY_PROTECT_RADIUS = 1;
    private static final double ABYSS_PLANT_DENSITY_SCALE = 0.04;
    private static final int ABYSS_CORAL_GARDEN_TARGET_SCALE = 1;
    private static final int MICRO_RUIN_GRID = 32;
    private static final int MICRO_RUIN_SECONDARY_GRID = 48;
    private static final int MICRO_RUIN_WATER_CLEARANCE = 4;
    private static final int MEDIUM_RUIN_GRID = 96;
    private static final int MEDIUM_RUIN_WATER_CLEARANCE = 6;
    private static final int LARGE_RUIN_WATER_CLEARANCE = 8;
    private static final int ABYSS_TENDRIL_MIN_MAIN_LENGTH = 5;
    private static final int ABYSS_TENDRIL_MAX_MAIN_LENGTH = 22;
    private static final int ABYSS_TENDRIL_MIN_SIDE_LENGTH = 2;
    private static final int ABYSS_TENDRIL_MAX_SIDE_LENGTH = 4;
    /**
     * Per-thread write state: the inclusive XZ box writes are limited to, the command change
     * counter, and the forced ruin base Y. Every setter saves the previous value and restores it
     * in a finally block, so nested calls on the same thread get the outer state back.
     */
    private static final ThreadLocal<ChunkWriteBounds> ACTIVE_CHUNK_BOUNDS = new ThreadLocal<>();
    private static final ThreadLocal<int[]> COMMAND_CHANGED = new ThreadLocal<>();
    private static final ThreadLocal<Integer> COMMAND_BASE_Y = new ThreadLocal<>();
    private static final ResourceKey<LootTable> ABYSS_TREASURE_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "chests/abyss_treasure"));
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

    private record CoralPalette(Block coralBlock, Block coral, Block fan, Block wallFan) {}

    private record PocketCellSample(int x, int z, double distance, AbyssColumn column,
            AbyssDetailSample detail, int surfaceY, int anemoneY) {}

    /**
     * Both ends are inclusive, so a chunk box is baseX..baseX+15 (16 columns).
     */
    private record ChunkWriteBounds(int minX, int maxX, int minZ, int maxZ) {
        private boolean contains(final int x, final int z) {
            return x >= this.minX && x <= this.maxX && z >= this.minZ && z <= this.maxZ;
        }
    }

    public AbyssalOceanFeature(final Codec<NoneFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final BlockPos pos = context.origin();
        // Clearing the low four bits aligns the origin to its chunk, rounding toward negative
        // infinity: x=37 gives 32, x=-3 gives -16.
        final int baseX = pos.getX() & ~15;
        final int baseZ = pos.getZ() & ~15;
        final var diagnostics = AncientWorldgenDiagnostics.start(
                context.level(), baseX, baseZ,
                AncientWorldgenDiagnostics.Stage.LOCAL_MODIFICATIONS, "abyssal_ocean");
        boolean modified = false;
        try {
            modified = sculptChunk(context.level(), baseX, baseZ, null);
            return modified;
        } finally {
            // This runs even if sculpting throws; modified is then still false, so the stage
            // reports 0.
            diagnostics.finish(modified ? 1 : 0);
        }
    }

    public static boolean sculptChunk(final WorldGenLevel level, final int baseX, final int baseZ) {
        return sculptChunk(level, baseX, baseZ, null);
    }

    /**
     * When authoritativeSite is non-null, it is used for every column and the mayContainAbyss
     * shortcut is bypassed.
     */
    public static boolean sculptChunk(
            final WorldGenLevel level,
            final int baseX,
            final int baseZ,
            final AbyssSite authoritativeSite) {
        // Keep the caller's bounds, because this can run inside a command placement that has
        // already set its own box.
        final ChunkWriteBounds previousBounds = ACTIVE_CHUNK_BOUNDS.get();
        ACTIVE_CHUNK_BOUNDS.set(new ChunkWriteBounds(baseX, baseX + 15, baseZ, baseZ + 15));
        try {
        final int minY = level.getMinBuildHeight();
        final ChunkSampleContext sampleContext = AncientTerrainDamage.chunkSampleContext(level, baseX, baseZ);
        // This cheap chunk-level rejection only applies when no site is forced.
        if (authoritativeSite == null && !sampleContext.mayContainAbyss()) return false;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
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
            // Inactive columns get no writes at all and stay null in the arrays, so the second
            // pass skips them.
            if (!column.active()) continue;
            sites[dx][dz] = site;
            columns[dx][dz] = column;
            // Air is cleared from y=62 up to 112, capped at the world's top buildable Y.
            clearLowSky(level, sampleContext, pos, x, z, 62, Math.min(level.getMaxBuildHeight() - 1, LOW_SKY_CLEAR_TOP_Y));
            // Wall and outer-slope columns never get a detail sample. Their details entry stays
            // null, which is how the decoration pass excludes them.
            if (column.zone() == AbyssZone.WALL) {
                buildWallColumn(level, pos, x, z, minY, column.lipY());
                // Water fills from just above the lip up to y=61.
                floodColumn(level, pos, x, z, column.lipY() + 1, 61);
                modified = true;
                continue;
            }
            if (column.zone() == AbyssZone.OUTER_SLOPE) {
                buildOuterSlopeColumn(level, pos, x, z, minY, column);
                modified = true;
                continue;
            }

            final AbyssDetailSample detail = sampleContext.sampleAbyssDetail(site, x, z, column);
            details[dx][dz] = detail;
            carveInteriorColumn(level, pos, x, z, minY, column, detail);
            floodColumn(level, pos, x, z, detail.terrainTopY() + 1, 61);
            // A cavity is filled strictly between its bounds. A cavity with top = bottom + 1 fills
            // nothing.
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
            // Only columns that reached carveInteriorColumn have all three entries set.
            if (column == null || detail == null || site == null) continue;
            if (column.zone() != AbyssZone.INTERIOR) continue;
            decorateInteriorColumn(level, pos, baseX + dx, baseZ + dz, site, column, detail, sampleContext, minY);
        }
        return modified;
        } finally {
            // Remove rather than set null when there was no outer value, so the thread keeps no
            // stale entry.
            if (previousBounds == null) {
                ACTIVE_CHUNK_BOUNDS.remove();
            } else {
                ACTIVE_CHUNK_BOUNDS.set(previousBounds);
            }
        }
    }

    /** Places one ruin variant around the anchor and returns the number of counted changes. */
    public static int placeForCommand(final WorldGenLevel level, final BlockPos anchor, final String variantName) {
        // Unknown variant names make valueOf throw IllegalArgumentException before any block is
        // written.
        final CommandRuinVariant variant = resolveCommandVariant(variantName, anchor.getX(), anchor.getZ());
        final int radius = commandRadius(variant);
        return runCommandPlacement(level, anchor, radius, () -> placeCommandVariant(level, anchor, variant));
    }

    /**
     * The "random" pools pick by position: index = floor(hash01 * poolSize). For example, 0.5 * 12
     * gives index 6, SUNKEN_OUTPOST. The same anchor always yields the same variant. Each pool
     * uses its own salt.
     */
    private static CommandRuinVariant resolveCommandVariant(
            final String variantName, final int x, final int z) {
        if (variantName == null || variantName.equals("random")) {
            final CommandRuinVariant[] all = CommandRuinVariant.values();
            // This indexes CommandRuinVariant.values(), so reordering or adding enum constants
            // changes which variant a given position picks.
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
        // Names are matched case-insensitively through Locale.ROOT upper-casing, so "broken_altar"
        // resolves to BROKEN_ALTAR.
        return CommandRuinVariant.valueOf(variantName.toUpperCase(Locale.ROOT));
    }

    private static int runCommandPlacement(
            final WorldGenLevel level,
            final BlockPos anchor,
            final int radius,
            final Runnable action) {
        final ChunkWriteBounds previousBounds = ACTIVE_CHUNK_BOUNDS.get();
        final int[] previousCounter = COMMAND_CHANGED.get();
        final Integer previousBaseY = COMMAND_BASE_Y.get();
        // A one-element array is a mutable box that countCommandChange increments through the
        // thread-local.
        final int[] counter = new int[] {0};
        // This is a square box of side 2*radius+1 centred on the anchor. Radius 32 gives 65x65
        // columns, and writes outside it are meant to be kept out by the bounds check.
        ACTIVE_CHUNK_BOUNDS.set(new ChunkWriteBounds(
                anchor.getX() - radius, anchor.getX() + radius,
                anchor.getZ() - radius, anchor.getZ() + radius));
        COMMAND_CHANGED.set(counter);
        // This forces ruinBaseY to use the anchor's Y instead of sampled terrain.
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

    private static void placeCommandVariant(
            final WorldGenLevel level,
            final BlockPos anchor,
            final CommandRuinVariant variant) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final int x = anchor.getX();
        // The clamp leaves 3 blocks below and 12 above the build limits for the structure.
        final int y = Mth.clamp(anchor.getY(), level.getMinBuildHeight() + 3, level.getMaxBuildHeight() - 12);
        final int z = anchor.getZ();
        // With ringFraction 0 the site centre coincides with the anchor.
        final AbyssSite site = commandSite(anchor, 0.0, 88103L);
        switch (variant) {
            case BROKEN_BRIDGE_SEGMENT -> placeBrokenBridgeSegment(level, pos, x, y, z, site);
            case BROKEN_ALTAR -> placeBrokenAltar(level, pos, x, y, z, site);
            case COLLAPSED_ARCH -> placeCollapsedArch(level, pos, x, y, z, site);
            case BEACON_REMNANT -> placeAbyssBeaconRemnant(level, pos, x, y, z, site);
            case WATCHTOWER_BASE -> placeWatchtowerBase(level, pos, x, y, z, site);
            // The last argument is the footprint radius. Each of these stays within the 32 that
            // commandRadius reserves for medium variants.
            case COLLAPSED_SHRINE -> placeCommandMedium(level, pos, x, y, z, site, variant, 12);
            case SUNKEN_OUTPOST -> placeCommandMedium(level, pos, x, y, z, site, variant, 14);
            case SHIPWRECK_SKELETON -> placeCommandMedium(level, pos, x, y, z, site, variant, 18);
            // The footprint radii 28–36 fit inside the 56-block write box, and each variant uses
            // its own ring fraction and salt.
            case CITADEL_FRAGMENT -> placeCommandLarge(level, pos, anchor, variant, 0.64, 20101L, 28);
            case TRENCH_FORTRESS -> placeCommandLarge(level, pos, anchor, variant, 0.82, 20201L, 36);
            case GIANT_BEAST_GRAVEYARD -> placeCommandLarge(level, pos, anchor, variant, 0.46, 20303L, 36);
            case BROKEN_RING_PLAZA -> placeCommandLarge(level, pos, anchor, variant, 0.34, 20407L, 32);
        }
    }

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

    private static AbyssSite commandSite(
            final BlockPos anchor,
            final double ringFraction,
            final long salt) {
        // Sites come from 4608-block cells. floorDiv keeps negative coordinates in the right cell:
        // x=-1 is cell -1, not 0.
        final int cellX = Math.floorDiv(anchor.getX(), 4608);
        final int cellZ = Math.floorDiv(anchor.getZ(), 4608);
        // The angle depends only on cell and salt, so every anchor in the same cell shares one
        // direction.
        final double angle = AncientTerrainDamage.hash01(cellX * 619, cellZ * 619, salt)
                * Math.PI * 2.0;
        // The centre is set back from the anchor, so the anchor lies at ringFraction of the
        // 300-block site radius. For example, 0.64 * 300 = 192 blocks from the centre.
        final int offsetX = Mth.floor(Math.cos(angle) * 300.0 * ringFraction);
        final int offsetZ = Mth.floor(Math.sin(angle) * 300.0 * ringFraction);
        final int centerX = anchor.getX() - offsetX;
        final int centerZ = anchor.getZ() - offsetZ;
        return new AbyssSite(cellX, cellZ, centerX, centerZ, 300, 1.0, true);
    }

    private static AbyssColumn commandColumn(final int baseY) {
        // This is a fixed interior column whose lip sits 8 above the base. Large ruins then see
        // the same column regardless of the terrain.
        return new AbyssColumn(AbyssZone.INTERIOR, baseY + 8, baseY, baseY, 0.5, 0.0, true, true, true);
    }

    private static AbyssDetailSample commandDetail(final int baseY) {
        return new AbyssDetailSample(
                baseY, baseY - 2, baseY + 6,
                false, false, true, false, true, true, false, true, false, false,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.82);
    }

    /**
     * This is the half-width of the command write box. Micro variants get 16, medium 32 and large
     * 56.
     */
    private static int commandRadius(final CommandRuinVariant variant) {
        return switch (variant) {
            case COLLAPSED_SHRINE, SUNKEN_OUTPOST, SHIPWRECK_SKELETON -> 32;
            case CITADEL_FRAGMENT, TRENCH_FORTRESS, GIANT_BEAST_GRAVEYARD, BROKEN_RING_PLAZA -> 56;
            default -> 16;
        };
    }

    private static int ruinBaseY(
            final WorldGenLevel level,
            final AbyssDetailSample detail,
            final int minY,
            final int topPadding) {
        // During a command, the forced Y wins and is clamped only to the world height. During
        // worldgen, the top is capped at 61 - topPadding so the ruin stays below y=61.
        final Integer forcedBaseY = COMMAND_BASE_Y.get();
        if (forcedBaseY != null) {
            return Mth.clamp(forcedBaseY, minY + 2, level.getMaxBuildHeight() - topPadding - 2);
        }
        return Mth.clamp(detail.terrainTopY(), minY + 2, 61 - topPadding);
    }

    /**
     * This is true only while runCommandPlacement is on the stack for this thread.
     */
    private static boolean commandPlacementActive() {
        return COMMAND_CHANGED.get() != null;
    }

    /**
     * Outside command placement this does nothing, so worldgen writes are never counted.
     */
    private static void countCommandChange() {
        final int[] counter = COMMAND_CHANGED.get();
        if (counter != null) counter[0]++;
    }

    /**
     * The declaration order is part of the "random" selection. The medium and large groups must
     * also match the cases in commandRadius.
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

}
