/*
 * Keeps a player's hunger state (food, last food, saturation, exhaustion and a regeneration timer)
 * against a per-player food cap. The cap comes from the owner's MAX_HUNGER attribute, clamped to
 * 20..200, and falls back to the cached syncedMaxHunger when there is no owner or attribute. On
 * the server, tick drains exhaustion into saturation and then food, and drives regeneration and
 * starvation; mutators set a dirty flag that callers drain with consumeDirty to decide when to
 * sync. On the client, applyClientSync stores server values and the overridden getters map them
 * through YetrealmHungerHelper for display. State is saved both in the standard food tags and in a
 * sidecar tag.
 */
package net.solvolin.yetrealm.food;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.GameRules;

import org.jetbrains.annotations.Nullable;

/**
 * 自定义 food 数据。
 *
 * <p>这里保存的是“实际饱食度”，同时通过运行方式决定 {@link FoodData#getFoodLevel()} 返回的是
 * 实际值还是客户端镜像值。</p>
 */
public class YetrealmFoodData extends FoodData {

    // 下面这些常量分别控制疲劳消耗阈值、最大疲劳度以及侧车文件字段。
    private static final float BASE_EXHAUSTION_CONSUMPTION_THRESHOLD = 4.0F;
    /**
     * Upper bound for exhaustion on every write path; exhaustionConsumptionThreshold stays just
     * below it so a capped value can still trigger a drain.
     */
    private static final float MAX_EXHAUSTION_LEVEL = 40.0F;
    /**
     * Both keys are written by addAdditionalSaveData and saveSidecarState, and read by
     * readAdditionalSaveData and applySidecarState.
     */
    private static final String LAST_FOOD_LEVEL_TAG = "yetrealmLastFoodLevel";
    private static final String SYNCED_MAX_HUNGER_TAG = "yetrealmMaxHunger";

    // 当前 FoodData 所绑定的玩家对象。
    @Nullable
    private Player owner;
    // 实际饱食度状态，始终以“真实数据”为准。
    private int foodLevel = 20;
    /**
     * Overwritten with foodLevel at the start of each tick, before any drain, so it holds the food
     * value from the tick's start.
     */
    private int lastFoodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel = 0.0F;
    /**
     * Counts ticks toward the 10-tick fast heal, the 80-tick slow heal or the 80-tick starvation
     * hit; tick resets it when no branch applies.
     */
    private int tickTimer = 0;
    // 客户端镜像或离线缓存时使用的上限兜底值。
    private int syncedMaxHunger = YetrealmHungerHelper.getConfiguredBaseMaxHunger();
    /**
     * Starts true so the first dirty check after creation reports a change.
     */
    private boolean dirty = true;

    public YetrealmFoodData() {
        // 无参构造时尚未绑定 owner。
    }

    public YetrealmFoodData(@Nullable Player owner) {
        // 绑定玩家后，当前 FoodData 就知道读取哪个属性实例。
        this.owner = owner;
    }

    // 把当前 FoodData 绑定到指定玩家。
    public void bind(@Nullable Player owner) {
        this.owner = owner;
    }

    // 把另一份 food 数据内容复制到当前对象中。
    public void copyFrom(FoodData other) {
        // A same-type source also carries syncedMaxHunger; the else branch leaves this instance's
        // cached cap unchanged.
        if (other instanceof YetrealmFoodData yetrealmFoodData) {
            // 如果源对象也是本类型，直接复制实际字段，避免重新解释客户端镜像值。
            foodLevel = yetrealmFoodData.foodLevel;
            lastFoodLevel = yetrealmFoodData.lastFoodLevel;
            saturationLevel = yetrealmFoodData.saturationLevel;
            exhaustionLevel = yetrealmFoodData.exhaustionLevel;
            tickTimer = yetrealmFoodData.tickTimer;
            syncedMaxHunger = yetrealmFoodData.syncedMaxHunger;
        } else {
            // 如果源对象是原版 FoodData，只拿它的 getter 值并按当前实例的上限重新 clamp。
            foodLevel = Math.max(0, other.getFoodLevel());
            lastFoodLevel = Math.max(0, other.getLastFoodLevel());
            saturationLevel = Math.max(0.0F, other.getSaturationLevel());
            exhaustionLevel = Math.max(0.0F, other.getExhaustionLevel());
            // A plain FoodData source's timer is not read, so regeneration or starvation counting
            // restarts from zero.
            tickTimer = 0;
        }

        // On the server this clamps to the owner's cap; otherwise the cap is max(food,
        // syncedMaxHunger, 20), so copied food above the cache survives. Example: unbound, cache
        // 20, copied food 30 gives a cap of 30 and food stays 30.
        clampActualState(shouldClampToOwnerMax());
        dirty = true;
    }

