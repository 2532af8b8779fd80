/*
 * Builds large astral bodies and the rings around them during world generation, one chunk at a
 * time. place rounds the origin to its chunk and asks AstralAsteroidUtil for candidate clusters.
 * For each cluster it fills only this chunk's 16x16 columns: first the body blocks, then star-core
 * lights, then ring blocks. Shape and block choices come from each body or ring seed combined with
 * world coordinates through hash helpers, and the class keeps no state between calls, so each
 * chunk computes its own share of a body that spans several chunks. Chunks that take too long are
 * logged.
 */
package net.solvolin.yetrealm.worldgen.feature;

import com.mojang.serialization.Codec;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AstralAsteroidUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class LargeAstralAsteroidFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * 75,000,000 ns is 75 ms; place logs a warning when one chunk's generation takes at least this
     * long.
     */
    private static final long SLOW_GENERATION_WARN_NS = 75_000_000L;
    // Light positions around a star's center, used in order up to the rolled light count.
    private static final int[][] STAR_CORE_LIGHT_OFFSETS = {
            {0, 0, 0},
            {1, 0, 0},
            {0, 0, 1},
            {0, 1, 0},
            {-1, 0, 0},
            {0, 0, -1},
            {0, -1, 0},
            {1, 1, 0},
            {0, 1, 1},
            {1, 0, 1},
            {-1, 1, 0},
            {0, 1, -1},
            {-1, 0, 1},
            {1, -1, 0},
            {0, -1, 1},
            {1, 0, -1}
    };

    public LargeAstralAsteroidFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns true when at least one cluster changed a block. The timing covers both the candidate
     * lookup and all placement for the chunk.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long start = System.nanoTime();
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Clearing the low four bits rounds down to the chunk's minimum corner, negatives
        // included: -5 & ~15 is -16, the chunk spanning -16 to -1.
        int baseX = origin.getX() & ~15;
        int baseZ = origin.getZ() & ~15;
        boolean changed = false;

        // mayPlaceInChunk passes the same height limits and the same 8, so both methods agree on
        // which chunks have candidates.
        for (AstralAsteroidUtil.ClusterSpec cluster : AstralAsteroidUtil.candidateClustersForChunk(baseX, baseZ,
                level.getMinBuildHeight(), level.getMaxBuildHeight(), 8)) {
            // The non-short-circuit |= still calls placeCluster for every cluster after an earlier
            // one has changed blocks.
            changed |= placeCluster(level, baseX, baseZ, cluster);
        }

        long elapsed = System.nanoTime() - start;
        if (elapsed >= SLOW_GENERATION_WARN_NS) {
            // Reports chunk coordinates (block corner shifted right by 4) and the elapsed time in
            // fractional milliseconds.
            Yetrealm.LOGGER.warn("星界大天体生成耗时过高: chunk=({}, {}), changed={}, timeMs={}",
                    baseX >> 4, baseZ >> 4, changed, elapsed / 1_000_000.0D);
        }
        return changed;
    }

    /**
     * A precheck that places no blocks. It is true when the chunk has at least one candidate
     * cluster, and it masks the coordinates itself, so any block position inside the chunk can be
     * passed.
     */
    public static boolean mayPlaceInChunk(WorldGenLevel level, int baseX, int baseZ) {
        baseX &= ~15;
        baseZ &= ~15;
        return !AstralAsteroidUtil.candidateClustersForChunk(baseX, baseZ,
                level.getMinBuildHeight(), level.getMaxBuildHeight(), 8).isEmpty();
    }

    /**
     * Bodies are tested with chunkTouches at 3 and the ring at 8, so a part whose footprint misses
     * this chunk is never scanned.
     */
    private static boolean placeCluster(WorldGenLevel level, int baseX, int baseZ, AstralAsteroidUtil.ClusterSpec cluster) {
        int changed = 0;
        for (AstralAsteroidUtil.AsteroidSpec body : cluster.bodies()) {
            if (!AstralAsteroidUtil.chunkTouches(baseX, baseZ, body, 3)) {
                continue;
            }
            changed += placeBodyChunk(level, baseX, baseZ, body);
            // Lights go in after the body fill because placeBodyChunk overwrites every solid
            // position unconditionally and would otherwise bury lights placed before it.
            changed += placeStarCoreLightChunk(level, baseX, baseZ, cluster, body);
        }
        // The ring comes last, and placeRingChunk also skips any position inside a cluster body,
        // so ring blocks never replace body material.
        if (AstralAsteroidUtil.chunkTouches(baseX, baseZ, cluster.ring(), 8)) {
            changed += placeRingChunk(level, baseX, baseZ, cluster);
        }
        return changed > 0;
    }

    /**
     * Acts only on STAR-palette bodies in STAR_SYSTEM clusters. Up to lightCount offsets from the
     * table are mirrored and rotated by seed bits, then placed when they land in this chunk.
     */
    private static int placeStarCoreLightChunk(WorldGenLevel level, int baseX, int baseZ,
                                               AstralAsteroidUtil.ClusterSpec cluster,
                                               AstralAsteroidUtil.AsteroidSpec spec) {
        if (cluster.kind() != AstralAsteroidUtil.ClusterKind.STAR_SYSTEM
                || spec.palette() != AstralAsteroidUtil.BodyPalette.STAR) {
            return 0;
        }

        // seedHash01 returns a value in [0, 1], so the count runs from 3 to 11. For example, a
        // hash of 0.5 gives 3 + 4 = 7 lights, using the first seven offsets in table order.
        int lightCount = 3 + Mth.floor(seedHash01(spec.seed(), 211) * 8.0D);
        // The unsigned shift makes the value non-negative, so floorMod keeps seed bits 3 and 4 and
        // picks a rotation of 0 to 3.
        int rotation = (int) Math.floorMod(spec.seed() >>> 3, 4L);
        // Seed bits 5 and 6 independently decide whether the x and z offsets flip before the
        // rotation is applied.
        boolean mirrorX = ((spec.seed() >>> 5) & 1L) != 0L;
        boolean mirrorZ = ((spec.seed() >>> 6) & 1L) != 0L;
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // The table-length bound guards the array index even if the count rule changes.
        for (int index = 0; index < lightCount && index < STAR_CORE_LIGHT_OFFSETS.length; index++) {
            int[] rawOffset = STAR_CORE_LIGHT_OFFSETS[index];
            int dx = mirrorX ? -rawOffset[0] : rawOffset[0];
            int dy = rawOffset[1];
            int dz = mirrorZ ? -rawOffset[2] : rawOffset[2];

            // Quarter-turn rotation around the vertical axis.
            int rotatedX;
            int rotatedZ;
            switch (rotation) {
                // For example, offset (1, 0, 0) becomes x 0, z 1. dy is never rotated, so vertical
                // neighbours stay directly above or below the center.
                case 1 -> {
                    rotatedX = -dz;
                    rotatedZ = dx;
                }
                case 2 -> {
                    rotatedX = -dx;
                    rotatedZ = -dz;
                }
                case 3 -> {
                    rotatedX = dz;
                    rotatedZ = -dx;
                }
                default -> {
                    rotatedX = dx;
                    rotatedZ = dz;
                }
            }

            int x = spec.centerX() + rotatedX;
            int y = spec.centerY() + dy;
            int z = spec.centerZ() + rotatedZ;
            // Only this chunk's columns are written; neighbouring chunks place their own lights. y
            // must also lie more than one block inside the build limits.
            if (x < baseX || x > baseX + 15 || z < baseZ || z > baseZ + 15
                    || y <= level.getMinBuildHeight() + 1 || y >= level.getMaxBuildHeight() - 1) {
                continue;
            }

            pos.set(x, y, z);
            // Each light index gets its own hash, so one star can mix glowstone and sea lanterns.
            // A hash above 0.38 picks glowstone.
            BlockState coreLight = seedHash01(spec.seed() + index * 17L, 244) > 0.38D
                    ? Blocks.GLOWSTONE.defaultBlockState()
                    : Blocks.SEA_LANTERN.defaultBlockState();
            BlockState existing = level.getBlockState(pos);
            // Plasma left by the body fill survives. A block that already matches is not rewritten
            // or counted as a change.
            if (!existing.is(ModBlocks.PLASMA.get()) && !existing.is(coreLight.getBlock())) {
                level.setBlock(pos, coreLight, Block.UPDATE_CLIENTS);
                changed++;
            }
        }

        return changed;
    }

    /**
     * Scans the chunk's columns over a y band padded by 3 beyond radiusY and clamped to the build
     * height. It writes a palette block wherever the sampled density is at most 1 and the point is
     * not in a hollow interior.
     */
    private static int placeBodyChunk(WorldGenLevel level, int baseX, int baseZ, AstralAsteroidUtil.AsteroidSpec spec) {
        if (spec == null) {
            return 0;
        }
        int yMin = Math.max(level.getMinBuildHeight(), spec.centerY() - spec.radiusY() - 3);
        int yMax = Math.min(level.getMaxBuildHeight() - 1, spec.centerY() + spec.radiusY() + 3);
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // These values depend only on the spec and are computed once per chunk. The
        // single-position sampleBody derives them the same way, and the two must stay in step so
        // that containsBody matches the placed blocks.
        double roughnessAmplitude = roughnessAmplitude(spec);
        double detailAmplitude = detailAmplitude(spec);
        int roughnessOffsetX = seedOffset(spec.seed(), 19);
        int roughnessOffsetZ = seedOffset(spec.seed(), 31);

        for (int x = baseX; x <= baseX + 15; x++) {
            // Math.max(1, radius) avoids dividing by zero for a radius of 0. nx is 1 on the
            // ellipsoid's x extent.
            double nx = (double) (x - spec.centerX()) / Math.max(1, spec.radiusX());
            double horizontalX = nx * nx;
            // Columns are kept up to a squared normalized distance of 1.55, leaving room for noise
            // to pull density below the plain ellipsoid value. nx 1.2 gives 1.44 and is scanned;
            // nx 1.3 gives 1.69 and is skipped.
            if (horizontalX > 1.55D) {
                continue;
            }
            for (int z = baseZ; z <= baseZ + 15; z++) {
                double nz = (double) (z - spec.centerZ()) / Math.max(1, spec.radiusZ());
                double horizontal = horizontalX + nz * nz;
                if (horizontal > 1.55D) {
                    continue;
                }
                // Roughness depends only on x and z, so it is computed once per column and reused
                // for every y.
                double roughness = AncientTerrainDamage.roughness(x + roughnessOffsetX, z - roughnessOffsetZ) * roughnessAmplitude;
                for (int y = yMin; y <= yMax; y++) {
                    double ny = (double) (y - spec.centerY()) / Math.max(1, spec.radiusY());
                    BodySample sample = sampleBody(spec, x, y, z, nx, ny, nz, roughness, detailAmplitude);
                    // The same test as BodySample.solid(): a block is skipped when density exceeds
                    // 1 or the point lies in the hollow core.
                    if (sample.density() > 1.0D || sample.hollowInterior()) {
                        continue;
                    }
                    pos.set(x, y, z);
                    // The density is passed on so selectBodyState can separate the surface shell
                    // (above 0.74) from the interior.
                    level.setBlock(pos, selectBodyState(spec, x, y, z, sample.density()), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * Fills a tilted, optionally stretched annulus around the ring center. Each candidate is
     * thinned by the envelope, the broken-sector gate and a per-block hash against the ring
     * density.
     */
    private static int placeRingChunk(WorldGenLevel level, int baseX, int baseZ, AstralAsteroidUtil.ClusterSpec cluster) {
        AstralAsteroidUtil.RingSpec ring = cluster.ring();
        if (ring == null) {
            return 0;
        }
        int changed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The band reaches 6 blocks beyond the half thickness on each side of centerY, clamped to
        // the build limits; the plane test below narrows it.
        int minY = Math.max(level.getMinBuildHeight(), ring.centerY() - 6 - ring.halfThickness());
        int maxY = Math.min(level.getMaxBuildHeight() - 1, ring.centerY() + 6 + ring.halfThickness());
        // Integer half of the ring width, at least 1. With inner radius 20 and outer radius 30 it
        // is 5.
        int halfWidth = Math.max(1, (ring.outerRadius() - ring.innerRadius()) / 2);
        // ring.rotation() is used in radians, as Math.cos and Math.sin require.
        double cos = Math.cos(ring.rotation());
        double sin = Math.sin(ring.rotation());
        // The axis scales divide the local offsets; the 0.68 floor limits how far a small scale
        // can shrink the radial distance along that axis.
        double axisX = Math.max(0.68D, ring.axisScaleX());
        double axisZ = Math.max(0.68D, ring.axisScaleZ());

        for (int x = baseX; x <= baseX + 15; x++) {
            int dx = x - ring.centerX();
            for (int z = baseZ; z <= baseZ + 15; z++) {
                int dz = z - ring.centerZ();
                // Rotates the world offset into the ring's own frame before the elliptical radius
                // is measured.
                double localX = dx * cos - dz * sin;
                double localZ = dx * sin + dz * cos;
                // Elliptical radius: with axisX 2, a point at localX 40 and localZ 0 gives radial
                // 20, so the ring reaches twice as far along that local axis.
                double radial = Math.sqrt((localX * localX) / (axisX * axisX) + (localZ * localZ) / (axisZ * axisZ));
                if (radial < ring.innerRadius() || radial > ring.outerRadius()) {
                    continue;
                }
                // Distance from midRadius as a fraction of halfWidth. With mid 25 and half width
                // 5, radial 28 gives 0.6, and anything beyond 1 is dropped.
                double normalizedEdge = Math.abs(radial - ring.midRadius()) / halfWidth;
                if (normalizedEdge > 1.0D) {
                    continue;
                }
                // The ring plane rises tiltX per block along x and tiltZ per block along z from
                // the center.
                double targetY = ring.centerY() + ring.tiltX() * dx + ring.tiltZ() * dz;
                for (int y = minY; y <= maxY; y++) {
                    double planeDistance = Math.abs(y - targetY);
                    // Keeps only blocks within halfThickness plus 0.75 of the tilted plane.
                    if (planeDistance > ring.halfThickness() + 0.75D) {
                        continue;
                    }
                    // Uses the same density sampling as the body fill, so the ring stops exactly
                    // where body material was placed.
                    if (containsBody(cluster, x, y, z)) {
                        continue;
                    }
                    // Fades toward the ring edge and away from the plane. Edge 0.5 on the plane
                    // gives 1 - 0.34 = 0.66; edge 1 at the full plane distance gives -0.2 and is
                    // skipped.
                    double envelope = 1.0D - normalizedEdge * 0.68D - (planeDistance / (ring.halfThickness() + 0.75D)) * 0.52D;
                    if (envelope <= 0.0D) {
                        continue;
                    }
                    if (ring.broken()) {
                        // Split the ring into 48 angular sectors and drop some of them to leave gaps.
                        int sector = Mth.floor(((Math.atan2(localZ, localX) + Math.PI) * 24.0D) / Math.PI);
                        // The gate depends only on the sector, midRadius and seed, so a dropped
                        // sector is empty at every height and radius, leaving a clean gap.
                        double gate = AncientTerrainDamage.hash01(sector, ring.midRadius(), ring.seed() + 47L);
                        if (gate > 0.72D) {
                            continue;
                        }
                    }
                    double presence = envelope * ring.density();
                    // A block is kept when its hash is at most presence. For example, envelope
                    // 0.66 and density 0.5 give a presence of 0.33.
                    if (AncientTerrainDamage.hash01(x + y, z - y, ring.seed()) > presence) {
                        continue;
                    }
                    pos.set(x, y, z);
                    level.setBlock(pos, selectRingState(ring, x, y, z), Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        return changed;
    }

    /**
     * A bounding-box test padded by 3, the same padding as placeBodyChunk's y band, rejects far
     * bodies before the costlier density sample runs.
     */
    private static boolean containsBody(AstralAsteroidUtil.ClusterSpec cluster, int x, int y, int z) {
        for (AstralAsteroidUtil.AsteroidSpec body : cluster.bodies()) {
            if (Math.abs(x - body.centerX()) > body.radiusX() + 3
                    || Math.abs(y - body.centerY()) > body.radiusY() + 3
                    || Math.abs(z - body.centerZ()) > body.radiusZ() + 3) {
                continue;
            }
            if (isInside(body, x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null spec counts as outside, so it never blocks ring placement.
     */
    private static boolean isInside(AstralAsteroidUtil.AsteroidSpec spec, int x, int y, int z) {
        if (spec == null) {
            return false;
        }
        return sampleBody(spec, x, y, z).solid();
    }

    /**
     * Recomputes per position the values that placeBodyChunk computes once per chunk or column, so
     * for the same spec and position it gives the same density as the body fill.
     */
    private static BodySample sampleBody(AstralAsteroidUtil.AsteroidSpec spec, int x, int y, int z) {
        double nx = (double) (x - spec.centerX()) / Math.max(1, spec.radiusX());
        double ny = (double) (y - spec.centerY()) / Math.max(1, spec.radiusY());
        double nz = (double) (z - spec.centerZ()) / Math.max(1, spec.radiusZ());
        double roughness = AncientTerrainDamage.roughness(x + seedOffset(spec.seed(), 19), z - seedOffset(spec.seed(), 31)) * roughnessAmplitude(spec);
        return sampleBody(spec, x, y, z, nx, ny, nz, roughness, detailAmplitude(spec));
    }

    // Density is the normalized ellipsoid distance plus noise; a block is solid while it stays at or below 1.0.
    private static BodySample sampleBody(AstralAsteroidUtil.AsteroidSpec spec, int x, int y, int z, double nx, double ny, double nz,
                                         double roughness, double detailAmplitude) {
        // The squared normalized ellipsoid distance: 0 at the center and 1 on the unperturbed
        // surface.
        double base = nx * nx + ny * ny + nz * nz;
        // Subtracting 0.5 centers the hash around zero, so detail can add or remove material by up
        // to half of detailAmplitude.
        double detail = (AncientTerrainDamage.hash01(x + y, z - y, spec.seed() + 11L) - 0.5D) * detailAmplitude;
        // Small sine stripes: vertical for STAR, along x + z for ORE, vertical for other
        // planetoids, and none for other shapes.
        double banding = switch (spec.palette()) {
            case STAR -> Math.sin((y - spec.centerY()) * 0.18D + (spec.seed() & 255L) * 0.02D) * 0.01D;
            case ORE -> Math.sin((x + z) * 0.12D + (spec.seed() & 63L) * 0.05D) * 0.014D;
            default -> spec.shape() == AstralAsteroidUtil.BodyShape.PLANETOID
                    ? Math.sin((y - spec.centerY()) * 0.14D + (spec.seed() & 127L) * 0.03D) * 0.01D
                    : 0.0D;
        };
        double silhouette = shapeBias(spec, nx, ny, nz);
        double craters = impactBias(spec, nx, ny, nz);
        // For example, base 0.9, roughness 0.05, detail 0.02 and no other terms give 0.93: solid,
        // and surface because it exceeds 0.74.
        double density = base + roughness - detail + banding + silhouette + craters;
        boolean hollowInterior = false;
        if (spec.hollow()) {
            // An inner ellipsoid whose semi-axes are about 0.58, 0.55 and 0.58 of the body radii.
            // It is hollow only where density is also below 0.84, so noise that raises density
            // keeps some inner material.
            double inner = (nx * nx) / 0.34D + (ny * ny) / 0.30D + (nz * nz) / 0.34D;
            hollowInterior = inner < 1.0D && density < 0.84D;
        }
        return new BodySample(density, hollowInterior);
    }

    /**
     * Positive values raise density and carve material away; negative values add it. STAR bodies
     * ignore their shape and stay round.
     */
    private static double shapeBias(AstralAsteroidUtil.AsteroidSpec spec, double nx, double ny, double nz) {
        if (spec.palette() == AstralAsteroidUtil.BodyPalette.STAR) {
            return 0.0D;
        }
        return switch (spec.shape()) {
            case PLANETOID -> 0.0D;
            // Adds up to 0.02 of material at the equator, tapering to none at the poles.
            case BULBOUS -> -0.02D * (1.0D - Math.min(1.0D, Math.abs(ny)));
            case SPINDLE -> Math.abs(ny) * 0.04D;
            case SHARD -> Math.abs(ny) * 0.06D + Math.max(Math.abs(nx), Math.abs(nz)) * 0.03D;
            case RUBBLE -> Math.abs(nx * nz) * 0.025D;
            case OBLATE -> Math.abs(ny) * 0.035D - (1.0D - Math.min(1.0D, Math.abs(ny))) * 0.012D;
            case CRESCENT -> {
                // bite is positive only inside an ellipsoid centered at nx 0.34. At its center it
                // adds 0.58 × 1.52 ≈ 0.88, thinning that side; the last term adds a little
                // material beyond nx -0.18.
                double bite = Math.max(0.0D, 0.58D - ((nx - 0.34D) * (nx - 0.34D) * 1.35D + ny * ny * 1.20D + nz * nz * 0.58D));
                yield bite * 1.52D - Math.max(0.0D, -nx - 0.18D) * 0.03D;
            }
            case TWIN_LOBE -> {
                // The waist adds up to 0.22 at nx 0, fading to 0 at |nx| 0.25, and pinches the
                // middle. Beyond |nx| 0.32 the lobes get slightly negative bias, which adds
                // material.
                double waist = Math.max(0.0D, 1.0D - Math.abs(nx) * 4.0D) * 0.22D;
                double lobes = Math.max(0.0D, Math.abs(nx) - 0.32D) * -0.045D;
                yield waist + lobes;
            }
        };
    }

    /**
     * Applies only to fractured non-star bodies. Two seed-derived direction vectors are projected
     * onto the normalized position, and density rises beyond 0.38 and 0.48 along them, cutting two
     * flat scars. A projection of 0.88 on the first gives 0.09.
     */
    private static double impactBias(AstralAsteroidUtil.AsteroidSpec spec, double nx, double ny, double nz) {
        if (!spec.fractured() || spec.palette() == AstralAsteroidUtil.BodyPalette.STAR) {
            return 0.0D;
        }
        double notchAX = normalizedAxis(spec.seed(), 7);
        double notchAY = normalizedAxis(spec.seed(), 19);
        double notchAZ = normalizedAxis(spec.seed(), 37);
        double notchBX = normalizedAxis(spec.seed(), 53);
        double notchBY = normalizedAxis(spec.seed(), 71);
        double notchBZ = normalizedAxis(spec.seed(), 89);
        double dotA = nx * notchAX + ny * notchAY + nz * notchAZ;
        double dotB = nx * notchBX + ny * notchBY + nz * notchBZ;
        double carveA = dotA > 0.38D ? (dotA - 0.38D) * 0.18D : 0.0D;
        double carveB = dotB > 0.48D ? (dotB - 0.48D) * 0.12D : 0.0D;
        return carveA + carveB;
    }

    /**
     * Surface means density above 0.74, the outer shell near the boundary. salt and oreRoll are
     * separate hashes of the same position, so the material band and the rare ore roll vary
     * independently.
     */
    private static BlockState selectBodyState(AstralAsteroidUtil.AsteroidSpec spec, int x, int y, int z, double density) {
        boolean surface = density > 0.74D;
        double salt = AncientTerrainDamage.hash01(x + y, z - y, spec.seed() + 97L);
        double oreRoll = AncientTerrainDamage.hash01(x - y, z + y, spec.seed() + 151L);
        // Interior ore override for palettes other than ORE and STAR. For METALLIC, rolls above
        // 0.992 give ancient metal ore and rolls from 0.982 to 0.992 give meteorite ore; VOLCANIC
        // gets only meteorite ore.
        if (!surface && spec.palette() != AstralAsteroidUtil.BodyPalette.ORE
                && spec.palette() != AstralAsteroidUtil.BodyPalette.STAR) {
            if (spec.palette() == AstralAsteroidUtil.BodyPalette.METALLIC && oreRoll > 0.992D) {
                return ModBlocks.ANCIENT_METAL_ORE.get().defaultBlockState();
            }
            if ((spec.palette() == AstralAsteroidUtil.BodyPalette.METALLIC || spec.palette() == AstralAsteroidUtil.BodyPalette.VOLCANIC)
                    && oreRoll > 0.982D) {
                return ModBlocks.METEORITE_ORE.get().defaultBlockState();
            }
        }
        // Each branch tests salt against descending thresholds, and the first match wins; ROCKY
        // surface with salt 0.6 gives andesite. This switch expression has no default, so a new
        // palette constant fails to compile until it gets a branch.
        return switch (spec.palette()) {
            case STAR -> selectStarState(surface, salt, density);
            case ORE -> surface ? selectOreSurfaceState(salt, oreRoll) : selectOreCoreState(salt, oreRoll);
            case ROCKY -> surface
                    ? (salt > 0.82D ? Blocks.CALCITE.defaultBlockState()
                    : salt > 0.56D ? Blocks.ANDESITE.defaultBlockState()
                    : salt > 0.28D ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState())
                    : (salt > 0.80D ? Blocks.DEEPSLATE.defaultBlockState()
                    : salt > 0.48D ? Blocks.SMOOTH_BASALT.defaultBlockState()
                    : salt > 0.22D ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState());
            case FROZEN -> surface
                    ? (salt > 0.78D ? Blocks.SNOW_BLOCK.defaultBlockState()
                    : salt > 0.46D ? Blocks.PACKED_ICE.defaultBlockState()
                    : salt > 0.22D ? Blocks.CALCITE.defaultBlockState() : Blocks.BLUE_ICE.defaultBlockState())
                    : (salt > 0.68D ? Blocks.BLUE_ICE.defaultBlockState()
                    : salt > 0.36D ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.STONE.defaultBlockState());
            case METALLIC -> surface
                    ? (salt > 0.74D ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState()
                    : salt > 0.42D ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState())
                    : (salt > 0.62D ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState()
                    : salt > 0.30D ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState());
            case VOLCANIC -> surface
                    ? (salt > 0.76D ? Blocks.BLACKSTONE.defaultBlockState()
                    : salt > 0.46D ? Blocks.BASALT.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState())
                    : (salt > 0.72D ? Blocks.SMOOTH_BASALT.defaultBlockState()
                    : salt > 0.38D ? Blocks.OBSIDIAN.defaultBlockState() : ModBlocks.ANCIENT_ROCK.get().defaultBlockState());
            case DUSTY -> surface
                    ? (salt > 0.76D ? Blocks.CALCITE.defaultBlockState()
                    : salt > 0.48D ? Blocks.TUFF.defaultBlockState()
                    : salt > 0.26D ? Blocks.DRIPSTONE_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState())
                    : (salt > 0.72D ? Blocks.DRIPSTONE_BLOCK.defaultBlockState()
                    : salt > 0.38D ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState());
            case CRYSTALLINE -> surface
                    ? (salt > 0.74D ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                    : salt > 0.44D ? Blocks.CALCITE.defaultBlockState()
                    : salt > 0.22D ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState())
                    : (salt > 0.68D ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                    : salt > 0.34D ? Blocks.CALCITE.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState());
            case RUSTED -> surface
                    ? (salt > 0.82D ? Blocks.OXIDIZED_COPPER.defaultBlockState()
                    : salt > 0.62D ? Blocks.WEATHERED_COPPER.defaultBlockState()
                    : salt > 0.42D ? Blocks.RAW_IRON_BLOCK.defaultBlockState()
                    : salt > 0.22D ? Blocks.RED_SANDSTONE.defaultBlockState() : Blocks.BROWN_TERRACOTTA.defaultBlockState())
                    : (salt > 0.78D ? Blocks.WEATHERED_COPPER.defaultBlockState()
                    : salt > 0.54D ? Blocks.TUFF.defaultBlockState()
                    : salt > 0.28D ? Blocks.DRIPSTONE_BLOCK.defaultBlockState() : Blocks.DEEPSLATE.defaultBlockState());
            case VERDANT -> surface
                    ? (salt > 0.80D ? Blocks.MOSS_BLOCK.defaultBlockState()
                    : salt > 0.58D ? Blocks.ROOTED_DIRT.defaultBlockState()
                    : salt > 0.34D ? Blocks.MUD.defaultBlockState()
                    : salt > 0.18D ? Blocks.CLAY.defaultBlockState() : Blocks.PACKED_MUD.defaultBlockState())
                    : (salt > 0.70D ? Blocks.PACKED_MUD.defaultBlockState()
                    : salt > 0.42D ? Blocks.CLAY.defaultBlockState()
                    : salt > 0.20D ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState());
            case OCEANIC -> surface
                    ? (salt > 0.84D ? Blocks.SEA_LANTERN.defaultBlockState()
                    : salt > 0.64D ? Blocks.DARK_PRISMARINE.defaultBlockState()
                    : salt > 0.42D ? Blocks.PRISMARINE_BRICKS.defaultBlockState()
                    : salt > 0.22D ? Blocks.PRISMARINE.defaultBlockState() : Blocks.BLUE_ICE.defaultBlockState())
                    : (salt > 0.74D ? Blocks.PRISMARINE.defaultBlockState()
                    : salt > 0.48D ? Blocks.CLAY.defaultBlockState()
                    : salt > 0.24D ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.TUFF.defaultBlockState());
            case GILDED -> surface
                    ? (salt > 0.88D ? Blocks.OCHRE_FROGLIGHT.defaultBlockState()
                    : salt > 0.66D ? Blocks.YELLOW_TERRACOTTA.defaultBlockState()
                    : salt > 0.44D ? Blocks.SMOOTH_SANDSTONE.defaultBlockState()
                    : salt > 0.22D ? Blocks.CUT_SANDSTONE.defaultBlockState() : Blocks.CALCITE.defaultBlockState())
                    : (salt > 0.76D ? Blocks.BLACKSTONE.defaultBlockState()
                    : salt > 0.50D ? Blocks.SMOOTH_BASALT.defaultBlockState()
                    : salt > 0.26D ? Blocks.TERRACOTTA.defaultBlockState() : Blocks.TUFF.defaultBlockState());
            case CHORUS -> surface
                    ? (salt > 0.82D ? Blocks.PURPUR_BLOCK.defaultBlockState()
                    : salt > 0.60D ? Blocks.END_STONE_BRICKS.defaultBlockState()
                    : salt > 0.38D ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                    : salt > 0.18D ? Blocks.PURPUR_PILLAR.defaultBlockState() : Blocks.END_STONE.defaultBlockState())
                    : (salt > 0.72D ? Blocks.END_STONE.defaultBlockState()
                    : salt > 0.48D ? Blocks.OBSIDIAN.defaultBlockState()
                    : salt > 0.24D ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState());
        };
    }

    /**
     * salt picks the common material, while rare is used only by METALLIC to place meteorite ore
     * above 0.986. Like the body switch, it must cover every ring palette.
     */
    private static BlockState selectRingState(AstralAsteroidUtil.RingSpec ring, int x, int y, int z) {
        double salt = AncientTerrainDamage.hash01(x + y, z - y, ring.seed() + 23L);
        double rare = AncientTerrainDamage.hash01(x - y, z + y, ring.seed() + 61L);
        return switch (ring.palette()) {
            case ROCKY -> salt > 0.78D ? Blocks.CALCITE.defaultBlockState()
                    : salt > 0.50D ? Blocks.TUFF.defaultBlockState()
                    : salt > 0.24D ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
            case ICY -> salt > 0.76D ? Blocks.PACKED_ICE.defaultBlockState()
                    : salt > 0.46D ? Blocks.BLUE_ICE.defaultBlockState()
                    : salt > 0.20D ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.CALCITE.defaultBlockState();
            case METALLIC -> rare > 0.986D ? ModBlocks.METEORITE_ORE.get().defaultBlockState()
                    : salt > 0.74D ? ModBlocks.ANCIENT_ROCK.get().defaultBlockState()
                    : salt > 0.46D ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.SMOOTH_BASALT.defaultBlockState();
            case CRYSTAL -> salt > 0.72D ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                    : salt > 0.42D ? Blocks.CALCITE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
        };
    }

    // Maps the seed to a pseudo-random axis component in [-1, 1].
    private static double normalizedAxis(long seed, int salt) {
        long mixed = seed + salt * 37L;
        // floorMod gives 0 to 1999, and dividing by 999.5 maps that to 0 to 2. For example, 500
        // gives about -0.5.
        double value = Math.floorMod(mixed, 2000L) / 999.5D - 1.0D;
        return Mth.clamp(value, -1.0D, 1.0D);
    }

    private static int seedOffset(long seed, int salt) {
        // Returns -26 to 26. Shifting the roughness sample position per seed keeps bodies from
        // sharing one noise pattern at the same world coordinates.
        return (int) Math.floorMod(seed + salt * 17L, 53L) - 26;
    }

    /**
     * STAR bodies are smoothest; ORE, RUSTED and VERDANT are moderate; other palettes use 0.038
     * for planetoids and 0.085 for other shapes.
     */
    private static double roughnessAmplitude(AstralAsteroidUtil.AsteroidSpec spec) {
        return switch (spec.palette()) {
            case STAR -> 0.015D;
            case ORE, RUSTED, VERDANT -> 0.032D;
            default -> spec.shape() == AstralAsteroidUtil.BodyShape.PLANETOID ? 0.038D : 0.085D;
        };
    }

    /**
     * Fractured bodies get double the detail noise of intact ones with the same shape; STAR bodies
     * always use 0.018.
     */
    private static double detailAmplitude(AstralAsteroidUtil.AsteroidSpec spec) {
        if (spec.palette() == AstralAsteroidUtil.BodyPalette.STAR) {
            return 0.018D;
        }
        if (spec.fractured()) {
            return spec.shape() == AstralAsteroidUtil.BodyShape.PLANETOID ? 0.10D : 0.20D;
        }
        return spec.shape() == AstralAsteroidUtil.BodyShape.PLANETOID ? 0.045D : 0.10D;
    }

    /**
     * rare is tested first, so ancient debris can replace any band. salt then runs from 0.94 down
     * to 0.14, one storage block per band: salt 0.5 gives redstone, and below 0.14 gives coal.
     */
    private static BlockState selectOreSurfaceState(double salt, double rare) {
        if (rare > 0.985D) {
            return Blocks.ANCIENT_DEBRIS.defaultBlockState();
        }
        if (salt > 0.94D) {
            return ModBlocks.ANCIENT_METAL_ORE.get().defaultBlockState();
        }
        if (salt > 0.86D) {
            return ModBlocks.METEORITE_ORE.get().defaultBlockState();
        }
        if (salt > 0.76D) {
            return Blocks.DIAMOND_BLOCK.defaultBlockState();
        }
        if (salt > 0.66D) {
            return Blocks.EMERALD_BLOCK.defaultBlockState();
        }
        if (salt > 0.56D) {
            return Blocks.GOLD_BLOCK.defaultBlockState();
        }
        if (salt > 0.46D) {
            return Blocks.REDSTONE_BLOCK.defaultBlockState();
        }
        if (salt > 0.36D) {
            return Blocks.LAPIS_BLOCK.defaultBlockState();
        }
        if (salt > 0.26D) {
            return Blocks.COPPER_BLOCK.defaultBlockState();
        }
        if (salt > 0.14D) {
            return Blocks.IRON_BLOCK.defaultBlockState();
        }
        return Blocks.COAL_BLOCK.defaultBlockState();
    }

    /**
     * Unlike the surface picker, the four rarest results here depend on rare, and only the
     * remaining bands depend on salt. For example, rare 0.9 gives emerald whatever salt is.
     */
    private static BlockState selectOreCoreState(double salt, double rare) {
        if (rare > 0.985D) {
            return Blocks.ANCIENT_DEBRIS.defaultBlockState();
        }
        if (rare > 0.94D) {
            return Blocks.DIAMOND_BLOCK.defaultBlockState();
        }
        if (rare > 0.86D) {
            return Blocks.EMERALD_BLOCK.defaultBlockState();
        }
        if (rare > 0.78D) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (salt > 0.74D) {
            return Blocks.GOLD_BLOCK.defaultBlockState();
        }
        if (salt > 0.58D) {
            return Blocks.RAW_GOLD_BLOCK.defaultBlockState();
        }
        if (salt > 0.44D) {
            return Blocks.IRON_BLOCK.defaultBlockState();
        }
        if (salt > 0.32D) {
            return Blocks.RAW_IRON_BLOCK.defaultBlockState();
        }
        if (salt > 0.22D) {
            return Blocks.COPPER_BLOCK.defaultBlockState();
        }
        if (salt > 0.12D) {
            return Blocks.RAW_COPPER_BLOCK.defaultBlockState();
        }
        return Blocks.LAPIS_BLOCK.defaultBlockState();
    }

    /**
     * Picks star blocks by layer. Deep interior below density 0.36 may become plasma; then density
     * bands run magma, then light blocks, then the surface shell and the mid layer. Density 0.1
     * with salt 0.3 misses both plasma tests and becomes magma.
     */
    private static BlockState selectStarState(boolean surface, double salt, double density) {
        if (!surface && density < 0.36D) {
            if (density < 0.20D && salt > 0.46D) {
                return ModBlocks.PLASMA.get().defaultBlockState();
            }
            if (salt > 0.68D) {
                return ModBlocks.PLASMA.get().defaultBlockState();
            }
        }
        if (density < 0.22D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (density < 0.40D) {
            if (salt > 0.76D) {
                return Blocks.GLOWSTONE.defaultBlockState();
            }
            if (salt > 0.44D) {
                return Blocks.SHROOMLIGHT.defaultBlockState();
            }
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        // Surface shell (density above 0.74): mostly froglight, glowstone and magma, with
        // honeycomb for the lowest salt.
        if (surface) {
            if (salt > 0.84D) {
                return Blocks.OCHRE_FROGLIGHT.defaultBlockState();
            }
            if (salt > 0.62D) {
                return Blocks.GLOWSTONE.defaultBlockState();
            }
            if (salt > 0.38D) {
                return Blocks.MAGMA_BLOCK.defaultBlockState();
            }
            if (salt > 0.20D) {
                return Blocks.SHROOMLIGHT.defaultBlockState();
            }
            return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        }
        // Mid layer between 0.40 and the surface threshold.
        if (salt > 0.82D) {
            return Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState();
        }
        if (salt > 0.62D) {
            return Blocks.OCHRE_FROGLIGHT.defaultBlockState();
        }
        if (salt > 0.34D) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        return Blocks.GLOWSTONE.defaultBlockState();
    }

    // Bit-mixing hash of seed and salt, scaled to [0, 1].
    private static double seedHash01(long seed, int salt) {
        long mixed = seed ^ (salt * 0x9E3779B97F4A7C15L);
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        mixed *= 0xc4ceb9fe1a85ec53L;
        mixed ^= mixed >>> 33;
        // Keeps the low 31 bits and divides by 2^31 - 1, so the result spans 0 to 1 inclusive.
        return (mixed & 0x7fffffffL) / 2147483647.0D;
    }

    /**
     * Result of one density sample. solid() applies the same test placeBodyChunk uses to skip
     * positions, so ring avoidance and body placement agree.
     */
    private record BodySample(double density, boolean hollowInterior) {
        private boolean solid() {
            return density <= 1.0D && !hollowInterior;
        }
    }
}
