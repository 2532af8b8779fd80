// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome): only the members the mod calls.
package net.minecraft.world.level.biome;

/** Climate noise that a biome source samples; the stand-in sampler gives plain smooth values per position. */
public final class Climate {
    private Climate() {}

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {}

    /** Samples climate values at a quart position. */
    public static class Sampler {
        private final long seed;

        public Sampler(long seed) { this.seed = seed; }

        public static Sampler empty() { return new Sampler(0L); }

        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            return new TargetPoint(wave(quartX, quartZ, 1), wave(quartX, quartZ, 2), wave(quartX, quartZ, 3), wave(quartX, quartZ, 4), quartY * 100L, wave(quartX, quartZ, 5));
        }

        private long wave(int x, int z, int salt) {
            double v = Math.sin((x + seed * 31 + salt * 977) * 0.013) * Math.cos((z - seed * 17 + salt * 613) * 0.011);
            return Math.round(v * 10000);
        }
    }
}
