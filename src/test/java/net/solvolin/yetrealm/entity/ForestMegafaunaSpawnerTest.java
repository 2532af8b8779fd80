package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.entity.custom.Megaloceros;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/**
 * A joined player has the chunks around it loaded, so it stands on generated ground as the server ticks; the forest
 * megafauna spawner, which each level runs as it ticks and which only uses loaded chunks, places herds around it only
 * in forests of the ancient universe (its data's terrain, seed 0).
 */
class ForestMegafaunaSpawnerTest {
    @Test
    void aJoinedPlayerStandsOnGeneratedGroundAndHerdsAppearAroundItOnlyInAnAncientForest() {
        StandInStart.boot(false);
        MinecraftServer server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-megafauna-" + UUID.randomUUID()), 0L);
        ServerLevel overworld = server.overworld();
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        // Peaceful: the monsters that spawn naturally there would kill the player; the herds still come.
        ancient.setDifficulty(Difficulty.PEACEFUL);
        BlockPos grove = null;
        // The nearest column of the Ancient Universe's primordial grove, as the level's generator makes it.
        for (int d = 0; grove == null; d += 32) {
            for (int x = -d; x <= d && grove == null; x += 32) {
                for (int z = -d; z <= d && grove == null; z += 32) {
                    int y = ancient.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, ancient, ancient.getChunkSource().randomState());
                    if (Math.max(Math.abs(x), Math.abs(z)) == d && ancient.getBiome(new BlockPos(x, y - 1, z)).is(ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_grove"))) {
                        grove = new BlockPos(x, y, z);
                    }
                }
            }
        }

        assertEquals(0, runSpawner(server, overworld, new BlockPos(0, 64, 0), 400));
        // The spawner tries every 40 ticks at spots of the loaded chunks 24 blocks or more away, some out of the grove.
        assertFalse(runSpawner(server, ancient, grove, 2000) == 0);
    }

    /** Herds around a player that joined at a spot, once they appear or after the given server ticks. */
    private static int runSpawner(MinecraftServer server, ServerLevel level, BlockPos at, int ticks) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(at.getX() + 0.5D, at.getY() + 6.0D, at.getZ() + 0.5D);
        server.getPlayerList().placeNewPlayer(player);
        int herds = 0;
        for (int tick = 0; tick < ticks && (tick < 400 || herds == 0); tick++) {
            server.tickServer(() -> true);
            herds = level.getEntitiesOfClass(Megaloceros.class, new AABB(player.blockPosition()).inflate(160.0D), e -> true).size()
                    + level.getEntitiesOfClass(net.solvolin.yetrealm.entity.custom.Deinotherium.class, new AABB(player.blockPosition()).inflate(160.0D), e -> true).size();
        }
        assertTrue(player.onGround());
        return herds;
    }
}
