/*
 * Finds procedurally placed craters near a block column using three jittered grids: small craters,
 * larger craters and wide impact basins. Each grid cell yields one CraterSpec or none. Point
 * queries scan a fixed block of cells per grid, in the order minor, major, basin, and carry the
 * best match forward. A later grid replaces it only when strictly closer in normalized distance.
 * The level-aware overload also requires a placement probe to pass. Area queries pad the box by
 * each grid's maximum influence and collect every spec whose ejecta ellipse touches the box. All
 * variation comes from salted hashes of cell coordinates, so repeated calls give the same specs
 * without shared state.
 */
package net.solvolin.yetrealm.worldgen;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ServerLevelAccessor;

public final class AncientCraterLocator {
	/**
	 * Spacing is the grid cell size in blocks. Search radius is cells checked on each side of the
	 * query cell, so radius 3 scans 7×7 = 49 cells.
	 */
	private static final int MINOR_CRATER_SPACING = 96;
	private static final int MINOR_SEARCH_RADIUS = 1;
	private static final int MAJOR_CRATER_SPACING = 128;
	private static final int MAJOR_SEARCH_RADIUS = 3;
	private static final int IMPACT_BASIN_SPACING = 1152;
	private static final int IMPACT_BASIN_SEARCH_RADIUS = 1;
	/**
	 * Area-query padding in blocks; it has to cover both a spec's ejecta reach and its anchor
	 * jitter from the cell origin, or craters just outside the box are missed.
	 */
	private static final int MINOR_MAX_INFLUENCE = 32;
	private static final int MAJOR_MAX_INFLUENCE = 240;
	private static final int IMPACT_BASIN_MAX_INFLUENCE = 240;

	private AncientCraterLocator() {
	}

	@Nullable
	public static CraterSpec findNearestInfluencingCrater(int x, int z) {
		// The filter accepts every spec, so this ignores whether a crater could actually be
		// placed.
		return findNearestInfluencingCrater(x, z, spec -> true);
	}

	@Nullable
	public static CraterSpec findNearestInfluencingCrater(ServerLevelAccessor level, int x, int z) {
		// Keeps only craters whose placement probe at their centre passes for the given level.
		return findNearestInfluencingCrater(x, z, spec -> isPlacementBackedCrater(level, spec));
	}

	@Nullable
	private static CraterSpec findNearestInfluencingCrater(int x, int z, SpecFilter filter) {
		// Returns null when no crater on any grid reaches the point.
		CraterSpec best = null;
		double bestDistance = Double.MAX_VALUE;

		best = findNearestFromGrid(x, z, MINOR_CRATER_SPACING, MINOR_SEARCH_RADIUS, best, bestDistance, AncientCraterLocator::createMinorCraterSpec, filter);
		if (best != null) {
			// The grid search returns only the spec, so the distance is recomputed here and handed
			// to the next grid as the bar to beat.
			bestDistance = best.normalizedDistanceSq(x, z);
		}

		best = findNearestFromGrid(x, z, MAJOR_CRATER_SPACING, MAJOR_SEARCH_RADIUS, best, bestDistance, AncientCraterLocator::createMajorCraterSpec, filter);
		if (best != null) {
			bestDistance = best.normalizedDistanceSq(x, z);
		}

		return findNearestFromGrid(x, z, IMPACT_BASIN_SPACING, IMPACT_BASIN_SEARCH_RADIUS, best, bestDistance, AncientCraterLocator::createImpactBasinSpec, filter);
	}

	@Nullable
	private static CraterSpec findNearestFromGrid(
			int x,
			int z,
			int spacing,
			int searchRadius,
			@Nullable CraterSpec initialBest,
			double initialBestDistance,
			SpecFactory factory,
			SpecFilter filter
	) {
		// floorDiv keeps negative coordinates in the right cell: x = -1 with spacing 96 gives cell
		// -1, where plain division would give 0.
		int cellX = Math.floorDiv(x, spacing);
		int cellZ = Math.floorDiv(z, spacing);
		CraterSpec best = initialBest;
		double bestDistance = initialBestDistance;

		for (int gx = cellX - searchRadius; gx <= cellX + searchRadius; gx++) {
			for (int gz = cellZ - searchRadius; gz <= cellZ + searchRadius; gz++) {
				CraterSpec spec = factory.create(gx, gz);
				// A cell counts only if it has a crater, passes the filter and its ejecta ellipse
				// covers the point.
				if (spec == null || !filter.test(spec) || !spec.containsInfluence(x, z)) {
					continue;
				}

				double distance = spec.normalizedDistanceSq(x, z);
				// Strict comparison, so on a tie the spec found first, including one from an
				// earlier grid, is kept.
				if (distance < bestDistance) {
					bestDistance = distance;
					best = spec;
				}
			}
		}

		return best;
	}

