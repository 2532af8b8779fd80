// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Read/write access to blocks and entities (vanilla's LevelAccessor, CommonLevelAccessor, EntityGetter and LevelWriter in one). */
public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    /**
     * The recursionLeft argument is dropped in this stub, while vanilla passes it on to limit
     * chained neighbour shape updates.
     */
    default boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return setBlock(pos, state, flags); }
    boolean removeBlock(BlockPos pos, boolean isMoving);
    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    default boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }
    boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft);
    boolean addFreshEntity(Entity entity);

    long getGameTime();
    /**
     * Returns game time in this stub; vanilla returns the level's day time, which /time set can
     * change apart from game time.
     */
    default long dayTime() { return getGameTime(); }
    RandomSource getRandom();
    MinecraftServer getServer();
    Difficulty getDifficulty();
    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);
    void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
    /**
     * Does nothing in this stub, whereas vanilla plays or sends the sound or particles that the
     * event type stands for.
     */
    default void levelEvent(Player except, int type, BlockPos pos, int data) {}
    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
    /**
     * These four are no-ops in this stub; vanilla notifies neighbouring blocks and queues block
     * and fluid ticks.
     */
    default void blockUpdated(BlockPos pos, Block block) {}
    default void updateNeighborsAt(BlockPos pos, Block block) {}
    default void scheduleTick(BlockPos pos, Block block, int delay) {}
    default void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}
    /** Tells game-event listeners (sculk and the like) of a happening; the stand-in has no listeners. */
    default void gameEvent(net.minecraft.world.entity.Entity source, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, BlockPos pos) {}
    default void gameEvent(net.minecraft.world.entity.Entity source, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, net.minecraft.world.phys.Vec3 pos) {}

    List<? extends Player> players();
    List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);
    default List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }
    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> !e.isSpectator()); }
    default Player getNearestPlayer(double x, double y, double z, double maxDist, Predicate<Entity> filter) {
        Player best = null; double bd = -1.0;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDist < 0.0 || d < maxDist * maxDist) && (bd == -1.0 || d < bd)) { bd = d; best = p; }
        }
        return best;
    }
    /** With noCreative, creative players are passed over too; spectators always are. */
    default Player getNearestPlayer(double x, double y, double z, double maxDist, boolean noCreative) {
        return getNearestPlayer(x, y, z, maxDist, e -> !e.isSpectator() && !(noCreative && e instanceof Player p && p.isCreative()));
    }
    default Player getNearestPlayer(Entity e, double maxDist) { return getNearestPlayer(e.getX(), e.getY(), e.getZ(), maxDist, false); }
    default Player getPlayerByUUID(java.util.UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    default boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (Player p : players()) if (!p.isSpectator() && p.isAlive() && p.distanceToSqr(x, y, z) < range * range) return true;
        return false;
    }
}
