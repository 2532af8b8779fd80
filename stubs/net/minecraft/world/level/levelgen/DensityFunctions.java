// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): the few vanilla density functions data names.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

/**
 * Constants, sums, products, minima and maxima, gradients, noises and references by name: the vanilla functions a noise
 * router made of data needs. A name refers to a function of the data (worldgen/density_function) or to one of the
 * vanilla overworld climate functions, which the stand-in makes as plain seeded smooth noises of like scale and range.
 */
public final class DensityFunctions {
    private static boolean bootstrapped;

    private DensityFunctions() {}

    /** Registers the vanilla types once (minecraft:constant, add, mul, min, max, y_clamped_gradient, noise). */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        MappedRegistry<MapCodec<? extends DensityFunction>> types = BuiltInRegistries.registry(Registries.DENSITY_FUNCTION_TYPE);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("constant")), Constant.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("add")), Add.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("mul")), Mul.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("y_clamped_gradient")), YClampedGradient.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("min")), MinMax.MIN_CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("max")), MinMax.MAX_CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("noise")), Noise.CODEC);
    }

    public static DensityFunction constant(double value) { bootstrap(); return new Constant(value); }

    public static DensityFunction named(ResourceLocation id) { return new Named(id); }

    public static DensityFunction add(DensityFunction a, DensityFunction b) { bootstrap(); return new Add(a, b); }

    public static DensityFunction mul(DensityFunction a, DensityFunction b) { bootstrap(); return new Mul(a, b); }

    /** Every function here fills an array by computing each point. */
    interface Simple extends DensityFunction {
        @Override
        default void fillArray(double[] array, ContextProvider provider) {
            for (int i = 0; i < array.length; i++) array[i] = compute(provider.forIndex(i));
        }

        @Override
        default DensityFunction mapAll(Visitor visitor) { return visitor.apply(this); }
    }

    public record Constant(double value) implements Simple {
        static final MapCodec<Constant> CODEC = Codec.DOUBLE.fieldOf("argument").xmap(Constant::new, Constant::value);
        @Override public double compute(FunctionContext context) { return value; }
        @Override public double minValue() { return value; }
        @Override public double maxValue() { return value; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }

    /**
     * A function named by id: the data's worldgen/density_function entry, else a vanilla one. Until a RandomState wires
     * it with the level's seed it computes as wired with seed 0.
     */
    public static final class Named implements Simple {
        private final ResourceLocation id;
        private DensityFunction unwired;

        Named(ResourceLocation id) { this.id = id; }

        public ResourceLocation id() { return id; }

        private DensityFunction target() {
            if (unwired == null) unwired = wire(0L).apply(this);
            return unwired;
        }

        @Override public double compute(FunctionContext c) { return target().compute(c); }
        @Override public double minValue() { return target().minValue(); }
        @Override public double maxValue() { return target().maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return target().codec(); }
    }

    /**
     * The visitor a RandomState maps its router with: each name becomes the function it names, wired in turn, and
     * each noise takes the seed.
     */
    public static DensityFunction.Visitor wire(long seed) {
        return new DensityFunction.Visitor() {
            @Override public DensityFunction apply(DensityFunction f) {
                if (f instanceof Noise noise) return noise.withSeed(seed);
                if (!(f instanceof Named named)) return f;
                DensityFunction data = BuiltInRegistries.registry(Registries.DENSITY_FUNCTION).get(named.id());
                return data != null ? data.mapAll(this) : vanilla(named.id(), seed);
            }
        };
    }

    /** Periods (blocks) of the vanilla overworld climate functions the stand-in has, as flat (column) noises. */
    private static final java.util.Map<String, Double> CLIMATE_PERIODS = java.util.Map.of("overworld/continents", 2048.0,
            "overworld/erosion", 2048.0, "overworld/temperature", 4096.0, "overworld/vegetation", 1024.0, "overworld/ridges", 512.0);
    /** Periods (blocks) of the vanilla noises the stand-in has for minecraft:noise. */
    private static final java.util.Map<String, Double> NOISE_PERIODS = java.util.Map.of("minecraft:cave_cheese", 64.0, "minecraft:surface", 64.0);

    /** A vanilla climate function: a flat noise, or for the depth the height gradient vanilla's depth starts from. */
    private static DensityFunction vanilla(ResourceLocation id, long seed) {
        if (id.getNamespace().equals("minecraft") && id.getPath().equals("overworld/depth")) return new YClampedGradient(-64, 320, 1.5, -1.5);
        Double period = id.getNamespace().equals("minecraft") ? CLIMATE_PERIODS.get(id.getPath()) : null;
        if (period == null) throw new IllegalArgumentException("No density function " + id);
        return new FlatNoise(seed ^ id.hashCode(), period);
    }

    /**
     * A plain seeded smooth noise, not vanilla's: random values in -1..1 on a lattice, smoothly interpolated, three
     * octaves; scaled so that values spread over about -1..1 like the vanilla noises'.
     */
    static double plainNoise(long seed, double x, double y, double z) {
        double sum = 0.0;
        double amplitude = 1.0;
        for (int octave = 0; octave < 3; octave++) {
            sum += amplitude * latticeNoise(seed + octave * 0x9E3779B97F4A7C15L, x, y, z);
            x *= 2.0; y *= 2.0; z *= 2.0;
            amplitude *= 0.5;
        }
        return sum / 1.75 * 1.6;
    }

    private static double latticeNoise(long seed, double x, double y, double z) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double a = lerp(fx, lattice(seed, x0, y0, z0), lattice(seed, x0 + 1, y0, z0));
        double b = lerp(fx, lattice(seed, x0, y0, z0 + 1), lattice(seed, x0 + 1, y0, z0 + 1));
        double c = lerp(fx, lattice(seed, x0, y0 + 1, z0), lattice(seed, x0 + 1, y0 + 1, z0));
        double d = lerp(fx, lattice(seed, x0, y0 + 1, z0 + 1), lattice(seed, x0 + 1, y0 + 1, z0 + 1));
        return lerp(fy, lerp(fz, a, b), lerp(fz, c, d));
    }

    private static double smooth(double t) { return t * t * (3.0 - 2.0 * t); }

    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    private static double lattice(long seed, int x, int y, int z) {
        long h = seed ^ x * 0x632BE59BD9B4E019L ^ y * 0x8CB92BA72F3D8DD7L ^ z * 0x9E3779B97F4A7C15L;
        h = (h ^ h >>> 31) * 0xBF58476D1CE4E5B9L;
        h = (h ^ h >>> 29) * 0x94D049BB133111EBL;
        return ((h ^ h >>> 32) >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
    }

    /** A plain noise that is the same at every height of a column; the last column's value is kept, as a column is read at every height. */
    static final class FlatNoise implements Simple {
        private final long seed;
        private final double period;
        private volatile double[] last;

        FlatNoise(long seed, double period) { this.seed = seed; this.period = period; }

        @Override public double compute(FunctionContext c) {
            double[] cached = last;
            if (cached != null && cached[0] == c.blockX() && cached[1] == c.blockZ()) return cached[2];
            double value = plainNoise(seed, c.blockX() / period, 0.0, c.blockZ() / period);
            last = new double[] {c.blockX(), c.blockZ(), value};
            return value;
        }
        @Override public double minValue() { return -1.6; }
        @Override public double maxValue() { return 1.6; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { throw new UnsupportedOperationException("A vanilla function is written by name"); }
    }

    /** minecraft:noise: the named vanilla noise at the scaled position (period: that of the noise, in blocks). */
    public record Noise(ResourceLocation noise, double xzScale, double yScale, long seed, double period, FlatNoise flat) implements Simple {
        static final MapCodec<Noise> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                ResourceLocation.CODEC.validate(id -> NOISE_PERIODS.containsKey(id.toString()) ? com.mojang.serialization.DataResult.success(id)
                        : com.mojang.serialization.DataResult.error(() -> "No noise " + id)).fieldOf("noise").forGetter(Noise::noise),
                Codec.DOUBLE.fieldOf("xz_scale").forGetter(Noise::xzScale),
                Codec.DOUBLE.fieldOf("y_scale").forGetter(Noise::yScale))
                .apply(i, (noise, xz, y) -> of(noise, xz, y, 0L)));

        /** With y_scale 0 the noise is flat: read per column. */
        private static Noise of(ResourceLocation noise, double xzScale, double yScale, long seed) {
            double period = NOISE_PERIODS.get(noise.toString());
            return new Noise(noise, xzScale, yScale, seed, period, yScale == 0.0 ? new FlatNoise(seed, period / xzScale) : null);
        }
        Noise withSeed(long seed) { return of(noise, xzScale, yScale, seed ^ noise.hashCode()); }
        @Override public double compute(FunctionContext c) {
            if (flat != null) return flat.compute(c);
            return plainNoise(seed, c.blockX() * xzScale / period, c.blockY() * yScale / period, c.blockZ() * xzScale / period);
        }
        @Override public double minValue() { return -1.6; }
        @Override public double maxValue() { return 1.6; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }

    public record Add(DensityFunction argument1, DensityFunction argument2) implements Simple {
        static final MapCodec<Add> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter(Add::argument1),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter(Add::argument2)).apply(i, Add::new));
        @Override public double compute(FunctionContext c) { return argument1.compute(c) + argument2.compute(c); }
        @Override public void fillArray(double[] array, ContextProvider provider) { combine(argument1, argument2, array, provider, Double::sum); }
        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(new Add(argument1.mapAll(visitor), argument2.mapAll(visitor))); }
        @Override public double minValue() { return argument1.minValue() + argument2.minValue(); }
        @Override public double maxValue() { return argument1.maxValue() + argument2.maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }

    public record Mul(DensityFunction argument1, DensityFunction argument2) implements Simple {
        static final MapCodec<Mul> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter(Mul::argument1),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter(Mul::argument2)).apply(i, Mul::new));
        @Override public double compute(FunctionContext c) { return argument1.compute(c) * argument2.compute(c); }
        @Override public void fillArray(double[] array, ContextProvider provider) { combine(argument1, argument2, array, provider, (a, b) -> a * b); }
        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(new Mul(argument1.mapAll(visitor), argument2.mapAll(visitor))); }
        @Override public double minValue() {
            double[] v = {argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue(), argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue()};
            return Math.min(Math.min(v[0], v[1]), Math.min(v[2], v[3]));
        }
        @Override public double maxValue() {
            double[] v = {argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue(), argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue()};
            return Math.max(Math.max(v[0], v[1]), Math.max(v[2], v[3]));
        }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }

    /**
     * minecraft:min and minecraft:max: the smaller or larger value. Where the first value lies beyond all the second
     * can give (below its least, above its most), the second is not computed.
     */
    public static final class MinMax implements Simple {
        static final MapCodec<MinMax> MIN_CODEC = codec(false);
        static final MapCodec<MinMax> MAX_CODEC = codec(true);
        private final boolean max;
        private final DensityFunction argument1, argument2;
        private double bound = Double.NaN;

        MinMax(boolean max, DensityFunction argument1, DensityFunction argument2) {
            this.max = max;
            this.argument1 = argument1;
            this.argument2 = argument2;
        }

        private static MapCodec<MinMax> codec(boolean max) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter((MinMax f) -> f.argument1),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter((MinMax f) -> f.argument2)).apply(i, (a, b) -> new MinMax(max, a, b)));
        }

        /** Whether the second value can change the result at this first value. */
        private boolean needsSecond(double first) {
            if (Double.isNaN(bound)) bound = max ? argument2.maxValue() : argument2.minValue();
            return max ? first <= bound : first >= bound;
        }

        private double join(double first, double second) { return max ? Math.max(first, second) : Math.min(first, second); }

        @Override public double compute(FunctionContext c) {
            double first = argument1.compute(c);
            return needsSecond(first) ? join(first, argument2.compute(c)) : first;
        }

        /** The second is filled over the span of heights from the first to the last that needs it. */
        @Override public void fillArray(double[] array, ContextProvider provider) {
            argument1.fillArray(array, provider);
            int from = 0, to = array.length;
            while (from < to && !needsSecond(array[from])) from++;
            while (to > from && !needsSecond(array[to - 1])) to--;
            if (from == to) return;
            int offset = from;
            double[] values = new double[to - from];
            argument2.fillArray(values, new ContextProvider() {
                @Override public FunctionContext forIndex(int index) { return provider.forIndex(offset + index); }
                @Override public void fillAllDirectly(double[] out, DensityFunction function) { for (int i = 0; i < out.length; i++) out[i] = function.compute(forIndex(i)); }
            });
            for (int i = from; i < to; i++) array[i] = join(array[i], values[i - from]);
        }

        @Override public DensityFunction mapAll(Visitor visitor) { return visitor.apply(new MinMax(max, argument1.mapAll(visitor), argument2.mapAll(visitor))); }
        @Override public double minValue() { return join(argument1.minValue(), argument2.minValue()); }
        @Override public double maxValue() { return join(argument1.maxValue(), argument2.maxValue()); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(max ? MAX_CODEC : MIN_CODEC); }
    }

    /** Fills the array with the first function's values, then joins the second's in. */
    private static void combine(DensityFunction first, DensityFunction second, double[] array, DensityFunction.ContextProvider provider,
                                java.util.function.DoubleBinaryOperator join) {
        first.fillArray(array, provider);
        double[] other = new double[array.length];
        second.fillArray(other, provider);
        for (int i = 0; i < array.length; i++) array[i] = join.applyAsDouble(array[i], other[i]);
    }

    /** Linear in y between two heights, clamped outside them. */
    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements Simple {
        static final MapCodec<YClampedGradient> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("from_y").forGetter(YClampedGradient::fromY),
                Codec.INT.fieldOf("to_y").forGetter(YClampedGradient::toY),
                Codec.DOUBLE.fieldOf("from_value").forGetter(YClampedGradient::fromValue),
                Codec.DOUBLE.fieldOf("to_value").forGetter(YClampedGradient::toValue)).apply(i, YClampedGradient::new));
        @Override public double compute(FunctionContext c) {
            double t = Math.max(0.0, Math.min(1.0, (c.blockY() - fromY) / (double) (toY - fromY)));
            return fromValue + t * (toValue - fromValue);
        }
        @Override public double minValue() { return Math.min(fromValue, toValue); }
        @Override public double maxValue() { return Math.max(fromValue, toValue); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }
}