    // 把当前实例直接填到它自己储存的最大值。
    // 主要用于新角色、死亡后重生等场景。
    public void fillToMaxKeepingSaturation() {
        // Saturation is kept but limited to the new food value. Example: cap 40 and saturation 5
        // give food 40, last food 40 and saturation 5.
        int maxHunger = resolveStorageMaxHunger();
        foodLevel = maxHunger;
        lastFoodLevel = maxHunger;
        saturationLevel = Mth.clamp(saturationLevel, 0.0F, foodLevel);
        tickTimer = 0;
        dirty = true;
    }

    // 读取独立 hunger sidecar 文件中的完整状态。
    public void applySidecarState(CompoundTag tag) {
        // readAdditionalSaveData only reads anything when "foodLevel" is present, so the two extra
        // keys are read again here to apply them even without it; the clamp then runs after both.
        readAdditionalSaveData(tag);
        if (tag.contains(LAST_FOOD_LEVEL_TAG, 99)) {
            lastFoodLevel = tag.getInt(LAST_FOOD_LEVEL_TAG);
        }
        if (tag.contains(SYNCED_MAX_HUNGER_TAG, 99)) {
            syncedMaxHunger = Math.max(20, tag.getInt(SYNCED_MAX_HUNGER_TAG));
        }
        clampActualState(shouldClampToOwnerMax());
        dirty = true;
    }

    // 导出独立 hunger sidecar 文件所需的完整状态。
    public CompoundTag saveSidecarState() {
        CompoundTag tag = new CompoundTag();
        addAdditionalSaveData(tag);
        tag.putInt(LAST_FOOD_LEVEL_TAG, lastFoodLevel);
        // Stores the display cap, which is never below food or ceil(saturation), so a reload in
        // unclamped mode keeps values above the storage cap.
        tag.putInt(SYNCED_MAX_HUNGER_TAG, getDisplayMaxHunger());
        return tag;
    }

    // 客户端收到同步包后，把真实值写进本地镜像缓存。
    public void applyClientSync(int maxHunger, int foodLevel, float saturationLevel, float exhaustionLevel) {
        // No clampActualState call here: food is floored at 0 but not capped, only saturation is
        // limited to food, and exhaustion to the exhaustion cap.
        syncedMaxHunger = Math.max(20, maxHunger);
        this.foodLevel = Math.max(0, foodLevel);
        lastFoodLevel = this.foodLevel;
        this.saturationLevel = Mth.clamp(saturationLevel, 0.0F, this.foodLevel);
        this.exhaustionLevel = Mth.clamp(exhaustionLevel, 0.0F, MAX_EXHAUSTION_LEVEL);
        tickTimer = 0;
        // 客户端收到同步包后就视为本地镜像已与服务端一致。
        dirty = false;
    }

    // 按当前上限重新 clamp，若状态或上限发生变化则返回 true 并标记 dirty。
    public boolean syncToCurrentMax() {
        // Always clamps to the resolved cap, whatever side it runs on, and caches that cap so it
        // still applies if the owner or attribute is later missing.
        int resolvedMaxHunger = resolveStorageMaxHunger();
        int oldSyncedMaxHunger = syncedMaxHunger;
        syncedMaxHunger = Math.max(20, resolvedMaxHunger);

        int oldFood = foodLevel;
        float oldSaturation = saturationLevel;
        int oldLastFood = lastFoodLevel;
        clampActualState(true);

        // Exhaustion is clamped too but not counted as a change. Example: the cap drops from 40 to
        // 30 with food 35, so food becomes 30, saturation is limited to 30 and the method returns
        // true.
        boolean changed = oldFood != foodLevel
                || oldLastFood != lastFoodLevel
                || Math.abs(oldSaturation - saturationLevel) > 0.0001F
                || oldSyncedMaxHunger != syncedMaxHunger;
        if (changed) {
            // 一旦 hunger 真实状态或上限状态发生变化，就记作 dirty。
            dirty = true;
        }

        return changed;
    }

    // 读取并清除 dirty 标记。
    public boolean consumeDirty() {
        // Read-and-clear, so each batch of changes is reported once until something marks the data
        // dirty again.
        boolean wasDirty = dirty;
        dirty = false;
        return wasDirty;
    }

    // 显式标记需要同步。
    public void markDirty() {
        dirty = true;
    }

    // 下面几个 getActual* 系列直接暴露实际值，不经过客户端镜像换算。
    public int getActualFoodLevel() {
        return foodLevel;
    }

