// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * A data-driven enchantment: its name and highest level. Effects are not modelled; the helpers
 * that need them (EnchantmentHelper) read levels from stacks directly.
 */
public final class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return this.description;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }
}
