// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;

/**
 * A monster spawner: while a player is near, counts spawnDelay down and then spawns up to spawnCount
 * entities of its type around it, unless maxNearbyEntities of that type are already close; a mob only where its
 * position check lets it.
 */
public abstract class BaseSpawner {
    private EntityType<?> entityType;
    private int spawnDelay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;

    public void setEntityId(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        this.entityType = type;
    }

    public EntityType<?> getEntityType() { return entityType; }

    public boolean isNearPlayer(Level level, BlockPos pos) {
        double range = requiredPlayerRange;
        return level.players().stream().anyMatch(p -> !p.isSpectator() && p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < range * range);
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        if (entityType == null || !isNearPlayer(level, pos)) return;
        if (spawnDelay == -1) delay(level, pos);
        if (spawnDelay > 0) { spawnDelay--; return; }
        AABB around = new AABB(pos).inflate(spawnRange);
        for (int i = 0; i < spawnCount; i++) {
            int nearby = level.getEntitiesOfClass(Entity.class, around, e -> e.getType() == entityType).size();
            if (nearby >= maxNearbyEntities) break;
            RandomSource random = level.getRandom();
            BlockPos at = pos.offset(random.nextInt(spawnRange * 2 + 1) - spawnRange, random.nextInt(3) - 1, random.nextInt(spawnRange * 2 + 1) - spawnRange);
            Entity entity = entityType.create(level);
            entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // NeoForge: a mob's spawn position goes through PositionCheck (else its own spawn rules) before it is finalized.
            if (entity instanceof net.minecraft.world.entity.Mob mob) {
                if (!net.neoforged.neoforge.event.EventHooks.checkSpawnPosition(mob, level, MobSpawnType.SPAWNER)) continue;
                net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(at), MobSpawnType.SPAWNER, null);
            }
            level.addFreshEntityWithPassengers(entity);
        }
        delay(level, pos);
    }

    private void delay(Level level, BlockPos pos) {
        spawnDelay = maxSpawnDelay <= minSpawnDelay ? minSpawnDelay : minSpawnDelay + level.getRandom().nextInt(maxSpawnDelay - minSpawnDelay);
        broadcastEvent(level, pos, 1);
    }

    public abstract void broadcastEvent(Level level, BlockPos pos, int eventId);
}
