package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.util.TrueExperienceCostUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.DataSlot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Anvil costs paid in experience points: a repair costing n levels takes the points of levels
 * 1..n (TrueExperienceCostUtil), so a high-level player pays the same as anyone. The server-side
 * "too expensive" cap of 40 goes, matching AnvilScreenTooExpensiveMixin on the client.
 * Gated by trueExperienceMode.
 */
@Mixin(targets = "net.minecraft.world.inventory.AnvilMenu")
public abstract class TrueXpAnvilMenuMixin {
    @Shadow
    @Final
    private DataSlot cost;

    @ModifyConstant(method = "createResult", constant = @Constant(intValue = 40), require = 0)
    private int yetrealm$removeTooExpensiveCap(int original) {
        return Integer.MAX_VALUE;
    }

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$mayPickupWithPoints(Player player, boolean hasStack, CallbackInfoReturnable<Boolean> cir) {
        int levels = this.cost.get();
        boolean affordable = player.getAbilities().instabuild
                || TrueExperienceCostUtil.hasExperience(player, TrueExperienceCostUtil.totalExperienceForLevel(levels));
        cir.setReturnValue(affordable && levels > 0);
    }

    @Redirect(method = "onTake", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Player;giveExperienceLevels(I)V"), require = 0)
    private void yetrealm$chargeInPoints(Player player, int levelDelta) {
        TrueExperienceCostUtil.chargeAnvilLevelDelta(player, levelDelta);
    }
}
