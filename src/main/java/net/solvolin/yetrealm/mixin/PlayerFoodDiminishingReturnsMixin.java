/*
 * Begins a HardcoreFoodDiminishingReturns consumption at the head of Player.eat and ends it at its
 * return, holding the context in a field of the player alone. Because Player.eat calls
 * LivingEntity.eat within this bracket, the hooks of LivingEntityFoodDiminishingReturnsMixin run
 * nested inside it.
 */
package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.food.HardcoreFoodDiminishingReturns;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Frames a player's meal with HardcoreFoodDiminishingReturns. Player.eat feeds FoodData before it
 * calls LivingEntity.eat, so the meal's multiplier has to be active from here; the LivingEntity
 * bracket inside it then begins nothing. Gated by foodDiminishingReturnsMode.
 */
@Mixin(Player.class)
public abstract class PlayerFoodDiminishingReturnsMixin {
    /**
     * Kept apart from the LivingEntity mixin's field, so the nested LivingEntity.eat bracket
     * cannot overwrite or clear the player's context while Player.eat is still running.
     */
    @Unique
    private HardcoreFoodDiminishingReturns.ConsumptionContext yetrealm$playerConsumption;

    @Inject(method = "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/food/FoodProperties;)Lnet/minecraft/world/item/ItemStack;",
            at = @At("HEAD"), require = 0)
    private void yetrealm$beginPlayerConsumption(Level level, ItemStack food, FoodProperties properties, CallbackInfoReturnable<ItemStack> cir) {
        // Starts the meal before any of Player.eat's own work, so the multiplier is already in
        // place when FoodData is fed.
        this.yetrealm$playerConsumption = HardcoreFoodDiminishingReturns.beginConsumption((Player) (Object) this, food);
    }

    @Inject(method = "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/food/FoodProperties;)Lnet/minecraft/world/item/ItemStack;",
            at = @At("RETURN"), require = 0)
    private void yetrealm$endPlayerConsumption(Level level, ItemStack food, FoodProperties properties, CallbackInfoReturnable<ItemStack> cir) {
        // As in the LivingEntity bracket, the field is cleared before endConsumption runs, so a
        // later meal never picks up this context.
        HardcoreFoodDiminishingReturns.ConsumptionContext context = this.yetrealm$playerConsumption;
        this.yetrealm$playerConsumption = null;
        HardcoreFoodDiminishingReturns.endConsumption((Player) (Object) this, context);
    }
}
