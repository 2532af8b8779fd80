package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Hardcore world options, the spawn multiplier and the Ancient Universe spawn rules. */
class WorldRulesEventsTest {
    private static ServerPlayer hardcorePlayer() {
        ServerPlayer player = TestPlayers.create();
        WorldDifficultyStorage.cacheServerWorldSettings(player.server, WorldDifficultySettings.defaultsFor(WorldDifficultyMode.HARDCORE_CURSED));
        return player;
    }

    private static BlockHitResult placeBedHead(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 3);
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void hardcoreBedOnlySetsSpawnAndItsNetherExplosionSparesMobs() {
        ServerPlayer player = hardcorePlayer();
        BlockPos bed = new BlockPos(3, 64, 0);
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, placeBedHead(player.serverLevel(), bed));
        assertEquals(bed, player.getRespawnPosition());
        assertFalse(player.isSleeping());

        ServerLevel nether = player.server.getLevel(Level.NETHER);
        ServerPlayer netherPlayer = TestPlayers.join(player.server, nether);
        Zombie zombie = EntityType.ZOMBIE.create(nether);
        zombie.moveTo(2.5D, 64.0D, 0.5D);
        nether.addFreshEntity(zombie);
        float zombieHealth = zombie.getHealth();
        float playerHealth = netherPlayer.getHealth();
        netherPlayer.gameMode.useItemOn(netherPlayer, nether, ItemStack.EMPTY, InteractionHand.MAIN_HAND, placeBedHead(nether, bed));
        assertTrue(nether.getBlockState(bed).isAir());
        assertEquals(zombieHealth, zombie.getHealth());
        assertTrue(netherPlayer.getHealth() < playerHealth);
    }

    @Test
    void hardcoreRespawnPointsCannotChangeAgainDuringTheCooldown() {
        ServerPlayer player = hardcorePlayer();
        player.setRespawnPosition(Level.OVERWORLD, new BlockPos(10, 64, 10), 0.0F, true, false);
        player.setRespawnPosition(Level.OVERWORLD, new BlockPos(20, 64, 20), 0.0F, true, false);
        assertEquals(new BlockPos(10, 64, 10), player.getRespawnPosition());
    }

    /** A player in a world of custom difficulty without elites, with or without the hardcore mobs' fall and wall immunity. */
    private static ServerPlayer playerWithoutElites(boolean mobFallAndWallImmunity) {
        ServerPlayer player = TestPlayers.create();
        WorldDifficultySettings settings = WorldDifficultySettings.defaultsFor(WorldDifficultyMode.CUSTOM);
        settings.setCustomEliteSpawnChance(0.0D);
        if (mobFallAndWallImmunity) {
            settings.setHardcoreOptionsEnabled(true);
            settings.setCustomHardcoreOptionEnabled(WorldDifficultyHardcoreOption.MOB_FALL_AND_WALL_IMMUNITY, true);
        }
        WorldDifficultyStorage.cacheServerWorldSettings(player.server, settings);
        return player;
    }

    /** Drops the entity from the given height onto stone at (3, 0) and ticks the level until it has landed. */
    private static void dropOntoStone(ServerPlayer player, LivingEntity entity, int height) {
        ServerLevel level = player.serverLevel();
        BlockPos stone = new BlockPos(3, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 3, 0) - 1, 0);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        if (entity instanceof ServerPlayer) {
            entity.teleportTo(stone.getX() + 0.5D, stone.getY() + 1.0D + height, stone.getZ() + 0.5D);
        } else {
            entity.moveTo(stone.getX() + 0.5D, stone.getY() + 1.0D + height, stone.getZ() + 0.5D);
            level.addFreshEntity(entity);
        }
        // At least one tick: a player taken up from the ground is still on it until it moves.
        for (int tick = 0; tick == 0 || tick < 100 && !entity.onGround(); tick++) level.tick(() -> true);
        assertEquals(stone.getY() + 1.0D, entity.getY());
    }

    @Test
    void aFallingZombieIsHurtByItsLandingUnlessHardcoreMobsAreImmuneButPlayersAre() {
        // 20 blocks onto stone: the landing deals the fall beyond the safe 3 blocks, 17.
        ServerPlayer player = playerWithoutElites(false);
        Zombie vanilla = EntityType.ZOMBIE.create(player.level());
        dropOntoStone(player, vanilla, 20);
        assertEquals(vanilla.getMaxHealth() - 17.0F, vanilla.getHealth());

        ServerPlayer immuneWorldPlayer = playerWithoutElites(true);
        Zombie immune = EntityType.ZOMBIE.create(immuneWorldPlayer.level());
        dropOntoStone(immuneWorldPlayer, immune, 20);
        assertEquals(immune.getMaxHealth(), immune.getHealth());
        immune.discard();
        // The option spares mobs only: a player's own landing from 8 blocks still deals it 5.
        dropOntoStone(immuneWorldPlayer, immuneWorldPlayer, 8);
        assertEquals(immuneWorldPlayer.getMaxHealth() - 5.0F, immuneWorldPlayer.getHealth());
    }

    /** A zombie whose head is in the ground, after one level tick. */
    private static Zombie zombieAfterATickInStone(ServerPlayer player) {
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(3.5D, 58.0D, 0.5D);
        player.level().addFreshEntity(zombie);
        player.serverLevel().tick(() -> true);
        return zombie;
    }

    @Test
    void aZombieInStoneSuffocatesUnlessHardcoreMobsAreImmune() {
        // No elites: a zombie that joins as a colossus zombie elite takes no suffocation damage either.
        Zombie vanilla = zombieAfterATickInStone(playerWithoutElites(false));
        assertEquals(vanilla.getMaxHealth() - 1.0F, vanilla.getHealth());
        Zombie hardcore = zombieAfterATickInStone(hardcorePlayer());
        assertEquals(hardcore.getMaxHealth(), hardcore.getHealth());
    }

    @Test
    void theSpawnMultiplierEnlargesNaturalSpawnClusters() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        // Raw 1.3 is an effective multiplier of 2.5: a cluster of up to 4 becomes up to 10, of the plains' packs of four.
        player.getAttribute(ModAttributes.SPAWN_MULTIPLIER).setBaseValue(1.3D);
        BlockPos spot = new BlockPos(60, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 60, 0), 0);
        // A roof over the packs' walk keeps the daylight off, as the plains monsters spawn only in the dark.
        for (BlockPos roof : BlockPos.betweenClosed(spot.offset(-21, 2, -21), spot.offset(21, 2, 21))) level.setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        NaturalSpawner.spawnCategoryForPosition(MobCategory.MONSTER, level, spot);
        assertEquals(10, level.getEntitiesOfClass(Monster.class, new AABB(spot).inflate(32.0D)).size());
    }

    /** A player on the Ancient Universe's surface at the origin. */
    private static ServerPlayer ancientUniverseExplorer() {
        ServerPlayer player = TestPlayers.create();
        ServerPlayer explorer = TestPlayers.join(player.server, player.server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY));
        explorer.teleportTo(0.5D, explorer.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5D);
        return explorer;
    }

    @Test
    void theAncientUniverseSpawnsTheMonstersItsBiomesListNaturally() {
        // A player stands on the Ancient Universe's surface at the origin for 400 server ticks: the chunk tick's
        // natural spawning brings the cave goblins and the surface's ogres, each from the list of the biome it stands in.
        ServerPlayer explorer = ancientUniverseExplorer();
        ServerLevel ancient = explorer.serverLevel();
        for (int tick = 0; tick < 400; tick++) explorer.server.tickServer(() -> true);
        List<Monster> monsters = ancient.getEntitiesOfClass(Monster.class, new AABB(explorer.blockPosition()).inflate(160.0D));
        for (Monster monster : monsters) {
            assertTrue(ancient.getBiome(monster.blockPosition()).value().getMobSettings().getMobs(MobCategory.MONSTER).unwrap().stream()
                    .anyMatch(entry -> entry.type == monster.getType()), monster.getType().toString());
        }
        assertTrue(monsters.stream().anyMatch(m -> m.getType() == ModEntities.CAVE_GOBLIN.get() || m.getType() == ModEntities.ANCIENT_OGRE.get()));
    }

    @Test
    void aWarRingWearerInTheAncientUniverseMeetsMonstersPastTheNaturalCap() {
        // Six goblins fill the level's natural monster cap for a lone player's 25 chunks, so natural spawning adds
        // none; through the night the spawner that scales with the ring's spawn multiplier keeps spawning from the
        // biomes' lists around the explorer, who is in creative so that the goblins cannot end the watch.
        ServerPlayer explorer = ancientUniverseExplorer();
        ServerLevel ancient = explorer.serverLevel();
        explorer.setGameMode(GameType.CREATIVE);
        CuriosApi.getCuriosInventory(explorer).orElseThrow().setEquippedCurio("ring", 0, new ItemStack(ModItems.WAR_RING_3.get()));
        for (int i = 0; i < 6; i++) {
            Monster goblin = (Monster) ModEntities.CAVE_GOBLIN.get().create(ancient);
            goblin.moveTo(0.5D + i, ancient.getHeight(Heightmap.Types.MOTION_BLOCKING, i, 0), 0.5D);
            ancient.addFreshEntity(goblin);
        }
        ancient.setDayTime(18000L);
        for (int tick = 0; tick < 400; tick++) explorer.server.tickServer(() -> true);
        int n = ancient.getEntitiesOfClass(Monster.class, new AABB(explorer.blockPosition()).inflate(160.0D)).size();
        assertTrue(n > 6, "monsters " + n);
    }

    @Test
    void vanillaMonstersFromASpawnerNeverAppearInTheAncientUniverse() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel ancient = player.server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        TestPlayers.join(player.server, ancient);
        BlockPos spawner = new BlockPos(3, 64, 0);
        for (ServerLevel level : new ServerLevel[] {player.serverLevel(), ancient}) {
            level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 3);
            ((SpawnerBlockEntity) level.getBlockEntity(spawner)).setEntityId(EntityType.ZOMBIE, level.random);
            for (int tick = 0; tick < 30; tick++) level.tick(() -> true);
        }
        AABB around = new AABB(spawner).inflate(8.0D);
        assertFalse(player.serverLevel().getEntitiesOfClass(Zombie.class, around).isEmpty());
        assertTrue(ancient.getEntitiesOfClass(Zombie.class, around).isEmpty());
    }

    @Test
    void aSpawnerBesideASlowedPlayerOutOfItsRangeWaitsNoLongerThanItsLongestDelay() {
        // Raw 0.9 is a multiplier of 0.5: the spawner's 800-tick longest delay takes about 1600 ticks. Standing 23
        // blocks off, past its 16, the player does not let it count down for 2400 ticks; then it spawns within 1800.
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        player.getAttribute(ModAttributes.SPAWN_MULTIPLIER).setBaseValue(0.9D);
        BlockPos spawner = new BlockPos(24, 64, 0);
        level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 3);
        ((SpawnerBlockEntity) level.getBlockEntity(spawner)).setEntityId(EntityType.ZOMBIE, level.random);
        for (int tick = 0; tick < 2400; tick++) player.server.tickServer(() -> true);
        player.teleportTo(21.5D, 64.0D, 0.5D);
        int waited = 0;
        while (waited < 1800 && level.getEntitiesOfClass(Zombie.class, new AABB(spawner).inflate(8.0D)).isEmpty()) {
            player.server.tickServer(() -> true);
            waited++;
        }
        assertTrue(waited < 1800);
    }

    @Test
    void hardcoreMobsTurnFromOtherMobsToAPlayer() {
        ServerPlayer player = hardcorePlayer();
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(3.5D, 64.0D, 0.5D);
        zombie.setTarget(EntityType.ZOMBIE.create(player.level()));
        assertSame(player, zombie.getTarget());
    }

    @Test
    void aCreeperBlastHurtsOnlyPlayersInAWorldWithTheCreeperOption() {
        for (boolean playersOnly : new boolean[] {false, true}) {
            ServerPlayer player = TestPlayers.create();
            ServerLevel level = player.serverLevel();
            if (playersOnly) {
                WorldDifficultySettings settings = WorldDifficultySettings.customDefaults();
                settings.setCustomHardcoreOptionEnabled(net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption.CREEPER_EXPLOSIONS_PLAYERS_ONLY, true);
                WorldDifficultyStorage.cacheServerWorldSettings(player.server, settings);
            }
            // The creeper comes within 3 blocks of the player, swells and explodes; the zombie stands 4 blocks off it.
            net.minecraft.world.entity.monster.Creeper creeper = EntityType.CREEPER.create(level);
            creeper.moveTo(3.4D, 64.0D, 0.5D);
            level.addFreshEntity(creeper);
            Zombie zombie = EntityType.ZOMBIE.create(level);
            zombie.moveTo(7.4D, 64.0D, 0.5D);
            zombie.setNoAi(true);
            level.addFreshEntity(zombie);
            for (int tick = 0; tick < 40 && !creeper.isRemoved(); tick++) player.server.tickServer(() -> true);
            assertTrue(creeper.isRemoved());
            assertTrue(player.getHealth() < player.getMaxHealth());
            assertEquals(!playersOnly, zombie.getHealth() < zombie.getMaxHealth(), "zombie health " + zombie.getHealth());
        }
    }
}
