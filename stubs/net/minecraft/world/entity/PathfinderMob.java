// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    @Override public float getWalkTargetValue(BlockPos pos, LevelReader level) { return 0.0F; }
    public boolean isPathFinding() { return !getNavigation().isDone(); }
    public boolean isPanicking() { return false; }
}
