// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.util.random;

/** Something with a weight for weighted random picks. */
public interface WeightedEntry {
    int getWeight();

    class IntrusiveBase implements WeightedEntry {
        private final int weight;

        public IntrusiveBase(int weight) {
            this.weight = weight;
        }

        @Override
        public int getWeight() {
            return this.weight;
        }
    }
}
