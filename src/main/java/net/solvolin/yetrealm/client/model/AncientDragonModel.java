/*
 * Supplies the dragon's GeckoLib model, texture and animation files, then adds procedural
 * rotations on top of the animated pose each frame. setCustomAnimations picks one of three poses:
 * breath attack, aerial, or grounded. It clamps look yaw/pitch and flight turn/pitch to that
 * pose's degree limits, converts them to radians, and spreads fractions of them down the head,
 * neck, chest, body, torso and tail bones. Every change goes through addRotation, which adds to
 * the bone's current rotation rather than replacing it.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class AncientDragonModel extends GeoModel<AncientDragon> {
     /**
      * Ordered base to tip: the array index sets each segment's weight in applyTailFollow, so
      * reordering changes which segment bends most.
      */
     private static final String[] TAIL_BONES = {"tail_1", "tail_2", "tail_3", "tail_4", "tail_5", "tail_6", "tail_7"};

     @Override
     public ResourceLocation getModelResource(AncientDragon animatable) {
          return ResourceLocation.fromNamespaceAndPath("yetrealm", "geo/ancient_dragon.geo.json");
     }

     @Override
     public ResourceLocation getTextureResource(AncientDragon animatable) {
          return ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/ancient_dragon.png");
     }

     @Override
     public ResourceLocation getAnimationResource(AncientDragon animatable) {
          return ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/takeoff.json");
     }

     /**
      * The attack and idle animations are kept in files separate from the takeoff file above, so
      * they are supplied here as additional animation sources.
      */
     @Override
     public ResourceLocation[] getAnimationResourceFallbacks(AncientDragon animatable) {
          return new ResourceLocation[]{
                  ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/attack.json"),
                  ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/idle.json")
          };
     }

     @Override
     public void setCustomAnimations(AncientDragon animatable, long instanceId, AnimationState<AncientDragon> animationState) {
          super.setCustomAnimations(animatable, instanceId, animationState);

          // While breathing or in the aerial pose, the entity's own visual look angles are kept.
          // Otherwise vanilla netHeadYaw/headPitch replace them, but only when model data is
          // present; if it is null, the entity values stay.
          boolean breath = animatable.isBreathAttacking();
          boolean aerial = animatable.isAerialPoseActive();
          EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
          float headYawDegrees = animatable.getHeadLookYawVisual();
          float headPitchDegrees = animatable.getHeadLookPitchVisual();
          if (!breath && !aerial && modelData != null) {
               headYawDegrees = modelData.netHeadYaw();
               headPitchDegrees = modelData.headPitch();
          }

          // Limits in degrees are ±34 for breath, ±36 for aerial and ±24 for grounded. Example: a
          // grounded yaw of 40° clamps to 24°, which is about 0.419 rad.
          float headYaw = Mth.clamp(headYawDegrees, breath ? -34.0F : aerial ? -36.0F : -24.0F, breath ? 34.0F : aerial ? 36.0F : 24.0F) * Mth.DEG_TO_RAD;
          float headPitch = Mth.clamp(headPitchDegrees, breath ? -18.0F : aerial ? -18.0F : -10.0F, breath ? 20.0F : aerial ? 18.0F : 10.0F) * Mth.DEG_TO_RAD;
          // Negated so the body turns to match the flight turn value. Example: an aerial turn of
          // 30° clamps to 20°, giving about -0.349 rad. Grounded turns are limited to ±8°.
          float turnYaw = -Mth.clamp(animatable.getFlightTurnVisual(), aerial ? -20.0F : -8.0F, aerial ? 20.0F : 8.0F) * Mth.DEG_TO_RAD;
          float pitchTilt = aerial ? Mth.clamp(animatable.getFlightPitchVisual(), -20.0F, 24.0F) * Mth.DEG_TO_RAD : 0.0F;
          // Bank is 78% of the turn yaw. With the ±20° aerial turn limit it peaks near ±0.27, so
          // the ±0.55 clamp only acts if that turn limit rises above about 40°.
          float bank = aerial ? Mth.clamp(turnYaw * 0.78F, -0.55F, 0.55F) : 0.0F;
          // The head receives +headCounterRoll while the chest, body and torso receive -bank
          // fractions, so the head rolls against the body's lean.
          float headCounterRoll = bank * 0.26F;

          // In each branch the head takes the largest share of the look angles and each neck bone
          // nearer the base takes less. Example, grounded with headYaw 0.419: head 0.230, neck_tip
          // 0.105, neck_mid 0.050, neck_base 0.025.
          if (breath) {
               addRotation("head", headPitch * 0.66F, headYaw * 0.96F + turnYaw * 0.12F, headCounterRoll * 0.18F);
               addRotation("neck_tip", headPitch * 0.30F, headYaw * 0.46F + turnYaw * 0.12F, 0.0F);
               addRotation("neck_mid", headPitch * 0.16F, headYaw * 0.26F + turnYaw * 0.08F, 0.0F);
               addRotation("neck_base", headPitch * 0.08F, headYaw * 0.14F + turnYaw * 0.05F, 0.0F);
               addRotation("chest", headPitch * 0.14F, turnYaw * 0.24F + headYaw * 0.07F, -bank * 0.08F);
               addRotation("body", headPitch * 0.07F, turnYaw * 0.12F, -bank * 0.12F);
               addRotation("torso", headPitch * 0.03F, turnYaw * 0.06F, -bank * 0.08F);
          } else if (aerial) {
               addRotation("head", headPitch * 0.44F - pitchTilt * 0.06F, headYaw * 0.88F + turnYaw * 0.20F, headCounterRoll);
               addRotation("neck_tip", headPitch * 0.22F, headYaw * 0.42F + turnYaw * 0.12F, -bank * 0.03F);
               addRotation("neck_mid", headPitch * 0.11F, headYaw * 0.22F + turnYaw * 0.08F, -bank * 0.04F);
               addRotation("neck_base", headPitch * 0.05F, headYaw * 0.10F + turnYaw * 0.05F, -bank * 0.05F);
               addRotation("chest", pitchTilt * 0.16F + headPitch * 0.05F, turnYaw * 0.28F + headYaw * 0.06F, -bank * 0.18F);
               addRotation("body", pitchTilt * 0.22F, turnYaw * 0.18F, -bank * 0.24F);
               addRotation("torso", pitchTilt * 0.16F, turnYaw * 0.10F, -bank * 0.18F);
          } else {
               addRotation("head", headPitch * 0.55F, headYaw * 0.55F, 0.0F);
               addRotation("neck_tip", headPitch * 0.18F, headYaw * 0.25F, 0.0F);
               addRotation("neck_mid", headPitch * 0.08F, headYaw * 0.12F, 0.0F);
               addRotation("neck_base", headPitch * 0.04F, headYaw * 0.06F, 0.0F);
               addRotation("chest", headPitch * 0.03F, turnYaw * 0.12F + headYaw * 0.03F, 0.0F);
               addRotation("body", 0.0F, turnYaw * 0.06F, 0.0F);
               addRotation("torso", 0.0F, turnYaw * 0.03F, 0.0F);
          }

          // pitchTilt and bank are zero unless aerial, so grounded and breath tails get yaw, plus
          // a small head-pitch follow outside the aerial pose.
          applyTailFollow(turnYaw, pitchTilt, bank, aerial, headPitch);
     }

     private void applyTailFollow(float turnYaw, float pitchTilt, float bank, boolean aerial, float headPitch) {
          for (int i = 0; i < TAIL_BONES.length; i++) {
               // Weight runs from 1/7 at tail_1 to 1 at tail_7, so the tip swings furthest.
               // Example, aerial with turnYaw -0.349: tail_1 yaw is -0.349 × 0.171 ≈ -0.060, and
               // tail_7 is -0.349 × 0.36 ≈ -0.126.
               float segmentWeight = (float) (i + 1) / TAIL_BONES.length;
               float pitchFollow = aerial
                       ? pitchTilt * (0.02F + segmentWeight * 0.06F)
                       : headPitch * (0.004F + segmentWeight * 0.01F);
               float yawFollow = aerial
                       ? turnYaw * (0.14F + segmentWeight * 0.22F)
                       : turnYaw * (0.08F + segmentWeight * 0.10F);
               float rollFollow = aerial
                       ? -bank * (0.06F + segmentWeight * 0.10F)
                       : 0.0F;
               addRotation(TAIL_BONES[i], pitchFollow, yawFollow, rollFollow);
          }
     }

     private void addRotation(String boneName, float x, float y, float z) {
          // getBone returns an Optional, so a name missing from the geo file is skipped silently.
          // Because the offset is added, each bone should be touched once per call.
          getBone(boneName).ifPresent(bone -> bone.updateRotation(
                  bone.getRotX() + x,
                  bone.getRotY() + y,
                  bone.getRotZ() + z));
     }
}
