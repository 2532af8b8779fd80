// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome): plain working behaviour, only the members the mod and the stand-in call.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

/** Climate: six values per position that a multi-noise biome source matches against each biome's parameters. */
public final class Climate {
    private Climate() {}

    /** A climate value as biome sources compare it: the value times 10000. */
    public static long quantizeCoord(float value) { return (long) (value * 10000.0F); }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {}

    /** A range of one climate value; in data a number or [min, max]. */
    public record Parameter(long min, long max) {
        public static final Codec<Parameter> CODEC = Codec.either(Codec.FLOAT, Codec.FLOAT.listOf()).comapFlatMap(
                e -> e.map(v -> DataResult.success(new Parameter(quantizeCoord(v), quantizeCoord(v))),
                        l -> l.size() == 2 ? DataResult.success(new Parameter(quantizeCoord(l.get(0)), quantizeCoord(l.get(1))))
                                : DataResult.error(() -> "A climate range needs [min, max]: " + l)),
                p -> Either.right(List.of(p.min() / 10000.0F, p.max() / 10000.0F)));

        /** How far a value lies outside the range (0 inside). */
        long distance(long value) { return value < min ? min - value : value > max ? value - max : 0L; }
    }

    /** A biome's climate: a range per value and an offset. */
    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
                                 Parameter depth, Parameter weirdness, long offset) {
        public static final Codec<ParameterPoint> CODEC = RecordCodecBuilder.create(i -> i.group(
                Parameter.CODEC.fieldOf("temperature").forGetter(ParameterPoint::temperature),
                Parameter.CODEC.fieldOf("humidity").forGetter(ParameterPoint::humidity),
                Parameter.CODEC.fieldOf("continentalness").forGetter(ParameterPoint::continentalness),
                Parameter.CODEC.fieldOf("erosion").forGetter(ParameterPoint::erosion),
                Parameter.CODEC.fieldOf("depth").forGetter(ParameterPoint::depth),
                Parameter.CODEC.fieldOf("weirdness").forGetter(ParameterPoint::weirdness),
                Codec.FLOAT.fieldOf("offset").xmap(Climate::quantizeCoord, v -> v / 10000.0F).forGetter(ParameterPoint::offset)
        ).apply(i, ParameterPoint::new));

        /** The squared distance of a climate from this point's ranges; the nearest point fits best. */
        long fitness(TargetPoint target) {
            return square(temperature.distance(target.temperature())) + square(humidity.distance(target.humidity()))
                    + square(continentalness.distance(target.continentalness())) + square(erosion.distance(target.erosion()))
                    + square(depth.distance(target.depth())) + square(weirdness.distance(target.weirdness())) + square(offset);
        }

        private static long square(long v) { return v * v; }
    }

    /** Samples the six climate values at a quart position from the generator's density functions. */
    public static class Sampler {
        private final DensityFunction temperature, humidity, continentalness, erosion, depth, weirdness;

        public Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness, DensityFunction erosion,
                       DensityFunction depth, DensityFunction weirdness) {
            this.temperature = temperature;
            this.humidity = humidity;
            this.continentalness = continentalness;
            this.erosion = erosion;
            this.depth = depth;
            this.weirdness = weirdness;
        }

        /** A climate of zeros everywhere. */
        public static Sampler empty() {
            DensityFunction zero = DensityFunctions.constant(0.0);
            return new Sampler(zero, zero, zero, zero, zero, zero);
        }

        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.FunctionContext at = new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return new TargetPoint(quantizeCoord((float) temperature.compute(at)), quantizeCoord((float) humidity.compute(at)),
                    quantizeCoord((float) continentalness.compute(at)), quantizeCoord((float) erosion.compute(at)),
                    quantizeCoord((float) depth.compute(at)), quantizeCoord((float) weirdness.compute(at)));
        }
    }
}
