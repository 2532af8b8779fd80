package net.solvolin.yetrealm.entity.custom;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Large monster whose hitbox parts are placed each update from a bone rig driven by JSON animation
 * clips plus procedural look and flight rotations.
 */
public class AncientDragon extends Monster implements GeoEntity {
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    /**
     * Offsets built with new Vec3 are already in blocks; those built with localOffset are in model
     * pixels and scaled by 1/16.
     */
    private static final Vec3 BODY_TO_CHEST_OFFSET = new Vec3(0.0, -0.4202499999999998, 3.2070625);
    /**
     * 52 model pixels up, 3.25 blocks above the entity position.
     */
    private static final Vec3 ROOT_OFFSET = localOffset(0.0, 52.0, 5.0);
    private static final Vec3 ROOT_TO_BODY_OFFSET = localOffset(0.0, 0.0, -5.0);
    private static final Vec3 BODY_TO_TORSO_OFFSET = localOffset(0.0, -9.44073, -0.3657);
    private static final Vec3 CHEST_TO_NECK_BASE_OFFSET = new Vec3(0.0, 0.8699375, 0.0781875);
    private static final Vec3 NECK_BASE_TO_NECK_MID_OFFSET = new Vec3(0.0, 0.7755, 0.01075);
    private static final Vec3 NECK_MID_TO_NECK_TIP_OFFSET = new Vec3(0.0, 0.959375, 0.188125);
    private static final Vec3 NECK_TIP_TO_HEAD_OFFSET = new Vec3(0.0, 0.426375, 0.6475625);
    private static final Vec3 HEAD_TO_JAW_OFFSET = localOffset(0.0, -3.22746, 1.96057);
    private static final Vec3 JAW_TO_MOUTH_OFFSET = localOffset(0.0, 2.60000, 14.75000);
    private static final Vec3 BODY_TO_TAIL_ONE_OFFSET = localOffset(0.0, -14.0000, -35.0000);
    private static final Vec3 TAIL_ONE_TO_TAIL_TWO_OFFSET = localOffset(0.0, -5.00000, -15.00000);
    private static final Vec3 TAIL_TWO_TO_TAIL_THREE_OFFSET = localOffset(0.0, -8.88624, -17.29725);
    private static final Vec3 TAIL_THREE_TO_TAIL_FOUR_OFFSET = localOffset(0.0, -5.58868, -16.07620);
    private static final Vec3 TAIL_FOUR_TO_TAIL_FIVE_OFFSET = localOffset(0.0, -4.67117, -17.55333);
    private static final Vec3 TAIL_FIVE_TO_TAIL_SIX_OFFSET = localOffset(0.0, -4.78472, -17.22553);
    private static final Vec3 TAIL_SIX_TO_TAIL_SEVEN_OFFSET = localOffset(0.0, -5.52999, -17.04096);
    private static final Vec3 BODY_TO_LEFT_WING_BASE_OFFSET = localOffset(11.0, 2.0, 31.0);
    private static final Vec3 BODY_TO_RIGHT_WING_BASE_OFFSET = localOffset(-11.0, 2.0, 31.0);
    private static final Vec3 LEFT_WING_BASE_TO_MID_OFFSET = localOffset(51.95236, 38.64891, -4.73833);
    private static final Vec3 RIGHT_WING_BASE_TO_MID_OFFSET = localOffset(-51.95236, 38.64891, -4.73833);
    private static final Vec3 LEFT_WING_MID_TO_TIP_OFFSET = localOffset(21.04764, -4.64891, -10.26167);
    private static final Vec3 RIGHT_WING_MID_TO_TIP_OFFSET = localOffset(-21.04764, -4.64891, -10.26167);
    /**
     * Rest rotations in Bedrock degrees, converted before use; the head's 12.5 becomes -12.5
     * pitch.
     */
    private static final Vec3 HEAD_BONE_BASE_ROTATION = new Vec3(12.5, 0.0, 0.0);
    private static final Vec3 JAW_BONE_BASE_ROTATION = new Vec3(67.5, 0.0, 0.0);

    private static final Vec3 HEAD_HITBOX_CENTER_OFFSET = localOffset(0.0, 3.0, 6.5);

    private static final Map<String, AnimationClip> DRAGON_ANIMATION_CLIPS = loadAnimationClips();

