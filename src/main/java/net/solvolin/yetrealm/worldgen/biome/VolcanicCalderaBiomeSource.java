/*
 * Wraps another biome source and overrides its answer in two ways: columns inside an active
 * volcano's influence get the caldera biome, outright in the stable core or by a noise-weighted
 * roll in the blend band, and everywhere else an optional forest overlay may swap the delegate's
 * biome for a grove or rainforest biome chosen by layered value noise. Volcano layout and
 * influence come from VolcanoField, driven by a config built from the codec fields. getNoiseBiome
 * checks a per-thread cache, then computeNoiseBiome consults two more per-thread caches, one per
 * quart column for caldera influence and one per block column for the overlay. Each cache holds
 * one entry per hashed slot, overwritten on collision.
 */
package net.solvolin.yetrealm.worldgen.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.VolcanoField;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class VolcanicCalderaBiomeSource extends BiomeSource {
    /**
     * Only delegate and caldera_biome are required. Every other field falls back to the default
     * shown, and a missing forest_overlay becomes ForestOverlay.disabled(). The getters are the
     * private accessors at the end of the class.
     */
    public static final MapCodec<VolcanicCalderaBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        BiomeSource.CODEC.fieldOf("delegate").forGetter(VolcanicCalderaBiomeSource::delegate),
        Biome.CODEC.fieldOf("caldera_biome").forGetter(VolcanicCalderaBiomeSource::calderaBiome),
        ForestOverlay.CODEC.optionalFieldOf("forest_overlay", ForestOverlay.disabled()).forGetter(VolcanicCalderaBiomeSource::forestOverlay),
        Codec.INT.optionalFieldOf("spacing", 1920).forGetter(VolcanicCalderaBiomeSource::spacing),
        Codec.DOUBLE.optionalFieldOf("active_chance", 0.175D).forGetter(VolcanicCalderaBiomeSource::activeChance),
        Codec.INT.optionalFieldOf("min_radius", 440).forGetter(VolcanicCalderaBiomeSource::minRadius),
        Codec.INT.optionalFieldOf("max_radius", 540).forGetter(VolcanicCalderaBiomeSource::maxRadius),
        Codec.INT.optionalFieldOf("min_height", 360).forGetter(VolcanicCalderaBiomeSource::minHeight),
        Codec.INT.optionalFieldOf("max_height", 392).forGetter(VolcanicCalderaBiomeSource::maxHeight),
        Codec.INT.optionalFieldOf("min_crater_radius", 72).forGetter(VolcanicCalderaBiomeSource::minCraterRadius),
        Codec.INT.optionalFieldOf("max_crater_radius", 112).forGetter(VolcanicCalderaBiomeSource::maxCraterRadius),
        Codec.INT.optionalFieldOf("min_crater_depth", 48).forGetter(VolcanicCalderaBiomeSource::minCraterDepth),
        Codec.INT.optionalFieldOf("max_crater_depth", 66).forGetter(VolcanicCalderaBiomeSource::maxCraterDepth),
        Codec.INT.optionalFieldOf("min_rim_height", 34).forGetter(VolcanicCalderaBiomeSource::minRimHeight),
        Codec.INT.optionalFieldOf("max_rim_height", 48).forGetter(VolcanicCalderaBiomeSource::maxRimHeight)
    ).apply(instance, VolcanicCalderaBiomeSource::new));

    /**
     * Each size must be a power of two, because cacheSlot masks with size minus one.
     */
    private static final int BIOME_QUERY_CACHE_SIZE = 8192;
    private static final int CALDERA_COLUMN_CACHE_SIZE = 8192;
    private static final int FOREST_OVERLAY_CACHE_SIZE = 4096;

    private final BiomeSource delegate;
    private final Holder<Biome> calderaBiome;
    private final ForestOverlay forestOverlay;
    private final VolcanoField.Config config;
    /**
     * ThreadLocal gives every calling thread its own caches, so the plain arrays inside them need
     * no locking.
     */
    private final ThreadLocal<BiomeQueryCache> biomeQueryCache = ThreadLocal.withInitial(BiomeQueryCache::new);
    private final ThreadLocal<CalderaInfluenceCache> calderaInfluenceCache = ThreadLocal.withInitial(CalderaInfluenceCache::new);
    private final ThreadLocal<ForestOverlayCache> forestOverlayCache = ThreadLocal.withInitial(ForestOverlayCache::new);

    public VolcanicCalderaBiomeSource(BiomeSource delegate, Holder<Biome> calderaBiome, ForestOverlay forestOverlay,
                                      int spacing, double activeChance,
                                      int minRadius, int maxRadius, int minHeight, int maxHeight,
                                      int minCraterRadius, int maxCraterRadius, int minCraterDepth, int maxCraterDepth,
                                      int minRimHeight, int maxRimHeight) {
        this.delegate = delegate;
        this.calderaBiome = calderaBiome;
        this.forestOverlay = forestOverlay;
        // The twelve volcano parameters are passed unchanged into one VolcanoField.Config, and the
        // numeric accessors below read them back from it.
        this.config = new VolcanoField.Config(
            spacing,
            activeChance,
            minRadius,
            maxRadius,
            minHeight,
            maxHeight,
            minCraterRadius,
            maxCraterRadius,
            minCraterDepth,
            maxCraterDepth,
            minRimHeight,
            maxRimHeight
        );
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        // Looks the codec up through the deferred register, so ModBiomeSources must be registered
        // before this source is serialized.
        return ModBiomeSources.VOLCANIC_CALDERA.get();
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Includes the grove and rainforest biomes whenever they are present, even if the
        // overlay's share is zero. distinct drops duplicates, for example when the delegate can
        // already produce the caldera biome.
        return Stream.concat(
                Stream.concat(delegate.possibleBiomes().stream(), Stream.of(calderaBiome)),
                forestOverlay.possibleBiomes()
            )
            .distinct();
    }

    // Results are memoized in a per-thread cache keyed by quart position and sampler.
    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        long key = biomeQueryKey(quartX, quartY, quartZ);
        BiomeQueryCache cache = this.biomeQueryCache.get();
        // The sampler is compared by identity, so a query with a different sampler instance misses
        // even at the same position.
        Holder<Biome> cached = cache.get(key, sampler);
        if (cached != null) {
            return cached;
        }

        Holder<Biome> biome = computeNoiseBiome(quartX, quartY, quartZ, sampler);
        // Overwrites whatever position previously held this slot.
        cache.put(key, sampler, biome);
        return biome;
    }

    /**
     * Checks run in a fixed order: stable core, then the blend roll, then the delegate with the
     * overlay. Influence is looked up per quart column, so every Y in a column shares it, and only
     * the delegate sees quartY. Block coordinates are the quart values times four.
     */
    private Holder<Biome> computeNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        int blockX = QuartPos.toBlock(quartX);
        int blockZ = QuartPos.toBlock(quartZ);
        VolcanoField.CalderaInfluence influence = calderaInfluenceAtCached(quartX, quartZ);
        if (influence.active() && influence.stableCore()) {
            return calderaBiome;
        }

        if (influence.active()) {
            double calderaShare = calderaBlendChance(blockX, blockZ, influence);
            // The chance and the roll both depend only on block position and the volcano's cell,
            // so the same column always gets the same answer.
            if (calderaBlendRoll(blockX, blockZ, influence) < calderaShare) {
                return calderaBiome;
            }
        }

        return baseBiomeAt(quartX, quartY, quartZ, sampler, blockX, blockZ);
    }

    private Holder<Biome> baseBiomeAt(int quartX, int quartY, int quartZ, Climate.Sampler sampler, int blockX, int blockZ) {
        Holder<Biome> baseBiome = this.delegate.getNoiseBiome(quartX, quartY, quartZ, sampler);
        // An excluded base biome is kept as is, and the overlay noise is never evaluated for it.
        if (!forestOverlay.enabled() || forestOverlay.excludes(baseBiome)) {
            return baseBiome;
        }

        // Overlay codes are 0 for none, 1 for grove and 2 for rainforest.
        int overlay = forestOverlayAtCached(blockX, blockZ, forestOverlay);
        if (overlay == 0) {
            return baseBiome;
        }

        // enabled() already guarantees both biomes are present, so orElse only guards against that
        // check changing.
        return overlay == 2
            ? forestOverlay.rainforestBiome().orElse(baseBiome)
            : forestOverlay.groveBiome().orElse(baseBiome);
    }

    private VolcanoField.CalderaInfluence calderaInfluenceAtCached(int quartX, int quartZ) {
        long key = quartColumnKey(quartX, quartZ);
        return this.calderaInfluenceCache.get().getOrCompute(key, quartX, quartZ, this.config);
    }

    private int forestOverlayAtCached(int blockX, int blockZ, ForestOverlay overlay) {
        // The key mixes in cellSize, but the overlay is fixed per instance.
        long key = forestOverlayKey(blockX, blockZ, overlay.cellSize());
        return this.forestOverlayCache.get().getOrCompute(key, blockX, blockZ, overlay);
    }

    /**
     * The influence strength is rescaled so 0.84 or more counts as full, then eased with
     * smoothstep. Example: strength 0.42 gives t = 0.5, smoothstep 0.5, and a base chance of 0.04
     * + 0.42 = 0.46. Roughness scaled by 0.10 is added, and the result is clamped to [0.02, 0.92].
     * Offsetting by the volcano's cell gives each volcano its own edge pattern.
     */
    private static double calderaBlendChance(int blockX, int blockZ, VolcanoField.CalderaInfluence influence) {
        VolcanoField.VolcanoSpec spec = influence.spec();
        double strengthT = smoothstep(Mth.clamp(influence.strength() / 0.84D, 0.0D, 1.0D));
        double local = AncientTerrainDamage.roughness(
            Mth.floor(blockX * 0.16D) + spec.cellX() * 59,
            Mth.floor(blockZ * 0.16D) - spec.cellZ() * 61
        ) * 0.10D;
        return Mth.clamp(0.04D + strengthT * 0.84D + local, 0.02D, 0.92D);
    }

    /**
     * The coarse term is one hash per 32-block cell, which gives patchy rather than speckled
     * edges. floorDiv keeps negative blocks in their own cell, for example -1 maps to cell -1, not
     * 0. Fine roughness scaled by 0.08 is added, then the sum is clamped to [0, 1].
     */
    private static double calderaBlendRoll(int blockX, int blockZ, VolcanoField.CalderaInfluence influence) {
        VolcanoField.VolcanoSpec spec = influence.spec();
        int cellX = Math.floorDiv(blockX, 32);
        int cellZ = Math.floorDiv(blockZ, 32);
        double coarse = AncientTerrainDamage.hash01(cellX + spec.cellX() * 101, cellZ - spec.cellZ() * 97, 6749L);
        double local = AncientTerrainDamage.roughness(
            Mth.floor(blockX * 0.30D) - spec.cellX() * 67,
            Mth.floor(blockZ * 0.30D) + spec.cellZ() * 71
        ) * 0.08D;
        return Mth.clamp(coarse + local, 0.0D, 1.0D);
    }

    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at both ends, for example 0.25 becomes
     * 0.15625.
     */
    private static double smoothstep(double t) {
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Forest grows only where the mask falls below the threshold. A second mask, offset and at
     * half the cell size (at least 192 blocks), then splits forest into rainforest when it is
     * below rainforestShare, and grove otherwise.
     */
    private static int forestOverlayAt(int blockX, int blockZ, ForestOverlay overlay) {
        double mask = forestMask(blockX, blockZ, overlay.cellSize());
        if (mask >= forestThreshold(overlay.share())) {
            return 0;
        }

        double rainforest = forestMask(blockX + 1931, blockZ - 1217, Math.max(192, overlay.cellSize() / 2));
        return rainforest < overlay.rainforestShare() ? 2 : 1;
    }

    /**
     * A share of zero gives threshold 0, which the clamped mask can never fall below, so no forest
     * is placed. Example: share 0.5 gives 0.25 + 0.315 = 0.565, and share 1 gives 0.88.
     */
    private static double forestThreshold(double share) {
        return share <= 0.0D ? 0.0D : Mth.clamp(0.25D + share * 0.63D, 0.0D, 1.0D);
    }

    /**
     * Three octaves are weighted 0.30, 0.16 and 0.04 around 0.5. The middle octave's input is
     * shifted by the broad value, which bends its pattern. With the default cell size of 768 the
     * scales are 768, 291.84 and 122.88 blocks.
     */
    private static double forestMask(int blockX, int blockZ, int cellSize) {
        double broadScale = Math.max(192.0D, cellSize);
        double midScale = Math.max(96.0D, broadScale * 0.38D);
        double fineScale = Math.max(48.0D, broadScale * 0.16D);
        double broad = valueNoise(blockX / broadScale, blockZ / broadScale, 6701L);
        double mid = valueNoise((blockX + broad * broadScale * 0.18D) / midScale, (blockZ - broad * broadScale * 0.18D) / midScale, 6719L);
        double fine = valueNoise(blockX / fineScale, blockZ / fineScale, 6733L);
        return Mth.clamp(0.5D + broad * 0.30D + mid * 0.16D + fine * 0.04D, 0.0D, 1.0D);
    }

    /**
     * Bilinear interpolation between the four surrounding lattice values, with smoothstep weights
     * so gradients match at cell edges. Example: x = 2.25 uses corners 2 and 3 with weight
     * 0.15625. The result always lies between the smallest and largest of the four corners.
     */
    private static double valueNoise(double x, double z, long salt) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        int x1 = x0 + 1;
        int z1 = z0 + 1;
        double fx = x - x0;
        double fz = z - z0;
        double sx = smoothstep(fx);
        double sz = smoothstep(fz);
        double nx0 = Mth.lerp(sx, lattice(x0, z0, salt), lattice(x1, z0, salt));
        double nx1 = Mth.lerp(sx, lattice(x0, z1, salt), lattice(x1, z1, salt));
        return Mth.lerp(sz, nx0, nx1);
    }

    /**
     * Rescales hash01's output by times two minus one, centering the lattice values on zero.
     */
    private static double lattice(int x, int z, long salt) {
        return AncientTerrainDamage.hash01(x, z, salt) * 2.0D - 1.0D;
    }

    /**
     * Packs the low 26 bits of x, the low 26 bits of z and the low 12 bits of y into the 64 bits
     * of a long. Negative values keep their two's-complement bits, so quartY -1 becomes 0xFFF.
     */
    private static long biomeQueryKey(int quartX, int quartY, int quartZ) {
        return ((long) (quartX & 0x3FFFFFF) << 38)
            | ((long) (quartZ & 0x3FFFFFF) << 12)
            | (quartY & 0xFFF);
    }

    /**
     * z is masked to 32 bits first. Otherwise sign extension of a negative z, such as -1, would
     * flip every bit of x in the upper half.
     */
    private static long quartColumnKey(int quartX, int quartZ) {
        return ((long) quartX << 32) ^ (quartZ & 0xFFFFFFFFL);
    }

    private static long forestOverlayKey(int blockX, int blockZ, int cellSize) {
        long key = ((long) blockX << 32) ^ (blockZ & 0xFFFFFFFFL);
        return key ^ (cellSize * -7046029254386353131L);
    }

    /**
     * Scrambles the key with shift-xor-multiply rounds so that neighbouring coordinates spread
     * across the slots before masking.
     */
    private static int cacheSlot(long key, int mask) {
        long mixed = key;
        mixed ^= mixed >>> 33;
        mixed *= -49064778989728563L;
        mixed ^= mixed >>> 33;
        mixed *= -4265267296055464877L;
        mixed ^= mixed >>> 33;
        return (int) mixed & mask;
    }

    /**
     * These accessors serve the codec's forGetter calls. The numeric ones read from config, not
     * from separate fields.
     */
    private BiomeSource delegate() {
        return this.delegate;
    }

    private Holder<Biome> calderaBiome() {
        return this.calderaBiome;
    }

    private ForestOverlay forestOverlay() {
        return this.forestOverlay;
    }

    private int spacing() {
        return this.config.spacing();
    }

    private double activeChance() {
        return this.config.activeChance();
    }

    private int minRadius() {
        return this.config.minRadius();
    }

    private int maxRadius() {
        return this.config.maxRadius();
    }

    private int minHeight() {
        return this.config.minHeight();
    }

    private int maxHeight() {
        return this.config.maxHeight();
    }

    private int minCraterRadius() {
        return this.config.minCraterRadius();
    }

    private int maxCraterRadius() {
        return this.config.maxCraterRadius();
    }

    private int minCraterDepth() {
        return this.config.minCraterDepth();
    }

    private int maxCraterDepth() {
        return this.config.maxCraterDepth();
    }

    private int minRimHeight() {
        return this.config.minRimHeight();
    }

    private int maxRimHeight() {
        return this.config.maxRimHeight();
    }

    /**
     * Settings for replacing delegate biomes with a grove or rainforest biome. cellSize sets the
     * noise scale in blocks.
     */
    public record ForestOverlay(Optional<Holder<Biome>> groveBiome, Optional<Holder<Biome>> rainforestBiome,
                                List<Holder<Biome>> excludedBiomes, double share, double rainforestShare, int cellSize) {
        private static final double DEFAULT_SHARE = 0.0D;
        private static final double DEFAULT_RAINFOREST_SHARE = 0.52D;
        private static final int DEFAULT_CELL_SIZE = 768;

        public static final Codec<ForestOverlay> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Biome.CODEC.optionalFieldOf("grove_biome").forGetter(ForestOverlay::groveBiome),
            Biome.CODEC.optionalFieldOf("rainforest_biome").forGetter(ForestOverlay::rainforestBiome),
            Biome.CODEC.listOf().optionalFieldOf("excluded_biomes", List.of()).forGetter(ForestOverlay::excludedBiomes),
            Codec.DOUBLE.optionalFieldOf("share", DEFAULT_SHARE).forGetter(ForestOverlay::share),
            Codec.DOUBLE.optionalFieldOf("rainforest_share", DEFAULT_RAINFOREST_SHARE).forGetter(ForestOverlay::rainforestShare),
            Codec.INT.optionalFieldOf("cell_size", DEFAULT_CELL_SIZE).forGetter(ForestOverlay::cellSize)
        ).apply(instance, ForestOverlay::new));

        /**
         * Clamps the inputs, so a cellSize of 100 becomes 192 and a share of 1.5 becomes 1. The
         * excluded list is stored as an immutable copy.
         */
        public ForestOverlay {
            share = Mth.clamp(share, 0.0D, 1.0D);
            rainforestShare = Mth.clamp(rainforestShare, 0.0D, 1.0D);
            cellSize = Mth.clamp(cellSize, 192, 4096);
            excludedBiomes = List.copyOf(excludedBiomes);
        }

        /**
         * Share zero and no biomes, so enabled() is false and the overlay is never evaluated.
         */
        private static ForestOverlay disabled() {
            return new ForestOverlay(Optional.empty(), Optional.empty(), List.of(), DEFAULT_SHARE, DEFAULT_RAINFOREST_SHARE, DEFAULT_CELL_SIZE);
        }

        private boolean enabled() {
            return this.share > 0.0D && this.groveBiome.isPresent() && this.rainforestBiome.isPresent();
        }

        /**
         * A linear scan, matching by registry key where possible.
         */
        private boolean excludes(Holder<Biome> biome) {
            for (Holder<Biome> excludedBiome : this.excludedBiomes) {
                if (sameBiome(biome, excludedBiome)) {
                    return true;
                }
            }

            return false;
        }

        private Stream<Holder<Biome>> possibleBiomes() {
            return Stream.concat(this.groveBiome.stream(), this.rainforestBiome.stream());
        }
    }

    /**
     * When both holders have a key they are compared by key, so two holder objects for the same
     * registry entry match. Otherwise holder equality decides.
     */
    private static boolean sameBiome(Holder<Biome> first, Holder<Biome> second) {
        Optional<?> firstKey = first.unwrapKey();
        Optional<?> secondKey = second.unwrapKey();
        if (firstKey.isPresent() && secondKey.isPresent()) {
            return firstKey.get().equals(secondKey.get());
        }

        return first.equals(second);
    }

    /**
     * A direct-mapped cache: slot i of each parallel array describes one entry. filled is needed
     * because an empty slot's zero key would otherwise match position 0,0,0.
     */
    private static final class BiomeQueryCache {
        private final long[] keys = new long[BIOME_QUERY_CACHE_SIZE];
        private final Climate.Sampler[] samplers = new Climate.Sampler[BIOME_QUERY_CACHE_SIZE];
        /**
         * Holders are kept in an Object array because Java cannot create an array of a generic
         * type, and get casts them back.
         */
        private final Object[] biomes = new Object[BIOME_QUERY_CACHE_SIZE];
        private final boolean[] filled = new boolean[BIOME_QUERY_CACHE_SIZE];

        @SuppressWarnings("unchecked")
        private Holder<Biome> get(long key, Climate.Sampler sampler) {
            int slot = cacheSlot(key, BIOME_QUERY_CACHE_SIZE - 1);
            if (this.filled[slot] && this.keys[slot] == key && this.samplers[slot] == sampler) {
                return (Holder<Biome>) this.biomes[slot];
            }

            return null;
        }

        private void put(long key, Climate.Sampler sampler, Holder<Biome> biome) {
            int slot = cacheSlot(key, BIOME_QUERY_CACHE_SIZE - 1);
            this.keys[slot] = key;
            this.samplers[slot] = sampler;
            this.biomes[slot] = biome;
            this.filled[slot] = true;
        }
    }

    /**
     * config is not part of the key. That is sound only because each cache belongs to one source
     * instance whose config is final.
     */
    private static final class CalderaInfluenceCache {
        private final long[] keys = new long[CALDERA_COLUMN_CACHE_SIZE];
        private final Object[] influences = new Object[CALDERA_COLUMN_CACHE_SIZE];
        private final boolean[] filled = new boolean[CALDERA_COLUMN_CACHE_SIZE];

        private VolcanoField.CalderaInfluence getOrCompute(long key, int quartX, int quartZ, VolcanoField.Config config) {
            int slot = cacheSlot(key, CALDERA_COLUMN_CACHE_SIZE - 1);
            if (this.filled[slot] && this.keys[slot] == key) {
                return (VolcanoField.CalderaInfluence) this.influences[slot];
            }

            // On a miss the influence is computed and replaces whatever the slot held.
            VolcanoField.CalderaInfluence influence = VolcanoField.calderaInfluenceAtQuartColumn(quartX, quartZ, config);
            this.keys[slot] = key;
            this.influences[slot] = influence;
            this.filled[slot] = true;
            return influence;
        }
    }

    /**
     * Stores the int overlay code directly, so a hit needs no cast.
     */
    private static final class ForestOverlayCache {
        private final long[] keys = new long[FOREST_OVERLAY_CACHE_SIZE];
        private final int[] overlays = new int[FOREST_OVERLAY_CACHE_SIZE];
        private final boolean[] filled = new boolean[FOREST_OVERLAY_CACHE_SIZE];

        private int getOrCompute(long key, int blockX, int blockZ, ForestOverlay overlay) {
            int slot = cacheSlot(key, FOREST_OVERLAY_CACHE_SIZE - 1);
            if (this.filled[slot] && this.keys[slot] == key) {
                return this.overlays[slot];
            }

            // On a miss the code is computed for this block column and overwrites the slot's
            // previous entry.
            int result = forestOverlayAt(blockX, blockZ, overlay);
            this.keys[slot] = key;
            this.overlays[slot] = result;
            this.filled[slot] = true;
            return result;
        }
    }
}
