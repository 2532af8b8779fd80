// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/** A list of weighted entries; getRandom picks one in proportion to its weight. */
public class WeightedRandomList<E extends WeightedEntry> {
    private final int totalWeight;
    private final List<E> items;

    WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        // Weights are summed in an int with no check, so a total above Integer.MAX_VALUE wraps
        // here, whereas Minecraft sums in a long and throws.
        int total = 0;
        for (E item : this.items) {
            total += item.getWeight();
        }
        this.totalWeight = total;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create() {
        return new WeightedRandomList<>(List.of());
    }

    @SafeVarargs
    public static <E extends WeightedEntry> WeightedRandomList<E> create(E... items) {
        return new WeightedRandomList<>(List.of(items));
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public Optional<E> getRandom(RandomSource random) {
        if (this.totalWeight <= 0) {
            return Optional.empty();
        }
        int roll = random.nextInt(this.totalWeight);
        for (E item : this.items) {
            roll -= item.getWeight();
            if (roll < 0) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    public List<E> unwrap() {
        return this.items;
    }
}
