// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /**
         * Every block entity that is a Container offers its slots, as NeoForge does for vanilla
         * containers.
         */
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);

        static {
            // Every Container gets one whole-container view in this stub, with the side ignored,
            // unlike NeoForge, which wraps a WorldlyContainer so that each side offers only the
            // slots that container opens to it.
            BLOCK.register((level, pos, state, blockEntity, side) -> blockEntity instanceof Container container ? new ContainerHandler(container) : null);
        }

        private ItemHandler() {
        }
    }

    /**
     * Item handler view of a vanilla container.
     */
    private record ContainerHandler(Container container) implements IItemHandler {
        @Override
        public int getSlots() {
            return this.container.getContainerSize();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return this.container.getItem(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !this.container.canPlaceItem(slot, stack)) {
                return stack;
            }
            ItemStack existing = this.container.getItem(slot);
            int limit = Math.min(this.getSlotLimit(slot), stack.getMaxStackSize());
            if (!existing.isEmpty()) {
                if (!ItemStack.isSameItemSameComponents(existing, stack)) {
                    return stack;
                }
                limit -= existing.getCount();
            }
            if (limit <= 0) {
                return stack;
            }
            int moved = Math.min(limit, stack.getCount());
            if (!simulate) {
                if (existing.isEmpty()) {
                    this.container.setItem(slot, stack.copyWithCount(moved));
                } else {
                    existing.grow(moved);
                }
                this.container.setChanged();
            }
            return moved >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = this.container.getItem(slot);
            if (amount <= 0 || existing.isEmpty()) {
                return ItemStack.EMPTY;
            }
            int taken = Math.min(amount, existing.getCount());
            if (simulate) {
                return existing.copyWithCount(taken);
            }
            ItemStack result = this.container.removeItem(slot, taken);
            this.container.setChanged();
            return result;
        }

        @Override
        public int getSlotLimit(int slot) {
            return this.container.getMaxStackSize();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return this.container.canPlaceItem(slot, stack);
        }
    }
}
