// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: inventory (which is also its equipment), abilities, food, experience, cooldowns and chat it was shown. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** Public and assignable, as the host's access transformer makes it. */
    public FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    /** Messages shown to this player (chat and action bar), newest last. */
    public final List<Component> shownMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = this.inventoryMenu;
    }

    /** The menu open when no other is. */
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu;

    /** Closes the open menu: it gets removed() and the inventory menu is open again. */
    public void closeContainer() { doCloseContainer(); }

    public void doCloseContainer() {
        if (this.containerMenu != null && this.containerMenu != this.inventoryMenu) this.containerMenu.removed(this);
        this.containerMenu = this.inventoryMenu;
    }

    /** NeoForge: opens a menu whose client copy is built from extra data; only a server player can. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) {
        return java.util.OptionalInt.empty();
    }

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return openMenu(provider, buf -> {}); }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5).add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.SUBMERGED_MINING_SPEED).add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY).add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    public boolean hasInfiniteMaterials() { return isCreative(); }
    public boolean isLocalPlayer() { return false; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    @Override public boolean isAlliedTo(Entity other) { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean isHurt() { return getHealth() > 0.0F && getHealth() < getMaxHealth(); }
    public boolean canEat(boolean ignoreHunger) { return abilities.invulnerable || ignoreHunger || foodData.needsFood(); }
    public void causeFoodExhaustion(float f) { if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(f); }
    /** Eating feeds the food data first; the living part then uses the item up. */
    @Override public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties props) {
        if (props != null) getFoodData().eat(props);
        return super.eat(level, food, props);
    }
    @Override public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }
    public boolean mayBuild() { return abilities.mayBuild; }

    // --- statistics
    /** How often each statistic was awarded to this player. */
    public final java.util.Map<net.minecraft.stats.Stat<?>, Integer> awardedStats = new java.util.HashMap<>();
    public void awardStat(net.minecraft.stats.Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(net.minecraft.stats.Stat<?> stat, int amount) { awardedStats.merge(stat, amount, Integer::sum); }

    /** A sound only this player hears: recorded by the level like others. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { level().playSound(null, getX(), getY(), getZ(), sound, source, volume, pitch); }

    // --- messages
    public void displayClientMessage(Component message, boolean actionBar) { shownMessages.add(message); }
    @Override public void sendSystemMessage(Component message) { shownMessages.add(message); }

    // --- equipment lives in the inventory
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> {}
        }
    }
    /** The ammunition a projectile weapon would use: hands first, then the inventory; creative players get a fresh arrow. */
    public ItemStack getProjectile(ItemStack weapon) {
        java.util.function.Predicate<ItemStack> ammo = weapon.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem pw ? pw.getAllSupportedProjectiles() : s -> false;
        ItemStack found = hasInfiniteMaterials() ? new ItemStack(net.minecraft.world.item.Items.ARROW) : ItemStack.EMPTY;
        if (ammo.test(getOffhandItem())) found = getOffhandItem();
        else if (ammo.test(getMainHandItem())) found = getMainHandItem();
        else for (int i = 0; i < inventory.getContainerSize(); i++) { ItemStack s = inventory.getItem(i); if (ammo.test(s)) { found = s; break; } }
        // NeoForge lets handlers swap the ammunition (LivingGetProjectileEvent) before the weapon uses it.
        net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent event = new net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent(this, weapon, found);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
        return event.getProjectileItemStack();
    }
    /** Picking up an entity (item, arrow ...): nothing to animate in the stand-in. */
    public void take(Entity entity, int amount) {}
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrower) { return drop(stack, false, includeThrower); }
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        if (!level().isClientSide) level().addFreshEntity(e);
        return e;
    }

    // --- experience
    public int getXpNeededForNextLevel() { return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2; }
    public void giveExperiencePoints(int xp) {
        experienceProgress += (float) xp / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + xp, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) { giveExperienceLevels(-1); experienceProgress = 1.0F + f / getXpNeededForNextLevel(); }
            else { giveExperienceLevels(-1); experienceProgress = 0.0F; }
        }
        while (experienceProgress >= 1.0F) { experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel(); giveExperienceLevels(1); experienceProgress /= getXpNeededForNextLevel(); }
    }
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0.0F; totalExperience = 0; }
    }
    public int getExperienceReward() { return Math.min(experienceLevel * 7, 100); }
    /** Pays an enchanting cost in levels. */
    public void onEnchantmentPerformed(net.minecraft.world.item.ItemStack stack, int levels) {
        experienceLevel -= levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0.0F; totalExperience = 0; }
    }

    // --- combat
    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
    public float getAttackStrengthScale(float partial) { return Mth.clamp((attackStrengthTicker + partial) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F); }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }
    /** Plain melee hit: attack damage scaled by the charge, as a player-attack damage source. */
    public void attack(Entity target) {
        if (!target.isAttackable()) return;
        float charge = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + charge * charge * 0.8F);
        // A charged hit while falling is critical (x1.5); NeoForge's CriticalHitEvent may change both.
        boolean critical = charge > 0.9F && fallDistance > 0.0F && !onGround() && !onClimbable() && !isInWater() && !hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
                && !isPassenger() && target instanceof LivingEntity && !isSprinting();
        var crit = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CriticalHitEvent(this, target, 1.5F, critical));
        if (crit.isCriticalHit()) damage *= crit.getDamageMultiplier();
        if (damage > 0.0F && target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            // The held weapon reacts to the hit (fire, effects) and then wears.
            ItemStack weapon = getMainHandItem();
            if (target instanceof LivingEntity living && !weapon.isEmpty() && weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
        }
        // NeoForge resets the charge after the hit, so damage events and weapons still see it.
        resetAttackStrengthTicker();
    }
    /**
     * A right click on an entity: NeoForge's EntityInteract goes first (a cancelled event ends the click with its
     * result), then the held item's interaction with a living target.
     */
    public net.minecraft.world.InteractionResult interactOn(Entity target, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) return net.minecraft.world.InteractionResult.PASS;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        return !stack.isEmpty() && target instanceof LivingEntity living ? stack.interactLivingEntity(this, living, hand) : net.minecraft.world.InteractionResult.PASS;
    }
    /** A player who may fly (creative, spectator) takes no fall damage. */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(distance, multiplier, source);
    }
    @Override public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }
    /** Each armour piece worn loses a quarter of the hit (at least 1); fire-resistant pieces none to fire. */
    @Override protected void hurtArmor(DamageSource source, float amount) {
        if (amount <= 0.0F) return;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.getItem() instanceof net.minecraft.world.item.ArmorItem && !(stack.has(net.minecraft.core.component.DataComponents.FIRE_RESISTANT) && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)))
                stack.hurtAndBreak((int) Math.max(1.0F, amount / 4.0F), this, slot);
        }
    }
    /** A player's head turns with its view. */
    @Override protected void serverAiStep() { super.serverAiStep(); yHeadRot = getYRot(); }
    /**
     * A player walks at its movement speed; the inventory ticks, then a living player, not a spectator, touches each entity
     * its box grown by 1 (0.5 up and down) meets, every step.
     */
    @Override public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        inventory.tick();
        if (isAlive() && !isSpectator()) for (Entity touched : level().getEntities(this, getBoundingBox().inflate(1.0D, 0.5D, 1.0D), e -> true)) if (!touched.isRemoved()) touched.playerTouch(this);
    }
    @Override public void tick() {
        attackStrengthTicker++;
        cooldowns.tick();
        if (!level().isClientSide) foodData.tick(this);
        super.tick();
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress); tag.putInt("XpLevel", experienceLevel); tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP"); experienceLevel = tag.getInt("XpLevel"); totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
