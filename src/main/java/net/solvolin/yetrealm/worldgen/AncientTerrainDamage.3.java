package net.solvolin.yetrealm.worldgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Biome and block membership checks plus deterministic noise fields and per-cell hash rolls for
 * terrain damage features. Every result depends only on coordinates and the fixed salts, so
 * changing a salt or constant moves features in newly generated chunks away from those already
 * saved.
 */
public final class AncientTerrainDamage {
    private static final TagKey<Biome> LAND_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_land_biomes"));
    private static final TagKey<Biome> NON_CALDERA_ANCIENT_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_non_caldera_biomes"));
    private static final TagKey<Biome> GLOOM_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "gloom_biomes"));
    private static final TagKey<Biome> FROZEN_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "frozen_biomes"));
    private static final TagKey<Biome> PETRIFIED_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "petrified_biomes"));
    private static final TagKey<Biome> PRIMORDIAL_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_biomes"));
    private static final TagKey<Biome> FAULT_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_fault_biomes"));
    private static final TagKey<Biome> MEGA_FISSURE_BIOMES =
        TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_mega_fissure_biomes"));
    private static final ResourceKey<Biome> ASHEN_CALDERA_BIOME =
        ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "ashen_caldera"));
    private static final TagKey<Block> PRIMORDIAL_GROUND_BLOCKS =
        TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_ground"));
    /**
     * Shared by every caller and thread. The instances it holds are returned to all callers, so
     * their arrays must never be written to.
     */
    private static final Map<Long, SurfaceFieldChunkSamples> SURFACE_FIELD_CHUNK_CACHE = new ConcurrentHashMap<>();

    public static boolean isSurfaceOceanBiome(ServerLevelAccessor level, int x, int z) {
        return isOceanBiome(surfaceBiome(level, x, z));
    }

    public static boolean isLandBiome(Holder<Biome> biome) {
        return biome.is(LAND_BIOMES);
    }

    public static boolean isAshenCalderaBiome(Holder<Biome> biome) {
        return biome.is(ASHEN_CALDERA_BIOME);
    }

    public static boolean isNonCalderaAncientBiome(Holder<Biome> biome) {
        // The caldera is excluded even if it is also listed in the non-caldera tag.
        return biome.is(NON_CALDERA_ANCIENT_BIOMES) && !isAshenCalderaBiome(biome);
    }

    public static boolean isCraterBiome(Holder<Biome> biome) {
        return isLandBiome(biome) && !isAshenCalderaBiome(biome);
    }

    public static boolean isGloomBiome(Holder<Biome> biome) {
        return biome.is(GLOOM_BIOMES);
    }

    public static boolean isFrozenBiome(Holder<Biome> biome) {
        return biome.is(FROZEN_BIOMES);
    }

    public static boolean isPetrifiedBiome(Holder<Biome> biome) {
        return biome.is(PETRIFIED_BIOMES);
    }

    public static boolean isPrimordialBiome(Holder<Biome> biome) {
        return biome.is(PRIMORDIAL_BIOMES);
    }

    public static boolean isFaultBiome(Holder<Biome> biome) {
        return biome.is(FAULT_BIOMES);
    }

    public static boolean isMegaFissureCarvableBiome(Holder<Biome> biome) {
        // The caldera check comes first, so it wins over the mega fissure, fault and ocean
        // matches.
        return !isAshenCalderaBiome(biome)
            && (biome.is(MEGA_FISSURE_BIOMES) || isFaultBiome(biome) || isOceanBiome(biome));
    }

    public static boolean isPrimordialGround(BlockState state) {
        return state.is(PRIMORDIAL_GROUND_BLOCKS);
    }

    public static boolean isFrozenClimateBiome(Holder<Biome> biome) {
        return isFrozenBiome(biome);
    }

    public static boolean isWetForestBiome(Holder<Biome> biome) {
        return isPrimordialBiome(biome);
    }

    public static double warField(int x, int z) {
        return warFieldRaw(x, z);
    }

    private static double warFieldRaw(int x, int z) {
        double broad = smoothFractal(x / 140.0, z / 140.0, 101L, 3);
        double mid = smoothFractal(x / 58.0, z / 58.0, 211L, 3);
        double fine = smoothFractal(x / 19.0, z / 19.0, 307L, 2);
        // The weights sum to 1.0; the clamp keeps the result within [-1, 1].
        return Mth.clamp(broad * 0.50 + mid * 0.35 + fine * 0.15, -1.0, 1.0);
    }

    public static double roughness(int x, int z) {
        return smoothFractal(x / 28.0, z / 28.0, 409L, 2);
    }

    public static double scorch(int x, int z) {
        return scorchRaw(x, z);
    }

    private static double scorchRaw(int x, int z) {
        // The weights sum to 1.0, but unlike the other fields the result is not clamped.
        return smoothFractal(x / 23.0, z / 23.0, 503L, 2) * 0.7
            + smoothFractal(x / 9.0, z / 9.0, 601L, 1) * 0.3;
    }

    public static double wetness(int x, int z) {
        return wetnessRaw(x, z);
    }

    private static double wetnessRaw(int x, int z) {
        double broad = smoothFractal(x / 170.0, z / 170.0, 5519L, 3);
        double fine = smoothFractal(x / 48.0, z / 48.0, 5563L, 2);
        return Mth.clamp(broad * 0.68 + fine * 0.32, -1.0, 1.0);
    }

    public static SurfaceFieldChunkSamples surfaceFieldChunkSamples(int baseX, int baseZ) {
        // Clearing the low four bits rounds down to the chunk origin, negatives included: -1
        // becomes -16, and 17 becomes 16.
        return surfaceFieldChunk(baseX & ~15, baseZ & ~15);
    }

    private static SurfaceFieldChunkSamples surfaceFieldChunk(int baseX, int baseZ) {
        // The key is built from chunk coordinates, so any column in the same chunk finds the same
        // entry.
        long key = cellCacheKey(baseX >> 4, baseZ >> 4, 72931L);
        SurfaceFieldChunkSamples cached = SURFACE_FIELD_CHUNK_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        // Trimming runs before the insert, which keeps the map near 8192 entries.
        maybeTrimCache(SURFACE_FIELD_CHUNK_CACHE, 8192);
        SurfaceFieldChunkSamples created = createSurfaceFieldChunk(baseX, baseZ);
        // Another thread may have stored samples for this chunk in the meantime.
        SurfaceFieldChunkSamples raced = SURFACE_FIELD_CHUNK_CACHE.putIfAbsent(key, created);
        return raced != null ? raced : created;
    }

    private static SurfaceFieldChunkSamples createSurfaceFieldChunk(int baseX, int baseZ) {
        // One sample per column, 16 x 16 = 256, in the layout read by the record's accessors.
        double[] war = new double[256];
        double[] scorch = new double[256];
        double[] wetness = new double[256];
        for (int dz = 0; dz < 16; dz++) {
            int z = baseZ + dz;
            int row = dz << 4;
            for (int dx = 0; dx < 16; dx++) {
                int x = baseX + dx;
                // Equals dz * 16 + dx. For example, dz = 3 and dx = 5 give 53.
                int index = row | dx;
                // Uses the same raw functions as the public fields, so cached samples match
                // warField, scorch and wetness at those columns.
                war[index] = warFieldRaw(x, z);
                scorch[index] = scorchRaw(x, z);
                wetness[index] = wetnessRaw(x, z);
            }
        }
        return new SurfaceFieldChunkSamples(war, scorch, wetness);
    }

    public static double petrifiedField(int x, int z) {
        double broad = smoothFractal(x / 168.0, z / 168.0, 6121L, 3);
        double wind = smoothFractal(x / 54.0, z / 54.0, 6173L, 2);
        return Mth.clamp(broad * 0.72 + wind * 0.28, -1.0, 1.0);
    }

    public static double blizzardField(int x, int z) {
        double broad = smoothFractal(x / 182.0, z / 182.0, 6269L, 3);
        double stream = smoothFractal(x / 68.0, z / 68.0, 6323L, 2);
        return Mth.clamp(broad * 0.66 + stream * 0.34, -1.0, 1.0);
    }

    public static double gloomField(int x, int z) {
        double broad = smoothFractal(x / 156.0, z / 156.0, 6427L, 3);
        double ash = smoothFractal(x / 47.0, z / 47.0, 6491L, 2);
        return Mth.clamp(broad * 0.70 + ash * 0.30, -1.0, 1.0);
    }

    public static boolean isCraterZone(int x, int z) {
        // The hash fallback is rolled once per 16-block cell, so it covers whole cells.
        return warField(x, z) > -0.08
            || hash01(x >> 4, z >> 4, 1201L) > 0.58;
    }

    public static boolean isHeavyWarZone(int x, int z) {
        // The hash is rolled per 32-block cell.
        return warField(x, z) > 0.40
            && hash01(x >> 5, z >> 5, 1607L) > 0.34;
    }

    public static boolean shouldSpawnLocalCrater(int x, int z) {
        double war = warField(x, z);
        // The chance grows only for positive war. Its maximum is 0.24 + 0.30 + 0.10 = 0.64; war
        // 0.5 in a heavy zone gives 0.49.
        double chance = 0.24 + Math.max(0.0, war) * 0.30;
        if (isHeavyWarZone(x, z)) {
            chance += 0.10;
        }
        return hash01(x >> 4, z >> 4, 1901L) < chance;
    }

    public static boolean shouldSpawnScar(int x, int z) {
        double war = warField(x, z);
        double rough = roughness(x, z);
        // Ranges from 0.10 to a maximum of 0.34 when war and roughness are both 1.
        double chance = 0.10 + Math.max(0.0, war) * 0.16 + Math.max(0.0, rough) * 0.08;
        return hash01(x >> 4, z >> 4, 2203L) < chance;
    }

    public static boolean shouldSpawnImpactBasin(int x, int z) {
        // The roll is per 64-block cell, so basins are rare and coarse.
        return warField(x, z) > 0.24
            && hash01(x >> 6, z >> 6, 2909L) < 0.062;
    }

    public static boolean shouldSpawnRuin(int x, int z) {
        double chance = 0.14 + Math.max(0.0, warField(x, z)) * 0.10;
        return hash01(x >> 4, z >> 4, 7027L) < chance;
    }

    public static boolean shouldSpawnMacroRuin(int cellX, int cellZ, int centerX, int centerZ) {
        // The extra roll uses macro cell coordinates, so roughly half of the eligible cells keep
        // their ruin.
        return shouldSpawnRuin(centerX, centerZ)
            && hash01(cellX, cellZ, 7151L) <= 0.50;
    }

    /**
     * Rebuilds each crater from its cell coordinates alone, so any query point finds the same
     * crater. A colossal radius of 52 + up to 36, stretched and padded by the buffer, can reach
     * past one 128-block cell, which is why the search spans 5 x 5 cells.
     */
    public static boolean isNearMacroCraterCore(int x, int z, int buffer) {
        int spacing = 128;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 2; gx <= cellX + 2; gx++) {
            for (int gz = cellZ - 2; gz <= cellZ + 2; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 1919L, 0.72);
                // The cell coordinates are swapped and the salt differs, so Z is hashed
                // independently of X.
                int centerZ = macroCellAnchor(gz, gx, spacing, 1949L, 0.72);
                if (!isCraterZone(centerX, centerZ) || !shouldSpawnLocalCrater(centerX, centerZ)) {
                    continue;
                }

                boolean heavyWar = isHeavyWarZone(centerX, centerZ);
                // Craters outside heavy war zones survive only when this roll is at most 0.26.
                if (!heavyWar && hash01(gx, gz, 1961L) > 0.26) {
                    continue;
                }

                boolean colossal = heavyWar && hash01(gx, gz, 1973L) < 0.14;
                boolean giant = !colossal
                    && (heavyWar || hash01(gx, gz, 1981L) > 0.68)
                    && hash01(gx, gz, 1987L) < 0.42;
                // The crater tiers, in order: colossal 52+ (heavy war only), giant 30+, and
                // ordinary 14+.
                int radius = colossal
                    ? 52 + Mth.floor(hash01(gx, gz, 2011L) * 36.0)
                    : giant
                        ? 30 + Mth.floor(hash01(gx, gz, 2027L) * 22.0)
                        : 14 + Mth.floor(hash01(gx, gz, 2053L) * 10.0);
                double rotation = hash01(gx, gz, 2221L) * Math.PI * 2.0;
                double stretchX = colossal ? 0.74 + hash01(gx, gz, 2243L) * 0.42
                    : giant ? 0.80 + hash01(gx, gz, 2267L) * 0.32
                        : 0.88 + hash01(gx, gz, 2293L) * 0.20;
                double stretchZ = colossal ? 0.74 + hash01(gx, gz, 2311L) * 0.42
                    : giant ? 0.80 + hash01(gx, gz, 2339L) * 0.32
                        : 0.88 + hash01(gx, gz, 2357L) * 0.20;
                if (pointInEllipse(x, z, centerX, centerZ, rotation, stretchX, stretchZ, radius + buffer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scars reach up to 52 + 78 blocks from a 224-block cell, so a 3 x 3 search is enough.
     */
    public static boolean isNearMacroScarCenter(int x, int z, int buffer) {
        int spacing = 224;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 2207L, 0.66);
                int centerZ = macroCellAnchor(gz, gx, spacing, 2239L, 0.66);
                double war = warField(centerX, centerZ);
                if (war < 0.18 || !shouldSpawnScar(centerX, centerZ)) {
                    continue;
                }
                double angle = hash01(gx, gz, 2273L) * Math.PI * 2.0;
                int length = 52 + Mth.floor(hash01(gx, gz, 2297L) * 78.0);
                int width = 4 + Mth.floor(hash01(gx, gz, 2333L) * 5.0);
                PathHit hit = distanceToSegment(x, z, centerX, centerZ, Math.cos(angle), Math.sin(angle), length);
                // A null hit counts as a miss. Limiting t to [0.05, 0.95] leaves out the two ends
                // of the segment.
                if (hit != null && hit.t() >= 0.05 && hit.t() <= 0.95 && hit.distance() <= width + buffer) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNearMacroScorchCore(int x, int z, int buffer) {
        int spacing = 256;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 9103L, 0.58);
                int centerZ = macroCellAnchor(gz, gx, spacing, 9157L, 0.58);
                double war = warField(centerX, centerZ);
                double scorch = scorch(centerX, centerZ);
                // A cell is skipped when both war and scorch are below 0.18. The roll threshold
                // rises with scorch: scorch 0.5 gives 0.34 + 0.13 = 0.47.
                if ((war < 0.18 && scorch < 0.18) || hash01(gx, gz, 9209L) > 0.34 + Math.max(0.0, scorch) * 0.26) {
                    continue;
                }
                int radius = 12 + Mth.floor(hash01(gx, gz, 9257L) * 17.0);
                double rotation = hash01(gx, gz, 9349L) * Math.PI * 2.0;
                double stretchX = 0.84 + hash01(gx, gz, 9403L) * 0.42;
                double stretchZ = 0.84 + hash01(gx, gz, 9431L) * 0.42;
                if (pointInEllipse(x, z, centerX, centerZ, rotation, stretchX, stretchZ, radius + buffer)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNearMacroImpactBasinCore(int x, int z, int buffer) {
        int spacing = 1152;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 2917L, 0.46);
                int centerZ = macroCellAnchor(gz, gx, spacing, 2953L, 0.46);
                if (!shouldSpawnImpactBasin(centerX, centerZ)) {
                    continue;
                }
                int radius = 72 + Mth.floor(hash01(gx, gz, 3001L) * 46.0);
                // The disc is padded by 16 blocks beyond the radius. Radius 72 with buffer 0
                // allows 88, which compares against 7744.
                double allowed = radius + 16.0 + buffer;
                // Offsets are taken as long so that squaring large world coordinates cannot
                // overflow int.
                long dx = (long) x - centerX;
                long dz = (long) z - centerZ;
                if (dx * dx + dz * dz <= (long) (allowed * allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNearMacroRuinCenter(int x, int z, int buffer) {
        int spacing = 320;
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
            for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
                int centerX = macroCellAnchor(gx, gz, spacing, 7039L, 0.60);
                int centerZ = macroCellAnchor(gz, gx, spacing, 7103L, 0.60);
                if (!shouldSpawnMacroRuin(gx, gz, centerX, centerZ)) {
                    continue;
                }
                int radius = 12 + Mth.floor(hash01(gx, gz, 7193L) * 12.0);
                // Radius 12 + up to 12, padded by 8 blocks plus the buffer.
                double allowed = radius + 8.0 + buffer;
                long dx = (long) x - centerX;
                long dz = (long) z - centerZ;
                if (dx * dx + dz * dz <= (long) (allowed * allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Per-column samples of a 16x16 chunk, indexed by local (z << 4 | x).
    public record SurfaceFieldChunkSamples(double[] war, double[] scorch, double[] wetness) {
        /**
         * Masking to the low four bits accepts world coordinates. The answer is only right for
         * columns inside the chunk these samples were built for.
         */
        public double warAt(int x, int z) {
            return war[((z & 15) << 4) | (x & 15)];
        }

        public double scorchAt(int x, int z) {
            return scorch[((z & 15) << 4) | (x & 15)];
        }

        public double wetnessAt(int x, int z) {
            return wetness[((z & 15) << 4) | (x & 15)];
        }
    }

    private record PathHit(double distance, double t) {
    }
}
