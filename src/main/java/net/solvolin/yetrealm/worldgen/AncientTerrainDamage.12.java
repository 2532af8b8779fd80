package net.solvolin.yetrealm.worldgen;
import net.minecraft.util.Mth;

public final class AncientTerrainDamage {
    /**
     * Volatile, so a value set on one thread is seen by the threads that sample noise through
     * lattice.
     */
    private static volatile long ACTIVE_WORLD_SEED_MIX = 0L;

    private static int ridgeSurfaceY(AbyssSite site, int x, int z, int lipY, int basinFloorY, int baseTopY,
            BranchSurfaceField branch) {
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        double distFromCenter = Math.sqrt(relX * relX + relZ * relZ);
        double normalizedDistance = distFromCenter / Math.max(1.0, site.baseRadius());
        if (branch == null) {
            branch = sampleBranchSurface(site, x, z, basinFloorY, lipY, normalizedDistance);
        }
        // Stays Integer.MIN_VALUE when neither the branch crest nor any bridge covers this column.
        // Callers must read that as no ridge here.
        int best = Integer.MIN_VALUE;
        double ridgeBreak = abyssShapeNoise(site, x, z, 16591L, 18.0, 2);
        if (branch.crestY() != Integer.MIN_VALUE) {
            int branchRidgeY = branch.crestY();
            if (branch.crystalGarden()) {
                // Garden crests gain one block but stay at least two below the lip.
                branchRidgeY = Math.min(lipY - 2, branchRidgeY + 1);
            }
            branchRidgeY += Mth.floor(ridgeBreak * 2.0);
            // Never below baseTopY + 1, so a ridge always stands above the base surface.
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
                // A pair qualifies only when its peaks are 86 to 168 blocks apart, on rings within
                // 0.14 of each other, and its hash is at least 0.78. Seven peaks give 21 pairs to
                // test per column.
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
                // The clamp sends columns beyond either end to 0 or 1, and this check then drops
                // them. Only the middle of the segment is kept, so bridges stop short of both peak
                // centers.
                if (t < 0.18 || t > 0.82) {
                    continue;
                }
                double closestX = sx + vx * t;
                double closestZ = sz + vz * t;
                double dist = Math.sqrt((x - closestX) * (x - closestX) + (z - closestZ) * (z - closestZ));
                // With a smaller minor radius of 20, the half-width is 8 + 3.6 = 11.6 blocks.
                double halfWidth = 8.0 + Math.min(first.minorRadius(), second.minorRadius()) * 0.18;
                if (dist > halfWidth) {
                    continue;
                }
                double midpointX = Mth.lerp(0.5, sx, ex);
                double midpointZ = Mth.lerp(0.5, sz, ez);
                double midpointDistance = Math.sqrt((midpointX - site.centerX()) * (midpointX - site.centerX())
                        + (midpointZ - site.centerZ()) * (midpointZ - site.centerZ()));
                double midpointNormalized = midpointDistance / Math.max(1.0, site.baseRadius());
                // Skips bridges whose midpoint lies too near the site center or the outer rim.
                if (midpointNormalized < 0.26 || midpointNormalized > 0.78) {
                    continue;
                }
                double edge = 1.0 - dist / halfWidth;
                // Rises from about 0.54 at t = 0.18 to 1.0 at the midpoint, so a bridge is highest
                // halfway.
                double bridgeWeight = Math.sin(t * Math.PI);
                int ridgeBodyY = basinFloorY + 6
                        + Mth.floor(Math.min(first.height(), second.height()) * 0.24)
                        + Mth.floor(bridgeWeight * 2.0);
                // Squaring edge keeps the crest narrow. On the center line at the midpoint, rise
                // is 2 + 6 = 8; at the half-width it is 2.
                int rise = 2 + Mth.floor(edge * edge * (3.0 + bridgeWeight * 3.0));
                int ridgeY = ridgeBodyY + rise + Mth.floor(ridgeBreak * 1.6);
                // Notches the outer flanks where the break noise is low, leaving the spine whole.
                if (ridgeBreak < -0.22 && edge < 0.44) {
                    ridgeY--;
                }
                best = Math.max(best, Math.max(baseTopY + 1, ridgeY));
            }
        }
        return best;
    }


    private static int spireSurfaceY(AbyssSite site, int x, int z, int basinFloorY, int baseTopY) {
        // Uses the same Integer.MIN_VALUE sentinel as ridgeSurfaceY when no spired peak reaches
        // this column.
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
            // distance is at most 0.56 here, so smoothstep gets a value in [0, 1]. It returns 1 at
            // the peak center and 0 at the cutoff.
            double spireCore = smoothstep(1.0 - distance / 0.56);

            // These hash arguments and this salt match the height roll in peakSpecRaw, so a taller
            // peak also gets a taller spire. Changing one without the other breaks that link.
            int peakBody = baseTopY + 1 + Mth.floor(spireCore * (2.0 + hash01(site.cellX() * 167 + index * 19, site.cellZ() * 167 - index * 11, 16673L) * 4.0));

            if (distance < 0.26) {
                double finCore = 1.0 - distance / 0.26;
                peakBody = peakBody + (1 + Mth.floor(finCore * (2.0 + hash01(site.cellX() * 179 + index * 23, site.cellZ() * 179 - index * 7, 16763L) * 3.0)));
            }

            peakBody = peakBody + Mth.floor(shardNoise * 1.8);
            if (shardNoise < -0.24 && distance > 0.18) {
                peakBody--;
            }
            // Caps a spire at 26 blocks above the basin floor, however the bonuses stack.
            best = Math.max(best, Math.min(peakBody, basinFloorY + 26));
        }
        return best;
    }

    private static int peakCountRaw(AbyssSite site) {
        // Gives 5 to 7 peaks for hash01 in [0, 1).
        return 5 + Mth.floor(hash01(site.cellX() * 13, site.cellZ() * 13, 16291L) * 3.0);
    }

    private static PeakSpec peakSpecRaw(AbyssSite site, int index, int count) {
        double angle = accumulatedAngle(site, index, count, 16361L)
                + (hash01(site.cellX() * 137 + index * 17, site.cellZ() * 137 - index * 19, 16391L) - 0.5) * 0.3;
        double ringFraction = accumulatedFraction(site, index, count, 16403L, 0.30, 0.78)
                + (hash01(site.cellX() * 139 + index * 23, site.cellZ() * 139 - index * 29, 16439L) - 0.5) * 0.04;
        // accumulatedFraction is asked for 0.30 to 0.78 and then jittered up to 0.02 either way.
        // The clamp holds the result within 0.30 to 0.80.
        ringFraction = Mth.clamp(ringFraction, 0.30, 0.80);
        double ring = site.baseRadius() * ringFraction;
        double tangentAngle = angle + Math.PI / 2.0;
        // Shifts a peak sideways along its ring by up to 5% of baseRadius.
        double tangentJitter = (hash01(site.cellX() * 149 + index * 11, site.cellZ() * 149 - index * 31, 16459L) - 0.5) * site.baseRadius() * 0.10;
        double centerX = site.centerX() + Math.cos(angle) * ring + Math.cos(tangentAngle) * tangentJitter;
        double centerZ = site.centerZ() + Math.sin(angle) * ring + Math.sin(tangentAngle) * tangentJitter;
        // Gives 18 to 44 blocks, plus 6 on outer rings, for hash01 in [0, 1). The minor radius is
        // then 0.54 to 0.76 of this, so neither radius is zero in peakDistance.
        double majorRadius = 18.0 + hash01(site.cellX() * 151 + index * 13, site.cellZ() * 151 - index * 37, 16487L) * 26.0;
        if (ringFraction > 0.60) {
            majorRadius += 6.0;
        }
        double minorRadius = majorRadius * (0.54 + hash01(site.cellX() * 157 + index * 7, site.cellZ() * 157 - index * 5, 16517L) * 0.22);
        double rotation = angle + (hash01(site.cellX() * 163 + index * 31, site.cellZ() * 163 - index * 17, 16631L) - 0.5) * 1.4
                + (Math.floorMod(index, 2) == 0 ? Math.PI / 2.0 : 0.0);
        double height = 6.0 + hash01(site.cellX() * 167 + index * 19, site.cellZ() * 167 - index * 11, 16673L) * 12.0;
        if (ringFraction > 0.48 && ringFraction < 0.68) {
            height += 2.0;
        }
        // Peaks beyond ring 0.62 face a lower threshold, so they are spired more often.
        boolean spired = hash01(site.cellX() * 173 + index * 13, site.cellZ() * 173 - index * 29, 16729L) > (ringFraction > 0.62 ? 0.70 : 0.84);
        return new PeakSpec(centerX, centerZ, majorRadius, minorRadius, rotation, height, ringFraction, spired);
    }

    /**
     * Elliptical distance in the peak's rotated frame. A value of 1.0 is the footprint edge, and
     * 0.5 is halfway to it along either axis.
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

    private static AlcoveSample alcoveSample(AbyssSite site, int x, int z, int basinFloorY, int terrainTopY, double normalizedDistance) {
        // Thin terrain, or a column outside the 0.40 to 0.96 band, gets an empty sample whose
        // bottom and top both sit at terrainTopY.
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
            // At the anchor with zero collapse noise, the ceiling is terrainTopY - 2. At the rim
            // it drops to terrainTopY - 5.
            int ceiling = terrainTopY - 2 - Mth.floor((1.0 - edge) * 3.0) + Mth.floor(collapseNoise * 1.4);
            int height = 6 + Mth.floor(edge * (4.0 + hash01(site.cellX() * 197 + index * 31, site.cellZ() * 197 - index * 7, 17071L) * 3.0));
            if (collapseNoise < -0.18) {
                height += 1 + Mth.floor((-collapseNoise - 0.18) * 3.0);
            }
            // The floor of any hollow stays at least 4 blocks above the basin floor.
            int bottom = Math.max(basinFloorY + 4, ceiling - height);
            // The first hit wins unless a later alcove covers this column nearer its center (edge
            // above 0.50). A hollow needs at least two blocks between bottom and ceiling.
            if (ceiling > bottom + 1 && (!carve || edge > 0.50)) {
                bestBottom = bottom;
                bestTop = ceiling;
                carve = true;
                treasure = edge > 0.58;
            }
        }
        AbyssAnchorSpec[] treasureCaches = profile.treasureCaches();
        // Only the first 4 to 6 caches shape terrain, or fewer if the profile holds fewer. Caches
        // run after alcoves, so a cache hit near its center replaces an alcove and clears the
        // treasure flag.
        int ambientCount = Math.min(4 + Mth.floor(hash01(site.cellX() * 203, site.cellZ() * 203, 17183L) * 3.0), treasureCaches.length);
        for (int index = 0; index < ambientCount; index++) {
            AbyssAnchorSpec anchor = treasureCaches[index];
            // The 1.26 factor widens a cache hollow past the anchor's radius.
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
            if (ceiling > bottom + 1 && (!carve || edge > 0.60)) {
                bestBottom = bottom;
                bestTop = ceiling;
                carve = true;
                treasure = false;
            }
        }
        return new AlcoveSample(bestBottom, bestTop, carve, treasure);
    }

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
        // Places baseCount to baseCount + 2 discs and returns the strongest falloff: 1 at a disc
        // center, 0 outside every disc.
        int count = baseCount + Mth.floor(hash01(site.cellX() * 211, site.cellZ() * 211, salt) * 3.0);
        double minRing = site.baseRadius() * minRingFraction;
        double maxRing = site.baseRadius() * maxRingFraction;
        for (int index = 0; index < count; index++) {
            double angle = hash01(site.cellX() * 223 + index * 13, site.cellZ() * 223 - index * 19, salt + 37L) * Math.PI * 2.0;
            // Math.max(1.0, ...) gives at least one block of spread when the min and max are
            // equal.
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

    private static int treasureAlcoveCountRaw(AbyssSite site) {
        return 8 + Mth.floor(hash01(site.cellX() * 257, site.cellZ() * 257, 17279L) * 4.0);
    }

    private static int treasureCacheCountRaw(AbyssSite site) {
        return 12 + Mth.floor(hash01(site.cellX() * 263, site.cellZ() * 263, 17299L) * 5.0);
    }

    private static AbyssAnchorSpec treasureAlcoveAnchorRaw(AbyssSite site, BranchPathSpec[] mainBranches, BranchPathSpec[][] secondaryBranches, int index) {
        BranchPathSpec path = selectAnchorPath(site, mainBranches, secondaryBranches, index, 17321L, true);
        // Alcoves sit 22% to 74% along the path, with radius 12 to 20. They are pushed off the
        // path by a width lerped from root to tip.
        double t = 0.22 + hash01(site.cellX() * 271 + index * 17, site.cellZ() * 271 - index * 11, 17359L) * 0.52;
        double side = hash01(site.cellX() * 277 + index * 23, site.cellZ() * 277 - index * 29, 17387L) > 0.5 ? 1.0 : -1.0;
        double offset = Mth.lerp(t, path.rootWidth() * 0.56 + 8.0, path.tipWidth() * 0.46 + 6.0);
        double radius = 12.0 + hash01(site.cellX() * 281 + index * 13, site.cellZ() * 281 - index * 7, 17419L) * 8.0;
        return anchorAlongPath(path, t, side, offset, radius);
    }

    private static AbyssAnchorSpec treasureCacheAnchorRaw(AbyssSite site, BranchPathSpec[] mainBranches, BranchPathSpec[][] secondaryBranches, int index) {
        BranchPathSpec path = selectAnchorPath(site, mainBranches, secondaryBranches, index, 17453L, false);
        // Caches use a wider span of 12% to 82%, closer offsets and a radius of 8 to 15.
        double t = 0.12 + hash01(site.cellX() * 283 + index * 31, site.cellZ() * 283 - index * 19, 17477L) * 0.70;
        double side = hash01(site.cellX() * 293 + index * 11, site.cellZ() * 293 - index * 17, 17509L) > 0.5 ? 1.0 : -1.0;
        double offset = Mth.lerp(t, path.rootWidth() * 0.42 + 4.0, path.tipWidth() * 0.34 + 3.0);
        double radius = 8.0 + hash01(site.cellX() * 307 + index * 17, site.cellZ() * 307 - index * 23, 17539L) * 7.0;
        return anchorAlongPath(path, t, side, offset, radius);
    }

    private static BranchPathSpec selectAnchorPath(
            AbyssSite site,
            BranchPathSpec[] mainBranches,
            BranchPathSpec[][] secondaryBranches,
            int index,
            long salt,
            boolean preferCrystalGarden
    ) {
        // mainBranches must be non-empty and secondaryBranches needs an entry for every main
        // index. The clamp guards a hash that reaches 1.0.
        int mainIndex = Mth.floor(hash01(site.cellX() * 331 + index * 19, site.cellZ() * 331 - index * 23, salt) * mainBranches.length);
        mainIndex = Mth.clamp(mainIndex, 0, mainBranches.length - 1);
        BranchPathSpec main = mainBranches[mainIndex];
        int childCount = secondaryBranches[mainIndex].length;
        boolean useChild = childCount > 0 && hash01(site.cellX() * 337 + index * 13, site.cellZ() * 337 - index * 17, salt + 37L) > 0.34;
        // Alcoves on a crystal garden main must pass a second roll to move onto a child, so more
        // of them stay on the main branch.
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

    private static AbyssAnchorSpec anchorAlongPath(BranchPathSpec path, double t, double side, double offset, double radius) {
        double pointX = quadraticPoint(path.startX(), path.controlX(), path.endX(), t);
        double pointZ = quadraticPoint(path.startZ(), path.controlZ(), path.endZ(), t);
        double tangentX = quadraticTangent(path.startX(), path.controlX(), path.endX(), t);
        double tangentZ = quadraticTangent(path.startZ(), path.controlZ(), path.endZ(), t);
        double length = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        // A near-zero tangent falls back to the chord. The 0.0001 floor avoids division by zero
        // when start and end coincide.
        if (length < 0.0001) {
            tangentX = path.endX() - path.startX();
            tangentZ = path.endZ() - path.startZ();
            length = Math.max(0.0001, Math.sqrt(tangentX * tangentX + tangentZ * tangentZ));
        }
        // Unit normal, the tangent turned a quarter turn. side picks which flank the anchor lies
        // on.
        double normalX = -tangentZ / length;
        double normalZ = tangentX / length;
        // Floored to block coordinates, which is exactly what isTreasureAlcoveAnchor and
        // isTreasureCacheAnchor compare against.
        return new AbyssAnchorSpec(
                Mth.floor(pointX + normalX * side * offset),
                Mth.floor(pointZ + normalZ * side * offset),
                radius
        );
    }

    private static double smoothFractal(double x, double z, long salt, int octaves) {
        double value = 0.0;
        double amplitude = 1.0;
        double max = 0.0;
        double frequency = 1.0;
        for (int i = 0; i < octaves; i++) {
            // Each octave gets its own salt, so octaves do not repeat one pattern.
            value += valueNoise(x * frequency, z * frequency, salt + i * 997L) * amplitude;
            max += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
        }
        // Dividing by the summed amplitudes keeps the result in the single-octave range; two
        // octaves sum to 1.5. Zero octaves return 0.
        return max == 0.0 ? 0.0 : value / max;
    }

    private static double valueNoise(double x, double z, long salt) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;
        double fx = x - x0;
        double fz = z - z0;
        double sx = smoothstep(fx);
        double sz = smoothstep(fz);
        double n00 = lattice(x0, z0, salt);
        double n10 = lattice(x1, z0, salt);
        double n01 = lattice(x0, z1, salt);
        double n11 = lattice(x1, z1, salt);
        // Bilinear blend of the four corners with smoothstep weights, so the field stays
        // continuous across lattice cells.
        double nx0 = Mth.lerp(sx, n00, n10);
        double nx1 = Mth.lerp(sx, n01, n11);
        return Mth.lerp(sz, nx0, nx1);
    }

    private static double lattice(int x, int z, long salt) {
        // ACTIVE_WORLD_SEED_MIX enters every lattice value, so all shape noise changes with it. It
        // is read on each call, so a new value applies from the next sample on.
        long n = x * 341873128712L ^ z * 132897987541L ^ salt ^ ACTIVE_WORLD_SEED_MIX;
        n = (n << 13) ^ n;
        // The mask keeps 31 bits, so hashed lies in 0..2^31-1 and the result in (-1, 1]. A hashed
        // value of 0 gives 1.0, and 2^31-1 gives just above -1.0.
        long hashed = (n * (n * n * 15731L + 789221L) + 1376312589L) & 0x7fffffff;
        return 1.0 - hashed / 1073741824.0;
    }

    private static long mixSeed(long value) {
        long mixed = value + 0x9E3779B97F4A7C15L;
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        return mixed ^ (mixed >>> 31);
    }
    
    /**
     * Does not clamp, so callers must pass t in [0, 1].
     */
    private static double smoothstep(double t) {
        return t * t * (3.0 - 2.0 * t);
    }
    public record AbyssSite(int cellX, int cellZ, int centerX, int centerZ, int baseRadius, double oceanScore, boolean active) {
    }

    /**
     * bottomY and topY bound the hollow. When carve is false, both equal the terrain top.
     */
    private record AlcoveSample(int bottomY, int topY, boolean carve, boolean treasure) {
    }

    private record BranchPathSpec(
            double startX,
            double startZ,
            double controlX,
            double controlZ,
            double endX,
            double endZ,
            double rootWidth,
            double tipWidth,
            double height,
            double shoulderLift,
            double crestLift,
            double rootBias,
            boolean crystalGarden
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
}