	private static boolean isPlacementBackedCrater(ServerLevelAccessor level, CraterSpec spec) {
		// Clearance is 36% of the radius but at least 6. Radius 30 gives floor(10.8) = 10, and
		// radius 12 gives 6.
		int fissureClearance = Math.max(6, Mth.floor(spec.radius() * 0.36));
		return AncientTerrainDamage.isCraterPlacementProbeValid(level, spec.centerX(), spec.centerZ(), fissureClearance);
	}

	/**
	 * The results are unsorted, grid by grid, and each cell of each grid is visited once.
	 */
	public static List<CraterSpec> findCratersIntersectingArea(int minX, int minZ, int maxX, int maxZ) {
		List<CraterSpec> results = new ArrayList<>();
		collectIntersecting(results, minX, minZ, maxX, maxZ, MINOR_CRATER_SPACING, MINOR_MAX_INFLUENCE, AncientCraterLocator::createMinorCraterSpec);
		collectIntersecting(results, minX, minZ, maxX, maxZ, MAJOR_CRATER_SPACING, MAJOR_MAX_INFLUENCE, AncientCraterLocator::createMajorCraterSpec);
		collectIntersecting(results, minX, minZ, maxX, maxZ, IMPACT_BASIN_SPACING, IMPACT_BASIN_MAX_INFLUENCE, AncientCraterLocator::createImpactBasinSpec);
		return results;
	}

	private static void collectIntersecting(
			List<CraterSpec> results,
			int minX,
			int minZ,
			int maxX,
			int maxZ,
			int spacing,
			int maxInfluence,
			SpecFactory factory
	) {
		// Cells are padded by maxInfluence on every side. With minX = 0, padding 32 and spacing
		// 96, floorDiv(-32, 96) = -1, so the cell to the left is included.
		int minCellX = Math.floorDiv(minX - maxInfluence, spacing);
		int maxCellX = Math.floorDiv(maxX + maxInfluence, spacing);
		int minCellZ = Math.floorDiv(minZ - maxInfluence, spacing);
		int maxCellZ = Math.floorDiv(maxZ + maxInfluence, spacing);

		for (int gx = minCellX; gx <= maxCellX; gx++) {
			for (int gz = minCellZ; gz <= maxCellZ; gz++) {
				CraterSpec spec = factory.create(gx, gz);
				if (spec != null && spec.intersectsArea(minX, minZ, maxX, maxZ)) {
					results.add(spec);
				}
			}
		}
	}

	@Nullable
	private static CraterSpec createMinorCraterSpec(int cellX, int cellZ) {
		// Swapping the cell arguments and salts gives X and Z independent jitter of up to about
		// ±0.36 × 96 ≈ ±34 blocks.
		int centerX = cellAnchor(cellX, cellZ, MINOR_CRATER_SPACING, 0.72, 1919L);
		int centerZ = cellAnchor(cellZ, cellX, MINOR_CRATER_SPACING, 0.72, 1949L);
		if (!AncientTerrainDamage.isCraterZone(centerX, centerZ) || !AncientTerrainDamage.shouldSpawnLocalCrater(centerX, centerZ)) {
			return null;
		}

		boolean heavyWar = AncientTerrainDamage.isHeavyWarZone(centerX, centerZ);
		// Both flags depend on heavy-war zones, and either one makes the cell empty.
		boolean colossal = heavyWar && hash(cellX, cellZ, 1973L) < 0.075D;
		boolean giant = !colossal && heavyWar && hash(cellX, cellZ, 1987L) < 0.22D;
		// Large craters are left to the major grid; this grid only produces small ones.
		if (giant || colossal) {
			return null;
		}

		// Only the small branch is reached here, so the radius is 7 + floor(hash × 8). A hash of
		// 0.5 gives 11, and then an ejecta radius of 11 × 1.65 = 18.15.
		int radius = colossal
				? 40 + Mth.floor(hash(cellX, cellZ, 2011L) * 33.0D)
				: giant
				? 24 + Mth.floor(hash(cellX, cellZ, 2027L) * 19.0D)
				: 7 + Mth.floor(hash(cellX, cellZ, 2053L) * 8.0D);
		double ejectaRadius = (double) radius * (colossal ? 2.12D : giant ? 1.92D : 1.65D);
		// Rotation in radians, spread over a full turn.
		double rotation = hash(cellX, cellZ, 2221L) * Math.PI * 2.0D;
		double stretchX = colossal
				? 0.78D + hash(cellX, cellZ, 2243L) * 0.34D
				: giant
				? 0.84D + hash(cellX, cellZ, 2267L) * 0.28D
				: 0.93D + hash(cellX, cellZ, 2293L) * 0.12D;
		double stretchZ = colossal
				? 0.78D + hash(cellX, cellZ, 2311L) * 0.34D
				: giant
				? 0.84D + hash(cellX, cellZ, 2339L) * 0.28D
				: 0.93D + hash(cellX, cellZ, 2357L) * 0.12D;

		return new CraterSpec(centerX, centerZ, radius, ejectaRadius, rotation, stretchX, stretchZ);
	}

