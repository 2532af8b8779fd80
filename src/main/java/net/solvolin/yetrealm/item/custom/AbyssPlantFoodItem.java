package net.solvolin.yetrealm.item.custom;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block item of an abyss plant that is also food. Used on a block it places the plant; eaten, it
 * applies each supplied effect. A supplier is read once per meal, so every eater gets fresh
 * effect instances.
 */
public class AbyssPlantFoodItem extends BlockItem {
    private final List<Supplier<MobEffectInstance>> effects;

    @SafeVarargs
    public AbyssPlantFoodItem(Block block, Properties properties, FoodProperties food, Supplier<MobEffectInstance>... effects) {
        super(block, properties.food(food));
        this.effects = List.of(effects);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Effects are added on the server only; the client learns of them through the usual sync.
        if (!level.isClientSide) {
            for (Supplier<MobEffectInstance> effect : this.effects) {
                entity.addEffect(effect.get());
            }
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
