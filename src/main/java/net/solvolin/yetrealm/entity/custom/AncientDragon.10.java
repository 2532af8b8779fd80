package net.solvolin.yetrealm.entity.custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AncientDragon extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Rodrigues' rotation formula about the normalized axis. Angles of 1e-4 radians or less return
     * the input unchanged.
     */
    private static Vec3 rotateAroundAxis(Vec3 vector, Vec3 axis, double radians) {
        if (Math.abs(radians) <= 1.0E-4) {
            return vector;
        }

        Vec3 normalizedAxis = axis.normalize();
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        return vector.scale(cosine)
                .add(normalizedAxis.cross(vector).scale(sine))
                .add(normalizedAxis.scale(normalizedAxis.dot(vector) * (1.0 - cosine)));
    }

    private static final class BoneFrame {
        private final Vec3 origin;
        private final Vec3 right;
        private final Vec3 up;
        private final Vec3 forward;

        /**
         * Axes are normalized but not re-orthogonalized.
         */
        private BoneFrame(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward) {
            this.origin = origin;
            this.right = right.normalize();
            this.up = up.normalize();
            this.forward = forward.normalize();
        }

        /**
         * Rotations are applied x, then y, then z, each about the frame's current axes, so y turns
         * around the up axis already tilted by x. Swapping the order gives a different pose for
         * the same angles.
         */
        private BoneFrame rotate(float xRotDegrees, float yRotDegrees, float zRotDegrees) {
            Vec3 newRight = this.right;
            Vec3 newUp = this.up;
            Vec3 newForward = this.forward;

            if (Math.abs(xRotDegrees) > 1.0E-4F) {
                double radians = xRotDegrees * Mth.DEG_TO_RAD;
                newUp = rotateAroundAxis(newUp, newRight, radians);
                newForward = rotateAroundAxis(newForward, newRight, radians);
            }

            if (Math.abs(yRotDegrees) > 1.0E-4F) {
                double radians = yRotDegrees * Mth.DEG_TO_RAD;
                newRight = rotateAroundAxis(newRight, newUp, radians);
                newForward = rotateAroundAxis(newForward, newUp, radians);
            }

            if (Math.abs(zRotDegrees) > 1.0E-4F) {
                double radians = zRotDegrees * Mth.DEG_TO_RAD;
                newRight = rotateAroundAxis(newRight, newForward, radians);
                newUp = rotateAroundAxis(newUp, newForward, radians);
            }

            return new BoneFrame(this.origin, newRight, newUp, newForward);
        }

        /**
         * The child's origin is placed with the parent's axes before the child's own rotation.
         * localOffset is therefore in parent space, and the rotation only turns the child's axes.
         */
        private BoneFrame child(Vec3 localOffset, float xRotDegrees, float yRotDegrees, float zRotDegrees) {
            return new BoneFrame(this.toWorld(localOffset), this.right, this.up, this.forward)
                    .rotate(xRotDegrees, yRotDegrees, zRotDegrees);
        }

        private Vec3 toWorld(Vec3 localOffset) {
            // Offsets are measured along right, up and forward. Example: origin (0,0,0), right
            // (0,0,-1), up (0,1,0), forward (1,0,0) and offset (1,0,2) give (2,0,-1).
            return this.origin.add(this.right.scale(localOffset.x))
                    .add(this.up.scale(localOffset.y))
                    .add(this.forward.scale(localOffset.z));
        }
    }

    private static final class AnimationClip {
        private static final AnimationClip EMPTY = new AnimationClip(0.0F, false, new HashMap<>());

        private final float length;
        private final boolean loop;
        private final Map<String, BoneTrack> boneTracks;

        private AnimationClip(float length, boolean loop, Map<String, BoneTrack> boneTracks) {
            this.length = length;
            this.loop = loop;
            this.boneTracks = boneTracks;
        }

        /**
         * A missing animation_length gives 0 and a missing loop gives false. Without bones, every
         * bone samples ZERO.
         */
        private static AnimationClip fromJson(JsonObject animationObject) {
            float length = animationObject.has("animation_length")
                    ? animationObject.get("animation_length").getAsFloat()
                    : 0.0F;
            boolean loop = animationObject.has("loop") && animationObject.get("loop").getAsBoolean();

            Map<String, BoneTrack> boneTracks = new HashMap<>();
            JsonObject bonesObject = animationObject.getAsJsonObject("bones");
            if (bonesObject != null) {
                for (Map.Entry<String, JsonElement> entry : bonesObject.entrySet()) {
                    boneTracks.put(entry.getKey(), BoneTrack.fromJson(entry.getValue().getAsJsonObject()));
                }
            }

            return new AnimationClip(length, loop, boneTracks);
        }

        private BoneTransform sample(String boneName, float timeSeconds) {
            BoneTrack boneTrack = this.boneTracks.get(boneName);
            // Bones with no track in this clip get ZERO.
            return boneTrack == null ? BoneTransform.ZERO : boneTrack.sample(timeSeconds, this.length, this.loop);
        }
    }

    private static final class BoneTrack {
        private final KeyframeTrack rotationTrack;
        private final KeyframeTrack positionTrack;

        private BoneTrack(KeyframeTrack rotationTrack, KeyframeTrack positionTrack) {
            this.rotationTrack = rotationTrack;
            this.positionTrack = positionTrack;
        }

        /**
         * A missing rotation or position member gives EMPTY, which samples as Vec3.ZERO.
         */
        private static BoneTrack fromJson(JsonObject boneObject) {
            return new BoneTrack(
                    KeyframeTrack.fromJson(boneObject.get("rotation"), false),
                    KeyframeTrack.fromJson(boneObject.get("position"), true)
            );
        }

        /**
         * BoneTransform takes position first, then rotation, the reverse of this class's field
         * order.
         */
        private BoneTransform sample(float timeSeconds, float clipLength, boolean loop) {
            return new BoneTransform(
                    this.positionTrack.sample(timeSeconds, clipLength, loop),
                    this.rotationTrack.sample(timeSeconds, clipLength, loop)
            );
        }
    }

    private static final class KeyframeTrack {
        private static final KeyframeTrack EMPTY = new KeyframeTrack(new float[0], new Vec3[0]);

        private final float[] times;
        private final Vec3[] values;

        private KeyframeTrack(float[] times, Vec3[] values) {
            this.times = times;
            this.values = values;
        }

        private static KeyframeTrack fromJson(@Nullable JsonElement trackElement, boolean position) {
            if (trackElement == null || trackElement.isJsonNull()) {
                return EMPTY;
            }

            JsonObject trackObject = trackElement.getAsJsonObject();
            // A "vector" member marks a static track and becomes one key at time 0. Any other
            // members are then ignored.
            if (trackObject.has("vector")) {
                return constant(parseTrackVector(trackObject.get("vector"), position));
            }

            List<TrackKeyframe> keyframes = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : trackObject.entrySet()) {
                // Keys that are not numbers are skipped. Only the key is guarded: a value that is
                // not a three-element vector throws out of fromJson.
                try {
                    float time = Float.parseFloat(entry.getKey());
                    keyframes.add(new TrackKeyframe(time, parseTrackVector(entry.getValue(), position)));
                } catch (NumberFormatException ignored) {
                    // 动画文件中混有非关键帧字段时忽略即可，避免因为个别扩展字段导致解析失败。
                }
            }

            if (keyframes.isEmpty()) {
                return EMPTY;
            }

            // JSON member order is not time order, so keys are sorted here because sample relies
            // on ascending times. List.sort is stable, so equal times keep file order.
            keyframes.sort((left, right) -> Float.compare(left.time, right.time));

            float[] times = new float[keyframes.size()];
            Vec3[] values = new Vec3[keyframes.size()];
            for (int i = 0; i < keyframes.size(); i++) {
                TrackKeyframe keyframe = keyframes.get(i);
                times[i] = keyframe.time;
                values[i] = keyframe.value;
            }

            return new KeyframeTrack(times, values);
        }

        private static KeyframeTrack constant(Vec3 value) {
            return new KeyframeTrack(new float[]{0.0F}, new Vec3[]{value});
        }

        private Vec3 sample(float timeSeconds, float clipLength, boolean loop) {
            if (this.times.length == 0) {
                return Vec3.ZERO;
            }

            float sampleTime = timeSeconds;
            // Looping clips wrap time into [0, length): with length 2.0, both 5.5 and -0.5 become
            // 1.5. Non-looping clips clamp instead. A length of zero or less, which a missing
            // animation_length gives, leaves time unchanged.
            if (loop && clipLength > 0.0F) {
                sampleTime = Mth.positiveModulo(sampleTime, clipLength);
            } else if (clipLength > 0.0F) {
                sampleTime = Mth.clamp(sampleTime, 0.0F, clipLength);
            }

            // Before the first key the first value holds. A single-key track, such as one from
            // constant, gives the same value at every time.
            if (this.times.length == 1 || sampleTime <= this.times[0]) {
                return this.values[0];
            }

            int lastIndex = this.times.length - 1;
            if (sampleTime >= this.times[lastIndex]) {
                return this.values[lastIndex];
            }

            // Times are sorted ascending, so the first key at or after sampleTime closes the
            // segment. Example: keys 0.0 -> (0,0,0) and 1.0 -> (10,0,0) sampled at 0.25 give
            // (2.5,0,0).
            for (int i = 1; i < this.times.length; i++) {
                if (sampleTime <= this.times[i]) {
                    float previousTime = this.times[i - 1];
                    float nextTime = this.times[i];
                    // Two keys can share a time when keys like "0.5" and "0.50" both parse to 0.5.
                    // The zero-width segment then yields the earlier value instead of dividing by
                    // zero.
                    double progress = nextTime <= previousTime ? 0.0D : (sampleTime - previousTime) / (nextTime - previousTime);
                    return this.values[i - 1].lerp(this.values[i], progress);
                }
            }

            return this.values[lastIndex];
        }

        private static Vec3 parseTrackVector(JsonElement vectorElement, boolean position) {
            JsonElement resolvedElement = vectorElement;
            // A keyframe value may be a bare array or an object holding it under "vector".
            if (resolvedElement.isJsonObject()) {
                JsonObject vectorObject = resolvedElement.getAsJsonObject();
                if (vectorObject.has("vector")) {
                    resolvedElement = vectorObject.get("vector");
                }
            }

            JsonArray vector = resolvedElement.getAsJsonArray();
            double x = vector.get(0).getAsDouble();
            double y = vector.get(1).getAsDouble();
            double z = vector.get(2).getAsDouble();
            // Position z is negated before localOffset. Rotations are passed to
            // toGeckoRotationDegrees with their signs as read.
            return position ? localOffset(x, y, -z) : toGeckoRotationDegrees(new Vec3(x, y, z));
        }
    }

    private static final class TrackKeyframe {
        private final float time;
        private final Vec3 value;

        private TrackKeyframe(float time, Vec3 value) {
            this.time = time;
            this.value = value;
        }
    }

    private static final class BoneTransform {
        private static final BoneTransform ZERO = new BoneTransform(Vec3.ZERO, Vec3.ZERO);

        private final Vec3 position;
        private final Vec3 rotation;

        private BoneTransform(Vec3 position, Vec3 rotation) {
            this.position = position;
            this.rotation = rotation;
        }
    }

    private static final class DragonRigPose {
        private final Vec3 bodyCenter;
        private final Vec3 neckCenter;
        private final Vec3 headCenter;
        private final Vec3 jawOrigin;
        private final Vec3 mouthOrigin;
        private final Vec3 tailBaseCenter;
        private final Vec3 tailTipCenter;
        private final Vec3 leftWingCenter;
        private final Vec3 rightWingCenter;
        private final Vec3 headForward;

        private DragonRigPose(
                Vec3 bodyCenter,
                Vec3 neckCenter,
                Vec3 headCenter,
                Vec3 jawOrigin,
                Vec3 mouthOrigin,
                Vec3 tailBaseCenter,
                Vec3 tailTipCenter,
                Vec3 leftWingCenter,
                Vec3 rightWingCenter,
                Vec3 headForward
        ) {
            this.bodyCenter = bodyCenter;
            this.neckCenter = neckCenter;
            this.headCenter = headCenter;
            this.jawOrigin = jawOrigin;
            this.mouthOrigin = mouthOrigin;
            this.tailBaseCenter = tailBaseCenter;
            this.tailTipCenter = tailTipCenter;
            this.leftWingCenter = leftWingCenter;
            this.rightWingCenter = rightWingCenter;
            this.headForward = headForward;
        }
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private enum FlightPhase {
        GROUNDED(0),
        TAKEOFF(1),
        FLYING(2),
        LANDING(3),
        LANDING_APPROACH(4),
        BREATH_ATTACK(5),
        BREATH_RECOVER(6);

        private final int id;

        FlightPhase(int id) {
            this.id = id;
        }

        /**
         * Lookup matches the id, not the ordinal. An unknown id falls back to GROUNDED.
         */
        private static FlightPhase byId(int id) {
            for (FlightPhase phase : values()) {
                if (phase.id == id) {
                    return phase;
                }
            }
            return GROUNDED;
        }
    }

    private enum SwoopPhase {
        NONE(0),
        CIRCLING(1),
        CHARGING(2),
        RECOVERING(3);

        private final int id;

        SwoopPhase(int id) {
            this.id = id;
        }
        //根据id获得SwoopPhase
        private static SwoopPhase byId(int id) {
            for (SwoopPhase phase : values()) {
                if (phase.id == id) {
                    return phase;
                }
            }
            return NONE;
        }
    }

    private record LandingSite(Vec3 target, double score) {
    }

    private static class AncientDragonMoveControl extends MoveControl {
        private final AncientDragon dragon;

        private AncientDragonMoveControl(AncientDragon dragon) {
            super(dragon);
            this.dragon = dragon;
        }

        @Override
        public void tick() {
            // Only MOVE_TO requests during an aerial phase are handled. Otherwise this returns
            // before any movement, and the base class tick is never run.
            if (this.operation != MoveControl.Operation.MOVE_TO || !dragon.isAerialPhase()) {
                return;
            }

            Vec3 delta = new Vec3(this.wantedX - this.dragon.getX(), this.wantedY - this.dragon.getY(), this.wantedZ - this.dragon.getZ());
            double distance = delta.length();
            // Within 1.2 blocks the target counts as reached. The request switches to WAIT, so
            // velocity is cut to 80% once; the next tick returns at the check above.
            if (distance < 1.2D) {
                this.operation = MoveControl.Operation.WAIT;
                this.dragon.setDeltaMovement(this.dragon.getDeltaMovement().scale( 0.8D));
                return;
            }

            double acceleration = switch (this.dragon.getFlightPhase()) {
                case GROUNDED -> 0.0D;
                case TAKEOFF -> boostedFlightValue(0.034D);
                case FLYING -> boostedFlightValue(0.030D);
                case LANDING -> boostedFlightValue(0.020D);
                case LANDING_APPROACH -> boostedFlightValue(0.024D);
                case BREATH_ATTACK -> boostedFlightValue(0.028D);
                case BREATH_RECOVER -> boostedFlightValue(0.024D);
            };

            // delta / distance is the unit direction, so each tick's push has magnitude
            // speedModifier * acceleration whatever the distance. GROUNDED adds nothing.
            this.dragon.setDeltaMovement(this.dragon.getDeltaMovement().add(delta.scale((this.speedModifier * acceleration) / distance)));

            // During breath phases the dragon still accelerates, but yaw and pitch are not turned
            // toward velocity here.
            if (this.dragon.getFlightPhase() == FlightPhase.BREATH_ATTACK || this.dragon.getFlightPhase() == FlightPhase.BREATH_RECOVER) {
                return;
            }

            Vec3 velocity = this.dragon.getDeltaMovement();
            // Below a horizontal speed of 0.01 the heading update is skipped, since atan2 of
            // near-zero components would swing yaw erratically.
            if (velocity.horizontalDistanceSqr() > 1.0E-4D) {
                // Minecraft yaw is 0 facing +Z and grows clockwise seen from above, hence
                // -atan2(x, z).
                float targetYaw = -(float) Math.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG;
                // wrapDegrees takes the short way round: target 170 from -170 gives -20, not 340.
                // Each tick closes only the yawSmoothing fraction of the gap.
                float deltaYaw = Mth.wrapDegrees(targetYaw - this.dragon.getYRot());
                float yawSmoothing = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> 0.14F;
                    case TAKEOFF -> 0.22F;
                    case FLYING -> 0.16F;
                    case LANDING -> 0.16F;
                    case LANDING_APPROACH -> 0.14F;
                    case BREATH_ATTACK -> 0.12F;
                    case BREATH_RECOVER -> 0.11F;
                };
                this.dragon.setYRot(this.dragon.getYRot() + deltaYaw * yawSmoothing);
                // Body and head yaw are snapped to the new yaw rather than smoothed separately.
                this.dragon.yBodyRot = this.dragon.getYRot();
                this.dragon.yHeadRot = this.dragon.getYRot();

                double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
                // Negative pitch is nose up in Minecraft, so climbing with positive y velocity
                // gives a negative target.
                float targetPitch = (float) (-Math.atan2(velocity.y, horizontalSpeed) * (180.0D / Math.PI));
                float pitchSmoothing = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> 0.12F;
                    case TAKEOFF -> 0.24F;
                    case FLYING -> 0.14F;
                    case LANDING -> 0.16F;
                    case LANDING_APPROACH -> 0.13F;
                    case BREATH_ATTACK -> 0.10F;
                    case BREATH_RECOVER -> 0.10F;
                };
                // The gap is capped at 4 degrees before smoothing, so pitch moves at most 4 *
                // pitchSmoothing per tick, e.g. 0.96 degrees in TAKEOFF. The result is then held
                // in the phase's range.
                float deltaPitch = Mth.clamp(targetPitch - this.dragon.getXRot(), -4.0F, 4.0F);
                float minPitch = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> -10.0F;
                    case TAKEOFF -> -22.0F;
                    case FLYING -> -15.0F;
                    case LANDING -> -12.0F;
                    case LANDING_APPROACH -> -15.0F;
                    case BREATH_ATTACK -> -18.0F;
                    case BREATH_RECOVER -> -16.0F;
                };
                float maxPitch = switch (this.dragon.getFlightPhase()) {
                    case GROUNDED -> 10.0F;
                    case TAKEOFF -> 12.0F;
                    case FLYING -> 15.0F;
                    case LANDING -> 18.0F;
                    case LANDING_APPROACH -> 15.0F;
                    case BREATH_ATTACK -> 16.0F;
                    case BREATH_RECOVER -> 16.0F;
                };
                this.dragon.setXRot(Mth.clamp(this.dragon.getXRot() + deltaPitch * pitchSmoothing, minPitch, maxPitch));
            }
        }
    }
}
