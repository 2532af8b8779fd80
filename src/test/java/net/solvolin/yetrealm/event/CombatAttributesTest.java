/*
 * Tests attribute-driven damage rules and the Ice Queen's minion rules through hurt, doHurtTarget,
 * arrow ticks and full server ticks. zombieAt builds an armourless zombie with a chosen health and
 * adds it to the level, so hits land on known numbers. TestPlayers.create gives the first player
 * and its server, and join adds players to that server, so two players can be compared after the
 * same ticks. The expected values follow from the arithmetic in the comments beside the
 * assertions.
 */
package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** Attribute and minion rules on the damage path, driven through the host's hurt paths and server ticks. */
class CombatAttributesTest {
    private static Zombie zombieAt(ServerLevel level, double x, double health) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        // Max health is raised before setHealth, because setHealth clamps to the current maximum;
        // the other order would cap a 100-health zombie at its default.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        zombie.setHealth((float) health);
        zombie.moveTo(x, 64.0D, 0.5D);
        level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void iceQueenMinionsHitPlayersHardAndSlowThemButSpareMobs() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        IceQueen queen = ModEntities.ICE_QUEEN.get().create(level);
        queen.moveTo(6.5D, 64.0D, 0.5D);
        level.addFreshEntity(queen);
        // The queen sights the player, starts her battle and summons her minions.
        for (int tick = 0; tick < 40 && level.getEntitiesOfClass(Stray.class, queen.getBoundingBox().inflate(16.0D)).isEmpty(); tick++) {
            player.server.tickServer(() -> true);
        }
        Stray minion = level.getEntitiesOfClass(Stray.class, queen.getBoundingBox().inflate(16.0D)).get(0);
        float health = player.getHealth();
        // A 2-damage hit from a minion has to take 7.8 off a player.
        assertTrue(player.hurt(level.damageSources().mobAttack(minion), 2.0F));
        assertEquals(health - 7.8F, player.getHealth(), 1.0E-4F);
        Zombie zombie = zombieAt(level, 3.5D, 20.0D);
        // The same hit against a mob is refused and leaves its 20 health untouched.
        assertFalse(zombie.hurt(level.damageSources().mobAttack(minion), 2.0F));
        assertEquals(20.0F, zombie.getHealth());

