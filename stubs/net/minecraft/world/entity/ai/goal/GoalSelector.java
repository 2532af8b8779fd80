// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Runs a mob's goals each tick: running goals that can no longer continue stop, then idle goals
 * start when usable and no running goal of better (lower) priority holds one of their flags; a
 * running goal of worse priority holding such a flag is stopped. Running goals then tick.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public GoalSelector() {
    }

    public GoalSelector(Supplier<?> profiler) {
    }

    public void addGoal(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        this.availableGoals.removeIf(wrapped -> {
            if (wrapped.getGoal() == goal) {
                wrapped.stop();
                this.lockedFlags.values().remove(wrapped);
                return true;
            }
            return false;
        });
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        this.availableGoals.removeIf(wrapped -> {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                this.lockedFlags.values().remove(wrapped);
                return true;
            }
            return false;
        });
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return this.availableGoals;
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return this.availableGoals.stream().filter(WrappedGoal::isRunning);
    }

    public void tick() {
        for (WrappedGoal wrapped : this.availableGoals) {
            if (wrapped.isRunning() && !wrapped.canContinueToUse()) {
                wrapped.stop();
                this.lockedFlags.values().remove(wrapped);
            }
        }

        for (WrappedGoal wrapped : this.availableGoals) {
            if (wrapped.isRunning() || !this.canTakeFlags(wrapped) || !wrapped.canUse()) {
                continue;
            }
            for (Goal.Flag flag : wrapped.getFlags()) {
                WrappedGoal holder = this.lockedFlags.get(flag);
                if (holder != null) {
                    holder.stop();
                    this.lockedFlags.values().remove(holder);
                }
                this.lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }

        this.tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (WrappedGoal wrapped : this.availableGoals) {
            if (wrapped.isRunning()) {
                wrapped.tick();
            }
        }
    }

    private boolean canTakeFlags(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getFlags()) {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && holder != wrapped && !holder.canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }
}