    public int getActualLastFoodLevel() {
        return lastFoodLevel;
    }

    public float getActualSaturationLevel() {
        return saturationLevel;
    }

    public float getActualExhaustionLevel() {
        return exhaustionLevel;
    }

    // 显示上限同时参考存储上限、食物值和饱和度。
    public int getDisplayMaxHunger() {
        // Example: storage cap 20 with food 25 from an unclamped client sync gives 25; food 18
        // with saturation 18 gives 20.
        return Math.max(resolveStorageMaxHunger(), Math.max(foodLevel, Mth.ceil(saturationLevel)));
    }

    // 判断食物值和饱和度是否都已经塞满。
    public boolean isCompletelyFull() {
        int maxHunger = resolveStorageMaxHunger();
        // The 0.001 margin accepts saturation that falls a float rounding error short of food.
        return foodLevel >= maxHunger && saturationLevel >= foodLevel - 0.001F;
    }

    // 对齐原版的接口语义，饱和度按 营养 * 系数 * 2 计算。
    public void eat(int foodLevelModifier, float saturationLevelModifier) {
        // Example: eat(4, 0.3F) adds 4 food and 4 * 0.3 * 2 = 2.4 saturation before addActual
        // clamps both.
        addActual(foodLevelModifier, foodLevelModifier * saturationLevelModifier * 2.0F);
    }

    public void eat(FoodProperties foodProperties) {
        // The multiplier is looked up with owner, which is null if this instance was never bound.
        float foodMultiplier = HardcoreFoodDiminishingReturns.getActiveFoodMultiplier(owner);
        // 营养和饱和值先乘硬核递减倍率，再写入真实数据。
        addActual(
                HardcoreFoodDiminishingReturns.scaleNutrition(foodProperties.nutrition(), foodMultiplier),
                HardcoreFoodDiminishingReturns.scaleSaturation(foodProperties.saturation(), foodMultiplier)
        );
    }

    // 自然回复、饥饿扣血和疲劳消耗都在这里结算。
    public void tick(Player player) {
        // Binding and re-clamping first means the drain and regeneration checks below use the
        // current attribute cap.
        bind(player);
        syncToCurrentMax();

        Difficulty difficulty = player.level().getDifficulty();
        lastFoodLevel = foodLevel;
        // Threshold is 4 / multiplier, kept just below the exhaustion cap, e.g. multiplier 2 gives
        // 2.0. Multiplier 0 gives infinity, so exhaustion never drains.
        float exhaustionConsumptionThreshold = exhaustionConsumptionThreshold(resolveHungerConsumptionMultiplier(player));

        // The check is strict and at most one threshold is drained per tick, with the rest carried
        // over. Example: multiplier 1 gives a threshold of 4; exhaustion 5 drops to 1 and
        // saturation loses 1. On Peaceful with no saturation the exhaustion is still consumed but
        // food is kept.
        if (exhaustionLevel > exhaustionConsumptionThreshold) {
            exhaustionLevel = Math.max(exhaustionLevel - exhaustionConsumptionThreshold, 0.0F);
            if (saturationLevel > 0.0F) {
                // 疲劳度每累积到阈值，就优先扣一点饱和度。
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
                dirty = true;
            } else if (difficulty != Difficulty.PEACEFUL) {
                // 饱和度耗尽后再真正扣降真实饱食度，和原版的结算顺序保持一致。
                int newFoodLevel = Math.max(foodLevel - 1, 0);
                if (newFoodLevel != foodLevel) {
                    foodLevel = newFoodLevel;
                    dirty = true;
                }
            }
        }

        boolean naturalRegeneration = player.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION);
        int maxHunger = resolveStorageMaxHunger();
        // Fast healing needs food at the storage cap rather than 20; with a cap of 40, food must
        // be 40.
        if (naturalRegeneration && saturationLevel > 0.0F && player.isHurt() && foodLevel >= maxHunger) {
            // 这一段是原版“吃满后快速回血”的真实 hunger 版本。
            tickTimer++;
            if (tickTimer >= 10) {
                // Heals saturation/6 up to 1 health and adds the same amount as exhaustion.
                // Example: saturation 3 heals 0.5 and adds 3 exhaustion.
                float healExhaustion = Math.min(saturationLevel, 6.0F);
                player.heal(healExhaustion / 6.0F);
                addExhaustion(healExhaustion);
                tickTimer = 0;
            }
        } else if (naturalRegeneration && canSlowRegenerate(foodLevel, maxHunger) && player.isHurt()) {
            // 没吃满但真实 hunger 高于上限 70% 时，走慢速自然回血。
            tickTimer++;
            if (tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            // 真实 hunger 归零后进入饥饿扣血冷却，避免每 tick 连续扣血。
            tickTimer++;
            if (tickTimer >= 80) {
                // Above 10 health the hit lands on every difficulty, on Hard at any health, and on
                // Normal only above 1.
                if (player.getHealth() > 10.0F
                        || difficulty == Difficulty.HARD
                        || (player.getHealth() > 1.0F && difficulty == Difficulty.NORMAL)) {
                    player.hurt(player.damageSources().starve(), 1.0F);
                }

                tickTimer = 0;
            }
        } else {
            // Reached when no branch applies, such as a player at full health, so a later branch
            // starts its count from zero.
            tickTimer = 0;
        }
    }

