// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Which criteria of one advancement a player has met. */
public class AdvancementProgress {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();

    /**
     * Filled straight from the advancement's criteria, all unmet, and every one must be met;
     * Minecraft's progress starts empty and is filled from requirement groups, where one criterion
     * can satisfy a group.
     */
    public AdvancementProgress(Advancement advancement) {
        for (String criterion : advancement.criteria()) {
            criteria.put(criterion, false);
        }
    }

    public boolean isDone() {
        return !criteria.isEmpty() && !criteria.containsValue(false);
    }

    public boolean hasProgress() {
        return criteria.containsValue(true);
    }

    /** Returns true when the criterion was known and not yet met. */
    public boolean grantProgress(String criterion) {
        Boolean met = criteria.get(criterion);
        if (met == null || met) {
            return false;
        }
        criteria.put(criterion, true);
        return true;
    }

    public boolean revokeProgress(String criterion) {
        Boolean met = criteria.get(criterion);
        if (met == null || !met) {
            return false;
        }
        criteria.put(criterion, false);
        return true;
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        criteria.forEach((name, met) -> {
            if (!met) {
                remaining.add(name);
            }
        });
        return remaining;
    }

    public Iterable<String> getCompletedCriteria() {
        List<String> completed = new ArrayList<>();
        criteria.forEach((name, met) -> {
            if (met) {
                completed.add(name);
            }
        });
        return completed;
    }
}
