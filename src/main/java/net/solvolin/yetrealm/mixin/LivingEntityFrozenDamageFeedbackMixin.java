/*
 * Cancels three LivingEntity hurt-feedback methods at their start whenever
 * FreezeHelper.isFunctionallyFrozen reports the entity as frozen, so the vanilla hurt sound,
 * damage-event handling and hurt animation do not run for it. The damage-event and animation hooks
 * also call FreezeHelper.clearHurtFeedback before cancelling; the sound hook does not. With
 * require = 0, a hook whose target method is not found is skipped instead of stopping the game
 * from loading.
 */
package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.effect.FreezeHelper;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityFrozenDamageFeedbackMixin {

    @Inject(method = "playHurtSound", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$suppressFrozenHurtSound(DamageSource source, CallbackInfo ci) {
        // The double cast through Object lets the mixin reach the LivingEntity instance it is
        // merged into.
        LivingEntity entity = (LivingEntity) (Object) this;
        if (FreezeHelper.isFunctionallyFrozen(entity)) {
            ci.cancel();
        }
    }

    @Inject(method = "handleDamageEvent", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$suppressFrozenDamageEvent(DamageSource damageSource, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (FreezeHelper.isFunctionallyFrozen(entity)) {
            FreezeHelper.clearHurtFeedback(entity);
            ci.cancel();
        }
    }

    @Inject(method = "animateHurt", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$suppressFrozenHurtAnimation(float yaw, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (FreezeHelper.isFunctionallyFrozen(entity)) {
            FreezeHelper.clearHurtFeedback(entity);
            ci.cancel();
        }
    }
}
