/*
 * Implements a flying boss monster that passes through blocks, moving by nudging its own velocity
 * instead of using a path navigator. The attack and wander goals only set a wanted position on the
 * inner move control, and its tick accelerates the entity toward that point and turns it to face
 * its motion or its target. aiStep runs on the server after the normal AI. It adds idle drift and
 * random short teleports while there is no target, and removes the entity in daylight in one
 * dimension. The damage overrides ignore block suffocation, drowning and fire. At death the scythe
 * can drop on a looting-scaled roll, but only if the scythe was rolled into its hand at spawn.
 */
package net.solvolin.yetrealm.entity.custom;

import java.util.EnumSet;
import java.util.Optional;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

public class Reaper extends Monster {

    public Reaper(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.moveControl = new ReaperMoveControl(this);
        // With no physics the entity moves through blocks, which is why in-wall damage is ignored
        // in hurt and isInvulnerableTo.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 1000;

        // Base values are set on the server only; 0.25 is used for both the dodge and hit-rate
        // attributes.
        if (!level.isClientSide) {
            ResourceKey<Attribute> dodgeKey = ResourceKey.create(
                    Registries.ATTRIBUTE,
                    ResourceLocation.fromNamespaceAndPath("apothic_attributes", "dodge_chance")
            );
            // getHolderOrThrow throws when no attribute is registered under this id, so
            // construction depends on it being present; getAttribute returns null when this
            // entity's attribute set lacks the attribute, which the check covers.
            AttributeInstance dodgeAttr = this.getAttribute(BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(dodgeKey));
            if (dodgeAttr != null) {
                dodgeAttr.setBaseValue(0.25D);
            }
            AttributeInstance hitRateAttr = this.getAttribute(ModAttributes.HIT_RATE);
            if (hitRateAttr != null) {
                hitRateAttr.setBaseValue(0.25D);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Rejects in-wall, drowning and fire damage before any other processing and also puts out
        // any fire, returning false so callers see that no damage was dealt.
        if (isSuffocationOrFireDamage(source)) {
            this.clearFire();
            this.setRemainingFireTicks(0);
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Repeats the same test so that code asking about invulnerability, not only hurt, treats
        // these sources as blocked.
        return isSuffocationOrFireDamage(source) || super.isInvulnerableTo(source);
    }

    private static boolean isSuffocationOrFireDamage(DamageSource source) {
        return source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.DROWN)
                || source.is(DamageTypeTags.IS_FIRE);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public void baseTick() {
        // Refills air before the vanilla tick each time, so air never runs low enough to cause
        // drowning damage.
        if (this.getAirSupply() < this.getMaxAirSupply()) {
            this.setAirSupply(this.getMaxAirSupply());
        }
        super.baseTick();
    }

    /**
     * Left empty so no fall distance is ever turned into damage.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        // Stays 0 when the killer is not a living entity or the looting enchantment is not in the
        // registry.
        int lootingLevel = 0;
        if (damageSource.getEntity() instanceof LivingEntity killer) {
            var enchantments = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            Optional<Holder.Reference<Enchantment>> lootingHolder = enchantments.getHolder(Enchantments.LOOTING);
            if (lootingHolder.isPresent()) {
                lootingLevel = killer.getMainHandItem().getEnchantmentLevel(lootingHolder.get());
            }
        }

        if (this.getMainHandItem().is(ModItems.REAPER_SCYTHE.get())) {
            // Starts at a one-in-three chance plus 0.1 per looting level, capped at 0.85: looting
            // III gives 0.333 + 0.3 = 0.633, and looting VI would give 0.933, which is capped to
            // 0.85.
            float dropChance = Math.min(0.85F, (1.0F / 3.0F) + (lootingLevel * 0.1F));
            if (this.random.nextFloat() < dropChance) {
                this.spawnAtLocation(new ItemStack(ModItems.REAPER_SCYTHE.get()));
            }
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        this.rollNaturalEquipment();
        return data;
    }

    public void rollNaturalEquipment() {
        // Clears the hand first so a re-roll never keeps an earlier scythe, and sets the main-hand
        // drop chance to zero so the scythe drops through the roll above rather than the standard
        // equipment drop; 20% of spawns get a scythe.
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        if (this.random.nextFloat() < 0.2f) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.REAPER_SCYTHE.get()));
        }
    }

    @Override
    protected void registerGoals() {
        // Both goals claim the MOVE flag, so the attack goal at priority 1 displaces wandering
        // whenever there is a target.
        this.goalSelector.addGoal(1, new ReaperAttackGoal());
        this.goalSelector.addGoal(2, new ReaperWanderGoal());
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0D)
                .add(Attributes.ARMOR, 40.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 40.0D)
                .add(Attributes.ATTACK_DAMAGE, 80.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 64.0D);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide) {
            // discard removes the entity without a death, so daytime removal in this dimension
            // yields no loot or experience.
            if (this.level().dimension().equals(ModDimensions.ANCIENT_UNIVERSE_KEY) && this.level().isDay()) {
                this.discard();
                return;
            }

            if (this.getTarget() == null) {
                // With no wanted position, velocity is damped each tick (0.9 horizontal, 0.8
                // vertical) and a sine bob of at most 0.01 is added; tickCount * 0.1 repeats about
                // every 63 ticks.
                if (!this.moveControl.hasWanted()) {
                    this.setDeltaMovement(this.getDeltaMovement().multiply(0.9D, 0.8D, 0.9D));
                    this.setDeltaMovement(this.getDeltaMovement().add(0, Math.sin(this.tickCount * 0.1D) * 0.01D, 0));
                }
                // One chance in 100 per tick, so an idle teleport happens about every 100 ticks on
                // average.
                if (this.random.nextInt(100) == 0) {
                    this.performRandomIdleTeleport();
                }
            }
        }
    }

    private void performRandomIdleTeleport() {
        // Picks a point up to 8 blocks away on each horizontal axis and up to 4 vertically; the
        // sound plays once at the old position and once at the new one, at different pitches.
        double tpX = this.getX() + (this.random.nextDouble() - 0.5D) * 16.0D;
        double tpY = this.getY() + (this.random.nextDouble() - 0.5D) * 8.0D;
        double tpZ = this.getZ() + (this.random.nextDouble() - 0.5D) * 16.0D;
        this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.7F);
        this.teleportTo(tpX, tpY, tpZ);
        this.setDeltaMovement(Vec3.ZERO);
        this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.9F);
    }

    class ReaperMoveControl extends MoveControl {
        public ReaperMoveControl(Reaper reaper) { super(reaper); }
        @Override
        public void tick() {
            // Only MOVE_TO drives motion, and hasWanted reports the same state; WAIT leaves
            // velocity to aiStep's idle damping.
            if (this.operation == MoveControl.Operation.MOVE_TO) {
                Vec3 vec3 = new Vec3(this.wantedX - Reaper.this.getX(), this.wantedY - Reaper.this.getY(), this.wantedZ - Reaper.this.getZ());
                double distance = vec3.length();
                // Arrival counts as being closer than the box's average edge length, which also
                // keeps the division below from reaching zero; on arrival velocity is halved.
                if (distance < Reaper.this.getBoundingBox().getSize()) {
                    this.operation = MoveControl.Operation.WAIT;
                    Reaper.this.setDeltaMovement(Reaper.this.getDeltaMovement().scale(0.5D));
                } else {
                    // Adds speedModifier * 0.0125 blocks per tick toward the goal each tick:
                    // 0.0125 while attacking at speed 1.0, and 0.009375 while wandering at 0.5 *
                    // 1.5.
                    Reaper.this.setDeltaMovement(Reaper.this.getDeltaMovement().add(vec3.scale(this.speedModifier * 0.0125D / distance)));
                    if (Reaper.this.getTarget() == null) {
                        Vec3 velocity = Reaper.this.getDeltaMovement();
                        // Negated atan2 of x over z, converted to degrees, gives the game's yaw;
                        // with no target it faces its motion, otherwise it faces the target.
                        Reaper.this.setYRot(-(float)Math.atan2(velocity.x, velocity.z) * (180F / (float)Math.PI));
                        Reaper.this.yBodyRot = Reaper.this.getYRot();
                    } else {
                        double dX = Reaper.this.getTarget().getX() - Reaper.this.getX();
                        double dZ = Reaper.this.getTarget().getZ() - Reaper.this.getZ();
                        Reaper.this.setYRot(-(float)Math.atan2(dX, dZ) * (180F / (float)Math.PI));
                        Reaper.this.yBodyRot = Reaper.this.getYRot();
                    }
                }
            }
        }
    }

    class ReaperAttackGoal extends Goal {
        /**
         * Counters live on the goal instance, so they carry over between targets and are not reset
         * when the goal stops.
         */
        private int attackCooldown = 0;
        private int teleportCooldown = 100;
        public ReaperAttackGoal() { this.setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() { return Reaper.this.getTarget() != null; }

        @Override
        public void tick() {
            LivingEntity target = Reaper.this.getTarget();
            if (target != null) {
                // Aims at half the target's eye height, roughly its middle.
                Reaper.this.moveControl.setWantedPosition(target.getX(), target.getY() + target.getEyeHeight() * 0.5D, target.getZ(), 1.0D);
                // A counter reaching 0 only allows an attempt on the next tick, so hits are at
                // least 21 ticks apart; teleports have the same one-tick delay after 160, then a
                // 1-in-60 chance each tick.
                if (this.attackCooldown > 0) {
                    this.attackCooldown--;
                } else if (Reaper.this.getBoundingBox().inflate(1.5D).intersects(target.getBoundingBox())) {
                    Reaper.this.doHurtTarget(target);
                    this.attackCooldown = 20;
                }
                if (this.teleportCooldown > 0) {
                    this.teleportCooldown--;
                } else if (Reaper.this.random.nextInt(60) == 0) {
                    this.performTeleportBehind(target);
                    this.teleportCooldown = 160;
                }
            }
        }
        private void performTeleportBehind(LivingEntity target) {
            Vec3 viewVector = target.getViewVector(1.0F);
            // The look direction is flattened to the horizontal, and the teleport lands 3 blocks
            // behind the target and half a block above its feet; a target looking straight up or
            // down gives a near-zero vector, which normalize turns into zero, placing the reaper
            // at the target's own spot.
            Vec3 horizontalLook = new Vec3(viewVector.x, 0, viewVector.z).normalize();
            double tpX = target.getX() - horizontalLook.x * 3.0D;
            double tpY = target.getY() + 0.5D;
            double tpZ = target.getZ() - horizontalLook.z * 3.0D;
            Reaper.this.level().playSound(null, Reaper.this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.7F);
            Reaper.this.teleportTo(tpX, tpY, tpZ);
            Reaper.this.setDeltaMovement(Vec3.ZERO);
            Reaper.this.level().playSound(null, Reaper.this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 0.9F);
        }
    }

    class ReaperWanderGoal extends Goal {
        public ReaperWanderGoal() { this.setFlags(EnumSet.of(Flag.MOVE)); }
        @Override
        public boolean canUse() { return !Reaper.this.moveControl.hasWanted() && Reaper.this.random.nextInt(10) == 0; }
        @Override
        public boolean canContinueToUse() { return false; }
        @Override
        public void start() {
            BlockPos pos = Reaper.this.blockPosition();
            // Offsets range from -7 to 7 horizontally and -5 to 5 vertically, aimed at the block
            // center; speed is 1.5 times the movement speed attribute, 0.75 by default.
            BlockPos targetPos = pos.offset(Reaper.this.random.nextInt(15) - 7, Reaper.this.random.nextInt(11) - 5, Reaper.this.random.nextInt(15) - 7);
            double wanderSpeed = Reaper.this.getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.5D;
            Reaper.this.moveControl.setWantedPosition(targetPos.getX() + 0.5D, targetPos.getY() + 0.5D, targetPos.getZ() + 0.5D, wanderSpeed);
        }
    }
}
