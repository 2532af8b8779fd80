/*
 * Each test builds a new server in its own build/test-world-elite-<uuid> folder. setEliteChance
 * caches custom difficulty settings on that server, with a chosen elite spawn chance and tier III
 * unlock day count, before any mobs are spawned. The tests cover elite rolls when a mob joins and
 * the client sync packet, mobs that stay normal after being reloaded elsewhere, tier III unlocking
 * by days or dimension travel, firework-shooting skeletons, reward box drops and the colossus
 * zombie. Tests that need a known elite use a chance of 0 and call makeElite directly, so no
 * random roll interferes.
 */
package net.solvolin.yetrealm.elite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.packet.PacketSyncEliteMob;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Elite selection, client sync, firework skeletons, reward boxes and the colossus variant. */
class EliteMobManagerTest {
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() {
        StandInStart.boot(false);
        // The random folder name keeps each test's saved data apart.
        server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-elite-" + UUID.randomUUID()), 0L);
        level = server.overworld();
    }

    /**
     * percent runs from 0 to 100 as used here, and tierThreeDays is counted in 24000-tick days.
     */
    private void setEliteChance(double percent, int tierThreeDays) {
        WorldDifficultySettings settings = WorldDifficultySettings.defaultsFor(WorldDifficultyMode.CUSTOM);
        settings.setCustomEliteSpawnChance(percent);
        settings.setCustomTierThreeEliteUnlockDays(tierThreeDays);
        // The roll happens when a mob joins the level, so these settings must be cached before the
        // mob is added.
        WorldDifficultyStorage.cacheServerWorldSettings(server, settings);
    }

    private ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(0.0D, 64.0D, 0.0D);
        // The player is added straight to the level as an entity rather than through the player
        // list.
        level.addFreshEntity(player);
        return player;
    }

    @Test
    void joiningMobBecomesEliteWithinUnlockedTiersAndClientLearnsIt() {
        setEliteChance(100.0D, WorldDifficultySettings.DISABLED_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS);
        ServerPlayer player = player();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(2.0D, 64.0D, 2.0D);
        level.addFreshEntity(zombie);
        // A player that starts seeing the elite (the next server tick) is told its level too.
        NetworkRegistry.delivered.clear();
        server.tickServer(() -> true);
        assertTrue(NetworkRegistry.delivered.stream().anyMatch(d -> d.payload() instanceof PacketSyncEliteMob sync && sync.entityId() == zombie.getId() && d.target() == player));

        int eliteLevel = EliteMobManager.getEliteLevel(zombie);
        // Tier III is disabled in these settings, so only levels 1 and 2 are possible.
        assertTrue(eliteLevel == 1 || eliteLevel == 2, "level " + eliteLevel);
        assertTrue(zombie.getTags().contains("yetrealm_elite_level_" + eliteLevel));
        assertEquals(eliteLevel, EliteMobManager.getClientEliteLevel(zombie));
        // The test expects a zombie that becomes elite here to also carry the colossus variant.
        assertTrue(EliteMobManager.hasEliteVariant(zombie, EliteMobManager.COLOSSUS_ZOMBIE_VARIANT));
    }

    @Test
    void zeroChanceLeavesMobsNormalAndTheyAreNeverRolledAgain() {
        setEliteChance(0.0D, 3);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        level.addFreshEntity(zombie);
        // At a chance of 0, the zombie joins with elite level 0.
        assertEquals(0, EliteMobManager.getEliteLevel(zombie));

        setEliteChance(100.0D, 3);
        zombie.discard();
        ServerLevel nether = server.getLevel(net.minecraft.world.level.Level.NETHER);
        Zombie moved = EntityType.ZOMBIE.create(nether);
        // The saved zombie data is loaded into a new zombie in the nether while the chance is 100.
        // A level of 0 there shows that the earlier no-elite result travels with the saved data
        // and is not rolled again on join.
        moved.load(zombie.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        nether.addFreshEntity(moved);
        assertEquals(0, EliteMobManager.getEliteLevel(moved));
    }

    @Test
    void tierThreeFollowsTheWorldSettings() {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        setEliteChance(10.0D, WorldDifficultySettings.DISABLED_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS);
        // 1,000,000 ticks is about 41 days, yet tier III stays locked while the setting is
        // disabled.
        level.setDayTime(1_000_000L);
        assertFalse(EliteMobManager.isTierThreeUnlocked(level, zombie));

        setEliteChance(10.0D, 2);
        level.setDayTime(0L);
        assertFalse(EliteMobManager.isTierThreeUnlocked(level, zombie));
        // 2 x 24000 = 48000 ticks reaches the 2-day setting, which day 0 does not.
        level.setDayTime(2L * 24000L);
        assertTrue(EliteMobManager.isTierThreeUnlocked(level, zombie));

        level.setDayTime(0L);
        // The day time is reset to 0 first, so the unlock can only come from dimension travel.
        TierThreeEliteUnlocks.get(level).unlockByDimensionTravel();
        assertTrue(EliteMobManager.isTierThreeUnlocked(level, zombie));
    }

    @Test
    void eliteSkeletonShootsFireworksFromItsCrossbow() {
        setEliteChance(0.0D, 3);
        ServerPlayer target = player();
        Skeleton skeleton = EntityType.SKELETON.create(level);
        skeleton.moveTo(6.0D, 64.0D, 0.0D);
        level.addFreshEntity(skeleton);
        // Level 2 with an empty variant string.
        EliteMobManager.makeElite(skeleton, 2, "");
        skeleton.setTarget(target);

        boolean fired = false;
        // Up to 200 level ticks, stopping at the first firework rocket found within 32 blocks of
        // the skeleton.
        for (int tick = 0; tick < 200 && !fired; tick++) {
            level.tickLevel();
            fired = !level.getEntitiesOfClass(FireworkRocketEntity.class, skeleton.getBoundingBox().inflate(32.0D), e -> true).isEmpty();
        }
        assertTrue(fired);
    }

    @Test
    void killedEliteDropsTheBoxOfItsLevel() {
        setEliteChance(0.0D, 3);
        ServerPlayer killer = player();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(1.0D, 64.0D, 0.0D);
        level.addFreshEntity(zombie);
        EliteMobManager.makeElite(zombie, 3, "");

        // 1000 damage kills the zombie, and the player-attack source attributes the kill to
        // killer.
        zombie.hurt(level.damageSources().playerAttack(killer), 1000.0F);

        // Exactly one level-3 elite box must drop, matching the level passed to makeElite.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(4.0D),
                item -> item.getItem().is(ModItems.ELITE_BOX_3.get())).size() == 1);
    }

    @Test
    void colossusZombieIgnoresInWallDamage() {
        setEliteChance(0.0D, 3);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // Its head in the ground: the base tick deals in-wall damage.
        zombie.moveTo(0.5D, 58.0D, 0.5D);
        level.addFreshEntity(zombie);
        EliteMobManager.makeElite(zombie, 1, EliteMobManager.COLOSSUS_ZOMBIE_VARIANT);
        float health = zombie.getHealth();

        // One level tick is enough for the base tick to apply in-wall damage to a zombie without
        // the colossus variant.
        level.tick(() -> true);

        assertEquals(health, zombie.getHealth());
    }
}
