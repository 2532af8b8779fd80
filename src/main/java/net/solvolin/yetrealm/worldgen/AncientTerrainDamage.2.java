package net.solvolin.yetrealm.worldgen;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.Heightmap;

public final class AncientTerrainDamage {
    private static final TagKey<Biome> OCEAN_BIOMES = TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_ocean_biomes"));
    /**
     * Distance is Double.MAX_VALUE so core, shoulder and any distance-plus-buffer test are false.
     */
    private static final MegaFissureSample INACTIVE_MEGA_FISSURE_SAMPLE = new MegaFissureSample(false, Double.MAX_VALUE, 0.0D, 0.0D, 0.0D, 0, 0, 0, false);

    public enum AbyssZone {
        OUTSIDE,
        WALL,
        OUTER_SLOPE,
        INTERIOR
    }

    public enum MegaFissureZone {
        OUTSIDE,
        INNER_TRENCH,
        CLIFF_FACE,
        SAFE_RIM
    }

    public record AbyssSite(int cellX, int cellZ, int centerX, int centerZ, int baseRadius, double oceanScore, boolean active) {
    }

    public record AbyssColumn(AbyssZone zone, int lipY, int basinFloorY, int solidTopY, double normalizedDistance, double outerTransitionProgress, boolean route, boolean shelf, boolean relic) {
        public boolean active() {
            return this.zone != AbyssZone.OUTSIDE;
        }
    }

    public record AbyssDetailSample(int terrainTopY, int cavityBottomY, int cavityTopY, boolean carveCavity, boolean terraceZone,
                                    boolean ridgeZone, boolean spireZone, boolean boneZone, boolean ruinZone, boolean treasureZone,
                                    boolean crystalAnchor, boolean coralGardenZone, boolean ecologyPocketZone, double ecologyPocketDensity, double softSubstrateDensity,
                                    double floraDensity, double lanternDensity, double anemoneDensity, double crystalDensity,
                                    double coralDensity, double kelpDensity, double seagrassDensity, double seaPickleDensity, double rubbleDensity) {
        public boolean hasCavity() {
            // Needs at least one block strictly between the bounds: bottom 10 with top 12 passes,
            // bottom 10 with top 11 does not.
            return this.carveCavity && this.cavityTopY > this.cavityBottomY + 1;
        }
    }

    public record MegaFissureSpec(int cellX, int cellZ, double startX, double startZ, double controlX, double controlZ, double endX, double endZ,
                                  int length, int halfWidth, int maxHalfWidth, int shoulderWidth, int depth,
                                  boolean hasBranch, double branchStartX, double branchStartZ, double branchControlX, double branchControlZ,
                                  double branchEndX, double branchEndZ, int branchLength, int branchHalfWidth, int branchMaxHalfWidth, int branchDepth) {
    }

    public record MegaFissureSample(boolean active, double distance, double along, double closestX, double closestZ,
                                    int halfWidth, int outerWidth, int depth, boolean branch) {
        public boolean core() {
            // Core means within halfWidth of the path, and shoulder means within outerWidth. An
            // inactive sample is neither.
            return this.active && this.distance <= this.halfWidth;
        }

        public boolean shoulder() {
            return this.active && this.distance <= this.outerWidth;
        }
    }

    private record BranchSurfaceField(int shoulderY, int trunkY, int crestY, double shoulderWeight, double trunkWeight,
                                      double crystalGardenWeight, boolean branchCore, boolean branchShoulder, boolean crystalGarden) {
    }

    private record AbyssColumnSample(AbyssColumn column, BranchSurfaceField branchSurface) {
    }

