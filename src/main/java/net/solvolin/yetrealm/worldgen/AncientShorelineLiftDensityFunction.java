/*
 * Adds a positive density lift on land just inland of coastlines, up to slightly above sea level.
 * It multiplies three smoothstep factors: a ramp up from oceanEdge to landEdge in continentalness,
 * a fade out from inlandFadeStart to inlandFadeEnd, and a vertical fade above waterSurfaceY over
 * topFadeBlocks. compute evaluates continentalness for one point. fillArray fills the output array
 * with continentalness first and rewrites it in place. Output stays within [0, maxLiftDensity].
 */
package net.solvolin.yetrealm.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class AncientShorelineLiftDensityFunction implements DensityFunction {

	/**
	 * Continentalness is required, and the other fields fall back to these defaults before the
	 * constructor adjusts them.
	 */
	public static final MapCodec<AncientShorelineLiftDensityFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
			instance.group(
					DensityFunction.HOLDER_HELPER_CODEC.fieldOf("continentalness").forGetter(AncientShorelineLiftDensityFunction::continentalness),
					Codec.DOUBLE.optionalFieldOf("ocean_edge", -0.42D).forGetter(AncientShorelineLiftDensityFunction::oceanEdge),
					Codec.DOUBLE.optionalFieldOf("land_edge", -0.10D).forGetter(AncientShorelineLiftDensityFunction::landEdge),
					Codec.DOUBLE.optionalFieldOf("inland_fade_start", 0.18D).forGetter(AncientShorelineLiftDensityFunction::inlandFadeStart),
					Codec.DOUBLE.optionalFieldOf("inland_fade_end", 0.46D).forGetter(AncientShorelineLiftDensityFunction::inlandFadeEnd),
					Codec.INT.optionalFieldOf("water_surface_y", 61).forGetter(AncientShorelineLiftDensityFunction::waterSurfaceY),
					Codec.INT.optionalFieldOf("top_fade_blocks", 4).forGetter(AncientShorelineLiftDensityFunction::topFadeBlocks),
					Codec.DOUBLE.optionalFieldOf("max_lift_density", 0.235D).forGetter(AncientShorelineLiftDensityFunction::maxLiftDensity)
			).apply(instance, AncientShorelineLiftDensityFunction::new)
	);

	private final DensityFunction continentalness;
	private final double oceanEdge;
	private final double landEdge;
	private final double inlandFadeStart;
	private final double inlandFadeEnd;
	private final int waterSurfaceY;
	private final int topFadeBlocks;
	private final double maxLiftDensity;

	public AncientShorelineLiftDensityFunction(
			DensityFunction continentalness,
			double oceanEdge,
			double landEdge,
			double inlandFadeStart,
			double inlandFadeEnd,
			int waterSurfaceY,
			int topFadeBlocks,
			double maxLiftDensity
	) {
		this.continentalness = continentalness;
		// Forces oceanEdge < landEdge < inlandFadeStart < inlandFadeEnd, each by at least 0.001,
		// so both ramps are non-empty and never overlap. For example, land_edge 0.2 with
		// inland_fade_start 0.1 becomes 0.201.
		this.oceanEdge = Math.min(oceanEdge, landEdge - 0.001D);
		this.landEdge = landEdge;
		this.inlandFadeStart = Math.max(inlandFadeStart, landEdge + 0.001D);
		this.inlandFadeEnd = Math.max(inlandFadeEnd, this.inlandFadeStart + 0.001D);
		this.waterSurfaceY = waterSurfaceY;
		// With 1, both fade edges equal waterSurfaceY + 1 and smoothStep acts as a step, so the
		// lift runs up to waterSurfaceY and stops from the next block.
		this.topFadeBlocks = Math.max(1, topFadeBlocks);
		// Caps the lift at 0.35, which also bounds maxValue.
		this.maxLiftDensity = Mth.clamp(maxLiftDensity, 0.0D, 0.35D);
	}

	@Override
	public double compute(FunctionContext context) {
		double continents = this.continentalness.compute(context);
		double landSide = smoothStep(this.oceanEdge, this.landEdge, continents);
		// Returns early once a factor is zero, so the remaining factors are skipped for ocean,
		// deep inland or high points.
		if (landSide <= 0.0D) {
			return 0.0D;
		}

		double nearShore = 1.0D - smoothStep(this.inlandFadeStart, this.inlandFadeEnd, continents);
		if (nearShore <= 0.0D) {
			return 0.0D;
		}

		// With the defaults the fade runs from y 62 to 65. Full lift applies at 62 and below, y 63
		// keeps about 0.74, and none remains from 65 up.
		double vertical = 1.0D - smoothStep(this.waterSurfaceY + 1.0D, this.waterSurfaceY + this.topFadeBlocks, context.blockY());
		if (vertical <= 0.0D) {
			return 0.0D;
		}

		return this.maxLiftDensity * landSide * nearShore * vertical;
	}

	@Override
	public void fillArray(double[] array, ContextProvider provider) {
		// Each index reads its own continentalness before overwriting it, so the array can serve
		// as both input and output.
		this.continentalness.fillArray(array, provider);
		double topFadeStart = this.waterSurfaceY + 1.0D;
		double topFadeEnd = this.waterSurfaceY + this.topFadeBlocks;
		for (int index = 0; index < array.length; index++) {
			double continents = array[index];
			double landSide = smoothStep(this.oceanEdge, this.landEdge, continents);
			if (landSide <= 0.0D) {
				array[index] = 0.0D;
				continue;
			}

			double nearShore = 1.0D - smoothStep(this.inlandFadeStart, this.inlandFadeEnd, continents);
			if (nearShore <= 0.0D) {
				array[index] = 0.0D;
				continue;
			}

			// Only Y is read from the context, since continentalness already came from the array.
			double vertical = 1.0D - smoothStep(topFadeStart, topFadeEnd, provider.forIndex(index).blockY());
			array[index] = vertical > 0.0D ? this.maxLiftDensity * landSide * nearShore * vertical : 0.0D;
		}
	}

	@Override
	public DensityFunction mapAll(Visitor visitor) {
		// Rebuilds around the visited child. The constructor adjustments leave already-adjusted
		// values unchanged.
		return visitor.apply(new AncientShorelineLiftDensityFunction(
				this.continentalness.mapAll(visitor),
				this.oceanEdge,
				this.landEdge,
				this.inlandFadeStart,
				this.inlandFadeEnd,
				this.waterSurfaceY,
				this.topFadeBlocks,
				this.maxLiftDensity
		));
	}

	@Override
	public double minValue() {
		return 0.0D;
	}

	@Override
	public double maxValue() {
		// Reached only where all three factors are 1.
		return this.maxLiftDensity;
	}

	@Override
	public KeyDispatchDataCodec<? extends DensityFunction> codec() {
		return KeyDispatchDataCodec.of(CODEC);
	}

	private static double smoothStep(double edge0, double edge1, double value) {
		// Equal edges turn the curve into a step at edge0.
		if (edge1 <= edge0) {
			return value < edge0 ? 0.0D : 1.0D;
		}
		double t = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0D, 1.0D);
		return t * t * (3.0D - 2.0D * t);
	}

	/**
	 * These private getters serve only the codec's forGetter calls.
	 */
	private DensityFunction continentalness() {
		return this.continentalness;
	}

	private double oceanEdge() {
		return this.oceanEdge;
	}

	private double landEdge() {
		return this.landEdge;
	}

	private double inlandFadeStart() {
		return this.inlandFadeStart;
	}

	private double inlandFadeEnd() {
		return this.inlandFadeEnd;
	}

	private int waterSurfaceY() {
		return this.waterSurfaceY;
	}

	private int topFadeBlocks() {
		return this.topFadeBlocks;
	}

	private double maxLiftDensity() {
		return this.maxLiftDensity;
	}
}
