/*
 * Computes flat sets of block positions that make up astral portals. Beacon portals sit a fixed
 * height above the beacon and form irregular diamonds, and a seed taken from the beacon's position
 * fixes their ragged edge, so the same beacon always yields the same shape. Black hole portals are
 * plain diamonds. translatePortalPosition moves a position between two centers and keeps its
 * offset.
 */
package net.solvolin.yetrealm.util;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class AstralPortalShapeUtil {
    public static final int BEACON_PORTAL_HEIGHT = 40;
    public static final int BEACON_PORTAL_RADIUS = 10;
    public static final int BLACK_HOLE_PORTAL_RADIUS = 3;

    private AstralPortalShapeUtil() {
    }

    public static BlockPos getBeaconPortalCenter(BlockPos beaconPos) {
        return beaconPos.above(BEACON_PORTAL_HEIGHT);
    }

    public static Set<BlockPos> getBeaconPortalPositions(BlockPos beaconPos) {
        return getBeaconPortalPositionsAt(getBeaconPortalCenter(beaconPos), beaconPos);
    }

    public static Set<BlockPos> getBeaconPortalPositionsAt(BlockPos center, BlockPos sourceBeaconPos) {
        // The seed depends only on the source beacon, so passing a different center moves the same
        // shape instead of generating a new one.
        return createPortalShape(center, BEACON_PORTAL_RADIUS, mixSeed(sourceBeaconPos.asLong(), 0xA57A1L));
    }

    /**
     * Example: portal (5, 64, 3) with source center (0, 64, 0) and target center (100, 80, 100)
     * gives (105, 80, 103).
     */
    public static BlockPos translatePortalPosition(BlockPos portalPos, BlockPos sourceCenter, BlockPos targetCenter) {
        return targetCenter.offset(
            portalPos.getX() - sourceCenter.getX(),
            portalPos.getY() - sourceCenter.getY(),
            portalPos.getZ() - sourceCenter.getZ()
        );
    }

    public static Set<BlockPos> getBlackHolePortalPositions(BlockPos center, long seed) {
        // Radius 3 gives 25 positions.
        return createRegularDiamondPortalShape(center, BLACK_HOLE_PORTAL_RADIUS);
    }

    /**
     * With radius 10, pockets never touch the core within Manhattan distance 6 and only appear at
     * distances 7 and 8, while cells at distance 8 or more may be eroded. The loop runs one cell
     * past the radius because a wobble of +1 lets the edge reach distance 11.
     */
    private static Set<BlockPos> createPortalShape(BlockPos center, int radius, long seed) {
        Set<BlockPos> positions = new LinkedHashSet<>();
        int protectedRadius = Math.max(2, radius - 4);

        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                int manhattan = Math.abs(dx) + Math.abs(dz);
                int wobble = edgeWobble(seed, dx, dz);
                boolean inside = manhattan <= radius + wobble;
                boolean protectedCore = manhattan <= protectedRadius;
                boolean erodedEdge = manhattan >= radius - 2 && noise01(seed, dx, dz, 31) < 0.18D;
                boolean carvedPocket = !protectedCore && manhattan < radius - 1 && noise01(seed, dx, dz, 67) < 0.08D;

                if (inside && !erodedEdge && !carvedPocket) {
                    positions.add(center.offset(dx, 0, dz));
                }
            }
        }

        // Guarantees the center for radii of 2 or less, where the center falls inside the erosion
        // band and could be dropped.
        positions.add(center);
        return positions;
    }

    private static Set<BlockPos> createRegularDiamondPortalShape(BlockPos center, int radius) {
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= radius) {
                    positions.add(center.offset(dx, 0, dz));
                }
            }
        }
        return positions;
    }

    /**
     * Rolls below 0.22 pull this cell's edge in by one and rolls above 0.78 push it out by one.
     */
    private static int edgeWobble(long seed, int dx, int dz) {
        double roll = noise01(seed, dx, dz, 11);
        if (roll < 0.22D) {
            return -1;
        }
        if (roll > 0.78D) {
            return 1;
        }
        return 0;
    }

    // Deterministic pseudo-random value in [0, 1] for the given offset and salt
    private static double noise01(long seed, int dx, int dz, int salt) {
        long mixed = mixSeed(seed ^ ((long) dx * 341873128712L) ^ ((long) dz * 132897987541L), salt);
        // Masking keeps the low 31 bits, so the value is never negative, and its maximum equals
        // Integer.MAX_VALUE, which gives exactly 1.0.
        return (mixed & 0x7FFFFFFFL) / (double) Integer.MAX_VALUE;
    }

    // Scrambles the seed with the salt through xor-shift/multiply rounds
    private static long mixSeed(long seed, long salt) {
        long mixed = seed ^ (salt * -7046029254386353131L);
        mixed ^= mixed >>> 33;
        mixed *= -49064778989728563L;
        mixed ^= mixed >>> 33;
        mixed *= -4265267296055464877L;
        mixed ^= mixed >>> 33;
        return mixed;
    }
}
