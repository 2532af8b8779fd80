// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): tags that really store, only the members the mod calls.
package net.minecraft.nbt;

/**
 * Unlike the game's class, this is not a list of LongTag elements.
 */
public final class LongArrayTag implements Tag {
    private final long[] value;
    public LongArrayTag(long[] value) { this.value = value; }
    public long[] getAsLongArray() { return value; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(value.clone()); }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeInt(value.length); for (long v : value) out.writeLong(v); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && java.util.Arrays.equals(t.value, value); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(value); }
}
