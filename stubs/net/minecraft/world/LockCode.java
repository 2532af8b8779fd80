// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A container lock: opened only by an item whose custom name equals the key. */
public record LockCode(String key) {
    public static final LockCode NO_LOCK = new LockCode("");
    public static final String TAG_LOCK = "Lock";

    public boolean unlocksWith(ItemStack stack) {
        if (key.isEmpty()) return true;
        return !stack.isEmpty() && stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)
                && key.equals(stack.getHoverName().getString());
    }

    public void addToTag(CompoundTag tag) {
        if (!key.isEmpty()) tag.putString(TAG_LOCK, key);
    }

    public static LockCode fromTag(CompoundTag tag) {
        return tag.contains(TAG_LOCK, CompoundTag.TAG_STRING) ? new LockCode(tag.getString(TAG_LOCK)) : NO_LOCK;
    }
}
