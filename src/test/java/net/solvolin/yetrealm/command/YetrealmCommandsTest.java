/*
 * Runs /yetrealm command lines as real players against a new server for each test, then checks
 * their effects on the level, the saved structure data, the written files and nearby entities.
 * start builds the server in a temporary world folder and adds an operator who joins and is opped.
 * run passes a command line through the server's dispatcher with the player as source and returns
 * the command's result. lastMessage reads the player's latest shown message for the error checks.
 * Structure saves write into the project's src/main/resources, so removeSavedStructure deletes
 * those files after every test.
 */
package net.solvolin.yetrealm.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureSavedData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /yetrealm command lines, run through the dispatcher the server's RegisterCommandsEvent filled. */
class YetrealmCommandsTest {
    /**
     * The working directory at setup time; structure saves land under its src/main/resources.
     */
    private Path project;
    /**
     * A fresh temporary world folder per test; a save also writes a generated copy of the
     * structure here.
     */
    private Path world;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer operator;

    @BeforeEach
    void start() throws Exception {
        StandInStart.boot(false);
        // The server runs in this Maven checkout, so a save lands in its src/main/resources.
        project = Path.of("").toAbsolutePath();
        world = Files.createTempDirectory("yetrealm-commands");
        server = new MinecraftServer(RegistryAccess.create(), world, 0L);
        level = server.overworld();
        operator = player("operator");
        // Op rights are granted only after the player has joined through the player list.
        server.getPlayerList().op(operator.getGameProfile());
    }