	@Nullable
	private static CraterSpec createMajorCraterSpec(int cellX, int cellZ) {
		int centerX = cellAnchor(cellX, cellZ, MAJOR_CRATER_SPACING, 0.72, 1919L);
		int centerZ = cellAnchor(cellZ, cellX, MAJOR_CRATER_SPACING, 0.72, 1949L);
		if (!AncientTerrainDamage.isCraterZone(centerX, centerZ) || !AncientTerrainDamage.shouldSpawnLocalCrater(centerX, centerZ)) {
			return null;
		}

		boolean heavyWar = AncientTerrainDamage.isHeavyWarZone(centerX, centerZ);
		// Outside heavy-war zones, a cell continues only when this hash is at most 0.26.
		if (!heavyWar && hash(cellX, cellZ, 1961L) > 0.26D) {
			return null;
		}

		boolean colossal = heavyWar && hash(cellX, cellZ, 1973L) < 0.14D;
		// Giant requires not colossal, then either heavy war or a second hash above 0.68, then a
		// third hash below 0.42.
		boolean giant = !colossal && (heavyWar || hash(cellX, cellZ, 1981L) > 0.68D) && hash(cellX, cellZ, 1987L) < 0.42D;
		// For hashes in [0, 1) the radii are 52–87 for colossal, 30–51 for giant and 14–23
		// otherwise.
		int radius = colossal
				? 52 + Mth.floor(hash(cellX, cellZ, 2011L) * 36.0D)
				: giant
				? 30 + Mth.floor(hash(cellX, cellZ, 2027L) * 22.0D)
				: 14 + Mth.floor(hash(cellX, cellZ, 2053L) * 10.0D);
		double ejectaRadius = (double) radius * (colossal ? 2.24D : giant ? 2.02D : 1.78D);
		double rotation = hash(cellX, cellZ, 2221L) * Math.PI * 2.0D;
		double stretchX = colossal
				? 0.74D + hash(cellX, cellZ, 2243L) * 0.42D
				: giant
				? 0.80D + hash(cellX, cellZ, 2267L) * 0.32D
				: 0.88D + hash(cellX, cellZ, 2293L) * 0.20D;
		double stretchZ = colossal
				? 0.74D + hash(cellX, cellZ, 2311L) * 0.42D
				: giant
				? 0.80D + hash(cellX, cellZ, 2339L) * 0.32D
				: 0.88D + hash(cellX, cellZ, 2357L) * 0.20D;
		return new CraterSpec(centerX, centerZ, radius, ejectaRadius, rotation, stretchX, stretchZ);
	}

	@Nullable
	private static CraterSpec createImpactBasinSpec(int cellX, int cellZ) {
		int centerX = cellAnchor(cellX, cellZ, IMPACT_BASIN_SPACING, 0.46, 2917L);
		int centerZ = cellAnchor(cellZ, cellX, IMPACT_BASIN_SPACING, 0.46, 2953L);
		if (!AncientTerrainDamage.shouldSpawnImpactBasin(centerX, centerZ)) {
			return null;
		}

		// Radius 72–117. The ejecta reach is ceil(radius × 1.92), so 72 gives ceil(138.24) = 139.
		// Zero rotation and unit stretch make basins circular.
		int radius = 72 + Mth.floor(hash(cellX, cellZ, 3001L) * 46.0D);
		int maxRange = Mth.ceil(radius * 1.92D);
		return new CraterSpec(centerX, centerZ, radius, maxRange, 0.0D, 1.0D, 1.0D);
	}

