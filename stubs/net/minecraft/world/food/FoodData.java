// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** A player's hunger: food level, saturation and exhaustion, drained and regenerated on tick. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;
    private int lastFoodLevel = 20;

    public FoodData() {
    }

    private void add(int food, float saturation) {
        this.foodLevel = Math.max(0, Math.min(this.foodLevel + food, 20));
        this.saturationLevel = Math.max(0.0F, Math.min(this.saturationLevel + saturation, this.foodLevel));
    }

    /**
     * The float is added as raw saturation here; vanilla treats it as a modifier and converts it
     * with the food amount first.
     */
    public void eat(int foodLevelModifier, float saturationLevelModifier) {
        add(foodLevelModifier, saturationLevelModifier);
    }

    public void eat(FoodProperties foodProperties) {
        add(foodProperties.nutrition(), foodProperties.saturation());
    }

    /** Drains exhaustion into saturation then food, heals when well fed, starves at zero food. */
    public void tick(Player player) {
        this.lastFoodLevel = this.foodLevel;
        if (this.exhaustionLevel > 4.0F) {
            this.exhaustionLevel -= 4.0F;
            if (this.saturationLevel > 0.0F) {
                this.saturationLevel = Math.max(this.saturationLevel - 1.0F, 0.0F);
            } else {
                this.foodLevel = Math.max(this.foodLevel - 1, 0);
            }
        }
        // Heals every 80 ticks at 18+ food regardless of difficulty or the natural regeneration
        // rule, and lacks vanilla's faster healing from saturation at full food.
        if (this.foodLevel >= 18 && player.isHurt()) {
            if (++this.tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                this.tickTimer = 0;
            }
        } else if (this.foodLevel <= 0) {
            if (++this.tickTimer >= 80) {
                player.hurt(player.damageSources().starve(), 1.0F);
                this.tickTimer = 0;
            }
        } else {
            this.tickTimer = 0;
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            this.foodLevel = tag.getInt("foodLevel");
            this.tickTimer = tag.getInt("foodTickTimer");
            this.saturationLevel = tag.getFloat("foodSaturationLevel");
            this.exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", this.foodLevel);
        tag.putInt("foodTickTimer", this.tickTimer);
        tag.putFloat("foodSaturationLevel", this.saturationLevel);
        tag.putFloat("foodExhaustionLevel", this.exhaustionLevel);
    }

    public int getFoodLevel() {
        return this.foodLevel;
    }

    public int getLastFoodLevel() {
        return this.lastFoodLevel;
    }

    public boolean needsFood() {
        return this.foodLevel < 20;
    }

    public boolean hasEnoughFood() {
        return getFoodLevel() > 6;
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(this.exhaustionLevel + exhaustion, 40.0F);
    }

    public float getExhaustionLevel() {
        return this.exhaustionLevel;
    }

    public float getSaturationLevel() {
        return this.saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public void setExhaustion(float exhaustionLevel) {
        this.exhaustionLevel = exhaustionLevel;
    }
}