    public void readAdditionalSaveData(CompoundTag compoundTag) {
        // The numeric type id 99 matches any numeric tag type; nothing is changed when "foodLevel"
        // is missing.
        if (compoundTag.contains("foodLevel", 99)) {
            foodLevel = Math.max(0, compoundTag.getInt("foodLevel"));
            tickTimer = compoundTag.getInt("foodTickTimer");
            saturationLevel = Math.max(0.0F, compoundTag.getFloat("foodSaturationLevel"));
            exhaustionLevel = Mth.clamp(compoundTag.getFloat("foodExhaustionLevel"), 0.0F, MAX_EXHAUSTION_LEVEL);
            // Saves without the extra key fall back to the current food value.
            lastFoodLevel = compoundTag.contains(LAST_FOOD_LEVEL_TAG, 99)
                    ? compoundTag.getInt(LAST_FOOD_LEVEL_TAG)
                    : foodLevel;
            if (compoundTag.contains(SYNCED_MAX_HUNGER_TAG, 99)) {
                syncedMaxHunger = Math.max(20, compoundTag.getInt(SYNCED_MAX_HUNGER_TAG));
            }
            clampActualState(shouldClampToOwnerMax());
        }
    }

    public void addAdditionalSaveData(CompoundTag compoundTag) {
        compoundTag.putInt("foodLevel", foodLevel);
        compoundTag.putInt("foodTickTimer", tickTimer);
        compoundTag.putFloat("foodSaturationLevel", saturationLevel);
        compoundTag.putFloat("foodExhaustionLevel", exhaustionLevel);
        compoundTag.putInt(LAST_FOOD_LEVEL_TAG, lastFoodLevel);
        // Writes the display cap, as saveSidecarState does, so the cached cap read back is never
        // below the saved food value.
        compoundTag.putInt(SYNCED_MAX_HUNGER_TAG, getDisplayMaxHunger());
    }

    @Override
    public int getFoodLevel() {
        // Only with a client-side owner; on the server or unbound the raw value is returned.
        if (isClientMirrorActive()) {
            // 客户端镜像需要把内部实际值映射成 UI 使用的值。
            return YetrealmHungerHelper.toClientMirrorFood(foodLevel, getDisplayMaxHunger());
        }

        return foodLevel;
    }

    @Override
    public int getLastFoodLevel() {
        if (isClientMirrorActive()) {
            // 客户端也要按与 foodLevel 相同的规则映射。
            return YetrealmHungerHelper.toClientMirrorFood(lastFoodLevel, getDisplayMaxHunger());
        }

        return lastFoodLevel;
    }

    /**
     * Compares against the storage cap, so a player with a raised cap keeps needing food above 20.
     */
    public boolean needsFood() {
        return foodLevel < resolveStorageMaxHunger();
    }

    public void addExhaustion(float exhaustion) {
        // The multiplier only decides zero versus positive here; a positive multiplier speeds
        // draining through the threshold in tick instead. On the client it is always 1.
        float adjustedExhaustion = incomingExhaustion(exhaustion, resolveHungerConsumptionMultiplier(owner));
        // 消耗倍率为 0 时忽略新增疲劳，否则累加到疲劳槽并受最大值限制。
        float clamped = Math.min(exhaustionLevel + adjustedExhaustion, MAX_EXHAUSTION_LEVEL);
        if (Math.abs(clamped - exhaustionLevel) > 0.0001F) {
            exhaustionLevel = clamped;
            dirty = true;
        }
    }

    @Override
    public float getExhaustionLevel() {
        // Not mapped in client mirror mode, unlike food and saturation.
        return exhaustionLevel;
    }