    /**
     * Per-chunk cache of samples for the 16x16 columns of one chunk, filled lazily, one array slot
     * per column. Columns outside the chunk are computed on every call and never cached.
     */
    public static final class ChunkSampleContext {
        private final ServerLevelAccessor level;
        private final long seed;
        private final BiomeSource biomeSource;
        private final Climate.Sampler sampler;
        private final int minY;
        private final int baseX;
        private final int baseZ;
        private List<AbyssSite> abyssCandidates;
        private List<MegaFissureSpec> megaFissureCandidates;
        /**
         * Separate known flags are needed because null is a valid cached answer for a column with
         * no nearby site.
         */
        private final boolean[] locatedAbyssKnown = new boolean[256];
        private final AbyssSite[] locatedAbyssSites = new AbyssSite[256];
        private final boolean[] abyssColumnKnown = new boolean[256];
        private final AbyssSite[] abyssColumnSites = new AbyssSite[256];
        private final AbyssColumn[] abyssColumns = new AbyssColumn[256];
        private final BranchSurfaceField[] abyssBranchSurfaces = new BranchSurfaceField[256];
        private final boolean[] abyssDetailKnown = new boolean[256];
        private final AbyssSite[] abyssDetailSites = new AbyssSite[256];
        private final AbyssColumn[] abyssDetailColumns = new AbyssColumn[256];
        private final AbyssDetailSample[] abyssDetails = new AbyssDetailSample[256];
        private final boolean[] megaFissureKnown = new boolean[256];
        private final MegaFissureSample[] megaFissureSamples = new MegaFissureSample[256];
        private final boolean[] surfaceYKnown = new boolean[256];
        private final int[] surfaceY = new int[256];
        private final boolean[] worldSurfaceYKnown = new boolean[256];
        private final int[] worldSurfaceY = new int[256];
        private final boolean[] surfaceWetKnown = new boolean[256];
        private final boolean[] surfaceWet = new boolean[256];
        private final boolean[] surfaceBiomeKnown = new boolean[256];
        private final Object[] surfaceBiomes = new Object[256];
        private final BlockPos.MutableBlockPos scratchPos = new BlockPos.MutableBlockPos();
        private Object[] biomeSummary;
        private static final int BIOME_LOOKUP_CACHE_SIZE = 64;
        private final long[] biomeLookupKeys = new long[BIOME_LOOKUP_CACHE_SIZE];
        private final Object[] biomeLookupValues = new Object[BIOME_LOOKUP_CACHE_SIZE];
        private final boolean[] biomeLookupKnown = new boolean[BIOME_LOOKUP_CACHE_SIZE];

        private ChunkSampleContext(ServerLevelAccessor level, int baseX, int baseZ) {
            this.level = level;
            // Seed, biome source and climate sampler are read once per context and reused for
            // every lookup.
            ServerLevel serverLevel = level.getLevel();
            this.seed = serverLevel.getSeed();
            this.biomeSource = serverLevel.getChunkSource().getGenerator().getBiomeSource();
            this.sampler = serverLevel.getChunkSource().randomState().sampler();
            this.minY = level.getMinBuildHeight();
            // Rounds down to the chunk origin, also for negative coordinates: -5 & -16 gives -16,
            // and 37 & -16 gives 32.
            this.baseX = baseX & -16;
            this.baseZ = baseZ & -16;
        }

        public boolean mayContainAbyss() {
            return !this.abyssCandidates().isEmpty();
        }

        public boolean mayContainMegaFissure() {
            return !this.megaFissureCandidates().isEmpty();
        }

