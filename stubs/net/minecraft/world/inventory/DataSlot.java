// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory;

/** One int a menu syncs to its screen. */
public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }
}
