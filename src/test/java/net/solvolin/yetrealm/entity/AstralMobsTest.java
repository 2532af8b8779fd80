package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.custom.AstralWorm;
import net.solvolin.yetrealm.entity.custom.PhotonWatcher;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** The Stargazer's skills, the astral mobs' attacks and the spawner that brings them around players in the Astral Realm. */
class AstralMobsTest {
    /** A player that can stand a boss fight: the most health there is, and no knockback to carry it out of reach. */
    private static ServerPlayer toughPlayer(MinecraftServer server, double x) {
        ServerPlayer player = TestWorld.player(server);
        player.teleportTo(x, 64.0D, 0.5D);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
        player.setHealth(1024.0F);
        return player;
    }

    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T mob = type.create(level);
        mob.moveTo(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Ticks the server; after each tick the players are healed back to full so the fight goes on. Returns the lowest health seen. */
    private static float fight(MinecraftServer server, int ticks, ServerPlayer... players) {
        float lowest = Float.MAX_VALUE;
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer(() -> true);
            for (ServerPlayer player : players) {
                lowest = Math.min(lowest, player.getHealth());
                player.setHealth(player.getMaxHealth());
            }
        }
        return lowest;
    }

    @Test
    void theStargazerFightsWithItsFiveSkillsInTurn() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = toughPlayer(server, 0.5D);
        Stargazer boss = spawn(level, ModEntities.STARGAZER.get(), 8.5D, 69.0D, 0.5D);

        // Its meteor lands first (35 ticks of cooldown, 40 of warning): three flare stacks and radiation at once.
        assertTrue(fight(server, 80, player) < 1024.0F);
        assertEquals(2, player.getEffect(ModEffects.FLARE).getAmplifier());
        assertEquals(2, player.getEffect(ModEffects.RADIATION).getAmplifier());
        // Its laser charges from tick 110 and burns from tick 160: radiation VII.
        fight(server, 120, player);
        assertEquals(6, player.getEffect(ModEffects.RADIATION).getAmplifier());
        // The gravity well opens as the laser ends and its first pulse poisons harder than anything else.
        fight(server, 90, player);
        assertEquals(1, player.getEffect(MobEffects.POISON).getAmplifier());
        // Once a second meteor has landed the control pulse weakens and slows mining.
        fight(server, 30, player);
        assertTrue(player.hasEffect(MobEffects.WEAKNESS) && player.hasEffect(MobEffects.DIG_SLOWDOWN));
        // Then the bulwark warns for 40 ticks and turns hits into healing under resistance V.
        fight(server, 45, player);
        assertEquals(4, boss.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        boss.setHealth(boss.getMaxHealth() - 1000.0F);
        assertFalse(boss.hurt(level.damageSources().playerAttack(player), 400.0F));
        assertEquals(boss.getMaxHealth() - 600.0F, boss.getHealth(), 0.01F);
    }

    @Test
    void eachAstralMobStrikesInItsOwnWay() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer wormTarget = toughPlayer(server, 0.5D);
        ServerPlayer watcherTarget = toughPlayer(server, 300.5D);
        ServerPlayer sentinelTarget = toughPlayer(server, 600.5D);
        spawn(level, ModEntities.ASTRAL_WORM.get(), 6.5D, 66.0D, 0.5D);
        PhotonWatcher watcher = spawn(level, ModEntities.PHOTON_WATCHER.get(), 306.5D, 66.0D, 0.5D);
        spawn(level, ModEntities.STARFLARE_SENTINEL.get(), 606.5D, 66.0D, 0.5D);
        assertTrue(fight(server, 100, wormTarget, watcherTarget, sentinelTarget) < 1024.0F);

        // The worm's bites bleed and stack their radiation.
        assertTrue(wormTarget.hasEffect(ModEffects.BLEEDING));
        assertTrue(wormTarget.getEffect(ModEffects.RADIATION).getAmplifier() >= 1);
        // The watcher's laser, fired from where it hovers well out of reach, blinds, confuses and irradiates.
        assertTrue(watcher.distanceTo(watcherTarget) > 8.0F);
        assertTrue(watcherTarget.hasEffect(ModEffects.BLINDNESS) && watcherTarget.hasEffect(ModEffects.CONFUSION));
        assertTrue(watcherTarget.hasEffect(ModEffects.RADIATION));
        // The sentinel's sword sets its target alight and adds flare.
        assertTrue(sentinelTarget.getRemainingFireTicks() > 0);
        assertTrue(sentinelTarget.hasEffect(ModEffects.FLARE));
    }

    @Test
    void aPlayerInTheAstralRealmHasAstralMobsSpawnAroundIt() {
        MinecraftServer server = TestWorld.server();
        ServerLevel astral = server.getLevel(ModDimensions.ASTRAL_KEY);
        ServerPlayer explorer = TestWorld.player(server);
        explorer.setGameMode(GameType.CREATIVE);
        // Standing on a block of its own high in the realm's void.
        explorer.teleportTo(astral, 0.5D, 150.0D, 0.5D, 0.0F, 0.0F);
        astral.setBlock(explorer.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        for (int tick = 0; tick < 400; tick++) server.tickServer(() -> true);
        assertFalse(astral.getEntitiesOfClass(Mob.class, new AABB(explorer.blockPosition()).inflate(200.0D),
                mob -> mob instanceof PhotonWatcher || mob instanceof AstralWorm).isEmpty());
    }
}
