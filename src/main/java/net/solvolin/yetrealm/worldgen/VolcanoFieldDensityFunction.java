/*
 * Supplies a density term that depends only on the block column. VolcanoField.terrainLiftBlocks
 * gives a lift in blocks for the column, which is scaled by a clamped per-block density and
 * bounded to [0, maxValue]. The codec builds an instance from twelve field parameters plus that
 * density scale, each optional with a default. compute evaluates a single point. fillArray walks
 * the provider's points and reuses column results through a per-thread direct-mapped cache, since
 * every y in a column yields the same value.
 */
package net.solvolin.yetrealm.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class VolcanoFieldDensityFunction implements DensityFunction {
    /**
     * Every key is optional, so an empty map decodes to the defaults. The densityPerBlock getter
     * returns the clamped field, so an input such as 0.03 is written back as 0.024 on encode.
     */
    public static final MapCodec<VolcanoFieldDensityFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("spacing", 1920).forGetter(VolcanoFieldDensityFunction::spacing),
            Codec.DOUBLE.optionalFieldOf("active_chance", 0.175).forGetter(VolcanoFieldDensityFunction::activeChance),
            Codec.INT.optionalFieldOf("min_radius", 440).forGetter(VolcanoFieldDensityFunction::minRadius),
            Codec.INT.optionalFieldOf("max_radius", 540).forGetter(VolcanoFieldDensityFunction::maxRadius),
            Codec.INT.optionalFieldOf("min_height", 360).forGetter(VolcanoFieldDensityFunction::minHeight),
            Codec.INT.optionalFieldOf("max_height", 392).forGetter(VolcanoFieldDensityFunction::maxHeight),
            Codec.INT.optionalFieldOf("min_crater_radius", 72).forGetter(VolcanoFieldDensityFunction::minCraterRadius),
            Codec.INT.optionalFieldOf("max_crater_radius", 112).forGetter(VolcanoFieldDensityFunction::maxCraterRadius),
            Codec.INT.optionalFieldOf("min_crater_depth", 48).forGetter(VolcanoFieldDensityFunction::minCraterDepth),
            Codec.INT.optionalFieldOf("max_crater_depth", 66).forGetter(VolcanoFieldDensityFunction::maxCraterDepth),
            Codec.INT.optionalFieldOf("min_rim_height", 34).forGetter(VolcanoFieldDensityFunction::minRimHeight),
            Codec.INT.optionalFieldOf("max_rim_height", 48).forGetter(VolcanoFieldDensityFunction::maxRimHeight),
            Codec.DOUBLE.optionalFieldOf("density_per_block", 0.015)
                    .forGetter(VolcanoFieldDensityFunction::densityPerBlock)
    ).apply(instance, VolcanoFieldDensityFunction::new));

    /**
     * Holds the twelve field parameters passed to VolcanoField; the density scale is kept apart
     * from them.
     */
    private final VolcanoField.Config config;
    private final double densityPerBlock;
    private final double maxValue;
    /**
     * Each thread gets its own cache, so concurrent fillArray calls never share arrays, and the
     * arrays are reused across calls instead of being allocated per fill.
     */
    private static final ThreadLocal<ColumnCache> COLUMN_CACHE = ThreadLocal.withInitial(ColumnCache::new);

    public VolcanoFieldDensityFunction(
            int spacing,
            double activeChance,
            int minRadius,
            int maxRadius,
            int minHeight,
            int maxHeight,
            int minCraterRadius,
            int maxCraterRadius,
            int minCraterDepth,
            int maxCraterDepth,
            int minRimHeight,
            int maxRimHeight,
            double densityPerBlock
    ) {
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
        // Bounds the scale, so 0.03 becomes 0.024 and 0.001 becomes 0.006.
        this.densityPerBlock = Mth.clamp(densityPerBlock, 0.006, 0.024);
        // The upper bound equals a lift of 430 blocks, so the default 0.015 gives 6.45. maxValue()
        // reports it and computeColumn clamps to it.
        this.maxValue = 430.0 * this.densityPerBlock;
    }

    @Override
    public double compute(FunctionContext context) {
        // Y is ignored, so only the column decides the value.
        return computeColumn(context.blockX(), context.blockZ());
    }

    @Override
    public void fillArray(double[] array, ContextProvider provider) {
        // The value depends only on the column, so results are cached per (x, z) in a small hash table.
        int cacheSize = columnCacheSize(array.length);
        // reset leaves known false for the first cacheSize slots, so entries from an earlier fill
        // are never read.
        ColumnCache cache = COLUMN_CACHE.get().reset(cacheSize);
        long[] keys = cache.keys;
        double[] values = cache.values;
        boolean[] known = cache.known;
        // cacheSize is a power of two, so masking keeps every slot index in range.
        int mask = cacheSize - 1;
        long lastKey = Long.MIN_VALUE;
        double lastValue = 0.0;
        for (int index = 0; index < array.length; index++) {
            FunctionContext context = provider.forIndex(index);
            long key = columnKey(context.blockX(), context.blockZ());
            // Consecutive points in the same column skip the hash lookup and reuse the previous
            // result.
            if (key == lastKey) {
                array[index] = lastValue;
                continue;
            }
            int slot = mixColumnKey(key) & mask;
            // Each slot holds one column, so a different column hashing to the same slot
            // overwrites it and is recomputed if met again.
            if (!known[slot] || keys[slot] != key) {
                keys[slot] = key;
                values[slot] = computeColumn(context.blockX(), context.blockZ());
                known[slot] = true;
            }
            lastKey = key;
            lastValue = values[slot];
            array[index] = lastValue;
        }
    }

    private double computeColumn(int blockX, int blockZ) {
        double liftBlocks = VolcanoField.terrainLiftBlocks(blockX, blockZ, this.config);
        // Negative lift clamps to 0. With density 0.015, a lift of 200 blocks gives 3.0, and 500
        // blocks gives 7.5, which is capped at 6.45.
        return Mth.clamp(liftBlocks * this.densityPerBlock, 0.0, this.maxValue);
    }

    /**
     * Takes twice the array length, capped at 512 and floored at 1, and rounds it up to a power of
     * two. 100 points give 256 slots, 300 or more give 512, and an empty array gives 1.
     */
    private static int columnCacheSize(int arrayLength) {
        int target = Math.max(1, Math.min(512, arrayLength * 2));
        int size = 1;
        while (size < target) {
            size <<= 1;
        }
        return size;
    }

    private static long columnKey(int blockX, int blockZ) {
        // Puts x in the high 32 bits and z's bits, read unsigned, in the low 32, so each (x, z)
        // pair has a distinct key; (1, -1) gives 0x00000001FFFFFFFF.
        return ((long) blockX << 32) ^ (blockZ & 0xFFFFFFFFL);
    }

    private static int mixColumnKey(long key) {
        // Shift-xor and multiply spread the key's bits, so neighbouring columns land in scattered
        // slots after masking.
        key ^= key >>> 33;
        key *= -49064778989728563L;
        key ^= key >>> 33;
        return (int) key;
    }

    private static final class ColumnCache {
        private long[] keys = new long[1];
        private double[] values = new double[1];
        private boolean[] known = new boolean[1];

        private ColumnCache reset(int size) {
            // Growing replaces all three arrays together, and their new known flags start false.
            // Otherwise only the first size flags are cleared, since the mask never reaches slots
            // past size.
            if (this.keys.length < size) {
                this.keys = new long[size];
                this.values = new double[size];
                this.known = new boolean[size];
            } else {
                Arrays.fill(this.known, 0, size, false);
            }
            return this;
        }
    }

    @Override
    public DensityFunction mapAll(DensityFunction.Visitor visitor) {
        // There are no child density functions, so the visitor sees only this node.
        return visitor.apply(this);
    }

    @Override
    public double minValue() {
        // computeColumn clamps at 0, so the output is never negative.
        return 0.0;
    }

    @Override
    public double maxValue() {
        return this.maxValue;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(CODEC);
    }

    /**
     * These getters serve only the codec's encode path.
     */
    private int spacing() { return this.config.spacing(); }
    private double activeChance() { return this.config.activeChance(); }
    private int minRadius() { return this.config.minRadius(); }
    private int maxRadius() { return this.config.maxRadius(); }
    private int minHeight() { return this.config.minHeight(); }
    private int maxHeight() { return this.config.maxHeight(); }
    private int minCraterRadius() { return this.config.minCraterRadius(); }
    private int maxCraterRadius() { return this.config.maxCraterRadius(); }
    private int minCraterDepth() { return this.config.minCraterDepth(); }
    private int maxCraterDepth() { return this.config.maxCraterDepth(); }
    private int minRimHeight() { return this.config.minRimHeight(); }
    private int maxRimHeight() { return this.config.maxRimHeight(); }
    private double densityPerBlock() { return this.densityPerBlock; }
}