        ServerPlayer struck = TestPlayers.join(player.server, level);
        // 1000 health means the hit cannot kill, so the effects it applies can still be read.
        struck.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        struck.setHealth(1000.0F);
        assertTrue(minion.doHurtTarget(struck));
        // Slowness III for 400 ticks, which is 20 seconds, plus Mining Fatigue I.
        assertEquals(2, struck.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(400, struck.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(0, struck.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier());
    }

    @Test
    void meleeOverhealBecomesCappedAbsorptionAndArrowsCarryElementalDamage() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        player.getAttribute(ALObjects.Attributes.OVERHEAL).setBaseValue(0.5D);
        player.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(5.0D);
        // Half of an 8-damage hit comes back as absorption.
        zombieAt(level, 2.5D, 20.0D).hurt(level.damageSources().playerAttack(player), 8.0F);
        assertEquals(4.0F, player.getAbsorptionAmount(), 1.0E-4F);
        // Overkill does not count (3 health gives 1.5), and the total stops at the max absorption.
        zombieAt(level, 2.5D, 3.0D).hurt(level.damageSources().playerAttack(player), 8.0F);
        assertEquals(5.0F, player.getAbsorptionAmount(), 1.0E-4F);

        player.getAttribute(ALObjects.Attributes.FIRE_DAMAGE).setBaseValue(3.0D);
        player.getAttribute(ALObjects.Attributes.COLD_DAMAGE).setBaseValue(10.0D);
        Zombie target = zombieAt(level, 0.5D, 100.0D);
        // Moved onto the arrow's line: the arrow starts at z 2.5 and flies along +Z, so it meets
        // the zombie at z 6.5.
        target.moveTo(0.5D, 64.0D, 6.5D);
        Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), null);
        arrow.moveTo(0.5D, 65.0D, 2.5D);
        arrow.shoot(0.0D, 0.0D, 1.0D, 1.5F, 0.0F);
        level.addFreshEntity(arrow);
        for (int tick = 0; tick < 20 && !arrow.isRemoved(); tick++) {
            arrow.tick();
        }
        assertTrue(arrow.isRemoved());
        // 3 fire and 10 cold on top of the arrow; 10 fire ticks per fire point, and cold 10 slows at amplifier 1.
        assertTrue(target.getHealth() <= 100.0F - 14.0F, "health " + target.getHealth());
        assertTrue(target.getRemainingFireTicks() >= 30);
        assertEquals(1, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(150, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
    }

    @Test
    void fireDivisorAndDamageImmunityCutHitsAndNaturalRegenerationHealsEachSecond() {
        ServerPlayer player = TestPlayers.create();
        player.getAttribute(ModAttributes.DAMAGE_IMMUNITY).setBaseValue(3.0D);
        player.getAttribute(ModAttributes.FIRE_DAMAGE_DIVISOR).setBaseValue(4.0D);
        // The immunity of 3 cancels a 3-damage hit completely, so hurt reports false and health
        // stays at 20.
        assertFalse(player.hurt(player.damageSources().generic(), 3.0F));
        assertEquals(20.0F, player.getHealth());
        // Lava's 20 is divided to 5, then the immunity's 3 comes off.
        assertTrue(player.hurt(player.damageSources().lava(), 20.0F));
        assertEquals(18.0F, player.getHealth(), 1.0E-4F);

        // Beside a player fed alike, regeneration 2 heals 2 more in a second.
        ServerPlayer plain = TestPlayers.join(player.server, player.serverLevel());
        ServerPlayer healing = TestPlayers.join(player.server, player.serverLevel());
        healing.getAttribute(ModAttributes.NATURAL_HEALTH_REGENERATION).setBaseValue(2.0D);
        // Both start at 10 health and share the same server ticks, so the only difference is the
        // extra regeneration; 20 ticks is one second.
        plain.setHealth(10.0F);
        healing.setHealth(10.0F);
        for (int tick = 0; tick < 20; tick++) {
            player.server.tickServer(() -> true);
        }
        assertEquals(plain.getHealth() + 2.0F, healing.getHealth(), 1.0E-4F);
    }

    @Test
    void aPlayersDodgeChanceIsCappedAtEightyPercentEachTick() {
        ServerPlayer player = TestPlayers.create();
        var dodge = player.getAttribute(ALObjects.Attributes.DODGE_CHANCE);
        dodge.setBaseValue(0.95D);
        // One server tick clamps 0.95 down to the 0.80 cap.
        player.server.tickServer(() -> true);
        assertEquals(0.80D, dodge.getValue(), 1.0E-9D);
        // Gear below the cap is left whole once the next tick lifts the old cap.
        dodge.setBaseValue(0.5D);
        player.server.tickServer(() -> true);
        assertEquals(0.5D, dodge.getValue(), 1.0E-9D);
    }

    /**
     * Each glider starts at height 200, fall flying along +Z at 1 a tick, so one tick gives a
     * measurable step.
     */
    private static ServerPlayer glider(ServerPlayer first, ServerLevel level, double x) {
        ServerPlayer player = TestPlayers.join(first.server, level);
        player.moveTo(x, 200.0D, 0.5D);
        player.setFallFlying(true);
        player.setDeltaMovement(0.0D, 0.0D, 1.0D);
        return player;
    }

    @Test
    void elytraSpeedBonusStretchesEachGlideStepWithoutCompounding() {
        ServerPlayer first = TestPlayers.create();
        ServerPlayer plain = glider(first, first.serverLevel(), 0.5D);
        // Set 20 blocks to the side of the plain glider, so the two never touch.
        ServerPlayer boosted = glider(first, first.serverLevel(), 20.5D);
        boosted.getAttribute(ModAttributes.ELYTRA_SPEED_BONUS).setBaseValue(4.0D);
        first.server.tickServer(() -> true);
        // A bonus of 4 moves the step 1.4 times as far and leaves the kept motion as it was.
        assertEquals(1.4D * (plain.getZ() - 0.5D), boosted.getZ() - 0.5D, 1.0E-6D);
        assertEquals(plain.getDeltaMovement().z, boosted.getDeltaMovement().z, 1.0E-9D);
    }

    @Test
    void astralAirSlowsFallsToALimitAndForgetsTheirHeight() {
        ServerPlayer player = TestPlayers.create();
        // Two players in the astral dimension and one in the first player's level, so the same
        // tick can be compared across both.
        ServerPlayer astral = TestPlayers.join(player.server, player.server.getLevel(ModDimensions.ASTRAL_KEY));
        ServerPlayer plunging = TestPlayers.join(player.server, astral.serverLevel());
        for (ServerPlayer falling : new ServerPlayer[] {player, astral, plunging}) {
            // The plunging player is set 20 blocks apart, and a pitch of 90 faces each player
            // straight down.
            falling.moveTo(falling == plunging ? 20.5D : 0.5D, 200.0D, 0.5D, 0.0F, 90.0F);
            // -1.0 is well past the limit, while -0.1 is under it, so the two astral players test
            // the clamp and the scaling separately.
            falling.setDeltaMovement(0.0D, falling == plunging ? -1.0D : -0.1D, 0.0D);
        }
        player.server.tickServer(() -> true);
        // A fall keeps 72% of the speed it would have elsewhere, and never passes 0.18 a tick.
        assertEquals(player.getDeltaMovement().y * 0.72D, astral.getDeltaMovement().y, 1.0E-9D);
        // -1.0 is clamped to the limit of -0.18.
        assertEquals(-0.18D, plunging.getDeltaMovement().y, 1.0E-9D);
        assertTrue(player.fallDistance > 0.0F);
        // The player in the first level builds up fall distance while the astral one keeps none.
        assertEquals(0.0F, astral.fallDistance);
    }
}
