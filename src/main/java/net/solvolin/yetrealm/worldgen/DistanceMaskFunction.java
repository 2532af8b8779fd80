/*
 * A density function that depends only on horizontal block position: 1 minus the squared distance
 * from the world origin divided by 1,000,000. It is 1 at (0, 0), 0 on the circle of radius 1000
 * blocks, and negative beyond; y is ignored.
 */
package net.solvolin.yetrealm.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public class DistanceMaskFunction implements DensityFunction {
    /**
     * A unit codec has no fields, so every decode yields this one instance.
     */
    public static final MapCodec<DistanceMaskFunction> CODEC = MapCodec.unit(new DistanceMaskFunction());

    @Override
    public double compute(FunctionContext context) {
        double x = (double)context.blockX();
        double z = (double)context.blockZ();
        // For example, x=600 and z=800 give 1 - 1,000,000/1,000,000 = 0, and x=500, z=0 gives
        // 0.75.
        return 1.0 - (x * x + z * z) / 1000000.0;
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        for(int index = 0; index < array.length; ++index) {
            FunctionContext context = contextProvider.forIndex(index);
            double x = (double)context.blockX();
            double z = (double)context.blockZ();
            array[index] = 1.0 - (x * x + z * z) / 1000000.0;
        }
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // There are no child functions, so the visitor sees only this node.
        return visitor.apply(this);
    }

    @Override
    public double minValue() {
        // There is no lower bound, because the value keeps falling as distance grows.
        return -Double.MAX_VALUE;
    }

    @Override
    public double maxValue() {
        return 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return KeyDispatchDataCodec.of(CODEC);
    }
}
