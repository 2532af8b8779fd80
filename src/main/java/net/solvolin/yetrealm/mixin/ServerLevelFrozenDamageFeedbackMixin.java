/*
 * Stops ServerLevel from broadcasting a damage event for an entity that
 * FreezeHelper.isFunctionallyFrozen reports as frozen, matching the LivingEntity hooks that
 * suppress the same feedback locally.
 */
package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.effect.FreezeHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelFrozenDamageFeedbackMixin {

    @Inject(method = "broadcastDamageEvent", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$suppressFrozenDamageEventPacket(Entity entity, DamageSource damageSource, CallbackInfo ci) {
        // Non-living entities never reach the frozen check and always broadcast normally; for
        // frozen ones clearHurtFeedback runs first, then the cancel skips the whole vanilla
        // method.
        if (entity instanceof LivingEntity living && FreezeHelper.isFunctionallyFrozen(living)) {
            FreezeHelper.clearHurtFeedback(living);
            ci.cancel();
        }
    }
}
