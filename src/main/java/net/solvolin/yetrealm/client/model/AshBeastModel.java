/*
 * Supplies fixed GeckoLib model, texture and animation locations for the ash beast, shared by
 * every instance, and layers procedural motion over the keyframe animation. Each frame, after the
 * base pass, the neck and head turn toward the look direction and three tail bones sway. Both are
 * skipped while the entity reports an action animation as active.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.AshBeast;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class AshBeastModel extends GeoModel<AshBeast> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "geo/ash_beast.geo.json"
    );

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "textures/entity/ash_beast.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "yetrealm",
            "animations/ash_beast.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(AshBeast animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AshBeast animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AshBeast animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(AshBeast animatable, long instanceId, AnimationState<AshBeast> animationState) {
        // Base processing runs first, so the early return below leaves the bones exactly as the
        // action animation posed them.
        super.setCustomAnimations(animatable, instanceId, animationState);
        if (animatable.isActionAnimationActive()) {
            return;
        }

        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Adding the partial tick keeps the sway smooth between game ticks.
        float ageInTicks = animatable.tickCount + animationState.getPartialTick();

        GeoBone neck = getBone("neck").orElse(null);
        GeoBone head = getBone("head").orElse(null);
        GeoBone tail01 = getBone("tail_01").orElse(null);
        GeoBone tail02 = getBone("tail_02").orElse(null);
        GeoBone tailClub = getBone("tail_club").orElse(null);

        // Without model data the neck and head keep their animated pose. Example: a yaw of 40
        // degrees clamps to 22, about 0.384 rad, so the neck turns 0.115 rad and the head 0.211
        // rad.
        if (modelData != null) {
            float yaw = Mth.clamp(modelData.netHeadYaw(), -22.0F, 22.0F) * Mth.DEG_TO_RAD;
            float pitch = Mth.clamp(modelData.headPitch(), -14.0F, 16.0F) * Mth.DEG_TO_RAD;
            if (neck != null) {
                neck.setRotY(yaw * 0.30F);
                neck.setRotX(pitch * 0.22F);
            }
            if (head != null) {
                head.setRotY(yaw * 0.55F);
                head.setRotX(pitch * 0.55F);
            }
        }

        // Sway amplitude is 0.10 rad over a cycle of about 97 ticks. The multipliers grow toward
        // the club, which swings up to 0.165 rad. Any bone missing from the model is skipped.
        float tailSway = Mth.sin(ageInTicks * 0.065F) * 0.10F;
        if (tail01 != null) {
            tail01.setRotY(tailSway);
        }
        if (tail02 != null) {
            tail02.setRotY(tailSway * 1.35F);
        }
        if (tailClub != null) {
            tailClub.setRotY(tailSway * 1.65F);
        }
    }
}
