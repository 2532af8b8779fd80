package net.solvolin.yetrealm.mixin;

import net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity;
import net.solvolin.yetrealm.item.custom.DivinityAmuletItem;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands every incoming effect to the mod's rules: Yetrealm bosses reject the effects
 * YetrealmBossEffectImmunity lists, and a worn Divinity amulet lengthens or shortens the effect's
 * duration. Gated by effectDurationAndImmunityMode.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityDebuffDurationMixin {

    @Inject(method = "canBeAffected", at = @At("HEAD"), cancellable = true, require = 0)
    private void yetrealm$rejectBossEffect(MobEffectInstance effectInstance, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (YetrealmBossEffectImmunity.shouldRejectIncomingEffect(entity, effectInstance)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Replaces the instance passed to addEffect before vanilla stores it.
     */
    @ModifyVariable(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private MobEffectInstance yetrealm$adjustEffectDuration(MobEffectInstance effectInstance) {
        return DivinityAmuletItem.adjustIncomingEffectDuration((LivingEntity) (Object) this, effectInstance);
    }
}
