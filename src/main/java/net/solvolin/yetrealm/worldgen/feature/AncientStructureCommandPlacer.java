/*
 * Maps a structure id to a placement routine in one of several feature classes and, when a player
 * triggers it, picks and checks the spot first. place normalizes the id, resolves an anchor (the
 * explicit one, or one derived from the player's position and facing), requires every chunk within
 * the id's radius to be present and the anchor Y to sit inside the build limits, then dispatches
 * through placeResolved. A result of zero changed blocks is rejected. placeProgrammatic checks
 * only the id. IDS, the switch in placeResolved and the prefix rules in resolveAnchor and
 * commandRadius must agree: a listed id with no case passes validation and then throws in the
 * default branch.
 */
package net.solvolin.yetrealm.worldgen.feature;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class AncientStructureCommandPlacer {
	/**
	 * Distance in blocks ahead of the player, along the horizontal facing, used as the target
	 * column for every non-sky id when no anchor is given.
	 */
	private static final int DEFAULT_HORIZONTAL_OFFSET = 8;

	/**
	 * Accepted ids, all lowercase, matched only after normalize. The "sky_" and "abyss_" prefixes
	 * also choose the anchor rule in resolveAnchor. List.of makes the list unmodifiable, so ids()
	 * can return it directly without callers being able to change it.
	 */
	private static final List<String> IDS = List.of(
			"sky_island",
			"sky_giant_nest",
			"small_ruin_random",
			"small_ruin_broken_pillar_cluster",
			"small_ruin_collapsed_wall",
			"small_ruin_small_altar",
			"small_ruin_ancient_marker",
			"small_ruin_buried_cache",
			"small_ruin_fossil_fragment",
			"small_ruin_broken_arch",
			"ancient_ruin_cluster",
			"ancient_ruin_broken_viaduct",
			"ancient_ruin_mountain_gate",
			"buried_bone_field",
			"biome_random",
			"biome_highland_watch",
			"biome_highland_signal_pillars",
			"biome_highland_terrace_outpost",
			"biome_forest_root_shrine",
			"biome_forest_root_idol",
			"biome_forest_overgrown_court",
			"biome_volcanic_forge",
			"biome_volcanic_cinder_shrine",
			"biome_volcanic_kiln_yard",
			"biome_gloom_seal",
			"biome_gloom_lantern_niche",
			"biome_gloom_reliquary",
			"biome_frozen_crevasse",
			"biome_frozen_cairn",
			"biome_frozen_waystation",
			"biome_frozen_broken_arch",
			"biome_frozen_relic_ring",
			"biome_frozen_supply_cache",
			"biome_frozen_bridge_remnant",
			"ice_snow_castle",
			"biome_petrified_marker",
			"biome_petrified_fossil_arc",
			"biome_petrified_ossuary",
			"biome_wasteland_cache",
			"biome_wasteland_wind_shrine",
			"biome_wasteland_half_buried_hall",
			"biome_ocean_vent",
			"biome_ocean_pillar_ring",
			"biome_ocean_relic_cache",
			"abyss_micro_random",
			"abyss_broken_bridge_segment",
			"abyss_broken_altar",
			"abyss_collapsed_arch",
			"abyss_beacon_remnant",
			"abyss_watchtower_base",
			"abyss_medium_random",
			"abyss_collapsed_shrine",
			"abyss_sunken_outpost",
			"abyss_shipwreck_skeleton",
			"abyss_large_random",
			"abyss_citadel_fragment",
			"abyss_trench_fortress",
			"abyss_giant_beast_graveyard",
			"abyss_broken_ring_plaza",
			"abyss_random"
	);

	private AncientStructureCommandPlacer() {
	}

	public static List<String> ids() {
		return IDS;
	}

	/**
	 * Case-insensitive, so "SKY_ISLAND" counts as known. A null id throws NullPointerException
	 * from normalize.
	 */
	public static boolean isKnownId(String rawId) {
		return IDS.contains(normalize(rawId));
	}

	/**
	 * Unknown ids raise IllegalArgumentException. An unloaded area, an out-of-range Y or an
	 * unchanged world raise IllegalStateException. Nothing is placed unless every check before
	 * placeResolved passes. The returned result carries the normalized id and the resolved anchor.
	 */
	public static PlaceResult place(ServerPlayer player, String rawId, BlockPos explicitAnchor) {
		String id = normalize(rawId);
		if (!IDS.contains(id)) {
			throw new IllegalArgumentException("Unknown ancient structure id: " + rawId);
		}

		ServerLevel level = player.serverLevel();
		BlockPos anchor = resolveAnchor(player, level, id, explicitAnchor);
		int radius = commandRadius(id);
		// Checks a square of chunks covering anchor ± radius, so larger structures need a wider
		// loaded area before anything is written.
		if (!isAreaLoaded(level, anchor, radius)) {
			throw new IllegalStateException("Target area is not fully loaded near " + formatPos(anchor) + ".");
		}
		// Keeps the anchor at least two blocks above the minimum and three below the maximum build
		// height. With limits -64 and 320, Y must lie in -62..317.
		if (anchor.getY() <= level.getMinBuildHeight() + 1 || anchor.getY() >= level.getMaxBuildHeight() - 2) {
			throw new IllegalStateException("Target Y is outside the buildable range: " + anchor.getY() + ".");
		}

		int changed = placeResolved(level, id, anchor);
		// Features return how many blocks they changed, so zero means the spot was already
		// identical or could not be used.
		if (changed <= 0) {
			throw new IllegalStateException("No blocks were changed. Try a clearer target position.");
		}
		return new PlaceResult(id, anchor, changed);
	}

	/**
	 * Skips anchor resolution, the loaded-area check and the Y-range check, and passes the anchor
	 * through unchanged. A count of zero is returned as is rather than treated as an error.
	 */
	public static int placeProgrammatic(ServerLevel level, String rawId, BlockPos anchor) {
		String id = normalize(rawId);
		if (!IDS.contains(id)) {
			throw new IllegalArgumentException("Unknown ancient structure id: " + rawId);
		}
		return placeResolved(level, id, anchor);
	}

	/**
	 * Each case forwards to a feature's placeForCommand with a variant name. The small-ruin and
	 * biome "_random" ids pass null as the variant, while the abyss random ids pass literal names
	 * such as "micro_random". The default branch is reached only if IDS lists an id that has no
	 * case here, because both public callers check IDS first.
	 */
	private static int placeResolved(ServerLevel level, String id, BlockPos anchor) {
		return switch (id) {
			case "sky_island" -> SkyIslandFeature.placeForCommand(level, anchor, false);
			case "sky_giant_nest" -> SkyIslandFeature.placeForCommand(level, anchor, true);
			case "small_ruin_random" -> AncientSmallRuinFeature.placeForCommand(level, anchor, null);
			case "small_ruin_broken_pillar_cluster" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "broken_pillar_cluster");
			case "small_ruin_collapsed_wall" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "collapsed_wall");
			case "small_ruin_small_altar" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "small_altar");
			case "small_ruin_ancient_marker" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "ancient_marker");
			case "small_ruin_buried_cache" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "buried_cache");
			case "small_ruin_fossil_fragment" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "fossil_fragment");
			case "small_ruin_broken_arch" -> AncientSmallRuinFeature.placeForCommand(level, anchor, "broken_arch");
			case "ancient_ruin_cluster" -> AncientRuinFeature.placeForCommand(level, anchor);
			case "ancient_ruin_broken_viaduct" -> AncientRuinFeature.placeForCommand(level, anchor, "broken_viaduct");
			case "ancient_ruin_mountain_gate" -> AncientRuinFeature.placeForCommand(level, anchor, "mountain_gate");
			case "buried_bone_field" -> BuriedBoneFieldFeature.placeForCommand(level, anchor);
			case "biome_random" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, null);
			case "biome_highland_watch" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "highland_watch");
			case "biome_highland_signal_pillars" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "highland_signal_pillars");
			case "biome_highland_terrace_outpost" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "highland_terrace_outpost");
			case "biome_forest_root_shrine" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "forest_root_shrine");
			case "biome_forest_root_idol" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "forest_root_idol");
			case "biome_forest_overgrown_court" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "forest_overgrown_court");
			case "biome_volcanic_forge" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "volcanic_forge");
			case "biome_volcanic_cinder_shrine" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "volcanic_cinder_shrine");
			case "biome_volcanic_kiln_yard" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "volcanic_kiln_yard");
			case "biome_gloom_seal" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "gloom_seal");
			case "biome_gloom_lantern_niche" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "gloom_lantern_niche");
			case "biome_gloom_reliquary" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "gloom_reliquary");
			case "biome_frozen_crevasse" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_crevasse");
			case "biome_frozen_cairn" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_cairn");
			case "biome_frozen_waystation" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_waystation");
			case "biome_frozen_broken_arch" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_broken_arch");
			case "biome_frozen_relic_ring" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_relic_ring");
			case "biome_frozen_supply_cache" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_supply_cache");
			case "biome_frozen_bridge_remnant" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "frozen_bridge_remnant");
			case "ice_snow_castle" -> IceSnowCastleFeature.placeForCommand(level, anchor);
			case "biome_petrified_marker" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "petrified_marker");
			case "biome_petrified_fossil_arc" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "petrified_fossil_arc");
			case "biome_petrified_ossuary" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "petrified_ossuary");
			case "biome_wasteland_cache" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "wasteland_cache");
			case "biome_wasteland_wind_shrine" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "wasteland_wind_shrine");
			case "biome_wasteland_half_buried_hall" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "wasteland_half_buried_hall");
			case "biome_ocean_vent" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "ocean_vent");
			case "biome_ocean_pillar_ring" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "ocean_pillar_ring");
			case "biome_ocean_relic_cache" -> AncientBiomeEnrichmentFeature.placeForCommand(level, anchor, "ocean_relic_cache");
			case "abyss_micro_random" -> AbyssalOceanFeature.placeForCommand(level, anchor, "micro_random");
			case "abyss_broken_bridge_segment" -> AbyssalOceanFeature.placeForCommand(level, anchor, "broken_bridge_segment");
			case "abyss_broken_altar" -> AbyssalOceanFeature.placeForCommand(level, anchor, "broken_altar");
			case "abyss_collapsed_arch" -> AbyssalOceanFeature.placeForCommand(level, anchor, "collapsed_arch");
			case "abyss_beacon_remnant" -> AbyssalOceanFeature.placeForCommand(level, anchor, "beacon_remnant");
			case "abyss_watchtower_base" -> AbyssalOceanFeature.placeForCommand(level, anchor, "watchtower_base");
			case "abyss_medium_random" -> AbyssalOceanFeature.placeForCommand(level, anchor, "medium_random");
			case "abyss_collapsed_shrine" -> AbyssalOceanFeature.placeForCommand(level, anchor, "collapsed_shrine");
			case "abyss_sunken_outpost" -> AbyssalOceanFeature.placeForCommand(level, anchor, "sunken_outpost");
			case "abyss_shipwreck_skeleton" -> AbyssalOceanFeature.placeForCommand(level, anchor, "shipwreck_skeleton");
			case "abyss_large_random" -> AbyssalOceanFeature.placeForCommand(level, anchor, "large_random");
			case "abyss_citadel_fragment" -> AbyssalOceanFeature.placeForCommand(level, anchor, "citadel_fragment");
			case "abyss_trench_fortress" -> AbyssalOceanFeature.placeForCommand(level, anchor, "trench_fortress");
			case "abyss_giant_beast_graveyard" -> AbyssalOceanFeature.placeForCommand(level, anchor, "giant_beast_graveyard");
			case "abyss_broken_ring_plaza" -> AbyssalOceanFeature.placeForCommand(level, anchor, "broken_ring_plaza");
			case "abyss_random" -> AbyssalOceanFeature.placeForCommand(level, anchor, "random");
			default -> throw new IllegalArgumentException("Unknown ancient structure id: " + id);
		};
	}

	/**
	 * An explicit anchor wins and is returned with no height adjustment. Otherwise the position
	 * depends on the id prefix, and only the non-sky rules move the target away from the player's
	 * own column.
	 */
	public static BlockPos resolveAnchor(ServerPlayer player, ServerLevel level, String rawId, BlockPos explicitAnchor) {
		String id = normalize(rawId);
		if (explicitAnchor != null) {
			return explicitAnchor;
		}

		Direction direction = player.getDirection();
		BlockPos playerPos = player.blockPosition();
		if (id.startsWith("sky_")) {
			// Sky structures go 48 blocks above the player, clamped to [min+48, max-32]. With a
			// max of 320 and the player at Y 300, 348 is clamped to 288.
			int y = Mth.clamp(playerPos.getY() + 48, level.getMinBuildHeight() + 48, level.getMaxBuildHeight() - 32);
			return new BlockPos(playerPos.getX(), y, playerPos.getZ());
		}

		// Entity facing is horizontal, so this moves the target 8 blocks along X or Z and keeps
		// the player's Y.
		BlockPos target = playerPos.relative(direction, DEFAULT_HORIZONTAL_OFFSET);
		if (id.startsWith("abyss_")) {
			// Scanning for abyss ids starts no higher than Y 58, even for players standing higher,
			// so the search runs down toward the sea floor.
			int startY = Math.min(playerPos.getY(), 58);
			int y = findSolidBaseY(level, target.getX(), target.getZ(), startY);
			return new BlockPos(target.getX(), y, target.getZ());
		}

		// WORLD_SURFACE gives the Y above the highest non-air block, fluids included. Subtracting
		// one anchors on that top block itself, which may be water or leaves.
		int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, target.getX(), target.getZ()) - 1;
		return new BlockPos(target.getX(), y, target.getZ());
	}

	/**
	 * Scans downward from startY, clamped into [min+2, max-3], for the first block that is not
	 * air, holds no fluid and is not bedrock. Waterlogged blocks are skipped because their fluid
	 * state is not empty. For example, open water from 58 down to a floor at Y 30 returns 30. If
	 * no block qualifies, it falls back to the clamped start.
	 */
	private static int findSolidBaseY(ServerLevel level, int x, int z, int startY) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		int minY = level.getMinBuildHeight() + 2;
		int maxY = level.getMaxBuildHeight() - 3;
		for (int y = Mth.clamp(startY, minY, maxY); y >= minY; y--) {
			pos.set(x, y, z);
			BlockState state = level.getBlockState(pos);
			if (!state.isAir() && state.getFluidState().isEmpty() && !state.is(Blocks.BEDROCK)) {
				return y;
			}
		}
		return Mth.clamp(startY, minY, maxY);
	}

	/**
	 * Horizontal radius in blocks for the loaded-chunk check. The exact sky and castle ids are
	 * tested first. "ancient_ruin_" covers all three ruin ids, and "abyss_large_" covers
	 * abyss_large_random. Every other id, including small ruins, biome ids, buried_bone_field and
	 * the abyss micro ids, gets 24.
	 */
	public static int commandRadius(String rawId) {
		String id = normalize(rawId);
		if (id.equals("sky_giant_nest")) {
			return 96;
		}
		if (id.equals("sky_island")) {
			return 48;
		}
		if (id.equals("ice_snow_castle")) {
			return 26;
		}
		if (id.startsWith("ancient_ruin_") || id.equals("abyss_random") || id.startsWith("abyss_large_")
				|| id.equals("abyss_citadel_fragment") || id.equals("abyss_trench_fortress")
				|| id.equals("abyss_giant_beast_graveyard") || id.equals("abyss_broken_ring_plaza")) {
			return 56;
		}
		if (id.startsWith("abyss_medium_") || id.equals("abyss_collapsed_shrine") || id.equals("abyss_sunken_outpost") || id.equals("abyss_shipwreck_skeleton")) {
			return 32;
		}
		return 24;
	}

	/**
	 * Locale.ROOT keeps case mapping independent of the server locale. Under a Turkish locale, for
	 * example, "I" would lower to a dotless i and no id would match.
	 */
	private static String normalize(String rawId) {
		return rawId.toLowerCase(Locale.ROOT);
	}

	/**
	 * An arithmetic shift by four turns block coordinates into chunk coordinates, rounding down
	 * for negatives. Anchor X -5 with radius 24 gives chunks (-29>>4)=-2 through (19>>4)=1. The
	 * loop stops at the first missing chunk.
	 */
	private static boolean isAreaLoaded(ServerLevel level, BlockPos anchor, int radius) {
		int minChunkX = (anchor.getX() - radius) >> 4;
		int maxChunkX = (anchor.getX() + radius) >> 4;
		int minChunkZ = (anchor.getZ() - radius) >> 4;
		int maxChunkZ = (anchor.getZ() + radius) >> 4;
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				if (!level.hasChunk(chunkX, chunkZ)) {
					return false;
				}
			}
		}
		return true;
	}

	private static String formatPos(BlockPos pos) {
		return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
	}

	/**
	 * When returned from place, changedBlocks is always positive and anchor is the resolved
	 * position, not necessarily the one passed in.
	 */
	public record PlaceResult(String id, BlockPos anchor, int changedBlocks) {
	}
}
