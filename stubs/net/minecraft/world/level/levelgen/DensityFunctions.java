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

/** Constants, sums, products and named noises: the vanilla functions a noise router made of data needs. */
public final class DensityFunctions {
    private static boolean bootstrapped;

    private DensityFunctions() {}

    /** Registers the vanilla types once (minecraft:constant, add, mul, y_clamped_gradient). */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        MappedRegistry<MapCodec<? extends DensityFunction>> types = BuiltInRegistries.registry(Registries.DENSITY_FUNCTION_TYPE);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("constant")), Constant.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("add")), Add.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("mul")), Mul.CODEC);
        types.register(ResourceKey.create(Registries.DENSITY_FUNCTION_TYPE, ResourceLocation.withDefaultNamespace("y_clamped_gradient")), YClampedGradient.CODEC);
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

    /** A named vanilla noise: a smooth deterministic value in [-1, 1] per column and height. */
    public record Named(ResourceLocation id) implements Simple {
        @Override public double compute(FunctionContext c) {
            double phase = (id.hashCode() & 0xFFFF) / 65536.0 * Math.PI * 2.0;
            return Math.sin(c.blockX() * 0.0031 + phase) * Math.cos(c.blockZ() * 0.0027 - phase);
        }
        @Override public double minValue() { return -1.0; }
        @Override public double maxValue() { return 1.0; }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(Constant.CODEC.xmap(k -> this, n -> new Constant(0))); }
    }

    public record Add(DensityFunction argument1, DensityFunction argument2) implements Simple {
        static final MapCodec<Add> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter(Add::argument1),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter(Add::argument2)).apply(i, Add::new));
        @Override public double compute(FunctionContext c) { return argument1.compute(c) + argument2.compute(c); }
        @Override public double minValue() { return argument1.minValue() + argument2.minValue(); }
        @Override public double maxValue() { return argument1.maxValue() + argument2.maxValue(); }
        @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return KeyDispatchDataCodec.of(CODEC); }
    }

    public record Mul(DensityFunction argument1, DensityFunction argument2) implements Simple {
        static final MapCodec<Mul> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter(Mul::argument1),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter(Mul::argument2)).apply(i, Mul::new));
        @Override public double compute(FunctionContext c) { return argument1.compute(c) * argument2.compute(c); }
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
