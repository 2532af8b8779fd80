package net.solvolin.yetrealm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.entity.custom.Megaloceros;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.Test;

/** The forest megafauna spawner, which each level runs as it ticks, places herds only in forests of the ancient universe. */
class ForestMegafaunaSpawnerTest {
    @Test
    void herdsAppearAroundAPlayerInAnAncientForestAndNowhereElse() {
        StandInStart.boot(false);
        MinecraftServer server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-megafauna-" + UUID.randomUUID()), 0L);
        ServerLevel overworld = server.overworld();
        ServerLevel ancient = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        Holder<Biome> grove = Holder.Reference.createStandAlone(
                ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", "primordial_grove")), new Biome(0.9F, 0.9F, true));
        for (ServerLevel level : new ServerLevel[]{overworld, ancient}) {
            level.getChunkSource().setGenerator(new ChunkGenerator(new FixedBiomeSource(grove)) {
                @Override
                public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
                    return getSeaLevel() + 1;
                }
            });
        }

        assertEquals(0, runSpawner(server, overworld));
        assertFalse(runSpawner(server, ancient) == 0);
    }

    private static int runSpawner(MinecraftServer server, ServerLevel level) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(0.5D, 70.0D, 0.5D);
        level.addFreshEntity(player);
        // Chunks within 72 blocks: the spawner only uses loaded chunks, 24 to 136 blocks away.
        for (int chunkX = -4; chunkX <= 4; chunkX++) {
            for (int chunkZ = -4; chunkZ <= 4; chunkZ++) {
                level.getChunk(chunkX, chunkZ);
            }
        }
        for (int tick = 0; tick < 400; tick++) {
            server.tickServer(() -> true);
        }
        return level.getEntitiesOfClass(Megaloceros.class, new AABB(player.blockPosition()).inflate(160.0D), e -> true).size()
                + level.getEntitiesOfClass(net.solvolin.yetrealm.entity.custom.Deinotherium.class, new AABB(player.blockPosition()).inflate(160.0D), e -> true).size();
    }
}
