/*
 * Passively grants natural health regeneration and cold damage, and also bursts into a freezing
 * aurora when the wearer takes enough damage within a short window. recordDamageAndTryTrigger is
 * the entry point for incoming damage. It keeps a per-entity queue of recent hits in the static
 * DAMAGE_WINDOWS map. When the sum reaches a fifth of max health, it starts a cooldown and calls
 * triggerAuroraExplosion. The cooldown end tick and the next shimmer tick live in the entity's
 * persistent data. curioTick reads them to show ready particles once the cooldown has passed.
 * releaseSkillOnce fires the same explosion directly, skipping both the window and the cooldown.
 */
package net.solvolin.yetrealm.item.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.entity.custom.FrostBlizzardStormEntity;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.particle.ModParticles;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class FrostAuroraCoreAccessory extends Item implements ICurioItem {
    /**
     * Length of the damage window: 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    private static final int DAMAGE_WINDOW_TICKS = 100;
    private static final float DAMAGE_THRESHOLD_RATIO = 0.20F;
    private static final int FREEZE_DURATION_TICKS = 200;
    private static final int RESISTANCE_DURATION_TICKS = 160;
    private static final int RESISTANCE_AMPLIFIER = 1;
    /**
     * 1200 ticks, or 60 seconds at 20 ticks per second, between automatic triggers.
     */
    private static final int COOLDOWN_TICKS = 1200;
    private static final float BLAST_DAMAGE = 30.0F;
    private static final double BLAST_RADIUS = 8.0D;
    private static final int TRIGGER_SNOW_BURST_POINTS = 56;
    private static final double NATURAL_REGENERATION_BONUS = 0.20D;
    private static final String COLD_DAMAGE_ID = "apothic_attributes:cold_damage";
    private static final double COLD_DAMAGE_BONUS = 5.0D;
    private static final int READY_SHIMMER_MIN_DELAY_TICKS = 40;
    /**
     * nextInt is exclusive, so this bound lets the random part of the shimmer delay range from 0
     * to 40 ticks.
     */
    private static final int READY_SHIMMER_RANDOM_DELAY_TICKS = 41;
    private static final int READY_SHIMMER_MIN_PARTICLES = 1;
    private static final int READY_SHIMMER_RANDOM_PARTICLES = 4;
    private static final String COOLDOWN_END_TAG = "Yetrealm_FrostAuroraCoreCooldownEnd";
    private static final String NEXT_READY_SHIMMER_TAG = "Yetrealm_FrostAuroraCoreNextReadyShimmer";
    /**
     * Recent hits for each entity, keyed by UUID and held in static state across all wearers.
     * Entries are dropped when the core is not found, during cooldown, on a trigger, or on a
     * manual release.
     */
    private static final Map<UUID, Deque<DamageEntry>> DAMAGE_WINDOWS = new HashMap<>();

    public FrostAuroraCoreAccessory(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext,
            ResourceLocation linkId,
            ItemStack stack
    ) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        // Both passive bonuses depend on the unique effect being active. If it is not, an empty
        // multimap is returned.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack)) {
            return modifiers;
        }

        modifiers.put(
                ModAttributes.NATURAL_HEALTH_REGENERATION,
                new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath(
                                linkId.getNamespace(),
                                linkId.getPath() + "_natural_health_regeneration"
                        ),
                        NATURAL_REGENERATION_BONUS,
                        AttributeModifier.Operation.ADD_VALUE
                )
        );

        // The cold damage attribute is looked up by string id. If it is not registered,
        // addAttributeById adds nothing, and only the regeneration bonus remains.
        addAttributeById(
                modifiers,
                COLD_DAMAGE_ID,
                linkId,
                "cold_damage",
                COLD_DAMAGE_BONUS,
                AttributeModifier.Operation.ADD_VALUE
        );
        return modifiers;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return UniqueCurioUtil.canEquipUnique(slotContext.entity(), stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("item.yetrealm.frost_aurora_core.tooltip").withStyle(ChatFormatting.AQUA));
        if (stack.is(UniqueCurioUtil.UNIQUE_CURIO_TAG)) {
            UniqueCurioUtil.appendUniqueTooltip(tooltipComponents);
        }
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        // Work is done only on the server level, because particles are sent from there and the
        // cooldown is read against server game time.
        if (!(wearer.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The shimmer only shows when the unique effect is active and the slot is visible.
        if (!UniqueCurioUtil.isUniqueEffectActive(slotContext, stack) || !slotContext.visible()) {
            return;
        }

        long gameTime = serverLevel.getGameTime();
        long remainingCooldown = getRemainingCooldownTicks(wearer, gameTime);
        // While cooling down, no shimmer is drawn, so the particles mark a core that is ready to
        // trigger.
        if (remainingCooldown > 0L) {
            return;
        }

        trySpawnReadyShimmer(serverLevel, wearer, gameTime);
    }

    /**
     * 记录玩家受到的伤害，并在命中近 5 秒累计阈值时尝试触发极光爆裂。
     */
    public static void recordDamageAndTryTrigger(LivingEntity wearer, float damage) {
        if (wearer.level().isClientSide() || !(wearer.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Zero, negative, NaN and infinite damage are ignored, so they never enter or distort the
        // window sum.
        if (damage <= 0.0F || !Float.isFinite(damage)) {
            return;
        }

        UUID wearerId = wearer.getUUID();
        // If no core is found in the curios inventory, the window is discarded, so damage taken
        // without the core never counts later.
        if (!hasEquippedCore(wearer)) {
            DAMAGE_WINDOWS.remove(wearerId);
            return;
        }

        long gameTime = serverLevel.getGameTime();
        // Hits taken during cooldown are thrown away instead of stored, so each new trigger needs
        // a fresh 20% of damage after the cooldown ends.
        if (getRemainingCooldownTicks(wearer, gameTime) > 0L) {
            DAMAGE_WINDOWS.remove(wearerId);
            return;
        }

        Deque<DamageEntry> entries = DAMAGE_WINDOWS.computeIfAbsent(wearerId, key -> new ArrayDeque<>());
        // Old entries are pruned before the new hit is added. The sum then only covers hits within
        // the last 100 ticks, including this one.
        pruneDamageEntries(entries, gameTime);
        entries.addLast(new DamageEntry(gameTime, damage));

        float recentDamage = getWindowDamage(entries);
        // 5 秒受伤累计大于了最大血量的20%
        float threshold = Math.max(1.0F, wearer.getMaxHealth() * DAMAGE_THRESHOLD_RATIO);
        // The small epsilon lets a float sum that lands just below the threshold through rounding
        // still count as reaching it.
        if (recentDamage + 0.0001F < threshold) {
            return;
        }

        // 旧窗口用完即清，开启本次自动冷却后再等待下一轮伤害累计。
        entries.clear();
        // The cooldown is written before the explosion runs, so any damage recorded while the
        // explosion is handled already sees the cooldown.
        setCooldown(wearer, gameTime + COOLDOWN_TICKS);
        triggerAuroraExplosion(serverLevel, wearer);
    }

    /**
     * Manually trigger one aurora explosion.
     */
    public static boolean releaseSkillOnce(LivingEntity wearer) {
        // Returns false on the client and true once the explosion has fired. There is no check for
        // cooldown or an equipped core here.
        if (wearer.level().isClientSide() || !(wearer.level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Keep skill behavior isolated from auto trigger windows.
        DAMAGE_WINDOWS.remove(wearer.getUUID());
        triggerAuroraExplosion(serverLevel, wearer);
        return true;
    }

    private static boolean hasEquippedCore(LivingEntity wearer) {
        // Searches the wearer's whole curios inventory for any core stack, not a particular slot.
        // If the entity has no curios inventory, the result is false.
        return CuriosApi.getCuriosInventory(wearer)
                .flatMap(handler -> handler.findFirstCurio(ModItems.FROST_AURORA_CORE.get()))
                .isPresent();
    }

    /**
     * A missing tag reads as 0, so an entity that never triggered has no cooldown. Math.max clamps
     * elapsed cooldowns to 0 instead of negative values.
     */
    private static long getRemainingCooldownTicks(LivingEntity wearer, long gameTime) {
        long cooldownEnd = wearer.getPersistentData().getLong(COOLDOWN_END_TAG);
        return Math.max(0L, cooldownEnd - gameTime);
    }

    /**
     * The persistent data value is the one the cooldown checks read. The player item cooldown only
     * mirrors the same 1200 ticks for display.
     */
    private static void setCooldown(LivingEntity wearer, long cooldownEnd) {
        wearer.getPersistentData().putLong(COOLDOWN_END_TAG, cooldownEnd);
        // 为玩家同步物品冷却，便于界面显示。
        if (wearer instanceof Player player) {
            player.getCooldowns().addCooldown(ModItems.FROST_AURORA_CORE.get(), COOLDOWN_TICKS);
        }
    }

    /**
     * Rate-limits the ready shimmer through NEXT_READY_SHIMMER_TAG. When due, it schedules the
     * next one 40 to 80 ticks ahead and sends 1 to 4 particles around the wearer's torso.
     */
    private static void trySpawnReadyShimmer(ServerLevel serverLevel, LivingEntity wearer, long gameTime) {
        RandomSource random = wearer.getRandom();
        CompoundTag data = wearer.getPersistentData();
        long nextReadyShimmerTick = data.getLong(NEXT_READY_SHIMMER_TAG);
        // A missing tag reads as 0, so the first call after equipping draws at once.
        if (nextReadyShimmerTick > gameTime) {
            return;
        }

        int delay = READY_SHIMMER_MIN_DELAY_TICKS + random.nextInt(READY_SHIMMER_RANDOM_DELAY_TICKS);
        data.putLong(NEXT_READY_SHIMMER_TAG, gameTime + delay);

        Vec3 center = wearer.position().add(
                0.0D,
                wearer.getBbHeight() * (0.45D + random.nextDouble() * 0.22D),
                0.0D
        );
        // For a body 0.6 wide, 0.6 × 0.42 = 0.252, which is raised to the floor of 0.28, so
        // particles never start inside a thin wearer.
        double baseRadius = Math.max(0.28D, wearer.getBbWidth() * 0.42D);
        int count = READY_SHIMMER_MIN_PARTICLES + random.nextInt(READY_SHIMMER_RANDOM_PARTICLES);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * (Math.PI * 2.0D);
            // The offset runs from −0.32 to +0.68 times 0.46 of the height, so it leans upward
            // from the center.
            double verticalOffset = (random.nextDouble() - 0.32D) * wearer.getBbHeight() * 0.46D;
            Vec3 outward = new Vec3(Math.cos(angle), 0.20D + random.nextDouble() * 0.30D, Math.sin(angle)).normalize();

            Vec3 pos = center.add(
                    Math.cos(angle) * (baseRadius + random.nextDouble() * 0.18D),
                    verticalOffset,
                    Math.sin(angle) * (baseRadius + random.nextDouble() * 0.18D)
            );
            Vec3 velocity = outward.scale(0.92D + random.nextDouble() * 0.38D);

            // With a count of 0, sendParticles treats the three offset values as the motion of a
            // single particle, scaled by the last argument. This gives each particle its own
            // outward velocity.
            serverLevel.sendParticles(
                    ModParticles.SNOWFLAKE_GLITTER.get(),
                    pos.x, pos.y, pos.z,
                    0,
                    velocity.x, velocity.y, velocity.z,
                    1.0D
            );
            // About one particle in three also gets a slower end rod companion along the same
            // direction.
            if (random.nextFloat() < 0.34F) {
                serverLevel.sendParticles(
                        ParticleTypes.END_ROD,
                        pos.x, pos.y, pos.z,
                        0,
                        velocity.x * 0.38D, velocity.y * 0.28D, velocity.z * 0.38D,
                        1.0D
                );
            }
        }
    }

    private static void pruneDamageEntries(Deque<DamageEntry> entries, long gameTime) {
        // An entry is kept while its age is at most DAMAGE_WINDOW_TICKS. A hit at tick 1000 still
        // counts at 1100 and is removed from 1101 on. Entries are appended in time order, so
        // removal can stop at the first entry that is still fresh.
        while (!entries.isEmpty() && gameTime - entries.peekFirst().gameTime() > DAMAGE_WINDOW_TICKS) {
            entries.removeFirst();
        }
    }

    private static float getWindowDamage(Deque<DamageEntry> entries) {
        float total = 0.0F;
        for (DamageEntry entry : entries) {
            total += entry.damage();
        }
        return total;
    }

    private static void triggerAuroraExplosion(ServerLevel serverLevel, LivingEntity wearer) {
        // The blast center sits at 55% of the wearer's height. Targets are measured from this
        // point, not from the feet.
        Vec3 center = wearer.position().add(0.0D, wearer.getBbHeight() * 0.55D, 0.0D);

        // Resistance with amplifier 1, which is level II, for 160 ticks protects the wearer right
        // after the trigger.
        wearer.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, RESISTANCE_DURATION_TICKS, RESISTANCE_AMPLIFIER,
                false, true, true));

        // Spawn blizzard storm first, then the burst visuals.
        spawnFrostBlizzardStorm(serverLevel, wearer);
        spawnTriggerSnowBurst(serverLevel, wearer, center);

        serverLevel.playSound(null, wearer.getX(), wearer.getY(), wearer.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.2F, 0.72F);
        serverLevel.playSound(null, wearer.getX(), wearer.getY(), wearer.getZ(),
                SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.0F, 0.85F);
        serverLevel.playSound(null, wearer.getX(), wearer.getY(), wearer.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9F, 1.35F);

        // The box only gathers candidates quickly. The squared-distance check below trims them to
        // a sphere of radius 8 around the center, and the wearer, dead entities and spectators are
        // excluded.
        AABB area = wearer.getBoundingBox().inflate(BLAST_RADIUS);
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> entity != wearer && entity.isAlive() && !entity.isSpectator()
        );

        double radiusSqr = BLAST_RADIUS * BLAST_RADIUS;
        for (LivingEntity target : targets) {
            if (target.distanceToSqr(center) > radiusSqr) {
                continue;
            }

            // Freeze is applied before the damage, using the wearer as its source.
            FreezeHelper.tryApplyFreeze(target, FREEZE_DURATION_TICKS, wearer);
            // Clearing invulnerableTime lets the 30 damage land even if the target was hit just
            // before.
            target.invulnerableTime = 0;

            // Core damage: 30 indirect magic.
            target.hurt(serverLevel.damageSources().indirectMagic(wearer, wearer), BLAST_DAMAGE);
        }
    }

    /**
     * The storm is placed at the wearer's feet with the blast radius cast to float.
     */
    private static void spawnFrostBlizzardStorm(ServerLevel serverLevel, LivingEntity wearer) {
        FrostBlizzardStormEntity storm = new FrostBlizzardStormEntity(
                serverLevel,
                wearer.getX(),
                wearer.getY(),
                wearer.getZ(),
                (float) BLAST_RADIUS
        );
        serverLevel.addFreshEntity(storm);
    }

    private static void spawnTriggerSnowBurst(ServerLevel serverLevel, LivingEntity wearer, Vec3 center) {
        RandomSource random = wearer.getRandom();

        serverLevel.sendParticles(
                ParticleTypes.SNOWFLAKE,
                center.x, center.y + 0.6D, center.z,
                36,
                1.7D, 1.0D, 1.7D,
                0.10D
        );

        // The 56 glitter points are spread within 0.92 × 8 = 7.36 blocks of the center and between
        // 0.1 and 2.7 blocks above the wearer's feet.
        for (int i = 0; i < TRIGGER_SNOW_BURST_POINTS; i++) {
            double angle = random.nextDouble() * (Math.PI * 2.0D);
            double radius = random.nextDouble() * BLAST_RADIUS * 0.92D;
            double yOffset = 0.10D + random.nextDouble() * 2.6D;

            Vec3 pos = new Vec3(
                    center.x + Math.cos(angle) * radius,
                    wearer.getY() + yOffset,
                    center.z + Math.sin(angle) * radius
            );

            // Tangential-dominant velocity.
            double tangentSpeed = 0.38D + random.nextDouble() * 0.46D;
            double outwardSpeed = 0.14D + random.nextDouble() * 0.34D;
            // (−sin, cos) is the tangent to the circle at this angle, and (cos, sin) points
            // outward. The tangent speed of 0.38 to 0.84 is mostly larger than the outward speed
            // of 0.14 to 0.48, so the snow swirls while spreading.
            Vec3 velocity = new Vec3(
                    -Math.sin(angle) * tangentSpeed + Math.cos(angle) * outwardSpeed,
                    0.06D + random.nextDouble() * 0.22D,
                    Math.cos(angle) * tangentSpeed + Math.sin(angle) * outwardSpeed
            );

            serverLevel.sendParticles(
                    ModParticles.SNOWFLAKE_GLITTER.get(),
                    pos.x, pos.y, pos.z,
                    0,
                    velocity.x, velocity.y, velocity.z,
                    1.0D
            );

            // Indexes 0, 5, up to 55 add an end rod, which makes 12 of the 56 points.
            if (i % 5 == 0) {
                serverLevel.sendParticles(
                        ParticleTypes.END_ROD,
                        pos.x, pos.y, pos.z,
                        0,
                        velocity.x * 0.30D, velocity.y * 0.35D, velocity.z * 0.30D,
                        1.0D
                );
            }
        }
    }

    private static void addAttributeById(
            Multimap<Holder<Attribute>, AttributeModifier> modifiers,
            String attributeId,
            ResourceLocation linkId,
            String suffix,
            double amount,
            AttributeModifier.Operation operation
    ) {
        // The id string is parsed into a ResourceLocation. An unknown id yields null from orElse,
        // and the method then returns without adding a modifier.
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.parse(attributeId))
                .orElse(null);
        if (attribute == null) {
            return;
        }

        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                linkId.getNamespace(),
                linkId.getPath() + "_" + suffix
        );
        modifiers.put(attribute, new AttributeModifier(modifierId, amount, operation));
    }

    /**
     * One recorded hit, with the game tick used for pruning and the amount used for the window
     * sum.
     */
    private record DamageEntry(long gameTime, float damage) {
    }
}
