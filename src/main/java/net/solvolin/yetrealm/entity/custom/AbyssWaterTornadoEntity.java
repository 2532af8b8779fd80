/*
 * Implements a short-lived, physics-free vortex that, on the server, pulls nearby living entities
 * toward its vertical axis and upward every tick. On periodic pulses it also deals trident damage,
 * then discards itself when its lifetime ends. tick drives everything: it plays sounds, resolves
 * the owner from the stored UUID, filters targets, adjusts their velocity and, on pulse ticks,
 * hurts them. The lifetime check comes last, so the final tick still acts. Total damage is split
 * evenly across the expected number of pulses. Lifetime is held in synced entity data, while
 * owner, weapon copy, damage and charge scale are round-tripped through NBT.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.List;
import java.util.UUID;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class AbyssWaterTornadoEntity extends Entity {
    /**
     * Defaults to 24 ticks until a constructor or save data sets it.
     */
    private static final EntityDataAccessor<Integer> ID_LIFETIME_TICKS =
            SynchedEntityData.defineId(AbyssWaterTornadoEntity.class, EntityDataSerializers.INT);

    private static final String OWNER_TAG = "Owner";
    private static final String WEAPON_STACK_TAG = "WeaponStack";
    private static final String BASE_DAMAGE_TAG = "BaseDamage";
    private static final String CHARGE_SCALE_TAG = "ChargeScale";
    private static final String LIFETIME_TAG = "LifetimeTicks";

    public static final int LIFETIME_TICKS = 24;
    /**
     * Pulses land on tick 1 and on every sixth tick after it; getDamagePulseCount must agree with
     * this.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 6;
    /**
     * Horizontal reach of the pull: the search box is square, but targets outside this circle are
     * skipped.
     */
    private static final double RADIUS = 8.25D;
    private static final double HEIGHT = 10.5D;
    private static final double PULL_STRENGTH = 0.24D;
    private static final double UPWARD_PULL = 0.085D;
    private static final int SOUND_PULSE_INTERVAL_TICKS = 8;
    private static final float START_SOUND_VOLUME = 2.0F;
    private static final float PULSE_SOUND_VOLUME = 1.35F;

    /**
     * Only the UUID is kept, so the owner is looked up on every tick and becomes null while not
     * loaded in this level.
     */
    @Nullable private UUID ownerUuid;
    /**
     * Not written to save data, so after a reload getDirectDamageEntity returns the tornado
     * itself.
     */
    @Nullable private Entity directDamageEntity;
    private ItemStack weaponStack = ItemStack.EMPTY;
    private float baseDamage = 22.0F;
    private float chargeScale = 1.0F;

    public AbyssWaterTornadoEntity(EntityType<? extends AbyssWaterTornadoEntity> entityType, Level level) {
        super(entityType, level);
        this.blocksBuilding = false;
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * The owner also serves as the direct damage entity, with no weapon, charge scale 1 and the
     * default 24-tick lifetime.
     */
    public AbyssWaterTornadoEntity(Level level, double x, double y, double z, @Nullable LivingEntity owner, float baseDamage) {
        this(level, x, y, z, owner, owner, ItemStack.EMPTY, baseDamage, 1.0F, LIFETIME_TICKS);
    }

    public AbyssWaterTornadoEntity(Level level,
                                   double x,
                                   double y,
                                   double z,
                                   @Nullable LivingEntity owner,
                                   @Nullable Entity directDamageEntity,
                                   ItemStack weaponStack,
                                   float baseDamage,
                                   float chargeScale,
                                   int lifetimeTicks) {
        this(ModEntities.ABYSS_WATER_TORNADO.get(), level);
        this.setPos(x, y, z);
        this.ownerUuid = owner == null ? null : owner.getUUID();
        this.directDamageEntity = directDamageEntity;
        // Copied so later changes to the caller's stack do not change the tornado's enchantment
        // damage.
        this.weaponStack = weaponStack.copy();
        this.baseDamage = Math.max(0.0F, baseDamage);
        this.chargeScale = DeepAbyssTridentItem.normalizeTornadoChargeScale(chargeScale);
        this.setLifetimeTicks(lifetimeTicks);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ID_LIFETIME_TICKS, LIFETIME_TICKS);
    }

    @Override
    public void tick() {
        // Fire is cleared and physics and gravity are switched off again on every tick, so the
        // tornado neither burns nor collides nor falls.
        super.tick();
        this.clearFire();
        this.setRemainingFireTicks(0);
        this.noPhysics = true;
        this.setNoGravity(true);

        if (this.level() instanceof ServerLevel serverLevel) {
            this.playTornadoSounds(serverLevel);
            this.pullAndDamageTargets(serverLevel);
        }

        // Checked after the pull, so the tick on which tickCount reaches the lifetime still pulls
        // and damages before removal.
        if (this.tickCount >= this.getLifetimeTicks()) {
            this.discard();
        }
    }

    public int getLifetimeTicks() {
        // Clamped to at least 1 so the fade ratio in playTornadoSounds never divides by zero.
        return Math.max(1, this.entityData.get(ID_LIFETIME_TICKS));
    }

    private void setLifetimeTicks(int lifetimeTicks) {
        this.entityData.set(ID_LIFETIME_TICKS, Math.max(1, lifetimeTicks));
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    private void playTornadoSounds(ServerLevel serverLevel) {
        // Opening splash on tick 1 with pitch 0.68–0.76; the return skips the pulse sound on that
        // tick.
        if (this.tickCount == 1) {
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS,
                    START_SOUND_VOLUME, 0.68F + this.random.nextFloat() * 0.08F);
            return;
        }

        if (this.tickCount % SOUND_PULSE_INTERVAL_TICKS == 0) {
            // Volume fades linearly from full to 55% over the lifetime. With 24 ticks, tick 8
            // gives 1 − (8/24)·0.45 = 0.85, so about 1.15; tick 24 gives 0.55, about 0.74.
            float fade = 1.0F - Math.min(1.0F, this.tickCount / (float) this.getLifetimeTicks()) * 0.45F;
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.PLAYERS,
                    PULSE_SOUND_VOLUME * fade, 0.78F + this.random.nextFloat() * 0.1F);
        }
    }

    private void pullAndDamageTargets(ServerLevel serverLevel) {
        LivingEntity owner = this.getOwnerEntity(serverLevel);
        boolean damagePulse = this.isDamagePulse();

        if (this.tickCount == 1) {
            DeepAbyssTridentItem.forceChannelingLightning(serverLevel, this.weaponStack, owner, this.getX(), this.getY(), this.getZ());
        }

        // Box spans from one block below to HEIGHT above, and RADIUS to each side; its corners are
        // trimmed to a circle later.
        AABB area = new AABB(
                this.getX() - RADIUS,
                this.getY() - 1.0D,
                this.getZ() - RADIUS,
                this.getX() + RADIUS,
                this.getY() + HEIGHT,
                this.getZ() + RADIUS
        );
        // Without a resolvable owner, every live, non-spectator, non-player living entity is
        // caught; with an owner, the trident item decides.
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, area,
                potentialTarget -> owner == null
                        ? this.isValidFallbackTarget(potentialTarget)
                        : DeepAbyssTridentItem.isValidTornadoTarget(potentialTarget, owner));

        for (LivingEntity target : targets) {
            // Only x and z of this point are used, since the vertical part of toCenter is dropped
            // below.
            Vec3 center = new Vec3(this.getX(), target.getY() + target.getBbHeight() * 0.45D, this.getZ());
            Vec3 toCenter = center.subtract(target.position());
            double horizontalDistanceSqr = toCenter.x * toCenter.x + toCenter.z * toCenter.z;
            if (horizontalDistanceSqr > RADIUS * RADIUS) {
                continue;
            }

            Vec3 horizontalPull = new Vec3(toCenter.x, 0.0D, toCenter.z);
            // Within 0.01 blocks of the axis, the tiny raw offset is used instead of normalizing a
            // near-zero vector. Otherwise strength falls linearly from 0.276 at the axis to 0.168
            // at the edge; at half radius it is 0.24·(1.15 − 0.225) ≈ 0.222.
            if (horizontalPull.lengthSqr() > 1.0E-4D) {
                double distance = Math.sqrt(horizontalDistanceSqr);
                double strength = PULL_STRENGTH * (1.15D - Math.min(1.0D, distance / RADIUS) * 0.45D);
                horizontalPull = horizontalPull.normalize().scale(strength);
            }

            Vec3 motion = target.getDeltaMovement();
            // Horizontal speed keeps 55% plus the pull. Vertical speed keeps 65% of any upward
            // speed, turns any downward speed to zero, then adds 0.085, so caught targets keep
            // rising.
            target.setDeltaMovement(
                    motion.x * 0.55D + horizontalPull.x,
                    Math.max(motion.y * 0.65D, 0.0D) + UPWARD_PULL,
                    motion.z * 0.55D + horizontalPull.z
            );
            // Marks the velocity as changed so it is sent to clients, which a player's movement
            // needs.
            target.hasImpulse = true;
            target.hurtMarked = true;

            if (damagePulse) {
                Entity directEntity = this.getDirectDamageEntity();
                // Without an owner, the direct entity (the stored one, or the tornado itself) also
                // stands in as the causing entity.
                Entity damageOwner = owner == null ? directEntity : owner;
                DamageSource tridentDamageSource = this.damageSources().trident(directEntity, damageOwner);
                float pulseDamage = this.calculatePulseDamage(serverLevel, target, tridentDamageSource);
                if (pulseDamage > 0.0F) {
                    if (owner != null) {
                        owner.setLastHurtMob(target);
                    }
                    // Resetting the hurt cooldown lets every pulse land, even though pulses are
                    // six ticks apart or the target was just hit.
                    target.invulnerableTime = 0;
                    target.hurt(tridentDamageSource, pulseDamage);
                }
            }
        }
    }

    private boolean isDamagePulse() {
        return this.tickCount == 1 || this.tickCount % DAMAGE_INTERVAL_TICKS == 0;
    }

    /**
     * Matches isDamagePulse. For 24 ticks, pulses on ticks 1, 6, 12, 18 and 24 give 1 + 24/6 = 5.
     * For 10 ticks, ticks 1 and 6 give 1 + 10/6 = 2.
     */
    private int getDamagePulseCount() {
        return 1 + this.getLifetimeTicks() / DAMAGE_INTERVAL_TICKS;
    }

    private Entity getDirectDamageEntity() {
        return this.directDamageEntity == null ? this : this.directDamageEntity;
    }

    /**
     * Weapon enchantments modify the base, the result is doubled and scaled by charge, then split
     * per pulse. Example: base 22, no weapon, scale 1 and lifetime 24 give 44 in total, 8.8 per
     * pulse.
     */
    private float calculatePulseDamage(ServerLevel serverLevel, LivingEntity target, DamageSource tridentDamageSource) {
        float totalDamage = this.baseDamage;
        if (!this.weaponStack.isEmpty()) {
            totalDamage = EnchantmentHelper.modifyDamage(serverLevel, this.weaponStack, target, tridentDamageSource, totalDamage);
        }
        // Clamped at zero so enchantment changes cannot make damage negative; a zero result skips
        // the hurt call.
        totalDamage = Math.max(0.0F, totalDamage * this.chargeScale * 2.0F);
        return totalDamage / this.getDamagePulseCount();
    }

    private boolean isValidFallbackTarget(LivingEntity target) {
        return target.isAlive() && !target.isSpectator() && !(target instanceof Player);
    }

    @Nullable
    private LivingEntity getOwnerEntity(ServerLevel serverLevel) {
        if (this.ownerUuid == null) {
            return null;
        }
        Entity entity = serverLevel.getEntity(this.ownerUuid);
        return entity instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing tags fall back to the same defaults as a fresh entity, while owner and lifetime
        // stay unchanged.
        if (tag.contains(OWNER_TAG)) {
            this.ownerUuid = tag.getUUID(OWNER_TAG);
        }
        this.weaponStack = tag.contains(WEAPON_STACK_TAG)
                ? ItemStack.parseOptional(this.registryAccess(), tag.getCompound(WEAPON_STACK_TAG))
                : ItemStack.EMPTY;
        this.baseDamage = tag.contains(BASE_DAMAGE_TAG) ? Math.max(0.0F, tag.getFloat(BASE_DAMAGE_TAG)) : 22.0F;
        this.chargeScale = tag.contains(CHARGE_SCALE_TAG)
                ? DeepAbyssTridentItem.normalizeTornadoChargeScale(tag.getFloat(CHARGE_SCALE_TAG))
                : 1.0F;
        if (tag.contains(LIFETIME_TAG)) {
            this.setLifetimeTicks(tag.getInt(LIFETIME_TAG));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Owner and weapon are written only when present, matching the contains checks on load.
        if (this.ownerUuid != null) {
            tag.putUUID(OWNER_TAG, this.ownerUuid);
        }
        if (!this.weaponStack.isEmpty()) {
            tag.put(WEAPON_STACK_TAG, this.weaponStack.saveOptional(this.registryAccess()));
        }
        tag.putFloat(BASE_DAMAGE_TAG, this.baseDamage);
        tag.putFloat(CHARGE_SCALE_TAG, this.chargeScale);
        tag.putInt(LIFETIME_TAG, this.getLifetimeTicks());
    }
}
