// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A dimension: block states per position (a map; unset positions are air), block entities, entities (a list),
 * time, weather and difficulty. Sounds and particles are recorded, not played.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    /** What an explosion may break. */
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** NeoForge: true while block snapshots are being restored. */
    public boolean restoringBlockSnapshots = false;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    /** Blocks per chunk section (16x16x16 states, made when first written; null entries are air); a map whose hashing spreads the packed keys. */
    private final it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<BlockState[]> sections = new it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<>();
    /** The light-giving blocks, by packed position, so light needs no scan of every block. */
    private final Map<Long, BlockState> lightSources = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    protected long gameTime, dayTime;
    protected float rainLevel, thunderLevel;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int minBuildHeight = -64, height = 384, seaLevel = 63;

    /** What was played or shown, for inspection. */
    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record ShownParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<ShownParticle> shownParticles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    private final net.minecraft.world.level.storage.LevelData levelData = new net.minecraft.world.level.storage.LevelData();
    public net.minecraft.world.level.storage.LevelData getLevelData() { return levelData; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public MinecraftServer getServer() { return null; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty d) { difficulty = d; }
    /**
     * Inhabited time is always 0 here, where the game passes the loaded chunk's inhabited time.
     */
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(difficulty, dayTime, 0L, getMoonBrightness()); }
    public boolean isDebug() { return false; }
    @Override public void close() {}

    // --- size
    @Override public int getHeight() { return height; }
    /**
     * Height range and sea level are plain fields (-64, 384 and 63 until set), not read from the
     * dimension type or the generator as in the game.
     */
    @Override public int getMinBuildHeight() { return minBuildHeight; }
    @Override public int getSeaLevel() { return seaLevel; }
    public void setBuildHeight(int min, int height) { this.minBuildHeight = min; this.height = height; }
    public void setSeaLevel(int y) { seaLevel = y; }
    /**
     * Both ends of ±30000000 count as inside here; the game's horizontal check keeps x and z at
     * least -30000000 and below 30000000.
     */
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) <= 30000000 && Math.abs(pos.getZ()) <= 30000000; }

    // --- blocks
    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        BlockState s = storedState(pos.getX(), pos.getY(), pos.getZ());
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos p = pos.immutable();
        BlockState old = getBlockState(p);
        if (old == state) return false;
        storeState(p.getX(), p.getY(), p.getZ(), state.isAir() ? null : state);
        if (state.getLightEmission() > 0) lightSources.put(p.asLong(), state); else lightSources.remove(p.asLong());
        if (old.getBlock() != state.getBlock()) {
            // As in the game, onRemove still sees the old block entity; it goes afterwards unless onRemove replaced it.
            BlockEntity be = blockEntities.get(p);
            old.onRemove(this, p, state, false);
            if (be != null && blockEntities.get(p) == be) { blockEntities.remove(p); be.setRemoved(); }
            if (getBlockState(p) != state) return true;
            if (state.getBlock() instanceof EntityBlock eb) { BlockEntity nbe = eb.newBlockEntity(p, state); if (nbe != null) setBlockEntity(nbe); }
            state.onPlace(this, p, old, false);
        } else {
            BlockEntity be = blockEntities.get(p);
            if (be != null) be.setBlockState(state);
        }
        // Only shape updates run here, and only with flag 1 set and flag 16 clear; the game
        // updates shapes whenever 16 is clear and calls neighborChanged on the neighbours for flag
        // 1, which this stub never does.
        if ((flags & 1) != 0 && (flags & 16) == 0) updateNeighbourShapes(p, state, flags);
        return true;
    }

    /** With UPDATE_NEIGHBORS, the six neighbours re-check their shape against the new state (and break when they can no longer stay). */
    private int shapeUpdateDepth;
    private void updateNeighbourShapes(BlockPos p, BlockState state, int flags) {
        // Recursion stops at 64 nested updates, where the game passes a recursionLeft count (512
        // by default) down each chain; the neighbours here get the flags with only bit 32 cleared,
        // while the game clears bit 1 too.
        if (shapeUpdateDepth >= 64) return;
        shapeUpdateDepth++;
        try {
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                BlockPos np = p.relative(d);
                BlockState ns = getBlockState(np);
                if (ns.isAir()) continue;
                net.minecraft.world.level.block.Block.updateOrDestroy(ns, ns.updateShape(d.getOpposite(), state, this, np, p), this, np, flags & ~32);
            }
        } finally {
            shapeUpdateDepth--;
        }
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (isMoving ? 64 : 0)); }
    @Override public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && this instanceof net.minecraft.server.level.ServerLevel sl) net.minecraft.world.level.block.Block.dropResources(state, sl, pos, getBlockEntity(pos), breaker, net.minecraft.world.item.ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }
    /** Every position holding a non-air block, for inspection. */
    public Map<BlockPos, BlockState> getAllBlocks() {
        Map<BlockPos, BlockState> m = new LinkedHashMap<>();
        sections.forEach((key, states) -> {
            int baseX = (int) (key >> 42) << 4, baseY = (int) (key << 44 >> 44) << 4, baseZ = (int) (key << 22 >> 42) << 4;
            for (int i = 0; i < 4096; i++) if (states[i] != null) m.put(new BlockPos(baseX + (i & 15), baseY + (i >> 8), baseZ + ((i >> 4) & 15)), states[i]);
        });
        return m;
    }

    private static long sectionKey(int x, int y, int z) {
        return ((long) (x >> 4) & 0x3FFFFFL) << 42 | ((long) (z >> 4) & 0x3FFFFFL) << 20 | ((long) (y >> 4) & 0xFFFFFL);
    }

    private BlockState storedState(int x, int y, int z) {
        BlockState[] states = sections.get(sectionKey(x, y, z));
        return states == null ? null : states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)];
    }

    private void storeState(int x, int y, int z, BlockState state) {
        BlockState[] states = state == null ? sections.get(sectionKey(x, y, z)) : sections.computeIfAbsent(sectionKey(x, y, z), k -> new BlockState[4096]);
        if (states != null) states[(y & 15) << 8 | (z & 15) << 4 | (x & 15)] = state;
    }

    /**
     * This level's blocks in a chunk column become copies of another level's there (as the client takes a chunk from
     * the game's chunk packet), over the other level's height; block entities are left to the caller.
     */
    protected void copyChunkBlocks(Level from, int chunkX, int chunkZ) {
        for (int sectionY = from.getMinSection(); sectionY < from.getMaxSection(); sectionY++) {
            long key = sectionKey(chunkX << 4, sectionY << 4, chunkZ << 4);
            BlockState[] states = from.sections.get(key);
            if (states != null) sections.put(key, states.clone()); else sections.remove(key);
        }
        lightSources.keySet().removeIf(p -> BlockPos.getX(p) >> 4 == chunkX && BlockPos.getZ(p) >> 4 == chunkZ);
        from.lightSources.forEach((p, state) -> { if (BlockPos.getX(p) >> 4 == chunkX && BlockPos.getZ(p) >> 4 == chunkZ) lightSources.put(p, state); });
    }

    /** The chunk at chunk coordinates: a view of this level's blocks there. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) { return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }
    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /** Every block entity of the level, by position (a chunk picks its own from these). */
    public Map<BlockPos, BlockEntity> blockEntities() { return java.util.Collections.unmodifiableMap(blockEntities); }
    /** NeoForge: what the block at pos offers for the capability from the given side, or null. */
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
    public void setBlockEntity(BlockEntity be) { be.setLevel(this); blockEntities.put(be.getBlockPos().immutable(), be); }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.setRemoved(); }
    /**
     * Both are empty in this stub, so nothing reaches clients and no chunk is marked as changed,
     * unlike the game.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void blockEntityChanged(BlockPos pos) {}

    /** Sky light when open to the sky (15 by day, 4 by night), else the strongest block light within 15 blocks falling off by distance. */
    @Override public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = canSeeSky(pos) ? (isDay() ? 15 : 4) : 0;
        int block = 0;
        for (Map.Entry<Long, BlockState> e : lightSources.entrySet()) {
            int emit = e.getValue().getLightEmission();
            if (emit <= block) continue;
            BlockPos p = BlockPos.of(e.getKey());
            int d = p.distManhattan(pos);
            block = Math.max(block, emit - d);
        }
        return Math.max(sky, block);
    }
    @Override public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            BlockState s = storedState(pos.getX(), y, pos.getZ());
            if (s != null && s.canOcclude()) return false;
        }
        return true;
    }

    // --- entities
    @Override public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        entity.setLevel(this);
        if (!isClientSide && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        if (entity instanceof Player p && !players.contains(p)) players.add(p);
        entity.onAddedToLevel();
        return true;
    }
    /** Called by Entity.remove: the entity leaves this level. */
    public void onEntityRemoved(Entity entity) {
        if (entities.remove(entity.getId(), entity)) { if (entity instanceof Player p) players.remove(p); entity.onRemovedFromLevel(); }
    }
    public Entity getEntity(int id) { return entities.get(id); }
    public Entity getEntity(UUID id) { for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e; return null; }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    @Override public List<? extends Player> players() { return players; }
    @Override public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && e.getBoundingBox().intersects(box) && (filter == null || filter.test(e))) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && e.getBoundingBox().intersects(box)) { T t = type.cast(e); if (filter == null || filter.test(t)) out.add(t); }
        return out;
    }
    /**
     * Both are empty here; the game sends these events on to clients.
     */
    public void broadcastEntityEvent(Entity e, byte event) {}
    public void broadcastDamageEvent(Entity e, net.minecraft.world.damagesource.DamageSource source) {}

    // --- time and weather
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    @Override public long dayTime() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }
    public void setGameTime(long t) { gameTime = t; }
    /**
     * Always the overworld curve from day time, with the partial tick ignored; the game goes
     * through the dimension type, which gives a fixed time in dimensions that have one.
     */
    public float getTimeOfDay(float partial) { double d = ((dayTime % 24000L) / 24000.0 - 0.25) % 1.0; if (d < 0) d += 1.0; double e = 0.5 - Math.cos(d * Math.PI) / 2.0; return (float) (d * 2.0 + e) / 3.0F; }
    public int getMoonPhase() { return (int) (dayTime / 24000L % 8L + 8L) % 8; }
    public float getMoonBrightness() { return new float[]{1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[getMoonPhase()]; }
    /**
     * Day is a fixed window of day time here; the game calls it day when the dimension has no
     * fixed time and the sky darkening, which rain and thunder raise, stays below 4.
     */
    public boolean isDay() { long t = dayTime % 24000L; return t < 12542L || t > 23460L; }
    public boolean isNight() { return !isDay(); }
    public boolean isRaining() { return rainLevel > 0.2F; }
    public boolean isThundering() { return thunderLevel > 0.9F && isRaining(); }
    public float getRainLevel(float partial) { return rainLevel; }
    public void setRainLevel(float f) { rainLevel = f; }
    public void setThunderLevel(float f) { thunderLevel = f; }
    /**
     * No heightmap or biome check here, so cold or dry biomes count as raining where the game
     * would give snow or nothing.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }

    // --- sounds and particles (recorded)
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }
    public void playSound(Player except, double x, double y, double z, net.minecraft.core.Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }
    @Override public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    /** A sound at an entity: NeoForge's PlayLevelSoundEvent.AtEntity may change it or cancel it. */
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.PlayLevelSoundEvent.AtEntity(at, net.minecraft.core.Holder.direct(sound), source, volume, pitch));
        if (!event.isCanceled()) playSound(except, at.getX(), at.getY(), at.getZ(), event.getSound(), event.getSource(), event.getNewVolume(), event.getNewPitch());
    }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { playSound(null, x, y, z, sound, source, volume, pitch); }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { playSound(null, pos, sound, source, volume, pitch); }
    /**
     * Particles are only appended to shownParticles; the force flag is dropped and always-visible
     * particles are stored like any other.
     */
    @Override public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { shownParticles.add(new ShownParticle(p, x, y, z, dx, dy, dz)); }
    public void addParticle(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) { addParticle(p, x, y, z, dx, dy, dz); }
    public void addAlwaysVisibleParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) { addParticle(p, x, y, z, dx, dy, dz); }
    public void addAlwaysVisibleParticle(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) { addParticle(p, x, y, z, dx, dy, dz); }

    public net.minecraft.world.level.Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }
    public net.minecraft.world.level.Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }
    /**
     * A plain explosion: entities within twice the radius take damage by distance and exposure and are pushed away;
     * unless the interaction is NONE, blocks within the radius whose blast resistance is low enough are removed and drop
     * what their tables roll (block and mob explosions, not TNT, let those drops decay by the radius).
     */
    public net.minecraft.world.level.Explosion explode(Entity source, net.minecraft.world.damagesource.DamageSource damage, Object calculator,
                                                        double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        net.minecraft.world.level.Explosion.BlockInteraction bi = interaction == ExplosionInteraction.NONE ? net.minecraft.world.level.Explosion.BlockInteraction.KEEP
                : interaction == ExplosionInteraction.TRIGGER ? net.minecraft.world.level.Explosion.BlockInteraction.TRIGGER_BLOCK
                : interaction == ExplosionInteraction.TNT ? net.minecraft.world.level.Explosion.BlockInteraction.DESTROY : net.minecraft.world.level.Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        net.minecraft.world.level.Explosion ex = new net.minecraft.world.level.Explosion(this, source, x, y, z, radius, fire, bi);
        if (isClientSide) return ex;
        // NeoForge: Start may cancel the explosion; Detonate sees (and may prune) the blocks and entities it will hit.
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Start(this, ex)).isCanceled()) return ex;
        net.minecraft.world.phys.Vec3 center = new net.minecraft.world.phys.Vec3(x, y, z);
        net.minecraft.world.damagesource.DamageSource src = damage != null ? damage : net.minecraft.world.level.Explosion.getDefaultDamageSource(this, source);
        double reach = radius * 2.0;
        List<Entity> hit = new ArrayList<>();
        for (Entity e : getEntities(null, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1), e -> true)) {
            if (!e.ignoreExplosion(ex) && Math.sqrt(e.distanceToSqr(center)) / reach <= 1.0) hit.add(e);
        }
        if (bi == net.minecraft.world.level.Explosion.BlockInteraction.DESTROY || bi == net.minecraft.world.level.Explosion.BlockInteraction.DESTROY_WITH_DECAY) {
            int r = (int) Math.ceil(radius);
            for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(x - r, y - r, z - r), BlockPos.containing(x + r, y + r, z + r))) {
                BlockState s = getBlockState(p);
                if (s.isAir() || p.distToCenterSqr(x, y, z) > radius * radius) continue;
                float power = radius * (0.7F + random.nextFloat() * 0.6F) - (float) Math.sqrt(p.distToCenterSqr(x, y, z));
                if ((s.getBlock().getExplosionResistance() + 0.3F) * 0.3F < power) ex.getToBlow().add(p.immutable());
            }
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(this, ex, hit));
        for (Entity e : hit) {
            double dist = Math.sqrt(e.distanceToSqr(center)) / reach;
            double impact = (1.0 - dist) * net.minecraft.world.level.Explosion.getSeenPercent(center, e);
            e.hurt(src, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            net.minecraft.world.phys.Vec3 push = e.position().subtract(center);
            if (push.lengthSqr() > 1.0E-8) e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
        }
        for (BlockPos p : ex.getToBlow()) {
            BlockState s = getBlockState(p);
            if (!s.isAir()) s.onExplosionHit(this, p, ex, (stack, at) -> net.minecraft.world.level.block.Block.popResource(this, at, stack));
        }
        playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE, net.minecraft.sounds.SoundSource.BLOCKS, 4.0F, 1.0F);
        return ex;
    }

    /** One tick of the level: time advances, entities tick (removed ones leave), block entities with tickers tick. */
    public void tickLevel() {
        gameTime++; dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) tickEntityWithEvents(e);
        // Runs as a separate pass after every entity has ticked; in the game, blocks an entity is
        // inside are checked as part of its own movement.
        for (Entity e : new ArrayList<>(entities.values())) if (!e.isRemoved()) checkInsideBlocks(e);
        tickBlockEntities();
        runScheduledTicks();
    }

    /** NeoForge: an entity's tick, wrapped in EntityTickEvent (and PlayerTickEvent for players); a cancelled Pre skips the tick. */
    protected void tickEntityWithEvents(Entity e) {
        net.neoforged.bus.api.IEventBus bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        if (bus.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(e)).isCanceled()) return;
        if (e instanceof net.minecraft.world.entity.player.Player p) bus.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(p));
        e.tick();
        if (e instanceof net.minecraft.world.entity.player.Player p) bus.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(p));
        bus.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(e));
    }

    /** Blocks the entity's box overlaps are told it is inside them (portals, plants that give effects...), where their chunks are loaded. */
    protected void checkInsideBlocks(Entity e) {
        AABB box = e.getBoundingBox().deflate(1.0E-7D);
        BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ), to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        if (!hasChunksAt(from, to)) return;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            if (e.isRemoved()) return;
            BlockState s = getBlockState(p);
            if (!s.isAir()) s.entityInside(this, p.immutable(), e);
        }
    }

    /** Each block entity whose block hands out a ticker for it ticks once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState s = getBlockState(be.getBlockPos());
            if (s.getBlock() instanceof EntityBlock eb) {
                net.minecraft.world.level.block.entity.BlockEntityTicker ticker = eb.getTicker(this, s, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), s, be);
            }
        }
    }

    /** Block ticks asked for with scheduleTick: run on the server once due, if the block is still there. */
    private record ScheduledBlockTick(BlockPos pos, net.minecraft.world.level.block.Block block, long due) {}
    private final List<ScheduledBlockTick> scheduledBlockTicks = new ArrayList<>();
    @Override public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        // Every call adds an entry, so the same block scheduled twice at one position ticks twice,
        // where the game keeps only one; due ticks run in the order they were added, not by due
        // time and priority.
        scheduledBlockTicks.add(new ScheduledBlockTick(pos.immutable(), block, gameTime + delay));
    }
    private void runScheduledTicks() {
        if (!(this instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        List<ScheduledBlockTick> due = new ArrayList<>();
        scheduledBlockTicks.removeIf(t -> { if (t.due() <= gameTime) { due.add(t); return true; } return false; });
        for (ScheduledBlockTick t : due) {
            BlockState s = getBlockState(t.pos());
            if (s.is(t.block())) s.tick(serverLevel, t.pos(), random);
        }
    }
    private final GameRules gameRules = new GameRules();
    public GameRules getGameRules() { return gameRules; }
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }
    private net.minecraft.world.level.dimension.DimensionType dimensionType;
    /** Nether and End rules for their vanilla keys, overworld rules for every other dimension unless set. */
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        if (dimensionType != null) return dimensionType;
        if (dimension.equals(NETHER)) return net.minecraft.world.level.dimension.DimensionType.NETHER;
        if (dimension.equals(END)) return net.minecraft.world.level.dimension.DimensionType.END;
        return net.minecraft.world.level.dimension.DimensionType.OVERWORLD;
    }
    public void setDimensionType(net.minecraft.world.level.dimension.DimensionType type) { this.dimensionType = type; }
    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> getEntities() {
        return new net.minecraft.world.level.entity.LevelEntityGetter<>() {
            @Override public <U extends Entity> void get(net.minecraft.world.level.entity.EntityTypeTest<Entity, U> test, AABB bounds, net.minecraft.util.AbortableIterationConsumer<U> consumer) {
                for (Entity e : new ArrayList<>(entities.values())) {
                    U cast = test.tryCast(e);
                    if (cast != null && e.getBoundingBox().intersects(bounds) && consumer.accept(cast).shouldAbort()) return;
                }
            }
        };
    }
}
