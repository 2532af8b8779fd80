/*
 * Runs natural spawning in the Astral dimension for three mob kinds: watchers and worms, placed
 * around players, and sentinels, placed on a halo around the nearest star body. On each selected
 * player's turn, tick counts the live watchers and worms nearby and looks up a close star. For
 * each kind under its cap, it rolls a chance and then tries sampled positions until spawnMob
 * accepts one. Every sampled position must lie in a loaded chunk that allows natural spawning and
 * at least 48 blocks from the player. One nanosecond deadline bounds the work of each tick across
 * all players and attempts.
 */
package net.solvolin.yetrealm.spawn;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.AstralWorm;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.solvolin.yetrealm.entity.custom.StarflareSentinel;
import net.solvolin.yetrealm.util.EntitySearchUtil;
import net.solvolin.yetrealm.util.StaggeredTickScheduler;
import net.solvolin.yetrealm.worldgen.AstralAsteroidUtil;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

public final class AstralMobSpawner implements CustomSpawner {
	public static final AstralMobSpawner INSTANCE = new AstralMobSpawner();
	/**
	 * Forty ticks, the per-player interval handed to the staggered scheduler.
	 */
	private static final long TICK_INTERVAL = 20L * 2L;
	/**
	 * 1.5 ms of wall-clock work per tick; once it is spent, the remaining players and attempts
	 * wait for a later tick.
	 */
	private static final long MAX_WORK_NANOS_PER_TICK = 1_500_000L;

	private static final double DRIFTER_MIN_PLAYER_DISTANCE = 48.0D;
	private static final double DRIFTER_MAX_PLAYER_DISTANCE = 156.0D;
	private static final int DRIFTER_VERTICAL_RANGE = 92;
	private static final int DRIFTER_ATTEMPTS = 16;

	private static final double WATCHER_LOCAL_RADIUS = 168.0D;
	private static final int WATCHER_LOCAL_CAP = 4;
	private static final float WATCHER_SPAWN_CHANCE = 0.9F;

	private static final double WORM_LOCAL_RADIUS = 256.0D;
	private static final int WORM_LOCAL_CAP = 3;
	private static final float WORM_SPAWN_CHANCE = 0.56F;

	private static final int SENTINEL_STAR_CAP = 4;
	private static final float SENTINEL_SPAWN_CHANCE = 0.58F;
	private static final int SENTINEL_ATTEMPTS = 24;
	private static final double SENTINEL_MIN_STAR_CLEARANCE = 8.0D;
	private static final double SENTINEL_MAX_STAR_CLEARANCE = 28.0D;
	private static final double SENTINEL_SPACING = 30.0D;
	private static final double STAR_PLAYER_SEARCH_PADDING = 120.0D;

	/**
	 * Counts of live watchers and worms near one player. Each count may stop early once both caps
	 * are reached.
	 */
	private record NearbyAstralCounts(int watchers, int worms) {
	}

	private AstralMobSpawner() {
	}

