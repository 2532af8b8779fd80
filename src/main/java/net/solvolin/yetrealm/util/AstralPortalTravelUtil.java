/*
 * Moves a player, or the mount that a player rides or steers, between the overworld and the astral
 * dimension when it touches an astral portal block, and picks where it lands. tryUsePortal first
 * measures the touched portal's cluster. From the astral side, a cluster whose radius is at most
 * five sends the traveler to a seeded, far-off overworld spot; otherwise a saved record, when one
 * exists, leads back to its overworld beacon portal. From any other dimension it finds the source
 * beacon, places or refreshes a matching portal above an asteroid body, and stores the pair in
 * AstralPortalSavedData. Placement searches share isSafeStandingSpot and the mixSeed hash, so the
 * same inputs always give the same spots.
 */
package net.solvolin.yetrealm.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.advancement.YetrealmAdvancements;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.entity.custom.AstralBeaconBlockEntity;
import net.solvolin.yetrealm.world.portal.AstralPortalSavedData;
import net.solvolin.yetrealm.worldgen.AstralAsteroidUtil;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public final class AstralPortalTravelUtil {
    /**
     * Half-width of the landing platform, so 2 gives a 5 by 5 floor.
     */
    private static final int PLATFORM_RADIUS = 2;
    /**
     * Set on the traveler and every passenger after each jump; tryUsePortal refuses anyone still
     * on cooldown, so landing inside the destination portal does not send them straight back.
     */
    private static final int PORTAL_COOLDOWN_TICKS = 80;
    /**
     * Rings are tried in this order. Ring 0 tests only the preferred column, and larger rings are
     * sampled every second block.
     */
    private static final int[] SEARCH_RADII = {0, 4, 8, 12, 16, 24, 32};
    /**
     * Scans a 29 by 29 square at the touched block's Y.
     */
    private static final int PORTAL_CLUSTER_SCAN_RADIUS = 14;
    private static final int BLACK_HOLE_PORTAL_MAX_RADIUS = 5;
    private static final int DISTANT_OVERWORLD_MIN_RADIUS = 0;
    /**
     * Raw distance from spawn before the candidate is pulled back inside the world border.
     */
    private static final int DISTANT_OVERWORLD_RADIUS_RANGE = 160_000;
    /**
     * Number of seeded candidates tried before a platform is built instead.
     */
    private static final int DISTANT_OVERWORLD_ATTEMPTS = 12;
    /**
     * Counted in 284-block cells, so the search covers 13 by 13 cells.
     */
    private static final int ASTRAL_BODY_SEARCH_RADIUS = 6;
    /**
     * Portal layer sits this far above the body surface, while the landing spot is one block above
     * it.
     */
    private static final int ASTRAL_PORTAL_SURFACE_GAP = 4;
    private static final int ASTRAL_PORTAL_AIR_CLEARANCE = 3;
    private static final int ASTRAL_SURFACE_SCAN_ABOVE = 8;
    private static final int ASTRAL_SURFACE_SCAN_BELOW = 18;
    /**
     * Random bonus of 0 to 32 added to each body's score, so nearby bodies of similar rank are not
     * always chosen in the same order.
     */
    private static final double ASTRAL_PORTAL_CANDIDATE_JITTER = 32.0D;

    private AstralPortalTravelUtil() {
    }

    /**
     * Returns true only when the dimension change succeeded. It returns false when no player is
     * involved, the traveler is on cooldown, the target level is not loaded, or changeDimension
     * returns null.
     */
    public static boolean tryUsePortal(Entity entity, ServerLevel sourceLevel, BlockPos portalPos) {
        Entity traveler = resolveTraveler(entity);
        if (traveler == null || traveler.isOnPortalCooldown()) {
            return false;
        }

        // Used only when an astral portal has no saved record and the overworld arrival has to be
        // searched near the traveler's own coordinates.
        BlockPos preferred = BlockPos.containing(traveler.position());
        PortalCluster portalCluster = findPortalCluster(sourceLevel, portalPos);
        boolean blackHoleReturn = false;
        ServerLevel targetLevel;
        BlockPos arrival;

        if (sourceLevel.dimension().equals(ModDimensions.ASTRAL_KEY)) {
            targetLevel = sourceLevel.getServer().getLevel(Level.OVERWORLD);
            if (targetLevel == null) {
                return false;
            }

            // The level seed and cluster center seed the far-off destination, so the same small
            // portal always leads to the same overworld area.
            blackHoleReturn = isBlackHoleReturnPortal(sourceLevel, portalCluster);
            if (blackHoleReturn) {
                arrival = findDistantOverworldArrival(targetLevel, sourceLevel.getSeed(), portalCluster.center());
            } else {
                AstralPortalSavedData.AstralPortalRecord record = AstralPortalSavedData.get(sourceLevel).findByAstralPortalPos(portalPos);
                arrival = record != null
                        ? findOverworldBeaconPortalArrival(targetLevel, record, portalPos)
                        : findOverworldArrival(targetLevel, preferred);
            }
        } else {
            targetLevel = sourceLevel.getServer().getLevel(ModDimensions.ASTRAL_KEY);
            if (targetLevel == null) {
                return false;
            }

            // The beacon position keys the saved record, so every block of one beacon portal maps
            // to the same astral counterpart.
            BlockPos sourceBeaconPos = findSourceBeaconForBeaconPortal(sourceLevel, portalPos, portalCluster);
            arrival = createOrRefreshAstralCounterpart(targetLevel, sourceBeaconPos, portalPos);
        }

        // The feet land at the bottom center of the arrival block with zero velocity and unchanged
        // rotation.
        Entity changed = traveler.changeDimension(new DimensionTransition(
                targetLevel,
                Vec3.atBottomCenterOf(arrival),
                Vec3.ZERO,
                traveler.getYRot(),
                traveler.getXRot(),
                DimensionTransition.DO_NOTHING
        ));

        if (changed == null) {
            return false;
        }
        // Passengers get the cooldown too, otherwise a rider could trigger the portal again on its
        // own.
        changed.getSelfAndPassengers().forEach(passenger -> passenger.setPortalCooldown(PORTAL_COOLDOWN_TICKS));
        // The advancement is granted only after the change succeeded, so a refused or failed jump
        // grants nothing.
        if (blackHoleReturn) {
            grantBlackHoleReturn(changed);
        }
        return true;
    }

    /**
     * Checks the whole stack, so a player riding a mount that was the traveler still gets the
     * advancement.
     */
    private static void grantBlackHoleReturn(Entity changed) {
        changed.getSelfAndPassengers().forEach(passenger -> {
            if (passenger instanceof ServerPlayer serverPlayer) {
                YetrealmAdvancements.grant(serverPlayer, YetrealmAdvancements.RETURN_FROM_BLACK_HOLE);
            }
        });
    }

    /**
     * Lands one block above the surface of the best-scoring asteroid body, or at the preferred
     * position clamped to build height when no cluster is active nearby.
     */
    public static BlockPos findAstralArrival(ServerLevel level, BlockPos preferred) {
        AstralPortalSite site = findAstralPortalSite(level, preferred, null);
        return site != null ? site.landingPos() : clampToBuildHeight(level, preferred);
    }

    /**
     * Tries the ring search first, then the surface at world spawn, and finally the block above
     * spawn, even if that spot is unsafe.
     */
    public static BlockPos findOverworldArrival(ServerLevel level, BlockPos preferred) {
        BlockPos nearby = findOverworldArrivalNear(level, preferred);
        if (nearby != null) {
            return nearby;
        }

        BlockPos spawn = level.getSharedSpawnPos();
        BlockPos spawnCandidate = surfaceCandidate(level, spawn.getX(), spawn.getZ());
        return isSafeStandingSpot(level, spawnCandidate) ? spawnCandidate : spawn.above();
    }

    /**
     * Tries up to 12 seeded candidates around spawn, each with the full ring search. If all of
     * them fail, it builds a platform at the attempt-0 candidate, so it always returns a position.
     */
    public static BlockPos findDistantOverworldArrival(ServerLevel level, long sourceSeed, BlockPos portalCenter) {
        BlockPos spawn = level.getSharedSpawnPos();
        long seed = mixSeed(sourceSeed ^ portalCenter.asLong(), 800176940607231905L);
        BlockPos fallbackPreferred = distantOverworldCandidate(level, spawn, seed, 0);

        for (int attempt = 0; attempt < DISTANT_OVERWORLD_ATTEMPTS; attempt++) {
            BlockPos preferred = distantOverworldCandidate(level, spawn, seed, attempt);
            if (attempt == 0) {
                fallbackPreferred = preferred;
            }

            BlockPos arrival = findOverworldArrivalNear(level, preferred);
            if (arrival != null) {
                return arrival;
            }
        }

        return buildOverworldLandingPlatform(level, fallbackPreferred);
    }

    /**
     * Returns the first safe, in-border spot in ring order, scanning x-major within each ring. For
     * example, radius 4 tests dx and dz in -4, -2, 0, 2, 4, which makes 25 columns. Rings overlap,
     * so inner columns are retested. Returns null when none of the 7 rings has a spot.
     */
    private static BlockPos findOverworldArrivalNear(ServerLevel level, BlockPos preferred) {
        for (int radius : SEARCH_RADII) {
            for (int dx = -radius; dx <= radius; dx += Math.max(1, radius == 0 ? 1 : 2)) {
                for (int dz = -radius; dz <= radius; dz += Math.max(1, radius == 0 ? 1 : 2)) {
                    BlockPos candidate = surfaceCandidate(level, preferred.getX() + dx, preferred.getZ() + dz);
                    if (level.getWorldBorder().isWithinBounds(candidate) && isSafeStandingSpot(level, candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prefers standing right on top of the beacon, then the ring search around it, then the
     * general overworld fallback.
     */
    private static BlockPos findOverworldBeaconArrival(ServerLevel level, BlockPos beaconPos) {
        BlockPos aboveBeacon = beaconPos.above();
        if (level.getWorldBorder().isWithinBounds(aboveBeacon) && isSafeStandingSpot(level, aboveBeacon)) {
            return aboveBeacon;
        }

        BlockPos nearby = findOverworldArrivalNear(level, aboveBeacon);
        return nearby != null ? nearby : findOverworldArrival(level, aboveBeacon);
    }

    /**
     * Maps the touched astral portal block, relative to the stored astral center, onto the
     * overworld beacon portal around its center. The border check comes first so no chunk is
     * loaded outside it.
     */
    private static BlockPos findOverworldBeaconPortalArrival(
            ServerLevel level,
            AstralPortalSavedData.AstralPortalRecord record,
            BlockPos astralPortalPos) {
        BlockPos overworldPortalCenter = AstralPortalShapeUtil.getBeaconPortalCenter(record.overworldBeaconPos());
        BlockPos arrival = AstralPortalShapeUtil.translatePortalPosition(astralPortalPos, record.astralCenter(), overworldPortalCenter);
        if (!level.getWorldBorder().isWithinBounds(arrival)) {
            return findOverworldBeaconArrival(level, record.overworldBeaconPos());
        }

        // The chunk is loaded first so the block entity lookup can find the beacon, and the beacon
        // ensures its portal blocks before the arrival is checked.
        level.getChunk(record.overworldBeaconPos().getX() >> 4, record.overworldBeaconPos().getZ() >> 4);
        if (level.getBlockEntity(record.overworldBeaconPos()) instanceof AstralBeaconBlockEntity astralBeacon) {
            astralBeacon.ensurePortalBlocks(level);
        }

        level.getChunk(arrival.getX() >> 4, arrival.getZ() >> 4);
        // Lands on the translated spot only if it really holds a portal block; otherwise it falls
        // back to a standing spot by the beacon.
        if (level.getBlockState(arrival).is(ModBlocks.ASTRAL_PORTAL.get())) {
            return arrival;
        }
        return findOverworldBeaconArrival(level, record.overworldBeaconPos());
    }

    /**
     * The dimension test repeats the caller's. A cluster with radius 0, including a touched block
     * with no portal blocks around it, also qualifies.
     */
    private static boolean isBlackHoleReturnPortal(ServerLevel level, PortalCluster cluster) {
        return level.dimension().equals(ModDimensions.ASTRAL_KEY)
                && cluster.horizontalRadius() <= BLACK_HOLE_PORTAL_MAX_RADIUS;
    }

    /**
     * Builds the bounding box of portal blocks on the touched block's layer. The bounds start at
     * portalPos, so the box always includes it.
     */
    private static PortalCluster findPortalCluster(ServerLevel level, BlockPos portalPos) {
        int minX = portalPos.getX();
        int maxX = portalPos.getX();
        int minZ = portalPos.getZ();
        int maxZ = portalPos.getZ();
        int count = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -PORTAL_CLUSTER_SCAN_RADIUS; dx <= PORTAL_CLUSTER_SCAN_RADIUS; dx++) {
            for (int dz = -PORTAL_CLUSTER_SCAN_RADIUS; dz <= PORTAL_CLUSTER_SCAN_RADIUS; dz++) {
                cursor.set(portalPos.getX() + dx, portalPos.getY(), portalPos.getZ() + dz);
                if (level.getBlockState(cursor).is(ModBlocks.ASTRAL_PORTAL.get())) {
                    minX = Math.min(minX, cursor.getX());
                    maxX = Math.max(maxX, cursor.getX());
                    minZ = Math.min(minZ, cursor.getZ());
                    maxZ = Math.max(maxZ, cursor.getZ());
                    count++;
                }
            }
        }

        if (count == 0) {
            return new PortalCluster(portalPos, 0);
        }

        // floorDiv rounds toward negative infinity. For example, minX -3 and maxX 2 give center x
        // -1, and the radius is max(2 - (-1), -1 - (-3)) = 3.
        BlockPos center = new BlockPos(Math.floorDiv(minX + maxX, 2), portalPos.getY(), Math.floorDiv(minZ + maxZ, 2));
        int horizontalRadius = Math.max(
                Math.max(Math.abs(maxX - center.getX()), Math.abs(center.getX() - minX)),
                Math.max(Math.abs(maxZ - center.getZ()), Math.abs(center.getZ() - minZ))
        );
        return new PortalCluster(center, horizontalRadius);
    }

    /**
     * Two salts of the per-attempt seed give an angle in [0, 2π] and a radius in [0, 160000]
     * around spawn.
     */
    private static BlockPos distantOverworldCandidate(ServerLevel level, BlockPos spawn, long seed, int attempt) {
        long attemptSeed = mixSeed(seed, 0x51F15EEDL + attempt * 0x9E3779B97F4A7C15L);
        double angle = randomUnit(attemptSeed, 11) * Math.PI * 2.0D;
        double radius = DISTANT_OVERWORLD_MIN_RADIUS + randomUnit(attemptSeed, 17) * DISTANT_OVERWORLD_RADIUS_RANGE;

        // Pull the candidate towards spawn until it lies inside the world border.
        for (int shrink = 0; shrink < 8; shrink++) {
            int x = spawn.getX() + (int) Math.floor(Math.cos(angle) * radius);
            int z = spawn.getZ() + (int) Math.floor(Math.sin(angle) * radius);
            BlockPos candidate = new BlockPos(x, level.getSeaLevel() + 1, z);
            if (level.getWorldBorder().isWithinBounds(candidate)) {
                return candidate;
            }
            // Each miss shrinks the radius to 55%, for example 160000, then 88000, then 48400.
            // After 8 misses spawn itself is returned.
            radius *= 0.55D;
        }

        return spawn;
    }

    /**
     * Scans a 25 by 25 square on the beacon layer for a beacon whose portal positions include the
     * touched block. If none is found, it assumes a beacon 40 blocks under the cluster center.
     */
    private static BlockPos findSourceBeaconForBeaconPortal(ServerLevel level, BlockPos portalPos, PortalCluster cluster) {
        // The beacon sits 40 blocks below the portal layer it creates.
        int beaconY = portalPos.getY() - 40;
        int radius = 12;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                cursor.set(portalPos.getX() + dx, beaconY, portalPos.getZ() + dz);
                if (level.getBlockState(cursor).is(ModBlocks.ASTRAL_BEACON.get())) {
                    BlockPos beaconPos = new BlockPos(cursor.getX(), cursor.getY(), cursor.getZ());
                    if (AstralPortalShapeUtil.getBeaconPortalPositions(beaconPos).contains(portalPos)) {
                        return beaconPos;
                    }
                }
            }
        }

        return cluster.center().below(40);
    }

    /**
     * With an existing record, it re-places the portal at the stored center. Otherwise it picks an
     * unclaimed site, places the portal there and records it. Either way it returns the matching
     * position inside the astral portal.
     */
    private static BlockPos createOrRefreshAstralCounterpart(
            ServerLevel level,
            BlockPos overworldBeaconPos,
            BlockPos sourcePortalPos) {
        AstralPortalSavedData data = AstralPortalSavedData.get(level);
        AstralPortalSavedData.AstralPortalRecord existing = data.getByOverworldBeacon(overworldBeaconPos);
        BlockPos overworldPortalCenter = AstralPortalShapeUtil.getBeaconPortalCenter(overworldBeaconPos);
        if (existing != null) {
            placeAstralCounterpartPortal(level, existing.astralCenter(), overworldBeaconPos);
            return AstralPortalShapeUtil.translatePortalPosition(sourcePortalPos, overworldPortalCenter, existing.astralCenter());
        }

        AstralPortalSite site = findAstralPortalSite(level, overworldBeaconPos, data);
        // With no active cluster nearby, the beacon's own coordinates, clamped to build height,
        // become the astral center.
        BlockPos astralCenter = site != null ? site.portalCenter() : clampToBuildHeight(level, overworldBeaconPos);
        placeAstralCounterpartPortal(level, astralCenter, overworldBeaconPos);
        // Stored after placement, so later trips through the same beacon reuse this center instead
        // of searching again.
        data.put(new AstralPortalSavedData.AstralPortalRecord(astralCenter, overworldBeaconPos));
        return AstralPortalShapeUtil.translatePortalPosition(sourcePortalPos, overworldPortalCenter, astralCenter);
    }

    /**
     * The chunk is loaded before each block is cleared or set. Existing portal blocks are left as
     * they are, and only missing ones are placed, with flag 3.
     */
    private static void placeAstralCounterpartPortal(ServerLevel level, BlockPos astralCenter, BlockPos sourceBeaconPos) {
        for (BlockPos portalPos : AstralPortalShapeUtil.getBeaconPortalPositionsAt(astralCenter, sourceBeaconPos)) {
            level.getChunk(portalPos.getX() >> 4, portalPos.getZ() >> 4);
            clearAstralPortalAir(level, portalPos);
            if (!level.getBlockState(portalPos).is(ModBlocks.ASTRAL_PORTAL.get())) {
                level.setBlock(portalPos, ModBlocks.ASTRAL_PORTAL.get().defaultBlockState(), 3);
            }
        }
    }

    /**
     * Clears up to three blocks above each portal block and stops at the build limit.
     */
    private static void clearAstralPortalAir(ServerLevel level, BlockPos portalPos) {
        for (int dy = 1; dy <= ASTRAL_PORTAL_AIR_CLEARANCE; dy++) {
            BlockPos clearPos = portalPos.above(dy);
            if (clearPos.getY() >= level.getMaxBuildHeight()) {
                break;
            }
            if (!level.getBlockState(clearPos).isAir()) {
                level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Prefers the root vehicle when it is a player or is steered by one, so the whole stack moves
     * together. Otherwise it uses the entity itself under the same test. Anything else, such as a
     * riderless mob, gets null and does not travel.
     */
    private static Entity resolveTraveler(Entity entity) {
        Entity root = entity.getRootVehicle();
        if (root instanceof Player) {
            return root;
        }
        if (root.getControllingPassenger() instanceof Player) {
            return root;
        }
        if (entity instanceof Player) {
            return entity;
        }
        if (entity.getControllingPassenger() instanceof Player) {
            return entity;
        }
        return null;
    }

    /**
     * Collects every body of every active cluster in the cell grid around the source and tries
     * them from lowest score up. It returns the first site that data reports as available; with
     * null data the first site wins. If every site is taken, it returns the best-scored one
     * anyway.
     */
    @Nullable
    private static AstralPortalSite findAstralPortalSite(
            ServerLevel level, BlockPos sourcePos, @Nullable AstralPortalSavedData data) {
        List<AstralBodyCandidate> candidates = new ArrayList<>();
        // floorDiv keeps negative coordinates in the right cell, so x = -1 falls in cell -1, not
        // cell 0.
        int centerCellX = Math.floorDiv(sourcePos.getX(), 284);
        int centerCellZ = Math.floorDiv(sourcePos.getZ(), 284);

        for (int gx = centerCellX - ASTRAL_BODY_SEARCH_RADIUS; gx <= centerCellX + ASTRAL_BODY_SEARCH_RADIUS; gx++) {
            for (int gz = centerCellZ - ASTRAL_BODY_SEARCH_RADIUS; gz <= centerCellZ + ASTRAL_BODY_SEARCH_RADIUS; gz++) {
                if (AstralAsteroidUtil.isClusterActive(gx, gz, level.getMinBuildHeight(), level.getMaxBuildHeight())) {
                    AstralAsteroidUtil.ClusterSpec cluster = AstralAsteroidUtil.createClusterSpec(
                            gx, gz, level.getMinBuildHeight(), level.getMaxBuildHeight());
                    for (AstralAsteroidUtil.AsteroidSpec body : cluster.bodies()) {
                        candidates.add(new AstralBodyCandidate(body, astralBodyScore(sourcePos, body)));
                    }
                }
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }

        candidates.sort(Comparator.comparingDouble(AstralBodyCandidate::score));
        AstralPortalSite fallback = null;
        for (AstralBodyCandidate candidate : candidates) {
            AstralPortalSite site = createAstralPortalSiteAboveBody(level, candidate.body());
            if (fallback == null) {
                fallback = site;
            }
            if (data == null || data.isAstralCenterAvailable(site.portalCenter(), sourcePos)) {
                return site;
            }
        }

        return fallback;
    }

    /**
     * Lower is better: the distance to the body's edge, plus jitter, minus 1.65 times the radius,
     * which favors large bodies. For example, radius 20 at 100 blocks gives 80 - 33 = 47, plus 0
     * to 32.
     */
    private static double astralBodyScore(BlockPos sourcePos, AstralAsteroidUtil.AsteroidSpec body) {
        double dx = sourcePos.getX() - body.centerX();
        double dz = sourcePos.getZ() - body.centerZ();
        double surfaceDistance = Math.max(0.0D, Math.sqrt(dx * dx + dz * dz) - body.horizontalRadius());
        double jitter = randomUnit(sourcePos.asLong() ^ body.seed(), 97) * ASTRAL_PORTAL_CANDIDATE_JITTER;
        return surfaceDistance + jitter - body.horizontalRadius() * 1.65D;
    }

    /**
     * Uses the body's center column. The portal is clamped so that its three cleared blocks stay
     * below the build limit.
     */
    private static AstralPortalSite createAstralPortalSiteAboveBody(ServerLevel level, AstralAsteroidUtil.AsteroidSpec body) {
        int x = body.centerX();
        int z = body.centerZ();
        int surfaceY = findBodySurfaceY(level, body, x, z);
        int portalY = clampY(surfaceY + ASTRAL_PORTAL_SURFACE_GAP, level.getMinBuildHeight() + 2, level.getMaxBuildHeight() - ASTRAL_PORTAL_AIR_CLEARANCE - 1);
        int landingY = clampY(surfaceY + 1, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        return new AstralPortalSite(new BlockPos(x, portalY, z), new BlockPos(x, landingY, z));
    }

    /**
     * Loads the chunk, then scans down from 8 above to 18 below the estimated top for the first
     * supporting block. Integer.MIN_VALUE means no estimate, so topY is used. If nothing supports,
     * the clamped estimate is returned.
     */
    private static int findBodySurfaceY(ServerLevel level, AstralAsteroidUtil.AsteroidSpec body, int x, int z) {
        level.getChunk(x >> 4, z >> 4);
        int estimatedTop = AstralAsteroidUtil.estimateSurfaceY(body, x, z);
        if (estimatedTop == Integer.MIN_VALUE) {
            estimatedTop = body.topY();
        }

        int top = Math.min(level.getMaxBuildHeight() - 2, estimatedTop + ASTRAL_SURFACE_SCAN_ABOVE);
        int bottom = Math.max(level.getMinBuildHeight(), estimatedTop - ASTRAL_SURFACE_SCAN_BELOW);
        for (int y = top; y >= bottom; y--) {
            BlockPos floorPos = new BlockPos(x, y, z);
            if (blockCanSupport(level, floorPos)) {
                return y;
            }
        }

        return Mth.clamp(estimatedTop, level.getMinBuildHeight(), level.getMaxBuildHeight() - 2);
    }

    /**
     * If min exceeds max, min wins.
     */
    private static int clampY(int y, int min, int max) {
        return Math.max(min, Math.min(max, y));
    }

    /**
     * Lays a 5 by 5 floor just under the surface spot. Blocks at Manhattan distance 1 or less, the
     * center and its four neighbors, are crying obsidian, and the rest are obsidian. Two blocks of
     * air are cleared above each floor block.
     */
    private static BlockPos buildOverworldLandingPlatform(ServerLevel level, BlockPos preferred) {
        BlockPos center = surfaceCandidate(level, preferred.getX(), preferred.getZ());
        // A spot outside the border is swapped for the surface at spawn.
        if (!level.getWorldBorder().isWithinBounds(center)) {
            BlockPos spawn = level.getSharedSpawnPos();
            center = surfaceCandidate(level, spawn.getX(), spawn.getZ());
        }

        BlockPos floorCenter = center.below();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -PLATFORM_RADIUS; dx <= PLATFORM_RADIUS; dx++) {
            for (int dz = -PLATFORM_RADIUS; dz <= PLATFORM_RADIUS; dz++) {
                int distance = Math.abs(dx) + Math.abs(dz);
                BlockState floor = distance <= 1 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                cursor.set(floorCenter.getX() + dx, floorCenter.getY(), floorCenter.getZ() + dz);
                level.setBlock(cursor, floor, 3);
                level.setBlock(cursor.above(), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(cursor.above(2), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        level.setBlock(center.above(), Blocks.AIR.defaultBlockState(), 3);
        return center;
    }

    /**
     * Takes the heightmap top, ignoring leaves, but never lower than one above sea level.
     */
    private static BlockPos surfaceCandidate(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, Math.max(y, level.getSeaLevel() + 1), z);
    }

    /**
     * Needs a supporting block below, plus two empty, fluid-free blocks for the body.
     */
    private static boolean isSafeStandingSpot(ServerLevel level, BlockPos pos) {
        return blockCanSupport(level, pos.below())
                && level.isEmptyBlock(pos)
                && level.isEmptyBlock(pos.above())
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty();
    }

    /**
     * Excludes air, blocks that do not block motion, and anything holding fluid, such as
     * waterlogged blocks.
     */
    private static boolean blockCanSupport(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.blocksMotion() && state.getFluidState().isEmpty();
    }

    /**
     * Keeps the Y at least 3 above the minimum and at most 4 below the maximum build height.
     */
    private static BlockPos clampToBuildHeight(ServerLevel level, BlockPos pos) {
        int y = Math.max(level.getMinBuildHeight() + 3, Math.min(level.getMaxBuildHeight() - 4, pos.getY()));
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    /**
     * Uses the low 31 bits of the hash divided by 2^31 - 1, which gives a value in [0, 1].
     */
    private static double randomUnit(long seed, int salt) {
        return (mixSeed(seed, salt) & 0x7fffffffL) / 2147483647.0D;
    }

    // Hashes seed and salt into a well-distributed 64-bit value.
    private static long mixSeed(long seed, long salt) {
        long mixed = seed ^ salt * -7046029254386353131L;
        mixed ^= mixed >>> 33;
        mixed *= -49064778989728563L;
        mixed ^= mixed >>> 33;
        mixed *= -4265267296055464877L;
        mixed ^= mixed >>> 33;
        return mixed;
    }

    /**
     * The center of the portal bounding box and its larger half-extent on X or Z.
     */
    private record PortalCluster(BlockPos center, int horizontalRadius) {
    }

    private record AstralBodyCandidate(AstralAsteroidUtil.AsteroidSpec body, double score) {
    }

    /**
     * portalCenter is where the portal layer goes, and landingPos is where travelers stand for
     * findAstralArrival.
     */
    private record AstralPortalSite(BlockPos portalCenter, BlockPos landingPos) {
    }
}
