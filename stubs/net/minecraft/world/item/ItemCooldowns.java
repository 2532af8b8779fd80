// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Per-player item cooldowns, counted in this object's own ticks (tick() is called once per player
 * tick).
 */
public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return this.getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTick) {
        CooldownInstance instance = this.cooldowns.get(item);
        if (instance == null) {
            return 0.0F;
        }
        float total = instance.endTime - instance.startTime;
        float remaining = instance.endTime - (this.tickCount + partialTick);
        return total <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, remaining / total));
    }

    public void tick() {
        this.tickCount++;
        Iterator<Map.Entry<Item, CooldownInstance>> iterator = this.cooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().endTime <= this.tickCount) {
                iterator.remove();
            }
        }
    }

    /**
     * Minecraft's ItemCooldowns also calls onCooldownStarted here (the server's subclass tells the
     * client), and calls onCooldownEnded on removal. This stub has neither hook and only records
     * start and end ticks.
     */
    public void addCooldown(Item item, int ticks) {
        this.cooldowns.put(item, new CooldownInstance(this.tickCount, this.tickCount + ticks));
    }

    public void removeCooldown(Item item) {
        this.cooldowns.remove(item);
    }

    static class CooldownInstance {
        final int startTime;
        final int endTime;

        CooldownInstance(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
