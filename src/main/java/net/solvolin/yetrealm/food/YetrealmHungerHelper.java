/*
 * Static helpers that keep a player's hunger on the custom YetrealmFoodData and derive limits from
 * the max-hunger attribute. Most accessors go through ensureCustomFoodData, which swaps the
 * vanilla FoodData for a YetrealmFoodData copy on first use, so callers need no setup step.
 * syncBaseMaxHunger reconciles the attribute base with the config, using a persistent-data tag to
 * remember the config value it last applied, and copyMaxHungerState carries that base and tag from
 * one player to another. Client sync sends actual food, saturation, exhaustion and max in one
 * packet, and the mirror methods scale actual values onto the 20-point vanilla range.
 */
package net.solvolin.yetrealm.food;

import net.solvolin.yetrealm.Config;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.network.packet.PacketSyncHungerData;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class YetrealmHungerHelper {
    /**
     * Persistent-data key holding the config value last written into the attribute base, so a
     * later sync can tell a config-set base from one changed elsewhere.
     */
    private static final String CONFIGURED_MAX_HUNGER_BASE_TAG = "yetrealmConfiguredMaxHungerBase";
    /**
     * Base assumed to be config-controlled for players who have no tag yet.
     */
    private static final double DEFAULT_MAX_HUNGER_BASE = 20.0D;

    /**
     * Lower bound for resolveMaxHunger and the scale that the mirror methods map onto.
     */
    public static final int VANILLA_MIRROR_MAX = 20;
    public static final float SLOW_REGEN_THRESHOLD_RATIO = 0.7F;
    /**
     * Used by canPlayerSprint: food must be above 30% of max.
     */
    public static final float SPRINT_THRESHOLD_RATIO = 0.3F;

    private YetrealmHungerHelper() {
    }

    public static int getConfiguredBaseMaxHunger() {
        return Config.BASE_PLAYER_MAX_HUNGER.get();
    }

    public static int resolveMaxHunger(Player player) {
        AttributeInstance attribute = player.getAttribute(ModAttributes.MAX_HUNGER);
        // A player without the attribute instance falls back to the configured base.
        if (attribute == null) {
            return getConfiguredBaseMaxHunger();
        }
        // Floors the attribute and clamps it into 20..200, e.g. 15.7 gives 20 and 250 gives 200.
        return Mth.clamp(Mth.floor(attribute.getValue()), VANILLA_MIRROR_MAX, 200);
    }

    public static void syncBaseMaxHunger(Player player) {
        AttributeInstance attribute = player.getAttribute(ModAttributes.MAX_HUNGER);
        if (attribute == null) {
            return;
        }

        double configuredValue = getConfiguredBaseMaxHunger();
        double currentBaseValue = attribute.getBaseValue();
        // NaN marks a player who has never been tagged.
        double trackedConfiguredValue = player.getPersistentData().contains(CONFIGURED_MAX_HUNGER_BASE_TAG, Tag.TAG_DOUBLE)
                ? player.getPersistentData().getDouble(CONFIGURED_MAX_HUNGER_BASE_TAG)
                : Double.NaN;
        // Untagged: the base counts as config-controlled only if it equals the current config or
        // the default 20, within 1e-4. Tagged: only if it still equals the last applied value.
        // Example: tag 30, config now 40, base 30 gives 40; base 35 is left alone.
        boolean shouldApplyConfiguredBase = Double.isNaN(trackedConfiguredValue)
                ? Math.abs(currentBaseValue - configuredValue) <= 1.0E-4D
                        || Math.abs(currentBaseValue - DEFAULT_MAX_HUNGER_BASE) <= 1.0E-4D
                : Math.abs(currentBaseValue - trackedConfiguredValue) <= 1.0E-4D;
        // Skips the write when the base already matches the config.
        if (shouldApplyConfiguredBase && Math.abs(currentBaseValue - configuredValue) > 1.0E-4D) {
            attribute.setBaseValue(configuredValue);
        }
        // The tag is updated even when the base is left untouched, so a base changed elsewhere
        // keeps failing the tagged check on later syncs.
        player.getPersistentData().putDouble(CONFIGURED_MAX_HUNGER_BASE_TAG, configuredValue);

        // Runs after any base change above, so syncToCurrentMax sees the settled value.
        YetrealmFoodData foodData = ensureCustomFoodData(player);
        foodData.syncToCurrentMax();
    }

    /**
     * Copies only the attribute base, not modifiers, plus the tag.
     */
    public static void copyMaxHungerState(Player source, Player target) {
        AttributeInstance sourceAttribute = source.getAttribute(ModAttributes.MAX_HUNGER);
        AttributeInstance targetAttribute = target.getAttribute(ModAttributes.MAX_HUNGER);
        if (sourceAttribute != null && targetAttribute != null) {
            targetAttribute.setBaseValue(sourceAttribute.getBaseValue());
        }

        if (source.getPersistentData().contains(CONFIGURED_MAX_HUNGER_BASE_TAG, Tag.TAG_DOUBLE)) {
            target.getPersistentData().putDouble(
                    CONFIGURED_MAX_HUNGER_BASE_TAG,
                    source.getPersistentData().getDouble(CONFIGURED_MAX_HUNGER_BASE_TAG)
            );
        } else {
            // Clearing the tag makes the target go through the untagged branch on its next
            // syncBaseMaxHunger.
            target.getPersistentData().remove(CONFIGURED_MAX_HUNGER_BASE_TAG);
        }
    }

    /**
     * An existing instance is re-bound to this player on every call. Otherwise a copy of the
     * vanilla data is assigned straight to player.foodData, so the returned object is the player's
     * live food data.
     */
    public static YetrealmFoodData ensureCustomFoodData(Player player) {
        FoodData currentFoodData = player.getFoodData();
        if (currentFoodData instanceof YetrealmFoodData yetrealmFoodData) {
            yetrealmFoodData.bind(player);
            return yetrealmFoodData;
        }

        YetrealmFoodData replacement = new YetrealmFoodData(player);
        replacement.copyFrom(currentFoodData);
        player.foodData = replacement;
        return replacement;
    }

    @Nullable
    public static YetrealmFoodData getFoodData(Player player) {
        FoodData foodData = player.getFoodData();
        if (foodData instanceof YetrealmFoodData yetrealmFoodData) {
            yetrealmFoodData.bind(player);
            return yetrealmFoodData;
        }
        return null;
    }

    public static int getActualFoodLevel(Player player) {
        YetrealmFoodData foodData = ensureCustomFoodData(player);
        return foodData.getActualFoodLevel();
    }

    public static float getActualSaturationLevel(Player player) {
        YetrealmFoodData foodData = ensureCustomFoodData(player);
        return foodData.getActualSaturationLevel();
    }

    public static int getDisplayMaxHunger(Player player) {
        YetrealmFoodData foodData = ensureCustomFoodData(player);
        return foodData.getDisplayMaxHunger();
    }

    public static boolean canPlayerSprint(Player player) {
        // Example: max 40 requires food above 12, so 12 blocks sprinting and 13 allows it.
        return getActualFoodLevel(player) > resolveMaxHunger(player) * SPRINT_THRESHOLD_RATIO;
    }

    public static boolean isCompletelyFull(Player player) {
        return ensureCustomFoodData(player).isCompletelyFull();
    }

    /**
     * Sends unconditionally, then clears the dirty flag so the next syncDirtyToClient does not
     * resend the same state.
     */
    public static void syncToClient(ServerPlayer player) {
        YetrealmFoodData foodData = ensureCustomFoodData(player);
        PacketDistributor.sendToPlayer(player, new PacketSyncHungerData(
                foodData.getActualFoodLevel(),
                foodData.getActualSaturationLevel(),
                foodData.getActualExhaustionLevel(),
                resolveMaxHunger(player)
        ));
        foodData.consumeDirty();
    }

    public static void syncDirtyToClient(ServerPlayer player) {
        YetrealmFoodData foodData = ensureCustomFoodData(player);
        // consumeDirty reports and clears the flag; nothing is sent unless it was set.
        if (!foodData.consumeDirty()) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new PacketSyncHungerData(
                foodData.getActualFoodLevel(),
                foodData.getActualSaturationLevel(),
                foodData.getActualExhaustionLevel(),
                resolveMaxHunger(player)
        ));
    }

    public static int toClientMirrorFood(int actualFoodLevel, int maxHunger) {
        if (actualFoodLevel <= 0 || maxHunger <= 0) {
            return 0;
        }
        // Ceil means any positive food shows at least 1. Example: 25 of 40 gives 0.625 * 20 =
        // 12.5, rounded up to 13.
        return Mth.clamp(Mth.ceil((actualFoodLevel / (float) maxHunger) * VANILLA_MIRROR_MAX), 0, VANILLA_MIRROR_MAX);
    }

    public static float toClientMirrorSaturation(float actualSaturation, int actualFoodLevel, int maxHunger) {
        if (actualSaturation <= 0.0F || actualFoodLevel <= 0 || maxHunger <= 0) {
            return 0.0F;
        }

        float foodMirror = toClientMirrorFood(actualFoodLevel, maxHunger);
        float saturationMirror = (actualSaturation / maxHunger) * VANILLA_MIRROR_MAX;
        // Capped at the mirrored food. Example: saturation 30, food 10, max 40 gives a food mirror
        // of 5 and a saturation mirror of 15, returned as 5.
        return Mth.clamp(saturationMirror, 0.0F, foodMirror);
    }

    @Nullable
    public static FoodPreview calculatePreview(Player player, ItemStack stack) {
        // Returns null for empty stacks and for items with no food properties.
        if (stack.isEmpty()) {
            return null;
        }

        FoodProperties foodProperties = stack.getFoodProperties(player);
        if (foodProperties == null) {
            return null;
        }

        int currentFood = getActualFoodLevel(player);
        float currentSaturation = getActualSaturationLevel(player);
        // The cap comes from the food data's display max, not from resolveMaxHunger.
        int maxHunger = getDisplayMaxHunger(player);
        HardcoreFoodDiminishingReturns.FoodReturnState foodReturnState =
                HardcoreFoodDiminishingReturns.getReturnState(player, stack);
        // The diminishing-returns multiplier scales both nutrition and saturation before
        // projecting.
        float foodMultiplier = foodReturnState.multiplier();
        int nutrition = HardcoreFoodDiminishingReturns.scaleNutrition(foodProperties.nutrition(), foodMultiplier);
        float saturation = HardcoreFoodDiminishingReturns.scaleSaturation(foodProperties.saturation(), foodMultiplier);

        // Example: food 35, max 40, nutrition 8 gives projected 40 and gain 5. Saturation is
        // capped at the projected food.
        int projectedFood = Math.min(maxHunger, currentFood + nutrition);
        float projectedSaturation = Math.min(projectedFood, currentSaturation + saturation);

        return new FoodPreview(
                stack,
                nutrition,
                saturation,
                projectedFood,
                projectedSaturation,
                projectedFood - currentFood,
                projectedSaturation - currentSaturation,
                maxHunger,
                foodMultiplier,
                foodReturnState.remainingTicks(player.level().getGameTime())
        );
    }

    @Nullable
    public static FoodPreview getHeldFoodPreview(Player player) {
        // The main hand takes precedence; the offhand is checked only when the main hand gives no
        // preview.
        FoodPreview mainHandPreview = calculatePreview(player, player.getMainHandItem());
        if (mainHandPreview != null) {
            return mainHandPreview;
        }
        return calculatePreview(player, player.getOffhandItem());
    }

    public record FoodPreview(
            ItemStack stack,
            int nutrition,
            float rawSaturation,
            int projectedFood,
            float projectedSaturation,
            int foodGain,
            float saturationGain,
            int maxHunger,
            float foodMultiplier,
            long returnRemainingTicks
    ) {
    }
}
