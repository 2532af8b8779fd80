/*
 * Checks the marine mobs on a running server from TestWorld: each test builds its own scene, ticks
 * the server and then asserts on what happened. The spawn test searches the ancient universe
 * outward for an open ocean column, waits for AncientMarineMonster spawns and checks each one
 * against the entity ids that the marine_spawns JSON lists for ancient_ocean zones. The other
 * tests make mobs bite a player directly, hold mobs in a pool walled by dead coral, throw a fully
 * charged loyal Deep Abyss trident at a zombie, and hurt a player who wears the Frost Aurora Core.
 * No fields are shared between the tests.
 */
package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.custom.AbyssWaterTornadoEntity;
import net.solvolin.yetrealm.entity.custom.AncientMarineMonster;
import net.solvolin.yetrealm.entity.custom.DeepAbyssTridentEntity;
import net.solvolin.yetrealm.entity.custom.FrostBlizzardStormEntity;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The marine mobs: the ancient ocean's spawner and its data table, their bites, the Deep Abyss trident, the Frost Aurora Core's storm. */
class MarineMobsTest {
    @Test
    void aPlayerOnTheAncientOceanMeetsTheMarineMobsItsDataTableLists() throws Exception {
        MinecraftServer server = TestWorld.server();
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        // The difficulty is set outright so that the level's default does not decide whether
        // hostile spawning runs during the watch.
        ancient.setDifficulty(Difficulty.HARD);
        // The nearest open ancient ocean, away from any abyss, as the level's generator makes it.
        BlockPos sea = null;
        // Each pass widens the square by 64 blocks. The inner loops step over its grid, so d = 0
        // tries only (0, 0) and d = 64 tries nine grid points.
        for (int d = 0; sea == null; d += 64) {
            for (int x = -d; x <= d && sea == null; x += 64) {
                for (int z = -d; z <= d && sea == null; z += 64) {
                    // The ring check keeps only points on the square's border, so points already
                    // tried at a smaller d are skipped. At d = 64, (0, 0) fails it while (64, 0)
                    // and (-64, 64) pass. The first point that is ocean at sea level with no abyss
                    // site ends all three loops.
                    if (Math.max(Math.abs(x), Math.abs(z)) == d && AncientTerrainDamage.isOceanBiome(AncientTerrainDamage.biomeAtSeaLevel(ancient, x, z))
                            && AncientTerrainDamage.locateAbyssSite(ancient, x, z) == null) {
                        // The player is placed at sea level, on the water's surface above that
                        // column.
                        sea = new BlockPos(x, ancient.getSeaLevel(), z);
                    }
                }
            }
        }
        ServerPlayer player = TestWorld.player(server);
        player.teleportTo(ancient, sea.getX() + 0.5D, sea.getY(), sea.getZ() + 0.5D, 0.0F, 0.0F);
        // In creative, so that what spawns cannot end the watch.
        player.setGameMode(GameType.CREATIVE);
        // The watch box reaches 128 blocks each way from the spot, and the loop below stops on the
        // first tick that any marine monster is inside it.
        AABB around = new AABB(sea).inflate(128.0D);
        // The spawner's rolls and its per-tick time budget make the wait vary; 2400 ticks give it sixty turns.
        for (int tick = 0; tick < 2400 && ancient.getEntitiesOfClass(AncientMarineMonster.class, around).isEmpty(); tick++) server.tickServer(() -> true);

        // The table's entities for the open ocean, as the mod's data lists them.
        Set<String> listed;
        // The table is read from the classpath, and try-with-resources closes the reader once it
        // is parsed.
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/data/yetrealm/marine_spawns/marine_spawns.json"), StandardCharsets.UTF_8)) {
            // Entries are kept when their zone starts with "ancient_ocean", so every zone named
            // that way counts. Their entity ids go into a set of namespace:path strings, the same
            // form as a registry key's toString.
            listed = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("entries").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(e -> e.get("zone").getAsString().startsWith("ancient_ocean")).map(e -> e.get("entity").getAsString()).collect(Collectors.toSet());
        }
        List<AncientMarineMonster> marine = ancient.getEntitiesOfClass(AncientMarineMonster.class, around);
        assertFalse(marine.isEmpty());
        for (AncientMarineMonster mob : marine) {
            // Each spawned mob's registry id must be one of the listed ids, or the message names
            // the type that is not.
            assertTrue(listed.contains(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString()), mob.getType().toString());
            assertTrue(mob.isInWater());
        }
    }

    @Test
    void theAnglerfishTrilobiteAndAmmoniteBitesHurtAPlayerAndLeaveTheirEffects() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        // Each type gets a fresh player, so one bite's effects cannot carry over into the next
        // check.
        for (EntityType<? extends Mob> type : List.of(ModEntities.ANGLERFISH.get(), ModEntities.TRILOBITE_BRUTE.get(), ModEntities.AMMONITE_BEHEMOTH.get())) {
            ServerPlayer player = TestWorld.player(server);
            // Enough health to outlast the ammonite's 24-point bite.
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
            player.setHealth(100.0F);
            Mob mob = type.create(level);
            mob.moveTo(player.getX() + 1.0D, player.getY(), player.getZ());
            level.addFreshEntity(mob);
            // doHurtTarget must report a landed hit, and the health check below confirms that
            // damage went through.
            assertTrue(mob.doHurtTarget(player), type.toString());
            assertTrue(player.getHealth() < 100.0F, type.toString());
            if (type == ModEntities.ANGLERFISH.get()) {
                // Amplifiers count from zero: nausea at level I, and mining fatigue and blindness
                // at level II.
                assertEquals(0, player.getEffect(MobEffects.CONFUSION).getAmplifier());
                assertEquals(1, player.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier());
                assertEquals(1, player.getEffect(ModEffects.BLINDNESS).getAmplifier());
            } else if (type == ModEntities.TRILOBITE_BRUTE.get()) {
                // The trilobite's slowness lasts 60 ticks, which is three seconds.
                assertEquals(60, player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
            } else {
                // The ammonite's bite deals damage only and leaves the player with no effects at
                // all.
                assertTrue(player.getActiveEffects().isEmpty());
            }
            // The player is removed so that it does not stay in the level beside the next round's
            // player.
            player.discard();
        }
    }

    @Test
    void marineMobsSwimmingAtDeadCoralStopOutsideItStillInWater() {
        MinecraftServer server = TestWorld.server();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        int floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 20, 0);
        // A pool four deep from x 20 to 23, walled at x 24 by dead coral standing a block out of the water; the
        // player on the ground beyond it is what the mobs go for.
        for (int z = -3; z <= 3; z++) {
            // Water fills only y below floor + 4, which makes four layers, while the coral wall
            // runs from floor to floor + 4. That wall of five blocks is what rises one block out
            // of the water.
            for (int y = floor; y <= floor + 4; y++) {
                for (int x = 20; x <= 23 && y < floor + 4; x++) level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
                level.setBlock(new BlockPos(24, y, z), Blocks.DEAD_BRAIN_CORAL_BLOCK.defaultBlockState(), 3);
            }
        }
        // The target stands six blocks past the coral, so reaching it would mean leaving the pool.
        player.teleportTo(30.5D, floor, 0.5D);
        for (EntityType<? extends AncientMarineMonster> type : List.of(ModEntities.TRILOBITE_BRUTE.get(), ModEntities.ANGLERFISH.get())) {
            AncientMarineMonster mob = type.create(level);
            // A yaw of -90 faces east, toward the wall at x 24.
            mob.moveTo(20.5D, floor + 1.0D, 0.5D, -90.0F, 0.0F);
            level.addFreshEntity(mob);
            mob.setTarget(player);
            for (int tick = 0; tick < 100; tick++) {
                server.tickServer(() -> true);
                // The box's east face may touch the coral's west face at x 24 but never cross it.
                // The 1.0E-7 allows for floating-point rounding.
                assertTrue(mob.getBoundingBox().maxX <= 24.0D + 1.0E-7D, type + " tick " + tick + ": " + mob.getBoundingBox());
            }
            // It swam up to the coral and stays against it, in the water and unhurt.
            assertEquals(24.0D, mob.getBoundingBox().maxX, 0.05D, type.toString());
            assertTrue(mob.isInWater(), type.toString());
            assertEquals(mob.getMaxHealth(), mob.getHealth(), type.toString());
            mob.discard();
        }
    }

    @Test
    void aThrownLoyalDeepAbyssTridentRaisesOneTornadoOnItsHitAndFliesBack() {
        MinecraftServer server = TestWorld.server();
        ServerPlayer player = TestWorld.player(server);
        ServerLevel level = player.serverLevel();
        player.setNoGravity(true);
        ItemStack trident = new ItemStack(ModItems.DEEP_ABYSS_TRIDENT.get());
        // Loyalty III is attached through the enchantment registry's holder, and loyalty is what
        // brings the trident back.
        trident.enchant(level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.LOYALTY), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, trident);
        // A zombie six blocks ahead (east) at eye height, in the air with the thrower.
        player.setYRot(-90.0F);
        player.setXRot(0.0F);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setNoGravity(true);
        zombie.moveTo(player.getX() + 6.0D, player.getEyeY() - 1.5D, player.getZ());
        level.addFreshEntity(zombie);
        // Using the item starts the charge, the ticks below hold it for the full charge, and the
        // release throws it.
        player.gameMode.useItem(player, level, trident, InteractionHand.MAIN_HAND);
        for (int tick = 0; tick < DeepAbyssTridentItem.FULL_CHARGE_TICKS; tick++) server.tickServer(() -> true);
        player.releaseUsingItem();
        // The thrown entity is looked up right after release, while it is still within 8 blocks.
        // getFirst throws if nothing was thrown.
        DeepAbyssTridentEntity thrown = level.getEntitiesOfClass(DeepAbyssTridentEntity.class, player.getBoundingBox().inflate(8.0D)).getFirst();

        AABB around = player.getBoundingBox().inflate(16.0D);
        int tornadoes = 0;
        for (int tick = 0; tick < 100; tick++) {
            server.tickServer(() -> true);
            // The highest count over the 100 ticks is kept, so a tornado that is gone by the end
            // still counts. A count of exactly one shows the single hit raised only one.
            tornadoes = Math.max(tornadoes, level.getEntitiesOfClass(AbyssWaterTornadoEntity.class, around).size());
        }
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(1, tornadoes);
        // Back in the thrower's hands: the trident entity is gone and the item is in the inventory.
        assertTrue(thrown.isRemoved());
        assertTrue(player.getInventory().contains(stack -> stack.is(ModItems.DEEP_ABYSS_TRIDENT.get())));
    }

    @Test
    void theFrostAuroraCoresBlastOnHeavyDamageCallsUpABlizzardStorm() {
        MinecraftServer server = TestWorld.server();
        ServerPlayer player = TestWorld.player(server);
        ServerLevel level = player.serverLevel();
        // The core goes in the first charm slot, and one server tick then passes with it worn
        // before any damage.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("charm", 0, new ItemStack(ModItems.FROST_AURORA_CORE.get()));
        server.tickServer(() -> true);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(player.getX() + 1.0D, player.getY(), player.getZ());
        level.addFreshEntity(zombie);
        AABB around = player.getBoundingBox().inflate(8.0D);
        // A hit under a fifth of the player's health leaves the core quiet; the next, reaching a fifth within 5 s, sets it off.
        player.hurt(level.damageSources().mobAttack(zombie), 3.0F);
        assertTrue(level.getEntitiesOfClass(FrostBlizzardStormEntity.class, around).isEmpty());
        // Clearing the hurt cooldown lets the second equal hit land in full instead of being
        // absorbed after the first.
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().mobAttack(zombie), 3.0F);
        assertEquals(1, level.getEntitiesOfClass(FrostBlizzardStormEntity.class, around).size());
    }
}
