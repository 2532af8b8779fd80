/*
 * Places asteroid clusters on a grid of 284-block cells. Each cell is hashed with fixed salts into
 * a cluster kind, a primary body, orbiting bodies and sometimes a ring. The result is built as a
 * ClusterSpec and kept in a shared concurrent cache. A candidate cell counts as active only if it
 * does not overlap a nearby candidate of lower-or-equal priority value. The public queries
 * (nearestAsteroid, candidateClustersForChunk, estimateSurfaceY, chunkTouches) all read clusters
 * through createClusterSpec and the active check. Those queries therefore share the caches and see
 * equal specs for equal cell and Y-range inputs.
 */
package net.solvolin.yetrealm.worldgen;

import net.minecraft.util.Mth;

public final class AstralAsteroidUtil {
    /**
     * Width in blocks of one grid cell on both X and Z; each cell holds at most one cluster,
     * centred near the middle of the cell.
     */
    public static final int SPACING = 284;
    /**
     * Cell radius scanned by the lookups, so a 3x3 block of cells around the query point is
     * examined.
     */
    public static final int SEARCH_RADIUS = 1;
    /**
     * Cell radius for overlap checks in isClusterActive: a 5x5 block, meaning 24 neighbours
     * besides the cell itself, because cluster reach (orbits plus rings) can extend past one
     * adjacent cell.
     */
    private static final int CONFLICT_SEARCH_RADIUS = 2;
    /**
     * A cell is a cluster candidate when its hash01 value is below this threshold.
     */
    private static final double CLUSTER_ACTIVE_CHANCE = 0.78;
    /**
     * Fraction of SPACING used as the maximum jitter each way: floor(284 * 0.46) = 130 blocks.
     */
    private static final double CELL_JITTER_FACTOR = 0.46;
    /**
     * Extra gap in blocks added to every horizontal and vertical limit in the conflict tests.
     */
    private static final int CLUSTER_CLEARANCE = 20;
    private static final double TWO_PI = Math.PI * 2.0;
    /**
     * Size thresholds handed to AncientTerrainDamage.maybeTrimCache before each new insertion into
     * the matching cache.
     */
    private static final int CLUSTER_CACHE_LIMIT = 8192;
    private static final int CHUNK_CLUSTER_CACHE_LIMIT = 4096;
    /**
     * Per-cell cluster cache, keyed by cell and Y bounds because the centre heights depend on minY
     * and maxY.
     */
    private static final java.util.Map<ClusterCacheKey, ClusterSpec> CLUSTER_CACHE =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Per-chunk list of clusters that may reach the chunk; the key also holds padding, since
     * padding changes which clusters qualify.
     */
    private static final java.util.Map<ClusterChunkCacheKey, java.util.List<ClusterSpec>> CHUNK_CLUSTER_CACHE =
            new java.util.concurrent.ConcurrentHashMap<>();

    private AstralAsteroidUtil() {
    }

