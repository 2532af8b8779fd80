// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.stats;

/**
 * One counted statistic: a stat type applied to one value (e.g. "used" of an item).
 */
public final class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() {
        return this.type;
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Stat<?> stat && stat.type == this.type && java.util.Objects.equals(stat.value, this.value);
    }

    @Override
    public int hashCode() {
        return 31 * this.type.hashCode() + java.util.Objects.hashCode(this.value);
    }

    @Override
    public String toString() {
        return this.type.getName() + ":" + this.value;
    }
}
