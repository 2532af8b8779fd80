package net.solvolin.yetrealm.worldgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.util.Mth;

public final class AncientTerrainDamage {
    /**
     * Profiles are keyed by the whole AbyssSite record, so record equality covers every component.
     * Two sites that differ only in oceanScore or active get separate entries. The map is
     * concurrent because profiles can be requested from more than one thread at once.
     */
    private static final Map<AbyssSite, AbyssSiteProfile> ABYSS_PROFILE_CACHE = new ConcurrentHashMap<>();

    public record AbyssSite(
            int cellX,
            int cellZ,
            int centerX,
            int centerZ,
            int baseRadius,
            double oceanScore,
            boolean active) {
    }

    public enum AbyssZone {
        OUTSIDE,
        WALL,
        OUTER_SLOPE,
        INTERIOR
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
            boolean relic) {
        public boolean active() {
            return this.zone != AbyssZone.OUTSIDE;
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
            double rubbleDensity) {
        public boolean hasCavity() {
            return this.carveCavity && this.cavityTopY > this.cavityBottomY + 1;
        }
    }

    private record AlcoveSample(
            int bottomY,
            int topY,
            boolean carve,
            boolean treasure) {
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
            boolean crystalGarden) {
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
            boolean crystalGarden) {
    }

    private record PathHit(double distance, double t) {
    }

    private record AbyssSiteProfile(
            BranchPathSpec[] mainBranches,
            BranchPathSpec[][] secondaryBranches,
            PeakSpec[] peaks,
            AbyssAnchorSpec[] treasureAlcoves,
            AbyssAnchorSpec[] treasureCaches) {
    }

    private static AbyssDetailSample sampleAbyssDetail(AbyssSite site, int x, int z, int minY, AbyssColumn column,
            BranchSurfaceField rawBranchSurface) {
        // Columns with no site, or outside the interior, get an empty sample pinned at minY + 1.
        // Every flag is false and every density is 0, so hasCavity() is false and nothing is
        // decorated.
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
        // A caller may pass a branch surface it already sampled, to avoid repeating the per-branch
        // search. It must be the uncapped base, because the central cap is applied twice below
        // with two different distances.
        BranchSurfaceField branchSurface = rawBranchSurface != null ? rawBranchSurface
                : sampleBranchSurfaceBase(site, x, z, column.basinFloorY(), column.lipY());
        double relX = x - site.centerX();
        double relZ = z - site.centerZ();
        // This is plain radial distance over baseRadius, while the column's own normalizedDistance
        // is used for terraces. The Math.max keeps a zero or negative radius from dividing by
        // zero.
        double baseNormalizedDistance = Math.sqrt(relX * relX + relZ * relZ) / Math.max(1.0, site.baseRadius());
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
        // Spires are measured from whichever is higher, the solid top or the ridge, so a spire
        // rises from the ridge it sits on.
        int spireY = spireSurfaceY(site, x, z, column.basinFloorY(), Math.max(baseTopY, ridgeY));

        // Terrain top is the highest of the solid top, terrace, ridge and spire surfaces.
        if (terraceY > terrainTopY) {
            terrainTopY = terraceY;
        }
        if (ridgeY > terrainTopY) {
            terrainTopY = ridgeY;
        }
        if (spireY > terrainTopY) {
            terrainTopY = spireY;
        }
        // The final top stays between the basin floor and one block under the lip, whatever the
        // feature heights were.
        terrainTopY = Mth.clamp(terrainTopY, column.basinFloorY(), column.lipY() - 1);

        // Alcoves are sampled against the clamped top, so a cavity never reaches above the final
        // surface.
        AlcoveSample alcove = alcoveSample(
                site,
                x,
                z,
                column.basinFloorY(),
                terrainTopY,
                column.normalizedDistance());

        // Zone flags compare the raw feature heights with baseTopY, not with the clamped top.
        boolean terraceZone = terraceY > baseTopY;
        boolean ridgeZone = ridgeY > baseTopY + 1;
        // Integer.MIN_VALUE marks a missing ridge. Without this guard ridgeY - 1 would wrap to
        // Integer.MAX_VALUE, and spireZone could never be true.
        boolean spireZone = spireY > Math.max(baseTopY + 1, ridgeY == Integer.MIN_VALUE ? baseTopY + 1 : ridgeY - 1);
        // Each scene and noise field uses its own salt, so bone, ruin, ecology and plant patterns
        // do not line up with one another.
        double boneField = sceneField(site, x, z, 16433L, 4, 0.28, 0.62, 20.0, 42.0);
        double ruinField = sceneField(site, x, z, 16579L, 5, 0.34, 0.78, 18.0, 34.0);
        // Bones and ruins need at least 6 blocks of terrain above the basin floor.
        boolean boneZone = boneField > 0.56 && terrainTopY >= column.basinFloorY() + 6;
        boolean ruinZone = ruinField > 0.48 && terrainTopY >= column.basinFloorY() + 6;
        boolean treasureZone = alcove.treasure();
        // Cavities under 6 blocks tall count as narrow and are kept out of ecology pockets and
        // coral gardens.
        boolean narrowCavity = alcove.carve() && alcove.topY() - alcove.bottomY() < 6;
        double crystalDepthScore = abyssCrystalDepthScore(terrainTopY, minY);
        boolean crystalAnchor = isCrystalAnchor(
                site,
                x,
                z,
                column,
                terrainTopY,
                crystalDepthScore);
        // Negative noise is cut to 0 so it can only add to the pocket score, never subtract.
        double ecologyBroadField = Math.max(0.0, sceneField(site, x, z, 17027L, 4, 0.18, 0.74, 28.0, 58.0));
        double ecologyPocketField = Math.max(0.0, abyssShapeNoise(site, x, z, 17063L, 30.0, 2));
        double ecologyScatterField = Math.max(0.0, abyssShapeNoise(site, x, z, 17081L, 18.0, 1));
        boolean broadFloorZone = terrainTopY >= column.basinFloorY() + 5
                && column.normalizedDistance() >= 0.14
                && column.normalizedDistance() <= 0.94;
        // A pocket needs some raised or carved feature, or open floor. It never overlaps treasure,
        // crystal anchors, spires or narrow cavities, and needs the top at least 3 above the
        // floor.
        boolean ecologyPocketCandidate = (terraceZone || ridgeZone || column.shelf() || column.route() || alcove.carve() || broadFloorZone)
                && !treasureZone
                && !crystalAnchor
                && !spireZone
                && !narrowCavity
                && terrainTopY >= column.basinFloorY() + 3;
        // The threshold below is 0.30. Open floor plus a terrace gives 0.38, which passes with no
        // noise at all. Open floor alone gives 0.18, so it also needs about 0.26 of the broad
        // field (0.26 × 0.46 ≈ 0.12).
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
        // Pocket density starts at 0.72, so any column that qualifies is already dense. Clamping
        // keeps it at 1.0 or below.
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
        // Soft substrate exists only inside pockets, so it is 0 everywhere else.
        double softSubstrateDensity = ecologyPocketZone
            ? Mth.clamp(0.60
                + ecologyPocketDensity * 0.26
                + (broadFloorZone ? 0.08 : 0.0)
                + (column.shelf() ? 0.08 : 0.0)
                + (alcove.carve() ? 0.10 : 0.0)
                + Math.max(0.0, abyssShapeNoise(site, x, z, 17097L, 18.0, 1)) * 0.16, 0.0, 1.0)
            : 0.0;
        // Every interior column gets a base flora density of 0.34, and the features listed add to
        // it.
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
        // Lanterns follow flora at about half weight. They lean toward ridges, treasure, crystal
        // anchors and the outer ring above 0.62 of the radius.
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
        // Crystal density is nonzero only at anchors, where it equals the depth score.
        double crystalDensity = crystalAnchor ? crystalDepthScore : 0.0;
        double coralField = Math.max(0.0, abyssShapeNoise(site, x, z, 16861L, 38.0, 2));
        // Coral gardens are a subset of pockets. They sit in the middle ring between 0.32 and 0.78
        // of the radius, on terraces, shelves or routes, and never in alcoves.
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
        // Pockets subtract heavily from rubble. With soft substrate 0.8 and pocket density 0.9,
        // the penalty is 0.32 + 0.272 + 0.162 = 0.754, which usually clamps rubble to 0. Math.abs
        // makes noise of either sign add rubble.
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

        // Cavity bounds come from the alcove even when carve is false. Consumers should check
        // hasCavity() rather than read the bounds alone.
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

    private static BranchSurfaceField sampleBranchSurface(AbyssSite site, int x, int z, int basinFloorY, int lipY,
            double normalizedDistance) {
        return applyBranchCentralCap(
                sampleBranchSurfaceBase(site, x, z, basinFloorY, lipY),
                basinFloorY,
                normalizedDistance);
    }

    /**
     * Heights start at the Integer.MIN_VALUE sentinel and weights at 0, so per-field max merging
     * keeps whichever branch is strongest. A column that no branch reaches stays at the sentinels.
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
            // secondaryBranches is indexed in parallel with mainBranches and needs a row for every
            // main branch.
            for (BranchPathSpec secondaryBranch : secondaryBranches[index]) {
                best = mergeBranchSurface(best, sampleBranchPath(secondaryBranch, x, z, basinFloorY, lipY));
            }
        }
        return best;
    }

    /**
     * Near the centre (under 0.34 of the radius) and away from a strong trunk (weight under 0.22),
     * the trunk and crest are removed. The shoulder is lowered to at most floor + 6, and its
     * weight is forced into 0.22..0.44 even when no shoulder was hit.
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
     * Each field is merged with max or OR on its own, so the result can mix fields from different
     * branches. The merge order does not change the result.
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

    private static BranchSurfaceField sampleBranchPath(BranchPathSpec branch, int x, int z, int basinFloorY, int lipY) {
        PathHit hit = samplePathHit(branch, x, z);
        double width = Mth.lerp(hit.t(), branch.rootWidth(), branch.tipWidth());
        // The shoulder band is 2.3 × the trunk width. With width 4 the band is 9.2, so a point 4.6
        // blocks away has shoulderEdge 0.5. Math.max(1.0, …) guards zero widths.
        double shoulderWidth = width * 2.30;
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

        // riseBias is 0.92 at the tip (t = 1) and 0.92 + rootBias at the root.
        double riseBias = 0.92 + (1.0 - hit.t()) * branch.rootBias();
        // Shoulder lift grows with the square of the edge. With lift 10, edge 0.5 and riseBias
        // 1.0, the extra height is floor(2.5) = 2, giving floor + 8. The result stays between
        // floor + 2 and lip - 2.
        int shoulderY = Mth.clamp(
                basinFloorY + 6 + Mth.floor(branch.shoulderLift() * shoulderEdge * shoulderEdge * riseBias),
                basinFloorY + 2,
                lipY - 2);

        // The trunk exists only within one width of the path. The crest exists only within 62% of
        // the width and is never lower than the trunk.
        double trunkEdge = Mth.clamp(1.0 - hit.distance() / Math.max(1.0, width), 0.0, 1.0);
        int trunkY = Integer.MIN_VALUE;
        int crestY = Integer.MIN_VALUE;
        if (trunkEdge > 0.0) {
            double trunkWeight = smoothstep(trunkEdge);
            trunkY = Mth.clamp(
                    basinFloorY + 8 + Mth.floor(branch.height() * trunkWeight * (0.72 + riseBias * 0.28)),
                    basinFloorY + 4,
                    lipY - 2);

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
            // Garden weight peaks at t = 0.42. The shoulder edge is scaled by 0.475 at the root
            // and by 0.275 at the tip.
            crystalGardenWeight = Mth.clamp(shoulderEdge * (1.0 - Math.abs(hit.t() - 0.42) * 1.25), 0.0, 1.0);
        }

        // The weights stored are the raw linear edges, not their smoothstep values.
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
        // The curve is split into 12 straight segments, and each point is projected onto the
        // nearest one. A segment shorter than 0.001 uses its start point. On equal distances the
        // earlier segment wins, because the comparison is strict.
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
                // Converts a segment index plus the local fraction into a whole-path t in 0..1.
                // For example, halfway along the third segment gives (2 + 0.5) / 12 ≈ 0.208.
                bestT = ((step - 1) + localT) / segments;
            }
            previousX = currentX;
            previousZ = currentZ;
        }
        return new PathHit(Math.sqrt(bestDistanceSq), bestT);
    }

    private static AbyssSiteProfile abyssProfile(AbyssSite site) {
        // Trimming runs before every lookup, so the size check happens on each call, not only when
        // a profile is computed.
        maybeTrimCache(ABYSS_PROFILE_CACHE, 2048);
        return ABYSS_PROFILE_CACHE.computeIfAbsent(site, AncientTerrainDamage::computeAbyssProfile);
    }

}
