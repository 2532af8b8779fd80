/*
 * Decides, for the three boss entity types matched by isYetrealmBoss, whether an incoming harmful
 * effect or damage source should be refused, and heals a boss when no player-roster combatant is
 * near. The two reject methods only answer yes or no, so the caller must cancel the effect or
 * damage itself. tickDisengagedRegeneration acts only when tickCount is a multiple of ten, so
 * calling it every tick gives one check per ten ticks. Each check looks up the boss's radius and
 * scans for combatants with a box query narrowed to a sphere. Only when none are found does it
 * drop the boss's target and heal it. No state is kept between calls.
 */
package net.solvolin.yetrealm.entity;

import net.solvolin.yetrealm.util.PlayerRosterUtil;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class YetrealmBossEffectImmunity {
    private static final int DISENGAGED_REGEN_INTERVAL_TICKS = 10;
    private static final float DISENGAGED_REGEN_MAX_HEALTH_RATIO = 0.05F;
    private static final float DISENGAGED_REGEN_MIN_AMOUNT = 4.0F;
    private static final double ANCIENT_DRAGON_DISENGAGE_RADIUS = 512.0;
    private static final double ICE_QUEEN_DISENGAGE_RADIUS = 96.0;
    private static final double STARGAZER_DISENGAGE_RADIUS = 160.0;

    private YetrealmBossEffectImmunity() {
    }

    /**
     * Only effects in the HARMFUL category are refused, so beneficial and neutral effects still
     * reach a boss; non-boss entities are never affected.
     */
    public static boolean shouldRejectIncomingEffect(LivingEntity entity, MobEffectInstance effectInstance) {
        return isYetrealmBoss(entity) && isDebuff(effectInstance);
    }

    /**
     * A boss accepts damage only from sources PlayerRosterUtil attributes to the player roster, or
     * from a live, non-spectator creative-mode player; any other source is refused.
     */
    public static boolean shouldRejectIncomingDamage(LivingEntity entity, DamageSource source) {
        return isYetrealmBoss(entity)
                && !PlayerRosterUtil.isPlayerRosterDamageSource(source)
                && !isCreativePlayerDamageSource(source);
    }

    /**
     * Example: a boss with 300 max health missing 100 heals max(4, 15) = 15 per check, 30 per
     * second at 20 ticks per second. With 40 max health, 5% is 2, so the 4-point floor applies. If
     * only 3 health is missing, it heals exactly 3.
     */
    public static void tickDisengagedRegeneration(LivingEntity entity) {
        // Healing happens only on the server, and the modulo sets the 10-tick spacing, so the
        // spacing holds only if this is called every tick.
        if (!isYetrealmBoss(entity) || entity.level().isClientSide() || !entity.isAlive()
                || entity.tickCount % DISENGAGED_REGEN_INTERVAL_TICKS != 0) {
            return;
        }

        double disengageRadius = getDisengageRadius(entity);
        if (hasNearbyPlayerRosterCombatant(entity, disengageRadius)) {
            return;
        }

        // This runs even at full health, before the missing-health exit, so a boss always drops
        // its target once nobody is in range.
        if (entity instanceof Mob mob) {
            mob.setTarget(null);
            mob.setAggressive(false);
        }

        float missingHealth = entity.getMaxHealth() - entity.getHealth();
        if (missingHealth <= 0.0F) {
            return;
        }

        float regenAmount = Math.max(DISENGAGED_REGEN_MIN_AMOUNT, entity.getMaxHealth() * DISENGAGED_REGEN_MAX_HEALTH_RATIO);
        entity.heal(Math.min(regenAmount, missingHealth));
    }

    public static boolean isYetrealmBoss(LivingEntity entity) {
        EntityType<?> entityType = entity.getType();
        return entityType == ModEntities.ANCIENT_DRAGON.get()
                || entityType == ModEntities.STARGAZER.get()
                || entityType == ModEntities.ICE_QUEEN.get();
    }

    private static boolean isDebuff(MobEffectInstance effectInstance) {
        return effectInstance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL;
    }

    /**
     * Either the causing entity or the direct entity being a creative player is enough.
     */
    private static boolean isCreativePlayerDamageSource(DamageSource source) {
        return isCreativeCombatPlayer(source.getEntity()) || isCreativeCombatPlayer(source.getDirectEntity());
    }

    private static boolean isCreativeCombatPlayer(Entity entity) {
        return entity instanceof Player player
                && player.isAlive()
                && !player.isSpectator()
                && player.isCreative();
    }

    /**
     * Unknown types fall back to the stargazer radius, so a radius is always returned.
     */
    private static double getDisengageRadius(LivingEntity entity) {
        EntityType<?> entityType = entity.getType();
        if (entityType == ModEntities.ANCIENT_DRAGON.get()) {
            return ANCIENT_DRAGON_DISENGAGE_RADIUS;
        }
        if (entityType == ModEntities.ICE_QUEEN.get()) {
            return ICE_QUEEN_DISENGAGE_RADIUS;
        }
        if (entityType == ModEntities.STARGAZER.get()) {
            return STARGAZER_DISENGAGE_RADIUS;
        }
        return STARGAZER_DISENGAGE_RADIUS;
    }

    /**
     * The box is inflated by the full radius on every axis, so it is a cube that also holds corner
     * entities farther away. The squared-distance test trims the result to a sphere. For example,
     * an offset of (radius, radius, 0) is inside the box but about 1.41 radii away, so it is
     * ignored.
     */
    private static boolean hasNearbyPlayerRosterCombatant(LivingEntity boss, double radius) {
        double radiusSqr = radius * radius;
        AABB searchBox = boss.getBoundingBox().inflate(radius);
        for (LivingEntity candidate : boss.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                possibleCandidate -> isValidNearbyPlayerRosterCombatant(boss, possibleCandidate))) {
            if (boss.distanceToSqr(candidate) <= radiusSqr) {
                return true;
            }
        }
        return false;
    }

    /**
     * A candidate counts only if it is another live, non-removed, non-spectator entity for which
     * PlayerRosterUtil returns a responsible player.
     */
    private static boolean isValidNearbyPlayerRosterCombatant(LivingEntity boss, LivingEntity candidate) {
        return candidate != boss
                && candidate.isAlive()
                && !candidate.isRemoved()
                && !candidate.isSpectator()
                && PlayerRosterUtil.getResponsiblePlayer(candidate) != null;
    }
}