	@Override
	public int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies) {
		// Returns 0 in debug worlds, when hostile spawning is off, on peaceful difficulty, or in
		// any other dimension.
		if (level.isDebug() || !spawnEnemies || level.getDifficulty() == Difficulty.PEACEFUL || !level.dimension().equals(ModDimensions.ASTRAL_KEY)) {
			return 0;
		}

		int totalSpawned = 0;
		long deadlineNanos = System.nanoTime() + MAX_WORK_NANOS_PER_TICK;
		// Each player can add at most one watcher, one worm and one sentinel per pass, so the
		// result is at most three per processed player.
		for (ServerPlayer player : level.players()) {
			if (System.nanoTime() >= deadlineNanos) {
				break;
			}
			// Dead players and spectators are skipped, as is any player the scheduler does not
			// select on this tick for the 40-tick interval.
			if (!player.isAlive() || player.isSpectator() || !StaggeredTickScheduler.shouldRunForPlayer(level, player, TICK_INTERVAL, 367740586149396207L)) {
				continue;
			}

			BlockPos playerPos = player.blockPosition();
			// Counted once, before either spawn, so a mob spawned in this pass is not counted
			// until the player's next turn.
			NearbyAstralCounts nearby = countNearbyAstral(level, playerPos);
			if (nearby.watchers() < WATCHER_LOCAL_CAP && level.random.nextFloat() < WATCHER_SPAWN_CHANCE
					&& attemptSpawnDrifter(level, player, ModEntities.PHOTON_WATCHER.get(), DRIFTER_ATTEMPTS, deadlineNanos)) {
				totalSpawned++;
			}

			if (nearby.worms() < WORM_LOCAL_CAP && level.random.nextFloat() < WORM_SPAWN_CHANCE
					&& attemptSpawnDrifter(level, player, ModEntities.ASTRAL_WORM.get(), DRIFTER_ATTEMPTS, deadlineNanos)) {
				totalSpawned++;
			}

			AstralAsteroidUtil.AsteroidSpec nearbyStar = findNearbyStar(level, player);
			// The sentinel cap is per star, not per player, so players sharing a star also share
			// its four slots.
			if (nearbyStar != null && countSentinelsAroundStar(level, nearbyStar) < SENTINEL_STAR_CAP
					&& level.random.nextFloat() < SENTINEL_SPAWN_CHANCE
					&& attemptSpawnSentinel(level, player, nearbyStar, SENTINEL_ATTEMPTS, deadlineNanos)) {
				totalSpawned++;
			}
		}

		return totalSpawned;
	}

	private static boolean attemptSpawnDrifter(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type, int attempts, long deadlineNanos) {
		// Stops at the first success, after the attempt limit, or when the shared deadline passes;
		// a null sample just uses up an attempt.
		for (int attempt = 0; attempt < attempts && System.nanoTime() < deadlineNanos; attempt++) {
			BlockPos pos = sampleDrifterPosition(level, player);
			if (pos == null) {
				continue;
			}
			if (spawnMob(level, type, pos)) {
				return true;
			}
		}
		return false;
	}

	private static boolean attemptSpawnSentinel(ServerLevel level, ServerPlayer player, AstralAsteroidUtil.AsteroidSpec star, int attempts, long deadlineNanos) {
		for (int attempt = 0; attempt < attempts && System.nanoTime() < deadlineNanos; attempt++) {
			BlockPos pos = sampleStarHaloPosition(level, player, star);
			if (pos == null) {
				continue;
			}
			if (spawnMob(level, ModEntities.STARFLARE_SENTINEL.get(), pos)) {
				return true;
			}
		}
		return false;
	}

	private static BlockPos sampleDrifterPosition(ServerLevel level, ServerPlayer player) {
		// A uniform unitY in [-1, 1] with horizontal = sqrt(1 - unitY²) picks a uniformly random
		// direction on a sphere.
		double unitY = level.random.nextDouble() * 2.0D - 1.0D;
		double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - unitY * unitY));
		double angle = level.random.nextDouble() * (float) (Math.PI * 2.0D);
		// The cube root biases the draw toward the outer distance; a draw of 0.125 gives cbrt 0.5
		// and a distance of 48 + 0.5 × 108 = 102.
		double distance = Mth.lerp(Math.cbrt(level.random.nextDouble()), DRIFTER_MIN_PLAYER_DISTANCE, DRIFTER_MAX_PLAYER_DISTANCE);
		int x = Mth.floor(player.getX() + Math.cos(angle) * horizontal * distance);
		int z = Mth.floor(player.getZ() + Math.sin(angle) * horizontal * distance);
		// Keeps y at least 48 above the world floor and 32 below the top, and within 92 blocks of
		// the player; if that band is empty, the sample fails.
		int minY = Math.max(level.getMinBuildHeight() + 48, player.getBlockY() - DRIFTER_VERTICAL_RANGE);
		int maxY = Math.min(level.getMaxBuildHeight() - 32, player.getBlockY() + DRIFTER_VERTICAL_RANGE);
		if (minY >= maxY) {
			return null;
		}

		// The vertical offset uses the distance capped at 92 and is then clamped. For example,
		// unitY 0.9 and distance 120 give 82.8 blocks up, and the clamp can shorten that further.
		int y = Mth.clamp(Mth.floor(player.getEyeY() + unitY * Math.min(distance, DRIFTER_VERTICAL_RANGE)), minY, maxY);
		BlockPos pos = new BlockPos(x, y, z);
		if (!isUsableSpawnChunk(level, pos)) {
			return null;
		}

		// The vertical cap and clamp can pull the point closer than the drawn distance, so the
		// 48-block minimum is checked again on the final spot.
		double distanceToPlayerSqr = player.distanceToSqr(x + 0.5D, y, z + 0.5D);
		if (distanceToPlayerSqr < 48.0D * 48.0D) {
			return null;
		}

		return pos;
	}

	private static BlockPos sampleStarHaloPosition(ServerLevel level, ServerPlayer player, AstralAsteroidUtil.AsteroidSpec star) {
		double unitY = level.random.nextDouble() * 2.0D - 1.0D;
		double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - unitY * unitY));
		double angle = level.random.nextDouble() * (float) (Math.PI * 2.0D);
		double unitX = Math.cos(angle) * horizontal;
		double unitZ = Math.sin(angle) * horizontal;
		double clearance = Mth.lerp(level.random.nextDouble(), SENTINEL_MIN_STAR_CLEARANCE, SENTINEL_MAX_STAR_CLEARANCE);

		// Scales a random direction onto the star's ellipsoid, grown by the clearance on each
		// axis. With radiusX 20, clearance 10 and unitX 0.5, x lands 15 blocks from centerX.
		int x = star.centerX() + Mth.floor(unitX * (star.radiusX() + clearance));
		int y = star.centerY() + Mth.floor(unitY * (star.radiusY() + clearance));
		int z = star.centerZ() + Mth.floor(unitZ * (star.radiusZ() + clearance));
		BlockPos pos = new BlockPos(x, y, z);
		if (!isUsableSpawnChunk(level, pos)) {
			return null;
		}

		if (player.distanceToSqr(x + 0.5D, pos.getY(), z + 0.5D) < 48.0D * 48.0D) {
			return null;
		}

		// Rejects a spot if any live sentinel lies within 30 blocks on every axis, which keeps
		// sentinels spread out around the star.
		AABB spacingBox = new AABB(pos).inflate(SENTINEL_SPACING, SENTINEL_SPACING, SENTINEL_SPACING);
		if (EntitySearchUtil.hasEntity(level, StarflareSentinel.class, spacingBox, LivingEntity::isAlive)) {
			return null;
		}

		return pos;
	}

	private static boolean spawnMob(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos) {
		// The block and the one above it must both be air before the vanilla placement and
		// spawn-rule checks run.
		if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
			return false;
		}
		if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
				|| !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.random)) {
			return false;
		}

		Mob mob = type.create(level);
		if (mob == null) {
			return false;
		}

		double spawnX = pos.getX() + 0.5D;
		double spawnY = pos.getY();
		double spawnZ = pos.getZ() + 0.5D;
		// Collision is tested at the block-centred position the mob will occupy, using the type's
		// spawn box.
		if (!level.noCollision(type.getSpawnAABB(spawnX, spawnY, spawnZ))) {
			return false;
		}

		// The mob is positioned with a random yaw before the NeoForge spawn-position hook runs, so
		// the hook sees it at the candidate spot; if the hook rejects it, the mob is discarded.
		mob.moveTo(spawnX, spawnY, spawnZ, level.random.nextFloat() * 360.0F, 0.0F);
		if (!EventHooks.checkSpawnPosition(mob, level, MobSpawnType.NATURAL)) {
			return false;
		}

		mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
		level.addFreshEntityWithPassengers(mob);
		return true;
	}

	private static boolean isUsableSpawnChunk(ServerLevel level, BlockPos pos) {
		if (!level.getWorldBorder().isWithinBounds(pos) || !level.hasChunkAt(pos)) {
			return false;
		}
		ChunkPos chunkPos = new ChunkPos(pos);
		// getChunkNow returns null for a chunk that is not fully loaded, so sampling only uses
		// chunks already available.
		return level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z) != null && level.isNaturalSpawningAllowed(chunkPos);
	}

	private static AstralAsteroidUtil.AsteroidSpec findNearbyStar(ServerLevel level, ServerPlayer player) {
		// The world is divided into 284-block cells and the 5×5 cells around the player's cell are
		// scanned. floorDiv maps block -1 to cell -1, not 0.
		int cellX = Math.floorDiv(player.getBlockX(), 284);
		int cellZ = Math.floorDiv(player.getBlockZ(), 284);
		AstralAsteroidUtil.AsteroidSpec best = null;
		double bestDistance = Double.MAX_VALUE;

		for (int gx = cellX - 2; gx <= cellX + 2; gx++) {
			for (int gz = cellZ - 2; gz <= cellZ + 2; gz++) {
				AstralAsteroidUtil.ClusterSpec cluster = AstralAsteroidUtil.createClusterSpec(gx, gz, level.getMinBuildHeight(), level.getMaxBuildHeight());
				// Inactive clusters are skipped, and only STAR-palette bodies are considered.
				if (!AstralAsteroidUtil.isClusterActive(gx, gz, level.getMinBuildHeight(), level.getMaxBuildHeight())) {
					continue;
				}
				for (AstralAsteroidUtil.AsteroidSpec body : cluster.bodies()) {
					if (body.palette() != AstralAsteroidUtil.BodyPalette.STAR) {
						continue;
					}
					double dx = player.getX() - body.centerX();
					double dz = player.getZ() - body.centerZ();
					double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
					// A star counts only if the player is within 120 blocks outside its horizontal
					// radius. For radius 40 at a distance of 100, it is kept with a metric of 60.
					if (horizontalDistance > body.horizontalRadius() + STAR_PLAYER_SEARCH_PADDING) {
						continue;
					}
					// Distance to the star's rim, floored at 0 so a player above a star scores 0.
					// Because the comparison is strict, the first body found wins a tie. The
					// result is null if no star qualifies.
					double distanceMetric = Math.max(0.0D, horizontalDistance - body.horizontalRadius());
					if (distanceMetric < bestDistance) {
						bestDistance = distanceMetric;
						best = body;
					}
				}
			}
		}

		return best;
	}

	private static int countSentinelsAroundStar(ServerLevel level, AstralAsteroidUtil.AsteroidSpec star) {
		// The search box reaches the largest halo clearance plus the spacing margin, so it covers
		// every spot sampleStarHaloPosition can return and the sentinels around it.
		double horizontalRadius = star.horizontalRadius() + SENTINEL_MAX_STAR_CLEARANCE + SENTINEL_SPACING;
		double verticalRadius = star.radiusY() + SENTINEL_MAX_STAR_CLEARANCE + SENTINEL_SPACING;
		AABB bounds = new AABB(
			star.centerX() - horizontalRadius,
			star.centerY() - verticalRadius,
			star.centerZ() - horizontalRadius,
			star.centerX() + horizontalRadius,
			star.centerY() + verticalRadius,
			star.centerZ() + horizontalRadius
		);
		// The cap is passed as the count limit because tick only checks whether the result is
		// below it.
		return EntitySearchUtil.countEntitiesUpTo(level, StarflareSentinel.class, bounds, LivingEntity::isAlive, SENTINEL_STAR_CAP);
	}

	private static NearbyAstralCounts countNearbyAstral(ServerLevel level, BlockPos center) {
		double horizontalRadius = Math.max(WATCHER_LOCAL_RADIUS, WORM_LOCAL_RADIUS);
		// One search over the larger combined box; each mob is then tested against a per-kind box
		// (168 by 72 for watchers, 256 by 84 for worms).
		AABB bounds = new AABB(center).inflate(horizontalRadius, 84.0D, horizontalRadius);
		AABB watcherBounds = new AABB(center).inflate(WATCHER_LOCAL_RADIUS, 72.0D, WATCHER_LOCAL_RADIUS);
		AABB wormBounds = new AABB(center).inflate(WORM_LOCAL_RADIUS, 84.0D, WORM_LOCAL_RADIUS);
		// One-element arrays let the lambda update counts that must stay effectively final.
		int[] watchers = new int[] {0};
		int[] worms = new int[] {0};
		EntitySearchUtil.visitEntities(level, Mob.class, bounds, mob -> {
			if (!mob.isAlive()) {
				return AbortableIterationConsumer.Continuation.CONTINUE;
			}
			AABB mobBox = mob.getBoundingBox();
			// A mob counts if its bounding box intersects the kind's box, so one straddling the
			// edge is included.
			if (mob instanceof PhotonWatcher && watcherBounds.intersects(mobBox)) {
				watchers[0]++;
			} else if (mob instanceof AstralWorm && wormBounds.intersects(mobBox)) {
				worms[0]++;
			}
			// Once both kinds reach their caps, tick cannot spawn either, so the search stops
			// early.
			if (watchers[0] >= WATCHER_LOCAL_CAP && worms[0] >= WORM_LOCAL_CAP) {
				return AbortableIterationConsumer.Continuation.ABORT;
			}
			return AbortableIterationConsumer.Continuation.CONTINUE;
		});
		return new NearbyAstralCounts(watchers[0], worms[0]);
	}
}
