/*
 * Brackets LivingEntity.eat with HardcoreFoodDiminishingReturns and routes addEffect through it.
 * The hook at the head of eat stores the context from beginConsumption in a per-entity field. The
 * hook at its return takes that context back out, clears the field and hands it to endConsumption.
 * Every addEffect call, during a meal or not, is offered first to shouldSuppressActiveFoodEffect,
 * which can cancel it, and to scaleActiveFoodEffect, which can replace the instance. The field is
 * the only state the two eat hooks share, so for one entity the begin must run before the end.
 */
package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.food.HardcoreFoodDiminishingReturns;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Frames each meal with HardcoreFoodDiminishingReturns: the consumption starts when eat begins and
 * ends when it returns, and while it runs the food's own effects are scaled by the meal's return
 * multiplier (or dropped when they would shrink to nothing). For a player, Player.eat's own bracket
 * (PlayerFoodDiminishingReturnsMixin) already holds the meal, so the bracket here begins nothing.
 * Gated by foodDiminishingReturnsMode.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityFoodDiminishingReturnsMixin {
    /**
     * Whatever beginConsumption returned for the meal now running. It is null before the first eat
     * and after the return hook clears it.
     */
    @Unique
    private HardcoreFoodDiminishingReturns.ConsumptionContext yetrealm$consumption;

    @Inject(method = "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/food/FoodProperties;)Lnet/minecraft/world/item/ItemStack;",
            at = @At("HEAD"), require = 0)
    private void yetrealm$beginConsumption(Level level, ItemStack food, FoodProperties properties, CallbackInfoReturnable<ItemStack> cir) {
        // The context is kept in the field rather than passed along, because the return hook is a
        // separate callback that can only reach it through this entity.
        this.yetrealm$consumption = HardcoreFoodDiminishingReturns.beginConsumption((LivingEntity) (Object) this, food);
    }

    @Inject(method = "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/food/FoodProperties;)Lnet/minecraft/world/item/ItemStack;",
            at = @At("RETURN"), require = 0)
    private void yetrealm$endConsumption(Level level, ItemStack food, FoodProperties properties, CallbackInfoReturnable<ItemStack> cir) {
        // Read, then clear, then end: the field is empty before endConsumption runs, so the next
        // meal starts from null whatever endConsumption does.
        HardcoreFoodDiminishingReturns.ConsumptionContext context = this.yetrealm$consumption;
        this.yetrealm$consumption = null;
        HardcoreFoodDiminishingReturns.endConsumption((LivingEntity) (Object) this, context);
    }

    /**
     * Runs at the head of every addEffect, not only inside eat; HardcoreFoodDiminishingReturns
     * decides which effects count as the active meal's. Setting the return value to false cancels
     * addEffect, so the effect is never stored.
     */
    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$suppressFoodEffect(MobEffectInstance effectInstance, Entity source, CallbackInfoReturnable<Boolean> cir) {
        if (HardcoreFoodDiminishingReturns.shouldSuppressActiveFoodEffect((LivingEntity) (Object) this, effectInstance)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Hands addEffect whatever instance scaleActiveFoodEffect returns in place of the one passed
     * in, for example the same effect with its duration or strength reduced by the meal's
     * multiplier.
     */
    @ModifyVariable(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private MobEffectInstance yetrealm$scaleFoodEffect(MobEffectInstance effectInstance) {
        return HardcoreFoodDiminishingReturns.scaleActiveFoodEffect((LivingEntity) (Object) this, effectInstance);
    }
}
