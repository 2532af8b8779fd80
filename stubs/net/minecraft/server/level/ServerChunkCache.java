// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The chunks of a server level. A chunk is loaded (full) once asked for with getChunk (as the level does for a block
 * read or written outside generation): the generator fills the
 * terrain of it and of its eight neighbours, then decorates it with its biomes' features. A dimension the data
 * defines (data/NS/dimension/PATH.json) gets its generator, and its level the dimension type's build height and the
 * generator's sea level; any other level has a plain generator: flat stone up to sea level, plains everywhere (with
 * their natural monsters).
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<LevelChunk> loaded = new it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<>();
    /** How many chunks are being generated (one may load another); while any is, block reads and writes load nothing. */
    private int generating;
    private final Set<Long> terrainFilled = new HashSet<>();
    private ChunkGenerator generator;
    private RandomState randomState;
    /** The placed features that placed something as chunks were decorated, by id, with how many chunks (for inspection). */
    public final Map<ResourceLocation, Integer> placedFeatures = new HashMap<>();

    /** The plains' natural monsters, of those the stand-in has: packs of four zombies, skeletons or creepers. */
    private static final net.minecraft.world.level.biome.MobSpawnSettings PLAINS_MOBS = new net.minecraft.world.level.biome.MobSpawnSettings(
            new java.util.EnumMap<>(Map.of(net.minecraft.world.entity.MobCategory.MONSTER, net.minecraft.util.random.WeightedRandomList.create(
                    new net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.ZOMBIE, 95, 4, 4),
                    new net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.SKELETON, 100, 4, 4),
                    new net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData(net.minecraft.world.entity.EntityType.CREEPER, 100, 4, 4)))));

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        Holder<Biome> plains = Holder.Reference.createStandAlone(
                ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new Biome(0.8F, 0.4F, true,
                        net.minecraft.world.level.biome.BiomeGenerationSettings.EMPTY, PLAINS_MOBS));
        this.generator = new ChunkGenerator(new FixedBiomeSource(plains)) {
            @Override
            public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
                return getSeaLevel();
            }
        };
        net.minecraft.world.level.dimension.LevelStem stem = net.minecraft.core.registries.BuiltInRegistries.registry(Registries.LEVEL_STEM)
                .get(level.dimension().location());
        if (stem != null) {
            this.generator = stem.generator();
            level.setDimensionType(stem.type().value());
            level.setBuildHeight(stem.type().value().minY(), stem.type().value().height());
            level.setSeaLevel(generator.getSeaLevel());
        }
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() {
        if (randomState == null) randomState = generator instanceof net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator noise
                ? RandomState.create(noise.generatorSettings().value(), level.getSeed()) : new RandomState(level.getSeed());
        return randomState;
    }

    /** A chunk that is already loaded, or null; never loads. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return loaded.get(ChunkPos.asLong(chunkX, chunkZ)); }

    public boolean hasChunk(int chunkX, int chunkZ) { return loaded.containsKey(ChunkPos.asLong(chunkX, chunkZ)); }

    /** Whether a chunk is being generated: its terrain filled or its features and structures placed. */
    public boolean isGenerating() { return generating > 0; }

    /** The chunk, loading (generating) it when asked and not loaded yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = loaded.get(key);
        if (chunk != null || !load) return chunk;
        generating++;
        try {
            return generate(chunkX, chunkZ);
        } finally {
            generating--;
        }
    }

    private LevelChunk generate(int chunkX, int chunkZ) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (terrainFilled.add(ChunkPos.asLong(chunkX + dx, chunkZ + dz))) {
                    generator.fillFromNoise(randomState(), new LevelChunk(level, new ChunkPos(chunkX + dx, chunkZ + dz)));
                }
            }
        }
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
        loaded.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
        // a chunk a feature loads is generated inside another's decoration: what that one was placing goes on afterwards
        java.util.function.Supplier<String> outer = level.getCurrentlyGenerating();
        try {
            generator.applyBiomeDecoration(level, chunk, level.structureManager());
        } finally {
            level.setCurrentlyGenerating(outer);
        }
        return chunk;
    }

    /** Each player's chunk when the chunks around it were last loaded. */
    private final Map<ServerPlayer, Long> playerChunks = new java.util.WeakHashMap<>();

    /**
     * A player joined this level or may have come into another chunk of it: when its chunk is new, the chunks within
     * the server's view distance around it are loaded, as the game's chunk map does with a player's tickets (the
     * stand-in unloads no chunk).
     */
    public void move(ServerPlayer player) {
        ChunkPos at = player.chunkPosition();
        Long last = playerChunks.put(player, at.toLong());
        if (last != null && last == at.toLong()) return;
        int distance = level.getServer().getPlayerList().getViewDistance();
        for (int dx = -distance; dx <= distance; dx++) for (int dz = -distance; dz <= distance; dz++) getChunk(at.x + dx, at.z + dz, true);
    }

    /**
     * Natural spawning, as the game's chunk tick does while the doMobSpawning rule holds and players are in the level:
     * every loaded chunk whose centre is within 128 blocks of a player gets one attempt per category
     * (NaturalSpawner.spawnForChunk), monsters unless peaceful, persistent categories (animals) each 400 ticks only,
     * under the caps for the number of such chunks.
     */
    public void tickChunks() {
        if (!level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING) || level.players().isEmpty()) return;
        java.util.List<LevelChunk> spawnable = new java.util.ArrayList<>();
        for (LevelChunk chunk : loaded.values()) {
            if (!level.isNaturalSpawningAllowed(chunk.getPos())) continue;
            double x = chunk.getPos().getMiddleBlockX(), z = chunk.getPos().getMiddleBlockZ();
            for (ServerPlayer p : level.players()) {
                if (!p.isSpectator() && (p.getX() - x) * (p.getX() - x) + (p.getZ() - z) * (p.getZ() - z) < 16384.0) { spawnable.add(chunk); break; }
            }
        }
        net.minecraft.world.level.NaturalSpawner.SpawnState state = net.minecraft.world.level.NaturalSpawner.createState(spawnable.size(), level.getAllEntities());
        java.util.Collections.shuffle(spawnable, new java.util.Random(level.random.nextLong()));
        boolean spawnEnemies = level.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL, spawnPersistent = level.getGameTime() % 400L == 0L;
        for (LevelChunk chunk : spawnable) net.minecraft.world.level.NaturalSpawner.spawnForChunk(level, chunk, state, true, spawnEnemies, spawnPersistent);
    }

    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();
    /** The level's light engine (the stand-in computes no light). */
    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() { return lightEngine; }
}
