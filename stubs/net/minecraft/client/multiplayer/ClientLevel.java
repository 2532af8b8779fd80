// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a level: a Level with isClientSide set. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    /** The sky, cloud, weather, fog and lightmap effects of this level's dimension type (by its effects id). */
    public net.minecraft.client.renderer.DimensionSpecialEffects effects() {
        return net.minecraft.client.renderer.DimensionSpecialEffects.forType(dimensionType());
    }

    /** The daylight by the time of day: 1 at noon, 0 at midnight. */
    public float getDaylight(float partialTick) {
        return net.minecraft.util.Mth.cos(getTimeOfDay(partialTick) * ((float) Math.PI * 2.0F)) * 0.5F + 0.5F;
    }

    /** How bright the sky is by the daylight and rain: 1 at noon in clear weather, down to 0.2 at midnight. */
    public float getSkyDarken(float partialTick) {
        return 0.2F + 0.8F * getDaylight(partialTick) * (1.0F - getRainLevel(partialTick) * 0.3F);
    }

    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();

    /** The client's own scoreboard (teams it was told about or made). */
    public net.minecraft.world.scores.Scoreboard getScoreboard() { return scoreboard; }

    /** Every entity the client would draw this frame. */
    public Iterable<net.minecraft.world.entity.Entity> entitiesForRendering() { return getAllEntities(); }

    /** The client's tick of its entities (its own player among them), each wrapped in the tick events. */
    public void tickEntities() {
        for (net.minecraft.world.entity.Entity e : getAllEntities()) if (!e.isRemoved()) tickEntityWithEvents(e);
    }

    /** The client's tick of the level itself: its clock runs on. */
    public void tick() { gameTime++; dayTime++; }

    private final java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> renderableBlockEntities = new java.util.LinkedHashMap<>();

    @Override
    public void setBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be) {
        super.setBlockEntity(be);
        renderableBlockEntities.put(be.getBlockPos().immutable(), be);
    }

    /** The block entities the level renderer draws: those still standing in this level. */
    public java.util.List<net.minecraft.world.level.block.entity.BlockEntity> blockEntitiesForRendering() {
        renderableBlockEntities.values().removeIf(be -> be.isRemoved() || getBlockEntity(be.getBlockPos()) != be);
        return java.util.List.copyOf(renderableBlockEntities.values());
    }

    /**
     * A chunk of the server's level arrives (the game's chunk packet): its blocks replace this level's there, and each
     * of its block entities is made here anew for its block, loaded from the update tag the server's one gives (as the
     * game's packet carries it; most give none).
     */
    public void receiveChunk(net.minecraft.world.level.chunk.LevelChunk chunk) {
        net.minecraft.world.level.ChunkPos pos = chunk.getPos();
        copyChunkBlocks(chunk.getLevel(), pos.x, pos.z);
        for (net.minecraft.core.BlockPos at : new java.util.ArrayList<>(blockEntities().keySet())) {
            if (at.getX() >> 4 == pos.x && at.getZ() >> 4 == pos.z) removeBlockEntity(at);
        }
        chunk.getBlockEntities().forEach((at, sent) -> {
            net.minecraft.world.level.block.entity.BlockEntity mine = sent.getType().create(at, getBlockState(at));
            if (mine == null) return;
            net.minecraft.nbt.CompoundTag tag = sent.getUpdateTag(registryAccess());
            if (!tag.isEmpty()) mine.loadWithComponents(tag, registryAccess());
            setBlockEntity(mine);
        });
    }

    /** The client hears the sounds played in its level (the stand-in server sends none over), through its sound manager. */
    @Override
    public void playSound(net.minecraft.world.entity.player.Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }

    /** A sound that follows the entity it is played at. */
    @Override
    public void playSound(net.minecraft.world.entity.player.Player except, net.minecraft.world.entity.Entity at, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        super.playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.EntityBoundSoundInstance(sound, source, volume, pitch, at, 0L));
    }
}
