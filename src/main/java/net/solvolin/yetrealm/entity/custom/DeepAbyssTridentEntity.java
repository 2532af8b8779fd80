/*
 * Implements a thrown trident projectile that keeps a copy of its item stack and flies back to its
 * owner when that stack carries return acceleration. It also triggers a water tornado, once, on
 * its first block or entity impact. tick steers the return flight before the inherited arrow
 * physics run, then spawns splash particles on the client. findHitEntity and the dealtDamage flag
 * limit each throw to one entity hit. Return acceleration and foil are synced entity data, while
 * damage, tornado scale and the impact flags are plain fields saved to and restored from NBT. The
 * stack-based return value is only computed on a server level, so clients rely on the synced byte.
 */
package net.solvolin.yetrealm.entity.custom;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class DeepAbyssTridentEntity extends AbstractArrow {
    /**
     * Synced as a byte so clients can run the return flight. Writes are clamped to 0..127 and
     * reads mask with 255, so the value is never negative.
     */
    private static final EntityDataAccessor<Byte> ID_RETURN_ACCELERATION =
            SynchedEntityData.defineId(DeepAbyssTridentEntity.class, EntityDataSerializers.BYTE);
    /**
     * Synced so the client knows whether the thrown stack has foil. It is set from the stack at
     * throw time and again on load.
     */
    private static final EntityDataAccessor<Boolean> ID_FOIL =
            SynchedEntityData.defineId(DeepAbyssTridentEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Only read on load, never written by addAdditionalSaveData. When present, it replaces the
     * pickup stack restored by the parent.
     */
    private static final String STACK_TAG = "DeepAbyssTridentStack";
    private static final String DEALT_DAMAGE_TAG = "DealtDamage";
    private static final String IMPACT_TORNADO_SPAWNED_TAG = "ImpactTornadoSpawned";
    private static final String RETURN_ACCELERATION_TAG = "ReturnAcceleration";
    /**
     * Fallback key, read as an int only when ReturnAcceleration is missing from the saved tag.
     */
    private static final String LOYALTY_LEVEL_TAG = "LoyaltyLevel";
    private static final String TORNADO_CHARGE_SCALE_TAG = "TornadoChargeScale";
    private static final String SKILL_BASE_DAMAGE_TAG = "SkillBaseDamage";
    /**
     * Offsets in blocks along the flight direction, from behind to ahead of the entity's position,
     * that particle bursts cycle through.
     */
    private static final double[] WATER_LEAK_ANCHORS = {-0.58D, -0.28D, 0.0D, 0.30D, 0.58D};

    /**
     * Set on the first entity hit or after more than 4 ticks stuck in the ground. Once true,
     * entity hits stop and a loyal trident starts returning.
     */
    private boolean dealtDamage;
    /**
     * Persisted so that a reloaded trident never spawns a second tornado.
     */
    private boolean impactTornadoSpawned;
    private float tornadoChargeScale = 1.0F;
    /**
     * The default of 22 is also used when a saved tag lacks the key. The value is mirrored into
     * the arrow base damage.
     */
    private float skillBaseDamage = 22.0F;

    /**
     * Counts return ticks. The return sound plays only while it is 0, so only on the first return
     * tick.
     */
    public int clientSideReturnTridentTickCount;

    /**
     * Used when the entity is built from its type alone. Return acceleration stays 0 until it is
     * synced or read from NBT.
     */
    public DeepAbyssTridentEntity(EntityType<? extends DeepAbyssTridentEntity> type, Level level) {
        super(type, level);
        this.setBaseDamage(this.skillBaseDamage);
        this.pickup = AbstractArrow.Pickup.ALLOWED;
    }

    public DeepAbyssTridentEntity(Level level, LivingEntity shooter, ItemStack stack) {
        // Two copies are passed, so the pickup stack and the weapon stack are independent of the
        // thrower's stack.
        super(ModEntities.DEEP_ABYSS_TRIDENT.get(), shooter, level, stack.copy(), stack.copy());
        // On a client level this evaluates to 0, because the enchantment lookup needs a
        // ServerLevel.
        this.setReturnAcceleration(this.getReturnAcceleration(stack));
        this.entityData.set(ID_FOIL, stack.hasFoil());
        this.setBaseDamage(this.skillBaseDamage);
        this.pickup = AbstractArrow.Pickup.ALLOWED;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ID_RETURN_ACCELERATION, (byte) 0);
        builder.define(ID_FOIL, false);
    }

    public boolean isFoil() {
        return this.entityData.get(ID_FOIL);
    }

    public void setPickupRule(AbstractArrow.Pickup pickup) {
        this.pickup = pickup;
    }

    public void setTornadoChargeScale(float tornadoChargeScale) {
        this.tornadoChargeScale = DeepAbyssTridentItem.normalizeTornadoChargeScale(tornadoChargeScale);
    }

    public void setSkillBaseDamage(float skillBaseDamage) {
        this.skillBaseDamage = Math.max(0.0F, skillBaseDamage);
        this.setBaseDamage(this.skillBaseDamage);
    }

    @Override
    public void tick() {
        // More than 4 ticks in the ground counts as a finished throw, which lets the return branch
        // below start.
        if (this.inGroundTime > 4) {
            this.dealtDamage = true;
        }

        Entity owner = this.getOwner();
        int returnAcceleration = this.getReturnAcceleration();
        // Returns only for a stack with return acceleration, after the throw is spent or while
        // already returning, and only with a known owner.
        if (returnAcceleration > 0 && (this.dealtDamage || this.isNoPhysics()) && owner != null) {
            // A dead owner or a spectating server player can't receive it. The server drops the
            // item if pickup is allowed, and the entity is removed either way.
            if (!this.isAcceptableReturnOwner()) {
                if (!this.level().isClientSide && this.pickup == AbstractArrow.Pickup.ALLOWED) {
                    this.spawnAtLocation(this.getPickupItem(), 0.1F);
                }

                this.discard();
                return;
            }

            // No physics lets it pass through blocks on the way back. tryPickup and the particle
            // count also key off this flag.
            this.setNoPhysics(true);
            Vec3 toOwner = owner.getEyePosition().subtract(this.position());

            // Vertical catch-up: with acceleration 3 and the owner 10 blocks above, y rises 10 ×
            // 0.015 × 3 = 0.45 per tick before velocity applies.
            this.setPosRaw(this.getX(), this.getY() + toOwner.y * 0.015D * returnAcceleration, this.getZ());
            if (this.level().isClientSide) {
                // Matching yOld on the client stops rendering from interpolating across the raw
                // position jump.
                this.yOld = this.getY();
            }

            // Velocity keeps 95% of itself and gains a unit vector toward the owner's eyes times
            // 0.05 per level, e.g. 0.15 at level 3.
            double acceleration = 0.05D * returnAcceleration;
            this.setDeltaMovement(this.getDeltaMovement().scale(0.95D).add(toOwner.normalize().scale(acceleration)));
            if (this.clientSideReturnTridentTickCount == 0) {
                this.playSound(SoundEvents.TRIDENT_RETURN, 10.0F, 1.0F);
            }
            this.clientSideReturnTridentTickCount++;
        }

        // Inherited arrow movement and collision run after the return steering, so they use the
        // new velocity.
        super.tick();

        if (this.level().isClientSide) {
            this.spawnAbyssWaterLeakParticles();
        }
    }

    private void spawnAbyssWaterLeakParticles() {
        // Bursts happen only on every 8th tick.
        if (this.tickCount % 8 != 0) {
            return;
        }

        Vec3 forward = this.getDeltaMovement();
        // When nearly stopped (speed under 0.01), the facing from rotation is used instead of
        // motion so the axes stay defined.
        if (forward.lengthSqr() < 1.0E-4D) {
            forward = tridentFacingVector(this.getXRot(), this.getYRot());
        } else {
            forward = forward.normalize();
        }

        // side is perpendicular to forward and world up. Flying straight up or down makes it near
        // zero, so the X axis is used then.
        Vec3 side = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 1.0E-4D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.normalize();
        }
        // vertical completes a right-angled frame with side and forward.
        Vec3 vertical = side.cross(forward).normalize();

        // Returning tridents emit 4 particles per burst, others 3.
        int count = this.isNoPhysics() ? 4 : 3;
        for (int i = 0; i < count; i++) {
            // The anchor index advances by 1 per burst and by 2 per particle, wrapping over the 5
            // anchors. At tickCount 16 the three particles use indices 2, 4 and 1.
            int anchorIndex = Math.floorMod(this.tickCount / 8 + i * 2, WATER_LEAK_ANCHORS.length);
            // Each anchor gets ±0.05 blocks of jitter along the flight line, and the spawn point
            // is offset by up to ±0.11 across it.
            double anchor = WATER_LEAK_ANCHORS[anchorIndex] + (this.random.nextDouble() - 0.5D) * 0.10D;
            double sideOffset = (this.random.nextDouble() - 0.5D) * 0.22D;
            double verticalOffset = (this.random.nextDouble() - 0.5D) * 0.22D;
            Vec3 spawnPos = this.position()
                    .add(forward.scale(anchor))
                    .add(side.scale(sideOffset))
                    .add(vertical.scale(verticalOffset));

            // Spray direction is mostly sideways and vertical (±0.8 each) with little along the
            // flight (±0.12), then normalized. A near-zero result falls back to side.
            Vec3 outward = side.scale((this.random.nextDouble() - 0.5D) * 1.6D)
                    .add(vertical.scale((this.random.nextDouble() - 0.5D) * 1.6D))
                    .add(forward.scale((this.random.nextDouble() - 0.5D) * 0.24D));
            if (outward.lengthSqr() < 1.0E-4D) {
                outward = side;
            } else {
                outward = outward.normalize();
            }

            // Speed is 0.034 to 0.072, plus 1.5% of the entity's motion and an upward lift of
            // 0.006 to 0.020.
            double outwardSpeed = 0.034D + this.random.nextDouble() * 0.038D;
            Vec3 motion = this.getDeltaMovement();
            Vec3 velocity = outward.scale(outwardSpeed)
                    .add(motion.scale(0.015D))
                    .add(0.0D, 0.006D + this.random.nextDouble() * 0.014D, 0.0D);

            this.level().addParticle(
                    ParticleTypes.SPLASH,
                    spawnPos.x,
                    spawnPos.y,
                    spawnPos.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );

            // About one particle in four also drops falling water at 35% of the splash velocity.
            if (this.random.nextFloat() < 0.25F) {
                this.level().addParticle(
                        ParticleTypes.FALLING_WATER,
                        spawnPos.x,
                        spawnPos.y,
                        spawnPos.z,
                        velocity.x * 0.35D,
                        velocity.y * 0.35D,
                        velocity.z * 0.35D
                );
            }
        }
    }

    /**
     * Converts degree rotations to a unit vector: x = sin(yaw)·cos(pitch), y = sin(pitch), z =
     * cos(yaw)·cos(pitch). Yaw 0 and pitch 0 give (0, 0, 1).
     */
    private static Vec3 tridentFacingVector(float xRot, float yRot) {
        float yRotRad = yRot * ((float) Math.PI / 180.0F);
        float xRotRad = xRot * ((float) Math.PI / 180.0F);
        float pitchCos = Mth.cos(xRotRad);
        return new Vec3(
                Mth.sin(yRotRad) * pitchCos,
                Mth.sin(xRotRad),
                Mth.cos(yRotRad) * pitchCos
        ).normalize();
    }

    @Override
    protected EntityHitResult findHitEntity(Vec3 startVec, Vec3 endVec) {
        // Once damage is dealt, entity checks return nothing, so each throw hits at most one
        // entity.
        return this.dealtDamage ? null : super.findHitEntity(startVec, endVec);
    }

    /**
     * The parent hit handling is not called, so the inherited arrow hit effects don't run here.
     * The impact is the tornado at the hit point, and motion is flipped and shrunk into a small
     * rebound.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        this.dealtDamage = true;

        if (owner instanceof LivingEntity livingOwner) {
            livingOwner.setLastHurtMob(target);
        }

        Vec3 hitLocation = result.getLocation();
        this.spawnImpactTornado(hitLocation.x, hitLocation.y, hitLocation.z);
        this.setDeltaMovement(this.getDeltaMovement().multiply(-0.01D, -0.1D, -0.01D));
        this.playSound(SoundEvents.TRIDENT_HIT, 1.0F, 1.0F);
    }

    /**
     * Parent block handling runs first. The tornado then spawns at the exact hit point, under the
     * same one-time guard.
     */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 hitLocation = result.getLocation();
        this.spawnImpactTornado(hitLocation.x, hitLocation.y, hitLocation.z);
    }

    private void spawnImpactTornado(double x, double y, double z) {
        // Skips clients and any impact after the first. The flag is set before spawning, so a
        // repeated call can't spawn twice.
        if (this.impactTornadoSpawned || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.impactTornadoSpawned = true;
        // Null when the owner is not a living entity.
        LivingEntity tornadoOwner = this.getTornadoOwner();
        ItemStack weaponItem = this.getWeaponItem();
        DeepAbyssTridentItem.spawnWaterTornado(serverLevel, x, y, z, tornadoOwner, this, weaponItem, this.skillBaseDamage, this.tornadoChargeScale);
    }

    private boolean isAcceptableReturnOwner() {
        Entity owner = this.getOwner();
        // Accepts only a living owner that is not a spectating server player.
        return owner != null && owner.isAlive() && !(owner instanceof ServerPlayer serverPlayer && serverPlayer.isSpectator());
    }

    private LivingEntity getTornadoOwner() {
        Entity owner = this.getOwner();
        return owner instanceof LivingEntity livingOwner ? livingOwner : null;
    }

    @Override
    public ItemStack getWeaponItem() {
        // The weapon is the pickup stack copied at throw time, which the tornado and the return
        // lookup both read.
        return this.getPickupItemStackOrigin();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Used as the pickup item when no stack was supplied.
        return new ItemStack(ModItems.DEEP_ABYSS_TRIDENT.get());
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    /**
     * 0.99 keeps most of its speed each tick in water.
     */
    protected float getWaterInertia() {
        return 0.99F;
    }

    @Override
    public void playerTouch(Player player) {
        // Only the owner, or anyone when there is no owner, can collect it by touch.
        if (this.ownedBy(player) || this.getOwner() == null) {
            super.playerTouch(player);
        }
    }

    @Override
    protected boolean tryPickup(Player player) {
        // A returning trident goes straight into its owner's inventory even when the inherited
        // pickup rules refuse it.
        return super.tryPickup(player) || this.isNoPhysics() && this.ownedBy(player) && player.getInventory().add(this.getPickupItem());
    }

    @Override
    public void tickDespawn() {
        // A loyal trident with pickup allowed never despawns by age. All others use the normal
        // timer.
        if (this.pickup != AbstractArrow.Pickup.ALLOWED || this.getReturnAcceleration() <= 0) {
            super.tickDespawn();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean(DEALT_DAMAGE_TAG, this.dealtDamage);
        compound.putBoolean(IMPACT_TORNADO_SPAWNED_TAG, this.impactTornadoSpawned);
        // Stored as a byte; the 0..127 clamp keeps it within range.
        compound.putByte(RETURN_ACCELERATION_TAG, (byte) this.getReturnAcceleration());
        compound.putFloat(TORNADO_CHARGE_SCALE_TAG, this.tornadoChargeScale);
        compound.putFloat(SKILL_BASE_DAMAGE_TAG, this.skillBaseDamage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.contains(STACK_TAG)) {
            this.setPickupItemStack(ItemStack.parseOptional(this.registryAccess(), compound.getCompound(STACK_TAG)));
        }

        this.dealtDamage = compound.getBoolean(DEALT_DAMAGE_TAG);
        this.impactTornadoSpawned = compound.getBoolean(IMPACT_TORNADO_SPAWNED_TAG);
        // Missing keys fall back to a scale of 1.0 and damage of 22. Loaded damage is clamped at
        // 0.
        this.tornadoChargeScale = compound.contains(TORNADO_CHARGE_SCALE_TAG)
                ? DeepAbyssTridentItem.normalizeTornadoChargeScale(compound.getFloat(TORNADO_CHARGE_SCALE_TAG))
                : 1.0F;
        this.skillBaseDamage = compound.contains(SKILL_BASE_DAMAGE_TAG)
                ? Math.max(0.0F, compound.getFloat(SKILL_BASE_DAMAGE_TAG))
                : 22.0F;
        // The byte key is read first, otherwise the int key, which reads as 0 when it is also
        // absent. The larger of that and the weapon's own value wins, e.g. stored 2 and weapon 3
        // give 3.
        int storedReturnAcceleration = compound.contains(RETURN_ACCELERATION_TAG)
                ? compound.getByte(RETURN_ACCELERATION_TAG)
                : compound.getInt(LOYALTY_LEVEL_TAG);
        this.setReturnAcceleration(Math.max(storedReturnAcceleration, this.getReturnAcceleration(this.getWeaponItem())));
        this.entityData.set(ID_FOIL, this.getWeaponItem().hasFoil());
        // Reapplied last, so the skill damage overrides the base damage the parent restored.
        this.setBaseDamage(this.skillBaseDamage);
    }

    private int getReturnAcceleration() {
        // Masking gives 0..255 instead of a signed byte.
        return this.entityData.get(ID_RETURN_ACCELERATION) & 255;
    }

    private void setReturnAcceleration(int acceleration) {
        // Clamped to 0..127 so the stored byte is never negative.
        this.entityData.set(ID_RETURN_ACCELERATION, (byte) Mth.clamp(acceleration, 0, 127));
    }

    private int getReturnAcceleration(ItemStack stack) {
        // Only a server level can evaluate the enchantment effect; clients get 0.
        if (this.level() instanceof ServerLevel serverLevel) {
            return EnchantmentHelper.getTridentReturnToOwnerAcceleration(serverLevel, stack, this);
        }

        return 0;
    }
}
