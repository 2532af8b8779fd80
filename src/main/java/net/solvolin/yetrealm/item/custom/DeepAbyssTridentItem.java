/*
 * Implements a charged trident that either throws itself or, with Riptide, launches the user into
 * a dash that ends in a water tornado. Releasing a charged use turns the hold time into a charge
 * scale from 0 to 1. Without Riptide, a thrown entity carries that scale, a copy of the stack and
 * the base damage. With Riptide, the dash state is kept as tags in the player's persistent data.
 * tickRiptideDash counts those tags down on every call, spawns the tornado on impact and clears
 * them, and shouldNegateImpactDamage reads the same tags. The public static helpers clamp the
 * scale, derive tornado lifetime and filter out owners, allies and allies' pets as targets.
 */
package net.solvolin.yetrealm.item.custom;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import net.solvolin.yetrealm.entity.custom.AbyssWaterTornadoEntity;
import net.solvolin.yetrealm.entity.custom.DeepAbyssTridentEntity;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DeepAbyssTridentItem extends TridentItem {
    /**
     * Base damage handed to thrown tridents and tornadoes, and the total melee damage the
     * attribute modifier produces.
     */
    public static final float TOTAL_ATTACK_DAMAGE = 22.0F;
    /**
     * Used in this class only for the tooltip, where it is shown as "2x".
     */
    public static final float SKILL_DAMAGE_MULTIPLIER = 2.0F;
    /**
     * The player's base attack damage is 1.0, so adding 21 gives a total of 22.
     */
    public static final double ATTACK_DAMAGE_BONUS = TOTAL_ATTACK_DAMAGE - 1.0D;
    /**
     * Added to the player's base attack speed of 4.0, this gives 1.4 attacks per second.
     */
    public static final double ATTACK_SPEED_MODIFIER = -2.6D;
    public static final double ENTITY_INTERACTION_RANGE_BONUS = 1.0D;
    /**
     * Releasing before 10 ticks does nothing, and 20 ticks gives the full charge scale.
     */
    public static final int MIN_CHARGE_TICKS = 10;
    public static final int FULL_CHARGE_TICKS = 20;
    public static final int COOLDOWN_TICKS = 10;
    public static final int RIPTIDE_DASH_TICKS = 40;
    public static final int GROUND_IMPACT_DELAY_TICKS = 2;
    public static final int IMPACT_IMMUNITY_TICKS = 10;
    public static final double RIPTIDE_SPEED_MULTIPLIER = 5.0D;
    private static final float THROW_SOUND_VOLUME = 1.35F;
    private static final float RIPTIDE_SOUND_VOLUME = 1.75F;
    private static final float IMPACT_SOUND_VOLUME = 1.8F;
    /**
     * These keys live in player persistent data. clearDashState removes all of them except the
     * impact immunity key, which counts down on its own.
     */
    public static final String DASH_TICKS_TAG = "Yetrealm_DeepAbyssTridentDashTicks";
    public static final String GROUND_DELAY_TAG = "Yetrealm_DeepAbyssTridentGroundDelay";
    public static final String IMPACT_IMMUNITY_TAG = "Yetrealm_DeepAbyssTridentImpactImmunity";
    public static final String CHARGE_SCALE_TAG = "Yetrealm_DeepAbyssTridentChargeScale";
    public static final String BASE_DAMAGE_TAG = "Yetrealm_DeepAbyssTridentBaseDamage";
    public static final String WEAPON_STACK_TAG = "Yetrealm_DeepAbyssTridentWeaponStack";

    public DeepAbyssTridentItem(Properties properties) {
        super(properties);
    }

    public static ItemAttributeModifiers createAttributes() {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        // These modifiers use the same default-namespace ids as vanilla base weapon modifiers.
        builder.add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), ATTACK_DAMAGE_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        builder.add(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), ATTACK_SPEED_MODIFIER, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        builder.add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("yetrealm", "deep_abyss_trident_reach"), ENTITY_INTERACTION_RANGE_BONUS, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        return builder.build();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Use is refused when at most one durability point remains, so the single point spent on a
        // throw or dash can never break the item.
        if (stack.getDamageValue() >= stack.getMaxDamage() - 1 || player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }

        player.startUsingItem(usedHand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The use window is effectively unlimited, and timeLeft counts down from this value.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entityLiving, int timeLeft) {
        if (!(entityLiving instanceof Player player)) {
            return;
        }

        // usedTicks is the hold time, clamped to at least 1. For example, releasing after 15 ticks
        // gives a scale of 0.75.
        int usedTicks = Math.max(1, this.getUseDuration(stack, entityLiving) - timeLeft);
        if (usedTicks < MIN_CHARGE_TICKS) {
            return;
        }

        float chargeScale = getTornadoChargeScale(usedTicks);
        // Any Riptide level chooses the dash path, and no water or rain condition is checked here.
        int riptideLevel = getEnchantmentLevel(stack, level, Enchantments.RIPTIDE);
        if (riptideLevel > 0) {
            launchRiptideDash(stack, level, player, riptideLevel, chargeScale);
        } else {
            throwAbyssTrident(stack, level, player, chargeScale);
        }

        player.awardStat(Stats.ITEM_USED.get(this));
    }

    private static void throwAbyssTrident(ItemStack stack, Level level, Player player, float chargeScale) {
        if (!level.isClientSide) {
            // The stack is damaged before it is copied, so the entity carries the worn durability.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            DeepAbyssTridentEntity trident = new DeepAbyssTridentEntity(level, player, stack.copy());
            trident.setTornadoChargeScale(chargeScale);
            trident.setSkillBaseDamage(TOTAL_ATTACK_DAMAGE);
            // The trident is thrown at a speed of 2.5 with an inaccuracy of 1.0.
            trident.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.5F, 1.0F);

            // Players with infinite materials keep the stack, and the entity can then only be
            // picked up in creative.
            if (player.hasInfiniteMaterials()) {
                trident.setPickupRule(AbstractArrow.Pickup.CREATIVE_ONLY);
            }

            level.addFreshEntity(trident);
            if (!player.hasInfiniteMaterials()) {
                player.getInventory().removeItem(stack);
            }
        }

        // The pitch is 1/(1.2..1.6) + 0.5, which is roughly 1.125 to 1.333.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, THROW_SOUND_VOLUME, 1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + 0.5F);
    }

    private static void launchRiptideDash(ItemStack stack, Level level, Player player, int riptideLevel, float chargeScale) {
        float yRot = player.getYRot();
        float xRot = player.getXRot();
        // This is the look vector from yaw and pitch. It already has a length near 1, and the
        // guard below only covers a degenerate length.
        float xDir = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float yDir = -Mth.sin(xRot * Mth.DEG_TO_RAD);
        float zDir = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float magnitude = Mth.sqrt(xDir * xDir + yDir * yDir + zDir * zDir);

        if (magnitude < 0.0001F) {
            magnitude = 1.0F;
        }

        // The vanilla riptide formula is 3*(1+level)/4, and it is multiplied here by 5. Level 1
        // gives 1.5*5 = 7.5, and level 3 gives 15.
        float vanillaSpeed = 3.0F * ((1.0F + riptideLevel) / 4.0F);
        double speed = vanillaSpeed * RIPTIDE_SPEED_MULTIPLIER;
        player.push(xDir * (speed / magnitude), yDir * (speed / magnitude), zDir * (speed / magnitude));
        if (player.onGround()) {
            // Moves a grounded player up 1.2 blocks before the dash so that it starts airborne.
            player.move(MoverType.PLAYER, new Vec3(0.0D, 1.2D, 0.0D));
        }

        // Starts a 40-tick spin attack dealing 8 damage, with this stack as the attack item.
        player.startAutoSpinAttack(RIPTIDE_DASH_TICKS, 8.0F, stack);
        player.resetFallDistance();
        // hurtMarked makes the server send the new velocity to the client.
        player.hasImpulse = true;
        player.hurtMarked = true;

        if (!level.isClientSide) {
            CompoundTag data = player.getPersistentData();
            data.putInt(DASH_TICKS_TAG, RIPTIDE_DASH_TICKS);
            data.putInt(GROUND_DELAY_TAG, GROUND_IMPACT_DELAY_TICKS);
            data.putInt(IMPACT_IMMUNITY_TAG, IMPACT_IMMUNITY_TICKS);
            data.putFloat(CHARGE_SCALE_TAG, normalizeTornadoChargeScale(chargeScale));
            data.putFloat(BASE_DAMAGE_TAG, TOTAL_ATTACK_DAMAGE);
            // The weapon is saved before hurtAndBreak, so the stored copy keeps its pre-dash
            // durability, unlike the throw path.
            data.put(WEAPON_STACK_TAG, stack.copy().saveOptional(player.registryAccess()));
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
            // The cooldown is registered on the item from ModItems rather than on this, and only
            // the dash path applies one.
            player.getCooldowns().addCooldown(ModItems.DEEP_ABYSS_TRIDENT.get(), COOLDOWN_TICKS);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, RIPTIDE_SOUND_VOLUME, 0.85F + level.getRandom().nextFloat() * 0.1F);
    }

    /**
     * Immunity is counted down before the dash check, so the grace period expires even when no
     * dash is running. The client only decrements the counters, while the server resolves impacts.
     */
    public static void tickRiptideDash(Player player) {
        CompoundTag data = player.getPersistentData();
        int immunityTicks = data.getInt(IMPACT_IMMUNITY_TAG);
        if (immunityTicks > 0) {
            data.putInt(IMPACT_IMMUNITY_TAG, immunityTicks - 1);
        }

        // getInt returns 0 for a missing key, so missing tags mean no dash is active.
        int dashTicks = data.getInt(DASH_TICKS_TAG);
        if (dashTicks <= 0) {
            return;
        }

        player.resetFallDistance();
        data.putInt(DASH_TICKS_TAG, dashTicks - 1);
        // The delay is read before it is decremented, so terrain is ignored while it is positive.
        // With a delay of 2, terrain counts from the third tick.
        int groundDelay = data.getInt(GROUND_DELAY_TAG);
        if (groundDelay > 0) {
            data.putInt(GROUND_DELAY_TAG, groundDelay - 1);
        }

        if (player.level().isClientSide()) {
            return;
        }

        // The dash ends in a tornado when it touches a valid target or, after a short delay, terrain
        LivingEntity collisionTarget = findRiptideCollisionTarget(player);
        boolean hitTerrain = groundDelay <= 0 && (player.onGround() || player.horizontalCollision || player.verticalCollision);
        if (collisionTarget == null && !hitTerrain) {
            // dashTicks - 1 is the value just stored. Reaching 0 without an impact clears the
            // stored dash data and spawns no tornado.
            if (dashTicks - 1 <= 0) {
                clearDashState(player);
            }
            return;
        }

        if (player.level() instanceof ServerLevel serverLevel) {
            // The tornado spawns at 45% of the player's height, with the player as both owner and
            // direct damage entity. Missing stored values fall back to the defaults.
            spawnWaterTornado(serverLevel, player.getX(), player.getY() + player.getBbHeight() * 0.45D, player.getZ(), player, player, getStoredTornadoWeaponStack(player, data), getStoredTornadoBaseDamage(data), getStoredTornadoChargeScale(data));
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, IMPACT_SOUND_VOLUME, 0.72F);
        }

        clearDashState(player);
        Vec3 motion = player.getDeltaMovement();
        // The speed is cut to 12% and downward motion is zeroed. For example, (7.5, -2, 0) becomes
        // (0.9, 0, 0).
        player.setDeltaMovement(motion.x * 0.12D, Math.max(motion.y, 0.0D) * 0.12D, motion.z * 0.12D);
        player.hasImpulse = true;
        player.hurtMarked = true;
    }

    /**
     * Shortcut for a fully charged tornado.
     */
    public static void spawnWaterTornado(ServerLevel level, double x, double y, double z, @Nullable LivingEntity owner) {
        spawnWaterTornado(level, x, y, z, owner, 1.0F);
    }

    public static void spawnWaterTornado(ServerLevel level, double x, double y, double z, @Nullable LivingEntity owner, float chargeScale) {
        // Spawns with no weapon stack and the default base damage.
        spawnWaterTornado(level, x, y, z, owner, owner, ItemStack.EMPTY, TOTAL_ATTACK_DAMAGE, chargeScale);
    }

    public static void spawnWaterTornado(ServerLevel level, double x, double y, double z, @Nullable LivingEntity owner, @Nullable Entity directDamageEntity, ItemStack weaponStack, float baseDamage, float chargeScale) {
        // The scale is clamped once and then used for both the entity and its lifetime.
        float normalizedScale = normalizeTornadoChargeScale(chargeScale);
        AbyssWaterTornadoEntity tornado = new AbyssWaterTornadoEntity(level, x, y, z, owner, directDamageEntity, weaponStack, baseDamage, normalizedScale, getTornadoLifetimeTicks(normalizedScale));
        level.addFreshEntity(tornado);
    }

    /**
     * Spawns lightning only when the stack has Channeling, and weather is not checked. Only a
     * ServerPlayer owner is credited as the cause. Returns whether a bolt was added.
     */
    public static boolean forceChannelingLightning(ServerLevel level, ItemStack stack, @Nullable Entity owner, double x, double y, double z) {
        if (!hasAbyssChanneling(stack, level)) {
            return false;
        }

        LightningBolt lightningBolt = EntityType.LIGHTNING_BOLT.create(level);
        if (lightningBolt == null) {
            return false;
        }

        lightningBolt.moveTo(x, y, z);
        if (owner instanceof ServerPlayer serverPlayer) {
            lightningBolt.setCause(serverPlayer);
        }

        level.addFreshEntity(lightningBolt);
        level.playSound(null, x, y, z, SoundEvents.TRIDENT_THUNDER, SoundSource.WEATHER, 5.0F, 1.0F);
        return true;
    }

    public static boolean hasAbyssChanneling(ItemStack stack, ServerLevel level) {
        // An empty stack returns false without looking up the enchantment.
        return !stack.isEmpty() && getEnchantmentLevel(stack, level, Enchantments.CHANNELING) > 0;
    }

    public static float getTornadoChargeScale(int usedTicks) {
        // 10 ticks gives 0.5, 20 ticks gives 1.0, and 40 ticks is clamped to 1.0.
        return normalizeTornadoChargeScale((float) usedTicks / (float) FULL_CHARGE_TICKS);
    }

    public static float normalizeTornadoChargeScale(float chargeScale) {
        return Mth.clamp(chargeScale, 0.0F, 1.0F);
    }

    public static int getTornadoLifetimeTicks(float chargeScale) {
        // A full charge gives ceil(24) = 24 ticks, and the minimum charge of 0.5 gives 12. The
        // result is never below 1.
        return Math.max(1, Mth.ceil(24.0F * normalizeTornadoChargeScale(chargeScale)));
    }

    private static float getStoredTornadoChargeScale(CompoundTag data) {
        // With no stored scale, the tornado is treated as fully charged.
        return data.contains(CHARGE_SCALE_TAG) ? normalizeTornadoChargeScale(data.getFloat(CHARGE_SCALE_TAG)) : 1.0F;
    }

    private static float getStoredTornadoBaseDamage(CompoundTag data) {
        // A stored negative damage is clamped to 0.
        return data.contains(BASE_DAMAGE_TAG) ? Math.max(0.0F, data.getFloat(BASE_DAMAGE_TAG)) : TOTAL_ATTACK_DAMAGE;
    }

    private static ItemStack getStoredTornadoWeaponStack(Player player, CompoundTag data) {
        return data.contains(WEAPON_STACK_TAG) ? ItemStack.parseOptional(player.registryAccess(), data.getCompound(WEAPON_STACK_TAG)) : ItemStack.EMPTY;
    }

    private static LivingEntity findRiptideCollisionTarget(Player player) {
        // The box grows by 0.85 on every side. The first match in list order is returned, not the
        // nearest one.
        AABB checkBox = player.getBoundingBox().inflate(0.85D);
        List<LivingEntity> hits = player.level().getEntitiesOfClass(LivingEntity.class, checkBox, entity -> isValidTornadoTarget(entity, player));
        return hits.isEmpty() ? null : hits.getFirst();
    }

    public static boolean isValidTornadoTarget(LivingEntity target, LivingEntity owner) {
        // Excludes dead entities, the owner, spectators, allies and anything owned through a chain
        // by an ally.
        return target.isAlive() && target != owner && !target.isSpectator() && !isProtectedTornadoAlly(target, owner);
    }

    private static boolean isProtectedTornadoAlly(LivingEntity target, LivingEntity owner) {
        if (isTornadoAlly(target, owner)) {
            return true;
        }

        return isOwnedByTornadoAlly(target, owner, 0);
    }

    // Follows the ownership chain up to a fixed depth so that cycles cannot recurse forever
    private static boolean isOwnedByTornadoAlly(Entity entity, LivingEntity owner, int depth) {
        if (depth > 8 || !(entity instanceof OwnableEntity ownable)) {
            return false;
        }

        Entity entityOwner = ownable.getOwner();
        // A missing owner or an entity owning itself ends the chain.
        if (entityOwner == null || entityOwner == entity) {
            return false;
        }

        return isTornadoAlly(entityOwner, owner) || isOwnedByTornadoAlly(entityOwner, owner, depth + 1);
    }

    private static boolean isTornadoAlly(Entity candidate, LivingEntity owner) {
        // isAlliedTo is checked in both directions because the relation need not be symmetric.
        return candidate == owner || candidate.isAlliedTo(owner) || owner.isAlliedTo(candidate);
    }

    public static void clearDashState(Player player) {
        CompoundTag data = player.getPersistentData();
        // IMPACT_IMMUNITY_TAG is left in place so the grace period can outlast the end of the
        // dash.
        data.remove(DASH_TICKS_TAG);
        data.remove(GROUND_DELAY_TAG);
        data.remove(CHARGE_SCALE_TAG);
        data.remove(BASE_DAMAGE_TAG);
        data.remove(WEAPON_STACK_TAG);
    }

    public static boolean shouldNegateImpactDamage(Player player, DamageSource source) {
        CompoundTag data = player.getPersistentData();
        boolean dashing = data.getInt(DASH_TICKS_TAG) > 0;
        boolean grace = data.getInt(IMPACT_IMMUNITY_TAG) > 0;
        if (!dashing && !grace) {
            return false;
        }

        // Fall damage, wall collisions and any damage whose source entity is living all count as
        // impact damage.
        boolean impactDamage = source.is(DamageTypes.FALL) || source.is(DamageTypes.FLY_INTO_WALL) || source.getEntity() instanceof LivingEntity;
        if (!impactDamage) {
            return false;
        }

        // The first negated hit ends the grace period. While dash ticks remain, later impact hits
        // are still negated.
        data.remove(IMPACT_IMMUNITY_TAG);
        return true;
    }

    public static int getEnchantmentLevel(ItemStack stack, Level level, ResourceKey<Enchantment> enchantmentKey) {
        // lookupOrThrow throws if the enchantment registry is absent. An unknown key yields level
        // 0.
        Optional<Holder.Reference<Enchantment>> holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(enchantmentKey);
        return holder.map(stack::getEnchantmentLevel).orElse(0);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The third line inserts the formatted skill multiplier into its translation.
        tooltipComponents.add(Component.translatable("item.yetrealm.deep_abyss_trident.tooltip").withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("item.yetrealm.deep_abyss_trident.tooltip2").withStyle(ChatFormatting.DARK_AQUA));

        tooltipComponents.add(Component.translatable("item.yetrealm.deep_abyss_trident.tooltip3",
                Component.literal(formatMultiplier(SKILL_DAMAGE_MULTIPLIER)).withStyle(ChatFormatting.AQUA)
        ).withStyle(ChatFormatting.BLUE));

        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    private static String formatMultiplier(float value) {
        // stripTrailingZeros turns 2.0 into "2", and toPlainString prevents scientific forms such
        // as "2E+1" for 20.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + "x";
    }
}
