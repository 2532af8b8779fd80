/*
 * Computes deterministic terrain damage. It provides value-noise fields and hash rolls that place
 * craters, scars, basins, ruins and floods. It picks ocean abysses per 4608-block cell by probing
 * sea-level biomes on rings, and builds curved mega fissures per 768-block cell that must pass
 * biome, volcano and abyss-shell checks. Columns are sampled into AbyssColumn, AbyssDetailSample
 * and MegaFissureSample records, memoized in bounded static concurrent maps and, for one chunk, in
 * ChunkSampleContext. Noise and hash rolls xor in the seed mix from setActiveWorldSeed, so it must
 * be set before a world is sampled.
 */
package net.solvolin.yetrealm.worldgen;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;

/**
 * Static-only holder for the terrain damage features and their shared caches; the private
 * constructor keeps it from being instantiated.
 *
 * Biome and block membership checks plus deterministic noise fields and per-cell hash rolls for
 * terrain damage features. Every result depends only on coordinates and the fixed salts, so
 * changing a salt or constant moves features in newly generated chunks away from those already
 * saved.
 *
 * Static block pickers for ancient terrain generation. The RandomSource variants consume draws
 * from the caller's stream. The position-based variants return the same block for the same inputs.
 */
public final class AncientTerrainDamage {
	/**
	 * Y used for the sea-level biome lookups in this class: biomeAtSeaLevel, the chunk biome
	 * summary, fissure path checks and abyss ocean probes. It is also the wet cutoff for columns
	 * whose chunk is not loaded. QuartPos.fromBlock(62) is quart 15.
	 */
	public static final int SEA_LEVEL = 62;
	public static final int WATER_SURFACE_Y = SEA_LEVEL - 1;
	public static final int ABYSS_VERTICAL_OFFSET = -8;
	/**
	 * Works out to 62 - 8 = 54, and feeds the crystal Y cap below.
	 */
	public static final int ABYSS_SEA_LEVEL = SEA_LEVEL + ABYSS_VERTICAL_OFFSET;
	/**
	 * Side of the square cell that can own one abyss site. Cells come from Math.floorDiv, so x =
	 * -1 falls in cell -1 and x = 4608 falls in cell 1.
	 */
	public static final int ABYSS_SPACING = 4608;
	public static final int ABYSS_WALL_THICKNESS = 5;
	/**
	 * Bounds for the noisy local radius. localAbyssRadius clamps into [280, 300], while
	 * computeAbyssSite draws baseRadius from 284 upward. The clamp can therefore both lift a deep
	 * cut and trim a bulge.
	 */
	public static final int ABYSS_RADIUS = 300;
	public static final int ABYSS_MIN_RADIUS = 280;
	public static final int ABYSS_MAX_RADIUS = 300;
	/**
	 * Width of the OUTER_SLOPE band beyond the 5-block wall. abyssColumnSample and
	 * pointHitsAbyssShell both add it to the local radius, so a shell reaches at most 300 + 5 + 6
	 * = 311 blocks from the center.
	 */
	public static final int ABYSS_OUTER_TRANSITION_WIDTH = 6;
	public static final int ABYSS_OUTER_WALL_DROP = 3;
	/**
	 * Square reach used by chunkIntersectsAbyssReach. The literal 313 in locateAbyssSite and in
	 * the cell reach checks has the same value. It is at least the 311-block maximum shell, so
	 * these square filters contain every shell column.
	 */
	public static final int ABYSS_OUTER_RADIUS = 313;
	public static final int ABYSS_WALL_SHAVE_DEPTH = 4;
	/**
	 * Evaluates to 54 - 14 = 40, the same Y limit that isCrystalAnchor and abyssCrystalDepthScore
	 * write as a literal.
	 */
	private static final int ABYSS_CRYSTAL_MAX_SURFACE_Y = ABYSS_SEA_LEVEL - 14;
	private static final double ABYSS_CRYSTAL_CHANCE_SCALE = 0.40D;
	private static final double ABYSS_CRYSTAL_MIN_CHANCE = 0.0006D;
	private static final double ABYSS_CRYSTAL_MAX_CHANCE = 0.0055D;
	/**
	 * computeAbyssSite scores a 5 x 5 grid of candidate centers per cell, so a cell costs up to 25
	 * ring-probe evaluations before the early exit.
	 */
	public static final int ABYSS_CANDIDATE_GRID = 5;
	private static final int ABYSS_CENTER_MAX_OFFSET = Math.max(0, ABYSS_SPACING / 2);
	public static final int ABYSS_WATER_TOP_Y = 61;
	public static final int ABYSS_MOUTH_CLEARANCE = 0;
	/**
	 * abyssOceanScore returns 0 when any inner ring has a non-ocean sample and 2.0 to 3.0
	 * otherwise. This threshold therefore activates exactly the sites whose six inner rings are
	 * all ocean.
	 */
	public static final double ABYSS_MIN_OCEAN_SCORE = 2.0D;
	/**
	 * Cell size for fissure placement. computeMegaFissureCandidates looks at the 3 x 3 cells
	 * around the chunk's own cell, and macroCellAnchor jitters each center by up to 0.29 of this
	 * spacing (about 223 blocks).
	 */
	public static final int MEGA_FISSURE_SPACING = 768;
	/**
	 * megaFissureForCell draws the length as 720 + floor(hash * 401), which gives 720 to 1120. The
	 * value 1121 appears only when the hash is exactly 1, which hash01 can return.
	 */
	public static final int MEGA_FISSURE_MIN_LENGTH = 720;
	public static final int MEGA_FISSURE_MAX_LENGTH = 1120;
	/**
	 * megaFissureForCell uses these minimums as bases with spans of 17 and 25. Results other than
	 * at a hash of exactly 1 therefore top out at 22 + 16 = 38 and 34 + 24 = 58, matching the
	 * maximums.
	 */
	public static final int MEGA_FISSURE_MIN_HALF_WIDTH = 22;
	public static final int MEGA_FISSURE_MAX_HALF_WIDTH = 38;
	public static final int MEGA_FISSURE_MIN_DEPTH = 34;
	public static final int MEGA_FISSURE_MAX_DEPTH = 58;
	public static final int MEGA_FISSURE_CELL_SEARCH_RADIUS = 1;
	/**
	 * Compared against hash01 of the cell under salt 48011. Only values strictly greater reject
	 * the cell, so a hash of exactly 0.40 still activates.
	 */
	public static final double MEGA_FISSURE_ACTIVATION_CHANCE = 0.40D;
	/**
	 * Tag keys for biome and block membership. Holder.is checks the tag contents loaded from data
	 * at run time, so which biomes count as ocean, land, fault and so on is set by data files, not
	 * by this class.
	 */
	private static final TagKey<Biome> OCEAN_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ancient_universe_ocean_biomes"
			));
	private static final TagKey<Biome> LAND_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ancient_universe_land_biomes"
			));
	private static final TagKey<Biome> NON_CALDERA_ANCIENT_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ancient_universe_non_caldera_biomes"
			));
	private static final TagKey<Biome> GLOOM_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("yetrealm", "gloom_biomes"));
	private static final TagKey<Biome> FROZEN_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("yetrealm", "frozen_biomes"));
	private static final TagKey<Biome> PETRIFIED_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("yetrealm", "petrified_biomes"));
	private static final TagKey<Biome> PRIMORDIAL_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_biomes"));
	private static final TagKey<Biome> FAULT_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ancient_universe_fault_biomes"
			));
	private static final TagKey<Biome> MEGA_FISSURE_BIOMES = TagKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ancient_universe_mega_fissure_biomes"
			));
	/**
	 * Single biome key that isCraterBiome, isNonCalderaAncientBiome and isMegaFissureCarvableBiome
	 * exclude even when one of the tags also lists it.
	 */
	private static final ResourceKey<Biome> ASHEN_CALDERA_BIOME = ResourceKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ashen_caldera"
			));
	/**
	 * Block tag read by isPrimordialGround.
	 */
	private static final TagKey<Block> PRIMORDIAL_GROUND_BLOCKS = TagKey.create(Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_ground"));
	/**
	 * Abyss sites keyed by level seed and cell. The key holds no biome source, so generators
	 * sharing a seed share entries. The seed mix is applied inside the hash rolls, and this map is
	 * cleared whenever the mix changes.
	 */
	private static final Map<AbyssCacheKey, AbyssSite> ABYSS_SITE_CACHE = new ConcurrentHashMap<>();
	/**
	 * Profiles keyed by AbyssSite record equality, so two sites with identical fields reuse one
	 * profile.
	 */
	private static final Map<AbyssSite, AbyssSiteProfile> ABYSS_PROFILE_CACHE = new ConcurrentHashMap<>();
	/**
	 * Fissure samples for all 256 columns of a chunk. Keys hold identity hash codes of the biome
	 * source and climate sampler, so a fresh generator object gets its own entries.
	 */
	private static final Map<MegaFissureChunkCacheKey, MegaFissureChunkSamples> MEGA_FISSURE_CHUNK_CACHE =
			new ConcurrentHashMap<>();
	/**
	 * Unmodifiable candidate fissure lists per chunk, read by the chunk sample cache and by
	 * ChunkSampleContext.
	 */
	private static final Map<MegaFissureCandidateChunkCacheKey, List<MegaFissureSpec>> MEGA_FISSURE_CANDIDATE_CACHE =
			new ConcurrentHashMap<>();
	/**
	 * Validation results per fissure cell. Values are Optional, so a rejected cell is stored as
	 * Optional.empty() while a null from get still means "not computed yet".
	 */
	private static final Map<MegaFissureAcceptedCacheKey, Optional<MegaFissureSpec>> MEGA_FISSURE_ACCEPTED_CACHE =
			new ConcurrentHashMap<>();
	/**
	 * Unmodifiable lists of active abyss sites whose 313-block square reaches a chunk, keyed by
	 * chunk coordinates.
	 */
	private static final Map<AbyssCandidateChunkCacheKey, List<AbyssSite>> ABYSS_CANDIDATE_CACHE =
			new ConcurrentHashMap<>();
	/**
	 * Holders of surface heights and biomes per chunk. They are created empty and filled column by
	 * column on demand.
	 */
	private static final Map<TerrainChunkCacheKey, TerrainChunkBaseSamples> TERRAIN_CHUNK_CACHE =
			new ConcurrentHashMap<>();
	/**
	 * War, scorch and wetness arrays per chunk, keyed by cellCacheKey. The key therefore depends
	 * on chunk coordinates and the seed mix, not on the level seed.
	 */
	private static final Map<Long, SurfaceFieldChunkSamples> SURFACE_FIELD_CHUNK_CACHE = new ConcurrentHashMap<>();
	/**
	 * Soft size limits. maybeTrimCache only trims once a map exceeds its limit, and then removes
	 * at most 16 entries per call.
	 */
	private static final int MEGA_FISSURE_CHUNK_CACHE_LIMIT = 8192;
	private static final int MEGA_FISSURE_CANDIDATE_CACHE_LIMIT = 8192;
	private static final int MEGA_FISSURE_ACCEPTED_CACHE_LIMIT = 4096;
	private static final int ABYSS_CANDIDATE_CACHE_LIMIT = 8192;
	private static final int ABYSS_SITE_CACHE_LIMIT = 8192;
	private static final int ABYSS_PROFILE_CACHE_LIMIT = 2048;
	private static final int TERRAIN_CHUNK_CACHE_LIMIT = 8192;
	private static final int SURFACE_FIELD_CHUNK_CACHE_LIMIT = 8192;
	private static final int CACHE_TRIM_INTERVAL = 256;
	/**
	 * Upper bound on removals per trimCache call. A map 100 entries over its limit needs at least
	 * 7 trims to come back under it.
	 */
	private static final int CACHE_TRIM_BATCH_SIZE = 16;
	/**
	 * Extra blocks beyond maxHalfWidth + shoulderWidth, used by the bounding-box reach tests and
	 * by the early distance cut in toMegaFissureSample. The widest outer width toMegaFissureSample
	 * can produce is maxHalfWidth + shoulderWidth + 16, so these prefilters never clip it.
	 */
	private static final int MEGA_FISSURE_EDGE_MARGIN = 18;
	/**
	 * Volcano settings passed to VolcanoField.protectsMegaFissureAt for every avoidance probe.
	 */
	private static final VolcanoField.Config MEGA_FISSURE_VOLCANO_CONFIG = VolcanoField.defaultConfig();
	/**
	 * Number of intervals along the main curve. quadraticPathTouchesProtectedVolcano tests steps +
	 * 1 = 11 points on the curve, each with four sideways probes.
	 */
	private static final int MEGA_FISSURE_VOLCANO_AVOIDANCE_SAMPLES = 10;
	/**
	 * One counter shared by all caches, so the once-in-256 trim in maybeTrimCache counts calls
	 * across every map, not per map.
	 */
	private static final AtomicInteger CACHE_TRIM_TICK = new AtomicInteger();
	/**
	 * Shared inactive sample. Its distance of Double.MAX_VALUE loses any nearest-distance
	 * comparison, and active=false keeps core() and shoulder() false.
	 *
	 * Distance is Double.MAX_VALUE so core, shoulder and any distance-plus-buffer test are false.
	 *
	 * Inactive samples use distance MAX_VALUE so they never win the nearest-sample comparison.
	 * Because active is false, core() and shoulder() both return false.
	 */
	private static final MegaFissureSample INACTIVE_MEGA_FISSURE_SAMPLE = new MegaFissureSample(
			false, Double.MAX_VALUE, 0.0D, 0.0D, 0.0D, 0, 0, 0, false
	);
	/**
	 * Built by createEmptyMegaFissureChunkSamples during class initialization. It must stay below
	 * INACTIVE_MEGA_FISSURE_SAMPLE: static fields initialize in textual order, and an earlier call
	 * would fill the array with null. This single instance is returned for every chunk without
	 * fissure candidates.
	 */
	private static final MegaFissureChunkSamples EMPTY_MEGA_FISSURE_CHUNK_SAMPLES = createEmptyMegaFissureChunkSamples();
	/**
	 * Volatile so generation threads see a new seed mix as soon as it is set. A value of 0 means
	 * no world seed is active.
	 *
	 * Volatile, so a value set on one thread is seen by the threads that sample noise through
	 * lattice.
	 */
	private static volatile long ACTIVE_WORLD_SEED_MIX = 0L;

	private AncientTerrainDamage() {
	}

	private static MegaFissureChunkSamples createEmptyMegaFissureChunkSamples() {
		MegaFissureSample[] samples = new MegaFissureSample[16 * 16];
		java.util.Arrays.fill(samples, INACTIVE_MEGA_FISSURE_SAMPLE);
		return new MegaFissureChunkSamples(samples);
	}

	/**
	 * Stores mixSeed(seed), not the raw seed. lattice, createSeededRandom and cellCacheKey xor
	 * that mix into every roll, so setting a different seed moves every noise field and hash
	 * decision.
	 */
	public static void setActiveWorldSeed(long seed) {
		ACTIVE_WORLD_SEED_MIX = mixSeed(seed);
		// The caches are emptied after the new mix is stored. Entries keyed only by level seed and
		// coordinates, such as ABYSS_SITE_CACHE and SURFACE_FIELD_CHUNK_CACHE, would otherwise
		// keep values built from the previous mix.
		ABYSS_SITE_CACHE.clear();
		ABYSS_PROFILE_CACHE.clear();
		MEGA_FISSURE_CHUNK_CACHE.clear();
		MEGA_FISSURE_CANDIDATE_CACHE.clear();
		MEGA_FISSURE_ACCEPTED_CACHE.clear();
		ABYSS_CANDIDATE_CACHE.clear();
		TERRAIN_CHUNK_CACHE.clear();
		SURFACE_FIELD_CHUNK_CACHE.clear();
		VolcanoField.clearCache();
	}

	/**
	 * With the mix at 0, lattice and cellCacheKey depend only on coordinates and salt. The same
	 * caches are emptied so nothing built under the old mix is reused.
	 */
	public static void clearActiveWorldSeed() {
		ACTIVE_WORLD_SEED_MIX = 0L;
		ABYSS_SITE_CACHE.clear();
		ABYSS_PROFILE_CACHE.clear();
		MEGA_FISSURE_CHUNK_CACHE.clear();
		MEGA_FISSURE_CANDIDATE_CACHE.clear();
		MEGA_FISSURE_ACCEPTED_CACHE.clear();
		ABYSS_CANDIDATE_CACHE.clear();
		TERRAIN_CHUNK_CACHE.clear();
		SURFACE_FIELD_CHUNK_CACHE.clear();
		VolcanoField.clearCache();
	}

	/**
	 * The salt is xored with the current mix before mixing, so equal salts give equal streams
	 * under one active seed and different streams once the seed changes.
	 */
	public static RandomSource createSeededRandom(long salt) {
		return RandomSource.create(mixSeed(salt ^ ACTIVE_WORLD_SEED_MIX));
	}

	/**
	 * Packs cellX into the high 32 bits and cellZ, masked to unsigned, into the low 32 bits, then
	 * xors in the salt and seed mix and scrambles the result. For example, cell (1, -1) packs to
	 * 0x1_FFFFFFFF before the xor.
	 */
	public static long cellCacheKey(int cellX, int cellZ, long salt) {
		return mixSeed((((long) cellX) << 32) ^ (cellZ & 0xFFFFFFFFL) ^ salt ^ ACTIVE_WORLD_SEED_MIX);
	}

	/**
	 * The context snapshots seed, biome source, climate sampler and minimum build height once. It
	 * is meant for sampling columns of the chunk that contains (baseX, baseZ).
	 */
	public static ChunkSampleContext chunkSampleContext(ServerLevelAccessor level, int baseX, int baseZ) {
		return new ChunkSampleContext(level, baseX, baseZ);
	}

	/**
	 * Rounds to the chunk origin with & ~15, so -1 becomes -16. It then asks whether any active
	 * abyss site's 313-block square touches the chunk. True means abyss work may be needed, not
	 * that abyss blocks are present.
	 */
	public static boolean chunkMayContainAbyss(ServerLevelAccessor level, int baseX, int baseZ) {
		baseX &= ~15;
		baseZ &= ~15;
		ServerLevel serverLevel = level.getLevel();
		return !getAbyssCandidates(
				serverLevel.getSeed(),
				serverLevel.getChunkSource().getGenerator().getBiomeSource(),
				serverLevel.getChunkSource().randomState().sampler(),
				baseX,
				baseZ
		).isEmpty();
	}

	/**
	 * Same idea as chunkMayContainAbyss, but the fissure candidate cache is keyed by chunk
	 * coordinates, so the rounded origin is shifted right by 4 before the lookup.
	 */
	public static boolean chunkMayContainMegaFissure(ServerLevelAccessor level, int baseX, int baseZ) {
		baseX &= ~15;
		baseZ &= ~15;
		ServerLevel serverLevel = level.getLevel();
		return !getMegaFissureCandidates(
				serverLevel.getSeed(),
				serverLevel.getChunkSource().getGenerator().getBiomeSource(),
				serverLevel.getChunkSource().randomState().sampler(),
				baseX >> 4,
				baseZ >> 4
		).isEmpty();
	}

	/**
	 * Zones by distance from the site center, from abyssColumnSample: INTERIOR inside the local
	 * radius, WALL up to 5 blocks beyond it, OUTER_SLOPE for 6 more blocks, OUTSIDE past that.
	 */
	public enum AbyssZone {
		OUTSIDE,
		WALL,
		OUTER_SLOPE,
		INTERIOR
	}

	/**
	 * Zones from classifyMegaFissureZone, ordered from the path outward: INNER_TRENCH deep in the
	 * core, CLIFF_FACE within outerWidth + foundation + 6, SAFE_RIM out to + 14, OUTSIDE beyond
	 * that.
	 */
	public enum MegaFissureZone {
		OUTSIDE,
		INNER_TRENCH,
		CLIFF_FACE,
		SAFE_RIM
	}

	/**
	 * One abyss per cell. The center is the best-scoring candidate, oceanScore comes from
	 * abyssOceanScore (0, or 2 to 3), and active is true when the score is at least 2. Records
	 * compare by value, which the profile cache and the ChunkSampleContext slot checks rely on.
	 */
	public record AbyssSite(
			int cellX, int cellZ,
			int centerX, int centerZ,
			int baseRadius,
			double oceanScore,
			boolean active
	) {
	}

	/**
	 * Vertical profile of one column. lipY is the rim top and basinFloorY the bowl floor, and
	 * solidTopY is the highest solid block after routes, shelves and relics. Outside INTERIOR,
	 * basinFloorY is minY + 1, and solidTopY is lipY for WALL, the stepped slope top for
	 * OUTER_SLOPE and minY + 1 for OUTSIDE.
	 */
	public record AbyssColumn(
			AbyssZone zone,
			int lipY,
			int basinFloorY,
			int solidTopY,
			double normalizedDistance,
			double outerTransitionProgress,
			boolean route,
			boolean shelf,
			boolean relic
	) {
		public boolean active() {
			return zone != AbyssZone.OUTSIDE;
		}
	}

	/**
	 * Detail layer over an INTERIOR column: the raised terrain top, optional carved cavity bounds,
	 * feature flags and placement densities. sampleAbyssDetail clamps every density into [0, 1].
	 */
	public record AbyssDetailSample(
			int terrainTopY,
			int cavityBottomY,
			int cavityTopY,
			boolean carveCavity,
			boolean terraceZone,
			boolean ridgeZone,
			boolean spireZone,
			boolean boneZone,
			boolean ruinZone,
			boolean treasureZone,
			boolean crystalAnchor,
			boolean coralGardenZone,
			boolean ecologyPocketZone,
			double ecologyPocketDensity,
			double softSubstrateDensity,
			double floraDensity,
			double lanternDensity,
			double anemoneDensity,
			double crystalDensity,
			double coralDensity,
			double kelpDensity,
			double seagrassDensity,
			double seaPickleDensity,
			double rubbleDensity
	) {
		public boolean hasCavity() {
			// Needs at least one open block between the bounds. Bottom 10 with top 11 is no
			// cavity; bottom 10 with top 12 is a cavity.
			// Needs at least one block strictly between the bounds: bottom 10 with top 12 passes,
			// bottom 10 with top 11 does not.
			// Needs at least one block strictly between bottom and top. With bottom 10 and top 11
			// this is false; with top 12 it is true.
			return carveCavity && cavityTopY > cavityBottomY + 1;
		}
	}

	/**
	 * Full geometry of one cell's fissure: a quadratic Bezier from start through control to end,
	 * width and depth values, and an optional branch curve. When hasBranch is false, the branch
	 * points copy the main curve and the branch sizes are 0.
	 */
	public record MegaFissureSpec(
			int cellX, int cellZ,
			double startX, double startZ,
			double controlX, double controlZ,
			double endX, double endZ,
			int length,
			int halfWidth,
			int maxHalfWidth,
			int shoulderWidth,
			int depth,
			boolean hasBranch,
			double branchStartX, double branchStartZ,
			double branchControlX, double branchControlZ,
			double branchEndX, double branchEndZ,
			int branchLength,
			int branchHalfWidth,
			int branchMaxHalfWidth,
			int branchDepth
	) {
	}

	/**
	 * Nearest-path result for one column. It holds the distance to the curve, the curve parameter,
	 * the closest point, and the jittered local half width, outer width and depth produced by
	 * toMegaFissureSample.
	 */
	public record MegaFissureSample(
			boolean active,
			double distance,
			double along,
			double closestX,
			double closestZ,
			int halfWidth,
			int outerWidth,
			int depth,
			boolean branch
	) {
		public boolean core() {
			// Core is within halfWidth of the fissure path. An inactive sample never counts,
			// whatever its distance.
			// Core means within halfWidth of the path, and shoulder means within outerWidth. An
			// inactive sample is neither.
			return active && distance <= halfWidth;
		}

		public boolean shoulder() {
			return active && distance <= outerWidth;
		}
	}

	/**
	 * Suggested build position beside a fissure, with the unit normal pointing from the closest
	 * path point toward it.
	 */
	public record MegaFissureRimAnchor(
			int x, int z,
			double normalX, double normalZ
	) {
	}

	/**
	 * Abyss site cache key. For a given level seed and seed mix, the cell alone fixes the site.
	 */
	private record AbyssCacheKey(long seed, int cellX, int cellZ) {
	}

	/**
	 * Pairs a site with its squared distance. A null site with Long.MAX_VALUE means nothing has
	 * been found yet.
	 */
	private record AbyssSearchResult(AbyssSite site, long distanceSq) {
	}

	/**
	 * These cache keys pair the level seed and position with identity hash codes of the biome
	 * source and sampler objects. The same shape repeats in the keys below, so entries made for
	 * one generator object are not reused for another.
	 */
	private record MegaFissureChunkCacheKey(
			long seed,
			int biomeSourceIdentity,
			int samplerIdentity,
			int chunkX,
			int chunkZ
	) {
	}

	private record MegaFissureCandidateChunkCacheKey(
			long seed,
			int biomeSourceIdentity,
			int samplerIdentity,
			int chunkX,
			int chunkZ
	) {
	}

	private record MegaFissureAcceptedCacheKey(
			long seed,
			int biomeSourceIdentity,
			int samplerIdentity,
			int cellX,
			int cellZ
	) {
	}

	private record AbyssCandidateChunkCacheKey(
			long seed,
			int biomeSourceIdentity,
			int samplerIdentity,
			int chunkX,
			int chunkZ
	) {
	}

	/**
	 * Keys surface samples by generator and random-state identity, since both feed the
	 * getBaseHeight call.
	 */
	private record TerrainChunkCacheKey(
			long seed,
			int generatorIdentity,
			int randomStateIdentity,
			int chunkX,
			int chunkZ
	) {
	}

	/**
	 * Wraps a 256-entry array filled in z-major order. The shared empty instance is used for every
	 * chunk without candidates, so the array must never be written to.
	 */
	private record MegaFissureChunkSamples(MegaFissureSample[] samples) {
		private MegaFissureSample sampleAt(int x, int z) {
			// Index is z*16+x within the chunk. Masking lets world coordinates be passed directly,
			// even negative ones: x=-1 maps to column 15.
			// The index is local z times 16 plus local x, matching the z-outer, x-inner fill loop
			// in computeMegaFissureChunkSamples. Masking with 15 also maps negative coordinates: x
			// = -1, z = 2 gives local (15, 2) and index 47.
			return samples[(z & 15) << 4 | (x & 15)];
		}
	}

	/**
	 * Surface heights and biomes for one chunk, filled lazily through TERRAIN_CHUNK_CACHE. Both
	 * getters are synchronized on the instance, so threads that receive the same holder from the
	 * cache fill and read each slot under one lock.
	 */
	private static final class TerrainChunkBaseSamples {
		private final int[] surfaceY = new int[16 * 16];
		private final boolean[] surfaceYKnown = new boolean[16 * 16];
		/**
		 * Object[] because Java cannot create an array of Holder<Biome>; surfaceBiomeAt casts on
		 * read.
		 */
		private final Object[] surfaceBiomes = new Object[16 * 16];
		private final boolean[] surfaceBiomeKnown = new boolean[16 * 16];

		/**
		 * The height comes from the chunk generator's WORLD_SURFACE_WG base height, not from
		 * blocks already in the level. It is computed once per column, and the known flag lets any
		 * int, including negative heights, be cached.
		 */
		private synchronized int surfaceYAt(ServerLevelAccessor level, int x, int z) {
			int index = index(x, z);
			if (!surfaceYKnown[index]) {
				ServerLevel serverLevel = level.getLevel();
				surfaceY[index] = serverLevel.getChunkSource().getGenerator().getBaseHeight(
						x,
						z,
						Heightmap.Types.WORLD_SURFACE_WG,
						level,
						serverLevel.getChunkSource().randomState()
				);
				surfaceYKnown[index] = true;
			}
			return surfaceY[index];
		}

		@SuppressWarnings("unchecked")
		private synchronized Holder<Biome> surfaceBiomeAt(ServerLevelAccessor level, int x, int z) {
			int index = index(x, z);
			if (!surfaceBiomeKnown[index]) {
				ServerLevel serverLevel = level.getLevel();
				int topY = surfaceYAt(level, x, z);
				// Samples one block below the surface top, so the biome is that of the top solid
				// layer, but never below minBuildHeight + 1. For example, a topY of 70 reads Y 69,
				// which is quart 17.
				int biomeY = Math.max(level.getMinBuildHeight() + 1, topY - 1);
				surfaceBiomes[index] = serverLevel.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
						QuartPos.fromBlock(x),
						QuartPos.fromBlock(biomeY),
						QuartPos.fromBlock(z),
						serverLevel.getChunkSource().randomState().sampler()
				);
				surfaceBiomeKnown[index] = true;
			}
			return (Holder<Biome>) surfaceBiomes[index];
		}

		/**
		 * Masking with 15 accepts world coordinates directly, so callers need not subtract the
		 * chunk origin.
		 */
		private static int index(int x, int z) {
			return (z & 15) << 4 | (x & 15);
		}
	}

	// Per-column samples of a 16x16 chunk, indexed by local (z << 4 | x).
	public record SurfaceFieldChunkSamples(double[] war, double[] scorch, double[] wetness) {
		public double warAt(int x, int z) {
			return war[(z & 15) << 4 | (x & 15)];
		}

		public double scorchAt(int x, int z) {
			return scorch[(z & 15) << 4 | (x & 15)];
		}

		public double wetnessAt(int x, int z) {
			return wetness[(z & 15) << 4 | (x & 15)];
		}
	}

	/**
	 * Lets computeAbyssSite test ocean membership without a level. abyssSiteForCell passes a
	 * lambda that reads the noise biome at SEA_LEVEL.
	 */
	@FunctionalInterface
	private interface OceanProbe {
		boolean isOcean(int x, int z);
	}

	/**
	 * Cavity bounds from alcoveSample. When carve is false, both bounds equal the terrain top, so
	 * no block lies between them.
	 */
	private record AlcoveSample(int bottomY, int topY, boolean carve, boolean treasure) {
	}

	/**
	 * A curved ridge inside an abyss. Width runs from rootWidth at t = 0 to tipWidth at t = 1.
	 * height drives the trunk, shoulderLift and crestLift raise the side and top bands, and
	 * rootBias adds extra rise near the root.
	 */
	private record BranchPathSpec(
			double startX, double startZ,
			double controlX, double controlZ,
			double endX, double endZ,
			double rootWidth, double tipWidth,
			double height, double shoulderLift, double crestLift, double rootBias,
			boolean crystalGarden
	) {
	}

	/**
	 * A rotated ellipse in the basin. peakDistance returns 1.0 on its edge, and ringFraction is
	 * its radial position as a fraction of baseRadius.
	 */
	private record PeakSpec(
			double centerX, double centerZ,
			double majorRadius, double minorRadius,
			double rotation, double height,
			double ringFraction, boolean spired
	) {
	}

	/**
	 * Distance to a path and the curve parameter t of the nearest point, from 0 at the start to 1
	 * at the end.
	 */
	private record PathHit(double distance, double t) {
	}

	/**
	 * Like PathHit, but also carries the closest point, which fissure sampling uses for noise
	 * offsets and rim normals.
	 */
	private record CurvePathHit(double distance, double t, double closestX, double closestZ) {
	}

	/**
	 * Merged ridge heights for one column. Integer.MIN_VALUE in a Y field means no branch reaches
	 * there. The weights are edge falloffs in [0, 1], and the booleans are thresholds on those
	 * weights.
	 */
	private record BranchSurfaceField(
			int shoulderY,
			int trunkY,
			int crestY,
			double shoulderWeight,
			double trunkWeight,
			double crystalGardenWeight,
			boolean branchCore,
			boolean branchShoulder,
			boolean crystalGarden
	) {
	}

	/**
	 * Center column and radius of a carved pocket, placed beside a branch path.
	 */
	private record AbyssAnchorSpec(int anchorX, int anchorZ, double radius) {
	}

	/**
	 * Per-site geometry built from the site fields alone by computeAbyssProfile and cached per
	 * AbyssSite. Column sampling reads it many times per chunk without recomputing branch and peak
	 * hashes.
	 */
	private record AbyssSiteProfile(
			BranchPathSpec[] mainBranches,
			BranchPathSpec[][] secondaryBranches,
			PeakSpec[] peaks,
			AbyssAnchorSpec[] treasureAlcoves,
			AbyssAnchorSpec[] treasureCaches
	) {
	}

	/**
	 * The column plus the uncapped branch surface (null outside INTERIOR). ChunkSampleContext
	 * keeps the branch surface so sampleAbyssDetail can skip resampling every branch path.
	 */
	private record AbyssColumnSample(AbyssColumn column, BranchSurfaceField branchSurface) {
	}

    /**
     * Per-chunk memo for one pass over a 16 x 16 chunk. In-chunk columns are cached in 256-slot
     * arrays indexed by local z * 16 + x. Other columns fall through to the static methods, some
     * cached globally and some not. Candidate lists and the biome summary are fetched on first
     * use. No field here is synchronized.
     */
    public static final class ChunkSampleContext {
        private final ServerLevelAccessor level;
        private final long seed;
        private final BiomeSource biomeSource;
        private final Climate.Sampler sampler;
        private final int minY;
        private final int baseX;
        private final int baseZ;
        /**
         * Null until first requested; abyssCandidates() and megaFissureCandidates() fill them from
         * the global caches.
         */
        private List<AbyssSite> abyssCandidates;
        private List<MegaFissureSpec> megaFissureCandidates;
        /**
         * Each known flag marks its parallel value slot as computed, which lets a null site or a
         * false result be cached as well.
         */
        private final boolean[] locatedAbyssKnown = new boolean[256];
        private final AbyssSite[] locatedAbyssSites = new AbyssSite[256];
        /**
         * Column slots also remember the site they were computed for, because a caller may ask
         * about the same column with a different site.
         */
        private final boolean[] abyssColumnKnown = new boolean[256];
        private final AbyssSite[] abyssColumnSites = new AbyssSite[256];
        private final AbyssColumn[] abyssColumns = new AbyssColumn[256];
        private final BranchSurfaceField[] abyssBranchSurfaces = new BranchSurfaceField[256];
        private final boolean[] abyssDetailKnown = new boolean[256];
        private final AbyssSite[] abyssDetailSites = new AbyssSite[256];
        private final AbyssColumn[] abyssDetailColumns = new AbyssColumn[256];
        private final AbyssDetailSample[] abyssDetails = new AbyssDetailSample[256];
        private final boolean[] megaFissureKnown = new boolean[256];
        private final MegaFissureSample[] megaFissureSamples = new MegaFissureSample[256];
        private final boolean[] surfaceYKnown = new boolean[256];
        private final int[] surfaceY = new int[256];
        private final boolean[] worldSurfaceYKnown = new boolean[256];
        private final int[] worldSurfaceY = new int[256];
        private final boolean[] surfaceWetKnown = new boolean[256];
        private final boolean[] surfaceWet = new boolean[256];
        private final boolean[] surfaceBiomeKnown = new boolean[256];
        private final Object[] surfaceBiomes = new Object[256];
        /**
         * Reused by the in-chunk path of isSurfaceWet to avoid allocating a position per column.
         */
        private final BlockPos.MutableBlockPos scratchPos = new BlockPos.MutableBlockPos();
        /**
         * Sixteen sea-level biomes on the 4 x 4 quart grid of the chunk, built lazily by
         * createBiomeSummary.
         */
        private Object[] biomeSummary;
        /**
         * Direct-mapped biome memo. Each key maps to one of 64 slots, and a colliding key simply
         * overwrites the slot.
         */
        private static final int BIOME_LOOKUP_CACHE_SIZE = 64;
        private final long[] biomeLookupKeys = new long[BIOME_LOOKUP_CACHE_SIZE];
        private final Object[] biomeLookupValues = new Object[BIOME_LOOKUP_CACHE_SIZE];
        private final boolean[] biomeLookupKnown = new boolean[BIOME_LOOKUP_CACHE_SIZE];

        private ChunkSampleContext(ServerLevelAccessor level, int baseX, int baseZ) {
            this.level = level;
            ServerLevel serverLevel = level.getLevel();
            this.seed = serverLevel.getSeed();
            this.biomeSource = serverLevel.getChunkSource().getGenerator().getBiomeSource();
            this.sampler = serverLevel.getChunkSource().randomState().sampler();
            this.minY = level.getMinBuildHeight();
            // & -16 clears the low four bits like & ~15, so -1 becomes -16 and 17 becomes 16.
            this.baseX = baseX & -16;
            this.baseZ = baseZ & -16;
        }

        public boolean mayContainAbyss() {
            return !this.abyssCandidates().isEmpty();
        }

        public boolean mayContainMegaFissure() {
            return !this.megaFissureCandidates().isEmpty();
        }

        /**
         * Each mayContain check tests only the 16 summary biomes at quart Y 15. A biome present
         * only at other heights is not seen, but every quart column of the chunk is covered.
         */
        public boolean mayContainOceanBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isOceanBiome);
        }

        public boolean mayContainGloomBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isGloomBiome);
        }

        public boolean mayContainFrozenBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isFrozenBiome);
        }

        public boolean mayContainPetrifiedBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isPetrifiedBiome);
        }

        public boolean mayContainPrimordialBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isPrimordialBiome);
        }

        public boolean mayContainVolcanicFeatureBiome() {
            return this.biomeSummaryContains(VolcanoField::isVolcanicFeatureBiome);
        }

        public boolean mayContainSurfaceBiome(TagKey<Biome> tag) {
            return this.biomeSummaryContains(biome -> biome.is(tag));
        }

        /**
         * Fetched once per context from MEGA_FISSURE_CANDIDATE_CACHE, so later columns reuse the
         * same unmodifiable list.
         */
        public List<MegaFissureSpec> megaFissureCandidates() {
            if (this.megaFissureCandidates == null) {
                this.megaFissureCandidates = getMegaFissureCandidates(this.seed, this.biomeSource, this.sampler, this.baseX >> 4, this.baseZ >> 4);
            }
            return this.megaFissureCandidates;
        }

        private List<AbyssSite> abyssCandidates() {
            if (this.abyssCandidates == null) {
                this.abyssCandidates = getAbyssCandidates(this.seed, this.biomeSource, this.sampler, this.baseX, this.baseZ);
            }
            return this.abyssCandidates;
        }

        /**
         * For in-chunk columns, picks the candidate whose center is nearest, provided it lies
         * within 313 blocks. Other columns delegate to the static lookup, which probes cells
         * itself, because the candidate list only covers sites reaching this chunk.
         */
        public AbyssSite locateAbyssSite(int x, int z) {
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.locateAbyssSite(this.level, x, z);
            }
            int index = this.index(x, z);
            if (this.locatedAbyssKnown[index]) {
                return this.locatedAbyssSites[index];
            }

            int cellX = Math.floorDiv(x, ABYSS_SPACING);
            int cellZ = Math.floorDiv(z, ABYSS_SPACING);
            long best = Long.MAX_VALUE;
            AbyssSite bestSite = null;
            for (AbyssSite site : this.abyssCandidates()) {
                // Mirrors the 3 x 3 cell window of the static locateAbyssSite, so both paths
                // choose among the same cells.
                if (site.cellX() < cellX - 1 || site.cellX() > cellX + 1 || site.cellZ() < cellZ - 1 || site.cellZ() > cellZ + 1) {
                    continue;
                }
                long dx = (long) x - site.centerX();
                long dz = (long) z - site.centerZ();
                long distSq = dx * dx + dz * dz;
                // Only sites within 313 blocks (313 squared = 97969) are considered
                if (distSq <= 97969L && distSq < best) {
                    best = distSq;
                    bestSite = site;
                }
            }
            // A null result is stored too, so columns with no nearby site are not searched again.
            this.locatedAbyssKnown[index] = true;
            this.locatedAbyssSites[index] = bestSite;
            return bestSite;
        }

        /**
         * The shortcut applies only to in-chunk columns. A column outside the chunk may belong to
         * a site this chunk's candidate list never saw.
         */
        public boolean isAbyssRegion(int x, int z) {
            if (this.inChunk(x, z) && !this.mayContainAbyss()) {
                return false;
            }
            AbyssSite site = this.locateAbyssSite(x, z);
            return site != null && AncientTerrainDamage.pointHitsAbyssInterior(site, x, z);
        }

        public boolean isAbyssShellRegion(int x, int z) {
            if (this.inChunk(x, z) && !this.mayContainAbyss()) {
                return false;
            }
            AbyssSite site = this.locateAbyssSite(x, z);
            return site != null && AncientTerrainDamage.pointHitsAbyssShell(site, x, z);
        }

        /**
         * Tests nine points: the center, four edge midpoints and four corners of the rectangle
         * with half sizes radiusX and radiusZ.
         */
        public boolean intersectsAbyssShell(int centerX, int centerZ, int radiusX, int radiusZ) {
            // Skips all nine tests when no candidate reaches the chunk and both opposite corners
            // are inside it, which places the whole rectangle inside the chunk.
            if (!this.mayContainAbyss()
                    && this.inChunk(centerX - radiusX, centerZ - radiusZ)
                    && this.inChunk(centerX + radiusX, centerZ + radiusZ)) {
                return false;
            }
            return this.isAbyssShellRegion(centerX, centerZ)
                    || this.isAbyssShellRegion(centerX - radiusX, centerZ)
                    || this.isAbyssShellRegion(centerX + radiusX, centerZ)
                    || this.isAbyssShellRegion(centerX, centerZ - radiusZ)
                    || this.isAbyssShellRegion(centerX, centerZ + radiusZ)
                    || this.isAbyssShellRegion(centerX - radiusX, centerZ - radiusZ)
                    || this.isAbyssShellRegion(centerX - radiusX, centerZ + radiusZ)
                    || this.isAbyssShellRegion(centerX + radiusX, centerZ - radiusZ)
                    || this.isAbyssShellRegion(centerX + radiusX, centerZ + radiusZ);
        }

        /**
         * A null site yields an OUTSIDE placeholder at minY + 1 with distance and progress 1.0,
         * matching the placeholder abyssColumnSample returns beyond the slope.
         */
        public AbyssColumn abyssColumn(AbyssSite site, int x, int z) {
            if (site == null) {
                return new AbyssColumn(AbyssZone.OUTSIDE, this.minY + 1, this.minY + 1, this.minY + 1, 1.0D, 1.0D, false, false, false);
            }
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.abyssColumn(site, x, z, this.minY);
            }
            int index = this.index(x, z);
            // A hit needs the same site as the stored one; otherwise the column is recomputed and
            // overwrites the slot.
            if (this.abyssColumnKnown[index] && site.equals(this.abyssColumnSites[index])) {
                return this.abyssColumns[index];
            }
            AbyssColumnSample sample = AncientTerrainDamage.abyssColumnSample(site, x, z, this.minY);
            AbyssColumn column = sample.column();
            this.abyssColumnKnown[index] = true;
            this.abyssColumnSites[index] = site;
            this.abyssColumns[index] = column;
            // The uncapped branch field is kept so sampleAbyssDetail can reuse it for the same
            // site and column.
            this.abyssBranchSurfaces[index] = sample.branchSurface();
            return column;
        }

        /**
         * A null column returns an empty detail. A null site or an out-of-chunk column uses the
         * static path. In-chunk results are cached and reused only when both the site and the
         * column are equal to those stored.
         */
        public AbyssDetailSample sampleAbyssDetail(AbyssSite site, int x, int z, AbyssColumn column) {
            if (column == null) {
                return new AbyssDetailSample(this.minY + 1, this.minY + 1, this.minY + 1, false, false, false, false, false, false, false, false, false, false, 0.0D, 0.0D,
                        0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            if (site == null) {
                // Reaches the static method with a null site, which returns the empty detail.
                return AncientTerrainDamage.sampleAbyssDetail(site, x, z, this.minY, column);
            }
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.sampleAbyssDetail(site, x, z, this.minY, column);
            }
            int index = this.index(x, z);
            if (this.abyssDetailKnown[index] && site.equals(this.abyssDetailSites[index]) && column.equals(this.abyssDetailColumns[index])) {
                return this.abyssDetails[index];
            }
            BranchSurfaceField branchSurface = null;
            // The branch surface cached by abyssColumn is reused only if it was computed for this
            // same site and an equal column; otherwise null makes the static method resample it.
            if (this.abyssColumnKnown[index] && site.equals(this.abyssColumnSites[index]) && column.equals(this.abyssColumns[index])) {
                branchSurface = this.abyssBranchSurfaces[index];
            }
            AbyssDetailSample detail = AncientTerrainDamage.sampleAbyssDetail(site, x, z, this.minY, column, branchSurface);
            this.abyssDetailKnown[index] = true;
            this.abyssDetailSites[index] = site;
            this.abyssDetailColumns[index] = column;
            this.abyssDetails[index] = detail;
            return detail;
        }

        /**
         * In-chunk columns sample straight from this chunk's candidate list, giving the same
         * result as the global chunk sample cache. Out-of-chunk columns use that cache.
         */
        public MegaFissureSample sampleMegaFissure(int x, int z) {
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.sampleMegaFissure(this.seed, this.biomeSource, this.sampler, x, z);
            }
            int index = this.index(x, z);
            if (this.megaFissureKnown[index]) {
                return this.megaFissureSamples[index];
            }
            List<MegaFissureSpec> candidates = this.megaFissureCandidates();
            // With no candidates, the shared inactive sample is stored, so later calls return it
            // at once.
            MegaFissureSample sample = candidates.isEmpty() ? INACTIVE_MEGA_FISSURE_SAMPLE : AncientTerrainDamage.sampleMegaFissureFromCandidates(candidates, x, z);
            this.megaFissureKnown[index] = true;
            this.megaFissureSamples[index] = sample;
            return sample;
        }

        /**
         * buffer widens the accepted band past outerWidth; for example, outerWidth 45 with buffer
         * 4 accepts distances up to 49.
         */
        public boolean isMegaFissureRegion(int x, int z, int buffer) {
            if (this.inChunk(x, z) && !this.mayContainMegaFissure()) {
                return false;
            }
            MegaFissureSample sample = this.sampleMegaFissure(x, z);
            return sample.active() && sample.distance() <= sample.outerWidth() + buffer;
        }

        /**
         * In-chunk heights come from the global per-chunk holder, which also asks the generator.
         * Out-of-chunk columns call the generator every time.
         */
        public int sampleSurfaceY(int x, int z) {
            if (!this.inChunk(x, z)) {
                return this.singleWorldSurfaceHeight(x, z);
            }
            int index = this.index(x, z);
            if (!this.surfaceYKnown[index]) {
                this.surfaceY[index] = AncientTerrainDamage.sampleSurfaceY(this.level, x, z);
                this.surfaceYKnown[index] = true;
            }
            return this.surfaceY[index];
        }

        /**
         * Unlike sampleSurfaceY, in-chunk columns read the level's WORLD_SURFACE_WG heightmap,
         * which reflects blocks already generated. Out-of-chunk columns fall back to the
         * generator's predicted height.
         */
        public int surfaceHeight(int x, int z) {
            if (!this.inChunk(x, z)) {
                return this.singleWorldSurfaceHeight(x, z);
            }
            int index = this.index(x, z);
            if (!this.worldSurfaceYKnown[index]) {
                this.worldSurfaceY[index] = this.level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                this.worldSurfaceYKnown[index] = true;
            }
            return this.worldSurfaceY[index];
        }

        /**
         * In-chunk columns count as wet when the heightmap top is at or below minY + 1, or when
         * fluid sits at y - 1 or y. Out-of-chunk columns use the loaded-chunk or biome estimate
         * from isSurfaceWetAtHeight.
         */
        public boolean isSurfaceWet(int x, int z) {
            if (!this.inChunk(x, z)) {
                int y = this.singleWorldSurfaceHeight(x, z);
                Holder<Biome> biome = this.surfaceBiomeAtHeight(x, z, y);
                return this.isSurfaceWetAtHeight(x, z, y, biome);
            }
            int index = this.index(x, z);
            if (!this.surfaceWetKnown[index]) {
                int y = this.surfaceHeight(x, z);
                // A column whose heightmap top is at or below minY + 1 has no surface at all and
                // is treated as wet.
                boolean wet = y <= this.minY + 1;
                if (!wet) {
                    BlockPos.MutableBlockPos pos = this.scratchPos.set(x, y - 1, z);
                    wet = !this.level.getFluidState(pos).isEmpty();
                    if (!wet) {
                        pos.move(0, 1, 0);
                        wet = !this.level.getFluidState(pos).isEmpty();
                    }
                }
                this.surfaceWet[index] = wet;
                this.surfaceWetKnown[index] = true;
            }
            return this.surfaceWet[index];
        }

        /**
         * In-chunk columns use the cached heightmap-based biome and wetness. Other columns compute
         * height and biome once and pass them to both checks.
         */
        public boolean isOceanOrSurfaceWet(int x, int z) {
            if (this.inChunk(x, z)) {
                return AncientTerrainDamage.isOceanBiome(this.surfaceBiome(x, z)) || this.isSurfaceWet(x, z);
            }
            int y = this.singleWorldSurfaceHeight(x, z);
            Holder<Biome> biome = this.surfaceBiomeAtHeight(x, z, y);
            return AncientTerrainDamage.isOceanBiome(biome) || this.isSurfaceWetAtHeight(x, z, y, biome);
        }

        /**
         * Reads the biome at SEA_LEVEL through the 64-slot memo, regardless of the actual surface
         * height.
         */
        public boolean isOceanBiomeAtSeaLevel(int x, int z) {
            return AncientTerrainDamage.isOceanBiome(this.biomeAtSeaLevel(x, z));
        }

        public boolean isCraterBiomeAtSeaLevel(int x, int z) {
            return AncientTerrainDamage.isCraterBiome(this.biomeAtSeaLevel(x, z));
        }

        /**
         * In-chunk columns take the biome one block below the level heightmap top. The static
         * surfaceBiome uses the generator's base height instead, so the two can differ where
         * blocks have changed.
         */
        public Holder<Biome> surfaceBiome(int x, int z) {
            if (!this.inChunk(x, z)) {
                return this.surfaceBiomeAtHeight(x, z, this.singleWorldSurfaceHeight(x, z));
            }
            int index = this.index(x, z);
            if (!this.surfaceBiomeKnown[index]) {
                this.surfaceBiomes[index] = this.surfaceBiomeAtHeight(x, z, this.surfaceHeight(x, z));
                this.surfaceBiomeKnown[index] = true;
            }
            return (Holder<Biome>) this.surfaceBiomes[index];
        }

        /**
         * The unchecked cast is sound because createBiomeSummary only stores Holder<Biome> values.
         */
        private boolean biomeSummaryContains(Predicate<Holder<Biome>> predicate) {
            for (Object biome : this.biomeSummary()) {
                if (predicate.test((Holder<Biome>) biome)) {
                    return true;
                }
            }
            return false;
        }

        private Object[] biomeSummary() {
            if (this.biomeSummary == null) {
                this.biomeSummary = this.createBiomeSummary();
            }
            return this.biomeSummary;
        }

        /**
         * quartBaseX is baseX >> 2. For example, baseX 32 gives quarts 8 to 11, covering blocks 32
         * to 47, so the 4 x 4 loop touches every quart column of the chunk at quart Y 15.
         */
        private Object[] createBiomeSummary() {
            Object[] biomes = new Object[16];
            int quartBaseX = QuartPos.fromBlock(this.baseX);
            int quartBaseZ = QuartPos.fromBlock(this.baseZ);
            int quartY = QuartPos.fromBlock(SEA_LEVEL);
            int index = 0;
            for (int dz = 0; dz < 4; dz++) {
                for (int dx = 0; dx < 4; dx++) {
                    biomes[index++] = this.biomeAtQuart(quartBaseX + dx, quartY, quartBaseZ + dz);
                }
            }
            return biomes;
        }

        /**
         * Not cached; every out-of-chunk query recomputes the generator height.
         */
        private int singleWorldSurfaceHeight(int x, int z) {
            ServerLevel serverLevel = this.level.getLevel();
            return serverLevel.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, this.level,
                    serverLevel.getChunkSource().randomState());
        }

        /**
         * Same rule as TerrainChunkBaseSamples: one block below the top, but not below minY + 1.
         */
        private Holder<Biome> surfaceBiomeAtHeight(int x, int z, int topY) {
            int biomeY = Math.max(this.minY + 1, topY - 1);
            return this.biomeAtQuart(QuartPos.fromBlock(x), QuartPos.fromBlock(biomeY), QuartPos.fromBlock(z));
        }

        private Holder<Biome> biomeAtSeaLevel(int x, int z) {
            return this.biomeAtQuart(QuartPos.fromBlock(x), QuartPos.fromBlock(SEA_LEVEL), QuartPos.fromBlock(z));
        }

        /**
         * A slot hit needs the stored packed key to match exactly, so a collision causes a
         * recompute, not a wrong biome.
         */
        private Holder<Biome> biomeAtQuart(int quartX, int quartY, int quartZ) {
            long cacheKey = biomeLookupCacheKey(quartX, quartY, quartZ);
            int slot = biomeLookupCacheSlot(cacheKey);
            if (this.biomeLookupKnown[slot] && this.biomeLookupKeys[slot] == cacheKey) {
                return (Holder<Biome>) this.biomeLookupValues[slot];
            }
            Holder<Biome> biome = this.biomeSource.getNoiseBiome(quartX, quartY, quartZ, this.sampler);
            this.biomeLookupKeys[slot] = cacheKey;
            this.biomeLookupValues[slot] = biome;
            this.biomeLookupKnown[slot] = true;
            return biome;
        }

        // Mixes the packed key so nearby positions spread over the cache slots
        private static int biomeLookupCacheSlot(long key) {
            long mixed = key;
            mixed ^= (mixed >>> 33);
            mixed *= -49064778989728563L;
            mixed ^= (mixed >>> 33);
            mixed *= -4265267296055464877L;
            mixed ^= (mixed >>> 33);
            // Masking with 63 keeps the low six bits. This picks a valid slot only because
            // BIOME_LOOKUP_CACHE_SIZE is a power of two.
            return (int) mixed & (BIOME_LOOKUP_CACHE_SIZE - 1);
        }

        /**
         * X fills bits 38 to 63, Z fills bits 12 to 37 and Y fills bits 0 to 11, each masked so
         * negative values stay in their own field. For example, quart (1, 15, 2) packs to (1 <<
         * 38) | (2 << 12) | 15.
         */
        private static long biomeLookupCacheKey(int quartX, int quartY, int quartZ) {
            return (((long) quartX & 0x3FFFFFFL) << 38)
                    | (((long) quartZ & 0x3FFFFFFL) << 12)
                    | ((long) quartY & 0xFFFL);
        }

        /**
         * Used for columns outside the context's chunk, where the level may not hold blocks yet.
         */
        private boolean isSurfaceWetAtHeight(int x, int z, int y, Holder<Biome> biome) {
            if (y <= this.minY + 1) {
                return true;
            }
            ServerLevel serverLevel = this.level.getLevel();
            // getChunkNow returns a chunk only if it is already loaded and never requests one.
            // When no chunk is returned, wetness is estimated as being at or below SEA_LEVEL in a
            // non-land biome.
            if (serverLevel.getChunkSource().getChunkNow(x >> 4, z >> 4) != null) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y - 1, z);
                if (!this.level.getFluidState(pos).isEmpty()) {
                    return true;
                }
                pos.move(0, 1, 0);
                return !this.level.getFluidState(pos).isEmpty();
            }
            return y <= SEA_LEVEL && !AncientTerrainDamage.isLandBiome(biome);
        }

        /**
         * Public view of inChunk, so callers can tell which columns are cached here.
         */
        public boolean containsColumn(int x, int z) {
            return this.inChunk(x, z);
        }

        /**
         * Inclusive bounds: baseX through baseX + 15.
         */
        private boolean inChunk(int x, int z) {
            return x >= this.baseX && x <= this.baseX + 15 && z >= this.baseZ && z <= this.baseZ + 15;
        }

        /**
         * Only valid after inChunk returned true; otherwise the index falls outside 0 to 255.
         */
        private int index(int x, int z) {
            return ((z - this.baseZ) << 4) | (x - this.baseX);
        }
    }

    public static boolean isOceanBiome(Holder<Biome> biome) {
        return biome.is(OCEAN_BIOMES);
    }

    /**
     * Uncached; every call asks the biome source for the noise biome at SEA_LEVEL.
     */
    public static Holder<Biome> biomeAtSeaLevel(ServerLevelAccessor level, int x, int z) {
        ServerLevel serverLevel = level.getLevel();
        return serverLevel.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(SEA_LEVEL),
                QuartPos.fromBlock(z),
                serverLevel.getChunkSource().randomState().sampler()
        );
    }

    public static boolean isCraterBiomeAtSeaLevel(ServerLevelAccessor level, int x, int z) {
        return isCraterBiome(biomeAtSeaLevel(level, x, z));
    }

    /**
     * A negative clearance is clamped to 0. Only the two zones nearest the path reject the probe,
     * so SAFE_RIM and OUTSIDE both pass.
     */
    public static boolean isCraterPlacementProbeValid(ServerLevelAccessor level, int x, int z, int fissureClearance) {
        if (!isCraterBiomeAtSeaLevel(level, x, z)) {
            return false;
        }
        MegaFissureZone zone = classifyMegaFissureZone(sampleMegaFissure(level, x, z), Math.max(0, fissureClearance));
        return zone != MegaFissureZone.INNER_TRENCH && zone != MegaFissureZone.CLIFF_FACE;
    }

    /**
     * Uses the global per-chunk holder, so the biome comes from one block below the generator's
     * base height.
     */
    public static boolean isSurfaceOceanBiome(ServerLevelAccessor level, int x, int z) {
        return isOceanBiome(surfaceBiome(level, x, z));
    }

    public static boolean isLandBiome(Holder<Biome> biome) {
        return biome.is(LAND_BIOMES);
    }

    public static boolean isAshenCalderaBiome(Holder<Biome> biome) {
        return biome.is(ASHEN_CALDERA_BIOME);
    }

    /**
     * Tag membership minus the caldera key, so a caldera listed in the tag still returns false.
     */
    public static boolean isNonCalderaAncientBiome(Holder<Biome> biome) {
        return biome.is(NON_CALDERA_ANCIENT_BIOMES) && !isAshenCalderaBiome(biome);
    }

    /**
     * Craters go on land biomes except the caldera.
     */
    public static boolean isCraterBiome(Holder<Biome> biome) {
        return isLandBiome(biome) && !isAshenCalderaBiome(biome);
    }

    public static boolean isGloomBiome(Holder<Biome> biome) {
        return biome.is(GLOOM_BIOMES);
    }

    public static boolean isFrozenBiome(Holder<Biome> biome) {
        return biome.is(FROZEN_BIOMES);
    }

    public static boolean isPetrifiedBiome(Holder<Biome> biome) {
        return biome.is(PETRIFIED_BIOMES);
    }

    public static boolean isPrimordialBiome(Holder<Biome> biome) {
        return biome.is(PRIMORDIAL_BIOMES);
    }

    public static boolean isFaultBiome(Holder<Biome> biome) {
        return biome.is(FAULT_BIOMES);
    }

    /**
     * The caldera is excluded first. After that, membership in any of the three tags makes a biome
     * carvable.
     */
    public static boolean isMegaFissureCarvableBiome(Holder<Biome> biome) {
        return !isAshenCalderaBiome(biome)
            && (biome.is(MEGA_FISSURE_BIOMES) || isFaultBiome(biome) || isOceanBiome(biome));
    }

    public static boolean isPrimordialGround(BlockState state) {
        return state.is(PRIMORDIAL_GROUND_BLOCKS);
    }

    /**
     * Alias of isFrozenBiome, used by the fissure block pickers.
     */
    public static boolean isFrozenClimateBiome(Holder<Biome> biome) {
        return isFrozenBiome(biome);
    }

    public static boolean isWetForestBiome(Holder<Biome> biome) {
        return isPrimordialBiome(biome);
    }

    /**
     * Public wrapper; the raw variant is also what createSurfaceFieldChunk stores per column.
     */
    public static double warField(int x, int z) {
        return warFieldRaw(x, z);
    }

    /**
     * Blends three octave stacks at scales 140, 58 and 19 with weights 0.50, 0.35 and 0.15, which
     * sum to 1. Each stack lies in (-1, 1], so the clamp only guards against rounding.
     */
    private static double warFieldRaw(int x, int z) {
        double broad = smoothFractal(x / 140.0, z / 140.0, 101L, 3);
        double mid = smoothFractal(x / 58.0, z / 58.0, 211L, 3);
        double fine = smoothFractal(x / 19.0, z / 19.0, 307L, 2);
        return Mth.clamp(broad * 0.50 + mid * 0.35 + fine * 0.15, -1.0, 1.0);
    }

    /**
     * Two octaves at scale 28. Crater, scar, surface and ridge pickers read it as small-scale
     * unevenness.
     */
    public static double roughness(int x, int z) {
        return smoothFractal(x / 28.0, z / 28.0, 409L, 2);
    }

    public static double scorch(int x, int z) {
        return scorchRaw(x, z);
    }

    /**
     * Not clamped: the weights 0.7 and 0.3 sum to 1, so the result already stays within (-1, 1].
     */
    private static double scorchRaw(int x, int z) {
        return smoothFractal(x / 23.0, z / 23.0, 503L, 2) * 0.7
            + smoothFractal(x / 9.0, z / 9.0, 601L, 1) * 0.3;
    }

    public static double wetness(int x, int z) {
        return wetnessRaw(x, z);
    }

    /**
     * Broad scale 170 weighted 0.68 plus finer scale 48 weighted 0.32, clamped to [-1, 1].
     */
    private static double wetnessRaw(int x, int z) {
        double broad = smoothFractal(x / 170.0, z / 170.0, 5519L, 3);
        double fine = smoothFractal(x / 48.0, z / 48.0, 5563L, 2);
        return Mth.clamp(broad * 0.68 + fine * 0.32, -1.0, 1.0);
    }

    /**
     * The returned arrays are shared with the cache, so writing to them changes every later read
     * for that chunk.
     */
    public static SurfaceFieldChunkSamples surfaceFieldChunkSamples(int baseX, int baseZ) {
        return surfaceFieldChunk(baseX & ~15, baseZ & ~15);
    }

    private static SurfaceFieldChunkSamples surfaceFieldChunk(int baseX, int baseZ) {
        // The chunk coordinates go through cellCacheKey with a fixed salt, so the key also changes
        // whenever the seed mix changes.
        long key = cellCacheKey(baseX >> 4, baseZ >> 4, 72931L);
        SurfaceFieldChunkSamples cached = SURFACE_FIELD_CHUNK_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        // Trimming happens before the new entry is built, so a full map can briefly exceed its
        // limit by the entries inserted between trims.
        maybeTrimCache(SURFACE_FIELD_CHUNK_CACHE, SURFACE_FIELD_CHUNK_CACHE_LIMIT);
        SurfaceFieldChunkSamples created = createSurfaceFieldChunk(baseX, baseZ);
        // Another thread may have stored samples for this chunk in the meantime.
        SurfaceFieldChunkSamples raced = SURFACE_FIELD_CHUNK_CACHE.putIfAbsent(key, created);
        return raced != null ? raced : created;
    }

    /**
     * The fill is z outer and x inner, matching the (z & 15) << 4 | (x & 15) index that the
     * accessors read.
     */
    private static SurfaceFieldChunkSamples createSurfaceFieldChunk(int baseX, int baseZ) {
        double[] war = new double[256];
        double[] scorch = new double[256];
        double[] wetness = new double[256];
        for (int dz = 0; dz < 16; dz++) {
            int z = baseZ + dz;
            int row = dz << 4;
            for (int dx = 0; dx < 16; dx++) {
                int x = baseX + dx;
                int index = row | dx;
                war[index] = warFieldRaw(x, z);
                scorch[index] = scorchRaw(x, z);
                wetness[index] = wetnessRaw(x, z);
            }
        }
        return new SurfaceFieldChunkSamples(war, scorch, wetness);
    }

    /**
     * Broad scale 168 plus a finer stack at 54, weighted 0.72 and 0.28. Petrified pickers and the
     * mega fissure floor read it.
     */
    public static double petrifiedField(int x, int z) {
        double broad = smoothFractal(x / 168.0, z / 168.0, 6121L, 3);
        double wind = smoothFractal(x / 54.0, z / 54.0, 6173L, 2);
        return Mth.clamp(broad * 0.72 + wind * 0.28, -1.0, 1.0);
    }

    /**
     * Same pattern at scales 182 and 68. Frozen pickers use values above about 0.3 to 0.46 to
     * switch to ice-heavy blocks.
     */
    public static double blizzardField(int x, int z) {
        double broad = smoothFractal(x / 182.0, z / 182.0, 6269L, 3);
        double stream = smoothFractal(x / 68.0, z / 68.0, 6323L, 2);
        return Mth.clamp(broad * 0.66 + stream * 0.34, -1.0, 1.0);
    }

    /**
     * Same pattern at scales 156 and 47. Sculk pockets and gloom fissure floors need it above 0.42
     * to 0.44.
     */
    public static double gloomField(int x, int z) {
        double broad = smoothFractal(x / 156.0, z / 156.0, 6427L, 3);
        double ash = smoothFractal(x / 47.0, z / 47.0, 6491L, 2);
        return Mth.clamp(broad * 0.70 + ash * 0.30, -1.0, 1.0);
    }

    /**
     * Either the war field is high enough, or the 16-block cell's hash passes. The hash gives
     * about 42% of cells a crater zone regardless of war.
     */
    public static boolean isCraterZone(int x, int z) {
        return warField(x, z) > -0.08
            || hash01(x >> 4, z >> 4, 1201L) > 0.58;
    }

    /**
     * Needs war above 0.40 and a pass of the 32-block cell hash.
     */
    public static boolean isHeavyWarZone(int x, int z) {
        return warField(x, z) > 0.40
            && hash01(x >> 5, z >> 5, 1607L) > 0.34;
    }

    /**
     * For example, war 0.5 in a heavy zone gives 0.24 + 0.15 + 0.10 = 0.49, compared with the
     * 16-block cell hash.
     */
    public static boolean shouldSpawnLocalCrater(int x, int z) {
        double war = warField(x, z);
        double chance = 0.24 + Math.max(0.0, war) * 0.30;
        if (isHeavyWarZone(x, z)) {
            chance += 0.10;
        }
        return hash01(x >> 4, z >> 4, 1901L) < chance;
    }

    /**
     * For example, war 0.5 and roughness 0.25 give 0.10 + 0.08 + 0.02 = 0.20.
     */
    public static boolean shouldSpawnScar(int x, int z) {
        double war = warField(x, z);
        double rough = roughness(x, z);
        double chance = 0.10 + Math.max(0.0, war) * 0.16 + Math.max(0.0, rough) * 0.08;
        return hash01(x >> 4, z >> 4, 2203L) < chance;
    }

    /**
     * Uses 64-block cells. About 6.2% of cells with war above 0.24 pass.
     */
    public static boolean shouldSpawnImpactBasin(int x, int z) {
        return warField(x, z) > 0.24
            && hash01(x >> 6, z >> 6, 2909L) < 0.062;
    }

    /**
     * Base chance 0.14, plus up to 0.10 from positive war, against the 16-block cell hash.
     */
    public static boolean shouldSpawnRuin(int x, int z) {
        double chance = 0.14 + Math.max(0.0, warField(x, z)) * 0.10;
        return hash01(x >> 4, z >> 4, 7027L) < chance;
    }

    /**
     * The ruin roll at the center and the cell's own coin flip must both pass.
     */
    public static boolean shouldSpawnMacroRuin(int cellX, int cellZ, int centerX, int centerZ) {
        return shouldSpawnRuin(centerX, centerZ)
            && hash01(cellX, cellZ, 7151L) <= 0.50;
    }

    /**
     * Scans 5 x 5 cells of 128 blocks around the point. Each cell center that passes the crater
     * rolls gets a rotated, stretched ellipse, and the point counts if it falls within radius +
     * buffer of any of them.
     */
    public static boolean isNearMacroCraterCore(int x, int z, int buffer) {
        int spacing = 128;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 2; gx <= cellX + 2; gx++) {
            for (int gz = cellZ - 2; gz <= cellZ + 2; gz++) {
                // The center X uses (gx, gz) and the center Z uses (gz, gx) with another salt.
                // macroCellAnchor takes its cell origin from the first argument, so each axis is
                // anchored to its own cell index.
                int centerX = macroCellAnchor(gx, gz, spacing, 1919L, 0.72);
                int centerZ = macroCellAnchor(gz, gx, spacing, 1949L, 0.72);
                if (!isCraterZone(centerX, centerZ) || !shouldSpawnLocalCrater(centerX, centerZ)) {
                    continue;
                }

                boolean heavyWar = isHeavyWarZone(centerX, centerZ);
                // Outside heavy war zones only about 26% of the passing centers survive.
                if (!heavyWar && hash01(gx, gz, 1961L) > 0.26) {
                    continue;
                }

                // Colossal craters need heavy war and a 14% roll. Giant craters need heavy war or
                // a 32% roll, and then a 42% roll.
                boolean colossal = heavyWar && hash01(gx, gz, 1973L) < 0.14;
                boolean giant = !colossal
                    && (heavyWar || hash01(gx, gz, 1981L) > 0.68)
                    && hash01(gx, gz, 1987L) < 0.42;
                // Radii run 52 to 88 for colossal, 30 to 52 for giant and 14 to 24 otherwise, each
                // reached at the top only when the hash is exactly 1.
                int radius = colossal
                    ? 52 + Mth.floor(hash01(gx, gz, 2011L) * 36.0)
                    : giant
                        ? 30 + Mth.floor(hash01(gx, gz, 2027L) * 22.0)
                        : 14 + Mth.floor(hash01(gx, gz, 2053L) * 10.0);
                double rotation = hash01(gx, gz, 2221L) * Math.PI * 2.0;
                // Larger classes get a wider stretch range, so colossal craters vary from 0.74 to
                // 1.16 per axis while small ones stay within 0.88 to 1.08.
                double stretchX = colossal ? 0.74 + hash01(gx, gz, 2243L) * 0.42
                    : giant ? 0.80 + hash01(gx, gz, 2267L) * 0.32
                        : 0.88 + hash01(gx, gz, 2293L) * 0.20;
                double stretchZ = colossal ? 0.74 + hash01(gx, gz, 2311L) * 0.42
                    : giant ? 0.80 + hash01(gx, gz, 2339L) * 0.32
                        : 0.88 + hash01(gx, gz, 2357L) * 0.20;
                if (pointInEllipse(x, z, centerX, centerZ, rotation, stretchX, stretchZ, radius + buffer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scar centers sit on 224-block cells and need war of at least 0.18 at the center. Each scar
     * is a straight segment 52 to 130 long and 4 to 9 wide, with a random angle.
     */
    public static boolean isNearMacroScarCenter(int x, int z, int buffer) {
        int spacing = 224;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 2207L, 0.66);
                int centerZ = macroCellAnchor(gz, gx, spacing, 2239L, 0.66);
                double war = warField(centerX, centerZ);
                if (war < 0.18 || !shouldSpawnScar(centerX, centerZ)) {
                    continue;
                }
                double angle = hash01(gx, gz, 2273L) * Math.PI * 2.0;
                int length = 52 + Mth.floor(hash01(gx, gz, 2297L) * 78.0);
                int width = 4 + Mth.floor(hash01(gx, gz, 2333L) * 5.0);
                // distanceToSegment returns null for segments shorter than one block, and the null
                // check below skips them.
                PathHit hit = distanceToSegment(x, z, centerX, centerZ, Math.cos(angle), Math.sin(angle), length);
                // Only the middle 90% of the segment (t from 0.05 to 0.95) counts, so the scar's
                // ends are not included.
                if (hit != null && hit.t() >= 0.05 && hit.t() <= 0.95 && hit.distance() <= width + buffer) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scorch cores sit on 256-block cells, each an ellipse of radius 12 to 29 with a stretch of
     * 0.84 to 1.26 per axis.
     */
    public static boolean isNearMacroScorchCore(int x, int z, int buffer) {
        int spacing = 256;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 9103L, 0.58);
                int centerZ = macroCellAnchor(gz, gx, spacing, 9157L, 0.58);
                double war = warField(centerX, centerZ);
                double scorch = scorch(centerX, centerZ);
                // A cell is skipped when both war and scorch are below 0.18, or when its hash
                // exceeds 0.34 plus up to 0.26 from positive scorch.
                if ((war < 0.18 && scorch < 0.18) || hash01(gx, gz, 9209L) > 0.34 + Math.max(0.0, scorch) * 0.26) {
                    continue;
                }
                int radius = 12 + Mth.floor(hash01(gx, gz, 9257L) * 17.0);
                double rotation = hash01(gx, gz, 9349L) * Math.PI * 2.0;
                double stretchX = 0.84 + hash01(gx, gz, 9403L) * 0.42;
                double stretchZ = 0.84 + hash01(gx, gz, 9431L) * 0.42;
                if (pointInEllipse(x, z, centerX, centerZ, rotation, stretchX, stretchZ, radius + buffer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Basin cells are 1152 blocks. A basin of radius 72 to 118 counts out to radius + 16 + buffer,
     * compared as squared integer distances.
     */
    public static boolean isNearMacroImpactBasinCore(int x, int z, int buffer) {
        int spacing = 1152;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 2917L, 0.46);
                int centerZ = macroCellAnchor(gz, gx, spacing, 2953L, 0.46);
                if (!shouldSpawnImpactBasin(centerX, centerZ)) {
                    continue;
                }
                int radius = 72 + Mth.floor(hash01(gx, gz, 3001L) * 46.0);
                double allowed = radius + 16.0 + buffer;
                long dx = (long) x - centerX;
                long dz = (long) z - centerZ;
                // allowed squared is truncated toward zero by the long cast; for example, allowed
                // 100.5 gives 10100.25, which becomes 10100.
                if (dx * dx + dz * dz <= (long) (allowed * allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ruin cells are 320 blocks. A ruin of radius 12 to 24 counts out to radius + 8 + buffer.
     */
    public static boolean isNearMacroRuinCenter(int x, int z, int buffer) {
        int spacing = 320;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 7039L, 0.60);
                int centerZ = macroCellAnchor(gz, gx, spacing, 7103L, 0.60);
                if (!shouldSpawnMacroRuin(gx, gz, centerX, centerZ)) {
                    continue;
                }
                int radius = 12 + Mth.floor(hash01(gx, gz, 7193L) * 12.0);
                double allowed = radius + 8.0 + buffer;
                long dx = (long) x - centerX;
                long dz = (long) z - centerZ;
                if (dx * dx + dz * dz <= (long) (allowed * allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a cell's raw fissure from hashes only: a random heading, a center jittered inside the
     * cell, endpoints half a length either side with sideways offsets, and a control point pushed
     * along the normal. Biome, volcano and abyss checks come later in
     * validateMegaFissureCandidate.
     */
    public static MegaFissureSpec megaFissureForCell(int cellX, int cellZ) {
        // 只有约 40% 的区块格会生成超级裂隙
        if (hash01(cellX, cellZ, 48011L) > MEGA_FISSURE_ACTIVATION_CHANCE) {
            return null;
        }

        // The heading is uniform over a full turn. The direction (dirX, dirZ) is a unit vector, so
        // lengths below are in blocks.
        double angle = hash01(cellX, cellZ, 48041L) * Math.PI * 2.0D;
        double dirX = Math.cos(angle);
        double dirZ = Math.sin(angle);
        // The normal is the direction rotated 90 degrees counterclockwise; every sideways offset
        // below is measured along it.
        double normalX = -dirZ;
        double normalZ = dirX;
        // For example, a hash of 0.5 gives 720 + 200 = 920 blocks.
        int length = MEGA_FISSURE_MIN_LENGTH + Mth.floor(hash01(cellX, cellZ, 48071L) * 401.0D);
        double centerX = macroCellAnchor(cellX, cellZ, MEGA_FISSURE_SPACING, 48109L, 0.58D);
        double centerZ = macroCellAnchor(cellZ, cellX, MEGA_FISSURE_SPACING, 48137L, 0.58D);
        double halfLength = length * 0.5D;
        // Offsets as fractions of length: start ±18%, end ±21%, control sideways ±46% and along
        // the heading ±22%. With length 900, the start shifts up to ±162 blocks.
        double startOffset = (hash01(cellX, cellZ, 48179L) - 0.5D) * (length * 0.36D);
        double endOffset = (hash01(cellX, cellZ, 48211L) - 0.5D) * (length * 0.42D);
        double curveOffset = (hash01(cellX, cellZ, 48239L) - 0.5D) * (length * 0.92D);
        double curveBias = (hash01(cellX, cellZ, 48271L) - 0.5D) * (length * 0.44D);

        // The endpoints sit half a length before and after the center along the heading, each
        // pushed sideways by its own offset, so the chord is not always parallel to dirX, dirZ.
        double startX = centerX - dirX * halfLength + normalX * startOffset;
        double startZ = centerZ - dirZ * halfLength + normalZ * startOffset;
        double endX = centerX + dirX * halfLength + normalX * endOffset;
        double endZ = centerZ + dirZ * halfLength + normalZ * endOffset;
        // The control point starts at the center, so a zero curveOffset with a zero bias leaves
        // the curve close to a straight line between the endpoints.
        double controlX = centerX + normalX * curveOffset + dirX * curveBias;
        double controlZ = centerZ + normalZ * curveOffset + dirZ * curveBias;

        // halfWidth 22 to 38, maxHalfWidth 8 to 16 more, shoulder 4 to 8, depth 34 to 58. Each
        // bound is exceeded by one only at a hash of exactly 1.
        int halfWidth = MEGA_FISSURE_MIN_HALF_WIDTH + Mth.floor(hash01(cellX, cellZ, 48317L) * 17.0D);
        int maxHalfWidth = halfWidth + 8 + Mth.floor(hash01(cellX, cellZ, 48349L) * 9.0D);
        int shoulderWidth = 4 + Mth.floor(hash01(cellX, cellZ, 48383L) * 5.0D);
        int depth = MEGA_FISSURE_MIN_DEPTH + Mth.floor(hash01(cellX, cellZ, 48419L) * 25.0D);

        // About 28% of active cells carry a branch.
        boolean hasBranch = hash01(cellX, cellZ, 48443L) < 0.28D;
        // Defaults copy the main curve with zero sizes, which is what the record holds when there
        // is no branch.
        double branchStartX = startX;
        double branchStartZ = startZ;
        double branchControlX = controlX;
        double branchControlZ = controlZ;
        double branchEndX = endX;
        double branchEndZ = endZ;
        int branchLength = 0;
        int branchHalfWidth = 0;
        int branchMaxHalfWidth = 0;
        int branchDepth = 0;
        if (hasBranch) {
            // The branch leaves the main curve between t 0.24 and 0.72, so it never starts at
            // either end.
            double branchT = 0.24D + hash01(cellX, cellZ, 48479L) * 0.48D;
            branchStartX = quadraticPoint(startX, controlX, endX, branchT);
            branchStartZ = quadraticPoint(startZ, controlZ, endZ, branchT);

            double tangentX = quadraticTangent(startX, controlX, endX, branchT);
            double tangentZ = quadraticTangent(startZ, controlZ, endZ, branchT);
            // The floor of 0.0001 keeps the division finite if the tangent happens to be zero.
            double tangentLength = Math.max(0.0001D, Math.sqrt(tangentX * tangentX + tangentZ * tangentZ));
            tangentX /= tangentLength;
            tangentZ /= tangentLength;
            double branchNormalX = -tangentZ;
            double branchNormalZ = tangentX;

            // A coin flip chooses which side of the main curve the branch leaves on.
            double side = hash01(cellX, cellZ, 48509L) > 0.5D ? 1.0D : -1.0D;
            // The raw mix is 0.36 along the tangent and 0.93 across it, normalized to unit length.
            // The branch therefore leaves at roughly 69 degrees from the main curve.
            double branchDirX = tangentX * 0.36D + branchNormalX * side * 0.93D;
            double branchDirZ = tangentZ * 0.36D + branchNormalZ * side * 0.93D;
            double branchDirLength = Math.max(0.0001D, Math.sqrt(branchDirX * branchDirX + branchDirZ * branchDirZ));
            branchDirX /= branchDirLength;
            branchDirZ /= branchDirLength;

            // At least 168 blocks; otherwise 40% to 62% of the main length. A main length of 800
            // gives 320 to 496.
            branchLength = Math.max(168, Mth.floor(length * (0.40D + hash01(cellX, cellZ, 48541L) * 0.22D)));
            double branchCurve = (hash01(cellX, cellZ, 48569L) - 0.5D) * (branchLength * 0.44D);
            branchEndX = branchStartX + branchDirX * branchLength;
            branchEndZ = branchStartZ + branchDirZ * branchLength;
            branchControlX = branchStartX + branchDirX * branchLength * 0.46D + branchNormalX * side * branchCurve;
            branchControlZ = branchStartZ + branchDirZ * branchLength * 0.46D + branchNormalZ * side * branchCurve;
            // The branch half width sits 1 to 5 below the main one with a floor of 8. The branch
            // depth is within a few blocks of the main depth, with a floor of 18.
            branchHalfWidth = Math.max(8, halfWidth - 5 + Mth.floor(hash01(cellX, cellZ, 48601L) * 5.0D));
            branchMaxHalfWidth = branchHalfWidth + 5 + Mth.floor(hash01(cellX, cellZ, 48631L) * 6.0D);
            branchDepth = Math.max(18, depth - 4 + Mth.floor(hash01(cellX, cellZ, 48659L) * 6.0D));
        }

        return new MegaFissureSpec(cellX, cellZ, startX, startZ, controlX, controlZ, endX, endZ, length,
                halfWidth, maxHalfWidth, shoulderWidth, depth,
                hasBranch, branchStartX, branchStartZ, branchControlX, branchControlZ, branchEndX, branchEndZ,
                branchLength, branchHalfWidth, branchMaxHalfWidth, branchDepth);
    }

    /**
     * Main reach is half the length plus the widths and a 32-block margin. For example, length
     * 900, maxHalfWidth 40 and shoulder 6 give 450 + 40 + 6 + 32 = 528. With a branch, its full
     * length replaces the half length if larger.
     */
    public static int megaFissureMaxReach(MegaFissureSpec spec) {
        int mainReach = Mth.ceil(spec.length() * 0.5D) + spec.maxHalfWidth() + spec.shoulderWidth() + 32;
        if (!spec.hasBranch()) {
            return mainReach;
        }

        return Math.max(mainReach, spec.branchLength() + spec.branchMaxHalfWidth() + spec.shoulderWidth() + 32);
    }

    /**
     * Uses the bounding box of the three control points, widened by the reach. A quadratic Bezier
     * lies inside the convex hull of its control points, so this box test never drops a chunk the
     * curve could touch.
     */
    private static boolean chunkIntersectsMegaFissureReach(int baseX, int baseZ, MegaFissureSpec spec) {
        int chunkMaxX = baseX + 15;
        int chunkMaxZ = baseZ + 15;

        // The same reach as MEGA_FISSURE_EDGE_MARGIN bounds in toMegaFissureSample, so every
        // column that can become active lies inside the box.
        int mainReach = spec.maxHalfWidth() + spec.shoulderWidth() + MEGA_FISSURE_EDGE_MARGIN;
        if (chunkIntersectsQuadraticReach(baseX, chunkMaxX, baseZ, chunkMaxZ,
                spec.startX(), spec.startZ(), spec.controlX(), spec.controlZ(), spec.endX(), spec.endZ(),
                mainReach)) {
            return true;
        }

        if (!spec.hasBranch()) {
            return false;
        }

        // The branch uses shoulderWidth - 1 with a floor of 3, the same value sampleMegaFissure
        // passes for branch samples.
        int branchReach = spec.branchMaxHalfWidth() + Math.max(3, spec.shoulderWidth() - 1) + MEGA_FISSURE_EDGE_MARGIN;
        return chunkIntersectsQuadraticReach(baseX, chunkMaxX, baseZ, chunkMaxZ,
                spec.branchStartX(), spec.branchStartZ(), spec.branchControlX(), spec.branchControlZ(),
                spec.branchEndX(), spec.branchEndZ(), branchReach);
    }

    /**
     * Column version of the chunk test; sampleMegaFissure(spec) calls it first to skip the curve
     * distance work.
     */
    private static boolean pointIntersectsMegaFissureReach(MegaFissureSpec spec, int x, int z) {
        int mainReach = spec.maxHalfWidth() + spec.shoulderWidth() + MEGA_FISSURE_EDGE_MARGIN;
        if (pointIntersectsQuadraticReach(x, z, spec.startX(), spec.startZ(), spec.controlX(), spec.controlZ(),
                spec.endX(), spec.endZ(), mainReach)) {
            return true;
        }

        if (!spec.hasBranch()) {
            return false;
        }

        int branchReach = spec.branchMaxHalfWidth() + Math.max(3, spec.shoulderWidth() - 1) + MEGA_FISSURE_EDGE_MARGIN;
        return pointIntersectsQuadraticReach(x, z, spec.branchStartX(), spec.branchStartZ(), spec.branchControlX(),
                spec.branchControlZ(), spec.branchEndX(), spec.branchEndZ(), branchReach);
    }

    /**
     * Touches when the inclusive chunk range and the expanded box overlap on both axes.
     */
    private static boolean chunkIntersectsQuadraticReach(int chunkMinX, int chunkMaxX, int chunkMinZ, int chunkMaxZ,
                                                         double startX, double startZ, double controlX, double controlZ,
                                                         double endX, double endZ, int reach) {
        double minX = Math.min(startX, Math.min(controlX, endX)) - reach;
        double maxX = Math.max(startX, Math.max(controlX, endX)) + reach;
        double minZ = Math.min(startZ, Math.min(controlZ, endZ)) - reach;
        double maxZ = Math.max(startZ, Math.max(controlZ, endZ)) + reach;
        return chunkMaxX >= minX && chunkMinX <= maxX && chunkMaxZ >= minZ && chunkMinZ <= maxZ;
    }

    private static boolean pointIntersectsQuadraticReach(int x, int z, double startX, double startZ, double controlX,
                                                         double controlZ, double endX, double endZ, int reach) {
        double minX = Math.min(startX, Math.min(controlX, endX)) - reach;
        double maxX = Math.max(startX, Math.max(controlX, endX)) + reach;
        double minZ = Math.min(startZ, Math.min(controlZ, endZ)) - reach;
        double maxZ = Math.max(startZ, Math.max(controlZ, endZ)) + reach;
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * Samples the start, the curve midpoint at t = 0.5, and the end at sea level. All three must
     * be carvable and at least two must be non-caldera ancient biomes. If there is a branch, its
     * end must be carvable too.
     */
    public static boolean hasMegaFissureBiomePath(BiomeSource biomeSource, Climate.Sampler sampler, MegaFissureSpec spec) {
        if (spec == null) {
            return false;
        }
        Holder<Biome> startBiome = megaFissureBiomeAt(biomeSource, sampler, spec.startX(), spec.startZ());
        Holder<Biome> midBiome = megaFissureBiomeAt(
                biomeSource,
                sampler,
                quadraticPoint(spec.startX(), spec.controlX(), spec.endX(), 0.5D),
                quadraticPoint(spec.startZ(), spec.controlZ(), spec.endZ(), 0.5D)
        );
        Holder<Biome> endBiome = megaFissureBiomeAt(biomeSource, sampler, spec.endX(), spec.endZ());
        // One non-carvable sample rejects the whole fissure, even if the rest of the curve crosses
        // suitable biomes.
        if (!isMegaFissureCarvableBiome(startBiome) || !isMegaFissureCarvableBiome(midBiome)
                || !isMegaFissureCarvableBiome(endBiome)) {
            return false;
        }

        // Ocean biomes are carvable but may not be in the ancient non-caldera tag, so a fissure
        // with two ocean endpoints can fail here.
        int allowedSamples = (isNonCalderaAncientBiome(startBiome) ? 1 : 0)
                + (isNonCalderaAncientBiome(midBiome) ? 1 : 0)
                + (isNonCalderaAncientBiome(endBiome) ? 1 : 0);
        if (allowedSamples < 2) {
            return false;
        }
        // Only the branch end is checked; the branch start lies on the main curve.
        return !spec.hasBranch()
                || isMegaFissureBiomeAt(biomeSource, sampler, spec.branchEndX(), spec.branchEndZ());
    }

    public static boolean hasMegaFissureBiomePath(ServerLevelAccessor level, MegaFissureSpec spec) {
        ServerLevel serverLevel = level.getLevel();
        return hasMegaFissureBiomePath(
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler(),
                spec
        );
    }

    public static MegaFissureSample sampleMegaFissure(ServerLevelAccessor level, int x, int z) {
        ServerLevel serverLevel = level.getLevel();
        return sampleMegaFissure(
                serverLevel.getSeed(),
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler(),
                x,
                z
        );
    }

    /**
     * Trims, then computes all 256 columns of the chunk on the first request, so the other columns
     * of that chunk become map lookups.
     */
    public static MegaFissureSample sampleMegaFissure(long seed, BiomeSource biomeSource, Climate.Sampler sampler, int x, int z) {
        trimMegaFissureChunkCache();
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        MegaFissureChunkCacheKey cacheKey = new MegaFissureChunkCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                chunkX,
                chunkZ
        );
        // computeIfAbsent on a ConcurrentHashMap runs the whole chunk computation at most once per
        // key while it is present.
        MegaFissureChunkSamples chunkSamples = MEGA_FISSURE_CHUNK_CACHE.computeIfAbsent(cacheKey,
                ignored -> computeMegaFissureChunkSamples(seed, biomeSource, sampler, chunkX, chunkZ));
        return chunkSamples.sampleAt(x, z);
    }

    /**
     * Returns the shared empty sample table when no candidate reaches the chunk, so no per-chunk
     * array is allocated for it.
     */
    private static MegaFissureChunkSamples computeMegaFissureChunkSamples(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int chunkX,
            int chunkZ
    ) {
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        List<MegaFissureSpec> candidates = getMegaFissureCandidates(seed, biomeSource, sampler, chunkX, chunkZ);
        // The empty instance is shared and is never written to.
        if (candidates.isEmpty()) {
            return EMPTY_MEGA_FISSURE_CHUNK_SAMPLES;
        }

        MegaFissureSample[] samples = new MegaFissureSample[16 * 16];
        int index = 0;
        for (int localZ = 0; localZ < 16; localZ++) {
            int z = baseZ + localZ;
            for (int localX = 0; localX < 16; localX++) {
                int x = baseX + localX;
                samples[index++] = sampleMegaFissureFromCandidates(candidates, x, z);
            }
        }

        return new MegaFissureChunkSamples(samples);
    }

    /**
     * Looks at the 3 x 3 fissure cells around the chunk's cell. The cheap hash-only spec and the
     * bounding-box test run before the cached, more costly validation.
     */
    private static List<MegaFissureSpec> computeMegaFissureCandidates(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int chunkX,
            int chunkZ
    ) {
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;

        // The chunk origin decides the center cell, so all columns of a chunk see the same set of
        // cells.
        int cellX = Math.floorDiv(baseX, MEGA_FISSURE_SPACING);
        int cellZ = Math.floorDiv(baseZ, MEGA_FISSURE_SPACING);
        List<MegaFissureSpec> candidates = new ArrayList<>(8);

        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                MegaFissureSpec rawSpec = megaFissureForCell(gx, gz);
                // The box test comes first, so cells whose fissure cannot reach this chunk are
                // never validated from here.
                if (rawSpec != null && chunkIntersectsMegaFissureReach(baseX, baseZ, rawSpec)) {
                    MegaFissureSpec spec = acceptedMegaFissureForCell(seed, biomeSource, sampler, gx, gz, rawSpec);
                    if (spec != null) {
                        candidates.add(spec);
                    }
                }
            }
        }

        return candidates;
    }

    /**
     * Validation is memoized per cell across all chunks that see it. A cell near four chunk edges
     * is therefore validated once, not once per chunk.
     */
    private static MegaFissureSpec acceptedMegaFissureForCell(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int cellX,
            int cellZ,
            MegaFissureSpec rawSpec
    ) {
        trimMegaFissureAcceptedCache();
        MegaFissureAcceptedCacheKey cacheKey = new MegaFissureAcceptedCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                cellX,
                cellZ
        );
        // A null here means not computed yet; a stored empty Optional means rejected and returns
        // null.
        Optional<MegaFissureSpec> cached = MEGA_FISSURE_ACCEPTED_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }

        Optional<MegaFissureSpec> computed = Optional.ofNullable(
                validateMegaFissureCandidate(seed, biomeSource, sampler, rawSpec)
        );
        // Validation runs outside the map, so two threads may both validate one cell. putIfAbsent
        // keeps the first stored result, and both threads return that result.
        Optional<MegaFissureSpec> previous = MEGA_FISSURE_ACCEPTED_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    /**
     * Rejects in order of cost: volcano proximity, biome path, then overlap with any abyss shell.
     */
    private static MegaFissureSpec validateMegaFissureCandidate(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            MegaFissureSpec spec
    ) {
        if (megaFissureTouchesProtectedVolcano(spec)) {
            return null;
        }

        if (!hasMegaFissureBiomePath(biomeSource, sampler, spec)) {
            return null;
        }

        int maxReach = megaFissureMaxReach(spec);
        // The abyss test is centered on the mean of start, control and end. For example, (0,0),
        // (300,300) and (600,0) give (300,100), with maxReach as both half sizes.
        int centerX = Mth.floor((spec.startX() + spec.controlX() + spec.endX()) / 3.0D);
        int centerZ = Mth.floor((spec.startZ() + spec.controlZ() + spec.endZ()) / 3.0D);
        return intersectsAbyssShell(seed, biomeSource, sampler, centerX, centerZ, maxReach, maxReach)
                ? null
                : spec;
    }

    /**
     * Package-private. It probes points along the main curve and, if present, the branch, each
     * with sideways offsets out to the clearance.
     */
    static boolean megaFissureTouchesProtectedVolcano(MegaFissureSpec spec) {
        if (spec == null) {
            return false;
        }

        // Clearance is the reach used by the bounding-box filters plus 36 blocks.
        int mainClearance = spec.maxHalfWidth() + spec.shoulderWidth() + MEGA_FISSURE_EDGE_MARGIN + 36;
        if (quadraticPathTouchesProtectedVolcano(
                spec.startX(), spec.startZ(),
                spec.controlX(), spec.controlZ(),
                spec.endX(), spec.endZ(),
                mainClearance,
                MEGA_FISSURE_VOLCANO_AVOIDANCE_SAMPLES
        )) {
            return true;
        }

        if (!spec.hasBranch()) {
            return false;
        }

        // The branch clearance uses the same shoulder rule as branch samples, plus the same
        // 36-block addition.
        int branchClearance = spec.branchMaxHalfWidth() + Math.max(3, spec.shoulderWidth() - 1) + MEGA_FISSURE_EDGE_MARGIN + 36;
        return quadraticPathTouchesProtectedVolcano(
                spec.branchStartX(), spec.branchStartZ(),
                spec.branchControlX(), spec.branchControlZ(),
                spec.branchEndX(), spec.branchEndZ(),
                branchClearance,
                Math.max(5, 7)
        );
    }

    /**
     * Uses at least 2 intervals. t runs from 0 to 1 inclusive, so both endpoints are always
     * probed.
     */
    private static boolean quadraticPathTouchesProtectedVolcano(double startX, double startZ, double controlX, double controlZ,
                                                               double endX, double endZ, int lateralClearance, int samples) {
        int steps = Math.max(2, samples);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = quadraticPoint(startX, controlX, endX, t);
            double z = quadraticPoint(startZ, controlZ, endZ, t);
            double tangentX = quadraticTangent(startX, controlX, endX, t);
            double tangentZ = quadraticTangent(startZ, controlZ, endZ, t);
            if (pathSampleTouchesProtectedVolcano(x, z, tangentX, tangentZ, lateralClearance)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the path point, then two points on each side along the unit normal, at 0.55 and 1.0
     * times the clearance. A near-zero tangent leaves only the path point checked.
     */
    private static boolean pathSampleTouchesProtectedVolcano(double x, double z, double tangentX, double tangentZ,
                                                            int lateralClearance) {
        if (protectedVolcanoAt(x, z)) {
            return true;
        }

        double length = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        if (length <= 0.0001D) {
            return false;
        }

        double normalX = -tangentZ / length;
        double normalZ = tangentX / length;
        // For a clearance of 100, the side probes sit 55 and 100 blocks from the path on each
        // side.
        double nearClearance = lateralClearance * 0.55D;
        return protectedVolcanoAt(x + normalX * nearClearance, z + normalZ * nearClearance)
                || protectedVolcanoAt(x - normalX * nearClearance, z - normalZ * nearClearance)
                || protectedVolcanoAt(x + normalX * lateralClearance, z + normalZ * lateralClearance)
                || protectedVolcanoAt(x - normalX * lateralClearance, z - normalZ * lateralClearance);
    }

    /**
     * Coordinates are floored, so -0.5 probes block -1.
     */
    private static boolean protectedVolcanoAt(double x, double z) {
        return VolcanoField.protectsMegaFissureAt(
                Mth.floor(x),
                Mth.floor(z),
                MEGA_FISSURE_VOLCANO_CONFIG
        );
    }

    /**
     * Picks the active sample with the smallest distance. On a tie, the earlier candidate in the
     * list is kept.
     */
    private static MegaFissureSample sampleMegaFissureFromCandidates(List<MegaFissureSpec> candidates, int x, int z) {
        MegaFissureSample best = null;
        for (MegaFissureSpec spec : candidates) {
            MegaFissureSample sample = sampleMegaFissure(spec, x, z);
            // Inactive samples are skipped even though they already carry MAX_VALUE, so an active
            // sample is always preferred.
            if (sample.active() && (best == null || sample.distance() < best.distance())) {
                best = sample;
            }
        }

        return best != null ? best : INACTIVE_MEGA_FISSURE_SAMPLE;
    }

    private static void trimMegaFissureChunkCache() {
        maybeTrimCache(MEGA_FISSURE_CHUNK_CACHE, MEGA_FISSURE_CHUNK_CACHE_LIMIT);
    }

    private static void trimMegaFissureCandidateCache() {
        maybeTrimCache(MEGA_FISSURE_CANDIDATE_CACHE, MEGA_FISSURE_CANDIDATE_CACHE_LIMIT);
    }

    private static void trimMegaFissureAcceptedCache() {
        maybeTrimCache(MEGA_FISSURE_ACCEPTED_CACHE, MEGA_FISSURE_ACCEPTED_CACHE_LIMIT);
    }

    /**
     * Keyed by chunk, so every column of a chunk shares one list.
     */
    private static List<MegaFissureSpec> getMegaFissureCandidates(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int chunkX,
            int chunkZ
    ) {
        trimMegaFissureCandidateCache();
        MegaFissureCandidateChunkCacheKey cacheKey = new MegaFissureCandidateChunkCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                chunkX,
                chunkZ
        );
        // List.copyOf makes the cached list unmodifiable, so callers cannot alter what other
        // chunks later receive.
        return MEGA_FISSURE_CANDIDATE_CACHE.computeIfAbsent(cacheKey, ignored
                -> List.copyOf(computeMegaFissureCandidates(seed, biomeSource, sampler, chunkX, chunkZ)));
    }

    private static void trimAbyssCandidateCache() {
        maybeTrimCache(ABYSS_CANDIDATE_CACHE, ABYSS_CANDIDATE_CACHE_LIMIT);
    }

    /**
     * Keyed by the chunk of baseX, baseZ. Callers pass a rounded chunk origin, since
     * computeAbyssCandidates uses baseX itself.
     */
    private static List<AbyssSite> getAbyssCandidates(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int baseX,
            int baseZ
    ) {
        trimAbyssCandidateCache();
        AbyssCandidateChunkCacheKey cacheKey = new AbyssCandidateChunkCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                baseX >> 4,
                baseZ >> 4
        );
        return ABYSS_CANDIDATE_CACHE.computeIfAbsent(cacheKey, ignored
                -> List.copyOf(computeAbyssCandidates(seed, biomeSource, sampler, baseX, baseZ)));
    }

    private static void trimTerrainChunkCache() {
        maybeTrimCache(TERRAIN_CHUNK_CACHE, TERRAIN_CHUNK_CACHE_LIMIT);
    }

    // Trims at once when far over the limit, otherwise only on every 256th call.
    public static void maybeTrimCache(Map<?, ?> cache, int maxEntries) {
        int size = cache.size();
        if (size <= maxEntries) {
            return;
        }
        // Being 16 or more over the limit trims at once. Otherwise only calls that bring the
        // shared counter's low byte to 0 trim, which is one call in 256 across all caches.
        if (size >= maxEntries + 16 || (CACHE_TRIM_TICK.incrementAndGet() & 0xFF) == 0) {
            trimCache(cache, maxEntries);
        }
    }

    /**
     * Removes keys in the map's iterator order. For a ConcurrentHashMap that is hash-table order,
     * so neither the oldest nor the least used entries are targeted.
     */
    public static <K, V> void trimCache(Map<K, V> cache, int maxEntries) {
        int size = cache.size();
        if (size <= maxEntries) {
            return;
        }
        // For example, size 8200 with limit 8192 removes 8 keys; size 9000 removes only 16.
        int removalBudget = Math.min(size - maxEntries, CACHE_TRIM_BATCH_SIZE);
        Iterator<K> iterator = cache.keySet().iterator();
        while (iterator.hasNext() && removalBudget > 0) {
            iterator.next();
            iterator.remove();
            removalBudget--;
        }
    }

    /**
     * The holder starts empty; surfaceYAt and surfaceBiomeAt fill it per column.
     */
    private static TerrainChunkBaseSamples getTerrainChunkBaseSamples(ServerLevelAccessor level, int chunkX, int chunkZ) {
        trimTerrainChunkCache();
        ServerLevel serverLevel = level.getLevel();
        TerrainChunkCacheKey cacheKey = new TerrainChunkCacheKey(
                serverLevel.getSeed(),
                System.identityHashCode(serverLevel.getChunkSource().getGenerator()),
                System.identityHashCode(serverLevel.getChunkSource().randomState()),
                chunkX,
                chunkZ
        );
        return TERRAIN_CHUNK_CACHE.computeIfAbsent(cacheKey, ignored -> new TerrainChunkBaseSamples());
    }

    /**
     * Returns the inactive sample when the column is outside the curve's bounding box. Otherwise
     * it samples the main curve and then the branch.
     */
    public static MegaFissureSample sampleMegaFissure(MegaFissureSpec spec, int x, int z) {
        if (spec == null || !pointIntersectsMegaFissureReach(spec, x, z)) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }

        MegaFissureSample best = toMegaFissureSample(
                distanceToQuadraticPath(x, z, spec.startX(), spec.startZ(), spec.controlX(), spec.controlZ(), spec.endX(), spec.endZ()),
                x,
                z,
                spec.halfWidth(),
                spec.maxHalfWidth(),
                spec.shoulderWidth(),
                spec.depth(),
                false
        );

        if (spec.hasBranch()) {
            MegaFissureSample branch = toMegaFissureSample(
                    distanceToQuadraticPath(x, z, spec.branchStartX(), spec.branchStartZ(), spec.branchControlX(), spec.branchControlZ(), spec.branchEndX(), spec.branchEndZ()),
                    x,
                    z,
                    spec.branchHalfWidth(),
                    spec.branchMaxHalfWidth(),
                    Math.max(3, spec.shoulderWidth() - 1),
                    spec.branchDepth(),
                    true
            );
            // The branch wins only when it is active and either the main sample is inactive or the
            // branch is strictly nearer.
            if (branch.active() && (!best.active() || branch.distance() < best.distance())) {
                best = branch;
            }
        }

        return best;
    }

    public static boolean isMegaFissureRegion(ServerLevelAccessor level, int x, int z, int buffer) {
        MegaFissureSample sample = sampleMegaFissure(level, x, z);
        return sample.active() && sample.distance() <= sample.outerWidth() + buffer;
    }

    public static MegaFissureZone classifyMegaFissureZone(MegaFissureSample sample) {
        return classifyMegaFissureZone(sample, 0);
    }

    /**
     * For example, with halfWidth 30 a distance of 10 gives 1 - 10/30 = 0.67, so INNER_TRENCH. A
     * distance of 15 gives 0.5; with outerWidth 40 and foundation 3 it is within 49, so
     * CLIFF_FACE.
     */
    public static MegaFissureZone classifyMegaFissureZone(MegaFissureSample sample, int foundationRadius) {
        if (sample == null || !sample.active()) {
            return MegaFissureZone.OUTSIDE;
        }
        // The factor is zero outside the core, so only columns in the inner 45% of the half width
        // become INNER_TRENCH.
        double innerFactor = sample.core()
                ? Mth.clamp(1.0 - sample.distance() / Math.max(1.0, sample.halfWidth()), 0.0, 1.0)
                : 0.0;
        if (innerFactor >= 0.55) {
            return MegaFissureZone.INNER_TRENCH;
        }
        if (sample.distance() <= sample.outerWidth() + foundationRadius + 6.0) {
            return MegaFissureZone.CLIFF_FACE;
        }
        if (sample.distance() <= sample.outerWidth() + foundationRadius + 14.0) {
            return MegaFissureZone.SAFE_RIM;
        }
        return MegaFissureZone.OUTSIDE;
    }

    /**
     * Places the anchor at outerWidth + foundation + 14 from the closest path point, which is the
     * outer edge of SAFE_RIM. It returns null for an inactive or null sample.
     */
    public static MegaFissureRimAnchor findMegaFissureRimAnchor(int x, int z, MegaFissureSample sample, int foundationRadius) {
        if (sample == null || !sample.active()) {
            return null;
        }
        double normalX = x - sample.closestX();
        double normalZ = z - sample.closestZ();
        double normalLength = Math.sqrt(normalX * normalX + normalZ * normalZ);
        // A column within 0.35 blocks of the path has no usable direction, so a hash of the
        // closest point picks one. The same path point then always gives the same direction.
        if (normalLength < 0.35) {
            double angle = hash01(Mth.floor(sample.closestX()), Mth.floor(sample.closestZ()), 48821L) * Math.PI * 2.0;
            normalX = Math.cos(angle);
            normalZ = Math.sin(angle);
            normalLength = 1.0;
        }
        normalX /= normalLength;
        normalZ /= normalLength;
        double preferredDistance = sample.outerWidth() + foundationRadius + 14.0;
        // Adding half a block toward the normal's sign before flooring rounds half away from zero.
        // For example, closest x 100 with normal +1 and distance 50 floors 150.5 to 150.
        int anchorX = Mth.floor(sample.closestX() + normalX * preferredDistance + 0.5 * Math.signum(normalX));
        int anchorZ = Mth.floor(sample.closestZ() + normalZ * preferredDistance + 0.5 * Math.signum(normalZ));
        return new MegaFissureRimAnchor(anchorX, anchorZ, normalX, normalZ);
    }

    public static BlockPos findMegaFissureRimPlacement(ServerLevelAccessor level, int x, int z, int foundationRadius, Holder<Biome> expectedBiome) {
        return findMegaFissureRimPlacement(level, x, z, foundationRadius, expectedBiome, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * A column already at OUTSIDE or SAFE_RIM is tested where it is. Otherwise the rings around
     * the rim anchor are searched, and null is returned if nothing is stable.
     */
    public static BlockPos findMegaFissureRimPlacement(
            ServerLevelAccessor level,
            int x,
            int z,
            int foundationRadius,
            Holder<Biome> expectedBiome,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
        MegaFissureSample sample = sampleMegaFissure(level, x, z);
        MegaFissureZone zone = classifyMegaFissureZone(sample, foundationRadius);
        // Such a column is not moved; if it fails the stability test, the method gives up instead
        // of searching.
        if (zone == MegaFissureZone.OUTSIDE || zone == MegaFissureZone.SAFE_RIM) {
            int y = sampleSurfaceY(level, x, z);
            return isStableMegaFissurePlacement(level, x, z, y, foundationRadius, expectedBiome, minX, maxX, minZ, maxZ)
                    ? new BlockPos(x, y, z)
                    : null;
        }

        MegaFissureRimAnchor anchor = findMegaFissureRimAnchor(x, z, sample, foundationRadius);
        if (anchor == null) {
            return null;
        }

        // Search square rings of growing radius around the rim anchor.
        for (int radius = 0; radius <= 4; radius++) {
            // Radii 0 to 4 give 1 + 8 + 16 + 24 + 32 = 81 candidates, tried nearest ring first.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only cells on the ring's perimeter pass, so no cell is tried twice.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    int candidateX = anchor.x() + dx;
                    int candidateZ = anchor.z() + dz;
                    int candidateY = sampleSurfaceY(level, candidateX, candidateZ);
                    if (isStableMegaFissurePlacement(level, candidateX, candidateZ, candidateY, foundationRadius, expectedBiome, minX, maxX, minZ, maxZ)) {
                        return new BlockPos(candidateX, candidateY, candidateZ);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Generator-predicted height, cached per column inside the global per-chunk holder.
     */
    public static int sampleSurfaceY(ServerLevelAccessor level, int x, int z) {
        TerrainChunkBaseSamples samples = getTerrainChunkBaseSamples(level, x >> 4, z >> 4);
        return samples.surfaceYAt(level, x, z);
    }

    public static Holder<Biome> surfaceBiome(ServerLevelAccessor level, int x, int z) {
        TerrainChunkBaseSamples samples = getTerrainChunkBaseSamples(level, x >> 4, z >> 4);
        return samples.surfaceBiomeAt(level, x, z);
    }

    /**
     * Checks fluid only in loaded chunks. Unlike ChunkSampleContext.isSurfaceWetAtHeight, the
     * estimate path here also counts any ocean biome as wet, at any height.
     */
    public static boolean isSurfaceWet(ServerLevelAccessor level, int x, int z) {
        int y = sampleSurfaceY(level, x, z);
        if (y <= level.getMinBuildHeight() + 1) {
            return true;
        }
        ServerLevel serverLevel = level.getLevel();
        if (serverLevel.getChunkSource().getChunkNow(x >> 4, z >> 4) != null) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y - 1, z);
            if (!level.getFluidState(pos).isEmpty()) {
                return true;
            }
            pos.move(0, 1, 0);
            return !level.getFluidState(pos).isEmpty();
        }
        // The estimate path reads the biome from one block below the generator height.
        Holder<Biome> biome = surfaceBiome(level, x, z);
        return isOceanBiome(biome) || (y <= SEA_LEVEL && !isLandBiome(biome));
    }

    private static Holder<Biome> megaFissureBiomeAt(BiomeSource biomeSource, Climate.Sampler sampler, double x, double z) {
        return biomeSource.getNoiseBiome(
                QuartPos.fromBlock(Mth.floor(x)),
                QuartPos.fromBlock(SEA_LEVEL),
                QuartPos.fromBlock(Mth.floor(z)),
                sampler
        );
    }

    private static boolean isMegaFissureBiomeAt(BiomeSource biomeSource, Climate.Sampler sampler, double x, double z) {
        return isMegaFissureCarvableBiome(megaFissureBiomeAt(biomeSource, sampler, x, z));
    }

    /**
     * Checks run cheapest first: bounds, height and wetness, biome match, neighbour heights, and
     * finally the fissure zone.
     */
    private static boolean isStableMegaFissurePlacement(
            ServerLevelAccessor level,
            int x,
            int z,
            int y,
            int foundationRadius,
            Holder<Biome> expectedBiome,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
        if (x < minX || x > maxX || z < minZ || z > maxZ) {
            return false;
        }
        if (y <= level.getMinBuildHeight() + 4 || isSurfaceWet(level, x, z)) {
            return false;
        }
        if (!sameBiome(expectedBiome, surfaceBiome(level, x, z))) {
            return false;
        }
        // The four direct neighbours must each be within 5 blocks of y. For example, y 70 with a
        // neighbour at 76 fails.
        int[] samples = new int[]{
                y,
                sampleSurfaceY(level, x + 1, z),
                sampleSurfaceY(level, x - 1, z),
                sampleSurfaceY(level, x, z + 1),
                sampleSurfaceY(level, x, z - 1)
        };
        for (int i = 1; i < samples.length; i++) {
            if (Math.abs(samples[i] - y) > 5) {
                return false;
            }
        }
        MegaFissureZone zone = classifyMegaFissureZone(sampleMegaFissure(level, x, z), foundationRadius);
        return zone == MegaFissureZone.OUTSIDE || zone == MegaFissureZone.SAFE_RIM;
    }

    /**
     * first must be non-null. Holders that are not the same object still match when both resolve
     * to the same registry key.
     */
    private static boolean sameBiome(Holder<Biome> first, Holder<Biome> second) {
        return first == second
                || first.equals(second)
                || (first.unwrapKey().isPresent() && first.unwrapKey().equals(second.unwrapKey()));
    }

    /**
     * Turns a raw curve hit into a sample with jittered widths and depth. It returns the inactive
     * sample for a null hit or a column beyond the jittered outer width.
     */
    private static MegaFissureSample toMegaFissureSample(
            CurvePathHit hit,
            int x,
            int z,
            int halfWidth,
            int maxHalfWidth,
            int shoulderWidth,
            int depth,
            boolean branch
    ) {
        if (hit == null) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }
        // The early cut uses the widest possible reach, so no noise is computed for columns that
        // can never be inside.
        int maxOuterReach = maxHalfWidth + shoulderWidth + MEGA_FISSURE_EDGE_MARGIN;
        if (hit.distance() > maxOuterReach) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }
        // crown is 0 at both ends of the curve and 1 at the middle. For example, at t 0.5 the base
        // half width is maxHalfWidth, and at t 0 it is halfWidth.
        double crown = Math.sin(hit.t() * Math.PI);
        int baseHalfWidth = Mth.floor(Mth.lerp(crown, halfWidth, maxHalfWidth));
        // The noise inputs mix in the closest point and t, so neighbouring fissures with the same
        // column offset get different edges.
        double coarse = smoothFractal((x + hit.closestX() * 0.25) / 56.0, (z + hit.closestZ() * 0.25) / 56.0, branch ? 48917L : 48891L, 3);
        double detail = smoothFractal((x + hit.t() * 71.0) / 17.0, (z - hit.t() * 83.0) / 17.0, branch ? 48953L : 48931L, 2);
        double dentil = hash01(x + Mth.floor(hit.t() * 128.0), z - Mth.floor(hit.closestX() + hit.closestZ()), branch ? 48979L : 48967L) - 0.5;
        double trimJitter = coarse * 3.4 + detail * 2.0 + dentil * 4.0;
        // Jitter lies within about ±7.4, scaled by 0.55, and the result is clamped to a floor of
        // 12, or 8 for branches, and a ceiling of maxHalfWidth + 6.
        int localHalfWidth = Mth.clamp(
                Mth.floor(baseHalfWidth + trimJitter * 0.55),
                branch ? 8 : 12,
                maxHalfWidth + 6
        );
        // The outer edge adds the shoulder, 2 blocks (1 for branches), 0.85 of the jitter and up
        // to ±1.2 of hash noise.
        double localOuter = localHalfWidth
                + shoulderWidth
                + (branch ? 1.0 : 2.0)
                + trimJitter * 0.85
                + (hash01(x - Mth.floor(hit.closestZ()), z + Mth.floor(hit.t() * 97.0), branch ? 49031L : 49009L) - 0.5) * 2.4;
        // The outer width always stays at least 2 blocks wider than the half width, even when the
        // jitter is strongly negative.
        int outerWidth = Math.max(localHalfWidth + 2, Mth.ceil(localOuter));
        if (hit.distance() > outerWidth) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }
        // Depth gains up to 3 at the middle, loses up to 3 at the ends, and moves by up to ±5 with
        // noise. Branches lose 5 more with a floor of 14; main paths have a floor of 18.
        int localDepth = depth + Mth.floor((crown - 0.5) * 6.0 + coarse * 3.0 + detail * 2.0);
        if (branch) {
            localDepth = Math.max(14, localDepth - 5);
        } else {
            localDepth = Math.max(18, localDepth);
        }
        return new MegaFissureSample(
                true,
                hit.distance(),
                hit.t(),
                hit.closestX(),
                hit.closestZ(),
                localHalfWidth,
                outerWidth,
                localDepth,
                branch
        );
    }

    /**
     * Floods only surfaces at Y 58 to 60. An 8-block cell must roll under 0.18 and then under a
     * chance built from wetness, basin noise, roughness and war.
     */
    public static boolean shouldFloodLowland(int x, int z, int terrainSurfaceY) {
        if (terrainSurfaceY < 58 || terrainSurfaceY > 60) {
            return false;
        }
        // This one roll is tested twice: first against the 0.18 ceiling, then against the final
        // chance, which is clamped to at most 0.18.
        double standing = hash01(x >> 3, z >> 3, 7349L);
        if (standing >= 0.18) {
            return false;
        }
        // These overloads measure distance to raw cell anchors, without ocean checks or candidate
        // centers, so an inactive site still blocks flooding.
        if (isAbyssRegion(x, z) || isAbyssShellRegion(x, z)) {
            return false;
        }
        double wet = wetness(x, z);
        if (wet < 0.1) {
            return false;
        }
        double basin = smoothFractal(x / 36.0, z / 36.0, 7391L, 2);
        if (basin < -0.08) {
            return false;
        }
        double rough = roughness(x, z);
        double war = warField(x, z);
        // For example, wet 0.5, basin 0.2, roughness 0.1 and war 0 give 0.04 + 0.072 + 0.016 -
        // 0.005 = 0.123.
        double chance = 0.04 + Math.max(0.0, wet - 0.1) * 0.18 + Math.max(0.0, basin) * 0.08;
        chance -= Math.max(0.0, rough) * 0.05;
        chance -= Math.max(0.0, war) * 0.08;
        return standing < Mth.clamp(chance, 0.02, 0.18);
    }

    /**
     * The base is 49 to 55 from the broad field, ±2 from the local field, and 5 to 9 lower where
     * the trench field exceeds 0.48, all clamped to [minBuildHeight + 8, 56].
     */
    public static int ancientOceanFloorY(int x, int z, int minBuildHeight) {
        double broad = smoothFractal(x / 240.0, z / 240.0, 9101L, 3);
        double local = smoothFractal(x / 96.0, z / 96.0, 9137L, 2);
        double trench = smoothFractal(x / 54.0, z / 54.0, 9187L, 2);
        int baseY = 49 + Mth.floor((broad + 1.0) * 3.0);
        baseY += Mth.floor(local * 2.0);
        // For example, broad 0, local 0.3 and trench 0.6 give 52 + 0, then minus 5 + 1 = 46.
        if (trench > 0.48) {
            baseY -= 5 + Mth.floor((trench - 0.48) * 9.0);
        }
        return Mth.clamp(baseY, minBuildHeight + 8, 56);
    }

    /**
     * Eight below the ancient floor, capped at 48. The abyss lip is derived from this value.
     */
    public static int abyssOceanFloorY(int x, int z, int minBuildHeight) {
        return Mth.clamp(ancientOceanFloorY(x, z, minBuildHeight) - 8, minBuildHeight + 8, 48);
    }

    /**
     * 90000 is 300 squared. This raw anchor test ignores ocean suitability and the chosen center,
     * unlike the level-based overloads.
     */
    public static boolean isAbyssRegion(int x, int z) {
        return nearestAbyssDistanceSq(x, z) <= 90000L;
    }

    public static boolean isAbyssShellRegion(int x, int z) {
        return nearestAbyssDistanceSq(x, z) <= 97969L;
    }

    /**
     * Jitter spans (-414.72, 414.72] around cellX * 4608. The salt, multipliers and offsets differ
     * from abyssAnchorZ, so the two axes jitter independently.
     */
    public static int abyssAnchorX(int cellX, int cellZ) {
        double jitter = (hash01(cellX * 17 + 11, cellZ * 17 - 5, 8107L) - 0.5) * 4608.0 * 0.18;
        return cellX * ABYSS_SPACING + Mth.floor(jitter);
    }

    public static int abyssAnchorZ(int cellX, int cellZ) {
        double jitter = (hash01(cellX * 19 - 7, cellZ * 19 + 13, 8629L) - 0.5) * 4608.0 * 0.18;
        return cellZ * ABYSS_SPACING + Mth.floor(jitter);
    }

    /**
     * Takes the nearest raw anchor among 3 x 3 cells and builds a synthetic site: radius 300,
     * score 1.0 and active, whatever the biomes are.
     */
    public static int abyssFloorY(int x, int z, int minBuildHeight) {
        int cellX = Math.floorDiv(x, ABYSS_SPACING);
        int cellZ = Math.floorDiv(z, ABYSS_SPACING);
        long best = Long.MAX_VALUE;
        int centerX = abyssAnchorX(cellX, cellZ);
        int centerZ = abyssAnchorZ(cellX, cellZ);
        int siteCellX = cellX;
        int siteCellZ = cellZ;

        // A strict less-than keeps the first anchor found at equal distance, scanning x outer and
        // z inner.
        for (int checkX = cellX - 1; checkX <= cellX + 1; checkX++) {
            for (int checkZ = cellZ - 1; checkZ <= cellZ + 1; checkZ++) {
                int anchorX = abyssAnchorX(checkX, checkZ);
                int anchorZ = abyssAnchorZ(checkX, checkZ);
                long dx = (long) x - anchorX;
                long dz = (long) z - anchorZ;
                long distanceSq = dx * dx + dz * dz;
                if (distanceSq < best) {
                    best = distanceSq;
                    centerX = anchorX;
                    centerZ = anchorZ;
                    siteCellX = checkX;
                    siteCellZ = checkZ;
                }
            }
        }

        // The nearest anchor's own cell is stored, together with that anchor, a fixed radius
        // of 300 and a full ocean score.
        AbyssSite site = new AbyssSite(siteCellX, siteCellZ, centerX, centerZ, ABYSS_RADIUS, 1.0, true);
        return abyssFloorY(x, z, site, minBuildHeight);
    }

    /**
     * Wraps a caller-given center in the same synthetic site, with the cell taken from the center
     * by floorDiv.
     */
    public static int abyssFloorY(int x, int z, int centerX, int centerZ, int minBuildHeight) {
        AbyssSite site = new AbyssSite(
                Math.floorDiv(centerX, ABYSS_SPACING),
                Math.floorDiv(centerZ, ABYSS_SPACING),
                centerX,
                centerZ,
                ABYSS_RADIUS,
                1.0,
                true
        );
        return abyssFloorY(x, z, site, minBuildHeight);
    }

    /**
     * Covers the cells the chunk spans plus one ring around them, which is 9 cells for a chunk
     * inside one cell. The cheap reach test runs before the costly site computation.
     */
    private static List<AbyssSite> computeAbyssCandidates(long seed, BiomeSource biomeSource, Climate.Sampler sampler, int baseX, int baseZ) {
        int minCellX = Math.floorDiv(baseX, ABYSS_SPACING);
        int maxCellX = Math.floorDiv(baseX + 15, ABYSS_SPACING);
        int minCellZ = Math.floorDiv(baseZ, ABYSS_SPACING);
        int maxCellZ = Math.floorDiv(baseZ + 15, ABYSS_SPACING);
        List<AbyssSite> candidates = new ArrayList<>(9);

        for (int gx = minCellX - 1; gx <= maxCellX + 1; ++gx) {
            for (int gz = minCellZ - 1; gz <= maxCellZ + 1; ++gz) {
                // Skipping here avoids running computeAbyssSite, with its ring probes, for cells
                // whose center box cannot come within 313 blocks.
                if (!chunkCanReachAbyssCell(baseX, baseZ, gx, gz)) {
                    continue;
                }

                AbyssSite site = abyssSiteForCell(seed, gx, gz, biomeSource, sampler);
                if (site.active() && chunkIntersectsAbyssReach(baseX, baseZ, site)) {
                    candidates.add(site);
                }
            }
        }

        return candidates;
    }

    /**
     * A square test with half size 313 around the center against the chunk's inclusive bounds.
     */
    private static boolean chunkIntersectsAbyssReach(int baseX, int baseZ, AbyssSite site) {
        return site.centerX() + ABYSS_OUTER_RADIUS >= baseX
                && site.centerX() - ABYSS_OUTER_RADIUS <= baseX + 15
                && site.centerZ() + ABYSS_OUTER_RADIUS >= baseZ
                && site.centerZ() - ABYSS_OUTER_RADIUS <= baseZ + 15;
    }

    /**
     * The cache key omits the biome source and sampler, so the first generator to compute a cell
     * fixes the result for that seed.
     */
    public static AbyssSite abyssSiteForCell(long seed, int cellX, int cellZ, BiomeSource biomeSource, Climate.Sampler sampler) {
        maybeTrimCache(ABYSS_SITE_CACHE, ABYSS_SITE_CACHE_LIMIT);
        AbyssCacheKey cacheKey = new AbyssCacheKey(seed, cellX, cellZ);
        return ABYSS_SITE_CACHE.computeIfAbsent(cacheKey,
                ignored -> computeAbyssSite(cellX, cellZ, (x, z) -> isOceanBiome(biomeSource.getNoiseBiome(
                        QuartPos.fromBlock(x),
                        QuartPos.fromBlock(SEA_LEVEL),
                        QuartPos.fromBlock(z),
                        sampler))));
    }

    public static AbyssSite abyssSiteForCell(ServerLevelAccessor level, int cellX, int cellZ) {
        ServerLevel serverLevel = level.getLevel();
        return abyssSiteForCell(serverLevel.getSeed(), cellX, cellZ,
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler());
    }

    /**
     * Returns the nearest active site whose center is within 313 blocks, or null. Unlike the
     * context version, it computes sites through the site cache.
     */
    public static AbyssSite locateAbyssSite(ServerLevelAccessor level, int x, int z) {
        int cellX = Math.floorDiv(x, ABYSS_SPACING);
        int cellZ = Math.floorDiv(z, ABYSS_SPACING);
        long best = Long.MAX_VALUE;
        AbyssSite bestSite = null;

        for (int gx = cellX - 1; gx <= cellX + 1; ++gx) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; ++gz) {
                if (!pointCanReachAbyssCell(x, z, gx, gz)) {
                    continue;
                }

                AbyssSite site = abyssSiteForCell(level, gx, gz);
                if (!site.active()) {
                    continue;
                }

                long dx = (long) x - site.centerX();
                long dz = (long) z - site.centerZ();
                long distSq = dx * dx + dz * dz;
                // 313 squared is 97969, the same limit as the context lookup.
                long maxPossibleDistance = 313L;
                if (distSq <= maxPossibleDistance * maxPossibleDistance && distSq < best) {
                    best = distSq;
                    bestSite = site;
                }
            }
        }

        return bestSite;
    }

    /**
     * Searches square rings of cells outward, up to cellRadius. It stops early once the nearest
     * possible center in the next ring is no closer than the best found so far.
     */
    public static AbyssSite findNearestAbyssSite(ServerLevelAccessor level, int x, int z, int cellRadius) {
        int cellX = Math.floorDiv(x, ABYSS_SPACING);
        int cellZ = Math.floorDiv(z, ABYSS_SPACING);
        AbyssSearchResult best = new AbyssSearchResult(null, Long.MAX_VALUE);

        for (int ring = 0; ring <= cellRadius; ++ring) {
            // Ring 0 is the point's own cell; later rings visit only their perimeter: top and
            // bottom rows, then the side columns without the corners.
            if (ring == 0) {
                best = considerAbyssSearchCell(level, x, z, cellX, cellZ, best);
            } else {
                int minCellX = cellX - ring;
                int maxCellX = cellX + ring;
                int minCellZ = cellZ - ring;
                int maxCellZ = cellZ + ring;

                for (int gx = minCellX; gx <= maxCellX; ++gx) {
                    best = considerAbyssSearchCell(level, x, z, gx, minCellZ, best);
                    best = considerAbyssSearchCell(level, x, z, gx, maxCellZ, best);
                }

                for (int gz = minCellZ + 1; gz <= maxCellZ - 1; ++gz) {
                    best = considerAbyssSearchCell(level, x, z, minCellX, gz, best);
                    best = considerAbyssSearchCell(level, x, z, maxCellX, gz, best);
                }
            }

            // Stop once no cell of the next ring can hold a closer center.
            if (best.site() != null && ring < cellRadius) {
                // Each candidate center lies within about 1890 blocks of its cell origin on each
                // axis (414.72 + 0.4 × 3317.76 + 147.46). The ±2304 box used for the bound
                // therefore never overestimates how close a cell can be.
                long nextRingDistanceSq = minPossibleAbyssCenterDistanceSqToRing(x, z, cellX, cellZ, ring + 1);
                if (nextRingDistanceSq >= best.distanceSq()) {
                    break;
                }
            }
        }

        return best.site();
    }

    /**
     * Inactive sites never replace the best, and a strictly smaller distance is required to win.
     */
    private static AbyssSearchResult considerAbyssSearchCell(ServerLevelAccessor level, int x, int z, int cellX, int cellZ, AbyssSearchResult best) {
        AbyssSite site = abyssSiteForCell(level, cellX, cellZ);
        if (!site.active()) {
            return best;
        }

        long dx = (long) x - site.centerX();
        long dz = (long) z - site.centerZ();
        long distSq = dx * dx + dz * dz;
        return distSq < best.distanceSq() ? new AbyssSearchResult(site, distSq) : best;
    }

    /**
     * Lower bound on the squared distance from the point to any center in the given ring, taken
     * over its perimeter cells.
     */
    private static long minPossibleAbyssCenterDistanceSqToRing(int x, int z, int originCellX, int originCellZ, int ring) {
        int minCellX = originCellX - ring;
        int maxCellX = originCellX + ring;
        int minCellZ = originCellZ - ring;
        int maxCellZ = originCellZ + ring;
        long best = Long.MAX_VALUE;

        for (int gx = minCellX; gx <= maxCellX; ++gx) {
            best = Math.min(best, minPossibleAbyssCenterDistanceSqToCell(x, z, gx, minCellZ));
            best = Math.min(best, minPossibleAbyssCenterDistanceSqToCell(x, z, gx, maxCellZ));
        }

        for (int gz = minCellZ + 1; gz <= maxCellZ - 1; ++gz) {
            best = Math.min(best, minPossibleAbyssCenterDistanceSqToCell(x, z, minCellX, gz));
            best = Math.min(best, minPossibleAbyssCenterDistanceSqToCell(x, z, maxCellX, gz));
        }

        return best;
    }

    /**
     * Distance from the point to the cell's ±2304 box around cellX * 4608. Inside the box on an
     * axis, that axis contributes 0.
     */
    private static long minPossibleAbyssCenterDistanceSqToCell(int x, int z, int cellX, int cellZ) {
        long minX = cellX * 4608L - 2304L;
        long maxX = cellX * 4608L + 2304L;
        long minZ = cellZ * 4608L - 2304L;
        long maxZ = cellZ * 4608L + 2304L;
        long dx = distanceToRange(x, minX, maxX);
        long dz = distanceToRange(z, minZ, maxZ);
        return dx * dx + dz * dz;
    }

    /**
     * Returns 0 inside [min, max], otherwise the gap to the nearer end.
     */
    private static long distanceToRange(int value, long min, long max) {
        if (value < min) {
            return min - value;
        }
        if (value > max) {
            return value - max;
        }
        return 0L;
    }

    public static boolean isAbyssRegion(ServerLevelAccessor level, int x, int z) {
        AbyssSite site = locateAbyssSite(level, x, z);
        if (site == null) {
            return false;
        }

        return pointHitsAbyssInterior(site, x, z);
    }

    public static boolean isAbyssShellRegion(ServerLevelAccessor level, int x, int z) {
        AbyssSite site = locateAbyssSite(level, x, z);
        if (site == null) {
            return false;
        }

        return pointHitsAbyssShell(site, x, z);
    }

    /**
     * Unlike the located variants, this reports true if any reachable active site's shell contains
     * the point, not only the nearest site's.
     */
    public static boolean isAbyssShellRegion(long seed, BiomeSource biomeSource, Climate.Sampler sampler, int x, int z) {
        int cellX = Math.floorDiv(x, ABYSS_SPACING);
        int cellZ = Math.floorDiv(z, ABYSS_SPACING);
        for (int gx = cellX - 1; gx <= cellX + 1; ++gx) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; ++gz) {
                if (!pointCanReachAbyssCell(x, z, gx, gz)) {
                    continue;
                }

                AbyssSite site = abyssSiteForCell(seed, gx, gz, biomeSource, sampler);
                if (site.active() && pointHitsAbyssShell(site, x, z)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Nine sample points: center, four edge midpoints and four corners. It returns on the first
     * hit.
     */
    public static boolean intersectsAbyssShell(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int centerX,
            int centerZ,
            int radiusX,
            int radiusZ
    ) {
        int[][] samples = new int[][]{
                {0, 0},
                {-radiusX, 0},
                {radiusX, 0},
                {0, -radiusZ},
                {0, radiusZ},
                {-radiusX, -radiusZ},
                {-radiusX, radiusZ},
                {radiusX, -radiusZ},
                {radiusX, radiusZ}
        };

        for (int[] sample : samples) {
            if (isAbyssShellRegion(seed, biomeSource, sampler, centerX + sample[0], centerZ + sample[1])) {
                return true;
            }
        }

        return false;
    }

    public static boolean intersectsAbyssShell(ServerLevelAccessor level, int centerX, int centerZ, int radiusX, int radiusZ) {
        ServerLevel serverLevel = level.getLevel();
        return intersectsAbyssShell(
                serverLevel.getSeed(),
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler(),
                centerX,
                centerZ,
                radiusX,
                radiusZ
        );
    }

    /**
     * A cell's centers lie in its ±2304 box. Widening by 313 gives every point that could be
     * inside a shell from that cell.
     */
    private static boolean pointCanReachAbyssCell(int x, int z, int cellX, int cellZ) {
        long minX = cellX * 4608L - 2304L - 313L;
        long maxX = cellX * 4608L + 2304L + 313L;
        long minZ = cellZ * 4608L - 2304L - 313L;
        long maxZ = cellZ * 4608L + 2304L + 313L;
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * The chunk range is widened by 313 and tested for overlap with the cell's center box, the
     * chunk-sized form of pointCanReachAbyssCell.
     */
    private static boolean chunkCanReachAbyssCell(int baseX, int baseZ, int cellX, int cellZ) {
        long centerMinX = cellX * 4608L - 2304L;
        long centerMaxX = cellX * 4608L + 2304L;
        long centerMinZ = cellZ * 4608L - 2304L;
        long centerMaxZ = cellZ * 4608L + 2304L;

        long chunkMinX = baseX - 313L;
        long chunkMaxX = baseX + 15L + 313L;
        long chunkMinZ = baseZ - 313L;
        long chunkMaxZ = baseZ + 15L + 313L;
        return rangesOverlap(chunkMinX, chunkMaxX, centerMinX, centerMaxX)
                && rangesOverlap(chunkMinZ, chunkMaxZ, centerMinZ, centerMaxZ);
    }

    /**
     * Closed ranges, so touching endpoints count as overlapping.
     */
    private static boolean rangesOverlap(long minA, long maxA, long minB, long maxB) {
        return maxA >= minB && minA <= maxB;
    }

    /**
     * Computes the local radius, distance and lip, then delegates to the private profile.
     */
    public static int abyssFloorY(int x, int z, AbyssSite site, int minY) {
        double radius = localAbyssRadius(site, x, z);
        double dist = distanceFromSite(site, x, z);
        int lipY = abyssLipY(site, x, z, minY, radius, dist);
        return abyssFloorY(x, z, site, minY, lipY, radius, dist);
    }

    private static double distanceFromSite(AbyssSite site, int x, int z) {
        double dx = (double) x - site.centerX();
        double dz = (double) z - site.centerZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Builds the bowl floor from deepest = minY + 4 up toward an inner rim below the lip. It adds
     * noise and ridge relief, then clamps between the two. The profile is 0 at the center and 0.54
     * + 0.28 + 0.18 = 1.0 at t = 1.
     */
    private static int abyssFloorY(int x, int z, AbyssSite site, int minY, int lipY, double radius, double dist) {
        double t = Mth.clamp(dist / radius, 0.0, 1.0);
        int deepest = minY + 4;
        // For example, minY -64 and lipY 44 give deepest -60 and an inner rim of clamp(18, -42,
        // 40) = 18.
        int innerRim = Mth.clamp(lipY - 26, deepest + 18, 40);
        BranchSurfaceField branch = sampleBranchSurface(site, x, z, deepest, lipY, t);

        // Three blends shape the profile: a power curve, a shelf step from t 0.46 to 0.72, and a
        // rim step from t 0.82 to 0.94.
        double bowlRise = Math.pow(t, 1.58);
        double shelfBlend = smoothstep(Mth.clamp((t - 0.46) / 0.26, 0.0, 1.0));
        double rimBlend = smoothstep(Mth.clamp((t - 0.82) / 0.12, 0.0, 1.0));
        double profile = bowlRise * 0.54 + shelfBlend * 0.28 + rimBlend * 0.18;
        // centralMask is 1 up to t 0.68 and 0 beyond t 0.90. It boosts mid and fine noise and the
        // ridge relief toward the middle.
        double centralMask = 1.0 - smoothstep(Mth.clamp((t - 0.68) / 0.22, 0.0, 1.0));

        double broadNoise = abyssShapeNoise(site, x, z, 14_891L, 168.0, 2) * (1.30 + t * 1.10);
        double midNoise = abyssShapeNoise(site, x, z, 14_939L, 72.0, 2) * (1.10 + centralMask * 1.40);
        double fineNoise = abyssShapeNoise(site, x, z, 14_983L, 28.0, 1) * (0.80 + centralMask * 0.60);
        double branchRelief = branch.shoulderWeight() * 2.4
                + branch.trunkWeight() * 1.8
                + branch.crystalGardenWeight() * 1.2;

        // The final clamp keeps noise from pushing the floor below deepest or above the inner rim.
        double floorY = deepest
                + (innerRim - deepest) * profile
                + broadNoise * 2.0
                + midNoise * 1.45
                + fineNoise * 0.95
                + branchRelief * centralMask;
        return Mth.clamp(Mth.floor(floorY), deepest, innerRim);
    }

    /**
     * Same as the public four-argument version, but uses the caller's lipY instead of computing
     * one.
     */
    public static int abyssFloorY(int x, int z, AbyssSite site, int lipY, int minY) {
        double radius = localAbyssRadius(site, x, z);
        double dist = distanceFromSite(site, x, z);
        return abyssFloorY(x, z, site, minY, lipY, radius, dist);
    }

    public static AbyssColumn abyssColumn(AbyssSite site, int x, int z, int minY) {
        return abyssColumnSample(site, x, z, minY).column();
    }

    /**
     * Picks the zone by distance. Beyond radius + 11 the column is OUTSIDE. From radius + 5 it is
     * a stepped OUTER_SLOPE, past the radius a flat WALL at the lip, and inside it a full INTERIOR
     * profile.
     */
    private static AbyssColumnSample abyssColumnSample(AbyssSite site, int x, int z, int minY) {
        double radius = localAbyssRadius(site, x, z);
        double dist = distanceFromSite(site, x, z);
        int lipY = abyssLipY(site, x, z, minY, radius, dist);
        double wallOuter = radius + ABYSS_WALL_THICKNESS;
        double transitionOuter = wallOuter + ABYSS_OUTER_TRANSITION_WIDTH;
        // For example, a local radius of 290 gives a wall to 295 and a slope to 301, so a distance
        // of 298 is OUTER_SLOPE with progress 0.5.
        if (dist > transitionOuter) {
            return new AbyssColumnSample(new AbyssColumn(AbyssZone.OUTSIDE, lipY, minY + 1, minY + 1, 1.0, 1.0, false, false, false), null);
        }
        if (dist > wallOuter) {
            // Progress runs from 0 at the wall's outer edge to 1 at the slope's end.
            double progress = Mth.clamp((dist - wallOuter) / Math.max(1.0, ABYSS_OUTER_TRANSITION_WIDTH), 0.0, 1.0);
            int oceanFloorY = abyssOceanFloorY(x, z, minY);
            int slopeTopY = outerSlopeTopY(lipY, oceanFloorY, progress, minY);
            double normalizedDistance = dist / Math.max(1.0, radius);
            return new AbyssColumnSample(new AbyssColumn(AbyssZone.OUTER_SLOPE, lipY, minY + 1, slopeTopY, normalizedDistance, progress, false, false, false), null);
        }
        if (dist > radius) {
            return new AbyssColumnSample(new AbyssColumn(AbyssZone.WALL, lipY, minY + 1, lipY, 1.0, 0.0, false, false, false), null);
        }

        // Only INTERIOR columns pay for the floor, branch, route, shelf and relic sampling below.
        int basinFloorY = abyssFloorY(x, z, site, minY, lipY, radius, dist);
        double normalizedDistance = dist / Math.max(1.0, radius);
        double baseNormalizedDistance = dist / Math.max(1.0, site.baseRadius());
        BranchSurfaceField rawBranchSurface = sampleBranchSurfaceBase(site, x, z, basinFloorY, lipY);
        // The cap uses distance over baseRadius, while the returned column keeps distance over the
        // local radius, so the two fractions can differ slightly.
        BranchSurfaceField branchSurface = applyBranchCentralCap(rawBranchSurface, basinFloorY, baseNormalizedDistance);
        int routeY = routeSurfaceY(site, x, z, lipY, basinFloorY, baseNormalizedDistance, branchSurface);
        int shelfY = shelfSurfaceY(site, x, z, lipY, basinFloorY, branchSurface);
        int relicY = relicSurfaceY(site, x, z, basinFloorY);
        int solidTopY = basinFloorY;

        boolean route = false;
        boolean shelf = false;
        boolean relic = false;
        // Route, shelf and relic each raise the top only if higher than the current top. A flag
        // marks every feature that raised it in turn, so more than one flag can be true.
        if (routeY > solidTopY) {
            solidTopY = routeY;
            route = true;
        }
        if (shelfY > solidTopY) {
            solidTopY = shelfY;
            shelf = true;
        }
        if (relicY > solidTopY) {
            solidTopY = relicY;
            relic = true;
        }

        // Keeps at least one block below the lip and never drops below the floor.
        solidTopY = Mth.clamp(solidTopY, basinFloorY, lipY - 1);
        return new AbyssColumnSample(
                new AbyssColumn(AbyssZone.INTERIOR, lipY, basinFloorY, solidTopY, normalizedDistance, 0.0, route, shelf, relic),
                rawBranchSurface
        );
    }

    public static AbyssColumn abyssColumn(AbyssSite site, int x, int z, int lipY, int minY) {
        return abyssColumn(site, x, z, minY);
    }

    public static AbyssDetailSample sampleAbyssDetail(AbyssSite site, int x, int z, int minY, AbyssColumn column) {
        return sampleAbyssDetail(site, x, z, minY, column, null);
    }

    private static AbyssDetailSample sampleAbyssDetail(AbyssSite site, int x, int z, int minY, AbyssColumn column,
            BranchSurfaceField rawBranchSurface) {
        // WALL, OUTER_SLOPE and OUTSIDE columns get an all-empty detail at minY + 1.
        if (site == null || column.zone() != AbyssZone.INTERIOR) {
            return new AbyssDetailSample(
                    minY + 1,
                    minY + 1,
                    minY + 1,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0);
        }

        int baseTopY = column.solidTopY();
        int terrainTopY = baseTopY;
        // Resamples every branch path when no cached field was passed in.
        BranchSurfaceField branchSurface = rawBranchSurface != null ? rawBranchSurface
                : sampleBranchSurfaceBase(site, x, z, column.basinFloorY(), column.lipY());
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double baseNormalizedDistance = Math.sqrt(relX * relX + relZ * relZ) / Math.max(1.0, site.baseRadius());
        // The terrace uses the cap at the local-radius fraction; the ridge uses the cap at the
        // base-radius fraction, matching the column's route sampling.
        BranchSurfaceField localBranchSurface = applyBranchCentralCap(
                branchSurface,
                column.basinFloorY(),
                column.normalizedDistance());
        BranchSurfaceField baseBranchSurface = applyBranchCentralCap(
                branchSurface,
                column.basinFloorY(),
                baseNormalizedDistance);
        int terraceY = terraceSurfaceY(
                site,
                x,
                z,
                column.lipY(),
                column.basinFloorY(),
                column.normalizedDistance(),
                localBranchSurface);
        int ridgeY = ridgeSurfaceY(
                site,
                x,
                z,
                column.lipY(),
                column.basinFloorY(),
                baseTopY,
                baseBranchSurface);
        // Spires start above the higher of the base top and the ridge, so they rise from the ridge
        // where one exists.
        int spireY = spireSurfaceY(site, x, z, column.basinFloorY(), Math.max(baseTopY, ridgeY));

        if (terraceY > terrainTopY) {
            terrainTopY = terraceY;
        }
        if (ridgeY > terrainTopY) {
            terrainTopY = ridgeY;
        }
        if (spireY > terrainTopY) {
            terrainTopY = spireY;
        }
        // Same cap as solidTopY: at least the floor and at most one below the lip.
        terrainTopY = Mth.clamp(terrainTopY, column.basinFloorY(), column.lipY() - 1);

        // Alcoves are carved under the final raised top, so they can hollow terraces, ridges and
        // spires.
        AlcoveSample alcove = alcoveSample(
                site,
                x,
                z,
                column.basinFloorY(),
                terrainTopY,
                column.normalizedDistance());

        // Each flag compares its feature with the base top. Ridges need 2 blocks above it, and
        // spires must clear both that and one block below the ridge.
        boolean terraceZone = terraceY > baseTopY;
        boolean ridgeZone = ridgeY > baseTopY + 1;
        // ridgeY is Integer.MIN_VALUE when no ridge reached the column, so the spire threshold
        // falls back to baseTopY + 1.
        boolean spireZone = spireY > Math.max(baseTopY + 1, ridgeY == Integer.MIN_VALUE ? baseTopY + 1 : ridgeY - 1);
        // Each scene field is 1 at a cluster center and falls to 0 at its edge. Bone and ruin
        // zones need values above 0.56 and 0.48, and at least 6 blocks of raised terrain.
        double boneField = sceneField(site, x, z, 16433L, 4, 0.28, 0.62, 20.0, 42.0);
        double ruinField = sceneField(site, x, z, 16579L, 5, 0.34, 0.78, 18.0, 34.0);
        boolean boneZone = boneField > 0.56 && terrainTopY >= column.basinFloorY() + 6;
        boolean ruinZone = ruinField > 0.48 && terrainTopY >= column.basinFloorY() + 6;
        boolean treasureZone = alcove.treasure();
        // A carved cavity less than 6 blocks tall counts as narrow, and several feature rules
        // below exclude it.
        boolean narrowCavity = alcove.carve() && alcove.topY() - alcove.bottomY() < 6;
        // The depth score is 0 at Y 40 and 1 at the lower bound, so only low terrain can hold
        // crystals.
        double crystalDepthScore = abyssCrystalDepthScore(terrainTopY, minY);
        boolean crystalAnchor = isCrystalAnchor(
                site,
                x,
                z,
                column,
                terrainTopY,
                crystalDepthScore);
        // Three non-negative fields feed the ecology score: broad clusters, pocket noise and
        // scatter noise.
        double ecologyBroadField = Math.max(0.0, sceneField(site, x, z, 17027L, 4, 0.18, 0.74, 28.0, 58.0));
        double ecologyPocketField = Math.max(0.0, abyssShapeNoise(site, x, z, 17063L, 30.0, 2));
        double ecologyScatterField = Math.max(0.0, abyssShapeNoise(site, x, z, 17081L, 18.0, 1));
        // Broad floor means raised at least 5 and between 14% and 94% of the radius.
        boolean broadFloorZone = terrainTopY >= column.basinFloorY() + 5
                && column.normalizedDistance() >= 0.14
                && column.normalizedDistance() <= 0.94;
        // Needs some raised or carved feature, no treasure, crystal, spire or narrow cavity, and
        // terrain at least 3 above the floor.
        boolean ecologyPocketCandidate = (terraceZone || ridgeZone || column.shelf() || column.route() || alcove.carve() || broadFloorZone)
                && !treasureZone
                && !crystalAnchor
                && !spireZone
                && !narrowCavity
                && terrainTopY >= column.basinFloorY() + 3;
        // For example, a broad floor alone adds 0.18, and a terrace adds 0.20, already exceeding
        // the 0.30 threshold without any noise.
        double ecologyPocketScore = ecologyBroadField * 0.46
                + ecologyPocketField * 0.22
                + ecologyScatterField * 0.14
                + (broadFloorZone ? 0.18 : 0.0)
                + (terraceZone ? 0.20 : 0.0)
                + (ridgeZone ? 0.14 : 0.0)
                + (column.shelf() ? 0.16 : 0.0)
                + (column.route() ? 0.12 : 0.0)
                + (alcove.carve() ? 0.14 : 0.0)
                + (terrainTopY >= column.basinFloorY() + 8 ? 0.08 : 0.0);
        boolean ecologyPocketZone = ecologyPocketCandidate && ecologyPocketScore > 0.30;
        // Pocket density starts at 0.72 and climbs with fields and features, so a pocket is always
        // dense once it exists.
        double ecologyPocketDensity = ecologyPocketZone
            ? Mth.clamp(0.72
                + ecologyBroadField * 0.18
                + ecologyPocketField * 0.14
                + ecologyScatterField * 0.10
                + (broadFloorZone ? 0.08 : 0.0)
                + (terraceZone ? 0.10 : 0.0)
                + (ridgeZone ? 0.08 : 0.0)
                + (column.shelf() ? 0.10 : 0.0)
                + (alcove.carve() ? 0.10 : 0.0), 0.0, 1.0)
            : 0.0;
        // Soft substrate starts at 0.60 and grows with pocket density and features. It is zero
        // outside pockets.
        double softSubstrateDensity = ecologyPocketZone
            ? Mth.clamp(0.60
                + ecologyPocketDensity * 0.26
                + (broadFloorZone ? 0.08 : 0.0)
                + (column.shelf() ? 0.08 : 0.0)
                + (alcove.carve() ? 0.10 : 0.0)
                + Math.max(0.0, abyssShapeNoise(site, x, z, 17097L, 18.0, 1)) * 0.16, 0.0, 1.0)
            : 0.0;
        // Flora gets a base of 0.34 plus bonuses per feature, then more inside pockets. The final
        // value is clamped to 1.
        double floraBase = 0.34
            + (broadFloorZone ? 0.10 : 0.0)
            + (terraceZone ? 0.28 : 0.0)
            + (ridgeZone ? 0.22 : 0.0)
            + (column.shelf() ? 0.22 : 0.0)
            + (column.route() ? 0.14 : 0.0)
            + (treasureZone ? 0.12 : 0.0)
            + (alcove.carve() ? 0.12 : 0.0)
            + (column.normalizedDistance() > 0.48 ? 0.08 : 0.0)
            + Math.max(0.0, abyssShapeNoise(site, x, z, 16697L, 42.0, 2)) * 0.18;
        double floraDensity = Mth.clamp(
            floraBase + (ecologyPocketZone ? 0.18 + ecologyPocketDensity * 0.24 : 0.0),
                0.0,
                1.0);
        // Lanterns take about half the flora value and favour ridges, treasure, crystals and the
        // outer 38% of the basin.
        double lanternDensity = Mth.clamp(
            floraDensity * 0.48
                + (ridgeZone ? 0.16 : 0.0)
                + (spireZone ? 0.08 : 0.0)
                + (treasureZone ? 0.24 : 0.0)
                + (crystalAnchor ? 0.18 : 0.0)
                + (column.normalizedDistance() > 0.62 ? 0.18 : 0.0)
                + (ecologyPocketZone ? 0.16 + ecologyPocketDensity * 0.20 : 0.0)
                + (ecologyPocketZone && terraceZone ? 0.14 : 0.0)
                + (ecologyPocketZone && ridgeZone ? 0.10 : 0.0)
                + (ecologyPocketZone && column.shelf() ? 0.08 : 0.0)
                - (ecologyPocketZone && alcove.carve() ? 0.02 : 0.0), 0.0, 1.0);
        // Anemones favour ruins, treasure and alcoves, and pockets add more on top.
        double anemoneDensity = Mth.clamp(
            floraDensity * 0.42
                + (terraceZone ? 0.12 : 0.0)
                + (ruinZone ? 0.22 : 0.0)
                + (treasureZone ? 0.18 : 0.0)
                + (alcove.carve() ? 0.18 : 0.0)
                + (boneZone ? 0.08 : 0.0)
                + (ecologyPocketZone ? 0.14 + ecologyPocketDensity * 0.22 : 0.0)
                + (ecologyPocketZone && alcove.carve() ? 0.16 : 0.0)
                + (ecologyPocketZone && ruinZone ? 0.10 : 0.0)
                + (ecologyPocketZone && column.shelf() ? 0.08 : 0.0), 0.0, 1.0);
        // Crystal density is the depth score itself, but only on anchor columns.
        double crystalDensity = crystalAnchor ? crystalDepthScore : 0.0;
        double coralField = Math.max(0.0, abyssShapeNoise(site, x, z, 16861L, 38.0, 2));
        // Coral gardens need a pocket between 32% and 78% of the radius on a terrace, shelf or
        // route. They also need firm substrate, enough coral noise, and none of the excluded
        // features.
        boolean coralGardenZone = ecologyPocketZone
            && column.normalizedDistance() >= 0.32
            && column.normalizedDistance() <= 0.78
            && (terraceZone || column.shelf() || column.route())
            && !alcove.carve()
            && !treasureZone
            && !crystalAnchor
            && !spireZone
            && !narrowCavity
            && softSubstrateDensity > 0.40
            && coralField > 0.18;
        double coralDensity = coralGardenZone
                ? Mth.clamp(0.24 + coralField * 0.18
                    + ecologyPocketDensity * 0.08
                    + (terraceZone ? 0.04 : 0.0)
                    + (column.shelf() ? 0.06 : 0.0)
                    + Math.max(0.0, abyssShapeNoise(site, x, z, 16879L, 24.0, 2)) * 0.12, 0.0, 1.0)
                : 0.0;
        // Kelp draws on coral, flora and pocket density, and adds more on routes and in the outer
        // half of the basin.
        double kelpDensity = Mth.clamp(
                coralDensity * 0.28
                        + floraDensity * 0.20
                    + ecologyPocketDensity * 0.18
                        + (column.route() ? 0.16 : 0.0)
                        + (column.normalizedDistance() > 0.46 ? 0.10 : 0.0)
                        + Math.max(0.0, abyssShapeNoise(site, x, z, 16903L, 28.0, 2)) * 0.14,
                0.0,
                1.0);
        double seagrassDensity = Mth.clamp(
            coralDensity * 0.34
                + floraDensity * 0.26
                + ecologyPocketDensity * 0.18
                + softSubstrateDensity * 0.32
                + (terraceZone ? 0.10 : 0.0)
                + (column.shelf() ? 0.10 : 0.0)
                - (spireZone ? 0.10 : 0.0)
                + Math.max(0.0, abyssShapeNoise(site, x, z, 16931L, 18.0, 1)) * 0.12,
            0.0,
            1.0);
        double seaPickleDensity = Mth.clamp(
            coralDensity * 0.24
                + ecologyPocketDensity * 0.10
                + softSubstrateDensity * 0.14
                + (ruinZone ? 0.10 : 0.0)
                + (treasureZone ? 0.06 : 0.0)
                + Math.max(0.0, abyssShapeNoise(site, x, z, 16957L, 16.0, 1)) * 0.14,
            0.0,
            1.0);
        // Rubble starts at 0.10 and grows with bones, ruins and raised features. Ecology pockets
        // subtract up to about 0.84, so pockets usually clear to 0.
        double rubbleDensity = Mth.clamp(
            0.10
                + (boneZone ? 0.16 : 0.0)
                + (ruinZone ? 0.22 : 0.0)
                + (ridgeZone ? 0.10 : 0.0)
                + (spireZone ? 0.08 : 0.0)
                + (column.route() ? 0.12 : 0.0)
                + (column.shelf() ? 0.08 : 0.0)
                + (alcove.carve() ? 0.08 : 0.0)
                - (ecologyPocketZone ? 0.32 + softSubstrateDensity * 0.34 + ecologyPocketDensity * 0.18 : 0.0)
                + Math.abs(abyssShapeNoise(site, x, z, 16991L, 22.0, 2)) * 0.12,
            0.0,
            1.0);

        return new AbyssDetailSample(
                terrainTopY,
                alcove.bottomY(),
                alcove.topY(),
                alcove.carve(),
                terraceZone,
                ridgeZone,
                spireZone,
                boneZone,
                ruinZone,
                treasureZone,
                crystalAnchor,
                coralGardenZone,
                ecologyPocketZone,
                ecologyPocketDensity,
                softSubstrateDensity,
                floraDensity,
                lanternDensity,
                anemoneDensity,
                crystalDensity,
                coralDensity,
                kelpDensity,
                seagrassDensity,
                seaPickleDensity,
                rubbleDensity);
    }

    /**
     * Samples every branch path of the site, then applies the central cap for the given distance
     * fraction.
     */
    private static BranchSurfaceField sampleBranchSurface(AbyssSite site, int x, int z, int basinFloorY, int lipY,
            double normalizedDistance) {
        return applyBranchCentralCap(
                sampleBranchSurfaceBase(site, x, z, basinFloorY, lipY),
                basinFloorY,
                normalizedDistance);
    }

    /**
     * Starts from an empty field and merges every main and secondary branch path in profile order.
     */
    private static BranchSurfaceField sampleBranchSurfaceBase(AbyssSite site, int x, int z, int basinFloorY, int lipY) {
        BranchSurfaceField best = new BranchSurfaceField(
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0.0,
                0.0,
                0.0,
                false,
                false,
                false);
        AbyssSiteProfile profile = abyssProfile(site);
        BranchPathSpec[] mainBranches = profile.mainBranches();
        BranchPathSpec[][] secondaryBranches = profile.secondaryBranches();
        for (int index = 0; index < mainBranches.length; index++) {
            BranchPathSpec branch = mainBranches[index];
            best = mergeBranchSurface(best, sampleBranchPath(branch, x, z, basinFloorY, lipY));
            for (BranchPathSpec secondaryBranch : secondaryBranches[index]) {
                best = mergeBranchSurface(best, sampleBranchPath(secondaryBranch, x, z, basinFloorY, lipY));
            }
        }
        return best;
    }

    /**
     * Near the center (under 34% of the radius) without a strong trunk, this drops trunk, crest
     * and garden. It caps the shoulder at the floor + 6 and forces its weight into [0.22, 0.44];
     * for example, 0.1 becomes 0.22 and 0.6 becomes 0.44.
     */
    private static BranchSurfaceField applyBranchCentralCap(BranchSurfaceField best, int basinFloorY,
            double normalizedDistance) {
        if (normalizedDistance < 0.34 && best.trunkWeight() < 0.22) {
            int cappedShoulder = best.shoulderY() == Integer.MIN_VALUE
                    ? Integer.MIN_VALUE
                    : Math.min(best.shoulderY(), basinFloorY + 6);
            best = new BranchSurfaceField(
                    cappedShoulder,
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    Math.min(Math.max(best.shoulderWeight(), 0.22), 0.44),
                    0.0,
                    0.0,
                    false,
                    cappedShoulder != Integer.MIN_VALUE && cappedShoulder > basinFloorY + 2,
                    false);
        }
        return best;
    }

    /**
     * Each field takes its own maximum, so the heights and weights of one result may come from
     * different branches.
     */
    private static BranchSurfaceField mergeBranchSurface(BranchSurfaceField current, BranchSurfaceField candidate) {
        return new BranchSurfaceField(
                Math.max(current.shoulderY(), candidate.shoulderY()),
                Math.max(current.trunkY(), candidate.trunkY()),
                Math.max(current.crestY(), candidate.crestY()),
                Math.max(current.shoulderWeight(), candidate.shoulderWeight()),
                Math.max(current.trunkWeight(), candidate.trunkWeight()),
                Math.max(current.crystalGardenWeight(), candidate.crystalGardenWeight()),
                current.branchCore() || candidate.branchCore(),
                current.branchShoulder() || candidate.branchShoulder(),
                current.crystalGarden() || candidate.crystalGarden());
    }

    /**
     * Width tapers from root to tip along t. The shoulder band is 2.3 times as wide, the trunk
     * band is the width itself, and the crest band is 62% of it.
     */
    private static BranchSurfaceField sampleBranchPath(BranchPathSpec branch, int x, int z, int basinFloorY, int lipY) {
        PathHit hit = samplePathHit(branch, x, z);
        double width = Mth.lerp(hit.t(), branch.rootWidth(), branch.tipWidth());
        double shoulderWidth = width * 2.30;
        // For example, root 40 and tip 20 at t 0.5 give width 30 and a shoulder band of 69, so a
        // distance of 34.5 gives a shoulder edge of 0.5 and no trunk.
        double shoulderEdge = Mth.clamp(1.0 - hit.distance() / Math.max(1.0, shoulderWidth), 0.0, 1.0);
        if (shoulderEdge <= 0.0) {
            return new BranchSurfaceField(
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    0.0,
                    0.0,
                    0.0,
                    false,
                    false,
                    false);
        }

        // Rise is strongest at the root: riseBias is 0.92 + rootBias at t = 0 and 0.92 at the tip.
        double riseBias = 0.92 + (1.0 - hit.t()) * branch.rootBias();
        // For example, lift 15, edge 0.5 and riseBias 1.07 add floor(4.01) = 4, so the shoulder
        // sits at the floor + 10, within [floor + 2, lip - 2].
        int shoulderY = Mth.clamp(
                basinFloorY + 6 + Mth.floor(branch.shoulderLift() * shoulderEdge * shoulderEdge * riseBias),
                basinFloorY + 2,
                lipY - 2);

        // The trunk exists only within the width itself; the shoulder covers the wider band around
        // it.
        double trunkEdge = Mth.clamp(1.0 - hit.distance() / Math.max(1.0, width), 0.0, 1.0);
        int trunkY = Integer.MIN_VALUE;
        int crestY = Integer.MIN_VALUE;
        if (trunkEdge > 0.0) {
            double trunkWeight = smoothstep(trunkEdge);
            trunkY = Mth.clamp(
                    basinFloorY + 8 + Mth.floor(branch.height() * trunkWeight * (0.72 + riseBias * 0.28)),
                    basinFloorY + 4,
                    lipY - 2);

            // The crest only rises from the trunk height, and its lift fades toward the tip.
            double crestMask = Mth.clamp(1.0 - hit.distance() / Math.max(1.0, width * 0.62), 0.0, 1.0);
            if (crestMask > 0.0) {
                crestY = Mth.clamp(
                        trunkY + Mth.floor(branch.crestLift() * smoothstep(crestMask) * (0.56 + (1.0 - hit.t()) * 0.44)),
                        trunkY,
                        lipY - 2);
            }
        }

        double crystalGardenWeight = 0.0;
        if (branch.crystalGarden()) {
            // Garden weight peaks at t 0.42 and falls by 1.25 per unit of t. At the tip it is
            // 0.275 times the shoulder edge.
            crystalGardenWeight = Mth.clamp(shoulderEdge * (1.0 - Math.abs(hit.t() - 0.42) * 1.25), 0.0, 1.0);
        }

        return new BranchSurfaceField(
                shoulderY,
                trunkY,
                crestY,
                shoulderEdge,
                trunkEdge,
                crystalGardenWeight,
                trunkEdge > 0.24,
                shoulderEdge > 0.18,
                crystalGardenWeight > 0.20);
    }

    // Approximates the quadratic curve with straight segments and returns the nearest distance and curve parameter.
    private static PathHit samplePathHit(BranchPathSpec branch, int x, int z) {
        double bestDistanceSq = Double.MAX_VALUE;
        double bestT = 0.0;
        double previousX = branch.startX();
        double previousZ = branch.startZ();
        int segments = 12;
        for (int step = 1; step <= segments; step++) {
            double t = step / (double) segments;
            double currentX = quadraticPoint(branch.startX(), branch.controlX(), branch.endX(), t);
            double currentZ = quadraticPoint(branch.startZ(), branch.controlZ(), branch.endZ(), t);
            double vx = currentX - previousX;
            double vz = currentZ - previousZ;
            double lenSq = vx * vx + vz * vz;
            // A segment shorter than about 0.001 blocks uses its start point, so the division
            // never blows up.
            double localT = lenSq < 1.0e-6
                    ? 0.0
                    : Mth.clamp(((x - previousX) * vx + (z - previousZ) * vz) / lenSq, 0.0, 1.0);
            double closestX = previousX + vx * localT;
            double closestZ = previousZ + vz * localT;
            double dx = x - closestX;
            double dz = z - closestZ;
            double distanceSq = dx * dx + dz * dz;
            if (distanceSq < bestDistanceSq) {
                bestDistanceSq = distanceSq;
                // Converts the segment-local fraction back into a curve parameter across all 12
                // segments.
                bestT = ((step - 1) + localT) / segments;
            }
            previousX = currentX;
            previousZ = currentZ;
        }
        return new PathHit(Math.sqrt(bestDistanceSq), bestT);
    }

    /**
     * Trims first, then computes the profile once per distinct site.
     */
    private static AbyssSiteProfile abyssProfile(AbyssSite site) {
        maybeTrimCache(ABYSS_PROFILE_CACHE, ABYSS_PROFILE_CACHE_LIMIT);
        return ABYSS_PROFILE_CACHE.computeIfAbsent(site, AncientTerrainDamage::computeAbyssProfile);
    }

    /**
     * Main branches are built first, because secondary branches and treasure anchors attach to
     * them.
     */
    private static AbyssSiteProfile computeAbyssProfile(AbyssSite site) {
        int mainCount = mainBranchCountRaw(site);
        BranchPathSpec[] mainBranches = new BranchPathSpec[mainCount];
        BranchPathSpec[][] secondaryBranches = new BranchPathSpec[mainCount][];
        for (int index = 0; index < mainCount; index++) {
            mainBranches[index] = mainBranchSpecRaw(site, index, mainCount);
        }
        // Each main branch gets 2 to 5 children, each placed along its parent at its own weighted
        // slot.
        for (int index = 0; index < mainCount; index++) {
            int childCount = secondaryBranchCountRaw(site, index);
            BranchPathSpec[] children = new BranchPathSpec[childCount];
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                children[childIndex] = secondaryBranchSpecRaw(site, index, childIndex, mainBranches[index], childCount);
            }
            secondaryBranches[index] = children;
        }
        int peakCount = peakCountRaw(site);
        PeakSpec[] peaks = new PeakSpec[peakCount];
        for (int index = 0; index < peakCount; index++) {
            peaks[index] = peakSpecRaw(site, index, peakCount);
        }
        // Treasure alcoves and caches are anchored beside chosen branch paths, so they follow the
        // ridges.
        AbyssAnchorSpec[] treasureAlcoves = new AbyssAnchorSpec[treasureAlcoveCountRaw(site)];
        for (int index = 0; index < treasureAlcoves.length; index++) {
            treasureAlcoves[index] = treasureAlcoveAnchorRaw(site, mainBranches, secondaryBranches, index);
        }
        AbyssAnchorSpec[] treasureCaches = new AbyssAnchorSpec[treasureCacheCountRaw(site)];
        for (int index = 0; index < treasureCaches.length; index++) {
            treasureCaches[index] = treasureCacheAnchorRaw(site, mainBranches, secondaryBranches, index);
        }
        return new AbyssSiteProfile(mainBranches, secondaryBranches, peaks, treasureAlcoves, treasureCaches);
    }

    // 8 to 12 main branches per site.
    private static int mainBranchCountRaw(AbyssSite site) {
        return 8 + Mth.floor(hash01(site.cellX() * 173, site.cellZ() * 173, 16291L) * 5.0);
    }

    // 2 to 5 secondary branches per main branch.
    private static int secondaryBranchCountRaw(AbyssSite site, int mainIndex) {
        return 2 + Mth.floor(hash01(site.cellX() * 181 + mainIndex * 17, site.cellZ() * 181 - mainIndex * 19, 16333L)
            * 4.0);
    }

    /**
     * A per-site random rotation plus the entry's slot fraction of a full turn, so entries spread
     * around the circle without overlap.
     */
    private static double accumulatedAngle(AbyssSite site, int index, int count, long salt) {
        double normalized = accumulatedFraction(site, index, count, salt, 0.0, 1.0);
        double offset = hash01(site.cellX() * 353, site.cellZ() * 353, salt + 211L) * 6.283185307179586;
        return offset + normalized * 6.283185307179586;
    }

    // Places entry 'index' inside its own weighted slot of [min, max], so entries never overlap.
    private static double accumulatedFraction(AbyssSite site, int index, int count, long salt, double min, double max) {
        if (count <= 0) {
            return min;
        }
        // Total and prefix weights are recomputed on every call, so the cost grows with count for
        // each entry.
        double total = 0.0;
        for (int i = 0; i < count; i++) {
            total += accumulationWeight(site, i, salt);
        }
        double previous = 0.0;
        for (int i = 0; i < index; i++) {
            previous += accumulationWeight(site, i, salt);
        }
        double current = accumulationWeight(site, index, salt);
        // Each entry sits 32% to 68% into its own slot. For example, weights 1.0 and 1.5 with a
        // hash of 0.5 place index 1 at (1.0 + 0.75) / 2.5 = 0.7.
        double center = previous + current
            * (0.32 + hash01(site.cellX() * 359 + index * 17, site.cellZ() * 359 - index * 11, salt + 37L) * 0.36);
        double normalized = total <= 1e-06 ? 0.0 : center / total;
        return Mth.lerp(Mth.clamp(normalized, 0.0, 1.0), min, max);
    }

    /**
     * Weights range from 0.62 to 1.72, so slots differ in width by under about three to one.
     */
    private static double accumulationWeight(AbyssSite site, int index, long salt) {
        return 0.62 + hash01(site.cellX() * 367 + index * 19, site.cellZ() * 367 - index * 23, salt + 71L) * 1.1;
    }

    /**
     * A main ridge runs from near the rim (baseRadius minus 12 to 30) inward to 14% to 32% of
     * baseRadius, bending sideways by up to ±18 blocks.
     */
    private static BranchPathSpec mainBranchSpecRaw(AbyssSite site, int index, int count) {
        double angle = accumulatedAngle(site, index, count, 16361L)
            + (hash01(site.cellX() * 137 + index * 17, site.cellZ() * 137 - index * 19, 16361L) - 0.5) * 0.18;
        double endAngle = angle
            + (hash01(site.cellX() * 139 + index * 23, site.cellZ() * 139 - index * 29, 16403L) - 0.5) * 0.56;
        // The root stays 12 to 30 blocks inside the base radius, which is inside the wall.
        double rootRadius = site.baseRadius() - 12.0
            - hash01(site.cellX() * 149 + index * 11, site.cellZ() * 149 - index * 31, 16459L) * 18.0;
        // The tip angle deviates by up to ±0.28 radians from the root angle.
        double endRadius = site.baseRadius()
            * (0.14 + hash01(site.cellX() * 151 + index * 13, site.cellZ() * 151 - index * 37, 16487L) * 0.18);
        double startX = site.centerX() + Math.cos(angle) * rootRadius;
        double startZ = site.centerZ() + Math.sin(angle) * rootRadius;
        double endX = site.centerX() + Math.cos(endAngle) * endRadius;
        double endZ = site.centerZ() + Math.sin(endAngle) * endRadius;
        // The control point sits at 54% of the way in, rotated 62% of the angle change, and is
        // then bent sideways.
        double midRadius = Mth.lerp(0.54, rootRadius, endRadius);
        double midAngle = Mth.lerp(0.62, angle, endAngle);
        double bend = (hash01(site.cellX() * 157 + index * 7, site.cellZ() * 157 - index * 5, 16517L) - 0.5) * 36.0;
        double controlX = site.centerX() + Math.cos(midAngle) * midRadius + Math.cos(angle + 1.5707963267948966) * bend;
        double controlZ = site.centerZ() + Math.sin(midAngle) * midRadius + Math.sin(angle + 1.5707963267948966) * bend;
        // Root widths range from 34 to 58 and tips from 18 to 30, so main ridges taper inward.
        double rootWidth = 34.0
            + hash01(site.cellX() * 163 + index * 31, site.cellZ() * 163 - index * 17, 16631L) * 24.0;
        double tipWidth = 18.0 + hash01(site.cellX() * 167 + index * 19, site.cellZ() * 167 - index * 11, 16673L) * 12.0;
        double height = 18.0 + hash01(site.cellX() * 173 + index * 13, site.cellZ() * 173 - index * 29, 16729L) * 22.0;
        double shoulderLift = 9.0
            + hash01(site.cellX() * 179 + index * 23, site.cellZ() * 179 - index * 7, 16763L) * 10.0;
        double crestLift = 4.0 + hash01(site.cellX() * 183 + index * 29, site.cellZ() * 183 - index * 17, 16793L) * 6.0;
        double rootBias = 0.26 + hash01(site.cellX() * 191 + index * 31, site.cellZ() * 191 - index * 13, 16813L) * 0.24;
        boolean crystalGarden = hash01(site.cellX() * 193 + index * 37, site.cellZ() * 193 - index * 11, 16849L) > 0.48;
        return new BranchPathSpec(startX, startZ, controlX, controlZ, endX, endZ, rootWidth, tipWidth, height,
            shoulderLift, crestLift, rootBias, crystalGarden);
    }

    /**
     * Attaches at a parent t between 0.18 and 0.74. The child leaves 0.34 to 0.68 radians off the
     * parent's tangent on a random side and runs 48 to 106 blocks.
     */
    private static BranchPathSpec secondaryBranchSpecRaw(AbyssSite site, int mainIndex, int childIndex,
            BranchPathSpec parent, int childCount) {
        // The salt varies per main branch, so sibling slot layouts differ between parents.
        double attachT = accumulatedFraction(site, childIndex, childCount, 16883L + mainIndex * 41L, 0.18, 0.74);
        double startX = quadraticPoint(parent.startX(), parent.controlX(), parent.endX(), attachT);
        double startZ = quadraticPoint(parent.startZ(), parent.controlZ(), parent.endZ(), attachT);
        double tangentX = quadraticTangent(parent.startX(), parent.controlX(), parent.endX(), attachT);
        double tangentZ = quadraticTangent(parent.startZ(), parent.controlZ(), parent.endZ(), attachT);
        // The parent tangent at the attach point sets the base heading.
        double heading = Math.atan2(tangentZ, tangentX);
        double side = hash01(site.cellX() * 199 + mainIndex * 17 + childIndex * 31,
            site.cellZ() * 199 - mainIndex * 19 - childIndex * 13, 16921L) > 0.5 ? 1.0 : -1.0;
        heading += side * (0.34 + hash01(site.cellX() * 211 + mainIndex * 19 + childIndex * 13,
            site.cellZ() * 211 - mainIndex * 17 - childIndex * 23, 16981L) * 0.34);
        double length = 48.0 + hash01(site.cellX() * 223 + mainIndex * 13 + childIndex * 17,
            site.cellZ() * 223 - mainIndex * 11 - childIndex * 19, 17033L) * 58.0;
        double rawEndX = startX + Math.cos(heading) * length;
        double rawEndZ = startZ + Math.sin(heading) * length;
        double rawRadius = Math.sqrt((rawEndX - site.centerX()) * (rawEndX - site.centerX())
            + (rawEndZ - site.centerZ()) * (rawEndZ - site.centerZ()));
        // Keep the branch tip inside the basin, away from both the center and the rim.
        double clampedRadius = Mth.clamp(rawRadius, site.baseRadius() * 0.18, site.baseRadius() * 0.88);
        // Very short raw radii are left unscaled, so the division by rawRadius never approaches
        // zero.
        double radiusScale = rawRadius < 1.0 ? 1.0 : clampedRadius / rawRadius;
        double endX = site.centerX() + (rawEndX - site.centerX()) * radiusScale;
        double endZ = site.centerZ() + (rawEndZ - site.centerZ()) * radiusScale;
        double bend = (hash01(site.cellX() * 227 + mainIndex * 29 + childIndex * 23,
            site.cellZ() * 227 - mainIndex * 31 - childIndex * 17, 17071L) - 0.5) * 34.0;
        double controlX = Mth.lerp(0.46, startX, endX) + Math.cos(heading + 1.5707963267948966) * bend;
        double controlZ = Mth.lerp(0.46, startZ, endZ) + Math.sin(heading + 1.5707963267948966) * bend;
        // The child root is 54% to 80% of the parent's root width; the tip is 52% to 68% of that,
        // but never below 7 blocks.
        double rootWidth = parent.rootWidth() * (0.54 + hash01(site.cellX() * 229 + mainIndex * 7 + childIndex * 29,
            site.cellZ() * 229 - mainIndex * 23 - childIndex * 31, 17123L) * 0.26);
        double tipWidth = Math.max(7.0,
            rootWidth * (0.52 + hash01(site.cellX() * 233 + mainIndex * 11 + childIndex * 37,
                site.cellZ() * 233 - mainIndex * 13 - childIndex * 19, 17159L) * 0.16));
        double height = parent.height() * (0.58 + hash01(site.cellX() * 239 + mainIndex * 17 + childIndex * 13,
            site.cellZ() * 239 - mainIndex * 5 - childIndex * 23, 17191L) * 0.28);
        // Lifts scale down from the parent: the shoulder to 72% plus 1, and the crest to 82%.
        double shoulderLift = parent.shoulderLift() * 0.72 + 1.0;
        double crestLift = parent.crestLift() * 0.82;
        double rootBias = 0.16 + hash01(site.cellX() * 241 + mainIndex * 31 + childIndex * 17,
            site.cellZ() * 241 - mainIndex * 7 - childIndex * 11, 17211L) * 0.24;
        // A child can be a crystal garden only if its parent is one, and then with about a 66%
        // chance.
        boolean crystalGarden = parent.crystalGarden() && hash01(site.cellX() * 251 + mainIndex * 19 + childIndex * 29,
            site.cellZ() * 251 - mainIndex * 17 - childIndex * 13, 17243L) > 0.34;
        return new BranchPathSpec(startX, startZ, controlX, controlZ, endX, endZ, rootWidth, tipWidth, height,
            shoulderLift, crestLift, rootBias, crystalGarden);
    }

    // Quadratic Bezier point for one axis.
    private static double quadraticPoint(double start, double control, double end, double t) {
        double inv = 1.0 - t;
        return inv * inv * start + 2.0 * inv * t * control + t * t * end;
    }

    // Derivative of the quadratic Bezier for one axis.
    private static double quadraticTangent(double start, double control, double end, double t) {
        return 2.0 * (1.0 - t) * (control - start) + 2.0 * t * (end - control);
    }

    /**
     * Only INTERIOR terrain at Y 40 or lower qualifies. The per-column chance is (0.0006 + score²
     * × 0.0049) × 0.4, giving 0.0022 at full depth.
     */
    private static boolean isCrystalAnchor(AbyssSite site, int x, int z, AbyssColumn column, int terrainTopY,
            double depthScore) {
        if (terrainTopY <= 40 && column.zone() == AbyssZone.INTERIOR) {
            double chance = 0.0006 + depthScore * depthScore * 0.0049;
            return hash01(x * 389 + site.cellX() * 17, z * 389 - site.cellZ() * 19, 17689L) < chance * 0.4;
        }
        return false;
    }

    // 0 at Y 40, rising to 1 at the lower bound.
    private static double abyssCrystalDepthScore(int terrainTopY, int minY) {
        // lowerBound is at most 39, so the range is at least 1. For example, minY -64 gives a
        // range of 104, and a top at Y -12 scores 52 / 104 = 0.5.
        int lowerBound = Math.min(minY, 39);
        double depthRange = Math.max(1.0, 40 - lowerBound);
        return Mth.clamp((40 - terrainTopY) / depthRange, 0.0, 1.0);
    }

    private static int abyssLipY(AbyssSite site, int x, int z, int minY) {
        double edgeRadius = localAbyssRadius(site, x, z);
        double distance = distanceFromSite(site, x, z);
        return abyssLipY(site, x, z, minY, edgeRadius, distance);
    }

    /**
     * Inside the radius, the lip is 4 below the outer floor. Past the wall's outer edge, it is 3
     * below. Between them both drops blend, and the result is clamped to [minY + 10, 50].
     */
    private static int abyssLipY(AbyssSite site, int x, int z, int minY, double edgeRadius, double distance) {
        double outerWallRadius = edgeRadius + ABYSS_WALL_THICKNESS;
        // The outer floor is sampled beyond the rim in this column's direction, so the lip follows
        // the seabed just outside.
        int oceanFloorY = abyssOuterFloorY(site, x, z, minY, distance);
        double innerBand = Mth.clamp((outerWallRadius - distance) / Math.max(1.0, ABYSS_WALL_THICKNESS), 0.0, 1.0);
        double outerT = Mth.clamp((distance - edgeRadius) / Math.max(1.0, ABYSS_WALL_THICKNESS), 0.0, 1.0);
        int topY = oceanFloorY
            - Mth.floor(innerBand * 4.0)
            - Mth.floor(smoothstep(outerT) * 3.0);
        return Mth.clamp(topY, minY + 10, 50);
    }

    /**
     * Quantizes progress into six steps. For example, 0.4 becomes ceil(2.4) / 6 = 0.5, halfway
     * from the lip to the ocean floor.
     */
    private static int outerSlopeTopY(int lipY, int oceanFloorY, double transitionProgress, int minY) {
        double clamped = Mth.clamp(transitionProgress, 0.0, 1.0);
        int steps = Math.max(1, 6);
        // The ceiling means any progress above 0 already takes at least one step down from the
        // lip.
        double steppedProgress = Math.ceil(clamped * steps) / steps;
        int topY = Mth.floor(lipY + (oceanFloorY - lipY) * steppedProgress);
        return Mth.clamp(topY, minY + 8, 50);
    }

    private static int abyssOuterFloorY(AbyssSite site, int x, int z, int minY) {
        return abyssOuterFloorY(site, x, z, minY, distanceFromSite(site, x, z));
    }

    // Samples the ocean floor just outside the rim, in the direction of (x, z) from the site center.
    private static int abyssOuterFloorY(AbyssSite site, int x, int z, int minY, double distance) {
        double dx = x - site.centerX();
        double dz = z - site.centerZ();
        // The center column has no direction, so the average over eight directions stands in.
        if (distance < 1.0) {
            return averagedAbyssOuterFloorY(site, minY);
        }
        // Samples 12 blocks beyond the outer wall of the larger of the base and local radii, so
        // the sample point is outside the abyss.
        double sampleDistance = Math.max(site.baseRadius() + ABYSS_WALL_THICKNESS + 12.0, localAbyssRadius(site, x, z) + ABYSS_WALL_THICKNESS + 12.0);
        int sampleX = site.centerX() + Mth.floor(dx / distance * sampleDistance);
        int sampleZ = site.centerZ() + Mth.floor(dz / distance * sampleDistance);
        return abyssOceanFloorY(sampleX, sampleZ, minY);
    }

    /**
     * Averages eight samples equally spaced around the rim distance.
     */
    private static int averagedAbyssOuterFloorY(AbyssSite site, int minY) {
        final int samples = 8;
        double sampleDistance = site.baseRadius() + ABYSS_WALL_THICKNESS + 12.0;
        int total = 0;
        int count = 0;
        for (int i = 0; i < samples; i++) {
            double angle = 6.283185307179586 * i / samples;
            int sampleX = site.centerX() + Mth.floor(Math.cos(angle) * sampleDistance);
            int sampleZ = site.centerZ() + Mth.floor(Math.sin(angle) * sampleDistance);
            total += abyssOceanFloorY(sampleX, sampleZ, minY);
            count++;
        }
        if (count == 0) {
            return abyssOceanFloorY(site.centerX(), site.centerZ(), minY);
        }
        // Integer division truncates toward zero; for example, a total of 380 gives 47.
        return total / count;
    }

    /**
     * Evaluates five 3D masks and returns the first block whose threshold test passes, in the
     * order obsidian, ancient rock, basalt, abyss stone, blackstone. The fallback picks basalt or
     * ancient rock.
     */
    public static BlockState chooseAbyssFloorBlock(int x, int y, int z) {
        double basaltBias = abyssPrimaryMask(x, y, z);
        double abyssalBias = abyssBandMask(x, y, z);
        double blackstoneBias = abyssAccentMask(x, y, z);
        double relicBias = abyssRubbleMask(x, y, z);
        double deepBias = abyssShardMask(x, y, z);
        // Obsidian needs a strong shard mask and a non-negative-ish accent mask, so it appears as
        // rare streaks.
        if (deepBias > 0.56 && blackstoneBias > -0.12) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (relicBias > 0.52 && abyssalBias > -0.08) {
            return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        if (abyssalBias > 0.34 || (deepBias > 0.26 && basaltBias > -0.18)) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (basaltBias > 0.12 || (relicBias > 0.18 && blackstoneBias > -0.24)) {
            return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        }
        if (basaltBias > -0.28 || abyssStrataWave(x, y, z) > 0.16 || relicBias > 0.30) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return blackstoneBias < -0.32
            ? Blocks.BASALT.defaultBlockState()
            : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    /**
     * Same mask order as the floor, with lower thresholds for obsidian and basalt, so walls show
     * those blocks more often than floors.
     */
    public static BlockState chooseAbyssWallBlock(int x, int y, int z) {
        double basaltBias = abyssPrimaryMask(x, y, z);
        double abyssalBias = abyssBandMask(x, y, z);
        double blackstoneBias = abyssAccentMask(x, y, z);
        double relicBias = abyssRubbleMask(x, y, z);
        double deepBias = abyssShardMask(x, y, z);
        if (deepBias > 0.48 && basaltBias > -0.18) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (relicBias > 0.44 && blackstoneBias < 0.18) {
            return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        if (abyssalBias > 0.38 || deepBias > 0.24) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (basaltBias > 0.0 || relicBias > 0.14) {
            return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        }
        if (basaltBias > -0.34 || abyssStrataWave(x, y, z) > 0.08 || relicBias > 0.28) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    /**
     * Same masks for fill blocks, with the strictest obsidian test of the three pickers.
     */
    public static BlockState chooseAbyssFillBlock(int x, int y, int z) {
        double basaltBias = abyssPrimaryMask(x, y, z);
        double abyssalBias = abyssBandMask(x, y, z);
        double blackstoneBias = abyssAccentMask(x, y, z);
        double relicBias = abyssRubbleMask(x, y, z);
        double deepBias = abyssShardMask(x, y, z);
        if (deepBias > 0.60 && basaltBias > -0.10) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (relicBias > 0.50 && blackstoneBias < 0.06) {
            return ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        if (abyssalBias > 0.40 || (deepBias > 0.22 && blackstoneBias > -0.10)) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (basaltBias > 0.08 || relicBias > 0.16) {
            return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        }
        if (basaltBias > -0.28 || relicBias > 0.30) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return blackstoneBias < -0.34
            ? Blocks.BASALT.defaultBlockState()
            : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    /**
     * Cumulative thresholds: bone 28%, polished bricks 18%, cracked bricks 16%, obsidian 16%,
     * blackstone 12%, crying obsidian 10%, all from the position hash.
     */
    public static BlockState chooseAbyssRelicBlock(int x, int y, int z) {
        double relicBias = hash01(x * 11 - y, z * 11 + y, 17419L);
        if (relicBias < 0.28) {
            return Blocks.BONE_BLOCK.defaultBlockState();
        }
        if (relicBias < 0.46) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (relicBias < 0.62) {
            return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        }
        if (relicBias < 0.78) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (relicBias < 0.90) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return Blocks.CRYING_OBSIDIAN.defaultBlockState();
    }
    /**
     * Picks pocket floor blocks from a position hash and two y-skewed noise fields. floorDensity
     * shifts the thresholds toward gravel and clay as it rises.
     */
    public static BlockState chooseAbyssEcologyTopBlock(int worldX, int worldY, int worldZ, double floorDensity) {
        double slump = hash01(worldX * 13 - worldY * 3, worldZ * 13 + worldY * 5, 17_473L);
        double drift = smoothFractal(worldX / 11.0 + worldY * 0.018, worldZ / 11.0 - worldY * 0.016, 17_501L, 2);
        double shelf = smoothFractal(worldX / 18.0 - worldY * 0.024, worldZ / 18.0 + worldY * 0.02, 17_537L, 1);
        // A strong shelf field in a sparse pocket falls back to the regular abyss floor mix.
        if (shelf > 0.72 && floorDensity < 0.6) {
            return chooseAbyssFloorBlock(worldX, worldY, worldZ);
        }
        if (slump < 0.28 + floorDensity * 0.1) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (slump < 0.54 + floorDensity * 0.12) {
            return Blocks.CLAY.defaultBlockState();
        }
        if (drift > 0.06) {
            return Blocks.MUD.defaultBlockState();
        }
        if (drift < -0.18 || slump > 0.78) {
            return Blocks.PACKED_MUD.defaultBlockState();
        }
        if (shelf > 0.42 && floorDensity < 0.88) {
            return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        }
        return Blocks.MUD.defaultBlockState();
    }

    /**
     * Below the top layer, clay, packed mud and mud dominate. Blackstone and abyss stone only
     * appear where density is low.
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
        if (slump > 0.9 && floorDensity < 0.56) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        return floorDensity > 0.5
                ? Blocks.PACKED_MUD.defaultBlockState()
                : ModBlocks.ABYSS_STONE.get().defaultBlockState();
    }

    /**
     * Each mask shifts its x and z inputs by y, so stacked layers shift sideways with depth and a
     * 2D noise gives 3D variation.
     */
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

    /**
     * Two sine terms along the diagonals, shifted by y, form tilted bands that bias some columns
     * toward blackstone.
     */
    private static double abyssStrataWave(int worldX, int worldY, int worldZ) {
        return Math.sin((worldX + worldZ) * 0.038 + worldY * 0.17) * 0.22
                + Math.cos((worldX - worldZ) * 0.021 - worldY * 0.11) * 0.1;
    }

    /**
     * Draws one float: gray terracotta 40%, light gray 30%, coarse dirt 18%, tuff 12%.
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

    /**
     * Shears the coordinates onto two skewed axes and stretches one more than the other, so the
     * noise forms long stripes.
     */
    private static double petrifiedStripeField(int worldX, int worldZ) {
        double axisA = worldX * 0.78 - worldZ * 0.44;
        double axisB = worldX * 0.24 + worldZ * 0.66;
        double broad = smoothFractal(axisA / 96.0, axisB / 220.0, 18_361L, 2);
        double medium = smoothFractal(axisA / 52.0, axisB / 104.0, 18_397L, 1);
        return Mth.clamp(broad * 0.72 + medium * 0.28, -1.0, 1.0);
    }

    /**
     * Weights stripes 0.58, field 0.28 and patches 0.14, clamped to [-1, 1]. The petrified pickers
     * slice this band into five levels.
     */
    private static double petrifiedSurfaceBand(int worldX, int worldZ) {
        double stripes = petrifiedStripeField(worldX, worldZ);
        double field = petrifiedField(worldX, worldZ);
        double patch = petrifiedPatchField(worldX, worldZ);
        return Mth.clamp(stripes * 0.58 + field * 0.28 + patch * 0.14, -1.0, 1.0);
    }

    /**
     * Branches on war first, then wetness, flatness and scorch, with a uniform fallback. The
     * number of random draws varies from one to three by branch, so later draws from the same
     * stream shift with the chosen block.
     */
    public static BlockState chooseSurfaceBlock(int worldX, int worldZ, RandomSource rng) {
        double war = warField(worldX, worldZ);
        double rough = roughness(worldX, worldZ);
        double scorch = scorch(worldX, worldZ);
        double wet = wetness(worldX, worldZ);
        double scatter = surfaceScatterField(worldX, worldZ);
        double band = surfaceBandField(worldX, worldZ);
        double scorchDrive = scorch + scatter * 0.14 - wet * 0.08;
        // One draw is taken up front, so every branch consumes at least this value.
        double coin = rng.nextDouble();

        // Heavy war with scorch hands off to chooseScorchedSurface, which draws a second value.
        if (war > 0.56 && scorchDrive > 0.12) return chooseScorchedSurface(rng);

        if (war > 0.24) {
            if (rough + scatter * 0.18 > 0.24 || scorchDrive > 0.06) {
                if (band > 0.30 && coin < 0.58) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
                return coin < 0.56 ? Blocks.TUFF.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
            }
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

        // Wet, smooth ground becomes mud, packed mud or ashen soil.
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
     * Draws one float in hot ground. In wet ground it draws one float and, on a pass, a second; a
     * failed wet roll is followed by one more draw.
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

        // Draws a fresh float for the wet test, so a failed test still consumes a value before the
        // final pick.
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
     * Same decision tree as chooseSubsurfaceBlock, but the rolls are position hashes, so equal
     * inputs always return the same block.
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

        if (wet > 0.35 && coin < 0.56) {
            // The mud-versus-packed-mud pick uses seed + 31 for a second roll independent of the
            // first.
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

    /**
     * One draw: blackstone 26%, basalt 24%, tuff 20%, gray terracotta 16%, deepslate 8%, obsidian
     * 6%.
     */
    public static BlockState chooseCraterFloor(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.26F) return Blocks.BLACKSTONE.defaultBlockState();
        if (coin < 0.50F) return Blocks.BASALT.defaultBlockState();
        if (coin < 0.70F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.86F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        if (coin < 0.94F) return Blocks.DEEPSLATE.defaultBlockState();
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    /**
     * One draw: tuff 24%, blackstone 22%, gray terracotta 18%, light gray terracotta 16%, coarse
     * dirt 12%, basalt 8%.
     */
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
     * Rough or blizzard-heavy ground draws one value for blue or packed ice. Otherwise war may
     * take one draw for packed ice before the snow roll.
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
     * One draw; blizzard ground can turn into calcite before the roughness split.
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
     * Above Y 170, or in strong blizzard, crowns become mostly ice. Rough areas mix calcite and
     * packed ice, and elsewhere calcite and snow.
     */
    public static BlockState chooseGodspineCrownBlock(int worldX, int worldY, int worldZ, RandomSource rng) {
        double blizzard = blizzardField(worldX, worldZ);
        double rough = roughness(worldX, worldZ);
        float coin = rng.nextFloat();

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
     * One draw, with separate tables for abyssal and normal floors.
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
     * Same tables as chooseOceanFloor, driven by a position hash instead of a stream.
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
        // Folds y into both hash inputs with different multipliers. Int overflow wraps as Java
        // defines, so results stay deterministic.
        return hash01(
                worldX * 31 + worldY * 17,
                worldZ * 31 - worldY * 13,
                seed
        );
    }

    /**
     * One draw: mud 32%, packed mud 28%, coarse dirt 18%, gray terracotta 12%, tuff 10%.
     */
    public static BlockState chooseWetlandFloor(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.32F) return Blocks.MUD.defaultBlockState();
        if (coin < 0.60F) return Blocks.PACKED_MUD.defaultBlockState();
        if (coin < 0.78F) return Blocks.COARSE_DIRT.defaultBlockState();
        if (coin < 0.90F) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.TUFF.defaultBlockState();
    }

    /**
     * One draw, 20% for each of the five dead coral blocks.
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
     * One draw: abyss stone 58%, obsidian 14%, crying obsidian 6%, blackstone 12%, ancient rock
     * 6%, basalt 4%.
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
     * One draw: stone 42%, tuff 20%, andesite 20%, moss 10%, deepslate 8%.
     */
    public static BlockState chooseSkyIslandCore(RandomSource rng) {
        float coin = rng.nextFloat();
        if (coin < 0.42F) return Blocks.STONE.defaultBlockState();
        if (coin < 0.62F) return Blocks.TUFF.defaultBlockState();
        if (coin < 0.82F) return Blocks.ANDESITE.defaultBlockState();
        if (coin < 0.92F) return Blocks.MOSS_BLOCK.defaultBlockState();
        return Blocks.DEEPSLATE.defaultBlockState();
    }
    /**
     * One draw from one of two tables; the dusk-nest table swaps dirt for moss, coarse and rooted
     * dirt.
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

    /**
     * A null biome skips the gloom check and uses the stone ruin table.
     */
    public static BlockState chooseRuinBlock(RandomSource random) {
        return chooseRuinBlock(random, null);
    }

    /**
     * Gloom biomes use their own table; everything else draws one float from the stone ruin table.
     */
    public static BlockState chooseRuinBlock(RandomSource random, Holder<Biome> biome) {
        if (biome != null && isGloomBiome(biome)) return chooseGloomRuinBlock(random);
        float roll = random.nextFloat();
        if (roll < 0.22F) return Blocks.STONE_BRICKS.defaultBlockState();
        if (roll < 0.40F) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (roll < 0.56F) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (roll < 0.72F) return Blocks.COBBLESTONE.defaultBlockState();
        if (roll < 0.86F) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * One draw: bone 16%, each of five dead coral blocks 14%, magma 14%.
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

    /**
     * One draw: abyss stone 28%, obsidian 22%, blackstone 18%, basalt 14%, bone 10%, polished
     * blackstone bricks 8%.
     */
    public static BlockState chooseAbyssDecoration(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.28F) return ModBlocks.ABYSS_STONE.get().defaultBlockState();
        if (roll < 0.50F) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 0.68F) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 0.82F) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.92F) return Blocks.BONE_BLOCK.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * One double draw with sculk at the top 3%.
     */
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

    /**
     * One double draw; sculk takes the top 4%.
     */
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

    /**
     * One draw: polished and cracked blackstone bricks together 48%, then blackstone, deepslate
     * bricks and bone.
     */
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
     * Position-based: five band levels from light terracotta down to ancient rock, each with rare
     * accents gated by the hash and the patch or field values.
     */
    public static BlockState choosePetrifiedSurface(int x, int z) {
        double petrifiedBand = petrifiedSurfaceBand(x, z);
        double petrified = petrifiedField(x, z);
        double petrifiedGroup = petrifiedPatchField(x, z);
        double roll = hash01(x, z, 18439L);
        if (petrifiedBand > 0.44D) {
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

    /**
     * Same five bands as the surface picker, with a different hash salt and darker mixes per band.
     */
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
     * True for the three lower bands and the top of the middle one, since it uses a 0.08 threshold
     * instead of 0.10.
     */
    public static boolean isPetrifiedTransitionOrDark(int x, int z) {
        return petrifiedSurfaceBand(x, z) <= 0.08D;
    }

    /**
     * One double draw: tuff 24%, calcite 20%, light gray 20%, gray terracotta 20%, basalt 16%.
     */
    public static BlockState choosePetrifiedStone(RandomSource random) {
        double roll = random.nextDouble();
        if (roll < 0.24D) return Blocks.TUFF.defaultBlockState();
        if (roll < 0.44D) return Blocks.CALCITE.defaultBlockState();
        if (roll < 0.64D) return Blocks.LIGHT_GRAY_TERRACOTTA.defaultBlockState();
        if (roll < 0.84D) return Blocks.GRAY_TERRACOTTA.defaultBlockState();
        return Blocks.BASALT.defaultBlockState();
    }

    /**
     * One draw: stripped spruce 34%, basalt 28%, polished basalt 20%, bone 18%.
     */
    public static BlockState choosePetrifiedWood(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.34F) return Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        if (roll < 0.62F) return Blocks.BASALT.defaultBlockState();
        if (roll < 0.82F) return Blocks.POLISHED_BASALT.defaultBlockState();
        return Blocks.BONE_BLOCK.defaultBlockState();
    }

    /**
     * Strong blizzard draws from an ice-only table; otherwise the table adds snow and keeps some
     * blue ice.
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

    /**
     * One draw: packed ice 46%, blue ice 28%, snow 18%, ice 8%.
     */
    public static BlockState chooseBlizzardCurtainBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.46F) return Blocks.PACKED_ICE.defaultBlockState();
        if (roll < 0.74F) return Blocks.BLUE_ICE.defaultBlockState();
        if (roll < 0.92F) return Blocks.SNOW_BLOCK.defaultBlockState();
        return Blocks.ICE.defaultBlockState();
    }

    /**
     * One double draw: blackstone 26%, basalt 20%, deepslate 20%, gray terracotta 18%, tuff 8%,
     * obsidian 8%.
     */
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
     * Position-based. Gloom, frozen and petrified biomes each use their own table, gated by their
     * field; other biomes use scorch and war.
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
            return noise < 0.08D ? Blocks.BONE_BLOCK.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        }
        double scorch = scorch(x, z);
        double war = warField(x, z);
        if (scorch > 0.44D && noise > 0.90D) return Blocks.MAGMA_BLOCK.defaultBlockState();
        if (war > 0.18D && noise > 0.60D) return Blocks.BLACKSTONE.defaultBlockState();
        if (scorch > 0.12D && noise > 0.32D) return Blocks.BASALT.defaultBlockState();
        return noise > 0.18D ? Blocks.TUFF.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

    /**
     * The hash skews x and z by y, so wall blocks vary per layer as well as per column.
     */
    public static BlockState chooseMegaFissureWall(Holder<Biome> biome, int x, int y, int z) {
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

    /**
     * Per-column hash. Gloom and default rubble include blackstone walls, a non-full block.
     */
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

    /**
     * Needs gloom above 0.44 and a hash of a 4-block cell above 0.78.
     */
    public static boolean shouldPlaceSculkPocket(int x, int z) {
        double gloom = gloomField(x, z);
        double pocket = hash01(x >> 2, z >> 2, 7013L);
        return gloom > 0.44D && pocket > 0.78D;
    }

    /**
     * A single coin flip between bone and iron blocks.
     */
    public static BlockState maybeRelic(RandomSource random) {
        return random.nextFloat() < 0.5F ? Blocks.BONE_BLOCK.defaultBlockState() : Blocks.IRON_BLOCK.defaultBlockState();
    }

    /**
     * Air, any block holding fluid, bedrock and barrier are not replaced; everything else may be.
     */
    public static boolean canReplaceTop(BlockState state) {
        if (state.isAir()) return false;
        if (!state.getFluidState().isEmpty()) return false;
        Block block = state.getBlock();
        return block != Blocks.BEDROCK
                && block != Blocks.BARRIER;
    }

    /**
     * Kelp, seagrass, pickles, all coral plants and fans, and the four mod plants. Coral blocks
     * are not included.
     */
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
     * Adds live and dead coral blocks, bone and magma to the plant list.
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
     * Adds loose seabed blocks such as sand, gravel, clay, mud and lily pads.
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
     * The four loose blocks that the ecology pickers place.
     */
    public static boolean isSoftAbyssEcologyBlock(BlockState state) {
        return state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD)
                || state.is(Blocks.PACKED_MUD);
    }

    /**
     * Must block motion, hold no water, not be an aquatic decoration and not be air.
     */
    public static boolean isStableAquaticFloor(BlockState state) {
        return state.blocksMotion()
                && !state.getFluidState().is(FluidTags.WATER)
                && !isAquaticDecoration(state)
                && !state.isAir();
    }

    /**
     * lattice returns (-1, 1], so this lies in (0, 1]. It reaches exactly 1 when the integer hash
     * is 0, which is why some ranges above gain one at the top.
     */
    public static double hash01(int x, int z, long salt) {
        return (lattice(x, z, salt) + 1.0) * 0.5;
    }

    /**
     * For example, spacing 128 with jitter 0.72 places cell 3 at 384 shifted by up to ±46.08,
     * floored.
     */
    private static int macroCellAnchor(int cellA, int cellB, int spacing, long salt, double jitterScale) {
        double jitter = (hash01(cellA, cellB, salt) - 0.5) * spacing * jitterScale;
        return cellA * spacing + Mth.floor(jitter);
    }

    /**
     * Rotates the offset by rotation, divides each axis by its stretch, and compares with radius
     * squared. A stretch above 1 lengthens the ellipse on that axis.
     */
    private static boolean pointInEllipse(
            int x,
            int z,
            int centerX,
            int centerZ,
            double rotation,
            double stretchX,
            double stretchZ,
            double radius
    ) {
        double dx = x - centerX;
        double dz = z - centerZ;
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        double rx = dx * cos - dz * sin;
        double rz = dx * sin + dz * cos;
        double normSq = (rx * rx) / (stretchX * stretchX) + (rz * rz) / (stretchZ * stretchZ);
        return normSq <= radius * radius;
    }

    /**
     * The segment is centered on (centerX, centerZ). It returns null when shorter than one block,
     * and t is the clamped position along the segment.
     */
    private static PathHit distanceToSegment(
            int x,
            int z,
            int centerX,
            int centerZ,
            double dirX,
            double dirZ,
            int length
    ) {
        double startX = centerX - dirX * (length * 0.5);
        double startZ = centerZ - dirZ * (length * 0.5);
        double endX = centerX + dirX * (length * 0.5);
        double endZ = centerZ + dirZ * (length * 0.5);
        double segX = endX - startX;
        double segZ = endZ - startZ;
        double lenSq = segX * segX + segZ * segZ;
        // Any length of 1 or more passes, since lenSq compares with 1.0.
        if (lenSq < 1.0) {
            return null;
        }
        double dx = x - startX;
        double dz = z - startZ;
        double t = Mth.clamp((dx * segX + dz * segZ) / lenSq, 0.0, 1.0);
        double closestX = startX + segX * t;
        double closestZ = startZ + segZ * t;
        double diffX = x - closestX;
        double diffZ = z - closestZ;
        return new PathHit(Math.sqrt(diffX * diffX + diffZ * diffZ), t);
    }

    // Approximates the quadratic curve with straight segments and returns the nearest hit, or null.
    private static CurvePathHit distanceToQuadraticPath(
            int x,
            int z,
            double startX,
            double startZ,
            double controlX,
            double controlZ,
            double endX,
            double endZ
    ) {
        // Starts the closest point at the query itself; these values are returned only if a
        // segment was found.
        double bestDistanceSq = Double.MAX_VALUE;
        double bestCurveT = 0.0;
        double bestClosestX = x;
        double bestClosestZ = z;
        boolean found = false;

        double previousX = startX;
        double previousZ = startZ;
        double previousT = 0.0;
        int segments = 12;
        for (int step = 1; step <= segments; step++) {
            double t = step / (double) segments;
            double currentX = quadraticPoint(startX, controlX, endX, t);
            double currentZ = quadraticPoint(startZ, controlZ, endZ, t);
            double segX = currentX - previousX;
            double segZ = currentZ - previousZ;
            double lenSq = segX * segX + segZ * segZ;
            // Segments shorter than about 0.001 blocks are skipped, so found stays false only if
            // every segment is degenerate.
            if (lenSq >= 1.0e-6) {
                double dx = x - previousX;
                double dz = z - previousZ;
                double segmentT = Mth.clamp((dx * segX + dz * segZ) / lenSq, 0.0, 1.0);
                double closestX = previousX + segX * segmentT;
                double closestZ = previousZ + segZ * segmentT;
                double diffX = x - closestX;
                double diffZ = z - closestZ;
                double distanceSq = diffX * diffX + diffZ * diffZ;
                if (distanceSq < bestDistanceSq) {
                    bestDistanceSq = distanceSq;
                    // Maps the segment fraction back into the curve parameter between the two
                    // sample t values.
                    bestCurveT = Mth.lerp(segmentT, previousT, t);
                    bestClosestX = closestX;
                    bestClosestZ = closestZ;
                    found = true;
                }
            }
            previousX = currentX;
            previousZ = currentZ;
            previousT = t;
        }
        // A null result becomes the inactive sample in toMegaFissureSample.
        return found
                ? new CurvePathHit(Math.sqrt(bestDistanceSq), bestCurveT, bestClosestX, bestClosestZ)
                : null;
    }

    /**
     * Point-to-segment distance that maps the local fraction into [startT, endT]; returns null for
     * a degenerate segment.
     */
    private static CurvePathHit distanceToSegment(
            double x,
            double z,
            double startX,
            double startZ,
            double endX,
            double endZ,
            double startT,
            double endT
    ) {
        double segX = endX - startX;
        double segZ = endZ - startZ;
        double lenSq = segX * segX + segZ * segZ;
        if (lenSq < 1.0e-6) {
            return null;
        }
        double dx = x - startX;
        double dz = z - startZ;
        double segmentT = Mth.clamp((dx * segX + dz * segZ) / lenSq, 0.0, 1.0);
        double closestX = startX + segX * segmentT;
        double closestZ = startZ + segZ * segmentT;
        double diffX = x - closestX;
        double diffZ = z - closestZ;
        double curveT = Mth.lerp(segmentT, startT, endT);
        return new CurvePathHit(Math.sqrt(diffX * diffX + diffZ * diffZ), curveT, closestX, closestZ);
    }

    /**
     * Squared distance to the nearest raw anchor among 3 x 3 cells, ignoring site activation and
     * candidate centers.
     */
    private static long nearestAbyssDistanceSq(int x, int z) {
        int cellX = Math.floorDiv(x, ABYSS_SPACING);
        int cellZ = Math.floorDiv(z, ABYSS_SPACING);
        long best = Long.MAX_VALUE;
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int anchorX = abyssAnchorX(gx, gz);
                int anchorZ = abyssAnchorZ(gx, gz);
                long dx = (long) x - anchorX;
                long dz = (long) z - anchorZ;
                long distSq = dx * dx + dz * dz;
                if (distSq < best) {
                    best = distSq;
                }
            }
        }
        return best;
    }

    /**
     * Scores up to 25 candidate centers row by row and keeps the first strictly best one. If every
     * score is 0, the first candidate is kept and the site is inactive.
     */
    private static AbyssSite computeAbyssSite(int cellX, int cellZ, OceanProbe oceanProbe) {
        int bestGridX = 0;
        int bestGridZ = 0;
        double bestScore = Double.NEGATIVE_INFINITY;
        // Stop searching the candidate grid once a near-perfect ocean score is found.
        search:
        for (int gridX = 0; gridX < ABYSS_CANDIDATE_GRID; gridX++) {
            for (int gridZ = 0; gridZ < ABYSS_CANDIDATE_GRID; gridZ++) {
                int candidateX = abyssCandidateX(cellX, cellZ, gridX, gridZ);
                int candidateZ = abyssCandidateZ(cellX, cellZ, gridX, gridZ);
                double score = abyssOceanScore(candidateX, candidateZ, oceanProbe);
                if (score > bestScore) {
                    bestScore = score;
                    bestGridX = gridX;
                    bestGridZ = gridZ;
                    // 2.999 is close to the maximum of 3.0, so a nearly fully ocean candidate ends
                    // the search at once.
                    if (bestScore >= 2.999) {
                        break search;
                    }
                }
            }
        }

        // The center is recomputed from the best grid slot instead of being stored during the
        // loop.
        int centerX = abyssCandidateX(cellX, cellZ, bestGridX, bestGridZ);
        int centerZ = abyssCandidateZ(cellX, cellZ, bestGridX, bestGridZ);
        // Radius 284 to 300 from its own hash, independent of which candidate won.
        int baseRadius = 284 + Mth.floor(hash01(cellX * 23 + 7, cellZ * 23 - 11, 14_011L) * 17.0);
        return new AbyssSite(cellX, cellZ, centerX, centerZ, baseRadius, bestScore, bestScore >= ABYSS_MIN_OCEAN_SCORE);
    }

    /**
     * Slots sit at -0.4, -0.2, 0, 0.2 and 0.4 of the span around the anchor, each jittered by up
     * to ±147.46 blocks.
     */
    private static int abyssCandidateX(int cellX, int cellZ, int gridX, int gridZ) {
        double anchor = abyssAnchorX(cellX, cellZ);
        double span = 3317.7599999999998;
        // For gridX 0 the slot is 0.5 / 5 - 0.5 = -0.4; for gridX 4 it is 0.4.
        double slot = ((gridX + 0.5) / ABYSS_CANDIDATE_GRID) - 0.5;
        double jitter = (hash01(cellX * 31 + gridX * 17, cellZ * 29 - gridZ * 13, 8201L + gridZ * 61L)
                - 0.5) * 921.6 * 0.32;
        return Mth.floor(anchor + slot * span + jitter);
    }

    private static int abyssCandidateZ(int cellX, int cellZ, int gridX, int gridZ) {
        double anchor = abyssAnchorZ(cellX, cellZ);
        double span = 3317.7599999999998;
        double slot = ((gridZ + 0.5) / ABYSS_CANDIDATE_GRID) - 0.5;
        double jitter = (hash01(cellX * 37 - gridX * 11, cellZ * 41 + gridZ * 19, 8303L + gridX * 71L)
                - 0.5) * 921.6 * 0.32;
        return Mth.floor(anchor + slot * span + jitter);
    }

    // Every inner ring must be fully ocean; the score then grows with ocean coverage of two outer rings.
    private static double abyssOceanScore(int centerX, int centerZ, OceanProbe oceanProbe) {
        // Six inner rings at radii 0, 96, 180, 252, 288 and 315 use 1 + 8 + 10 + 12 + 16 + 18 = 65
        // probes. The first non-ocean probe returns 0.
        int shellRadius = 315;
        if (!allOceanOnRing(centerX, centerZ, 0, 1, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 96, 8, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 180, 10, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 252, 12, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 288, 16, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, shellRadius, 18, oceanProbe)) {
            return 0.0;
        }

        // For example, 15 of 20 outer and 24 of 24 buffer samples give 2 + 0.4875 + 0.35 = 2.8375.
        double outerCoverage = oceanCoverageOnRing(centerX, centerZ, shellRadius + 24, 20, oceanProbe);
        double bufferCoverage = oceanCoverageOnRing(centerX, centerZ, shellRadius + 48, 24, oceanProbe);
        return 2.0 + outerCoverage * 0.65 + bufferCoverage * 0.35;
    }

    /**
     * A radius of 0 or less tests the center alone and ignores the sample count.
     */
    private static boolean allOceanOnRing(int centerX, int centerZ, int radius, int samples, OceanProbe oceanProbe) {
        if (radius <= 0) {
            return oceanProbe.isOcean(centerX, centerZ);
        }
        for (int index = 0; index < samples; index++) {
            double angle = (Math.PI * 2.0 * index) / samples;
            // Offsets are rounded to the nearest block.
            int sampleX = centerX + (int) Math.round(Math.cos(angle) * radius);
            int sampleZ = centerZ + (int) Math.round(Math.sin(angle) * radius);
            if (!oceanProbe.isOcean(sampleX, sampleZ)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the ocean fraction; a count of 0 or less would give 0.
     */
    private static double oceanCoverageOnRing(int centerX, int centerZ, int radius, int samples, OceanProbe oceanProbe) {
        if (radius <= 0) {
            return oceanProbe.isOcean(centerX, centerZ) ? 1.0 : 0.0;
        }
        int oceanSamples = 0;
        for (int index = 0; index < samples; index++) {
            double angle = (Math.PI * 2.0 * index) / samples;
            int sampleX = centerX + (int) Math.round(Math.cos(angle) * radius);
            int sampleZ = centerZ + (int) Math.round(Math.sin(angle) * radius);
            if (oceanProbe.isOcean(sampleX, sampleZ)) {
                oceanSamples++;
            }
        }
        return samples <= 0 ? 0.0 : oceanSamples / (double) samples;
    }

    /**
     * Adds broad, mid, bulge, cut and two angular lobe terms to baseRadius, then clamps to [280,
     * 300].
     */
    private static double localAbyssRadius(AbyssSite site, int x, int z) {
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double angle = Math.atan2(relZ, relX);
        double broad = abyssShapeNoise(site, x, z, 14_551L, 180.0, 2) * 18.0;
        double mid = abyssShapeNoise(site, x, z, 14_683L, 96.0, 2) * 11.0;
        double cutNoise = Math.max(0.0, -abyssShapeNoise(site, x, z, 14_719L, 48.0, 2)) * 8.0;
        double bulgeNoise = Math.max(0.0, abyssShapeNoise(site, x, z, 14_753L, 68.0, 2)) * 7.0;
        double lobeA = abyssAngularWave(site, angle, 14_597L, 3, 3) * 6.0;
        double lobeB = abyssAngularWave(site, angle, 14_627L, 5, 2) * 3.5;
        double radius = site.baseRadius() + broad + mid + bulgeNoise + lobeA + lobeB - cutNoise;
        // Most of the shape comes from noise; the clamp keeps the edge within a 20-block band
        // whatever the base radius.
        return Mth.clamp(radius, ABYSS_MIN_RADIUS, ABYSS_MAX_RADIUS);
    }

    /**
     * Compares squared distance with the truncated square of the local radius.
     */
    private static boolean pointHitsAbyssInterior(AbyssSite site, int x, int z) {
        double radius = localAbyssRadius(site, x, z);
        long dx = (long) x - site.centerX();
        long dz = (long) z - site.centerZ();
        return dx * dx + dz * dz <= (long) (radius * radius);
    }

    /**
     * The shell extends 11 blocks past the local radius: the wall plus the slope band.
     */
    private static boolean pointHitsAbyssShell(AbyssSite site, int x, int z) {
        double radius = localAbyssRadius(site, x, z) + ABYSS_WALL_THICKNESS + ABYSS_OUTER_TRANSITION_WIDTH;
        long dx = (long) x - site.centerX();
        long dz = (long) z - site.centerZ();
        return dx * dx + dz * dz <= (long) (radius * radius);
    }

    /**
     * Inputs are relative to the center, offset by cell, and the salt is varied by cell, so two
     * sites never share the same noise pattern.
     */
    private static double abyssShapeNoise(AbyssSite site, int x, int z, long salt, double scale, int octaves) {
        return smoothFractal(
                (x - site.centerX()) / scale + site.cellX() * 0.173,
                (z - site.centerZ()) / scale - site.cellZ() * 0.141,
                salt + site.cellX() * 341L + site.cellZ() * 613L,
                octaves
        );
    }

    /**
     * Lobe counts run from minLobes up to minLobes + extraLobes. The second harmonic uses 2 ×
     * lobes - 1; for example, 4 lobes add a 7-lobe term at 0.32 weight.
     */
    private static double abyssAngularWave(AbyssSite site, double angle, long salt, int minLobes, int extraLobes) {
        int lobes = minLobes + Mth.floor(hash01(site.cellX() * 373 + minLobes, site.cellZ() * 373 - extraLobes, salt) * (extraLobes + 1.0));
        double phase = hash01(site.cellX() * 379 + lobes * 7, site.cellZ() * 379 - lobes * 5, salt + 29L) * Math.PI * 2.0;
        double skew = (hash01(site.cellX() * 383 + lobes * 11, site.cellZ() * 383 - lobes * 13, salt + 53L) - 0.5) * 0.8;
        return Math.sin(angle * lobes + phase) * 0.68 + Math.sin(angle * (lobes * 2 - 1) + phase * 0.52 + skew) * 0.32;
    }

    /**
     * Only a branch core raises the route: to the trunk height, or the shoulder if there is no
     * trunk. Beyond 20% of the radius the crest, lowered by 1 or 2, can raise it further.
     */
    private static int routeSurfaceY(
            AbyssSite site,
            int x,
            int z,
            int lipY,
            int basinFloorY,
            double normalizedDistance,
            BranchSurfaceField branch
    ) {
        if (branch == null) {
            branch = sampleBranchSurface(site, x, z, basinFloorY, lipY, normalizedDistance);
        }
        int best = Integer.MIN_VALUE;
        if (branch.branchCore()) {
            // If trunk and shoulder are both absent, routeY stays Integer.MIN_VALUE and the route
            // adds nothing.
            int routeY = branch.trunkY() == Integer.MIN_VALUE ? branch.shoulderY() : branch.trunkY();
            if (routeY != Integer.MIN_VALUE) {
                best = Math.max(best, routeY);
                if (branch.crestY() != Integer.MIN_VALUE && normalizedDistance >= 0.20) {
                    best = Math.max(best, branch.crestY() - (normalizedDistance < 0.34 ? 2 : 1));
                }
            }
        }
        return best;
    }

    private static int shelfSurfaceY(AbyssSite site, int x, int z, int lipY, int basinFloorY) {
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double dist = Math.sqrt(relX * relX + relZ * relZ);
        double normalizedDistance = dist / Math.max(1.0, site.baseRadius());
        return shelfSurfaceY(
                site,
                x,
                z,
                lipY,
                basinFloorY,
                sampleBranchSurface(site, x, z, basinFloorY, lipY, normalizedDistance)
        );
    }

    /**
     * Combines the branch shoulder with 9 to 13 angular shelves. Each shelf covers an angular span
     * and a depth band inset from the local radius.
     */
    private static int shelfSurfaceY(AbyssSite site, int x, int z, int lipY, int basinFloorY, BranchSurfaceField branch) {
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double dist = Math.sqrt(relX * relX + relZ * relZ);
        // The center column has no usable angle and gets no shelf.
        if (dist <= 1.0) {
            return Integer.MIN_VALUE;
        }
        double angleAtPos = Math.atan2(relZ, relX);
        double normalizedDistance = dist / Math.max(1.0, site.baseRadius());
        if (branch == null) {
            branch = sampleBranchSurface(site, x, z, basinFloorY, lipY, normalizedDistance);
        }
        int best = Integer.MIN_VALUE;
        if (branch.branchShoulder()) {
            best = Math.max(best, branch.shoulderY());
            if (branch.crystalGarden() && branch.shoulderY() != Integer.MIN_VALUE) {
                best = Math.max(best, Math.min(lipY - 2, branch.shoulderY() + 1));
            }
        }
        // Shelf parameters come from cell hashes, so every column of the site sees the same
        // shelves.
        int shelfCount = 9 + Mth.floor(hash01(site.cellX() * 5, site.cellZ() * 5, 15_467L) * 5.0);
        for (int index = 0; index < shelfCount; index++) {
            double shelfAngle = hash01(site.cellX() * 79 + index * 13, site.cellZ() * 79 - index * 17, 15_511L) * Math.PI * 2.0;
            double span = 0.32 + hash01(site.cellX() * 83 + index * 19, site.cellZ() * 83 - index * 23, 15_601L) * 0.30;
            double reach = 34.0 + hash01(site.cellX() * 89 + index * 7, site.cellZ() * 89 - index * 29, 15_683L) * 40.0;
            // wrapDegrees folds the angle difference into [-180, 180] degrees before converting
            // back to radians, so shelves near the ±180 degree seam still match.
            double angleDelta = Math.abs(Mth.wrapDegrees((float) Math.toDegrees(angleAtPos - shelfAngle))) * (Math.PI / 180.0);
            if (angleDelta > span) {
                continue;
            }
            double localRadius = localAbyssRadius(site, x, z);
            double inset = localRadius - dist;
            // A shelf needs at least 2 blocks of inset from the edge and no more than its reach of
            // 34 to 74 blocks.
            if (inset < 2.0 || inset > reach) {
                continue;
            }
            // Shelf tops sit 8 to 30 below the lip and taper by up to 4 blocks toward the span and
            // reach limits, but never below the floor + 6.
            int baseShelfY = lipY - 8 - Mth.floor(hash01(site.cellX() * 97 + index * 31, site.cellZ() * 97 - index * 37, 15_731L) * 22.0);
            int taper = Mth.floor(angleDelta / span * 2.0) + Mth.floor(inset / reach * 2.0);
            best = Math.max(best, Math.max(basinFloorY + 6, baseShelfY - taper));
        }
        return best;
    }

    /**
     * Places 14 to 23 round mounds at rings from 24 blocks out to 60% of the base radius. A column
     * inside a mound rises 3 to 11 blocks above the floor, highest at its center.
     */
    private static int relicSurfaceY(AbyssSite site, int x, int z, int basinFloorY) {
        int best = Integer.MIN_VALUE;
        int clusterCount = 14 + Mth.floor(hash01(site.cellX() * 3, site.cellZ() * 3, 15_817L) * 10.0);
        for (int index = 0; index < clusterCount; index++) {
            double angle = hash01(site.cellX() * 101 + index * 17, site.cellZ() * 101 - index * 11, 15_877L) * Math.PI * 2.0;
            double ring = 24.0 + hash01(site.cellX() * 103 + index * 13, site.cellZ() * 103 - index * 19, 15_937L) * (site.baseRadius() * 0.60);
            double cx = site.centerX() + Math.cos(angle) * ring;
            double cz = site.centerZ() + Math.sin(angle) * ring;
            double clusterRadius = 6.0 + hash01(site.cellX() * 107 + index * 23, site.cellZ() * 107 - index * 7, 16_033L) * 8.0;
            double dx = x - cx;
            double dz = z - cz;
            double distSq = dx * dx + dz * dz;
            double clusterRadiusSq = clusterRadius * clusterRadius;
            if (distSq > clusterRadiusSq) {
                continue;
            }
            double dist = Math.sqrt(distSq);
            double edge = 1.0 - dist / clusterRadius;
            // For example, at the exact center (edge 1) with a hash of 0.5, the mound is 3 +
            // floor(6) = 9 blocks.
            int mound = 3 + Mth.floor(edge * edge * (4.0 + hash01(site.cellX() * 109 + index * 29, site.cellZ() * 109 - index * 31, 16_097L) * 4.0));
            best = Math.max(best, basinFloorY + mound);
        }
        return best;
    }

    /**
     * Combines a stepped slope near the rim with rings around each peak and returns the highest;
     * Integer.MIN_VALUE means neither applies.
     */
    private static int terraceSurfaceY(
            AbyssSite site,
            int x,
            int z,
            int lipY,
            int basinFloorY,
            double normalizedDistance,
            BranchSurfaceField branch
    ) {
        int best = Integer.MIN_VALUE;
        if (branch == null) {
            branch = sampleBranchSurface(site, x, z, basinFloorY, lipY, normalizedDistance);
        }
        double rubbleBreak = abyssShapeNoise(site, x, z, 16_271L, 18.0, 2);
        // The rim terraces only cover 54% to 98% of the local radius and insets of 8 to 84 blocks.
        if (normalizedDistance >= 0.54 && normalizedDistance <= 0.98) {
            double radius = localAbyssRadius(site, x, z);
            double relX = x - site.centerX();
            double relZ = z - site.centerZ();
            double dist = Math.sqrt(relX * relX + relZ * relZ);
            double inset = radius - dist;
            if (inset >= 8.0 && inset <= 84.0) {
                double zoneMask = abyssShapeNoise(site, x, z, 16_193L, 72.0, 2);
                if (zoneMask > -0.28) {
                    double branchBlend = branch.shoulderWeight() * 0.64 + branch.trunkWeight() * 0.36;
                    double shapedInset = inset + abyssShapeNoise(site, x, z, 16_231L, 30.0, 1) * 4.5 - branchBlend * 8.0;
                    double slopeDrop = shapedInset * 0.18;
                    double shelfWave = Math.sin(shapedInset * 0.18 + zoneMask * 2.4) * 1.6;
                    int terraceY = Mth.floor(
                            lipY - 10
                                    - slopeDrop
                                    + zoneMask * 2.2
                                    + shelfWave
                                    + branchBlend * 3.0
                    );
                    // Rubble noise shifts the terrace by up to ±2 blocks and digs deeper gaps
                    // where it drops below -0.26.
                    terraceY += Mth.floor(rubbleBreak * 2.4);
                    if (rubbleBreak < -0.26) {
                        terraceY -= 1 + Mth.floor((-rubbleBreak - 0.26) * 4.0);
                    }
                    best = Math.max(best, Mth.clamp(terraceY, basinFloorY + 8, lipY - 3));
                }
            }
        }

        AbyssSiteProfile profile = abyssProfile(site);
        // Peak rings cover elliptical distances 0.72 to 1.18; the weight is 1 at 0.94 and falls to
        // 0 at 1.18.
        for (PeakSpec peak : profile.peaks()) {
            double distance = peakDistance(peak, x, z);
            if (distance < 0.72 || distance > 1.18) {
                continue;
            }
            // Not clamped here; sampleAbyssDetail caps the final top below the lip.
            double ringWeight = 1.0 - Math.abs(distance - 0.94) / 0.24;
            if (ringWeight <= 0.0) {
                continue;
            }
            int terraceY = basinFloorY + 6 + Mth.floor(peak.height() * 0.34) + Mth.floor(ringWeight * 2.0);
            terraceY += Mth.floor(rubbleBreak * 1.8);
            best = Math.max(best, terraceY);
        }
        return best;
    }

    /**
     * Raises columns under branch crests, plus bridges between some pairs of peaks, always at
     * least one above the base top.
     */
    private static int ridgeSurfaceY(AbyssSite site, int x, int z, int lipY, int basinFloorY, int baseTopY,
            BranchSurfaceField branch) {
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double distFromCenter = Math.sqrt(relX * relX + relZ * relZ);
        double normalizedDistance = distFromCenter / Math.max(1.0, site.baseRadius());
        if (branch == null) {
            branch = sampleBranchSurface(site, x, z, basinFloorY, lipY, normalizedDistance);
        }
        int best = Integer.MIN_VALUE;
        double ridgeBreak = abyssShapeNoise(site, x, z, 16591L, 18.0, 2);
        // Crystal garden crests gain one block, capped two below the lip.
        if (branch.crestY() != Integer.MIN_VALUE) {
            int branchRidgeY = branch.crestY();
            if (branch.crystalGarden()) {
                branchRidgeY = Math.min(lipY - 2, branchRidgeY + 1);
            }
            branchRidgeY += Mth.floor(ridgeBreak * 2.0);
            best = Math.max(best, Math.max(baseTopY + 1, branchRidgeY));
        }
        // Low bridging ridges between selected pairs of peaks on a similar ring.
        PeakSpec[] peaks = abyssProfile(site).peaks();
        for (int firstIndex = 0; firstIndex < peaks.length; firstIndex++) {
            PeakSpec first = peaks[firstIndex];
            for (int secondIndex = firstIndex + 1; secondIndex < peaks.length; secondIndex++) {
                PeakSpec second = peaks[secondIndex];
                double pairDistance = Math.sqrt((first.centerX() - second.centerX()) * (first.centerX() - second.centerX())
                        + (first.centerZ() - second.centerZ()) * (first.centerZ() - second.centerZ()));
                // A pair qualifies only if 86 to 168 blocks apart, on rings within 0.14 of each
                // other, and passing a 22% hash roll.
                if (pairDistance < 86.0 || pairDistance > 168.0
                        || Math.abs(first.ringFraction() - second.ringFraction()) > 0.14
                        || hash01(site.cellX() * 157 + firstIndex * 31 + secondIndex * 17,
                                site.cellZ() * 157 - firstIndex * 13 - secondIndex * 19, 16517L) < 0.78) {
                    continue;
                }
                double sx = first.centerX();
                double sz = first.centerZ();
                double ex = second.centerX();
                double ez = second.centerZ();
                double vx = ex - sx;
                double vz = ez - sz;
                double lenSq = vx * vx + vz * vz;
                if (lenSq < 1.0) {
                    continue;
                }
                double t = Mth.clamp(((x - sx) * vx + (z - sz) * vz) / lenSq, 0.0, 1.0);
                if (t < 0.18 || t > 0.82) {
                    continue;
                }
                double closestX = sx + vx * t;
                double closestZ = sz + vz * t;
                double dist = Math.sqrt((x - closestX) * (x - closestX) + (z - closestZ) * (z - closestZ));
                // The bridge half width is 8 plus 18% of the smaller minor radius. Only the middle
                // 64% of the span between the peaks counts.
                double halfWidth = 8.0 + Math.min(first.minorRadius(), second.minorRadius()) * 0.18;
                if (dist > halfWidth) {
                    continue;
                }
                double midpointX = Mth.lerp(0.5, sx, ex);
                double midpointZ = Mth.lerp(0.5, sz, ez);
                double midpointDistance = Math.sqrt((midpointX - site.centerX()) * (midpointX - site.centerX())
                        + (midpointZ - site.centerZ()) * (midpointZ - site.centerZ()));
                double midpointNormalized = midpointDistance / Math.max(1.0, site.baseRadius());
                if (midpointNormalized < 0.26 || midpointNormalized > 0.78) {
                    continue;
                }
                double edge = 1.0 - dist / halfWidth;
                double bridgeWeight = Math.sin(t * Math.PI);
                // The bridge body is highest at its middle, where sin(t × pi) is 1, and rises
                // toward its centerline by up to 6 blocks.
                int ridgeBodyY = basinFloorY + 6
                        + Mth.floor(Math.min(first.height(), second.height()) * 0.24)
                        + Mth.floor(bridgeWeight * 2.0);
                int rise = 2 + Mth.floor(edge * edge * (3.0 + bridgeWeight * 3.0));
                int ridgeY = ridgeBodyY + rise + Mth.floor(ridgeBreak * 1.6);
                if (ridgeBreak < -0.22 && edge < 0.44) {
                    ridgeY--;
                }
                best = Math.max(best, Math.max(baseTopY + 1, ridgeY));
            }
        }
        return best;
    }


    /**
     * Only spired peaks add spires, within 0.56 of their elliptical radius. A fin rises inside
     * 0.26, and the total is capped at the floor + 26.
     */
    private static int spireSurfaceY(AbyssSite site, int x, int z, int basinFloorY, int baseTopY) {
        int best = Integer.MIN_VALUE;
        PeakSpec[] peaks = abyssProfile(site).peaks();
        double shardNoise = abyssShapeNoise(site, x, z, 16601L, 14.0, 2);

        for (int index = 0; index < peaks.length; index++) {
            PeakSpec peak = peaks[index];
            if (!peak.spired()) {
                continue;
            }
            double distance = peakDistance(peak, x, z);

            if (distance > 0.56) {
                continue;
            }
            // spireCore is 1 at the peak center and 0 at distance 0.56.
            double spireCore = smoothstep(1.0 - distance / 0.56);

            int peakBody = baseTopY + 1 + Mth.floor(spireCore * (2.0 + hash01(site.cellX() * 167 + index * 19, site.cellZ() * 167 - index * 11, 16673L) * 4.0));

            // The fin adds 1 to 5 more blocks near the center.
            if (distance < 0.26) {
                double finCore = 1.0 - distance / 0.26;
                peakBody = peakBody + (1 + Mth.floor(finCore * (2.0 + hash01(site.cellX() * 179 + index * 23, site.cellZ() * 179 - index * 7, 16763L) * 3.0)));
            }

            peakBody = peakBody + Mth.floor(shardNoise * 1.8);
            if (shardNoise < -0.24 && distance > 0.18) {
                peakBody--;
            }
            // The floor + 26 cap holds even when baseTopY is already higher.
            best = Math.max(best, Math.min(peakBody, basinFloorY + 26));
        }
        return best;
    }

    /**
     * 5 to 7 peaks per site, or 8 at a hash of exactly 1.
     */
    private static int peakCountRaw(AbyssSite site) {
        return 5 + Mth.floor(hash01(site.cellX() * 13, site.cellZ() * 13, 16291L) * 3.0);
    }

    /**
     * Peaks are spread around the circle by weighted slots and placed at 30% to 80% of the base
     * radius, each a rotated ellipse with its own height and spire roll.
     */
    private static PeakSpec peakSpecRaw(AbyssSite site, int index, int count) {
        double angle = accumulatedAngle(site, index, count, 16361L)
                + (hash01(site.cellX() * 137 + index * 17, site.cellZ() * 137 - index * 19, 16391L) - 0.5) * 0.3;
        // The slot range is 0.30 to 0.78, with ±0.02 jitter, clamped to 0.30 to 0.80.
        double ringFraction = accumulatedFraction(site, index, count, 16403L, 0.30, 0.78)
                + (hash01(site.cellX() * 139 + index * 23, site.cellZ() * 139 - index * 29, 16439L) - 0.5) * 0.04;
        ringFraction = Mth.clamp(ringFraction, 0.30, 0.80);
        double ring = site.baseRadius() * ringFraction;
        double tangentAngle = angle + Math.PI / 2.0;
        double tangentJitter = (hash01(site.cellX() * 149 + index * 11, site.cellZ() * 149 - index * 31, 16459L) - 0.5) * site.baseRadius() * 0.10;
        double centerX = site.centerX() + Math.cos(angle) * ring + Math.cos(tangentAngle) * tangentJitter;
        double centerZ = site.centerZ() + Math.sin(angle) * ring + Math.sin(tangentAngle) * tangentJitter;
        // The major radius is 18 to 44, plus 6 past 60% of the radius. The minor radius is 54% to
        // 76% of it.
        double majorRadius = 18.0 + hash01(site.cellX() * 151 + index * 13, site.cellZ() * 151 - index * 37, 16487L) * 26.0;
        if (ringFraction > 0.60) {
            majorRadius += 6.0;
        }
        double minorRadius = majorRadius * (0.54 + hash01(site.cellX() * 157 + index * 7, site.cellZ() * 157 - index * 5, 16517L) * 0.22);
        // Even-indexed peaks turn a further 90 degrees, so neighbours alternate their long axis.
        double rotation = angle + (hash01(site.cellX() * 163 + index * 31, site.cellZ() * 163 - index * 17, 16631L) - 0.5) * 1.4
                + (Math.floorMod(index, 2) == 0 ? Math.PI / 2.0 : 0.0);
        double height = 6.0 + hash01(site.cellX() * 167 + index * 19, site.cellZ() * 167 - index * 11, 16673L) * 12.0;
        if (ringFraction > 0.48 && ringFraction < 0.68) {
            height += 2.0;
        }
        // Spires need a hash above 0.70 on outer rings (past 0.62), above 0.84 elsewhere.
        boolean spired = hash01(site.cellX() * 173 + index * 13, site.cellZ() * 173 - index * 29, 16729L) > (ringFraction > 0.62 ? 0.70 : 0.84);
        return new PeakSpec(centerX, centerZ, majorRadius, minorRadius, rotation, height, ringFraction, spired);
    }

    /**
     * Rotates into the ellipse frame and normalizes by both radii, so 1.0 lies on the edge and 0.5
     * halfway to the center.
     */
    private static double peakDistance(PeakSpec peak, int x, int z) {
        double dx = x - peak.centerX();
        double dz = z - peak.centerZ();
        double sin = Math.sin(peak.rotation());
        double cos = Math.cos(peak.rotation());
        double localX = dx * cos + dz * sin;
        double localZ = -dx * sin + dz * cos;
        double normalizedX = localX / peak.majorRadius();
        double normalizedZ = localZ / peak.minorRadius();
        return Math.sqrt(normalizedX * normalizedX + normalizedZ * normalizedZ);
    }

    /**
     * Carves pockets under raised terrain from the treasure alcove anchors and the first few cache
     * anchors. It returns uncarved bounds at terrainTopY when nothing fits.
     */
    private static AlcoveSample alcoveSample(AbyssSite site, int x, int z, int basinFloorY, int terrainTopY, double normalizedDistance) {
        // Needs 10 blocks of terrain above the floor, between 40% and 96% of the radius.
        if (terrainTopY < basinFloorY + 10 || normalizedDistance < 0.40 || normalizedDistance > 0.96) {
            return new AlcoveSample(terrainTopY, terrainTopY, false, false);
        }
        int bestBottom = terrainTopY;
        int bestTop = terrainTopY;
        boolean carve = false;
        boolean treasure = false;
        double collapseNoise = abyssShapeNoise(site, x, z, 17019L, 15.0, 2);
        AbyssSiteProfile profile = abyssProfile(site);
        AbyssAnchorSpec[] treasureAlcoves = profile.treasureAlcoves();
        for (int index = 0; index < treasureAlcoves.length; index++) {
            AbyssAnchorSpec anchor = treasureAlcoves[index];
            double dx = x - anchor.anchorX();
            double dz = z - anchor.anchorZ();
            double distSq = dx * dx + dz * dz;
            double radiusSq = anchor.radius() * anchor.radius();
            if (distSq > radiusSq) {
                continue;
            }
            double dist = Math.sqrt(distSq);
            double edge = 1.0 - dist / anchor.radius();
            int ceiling = terrainTopY - 2 - Mth.floor((1.0 - edge) * 3.0) + Mth.floor(collapseNoise * 1.4);
            int height = 6 + Mth.floor(edge * (4.0 + hash01(site.cellX() * 197 + index * 31, site.cellZ() * 197 - index * 7, 17071L) * 3.0));
            if (collapseNoise < -0.18) {
                height += 1 + Mth.floor((-collapseNoise - 0.18) * 3.0);
            }
            int bottom = Math.max(basinFloorY + 4, ceiling - height);
            // A pocket needs at least one open block. Later anchors replace an earlier pocket only
            // when the column is more than halfway into them.
            if (ceiling > bottom + 1 && (!carve || edge > 0.50)) {
                bestBottom = bottom;
                bestTop = ceiling;
                carve = true;
                treasure = edge > 0.58;
            }
        }
        AbyssAnchorSpec[] treasureCaches = profile.treasureCaches();
        // Only the first 4 to 6 cache anchors carve here; any others remain usable as exact
        // anchors.
        int ambientCount = Math.min(4 + Mth.floor(hash01(site.cellX() * 203, site.cellZ() * 203, 17183L) * 3.0), treasureCaches.length);
        for (int index = 0; index < ambientCount; index++) {
            AbyssAnchorSpec anchor = treasureCaches[index];
            double radius = anchor.radius() * 1.26;
            double dx = x - anchor.anchorX();
            double dz = z - anchor.anchorZ();
            double distSq = dx * dx + dz * dz;
            double radiusSq = radius * radius;
            if (distSq > radiusSq) {
                continue;
            }
            double dist = Math.sqrt(distSq);
            double edge = 1.0 - dist / radius;
            int ceiling = terrainTopY - 2 - Mth.floor((1.0 - edge) * 2.0) + Mth.floor(collapseNoise * 1.0);
            int height = 5 + Mth.floor(edge * (2.5 + hash01(site.cellX() * 211 + index * 17, site.cellZ() * 211 - index * 11, 17207L) * 2.5));
            if (collapseNoise < -0.28) {
                height++;
            }
            int bottom = Math.max(basinFloorY + 4, ceiling - height);
            // Cache pockets replace alcoves only past 60% inside and always clear the treasure
            // flag.
            if (ceiling > bottom + 1 && (!carve || edge > 0.60)) {
                bestBottom = bottom;
                bestTop = ceiling;
                carve = true;
                treasure = false;
            }
        }
        return new AlcoveSample(bestBottom, bestTop, carve, treasure);
    }

    /**
     * Places baseCount to baseCount + 2 circular clusters on a ring band. It returns the best
     * falloff (1 at a center, 0 at an edge), or 0 outside every cluster.
     */
    private static double sceneField(
            AbyssSite site,
            int x,
            int z,
            long salt,
            int baseCount,
            double minRingFraction,
            double maxRingFraction,
            double minRadius,
            double maxRadius
    ) {
        double best = 0.0;
        // The cluster count uses the bare salt, while the positions use salt + 37, + 71 and + 101,
        // so each draw is independent.
        int count = baseCount + Mth.floor(hash01(site.cellX() * 211, site.cellZ() * 211, salt) * 3.0);
        double minRing = site.baseRadius() * minRingFraction;
        double maxRing = site.baseRadius() * maxRingFraction;
        for (int index = 0; index < count; index++) {
            double angle = hash01(site.cellX() * 223 + index * 13, site.cellZ() * 223 - index * 19, salt + 37L) * Math.PI * 2.0;
            double ring = minRing + hash01(site.cellX() * 227 + index * 17, site.cellZ() * 227 - index * 11, salt + 71L) * Math.max(1.0, maxRing - minRing);
            double cx = site.centerX() + Math.cos(angle) * ring;
            double cz = site.centerZ() + Math.sin(angle) * ring;
            double radius = minRadius + hash01(site.cellX() * 229 + index * 29, site.cellZ() * 229 - index * 23, salt + 101L) * Math.max(1.0, maxRadius - minRadius);
            double dx = x - cx;
            double dz = z - cz;
            double distSq = dx * dx + dz * dz;
            double radiusSq = radius * radius;
            if (distSq > radiusSq) {
                continue;
            }
            best = Math.max(best, 1.0 - Math.sqrt(distSq) / radius);
        }
        return best;
    }

    /**
     * Exact column match only, so callers can spot the one anchor column of each alcove.
     */
    public static boolean isTreasureAlcoveAnchor(AbyssSite site, int x, int z) {
        for (AbyssAnchorSpec anchor : abyssProfile(site).treasureAlcoves()) {
            if (x == anchor.anchorX() && z == anchor.anchorZ()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTreasureCacheAnchor(AbyssSite site, int x, int z) {
        for (AbyssAnchorSpec anchor : abyssProfile(site).treasureCaches()) {
            if (x == anchor.anchorX() && z == anchor.anchorZ()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 8 to 11 alcoves per site.
     */
    private static int treasureAlcoveCountRaw(AbyssSite site) {
        return 8 + Mth.floor(hash01(site.cellX() * 257, site.cellZ() * 257, 17279L) * 4.0);
    }

    /**
     * 12 to 16 caches per site.
     */
    private static int treasureCacheCountRaw(AbyssSite site) {
        return 12 + Mth.floor(hash01(site.cellX() * 263, site.cellZ() * 263, 17299L) * 5.0);
    }

    /**
     * The alcove sits beside a chosen path at t 0.22 to 0.74, offset sideways to either side, with
     * a radius of 12 to 20.
     */
    private static AbyssAnchorSpec treasureAlcoveAnchorRaw(AbyssSite site, BranchPathSpec[] mainBranches, BranchPathSpec[][] secondaryBranches, int index) {
        BranchPathSpec path = selectAnchorPath(site, mainBranches, secondaryBranches, index, 17321L, true);
        double t = 0.22 + hash01(site.cellX() * 271 + index * 17, site.cellZ() * 271 - index * 11, 17359L) * 0.52;
        double side = hash01(site.cellX() * 277 + index * 23, site.cellZ() * 277 - index * 29, 17387L) > 0.5 ? 1.0 : -1.0;
        // The offset shrinks from the root side toward the tip, following the branch's taper.
        double offset = Mth.lerp(t, path.rootWidth() * 0.56 + 8.0, path.tipWidth() * 0.46 + 6.0);
        double radius = 12.0 + hash01(site.cellX() * 281 + index * 13, site.cellZ() * 281 - index * 7, 17419L) * 8.0;
        return anchorAlongPath(path, t, side, offset, radius);
    }

    /**
     * Caches use a wider t range of 0.12 to 0.82, smaller offsets and radii of 8 to 15.
     */
    private static AbyssAnchorSpec treasureCacheAnchorRaw(AbyssSite site, BranchPathSpec[] mainBranches, BranchPathSpec[][] secondaryBranches, int index) {
        BranchPathSpec path = selectAnchorPath(site, mainBranches, secondaryBranches, index, 17453L, false);
        double t = 0.12 + hash01(site.cellX() * 283 + index * 31, site.cellZ() * 283 - index * 19, 17477L) * 0.70;
        double side = hash01(site.cellX() * 293 + index * 11, site.cellZ() * 293 - index * 17, 17509L) > 0.5 ? 1.0 : -1.0;
        double offset = Mth.lerp(t, path.rootWidth() * 0.42 + 4.0, path.tipWidth() * 0.34 + 3.0);
        double radius = 8.0 + hash01(site.cellX() * 307 + index * 17, site.cellZ() * 307 - index * 23, 17539L) * 7.0;
        return anchorAlongPath(path, t, side, offset, radius);
    }

    /**
     * Picks a main branch by hash and, about 66% of the time when it has children, one of its
     * children.
     */
    private static BranchPathSpec selectAnchorPath(
            AbyssSite site,
            BranchPathSpec[] mainBranches,
            BranchPathSpec[][] secondaryBranches,
            int index,
            long salt,
            boolean preferCrystalGarden
    ) {
        int mainIndex = Mth.floor(hash01(site.cellX() * 331 + index * 19, site.cellZ() * 331 - index * 23, salt) * mainBranches.length);
        mainIndex = Mth.clamp(mainIndex, 0, mainBranches.length - 1);
        BranchPathSpec main = mainBranches[mainIndex];
        int childCount = secondaryBranches[mainIndex].length;
        // With preferCrystalGarden and a garden main branch, the child also needs another 78%
        // roll, so alcoves stay on garden mains more often.
        boolean useChild = childCount > 0 && hash01(site.cellX() * 337 + index * 13, site.cellZ() * 337 - index * 17, salt + 37L) > 0.34;
        if (preferCrystalGarden && main.crystalGarden()) {
            useChild = useChild && hash01(site.cellX() * 347 + index * 29, site.cellZ() * 347 - index * 11, salt + 71L) > 0.22;
        }
        if (!useChild) {
            return main;
        }
        int childIndex = Mth.floor(hash01(site.cellX() * 349 + index * 31, site.cellZ() * 349 - index * 7, salt + 101L) * childCount);
        childIndex = Mth.clamp(childIndex, 0, childCount - 1);
        return secondaryBranches[mainIndex][childIndex];
    }

    /**
     * Places the anchor at distance offset along the unit normal of the path at t, on the given
     * side.
     */
    private static AbyssAnchorSpec anchorAlongPath(BranchPathSpec path, double t, double side, double offset, double radius) {
        double pointX = quadraticPoint(path.startX(), path.controlX(), path.endX(), t);
        double pointZ = quadraticPoint(path.startZ(), path.controlZ(), path.endZ(), t);
        double tangentX = quadraticTangent(path.startX(), path.controlX(), path.endX(), t);
        double tangentZ = quadraticTangent(path.startZ(), path.controlZ(), path.endZ(), t);
        double length = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        // A zero tangent falls back to the chord direction from start to end.
        if (length < 0.0001) {
            tangentX = path.endX() - path.startX();
            tangentZ = path.endZ() - path.startZ();
            length = Math.max(0.0001, Math.sqrt(tangentX * tangentX + tangentZ * tangentZ));
        }
        double normalX = -tangentZ / length;
        double normalZ = tangentX / length;
        return new AbyssAnchorSpec(
                Mth.floor(pointX + normalX * side * offset),
                Mth.floor(pointZ + normalZ * side * offset),
                radius
        );
    }

    /**
     * Sums octaves with amplitude halving and frequency doubling, then divides by the amplitude
     * total. Three octaves give 1 + 0.5 + 0.25 = 1.75, and the result stays in (-1, 1].
     */
    private static double smoothFractal(double x, double z, long salt, int octaves) {
        double value = 0.0;
        double amplitude = 1.0;
        double max = 0.0;
        double frequency = 1.0;
        for (int i = 0; i < octaves; i++) {
            // Each octave shifts the salt by 997, so octaves use different lattices.
            value += valueNoise(x * frequency, z * frequency, salt + i * 997L) * amplitude;
            max += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
        }
        return max == 0.0 ? 0.0 : value / max;
    }

    /**
     * Bilinear interpolation of the four lattice corners, with smoothstep weights for smooth cell
     * borders.
     */
    private static double valueNoise(double x, double z, long salt) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;
        double fx = x - x0;
        double fz = z - z0;
        // fx and fz lie in [0, 1), because floor was taken.
        double sx = smoothstep(fx);
        double sz = smoothstep(fz);
        double n00 = lattice(x0, z0, salt);
        double n10 = lattice(x1, z0, salt);
        double n01 = lattice(x0, z1, salt);
        double n11 = lattice(x1, z1, salt);
        double nx0 = Mth.lerp(sx, n00, n10);
        double nx1 = Mth.lerp(sx, n01, n11);
        return Mth.lerp(sz, nx0, nx1);
    }

    /**
     * Combines the coordinates, salt and seed mix with long wrap-around math. Masking to 31 bits
     * then gives an integer from 0 to 2³¹ - 1.
     */
    private static double lattice(int x, int z, long salt) {
        long n = x * 341873128712L ^ z * 132897987541L ^ salt ^ ACTIVE_WORLD_SEED_MIX;
        n = (n << 13) ^ n;
        long hashed = (n * (n * n * 15731L + 789221L) + 1376312589L) & 0x7fffffff;
        // Dividing by 2³⁰ and subtracting from 1 maps 0 to 1.0 and the largest hash to just above
        // -1, so the range is (-1, 1].
        return 1.0 - hashed / 1073741824.0;
    }

    /**
     * Scrambles a 64-bit value with an additive constant and two xor-shift-multiply rounds, so
     * nearby inputs end up far apart.
     */
    private static long mixSeed(long value) {
        long mixed = value + 0x9E3779B97F4A7C15L;
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        return mixed ^ (mixed >>> 31);
    }
    
    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends. Inputs are expected in [0,
     * 1].
     */
    private static double smoothstep(double t) {
        return t * t * (3.0 - 2.0 * t);
    }}
