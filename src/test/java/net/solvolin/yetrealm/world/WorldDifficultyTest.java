/*
 * Tests the per-world difficulty mode through WorldDifficultyStorage and WorldDifficultyRuntime.
 * One test starts a server for a folder that has a pending CURSED creation. It then checks the
 * saved file, the cached mode, and the scaling applied to a joining player and skeleton. Another
 * writes and reads the mode file directly. The third caches custom settings for a running server
 * and checks player attributes, Curios ring slots and hardcore queries.
 */
package net.solvolin.yetrealm.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.core.TestWorld;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import org.junit.jupiter.api.io.TempDir;

/** The per-world difficulty mode: stored in the world folder, loaded at server start, applied to mobs and players. */
class WorldDifficultyTest {
    @Test
    void theModeChosenForANewWorldIsSavedAtStartAndScalesJoiningMobsAndPlayers(@TempDir Path worldFolder) {
        // The create-world screen leaves the chosen settings for the new world's folder; the server's start saves them there.
        WorldDifficultyRuntime.PENDING_WORLD_CREATIONS.put(worldFolder.getFileName().toString(),
                new WorldDifficultyRuntime.PendingCreation(UUID.randomUUID(), WorldDifficultySettings.defaultsFor(WorldDifficultyMode.CURSED)));
        MinecraftServer server = TestWorld.server(worldFolder);
        // Reads the file in the folder, while getServerWorldMode below reads the server's cached
        // copy; both must report CURSED.
        assertEquals(WorldDifficultyMode.CURSED, WorldDifficultyStorage.readWorldMode(worldFolder));
        assertEquals(WorldDifficultyMode.CURSED, WorldDifficultyStorage.getServerWorldMode(server));
        // CURSED players use hunger twice as fast from the moment they join.
        assertEquals(2.0, TestWorld.player(server).getAttributeValue(ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER), 1.0E-6);

        ServerLevel level = server.overworld();
        // The skeleton is created outside the level and then added as a fresh entity, so the
        // join-time scaling runs on it.
        Skeleton skeleton = EntityType.SKELETON.create(level);
        skeleton.moveTo(3.0, 64.0, 3.0);
        level.addFreshEntity(skeleton);
        // CURSED doubles max health (keeping the health ratio) and adds 12 armour.
        assertEquals(40.0F, skeleton.getMaxHealth(), 1.0E-4F);
        // The skeleton started at full health, so keeping the ratio leaves it at 40 of 40.
        assertEquals(40.0F, skeleton.getHealth(), 1.0E-4F);
        assertEquals(12.0, skeleton.getAttributeValue(Attributes.ARMOR), 1.0E-6);

        server.halt(false);
        // Halting removes the server's entry from the settings cache.
        assertFalse(WorldDifficultyRuntime.SERVER_WORLD_SETTINGS.containsKey(server));
    }

    @Test
    void vanillaIsStoredAsNoFileAndUnreadableFilesCountAsVanilla(@TempDir Path worldFolder) throws Exception {
        WorldDifficultyStorage.writeWorldSettings(worldFolder, WorldDifficultySettings.defaultsFor(WorldDifficultyMode.CHALLENGE));
        assertEquals(WorldDifficultyMode.CHALLENGE, WorldDifficultyStorage.readWorldMode(worldFolder));

        WorldDifficultyStorage.writeWorldSettings(worldFolder, WorldDifficultySettings.defaultsFor(WorldDifficultyMode.VANILLA));
        // VANILLA is stored as the absence of the file, so writing it leaves nothing at that path.
        assertFalse(Files.exists(WorldDifficultyStorage.getWorldModeFile(worldFolder)));

        // Makes sure the parent directory exists, whatever the earlier write left, before the
        // unreadable content is written.
        Files.createDirectories(WorldDifficultyStorage.getWorldModeFile(worldFolder).getParent());
        Files.writeString(WorldDifficultyStorage.getWorldModeFile(worldFolder), "not nbt");
        // Content that is not NBT reads back as VANILLA instead of failing.
        assertEquals(WorldDifficultyMode.VANILLA, WorldDifficultyStorage.readWorldMode(worldFolder));
    }

    @Test
    void playerPresetsAndHardcoreQueriesFollowTheCachedSettings() {
        MinecraftServer server = TestWorld.server();
        WorldDifficultySettings custom = WorldDifficultySettings.customDefaults();
        custom.setCustomPlayerHungerMultiplier(1.5);
        custom.setCustomPlayerLuck(2.0);
        custom.setHardcoreOptionsEnabled(true);
        // Only BED_SET_SPAWN_ONLY is turned on; every other hardcore option is switched off
        // explicitly.
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            custom.setCustomHardcoreOptionEnabled(option, option == WorldDifficultyHardcoreOption.BED_SET_SPAWN_ONLY);
        }
        custom.setCustomHardcoreFoodCooldownDays(0.5);
        // Puts the settings straight into the server's cache, with no file involved; the player
        // queries below read them from there.
        WorldDifficultyStorage.cacheServerWorldSettings(server, custom);
        ServerPlayer player = TestWorld.player(server);

        // Applies the cached custom preset, giving the player a hunger multiplier of 1.5 and luck
        // of 2.0.
        WorldDifficultyStorage.applyWorldModePlayerDefaults(player);
        assertEquals(1.5, player.getAttributeValue(ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER), 1.0E-6);
        assertEquals(2.0, player.getAttributeValue(Attributes.LUCK), 1.0E-6);
        // Applying again replaces the modifiers instead of stacking them.
        WorldDifficultyStorage.applyWorldModePlayerDefaults(player);
        assertEquals(2.0, player.getAttributeValue(Attributes.LUCK), 1.0E-6);
        // The custom preset adds ten ring slots, once.
        assertEquals(List.of(10.0), CuriosApi.getCuriosInventory(player).orElseThrow().getModifiers().get("ring").stream()
                .map(AttributeModifier::amount).toList());

        // Hardcore queries go through the player to the cached settings, so they reflect the
        // options chosen above.
        assertTrue(WorldDifficultyStorage.isHardcoreOptionEnabled(player, WorldDifficultyHardcoreOption.BED_SET_SPAWN_ONLY));
        assertFalse(WorldDifficultyStorage.isHardcoreOptionEnabled(player, WorldDifficultyHardcoreOption.PLAYER_PRIORITY_AGGRO));
        // Half a day at 24000 ticks per day gives 12000 ticks.
        assertEquals(12000, WorldDifficultyStorage.getHardcoreFoodCooldownTicks(player));
    }
}
