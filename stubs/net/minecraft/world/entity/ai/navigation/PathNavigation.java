// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Straight-line navigation: it keeps a target (a point or an entity) and each tick hands it to the
 * mob's move control until the mob is within reach. No path finding around obstacles.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    private Vec3 targetPos;
    private Entity targetEntity;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Minecraft returns false when no path can be built; this stub always returns true.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void stop() {
        this.targetPos = null;
        this.targetEntity = null;
    }

    public boolean isDone() {
        return this.targetPos == null;
    }

    public boolean isInProgress() {
        return !this.isDone();
    }

    public Vec3 getTargetPos() {
        return this.targetPos;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return this.canFloat;
    }

    public void tick() {
        if (this.targetPos == null) {
            return;
        }
        if (this.targetEntity != null) {
            if (this.targetEntity.isRemoved()) {
                this.stop();
                return;
            }
            // Minecraft paths once to where the entity stood and does not follow it; this stub
            // re-aims every tick.
            this.targetPos = this.targetEntity.position();
        }
        double reach = Math.max(0.5D, this.mob.getBbWidth() * 0.5D + 0.5D);
        if (this.mob.position().distanceToSqr(this.targetPos) <= reach * reach) {
            this.stop();
            return;
        }
        this.mob.getMoveControl().setWantedPosition(this.targetPos.x, this.targetPos.y, this.targetPos.z, this.speedModifier);
    }
}
