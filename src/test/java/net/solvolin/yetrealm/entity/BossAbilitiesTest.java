package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.IceQueenIceBolt;
import net.solvolin.yetrealm.entity.custom.Reaper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The bosses' jobs as the started mod runs them: the Reaper's night ambush, the nest guardian's alert, the Ice Queen's fight. */
class BossAbilitiesTest {
    private static ServerPlayer join(MinecraftServer server, ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int tick = 0; tick < ticks; tick++) server.tickServer(() -> true);
    }

    @Test
    void aReaperAmbushesAncientUniversePlayersAtNight() {
        // Twenty explorers in each of the Ancient Universe and the overworld roll the once-a-second 1/128 ambush
        // through a night (in creative, so the night's monsters leave them be): 3000 ticks without one has odds near
        // 1e-10, yet the overworld never has one.
        MinecraftServer server = TestWorld.server();
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        for (ServerLevel level : List.of(server.overworld(), ancient)) {
            for (int i = 0; i < 20; i++) join(server, level, 0.5D, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5D).setGameMode(GameType.CREATIVE);
            level.setDayTime(13000L);
        }
        AABB around = new AABB(-64.0D, -64.0D, -64.0D, 64.0D, 320.0D, 64.0D);
        double distance = -1.0D;
        for (int tick = 0; tick < 3000; tick++) {
            server.tickServer(() -> true);
            List<Reaper> reapers = ancient.getEntitiesOfClass(Reaper.class, around);
            if (distance < 0.0D && !reapers.isEmpty()) distance = Math.sqrt(Math.pow(reapers.get(0).getX() - 0.5D, 2) + Math.pow(reapers.get(0).getZ() - 0.5D, 2));
        }
        assertTrue(distance > 13.0D && distance < 40.0D, "ambush at " + distance);
        assertTrue(server.overworld().getEntitiesOfClass(Reaper.class, around).isEmpty());
    }

    @Test
    void noReaperAmbushesPlayersWearingTheWardingAmulet() {
        // Twenty warded explorers through 1500 ticks of night: unwarded, an ambush-free run has odds near 1e-5.
        MinecraftServer server = TestWorld.server();
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        for (int i = 0; i < 20; i++) {
            ServerPlayer player = join(server, ancient, 0.5D, ancient.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5D);
            player.setGameMode(GameType.CREATIVE);
            CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("necklace", 0, new ItemStack(ModItems.WARDING_AMULET.get()));
        }
        ancient.setDayTime(13000L);
        AABB around = new AABB(-64.0D, -64.0D, -64.0D, 64.0D, 320.0D, 64.0D);
        for (int tick = 0; tick < 1500; tick++) {
            server.tickServer(() -> true);
            assertTrue(ancient.getEntitiesOfClass(Reaper.class, around).isEmpty(), "ambush at tick " + tick);
        }
    }

    @Test
    void aNestGuardianTurnsOnWhoeverOpensItsNestChestOrBreaksItsEgg() {
        MinecraftServer server = TestWorld.server();
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        BlockPos egg = new BlockPos(8, 200, 8);
        BlockPos chest = egg.east(3);
        BlockPos farChest = egg.east(60);
        for (BlockPos pos : List.of(egg, chest, farChest)) ancient.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        ancient.setBlock(egg, Blocks.DRAGON_EGG.defaultBlockState(), 3);
        ancient.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        ancient.setBlock(farChest, Blocks.CHEST.defaultBlockState(), 3);
        // As the sky island feature spawns it.
        AncientDragon dragon = ModEntities.ANCIENT_DRAGON.get().create(ancient);
        dragon.moveTo(egg.getX() - 9.5D, egg.getY(), egg.getZ() + 0.5D, 0.0F, 0.0F);
        dragon.finalizeSpawn(ancient, ancient.getCurrentDifficultyAt(egg), MobSpawnType.STRUCTURE, null);
        dragon.configureNestGuardian(egg);
        ancient.addFreshEntity(dragon);
        ServerPlayer opener = join(server, ancient, chest.getX() + 0.5D, chest.getY(), chest.getZ() + 1.5D);
        ServerPlayer thief = join(server, ancient, egg.getX() + 0.5D, egg.getY(), egg.getZ() - 0.5D);

        for (BlockPos pos : List.of(farChest, chest)) {
            opener.gameMode.useItemOn(opener, ancient, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            // The chest outside the nest's radius alerts no one; the nest's chest locks the guardian on and it takes off.
            assertSame(pos == chest ? opener : null, dragon.getTarget());
            assertEquals(pos == chest, dragon.isFlyingWandering());
        }
        assertTrue(thief.gameMode.destroyBlock(egg));
        assertTrue(ancient.getBlockState(egg).isAir());
        assertSame(thief, dragon.getTarget());
    }

    @Test
    void theIceQueenOpensWithCrystalsAndStraysThenVolleysShieldsAndCounters() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        IceQueen queen = ModEntities.ICE_QUEEN.get().create(level);
        queen.moveTo(0.5D, 64.0D, 0.5D);
        level.addFreshEntity(queen);
        ServerPlayer player = join(server, level, 10.5D, 64.0D, 0.5D);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100000.0D);
        player.setHealth(100000.0F);
        // A witness beyond the queen's aggro range, within the frost heart's reach.
        ServerPlayer witness = join(server, level, 0.5D, 64.0D, -49.5D);
        witness.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        witness.setHealth(1000.0F);

        // The player in range starts the battle: two crystals and three owned strays after it.
        int bolts = 0;
        for (int tick = 0; tick < 60 && bolts < 3; tick++) {
            server.tickServer(() -> true);
            bolts = level.getEntitiesOfClass(IceQueenIceBolt.class, new AABB(queen.blockPosition()).inflate(30.0D)).size();
        }
        assertEquals(3, bolts, "tri-bolt volley");
        assertSame(player, queen.getTarget());
        assertEquals(3, level.getEntitiesOfClass(Stray.class, new AABB(queen.blockPosition()).inflate(16.0D), IceQueen::isIceQueenMinion).size());
        List<BlockPos> crystals = BlockPos.betweenClosedStream(new BlockPos(-16, 60, -16), new BlockPos(16, 68, 16))
                .filter(pos -> level.getBlockState(pos).is(ModBlocks.QUEEN_ICE_CRYSTAL.get())).map(BlockPos::immutable).toList();
        assertEquals(2, crystals.size());
        assertTrue(queen.hasCrystalShield());

        // A hit through the crystals' shield; the frost heart is not ready yet, so the witness is spared.
        float before = queen.getHealth();
        assertTrue(queen.hurt(level.damageSources().playerAttack(player), 100.0F));
        float shielded = before - queen.getHealth();
        assertEquals(1000.0F, witness.getHealth());

        // The crystals broken, the player waits out of the fight in creative (left alone, so neither knocked away nor
        // frozen, which would cancel its hits) while the frost heart recharges. 220 ticks into the battle the same hit,
        // from within the 5 spared blocks, goes through whole and sets off the frost heart: the witness is hurt and frozen.
        for (BlockPos crystal : crystals) assertTrue(player.gameMode.destroyBlock(crystal));
        player.setGameMode(GameType.CREATIVE);
        tick(server, 220);
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(queen.getX() + 3.0D, queen.getY(), queen.getZ());
        assertTrue(queen.isFrostHeartReady());
        before = queen.getHealth();
        assertTrue(queen.hurt(level.damageSources().playerAttack(player), 100.0F));
        assertTrue(shielded > 0.0F && shielded < 0.95F * (before - queen.getHealth()), shielded + " of " + (before - queen.getHealth()));
        assertFalse(queen.isFrostHeartReady());
        assertTrue(witness.getHealth() < 1000.0F);
        assertTrue(FreezeHelper.isFunctionallyFrozen(witness));
    }
}
