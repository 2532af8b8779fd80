// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 hotbar), 4 armour slots and the offhand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    public net.minecraft.network.chat.Component getDisplayName() { return net.minecraft.network.chat.Component.translatable("container.inventory"); }
    public static int getSelectionSize() { return 9; }
    public static boolean isHotbarSlot(int i) { return i >= 0 && i < 9; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public ItemStack getArmor(int i) { return armor.get(i); }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override public boolean isEmpty() { for (List<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty()) return false; return true; }
    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> l : compartments) { if (slot[0] < l.size()) return l; slot[0] -= l.size(); }
        return null;
    }
    @Override public ItemStack getItem(int slot) { int[] s = {slot}; NonNullList<ItemStack> l = compartment(s); return l == null ? ItemStack.EMPTY : l.get(s[0]); }
    @Override public void setItem(int slot, ItemStack stack) { int[] s = {slot}; NonNullList<ItemStack> l = compartment(s); if (l != null) l.set(s[0], stack); }
    @Override public ItemStack removeItem(int slot, int amount) {
        int[] s = {slot}; NonNullList<ItemStack> l = compartment(s);
        if (l == null || l.get(s[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack r = l.get(s[0]).split(amount);
        if (l.get(s[0]).isEmpty()) l.set(s[0], ItemStack.EMPTY);
        return r;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        int[] s = {slot}; NonNullList<ItemStack> l = compartment(s);
        if (l == null) return ItemStack.EMPTY;
        ItemStack r = l.get(s[0]); l.set(s[0], ItemStack.EMPTY); return r;
    }
    public void removeItem(ItemStack stack) { for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) if (l.get(i) == stack) { l.set(i, ItemStack.EMPTY); return; } }
    @Override public void setChanged() { timesChanged++; }
    public int getTimesChanged() { return timesChanged; }
    @Override public void clearContent() { for (NonNullList<ItemStack> l : compartments) l.clear(); }

    public int getFreeSlot() { for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i; return -1; }
    public int findSlotMatchingItem(ItemStack stack) { for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i; return -1; }
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }
    private boolean hasRemainingSpaceForItem(ItemStack have, ItemStack add) {
        return !have.isEmpty() && ItemStack.isSameItemSameComponents(have, add) && have.isStackable() && have.getCount() < getMaxStackSize(have);
    }
    /** Merges into matching stacks first, then fills empty slots; the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) { return add(-1, stack); }
    /**
     * Unlike Minecraft's Inventory, a player with infinite materials gets no special case here: a
     * stack that finds no room keeps its leftover and false is returned, where Minecraft empties
     * it and returns true. No pop-in animation time is set on placed stacks either.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot == -1 && stack.isDamaged()) slot = getFreeSlot();
        // A given slot here takes the whole stack only when that slot is empty, and otherwise
        // takes nothing. Minecraft instead merges an undamaged stack into that slot and writes a
        // damaged one over whatever is there.
        if (slot >= 0) { if (getItem(slot).isEmpty()) { setItem(slot, stack.copyAndClear()); return true; } return false; }
        int before;
        do {
            before = stack.getCount();
            int target = getSlotWithRemainingSpace(stack);
            if (target == -1) target = getFreeSlot();
            if (target == -1) break;
            ItemStack have = getItem(target);
            if (have.isEmpty()) { setItem(target, stack.copyAndClear()); break; }
            int move = Math.min(stack.getCount(), getMaxStackSize(have) - have.getCount());
            have.grow(move); stack.shrink(move);
        } while (!stack.isEmpty() && stack.getCount() < before);
        return stack.isEmpty() || stack.getCount() < before;
    }
    /** Every carried stack ticks each player step, with its index within its part and whether it is the selected hotbar stack. */
    public void tick() { for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) if (!l.get(i).isEmpty()) l.get(i).inventoryTick(player.level(), player, i, l == items && i == selected); }
    public void placeItemBackInInventory(ItemStack stack) { add(stack); if (!stack.isEmpty()) player.drop(stack.copyAndClear(), false); }
    public boolean contains(ItemStack stack) { for (List<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true; return false; }
    public boolean contains(TagKey<Item> tag) { for (List<ItemStack> l : compartments) for (ItemStack s : l) if (!s.isEmpty() && s.is(tag)) return true; return false; }
    public boolean contains(java.util.function.Predicate<ItemStack> p) { for (List<ItemStack> l : compartments) for (ItemStack s : l) if (p.test(s)) return true; return false; }
    public int countItem(Item item) { int n = 0; for (List<ItemStack> l : compartments) for (ItemStack s : l) if (s.is(item)) n += s.getCount(); return n; }
    public void dropAll() { for (List<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) if (!l.get(i).isEmpty()) { player.drop(l.get(i), true, false); l.set(i, ItemStack.EMPTY); } }
    public void replaceWith(Inventory o) { for (int i = 0; i < getContainerSize(); i++) setItem(i, o.getItem(i)); selected = o.selected; }
    public EquipmentSlot slotOf(int i) { return null; }

    public ListTag save(ListTag out) {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) out.add(slotTag(i, items.get(i)));
        for (int i = 0; i < armor.size(); i++) if (!armor.get(i).isEmpty()) out.add(slotTag(100 + i, armor.get(i)));
        if (!offhand.get(0).isEmpty()) out.add(slotTag(150, offhand.get(0)));
        return out;
    }
    private CompoundTag slotTag(int slot, ItemStack s) { CompoundTag t = new CompoundTag(); t.putByte("Slot", (byte) slot); return (CompoundTag) s.save(player.registryAccess(), t); }
    public void load(ListTag in) {
        clearContent();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag t = in.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parseOptional(player.registryAccess(), t);
            if (slot < items.size()) items.set(slot, s);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, s);
            else if (slot == 150) offhand.set(0, s);
        }
    }
}
