// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.level.biome.Climate;

/**
 * The seeded noises of a level's generator: its noise router wired with the level's seed, and the climate sampler
 * that reads the router's climate functions. The stand-in also keeps the surface heights it worked out per column.
 */
public final class RandomState {
    private final long seed;
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final Map<Long, int[]> surfaces = new HashMap<>();

    /** A generator without noise (flat, say): no router, a climate of zeros. */
    public RandomState(long seed) {
        this.seed = seed;
        this.router = null;
        this.sampler = Climate.Sampler.empty();
    }

    private RandomState(long seed, NoiseRouter router) {
        this.seed = seed;
        this.router = router;
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(), router.erosion(), router.depth(), router.ridges());
    }

    /** The noises of a noise generator's settings for a seed. */
    public static RandomState create(NoiseGeneratorSettings settings, long seed) {
        return new RandomState(seed, settings.noiseRouter().mapAll(DensityFunctions.wire(seed)));
    }

    public long seed() { return seed; }

    public NoiseRouter router() { return router; }

    public Climate.Sampler sampler() { return sampler; }

    /** A column's surface heights, worked out once (the last 65536 columns are kept). */
    synchronized int[] surface(int x, int z, Supplier<int[]> compute) {
        long key = ((long) x << 32 ^ (z & 0xFFFFFFFFL)) * 0x9E3779B97F4A7C15L;
        int[] heights = surfaces.get(key);
        if (heights == null) {
            if (surfaces.size() >= 65536) surfaces.clear();
            heights = compute.get();
            surfaces.put(key, heights);
        }
        return heights;
    }
}