        public boolean mayContainOceanBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isOceanBiome);
        }

        public boolean mayContainGloomBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isGloomBiome);
        }

        public boolean mayContainFrozenBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isFrozenBiome);
        }

        public boolean mayContainPetrifiedBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isPetrifiedBiome);
        }

        public boolean mayContainPrimordialBiome() {
            return this.biomeSummaryContains(AncientTerrainDamage::isPrimordialBiome);
        }

        public boolean mayContainVolcanicFeatureBiome() {
            return this.biomeSummaryContains(VolcanoField::isVolcanicFeatureBiome);
        }

        public boolean mayContainSurfaceBiome(TagKey<Biome> tag) {
            return this.biomeSummaryContains(biome -> biome.is(tag));
        }

        public List<MegaFissureSpec> megaFissureCandidates() {
            if (this.megaFissureCandidates == null) {
                // This takes chunk coordinates, while the abyss candidate lookup takes block
                // coordinates.
                this.megaFissureCandidates = getMegaFissureCandidates(this.seed, this.biomeSource, this.sampler, this.baseX >> 4, this.baseZ >> 4);
            }
            return this.megaFissureCandidates;
        }

        private List<AbyssSite> abyssCandidates() {
            if (this.abyssCandidates == null) {
                this.abyssCandidates = getAbyssCandidates(this.seed, this.biomeSource, this.sampler, this.baseX, this.baseZ);
            }
            return this.abyssCandidates;
        }

        public AbyssSite locateAbyssSite(int x, int z) {
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.locateAbyssSite(this.level, x, z);
            }
            int index = this.index(x, z);
            if (this.locatedAbyssKnown[index]) {
                return this.locatedAbyssSites[index];
            }

            // Sites are bucketed in 4608-block cells, and only candidates from the 3x3 cells
            // around the point are compared.
            int cellX = Math.floorDiv(x, 4608);
            int cellZ = Math.floorDiv(z, 4608);
            long best = Long.MAX_VALUE;
            AbyssSite bestSite = null;
            for (AbyssSite site : this.abyssCandidates()) {
                if (site.cellX() < cellX - 1 || site.cellX() > cellX + 1 || site.cellZ() < cellZ - 1 || site.cellZ() > cellZ + 1) {
                    continue;
                }
                // Long arithmetic keeps the squared distance from overflowing int for large
                // coordinates.
                long dx = (long) x - site.centerX();
                long dz = (long) z - site.centerZ();
                long distSq = dx * dx + dz * dz;
                // Only sites within 313 blocks (313 squared = 97969) are considered
                if (distSq <= 97969L && distSq < best) {
                    best = distSq;
                    bestSite = site;
                }
            }
            this.locatedAbyssKnown[index] = true;
            this.locatedAbyssSites[index] = bestSite;
            return bestSite;
        }

        public boolean isAbyssRegion(int x, int z) {
            // The empty-candidate shortcut only applies inside the chunk, because the candidate
            // list was built for this chunk; other points go through the full lookup.
            if (this.inChunk(x, z) && !this.mayContainAbyss()) {
                return false;
            }
            AbyssSite site = this.locateAbyssSite(x, z);
            return site != null && AncientTerrainDamage.pointHitsAbyssInterior(site, x, z);
        }

        public boolean isAbyssShellRegion(int x, int z) {
            if (this.inChunk(x, z) && !this.mayContainAbyss()) {
                return false;
            }
            AbyssSite site = this.locateAbyssSite(x, z);
            return site != null && AncientTerrainDamage.pointHitsAbyssShell(site, x, z);
        }

        /**
         * Tests only nine probe points: the centre, the four edge midpoints and the four corners
         * of the rectangle, not the whole area.
         */
        public boolean intersectsAbyssShell(int centerX, int centerZ, int radiusX, int radiusZ) {
            if (!this.mayContainAbyss()) {
                return false;
            }
            return this.isAbyssShellRegion(centerX, centerZ)
                    || this.isAbyssShellRegion(centerX - radiusX, centerZ)
                    || this.isAbyssShellRegion(centerX + radiusX, centerZ)
                    || this.isAbyssShellRegion(centerX, centerZ - radiusZ)
                    || this.isAbyssShellRegion(centerX, centerZ + radiusZ)
                    || this.isAbyssShellRegion(centerX - radiusX, centerZ - radiusZ)
                    || this.isAbyssShellRegion(centerX - radiusX, centerZ + radiusZ)
                    || this.isAbyssShellRegion(centerX + radiusX, centerZ - radiusZ)
                    || this.isAbyssShellRegion(centerX + radiusX, centerZ + radiusZ);
        }

        public AbyssColumn abyssColumn(AbyssSite site, int x, int z) {
            // With no site the column is OUTSIDE, every height is minY + 1 and both progress
            // values are 1.0.
            if (site == null) {
                return new AbyssColumn(AbyssZone.OUTSIDE, this.minY + 1, this.minY + 1, this.minY + 1, 1.0D, 1.0D, false, false, false);
            }
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.abyssColumn(site, x, z, this.minY);
            }
            int index = this.index(x, z);
            // The cached column is reused only for the same site; a different site for the column
            // recomputes and overwrites it.
            if (this.abyssColumnKnown[index] && site.equals(this.abyssColumnSites[index])) {
                return this.abyssColumns[index];
            }
            AbyssColumnSample sample = AncientTerrainDamage.abyssColumnSample(site, x, z, this.minY);
            AbyssColumn column = sample.column();
            this.abyssColumnKnown[index] = true;
            this.abyssColumnSites[index] = site;
            this.abyssColumns[index] = column;
            // Kept so sampleAbyssDetail can reuse it without recomputing it.
            this.abyssBranchSurfaces[index] = sample.branchSurface();
            return column;
        }

        public AbyssDetailSample sampleAbyssDetail(AbyssSite site, int x, int z, AbyssColumn column) {
            // A null column gives an empty sample: all heights at minY + 1, no zones and every
            // density at zero.
            if (column == null) {
                return new AbyssDetailSample(this.minY + 1, this.minY + 1, this.minY + 1, false, false, false, false, false, false, false, false, false, false, 0.0D, 0.0D,
                        0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            if (site == null) {
                return AncientTerrainDamage.sampleAbyssDetail(site, x, z, this.minY, column);
            }
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.sampleAbyssDetail(site, x, z, this.minY, column);
            }
            int index = this.index(x, z);
            if (this.abyssDetailKnown[index] && site.equals(this.abyssDetailSites[index]) && column.equals(this.abyssDetailColumns[index])) {
                return this.abyssDetails[index];
            }
            BranchSurfaceField branchSurface = null;
            // The branch surface is reused only when the column cache holds this exact site and
            // column. Otherwise null is passed.
            if (this.abyssColumnKnown[index] && site.equals(this.abyssColumnSites[index]) && column.equals(this.abyssColumns[index])) {
                branchSurface = this.abyssBranchSurfaces[index];
            }
            AbyssDetailSample detail = AncientTerrainDamage.sampleAbyssDetail(site, x, z, this.minY, column, branchSurface);
            this.abyssDetailKnown[index] = true;
            this.abyssDetailSites[index] = site;
            this.abyssDetailColumns[index] = column;
            this.abyssDetails[index] = detail;
            return detail;
        }

        public MegaFissureSample sampleMegaFissure(int x, int z) {
            if (!this.inChunk(x, z)) {
                return AncientTerrainDamage.sampleMegaFissure(this.seed, this.biomeSource, this.sampler, x, z);
            }
            int index = this.index(x, z);
            if (this.megaFissureKnown[index]) {
                return this.megaFissureSamples[index];
            }
            List<MegaFissureSpec> candidates = this.megaFissureCandidates();
            // With no candidates every column gets the shared inactive sample.
            MegaFissureSample sample = candidates.isEmpty() ? INACTIVE_MEGA_FISSURE_SAMPLE : AncientTerrainDamage.sampleMegaFissureFromCandidates(candidates, x, z);
            this.megaFissureKnown[index] = true;
            this.megaFissureSamples[index] = sample;
            return sample;
        }

        public boolean isMegaFissureRegion(int x, int z, int buffer) {
            if (this.inChunk(x, z) && !this.mayContainMegaFissure()) {
                return false;
            }
            MegaFissureSample sample = this.sampleMegaFissure(x, z);
            // The buffer widens the shoulder. outerWidth 12 with buffer 4 accepts distances up to
            // 16.
            return sample.active() && sample.distance() <= sample.outerWidth() + buffer;
        }

        public int sampleSurfaceY(int x, int z) {
            if (!this.inChunk(x, z)) {
                // Outside the chunk this returns the generator's base-height estimate, not the
                // level's surface sample.
                return this.singleWorldSurfaceHeight(x, z);
            }
            int index = this.index(x, z);
            if (!this.surfaceYKnown[index]) {
                this.surfaceY[index] = AncientTerrainDamage.sampleSurfaceY(this.level, x, z);
                this.surfaceYKnown[index] = true;
            }
            return this.surfaceY[index];
        }

        public int surfaceHeight(int x, int z) {
            if (!this.inChunk(x, z)) {
                return this.singleWorldSurfaceHeight(x, z);
            }
            int index = this.index(x, z);
            if (!this.worldSurfaceYKnown[index]) {
                this.worldSurfaceY[index] = this.level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                this.worldSurfaceYKnown[index] = true;
            }
            return this.worldSurfaceY[index];
        }

        public boolean isSurfaceWet(int x, int z) {
            if (!this.inChunk(x, z)) {
                int y = this.singleWorldSurfaceHeight(x, z);
                Holder<Biome> biome = this.surfaceBiomeAtHeight(x, z, y);
                return this.isSurfaceWetAtHeight(x, z, y, biome);
            }
            int index = this.index(x, z);
            if (!this.surfaceWetKnown[index]) {
                int y = this.surfaceHeight(x, z);
                // A column whose top is at or below minY + 1 counts as wet.
                boolean wet = y <= this.minY + 1;
                if (!wet) {
                    // Checks the top block and the air position above it for any fluid.
                    BlockPos.MutableBlockPos pos = this.scratchPos.set(x, y - 1, z);
                    wet = !this.level.getFluidState(pos).isEmpty();
                    if (!wet) {
                        pos.move(0, 1, 0);
                        wet = !this.level.getFluidState(pos).isEmpty();
                    }
                }
                this.surfaceWet[index] = wet;
                this.surfaceWetKnown[index] = true;
            }
            return this.surfaceWet[index];
        }

        public boolean isOceanOrSurfaceWet(int x, int z) {
            if (this.inChunk(x, z)) {
                return AncientTerrainDamage.isOceanBiome(this.surfaceBiome(x, z)) || this.isSurfaceWet(x, z);
            }
            int y = this.singleWorldSurfaceHeight(x, z);
            Holder<Biome> biome = this.surfaceBiomeAtHeight(x, z, y);
            return AncientTerrainDamage.isOceanBiome(biome) || this.isSurfaceWetAtHeight(x, z, y, biome);
        }

        public boolean isOceanBiomeAtSeaLevel(int x, int z) {
            return AncientTerrainDamage.isOceanBiome(this.biomeAtSeaLevel(x, z));
        }

        public boolean isCraterBiomeAtSeaLevel(int x, int z) {
            return AncientTerrainDamage.isCraterBiome(this.biomeAtSeaLevel(x, z));
        }

        public Holder<Biome> surfaceBiome(int x, int z) {
            if (!this.inChunk(x, z)) {
                return this.surfaceBiomeAtHeight(x, z, this.singleWorldSurfaceHeight(x, z));
            }
            int index = this.index(x, z);
            if (!this.surfaceBiomeKnown[index]) {
                this.surfaceBiomes[index] = this.surfaceBiomeAtHeight(x, z, this.surfaceHeight(x, z));
                this.surfaceBiomeKnown[index] = true;
            }
            // Object arrays stand in for generic arrays, hence the unchecked cast.
            return (Holder<Biome>) this.surfaceBiomes[index];
        }

        private boolean biomeSummaryContains(Predicate<Holder<Biome>> predicate) {
            for (Object biome : this.biomeSummary()) {
                if (predicate.test((Holder<Biome>) biome)) {
                    return true;
                }
            }
            return false;
        }

        private Object[] biomeSummary() {
            if (this.biomeSummary == null) {
                this.biomeSummary = this.createBiomeSummary();
            }
            return this.biomeSummary;
        }

        /**
         * Samples a 4x4 grid of quart cells, one per 4x4 block patch, all at sea-level quart 15
         * (62 >> 2). Biomes at other heights are not seen, so results only say "may".
         */
        private Object[] createBiomeSummary() {
            Object[] biomes = new Object[16];
            int quartBaseX = QuartPos.fromBlock(this.baseX);
            int quartBaseZ = QuartPos.fromBlock(this.baseZ);
            int quartY = QuartPos.fromBlock(62);
            int index = 0;
            for (int dz = 0; dz < 4; dz++) {
                for (int dx = 0; dx < 4; dx++) {
                    biomes[index++] = this.biomeAtQuart(quartBaseX + dx, quartY, quartBaseZ + dz);
                }
            }
            return biomes;
        }

        private int singleWorldSurfaceHeight(int x, int z) {
            ServerLevel serverLevel = this.level.getLevel();
            return serverLevel.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, this.level,
                    serverLevel.getChunkSource().randomState());
        }

        private Holder<Biome> surfaceBiomeAtHeight(int x, int z, int topY) {
            // Samples the block just below the top, clamped so it never goes below minY + 1.
            int biomeY = Math.max(this.minY + 1, topY - 1);
            return this.biomeAtQuart(QuartPos.fromBlock(x), QuartPos.fromBlock(biomeY), QuartPos.fromBlock(z));
        }

        private Holder<Biome> biomeAtSeaLevel(int x, int z) {
            return this.biomeAtQuart(QuartPos.fromBlock(x), QuartPos.fromBlock(62), QuartPos.fromBlock(z));
        }

        /**
         * Direct-mapped cache. A lookup that lands in an occupied slot with a different key
         * replaces it.
         */
        private Holder<Biome> biomeAtQuart(int quartX, int quartY, int quartZ) {
            long cacheKey = biomeLookupCacheKey(quartX, quartY, quartZ);
            int slot = biomeLookupCacheSlot(cacheKey);
            if (this.biomeLookupKnown[slot] && this.biomeLookupKeys[slot] == cacheKey) {
                return (Holder<Biome>) this.biomeLookupValues[slot];
            }
            Holder<Biome> biome = this.biomeSource.getNoiseBiome(quartX, quartY, quartZ, this.sampler);
            this.biomeLookupKeys[slot] = cacheKey;
            this.biomeLookupValues[slot] = biome;
            this.biomeLookupKnown[slot] = true;
            return biome;
        }

        // Mixes the packed key so nearby positions spread over the cache slots
        private static int biomeLookupCacheSlot(long key) {
            long mixed = key;
            mixed ^= (mixed >>> 33);
            mixed *= -49064778989728563L;
            mixed ^= (mixed >>> 33);
            mixed *= -4265267296055464877L;
            mixed ^= (mixed >>> 33);
            // The mask needs BIOME_LOOKUP_CACHE_SIZE to be a power of two (64 gives slots 0..63).
            return (int) mixed & (BIOME_LOOKUP_CACHE_SIZE - 1);
        }

        private static long biomeLookupCacheKey(int quartX, int quartY, int quartZ) {
            // Layout: quart X in bits 38..63, quart Z in bits 12..37, quart Y in bits 0..11.
            // Coordinates wider than 26 or 12 bits share keys with others.
            return (((long) quartX & 0x3FFFFFFL) << 38)
                    | (((long) quartZ & 0x3FFFFFFL) << 12)
                    | ((long) quartY & 0xFFFL);
        }

        private boolean isSurfaceWetAtHeight(int x, int z, int y, Holder<Biome> biome) {
            if (y <= this.minY + 1) {
                return true;
            }
            ServerLevel serverLevel = this.level.getLevel();
            // Real fluid is read only from a chunk that is already loaded. Otherwise the column is
            // treated as wet when it is at or below sea level 62 and not a land biome.
            if (serverLevel.getChunkSource().getChunkNow(x >> 4, z >> 4) != null) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y - 1, z);
                if (!this.level.getFluidState(pos).isEmpty()) {
                    return true;
                }
                pos.move(0, 1, 0);
                return !this.level.getFluidState(pos).isEmpty();
            }
            return y <= 62 && !AncientTerrainDamage.isLandBiome(biome);
        }

        public boolean containsColumn(int x, int z) {
            return this.inChunk(x, z);
        }

        private boolean inChunk(int x, int z) {
            return x >= this.baseX && x <= this.baseX + 15 && z >= this.baseZ && z <= this.baseZ + 15;
        }

        private int index(int x, int z) {
            // Packs the in-chunk offset into 0..255, Z in the high nibble: x = baseX + 3, z =
            // baseZ + 2 gives 35. Only valid after inChunk has passed.
            return ((z - this.baseZ) << 4) | (x - this.baseX);
        }
    }

    public static boolean isOceanBiome(Holder<Biome> biome) {
        return biome.is(OCEAN_BIOMES);
    }

    public static Holder<Biome> biomeAtSeaLevel(ServerLevelAccessor level, int x, int z) {
        ServerLevel serverLevel = level.getLevel();
        return serverLevel.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(62),
                QuartPos.fromBlock(z),
                serverLevel.getChunkSource().randomState().sampler()
        );
    }

    public static boolean isCraterBiomeAtSeaLevel(ServerLevelAccessor level, int x, int z) {
        return isCraterBiome(biomeAtSeaLevel(level, x, z));
    }

    public static boolean isCraterPlacementProbeValid(ServerLevelAccessor level, int x, int z, int fissureClearance) {
        if (!isCraterBiomeAtSeaLevel(level, x, z)) {
            return false;
        }
        // Negative clearance is treated as 0. Only the trench and cliff face reject a probe, so
        // SAFE_RIM and OUTSIDE pass.
        MegaFissureZone zone = classifyMegaFissureZone(sampleMegaFissure(level, x, z), Math.max(0, fissureClearance));
        return zone != MegaFissureZone.INNER_TRENCH && zone != MegaFissureZone.CLIFF_FACE;
    }

}
