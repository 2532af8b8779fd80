/*
 * Fires the mod's special arrows and a water tornado at zombies in a fresh server overworld, then
 * checks for freezing, blast damage and pull. setUp gives each test a new server, a world
 * directory and a shooting player at z -3. zombieAt stands targets at height 64, and flyUntilGone
 * launches an arrow along +Z and ticks only that arrow until it is removed. Effects are checked on
 * both the struck zombie and a bystander, to show that each hit reaches past its target.
 */
package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.entity.custom.AbyssWaterTornadoEntity;
import net.solvolin.yetrealm.entity.custom.BlizzardArrow;
import net.solvolin.yetrealm.entity.custom.ExplosionArrow;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Projectiles and area entities of the mod hitting mobs in a stand-in overworld. */
class ModProjectilesTest {
    private MinecraftServer server;
    private ServerLevel level;
    /**
     * Passed as the owner of every projectile, so their hits count as coming from a player.
     */
    private ServerPlayer shooter;

    @BeforeEach
    void setUp() {
        StandInStart.boot(false);
        server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-projectiles-" + UUID.randomUUID()), 0L);
        level = server.overworld();
        shooter = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "archer"));
        shooter.moveTo(0.5D, 64.0D, -3.0D);
        level.addFreshEntity(shooter);
    }

    private Zombie zombieAt(double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x, 64.0D, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /**
     * The arrow starts at z 0, one block above the zombies' feet, at speed 2 with no spread, so a
     * target at z 4 is reached in about two ticks; if the arrow is still present after 20 ticks,
     * the assertion fails.
     */
    private void flyUntilGone(AbstractArrow arrow) {
        arrow.moveTo(0.5D, 65.0D, 0.0D);
        arrow.shoot(0.0D, 0.0D, 1.0D, 2.0F, 0.0F);
        level.addFreshEntity(arrow);
        for (int tick = 0; tick < 20 && !arrow.isRemoved(); tick++) {
            arrow.tick();
        }
        assertTrue(arrow.isRemoved());
    }

    @Test
    void blizzardArrowFreezesEverythingAroundTheHit() {
        Zombie hit = zombieAt(0.5D, 4.0D);
        // 5.5 blocks to the side of the struck zombie, so only an area effect around the hit can
        // freeze it.
        Zombie bystander = zombieAt(6.0D, 4.0D);
        flyUntilGone(new BlizzardArrow(level, shooter, new ItemStack(Items.ARROW), new ItemStack(Items.BOW), 1.0F));

        assertTrue(FreezeHelper.isFunctionallyFrozen(hit));
        assertTrue(FreezeHelper.isFunctionallyFrozen(bystander));
    }

    @Test
    void explosionArrowBlastHurtsMobsAroundTheHit() {
        Zombie hit = zombieAt(0.5D, 4.0D);
        // 3.5 blocks from the struck zombie, close enough for the blast.
        Zombie bystander = zombieAt(4.0D, 4.0D);
        float health = bystander.getHealth();
        flyUntilGone(new ExplosionArrow(level, shooter, new ItemStack(Items.ARROW), new ItemStack(Items.BOW), 1.0F));

        assertTrue(hit.getHealth() < hit.getMaxHealth());
        assertTrue(bystander.getHealth() < health);
    }

    @Test
    void waterTornadoPullsAndHurtsNearbyMobs() {
        Zombie zombie = zombieAt(5.0D, 0.0D);
        float health = zombie.getHealth();
        // Centred at the origin, with the zombie 5 blocks away on +X.
        AbyssWaterTornadoEntity tornado = new AbyssWaterTornadoEntity(level, 0.0D, 64.0D, 0.0D, shooter, 10.0F);
        level.addFreshEntity(tornado);

        // One tick past its lifetime, so the tornado should have removed itself by the end.
        for (int tick = 0; tick < AbyssWaterTornadoEntity.LIFETIME_TICKS + 1; tick++) {
            tornado.tick();
        }

        assertTrue(zombie.getHealth() < health);
        // The zombie is on the +X side, so a negative X velocity points it back toward the
        // tornado.
        assertTrue(zombie.getDeltaMovement().x < 0.0D, "pulled toward the centre");
        assertTrue(tornado.isRemoved());
    }
}
