// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new JavaRandom(new Random()); }
    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }
    /**
     * Both this and createThreadSafe just call create() here, so every factory gives a plain
     * java.util.Random source, where Minecraft returns a single-threaded and a thread-safe legacy
     * source instead.
     */
    static RandomSource createNewThreadLocalInstance() { return create(); }
    static RandomSource createThreadSafe() { return create(); }

    RandomSource fork();
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    default int nextInt(int lo, int hi) { if (lo >= hi) throw new IllegalArgumentException("bound - origin is non positive"); return lo + nextInt(hi - lo); }
    default int nextIntBetweenInclusive(int lo, int hi) { return nextInt(hi - lo + 1) + lo; }
    default double triangle(double mid, double dev) { return mid + dev * (nextDouble() - nextDouble()); }
    default void consumeCount(int n) { for (int i = 0; i < n; i++) nextInt(); }

    /** java.util.Random-backed source. */
    final class JavaRandom implements RandomSource {
        private final Random random;
        JavaRandom(Random r) { random = r; }
        @Override public RandomSource fork() { return new JavaRandom(new Random(random.nextLong())); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
