/*
 * Draws the ice queen with the freezable geo base renderer, then adds its crystal shield and frost
 * heart effects on top. getRenderColor tints the model toward a pale icy blue as shield strength
 * rises and once the frost heart is ready. render draws the body first and then the two effect
 * renderers with the same pose stack. shouldRender widens culling while the frost heart is active,
 * so effects far from the body are not clipped with it.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.solvolin.yetrealm.client.model.IceQueenModel;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.util.Color;

/**
 * 冰雪女王的自定义渲染器，包含盾牌和冰晶之心的视觉效果。
 */
public class IceQueenRenderer extends FreezableGeoEntityRenderer<IceQueen> {
    public IceQueenRenderer(EntityRendererProvider.Context context) {
        super(context, new IceQueenModel());
        this.shadowRadius = 0.95F;
    }

    @Override
    protected void applyRotations(IceQueen animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        super.applyRotations(animatable, poseStack, ageInTicks, rotationYaw, partialTick, nativeScale);
        // Applied after the base rotations, so the model ends up turned half a circle around the
        // vertical axis from the facing the base computes.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
    }

    @Override
    public Color getRenderColor(IceQueen animatable, float partialTick, int packedLight) {
        Color color = super.getRenderColor(animatable, partialTick, packedLight);
        float shieldPower = animatable.getCrystalShieldVisualStrength();
        float frostPower = animatable.isFrostHeartReady() ? 0.22F : 0.0F;
        // With no shield strength and no ready frost heart, the base color is returned unchanged,
        // so the tint below only applies while one of the effects is live.
        if (shieldPower <= 0.0F && frostPower <= 0.0F) return color;
        // The blend is capped at 0.62. For example, shield 0.5 without frost gives 0.24 + 0.17 =
        // 0.41, while shield 1.0 with frost ready gives 0.80, which is clamped to 0.62.
        float blend = Mth.clamp(0.24F + shieldPower * 0.34F + frostPower, 0.0F, 0.62F);
        return Color.ofARGB(
                color.getAlpha(),
                mixColor(color.getRed(), 190, blend),
                mixColor(color.getGreen(), 246, blend),
                mixColor(color.getBlue(), 255, blend)
        );
    }

    @Override
    public void render(IceQueen animatable, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (animatable.hasCrystalShield()) {
            // The shield visual is drawn only while the shield exists; the frost heart renderer
            // below is called on every frame with no check here.
            IceQueenCrystalShieldVisualRenderer.render(animatable, poseStack, bufferSource, partialTick);
        }
        IceQueenFrostHeartVisualRenderer.render(animatable, poseStack, bufferSource, partialTick);
    }

    @Override
    public boolean shouldRender(IceQueen animatable, Frustum camera, double camX, double camY, double camZ) {
        if (super.shouldRender(animatable, camera, camX, camY, camZ)) return true;
        // When the entity fails the normal frustum test, it is still rendered only if the frost
        // heart is ready or its activation countdown is above zero.
        if (!animatable.isFrostHeartReady() && animatable.getFrostHeartActivationTicks() <= 0) return false;
        // The box is grown by 100 blocks on every side, so the check passes whenever the camera
        // sees any part of that large region.
        AABB visualBounds = animatable.getBoundingBox().inflate(100.0D, 100.0D, 100.0D);
        return camera.isVisible(visualBounds);
    }

    @Override
    public RenderType getRenderType(IceQueen animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /**
     * Linear mix, rounded and clamped to a byte. For base 255, target 190 and amount 0.41 it gives
     * 255 - 26.65 = 228.35, which rounds to 228.
     */
    private static int mixColor(int base, int target, float amount) {
        return Mth.clamp(Math.round(base + (target - base) * amount), 0, 255);
    }
}
