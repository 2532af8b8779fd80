/*
 * Builds a curio amulet that, while its unique effect is active, grants flat attribute bonuses and
 * exposes two static hooks. getAttributeModifiers fills a fresh map through addModifier and
 * addOptionalModifier. adjustIncomingEffectDuration scales incoming effect durations, and
 * tryReverseFatalDamage cancels a lethal hit, heals the wearer and tries to teleport them. Both
 * hooks first call hasActiveEquippedDivinity, which looks for the item in the "charm" slot. The
 * life reversal keeps its cooldown as an absolute game tick in the wearer's persistent data, so
 * isLifeReversalReady and startLifeReversalCooldown must read and write the same tag.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.jetbrains.annotations.NotNull;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class DivinityAmuletItem extends Item implements ICurioItem {
    private static final String CHARM_SLOT_ID = "charm";
    /**
     * These keys point at attributes that may not be registered; they are resolved only when
     * modifiers are built, inside addOptionalModifier.
     */
    private static final ResourceKey<Attribute> HEALING_RECEIVED_KEY = ResourceKey.create(
            Registries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("apothic_attributes", "healing_received")
    );
    private static final ResourceKey<Attribute> CRIT_DAMAGE_KEY = ResourceKey.create(
            Registries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("apothic_attributes", "crit_damage")
    );

    /**
     * All four bonuses are applied with ADD_VALUE, so for example max health rises by a flat 40
     * points on top of the base value.
     */
    private static final double DAMAGE_IMMUNITY_BONUS = 10.0D;
    private static final double MAX_HEALTH_BONUS = 40.0D;
    private static final double HEALING_RECEIVED_BONUS = 0.5D;
    private static final double CRIT_DAMAGE_BONUS = 0.5D;
    /**
     * Beneficial durations are multiplied by this value; harmful ones are divided by the next
     * value and rounded up.
     */
    private static final int BENEFICIAL_EFFECT_DURATION_MULTIPLIER = 4;
    private static final int HARMFUL_EFFECT_DURATION_DIVISOR = 4;

    public static final int LIFE_REVERSAL_COOLDOWN_TICKS = 600;
    /**
     * The stored value is the game tick at which life reversal becomes ready again, not a
     * remaining count.
     */
    private static final String LIFE_REVERSAL_COOLDOWN_END_TAG = "Yetrealm_" + "Divinity" + "LifeReversalCooldownEnd";
    private static final int LIFE_REVERSAL_TELEPORT_ATTEMPTS = 16;
    private static final double LIFE_REVERSAL_TELEPORT_HORIZONTAL_DISTANCE = 40.0D;

    public DivinityAmuletItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public @NotNull Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(@NotNull SlotContext slotContext, @NotNull ResourceLocation linkId, @NotNull ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // When the unique effect is inactive the method returns an empty map, so the item grants
        // no stats at all.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        addModifier(modifiers, ModAttributes.DAMAGE_IMMUNITY, linkId, "damage_immunity", DAMAGE_IMMUNITY_BONUS);
        addModifier(modifiers, Attributes.MAX_HEALTH, linkId, "max_health", MAX_HEALTH_BONUS);
        addOptionalModifier(modifiers, HEALING_RECEIVED_KEY, linkId, "healing_received", HEALING_RECEIVED_BONUS);
        addOptionalModifier(modifiers, CRIT_DAMAGE_KEY, linkId, "crit_damage", CRIT_DAMAGE_BONUS);

        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public boolean isFoil(@NotNull ItemStack pStack) {
        return super.isFoil(pStack);
    }

    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context, @NotNull List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        // The gold line is always shown; the unique tooltip lines follow it only for stacks
        // carrying the unique tag.
        tooltipComponents.add(Component.translatable("item.yetrealm.divinity.tooltip").withStyle(ChatFormatting.GOLD));
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

    }

    /**
     * The modifier id joins the link id's path and the suffix, e.g. namespace "a", path "b" and
     * suffix "max_health" give "a:b_max_health", so each attribute gets a distinct id for the same
     * slot.
     */
    private static void addModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers, Holder<Attribute> attribute, ResourceLocation linkId, String suffix, double amount) {
        modifiers.put(attribute, new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath(linkId.getNamespace(), linkId.getPath() + "_" + suffix),
                amount,
                AttributeModifier.Operation.ADD_VALUE
        ));
    }

    private static void addOptionalModifier(Multimap<Holder<Attribute>, AttributeModifier> modifiers, ResourceKey<Attribute> attributeKey, ResourceLocation linkId, String suffix, double amount) {
        try {
            // getHolderOrThrow throws when the key is not registered; the catch then leaves that
            // attribute out of the map and the other bonuses stay.
            addModifier(modifiers, BuiltInRegistries.ATTRIBUTE.getHolderOrThrow(attributeKey), linkId, suffix, amount);
        } catch (Exception ignored) {
            // Apothic Attributes is optional at runtime, so missing optional stats should not break the item.
        }
    }

    /**
     * Returns either the same instance or a copy with a new duration, so callers must use the
     * returned value. On the client side, without an active amulet, or for instant, infinite or
     * zero-length effects, the input comes back unchanged.
     */
    public static MobEffectInstance adjustIncomingEffectDuration(LivingEntity wearer, MobEffectInstance effectInstance) {
        if (wearer.level().isClientSide() || !hasActiveEquippedDivinity(wearer) || !isFiniteNonInstantEffect(effectInstance)) {
            return effectInstance;
        }

        MobEffectCategory category = effectInstance.getEffect().value().getCategory();
        int duration = effectInstance.getDuration();
        int adjustedDuration;
        if (category == MobEffectCategory.BENEFICIAL) {
            // Saturating multiplication keeps a very long beneficial effect from wrapping to a
            // negative duration.
            adjustedDuration = saturatingMultiply(duration, BENEFICIAL_EFFECT_DURATION_MULTIPLIER);
        } else if (category == MobEffectCategory.HARMFUL) {
            // Ceiling division: 10 ticks becomes (10 + 3) / 4 = 3 and 1 tick becomes 1, so a
            // harmful effect never drops to zero.
            adjustedDuration = Math.max(1, (duration + HARMFUL_EFFECT_DURATION_DIVISOR - 1) / HARMFUL_EFFECT_DURATION_DIVISOR);
        } else {
            return effectInstance;
        }

        // A 1-tick harmful effect, for instance, maps to 1 again, and no copy is made.
        if (adjustedDuration == duration) {
            return effectInstance;
        }
        return copyWithDuration(effectInstance, adjustedDuration);
    }

    /**
     * Delegates unchanged, so beneficial effects are lengthened here as well.
     */
    public static MobEffectInstance shortenIncomingDebuff(LivingEntity wearer, MobEffectInstance effectInstance) {
        return adjustIncomingEffectDuration(wearer, effectInstance);
    }

    /**
     * Returns true only when it has zeroed the damage and run the life reversal; false leaves the
     * event untouched.
     */
    public static boolean tryReverseFatalDamage(LivingDamageEvent.Pre event) {
        LivingEntity wearer = event.getEntity();
        if (wearer.level().isClientSide()) {
            return false;
        }

        float damage = event.getNewDamage();
        if (!Float.isFinite(damage) || damage <= 0.0F) {
            return false;
        }

        // Negative health or absorption is clamped to zero first; with 6 health and 4 absorption
        // the threshold is 10, so a hit of 10 or more counts as lethal.
        float lethalThreshold = Math.max(0.0F, wearer.getHealth()) + Math.max(0.0F, wearer.getAbsorptionAmount());
        if (damage < lethalThreshold || !hasActiveEquippedDivinity(wearer) || !isLifeReversalReady(wearer)) {
            return false;
        }

        // Damage is zeroed before the reversal, and the wearer is then healed by the full amount
        // that would have been dealt.
        event.setNewDamage(0.0F);
        triggerLifeReversal(wearer, damage);
        return true;
    }

    private static boolean isFiniteNonInstantEffect(MobEffectInstance effectInstance) {
        Holder<MobEffect> effect = effectInstance.getEffect();
        // Instant effects, infinite durations and durations of zero or less are left for the
        // caller untouched.
        return !effect.value().isInstantenous() && !effectInstance.isInfiniteDuration() && effectInstance.getDuration() > 0;
    }

    private static MobEffectInstance copyWithDuration(MobEffectInstance effectInstance, int duration) {
        MobEffectInstance adjusted = new MobEffectInstance(
                effectInstance.getEffect(),
                duration,
                effectInstance.getAmplifier(),
                effectInstance.isAmbient(),
                effectInstance.isVisible(),
                effectInstance.showIcon()
        );
        // The copy takes over amplifier, visibility and blend state from the source; only the
        // duration differs.
        adjusted.copyBlendState(effectInstance);
        // Clearing before adding ensures the copy ends up with exactly the source's cures rather
        // than whatever the new instance started with.
        adjusted.getCures().clear();
        adjusted.getCures().addAll(effectInstance.getCures());
        return adjusted;
    }

    private static int saturatingMultiply(int value, int multiplier) {
        // Working in long avoids int overflow: 1,000,000,000 × 4 = 4,000,000,000 exceeds the int
        // range and is clamped to 2,147,483,647.
        long multiplied = (long) value * multiplier;
        return multiplied > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) multiplied;
    }

    private static boolean hasActiveEquippedDivinity(LivingEntity wearer) {
        // Only the first Divinity stack found is checked; if that one is outside the "charm" slot
        // or inactive, the result is false even when another copy is worn.
        return CuriosApi.getCuriosInventory(wearer)
                .flatMap(handler -> handler.findFirstCurio(stack -> stack.is(ModItems.DIVINITY.get()))
                        .filter(result -> CHARM_SLOT_ID.equals(result.slotContext().identifier()))
                        .filter(DivinityAmuletItem::isActiveDivinitySlot))
                .isPresent();
    }

    private static boolean isActiveDivinitySlot(SlotResult result) {
        return UniqueCurioUtil.isUniqueEffectActive(result.slotContext(), result.stack());
    }

    private static boolean isLifeReversalReady(LivingEntity wearer) {
        // getLong yields 0 for a missing tag, so a wearer who has never triggered the effect is
        // ready at any non-negative game time.
        return wearer.getPersistentData().getLong(LIFE_REVERSAL_COOLDOWN_END_TAG) <= wearer.level().getGameTime();
    }

    private static void triggerLifeReversal(LivingEntity wearer, float reversedDamage) {
        // The cooldown is written first, so a second lethal hit in the same tick already finds the
        // reversal unavailable.
        startLifeReversalCooldown(wearer);
        wearer.heal(reversedDamage);
        // Clearing fall distance and velocity keeps the wearer from taking the rest of a fall or
        // carrying momentum into the teleport.
        wearer.resetFallDistance();
        wearer.setDeltaMovement(0.0D, 0.0D, 0.0D);

        if (wearer.level() instanceof ServerLevel serverLevel) {
            // Particles and sound play at the starting point, and play again at the arrival point
            // only when a teleport succeeds.
            spawnTeleportParticles(serverLevel, wearer);
            playTeleportSound(serverLevel, wearer);
            if (randomTeleportNearby(wearer)) {
                spawnTeleportParticles(serverLevel, wearer);
                playTeleportSound(serverLevel, wearer);
            }
        }
    }

    private static void startLifeReversalCooldown(LivingEntity wearer) {
        wearer.getPersistentData().putLong(LIFE_REVERSAL_COOLDOWN_END_TAG, wearer.level().getGameTime() + LIFE_REVERSAL_COOLDOWN_TICKS);
        if (wearer instanceof Player player) {
            // For players the item also gets a vanilla item cooldown of the same 600 ticks, i.e.
            // 30 seconds at 20 ticks per second.
            player.getCooldowns().addCooldown(ModItems.DIVINITY.get(), LIFE_REVERSAL_COOLDOWN_TICKS);
        }
    }

    private static boolean randomTeleportNearby(LivingEntity wearer) {
        if (!(wearer.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        RandomSource random = wearer.getRandom();
        double originX = wearer.getX();
        double originZ = wearer.getZ();
        // The random base angle varies the first direction tried; the later attempts step evenly
        // around the circle from it.
        double baseAngle = random.nextDouble() * Math.PI * 2.0D;

        for (int attempt = 0; attempt < LIFE_REVERSAL_TELEPORT_ATTEMPTS; attempt++) {
            // With 16 attempts each step is 22.5 degrees, so attempt 4 lies a quarter turn (π/2)
            // from the base angle, 40 blocks out.
            double angle = baseAngle + Math.PI * 2.0D * attempt / LIFE_REVERSAL_TELEPORT_ATTEMPTS;
            double targetX = originX + Math.cos(angle) * LIFE_REVERSAL_TELEPORT_HORIZONTAL_DISTANCE;
            double targetZ = originZ + Math.sin(angle) * LIFE_REVERSAL_TELEPORT_HORIZONTAL_DISTANCE;
            BlockPos target = findSafeLifeReversalTeleportTarget(serverLevel, wearer, targetX, targetZ);
            // The target is centred in its block; if randomTeleport rejects the spot, the next
            // angle is tried, and after all 16 fail the wearer stays put.
            if (target != null && wearer.randomTeleport(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, true)) {
                return true;
            }
        }

        return false;
    }

    private static BlockPos findSafeLifeReversalTeleportTarget(ServerLevel level, LivingEntity wearer, double targetX, double targetZ) {
        // Math.floor gives the containing block for negative coordinates: -3.2 becomes -4, where a
        // plain cast would give -3.
        int x = (int) Math.floor(targetX);
        int z = (int) Math.floor(targetZ);
        BlockPos column = new BlockPos(x, wearer.blockPosition().getY(), z);
        // The wearer's own Y is used only for this check; columns outside the world border or in
        // unloaded chunks are skipped.
        if (!level.getWorldBorder().isWithinBounds(column) || !level.hasChunkAt(column)) {
            return null;
        }

        // The heightmap gives the first Y above the highest motion-blocking non-leaf block, so the
        // target is the surface; Y values at the bottom or top of the build range are rejected.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight() - 1) {
            return null;
        }

        BlockPos target = new BlockPos(x, y, z);
        return isSafeLifeReversalTeleportTarget(level, wearer, target) ? target : null;
    }

    /**
     * Requires a supporting floor, two free blocks for feet and head, and a collision-free
     * bounding box for the wearer moved to the block centre, which also covers entities larger
     * than two blocks.
     */
    private static boolean isSafeLifeReversalTeleportTarget(ServerLevel level, LivingEntity wearer, BlockPos target) {
        BlockPos floorPos = target.below();
        if (!blockCanSupportLifeReversalTeleport(level, floorPos)
                || !canOccupyLifeReversalTeleport(level, target)
                || !canOccupyLifeReversalTeleport(level, target.above())) {
            return false;
        }

        double targetX = target.getX() + 0.5D;
        double targetY = target.getY();
        double targetZ = target.getZ() + 0.5D;
        return level.noCollision(wearer.getBoundingBox().move(targetX - wearer.getX(), targetY - wearer.getY(), targetZ - wearer.getZ()));
    }

    private static boolean blockCanSupportLifeReversalTeleport(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The floor must be solid, dry and sturdy on top; magma, cactus and both campfire types
        // are excluded explicitly.
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && state.isFaceSturdy(level, pos, Direction.UP)
                && !state.is(Blocks.MAGMA_BLOCK)
                && !state.is(Blocks.CACTUS)
                && !state.is(Blocks.CAMPFIRE)
                && !state.is(Blocks.SOUL_CAMPFIRE);
    }

    private static boolean canOccupyLifeReversalTeleport(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // An occupied block passes only when it holds no fluid, powder snow or fire, is air or
        // replaceable, and has an empty collision shape.
        return state.getFluidState().isEmpty()
                && !state.is(Blocks.POWDER_SNOW)
                && !state.is(Blocks.FIRE)
                && !state.is(Blocks.SOUL_FIRE)
                && (state.isAir() || state.canBeReplaced())
                && state.getCollisionShape(level, pos).isEmpty();
    }

    private static void spawnTeleportParticles(ServerLevel level, LivingEntity wearer) {
        // 64 portal particles are centred at mid-height; the spread is half the wearer's size, but
        // at least 0.25 horizontally and 0.5 vertically.
        level.sendParticles(ParticleTypes.PORTAL,
                wearer.getX(),
                wearer.getY() + wearer.getBbHeight() * 0.5D,
                wearer.getZ(),
                64,
                Math.max(0.25D, wearer.getBbWidth() * 0.5D),
                Math.max(0.5D, wearer.getBbHeight() * 0.5D),
                Math.max(0.25D, wearer.getBbWidth() * 0.5D),
                0.05D);
    }

    private static void playTeleportSound(ServerLevel level, LivingEntity wearer) {
        // Players' teleport sounds use the player sound category; every other entity uses the
        // neutral one.
        SoundSource source = wearer instanceof Player ? SoundSource.PLAYERS : SoundSource.NEUTRAL;
        level.playSound(null, wearer.getX(), wearer.getY(), wearer.getZ(), SoundEvents.ENDERMAN_TELEPORT, source, 1.0F, 1.0F);
    }
}
