package net.solvolin.yetrealm.worldgen;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class AncientTerrainDamage {
    private static final Map<MegaFissureCandidateChunkCacheKey, List<MegaFissureSpec>> MEGA_FISSURE_CANDIDATE_CACHE = new ConcurrentHashMap<>();

    private static final Map<AbyssCandidateChunkCacheKey, List<AbyssSite>> ABYSS_CANDIDATE_CACHE = new ConcurrentHashMap<>();

    private static final Map<TerrainChunkCacheKey, TerrainChunkBaseSamples> TERRAIN_CHUNK_CACHE = new ConcurrentHashMap<>();
    private static final AtomicInteger CACHE_TRIM_TICK = new AtomicInteger();

    private static final MegaFissureSample INACTIVE_MEGA_FISSURE_SAMPLE =
            new MegaFissureSample(false, Double.MAX_VALUE, 0.0, 0.0, 0.0, 0, 0, 0, false);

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
        public boolean core() {
            return this.active && this.distance <= this.halfWidth;
        }

        public boolean shoulder() {
            return this.active && this.distance <= this.outerWidth;
        }
    }

    public enum MegaFissureZone {
        OUTSIDE,
        INNER_TRENCH,
        CLIFF_FACE,
        SAFE_RIM
    }

    public record MegaFissureRimAnchor(
            int x,
            int z,
            double normalX,
            double normalZ
    ) {
    }

    private record MegaFissureCandidateChunkCacheKey(long seed, int biomeSourceIdentity, int samplerIdentity, int chunkX, int chunkZ) {
    }

    private record AbyssCandidateChunkCacheKey(long seed, int biomeSourceIdentity, int samplerIdentity, int chunkX, int chunkZ) {
    }

    private record TerrainChunkCacheKey(
            long seed,
            int generatorIdentity,
            int randomStateIdentity,
            int chunkX,
            int chunkZ
    ) {
    }

    private record CurvePathHit(
            double distance,
            double t,
            double closestX,
            double closestZ
    ) {
    }

    private static List<MegaFissureSpec> getMegaFissureCandidates(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int chunkX,
            int chunkZ
    ) {
        trimMegaFissureCandidateCache();
        // Biome source and sampler are keyed by identity hash, so a new generator instance gets
        // new entries even with the same seed.
        MegaFissureCandidateChunkCacheKey cacheKey = new MegaFissureCandidateChunkCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                chunkX,
                chunkZ
        );
        // The stored list is an immutable copy, so the cached value shared between threads cannot
        // be changed by callers.
        return MEGA_FISSURE_CANDIDATE_CACHE.computeIfAbsent(cacheKey, ignored
                -> List.copyOf(computeMegaFissureCandidates(seed, biomeSource, sampler, chunkX, chunkZ)));
    }

    private static void trimAbyssCandidateCache() {
        maybeTrimCache(ABYSS_CANDIDATE_CACHE, 8192);
    }

    private static List<AbyssSite> getAbyssCandidates(
            long seed,
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int baseX,
            int baseZ
    ) {
        trimAbyssCandidateCache();
        // The key holds chunk coordinates while the computation gets the raw base, so every base
        // in the same 16x16 chunk gets the list computed for the first one seen.
        AbyssCandidateChunkCacheKey cacheKey = new AbyssCandidateChunkCacheKey(
                seed,
                System.identityHashCode(biomeSource),
                System.identityHashCode(sampler),
                baseX >> 4,
                baseZ >> 4
        );
        return ABYSS_CANDIDATE_CACHE.computeIfAbsent(cacheKey, ignored
                -> List.copyOf(computeAbyssCandidates(seed, biomeSource, sampler, baseX, baseZ)));
    }

    private static void trimTerrainChunkCache() {
        maybeTrimCache(TERRAIN_CHUNK_CACHE, 8192);
    }

    // Trims at once when far over the limit, otherwise only on every 256th call.
    public static void maybeTrimCache(Map<?, ?> cache, int maxEntries) {
        int size = cache.size();
        if (size <= maxEntries) {
            return;
        }
        // The tick counter is shared by every cache that uses this method, so the every-256th
        // rhythm counts calls across all of them.
        if (size >= maxEntries + 16 || (CACHE_TRIM_TICK.incrementAndGet() & 0xFF) == 0) {
            trimCache(cache, maxEntries);
        }
    }

    public static <K, V> void trimCache(Map<K, V> cache, int maxEntries) {
        int size = cache.size();
        if (size <= maxEntries) {
            return;
        }
        // At most 16 entries go per call, in the map's iteration order rather than by age. For
        // example, 8200 entries against a limit of 8192 removes 8.
        int removalBudget = Math.min(size - maxEntries, 16);
        Iterator<K> iterator = cache.keySet().iterator();
        while (iterator.hasNext() && removalBudget > 0) {
            iterator.next();
            iterator.remove();
            removalBudget--;
        }
    }

    private static TerrainChunkBaseSamples getTerrainChunkBaseSamples(ServerLevelAccessor level, int chunkX, int chunkZ) {
        trimTerrainChunkCache();
        ServerLevel serverLevel = level.getLevel();
        TerrainChunkCacheKey cacheKey = new TerrainChunkCacheKey(
                serverLevel.getSeed(),
                System.identityHashCode(serverLevel.getChunkSource().getGenerator()),
                System.identityHashCode(serverLevel.getChunkSource().randomState()),
                chunkX,
                chunkZ
        );
        return TERRAIN_CHUNK_CACHE.computeIfAbsent(cacheKey, ignored -> new TerrainChunkBaseSamples());
    }

    public static MegaFissureSample sampleMegaFissure(MegaFissureSpec spec, int x, int z) {
        if (spec == null || !pointIntersectsMegaFissureReach(spec, x, z)) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }

        MegaFissureSample best = toMegaFissureSample(
                distanceToQuadraticPath(x, z, spec.startX(), spec.startZ(), spec.controlX(), spec.controlZ(), spec.endX(), spec.endZ()),
                x,
                z,
                spec.halfWidth(),
                spec.maxHalfWidth(),
                spec.shoulderWidth(),
                spec.depth(),
                false
        );

        if (spec.hasBranch()) {
            MegaFissureSample branch = toMegaFissureSample(
                    distanceToQuadraticPath(x, z, spec.branchStartX(), spec.branchStartZ(), spec.branchControlX(), spec.branchControlZ(), spec.branchEndX(), spec.branchEndZ()),
                    x,
                    z,
                    spec.branchHalfWidth(),
                    spec.branchMaxHalfWidth(),
                    Math.max(3, spec.shoulderWidth() - 1),
                    spec.branchDepth(),
                    true
            );
            // A branch sample replaces the main one only when it is active and strictly closer. A
            // tie keeps the main fissure.
            if (branch.active() && (!best.active() || branch.distance() < best.distance())) {
                best = branch;
            }
        }

        return best;
    }

    public static boolean isMegaFissureRegion(ServerLevelAccessor level, int x, int z, int buffer) {
        MegaFissureSample sample = sampleMegaFissure(level, x, z);
        return sample.active() && sample.distance() <= sample.outerWidth() + buffer;
    }

    public static MegaFissureZone classifyMegaFissureZone(MegaFissureSample sample) {
        return classifyMegaFissureZone(sample, 0);
    }

    public static MegaFissureZone classifyMegaFissureZone(MegaFissureSample sample, int foundationRadius) {
        if (sample == null || !sample.active()) {
            return MegaFissureZone.OUTSIDE;
        }
        // Inside the core this runs from 1 on the centre line to 0 at the half width. The 0.55 cut
        // means INNER_TRENCH covers distances up to 0.45 of the half width, so 9 blocks when
        // halfWidth is 20. The Math.max prevents division by zero.
        double innerFactor = sample.core()
                ? Mth.clamp(1.0 - sample.distance() / Math.max(1.0, sample.halfWidth()), 0.0, 1.0)
                : 0.0;
        if (innerFactor >= 0.55) {
            return MegaFissureZone.INNER_TRENCH;
        }
        // With outerWidth 30 and foundationRadius 4, CLIFF_FACE reaches 40 blocks and SAFE_RIM
        // reaches 48.
        if (sample.distance() <= sample.outerWidth() + foundationRadius + 6.0) {
            return MegaFissureZone.CLIFF_FACE;
        }
        if (sample.distance() <= sample.outerWidth() + foundationRadius + 14.0) {
            return MegaFissureZone.SAFE_RIM;
        }
        return MegaFissureZone.OUTSIDE;
    }

    public static MegaFissureRimAnchor findMegaFissureRimAnchor(int x, int z, MegaFissureSample sample, int foundationRadius) {
        if (sample == null || !sample.active()) {
            return null;
        }
        double normalX = x - sample.closestX();
        double normalZ = z - sample.closestZ();
        double normalLength = Math.sqrt(normalX * normalX + normalZ * normalZ);
        // Very near the path the offset gives no usable direction, so a direction is taken from a
        // hash of the closest point. This keeps the choice the same on every run.
        if (normalLength < 0.35) {
            double angle = hash01(Mth.floor(sample.closestX()), Mth.floor(sample.closestZ()), 48821L) * Math.PI * 2.0;
            normalX = Math.cos(angle);
            normalZ = Math.sin(angle);
            normalLength = 1.0;
        }
        normalX /= normalLength;
        normalZ /= normalLength;
        // This equals the outer limit of SAFE_RIM, so the anchor lands at the far edge of the rim.
        // For example, with outerWidth 30 and foundationRadius 4, it is 48 blocks from the closest
        // path point.
        double preferredDistance = sample.outerWidth() + foundationRadius + 14.0;
        // Adding half a block in the normal's sign before flooring rounds the anchor away from the
        // path on each axis.
        int anchorX = Mth.floor(sample.closestX() + normalX * preferredDistance + 0.5 * Math.signum(normalX));
        int anchorZ = Mth.floor(sample.closestZ() + normalZ * preferredDistance + 0.5 * Math.signum(normalZ));
        return new MegaFissureRimAnchor(anchorX, anchorZ, normalX, normalZ);
    }

    public static BlockPos findMegaFissureRimPlacement(ServerLevelAccessor level, int x, int z, int foundationRadius, Holder<Biome> expectedBiome) {
        return findMegaFissureRimPlacement(level, x, z, foundationRadius, expectedBiome, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static BlockPos findMegaFissureRimPlacement(
            ServerLevelAccessor level,
            int x,
            int z,
            int foundationRadius,
            Holder<Biome> expectedBiome,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
        MegaFissureSample sample = sampleMegaFissure(level, x, z);
        MegaFissureZone zone = classifyMegaFissureZone(sample, foundationRadius);
        // A point already clear of the cliff is tested where it is, without moving to the rim.
        if (zone == MegaFissureZone.OUTSIDE || zone == MegaFissureZone.SAFE_RIM) {
            int y = sampleSurfaceY(level, x, z);
            return isStableMegaFissurePlacement(level, x, z, y, foundationRadius, expectedBiome, minX, maxX, minZ, maxZ)
                    ? new BlockPos(x, y, z)
                    : null;
        }

        MegaFissureRimAnchor anchor = findMegaFissureRimAnchor(x, z, sample, foundationRadius);
        if (anchor == null) {
            return null;
        }

        // Search square rings of growing radius around the rim anchor.
        for (int radius = 0; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the outline of each square is tested, so nearer rings are tried first.
                    // All 81 cells within 4 blocks of the anchor are covered, and the first stable
                    // one wins.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    int candidateX = anchor.x() + dx;
                    int candidateZ = anchor.z() + dz;
                    int candidateY = sampleSurfaceY(level, candidateX, candidateZ);
                    if (isStableMegaFissurePlacement(level, candidateX, candidateZ, candidateY, foundationRadius, expectedBiome, minX, maxX, minZ, maxZ)) {
                        return new BlockPos(candidateX, candidateY, candidateZ);
                    }
                }
            }
        }
        return null;
    }

    public static int sampleSurfaceY(ServerLevelAccessor level, int x, int z) {
        TerrainChunkBaseSamples samples = getTerrainChunkBaseSamples(level, x >> 4, z >> 4);
        return samples.surfaceYAt(level, x, z);
    }

    public static Holder<Biome> surfaceBiome(ServerLevelAccessor level, int x, int z) {
        TerrainChunkBaseSamples samples = getTerrainChunkBaseSamples(level, x >> 4, z >> 4);
        return samples.surfaceBiomeAt(level, x, z);
    }

    public static boolean isSurfaceWet(ServerLevelAccessor level, int x, int z) {
        int y = sampleSurfaceY(level, x, z);
        // A surface at the bottom of the world is treated as wet.
        if (y <= level.getMinBuildHeight() + 1) {
            return true;
        }
        ServerLevel serverLevel = level.getLevel();
        // Fluids are read only from chunks already loaded. Otherwise the biome decides, using sea
        // level 62 as the cut.
        if (serverLevel.getChunkSource().getChunkNow(x >> 4, z >> 4) != null) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y - 1, z);
            if (!level.getFluidState(pos).isEmpty()) {
                return true;
            }
            pos.move(0, 1, 0);
            return !level.getFluidState(pos).isEmpty();
        }
        Holder<Biome> biome = surfaceBiome(level, x, z);
        return isOceanBiome(biome) || (y <= 62 && !isLandBiome(biome));
    }

    private static Holder<Biome> megaFissureBiomeAt(BiomeSource biomeSource, Climate.Sampler sampler, double x, double z) {
        return biomeSource.getNoiseBiome(
                QuartPos.fromBlock(Mth.floor(x)),
                QuartPos.fromBlock(62),
                QuartPos.fromBlock(Mth.floor(z)),
                sampler
        );
    }

    private static boolean isMegaFissureBiomeAt(BiomeSource biomeSource, Climate.Sampler sampler, double x, double z) {
        return isMegaFissureCarvableBiome(megaFissureBiomeAt(biomeSource, sampler, x, z));
    }

    private static boolean isStableMegaFissurePlacement(
            ServerLevelAccessor level,
            int x,
            int z,
            int y,
            int foundationRadius,
            Holder<Biome> expectedBiome,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
        if (x < minX || x > maxX || z < minZ || z > maxZ) {
            return false;
        }
        if (y <= level.getMinBuildHeight() + 4 || isSurfaceWet(level, x, z)) {
            return false;
        }
        if (!sameBiome(expectedBiome, surfaceBiome(level, x, z))) {
            return false;
        }
        int[] samples = new int[]{
                y,
                sampleSurfaceY(level, x + 1, z),
                sampleSurfaceY(level, x - 1, z),
                sampleSurfaceY(level, x, z + 1),
                sampleSurfaceY(level, x, z - 1)
        };
        // Each of the four neighbouring surfaces must be within 5 blocks of y.
        for (int i = 1; i < samples.length; i++) {
            if (Math.abs(samples[i] - y) > 5) {
                return false;
            }
        }
        // The zone is classified again at the final position, because the ring search can move the
        // point off the original one.
        MegaFissureZone zone = classifyMegaFissureZone(sampleMegaFissure(level, x, z), foundationRadius);
        return zone == MegaFissureZone.OUTSIDE || zone == MegaFissureZone.SAFE_RIM;
    }

    private static boolean sameBiome(Holder<Biome> first, Holder<Biome> second) {
        // The isPresent guard stops two unkeyed holders from matching through equal empty
        // Optionals. The first holder, the expected biome, must not be null.
        return first == second
                || first.equals(second)
                || (first.unwrapKey().isPresent() && first.unwrapKey().equals(second.unwrapKey()));
    }

    private static MegaFissureSample toMegaFissureSample(
            CurvePathHit hit,
            int x,
            int z,
            int halfWidth,
            int maxHalfWidth,
            int shoulderWidth,
            int depth,
            boolean branch
    ) {
        if (hit == null) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }
        // This is a cheap reject before any noise is sampled.
        int maxOuterReach = maxHalfWidth + shoulderWidth + 18;
        if (hit.distance() > maxOuterReach) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }
        // crown is 0 at both ends of the curve and 1 at its middle. The half width therefore grows
        // from halfWidth at the ends to maxHalfWidth midway, for example from 12 to 20 when t goes
        // from 0 to 0.5.
        double crown = Math.sin(hit.t() * Math.PI);
        int baseHalfWidth = Mth.floor(Mth.lerp(crown, halfWidth, maxHalfWidth));
        double coarse = smoothFractal((x + hit.closestX() * 0.25) / 56.0, (z + hit.closestZ() * 0.25) / 56.0, branch ? 48917L : 48891L, 3);
        double detail = smoothFractal((x + hit.t() * 71.0) / 17.0, (z - hit.t() * 83.0) / 17.0, branch ? 48953L : 48931L, 2);
        double dentil = hash01(x + Mth.floor(hit.t() * 128.0), z - Mth.floor(hit.closestX() + hit.closestZ()), branch ? 48979L : 48967L) - 0.5;
        double trimJitter = coarse * 3.4 + detail * 2.0 + dentil * 4.0;
        int localHalfWidth = Mth.clamp(
                Mth.floor(baseHalfWidth + trimJitter * 0.55),
                branch ? 8 : 12,
                maxHalfWidth + 6
        );
        double localOuter = localHalfWidth
                + shoulderWidth
                + (branch ? 1.0 : 2.0)
                + trimJitter * 0.85
                + (hash01(x - Mth.floor(hit.closestZ()), z + Mth.floor(hit.t() * 97.0), branch ? 49031L : 49009L) - 0.5) * 2.4;
        // The shoulder is always at least 2 blocks wider than the core.
        int outerWidth = Math.max(localHalfWidth + 2, Mth.ceil(localOuter));
        // This second cut uses the jittered outer edge, so the fissure border is ragged.
        if (hit.distance() > outerWidth) {
            return INACTIVE_MEGA_FISSURE_SAMPLE;
        }
        int localDepth = depth + Mth.floor((crown - 0.5) * 6.0 + coarse * 3.0 + detail * 2.0);
        if (branch) {
            // Branches are 5 blocks shallower than the base depth, with a floor of 14. The main
            // fissure never goes above a depth of 18.
            localDepth = Math.max(14, localDepth - 5);
        } else {
            localDepth = Math.max(18, localDepth);
        }
        return new MegaFissureSample(
                true,
                hit.distance(),
                hit.t(),
                hit.closestX(),
                hit.closestZ(),
                localHalfWidth,
                outerWidth,
                localDepth,
                branch
        );
    }

    public static boolean shouldFloodLowland(int x, int z, int terrainSurfaceY) {
        if (terrainSurfaceY < 58 || terrainSurfaceY > 60) {
            return false;
        }
        double standing = hash01(x >> 3, z >> 3, 7349L);
        // The early exit matches the 0.18 ceiling of the clamp below, so skipping the noise
        // lookups cannot change the result. The hash is shared by each 8x8 block cell, since x >>
        // 3 and z >> 3 are used.
        if (standing >= 0.18) {
            return false;
        }
        if (isAbyssRegion(x, z) || isAbyssShellRegion(x, z)) {
            return false;
        }
        double wet = wetness(x, z);
        if (wet < 0.1) {
            return false;
        }
        double basin = smoothFractal(x / 36.0, z / 36.0, 7391L, 2);
        if (basin < -0.08) {
            return false;
        }
        double rough = roughness(x, z);
        double war = warField(x, z);
        // For example, wet 0.5 and basin 0.2, with no roughness or war, give 0.04 + 0.072 + 0.016
        // = 0.088.
        double chance = 0.04 + Math.max(0.0, wet - 0.1) * 0.18 + Math.max(0.0, basin) * 0.08;
        chance -= Math.max(0.0, rough) * 0.05;
        chance -= Math.max(0.0, war) * 0.08;
        return standing < Mth.clamp(chance, 0.02, 0.18);
    }

    public static int ancientOceanFloorY(int x, int z, int minBuildHeight) {
        double broad = smoothFractal(x / 240.0, z / 240.0, 9101L, 3);
        double local = smoothFractal(x / 96.0, z / 96.0, 9137L, 2);
        double trench = smoothFractal(x / 54.0, z / 54.0, 9187L, 2);
        int baseY = 49 + Mth.floor((broad + 1.0) * 3.0);
        baseY += Mth.floor(local * 2.0);
        if (trench > 0.48) {
            // A trench value above 0.48 lowers the floor by at least 5, so 0.7 lowers it by 5 +
            // floor(1.98) = 6.
            baseY -= 5 + Mth.floor((trench - 0.48) * 9.0);
        }
        return Mth.clamp(baseY, minBuildHeight + 8, 56);
    }

    public static int abyssOceanFloorY(int x, int z, int minBuildHeight) {
        // The abyss floor sits 8 blocks below the ancient ocean floor, capped at 48.
        return Mth.clamp(ancientOceanFloorY(x, z, minBuildHeight) - 8, minBuildHeight + 8, 48);
    }

    public static boolean isAbyssRegion(int x, int z) {
        return nearestAbyssDistanceSq(x, z) <= 90000L;
    }

    public static boolean isAbyssShellRegion(int x, int z) {
        // 97969 is 313 squared, so the shell is a 13-block band outside the 300-block abyss radius
        // (90000 is 300 squared).
        return nearestAbyssDistanceSq(x, z) <= 97969L;
    }

    public static int abyssAnchorX(int cellX, int cellZ) {
        // Cells are 4608 blocks wide. For a hash in [0, 1], the offset stays within about ±415
        // blocks of the cell corner. X and Z use different multipliers and seeds, so the two axes
        // vary independently.
        double jitter = (hash01(cellX * 17 + 11, cellZ * 17 - 5, 8107L) - 0.5) * 4608.0 * 0.18;
        return cellX * 4608 + Mth.floor(jitter);
    }

    public static int abyssAnchorZ(int cellX, int cellZ) {
        double jitter = (hash01(cellX * 19 - 7, cellZ * 19 + 13, 8629L) - 0.5) * 4608.0 * 0.18;
        return cellZ * 4608 + Mth.floor(jitter);
    }

    public static int abyssFloorY(int x, int z, int minBuildHeight) {
        int cellX = Math.floorDiv(x, 4608);
        int cellZ = Math.floorDiv(z, 4608);
        long best = Long.MAX_VALUE;
        int centerX = abyssAnchorX(cellX, cellZ);
        int centerZ = abyssAnchorZ(cellX, cellZ);

        // The 3x3 neighbour cells are checked because the jitter can put a neighbouring cell's
        // anchor closer than this cell's own. The distance is computed in long because squared
        // offsets of thousands of blocks overflow int.
        for (int checkX = cellX - 1; checkX <= cellX + 1; checkX++) {
            for (int checkZ = cellZ - 1; checkZ <= cellZ + 1; checkZ++) {
                int anchorX = abyssAnchorX(checkX, checkZ);
                int anchorZ = abyssAnchorZ(checkX, checkZ);
                long dx = (long) x - anchorX;
                long dz = (long) z - anchorZ;
                long distanceSq = dx * dx + dz * dz;
                if (distanceSq < best) {
                    best = distanceSq;
                    centerX = anchorX;
                    centerZ = anchorZ;
                }
            }
        }

        // The query's own cell is stored, together with the nearest anchor found, a fixed radius
        // of 300 and a full ocean score.
        AbyssSite site = new AbyssSite(cellX, cellZ, centerX, centerZ, 300, 1.0, true);
        return abyssFloorY(x, z, site, minBuildHeight);
    }

    public static int abyssFloorY(int x, int z, int centerX, int centerZ, int minBuildHeight) {
        AbyssSite site = new AbyssSite(
                Math.floorDiv(centerX, 4608),
                Math.floorDiv(centerZ, 4608),
                centerX,
                centerZ,
                300,
                1.0,
                true
        );
        return abyssFloorY(x, z, site, minBuildHeight);
    }
}
