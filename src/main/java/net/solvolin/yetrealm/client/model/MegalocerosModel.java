/*
 * Gives GeckoLib fixed resources for every Megaloceros, then overrides bones each frame. The look
 * direction is split between the neck and head bones unless the entity is eating grass. The tail
 * sways on a sine of the interpolated age in every state. Any bone the model lacks is skipped.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.Megaloceros;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class MegalocerosModel extends GeoModel<Megaloceros> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "geo/megaloceros.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/megaloceros.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/megaloceros.animation.json");

    @Override
    public ResourceLocation getModelResource(Megaloceros animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Megaloceros animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(Megaloceros animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(Megaloceros animatable, long instanceId, AnimationState<Megaloceros> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Adding the partial tick makes the sway advance smoothly between game ticks.
        float ageInTicks = animatable.tickCount + animationState.getPartialTick();

        GeoBone neck = getBone("neck").orElse(null);
        GeoBone head = getBone("head").orElse(null);
        GeoBone tail = getBone("tail").orElse(null);

        // While the entity is eating grass, this method leaves the neck and head rotations as the
        // animation set them.
        if (modelData != null && !animatable.isEatingGrass()) {
            float headYaw = Mth.clamp(modelData.netHeadYaw(), -32.0F, 32.0F) * Mth.DEG_TO_RAD;
            float headPitch = Mth.clamp(modelData.headPitch(), -18.0F, 18.0F) * Mth.DEG_TO_RAD;

            if (neck != null) {
                // The neck takes 35% of yaw and 25% of pitch, and the head takes 65% of each. A
                // 32° yaw gives 11.2° and 20.8°; an 18° pitch gives 4.5° and 11.7°.
                neck.setRotY(headYaw * 0.35F);
                neck.setRotX(headPitch * 0.25F);
            }
            if (head != null) {
                head.setRotY(headYaw * 0.65F);
                head.setRotX(headPitch * 0.65F);
            }
        }

        if (tail != null) {
            // The sway has an amplitude of 0.08 rad (about 4.6°) and a period of 2π/0.09, about 70
            // ticks.
            tail.setRotY(Mth.sin(ageInTicks * 0.09F) * 0.08F);
        }
    }
}
