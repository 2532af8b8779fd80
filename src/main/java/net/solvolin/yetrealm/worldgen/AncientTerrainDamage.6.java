package net.solvolin.yetrealm.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class AncientTerrainDamage {
    /**
     * Shared by every caller and keyed by seed and cell, so worlds with different seeds never
     * share an entry. The key leaves out the biome source and sampler, so two sources with the
     * same seed get the same cached site.
     */
    private static final Map<AbyssCacheKey, AbyssSite> ABYSS_SITE_CACHE = new ConcurrentHashMap<>();

    public enum AbyssZone {
        OUTSIDE,
        WALL,
        OUTER_SLOPE,
        INTERIOR
    }

    /**
     * A site's center is assumed to lie within 2304 blocks of cellX * 4608 on each axis. Its reach
     * is taken as at most 313 blocks from the center. Every reach test in this class relies on
     * both bounds.
     */
    public record AbyssSite(
            int cellX,
            int cellZ,
            int centerX,
            int centerZ,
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
            // Needs at least one block strictly between bottom and top. With bottom 10 and top 11
            // this is false; with top 12 it is true.
            return carveCavity && cavityTopY > cavityBottomY + 1;
        }
    }

    private record AbyssCacheKey(long seed, int cellX, int cellZ) {
    }

    private record AbyssSearchResult(AbyssSite site, long distanceSq) {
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

    private record AbyssColumnSample(AbyssColumn column, BranchSurfaceField branchSurface) {
    }

    private static List<AbyssSite> computeAbyssCandidates(long seed, BiomeSource biomeSource, Climate.Sampler sampler, int baseX, int baseZ) {
        // A 16-wide chunk spans at most two cells per axis. With one neighbor cell on each side,
        // up to 4 x 4 cells are checked.
        int minCellX = Math.floorDiv(baseX, 4608);
        int maxCellX = Math.floorDiv(baseX + 15, 4608);
        int minCellZ = Math.floorDiv(baseZ, 4608);
        int maxCellZ = Math.floorDiv(baseZ + 15, 4608);
        List<AbyssSite> candidates = new ArrayList<>(9);

        for (int gx = minCellX - 1; gx <= maxCellX + 1; ++gx) {
            for (int gz = minCellZ - 1; gz <= maxCellZ + 1; ++gz) {
                // Cheap box test first, so sites are not computed for cells whose center range
                // cannot reach this chunk.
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

    private static boolean chunkIntersectsAbyssReach(int baseX, int baseZ, AbyssSite site) {
        // Square test against the 313-block reach, so it can keep sites whose round footprint only
        // touches the chunk's corner region.
        return site.centerX() + 313 >= baseX
                && site.centerX() - 313 <= baseX + 15
                && site.centerZ() + 313 >= baseZ
                && site.centerZ() - 313 <= baseZ + 15;
    }

    public static AbyssSite abyssSiteForCell(long seed, int cellX, int cellZ, BiomeSource biomeSource, Climate.Sampler sampler) {
        // Trimming happens before computeIfAbsent and stays outside it, because a
        // ConcurrentHashMap must not be modified from inside its mapping function.
        maybeTrimCache(ABYSS_SITE_CACHE, 8192);
        AbyssCacheKey cacheKey = new AbyssCacheKey(seed, cellX, cellZ);
        return ABYSS_SITE_CACHE.computeIfAbsent(cacheKey,
                ignored -> computeAbyssSite(cellX, cellZ, (x, z) -> isOceanBiome(biomeSource.getNoiseBiome(
                        QuartPos.fromBlock(x),
                        QuartPos.fromBlock(62),
                        QuartPos.fromBlock(z),
                        sampler))));
    }

    public static AbyssSite abyssSiteForCell(ServerLevelAccessor level, int cellX, int cellZ) {
        ServerLevel serverLevel = level.getLevel();
        return abyssSiteForCell(serverLevel.getSeed(), cellX, cellZ,
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler());
    }

    public static AbyssSite locateAbyssSite(ServerLevelAccessor level, int x, int z) {
        int cellX = Math.floorDiv(x, 4608);
        int cellZ = Math.floorDiv(z, 4608);
        long best = Long.MAX_VALUE;
        AbyssSite bestSite = null;

        // A 3 x 3 block of cells is enough: a center sits at most 2304 + 313 = 2617 blocks from
        // its cell origin, which is less than one cell width of 4608.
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
                long maxPossibleDistance = 313L;
                // Only sites whose center is within 313 blocks count. With equal distances the
                // first cell in gx-then-gz order wins, since the test is strict. Returns null when
                // nothing qualifies.
                if (distSq <= maxPossibleDistance * maxPossibleDistance && distSq < best) {
                    best = distSq;
                    bestSite = site;
                }
            }
        }

        return bestSite;
    }

    public static AbyssSite findNearestAbyssSite(ServerLevelAccessor level, int x, int z, int cellRadius) {
        int cellX = Math.floorDiv(x, 4608);
        int cellZ = Math.floorDiv(z, 4608);
        AbyssSearchResult best = new AbyssSearchResult(null, Long.MAX_VALUE);

        // Searches outward ring by ring with no distance cap. If cellRadius is negative the loop
        // never runs and null is returned.
        for (int ring = 0; ring <= cellRadius; ++ring) {
            if (ring == 0) {
                best = considerAbyssSearchCell(level, x, z, cellX, cellZ, best);
            } else {
                int minCellX = cellX - ring;
                int maxCellX = cellX + ring;
                int minCellZ = cellZ - ring;
                int maxCellZ = cellZ + ring;

                // The top and bottom rows include the corner cells. The side columns below skip
                // them, so no cell is visited twice.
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
                long nextRingDistanceSq = minPossibleAbyssCenterDistanceSqToRing(x, z, cellX, cellZ, ring + 1);
                // nextRingDistanceSq is a lower bound for any center in the next ring. Once it is
                // no smaller than the best found, no later ring can beat it.
                if (nextRingDistanceSq >= best.distanceSq()) {
                    break;
                }
            }
        }

        return best.site();
    }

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

    private static long minPossibleAbyssCenterDistanceSqToCell(int x, int z, int cellX, int cellZ) {
        // This box holds every possible center of the cell. For a point at the origin cell's
        // center and ring 1, the nearest box edge is 2304 blocks away, giving a bound of 2304² =
        // 5,308,416.
        long minX = cellX * 4608L - 2304L;
        long maxX = cellX * 4608L + 2304L;
        long minZ = cellZ * 4608L - 2304L;
        long maxZ = cellZ * 4608L + 2304L;
        long dx = distanceToRange(x, minX, maxX);
        long dz = distanceToRange(z, minZ, maxZ);
        return dx * dx + dz * dz;
    }

    private static long distanceToRange(int value, long min, long max) {
        if (value < min) {
            return min - value;
        }
        if (value > max) {
            return value - max;
        }
        // Zero when the value lies inside [min, max].
        return 0L;
    }

    public static boolean isAbyssRegion(ServerLevelAccessor level, int x, int z) {
        AbyssSite site = locateAbyssSite(level, x, z);
        if (site == null) {
            return false;
        }

        // Tests only the nearest site within reach, not every overlapping one.
        return pointHitsAbyssInterior(site, x, z);
    }

    public static boolean isAbyssShellRegion(ServerLevelAccessor level, int x, int z) {
        AbyssSite site = locateAbyssSite(level, x, z);
        if (site == null) {
            return false;
        }

        return pointHitsAbyssShell(site, x, z);
    }

    public static boolean isAbyssShellRegion(long seed, BiomeSource biomeSource, Climate.Sampler sampler, int x, int z) {
        int cellX = Math.floorDiv(x, 4608);
        int cellZ = Math.floorDiv(z, 4608);
        // Unlike the level-based overload, this returns true if any reachable site's shell
        // contains the point, not just the nearest site's.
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

    public static boolean intersectsAbyssShell(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int centerX,
            int centerZ,
            int radiusX,
            int radiusZ
    ) {
        // Only the center, the four edge midpoints and the four corners are tested. A shell lying
        // wholly between these points is not reported.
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

    private static boolean pointCanReachAbyssCell(int x, int z, int cellX, int cellZ) {
        // The possible center range widened by the 313-block reach on every side.
        long minX = cellX * 4608L - 2304L - 313L;
        long maxX = cellX * 4608L + 2304L + 313L;
        long minZ = cellZ * 4608L - 2304L - 313L;
        long maxZ = cellZ * 4608L + 2304L + 313L;
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    private static boolean chunkCanReachAbyssCell(int baseX, int baseZ, int cellX, int cellZ) {
        long centerMinX = cellX * 4608L - 2304L;
        long centerMaxX = cellX * 4608L + 2304L;
        long centerMinZ = cellZ * 4608L - 2304L;
        long centerMaxZ = cellZ * 4608L + 2304L;

        // The chunk is widened by the reach instead of the center box, which gives the same
        // overlap result as widening the center box.
        long chunkMinX = baseX - 313L;
        long chunkMaxX = baseX + 15L + 313L;
        long chunkMinZ = baseZ - 313L;
        long chunkMaxZ = baseZ + 15L + 313L;
        return rangesOverlap(chunkMinX, chunkMaxX, centerMinX, centerMaxX)
                && rangesOverlap(chunkMinZ, chunkMaxZ, centerMinZ, centerMaxZ);
    }

    private static boolean rangesOverlap(long minA, long maxA, long minB, long maxB) {
        return maxA >= minB && minA <= maxB;
    }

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

    private static int abyssFloorY(int x, int z, AbyssSite site, int minY, int lipY, double radius, double dist) {
        double t = Mth.clamp(dist / radius, 0.0, 1.0);
        // The floor stays at least 4 above minY. innerRim is kept between deepest + 18 and 40, and
        // the final result is clamped to [deepest, innerRim].
        int deepest = minY + 4;
        int innerRim = Mth.clamp(lipY - 26, deepest + 18, 40);
        BranchSurfaceField branch = sampleBranchSurface(site, x, z, deepest, lipY, t);

        double bowlRise = Math.pow(t, 1.58);
        double shelfBlend = smoothstep(Mth.clamp((t - 0.46) / 0.26, 0.0, 1.0));
        double rimBlend = smoothstep(Mth.clamp((t - 0.82) / 0.12, 0.0, 1.0));
        // The blend weights sum to 1.0, so the profile moves between deepest and innerRim as long
        // as each blend stays within [0, 1].
        double profile = bowlRise * 0.54 + shelfBlend * 0.28 + rimBlend * 0.18;
        // centralMask fades out between t = 0.68 and 0.90. Mid and fine noise, and branch relief,
        // therefore act mostly near the center.
        double centralMask = 1.0 - smoothstep(Mth.clamp((t - 0.68) / 0.22, 0.0, 1.0));

        double broadNoise = abyssShapeNoise(site, x, z, 14_891L, 168.0, 2) * (1.30 + t * 1.10);
        double midNoise = abyssShapeNoise(site, x, z, 14_939L, 72.0, 2) * (1.10 + centralMask * 1.40);
        double fineNoise = abyssShapeNoise(site, x, z, 14_983L, 28.0, 1) * (0.80 + centralMask * 0.60);
        double branchRelief = branch.shoulderWeight() * 2.4
                + branch.trunkWeight() * 1.8
                + branch.crystalGardenWeight() * 1.2;

        double floorY = deepest
                + (innerRim - deepest) * profile
                + broadNoise * 2.0
                + midNoise * 1.45
                + fineNoise * 0.95
                + branchRelief * centralMask;
        return Mth.clamp(Mth.floor(floorY), deepest, innerRim);
    }

    /**
     * Takes lipY before minY, the reverse of the private overload. Swapping them at a call site
     * still compiles.
     */
    public static int abyssFloorY(int x, int z, AbyssSite site, int lipY, int minY) {
        double radius = localAbyssRadius(site, x, z);
        double dist = distanceFromSite(site, x, z);
        return abyssFloorY(x, z, site, minY, lipY, radius, dist);
    }

    public static AbyssColumn abyssColumn(AbyssSite site, int x, int z, int minY) {
        return abyssColumnSample(site, x, z, minY).column();
    }

    private static AbyssColumnSample abyssColumnSample(AbyssSite site, int x, int z, int minY) {
        double radius = localAbyssRadius(site, x, z);
        double dist = distanceFromSite(site, x, z);
        int lipY = abyssLipY(site, x, z, minY, radius, dist);
        // Zones by distance past the local radius: up to 5 blocks is WALL, the next 6 blocks are
        // OUTER_SLOPE, and anything beyond is OUTSIDE.
        double wallOuter = radius + 5.0;
        double transitionOuter = wallOuter + 6.0;
        if (dist > transitionOuter) {
            return new AbyssColumnSample(new AbyssColumn(AbyssZone.OUTSIDE, lipY, minY + 1, minY + 1, 1.0, 1.0, false, false, false), null);
        }
        if (dist > wallOuter) {
            // For example, with radius 100 a column at distance 108 gets progress (108 - 105) / 6
            // = 0.5.
            double progress = Mth.clamp((dist - wallOuter) / Math.max(1.0, 6.0), 0.0, 1.0);
            int oceanFloorY = abyssOceanFloorY(x, z, minY);
            int slopeTopY = outerSlopeTopY(lipY, oceanFloorY, progress, minY);
            // Dividing by at least 1 keeps a radius below 1 from blowing up the ratio.
            double normalizedDistance = dist / Math.max(1.0, radius);
            return new AbyssColumnSample(new AbyssColumn(AbyssZone.OUTER_SLOPE, lipY, minY + 1, slopeTopY, normalizedDistance, progress, false, false, false), null);
        }
        if (dist > radius) {
            return new AbyssColumnSample(new AbyssColumn(AbyssZone.WALL, lipY, minY + 1, lipY, 1.0, 0.0, false, false, false), null);
        }

        int basinFloorY = abyssFloorY(x, z, site, minY, lipY, radius, dist);
        double normalizedDistance = dist / Math.max(1.0, radius);
        // Branch and route shaping use the site's base radius, not the noisy local radius.
        double baseNormalizedDistance = dist / Math.max(1.0, site.baseRadius());
        BranchSurfaceField rawBranchSurface = sampleBranchSurfaceBase(site, x, z, basinFloorY, lipY);
        BranchSurfaceField branchSurface = applyBranchCentralCap(rawBranchSurface, basinFloorY, baseNormalizedDistance);
        int routeY = routeSurfaceY(site, x, z, lipY, basinFloorY, baseNormalizedDistance, branchSurface);
        int shelfY = shelfSurfaceY(site, x, z, lipY, basinFloorY, branchSurface);
        int relicY = relicSurfaceY(site, x, z, basinFloorY);
        int solidTopY = basinFloorY;

        boolean route = false;
        boolean shelf = false;
        boolean relic = false;
        // Checked in the order route, shelf, relic. A later surface wins only if it is strictly
        // higher, so at most one flag is set and ties keep the earlier one.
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

        // Keeps the solid top at least one block below the lip. A flag can stay set even after its
        // height is clamped down.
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

}
