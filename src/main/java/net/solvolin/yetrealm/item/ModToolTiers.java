/*
 * Builds four tool tiers on a fixed ladder that starts from vanilla netherite, where each step
 * doubles durability and multiplies mining speed by 1.5 for the first two steps and by 1.25 after
 * that. Every tier is made by a ModMiningLevels entry's createTier. Each repair ingredient is a
 * supplier, so the registered ingot is only looked up when the supplier is called.
 */
package net.solvolin.yetrealm.item;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public final class ModToolTiers {
    /**
     * With netherite's 2031 uses and 9.0 speed, this gives 4062 uses and 13.5 speed.
     */
    private static final int METEORITE_USES = Tiers.NETHERITE.getUses() * 2;
    private static final float METEORITE_SPEED = Tiers.NETHERITE.getSpeed() * 1.5F;

    private static final int ANCIENT_METAL_USES = METEORITE_USES * 2;
    private static final float ANCIENT_METAL_SPEED = METEORITE_SPEED * 1.5F;

    private static final int PRIMORDIAL_ALLOY_USES = ANCIENT_METAL_USES * 2;
    private static final float PRIMORDIAL_ALLOY_SPEED = ANCIENT_METAL_SPEED * 1.25F;

    /**
     * Continuing the chain gives ancient metal 8124 and 20.25, primordial alloy 16248 and 25.3125,
     * and plasma 32496 and about 31.64.
     */
    private static final int PLASMA_USES = PRIMORDIAL_ALLOY_USES * 2;
    private static final float PLASMA_SPEED = PRIMORDIAL_ALLOY_SPEED * 1.25F;

    // Meteorite Tier
    public static final Tier METEORITE = ModMiningLevels.METEORITE.createTier(
            METEORITE_USES,
            METEORITE_SPEED,
            6.0F,
            25,
            () -> Ingredient.of(ModItems.METEORITE_INGOT.get())
    );

    // Ancient Metal/Alloy Tier (ANCIENT_ALLOY is an alias of ANCIENT_METAL)
    public static final Tier ANCIENT_METAL = ModMiningLevels.ANCIENT_ALLOY.createTier(
            ANCIENT_METAL_USES,
            ANCIENT_METAL_SPEED,
            7.0F,
            28,
            () -> Ingredient.of(ModItems.ANCIENT_METAL.get())
    );

    /**
     * Same object as ANCIENT_METAL, not a second tier.
     */
    public static final Tier ANCIENT_ALLOY = ANCIENT_METAL;

    // Primordial Alloy Tier
    public static final Tier PRIMORDIAL_ALLOY = ModMiningLevels.PRIMORDIAL_ALLOY.createTier(
            PRIMORDIAL_ALLOY_USES,
            PRIMORDIAL_ALLOY_SPEED,
            8.0F,
            30,
            () -> Ingredient.of(ModItems.PRIMORDIAL_ALLOY.get())
    );

    // 等离子体工具等级
    public static final Tier PLASMA = ModMiningLevels.PLASMA.createTier(
            PLASMA_USES,
            PLASMA_SPEED,
            9.0F,
            32,
            () -> Ingredient.of(ModItems.PLASMA_INGOT.get())
    );

    private ModToolTiers() {
    }
}
