/*
 * Checks the mod's registered mobs and bosses inside a fresh server overworld: that each type
 * spawns with its attributes, and their on-hit effects, death effects, multipart damage routing,
 * drying out, wall collision, spawn eggs, boss immunities and spawn rules. setUp gives every test
 * its own server and world directory. The player and spawn helpers then place each entity before
 * adding it to the level. Time is advanced by whole server ticks, by level ticks, or by ticking
 * one projectile on its own, and the assertions read health, effects and nearby entities
 * afterwards.
 */
package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.custom.AncientOgre;
import net.solvolin.yetrealm.entity.custom.AshBeast;
import net.solvolin.yetrealm.entity.custom.CaveGoblin;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.Dunkleosteus;
import net.solvolin.yetrealm.entity.custom.MeteorStalker;
import net.solvolin.yetrealm.entity.custom.Mosasaur;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mod mobs and bosses as the start registers them, in a stand-in overworld. */
class ModMobsTest {
    /**
     * Rebuilt before every test, so no entity, block or difficulty setting carries over from one
     * test to the next.
     */
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() {
        // Runs before anything touches a registry, since every test reads the entity, item and
        // effect entries this start registers.
        StandInStart.boot(false);
        // The random UUID in the directory name keeps each test's world files apart under build.
        server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-mobs-" + UUID.randomUUID()), 0L);
        level = server.overworld();
    }

