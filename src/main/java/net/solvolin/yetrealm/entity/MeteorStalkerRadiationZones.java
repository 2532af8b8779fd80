/*
 * Runs short-lived, server-side radiation areas that irradiate living entities standing in a
 * circle around a point. A call to spawn builds a zone, applies one pulse at once, emits a
 * particle burst and files the zone under its level in a shared static map. Every server level
 * tick then advances each zone of that level, which emits cloud particles every 5 ticks and pulses
 * every 100 ticks until its 1200-tick lifetime ends. Expired zones are removed during the tick,
 * and a level's whole entry is dropped when its list empties or the level unloads.
 */
package net.solvolin.yetrealm.entity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.solvolin.yetrealm.effect.RadiationHelper;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class MeteorStalkerRadiationZones {
    /**
     * One minute at the standard 20 ticks per second.
     */
    private static final int ZONE_DURATION_TICKS = 20 * 60;
    /**
     * Cloud particles appear on ticks where remainingTicks is a multiple of 5, which is four times
     * a second.
     */
    private static final int VISUAL_INTERVAL_TICKS = 5;
    /**
     * A pulse lands every 100 ticks (5 seconds); with the 1200-tick lifetime, a zone delivers 12
     * timed pulses on top of the one from spawn.
     */
    private static final int PULSE_INTERVAL_TICKS = 100;
    private static final float BASE_RADIUS = 2.75F;
    private static final double ZONE_HEIGHT = 2.25D;
    /**
     * Entity-effect particles tinted by the given RGB channels, all shown in the same green.
     */
    private static final ColorParticleOption RADIATION_PARTICLE =
            ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0.42F, 0.92F, 0.26F);
    /**
     * Keyed by level object identity rather than equals, with one list per level. An entry exists
     * only while that level has at least one zone.
     */
    private static final Map<ServerLevel, List<RadiationZone>> ACTIVE_ZONES =
            new IdentityHashMap<>();

    private MeteorStalkerRadiationZones() {
    }

    public static void spawn(ServerLevel level, Vec3 center, float sourceScale) {
        // Clamps the source scale below at 0.60, multiplies, then limits the result to 1.6 to
        // 2.75. For example, scale 0.5 gives 2.75 * 0.6 = 1.65, and scale 1.5 gives 4.125, clamped
        // to 2.75, so a zone is never wider than the base radius.
        float radius = Mth.clamp(BASE_RADIUS * Math.max(0.60F, sourceScale), 1.6F, 2.75F);
        RadiationZone zone = new RadiationZone(center, radius);
        // Registering before the first pulse lets later level ticks advance it; its cooldown
        // starts full, so the next pulse comes 100 ticks after this one.
        ACTIVE_ZONES.computeIfAbsent(level, ignored -> new ArrayList<>()).add(zone);
        // Entities already inside are irradiated immediately instead of after the first 100-tick
        // cooldown.
        zone.applyPulse(level);
        // A one-off burst denser than the recurring cloud: 36 tinted, 18 glow and 10 smoke
        // particles, with a horizontal spread proportional to the radius.
        level.sendParticles(
                RADIATION_PARTICLE,
                center.x,
                center.y + 1.0125D,
                center.z,
                36,
                radius * 0.55D,
                0.72D,
                radius * 0.55D,
                0.0D
        );
        level.sendParticles(
                ParticleTypes.GLOW,
                center.x,
                center.y + 1.125D,
                center.z,
                18,
                radius * 0.42D,
                0.585D,
                radius * 0.42D,
                0.01D
        );
        level.sendParticles(
                ParticleTypes.SMOKE,
                center.x,
                center.y + 0.28D,
                center.z,
                10,
                radius * 0.28D,
                0.12D,
                radius * 0.28D,
                0.0D
        );
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Zones exist only on the server, so client-level ticks return here.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<RadiationZone> zones = ACTIVE_ZONES.get(level);
        // Most levels have no entry, so the loop below runs only for levels holding zones.
        if (zones == null || zones.isEmpty()) {
            return;
        }

        // Removing through the iterator drops expired zones mid-loop without a
        // ConcurrentModificationException.
        Iterator<RadiationZone> iterator = zones.iterator();
        while (iterator.hasNext()) {
            RadiationZone zone = iterator.next();
            if (!zone.tick(level)) {
                iterator.remove();
            }
        }
        // Removes empty lists so the map never keeps levels that have no zones.
        if (zones.isEmpty()) {
            ACTIVE_ZONES.remove(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // An unloaded level gets no more ticks, so its zones are dropped here.
        if (event.getLevel() instanceof ServerLevel level) {
            ACTIVE_ZONES.remove(level);
        }
    }

    /**
     * Pulse target filter: it rejects dead entities, every meteor stalker and spectator players,
     * so any other living entity, mob or player, can be hit.
     */
    private static boolean canAffect(LivingEntity entity) {
        if (!entity.isAlive() || entity instanceof MeteorStalker) {
            return false;
        }
        return !(entity instanceof Player player) || !player.isSpectator();
    }

    /**
     * One zone: a fixed center and radius plus two countdowns that only tick changes.
     */
    private static final class RadiationZone {
        private final Vec3 center;
        private final float radius;
        private int remainingTicks = ZONE_DURATION_TICKS;
        private int pulseCooldown = PULSE_INTERVAL_TICKS;

        private RadiationZone(Vec3 center, float radius) {
            this.center = center;
            this.radius = radius;
        }

        /**
         * Returns whether the zone stays listed. The call at remainingTicks 1 drops the count to 0
         * and returns false, so a zone gets 1200 calls, and its twelfth timed pulse falls on that
         * final call.
         */
        private boolean tick(ServerLevel level) {
            // A zone already at zero is dropped without emitting anything.
            if (remainingTicks <= 0) {
                return false;
            }

            if (remainingTicks % VISUAL_INTERVAL_TICKS == 0) {
                spawnCloudParticles(level);
            }

            pulseCooldown--;
            if (pulseCooldown <= 0) {
                applyPulse(level);
                pulseCooldown = PULSE_INTERVAL_TICKS;
            }

            remainingTicks--;
            return remainingTicks > 0;
        }

        private void spawnCloudParticles(ServerLevel level) {
            // The cloud sits about a metre above the center, and its spread scales with the radius
            // so it covers the zone.
            double cloudY = center.y + 1.08D;
            level.sendParticles(
                    RADIATION_PARTICLE,
                    center.x,
                    cloudY,
                    center.z,
                    6,
                    radius * 0.48D,
                    ZONE_HEIGHT * 0.3D,
                    radius * 0.48D,
                    0.0D
            );
            level.sendParticles(
                    ParticleTypes.GLOW,
                    center.x,
                    cloudY + 0.08D,
                    center.z,
                    2,
                    radius * 0.34D,
                    0.495D,
                    radius * 0.34D,
                    0.006D
            );
            // Only reached on visual ticks; because 20 is a multiple of 5, smoke appears once a
            // second.
            if (remainingTicks % 20 == 0) {
                level.sendParticles(
                        ParticleTypes.SMOKE,
                        center.x,
                        center.y + 0.22D,
                        center.z,
                        2,
                        radius * 0.24D,
                        0.08D,
                        radius * 0.24D,
                        0.0D
                );
            }
        }

        private void applyPulse(ServerLevel level) {
            // A broad query box covering the full square around the center, from 0.40 below to
            // ZONE_HEIGHT above it; the circle test below removes its corners.
            AABB bounds = new AABB(
                    center.x - radius,
                    center.y - 0.40D,
                    center.z - radius,
                    center.x + radius,
                    center.y + ZONE_HEIGHT,
                    center.z + radius
            );
            List<LivingEntity> targets = level.getEntitiesOfClass(
                    LivingEntity.class,
                    bounds,
                    MeteorStalkerRadiationZones::canAffect
            );
            for (LivingEntity target : targets) {
                // Horizontal circle test on the entity's position, comparing squared distances to
                // avoid a square root. With radius 2, dx 1.2 and dz 1.5 pass (3.69 ≤ 4), but dx =
                // dz = 1.5 fails (4.5).
                double dx = target.getX() - center.x;
                double dz = target.getZ() - center.z;
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // Each entity inside gets one call per pulse, so staying in a zone for its whole
                // life adds up to 13 calls.
                RadiationHelper.applyStackingRadiation(
                        target,
                        72000
                );
            }
        }
    }
}
