package net.solvolin.yetrealm.worldgen;

import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class AncientTerrainDamage {

    public enum AbyssZone {
        OUTSIDE,
        WALL,
        OUTER_SLOPE,
        INTERIOR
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
        /**
         * Every zone except OUTSIDE counts as part of the abyss.
         */
        public boolean active() {
            return zone != AbyssZone.OUTSIDE;
        }
    }

    /**
     * A quadratic Bezier path from start through control to end, with width tapering from root to
     * tip.
     */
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

    private record AbyssAnchorSpec(int anchorX, int anchorZ, double radius) {
    }

    /**
     * All branch, peak and treasure layout for one site, derived only from the site's fields.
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
     * Order matters. Every main branch is built before any secondary branch because each child
     * reads its parent spec. Treasure anchors read both branch arrays, so they come last.
     */
    private static AbyssSiteProfile computeAbyssProfile(AbyssSite site) {
        int mainCount = mainBranchCountRaw(site);
        BranchPathSpec[] mainBranches = new BranchPathSpec[mainCount];
        BranchPathSpec[][] secondaryBranches = new BranchPathSpec[mainCount][];
        for (int index = 0; index < mainCount; index++) {
            mainBranches[index] = mainBranchSpecRaw(site, index, mainCount);
        }
        for (int index = 0; index < mainCount; index++) {
            int childCount = secondaryBranchCountRaw(site, index);
            BranchPathSpec[] children = new BranchPathSpec[childCount];
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                children[childIndex] = secondaryBranchSpecRaw(site, index, childIndex, mainBranches[index], childCount);
            }
            // secondaryBranches[i] holds the children of mainBranches[i]. The two arrays always
            // have the same length.
            secondaryBranches[index] = children;
        }
        int peakCount = peakCountRaw(site);
        PeakSpec[] peaks = new PeakSpec[peakCount];
        for (int index = 0; index < peakCount; index++) {
            peaks[index] = peakSpecRaw(site, index, peakCount);
        }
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

    private static double accumulatedAngle(AbyssSite site, int index, int count, long salt) {
        double normalized = accumulatedFraction(site, index, count, salt, 0.0, 1.0);
        // The offset uses no index, so it rotates the whole ring at once and keeps the weighted
        // spacing between branches.
        double offset = hash01(site.cellX() * 353, site.cellZ() * 353, salt + 211L) * 6.283185307179586;
        return offset + normalized * 6.283185307179586;
    }

    // Places entry 'index' inside its own weighted slot of [min, max], so entries never overlap.
    private static double accumulatedFraction(AbyssSite site, int index, int count, long salt, double min, double max) {
        if (count <= 0) {
            return min;
        }
        double total = 0.0;
        for (int i = 0; i < count; i++) {
            total += accumulationWeight(site, i, salt);
        }
        double previous = 0.0;
        for (int i = 0; i < index; i++) {
            previous += accumulationWeight(site, i, salt);
        }
        double current = accumulationWeight(site, index, salt);
        double center = previous + current
            * (0.32 + hash01(site.cellX() * 359 + index * 17, site.cellZ() * 359 - index * 11, salt + 37L) * 0.36);
        double normalized = total <= 1e-06 ? 0.0 : center / total;
        return Mth.lerp(Mth.clamp(normalized, 0.0, 1.0), min, max);
    }

    private static double accumulationWeight(AbyssSite site, int index, long salt) {
        return 0.62 + hash01(site.cellX() * 367 + index * 19, site.cellZ() * 367 - index * 23, salt + 71L) * 1.1;
    }

    private static BranchPathSpec mainBranchSpecRaw(AbyssSite site, int index, int count) {
        // The jitter is plus or minus 0.09 rad around the slot angle. The end angle below swings a
        // further plus or minus 0.28 rad.
        double angle = accumulatedAngle(site, index, count, 16361L)
            + (hash01(site.cellX() * 137 + index * 17, site.cellZ() * 137 - index * 19, 16361L) - 0.5) * 0.18;
        double endAngle = angle
            + (hash01(site.cellX() * 139 + index * 23, site.cellZ() * 139 - index * 29, 16403L) - 0.5) * 0.56;
        // Roots start 12 to 30 blocks inside baseRadius. Tips end at 14% to 32% of baseRadius, so
        // main branches run from the rim toward the center.
        double rootRadius = site.baseRadius() - 12.0
            - hash01(site.cellX() * 149 + index * 11, site.cellZ() * 149 - index * 31, 16459L) * 18.0;
        double endRadius = site.baseRadius()
            * (0.14 + hash01(site.cellX() * 151 + index * 13, site.cellZ() * 151 - index * 37, 16487L) * 0.18);
        double startX = site.centerX() + Math.cos(angle) * rootRadius;
        double startZ = site.centerZ() + Math.sin(angle) * rootRadius;
        double endX = site.centerX() + Math.cos(endAngle) * endRadius;
        double endZ = site.centerZ() + Math.sin(endAngle) * endRadius;
        double midRadius = Mth.lerp(0.54, rootRadius, endRadius);
        double midAngle = Mth.lerp(0.62, angle, endAngle);
        double bend = (hash01(site.cellX() * 157 + index * 7, site.cellZ() * 157 - index * 5, 16517L) - 0.5) * 36.0;
        // The control point sits 54% of the way in by radius and 62% of the way round by angle. It
        // is pushed up to 18 blocks either side, perpendicular to the start heading.
        double controlX = site.centerX() + Math.cos(midAngle) * midRadius + Math.cos(angle + 1.5707963267948966) * bend;
        double controlZ = site.centerZ() + Math.sin(midAngle) * midRadius + Math.sin(angle + 1.5707963267948966) * bend;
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

    private static BranchPathSpec secondaryBranchSpecRaw(AbyssSite site, int mainIndex, int childIndex,
            BranchPathSpec parent, int childCount) {
        // The salt changes with mainIndex so each parent spaces its children differently. Children
        // attach between 18% and 74% along the parent curve.
        double attachT = accumulatedFraction(site, childIndex, childCount, 16883L + mainIndex * 41L, 0.18, 0.74);
        double startX = quadraticPoint(parent.startX(), parent.controlX(), parent.endX(), attachT);
        double startZ = quadraticPoint(parent.startZ(), parent.controlZ(), parent.endZ(), attachT);
        double tangentX = quadraticTangent(parent.startX(), parent.controlX(), parent.endX(), attachT);
        double tangentZ = quadraticTangent(parent.startZ(), parent.controlZ(), parent.endZ(), attachT);
        // The child starts along the parent's tangent and then turns 0.34 to 0.68 rad to one side,
        // picked by the hash below.
        double heading = Math.atan2(tangentZ, tangentX);
        double side = hash01(site.cellX() * 199 + mainIndex * 17 + childIndex * 31,
            site.cellZ() * 199 - mainIndex * 19 - childIndex * 13, 16921L) > 0.5 ? 1.0 : -1.0;
        heading += side * (0.34 + hash01(site.cellX() * 211 + mainIndex * 19 + childIndex * 13,
            site.cellZ() * 211 - mainIndex * 17 - childIndex * 23, 16981L) * 0.34);
        // Raw length is 48 to 106 blocks before the tip is pulled back into the basin.
        double length = 48.0 + hash01(site.cellX() * 223 + mainIndex * 13 + childIndex * 17,
            site.cellZ() * 223 - mainIndex * 11 - childIndex * 19, 17033L) * 58.0;
        double rawEndX = startX + Math.cos(heading) * length;
        double rawEndZ = startZ + Math.sin(heading) * length;
        double rawRadius = Math.sqrt((rawEndX - site.centerX()) * (rawEndX - site.centerX())
            + (rawEndZ - site.centerZ()) * (rawEndZ - site.centerZ()));
        // Keep the branch tip inside the basin, away from both the center and the rim.
        double clampedRadius = Mth.clamp(rawRadius, site.baseRadius() * 0.18, site.baseRadius() * 0.88);
        // A tip within one block of the center has no usable direction. It is left unscaled
        // instead of dividing by a near-zero radius.
        double radiusScale = rawRadius < 1.0 ? 1.0 : clampedRadius / rawRadius;
        double endX = site.centerX() + (rawEndX - site.centerX()) * radiusScale;
        double endZ = site.centerZ() + (rawEndZ - site.centerZ()) * radiusScale;
        double bend = (hash01(site.cellX() * 227 + mainIndex * 29 + childIndex * 23,
            site.cellZ() * 227 - mainIndex * 31 - childIndex * 17, 17071L) - 0.5) * 34.0;
        double controlX = Mth.lerp(0.46, startX, endX) + Math.cos(heading + 1.5707963267948966) * bend;
        double controlZ = Mth.lerp(0.46, startZ, endZ) + Math.sin(heading + 1.5707963267948966) * bend;
        // Child roots are 54% to 80% of the parent root width. Tips are 52% to 68% of that, never
        // under 7.
        double rootWidth = parent.rootWidth() * (0.54 + hash01(site.cellX() * 229 + mainIndex * 7 + childIndex * 29,
            site.cellZ() * 229 - mainIndex * 23 - childIndex * 31, 17123L) * 0.26);
        double tipWidth = Math.max(7.0,
            rootWidth * (0.52 + hash01(site.cellX() * 233 + mainIndex * 11 + childIndex * 37,
                site.cellZ() * 233 - mainIndex * 13 - childIndex * 19, 17159L) * 0.16));
        double height = parent.height() * (0.58 + hash01(site.cellX() * 239 + mainIndex * 17 + childIndex * 13,
            site.cellZ() * 239 - mainIndex * 5 - childIndex * 23, 17191L) * 0.28);
        double shoulderLift = parent.shoulderLift() * 0.72 + 1.0;
        double crestLift = parent.crestLift() * 0.82;
        double rootBias = 0.16 + hash01(site.cellX() * 241 + mainIndex * 31 + childIndex * 17,
            site.cellZ() * 241 - mainIndex * 7 - childIndex * 11, 17211L) * 0.24;
        // A child can only be a crystal garden if its parent is one.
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

    private static boolean isCrystalAnchor(AbyssSite site, int x, int z, AbyssColumn column, int terrainTopY,
            double depthScore) {
        // Crystal anchors appear only in the interior and only at or below Y 40.
        if (terrainTopY <= 40 && column.zone() == AbyssZone.INTERIOR) {
            // The chance runs from 0.0006 at Y 40 to 0.0055 at full depth, and is then scaled by
            // 0.4. At depthScore 0.5: (0.0006 + 0.25 * 0.0049) * 0.4 = 0.00073.
            double chance = 0.0006 + depthScore * depthScore * 0.0049;
            return hash01(x * 389 + site.cellX() * 17, z * 389 - site.cellZ() * 19, 17689L) < chance * 0.4;
        }
        return false;
    }

    // 0 at Y 40, rising to 1 at the lower bound.
    private static double abyssCrystalDepthScore(int terrainTopY, int minY) {
        // The lower bound is at most 39, so the range is never below 1. With minY -64 the range is
        // 104, and a top at Y -12 scores 52 / 104 = 0.5.
        int lowerBound = Math.min(minY, 39);
        double depthRange = Math.max(1.0, 40 - lowerBound);
        return Mth.clamp((40 - terrainTopY) / depthRange, 0.0, 1.0);
    }

    private static int abyssLipY(AbyssSite site, int x, int z, int minY) {
        double edgeRadius = localAbyssRadius(site, x, z);
        double distance = distanceFromSite(site, x, z);
        return abyssLipY(site, x, z, minY, edgeRadius, distance);
    }

    private static int abyssLipY(AbyssSite site, int x, int z, int minY, double edgeRadius, double distance) {
        double outerWallRadius = edgeRadius + 5.0;
        int oceanFloorY = abyssOuterFloorY(site, x, z, minY, distance);
        // innerBand is 1 at edgeRadius and falls to 0 at the outer wall, 5 blocks out. outerT
        // rises over the same band. At the edge the lip is the ocean floor minus 4, and at the
        // outer wall it is the ocean floor minus 3.
        double innerBand = Mth.clamp((outerWallRadius - distance) / Math.max(1.0, 5.0), 0.0, 1.0);
        double outerT = Mth.clamp((distance - edgeRadius) / Math.max(1.0, 5.0), 0.0, 1.0);
        int topY = oceanFloorY
            - Mth.floor(innerBand * 4.0)
            - Mth.floor(smoothstep(outerT) * 3.0);
        // Kept at least 10 above minY and never above Y 50.
        return Mth.clamp(topY, minY + 10, 50);
    }

    private static int outerSlopeTopY(int lipY, int oceanFloorY, double transitionProgress, int minY) {
        double clamped = Mth.clamp(transitionProgress, 0.0, 1.0);
        int steps = Math.max(1, 6);
        // The ceiling turns the slope into 6 terraces. With lip 20, floor 38 and progress 0.4:
        // ceil(2.4) / 6 = 0.5, so topY = 29. Progress 0 stays at the lip, and any positive
        // progress drops at least one step.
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
        // Inside one block of the center there is no direction to sample along. The ring average
        // is used instead.
        if (distance < 1.0) {
            return averagedAbyssOuterFloorY(site, minY);
        }
        // The sample lies 12 blocks past the outer wall, and never closer than baseRadius + 17, so
        // it reads untouched ocean floor.
        double sampleDistance = Math.max(site.baseRadius() + 5 + 12.0, localAbyssRadius(site, x, z) + 5.0 + 12.0);
        int sampleX = site.centerX() + Mth.floor(dx / distance * sampleDistance);
        int sampleZ = site.centerZ() + Mth.floor(dz / distance * sampleDistance);
        return abyssOceanFloorY(sampleX, sampleZ, minY);
    }

    private static int averagedAbyssOuterFloorY(AbyssSite site, int minY) {
        final int samples = 8;
        double sampleDistance = site.baseRadius() + 5 + 12.0;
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
        // Integer division truncates the average toward zero.
        return total / count;
    }

    /**
     * Checks run in priority order, so an earlier block wins wherever several masks pass. The
     * floor, wall and fill pickers use the same masks but different thresholds.
     */
    public static BlockState chooseAbyssFloorBlock(int x, int y, int z) {
        double basaltBias = abyssPrimaryMask(x, y, z);
        double abyssalBias = abyssBandMask(x, y, z);
        double blackstoneBias = abyssAccentMask(x, y, z);
        double relicBias = abyssRubbleMask(x, y, z);
        double deepBias = abyssShardMask(x, y, z);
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
        // Used when no mask passes: strongly negative accent gives basalt, otherwise ancient rock.
        return blackstoneBias < -0.32
            ? Blocks.BASALT.defaultBlockState()
            : ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
    }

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

    public static BlockState chooseAbyssRelicBlock(int x, int y, int z) {
        // y enters the hash so that stacked relic blocks vary. The cut points split [0, 1) into
        // bands of 0.28, 0.18, 0.16, 0.16, 0.12 and 0.10.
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

}
