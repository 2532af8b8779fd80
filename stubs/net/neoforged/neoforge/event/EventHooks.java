// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event): plain working behaviour, only the members the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;

/** The hooks the game calls to post NeoForge events. */
public final class EventHooks {
    private EventHooks() {}

    /** Posts the position check; DEFAULT falls back to the mob's own spawn rules and obstruction check. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        MobSpawnEvent.PositionCheck event = new MobSpawnEvent.PositionCheck(mob, level, spawnType, null);
        NeoForge.EVENT_BUS.post(event);
        if (event.getResult() == MobSpawnEvent.PositionCheck.Result.DEFAULT) {
            return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
        }
        return event.getResult() == MobSpawnEvent.PositionCheck.Result.SUCCEED;
    }

    /** Posts FinalizeSpawnEvent; unless it is cancelled, the mob is finalized with the difficulty and group data handlers left. */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(), difficulty, spawnType, spawnData));
        return event.isCanceled() ? spawnData : mob.finalizeSpawn(level, event.getDifficulty(), spawnType, event.getSpawnData());
    }

    /** Posts the cluster size event and returns the size handlers settled on. */
    public static int getMaxSpawnClusterSize(Mob mob) {
        return NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(mob)).getSize();
    }

    /** The spawn list a natural spawn may pick from at this position (no mod handler changes it). */
    public static WeightedRandomList<MobSpawnSettings.SpawnerData> getPotentialSpawns(LevelAccessor level, MobCategory category, BlockPos pos, WeightedRandomList<MobSpawnSettings.SpawnerData> oldList) {
        return oldList;
    }
}
