// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): tags that really store, only the members the mod calls.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeDouble(value); }
}