    private final AncientDragonPart headPart;
    private final AncientDragonPart neckPart;
    private final AncientDragonPart bodyPart;
    private final AncientDragonPart tailPartOne;
    private final AncientDragonPart tailPartTwo;
    private final AncientDragonPart leftWingPart;
    private final AncientDragonPart rightWingPart;
    private final AncientDragonPart[] subEntities;

    private int breathAttackTicks;
    private int breathAttackRecoverTicks;
    private int takeoffTicks;
    private int landingTicks;
    /**
     * Starts above the 3.84 cap, so the first rig update always differs by more than 0.01 and
     * calls refreshDimensions.
     */
    private float mainEyeHeight = 6.0f;

    private void updateSubEntities() {
        // Snapshot before any part moves; these become the parts' old positions after the new pose
        // is applied.
        Vec3[] previousPositions = new Vec3[this.subEntities.length];
        for (int i = 0; i < this.subEntities.length; i++) {
            previousPositions[i] = new Vec3(this.subEntities[i].getX(), this.subEntities[i].getY(), this.subEntities[i].getZ());
        }

        DragonRigPose rigPose = this.computeRigPose();

        this.tickPart(this.bodyPart, rigPose.bodyCenter);
        this.tickPart(this.neckPart, rigPose.neckCenter);
        this.tickPart(this.headPart, rigPose.headCenter);
        this.tickPart(this.tailPartOne, rigPose.tailBaseCenter);
        this.tickPart(this.tailPartTwo, rigPose.tailTipCenter);
        this.tickPart(this.leftWingPart, rigPose.leftWingCenter);
        this.tickPart(this.rightWingPart, rigPose.rightWingCenter);
        this.updateMainBoundingBoxAndEyeHeight(rigPose);

        // Keep the previous positions so that the parts interpolate smoothly between ticks
        for (int i = 0; i < this.subEntities.length; i++) {
            AncientDragonPart part = this.subEntities[i];
            Vec3 previousPosition = previousPositions[i];
            part.xo = previousPosition.x;
            part.yo = previousPosition.y;
            part.zo = previousPosition.z;
            part.xOld = previousPosition.x;
            part.yOld = previousPosition.y;
            part.zOld = previousPosition.z;
        }
    }

    private void tickPart(AncientDragonPart part, Vec3 center) {
        double halfHeight = part.getBbHeight() * 0.5;
        // setPos places the box's bottom, so half the height is subtracted to centre the box on
        // the rig point.
        part.setPos(center.x, center.y - halfHeight, center.z);
    }

    private void updateMainBoundingBoxAndEyeHeight(DragonRigPose rigPose) {
        // Eye height is 0.384 of the head's height above the feet, clamped to 0..3.84; a head
        // centre 8 blocks up gives 3.072, and 10 or more gives 3.84.
        float targetEyeHeight = (float)Mth.clamp((rigPose.headCenter.y - this.getY()) * 0.384f, 0.0, 3.84f);
        // Dimensions are refreshed only on a change above 0.01; otherwise just the box is rebuilt
        // around the current position.
        if (Math.abs(targetEyeHeight - this.mainEyeHeight) > 0.01f) {
            this.mainEyeHeight = targetEyeHeight;
            this.refreshDimensions();
        } else {
            this.setBoundingBox(this.makeBoundingBox());
        }
    }

