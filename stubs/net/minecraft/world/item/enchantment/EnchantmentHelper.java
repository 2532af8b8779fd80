// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Enchantment lookups on stacks. Enchantment effects are not modelled, so damage is passed through
 * unchanged; levels are read from the stack.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantmentLevel(enchantment);
    }

    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return damage;
    }

    /**
     * Loyalty sets the return speed: one step per level.
     */
    public static int getTridentReturnToOwnerAcceleration(ServerLevel level, ItemStack stack, Entity entity) {
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(Enchantments.LOYALTY)
                .map(stack::getEnchantmentLevel)
                .orElse(0);
    }

    /**
     * Adds one random enchantment from the options (or from every registered enchantment), at a
     * level scaled from the given cost and capped at its maximum.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int cost, RegistryAccess registryAccess,
            Optional<? extends HolderSet<Enchantment>> options) {
        List<Holder<Enchantment>> candidates = options.isPresent()
                ? options.get().stream().collect(Collectors.toList())
                : registryAccess.registryOrThrow(Registries.ENCHANTMENT).holders().map(holder -> (Holder<Enchantment>) holder).collect(Collectors.toList());
        if (candidates.isEmpty() || cost <= 0) {
            return stack;
        }
        Holder<Enchantment> picked = candidates.get(random.nextInt(candidates.size()));
        int level = Math.max(1, Math.min(picked.value().getMaxLevel(), 1 + cost / 10));
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        mutable.upgrade(picked, level);
        stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        return stack;
    }
}
