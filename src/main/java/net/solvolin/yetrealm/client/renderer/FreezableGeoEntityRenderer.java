/*
 * Renders GeckoLib entities, tinting frozen living ones and drawing their freeze crystal visual at
 * its own size. getRenderColor takes the parent's color and, when FreezeHelper reports a freeze
 * tint on a LivingEntity, scales red to 60% and green to 75%, keeping blue and alpha, which shifts
 * the model toward blue. renderFreezeCrystalVisual draws FreezeCrystalVisualRenderer inside a
 * pushed pose that first cancels this renderer's width and height scaling, and pops it afterwards.
 */
package net.solvolin.yetrealm.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.effect.FreezeHelper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

public class FreezableGeoEntityRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {

    public FreezableGeoEntityRenderer(EntityRendererProvider.Context renderManager,
                                      EntityType<? extends T> entityType) {
        // The raw cast lets an EntityType bounded by a subtype of T reach the parent constructor.
        super(renderManager, (EntityType) entityType);
    }

    public FreezableGeoEntityRenderer(EntityRendererProvider.Context renderManager,
                                      GeoModel<T> model) {
        super(renderManager, model);
    }

    @Override
    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        Color baseColor = super.getRenderColor(animatable, partialTick, packedLight);
        // Non-living animatables, and living ones without the freeze tint, keep the parent's color
        // untouched.
        if (!(animatable instanceof LivingEntity living) || !FreezeHelper.hasFreezeTint(living)) {
            return baseColor;
        }

        // Example: a white base of 255, 255, 255 becomes 153, 191, 255 (255 × 0.60 = 153, 255 ×
        // 0.75 = 191.25, truncated to 191).
        int red = freezeTint(baseColor.getRed(), 0.60F);
        int green = freezeTint(baseColor.getGreen(), 0.75F);
        int blue = baseColor.getBlue();
        return Color.ofARGB(baseColor.getAlpha(), red, green, blue);
    }

    public void renderFreezeCrystalVisual(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, float partialTick) {
        poseStack.pushPose();
        undoModelScale(poseStack);
        FreezeCrystalVisualRenderer.render(entity, poseStack, buffer, partialTick);
        poseStack.popPose();
    }

    // Reverses the renderer's width/height scaling so the crystal visual keeps its own size.
    private void undoModelScale(PoseStack poseStack) {
        // A zero scale falls back to 1 instead of dividing by zero; a scaleWidth of 2 gives 0.5,
        // halving X and Z back to normal. Z reuses the width factor because width scaling covers
        // both horizontal axes.
        float inverseWidth = this.scaleWidth == 0.0F ? 1.0F : 1.0F / this.scaleWidth;
        float inverseHeight = this.scaleHeight == 0.0F ? 1.0F : 1.0F / this.scaleHeight;
        poseStack.scale(inverseWidth, inverseHeight, inverseWidth);
    }

    private static int freezeTint(int value, float multiplier) {
        // The product is truncated toward zero and then clamped to the 0–255 channel range.
        return Mth.clamp((int) (value * multiplier), 0, 255);
    }
}
