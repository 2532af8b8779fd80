/*
 * Base class for hostile water monsters that swim in water by steering their velocity directly,
 * and walk or path-find normally on land. Goals set a wanted position on the custom move control.
 * Its tick adds thrust toward that point, and travel then moves the mob and damps its velocity.
 * Air handling is replaced so that being out of water, not being underwater, costs air. Subclasses
 * may add a multipart body from specs; the parts are re-placed along the body's facing every
 * aiStep, take the entity ids right after the owner's, and widen both the culling box and the
 * attack reach.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class AncientMarineMonster extends Monster {
    /**
     * Shared empty result for getParts when no body parts are configured, so callers never receive
     * null.
     */
    private static final PartEntity<?>[] NO_BODY_PARTS = new PartEntity[0];

    /**
     * Parallel to bodyPartSpecs: the part at index i is sized and placed by the spec at index i.
     * Both stay null until configureBodyParts runs.
     */
    @Nullable
    private MarineBodyPart[] bodyParts;
    @Nullable
    private MarinePartSpec[] bodyPartSpecs;

    protected AncientMarineMonster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Zero malus makes water and its borders ordinary ground for the pathfinder, and -1 marks
        // lava as impassable.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        this.setPathfindingMalus(PathType.LAVA, -1.0F);
        // In water, motion comes from velocity nudges in this control instead of vanilla walking.
        this.moveControl = new MarineMoveControl(this);
    }

    /**
     * Builds one part per spec at the spec's size, then places them at once so they are not left
     * at the origin until the next aiStep. A second call replaces both arrays.
     */
    protected final void configureBodyParts(MarinePartSpec... bodyPartSpecs) {
        this.bodyPartSpecs = bodyPartSpecs;
        this.bodyParts = new MarineBodyPart[bodyPartSpecs.length];

        for (int i = 0; i < bodyPartSpecs.length; i++) {
            MarinePartSpec spec = bodyPartSpecs[i];
            this.bodyParts[i] = new MarineBodyPart(this, spec.width, spec.height);
        }

        this.updateBodyParts();
    }

    /**
     * The forward offset is measured in blocks along the body's facing, with negative values
     * behind the owner. A zero vertical offset centres the part at the owner's mid-height.
     */
    protected static MarinePartSpec bodyPart(float width, float height, double forwardOffset) {
        return bodyPart(width, height, forwardOffset, 0.0D);
    }

    protected static MarinePartSpec bodyPart(float width, float height, double forwardOffset, double verticalOffset) {
        return new MarinePartSpec(width, height, forwardOffset, verticalOffset);
    }

    // Air is managed by handleMarineAirSupply instead.
    protected int increaseAirSupply(int currentAir) {
        return currentAir;
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        // Water itself never drowns it; every other fluid falls back to that fluid's own drowning
        // rule.
        return type != NeoForgeMod.WATER_TYPE.value() && type.canDrownIn(this);
    }

    @Override
    public boolean isPushedByFluid() {
        // Currents are ignored, so in water only this class's own movement code changes velocity.
        return false;
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // Water blocks score 12, so position pickers that rank by this value prefer water;
        // elsewhere the default scoring applies.
        return level.getFluidState(pos).is(FluidTags.WATER) ? 12.0F : super.getWalkTargetValue(pos, level);
    }

    /**
     * Per-tick velocity multiplier in water. At 0.90, a velocity left without thrust falls to
     * about 35% after 10 ticks (0.9^10 ≈ 0.35).
     */
    protected double waterSlowdown() {
        return 0.90D;
    }

    /**
     * Added to vertical velocity on idle ticks. With 0.90 damping, sinking settles where v = 0.9v
     * - 0.0035, which gives v = -0.035 blocks per tick.
     */
    protected double idleSinkSpeed() {
        return -0.0035D;
    }

    /**
     * Thrust per tick toward the wanted point, scaled by the speed modifier. The control tick adds
     * it before travel damps by 0.90, so the stored speed tends to 9 × 0.03 = 0.27 blocks per tick
     * at modifier 1.
     */
    protected float waterAcceleration() {
        return 0.03F;
    }

    /**
     * Multiplies the attack goal's speed only for underwater pursuit; on land the goal speed is
     * used as is.
     */
    protected double pursueSpeed() {
        return 1.0D;
    }

    /**
     * The wander goal starts only when a random roll in [0, value) is zero, so with 32 it passes
     * about once every 32 checks.
     */
    protected int wanderInterval() {
        return 32;
    }

    /**
     * Half-width of the random search box: 12 gives x and z offsets from -12 to 12.
     */
    protected int wanderHorizontalRange() {
        return 12;
    }

    protected int wanderVerticalRange() {
        return 5;
    }

    protected double wanderSpeed() {
        return 0.7D;
    }

    protected boolean requiresWanderDestinationFloor() {
        return true;
    }

    protected Goal createMarineAttackGoal(double speed) {
        return new MarineAttackGoal(speed);
    }

    protected Goal createMarineWanderGoal(double speed) {
        return new MarineWanderGoal(speed);
    }

    protected Goal createReturnToWaterGoal(double speed) {
        return new ReturnToWaterGoal(speed);
    }

    @Override
    public void aiStep() {
        // Gravity is off in water, so vertical motion there comes only from thrust, idle sinking
        // and the collision push. On land it falls normally.
        this.setNoGravity(this.isInWater());
        super.aiStep();
        // Touching a floor or ceiling with no target gives a small push away from the block so it
        // does not stay pressed against it.
        if (this.isInWater() && this.verticalCollision && this.getTarget() == null) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, this.verticalCollisionBelow ? 0.02D : -0.02D, 0.0D));
        }

        // Run after super.aiStep has moved the owner, so the parts match this tick's position.
        this.updateBodyParts();
    }

    @Override
    public void baseTick() {
        // Air is read before the base tick changes it, and handleMarineAirSupply then overwrites
        // whatever the base tick set, starting from this value.
        int airSupply = this.getAirSupply();
        super.baseTick();
        this.handleMarineAirSupply(airSupply);
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        if (level instanceof ServerLevelAccessor serverLevel) {
            // On the server, the placement rules registered for this entity type decide, tested at
            // its current block.
            return SpawnPlacements.checkSpawnRules(
                    this.getType(),
                    serverLevel,
                    spawnType,
                    this.blockPosition(),
                    this.getRandom()
            );
        }

        return super.checkSpawnRules(level, spawnType);
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Unlike the standard mob check, liquid inside the bounding box does not block spawning,
        // so the mob can spawn submerged; it needs only freedom from colliding entities.
        return level.isUnobstructed(this);
    }

    // Out of water the creature loses air and dries out; in water it stays at full air.
    protected void handleMarineAirSupply(int airSupply) {
        // Rain and bubble columns count as water here.
        if (this.isAlive() && !this.isInWaterRainOrBubble()) {
            this.setAirSupply(airSupply - 1);
            // Air drops by one per tick. Once it passes zero, every 20th tick it is reset from -20
            // to 0 and 2 dry-out damage is dealt, so a stranded mob takes 2 damage per second.
            if (this.getAirSupply() == -20) {
                this.setAirSupply(0);
                this.hurt(this.damageSources().dryOut(), 2.0F);
            }
        } else {
            this.setAirSupply(this.getMaxAirSupply());
        }
    }

    /**
     * Damage to any part goes to the owner through Monster's hurt, so a hurt override in a
     * subclass is skipped, and the part hit makes no difference.
     */
    boolean hurtBodyPart(MarineBodyPart bodyPart, DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // Before configureBodyParts there are no parts to renumber.
        if (this.bodyParts == null) {
            return;
        }

        // Body parts take the ids directly following the owner's id.
        for (int i = 0; i < this.bodyParts.length; i++) {
            // For example, an owner with id 40 and three parts gives them ids 41, 42 and 43.
            this.bodyParts[i].setId(id + i + 1);
        }
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // A client copy created from the spawn packet gets its parts moved to the received
        // position before its first tick.
        this.updateBodyParts();
    }

    @Override
    public boolean isMultipartEntity() {
        return this.bodyParts != null && this.bodyParts.length > 0;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return this.bodyParts == null ? NO_BODY_PARTS : this.bodyParts;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Joins the owner's box with every part's box, so the entity is still drawn when only a
        // part is on screen. The result is then padded by 0.5 horizontally and 0.35 vertically.
        AABB box = super.getBoundingBoxForCulling();
        if (this.bodyParts == null) {
            return box;
        }

        for (MarineBodyPart bodyPart : this.bodyParts) {
            AABB partBox = bodyPart.getBoundingBox();
            box = new AABB(
                    Math.min(box.minX, partBox.minX),
                    Math.min(box.minY, partBox.minY),
                    Math.min(box.minZ, partBox.minZ),
                    Math.max(box.maxX, partBox.maxX),
                    Math.max(box.maxY, partBox.maxY),
                    Math.max(box.maxZ, partBox.maxZ)
            );
        }

        return box.inflate(0.5D, 0.35D, 0.5D);
    }

    private void updateBodyParts() {
        if (this.bodyParts == null || this.bodyPartSpecs == null) {
            return;
        }

        Vec3 forward = this.getBodyForward();
        double baseX = this.getX();
        // Parts are anchored to the owner's vertical middle, not its feet.
        double baseY = this.getY() + this.getBbHeight() * 0.5D;
        double baseZ = this.getZ();

        for (int i = 0; i < this.bodyParts.length; i++) {
            MarineBodyPart bodyPart = this.bodyParts[i];
            // The pre-move position is saved so it can become the part's previous-tick position
            // below.
            double previousX = bodyPart.getX();
            double previousY = bodyPart.getY();
            double previousZ = bodyPart.getZ();
            MarinePartSpec spec = this.bodyPartSpecs[i];

            this.tickBodyPart(
                    bodyPart,
                    baseX + forward.x * spec.forwardOffset,
                    baseY + spec.verticalOffset,
                    baseZ + forward.z * spec.forwardOffset
            );

            // Setting both previous-position fields to last tick's spot makes rendering
            // interpolate between the old and new place instead of from a stale value.
            bodyPart.xo = previousX;
            bodyPart.yo = previousY;
            bodyPart.zo = previousZ;
            bodyPart.xOld = previousX;
            bodyPart.yOld = previousY;
            bodyPart.zOld = previousZ;
        }
    }

    private void tickBodyPart(MarineBodyPart bodyPart, double centerX, double centerY, double centerZ) {
        // Callers pass the part's centre, but setPos takes its bottom. A part 1.0 tall centred at
        // y 65.5 is therefore placed at 65.0.
        bodyPart.setPos(centerX, centerY - bodyPart.getBbHeight() * 0.5D, centerZ);
    }

    private Vec3 getBodyForward() {
        // Pitch 0 keeps the vector horizontal. Body yaw is tried first, then the entity yaw, and
        // +Z is the last resort.
        Vec3 forward = Vec3.directionFromRotation(0.0F, this.yBodyRot);
        if (forward.lengthSqr() < 1.0E-7D) {
            forward = Vec3.directionFromRotation(0.0F, this.getYRot());
        }

        if (forward.lengthSqr() < 1.0E-7D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        return forward.normalize();
    }

    protected double marineAttackReach(Entity target) {
        // The base reach is 1.45 × own width plus the target's width; each part can raise it. With
        // width 2 and target width 0.6 the base is 3.5, and a part at offset -4 with width 1.5
        // gives 4 + 0.75 + 0.6 = 5.35.
        double reach = this.getBbWidth() * 1.45D + target.getBbWidth();
        if (this.bodyPartSpecs == null) {
            return reach;
        }

        for (MarinePartSpec spec : this.bodyPartSpecs) {
            reach = Math.max(reach, Math.abs(spec.forwardOffset) + spec.width * 0.5D + target.getBbWidth());
        }

        return reach;
    }

    @Override
    public void travel(Vec3 travelVector) {
        if (this.isInWater()) {
            // In water, vanilla fluid travel is bypassed. The mob moves by its current velocity,
            // and that velocity is then damped for the next tick.
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 damped = this.getDeltaMovement().scale(this.waterSlowdown());
            // Idle sinking applies only with no target and no pending move order.
            if (this.getTarget() == null && !this.moveControl.hasWanted()) {
                damped = damped.add(0.0D, this.idleSinkSpeed(), 0.0D);
            }
            this.setDeltaMovement(damped);
        } else {
            super.travel(travelVector);
        }
    }

    protected BlockPos findWaterDestination(int horizontalRange, int verticalRange) {
        return this.findWaterDestination(horizontalRange, verticalRange, true);
    }

    protected BlockPos findWaterDestination(int horizontalRange, int verticalRange, boolean requireFloor) {
        BlockPos origin = this.blockPosition();
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        // Takes 18 random samples and keeps the best valid one; returns null if none pass.
        for (int attempt = 0; attempt < 18; attempt++) {
            BlockPos candidate = origin.offset(
                    this.random.nextInt(horizontalRange * 2 + 1) - horizontalRange,
                    this.random.nextInt(verticalRange * 2 + 1) - verticalRange,
                    this.random.nextInt(horizontalRange * 2 + 1) - horizontalRange
            );

            // Keeps candidates more than 2 blocks from the world's bottom and top limits.
            if (candidate.getY() <= this.level().getMinBuildHeight() + 2 || candidate.getY() >= this.level().getMaxBuildHeight() - 2) {
                continue;
            }

            // Needs two stacked water blocks, the candidate and the one above it.
            if (!this.level().getFluidState(candidate).is(FluidTags.WATER) || !this.level().getFluidState(candidate.above()).is(FluidTags.WATER)) {
                continue;
            }

            if (requireFloor && !this.level().getBlockState(candidate.below()).blocksMotion()) {
                continue;
            }

            // Prefer nearby spots and slightly penalize rising above the current height.
            double score = -candidate.distSqr(origin);
            // For example, a spot 3 blocks east and 1 block up scores -(9 + 1) - 2 = -12, and
            // loses to the same spot 1 block down, which scores -10.
            if (candidate.getY() > this.getY()) {
                score -= 2.0D;
            }
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        return best;
    }

    private static class MarineMoveControl extends MoveControl {
        private final AncientMarineMonster marine;

        private MarineMoveControl(AncientMarineMonster marine) {
            super(marine);
            this.marine = marine;
        }

        @Override
        public void tick() {
            // Outside MOVE_TO no thrust is added, so travel's damping slows the mob down.
            if (this.operation != MoveControl.Operation.MOVE_TO) {
                return;
            }

            Vec3 offset = new Vec3(this.wantedX - this.marine.getX(), this.wantedY - this.marine.getY(), this.wantedZ - this.marine.getZ());
            double distance = offset.length();
            // Within 0.45 blocks it stops steering and sheds a quarter of its velocity at once.
            if (distance < 0.45D) {
                this.operation = MoveControl.Operation.WAIT;
                this.marine.setDeltaMovement(this.marine.getDeltaMovement().scale(0.75D));
                return;
            }

            double acceleration = this.marine.waterAcceleration() * this.speedModifier;
            // The offset is normalised and scaled to the acceleration: with the default 0.03 and
            // modifier 0.7, that is 0.021 blocks per tick toward the target.
            this.marine.setDeltaMovement(this.marine.getDeltaMovement().add(offset.scale(acceleration / distance)));
            float speed = (float) (this.marine.getAttributeValue(Attributes.MOVEMENT_SPEED) * this.speedModifier);
            this.marine.setSpeed(speed);

            Vec3 velocity = this.marine.getDeltaMovement();
            double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
            if (horizontal > 1.0E-4D) {
                // Yaw follows horizontal velocity, with +Z as yaw 0; moving toward +X gives -90.
                // Yaw turns at most 8 degrees per tick, and body and head are set to the same
                // value.
                float targetYaw = -(float) Math.atan2(velocity.x, velocity.z) * (180.0F / (float) Math.PI);
                this.marine.setYRot(this.rotlerp(this.marine.getYRot(), targetYaw, 8.0F));
                this.marine.yBodyRot = this.marine.getYRot();
                this.marine.yHeadRot = this.marine.getYRot();
            }

            if (horizontal > 1.0E-5D) {
                // Pitch is negative while rising. It turns at most 6 degrees per tick and is
                // clamped to ±55 degrees.
                float targetPitch = (float) (-(Mth.atan2(velocity.y, horizontal) * 180.0D / Math.PI));
                this.marine.setXRot(Mth.clamp(this.rotlerp(this.marine.getXRot(), targetPitch, 6.0F), -55.0F, 55.0F));
            }
        }
    }

    private class MarineAttackGoal extends Goal {
        private final double speed;
        private int attackCooldown;

        private MarineAttackGoal(double speed) {
            this.speed = speed;
            // The MOVE flag keeps the wander and return goals from steering at the same time as
            // this goal.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Runs whenever a living target exists, in or out of water.
            return AncientMarineMonster.this.getTarget() != null && AncientMarineMonster.this.getTarget().isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = AncientMarineMonster.this.getTarget();
            if (target == null) {
                return;
            }

            AncientMarineMonster.this.getLookControl().setLookAt(target, 35.0F, 35.0F);
            if (AncientMarineMonster.this.isInWater()) {
                // Aims at 45% of the target's height, since swimming pursuit moves in three
                // dimensions.
                AncientMarineMonster.this.moveControl.setWantedPosition(
                        target.getX(),
                        target.getY() + target.getBbHeight() * 0.45D,
                        target.getZ(),
                        this.speed * AncientMarineMonster.this.pursueSpeed()
                );
            } else {
                // Out of water, the regular pathfinder leads it toward the target.
                AncientMarineMonster.this.getNavigation().moveTo(target, this.speed);
            }

            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            double attackReach = AncientMarineMonster.this.marineAttackReach(target);
            // Compares squared distance with squared reach, which avoids a square root.
            if (this.attackCooldown <= 0 && AncientMarineMonster.this.distanceToSqr(target) <= attackReach * attackReach) {
                // At least 16 ticks pass between hits, because the counter drops by one per tick.
                this.attackCooldown = 16;
                AncientMarineMonster.this.doHurtTarget(target);
            }
        }
    }

    private class MarineWanderGoal extends Goal {
        private final double speed;
        private double targetX;
        private double targetY;
        private double targetZ;
        private int ticksRemaining;

        private MarineWanderGoal(double speed) {
            this.speed = speed;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (AncientMarineMonster.this.getTarget() != null || !AncientMarineMonster.this.isInWater()) {
                return false;
            }

            if (AncientMarineMonster.this.random.nextInt(AncientMarineMonster.this.wanderInterval()) != 0) {
                return false;
            }

            BlockPos destination = AncientMarineMonster.this.findWaterDestination(
                    AncientMarineMonster.this.wanderHorizontalRange(),
                    AncientMarineMonster.this.wanderVerticalRange(),
                    AncientMarineMonster.this.requiresWanderDestinationFloor()
            );
            if (destination == null) {
                return false;
            }

            // Aims at the block's horizontal centre, 0.35 above its bottom.
            this.targetX = destination.getX() + 0.5D;
            this.targetY = destination.getY() + 0.35D;
            this.targetZ = destination.getZ() + 0.5D;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on gaining a target, leaving water, running out of time, or coming within √1.6
            // ≈ 1.26 blocks of the target.
            return AncientMarineMonster.this.getTarget() == null
                    && AncientMarineMonster.this.isInWater()
                    && this.ticksRemaining > 0
                    && AncientMarineMonster.this.distanceToSqr(this.targetX, this.targetY, this.targetZ) > 1.6D;
        }

        @Override
        public void start() {
            // Gives a time budget of 40 to 89 ticks.
            this.ticksRemaining = 40 + AncientMarineMonster.this.random.nextInt(50);
            AncientMarineMonster.this.moveControl.setWantedPosition(this.targetX, this.targetY, this.targetZ, this.speed);
        }

        @Override
        public void tick() {
            this.ticksRemaining--;
            // Re-sending the target each tick keeps the move control in MOVE_TO for the goal's
            // whole run.
            AncientMarineMonster.this.moveControl.setWantedPosition(this.targetX, this.targetY, this.targetZ, this.speed);
        }
    }

    private class ReturnToWaterGoal extends Goal {
        private final double speed;
        private double targetX;
        private double targetY;
        private double targetZ;

        private ReturnToWaterGoal(double speed) {
            this.speed = speed;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Only out of water. It searches 8 blocks sideways and 3 vertically, and the default
            // requires a solid floor.
            if (AncientMarineMonster.this.isInWater()) {
                return false;
            }

            BlockPos destination = AncientMarineMonster.this.findWaterDestination(8, 3);
            if (destination == null) {
                return false;
            }

            this.targetX = destination.getX() + 0.5D;
            // Aims lower than the wander goal, at just 0.1 above the water block's bottom.
            this.targetY = destination.getY() + 0.1D;
            this.targetZ = destination.getZ() + 0.5D;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once back in water or within √2 ≈ 1.41 blocks of the chosen spot.
            return !AncientMarineMonster.this.isInWater()
                    && AncientMarineMonster.this.distanceToSqr(this.targetX, this.targetY, this.targetZ) > 2.0D;
        }

        @Override
        public void tick() {
            // Path-finding is asked again every tick, toward the same fixed spot.
            AncientMarineMonster.this.getNavigation().moveTo(this.targetX, this.targetY, this.targetZ, this.speed);
        }
    }

    /**
     * Fixed size and placement of one body part; the outer class reads the fields directly.
     */
    protected static final class MarinePartSpec {
        private final float width;
        private final float height;
        private final double forwardOffset;
        private final double verticalOffset;

        private MarinePartSpec(float width, float height, double forwardOffset, double verticalOffset) {
            this.width = width;
            this.height = height;
            this.forwardOffset = forwardOffset;
            this.verticalOffset = verticalOffset;
        }
    }
}
