// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): tags that really store, only the members the mod calls.
package net.minecraft.nbt;

/**
 * Unlike the game's class, this is not a list of ByteTag elements.
 */
public final class ByteArrayTag implements Tag {
    private final byte[] value;
    public ByteArrayTag(byte[] value) { this.value = value; }
    public byte[] getAsByteArray() { return value; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(value.clone()); }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeInt(value.length); out.write(value); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && java.util.Arrays.equals(t.value, value); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(value); }
}
