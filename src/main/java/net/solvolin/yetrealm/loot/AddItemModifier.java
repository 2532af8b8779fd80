/*
 * A global loot modifier that adds a copy of a configured item stack. The chance can rise with the
 * Looting level on the attacker's main-hand item, and the count is drawn uniformly between a
 * minimum and a maximum. Codec fields feed the constructor, which clamps and orders the values.
 * doApply then checks the optional compat gate, rolls the chance and appends the stack.
 * getLootingLevel looks up Looting through the attacker's level registries.
 */
package net.solvolin.yetrealm.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;
import java.util.function.Supplier;

import net.solvolin.yetrealm.compat.CompatConfig;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public class AddItemModifier extends LootModifier {
    /**
     * chance is required; looting_multiplier defaults to 0, which gives Looting no effect, and
     * both counts default to 1.
     */
    public static final Supplier<MapCodec<AddItemModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
                    .and(ItemStack.CODEC.fieldOf("item").forGetter(m -> m.item))
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.baseChance))
                    .and(Codec.FLOAT.optionalFieldOf("looting_multiplier", 0.0f).forGetter(m -> m.lootingMultiplier))
                    .and(Codec.INT.optionalFieldOf("min_count", 1).forGetter(m -> m.minCount))
                    .and(Codec.INT.optionalFieldOf("max_count", 1).forGetter(m -> m.maxCount))
                    .and(Codec.STRING.optionalFieldOf("compat_gate").forGetter(m -> m.compatGate))
                    .apply(inst, AddItemModifier::new)
            )
    );

    private final ItemStack item;
    private final float baseChance;
    private final float lootingMultiplier;
    private final int minCount;
    private final int maxCount;
    private final Optional<String> compatGate;

    protected AddItemModifier(LootItemCondition[] conditionsIn, ItemStack item, float baseChance,
                              float lootingMultiplier, int minCount, int maxCount, Optional<String> compatGate) {
        super(conditionsIn);
        this.item = item;
        // Only the base chance is clamped here; the Looting bonus is added in doApply and the sum
        // is clamped again.
        this.baseChance = Mth.clamp(baseChance, 0.0F, 1.0F);
        this.lootingMultiplier = lootingMultiplier;
        // Min and max are put in order and floored at 0: min 5 with max 2 gives the range 2 to 5,
        // and min -3 with max -1 gives 0 to 0.
        int safeMinCount = Math.max(0, Math.min(minCount, maxCount));
        int safeMaxCount = Math.max(safeMinCount, Math.max(minCount, maxCount));
        this.minCount = safeMinCount;
        this.maxCount = safeMaxCount;
        this.compatGate = compatGate.map(String::trim).filter(value -> !value.isEmpty());
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (this.compatGate.isPresent() && !CompatConfig.isLootInjectionEnabled(this.compatGate.get())) {
            return generatedLoot;
        }

        // For example, a base of 0.1 with a multiplier of 0.05 and Looting III gives 0.1 + 3 ×
        // 0.05 = 0.25; a negative multiplier can lower the chance, but not below 0.
        float finalChance = Mth.clamp(baseChance + getLootingLevel(context) * lootingMultiplier, 0.0f, 1.0f);
        if (context.getRandom().nextFloat() >= finalChance) {
            return generatedLoot;
        }

        // Because the constructor ordered the counts, the bound maxCount - minCount + 1 is at
        // least 1; min 1 with max 3 draws 1, 2 or 3.
        int amount = context.getRandom().nextInt(maxCount - minCount + 1) + minCount;
        // A range that starts at 0 can draw 0, and then nothing is added.
        if (amount > 0) {
            // Copies the configured stack so the modifier's own stack is not handed out or
            // resized.
            ItemStack stack = item.copy();
            stack.setCount(amount);
            generatedLoot.add(stack);
        }

        return generatedLoot;
    }

    private static int getLootingLevel(LootContext context) {
        // Only a living attacking entity counts; with no attacker, or one that is not living, the
        // level is 0.
        if (context.getParamOrNull(LootContextParams.ATTACKING_ENTITY) instanceof LivingEntity living) {
            Holder<Enchantment> looting = living.level().registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Enchantments.LOOTING)
                    .orElse(null);
            // If Looting is missing from the enchantment registry, the level is 0.
            return looting == null ? 0 : living.getMainHandItem().getEnchantmentLevel(looting);
        }
        return 0;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
