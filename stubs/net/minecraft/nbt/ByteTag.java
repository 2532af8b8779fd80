// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): tags that really store, only the members the mod calls.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;
    private ByteTag(byte value) { this.value = value; }
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }
    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public void write(java.io.DataOutput out) throws java.io.IOException { out.writeByte(value); }
}
