// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal with its priority and running state inside a GoalSelector. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    /**
     * Minecraft's WrappedGoal equals another that wraps the same goal; this stub keeps identity
     * equality, so a GoalSelector set can hold one goal twice.
     */
    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean canBeReplacedBy(WrappedGoal other) {
        return this.isInterruptable() && other.getPriority() < this.getPriority();
    }

    @Override public boolean canUse() { return this.goal.canUse(); }
    @Override public boolean canContinueToUse() { return this.goal.canContinueToUse(); }
    @Override public boolean isInterruptable() { return this.goal.isInterruptable(); }
    @Override public void start() { if (!this.isRunning) { this.isRunning = true; this.goal.start(); } }
    @Override public void stop() { if (this.isRunning) { this.isRunning = false; this.goal.stop(); } }
    @Override public boolean requiresUpdateEveryTick() { return this.goal.requiresUpdateEveryTick(); }
    @Override public void tick() { this.goal.tick(); }
    @Override public void setFlags(EnumSet<Flag> flags) { this.goal.setFlags(flags); }
    @Override public EnumSet<Flag> getFlags() { return this.goal.getFlags(); }

    public boolean isRunning() { return this.isRunning; }
    public int getPriority() { return this.priority; }
    public Goal getGoal() { return this.goal; }
}
