// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt): only the members the mod calls.
package net.minecraft.nbt;

/** A byte budget for reading NBT. */
public class NbtAccounter {
    private final long quota;

    private NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    public long getQuota() { return quota; }
}
