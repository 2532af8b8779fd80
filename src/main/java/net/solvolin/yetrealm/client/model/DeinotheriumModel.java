/*
 * Supplies the GeckoLib model, texture and animation files for Deinotherium and layers procedural
 * motion over the played animation. After the base animation runs, setCustomAnimations turns the
 * neck and head toward the entity's look direction and sways the tail. It skips both while the
 * entity reports an action animation as active. Bones missing from the geometry come back as null
 * and are left alone.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.Deinotherium;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class DeinotheriumModel extends GeoModel<Deinotherium> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "geo/deinotherium.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/deinotherium.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/deinotherium.animation.json");

    @Override
    public ResourceLocation getModelResource(Deinotherium animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Deinotherium animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(Deinotherium animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(Deinotherium animatable, long instanceId,
                                    AnimationState<Deinotherium> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Adding the partial tick makes the sway advance smoothly between ticks.
        float ageInTicks = animatable.tickCount + animationState.getPartialTick();

        GeoBone neck = getBone("neck").orElse(null);
        GeoBone head = getBone("head").orElse(null);
        GeoBone tail = getBone("tail").orElse(null);

        if (modelData != null && !animatable.isActionAnimationActive()) {
            // Look angles arrive in degrees and are clamped before conversion. A netHeadYaw of 40
            // becomes 24, or 0.419 rad, giving the neck 0.147 rad and the head 0.230 rad. These
            // setters overwrite whatever rotation the animation gave those bones.
            float yaw = Mth.clamp(modelData.netHeadYaw(), -24.0F, 24.0F) * Mth.DEG_TO_RAD;
            float pitch = Mth.clamp(modelData.headPitch(), -12.0F, 18.0F) * Mth.DEG_TO_RAD;

            if (neck != null) {
                neck.setRotY(yaw * 0.35F);
                neck.setRotX(pitch * 0.25F);
            }
            if (head != null) {
                head.setRotY(yaw * 0.55F);
                head.setRotX(pitch * 0.55F);
            }
        }

        if (tail != null && !animatable.isActionAnimationActive()) {
            // The amplitude is 0.11 rad, and one full sway takes 2π/0.065, about 97 ticks. This
            // runs even without model data and overwrites the tail's animated yaw.
            tail.setRotY(Mth.sin(ageInTicks * 0.065F) * 0.11F);
        }
    }
}