    @AfterEach
    void removeSavedStructure() throws Exception {
        Path data = project.resolve("src/main/resources/data/yetrealm");
        // Files.deleteIfExists throws on a non-empty directory, so each file is listed before its
        // parent folders and the folders are removed innermost first. A stray extra file in these
        // folders would make the folder deletion throw.
        for (String saved : new String[] {"structure/editable/cave_supply_station.nbt", "structure/editable", "structure",
                "editable_structure/cave_supply_station.json", "editable_structure"}) {
            Files.deleteIfExists(data.resolve(saved));
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        // This puts the player at the centre of block (0, 64, 0), which the debug-visual search
        // box below is built around.
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private int run(ServerPlayer player, String line) {
        // performPrefixedCommand accepts the leading slash; the tests read its result as 1 or more
        // on success and 0 on failure.
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    private static String lastMessage(ServerPlayer player) {
        // Reads the last element, so it throws if the player has been shown no message yet.
        Component message = player.shownMessages.get(player.shownMessages.size() - 1);
        return message.getString();
    }

    private <T extends Entity> T spawn(EntityType<T> type) {
        T entity = type.create(level);
        // Spawned entities stand at (4.5, 64, 4.5), four blocks away from the players on each
        // horizontal axis.
        entity.moveTo(4.5, 64.0, 4.5, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void anEditableStructureIsPlacedThenSavedAsATemplateThatTheNextPlacementUses() {
        assertEquals(1, run(operator, "/yetrealm structure place yetrealm:cave_supply_station 0 64 8"));
        // With no saved template yet, the first placement records a "programmatic_fallback" source
        // on the operator's session.
        assertEquals("programmatic_fallback", EditableStructureSavedData.get(level).getSession(operator.getUUID()).sourceType());

        // A save writes three files: the template and its JSON in the project resources, plus a
        // generated copy in the world folder.
        assertEquals(1, run(operator, "/yetrealm structure save expand"));
        assertTrue(Files.isRegularFile(project.resolve("src/main/resources/data/yetrealm/structure/editable/cave_supply_station.nbt")));
        assertTrue(Files.isRegularFile(project.resolve("src/main/resources/data/yetrealm/editable_structure/cave_supply_station.json")));
        assertTrue(Files.isRegularFile(world.resolve("generated/yetrealm/structures/editable/cave_supply_station.nbt")));
        assertEquals(1, run(operator, "/yetrealm structure place yetrealm:cave_supply_station 0 64 8"));
        // Once the template exists, the same placement command records "template" as its source
        // instead.
        assertEquals("template", EditableStructureSavedData.get(level).getSession(operator.getUUID()).sourceType());

        ServerPlayer other = player("other");
        server.getPlayerList().op(other.getGameProfile());
        // other is an operator but has placed nothing, so save fails with result 0. The message
        // contains the raw translation key.
        assertEquals(0, run(other, "/yetrealm structure save"));
        assertTrue(lastMessage(other).contains("commands.yetrealm.structure.save.error.no_session"));
        // Without operator rights there is no /yetrealm at all.
        ServerPlayer guest = player("guest");
        assertEquals(0, run(guest, "/yetrealm structure place yetrealm:cave_supply_station"));
        assertTrue(EditableStructureSavedData.get(level).getSession(guest.getUUID()) == null);
    }

    @Test
    void aProceduralStructureIsPlacedByIdAndAnUnknownIdIsReported() {
        // Only a positive result is required, not a particular count.
        assertTrue(run(operator, "/yetrealm ancient place ice_snow_castle 0 64 0") > 0);
        // The castle is confirmed by finding a chest whose loot table path is
        // chests/ice_snow_castle_treasure.
        assertTrue(level.getAllBlocks().keySet().stream().anyMatch(pos -> level.getBlockEntity(pos) instanceof ChestBlockEntity chest
                && chest.getLootTable() != null && chest.getLootTable().location().getPath().equals("chests/ice_snow_castle_treasure")));

        assertEquals(0, run(operator, "/yetrealm ancient place no_such_ruin"));
        assertTrue(lastMessage(operator).contains("Unknown ancient structure id: no_such_ruin"));
    }

    @Test
    void theIceCastlesMainGatePassageIsOpen() {
        assertTrue(run(operator, "/yetrealm ancient place ice_snow_castle 0 64 0") > 0);
        // The gate passage runs through the gatehouse at x -2..2, y 66..68, z 11..15.
        for (int y = 66; y <= 68; y++) assertTrue(level.getBlockState(new BlockPos(0, y, 15)).isAir(), "y " + y);
    }

    @Test
    void theDragonBombardsAndTheBossesShowTheirDebugVisuals() {
        AncientDragon dragon = spawn(ModEntities.ANCIENT_DRAGON.get());
        assertEquals(1, run(operator, "/yetrealm dragon bombard 10 70 -6"));
        assertTrue(dragon.isCommandedBombarding());
        assertEquals(1, run(operator, "/yetrealm dragon breath_debug true"));
        assertTrue(dragon.isBreathDebugEnabled());
        assertEquals(1, run(operator, "/yetrealm dragon breath_report"));
        // The aim is the commanded block (10, 70, -6) with 0.5 added to x and z, giving (10.50,
        // 70.00, -5.50); y is left unchanged.
        assertTrue(lastMessage(operator).contains("aim=(10.50, 70.00, -5.50)"));

        // The visuals show on fresh entities at the source; the live bosses beside them fight on after the visuals end.
        IceQueen queen = spawn(ModEntities.ICE_QUEEN.get());
        Stargazer stargazer = spawn(ModEntities.STARGAZER.get());
        assertEquals(0, run(operator, "/yetrealm stargazer skill juggling 10"));
        assertTrue(lastMessage(operator).contains("Unknown stargazer skill: juggling"));
        assertEquals(1, run(operator, "/yetrealm ice_queen crystal_shield 0.5 40"));
        // The meteor skill's result must be greater than its argument of 10.
        assertTrue(run(operator, "/yetrealm stargazer skill meteor 10") > 10);
        // The search box is the operator's block (0, 64, 0) grown by 1. The bosses spawned at
        // (4.5, 64, 4.5) fall outside it, so only debug visuals created at the command source are
        // counted: one per boss command.
        List<Entity> visuals = level.getEntities((Entity) null, new AABB(operator.blockPosition()).inflate(1.0D),
                entity -> entity instanceof IceQueen ice ? ice.isDebugVisual() : entity instanceof Stargazer star && star.isDebugVisual());
        assertEquals(2, visuals.size());
        // 200 level ticks give both visuals time to end before checking that neither is alive.
        for (int tick = 0; tick < 200; tick++) level.tick(() -> true);
        assertTrue(visuals.stream().noneMatch(Entity::isAlive));
        for (Mob boss : List.<Mob>of(queen, stargazer)) {
            assertTrue(boss.isAlive() && !boss.isNoAi() && !boss.isInvulnerable(), boss.toString());
        }
        assertFalse(queen.isDebugVisual() || stargazer.isDebugVisual());
    }
}