    @Override
    public float getSaturationLevel() {
        if (isClientMirrorActive()) {
            // 客户端镜像里的 saturation 也需要按当前显示上限重新换算，保证和 foodLevel 同步。
            return YetrealmHungerHelper.toClientMirrorSaturation(saturationLevel, foodLevel, getDisplayMaxHunger());
        }

        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, foodLevel);
        // Lowering food pulls last food down with it; raising food leaves last food unchanged.
        lastFoodLevel = Math.min(lastFoodLevel, this.foodLevel);
        clampActualState(shouldClampToOwnerMax());
        dirty = true;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = Math.max(0.0F, saturationLevel);
        clampActualState(shouldClampToOwnerMax());
        dirty = true;
    }

    public void setExhaustion(float exhaustionLevel) {
        // Does not call clampActualState, so only exhaustion is bounded here.
        this.exhaustionLevel = Mth.clamp(exhaustionLevel, 0.0F, MAX_EXHAUSTION_LEVEL);
        dirty = true;
    }

    private void addActual(int foodLevel, float saturationLevel) {
        int maxHunger = resolveStorageMaxHunger();
        // 真实食物和饱和写入最终也被 clamp 到自定义上限内，不允许直接突破。
        int newFoodLevel = Mth.clamp(this.foodLevel + foodLevel, 0, maxHunger);
        // Example: cap 20, food 18, saturation 10, adding 6 food and 7.2 saturation gives food 20
        // and saturation 17.2.
        float newSaturationLevel = Mth.clamp(this.saturationLevel + saturationLevel, 0.0F, newFoodLevel);
        if (newFoodLevel != this.foodLevel || Math.abs(newSaturationLevel - this.saturationLevel) > 0.0001F) {
            this.foodLevel = newFoodLevel;
            this.saturationLevel = newSaturationLevel;
            dirty = true;
        }
    }

    private int resolveStorageMaxHunger() {
        if (owner != null) {
            // 有 owner 时优先读属性。
            AttributeInstance attribute = owner.getAttribute(ModAttributes.MAX_HUNGER);
            if (attribute != null) {
                // The attribute is floored and then clamped. Example: 250.7 becomes 200 and 12.0
                // becomes 20.
                return Mth.clamp(Mth.floor(attribute.getValue()), 20, 200);
            }
        }

        // 没有 owner 或属性实例时，退回到缓存里的 syncedMaxHunger。
        return Math.max(20, syncedMaxHunger);
    }

    /**
     * True only for a bound owner on the server side; clampActualState then uses the owner's cap
     * instead of the looser cache rule.
     */
    private boolean shouldClampToOwnerMax() {
        // 服务端按 owner 属性重算；客户端或未绑定 owner 时退回缓存上限。
        return owner != null && !owner.level().isClientSide();
    }

    private boolean isClientMirrorActive() {
        // 有 owner 且世界是客户端侧时，视为“镜像”模式。
        return owner != null && owner.level().isClientSide();
    }

    private static float resolveHungerConsumptionMultiplier(@Nullable Player player) {
        if (player == null || player.level().isClientSide()) {
            return 1.0F;
        }

        // Negative attribute values become 0, which stops new exhaustion and makes the threshold
        // infinite.
        return (float) Math.max(0.0D, player.getAttributeValue(ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER));
    }

    static float incomingExhaustion(float exhaustion, float hungerConsumptionMultiplier) {
        return hungerConsumptionMultiplier > 0.0F ? exhaustion : 0.0F;
    }

    static float exhaustionConsumptionThreshold(float hungerConsumptionMultiplier) {
        // Example: multiplier 0.05 gives 80, capped just below 40, so exhaustion stuck at the 40
        // cap still exceeds it and drains.
        return hungerConsumptionMultiplier > 0.0F
                ? Math.min(BASE_EXHAUSTION_CONSUMPTION_THRESHOLD / hungerConsumptionMultiplier, Math.nextDown(MAX_EXHAUSTION_LEVEL))
                : Float.POSITIVE_INFINITY;
    }

    static boolean canSlowRegenerate(int foodLevel, int maxHunger) {
        // Strictly above 70 percent of the cap, compared as a float.
        return maxHunger > 0 && foodLevel > maxHunger * 0.7F;
    }

    private void clampActualState(boolean clampToOwnerMax) {
        // 根据当前模式决定应该把 foodLevel 限制在 owner 真实上限，还是当前镜像上限。
        int maxFood = clampToOwnerMax ? resolveStorageMaxHunger() : Math.max(foodLevel, Math.max(20, syncedMaxHunger));
        foodLevel = Mth.clamp(foodLevel, 0, maxFood);
        lastFoodLevel = Mth.clamp(lastFoodLevel, 0, maxFood);
        saturationLevel = Mth.clamp(saturationLevel, 0.0F, foodLevel);
        exhaustionLevel = Mth.clamp(exhaustionLevel, 0.0F, MAX_EXHAUSTION_LEVEL);
    }
}
