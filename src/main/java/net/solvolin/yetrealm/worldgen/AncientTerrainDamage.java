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

/**
 * Static-only holder for the terrain damage features and their shared caches; the private
 * constructor keeps it from being instantiated.
 */
public final class AncientTerrainDamage {
	public static final int SEA_LEVEL = 62;
	/**
	 * Resolves to 61, one below sea level.
	 */
	public static final int WATER_SURFACE_Y = SEA_LEVEL - 1;
	public static final int ABYSS_VERTICAL_OFFSET = -8;
	/**
	 * Abyss water sits 8 blocks lower, at 54.
	 */
	public static final int ABYSS_SEA_LEVEL = SEA_LEVEL + ABYSS_VERTICAL_OFFSET;
	public static final int ABYSS_SPACING = 4608;
	public static final int ABYSS_WALL_THICKNESS = 5;
	public static final int ABYSS_RADIUS = 300;
	public static final int ABYSS_MIN_RADIUS = 280;
	public static final int ABYSS_MAX_RADIUS = 300;
	public static final int ABYSS_OUTER_TRANSITION_WIDTH = 6;
	public static final int ABYSS_OUTER_WALL_DROP = 3;
	public static final int ABYSS_OUTER_RADIUS = 313;
	public static final int ABYSS_WALL_SHAVE_DEPTH = 4;
	/**
	 * Resolves to 40: crystals are only placed where the surface is at least 14 blocks below abyss
	 * sea level.
	 */
	private static final int ABYSS_CRYSTAL_MAX_SURFACE_Y = ABYSS_SEA_LEVEL - 14;
	private static final double ABYSS_CRYSTAL_CHANCE_SCALE = 0.40D;
	private static final double ABYSS_CRYSTAL_MIN_CHANCE = 0.0006D;
	private static final double ABYSS_CRYSTAL_MAX_CHANCE = 0.0055D;
	public static final int ABYSS_CANDIDATE_GRID = 5;
	/**
	 * Half the spacing, 2304 blocks.
	 */
	private static final int ABYSS_CENTER_MAX_OFFSET = Math.max(0, ABYSS_SPACING / 2);
	public static final int ABYSS_WATER_TOP_Y = 61;
	public static final int ABYSS_MOUTH_CLEARANCE = 0;
	public static final double ABYSS_MIN_OCEAN_SCORE = 2.0D;
	public static final int MEGA_FISSURE_SPACING = 768;
	public static final int MEGA_FISSURE_MIN_LENGTH = 720;
	public static final int MEGA_FISSURE_MAX_LENGTH = 1120;
	public static final int MEGA_FISSURE_MIN_HALF_WIDTH = 22;
	public static final int MEGA_FISSURE_MAX_HALF_WIDTH = 38;
	public static final int MEGA_FISSURE_MIN_DEPTH = 34;
	public static final int MEGA_FISSURE_MAX_DEPTH = 58;
	public static final int MEGA_FISSURE_CELL_SEARCH_RADIUS = 1;
	public static final double MEGA_FISSURE_ACTIVATION_CHANCE = 0.40D;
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
	private static final ResourceKey<Biome> ASHEN_CALDERA_BIOME = ResourceKey.create(Registries.BIOME,
			ResourceLocation.fromNamespaceAndPath(
					"yetrealm", "ashen_caldera"
			));
	private static final TagKey<Block> PRIMORDIAL_GROUND_BLOCKS = TagKey.create(Registries.BLOCK,
			ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_ground"));
	private static final Map<AbyssCacheKey, AbyssSite> ABYSS_SITE_CACHE = new ConcurrentHashMap<>();
	private static final Map<AbyssSite, AbyssSiteProfile> ABYSS_PROFILE_CACHE = new ConcurrentHashMap<>();
	private static final Map<MegaFissureChunkCacheKey, MegaFissureChunkSamples> MEGA_FISSURE_CHUNK_CACHE =
			new ConcurrentHashMap<>();
	private static final Map<MegaFissureCandidateChunkCacheKey, List<MegaFissureSpec>> MEGA_FISSURE_CANDIDATE_CACHE =
			new ConcurrentHashMap<>();
	/**
	 * ConcurrentHashMap rejects null values, so Optional.empty is how a cell that produced no
	 * fissure is cached and not retried.
	 */
	private static final Map<MegaFissureAcceptedCacheKey, Optional<MegaFissureSpec>> MEGA_FISSURE_ACCEPTED_CACHE =
			new ConcurrentHashMap<>();
	private static final Map<AbyssCandidateChunkCacheKey, List<AbyssSite>> ABYSS_CANDIDATE_CACHE =
			new ConcurrentHashMap<>();
	private static final Map<TerrainChunkCacheKey, TerrainChunkBaseSamples> TERRAIN_CHUNK_CACHE =
			new ConcurrentHashMap<>();
	private static final Map<Long, SurfaceFieldChunkSamples> SURFACE_FIELD_CHUNK_CACHE = new ConcurrentHashMap<>();
	private static final int MEGA_FISSURE_CHUNK_CACHE_LIMIT = 8192;
	private static final int MEGA_FISSURE_CANDIDATE_CACHE_LIMIT = 8192;
	private static final int MEGA_FISSURE_ACCEPTED_CACHE_LIMIT = 4096;
	private static final int ABYSS_CANDIDATE_CACHE_LIMIT = 8192;
	private static final int ABYSS_SITE_CACHE_LIMIT = 8192;
	private static final int ABYSS_PROFILE_CACHE_LIMIT = 2048;
	private static final int TERRAIN_CHUNK_CACHE_LIMIT = 8192;
	private static final int SURFACE_FIELD_CHUNK_CACHE_LIMIT = 8192;
	private static final int CACHE_TRIM_INTERVAL = 256;
	private static final int CACHE_TRIM_BATCH_SIZE = 16;
	private static final int MEGA_FISSURE_EDGE_MARGIN = 18;
	private static final VolcanoField.Config MEGA_FISSURE_VOLCANO_CONFIG = VolcanoField.defaultConfig();
	private static final int MEGA_FISSURE_VOLCANO_AVOIDANCE_SAMPLES = 10;
	private static final AtomicInteger CACHE_TRIM_TICK = new AtomicInteger();
	/**
	 * Shared inactive sample. Its distance of Double.MAX_VALUE loses any nearest-distance
	 * comparison, and active=false keeps core() and shoulder() false.
	 */
	private static final MegaFissureSample INACTIVE_MEGA_FISSURE_SAMPLE = new MegaFissureSample(
			false, Double.MAX_VALUE, 0.0D, 0.0D, 0.0D, 0, 0, 0, false
	);
	private static final MegaFissureChunkSamples EMPTY_MEGA_FISSURE_CHUNK_SAMPLES = createEmptyMegaFissureChunkSamples();
	/**
	 * Volatile so generation threads see a new seed mix as soon as it is set. A value of 0 means
	 * no world seed is active.
	 */
	private static volatile long ACTIVE_WORLD_SEED_MIX = 0L;

	private AncientTerrainDamage() {
	}

	private static MegaFissureChunkSamples createEmptyMegaFissureChunkSamples() {
		// 256 slots, one per column of a 16x16 chunk. They all point at the same immutable
		// inactive sample.
		MegaFissureSample[] samples = new MegaFissureSample[16 * 16];
		java.util.Arrays.fill(samples, INACTIVE_MEGA_FISSURE_SAMPLE);
		return new MegaFissureChunkSamples(samples);
	}

	/**
	 * Every cache must be cleared together with the seed change. The surface-field cache is keyed
	 * by a bare long, and cellCacheKey folds in the seed mix, so entries from the previous world
	 * would otherwise be reused.
	 */
	public static void setActiveWorldSeed(long seed) {
		ACTIVE_WORLD_SEED_MIX = mixSeed(seed);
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
	 * Same clearing as setActiveWorldSeed, leaving the seed mix at 0.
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

	public static RandomSource createSeededRandom(long salt) {
		// The salt is XORed with the active seed mix and then mixed again, so the same salt yields
		// different streams per world. With no seed set the mix is 0 and only the salt matters.
		return RandomSource.create(mixSeed(salt ^ ACTIVE_WORLD_SEED_MIX));
	}

	public static long cellCacheKey(int cellX, int cellZ, long salt) {
		// Puts cellX in the high 32 bits and cellZ in the low 32 bits. The mask stops a negative
		// cellZ from sign-extending over cellX: cellX=1, cellZ=-1 gives 0x00000001_FFFFFFFF before
		// the salt and seed are mixed in.
		return mixSeed((((long) cellX) << 32) ^ (cellZ & 0xFFFFFFFFL) ^ salt ^ ACTIVE_WORLD_SEED_MIX);
	}

	public static ChunkSampleContext chunkSampleContext(ServerLevelAccessor level, int baseX, int baseZ) {
		return new ChunkSampleContext(level, baseX, baseZ);
	}

	/**
	 * Answers true whenever any abyss candidate touches this chunk. A candidate does not guarantee
	 * carved terrain here.
	 */
	public static boolean chunkMayContainAbyss(ServerLevelAccessor level, int baseX, int baseZ) {
		// Snaps to the chunk origin, including for negative coordinates: 37 becomes 32 and -3
		// becomes -16.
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
	 * After snapping, the origin is shifted to chunk coordinates for the candidate lookup, so -16
	 * becomes chunk -1.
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

	public enum AbyssZone {
		OUTSIDE,
		WALL,
		OUTER_SLOPE,
		INTERIOR
	}

	public enum MegaFissureZone {
		OUTSIDE,
		INNER_TRENCH,
		CLIFF_FACE,
		SAFE_RIM
	}

	public record AbyssSite(
			int cellX, int cellZ,
			int centerX, int centerZ,
			int baseRadius,
			double oceanScore,
			boolean active
	) {
	}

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
			// WALL, OUTER_SLOPE and INTERIOR all count as active; only OUTSIDE does not.
			return zone != AbyssZone.OUTSIDE;
		}
	}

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
			return carveCavity && cavityTopY > cavityBottomY + 1;
		}
	}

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
			return active && distance <= halfWidth;
		}

		public boolean shoulder() {
			// Shoulder is within outerWidth, so it includes the core whenever outerWidth >=
			// halfWidth.
			return active && distance <= outerWidth;
		}
	}

	public record MegaFissureRimAnchor(
			int x, int z,
			double normalX, double normalZ
	) {
	}

	private record AbyssCacheKey(long seed, int cellX, int cellZ) {
	}

	private record AbyssSearchResult(AbyssSite site, long distanceSq) {
	}

	/**
	 * The seed and identity fields keep chunk entries separate when different biome sources or
	 * samplers share a seed.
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

	private record TerrainChunkCacheKey(
			long seed,
			int generatorIdentity,
			int randomStateIdentity,
			int chunkX,
			int chunkZ
	) {
	}

	private record MegaFissureChunkSamples(MegaFissureSample[] samples) {
		private MegaFissureSample sampleAt(int x, int z) {
			// Index is z*16+x within the chunk. Masking lets world coordinates be passed directly,
			// even negative ones: x=-1 maps to column 15.
			return samples[(z & 15) << 4 | (x & 15)];
		}
	}

	private static final class TerrainChunkBaseSamples {
		private final int[] surfaceY = new int[16 * 16];
		/**
		 * The known flags tell a computed height of 0 apart from a slot that has not been filled
		 * yet.
		 */
		private final boolean[] surfaceYKnown = new boolean[16 * 16];
		/**
		 * Holds Holder<Biome> values, but as Object[] because Java cannot create generic arrays.
		 */
		private final Object[] surfaceBiomes = new Object[16 * 16];
		private final boolean[] surfaceBiomeKnown = new boolean[16 * 16];

		/**
		 * Synchronized because one instance can be shared across generation threads through the
		 * concurrent cache. Each column is computed once, on first request.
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
				// Reuses the cached surface height, so a biome lookup also fills the height slot.
				int topY = surfaceYAt(level, x, z);
				// Samples one block below the surface, so the biome is taken inside the ground and
				// not from the air above it. The value is clamped to stay above the minimum build
				// height.
				int biomeY = Math.max(level.getMinBuildHeight() + 1, topY - 1);
				surfaceBiomes[index] = serverLevel.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
						QuartPos.fromBlock(x),
						QuartPos.fromBlock(biomeY),
						QuartPos.fromBlock(z),
						serverLevel.getChunkSource().randomState().sampler()
				);
				surfaceBiomeKnown[index] = true;
			}
			// The cast is safe because this array only ever receives the Holder<Biome> stored just
			// above.
			return (Holder<Biome>) surfaceBiomes[index];
		}

		private static int index(int x, int z) {
			return (z & 15) << 4 | (x & 15);
		}
	}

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

	@FunctionalInterface
	private interface OceanProbe {
		boolean isOcean(int x, int z);
	}

	private record AlcoveSample(int bottomY, int topY, boolean carve, boolean treasure) {
	}

	private record BranchPathSpec(
			double startX, double startZ,
			double controlX, double controlZ,
			double endX, double endZ,
			double rootWidth, double tipWidth,
			double height, double shoulderLift, double crestLift, double rootBias,
			boolean crystalGarden
	) {
	}

	private record PeakSpec(
			double centerX, double centerZ,
			double majorRadius, double minorRadius,
			double rotation, double height,
			double ringFraction, boolean spired
	) {
	}

	private record PathHit(double distance, double t) {
	}

	private record CurvePathHit(double distance, double t, double closestX, double closestZ) {
	}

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

	private record AbyssAnchorSpec(int anchorX, int anchorZ, double radius) {
	}

	private record AbyssSiteProfile(
			BranchPathSpec[] mainBranches,
			BranchPathSpec[][] secondaryBranches,
			PeakSpec[] peaks,
			AbyssAnchorSpec[] treasureAlcoves,
			AbyssAnchorSpec[] treasureCaches
	) {
	}

	private record AbyssColumnSample(AbyssColumn column, BranchSurfaceField branchSurface) {
	}
}