    /**
     * Builds world-space bone frames for the current clip and time, then derives the centres used
     * by the hitbox parts and the mouth.
     */
    private DragonRigPose computeRigPose() {
        AnimationClip animationClip = this.getCurrentRigAnimationClip();
        float animationTime = this.getCurrentRigAnimationTime(animationClip);
        Map<String, Vec3> customRotations = this.getRigCustomRotations();

        Vec3 bodyForward = this.getBodyForward();
        Vec3 bodyRight = WORLD_UP.cross(bodyForward);
        // Forward pointing straight up or down makes the cross product vanish (length under 0.01);
        // fall back to +X so normalize has a usable axis.
        if (bodyRight.lengthSqr() < 1.0E-4) {
            bodyRight = new Vec3(1.0, 0.0, 0.0);
        }

        bodyRight = bodyRight.normalize();
        // Up is rebuilt from forward and right so the three axes stay perpendicular when forward
        // is pitched.
        Vec3 bodyUp = bodyForward.cross(bodyRight).normalize();

        BoneFrame entityFrame = new BoneFrame(this.position(), bodyRight, bodyUp, bodyForward);
        // Each bone is built from its parent's frame, so a parent must be computed before its
        // children; chest hangs off body, not torso.
        BoneFrame rootFrame = this.createAnimatedChild(entityFrame, ROOT_OFFSET, animationClip, animationTime, "root", customRotations);
        BoneFrame bodyFrame = this.createAnimatedChild(rootFrame, ROOT_TO_BODY_OFFSET, animationClip, animationTime, "body", customRotations);
        BoneFrame torsoFrame = this.createAnimatedChild(bodyFrame, BODY_TO_TORSO_OFFSET, animationClip, animationTime, "torso", customRotations);
        BoneFrame chestFrame = this.createAnimatedChild(bodyFrame, BODY_TO_CHEST_OFFSET, animationClip, animationTime, "chest", customRotations);
        BoneFrame neckBaseFrame = this.createAnimatedChild(chestFrame, CHEST_TO_NECK_BASE_OFFSET, animationClip, animationTime, "neck_base", customRotations);
        BoneFrame neckMidFrame = this.createAnimatedChild(neckBaseFrame, NECK_BASE_TO_NECK_MID_OFFSET, animationClip, animationTime, "neck_mid", customRotations);
        BoneFrame neckTipFrame = this.createAnimatedChild(neckMidFrame, NECK_MID_TO_NECK_TIP_OFFSET, animationClip, animationTime, "neck_tip", customRotations);
        BoneFrame headFrame = this.createAnimatedChild(neckTipFrame, NECK_TIP_TO_HEAD_OFFSET, animationClip, animationTime, "head", customRotations);
        BoneFrame jawFrame = this.createAnimatedChild(headFrame, HEAD_TO_JAW_OFFSET, animationClip, animationTime, "jaw", customRotations);
        BoneFrame tailOneFrame = this.createAnimatedChild(bodyFrame, BODY_TO_TAIL_ONE_OFFSET, animationClip, animationTime, "tail_1", customRotations);
        BoneFrame tailTwoFrame = this.createAnimatedChild(tailOneFrame, TAIL_ONE_TO_TAIL_TWO_OFFSET, animationClip, animationTime, "tail_2", customRotations);
        BoneFrame tailThreeFrame = this.createAnimatedChild(tailTwoFrame, TAIL_TWO_TO_TAIL_THREE_OFFSET, animationClip, animationTime, "tail_3", customRotations);
        BoneFrame tailFourFrame = this.createAnimatedChild(tailThreeFrame, TAIL_THREE_TO_TAIL_FOUR_OFFSET, animationClip, animationTime, "tail_4", customRotations);
        BoneFrame tailFiveFrame = this.createAnimatedChild(tailFourFrame, TAIL_FOUR_TO_TAIL_FIVE_OFFSET, animationClip, animationTime, "tail_5", customRotations);
        BoneFrame tailSixFrame = this.createAnimatedChild(tailFiveFrame, TAIL_FIVE_TO_TAIL_SIX_OFFSET, animationClip, animationTime, "tail_6", customRotations);
        BoneFrame tailSevenFrame = this.createAnimatedChild(tailSixFrame, TAIL_SIX_TO_TAIL_SEVEN_OFFSET, animationClip, animationTime, "tail_7", customRotations);
        BoneFrame leftWingBaseFrame = this.createAnimatedChild(bodyFrame, BODY_TO_LEFT_WING_BASE_OFFSET, animationClip, animationTime, "wing_left_base", customRotations);
        BoneFrame leftWingMidFrame = this.createAnimatedChild(leftWingBaseFrame, LEFT_WING_BASE_TO_MID_OFFSET, animationClip, animationTime, "wing_left_mid", customRotations);
        this.createAnimatedChild(leftWingMidFrame, LEFT_WING_MID_TO_TIP_OFFSET, animationClip, animationTime, "wing_left_tip", customRotations);
        BoneFrame rightWingBaseFrame = this.createAnimatedChild(bodyFrame, BODY_TO_RIGHT_WING_BASE_OFFSET, animationClip, animationTime, "wing_right_base", customRotations);
        BoneFrame rightWingMidFrame = this.createAnimatedChild(rightWingBaseFrame, RIGHT_WING_BASE_TO_MID_OFFSET, animationClip, animationTime, "wing_right_mid", customRotations);
        this.createAnimatedChild(rightWingMidFrame, RIGHT_WING_MID_TO_TIP_OFFSET, animationClip, animationTime, "wing_right_tip", customRotations);

        // Hitbox centres sit part-way between bone origins; 0.55 shifts the neck box slightly
        // toward the tip.
        Vec3 bodyCenter = bodyFrame.origin.lerp(torsoFrame.origin, 0.5);
        Vec3 neckCenter = neckBaseFrame.origin.lerp(neckTipFrame.origin, 0.55);
        Vec3 headCenter = headFrame.toWorld(HEAD_HITBOX_CENTER_OFFSET);
        Vec3 jawOrigin = jawFrame.origin;
        // Uses the head's axes rather than the jaw's, so opening the jaw moves the mouth only
        // through the jaw origin, not through the jaw's own rotation.
        Vec3 mouthOrigin = jawFrame.origin
            .add(headFrame.right.scale(JAW_TO_MOUTH_OFFSET.x))
            .add(headFrame.up.scale(JAW_TO_MOUTH_OFFSET.y))
            .add(headFrame.forward.scale(JAW_TO_MOUTH_OFFSET.z));
        Vec3 tailBaseCenter = tailOneFrame.origin.lerp(tailThreeFrame.origin, 0.45);
        Vec3 tailTipCenter = tailFourFrame.origin.lerp(tailSevenFrame.origin, 0.5);
        Vec3 leftWingCenter = leftWingBaseFrame.origin.lerp(leftWingMidFrame.origin, 0.58);
        Vec3 rightWingCenter = rightWingBaseFrame.origin.lerp(rightWingMidFrame.origin, 0.58);

        return new DragonRigPose(
            bodyCenter,
            neckCenter,
            headCenter,
            jawOrigin,
            mouthOrigin,
            tailBaseCenter,
            tailTipCenter,
            leftWingCenter,
            rightWingCenter,
            headFrame.forward
        );
    }

