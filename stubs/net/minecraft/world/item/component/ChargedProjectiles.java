// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Projectiles loaded into a crossbow.
 */
public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    /**
     * Without equals, two instances holding matching stacks are unequal, while Minecraft compares
     * the stacks.
     */
    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) {
        this.items = items;
    }

    public static ChargedProjectiles of(ItemStack stack) {
        return new ChargedProjectiles(List.of(stack.copy()));
    }

    public static ChargedProjectiles of(List<ItemStack> stacks) {
        return new ChargedProjectiles(stacks.stream().map(ItemStack::copy).toList());
    }

    public List<ItemStack> getItems() {
        return this.items.stream().map(ItemStack::copy).toList();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
