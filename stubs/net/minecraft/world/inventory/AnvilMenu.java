// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The anvil screen's logic: the item (slot 0), the addition (1) and the result (2). Each change of the inputs works out
 * the result through NeoForge's AnvilUpdateEvent: a cancelled event or one without an output leaves no result (the
 * stand-in's anvil does no repairing or combining of its own). Taking the result pays its cost in levels, uses up the
 * item and as many of the addition as the listener asked for (all of it when it asked for none).
 */
public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;
    private final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override public void setChanged() { slotsChanged(this); }
    };
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public AnvilMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        this.player = inventory.player;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return AnvilMenu.this.mayPickup(player, hasItem()); }
            @Override public void onTake(Player player, ItemStack stack) { AnvilMenu.this.onTake(player, stack); }
        });
    }

    public void slotsChanged(Container container) {
        if (container == inputSlots) createResult();
    }

    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        cost.set(0);
        repairItemCountCost = 0;
        resultSlots.setItem(0, ItemStack.EMPTY);
        if (left.isEmpty()) return;
        net.neoforged.neoforge.event.AnvilUpdateEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.AnvilUpdateEvent(left, inputSlots.getItem(1), "", 0L, player));
        if (event.isCanceled() || event.getOutput().isEmpty()) return;
        resultSlots.setItem(0, event.getOutput());
        cost.set((int) Math.min(event.getCost(), Integer.MAX_VALUE));
        repairItemCountCost = event.getMaterialCost();
    }

    protected boolean mayPickup(Player player, boolean hasStack) {
        return (player.getAbilities().instabuild || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    protected void onTake(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost.get());
        ItemStack addition = inputSlots.getItem(1);
        if (repairItemCountCost > 0 && addition.getCount() > repairItemCountCost) addition.shrink(repairItemCountCost);
        else addition = ItemStack.EMPTY;
        inputSlots.setItem(1, addition);
        inputSlots.setItem(0, ItemStack.EMPTY);
    }

    public int getCost() { return cost.get(); }

    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