    private BoneFrame createAnimatedChild(BoneFrame parent, Vec3 baseOffset, AnimationClip animationClip, float animationTime,
        String boneName, Map<String, Vec3> customRotations) {
        // Sampled position is added to the rest offset, and the rotation sums clip, static rest
        // and procedural parts.
        BoneTransform sampledTransform = animationClip.sample(boneName, animationTime);
        Vec3 rotation = sampledTransform.rotation
            .add(this.getStaticBoneRotation(boneName))
            .add(customRotations.getOrDefault(boneName, Vec3.ZERO));
        return parent.child(baseOffset.add(sampledTransform.position), (float)rotation.x, (float)rotation.y, (float)rotation.z);
    }

    private Vec3 getStaticBoneRotation(String boneName) {
        if ("head".equals(boneName)) {
            return toGeckoRotationDegrees(HEAD_BONE_BASE_ROTATION);
        }

        if ("jaw".equals(boneName)) {
            return toGeckoRotationDegrees(JAW_BONE_BASE_ROTATION);
        }

        return Vec3.ZERO;
    }

    private AnimationClip getCurrentRigAnimationClip() {
        // Names with no loaded clip fall back to AnimationClip.EMPTY.
        return DRAGON_ANIMATION_CLIPS.getOrDefault(this.getCurrentRigAnimationName(), AnimationClip.EMPTY);
    }

    private String getCurrentRigAnimationName() {
        return switch (this.getFlightPhase()) {
            case GROUNDED -> "idle";
            case TAKEOFF -> "takeoff";
            case FLYING, LANDING_APPROACH -> "fly";
            case LANDING -> "landing";
            case BREATH_ATTACK -> "attack";
            case BREATH_RECOVER -> "attack_recover";
        };
    }

    private float getCurrentRigAnimationTime(AnimationClip animationClip) {
        float rawTime = switch (this.getFlightPhase()) {
            case GROUNDED, FLYING, LANDING_APPROACH -> this.tickCount / 20.0f;
            // Elapsed time is 48 minus the remaining counter: 48 maps to 0 s and 0 maps to 2.4 s.
            case TAKEOFF -> (48 - this.takeoffTicks) / 20.0f;
            case LANDING -> (48 - this.landingTicks) / 20.0f;
            // Plays at 1.3x speed and holds on the last frame; 20 ticks gives 1.3 s.
            case BREATH_ATTACK -> Math.min((this.breathAttackTicks / 20.0f) * 1.3f, animationClip.length);
            case BREATH_RECOVER -> Math.min(((19 - this.breathAttackRecoverTicks) / 20.0f) * 1.3f, animationClip.length);
        };

        // Looping clips wrap, zero-length clips only floor at 0, and other clips are clamped to
        // their length.
        if (animationClip.loop && animationClip.length > 0.0f) {
            return Mth.positiveModulo(rawTime, animationClip.length);
        }

        if (animationClip.length <= 0.0f) {
            return Math.max(0.0f, rawTime);
        }

        return Mth.clamp(rawTime, 0.0f, animationClip.length);
    }

