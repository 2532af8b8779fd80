// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level of a stand-in server; particles sent to players are recorded like shown ones. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private long seed;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager(this);
    /** The spawners this level ticks (the stand-in has no vanilla ones; mods add theirs on ModifyCustomSpawnersEvent). */
    private final List<net.minecraft.world.level.CustomSpawner> customSpawners;
    /** For each entity, the players whose clients see it. */
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.seed = server.getWorldSeed();
        Path folder = server.getWorldDirectory().resolve(dimension.location().getNamespace() + "_" + dimension.location().getPath().replace('/', '_')).resolve("data");
        this.dataStorage = new DimensionDataStorage(folder, server.registryAccess());
        this.customSpawners = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ModifyCustomSpawnersEvent(this, new ArrayList<>())).getCustomSpawners();
    }

    @Override public MinecraftServer getServer() { return server; }
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server.getRecipeManager(); }
    @Override public ServerLevel getLevel() { return this; }
    @Override public long getSeed() { return seed; }
    public void setSeed(long s) { seed = s; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public net.minecraft.world.level.StructureManager structureManager() { return structureManager; }
    /** The chunk, loaded (generated) on first use. */
    @Override public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) { return chunkSource.getChunk(chunkX, chunkZ, true); }
    @Override public boolean hasChunk(int chunkX, int chunkZ) { return chunkSource.hasChunk(chunkX, chunkZ); }
    /** Whether every chunk the two corners span is loaded (generation counts what it reads as there). */
    @Override public boolean hasChunksAt(BlockPos from, BlockPos to) {
        if (chunkSource.isGenerating()) return true;
        for (int x = from.getX() >> 4; x <= to.getX() >> 4; x++) for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; z++) if (!hasChunk(x, z)) return false;
        return true;
    }
    /** As the game's level, a block read or write loads (generates) its chunk first; generation itself loads nothing (its features write into neighbours as they are). */
    private void loadChunkAt(BlockPos pos) {
        if (!chunkSource.isGenerating() && !isOutsideBuildHeight(pos)) chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, true);
    }
    @Override public net.minecraft.world.level.block.state.BlockState getBlockState(BlockPos pos) { loadChunkAt(pos); return super.getBlockState(pos); }
    @Override public boolean setBlock(BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        loadChunkAt(pos);
        boolean changed = super.setBlock(pos, state, flags);
        if (changed && generatedBy != null) {
            if (currentlyGenerating != null) generatedBy.put(pos.immutable(), currentlyGenerating); else generatedBy.remove(pos);
        }
        return changed;
    }
    /** What generation is placing (a structure's or placed feature's id), as the game's generation region keeps it for its reports; null when nothing. */
    @javax.annotation.Nullable private java.util.function.Supplier<String> currentlyGenerating;
    /** While recorded, for each block generation changed: what generation was placing then (the stand-in's record, for inspection). */
    @javax.annotation.Nullable private java.util.Map<BlockPos, java.util.function.Supplier<String>> generatedBy;
    @Override public void setCurrentlyGenerating(@javax.annotation.Nullable java.util.function.Supplier<String> currentlyGenerating) { this.currentlyGenerating = currentlyGenerating; }
    @javax.annotation.Nullable public java.util.function.Supplier<String> getCurrentlyGenerating() { return currentlyGenerating; }
    /** From now on, keeps which structure or feature generation changed each block with last (off by default: it costs memory). */
    public void recordGeneratedBlocks() { if (generatedBy == null) generatedBy = new java.util.HashMap<>(); }
    /** The structure or placed feature that changed the block last as chunks generated since recording began, or null (also once anything else changed it). */
    @javax.annotation.Nullable public String generatedBy(BlockPos pos) {
        java.util.function.Supplier<String> by = generatedBy == null ? null : generatedBy.get(pos);
        return by == null ? null : by.get();
    }
    @Override public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) { loadChunkAt(pos); return super.getBlockEntity(pos); }
    /** As the game's collision checks, which read loaded chunks only: a chunk not loaded stops nothing and is not loaded for it. */
    @Override public boolean noCollision(net.minecraft.world.phys.AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (hasChunksAt(p, p) && super.getBlockState(p).blocksMotion()) return false;
        }
        return true;
    }
    /** The first free y of a column by the heightmap type, its chunk generated first. */
    @Override public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1; }
    /** The biome the level's generator puts at a position. */
    @Override public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(net.minecraft.core.QuartPos.fromBlock(pos.getX()),
                net.minecraft.core.QuartPos.fromBlock(pos.getY()), net.minecraft.core.QuartPos.fromBlock(pos.getZ()), chunkSource.randomState().sampler());
    }
    private final it.unimi.dsi.fastutil.longs.LongSet forcedChunks = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    /** Chunks kept loaded by force, as ChunkPos longs. */
    public it.unimi.dsi.fastutil.longs.LongSet getForcedChunks() { return it.unimi.dsi.fastutil.longs.LongSets.unmodifiable(forcedChunks); }
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long key = net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ);
        if (add) chunkSource.getChunk(chunkX, chunkZ, true); // a forced chunk is loaded
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawnPos = pos.immutable(); }
    /** Mobs spawn naturally in loaded chunks only (the game's entity-ticking chunks). */
    public boolean isNaturalSpawningAllowed(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isNaturalSpawningAllowed(net.minecraft.world.level.ChunkPos pos) { return hasChunk(pos.x, pos.z); }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> players() { return (List<ServerPlayer>) (List<?>) super.players(); }
    public ServerPlayer getRandomPlayer() { List<ServerPlayer> l = players(); return l.isEmpty() ? null : l.get(random.nextInt(l.size())); }
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) { List<ServerPlayer> out = new ArrayList<>(); for (ServerPlayer p : players()) if (filter.test(p)) out.add(p); return out; }
    public boolean tryAddFreshEntityWithPassengers(Entity e) { if (getEntity(e.getUUID()) != null) return false; addFreshEntityWithPassengers(e); return true; }
    public void addDuringTeleport(Entity e) { addFreshEntity(e); }
    /** An entity joins this level; around a player the chunks are loaded. */
    @Override public boolean addFreshEntity(Entity e) {
        if (!super.addFreshEntity(e)) return false;
        if (e instanceof ServerPlayer p) chunkSource.move(p);
        return true;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        for (int i = 0; i < Math.max(1, count); i++) addParticle(particle, x, y, z, dx, dy, dz);
        return players().size();
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
        return true;
    }

    /** One server tick of this level: the chunks around its players are loaded, mobs spawn naturally in the chunks near them, while players are in it (and the doMobSpawning rule holds) its custom spawners run, entity tracking is updated, then the level ticks. */
    public void tick(java.util.function.BooleanSupplier hasTimeLeft) {
        for (ServerPlayer p : players()) chunkSource.move(p);
        chunkSource.tickChunks();
        if (!players().isEmpty() && getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING)) for (net.minecraft.world.level.CustomSpawner spawner : customSpawners) spawner.tick(this, getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL, true);
        updateTracking();
        tickLevel();
    }

    /**
     * A player sees an entity of this level within the entity type's tracking range, capped by the view distance
     * (horizontally). One coming into sight is told startSeenByPlayer and PlayerEvent.StartTracking is posted;
     * one going out of sight (or out of the level) is told stopSeenByPlayer.
     */
    private void updateTracking() {
        int viewBlocks = server.getPlayerList().getViewDistance() * 16;
        for (Entity e : getAllEntities()) seenBy.putIfAbsent(e, new java.util.HashSet<>());
        for (java.util.Iterator<java.util.Map.Entry<Entity, java.util.Set<ServerPlayer>>> it = seenBy.entrySet().iterator(); it.hasNext(); ) {
            java.util.Map.Entry<Entity, java.util.Set<ServerPlayer>> entry = it.next();
            Entity e = entry.getKey();
            boolean here = !e.isRemoved() && e.level() == this;
            double range = Math.min(e.getType().clientTrackingRange() * 16, viewBlocks);
            for (ServerPlayer p : players()) {
                double dx = p.getX() - e.getX(), dz = p.getZ() - e.getZ();
                if (p == e || !here || dx * dx + dz * dz > range * range) {
                    if (entry.getValue().remove(p)) e.stopSeenByPlayer(p);
                } else if (entry.getValue().add(p)) {
                    e.startSeenByPlayer(p);
                    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(p, e));
                }
            }
            entry.getValue().removeIf(p -> { if (p.level() == this && !p.isRemoved()) return false; e.stopSeenByPlayer(p); return true; });
            if (!here) it.remove();
        }
    }
}
