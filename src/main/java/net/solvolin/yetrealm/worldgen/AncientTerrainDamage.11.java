package net.solvolin.yetrealm.worldgen;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public final class AncientTerrainDamage {

    @FunctionalInterface
    private interface OceanProbe {
        boolean isOcean(int x, int z);
    }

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

    private record PeakSpec(
            double centerX,
            double centerZ,
            double majorRadius,
            double minorRadius,
            double rotation,
            double height,
            double ringFraction,
            boolean spired
    ) {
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

    public static boolean isStableAquaticFloor(BlockState state) {
        // Waterlogged blocks and aquatic decorations are rejected even when they block motion.
        return state.blocksMotion()
                && !state.getFluidState().is(FluidTags.WATER)
                && !isAquaticDecoration(state)
                && !state.isAir();
    }

    public static double hash01(int x, int z, long salt) {
        // Maps lattice output from -1..1 onto 0..1.
        return (lattice(x, z, salt) + 1.0) * 0.5;
    }

    private static int macroCellAnchor(int cellA, int cellB, int spacing, long salt, double jitterScale) {
        // The offset spans ±spacing × jitterScale / 2; spacing 4608 with scale 0.2 gives ±460.8
        // blocks.
        double jitter = (hash01(cellA, cellB, salt) - 0.5) * spacing * jitterScale;
        return cellA * spacing + Mth.floor(jitter);
    }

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
        // Dividing each rotated axis by its stretch turns the ellipse test into a circle test,
        // compared squared to avoid a square root.
        double normSq = (rx * rx) / (stretchX * stretchX) + (rz * rz) / (stretchZ * stretchZ);
        return normSq <= radius * radius;
    }

    private record PathHit(double distance, double t) {
    }

    private record CurvePathHit(double distance, double t, double closestX, double closestZ) {
    }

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
        // Returns null for a segment shorter than one block, so callers must handle null. With a
        // unit direction this happens when length is 0.
        if (lenSq < 1.0) {
            return null;
        }
        double dx = x - startX;
        double dz = z - startZ;
        // Clamping makes points beyond either end measure to the nearest endpoint.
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
            // Zero-length pieces are skipped, so the result is null only when every piece is
            // degenerate, for example when start, control and end coincide.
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
                    // The curve parameter is interpolated linearly within each piece, so it
                    // follows sample spacing rather than the exact curve parameter.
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
        return found
                ? new CurvePathHit(Math.sqrt(bestDistanceSq), bestCurveT, bestClosestX, bestClosestZ)
                : null;
    }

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

    private static long nearestAbyssDistanceSq(int x, int z) {
        // floorDiv keeps negative coordinates in the cell below zero: x = -1 falls in cell -1, not
        // cell 0.
        int cellX = Math.floorDiv(x, 4608);
        int cellZ = Math.floorDiv(z, 4608);
        long best = Long.MAX_VALUE;
        // Only the 3x3 block of cells around the point is scanned, so an anchor farther away is
        // never returned.
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int anchorX = abyssAnchorX(gx, gz);
                int anchorZ = abyssAnchorZ(gx, gz);
                // Squared offsets are computed in long because block distances squared can exceed
                // the int range.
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

    private static AbyssSite computeAbyssSite(int cellX, int cellZ, OceanProbe oceanProbe) {
        int bestGridX = 0;
        int bestGridZ = 0;
        double bestScore = Double.NEGATIVE_INFINITY;
        // Stop searching the candidate grid once a near-perfect ocean score is found.
        search:
        for (int gridX = 0; gridX < 5; gridX++) {
            for (int gridZ = 0; gridZ < 5; gridZ++) {
                int candidateX = abyssCandidateX(cellX, cellZ, gridX, gridZ);
                int candidateZ = abyssCandidateZ(cellX, cellZ, gridX, gridZ);
                double score = abyssOceanScore(candidateX, candidateZ, oceanProbe);
                // Strict comparison keeps the earliest candidate on ties. If every score is 0, the
                // first candidate (grid 0,0) still beats negative infinity and is returned as an
                // inactive site.
                if (score > bestScore) {
                    bestScore = score;
                    bestGridX = gridX;
                    bestGridZ = gridZ;
                    // Outer fractions are k/20 and m/24, so a single missed sample costs at least
                    // 0.35/24, about 0.015; only full ocean coverage on both outer rings reaches
                    // 2.999.
                    if (bestScore >= 2.999) {
                        break search;
                    }
                }
            }
        }

        int centerX = abyssCandidateX(cellX, cellZ, bestGridX, bestGridZ);
        int centerZ = abyssCandidateZ(cellX, cellZ, bestGridX, bestGridZ);
        int baseRadius = 284 + Mth.floor(hash01(cellX * 23 + 7, cellZ * 23 - 11, 14_011L) * 17.0);
        // A site is active only when its score passed every inner ring, which puts it in [2, 3];
        // failed candidates score exactly 0.
        return new AbyssSite(cellX, cellZ, centerX, centerZ, baseRadius, bestScore, bestScore >= 2.0);
    }

    private static int abyssCandidateX(int cellX, int cellZ, int gridX, int gridZ) {
        double anchor = abyssAnchorX(cellX, cellZ);
        // Candidate slots sit at -0.4 to 0.4 of this span, about ±1327 blocks from the cell
        // anchor. The jitter below adds at most ±147.456 (921.6 × 0.32 / 2).
        double span = 3317.7599999999998;
        double slot = ((gridX + 0.5) / 5.0) - 0.5;
        double jitter = (hash01(cellX * 31 + gridX * 17, cellZ * 29 - gridZ * 13, 8201L + gridZ * 61L)
                - 0.5) * 921.6 * 0.32;
        return Mth.floor(anchor + slot * span + jitter);
    }

    private static int abyssCandidateZ(int cellX, int cellZ, int gridX, int gridZ) {
        double anchor = abyssAnchorZ(cellX, cellZ);
        double span = 3317.7599999999998;
        double slot = ((gridZ + 0.5) / 5.0) - 0.5;
        double jitter = (hash01(cellX * 37 - gridX * 11, cellZ * 41 + gridZ * 19, 8303L + gridX * 71L)
                - 0.5) * 921.6 * 0.32;
        return Mth.floor(anchor + slot * span + jitter);
    }

    // Every inner ring must be fully ocean; the score then grows with ocean coverage of two outer rings.
    private static double abyssOceanScore(int centerX, int centerZ, OceanProbe oceanProbe) {
        int shellRadius = 315;
        // The centre probe runs first and the chain short-circuits, so most land candidates are
        // rejected after one call.
        if (!allOceanOnRing(centerX, centerZ, 0, 1, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 96, 8, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 180, 10, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 252, 12, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, 288, 16, oceanProbe)
                || !allOceanOnRing(centerX, centerZ, shellRadius, 18, oceanProbe)) {
            return 0.0;
        }

        double outerCoverage = oceanCoverageOnRing(centerX, centerZ, shellRadius + 24, 20, oceanProbe);
        double bufferCoverage = oceanCoverageOnRing(centerX, centerZ, shellRadius + 48, 24, oceanProbe);
        return 2.0 + outerCoverage * 0.65 + bufferCoverage * 0.35;
    }

    private static boolean allOceanOnRing(int centerX, int centerZ, int radius, int samples, OceanProbe oceanProbe) {
        if (radius <= 0) {
            return oceanProbe.isOcean(centerX, centerZ);
        }
        for (int index = 0; index < samples; index++) {
            // Samples are evenly spaced in angle; radius 315 with 18 samples leaves about 110
            // blocks of arc between probes.
            double angle = (Math.PI * 2.0 * index) / samples;
            int sampleX = centerX + (int) Math.round(Math.cos(angle) * radius);
            int sampleZ = centerZ + (int) Math.round(Math.sin(angle) * radius);
            if (!oceanProbe.isOcean(sampleX, sampleZ)) {
                return false;
            }
        }
        return true;
    }

    private static double oceanCoverageOnRing(int centerX, int centerZ, int radius, int samples, OceanProbe oceanProbe) {
        // A non-positive radius probes only the centre, whatever the sample count.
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
        // The clamp bounds the outline whatever the noise sums to. A baseRadius of 284 with large
        // negative noise still yields 280.
        return Mth.clamp(radius, 280.0, 300.0);
    }

    private static boolean pointHitsAbyssInterior(AbyssSite site, int x, int z) {
        double radius = localAbyssRadius(site, x, z);
        long dx = (long) x - site.centerX();
        long dz = (long) z - site.centerZ();
        return dx * dx + dz * dz <= (long) (radius * radius);
    }

    private static boolean pointHitsAbyssShell(AbyssSite site, int x, int z) {
        // Interior radius is clamped to at most 300, so the shell reaches at most 311. That stays
        // inside the 315 ring that abyssOceanScore requires to be all ocean.
        double radius = localAbyssRadius(site, x, z) + 5.0 + 6.0;
        long dx = (long) x - site.centerX();
        long dz = (long) z - site.centerZ();
        return dx * dx + dz * dz <= (long) (radius * radius);
    }

    private static double abyssShapeNoise(AbyssSite site, int x, int z, long salt, double scale, int octaves) {
        // The per-cell input offset and salt give each site its own shape even at equal relative
        // positions.
        return smoothFractal(
                (x - site.centerX()) / scale + site.cellX() * 0.173,
                (z - site.centerZ()) / scale - site.cellZ() * 0.141,
                salt + site.cellX() * 341L + site.cellZ() * 613L,
                octaves
        );
    }

    private static double abyssAngularWave(AbyssSite site, double angle, long salt, int minLobes, int extraLobes) {
        // With hash values below 1, lobes ranges from minLobes to minLobes + extraLobes; for (3,
        // 3) that is 3 to 6.
        int lobes = minLobes + Mth.floor(hash01(site.cellX() * 373 + minLobes, site.cellZ() * 373 - extraLobes, salt) * (extraLobes + 1.0));
        double phase = hash01(site.cellX() * 379 + lobes * 7, site.cellZ() * 379 - lobes * 5, salt + 29L) * Math.PI * 2.0;
        double skew = (hash01(site.cellX() * 383 + lobes * 11, site.cellZ() * 383 - lobes * 13, salt + 53L) - 0.5) * 0.8;
        // Both frequencies are whole numbers, so the wave has the same value on either side of the
        // atan2 seam at ±π. The 0.68 and 0.32 weights sum to 1, keeping the result in [-1, 1].
        return Math.sin(angle * lobes + phase) * 0.68 + Math.sin(angle * (lobes * 2 - 1) + phase * 0.52 + skew) * 0.32;
    }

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
        // Stays Integer.MIN_VALUE, meaning no route surface, unless the point is on a branch core
        // with a known trunk or shoulder height.
        int best = Integer.MIN_VALUE;
        if (branch.branchCore()) {
            int routeY = branch.trunkY() == Integer.MIN_VALUE ? branch.shoulderY() : branch.trunkY();
            if (routeY != Integer.MIN_VALUE) {
                best = Math.max(best, routeY);
                if (branch.crestY() != Integer.MIN_VALUE && normalizedDistance >= 0.20) {
                    // Just past 0.20 of the radius the crest sits 2 below its height, and from
                    // 0.34 outward only 1 below.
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
        // Normalised by the base radius, not the noisy local radius; max(1, ...) guards against a
        // zero radius.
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

    private static int shelfSurfaceY(AbyssSite site, int x, int z, int lipY, int basinFloorY, BranchSurfaceField branch) {
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double dist = Math.sqrt(relX * relX + relZ * relZ);
        // At the centre the angle is meaningless, so there is no shelf; Integer.MIN_VALUE means no
        // surface here.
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
                // A crystal garden lifts the shoulder by one block but never above lipY - 2.
                best = Math.max(best, Math.min(lipY - 2, branch.shoulderY() + 1));
            }
        }
        // Between 9 and 13 shelves per site, fixed by the cell.
        int shelfCount = 9 + Mth.floor(hash01(site.cellX() * 5, site.cellZ() * 5, 15_467L) * 5.0);
        for (int index = 0; index < shelfCount; index++) {
            double shelfAngle = hash01(site.cellX() * 79 + index * 13, site.cellZ() * 79 - index * 17, 15_511L) * Math.PI * 2.0;
            double span = 0.32 + hash01(site.cellX() * 83 + index * 19, site.cellZ() * 83 - index * 23, 15_601L) * 0.30;
            double reach = 34.0 + hash01(site.cellX() * 89 + index * 7, site.cellZ() * 89 - index * 29, 15_683L) * 40.0;
            // wrapDegrees folds the angle difference into one turn, so after abs it is the
            // shortest angular gap, at most π.
            double angleDelta = Math.abs(Mth.wrapDegrees((float) Math.toDegrees(angleAtPos - shelfAngle))) * (Math.PI / 180.0);
            if (angleDelta > span) {
                continue;
            }
            double localRadius = localAbyssRadius(site, x, z);
            double inset = localRadius - dist;
            if (inset < 2.0 || inset > reach) {
                continue;
            }
            // Shelf tops lie between lipY - 8 and lipY - 29.
            int baseShelfY = lipY - 8 - Mth.floor(hash01(site.cellX() * 97 + index * 31, site.cellZ() * 97 - index * 37, 15_731L) * 22.0);
            // Each term is 0 or 1 inside the shelf, and 2 only on its exact edge. The drop from
            // baseShelfY therefore stays between 0 and 4 blocks.
            int taper = Mth.floor(angleDelta / span * 2.0) + Mth.floor(inset / reach * 2.0);
            best = Math.max(best, Math.max(basinFloorY + 6, baseShelfY - taper));
        }
        return best;
    }

    private static int relicSurfaceY(AbyssSite site, int x, int z, int basinFloorY) {
        int best = Integer.MIN_VALUE;
        int clusterCount = 14 + Mth.floor(hash01(site.cellX() * 3, site.cellZ() * 3, 15_817L) * 10.0);
        for (int index = 0; index < clusterCount; index++) {
            double angle = hash01(site.cellX() * 101 + index * 17, site.cellZ() * 101 - index * 11, 15_877L) * Math.PI * 2.0;
            // Cluster centres lie from 24 to 24 + 0.6 × baseRadius blocks from the site centre.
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
            // The mound is 3 at the cluster rim and 7 to 10 at its centre, since edge is 1 there.
            int mound = 3 + Mth.floor(edge * edge * (4.0 + hash01(site.cellX() * 109 + index * 29, site.cellZ() * 109 - index * 31, 16_097L) * 4.0));
            best = Math.max(best, basinFloorY + mound);
        }
        return best;
    }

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
        // Sampled once so the basin terrace and the peak rings share the same rubble pattern.
        double rubbleBreak = abyssShapeNoise(site, x, z, 16_271L, 18.0, 2);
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
                    terraceY += Mth.floor(rubbleBreak * 2.4);
                    if (rubbleBreak < -0.26) {
                        terraceY -= 1 + Mth.floor((-rubbleBreak - 0.26) * 4.0);
                    }
                    // Keeps the terrace at least 8 above the basin floor and 3 below the lip.
                    best = Math.max(best, Mth.clamp(terraceY, basinFloorY + 8, lipY - 3));
                }
            }
        }

        AbyssSiteProfile profile = abyssProfile(site);
        for (PeakSpec peak : profile.peaks()) {
            double distance = peakDistance(peak, x, z);
            if (distance < 0.72 || distance > 1.18) {
                continue;
            }
            double ringWeight = 1.0 - Math.abs(distance - 0.94) / 0.24;
            // Inside the 0.72 to 1.18 window this weight is only non-positive at exactly 1.18. At
            // 0.94 it is 1, and at 0.72 it is about 0.08.
            if (ringWeight <= 0.0) {
                continue;
            }
            // Example: height 20 at distance 0.94 gives basinFloorY + 6 + 6 + 2 = basinFloorY +
            // 14, before rubble.
            int terraceY = basinFloorY + 6 + Mth.floor(peak.height() * 0.34) + Mth.floor(ringWeight * 2.0);
            terraceY += Mth.floor(rubbleBreak * 1.8);
            best = Math.max(best, terraceY);
        }
        return best;
    }

}