    private Map<String, Vec3> getRigCustomRotations() {
        Map<String, Vec3> customRotations = new HashMap<>();
        boolean breath = this.isBreathAttacking();
        boolean aerial = this.isAerialPhase();
        // Look limits widen during breath (±34 yaw) and flight (±36) from ±24 on the ground; pitch
        // limits follow the same pattern.
        float headYaw = Mth.clamp(this.getHeadLookYawVisual(), breath ? -34.0f : (aerial ? -36.0f : -24.0f), breath ? 34.0f : (aerial ? 36.0f : 24.0f));
        float headPitch = Mth.clamp(this.getHeadLookPitchVisual(), breath ? -18.0f : (aerial ? -18.0f : -10.0f), breath ? 20.0f : (aerial ? 18.0f : 10.0f));
        // Turn is negated, and capped at ±20 in the air and ±8 on the ground.
        float turnYaw = -Mth.clamp(this.getFlightTurnVisual(), aerial ? -20.0f : -8.0f, aerial ? 20.0f : 8.0f);
        float pitchTilt = aerial ? Mth.clamp(this.getFlightPitchVisual(), -20.0f, 24.0f) : 0.0f;
        // Banking follows the turn; a turn of -20 gives a bank of -15.6 and a head counter-roll of
        // -4.056.
        float bank = aerial ? turnYaw * 0.78f : 0.0f;
        float headCounterRoll = bank * 0.26f;

        // Look rotation is spread down the neck with shrinking weights; on the ground a yaw of 24
        // gives head 13.2, neck_tip 6, neck_mid 2.88 and neck_base 1.44.
        if (breath) {
            addBoneRotation(customRotations, "head", headPitch * 0.66f, headYaw * 0.96f + turnYaw * 0.12f, headCounterRoll * 0.18f);
            addBoneRotation(customRotations, "neck_tip", headPitch * 0.30f, headYaw * 0.46f + turnYaw * 0.12f, 0.0);
            addBoneRotation(customRotations, "neck_mid", headPitch * 0.16f, headYaw * 0.26f + turnYaw * 0.08f, 0.0);
            addBoneRotation(customRotations, "neck_base", headPitch * 0.08f, headYaw * 0.14f + turnYaw * 0.05f, 0.0);
            addBoneRotation(customRotations, "chest", headPitch * 0.14f, turnYaw * 0.24f + headYaw * 0.07f, -bank * 0.08f);
            addBoneRotation(customRotations, "body", headPitch * 0.07f, turnYaw * 0.12f, -bank * 0.12f);
            addBoneRotation(customRotations, "torso", headPitch * 0.03f, turnYaw * 0.06f, -bank * 0.08f);
        } else if (aerial) {
            addBoneRotation(customRotations, "head", headPitch * 0.44f - pitchTilt * 0.06f, headYaw * 0.88f + turnYaw * 0.20f, headCounterRoll);
            addBoneRotation(customRotations, "neck_tip", headPitch * 0.22f, headYaw * 0.42f + turnYaw * 0.12f, -bank * 0.03f);
            addBoneRotation(customRotations, "neck_mid", headPitch * 0.11f, headYaw * 0.22f + turnYaw * 0.08f, -bank * 0.04f);
            addBoneRotation(customRotations, "neck_base", headPitch * 0.05f, headYaw * 0.10f + turnYaw * 0.05f, -bank * 0.05f);
            addBoneRotation(customRotations, "chest", pitchTilt * 0.16f + headPitch * 0.05f, turnYaw * 0.28f + headYaw * 0.06f, -bank * 0.18f);
            addBoneRotation(customRotations, "body", pitchTilt * 0.22f, turnYaw * 0.18f, -bank * 0.24f);
            addBoneRotation(customRotations, "torso", pitchTilt * 0.16f, turnYaw * 0.10f, -bank * 0.18f);
        } else {
            addBoneRotation(customRotations, "head", headPitch * 0.55f, headYaw * 0.55f, 0.0);
            addBoneRotation(customRotations, "neck_tip", headPitch * 0.18f, headYaw * 0.25f, 0.0);
            addBoneRotation(customRotations, "neck_mid", headPitch * 0.08f, headYaw * 0.12f, 0.0);
            addBoneRotation(customRotations, "neck_base", headPitch * 0.04f, headYaw * 0.06f, 0.0);
            addBoneRotation(customRotations, "chest", headPitch * 0.03f, turnYaw * 0.12f + headYaw * 0.03f, 0.0);
            addBoneRotation(customRotations, "body", 0.0, turnYaw * 0.06f, 0.0);
            addBoneRotation(customRotations, "torso", 0.0, turnYaw * 0.03f, 0.0);
        }

        // Segments further down the tail follow the body's motion more strongly
        String[] tailBones = {"tail_1", "tail_2", "tail_3", "tail_4", "tail_5", "tail_6", "tail_7"};
        for (int i = 0; i < tailBones.length; i++) {
            // The weight runs from 1/7 for tail_1 to 1.0 for tail_7; in flight tail_7 yaws by 0.36
            // of the turn.
            float segmentWeight = (float)(i + 1) / tailBones.length;
            float pitchFollow = aerial ? pitchTilt * (0.02f + segmentWeight * 0.06f) : headPitch * (0.004f + segmentWeight * 0.01f);
            float yawFollow = aerial ? turnYaw * (0.14f + segmentWeight * 0.22f) : turnYaw * (0.08f + segmentWeight * 0.10f);
            float rollFollow = aerial ? -bank * (0.06f + segmentWeight * 0.10f) : 0.0f;
            addBoneRotation(customRotations, tailBones[i], pitchFollow, yawFollow, rollFollow);
        }

        return customRotations;
    }

