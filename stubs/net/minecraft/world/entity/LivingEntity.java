// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.tags.DamageTypeTags;

/** Health, attributes, effects, equipment and item use. hurt() applies armour/resistance/absorption and dies at 0 health. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public int hurtTime, hurtDuration, deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float attackAnim, oAttackAnim;

    public boolean swinging;
    public int swingTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float getAttackAnim(float partialTick) { float d = attackAnim - oAttackAnim; if (d < 0.0F) d++; return oAttackAnim + d * partialTick; }
    public InteractionHand swingingArm;
    public float xxa, yya, zza;
    protected boolean jumping, dead;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    protected net.minecraft.world.entity.player.Player lastHurtByPlayer;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private float speed;
    private boolean fallFlying;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) type));
        this.health = getMaxHealth();
        this.yHeadRot = this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH).add(Attributes.OXYGEN_BONUS).add(Attributes.BURNING_TIME).add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY).add(Attributes.MOVEMENT_EFFICIENCY).add(Attributes.ATTACK_KNOCKBACK)
                .add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED); // NeoForge gives every living entity its swim speed
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // --- attributes
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }
    public double getAttributeBaseValue(Holder<Attribute> a) { return attributes.getBaseValue(a); }
    public float getScale() { return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F; }
    public float getSpeed() { return speed; }
    public void setSpeed(float s) { speed = s; }
    /** Sprinting adds 30 % to the movement speed, as a transient modifier taken off when it stops. */
    @Override public void setSprinting(boolean b) {
        super.setSprinting(b);
        AttributeInstance movementSpeed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed == null) return;
        movementSpeed.removeModifier(SPRINTING_SPEED_BOOST);
        if (b) movementSpeed.addTransientModifier(new AttributeModifier(SPRINTING_SPEED_BOOST, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }
    private static final ResourceLocation SPRINTING_SPEED_BOOST = ResourceLocation.withDefaultNamespace("sprinting");
    public int getArmorValue() { return attributes.hasAttribute(Attributes.ARMOR) ? Mth.floor(getAttributeValue(Attributes.ARMOR)) : 0; }
    public float getLuck() { return 0.0F; }

    // --- health
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Mth.clamp(h, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Minecraft with NeoForge first posts LivingHealEvent, which can cancel the heal or change the
     * amount. This stub heals by the amount exactly as given.
     */
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float a) { internalSetAbsorptionAmount(Mth.clamp(a, 0.0F, getMaxAbsorption())); }
    protected void internalSetAbsorptionAmount(float a) { absorptionAmount = a; }
    public float getMaxAbsorption() { return attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0F; }
    public boolean isInvertedHealAndHarm() { return false; }

    // --- damage
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        // NeoForge: listeners may cancel or change the incoming damage.
        net.neoforged.neoforge.common.damagesource.DamageContainer container = new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        // NeoForge: a raised shield blocks; listeners of LivingShieldBlockEvent may change how much.
        if (amount > 0.0F && isDamageSourceBlocked(source)) {
            net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent block = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent(this, source, amount, true));
            // After a block, Minecraft calls hurtCurrentlyUsedShield and, when the direct attacker
            // is a living entity, knocks that attacker back from the shield. This stub only lowers
            // the damage and does neither.
            if (!block.isCanceled() && block.getBlocked()) {
                amount -= block.getBlockedDamage();
                if (amount <= 0.0F) return false;
            }
        }
        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount; fullHit = false;
        } else {
            lastHurt = amount; invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10; hurtTime = hurtDuration;
        }
        net.minecraft.world.entity.Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity le) setLastHurtByMob(le);
        if (attacker instanceof net.minecraft.world.entity.player.Player p) { lastHurtByPlayerTime = 100; lastHurtByPlayer = p; }
        if (fullHit) markHurt();
        // A full hit from an entity pushes away from it.
        if (fullHit && attacker != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ());
        lastDamageSource = source; lastDamageStamp = level().getGameTime();
        if (isDeadOrDying()) die(source);
        return true;
    }
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float original = amount;
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        // NeoForge: LivingDamageEvent.Pre may change what reaches health; Post reports what did.
        net.neoforged.neoforge.common.damagesource.DamageContainer container = new net.neoforged.neoforge.common.damagesource.DamageContainer(source, original);
        container.setNewDamage(afterAbsorption);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre(this, container));
        afterAbsorption = Math.max(0.0F, container.getNewDamage());
        if (afterAbsorption != 0.0F) setHealth(getHealth() - afterAbsorption);
        if (afterAbsorption > 0.0F) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post(this, container));
    }
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        hurtArmor(source, amount);
        float armor = getArmorValue(), toughness = attributes.hasAttribute(Attributes.ARMOR_TOUGHNESS) ? (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0F;
        float f = 2.0F + toughness / 4.0F;
        float g = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - g / 25.0F);
    }
    /** Wears the armour that takes a hit; only players' armour wears (Player). */
    protected void hurtArmor(DamageSource source, float amount) {}
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        if (hasEffect(MobEffects.DAMAGE_RESISTANCE) && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        // Minecraft goes on to lower the damage by the protection enchantments on the armour,
        // unless the source bypasses enchantments. This stub applies only the Resistance effect.
        return amount;
    }
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        // NeoForge: a cancelled death event keeps the entity alive.
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        level().broadcastEntityEvent(this, (byte) 3);
        if (!level().isClientSide) {
            // NeoForge: the death's drops are gathered, and with those listeners add go into the level unless the event is cancelled.
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            captureDrops(drops);
            dropAllDeathLoot(source);
            captureDrops(null);
            net.neoforged.neoforge.event.entity.living.LivingDropsEvent dropsEvent =
                    new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(this, source, drops, lastHurtByPlayerTime > 0);
            if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(dropsEvent).isCanceled()) {
                for (net.minecraft.world.entity.item.ItemEntity drop : dropsEvent.getDrops()) level().addFreshEntity(drop);
            }
            dropExperience();
        }
    }
    /**
     * Minecraft rolls the loot table only when the doMobLoot game rule is on, and it also drops
     * the entity's equipment. This stub always rolls the table and drops no equipment.
     */
    protected void dropAllDeathLoot(DamageSource source) { dropFromLootTable(source, lastHurtByPlayerTime > 0); }
    /** Rolls the entity's loot table (with the killer, and the player's luck when a player hit it lately) into drops at its feet. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        if (!(level() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        net.minecraft.world.level.storage.loot.LootParams.Builder params = new net.minecraft.world.level.storage.loot.LootParams.Builder(sl)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, this)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        if (recentlyHit && lastHurtByPlayer != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer).withLuck(lastHurtByPlayer.getLuck());
        for (ItemStack drop : sl.getServer().reloadableRegistries().getLootTable(getLootTable())
                .getRandomItems(params.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY), getLootTableSeed())) spawnAtLocation(drop);
    }
    /** The death loot table: <namespace>:entities/<path> of the entity type. */
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() {
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(getType());
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id == null ? net.minecraft.resources.ResourceLocation.withDefaultNamespace("empty") : id.withPrefix("entities/"));
    }
    public long getLootTableSeed() { return 0L; }
    /** Experience dropped on death (none unless the entity gives some). */
    public int getExperienceReward() { return 0; }
    /** A death a player caused lately drops the experience reward as an orb; NeoForge's LivingExperienceDropEvent may change or cancel it. */
    protected void dropExperience() {
        if (lastHurtByPlayerTime <= 0) return;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward()));
        // Minecraft drops experience only while the doMobLoot game rule is on, and it splits the
        // amount into several orbs through ExperienceOrb.award. This stub spawns one orb holding
        // the whole amount.
        if (!event.isCanceled() && event.getDroppedExperience() > 0) level().addFreshEntity(new ExperienceOrb(level(), getX(), getY(), getZ(), event.getDroppedExperience()));
    }
    /**
     * Minecraft removes the body only on the server and first broadcasts the death-poof entity
     * event. This stub removes it on either side and broadcasts nothing.
     */
    protected void tickDeath() { if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED); }
    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    public DamageSource getLastDamageSource() { return level().getGameTime() - lastDamageStamp > 40L ? null : lastDamageSource; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtByPlayer(net.minecraft.world.entity.player.Player p) { lastHurtByPlayer = p; lastHurtByPlayerTime = tickCount; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity le) { lastHurtMob = le; lastHurtMobTimestamp = tickCount; } }
    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }
    public void knockback(double strength, double x, double z) {
        // NeoForge: LivingKnockBackEvent may change the strength and direction, or cancel the knockback.
        net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength(); x = event.getRatioX(); z = event.getRatioZ();
        strength *= 1.0 - (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE) ? getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0.0);
        if (strength <= 0.0) return;
        hasImpulse = true;
        // When x and z are both nearly zero, Minecraft swaps in a small random direction before
        // normalising. This stub uses the values exactly as the event gives them.
        net.minecraft.world.phys.Vec3 v = getDeltaMovement(), k = new net.minecraft.world.phys.Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - k.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - k.z);
    }
    /**
     * Minecraft also refuses to attack any player while the difficulty is peaceful. This stub
     * checks only for creative and spectator players and then canBeSeenAsEnemy.
     */
    public boolean canAttack(LivingEntity target) { return !(target instanceof net.minecraft.world.entity.player.Player p && (p.isCreative() || p.isSpectator())) && target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive(); }
    /**
     * Minecraft casts a ray from eye to eye that blocks can stop, and it gives up beyond 128
     * blocks. This stub only checks that both entities are in the same level.
     */
    public boolean hasLineOfSight(Entity other) { return other.level() == level(); }
    /** Raising a shield (an item used with the BLOCK animation) blocks once it has been up for 5 ticks. */
    public boolean isBlocking() {
        return isUsingItem() && useItem.getUseAnimation() == net.minecraft.world.item.UseAnim.BLOCK
                && useItem.getUseDuration(this) - useItemRemaining >= 5;
    }
    /**
     * Minecraft blocks only attacks whose source position is in front of the entity. This stub
     * blocks from any direction while the shield is up.
     */
    public boolean isDamageSourceBlocked(DamageSource source) { return isBlocking() && !source.is(DamageTypeTags.BYPASSES_SHIELD); }
    public boolean isSensitiveToWater() { return false; }
    public boolean isAffectedByPotions() { return !isDeadOrDying(); }
    public boolean attackable() { return true; }
    private net.minecraft.core.BlockPos sleepingPos;
    public boolean isSleeping() { return sleepingPos != null; }
    public java.util.Optional<net.minecraft.core.BlockPos> getSleepingPos() { return java.util.Optional.ofNullable(sleepingPos); }
    public void setSleepingPos(net.minecraft.core.BlockPos p) { sleepingPos = p; }
    public void stopSleeping() { sleepingPos = null; }
    public boolean isBaby() { return false; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    /**
     * Minecraft gives a random pitch around 1.0, and around 1.5 for babies. This stub always
     * returns 1.0.
     */
    public float getVoicePitch() { return 1.0F; }
    public float getSoundVolume() { return 1.0F; }
    public void setJumping(boolean b) { jumping = b; }
    public boolean isFallFlying() { return fallFlying; }
    public void setFallFlying(boolean b) { fallFlying = b; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * Minecraft restarts the swing timer and, on the server, sends an animate packet to clients.
     * This stub only sets the flag and the arm and leaves swingTime unchanged.
     */
    public void swing(InteractionHand hand, boolean sync) { swinging = true; swingingArm = hand; }
    /**
     * Minecraft checks the block at the feet, such as ladders and vines. This stub is never on a
     * climbable block.
     */
    public boolean onClimbable() { return false; }
    public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float v) { yHeadRot = v; }
    @Override public void setYBodyRot(float v) { yBodyRot = v; }
    public float getArmorCoverPercentage() { int n = 0, c = 0; for (EquipmentSlot s : EquipmentSlot.values()) if (s.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) { n++; if (!getItemBySlot(s).isEmpty()) c++; } return n > 0 ? (float) c / n : 0.0F; }

    // --- effects
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> e) { return activeEffects.containsKey(e); }
    public MobEffectInstance getEffect(Holder<MobEffect> e) { return activeEffects.get(e); }
    public boolean canBeAffected(MobEffectInstance i) {
        // NeoForge asks its listeners first (MobEffectEvent.Applicable).
        var event = new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable(this, i);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        return event.getApplicationResult();
    }
    public boolean addEffect(MobEffectInstance i) { return addEffect(i, null); }
    public boolean addEffect(MobEffectInstance i, Entity source) {
        if (!canBeAffected(i)) return false;
        MobEffectInstance old = activeEffects.get(i.getEffect());
        if (old == null) { activeEffects.put(i.getEffect(), i); onEffectAdded(i, source); i.onEffectAdded(this); return true; }
        if (old.update(i)) { onEffectUpdated(old, true, source); return true; }
        return false;
    }
    public void forceAddEffect(MobEffectInstance i, Entity source) {
        if (!canBeAffected(i)) return;
        MobEffectInstance old = activeEffects.put(i.getEffect(), i);
        if (old == null) onEffectAdded(i, source); else onEffectUpdated(i, true, source);
    }
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> e) { return activeEffects.remove(e); }
    public boolean removeEffect(Holder<MobEffect> e) {
        MobEffectInstance i = removeEffectNoUpdate(e);
        if (i != null) { onEffectRemoved(i); return true; }
        return false;
    }
    public boolean removeAllEffects() {
        if (level().isClientSide || activeEffects.isEmpty()) return false;
        for (MobEffectInstance i : new ArrayList<>(activeEffects.values())) { activeEffects.remove(i.getEffect()); onEffectRemoved(i); }
        return true;
    }
    protected void onEffectAdded(MobEffectInstance i, Entity source) {
        if (!level().isClientSide) { i.getEffect().value().addAttributeModifiers(attributes, i.getAmplifier()); i.onEffectStarted(this); }
    }
    protected void onEffectUpdated(MobEffectInstance i, boolean reapply, Entity source) {
        if (reapply && !level().isClientSide) { MobEffect e = i.getEffect().value(); e.removeAttributeModifiers(attributes); e.addAttributeModifiers(attributes, i.getAmplifier()); }
    }
    protected void onEffectRemoved(MobEffectInstance i) {
        if (!level().isClientSide) i.getEffect().value().removeAttributeModifiers(attributes);
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }
    protected void tickEffects() {
        Iterator<Holder<MobEffect>> it = new ArrayList<>(activeEffects.keySet()).iterator();
        while (it.hasNext()) {
            Holder<MobEffect> h = it.next();
            MobEffectInstance i = activeEffects.get(h);
            if (i != null && !i.tick(this, () -> onEffectUpdated(i, true, null))) {
                if (!level().isClientSide) { activeEffects.remove(h); onEffectRemoved(i); }
            }
        }
    }

    // --- equipment and item use
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> getArmorSlots() { java.util.List<ItemStack> l = new ArrayList<>(); for (EquipmentSlot s : EquipmentSlot.values()) if (s.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) l.add(getItemBySlot(s)); return l; }
    public Iterable<ItemStack> getHandSlots() { return java.util.List.of(getMainHandItem(), getOffhandItem()); }
    public Iterable<ItemStack> getAllSlots() { java.util.List<ItemStack> l = new ArrayList<>(); for (EquipmentSlot s : EquipmentSlot.values()) l.add(getItemBySlot(s)); return l; }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    private final net.minecraft.world.entity.ai.Brain<?> brain = new net.minecraft.world.entity.ai.Brain<>();
    public net.minecraft.world.entity.ai.Brain<?> getBrain() { return brain; }
    /** Shows this entity picking up another (item, arrow, orb); the picked entity is removed by the caller. */
    public void take(Entity entity, int amount) {}
    /** NeoForge: whether this entity loses air in the fluid type. */
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) { return type.canDrownIn(this); }
    public boolean isHolding(java.util.function.Predicate<ItemStack> predicate) { return predicate.test(getMainHandItem()) || predicate.test(getOffhandItem()); }
    public ItemStack getWeaponItem() { return getMainHandItem(); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) { return stack.getEquipmentSlot() != null ? stack.getEquipmentSlot() : EquipmentSlot.MAINHAND; }
    public boolean isUsingItem() { return !useItem.isEmpty() && useItemRemaining > 0; }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedItemHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack s = getItemInHand(hand);
        if (s.isEmpty() || isUsingItem()) return;
        // NeoForge: LivingEntityUseItemEvent.Start sets the use time; a cancelled start does not use the item.
        var start = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Start(this, s, s.getUseDuration(this)));
        if (!start.isCanceled()) { useItem = s; usedItemHand = hand; useItemRemaining = start.getDuration(); }
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public void releaseUsingItem() { if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining); stopUsingItem(); }
    protected void completeUsingItem() {
        if (!useItem.isEmpty()) { ItemStack r = useItem.finishUsingItem(level(), this); InteractionHand h = usedItemHand; stopUsingItem(); if (r != getItemInHand(h)) setItemInHand(h, r); }
    }
    /**
     * Minecraft also calls the item's onUseTick each tick and stops when the hand no longer holds
     * the same item. It completes the use only on the server and not for items that act on
     * release. This stub only counts down.
     */
    protected void updateUsingItem() { if (isUsingItem() && --useItemRemaining == 0) completeUsingItem(); }
    public ItemStack eat(Level level, ItemStack food) { return eat(level, food, food.getFoodProperties(this)); }
    /**
     * Minecraft also plays the eating sound and applies the food's effects. This stub only shrinks
     * the stack, and only when the stack has food properties.
     */
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties props) { if (props != null) food.consume(1, this); return food; }
    public void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {}
    public static EquipmentSlot getSlotForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    /** Riptide: spin forward for the given ticks, hurting what is hit for the given damage. */
    protected int autoSpinAttackTicks;
    protected float autoSpinAttackDmg;
    protected ItemStack autoSpinAttackItemStack = ItemStack.EMPTY;
    public void startAutoSpinAttack(int ticks, float damage, ItemStack stack) { autoSpinAttackTicks = ticks; autoSpinAttackDmg = damage; autoSpinAttackItemStack = stack; }
    public boolean isAutoSpinAttack() { return autoSpinAttackTicks > 0; }
    /** Equipment worn at the last check; a change swaps the old stack's attribute modifiers for the new stack's. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new java.util.EnumMap<>(EquipmentSlot.class);
    /**
     * Minecraft with NeoForge also posts LivingEquipmentChangeEvent, calls onEquipItem and sends
     * the new equipment to clients. This stub only swaps the attribute modifiers.
     */
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(old, now)) continue;
            if (!old.isEmpty()) old.forEachModifier(slot, (attribute, modifier) -> { AttributeInstance i = getAttribute(attribute); if (i != null) i.removeModifier(modifier.id()); });
            if (!now.isEmpty()) now.forEachModifier(slot, (attribute, modifier) -> { AttributeInstance i = getAttribute(attribute); if (i != null) { i.removeModifier(modifier.id()); i.addTransientModifier(modifier); } });
            lastEquipment.put(slot, now.copy());
        }
    }

    // --- ticking
    @Override public void tick() {
        super.tick();
        updateUsingItem();
        if (!level().isClientSide) detectEquipmentUpdates();
        // Minecraft hurts the entities a riptide spin collides with and ends the spin on a hit.
        // This stub only counts the ticks down and never deals the damage.
        if (autoSpinAttackTicks > 0) autoSpinAttackTicks--;
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }
    @Override public void baseTick() {
        super.baseTick();
        // Minecraft also counts lastHurtByPlayerTime down here and forgets the attacking player
        // and mob once their time runs out. This stub never does this. After a single player hit,
        // the stub's later death still counts as player-caused, drops experience and uses the
        // player's luck for loot, no matter how long ago the hit was.
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide) tickEffects();
        // Inside a suffocating block at the eyes: 1 in-wall damage each tick.
        if (isAlive() && !level().isClientSide && isInWall()) hurt(damageSources().inWall(), 1.0F);
        if (isAlive() && !level().isClientSide) breathe();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
    }
    /**
     * Under water an entity that can drown loses 1 air a tick, else it regains what increaseAirSupply gives; NeoForge's
     * LivingBreatheEvent may change both. Out of air (at -20) it takes 2 drowning damage and starts again from 0.
     */
    private void breathe() {
        boolean canBreathe = !isUnderWater() || !canDrownInFluidType(net.neoforged.neoforge.common.NeoForgeMod.WATER_TYPE.value())
                || net.minecraft.world.effect.MobEffectUtil.hasWaterBreathing(this) || this instanceof net.minecraft.world.entity.player.Player p && p.getAbilities().invulnerable;
        int air = getAirSupply();
        // Minecraft uses the OXYGEN_BONUS attribute to give each underwater tick a chance of
        // costing no air. This stub always charges 1 air, even though the attribute is registered.
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingBreatheEvent(this, canBreathe, 1, increaseAirSupply(air) - air));
        if (event.canBreathe()) setAirSupply(Math.min(getAirSupply() + event.getRefillAirAmount(), getMaxAirSupply()));
        else setAirSupply(getAirSupply() - event.getConsumeAirAmount());
        if (getAirSupply() <= -20) { setAirSupply(0); hurt(damageSources().drown(), 2.0F); }
    }
    protected int increaseAirSupply(int air) { return Math.min(air + 4, getMaxAirSupply()); }
    public void aiStep() {
        if (!isDeadOrDying() && isEffectiveAi()) serverAiStep(); // a dying mob is immobile
        // Minecraft waits 10 ticks between ground jumps and swims upward when jumping in water.
        // This stub jumps on every tick the flag is set on the ground and does nothing in water.
        if (jumping && onGround() && !isInWater()) jumpFromGround(); // jumping on the ground, not in water, jumps
        travel(new net.minecraft.world.phys.Vec3(xxa, yya, zza));
    }
    protected void serverAiStep() {}
    /**
     * Stand-in travel: the walk input pushes along the facing (on the ground by the speed, less on slippery blocks; in the
     * air by 0.02), then the entity moves by its motion; gravity and the ground's friction apply. In water the push is
     * 0.02 scaled by NeoForge's swim speed, the water slows all motion to 0.8 a tick and gravity pulls a sixteenth as hard.
     */
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (isNoAi()) return;
        if (isInWater()) {
            var swimSpeed = net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED;
            moveRelative(0.02F * (float) (attributes.hasAttribute(swimSpeed) ? getAttributeValue(swimSpeed) : 1.0), input);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.8).subtract(0, isNoGravity() ? 0.0 : getGravity() / 16.0, 0));
            return;
        }
        float friction = onGround() ? level().getBlockState(getBlockPosBelowThatAffectsMyMovement()).getFriction() : 1.0F;
        moveRelative(onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        double gravity = isNoGravity() ? 0.0 : getGravity();
        float slowdown = onGround() ? friction * 0.91F : 0.91F;
        setDeltaMovement(getDeltaMovement().multiply(slowdown, 0.98, slowdown).subtract(0, gravity, 0));
    }
    /** Where a living entity looks sideways: its head's yaw. */
    @Override public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yHeadRot : Mth.lerp(partialTick, yHeadRotO, yHeadRot); }
    protected boolean isNoAi() { return false; }
    @Override protected double getDefaultGravity() { return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08; }
    public void jumpFromGround() {
        // Minecraft adds a forward push of 0.2 for a sprinting jump. This stub only sets the
        // upward motion.
        setDeltaMovement(getDeltaMovement().x, getJumpPower(), getDeltaMovement().z); hasImpulse = true;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }
    public float getJumpBoostPower() { return hasEffect(MobEffects.JUMP) ? 0.1F * (getEffect(MobEffects.JUMP).getAmplifier() + 1.0F) : 0.0F; }
    /**
     * Minecraft multiplies the strength by the block's jump factor and adds getJumpBoostPower.
     * This stub ignores both, so the Jump Boost effect does not raise the jump.
     */
    protected float getJumpPower() { return (float) (attributes.hasAttribute(Attributes.JUMP_STRENGTH) ? getAttributeValue(Attributes.JUMP_STRENGTH) : 0.42); }
    /** Before a landing's fall damage the water state is brought up to date: a fall into water ends there. */
    @Override protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        if (!isInWater()) updateInWaterStateAndDoWaterCurrentPushing();
        super.checkFallDamage(y, onGround, state, pos);
    }
    /** A landing's damage (Block.fallOn calls it): the fall beyond the safe fall distance, hurt with the fall source. */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Minecraft with NeoForge first posts LivingFallEvent, which can cancel the damage or
        // change the distance and multiplier, and it plays a fall sound. This stub does neither.
        int dmg = calculateFallDamage(distance, multiplier);
        if (dmg > 0) { hurt(source, dmg); return true; }
        return false;
    }
    protected int calculateFallDamage(float distance, float multiplier) {
        double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
        double scale = attributes.hasAttribute(Attributes.FALL_DAMAGE_MULTIPLIER) ? getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) : 1.0;
        // Minecraft returns 0 for entity types in the fall-damage-immune tag. This stub has no
        // such check.
        return Mth.ceil((distance - safe) * multiplier * scale);
    }

    // --- NBT
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) { ListTag l = new ListTag(); for (MobEffectInstance i : activeEffects.values()) l.add(i.save()); tag.put("active_effects", l); }
        tag.putBoolean("FallFlying", isFallFlying());
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        internalSetAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("attributes", 9)) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("active_effects", 9)) {
            ListTag l = tag.getList("active_effects", 10);
            for (int i = 0; i < l.size(); i++) { MobEffectInstance e = MobEffectInstance.load(l.getCompound(i)); if (e != null) activeEffects.put(e.getEffect(), e); }
        }
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        fallFlying = tag.getBoolean("FallFlying");
    }

    /** The size before scaling: the type's; living entities override it per pose. */
    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }
    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
}
