// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): only the members the mod calls.
package net.minecraft.nbt;

/** The empty tag. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();
    private EndTag() {}
    @Override public byte getId() { return TAG_END; }
    @Override public Tag copy() { return this; }
    @Override public void write(java.io.DataOutput out) {}
    @Override public String toString() { return "END"; }
}