    private static void addBoneRotation(Map<String, Vec3> rotations, String boneName, double pitch, double yaw, double roll) {
        // Rotations accumulate, so repeated calls for the same bone add up instead of replacing.
        Vec3 existingRotation = rotations.getOrDefault(boneName, Vec3.ZERO);
        rotations.put(boneName, existingRotation.add(pitch, yaw, roll));
    }

    /**
     * Clips with the same name in a later file overwrite earlier ones, so the load order decides
     * duplicates.
     */
    private static Map<String, AnimationClip> loadAnimationClips() {
        Map<String, AnimationClip> clips = new HashMap<>();
        loadAnimationClipsFromResource("assets/yetrealm/animations/takeoff.json", clips);
        loadAnimationClipsFromResource("assets/yetrealm/animations/attack.json", clips);
        loadAnimationClipsFromResource("assets/yetrealm/animations/idle.json", clips);
        return clips;
    }

    private static void loadAnimationClipsFromResource(String resourcePath, Map<String, AnimationClip> clips) {
        // A missing file is skipped; any parse or format error is swallowed, keeping the clips
        // already added from that file.
        try (InputStream stream = AncientDragon.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                return;
            }

            // A root that is not a JSON object throws and is swallowed by the catch below.
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject animationsObject = root.getAsJsonObject("animations");
            if (animationsObject == null) {
                return;
            }

            for (Map.Entry<String, JsonElement> entry : animationsObject.entrySet()) {
                clips.put(entry.getKey(), AnimationClip.fromJson(entry.getValue().getAsJsonObject()));
            }
        } catch (Exception ignored) {
        }
    }

    // Converts model pixel units (1/16 of a block) to block units
    private static Vec3 localOffset(double right, double up, double forward) {
        return new Vec3(right * 0.0625, up * 0.0625, forward * 0.0625);
    }

    // Bedrock model rotations have X and Y mirrored relative to GeckoLib
    private static Vec3 toGeckoRotationDegrees(Vec3 bedrockRotationDegrees) {
        return new Vec3(-bedrockRotationDegrees.x, -bedrockRotationDegrees.y, bedrockRotationDegrees.z);
    }

    private static final class BoneTransform {
        /**
         * Identity transform with no offset and no rotation.
         */
        private static final BoneTransform ZERO = new BoneTransform(Vec3.ZERO, Vec3.ZERO);

        private final Vec3 position;
        private final Vec3 rotation;

        private BoneTransform(Vec3 position, Vec3 rotation) {
            this.position = position;
            this.rotation = rotation;
        }
    }
}
