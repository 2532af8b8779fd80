// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): only the members the mod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

/** A value per block position, used by noise-based terrain. */
public interface DensityFunction {
    /** A function by registered type ({"type": ...}); a number is a constant, a string names a function (DensityFunctions.named). */
    Codec<DensityFunction> DIRECT_CODEC = Codec.lazyInitialized(() -> ResourceLocation.CODEC.dispatch("type",
            (DensityFunction f) -> {
                ResourceLocation id = BuiltInRegistries.registry(Registries.DENSITY_FUNCTION_TYPE).getKey(f.codec().codec());
                if (id == null) throw new IllegalStateException("Unregistered density function type " + f.getClass().getName());
                return id;
            },
            id -> {
                // Registers the vanilla types lazily on the first decode, whereas Minecraft
                // registers them at game bootstrap.
                DensityFunctions.bootstrap();
                MapCodec<? extends DensityFunction> codec = BuiltInRegistries.registry(Registries.DENSITY_FUNCTION_TYPE).get(id);
                // An unknown type throws here, whereas Minecraft's registry codec reports a decode
                // error instead.
                if (codec == null) throw new IllegalArgumentException("Unknown density function type " + id);
                return codec;
            }));
    Codec<DensityFunction> HOLDER_HELPER_CODEC = Codec.lazyInitialized(() -> Codec.either(Codec.DOUBLE, Codec.either(ResourceLocation.CODEC, DIRECT_CODEC)).xmap(
            e -> e.map(DensityFunctions::constant, inner -> inner.map(DensityFunctions::named, f -> f)),
            f -> f instanceof DensityFunctions.Constant c ? Either.left(c.value())
                    : Either.right(f instanceof DensityFunctions.Named n ? Either.left(n.id()) : Either.right(f))));

    double compute(FunctionContext context);

    void fillArray(double[] array, ContextProvider provider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** A single block position. */
    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {}

    interface ContextProvider {
        FunctionContext forIndex(int index);

        void fillAllDirectly(double[] array, DensityFunction function);
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }
}