    /**
     * Returns the cached spec when present. Otherwise it computes one and publishes it with
     * putIfAbsent, so that two threads racing on the same key both return the first stored
     * instance.
     */
    public static ClusterSpec createClusterSpec(int cellX, int cellZ, int minY, int maxY) {
        ClusterCacheKey cacheKey = new ClusterCacheKey(cellX, cellZ, minY, maxY);
        ClusterSpec cached = CLUSTER_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        AncientTerrainDamage.maybeTrimCache(CLUSTER_CACHE, CLUSTER_CACHE_LIMIT);
        ClusterSpec computed = createClusterSpecUncached(cellX, cellZ, minY, maxY);
        ClusterSpec previous = CLUSTER_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    /**
     * Derives every random choice from one cluster seed using distinct salts. The jittered X/Z
     * centre, the kind, and the kind-dependent height are chosen first; the kind-specific builder
     * then fills the body list.
     */
    private static ClusterSpec createClusterSpecUncached(int cellX, int cellZ, int minY, int maxY) {
        long clusterSeed = hashSeed(cellX, cellZ, 51047L);
        int centerX = jitteredCellCenter(cellX, clusterSeed, 51011);
        int centerZ = jitteredCellCenter(cellZ, clusterSeed, 51029);
        ClusterKind kind = chooseClusterKind(clusterSeed);
        int centerY = distributedCenterY(cellX, cellZ, minY, maxY, clusterSeed, kind);
        java.util.ArrayList<AsteroidSpec> bodies = new java.util.ArrayList<>();

        switch (kind) {
            case DEBRIS -> createDebrisCluster(bodies, centerX, centerY, centerZ, minY, maxY, clusterSeed);
            case PLANETARY -> createPlanetaryCluster(bodies, centerX, centerY, centerZ, minY, maxY, clusterSeed);
            case GIANT_WORLD -> createGiantWorldCluster(bodies, centerX, centerY, centerZ, minY, maxY, clusterSeed);
            case STAR_SYSTEM -> createStarSystemCluster(bodies, centerX, centerY, centerZ, minY, maxY, clusterSeed);
        }

        // Each builder adds its primary body first, so index 0 is the body the ring, primary() and
        // maxReach are measured from.
        RingSpec ring = createRingSpec(cellX, cellZ, bodies.get(0), kind);
        // The body list is copied into an immutable list, so callers sharing the cached spec
        // cannot alter it.
        return new ClusterSpec(java.util.List.copyOf(bodies), ring, kind);
    }

    /**
     * Shortcut for the primary body only. It does not check whether the cell is active.
     */
    public static AsteroidSpec createSpec(int cellX, int cellZ, int minY, int maxY) {
        return createClusterSpec(cellX, cellZ, minY, maxY).primary();
    }

    /**
     * Returns the body in an active cluster within the surrounding 3x3 cells whose horizontal edge
     * is nearest to (x, z), or null when none of those cells holds an active cluster.
     */
    public static AsteroidSpec nearestAsteroid(int x, int z, int minY, int maxY) {
        // floorDiv keeps negative coordinates in the correct cell: x = -1 gives cell -1, not 0.
        int cellX = Math.floorDiv(x, SPACING);
        int cellZ = Math.floorDiv(z, SPACING);
        AsteroidSpec best = null;
        double bestMetric = Double.MAX_VALUE;

        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                ClusterSpec cluster = createClusterSpec(gx, gz, minY, maxY);
                if (!isClusterActive(gx, gz, minY, maxY, cluster)) {
                    continue;
                }
                for (AsteroidSpec spec : cluster.bodies()) {
                    double dx = x - spec.centerX();
                    double dz = z - spec.centerZ();
                    double centerDistance = Math.sqrt(dx * dx + dz * dz);
                    // Distance is measured to the body's bounding circle rather than its centre,
                    // and clamped at 0. Every point inside a body therefore scores 0, and because
                    // the comparison is strict the first body found in scan order wins ties.
                    double surfaceDistance = Math.max(0.0, centerDistance - spec.horizontalRadius());
                    if (surfaceDistance < bestMetric) {
                        bestMetric = surfaceDistance;
                        best = spec;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Estimates the top surface height of an ellipsoidal body at (x, z), or Integer.MIN_VALUE when
     * the column lies clearly outside it. Example: radiusX 20 and x 10 blocks from the centre with
     * dz 0 gives horizontal 0.25, shell sqrt(0.75) ≈ 0.87, and so about 0.87 * radiusY above
     * centreY before noise.
     */
    public static int estimateSurfaceY(AsteroidSpec spec, int x, int z) {
        double dx = (double) (x - spec.centerX()) / Math.max(1, spec.radiusX());
        double dz = (double) (z - spec.centerZ()) / Math.max(1, spec.radiusZ());
        double horizontal = dx * dx + dz * dz;
        // The cutoff of 1.1 instead of 1.0 lets noise still raise a rim slightly outside the
        // ellipse. For values between 1.0 and 1.1, shell is clamped to 0.
        if (horizontal > 1.1) {
            return Integer.MIN_VALUE;
        }

        double shell = Math.sqrt(Math.max(0.0, 1.0 - horizontal));
        // Ore and star bodies get gentler surface noise; other planetoids get less than the
        // irregular shapes.
        double noiseScale = switch (spec.palette()) {
            case ORE -> 0.035;
            case STAR -> 0.022;
            default -> spec.shape() == BodyShape.PLANETOID ? 0.04 : 0.082;
        };
        // seedOffset shifts the noise sample by -30..30 blocks per axis, so bodies sharing
        // coordinates but not seeds get different bumps.
        double noise = AncientTerrainDamage.roughness(x + seedOffset(spec.seed(), 23), z - seedOffset(spec.seed(), 41)) * noiseScale;
        int top = spec.centerY() + Mth.floor(shell * spec.radiusY() + noise * spec.radiusY());
        // Keeps the result within the body's vertical extent, allowing up to 3 blocks of overshoot
        // on top.
        return Mth.clamp(top, spec.centerY() - spec.radiusY(), spec.centerY() + spec.radiusY() + 3);
    }

    /**
     * Tests the whole cluster's reach circle around the primary, which covers all bodies and any
     * ring.
     */
    public static boolean chunkTouches(int baseX, int baseZ, ClusterSpec spec, int padding) {
        return chunkTouchesCircle(baseX, baseZ, spec.primary().centerX(), spec.primary().centerZ(), spec.maxReach() + padding);
    }

    public static boolean chunkTouches(int baseX, int baseZ, AsteroidSpec spec, int padding) {
        return chunkTouchesCircle(baseX, baseZ, spec.centerX(), spec.centerZ(), spec.horizontalRadius() + padding);
    }

    public static boolean chunkTouches(int baseX, int baseZ, RingSpec spec, int padding) {
        // A null ring never touches. The ring's outer radius is stretched by its larger axis scale
        // so elliptical rings are fully covered.
        return spec != null && chunkTouchesCircle(baseX, baseZ, spec.centerX(), spec.centerZ(), Mth.ceil(spec.outerRadius() * spec.maxAxisScale()) + padding);
    }

    /**
     * Returns the clusters that are active and lie within padding blocks of the 16x16 chunk, using
     * a per-chunk cache with the same putIfAbsent race handling as createClusterSpec.
     */
    public static java.util.List<ClusterSpec> candidateClustersForChunk(int baseX, int baseZ, int minY, int maxY, int padding) {
        // Rounds the block coordinates down to the chunk origin (for example -5 becomes -16), so
        // any block in a chunk maps to the same cache key.
        baseX &= ~15;
        baseZ &= ~15;

        ClusterChunkCacheKey cacheKey = new ClusterChunkCacheKey(baseX >> 4, baseZ >> 4, minY, maxY, padding);
        java.util.List<ClusterSpec> cached = CHUNK_CLUSTER_CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        AncientTerrainDamage.maybeTrimCache(CHUNK_CLUSTER_CACHE, CHUNK_CLUSTER_CACHE_LIMIT);
        java.util.List<ClusterSpec> computed = computeCandidateClustersForChunk(baseX, baseZ, minY, maxY, padding);
        java.util.List<ClusterSpec> previous = CHUNK_CLUSTER_CACHE.putIfAbsent(cacheKey, computed);
        return previous != null ? previous : computed;
    }

    private static java.util.List<ClusterSpec> computeCandidateClustersForChunk(int baseX, int baseZ, int minY, int maxY, int padding) {
        // The cell is taken from the chunk's corner. Since a chunk can straddle a cell boundary,
        // the 3x3 scan below covers the neighbours too.
        int cellX = Math.floorDiv(baseX, SPACING);
        int cellZ = Math.floorDiv(baseZ, SPACING);
        java.util.List<ClusterSpec> candidates = new java.util.ArrayList<>(3);

        for (int gx = cellX - SEARCH_RADIUS; gx <= cellX + SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - SEARCH_RADIUS; gz <= cellZ + SEARCH_RADIUS; gz++) {
                ClusterSpec cluster = createClusterSpec(gx, gz, minY, maxY);
                if (isClusterActive(gx, gz, minY, maxY, cluster) && chunkTouches(baseX, baseZ, cluster, padding)) {
                    candidates.add(cluster);
                }
            }
        }

        // Returns an immutable list, using the shared empty list when nothing qualifies, because
        // the result is stored in the cache and handed out repeatedly.
        return candidates.isEmpty() ? java.util.List.of() : java.util.List.copyOf(candidates);
    }

    /**
     * Public form that builds or fetches the cell's spec before running the full activity test.
     */
    public static boolean isClusterActive(int cellX, int cellZ, int minY, int maxY) {
        return isClusterActive(cellX, cellZ, minY, maxY, createClusterSpec(cellX, cellZ, minY, maxY));
    }

    // A cluster is dropped when it overlaps a neighbouring candidate whose priority value is not higher than its own.
    private static boolean isClusterActive(int cellX, int cellZ, int minY, int maxY, ClusterSpec cluster) {
        // Cells failing the candidate roll have no cluster at all, whatever their spec would
        // contain.
        if (!hasClusterCandidate(cellX, cellZ)) {
            return false;
        }

        long currentPriority = clusterPriority(cellX, cellZ);
        for (int gx = cellX - CONFLICT_SEARCH_RADIUS; gx <= cellX + CONFLICT_SEARCH_RADIUS; gx++) {
            for (int gz = cellZ - CONFLICT_SEARCH_RADIUS; gz <= cellZ + CONFLICT_SEARCH_RADIUS; gz++) {
                // Neighbours are only required to be candidates. Their own active state is not
                // consulted, so a neighbour that is itself dropped can still suppress this
                // cluster.
                if (gx == cellX && gz == cellZ || !hasClusterCandidate(gx, gz)) {
                    continue;
                }

                long neighborPriority = clusterPriority(gx, gz);
                // Priorities are compared as unsigned 64-bit values so the whole hash range orders
                // consistently. Only strictly higher neighbours are ignored, so equal priorities
                // suppress each other.
                if (Long.compareUnsigned(neighborPriority, currentPriority) > 0) {
                    continue;
                }

                // Neighbour specs are only built for the neighbours that can suppress this one,
                // since the broad checks above are cheaper.
                ClusterSpec neighbor = createClusterSpec(gx, gz, minY, maxY);
                if (clustersConflict(cluster, neighbor, CLUSTER_CLEARANCE)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Chooses the cluster's centre height uniformly between two margins, with larger margins for
     * kinds whose bodies and orbits are taller.
     */
    private static int distributedCenterY(int cellX, int cellZ, int minY, int maxY, long seed, ClusterKind kind) {
        int marginValue = switch (kind) {
            case DEBRIS -> 48;
            case PLANETARY -> 76;
            case GIANT_WORLD -> 108;
            case STAR_SYSTEM -> 96;
        };
        // Example: minY 0, maxY 256, DEBRIS gives lower 48, upper 208, span 160 and centre 48 +
        // floor(h * 161).
        int lower = minY + marginValue;
        int upper = maxY - marginValue;
        // When the Y range is too thin to hold the margins, the cluster sits at the midpoint
        // instead.
        if (upper <= lower) {
            return (minY + maxY) / 2;
        }

        int span = upper - lower;
        int centerY = lower + Mth.floor(seedHash01(seed, 3) * (span + 1));
        // seedHash01 can return exactly 1.0, which would give upper + 1; the clamp pulls that back
        // to upper.
        return Mth.clamp(centerY, lower, upper);
    }

    /**
     * Debris clusters are a small fractured primary with up to two small irregular bodies at
     * independent random distances.
     */
    private static void createDebrisCluster(
            java.util.List<AsteroidSpec> bodies,
            int centerX,
            int centerY,
            int centerZ,
            int minY,
            int maxY,
            long clusterSeed
    ) {
        long primarySeed = mixSeed(clusterSeed, 11);
        // Primary base radius ranges over 8..20 blocks.
        int baseRadius = 8 + Mth.floor(seedHash01(primarySeed, 1) * 12.0);
        double shapeRoll = seedHash01(primarySeed, 2);
        // Thresholds give roughly 14% shard, 18% spindle, 20% twin-lobe, 20% bulbous and 28%
        // rubble.
        BodyShape primaryShape = shapeRoll > 0.86
                ? BodyShape.SHARD
                : shapeRoll > 0.68
                ? BodyShape.SPINDLE
                : shapeRoll > 0.48 ? BodyShape.TWIN_LOBE : shapeRoll > 0.28 ? BodyShape.BULBOUS : BodyShape.RUBBLE;
        AsteroidSpec primary = createBody(
                centerX,
                centerY,
                centerZ,
                baseRadius,
                primaryShape,
                choosePalette(primarySeed, false),
                primarySeed,
                true,
                false
        );
        bodies.add(primary);

        // The first satellite appears about 66% of the time, about 36..56 blocks beyond the
        // primary's edge, with base radius 4..11.
        if (seedHash01(clusterSeed, 5) > 0.34) {
            int orbit = primary.horizontalRadius() + 36 + Mth.floor(seedHash01(clusterSeed, 6) * 20.0);
            bodies.add(createOrbitBody(primary, minY, maxY, mixSeed(clusterSeed, 21), orbit, 4, 7, false));
        }
        // The second satellite roll is independent of the first (about 44%), placed about 72..98
        // blocks beyond the edge.
        if (seedHash01(clusterSeed, 7) > 0.56) {
            int orbit = primary.horizontalRadius() + 72 + Mth.floor(seedHash01(clusterSeed, 8) * 26.0);
            bodies.add(createOrbitBody(primary, minY, maxY, mixSeed(clusterSeed, 31), orbit, 4, 6, false));
        }
    }

    /**
     * Planetary clusters are a medium primary (base radius 24..46) with one moon, or two when the
     * roll exceeds 0.8.
     */
    private static void createPlanetaryCluster(
            java.util.List<AsteroidSpec> bodies,
            int centerX,
            int centerY,
            int centerZ,
            int minY,
            int maxY,
            long clusterSeed
    ) {
        long primarySeed = mixSeed(clusterSeed, 41);
        int baseRadius = 24 + Mth.floor(seedHash01(primarySeed, 1) * 22.0);
        AsteroidSpec primary = createBody(
                centerX,
                centerY,
                centerZ,
                baseRadius,
                choosePlanetaryShape(primarySeed, false),
                choosePalette(primarySeed, false),
                primarySeed,
                seedHash01(primarySeed, 3) > 0.82,
                seedHash01(primarySeed, 4) > 0.92
        );
        bodies.add(primary);

        int moonCount = seedHash01(clusterSeed, 9) > 0.8 ? 2 : 1;
        // The orbit accumulates across the loop, so each later moon sits farther out. Example:
        // primary radius 30 starts at 72, and the first moon lands at 92..116.
        int orbit = primary.horizontalRadius() + 42;
        for (int i = 0; i < moonCount; i++) {
            long moonSeed = mixSeed(clusterSeed, 51 + i * 13);
            orbit += 20 + Mth.floor(seedHash01(moonSeed, 1) * 24.0);
            bodies.add(createOrbitBody(primary, minY, maxY, moonSeed, orbit, 6, 9, true));
        }
    }

    /**
     * Giant-world clusters are a large primary (base radius 46..74) with one or two moons of base
     * radius 8..20.
     */
    private static void createGiantWorldCluster(
            java.util.List<AsteroidSpec> bodies,
            int centerX,
            int centerY,
            int centerZ,
            int minY,
            int maxY,
            long clusterSeed
    ) {
        long primarySeed = mixSeed(clusterSeed, 71);
        int baseRadius = 46 + Mth.floor(seedHash01(primarySeed, 1) * 28.0);
        BodyPalette palette = chooseGiantPalette(primarySeed);
        AsteroidSpec primary = createBody(
                centerX,
                centerY,
                centerZ,
                baseRadius,
                choosePlanetaryShape(primarySeed, true),
                palette,
                primarySeed,
                seedHash01(primarySeed, 3) > 0.90,
                palette != BodyPalette.ORE && seedHash01(primarySeed, 4) > 0.95
        );
        bodies.add(primary);

        // Two moons when the roll exceeds 0.58, so roughly 42% of giants.
        int moonCount = seedHash01(clusterSeed, 12) > 0.58 ? 2 : 1;
        int orbit = primary.horizontalRadius() + 56;
        for (int i = 0; i < moonCount; i++) {
            long moonSeed = mixSeed(clusterSeed, 81 + i * 19);
            orbit += 28 + Mth.floor(seedHash01(moonSeed, 2) * 32.0);
            bodies.add(createOrbitBody(primary, minY, maxY, moonSeed, orbit, 8, 12, true));
        }
    }

    /**
     * Star systems are a round star-palette body (radius 36..60) with 1 to 3 orbiting planets,
     * each farther out than the previous one.
     */
    private static void createStarSystemCluster(
            java.util.List<AsteroidSpec> bodies,
            int centerX,
            int centerY,
            int centerZ,
            int minY,
            int maxY,
            long clusterSeed
    ) {
        long starSeed = mixSeed(clusterSeed, 101);
        int starRadius = 36 + Mth.floor(seedHash01(starSeed, 1) * 24.0);
        AsteroidSpec star = createBody(
                centerX,
                centerY,
                centerZ,
                starRadius,
                BodyShape.PLANETOID,
                BodyPalette.STAR,
                starSeed,
                false,
                false
        );
        bodies.add(star);

        // floor(h * 2.6) is 0 below h ≈ 0.385, 1 below h ≈ 0.769 and 2 above, giving 1, 2 or 3
        // planets.
        int planetCount = 1 + Mth.floor(seedHash01(clusterSeed, 16) * 2.6);
        int orbit = star.horizontalRadius() + 52;
        for (int i = 0; i < planetCount; i++) {
            long planetSeed = mixSeed(clusterSeed, 111 + i * 23);
            orbit += 30 + Mth.floor(seedHash01(planetSeed, 1) * 30.0);
            // The innermost planet may be slightly larger (10..20) than later ones (10..18) before
            // createOrbitBody adds 0..6 more.
            int radiusBase = 10 + Mth.floor(seedHash01(planetSeed, 2) * (i == 0 ? 10.0 : 8.0));
            BodyPalette palette = chooseOrbitingPalette(planetSeed, i);
            // preferRound is true here, so planets come out round and never fractured.
            AsteroidSpec planet = createOrbitBody(star, minY, maxY, planetSeed, orbit, radiusBase, 6, true, palette);
            bodies.add(planet);
        }
    }

    /**
     * Variant that picks the body's palette from its own seed with the general table.
     */
    private static AsteroidSpec createOrbitBody(
            AsteroidSpec anchor,
            int minY,
            int maxY,
            long seed,
            int orbit,
            int minRadius,
            int extraRadius,
            boolean preferRound
    ) {
        return createOrbitBody(anchor, minY, maxY, seed, orbit, minRadius, extraRadius, preferRound, choosePalette(seed, false));
    }

    /**
     * Places a body on a circle of the given orbit radius around the anchor, at a seeded angle.
     * Its shape is drawn from a round or an irregular table, and its height is offset from the
     * anchor's and clamped to stay inside the Y range.
     */
    private static AsteroidSpec createOrbitBody(
            AsteroidSpec anchor,
            int minY,
            int maxY,
            long seed,
            int orbit,
            int minRadius,
            int extraRadius,
            boolean preferRound,
            BodyPalette palette
    ) {
        double angle = seedHash01(seed, 3) * TWO_PI;
        int centerX = anchor.centerX() + Mth.floor(Math.cos(angle) * orbit);
        int centerZ = anchor.centerZ() + Mth.floor(Math.sin(angle) * orbit);
        // Base radius is minRadius plus 0..extraRadius, never below 4.
        int baseRadius = Math.max(4, minRadius + Mth.floor(seedHash01(seed, 4) * extraRadius));

        BodyShape shape;
        if (preferRound) {
            double shapeRoll = seedHash01(seed, 5);
            shape = shapeRoll > 0.90 ? BodyShape.CRESCENT : shapeRoll > 0.78 ? BodyShape.OBLATE : shapeRoll > 0.56 ? BodyShape.BULBOUS : BodyShape.PLANETOID;
        } else {
            double shapeRoll = seedHash01(seed, 5);
            shape = shapeRoll > 0.88
                    ? BodyShape.SHARD
                    : shapeRoll > 0.70
                    ? BodyShape.SPINDLE
                    : shapeRoll > 0.54
                    ? BodyShape.TWIN_LOBE
                    : shapeRoll > 0.40 ? BodyShape.OBLATE : shapeRoll > 0.24 ? BodyShape.BULBOUS : BodyShape.RUBBLE;
        }

        // Vertical scatter is ±28 blocks around a star and ±17 around other anchors.
        int centerY = anchor.centerY() + Mth.floor((seedHash01(seed, 6) - 0.5) * (anchor.palette() == BodyPalette.STAR ? 56.0 : 34.0));
        // The clamp margin grows with body size, at least 28 blocks, so the body and its surface
        // noise stay clear of minY and maxY.
        int roughClamp = Math.max(baseRadius + 18, 28);
        centerY = Mth.clamp(centerY, minY + roughClamp, maxY - roughClamp);

        // Only irregular bodies can be fractured (about 38% of them).
        boolean fractured = !preferRound && seedHash01(seed, 7) > 0.62;
        boolean hollow = shape == BodyShape.PLANETOID && palette != BodyPalette.ORE && palette != BodyPalette.STAR && seedHash01(seed, 8) > 0.95;
        return createBody(centerX, centerY, centerZ, baseRadius, shape, palette, seed, fractured, hollow);
    }

    /**
     * Turns a base radius into per-axis radii. X and Z each vary by up to ±horizontalVariance, and
     * every axis is floored at 4. Example: SHARD with base 10 and h = 0 gives 10 - 12 = -2, stored
     * as 4.
     */
    private static AsteroidSpec createBody(
            int centerX,
            int centerY,
            int centerZ,
            int baseRadius,
            BodyShape shape,
            BodyPalette palette,
            long seed,
            boolean fractured,
            boolean hollow
    ) {
        int horizontalVariance = switch (shape) {
            case RUBBLE -> 9;
            case BULBOUS -> 4;
            case SPINDLE -> 8;
            case SHARD -> 12;
            // Stars get the least horizontal variance so they stay nearly spherical.
            case PLANETOID -> palette == BodyPalette.STAR ? 2 : 3;
            case OBLATE -> 6;
            case CRESCENT -> 7;
            case TWIN_LOBE -> 8;
        };
        int radiusX = baseRadius + Mth.floor((seedHash01(seed, 11) - 0.5) * horizontalVariance * 2.0);
        int radiusZ = baseRadius + Mth.floor((seedHash01(seed, 17) - 0.5) * horizontalVariance * 2.0);
        int radiusY = verticalRadius(baseRadius, shape, palette, seed);
        return new AsteroidSpec(
                centerX,
                centerY,
                centerZ,
                Math.max(4, radiusX),
                Math.max(4, radiusY),
                Math.max(4, radiusZ),
                shape,
                palette,
                seed,
                fractured,
                hollow
        );
    }

    /**
     * Returns a ring only for planetary or giant clusters whose non-star primary is at least 24
     * blocks wide, and then only about 11% (planetary) or 16% (giant) of the time; otherwise null.
     */
    private static RingSpec createRingSpec(int cellX, int cellZ, AsteroidSpec primary, ClusterKind kind) {
        if (kind == ClusterKind.DEBRIS || kind == ClusterKind.STAR_SYSTEM || primary.palette() == BodyPalette.STAR) {
            return null;
        }
        if (primary.horizontalRadius() < 24) {
            return null;
        }

        double ringChance = seedHash01(primary.seed(), 31);
        double threshold = kind == ClusterKind.GIANT_WORLD ? 0.84 : 0.89;
        if (ringChance < threshold) {
            return null;
        }

        // Example: a giant primary 60 wide gets inner radius 88..120 and outer radius 16..50
        // beyond that.
        int innerRadius = primary.horizontalRadius() + (kind == ClusterKind.GIANT_WORLD ? 28 : 22)
                + Mth.floor(seedHash01(primary.seed(), 37) * (kind == ClusterKind.GIANT_WORLD ? 32.0 : 24.0));
        int outerRadius = innerRadius + 16 + Mth.floor(seedHash01(primary.seed(), 41) * (kind == ClusterKind.GIANT_WORLD ? 34.0 : 24.0));
        // Half thickness is 1..4 for giants and 1..3 for planetary rings.
        int halfThickness = 1 + Mth.floor(seedHash01(primary.seed(), 43) * (kind == ClusterKind.GIANT_WORLD ? 3.5 : 2.5));
        double tiltRange = kind == ClusterKind.GIANT_WORLD ? 0.070 : 0.055;
        double tiltX = signedTilt(primary.seed(), 47, tiltRange);
        double tiltZ = signedTilt(primary.seed(), 53, tiltRange);
        // Density falls between 0.24 and 0.42.
        double density = 0.24 + seedHash01(primary.seed(), 59) * 0.18;
        boolean broken = seedHash01(primary.seed(), 61) > 0.76;
        // The ring palette uses a cell hash instead of the primary seed, correlated with the
        // primary's palette group.
        RingPalette palette = chooseRingPalette(cellX, cellZ, primary.palette());
        boolean elliptical = seedHash01(primary.seed(), 73) > 0.58;
        double axisScaleX = 1.0;
        double axisScaleZ = 1.0;
        double rotation = 0.0;
        // Elliptical rings stretch one axis by 1.10..1.30 and shrink the other to 0.82..0.94. The
        // stretched axis is picked at random, and the ellipse is rotated by a seeded angle.
        if (elliptical) {
            double majorScale = 1.10 + seedHash01(primary.seed(), 79) * 0.20;
            double minorScale = 0.82 + seedHash01(primary.seed(), 83) * 0.12;
            if (seedHash01(primary.seed(), 89) > 0.5) {
                axisScaleX = majorScale;
                axisScaleZ = minorScale;
            } else {
                axisScaleX = minorScale;
                axisScaleZ = majorScale;
            }
            rotation = seedHash01(primary.seed(), 97) * TWO_PI;
        }

        return new RingSpec(
                primary.centerX(),
                primary.centerY() + Mth.floor((seedHash01(primary.seed(), 67) - 0.5) * 8.0),
                primary.centerZ(),
                innerRadius,
                outerRadius,
                halfThickness,
                tiltX,
                tiltZ,
                axisScaleX,
                axisScaleZ,
                rotation,
                palette,
                density,
                broken,
                mixSeed(primary.seed(), 71)
        );
    }

    /**
     * Finds the point of the 16x16 chunk square nearest the circle centre and tests whether it
     * lies within the radius. Squares are computed in long so large coordinates do not overflow.
     * Example: chunk at 0,0 with centre (40, 8) and radius 24 gives closest (15, 8), 625 > 576, so
     * false.
     */
    private static boolean chunkTouchesCircle(int baseX, int baseZ, int centerX, int centerZ, int radius) {
        int closestX = Mth.clamp(centerX, baseX, baseX + 15);
        int closestZ = Mth.clamp(centerZ, baseZ, baseZ + 15);
        long dx = (long) centerX - closestX;
        long dz = (long) centerZ - closestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /**
     * A broad test on the two primaries' reach circles rejects distant pairs. Survivors are tested
     * body against body, each ring against the other cluster's bodies, and finally ring against
     * ring; any hit is a conflict.
     */
    private static boolean clustersConflict(ClusterSpec a, ClusterSpec b, int clearance) {
        AsteroidSpec anchorA = a.primary();
        AsteroidSpec anchorB = b.primary();
        double broadLimit = a.maxReach() + b.maxReach() + clearance;
        double broadDx = anchorA.centerX() - anchorB.centerX();
        double broadDz = anchorA.centerZ() - anchorB.centerZ();
        if (broadDx * broadDx + broadDz * broadDz > broadLimit * broadLimit) {
            return false;
        }

        for (AsteroidSpec bodyA : a.bodies()) {
            for (AsteroidSpec bodyB : b.bodies()) {
                if (bodiesConflict(bodyA, bodyB, clearance)) {
                    return true;
                }
            }
            if (ringConflictsBody(b.ring(), bodyA, clearance)) {
                return true;
            }
        }

        for (AsteroidSpec bodyB : b.bodies()) {
            if (ringConflictsBody(a.ring(), bodyB, clearance)) {
                return true;
            }
        }

        return ringsConflict(a.ring(), b.ring(), clearance);
    }

    /**
     * Treats each body as a vertical cylinder of its widest horizontal radius and its Y radius;
     * both the horizontal and the vertical gap must be within the limits for a conflict.
     */
    private static boolean bodiesConflict(AsteroidSpec a, AsteroidSpec b, int clearance) {
        double horizontalLimit = a.horizontalRadius() + b.horizontalRadius() + clearance;
        double dx = a.centerX() - b.centerX();
        double dz = a.centerZ() - b.centerZ();
        if (dx * dx + dz * dz > horizontalLimit * horizontalLimit) {
            return false;
        }
        return Math.abs(a.centerY() - b.centerY()) <= a.radiusY() + b.radiusY() + clearance;
    }

    /**
     * Rotates the body offset into the ring's frame and measures its elliptical radius. A conflict
     * needs the body within the ring's radial band, widened by body radius and clearance, and also
     * near the tilted ring plane at that spot.
     */
    private static boolean ringConflictsBody(RingSpec ring, AsteroidSpec body, int clearance) {
        if (ring == null) {
            return false;
        }
        double dx = body.centerX() - ring.centerX();
        double dz = body.centerZ() - ring.centerZ();
        double cos = Math.cos(ring.rotation());
        double sin = Math.sin(ring.rotation());
        double localX = dx * cos - dz * sin;
        double localZ = dx * sin + dz * cos;
        // Axis scales are floored at 0.68 before dividing, which bounds how far the elliptical
        // radius can be inflated.
        double axisX = Math.max(0.68, ring.axisScaleX());
        double axisZ = Math.max(0.68, ring.axisScaleZ());
        double radial = Math.sqrt(localX * localX / (axisX * axisX) + localZ * localZ / (axisZ * axisZ));
        double halfBand = (ring.outerRadius() - ring.innerRadius()) * 0.5 + body.horizontalRadius() + clearance;
        if (Math.abs(radial - ring.midRadius()) > halfBand) {
            return false;
        }
        // The ring plane rises by tiltX per block of X offset and tiltZ per block of Z offset; the
        // plane is evaluated with the unrotated offsets.
        double targetY = ring.centerY() + ring.tiltX() * dx + ring.tiltZ() * dz;
        return Math.abs(body.centerY() - targetY) <= body.radiusY() + ring.halfThickness() + clearance;
    }

    /**
     * A coarse ring-pair test: horizontal overlap of the outer extents plus a vertical gap limited
     * by the half thicknesses and clearance, with tilt ignored.
     */
    private static boolean ringsConflict(RingSpec a, RingSpec b, int clearance) {
        if (a == null || b == null) {
            return false;
        }
        double horizontalLimit = a.outerRadius() * a.maxAxisScale() + b.outerRadius() * b.maxAxisScale() + clearance;
        double dx = a.centerX() - b.centerX();
        double dz = a.centerZ() - b.centerZ();
        if (dx * dx + dz * dz > horizontalLimit * horizontalLimit) {
            return false;
        }
        return Math.abs(a.centerY() - b.centerY()) <= a.halfThickness() + b.halfThickness() + clearance;
    }

    /**
     * Cumulative thresholds give about 7% star systems, 13% giant worlds, 46% planetary and 34%
     * debris.
     */
    private static ClusterKind chooseClusterKind(long seed) {
        double roll = seedHash01(seed, 83);
        if (roll > 0.93) {
            return ClusterKind.STAR_SYSTEM;
        }
        if (roll > 0.80) {
            return ClusterKind.GIANT_WORLD;
        }
        if (roll > 0.34) {
            return ClusterKind.PLANETARY;
        }
        return ClusterKind.DEBRIS;
    }

    /**
     * Separate salt from the cluster seed, so a cell's priority is independent of its contents.
     */
    private static long clusterPriority(int cellX, int cellZ) {
        return hashSeed(cellX, cellZ, 52189L);
    }

    private static boolean hasClusterCandidate(int cellX, int cellZ) {
        return AncientTerrainDamage.hash01(cellX, cellZ, 51007L) < CLUSTER_ACTIVE_CHANCE;
    }

    /**
     * Centre of the cell plus up to ±130 blocks. Example: cell 0 yields 12..272, always inside
     * 0..283 since 142 - 130 = 12.
     */
    private static int jitteredCellCenter(int cell, long seed, int salt) {
        int jitterRange = Mth.floor(SPACING * CELL_JITTER_FACTOR);
        return cell * SPACING + SPACING / 2 + Mth.floor((seedHash01(seed, salt) - 0.5) * jitterRange * 2.0);
    }

    /**
     * Giants use a round-only table; regular planets may also be twin-lobed (about 18%).
     */
    private static BodyShape choosePlanetaryShape(long seed, boolean giant) {
        double roll = seedHash01(seed, 2);
        if (giant) {
            if (roll > 0.92) {
                return BodyShape.CRESCENT;
            }
            if (roll > 0.78) {
                return BodyShape.OBLATE;
            }
            if (roll > 0.58) {
                return BodyShape.BULBOUS;
            }
            return BodyShape.PLANETOID;
        }
        if (roll > 0.88) {
            return BodyShape.CRESCENT;
        }
        if (roll > 0.72) {
            return BodyShape.OBLATE;
        }
        if (roll > 0.54) {
            return BodyShape.TWIN_LOBE;
        }
        if (roll > 0.34) {
            return BodyShape.BULBOUS;
        }
        return BodyShape.PLANETOID;
    }

    /**
     * Giant palettes never include VOLCANIC, CRYSTALLINE or STAR; ORE is rare at 3%.
     */
    private static BodyPalette chooseGiantPalette(long seed) {
        double roll = seedHash01(seed, 89);
        if (roll < 0.03) {
            return BodyPalette.ORE;
        }
        if (roll < 0.19) {
            return BodyPalette.FROZEN;
        }
        if (roll < 0.32) {
            return BodyPalette.OCEANIC;
        }
        if (roll < 0.44) {
            return BodyPalette.CHORUS;
        }
        if (roll < 0.55) {
            return BodyPalette.GILDED;
        }
        if (roll < 0.66) {
            return BodyPalette.RUSTED;
        }
        if (roll < 0.78) {
            return BodyPalette.VERDANT;
        }
        if (roll < 0.87) {
            return BodyPalette.METALLIC;
        }
        if (roll < 0.95) {
            return BodyPalette.DUSTY;
        }
        return BodyPalette.ROCKY;
    }

    /**
     * ORE is possible only for the innermost planet. For later planets rolls below 0.06 fall
     * through to FROZEN. The salt shifts with the index.
     */
    private static BodyPalette chooseOrbitingPalette(long seed, int index) {
        double roll = seedHash01(seed, 97 + index * 3);
        if (index == 0 && roll < 0.06) {
            return BodyPalette.ORE;
        }
        if (roll < 0.20) {
            return BodyPalette.FROZEN;
        }
        if (roll < 0.31) {
            return BodyPalette.OCEANIC;
        }
        if (roll < 0.42) {
            return BodyPalette.CHORUS;
        }
        if (roll < 0.52) {
            return BodyPalette.GILDED;
        }
        if (roll < 0.62) {
            return BodyPalette.METALLIC;
        }
        if (roll < 0.70) {
            return BodyPalette.VOLCANIC;
        }
        if (roll < 0.78) {
            return BodyPalette.RUSTED;
        }
        if (roll < 0.86) {
            return BodyPalette.VERDANT;
        }
        if (roll < 0.94) {
            return BodyPalette.CRYSTALLINE;
        }
        if (roll < 0.98) {
            return BodyPalette.DUSTY;
        }
        return BodyPalette.ROCKY;
    }

    /**
     * STAR is returned only when allowStar is set and the roll exceeds 0.985; otherwise the roll
     * walks the cumulative thresholds.
     */
    private static BodyPalette choosePalette(long seed, boolean allowStar) {
        double roll = seedHash01(seed, 101);
        if (allowStar && roll > 0.985) {
            return BodyPalette.STAR;
        }
        if (roll < 0.04) {
            return BodyPalette.ORE;
        }
        if (roll < 0.18) {
            return BodyPalette.FROZEN;
        }
        if (roll < 0.28) {
            return BodyPalette.METALLIC;
        }
        if (roll < 0.38) {
            return BodyPalette.VOLCANIC;
        }
        if (roll < 0.50) {
            return BodyPalette.CRYSTALLINE;
        }
        if (roll < 0.60) {
            return BodyPalette.OCEANIC;
        }
        if (roll < 0.70) {
            return BodyPalette.CHORUS;
        }
        if (roll < 0.78) {
            return BodyPalette.RUSTED;
        }
        if (roll < 0.86) {
            return BodyPalette.VERDANT;
        }
        if (roll < 0.94) {
            return BodyPalette.DUSTY;
        }
        if (roll < 0.98) {
            return BodyPalette.GILDED;
        }
        return BodyPalette.ROCKY;
    }

    /**
     * Rings pick a group by the primary's palette, and the cell hash then chooses within that
     * group's two options.
     */
    private static RingPalette chooseRingPalette(int cellX, int cellZ, BodyPalette palette) {
        double roll = AncientTerrainDamage.hash01(cellX, cellZ, 51677L);
        if (palette == BodyPalette.FROZEN || palette == BodyPalette.OCEANIC) {
            return roll > 0.76 ? RingPalette.CRYSTAL : RingPalette.ICY;
        }
        if (palette == BodyPalette.METALLIC || palette == BodyPalette.VOLCANIC
                || palette == BodyPalette.RUSTED || palette == BodyPalette.ORE
                || palette == BodyPalette.GILDED) {
            return roll > 0.70 ? RingPalette.ROCKY : RingPalette.METALLIC;
        }
        if (palette == BodyPalette.CRYSTALLINE || palette == BodyPalette.VERDANT
                || palette == BodyPalette.CHORUS) {
            return roll > 0.34 ? RingPalette.CRYSTAL : RingPalette.ROCKY;
        }
        return roll > 0.78 ? RingPalette.ICY : RingPalette.ROCKY;
    }

    /**
     * Star heights stay close to the base radius, at least 8. For other shapes the base is scaled
     * by a per-shape factor, flattest for OBLATE at 0.52, plus a small seeded offset, with a
     * minimum of 5 or 6.
     */
    private static int verticalRadius(int baseRadius, BodyShape shape, BodyPalette palette, long seed) {
        double roll = seedHash01(seed, 107);
        if (palette == BodyPalette.STAR) {
            return Math.max(8, baseRadius - 1 + Mth.floor((roll - 0.5) * 4.0));
        }
        return switch (shape) {
            case RUBBLE -> Math.max(5, Mth.floor(baseRadius * 0.76) + Mth.floor((roll - 0.5) * 8.0));
            case BULBOUS -> Math.max(6, Mth.floor(baseRadius * 0.90) + Mth.floor((roll - 0.5) * 6.0));
            case SPINDLE -> Math.max(5, Mth.floor(baseRadius * 0.72) + Mth.floor((roll - 0.5) * 7.0));
            case SHARD -> Math.max(5, Mth.floor(baseRadius * 0.62) + Mth.floor((roll - 0.5) * 7.0));
            case PLANETOID -> Math.max(6, baseRadius - 1 + Mth.floor((roll - 0.5) * 6.0));
            case OBLATE -> Math.max(5, Mth.floor(baseRadius * 0.52) + Mth.floor((roll - 0.5) * 5.0));
            case CRESCENT -> Math.max(6, Mth.floor(baseRadius * 0.82) + Mth.floor((roll - 0.5) * 7.0));
            case TWIN_LOBE -> Math.max(6, Mth.floor(baseRadius * 0.84) + Mth.floor((roll - 0.5) * 7.0));
        };
    }

    /**
     * Maps the seed to an offset in -30..30.
     */
    private static int seedOffset(long seed, int salt) {
        return (int) Math.floorMod(seed + salt * 31L, 61L) - 30;
    }

    /**
     * Magnitude is at least 0.015 and at most 0.015 + maxTilt. A separate hash decides the sign.
     */
    private static double signedTilt(long seed, int salt, double maxTilt) {
        double magnitude = 0.015 + seedHash01(seed, salt + 5) * maxTilt;
        return seedHash01(seed, salt) > 0.5 ? magnitude : -magnitude;
    }

    /**
     * Combines the cell coordinates and salt by multiplication and xor, then applies the
     * MurmurHash3 64-bit finalizer to spread the bits.
     */
    private static long hashSeed(int x, int z, long salt) {
        long h = (x * 341873128712L) ^ (z * 132897987541L) ^ salt;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    private static long mixSeed(long seed, int salt) {
        // The salt is scaled by the 64-bit golden-ratio constant before the same finalizer, so
        // nearby salts produce unrelated seeds.
        long mixed = seed ^ (salt * 0x9E3779B97F4A7C15L);
        mixed ^= mixed >>> 33;
        mixed *= 0xFF51AFD7ED558CCDL;
        mixed ^= mixed >>> 33;
        mixed *= 0xC4CEB9FE1A85EC53L;
        mixed ^= mixed >>> 33;
        return mixed;
    }

    private static double seedHash01(long seed, int salt) {
        // Keeps the low 31 bits and divides by Integer.MAX_VALUE, so the result lies in 0.0..1.0
        // with both ends reachable.
        return (mixSeed(seed, salt) & 0x7FFFFFFFL) / (double) Integer.MAX_VALUE;
    }

    public enum ClusterKind {
        DEBRIS,
        PLANETARY,
        GIANT_WORLD,
        STAR_SYSTEM
    }

    public enum BodyShape {
        RUBBLE,
        BULBOUS,
        SPINDLE,
        SHARD,
        PLANETOID,
        OBLATE,
        CRESCENT,
        TWIN_LOBE
    }

    public enum BodyPalette {
        ROCKY,
        FROZEN,
        METALLIC,
        VOLCANIC,
        DUSTY,
        CRYSTALLINE,
        ORE,
        RUSTED,
        VERDANT,
        OCEANIC,
        GILDED,
        CHORUS,
        STAR
    }

    public enum RingPalette {
        ROCKY,
        ICY,
        METALLIC,
        CRYSTAL
    }

    private record ClusterCacheKey(int cellX, int cellZ, int minY, int maxY) {
    }

    private record ClusterChunkCacheKey(int chunkX, int chunkZ, int minY, int maxY, int padding) {
    }

    /**
     * One ellipsoidal body, with per-axis radii of at least 4 when built by createBody.
     */
    public record AsteroidSpec(
            int centerX,
            int centerY,
            int centerZ,
            int radiusX,
            int radiusY,
            int radiusZ,
            BodyShape shape,
            BodyPalette palette,
            long seed,
            boolean fractured,
            boolean hollow
    ) {
        /**
         * The wider horizontal radius, used as a bounding circle by the lookups and overlap tests.
         */
        public int horizontalRadius() {
            return Math.max(radiusX, radiusZ);
        }

        public int topY() {
            return centerY + radiusY;
        }
    }

    public record RingSpec(
            int centerX,
            int centerY,
            int centerZ,
            int innerRadius,
            int outerRadius,
            int halfThickness,
            double tiltX,
            double tiltZ,
            double axisScaleX,
            double axisScaleZ,
            double rotation,
            RingPalette palette,
            double density,
            boolean broken,
            long seed
    ) {
        /**
         * Integer midpoint of the band; integer division drops a half block when the sum is odd.
         */
        public int midRadius() {
            return (innerRadius + outerRadius) / 2;
        }

        public double maxAxisScale() {
            return Math.max(axisScaleX, axisScaleZ);
        }
    }

    /**
     * A cluster's bodies (primary first), optional ring and kind, plus maxReach: the radius around
     * the primary that encloses everything.
     */
    public record ClusterSpec(
            java.util.List<AsteroidSpec> bodies,
            RingSpec ring,
            ClusterKind kind,
            int maxReach
    ) {
        public ClusterSpec(java.util.List<AsteroidSpec> bodies, RingSpec ring, ClusterKind kind) {
            this(bodies, ring, kind, computeMaxReach(bodies, ring));
        }

        public AsteroidSpec primary() {
            return bodies.get(0);
        }

        /**
         * Reach is the largest distance from the primary's centre to any body's centre plus that
         * body's radius, or the ring's stretched outer radius if larger. Example: a primary 30
         * wide with a moon 92 away of radius 8 gives 100.
         */
        private static int computeMaxReach(java.util.List<AsteroidSpec> bodies, RingSpec ring) {
            AsteroidSpec anchor = bodies.get(0);
            int reach = anchor.horizontalRadius();
            for (AsteroidSpec body : bodies) {
                int dx = body.centerX() - anchor.centerX();
                int dz = body.centerZ() - anchor.centerZ();
                reach = Math.max(reach, Mth.ceil(Math.sqrt((double) dx * dx + (double) dz * dz)) + body.horizontalRadius());
            }
            if (ring != null) {
                reach = Math.max(reach, Mth.ceil(ring.outerRadius() * ring.maxAxisScale()));
            }
            return reach;
        }
    }
}