	private static int cellAnchor(int cellA, int cellB, int spacing, double jitterScale, long salt) {
		// The hash is shifted to about [-0.5, 0.5) and scaled. For spacing 128, scale 0.72 and
		// hash 0.75, jitter is 0.25 × 92.16 = 23.04, so the anchor is cellA × 128 + 23.
		double jitter = (hash(cellA, cellB, salt) - 0.5D) * spacing * jitterScale;
		return cellA * spacing + Mth.floor(jitter);
	}

	private static double hash(int x, int z, long salt) {
		return AncientTerrainDamage.hash01(x, z, salt);
	}

	@FunctionalInterface
	private interface SpecFactory {
		@Nullable
		CraterSpec create(int cellX, int cellZ);
	}

	@FunctionalInterface
	private interface SpecFilter {
		boolean test(CraterSpec spec);
	}

	/**
	 * Rotation is in radians. The stretch values divide the rotated axes, so the influence area is
	 * an ellipse of ejectaRadius in that scaled frame.
	 */
	public record CraterSpec(
			int centerX,
			int centerZ,
			int radius,
			double ejectaRadius,
			double rotation,
			double stretchX,
			double stretchZ
	) {
		/**
		 * Rotates the offset from the centre, divides each axis by its stretch and returns the
		 * squared length. With rotation 0, stretchX 0.5 and an offset of (10, 0), this gives
		 * (10/0.5)² = 400.
		 */
		public double normalizedDistanceSq(int x, int z) {
			double cos = Math.cos(rotation);
			double sin = Math.sin(rotation);
			int dx = x - centerX;
			int dz = z - centerZ;
			double rx = (dx * cos) - (dz * sin);
			double rz = (dx * sin) + (dz * cos);
			return (rx * rx) / (stretchX * stretchX) + (rz * rz) / (stretchZ * stretchZ);
		}

		public boolean containsInfluence(int x, int z) {
			// Compared as squares, so an ejecta radius of 20 accepts normalized values up to 400.
			return normalizedDistanceSq(x, z) <= ejectaRadius * ejectaRadius;
		}

		/**
		 * Tests the box edges against the rotated, stretched ejecta ellipse. A centre inside the
		 * box always counts.
		 */
		public boolean intersectsArea(int minX, int minZ, int maxX, int maxZ) {
			// Needed because an ellipse lying wholly inside the box touches none of its edges.
			if (centerX >= minX && centerX <= maxX && centerZ >= minZ && centerZ <= maxZ) {
				return true;
			}
			// Moves the box edges into coordinates relative to the crater centre, matching the
			// frame segmentDistanceSq expects.
			double x0 = minX - centerX;
			double x1 = maxX - centerX;
			double z0 = minZ - centerZ;
			double z1 = maxZ - centerZ;
			// Takes the nearest of the four box edges: bottom, right, top and left.
			double nearest = Math.min(
					Math.min(segmentDistanceSq(x0, z0, x1, z0), segmentDistanceSq(x1, z0, x1, z1)),
					Math.min(segmentDistanceSq(x1, z1, x0, z1), segmentDistanceSq(x0, z1, x0, z0)));
			return nearest <= ejectaRadius * ejectaRadius;
		}

		/**
		 * Maps both endpoints into the rotated, stretched frame used by normalizedDistanceSq. It
		 * then projects the origin onto the segment with t clamped to [0, 1] and returns the
		 * squared distance to that point. A zero-length segment falls back to endpoint a.
		 */
		private double segmentDistanceSq(double ax, double az, double bx, double bz) {
			double cos = Math.cos(rotation);
			double sin = Math.sin(rotation);
			double ux = ((ax * cos) - (az * sin)) / stretchX;
			double uz = ((ax * sin) + (az * cos)) / stretchZ;
			double vx = ((bx * cos) - (bz * sin)) / stretchX - ux;
			double vz = ((bx * sin) + (bz * cos)) / stretchZ - uz;
			double lengthSq = (vx * vx) + (vz * vz);
			double t = lengthSq > 0.0D ? Mth.clamp(-((ux * vx) + (uz * vz)) / lengthSq, 0.0D, 1.0D) : 0.0D;
			double px = ux + (vx * t);
			double pz = uz + (vz * t);
			return (px * px) + (pz * pz);
		}
	}
}
