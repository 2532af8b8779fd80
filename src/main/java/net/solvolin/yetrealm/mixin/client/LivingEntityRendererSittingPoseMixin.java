/*
 * Just before LivingEntityRenderer.render calls prepareMobModel, replaces the model's riding flag
 * with the value SittingPoseRendering.rendersSeated returns for the entity. The flag that vanilla
 * already set is passed in, so rendersSeated sees the current value and its result is what the
 * model is posed with.
 */
package net.solvolin.yetrealm.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.renderer.SittingPoseRendering;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * An entity in Pose.SITTING is drawn seated, as a riding one is: before the model is posed, its riding flag is set.
 * Gated by sittingPoseRendererMode.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererSittingPoseMixin<T extends LivingEntity, M extends EntityModel<T>> {
    /**
     * Shadowed so the hook can write the renderer's model's riding field directly.
     */
    @Shadow
    protected M model;

    /**
     * Vanilla sets model.riding earlier in render, so injecting at the prepareMobModel call makes
     * this the last write before the model is posed.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;prepareMobModel(Lnet/minecraft/world/entity/Entity;FFF)V"), require = 0)
    private void yetrealm$seatSittingPose(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        this.model.riding = SittingPoseRendering.rendersSeated(entity, this.model.riding);
    }
}