    /**
     * Gives the player a random profile id and moves it before adding it, so it enters the level
     * already at the wanted spot.
     */
    private ServerPlayer player(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(x, y, z);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Places the new entity before adding it to the level, and returns it typed as T so a test can
     * call the mob's own methods.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void everyRegisteredLivingTypeSpawnsWithItsAttributes() {
        // Walks every entry of the mod's entity register, so a newly registered type is covered
        // without editing the test; the holder id is the failure message.
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITIES.getEntries()) {
            Entity entity = holder.get().create(level);
            assertNotNull(entity, holder.getId().toString());
            // Non-living types only have to be creatable; living ones must also have a max-health
            // attribute and start above zero health.
            if (entity instanceof LivingEntity living) {
                assertNotNull(living.getAttribute(Attributes.MAX_HEALTH), holder.getId().toString());
                assertTrue(living.getHealth() > 0.0F, holder.getId().toString());
            }
        }
    }

    @Test
    void caveGoblinHitDebuffsAndItsDeathLeavesPrimedTnt() {
        Player target = player(1.0D, 64.0D, 0.0D);
        CaveGoblin goblin = spawn(ModEntities.CAVE_GOBLIN.get(), 0.0D, 64.0D, 0.0D);

        assertTrue(goblin.doHurtTarget(target));
        // Amplifiers count from zero, so 1 is Mining Fatigue II and 2 is Slowness III.
        assertEquals(1, target.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier());
        assertEquals(2, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        // 1000 damage is far more than the goblin's health, so this kills it; the TNT is then
        // searched for within 3 blocks of the goblin's box.
        goblin.hurt(level.damageSources().playerAttack(target), 1000.0F);
        assertFalse(level.getEntitiesOfClass(PrimedTnt.class, goblin.getBoundingBox().inflate(3.0D), e -> true).isEmpty());
    }

    @Test
    void ancientOgreHitGivesHunger() {
        Player target = player(1.0D, 64.0D, 0.0D);
        AncientOgre ogre = spawn(ModEntities.ANCIENT_OGRE.get(), 0.0D, 64.0D, 0.0D);

        assertTrue(ogre.doHurtTarget(target));
        assertTrue(target.hasEffect(MobEffects.HUNGER));
    }

    @Test
    void meteorStalkerDeathLeavesARadiationZone() {
        // Half a block from the stalker, so the bystander stands inside whatever zone its death
        // leaves.
        Player bystander = player(0.5D, 64.0D, 0.0D);
        MeteorStalker stalker = spawn(ModEntities.METEOR_STALKER.get(), 0.0D, 64.0D, 0.0D);

        stalker.hurt(level.damageSources().playerAttack(bystander), 10000.0F);
        // The children it splits into are cleared away, so only the zone's next pulse can reach the bystander.
        level.getEntitiesOfClass(MeteorStalker.class, bystander.getBoundingBox().inflate(16.0D), child -> child != stalker).forEach(Entity::discard);
        // Clearing any effect from the death itself means the final check can only pass if a later
        // tick of the zone applies it again.
        bystander.removeEffect(ModEffects.RADIATION);
        // 101 full server ticks, just over five seconds at 20 ticks a second, give the zone room
        // to pulse.
        for (int tick = 0; tick < 101; tick++) {
            server.tickServer(() -> true);
        }

        assertTrue(bystander.hasEffect(ModEffects.RADIATION));
    }

    @Test
    void meteorStalkerSplitsIntoChildrenWithSmallerHitboxes() {
        Player killer = player(0.5D, 64.0D, 0.0D);
        MeteorStalker stalker = spawn(ModEntities.METEOR_STALKER.get(), 0.0D, 64.0D, 0.0D);
        // Read before the kill, as the full-size reference for the children's hitboxes.
        float width = stalker.getBbWidth();

        stalker.hurt(level.damageSources().playerAttack(killer), 10000.0F);

        // The search is centred on the killer, who stands at the death spot; the parent is
        // excluded because a dying entity can stay in the level for a few ticks.
        List<MeteorStalker> children = level.getEntitiesOfClass(MeteorStalker.class, killer.getBoundingBox().inflate(16.0D), child -> child != stalker);
        assertFalse(children.isEmpty());
        // A first-stage child is drawn at 0.72 of the full size, and its hitbox matches.
        for (MeteorStalker child : children) {
            // Comparing against getVisualScale instead of a fixed number lets a child of any stage
            // pass, while the strict check below rules out a scale of one.
            assertEquals(width * child.getVisualScale(), child.getBoundingBox().getXsize(), 1.0E-4D);
            assertTrue(child.getBbWidth() < width);
        }
    }

    @Test
    void marineBodyPartHitsGoToTheOwner() {
        Player attacker = player(10.0D, 64.0D, 0.0D);
        Mosasaur mosasaur = spawn(ModEntities.MOSASAUR.get(), 0.0D, 64.0D, 0.0D);
        // The parts are separate entities that take hits for the mosasaur; this model has six.
        PartEntity<?>[] parts = mosasaur.getParts();
        assertEquals(6, parts.length);
        float health = mosasaur.getHealth();

        // 20 damage to the first part must be accepted and must lower the owner's health, and the
        // part must count as the same entity as its owner.
        assertTrue(parts[0].hurt(level.damageSources().playerAttack(attacker), 20.0F));

        assertTrue(mosasaur.getHealth() < health);
        assertTrue(parts[0].is(mosasaur));
    }

    @Test
    void aBeachedDunkleosteusDriesOut() {
        Dunkleosteus fish = spawn(ModEntities.DUNKLEOSTEUS.get(), 0.5D, 64.0D, 0.5D);
        float health = fish.getHealth();
        // Out of water its air runs out after 320 ticks; then a dry-out hit every 20 ticks.
        for (int tick = 0; tick < 400; tick++) {
            // 400 level ticks cover the 320 ticks of air plus 80 more, room for up to four 20-tick
            // dry-out hits.
            level.tickLevel();
        }
        assertTrue(fish.getHealth() < health);
    }

    @Test
    void aZombieWalksToAPlayer() {
        // A 15 by 5 stone floor at y 63, from x -2 to 12, gives the zombie ground all the way to
        // the player at x 10.5; flag 3 notifies neighbours and sends the change to clients.
        for (int x = -2; x <= 12; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Player target = player(10.5D, 64.0D, 0.5D);
        Zombie zombie = spawn(EntityType.ZOMBIE, 0.5D, 64.0D, 0.5D);
        // 100 level ticks, five seconds, give it time to cover the ten blocks and strike.
        for (int tick = 0; tick < 100; tick++) {
            level.tickLevel();
        }
        // It walked over and hit the player.
        assertTrue(zombie.getX() > 5.0D);
        assertTrue(target.getHealth() < target.getMaxHealth());
    }

    @Test
    void aZombieWalkingAtAWallStopsOutsideIt() {
        // No elites: a colossus zombie elite takes no in-wall damage either.
        WorldDifficultySettings noElites = WorldDifficultySettings.defaultsFor(WorldDifficultyMode.CUSTOM);
        noElites.setCustomEliteSpawnChance(0.0D);
        // Cached on this server before the zombie spawns, so the setting is already in place when
        // the zombie is created.
        WorldDifficultyStorage.cacheServerWorldSettings(server, noElites);
        for (int x = -2; x <= 12; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
                // A wall three blocks high across its walk to the player, at x 5.
                for (int y = 64; y <= 66 && x == 5; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Player target = player(10.5D, 64.0D, 0.5D);
        Zombie zombie = spawn(EntityType.ZOMBIE, 0.5D, 64.0D, 0.5D);
        for (int tick = 0; tick < 100; tick++) {
            level.tickLevel();
            // The box may touch the wall face at x 5 but never pass it, with 1e-7 allowed for
            // rounding; checking on every tick catches even a single tick of clipping, and the
            // message names the tick and the box.
            assertTrue(zombie.getBoundingBox().maxX <= 5.0D + 1.0E-7D, "tick " + tick + ": " + zombie.getBoundingBox());
        }
        // It walked up to the wall and keeps pushing against it, unhurt, and never reached the player.
        assertEquals(5.0D, zombie.getBoundingBox().maxX, 1.0E-6D);
        assertTrue(zombie.horizontalCollision);
        // Full health shows that the push into the wall caused no suffocation damage.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        assertEquals(target.getMaxHealth(), target.getHealth());
    }

    @Test
    void theAshBeastBreathesWhereItsHeadTurns() {
        Player target = player(6.5D, 64.0D, 0.5D);
        // Gravity is off for both, so neither falls whatever lies below them and the six-block gap
        // stays the same.
        target.setNoGravity(true);
        AshBeast beast = spawn(ModEntities.ASH_BEAST.get(), 0.5D, 64.0D, 0.5D);
        beast.setNoGravity(true);
        // Its body faces away (+Z); only its head turns to the target on its side.
        for (int tick = 0; tick < 30; tick++) {
            level.tickLevel();
        }
        assertTrue(target.getHealth() < target.getMaxHealth());
    }

    @Test
    void aSpawnEggUsedOnABlockSpawnsItsMobThere() {
        BlockPos floor = new BlockPos(0, 63, 0);
        // The egg is used on the top face of this block, so the goblin should appear in the block
        // space just above it.
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = player(3.5D, 64.0D, 0.5D);
        ItemStack egg = new ItemStack(ModItems.CAVE_GOBLIN_SPAWN_EGG.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        // The hit result stands for a click from above on the centre of the floor; with a stack of
        // one, a use that is not in creative mode leaves the stack empty.
        player.gameMode.useItemOn(player, level, egg, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        assertEquals(1, level.getEntitiesOfClass(CaveGoblin.class, new AABB(floor.above())).size());
        assertTrue(egg.isEmpty());
    }

    @Test
    void bossRefusesNonPlayerDamageAndDebuffsButHealsWhenAlone() {
        IceQueen queen = spawn(ModEntities.ICE_QUEEN.get(), 0.0D, 64.0D, 0.0D);
        Zombie zombie = spawn(EntityType.ZOMBIE, 2.0D, 64.0D, 0.0D);
        float full = queen.getMaxHealth();

        // A zombie's attack is refused outright, so hurt reports the damage as not taken.
        assertFalse(queen.hurt(level.damageSources().mobAttack(zombie), 50.0F));
        // the effect rule is joined by LivingEntityDebuffDurationMixin, which the stand-in does not weave
        assertTrue(YetrealmBossEffectImmunity.shouldRejectIncomingEffect(queen, new MobEffectInstance(MobEffects.POISON, 100)));
        assertFalse(YetrealmBossEffectImmunity.shouldRejectIncomingEffect(queen, new MobEffectInstance(MobEffects.REGENERATION, 100)));

        // Worked example: with max health 1000, one call heals max(4, 50) = 50, landing at 550; a
        // boss with 60 max would get the floor of 4 instead. The zombie nearby is not a player, so
        // the boss still counts as alone.
        queen.setHealth(full - 500.0F);
        // No server ticks run in this test, so tickCount is set by hand before the helper is
        // called directly.
        queen.tickCount = 10;
        YetrealmBossEffectImmunity.tickDisengagedRegeneration(queen);
        assertEquals(full - 500.0F + Math.max(4.0F, full * 0.05F), queen.getHealth(), 0.01F);
    }

    @Test
    void stargazerNeverSpawnsNaturallyButSpawnEggsBypassTheRule() {
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(0, 100, 0);
        // The same position and random are used for both calls, so only the spawn reason differs:
        // a natural spawn is refused and a spawn-egg spawn is allowed.
        assertFalse(net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(ModEntities.STARGAZER.get(), level,
                net.minecraft.world.entity.MobSpawnType.NATURAL, pos, level.random));
        assertTrue(net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(ModEntities.STARGAZER.get(), level,
                net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, pos, level.random));
    }

    @Test
    void iceQueenBoltHitsAndFreezesItsTarget() {
        IceQueen queen = spawn(ModEntities.ICE_QUEEN.get(), 0.0D, 64.0D, 0.0D);
        Zombie target = spawn(EntityType.ZOMBIE, 0.0D, 64.0D, 4.0D);
        float health = target.getHealth();
        // The queen owns the bolt, and the impact values are set explicitly instead of being left
        // to defaults.
        net.solvolin.yetrealm.entity.custom.IceQueenIceBolt bolt = new net.solvolin.yetrealm.entity.custom.IceQueenIceBolt(level, queen);
        bolt.setImpact(6.0F, 60);
        // It starts half a block up and 2 blocks short of the target at z 4, and flies along +Z at
        // 1.5 a tick with no spread, so it arrives on the second tick.
        bolt.moveTo(0.0D, 64.5D, 2.0D);
        bolt.shoot(0.0D, 0.0D, 1.0D, 1.5F, 0.0F);
        level.addFreshEntity(bolt);

        // Only the bolt is ticked, so nothing else in the level moves; the cap of 10 ends the loop
        // even if the bolt never hits.
        for (int tick = 0; tick < 10 && !bolt.isRemoved(); tick++) {
            bolt.tick();
        }

        assertTrue(bolt.isRemoved());
        assertTrue(target.getHealth() < health);
        assertTrue(net.solvolin.yetrealm.effect.FreezeHelper.isFunctionallyFrozen(target));
    }
}
