/*
 * Defines a hostile humanoid mob that holds an enchanted netherite pickaxe and a glinting TNT
 * item. Each melee hit it lands gives the target long Mining Fatigue and Slowness, and it leaves a
 * primed TNT behind when it dies. The server applies the loadout at construction and again in
 * finalizeSpawn. Natural spawn checks go to AncientSpawnRules whenever a server level accessor is
 * available.
 */
package net.solvolin.yetrealm.entity.custom;

import javax.annotation.Nullable;

import net.solvolin.yetrealm.entity.AncientSpawnRules;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

public class CaveGoblin extends Monster {
    /**
     * Lengths are in game ticks at 20 per second: 1200 ticks of Mining Fatigue is one minute, 800
     * ticks of Slowness is 40 seconds, and the 80-tick fuse gives four seconds before the death
     * TNT explodes.
     */
    private static final int MINING_FATIGUE_DURATION_TICKS = 20 * 60;
    private static final int SLOWNESS_DURATION_TICKS = 20 * 40;
    private static final int DEATH_TNT_FUSE_TICKS = 80;

    private static final double VANILLA_ZOMBIE_MOVEMENT_SPEED = 0.23D;
    private static final double VANILLA_BABY_ZOMBIE_SPEED_MULTIPLIER = 1.5D;
    private static final double CAVE_GOBLIN_MOVEMENT_SPEED = 0.483D;
    private static final double VANILLA_ZOMBIE_FOLLOW_RANGE = 35.0D;
    /**
     * Double the zombie value, so the goblin tracks targets up to 70 blocks away.
     */
    private static final double CAVE_GOBLIN_FOLLOW_RANGE = VANILLA_ZOMBIE_FOLLOW_RANGE * 2.0D;

    public CaveGoblin(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        // Experience orb value granted when the goblin is killed.
        this.xpReward = 24;

        // Equipment is built only on the server; the client gets the mob's held items through
        // entity synchronisation.
        if (!level.isClientSide) {
            this.applyDefaultLoadout();
        }
    }

    /**
     * Supplies this entity type's attribute set. Health 150, damage 35 and armor 40 are far above
     * ordinary hostile mobs, and 0.15 knockback resistance cuts knockback by 15%.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150.0D)
                .add(Attributes.ATTACK_DAMAGE, 35.0D)
                .add(Attributes.ARMOR, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, CAVE_GOBLIN_MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, CAVE_GOBLIN_FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete for the same controls. Staying afloat comes first,
        // then melee chasing at 1.12 times base speed without pursuing a target it can no longer
        // see, then wandering and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.12D, false));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 0.86D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Retaliating against whoever hurt it takes precedence over picking the nearest player,
        // and that player search requires line of sight.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        // On a server level, spawn checks go entirely through the mod's rules with this mob's
        // type, block position and random source. Any other accessor falls back to the inherited
        // check.
        if (level instanceof ServerLevelAccessor serverLevel) {
            return AncientSpawnRules.canSpawnCaveGoblin(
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
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            @Nullable SpawnGroupData spawnData
    ) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Re-applied after the inherited spawn setup, so the final held items are this loadout
        // whatever that setup did.
        this.applyDefaultLoadout();
        return data;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);

        // Debuffs land only when the parent attack reports a hit and the target can carry effects.
        // Amplifier 1 is Mining Fatigue II and amplifier 2 is Slowness III, both visible with an
        // icon.
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(
                    MobEffects.DIG_SLOWDOWN,
                    MINING_FATIGUE_DURATION_TICKS,
                    1,
                    false,
                    true,
                    true
            ));

            living.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN,
                    SLOWNESS_DURATION_TICKS,
                    2,
                    false,
                    true,
                    true
            ));
        }

        return hurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        // The TNT is placed before the inherited death handling runs, using the goblin's current
        // position.
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel serverLevel) {
            this.spawnDeathTnt(serverLevel);
        }

        super.die(damageSource);
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    private void applyDefaultLoadout() {
        this.setItemSlot(EquipmentSlot.MAINHAND, this.createGoblinPickaxe());
        this.setItemSlot(EquipmentSlot.OFFHAND, this.createLitTntItem());

        // A 10% chance to drop the pickaxe on death; the offhand TNT never drops.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.10F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    private ItemStack createGoblinPickaxe() {
        ItemStack pickaxe = new ItemStack(Items.NETHERITE_PICKAXE);
        // Enchantments are registry entries, so they are looked up through the level's registry
        // access. A missing registry or entry throws instead of yielding an unenchanted pickaxe.
        HolderLookup.RegistryLookup<Enchantment> enchantments =
                this.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        // Levels are applied as given, so Efficiency 10 sits above the vanilla maximum of 5.
        pickaxe.enchant(enchantments.getOrThrow(Enchantments.SHARPNESS), 5);
        pickaxe.enchant(enchantments.getOrThrow(Enchantments.EFFICIENCY), 10);

        return pickaxe;
    }

    private ItemStack createLitTntItem() {
        ItemStack tnt = new ItemStack(Items.TNT);
        // Only the shimmer is forced on; the stack stays a plain TNT item carried for looks in the
        // offhand.
        tnt.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return tnt;
    }

    private void spawnDeathTnt(ServerLevel level) {
        // Raised 0.1 above the goblin's feet and owned by the goblin, so the explosion is
        // attributed to it.
        PrimedTnt primedTnt = new PrimedTnt(level, this.getX(), this.getY() + 0.1D, this.getZ(), this);
        primedTnt.setFuse(DEATH_TNT_FUSE_TICKS);
        level.addFreshEntity(primedTnt);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Zombie sounds are reused for the ambient, hurt and death noises.
        return SoundEvents.ZOMBIE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }
}
