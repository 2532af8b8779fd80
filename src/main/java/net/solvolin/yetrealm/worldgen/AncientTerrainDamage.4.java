package net.solvolin.yetrealm.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class AncientTerrainDamage {
    private static final Map<MegaFissureChunkCacheKey, MegaFissureChunkSamples> MEGA_FISSURE_CHUNK_CACHE = new ConcurrentHashMap<>();
    private static final Map<MegaFissureCandidateChunkCacheKey, List<MegaFissureSpec>> MEGA_FISSURE_CANDIDATE_CACHE = new ConcurrentHashMap<>();
    private static final Map<MegaFissureAcceptedCacheKey, Optional<MegaFissureSpec>> MEGA_FISSURE_ACCEPTED_CACHE = new ConcurrentHashMap<>();
    private static final VolcanoField.Config MEGA_FISSURE_VOLCANO_CONFIG = VolcanoField.defaultConfig();
    /**
     * Inactive samples use distance MAX_VALUE so they never win the nearest-sample comparison.
     * Because active is false, core() and shoulder() both return false.
     */
    private static final MegaFissureSample INACTIVE_MEGA_FISSURE_SAMPLE = new MegaFissureSample(false, Double.MAX_VALUE,
            0.0, 0.0, 0.0, 0, 0, 0, false);
    private static final MegaFissureChunkSamples EMPTY_MEGA_FISSURE_CHUNK_SAMPLES = createEmptyMegaFissureChunkSamples();

    public record MegaFissureSpec(
            int cellX,
            int cellZ,
            double startX,
            double startZ,
            double controlX,
            double controlZ,
            double endX,
            double endZ,
            int length,
            int halfWidth,
            int maxHalfWidth,
            int shoulderWidth,
            int depth,
            boolean hasBranch,
            double branchStartX,
            double branchStartZ,
            double branchControlX,
            double branchControlZ,
            double branchEndX,
            double branchEndZ,
            int branchLength,
            int branchHalfWidth,
            int branchMaxHalfWidth,
            int branchDepth
    ) {
    }

    public record MegaFissureSample(
            boolean active,
            double distance,
            double along,
            double closestX,
            double closestZ,
            int halfWidth,
            int outerWidth,
            int depth,
            boolean branch
    ) {
        /**
         * Core means within the half-width. Every core point is also a shoulder point because
         * outerWidth covers the wider band.
         */
        public boolean core() {
            return active && distance <= halfWidth;
        }

        public boolean shoulder() {
            return active && distance <= outerWidth;
        }
    }

    private record MegaFissureChunkCacheKey(long seed, int biomeSourceIdentity, int samplerIdentity, int chunkX, int chunkZ) {
    }

    private record MegaFissureAcceptedCacheKey(long seed, int biomeSourceIdentity, int samplerIdentity, int cellX, int cellZ) {
    }

    private record MegaFissureChunkSamples(MegaFissureSample[] samples) {
        private MegaFissureSample sampleAt(int x, int z) {
            // The index is local z times 16 plus local x, matching the z-outer, x-inner fill loop
            // in computeMegaFissureChunkSamples. Masking with 15 also maps negative coordinates: x
            // = -1, z = 2 gives local (15, 2) and index 47.
            return this.samples[((z & 15) << 4) | (x & 15)];
        }
    }

    public static MegaFissureSpec megaFissureForCell(int cellX, int cellZ) {
        // 只有约 40% 的区块格会生成超级裂隙
        if (hash01(cellX, cellZ, 48011L) > 0.40D) {
            return null;
        }

        double angle = hash01(cellX, cellZ, 48041L) * Math.PI * 2.0D;
        double dirX = Math.cos(angle);
        double dirZ = Math.sin(angle);
        double normalX = -dirZ;
        double normalZ = dirX;
        // A hash of 0.5 gives a length of 720 + 200 = 920.
        int length = 720 + Mth.floor(hash01(cellX, cellZ, 48071L) * 401.0D);
        // The cell coordinates are passed in swapped order for Z, with a different salt, so the
        // two anchor axes do not repeat each other.
        double centerX = macroCellAnchor(cellX, cellZ, 768, 48109L, 0.58D);
        double centerZ = macroCellAnchor(cellZ, cellX, 768, 48137L, 0.58D);
        double halfLength = length * 0.5D;
        // For length 1000, the start shifts up to ±180 sideways, the end ±210, and the control
        // point ±460 sideways and ±220 along the line.
        double startOffset = (hash01(cellX, cellZ, 48179L) - 0.5D) * (length * 0.36D);
        double endOffset = (hash01(cellX, cellZ, 48211L) - 0.5D) * (length * 0.42D);
        double curveOffset = (hash01(cellX, cellZ, 48239L) - 0.5D) * (length * 0.92D);
        double curveBias = (hash01(cellX, cellZ, 48271L) - 0.5D) * (length * 0.44D);

        double startX = centerX - dirX * halfLength + normalX * startOffset;
        double startZ = centerZ - dirZ * halfLength + normalZ * startOffset;
        double endX = centerX + dirX * halfLength + normalX * endOffset;
        double endZ = centerZ + dirZ * halfLength + normalZ * endOffset;
        double controlX = centerX + normalX * curveOffset + dirX * curveBias;
        double controlZ = centerZ + normalZ * curveOffset + dirZ * curveBias;

        // For hashes below 1, halfWidth is 22 to 38, maxHalfWidth is halfWidth + 8 to + 16,
        // shoulder is 4 to 8 and depth is 34 to 58.
        int halfWidth = 22 + Mth.floor(hash01(cellX, cellZ, 48317L) * 17.0D);
        int maxHalfWidth = halfWidth + 8 + Mth.floor(hash01(cellX, cellZ, 48349L) * 9.0D);
        int shoulderWidth = 4 + Mth.floor(hash01(cellX, cellZ, 48383L) * 5.0D);
        int depth = 34 + Mth.floor(hash01(cellX, cellZ, 48419L) * 25.0D);

        // Without a branch, the branch fields copy the main curve and the sizes stay 0. Readers
        // must check hasBranch before using them.
        boolean hasBranch = hash01(cellX, cellZ, 48443L) < 0.28D;
        double branchStartX = startX;
        double branchStartZ = startZ;
        double branchControlX = controlX;
        double branchControlZ = controlZ;
        double branchEndX = endX;
        double branchEndZ = endZ;
        int branchLength = 0;
        int branchHalfWidth = 0;
        int branchMaxHalfWidth = 0;
        int branchDepth = 0;
        if (hasBranch) {
            // The branch starts between t = 0.24 and t = 0.72, so it never leaves from near either
            // end of the main curve.
            double branchT = 0.24D + hash01(cellX, cellZ, 48479L) * 0.48D;
            branchStartX = quadraticPoint(startX, controlX, endX, branchT);
            branchStartZ = quadraticPoint(startZ, controlZ, endZ, branchT);

            double tangentX = quadraticTangent(startX, controlX, endX, branchT);
            double tangentZ = quadraticTangent(startZ, controlZ, endZ, branchT);
            // The clamp avoids dividing by zero when the control point makes the tangent vanish.
            double tangentLength = Math.max(0.0001D, Math.sqrt(tangentX * tangentX + tangentZ * tangentZ));
            tangentX /= tangentLength;
            tangentZ /= tangentLength;
            double branchNormalX = -tangentZ;
            double branchNormalZ = tangentX;

            double side = hash01(cellX, cellZ, 48509L) > 0.5D ? 1.0D : -1.0D;
            // The branch direction is mostly sideways: 0.36 along the tangent and 0.93 across it,
            // about 69 degrees off the main line.
            double branchDirX = tangentX * 0.36D + branchNormalX * side * 0.93D;
            double branchDirZ = tangentZ * 0.36D + branchNormalZ * side * 0.93D;
            double branchDirLength = Math.max(0.0001D, Math.sqrt(branchDirX * branchDirX + branchDirZ * branchDirZ));
            branchDirX /= branchDirLength;
            branchDirZ /= branchDirLength;

            // The branch is 40 to 62 percent of the main length, with a minimum of 168. For length
            // 900 and a hash of 0.5, that is floor(900 * 0.51) = 459.
            branchLength = Math.max(168, Mth.floor(length * (0.40D + hash01(cellX, cellZ, 48541L) * 0.22D)));
            double branchCurve = (hash01(cellX, cellZ, 48569L) - 0.5D) * (branchLength * 0.44D);
            branchEndX = branchStartX + branchDirX * branchLength;
            branchEndZ = branchStartZ + branchDirZ * branchLength;
            branchControlX = branchStartX + branchDirX * branchLength * 0.46D + branchNormalX * side * branchCurve;
            branchControlZ = branchStartZ + branchDirZ * branchLength * 0.46D + branchNormalZ * side * branchCurve;
            // The branch half-width is 1 to 5 below the main half-width, with a minimum of 8. The
            // branch depth below is kept at 18 or more.
            branchHalfWidth = Math.max(8, halfWidth - 5 + Mth.floor(hash01(cellX, cellZ, 48601L) * 5.0D));
            branchMaxHalfWidth = branchHalfWidth + 5 + Mth.floor(hash01(cellX, cellZ, 48631L) * 6.0D);
            branchDepth = Math.max(18, depth - 4 + Mth.floor(hash01(cellX, cellZ, 48659L) * 6.0D));
        }

        return new MegaFissureSpec(cellX, cellZ, startX, startZ, controlX, controlZ, endX, endZ, length,
                halfWidth, maxHalfWidth, shoulderWidth, depth,
                hasBranch, branchStartX, branchStartZ, branchControlX, branchControlZ, branchEndX, branchEndZ,
                branchLength, branchHalfWidth, branchMaxHalfWidth, branchDepth);
    }

    public static int megaFissureMaxReach(MegaFissureSpec spec) {
        // Main reach is half the length plus the widest half-width, the shoulder and a 32-block
        // margin. For length 1000, maxHalfWidth 40 and shoulder 6, that is 500 + 40 + 6 + 32 =
        // 578.
        int mainReach = Mth.ceil(spec.length() * 0.5D) + spec.maxHalfWidth() + spec.shoulderWidth() + 32;
        if (!spec.hasBranch()) {
            return mainReach;
        }

        return Math.max(mainReach, spec.branchLength() + spec.branchMaxHalfWidth() + spec.shoulderWidth() + 32);
    }

    private static boolean chunkIntersectsMegaFissureReach(int baseX, int baseZ, MegaFissureSpec spec) {
        int chunkMaxX = baseX + 15;
        int chunkMaxZ = baseZ + 15;

        int mainReach = spec.maxHalfWidth() + spec.shoulderWidth() + 18;
        if (chunkIntersectsQuadraticReach(baseX, chunkMaxX, baseZ, chunkMaxZ,
                spec.startX(), spec.startZ(), spec.controlX(), spec.controlZ(), spec.endX(), spec.endZ(),
                mainReach)) {
            return true;
        }

        if (!spec.hasBranch()) {
            return false;
        }

        // The branch shoulder is one narrower than the main shoulder, with a minimum of 3. This
        // formula is repeated in pointIntersectsMegaFissureReach and
        // megaFissureTouchesProtectedVolcano and must stay identical in all three.
        int branchReach = spec.branchMaxHalfWidth() + Math.max(3, spec.shoulderWidth() - 1) + 18;
        return chunkIntersectsQuadraticReach(baseX, chunkMaxX, baseZ, chunkMaxZ,
                spec.branchStartX(), spec.branchStartZ(), spec.branchControlX(), spec.branchControlZ(),
                spec.branchEndX(), spec.branchEndZ(), branchReach);
    }

    private static boolean pointIntersectsMegaFissureReach(MegaFissureSpec spec, int x, int z) {
        int mainReach = spec.maxHalfWidth() + spec.shoulderWidth() + 18;
        if (pointIntersectsQuadraticReach(x, z, spec.startX(), spec.startZ(), spec.controlX(), spec.controlZ(),
                spec.endX(), spec.endZ(), mainReach)) {
            return true;
        }

        if (!spec.hasBranch()) {
            return false;
        }

        int branchReach = spec.branchMaxHalfWidth() + Math.max(3, spec.shoulderWidth() - 1) + 18;
        return pointIntersectsQuadraticReach(x, z, spec.branchStartX(), spec.branchStartZ(), spec.branchControlX(),
                spec.branchControlZ(), spec.branchEndX(), spec.branchEndZ(), branchReach);
    }

    private static boolean chunkIntersectsQuadraticReach(int chunkMinX, int chunkMaxX, int chunkMinZ, int chunkMaxZ,
                                                         double startX, double startZ, double controlX, double controlZ,
                                                         double endX, double endZ, int reach) {
        // A quadratic Bezier stays inside the triangle formed by its three points, so this box
        // plus reach is conservative. It can report a hit that is not real, but it never misses a
        // real one.
        double minX = Math.min(startX, Math.min(controlX, endX)) - reach;
        double maxX = Math.max(startX, Math.max(controlX, endX)) + reach;
        double minZ = Math.min(startZ, Math.min(controlZ, endZ)) - reach;
        double maxZ = Math.max(startZ, Math.max(controlZ, endZ)) + reach;
        return chunkMaxX >= minX && chunkMinX <= maxX && chunkMaxZ >= minZ && chunkMinZ <= maxZ;
    }

    private static boolean pointIntersectsQuadraticReach(int x, int z, double startX, double startZ, double controlX,
                                                         double controlZ, double endX, double endZ, int reach) {
        double minX = Math.min(startX, Math.min(controlX, endX)) - reach;
        double maxX = Math.max(startX, Math.max(controlX, endX)) + reach;
        double minZ = Math.min(startZ, Math.min(controlZ, endZ)) - reach;
        double maxZ = Math.max(startZ, Math.max(controlZ, endZ)) + reach;
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public static boolean hasMegaFissureBiomePath(BiomeSource biomeSource, Climate.Sampler sampler, MegaFissureSpec spec) {
        if (spec == null) {
            return false;
        }
        Holder<Biome> startBiome = megaFissureBiomeAt(biomeSource, sampler, spec.startX(), spec.startZ());
        Holder<Biome> midBiome = megaFissureBiomeAt(
                biomeSource,
                sampler,
                quadraticPoint(spec.startX(), spec.controlX(), spec.endX(), 0.5D),
                quadraticPoint(spec.startZ(), spec.controlZ(), spec.endZ(), 0.5D)
        );
        Holder<Biome> endBiome = megaFissureBiomeAt(biomeSource, sampler, spec.endX(), spec.endZ());
        if (!isMegaFissureCarvableBiome(startBiome) || !isMegaFissureCarvableBiome(midBiome)
                || !isMegaFissureCarvableBiome(endBiome)) {
            return false;
        }

        // At least two of the three samples (start, middle, end) must be ancient biomes other than
        // caldera, in addition to all three being carvable.
        int allowedSamples = (isNonCalderaAncientBiome(startBiome) ? 1 : 0)
                + (isNonCalderaAncientBiome(midBiome) ? 1 : 0)
                + (isNonCalderaAncientBiome(endBiome) ? 1 : 0);
        if (allowedSamples < 2) {
            return false;
        }
        // For a branch, only its end point is checked against biomes.
        return !spec.hasBranch()
                || isMegaFissureBiomeAt(biomeSource, sampler, spec.branchEndX(), spec.branchEndZ());
    }

    public static boolean hasMegaFissureBiomePath(ServerLevelAccessor level, MegaFissureSpec spec) {
        ServerLevel serverLevel = level.getLevel();
        return hasMegaFissureBiomePath(
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler(),
                spec
        );
    }

    public static MegaFissureSample sampleMegaFissure(ServerLevelAccessor level, int x, int z) {
        ServerLevel serverLevel = level.getLevel();
        return sampleMegaFissure(
                serverLevel.getSeed(),
                serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler(),
                x,
                z
        );
    }

    public static MegaFissureSample sampleMegaFissure(long seed, BiomeSource biomeSource, Climate.Sampler sampler, int x, int z) {
        // The cache is trimmed before the lookup, so it stays near 8192 chunk entries no matter
        // how many chunks are sampled.
        trimMegaFissureChunkCache();
        // The arithmetic shift floors toward negative infinity, so x = -1 falls in chunk -1 and
        // not in chunk 0.
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        MegaFissureChunkCacheKey cacheKey = new MegaFissureChunkCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                chunkX,
                chunkZ
        );
        MegaFissureChunkSamples chunkSamples = MEGA_FISSURE_CHUNK_CACHE.computeIfAbsent(cacheKey,
                ignored -> computeMegaFissureChunkSamples(seed, biomeSource, sampler, chunkX, chunkZ));
        return chunkSamples.sampleAt(x, z);
    }

    private static MegaFissureChunkSamples computeMegaFissureChunkSamples(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int chunkX,
            int chunkZ
    ) {
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        List<MegaFissureSpec> candidates = getMegaFissureCandidates(seed, biomeSource, sampler, chunkX, chunkZ);
        if (candidates.isEmpty()) {
            // This one instance is returned for every chunk that has no candidate fissure, so its
            // sample array must never be written to.
            return EMPTY_MEGA_FISSURE_CHUNK_SAMPLES;
        }

        // The fill order must stay z-outer, x-inner to match sampleAt.
        MegaFissureSample[] samples = new MegaFissureSample[16 * 16];
        int index = 0;
        for (int localZ = 0; localZ < 16; localZ++) {
            int z = baseZ + localZ;
            for (int localX = 0; localX < 16; localX++) {
                int x = baseX + localX;
                samples[index++] = sampleMegaFissureFromCandidates(candidates, x, z);
            }
        }

        return new MegaFissureChunkSamples(samples);
    }

    private static List<MegaFissureSpec> computeMegaFissureCandidates(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int chunkX,
            int chunkZ
    ) {
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;

        // Only the 3x3 block of 768-block cells around this chunk's cell is scanned. A fissure
        // that reaches farther than one neighbouring cell is never seen here.
        int cellX = Math.floorDiv(baseX, 768);
        int cellZ = Math.floorDiv(baseZ, 768);
        List<MegaFissureSpec> candidates = new ArrayList<>(8);

        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                MegaFissureSpec rawSpec = megaFissureForCell(gx, gz);
                if (rawSpec != null && chunkIntersectsMegaFissureReach(baseX, baseZ, rawSpec)) {
                    MegaFissureSpec spec = acceptedMegaFissureForCell(seed, biomeSource, sampler, gx, gz, rawSpec);
                    if (spec != null) {
                        candidates.add(spec);
                    }
                }
            }
        }

        return candidates;
    }

    private static MegaFissureSpec acceptedMegaFissureForCell(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int cellX,
            int cellZ,
            MegaFissureSpec rawSpec
    ) {
        trimMegaFissureAcceptedCache();
        MegaFissureAcceptedCacheKey cacheKey = new MegaFissureAcceptedCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                cellX,
                cellZ
        );
        // A null result means this cell was never checked. A cached empty Optional means the cell
        // was checked and rejected, so rejections are not recomputed either.
        Optional<MegaFissureSpec> cached = MEGA_FISSURE_ACCEPTED_CACHE.get(cacheKey);
        if (cached != null) {
            return cached.orElse(null);
        }

        Optional<MegaFissureSpec> computed = Optional.ofNullable(
                validateMegaFissureCandidate(seed, biomeSource, sampler, rawSpec)
        );
        // putIfAbsent keeps the first stored result, so threads racing on the same cell all return
        // the same value.
        Optional<MegaFissureSpec> previous = MEGA_FISSURE_ACCEPTED_CACHE.putIfAbsent(cacheKey, computed);
        return (previous != null ? previous : computed).orElse(null);
    }

    private static MegaFissureSpec validateMegaFissureCandidate(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            MegaFissureSpec spec
    ) {
        if (megaFissureTouchesProtectedVolcano(spec)) {
            return null;
        }

        if (!hasMegaFissureBiomePath(biomeSource, sampler, spec)) {
            return null;
        }

        int maxReach = megaFissureMaxReach(spec);
        // The centre is the floored mean of the three curve points. It is used with maxReach as
        // both radii of the abyss check.
        int centerX = Mth.floor((spec.startX() + spec.controlX() + spec.endX()) / 3.0D);
        int centerZ = Mth.floor((spec.startZ() + spec.controlZ() + spec.endZ()) / 3.0D);
        return intersectsAbyssShell(seed, biomeSource, sampler, centerX, centerZ, maxReach, maxReach)
                ? null
                : spec;
    }

    static boolean megaFissureTouchesProtectedVolcano(MegaFissureSpec spec) {
        if (spec == null) {
            return false;
        }

        // Volcano clearance is the chunk reach plus another 36 blocks. Near a protected volcano, a
        // fissure is rejected before its shoulder could reach it.
        int mainClearance = spec.maxHalfWidth() + spec.shoulderWidth() + 18 + 36;
        if (quadraticPathTouchesProtectedVolcano(
                spec.startX(), spec.startZ(),
                spec.controlX(), spec.controlZ(),
                spec.endX(), spec.endZ(),
                mainClearance,
                10
        )) {
            return true;
        }

        if (!spec.hasBranch()) {
            return false;
        }

        int branchClearance = spec.branchMaxHalfWidth() + Math.max(3, spec.shoulderWidth() - 1) + 18 + 36;
        return quadraticPathTouchesProtectedVolcano(
                spec.branchStartX(), spec.branchStartZ(),
                spec.branchControlX(), spec.branchControlZ(),
                spec.branchEndX(), spec.branchEndZ(),
                branchClearance,
                Math.max(5, 7)
        );
    }

    private static boolean quadraticPathTouchesProtectedVolcano(double startX, double startZ, double controlX, double controlZ,
                                                               double endX, double endZ, int lateralClearance, int samples) {
        // With at least 2 steps, the loop runs steps + 1 times and samples both endpoints. The
        // main path with 10 steps gives 11 samples.
        int steps = Math.max(2, samples);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = quadraticPoint(startX, controlX, endX, t);
            double z = quadraticPoint(startZ, controlZ, endZ, t);
            double tangentX = quadraticTangent(startX, controlX, endX, t);
            double tangentZ = quadraticTangent(startZ, controlZ, endZ, t);
            if (pathSampleTouchesProtectedVolcano(x, z, tangentX, tangentZ, lateralClearance)) {
                return true;
            }
        }

        return false;
    }

    private static boolean pathSampleTouchesProtectedVolcano(double x, double z, double tangentX, double tangentZ,
                                                            int lateralClearance) {
        if (protectedVolcanoAt(x, z)) {
            return true;
        }

        double length = Math.sqrt(tangentX * tangentX + tangentZ * tangentZ);
        // If the tangent is degenerate there is no normal direction, so only the centre point is
        // tested.
        if (length <= 0.0001D) {
            return false;
        }

        double normalX = -tangentZ / length;
        double normalZ = tangentX / length;
        // Each path sample is probed at the centre and at 55% and 100% of the clearance on both
        // sides, five points in all.
        double nearClearance = lateralClearance * 0.55D;
        return protectedVolcanoAt(x + normalX * nearClearance, z + normalZ * nearClearance)
                || protectedVolcanoAt(x - normalX * nearClearance, z - normalZ * nearClearance)
                || protectedVolcanoAt(x + normalX * lateralClearance, z + normalZ * lateralClearance)
                || protectedVolcanoAt(x - normalX * lateralClearance, z - normalZ * lateralClearance);
    }

    private static boolean protectedVolcanoAt(double x, double z) {
        return VolcanoField.protectsMegaFissureAt(
                Mth.floor(x),
                Mth.floor(z),
                MEGA_FISSURE_VOLCANO_CONFIG
        );
    }

    private static MegaFissureSample sampleMegaFissureFromCandidates(List<MegaFissureSpec> candidates, int x, int z) {
        MegaFissureSample best = null;
        for (MegaFissureSpec spec : candidates) {
            MegaFissureSample sample = sampleMegaFissure(spec, x, z);
            // The strict comparison means that on equal distances the candidate earlier in the
            // list wins.
            if (sample.active() && (best == null || sample.distance() < best.distance())) {
                best = sample;
            }
        }

        return best != null ? best : INACTIVE_MEGA_FISSURE_SAMPLE;
    }

    private static void trimMegaFissureChunkCache() {
        maybeTrimCache(MEGA_FISSURE_CHUNK_CACHE, 8192);
    }

    private static void trimMegaFissureCandidateCache() {
        maybeTrimCache(MEGA_FISSURE_CANDIDATE_CACHE, 8192);
    }

    private static void trimMegaFissureAcceptedCache() {
        maybeTrimCache(MEGA_FISSURE_ACCEPTED_CACHE, 4096);
    }

}
