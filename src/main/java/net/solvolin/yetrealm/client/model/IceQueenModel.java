/*
 * Gives GeckoLib the same model, texture and animation locations for every IceQueen. After the
 * parent's custom-animation step, it turns the head bone toward the entity's look direction.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class IceQueenModel extends GeoModel<IceQueen> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "geo/ice_queen.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/ice_queen.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/ice_queen.animation.json");

    @Override
    public ResourceLocation getModelResource(IceQueen animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(IceQueen animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(IceQueen animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(IceQueen animatable, long instanceId, AnimationState<IceQueen> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Head tracking is skipped when the animation state carries no entity model data or the
        // model has no head bone.
        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        GeoBone head = getBone("head").orElse(null);
        if (head != null && modelData != null) {
            // Angles are clamped in degrees before conversion: a 50° yaw becomes 35°, about 0.611
            // rad. Pitch is negated first, so a pitch of 40 becomes -25°, about -0.436 rad.
            float headYaw = Mth.clamp(modelData.netHeadYaw(), -35.0F, 35.0F) * Mth.DEG_TO_RAD;
            float headPitch = Mth.clamp(-modelData.headPitch(), -25.0F, 25.0F) * Mth.DEG_TO_RAD;
            // These setters assign the rotation, replacing any value the animation put on these
            // axes this frame.
            head.setRotY(headYaw);
            head.setRotX(headPitch);
        }
    }
}
