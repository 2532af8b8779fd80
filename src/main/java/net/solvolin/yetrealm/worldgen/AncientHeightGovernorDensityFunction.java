/*
 * Density term that is zero at or below a per-column height cap and increasingly negative above
 * it, pushing high terrain toward air. The cap is normalTopY, raised smoothly toward volcanoTopY
 * where VolcanoField reports terrain lift or highland relief. compute evaluates one point.
 * fillArray caches caps by (x, z) in a per-thread table, cleared at the start of each call, so
 * points stacked in one column reuse one cap. Output stays within [-maxPenalty, 0].
 */
package net.solvolin.yetrealm.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class AncientHeightGovernorDensityFunction implements DensityFunction {

	public static final int DEFAULT_NORMAL_TOP_Y = 288;
	public static final int DEFAULT_VOLCANO_TOP_Y = 430;
	public static final int DEFAULT_TRANSITION_BLOCKS = 36;
	public static final double DEFAULT_DENSITY_PER_BLOCK = 0.045D;
	public static final double DEFAULT_MAX_PENALTY = 5.0D;

	/**
	 * All fields are optional with the defaults above, and decoded values still pass through the
	 * constructor's clamps.
	 */
	public static final MapCodec<AncientHeightGovernorDensityFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
			instance.group(
					Codec.INT.optionalFieldOf("normal_top_y", DEFAULT_NORMAL_TOP_Y).forGetter(AncientHeightGovernorDensityFunction::normalTopY),
					Codec.INT.optionalFieldOf("volcano_top_y", DEFAULT_VOLCANO_TOP_Y).forGetter(AncientHeightGovernorDensityFunction::volcanoTopY),
					Codec.INT.optionalFieldOf("transition_blocks", DEFAULT_TRANSITION_BLOCKS).forGetter(AncientHeightGovernorDensityFunction::transitionBlocks),
					Codec.DOUBLE.optionalFieldOf("density_per_block", DEFAULT_DENSITY_PER_BLOCK).forGetter(AncientHeightGovernorDensityFunction::densityPerBlock),
					Codec.DOUBLE.optionalFieldOf("max_penalty", DEFAULT_MAX_PENALTY).forGetter(AncientHeightGovernorDensityFunction::maxPenalty)
			).apply(instance, AncientHeightGovernorDensityFunction::new)
	);

	private static final VolcanoField.Config VOLCANO_CONFIG = VolcanoField.defaultConfig();
	/**
	 * Each thread gets its own arrays, so concurrent fillArray calls never share slots.
	 */
	private static final ThreadLocal<ColumnCache> COLUMN_CACHE = ThreadLocal.withInitial(ColumnCache::new);

	private final int normalTopY;
	private final int volcanoTopY;
	private final int transitionBlocks;
	private final double densityPerBlock;
	private final double maxPenalty;

	public AncientHeightGovernorDensityFunction(
			int normalTopY,
			int volcanoTopY,
			int transitionBlocks,
			double densityPerBlock,
			double maxPenalty
	) {
		this.normalTopY = normalTopY;
		// Keeps the volcano cap above the normal cap, so blending never lowers the cap.
		this.volcanoTopY = Math.max(volcanoTopY, normalTopY + 1);
		this.transitionBlocks = Math.max(1, transitionBlocks);
		this.densityPerBlock = Mth.clamp(densityPerBlock, 0.015D, 0.08D);
		this.maxPenalty = Mth.clamp(maxPenalty, 1.0D, 12.0D);
	}

	@Override
	public double compute(FunctionContext context) {
		return computeFor(context.blockX(), context.blockY(), context.blockZ());
	}

	@Override
	public void fillArray(double[] array, ContextProvider provider) {
		// An array of 384 gives target 512 and size 512, and an array of 100 gives target 200 and
		// size 256.
		int cacheSize = columnCacheSize(array.length);
		ColumnCache cache = COLUMN_CACHE.get().reset(cacheSize);
		long[] keys = cache.keys;
		double[] caps = cache.caps;
		boolean[] known = cache.known;
		// The mask works as a modulus only because the size is a power of two.
		int mask = cacheSize - 1;
		// Sentinel before any column has been seen. Consecutive indices in the same column skip
		// the table lookup entirely.
		long lastKey = Long.MIN_VALUE;
		double lastCap = 0.0D;

		for (int index = 0; index < array.length; index++) {
			FunctionContext context = provider.forIndex(index);
			long key = columnKey(context.blockX(), context.blockZ());
			double capY;
			if (key == lastKey) {
				capY = lastCap;
			} else {
				int slot = mixColumnKey(key) & mask;
				// Direct-mapped: a colliding column overwrites the slot, which costs a
				// recomputation but never a wrong cap.
				if (!known[slot] || keys[slot] != key) {
					keys[slot] = key;
					caps[slot] = allowedTopY(context.blockX(), context.blockZ());
					known[slot] = true;
				}
				capY = caps[slot];
				lastKey = key;
				lastCap = capY;
			}

			array[index] = penaltyAboveCap(context.blockY(), capY);
		}
	}

	private double computeFor(int blockX, int blockY, int blockZ) {
		double capY = allowedTopY(blockX, blockZ);
		return penaltyAboveCap(blockY, capY);
	}

	/**
	 * The stronger of the two lifts drives a smoothstep over 112 blocks. With the defaults, a lift
	 * of 56 gives 0.5, so the cap is 288 + 0.5 × 142 = 359.
	 */
	private double allowedTopY(int blockX, int blockZ) {
		double terrainLift = VolcanoField.terrainLiftBlocks(blockX, blockZ, VOLCANO_CONFIG);
		double highlandRelief = VolcanoField.highlandReliefBlocks(blockX, blockZ, VOLCANO_CONFIG);
		double lift = Math.max(terrainLift, highlandRelief);
		if (lift <= 0.0D) {
			return this.normalTopY;
		}

		double volcanoProtection = smoothStep01(lift / 112.0D);
		return Mth.lerp(volcanoProtection, this.normalTopY, this.volcanoTopY);
	}

	/**
	 * With the defaults, an overshoot of 18 gives a smoothstep of 0.5, so 18 × 0.045 × 0.5 = 0.405
	 * and the result is -0.405. Beyond 36 blocks the ramp is flat, and the 5.0 clamp is hit from
	 * about 111 blocks.
	 */
	private double penaltyAboveCap(int blockY, double capY) {
		double overshoot = blockY - capY;
		if (overshoot <= 0.0D) {
			return 0.0D;
		}

		double transition = smoothStep01(overshoot / this.transitionBlocks);
		return -Mth.clamp(overshoot * this.densityPerBlock * transition, 0.0D, this.maxPenalty);
	}

	private static double smoothStep01(double value) {
		double t = Mth.clamp(value, 0.0D, 1.0D);
		return t * t * (3.0D - 2.0D * t);
	}

	// Smallest power of two covering twice the array length, capped at 512.
	private static int columnCacheSize(int arrayLength) {
		int target = Math.max(1, Math.min(512, arrayLength * 2));
		int size = 1;
		while (size < target) {
			size <<= 1;
		}
		return size;
	}

	/**
	 * X goes in the high 32 bits and Z in the low 32. Z is masked so its sign extension does not
	 * overwrite X.
	 */
	private static long columnKey(int blockX, int blockZ) {
		return ((long) blockX << 32) ^ ((long) blockZ & 0xFFFFFFFFL);
	}

	// Bit mixer that spreads column keys across cache slots.
	private static int mixColumnKey(long key) {
		key ^= key >>> 33;
		key *= -49064778989728563L;
		key ^= key >>> 33;
		// Only the low 32 bits are kept, and fillArray masks them down to a slot.
		return (int) key;
	}

	@Override
	public DensityFunction mapAll(Visitor visitor) {
		// There are no child functions, so only this instance is visited.
		return visitor.apply(this);
	}

	@Override
	public double minValue() {
		return -this.maxPenalty;
	}

	@Override
	public double maxValue() {
		return 0.0D;
	}

	@Override
	public KeyDispatchDataCodec<? extends DensityFunction> codec() {
		return KeyDispatchDataCodec.of(CODEC);
	}

	private int normalTopY() {
		return this.normalTopY;
	}

	private int volcanoTopY() {
		return this.volcanoTopY;
	}

	private int transitionBlocks() {
		return this.transitionBlocks;
	}

	private double densityPerBlock() {
		return this.densityPerBlock;
	}

	private double maxPenalty() {
		return this.maxPenalty;
	}

	private static final class ColumnCache {
		private long[] keys = new long[1];
		private double[] caps = new double[1];
		private boolean[] known = new boolean[1];

		/**
		 * Arrays grow only when too small, and new arrays start all false. Otherwise only the
		 * first size flags are cleared, since the mask never reaches slots beyond them.
		 */
		private ColumnCache reset(int size) {
			if (this.keys.length < size) {
				this.keys = new long[size];
				this.caps = new double[size];
				this.known = new boolean[size];
			} else {
				Arrays.fill(this.known, 0, size, false);
			}
			return this;
		}
	}
}
