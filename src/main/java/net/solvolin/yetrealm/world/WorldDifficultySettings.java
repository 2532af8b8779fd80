/*
 * Holds a world's difficulty mode plus a set of custom values that only take effect when the mode
 * is CUSTOM. The getEffective and is methods pick either the stored custom field or a preset taken
 * from the mode or from this class's defaults. The double-valued setters clamp into fixed ranges
 * and replace non-finite input with a fallback, and every constructor, load and copy goes through
 * them, so stored values stay in range. fromTag starts from defaultsFor(mode) and overlays only
 * the keys it finds, and toTag writes custom fields only for CUSTOM. Hardcore options and curio
 * slot counts live in EnumMaps owned by the instance: incoming maps are copied, and outgoing ones
 * are read-only views.
 */
package net.solvolin.yetrealm.world;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

public class WorldDifficultySettings {

    /**
     * Keys under which the settings are saved in NBT. fromTag reads a key only if it is present,
     * so renaming one makes existing saves silently fall back to defaults for that value.
     */
    private static final String MODE_TAG = "WorldMode";
    private static final String CUSTOM_DIFFICULTY_FACTOR_TAG = "CustomDifficultyFactor";
    private static final String CUSTOM_HUNGER_TAG = "CustomPlayerHungerMultiplier";
    private static final String CUSTOM_LUCK_TAG = "CustomPlayerLuck";
    private static final String CUSTOM_ELITE_SPAWN_CHANCE_TAG = "CustomEliteSpawnChance";
    private static final String CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS_TAG = "CustomTierThreeEliteUnlockDays";
    private static final String CUSTOM_MOB_ARMOR_TAG = "CustomMobArmor";
    private static final String CUSTOM_MOB_PROT_SHRED_TAG = "CustomMobProtShred";
    private static final String CUSTOM_MOB_ARMOR_SHRED_TAG = "CustomMobArmorShred";
    private static final String SKILL_TREE_ENABLED_TAG = "SkillTreeEnabled";
    private static final String HARDCORE_OPTIONS_TAG = "HardcoreOptions";
    private static final String HARDCORE_RESPAWN_COOLDOWN_MINUTES_TAG = "HardcoreRespawnCooldownMinutes";
    private static final String HARDCORE_FOOD_COOLDOWN_DAYS_TAG = "HardcoreFoodCooldownDays";
    private static final String HARDCORE_FOOD_LOSS_PER_USE_TAG = "HardcoreFoodLossPerUse";
    private static final String HARDCORE_IRON_GOLEM_DROP_CHANCE_TAG = "HardcoreIronGolemIronDropChance";
    private static final String CUSTOM_CURIO_SLOTS_TAG = "CustomCurioSlots";

    /**
     * Bounds used by the setters through clampFinite. Elite spawn chance is stored as a percent (0
     * to 100), while the shred bonuses are fractions from 0 to 1.
     */
    private static final double MIN_CUSTOM_DIFFICULTY_FACTOR = 0.1D;
    private static final double MAX_CUSTOM_DIFFICULTY_FACTOR = 10.0D;
    private static final double MIN_CUSTOM_HUNGER = 0.1D;
    private static final double MAX_CUSTOM_HUNGER = 10.0D;
    public static final double MIN_CUSTOM_LUCK = -20.0D;
    public static final double MAX_CUSTOM_LUCK = 100.0D;
    private static final double MIN_CUSTOM_ELITE_SPAWN_CHANCE = 0.0D;
    private static final double MAX_CUSTOM_ELITE_SPAWN_CHANCE = 100.0D;
    /**
     * Ticks in one Minecraft day. It converts the day-based settings into tick counts.
     */
    private static final long DAY_TICKS = 24000L;
    /**
     * Non-custom modes other than VANILLA unlock tier-three elites after this many days. VANILLA
     * uses the value below.
     */
    public static final int DEFAULT_TIER_THREE_ELITE_UNLOCK_DAYS = 3;
    /**
     * Also the starting custom value set by the main constructor, and the fallback when a
     * non-finite day count is passed in.
     */
    public static final int VANILLA_TIER_THREE_ELITE_UNLOCK_DAYS = 5;
    public static final int MIN_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS = 0;
    public static final int MAX_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS = 100;
    /**
     * One past the maximum, so the clamp in setCustomTierThreeEliteUnlockDays can still store it
     * as the marker for "never unlock".
     */
    public static final int DISABLED_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS = 101;
    private static final double MIN_CUSTOM_MOB_ARMOR = 0.0D;
    private static final double MAX_CUSTOM_MOB_ARMOR = 100.0D;
    private static final double MIN_CUSTOM_MOB_SHRED = 0.0D;
    private static final double MAX_CUSTOM_MOB_SHRED = 1.0D;
    /**
     * Hardcore defaults. Non-custom modes always use them in the effective getters, and the
     * setters use them as fallbacks for NaN or infinite input.
     */
    public static final double DEFAULT_HARDCORE_RESPAWN_COOLDOWN_MINUTES = 60.0D;
    public static final double MIN_HARDCORE_RESPAWN_COOLDOWN_MINUTES = 0.0D;
    public static final double MAX_HARDCORE_RESPAWN_COOLDOWN_MINUTES = 240.0D;
    public static final double DEFAULT_HARDCORE_FOOD_COOLDOWN_DAYS = 1.0D;
    public static final double MIN_HARDCORE_FOOD_COOLDOWN_DAYS = 0.1D;
    public static final double MAX_HARDCORE_FOOD_COOLDOWN_DAYS = 7.0D;
    public static final double DEFAULT_HARDCORE_FOOD_LOSS_PER_USE = 0.1D;
    public static final double MIN_HARDCORE_FOOD_LOSS_PER_USE = 0.0D;
    public static final double MAX_HARDCORE_FOOD_LOSS_PER_USE = 1.0D;
    public static final double DEFAULT_HARDCORE_IRON_GOLEM_DROP_CHANCE = 0.1D;
    public static final double MIN_HARDCORE_IRON_GOLEM_DROP_CHANCE = 0.0D;
    public static final double MAX_HARDCORE_IRON_GOLEM_DROP_CHANCE = 1.0D;

    /**
     * Decides whether the custom fields below are read at all. Outside CUSTOM they are kept and
     * copied, but the effective getters ignore them.
     */
    private WorldDifficultyMode mode;
    private double customDifficultyFactor;
    private double customPlayerHungerMultiplier;
    private double customPlayerLuck;
    private double customEliteSpawnChance;
    private int customTierThreeEliteUnlockDays;
    private double customMobArmorBonus;
    private double customMobProtShredBonus;
    private double customMobArmorShredBonus;
    private boolean skillTreeEnabled;
    /**
     * After setCustomHardcoreOptions it holds one entry per option, with missing ones stored as
     * false. Lookups treat an absent key as disabled.
     */
    private final EnumMap<WorldDifficultyHardcoreOption, Boolean> hardcoreOptions =
            new EnumMap<>(WorldDifficultyHardcoreOption.class);
    private double customHardcoreRespawnCooldownMinutes;
    private double customHardcoreFoodCooldownDays;
    private double customHardcoreFoodLossPerUse;
    private double customHardcoreIronGolemIronDropChance;
    /**
     * Extra curio slots per slot type. It is filled with defaults before any supplied counts are
     * applied, so every slot has an entry.
     */
    private final EnumMap<YetrealmCurioSlot, Integer> customCurioSlotCounts =
            new EnumMap<>(YetrealmCurioSlot.class);

    /**
     * Convenience form that turns on or off every hardcore option at once and starts from the
     * default curio slot counts.
     */
    public WorldDifficultySettings(
            WorldDifficultyMode mode,
            double customDifficultyFactor,
            double customPlayerHungerMultiplier,
            double customPlayerLuck,
            double customEliteSpawnChance,
            double customMobArmorBonus,
            double customMobProtShredBonus,
            double customMobArmorShredBonus,
            boolean skillTreeEnabled,
            boolean hardcoreOptionsEnabled
    ) {
        this(
                mode,
                customDifficultyFactor,
                customPlayerHungerMultiplier,
                customPlayerLuck,
                customEliteSpawnChance,
                customMobArmorBonus,
                customMobProtShredBonus,
                customMobArmorShredBonus,
                skillTreeEnabled,
                hardcoreOptionsEnabled,
                YetrealmCurioSlot.defaultCounts()
        );
    }

    /**
     * Expands the single hardcore flag into a full option map and fills the four hardcore numbers
     * with their defaults.
     */
    public WorldDifficultySettings(
            WorldDifficultyMode mode,
            double customDifficultyFactor,
            double customPlayerHungerMultiplier,
            double customPlayerLuck,
            double customEliteSpawnChance,
            double customMobArmorBonus,
            double customMobProtShredBonus,
            double customMobArmorShredBonus,
            boolean skillTreeEnabled,
            boolean hardcoreOptionsEnabled,
            Map<YetrealmCurioSlot, Integer> customCurioSlotCounts
    ) {
        this(
                mode,
                customDifficultyFactor,
                customPlayerHungerMultiplier,
                customPlayerLuck,
                customEliteSpawnChance,
                customMobArmorBonus,
                customMobProtShredBonus,
                customMobArmorShredBonus,
                skillTreeEnabled,
                createHardcoreOptionMap(hardcoreOptionsEnabled),
                DEFAULT_HARDCORE_RESPAWN_COOLDOWN_MINUTES,
                DEFAULT_HARDCORE_FOOD_COOLDOWN_DAYS,
                DEFAULT_HARDCORE_FOOD_LOSS_PER_USE,
                DEFAULT_HARDCORE_IRON_GOLEM_DROP_CHANCE,
                customCurioSlotCounts
        );
    }

    /**
     * Main constructor. Each value is routed through its setter, so out-of-range or non-finite
     * arguments are clamped here too. The tier-three unlock day count is not a parameter and
     * always starts at VANILLA_TIER_THREE_ELITE_UNLOCK_DAYS, so callers that need another value
     * must set it afterwards, as copy does.
     */
    public WorldDifficultySettings(
            WorldDifficultyMode mode,
            double customDifficultyFactor,
            double customPlayerHungerMultiplier,
            double customPlayerLuck,
            double customEliteSpawnChance,
            double customMobArmorBonus,
            double customMobProtShredBonus,
            double customMobArmorShredBonus,
            boolean skillTreeEnabled,
            Map<WorldDifficultyHardcoreOption, Boolean> hardcoreOptions,
            double customHardcoreRespawnCooldownMinutes,
            double customHardcoreFoodCooldownDays,
            double customHardcoreFoodLossPerUse,
            double customHardcoreIronGolemIronDropChance,
            Map<YetrealmCurioSlot, Integer> customCurioSlotCounts
    ) {
        this.mode = mode;
        setCustomDifficultyFactor(customDifficultyFactor);
        setCustomPlayerHungerMultiplier(customPlayerHungerMultiplier);
        setCustomPlayerLuck(customPlayerLuck);
        setCustomEliteSpawnChance(customEliteSpawnChance);
        setCustomTierThreeEliteUnlockDays(VANILLA_TIER_THREE_ELITE_UNLOCK_DAYS);
        setCustomMobArmorBonus(customMobArmorBonus);
        setCustomMobProtShredBonus(customMobProtShredBonus);
        setCustomMobArmorShredBonus(customMobArmorShredBonus);
        this.skillTreeEnabled = skillTreeEnabled;
        setCustomHardcoreOptions(hardcoreOptions);
        setCustomHardcoreRespawnCooldownMinutes(customHardcoreRespawnCooldownMinutes);
        setCustomHardcoreFoodCooldownDays(customHardcoreFoodCooldownDays);
        setCustomHardcoreFoodLossPerUse(customHardcoreFoodLossPerUse);
        setCustomHardcoreIronGolemIronDropChance(customHardcoreIronGolemIronDropChance);
        setCustomCurioSlotCounts(customCurioSlotCounts);
    }

    /**
     * Builds the preset for a mode from the mode's own values. Elite spawn chance is stored as 10
     * (percent), the skill tree is on, and every hardcore option is on only for HARDCORE_CURSED.
     * CUSTOM is delegated to customDefaults, which asks for VANILLA, so the two methods cannot
     * recurse into each other.
     */
    public static WorldDifficultySettings defaultsFor(WorldDifficultyMode mode) {
        if (mode == WorldDifficultyMode.CUSTOM) {
            return customDefaults();
        }

        return new WorldDifficultySettings(
                mode,
                mode.getDifficultyFactor(),
                mode.getPlayerHungerMultiplier(),
                mode.getPlayerLuck(),
                10.0D,
                mode.getMobArmorBonus(),
                mode.getMobProtShredBonus(),
                mode.getMobArmorShredBonus(),
                true,
                mode == WorldDifficultyMode.HARDCORE_CURSED
        );
    }

    /**
     * A CUSTOM world starts as an exact copy of the VANILLA preset, with all hardcore options off
     * and the tier-three unlock at 5 days. Only the mode is switched afterwards.
     */
    public static WorldDifficultySettings customDefaults() {
        WorldDifficultySettings settings = defaultsFor(WorldDifficultyMode.VANILLA);
        settings.setMode(WorldDifficultyMode.CUSTOM);
        return settings;
    }

    /**
     * Starts from the mode's defaults and, for CUSTOM only, overwrites each value whose key is
     * present. Older saves missing a key keep the default for it, and saved values outside the
     * allowed range are clamped by the setters. For any other mode, stored custom keys are ignored
     * and the preset is returned.
     */
    public static WorldDifficultySettings fromTag(CompoundTag tag) {
        WorldDifficultyMode mode = WorldDifficultyMode.fromId(tag.getString(MODE_TAG));
        WorldDifficultySettings settings = defaultsFor(mode);

        if (mode == WorldDifficultyMode.CUSTOM) {
            if (tag.contains(CUSTOM_DIFFICULTY_FACTOR_TAG)) {
                settings.setCustomDifficultyFactor(tag.getDouble(CUSTOM_DIFFICULTY_FACTOR_TAG));
            }
            if (tag.contains(CUSTOM_HUNGER_TAG)) {
                settings.setCustomPlayerHungerMultiplier(tag.getDouble(CUSTOM_HUNGER_TAG));
            }
            if (tag.contains(CUSTOM_LUCK_TAG)) {
                settings.setCustomPlayerLuck(tag.getDouble(CUSTOM_LUCK_TAG));
            }
            if (tag.contains(CUSTOM_ELITE_SPAWN_CHANCE_TAG)) {
                settings.setCustomEliteSpawnChance(tag.getDouble(CUSTOM_ELITE_SPAWN_CHANCE_TAG));
            }
            // The stored int widens to the setter's double parameter. Rounding has no effect on
            // it, but the 0 to 101 clamp still applies.
            if (tag.contains(CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS_TAG)) {
                settings.setCustomTierThreeEliteUnlockDays(tag.getInt(CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS_TAG));
            }
            if (tag.contains(CUSTOM_MOB_ARMOR_TAG)) {
                settings.setCustomMobArmorBonus(tag.getDouble(CUSTOM_MOB_ARMOR_TAG));
            }
            if (tag.contains(CUSTOM_MOB_PROT_SHRED_TAG)) {
                settings.setCustomMobProtShredBonus(tag.getDouble(CUSTOM_MOB_PROT_SHRED_TAG));
            }
            if (tag.contains(CUSTOM_MOB_ARMOR_SHRED_TAG)) {
                settings.setCustomMobArmorShredBonus(tag.getDouble(CUSTOM_MOB_ARMOR_SHRED_TAG));
            }
            if (tag.contains(SKILL_TREE_ENABLED_TAG)) {
                settings.setSkillTreeEnabled(tag.getBoolean(SKILL_TREE_ENABLED_TAG));
            }
            // Only options named in the saved compound are changed. The rest keep the CUSTOM
            // default of false.
            readHardcoreOptions(settings, tag);
            if (tag.contains(HARDCORE_RESPAWN_COOLDOWN_MINUTES_TAG)) {
                settings.setCustomHardcoreRespawnCooldownMinutes(tag.getDouble(HARDCORE_RESPAWN_COOLDOWN_MINUTES_TAG));
            }
            if (tag.contains(HARDCORE_FOOD_COOLDOWN_DAYS_TAG)) {
                settings.setCustomHardcoreFoodCooldownDays(tag.getDouble(HARDCORE_FOOD_COOLDOWN_DAYS_TAG));
            }
            if (tag.contains(HARDCORE_FOOD_LOSS_PER_USE_TAG)) {
                settings.setCustomHardcoreFoodLossPerUse(tag.getDouble(HARDCORE_FOOD_LOSS_PER_USE_TAG));
            }
            if (tag.contains(HARDCORE_IRON_GOLEM_DROP_CHANCE_TAG)) {
                settings.setCustomHardcoreIronGolemIronDropChance(tag.getDouble(HARDCORE_IRON_GOLEM_DROP_CHANCE_TAG));
            }
            // Slots are looked up by id. A slot missing from the compound keeps its default count,
            // and ids that match no slot are ignored.
            if (tag.contains(CUSTOM_CURIO_SLOTS_TAG)) {
                CompoundTag curioSlots = tag.getCompound(CUSTOM_CURIO_SLOTS_TAG);
                for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
                    if (curioSlots.contains(slot.id())) {
                        settings.setCustomCurioSlotCount(slot, curioSlots.getInt(slot.id()));
                    }
                }
            }
        }

        return settings;
    }

    /**
     * For non-custom modes only the mode id is written, since fromTag rebuilds everything else
     * from defaultsFor. CUSTOM writes every field, including all hardcore options and every curio
     * slot, so a reload restores the exact state.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString(MODE_TAG, mode.getId());

        if (mode == WorldDifficultyMode.CUSTOM) {
            tag.putDouble(CUSTOM_DIFFICULTY_FACTOR_TAG, customDifficultyFactor);
            tag.putDouble(CUSTOM_HUNGER_TAG, customPlayerHungerMultiplier);
            tag.putDouble(CUSTOM_LUCK_TAG, customPlayerLuck);
            tag.putDouble(CUSTOM_ELITE_SPAWN_CHANCE_TAG, customEliteSpawnChance);
            tag.putInt(CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS_TAG, customTierThreeEliteUnlockDays);
            tag.putDouble(CUSTOM_MOB_ARMOR_TAG, customMobArmorBonus);
            tag.putDouble(CUSTOM_MOB_PROT_SHRED_TAG, customMobProtShredBonus);
            tag.putDouble(CUSTOM_MOB_ARMOR_SHRED_TAG, customMobArmorShredBonus);
            tag.putBoolean(SKILL_TREE_ENABLED_TAG, skillTreeEnabled);
            tag.put(HARDCORE_OPTIONS_TAG, writeHardcoreOptions());
            tag.putDouble(HARDCORE_RESPAWN_COOLDOWN_MINUTES_TAG, customHardcoreRespawnCooldownMinutes);
            tag.putDouble(HARDCORE_FOOD_COOLDOWN_DAYS_TAG, customHardcoreFoodCooldownDays);
            tag.putDouble(HARDCORE_FOOD_LOSS_PER_USE_TAG, customHardcoreFoodLossPerUse);
            tag.putDouble(HARDCORE_IRON_GOLEM_DROP_CHANCE_TAG, customHardcoreIronGolemIronDropChance);
            CompoundTag curioSlots = new CompoundTag();
            for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
                curioSlots.putInt(slot.id(), getCustomCurioSlotCount(slot));
            }
            tag.put(CUSTOM_CURIO_SLOTS_TAG, curioSlots);
        }

        return tag;
    }

    /**
     * The maps passed to the constructor are copied by its setters, so the copy shares no map with
     * this object. The tier-three day count is set after construction because the constructor
     * always resets it to the vanilla value.
     */
    public WorldDifficultySettings copy() {
        WorldDifficultySettings copy = new WorldDifficultySettings(
                mode,
                customDifficultyFactor,
                customPlayerHungerMultiplier,
                customPlayerLuck,
                customEliteSpawnChance,
                customMobArmorBonus,
                customMobProtShredBonus,
                customMobArmorShredBonus,
                skillTreeEnabled,
                hardcoreOptions,
                customHardcoreRespawnCooldownMinutes,
                customHardcoreFoodCooldownDays,
                customHardcoreFoodLossPerUse,
                customHardcoreIronGolemIronDropChance,
                customCurioSlotCounts
        );
        copy.setCustomTierThreeEliteUnlockDays(customTierThreeEliteUnlockDays);
        return copy;
    }

    /**
     * Overwrites every field with the other object's values through the same setters. Both map
     * setters copy their input before clearing, so calling this with the object itself leaves it
     * unchanged.
     */
    public void copyFrom(WorldDifficultySettings other) {
        this.mode = other.mode;
        setCustomDifficultyFactor(other.customDifficultyFactor);
        setCustomPlayerHungerMultiplier(other.customPlayerHungerMultiplier);
        setCustomPlayerLuck(other.customPlayerLuck);
        setCustomEliteSpawnChance(other.customEliteSpawnChance);
        setCustomTierThreeEliteUnlockDays(other.customTierThreeEliteUnlockDays);
        setCustomMobArmorBonus(other.customMobArmorBonus);
        setCustomMobProtShredBonus(other.customMobProtShredBonus);
        setCustomMobArmorShredBonus(other.customMobArmorShredBonus);
        this.skillTreeEnabled = other.skillTreeEnabled;
        copyHardcoreOptionsFrom(other);
        setCustomCurioSlotCounts(other.customCurioSlotCounts);
    }

    /**
     * Copies only the hardcore part: the option flags and the four hardcore numbers. Everything
     * else is left as it is.
     */
    public void copyHardcoreOptionsFrom(WorldDifficultySettings other) {
        setCustomHardcoreOptions(other.hardcoreOptions);
        setCustomHardcoreRespawnCooldownMinutes(other.customHardcoreRespawnCooldownMinutes);
        setCustomHardcoreFoodCooldownDays(other.customHardcoreFoodCooldownDays);
        setCustomHardcoreFoodLossPerUse(other.customHardcoreFoodLossPerUse);
        setCustomHardcoreIronGolemIronDropChance(other.customHardcoreIronGolemIronDropChance);
    }

    public WorldDifficultyMode getMode() {
        return mode;
    }

    public void setMode(WorldDifficultyMode mode) {
        this.mode = mode;
    }

    public double getCustomDifficultyFactor() {
        return customDifficultyFactor;
    }

    /**
     * Example: 25.0 becomes 10.0, and NaN falls back to the minimum 0.1 rather than to 1.
     */
    public void setCustomDifficultyFactor(double customDifficultyFactor) {
        this.customDifficultyFactor = clampFinite(
                customDifficultyFactor,
                MIN_CUSTOM_DIFFICULTY_FACTOR,
                MAX_CUSTOM_DIFFICULTY_FACTOR,
                MIN_CUSTOM_DIFFICULTY_FACTOR
        );
    }

    public double getCustomPlayerHungerMultiplier() {
        return customPlayerHungerMultiplier;
    }

    public void setCustomPlayerHungerMultiplier(double customPlayerHungerMultiplier) {
        this.customPlayerHungerMultiplier = clampFinite(
                customPlayerHungerMultiplier,
                MIN_CUSTOM_HUNGER,
                MAX_CUSTOM_HUNGER,
                MIN_CUSTOM_HUNGER
        );
    }

    public double getCustomPlayerLuck() {
        return customPlayerLuck;
    }

    /**
     * A non-finite value falls back to 0, and -50 becomes -20.
     */
    public void setCustomPlayerLuck(double customPlayerLuck) {
        this.customPlayerLuck = clampFinite(customPlayerLuck, MIN_CUSTOM_LUCK, MAX_CUSTOM_LUCK, 0.0D);
    }

    public double getCustomEliteSpawnChance() {
        return customEliteSpawnChance;
    }

    /**
     * Stored as a percent. 150 becomes 100, which getEffectiveEliteSpawnChance later turns into
     * 1.0.
     */
    public void setCustomEliteSpawnChance(double customEliteSpawnChance) {
        this.customEliteSpawnChance = clampFinite(
                customEliteSpawnChance,
                MIN_CUSTOM_ELITE_SPAWN_CHANCE,
                MAX_CUSTOM_ELITE_SPAWN_CHANCE,
                0.0D
        );
    }

    public int getCustomTierThreeEliteUnlockDays() {
        return customTierThreeEliteUnlockDays;
    }

    /**
     * The value is rounded half up and then clamped to 0 through 101. For example, 2.5 becomes 3,
     * 150 becomes 101 (disabled), -3 becomes 0, and NaN becomes 5.
     */
    public void setCustomTierThreeEliteUnlockDays(double customTierThreeEliteUnlockDays) {
        double safeDays = Double.isFinite(customTierThreeEliteUnlockDays)
                ? customTierThreeEliteUnlockDays
                : VANILLA_TIER_THREE_ELITE_UNLOCK_DAYS;
        // One past the maximum is kept as the "disabled" marker.
        this.customTierThreeEliteUnlockDays = Mth.clamp(
                (int) Math.round(safeDays),
                MIN_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS,
                DISABLED_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS
        );
    }

    /**
     * The clamp tops out at 101, so this is true only when the disabled marker is stored. It
     * applies regardless of mode; isTierThreeEliteUnlockDisabled also checks for CUSTOM.
     */
    public boolean isCustomTierThreeEliteUnlockDisabled() {
        return customTierThreeEliteUnlockDays >= DISABLED_CUSTOM_TIER_THREE_ELITE_UNLOCK_DAYS;
    }

    public double getCustomMobArmorBonus() {
        return customMobArmorBonus;
    }

    public void setCustomMobArmorBonus(double customMobArmorBonus) {
        this.customMobArmorBonus = clampFinite(
                customMobArmorBonus,
                MIN_CUSTOM_MOB_ARMOR,
                MAX_CUSTOM_MOB_ARMOR,
                0.0D
        );
    }

    public double getCustomMobProtShredBonus() {
        return customMobProtShredBonus;
    }

    /**
     * Shred bonuses are fractions from 0 to 1, and a non-finite value becomes 0. The same rule
     * applies to the armor shred setter below.
     */
    public void setCustomMobProtShredBonus(double customMobProtShredBonus) {
        this.customMobProtShredBonus = clampFinite(
                customMobProtShredBonus,
                MIN_CUSTOM_MOB_SHRED,
                MAX_CUSTOM_MOB_SHRED,
                0.0D
        );
    }

    public double getCustomMobArmorShredBonus() {
        return customMobArmorShredBonus;
    }

    public void setCustomMobArmorShredBonus(double customMobArmorShredBonus) {
        this.customMobArmorShredBonus = clampFinite(
                customMobArmorShredBonus,
                MIN_CUSTOM_MOB_SHRED,
                MAX_CUSTOM_MOB_SHRED,
                0.0D
        );
    }

    public boolean isCustomSkillTreeEnabled() {
        return skillTreeEnabled;
    }

    public void setSkillTreeEnabled(boolean skillTreeEnabled) {
        this.skillTreeEnabled = skillTreeEnabled;
    }

    /**
     * True as soon as at least one option is on. It reads only the stored flags and ignores the
     * mode.
     */
    public boolean isCustomHardcoreOptionsEnabled() {
        return getCustomHardcoreEnabledCount() > 0;
    }

    /**
     * Sets every option to the same value, adding an entry for any option not yet in the map.
     */
    public void setHardcoreOptionsEnabled(boolean hardcoreOptionsEnabled) {
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            hardcoreOptions.put(option, hardcoreOptionsEnabled);
        }
    }

    public boolean isCustomHardcoreOptionEnabled(WorldDifficultyHardcoreOption option) {
        return hardcoreOptions.getOrDefault(option, false);
    }

    public void setCustomHardcoreOptionEnabled(WorldDifficultyHardcoreOption option, boolean enabled) {
        hardcoreOptions.put(option, enabled);
    }

    public Map<WorldDifficultyHardcoreOption, Boolean> getCustomHardcoreOptions() {
        return Collections.unmodifiableMap(hardcoreOptions);
    }

    /**
     * After this call the map has exactly one entry per option, and options absent from the input
     * become false. Entries are copied before clearing, so passing this object's own map or its
     * unmodifiable view does not wipe them.
     */
    public void setCustomHardcoreOptions(Map<WorldDifficultyHardcoreOption, Boolean> options) {
        // Entries are copied before clearing, so passing this object's own map or its view keeps them.
        EnumMap<WorldDifficultyHardcoreOption, Boolean> copiedOptions =
                new EnumMap<>(WorldDifficultyHardcoreOption.class);
        copiedOptions.putAll(options);
        hardcoreOptions.clear();
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            hardcoreOptions.put(option, copiedOptions.getOrDefault(option, false));
        }
    }

    /**
     * Counts the options whose stored flag is true. A result of 0 means
     * isCustomHardcoreOptionsEnabled returns false.
     */
    public int getCustomHardcoreEnabledCount() {
        int count = 0;
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            if (isCustomHardcoreOptionEnabled(option)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Number of declared options, regardless of how many are enabled.
     */
    public int getCustomHardcoreOptionTotal() {
        return WorldDifficultyHardcoreOption.values().length;
    }

    public double getCustomHardcoreRespawnCooldownMinutes() {
        return customHardcoreRespawnCooldownMinutes;
    }

    /**
     * Range is 0 to 240 minutes. A non-finite value falls back to the 60-minute default, not to
     * the minimum.
     */
    public void setCustomHardcoreRespawnCooldownMinutes(double minutes) {
        this.customHardcoreRespawnCooldownMinutes = clampFinite(
                minutes,
                MIN_HARDCORE_RESPAWN_COOLDOWN_MINUTES,
                MAX_HARDCORE_RESPAWN_COOLDOWN_MINUTES,
                DEFAULT_HARDCORE_RESPAWN_COOLDOWN_MINUTES
        );
    }

    public double getCustomHardcoreFoodCooldownDays() {
        return customHardcoreFoodCooldownDays;
    }

    /**
     * Range is 0.1 to 7 days, so a cooldown is never zero. A non-finite value becomes 1 day.
     */
    public void setCustomHardcoreFoodCooldownDays(double days) {
        this.customHardcoreFoodCooldownDays = clampFinite(
                days,
                MIN_HARDCORE_FOOD_COOLDOWN_DAYS,
                MAX_HARDCORE_FOOD_COOLDOWN_DAYS,
                DEFAULT_HARDCORE_FOOD_COOLDOWN_DAYS
        );
    }

    public double getCustomHardcoreFoodLossPerUse() {
        return customHardcoreFoodLossPerUse;
    }

    /**
     * A fraction from 0 to 1. A non-finite value becomes the 0.1 default.
     */
    public void setCustomHardcoreFoodLossPerUse(double lossPerUse) {
        this.customHardcoreFoodLossPerUse = clampFinite(
                lossPerUse,
                MIN_HARDCORE_FOOD_LOSS_PER_USE,
                MAX_HARDCORE_FOOD_LOSS_PER_USE,
                DEFAULT_HARDCORE_FOOD_LOSS_PER_USE
        );
    }

    public double getCustomHardcoreIronGolemIronDropChance() {
        return customHardcoreIronGolemIronDropChance;
    }

    /**
     * A probability from 0 to 1. A non-finite value becomes the 0.1 default.
     */
    public void setCustomHardcoreIronGolemIronDropChance(double chance) {
        this.customHardcoreIronGolemIronDropChance = clampFinite(
                chance,
                MIN_HARDCORE_IRON_GOLEM_DROP_CHANCE,
                MAX_HARDCORE_IRON_GOLEM_DROP_CHANCE,
                DEFAULT_HARDCORE_IRON_GOLEM_DROP_CHANCE
        );
    }

    public int getCustomCurioSlotCount(YetrealmCurioSlot slot) {
        // Falls back to the slot's own default when the map has no entry. This does not happen
        // after construction, because the map is filled for every slot.
        return customCurioSlotCounts.getOrDefault(slot, slot.defaultAddedSlots());
    }

    public void setCustomCurioSlotCount(YetrealmCurioSlot slot, int count) {
        // Out-of-range counts are clamped into the slot type's MIN_COUNT to MAX_COUNT rather than
        // rejected.
        customCurioSlotCounts.put(slot, Mth.clamp(count, YetrealmCurioSlot.MIN_COUNT, YetrealmCurioSlot.MAX_COUNT));
    }

    public Map<YetrealmCurioSlot, Integer> getCustomCurioSlotCounts() {
        return Collections.unmodifiableMap(customCurioSlotCounts);
    }

    /**
     * The input is copied first, so this object's own map or view can be passed. The map is then
     * reset to defaults, so slots absent from the input get their default rather than their
     * previous count. Each supplied count is then clamped through setCustomCurioSlotCount.
     */
    public void setCustomCurioSlotCounts(Map<YetrealmCurioSlot, Integer> counts) {
        EnumMap<YetrealmCurioSlot, Integer> copiedCounts = new EnumMap<>(YetrealmCurioSlot.class);
        copiedCounts.putAll(counts);
        customCurioSlotCounts.clear();
        resetCustomCurioSlotCountsToDefaults();
        for (Map.Entry<YetrealmCurioSlot, Integer> entry : copiedCounts.entrySet()) {
            setCustomCurioSlotCount(entry.getKey(), entry.getValue());
        }
    }

    public void resetCustomCurioSlotCountsToDefaults() {
        for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
            customCurioSlotCounts.put(slot, slot.defaultAddedSlots());
        }
    }

    /**
     * Sums the stored custom counts whatever the mode. For the counts actually applied, use
     * getEffectiveCurioSlotCount.
     */
    public int getCustomCurioSlotTotal() {
        int total = 0;
        for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
            total += getCustomCurioSlotCount(slot);
        }
        return total;
    }

    /**
     * The effective getters all follow this pattern: CUSTOM reads the stored field, and other
     * modes read the mode's preset even if custom values are stored.
     */
    public double getEffectiveDifficultyFactor() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customDifficultyFactor
                : mode.getDifficultyFactor();
    }

    public double getEffectivePlayerHungerMultiplier() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customPlayerHungerMultiplier
                : mode.getPlayerHungerMultiplier();
    }

    public double getEffectivePlayerLuck() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customPlayerLuck
                : mode.getPlayerLuck();
    }

    /**
     * CUSTOM converts the stored percent into a fraction, so 25 becomes 0.25. The other modes use
     * fixed fractions, and VANILLA or any mode not listed here gets 0.1.
     */
    public double getEffectiveEliteSpawnChance() {
        if (mode == WorldDifficultyMode.CUSTOM) {
            return customEliteSpawnChance / 100.0D;
        }

        if (mode == WorldDifficultyMode.EASY) {
            return 0.05D;
        }

        if (mode == WorldDifficultyMode.CHALLENGE) {
            return 0.15D;
        }

        if (mode == WorldDifficultyMode.CURSED || mode == WorldDifficultyMode.HARDCORE_CURSED) {
            return 0.2D;
        }

        return 0.1D;
    }

    /**
     * Only CUSTOM can disable the unlock. Every preset mode always unlocks after its day count.
     */
    public boolean isTierThreeEliteUnlockDisabled() {
        return mode == WorldDifficultyMode.CUSTOM && isCustomTierThreeEliteUnlockDisabled();
    }

    /**
     * In CUSTOM this can return the marker value 101. Check isTierThreeEliteUnlockDisabled first,
     * or use the daytime method, which already handles it.
     */
    public int getEffectiveTierThreeEliteUnlockDays() {
        if (mode == WorldDifficultyMode.CUSTOM) {
            return customTierThreeEliteUnlockDays;
        }

        return mode == WorldDifficultyMode.VANILLA
                ? VANILLA_TIER_THREE_ELITE_UNLOCK_DAYS
                : DEFAULT_TIER_THREE_ELITE_UNLOCK_DAYS;
    }

    /**
     * When disabled, this returns Long.MAX_VALUE so that any day-time comparison never reaches it.
     * Otherwise it multiplies days by 24000; for example, 3 days gives 72000. The multiplication
     * is done in long arithmetic.
     */
    public long getEffectiveTierThreeEliteUnlockDaytime() {
        if (isTierThreeEliteUnlockDisabled()) {
            return Long.MAX_VALUE;
        }

        return Math.max(0, getEffectiveTierThreeEliteUnlockDays()) * DAY_TICKS;
    }

    public double getEffectiveMobArmorBonus() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customMobArmorBonus
                : mode.getMobArmorBonus();
    }

    public double getEffectiveMobProtShredBonus() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customMobProtShredBonus
                : mode.getMobProtShredBonus();
    }

    public double getEffectiveMobArmorShredBonus() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customMobArmorShredBonus
                : mode.getMobArmorShredBonus();
    }

    /**
     * Preset modes always have the skill tree. Only CUSTOM can turn it off.
     */
    public boolean isSkillTreeEnabled() {
        return mode != WorldDifficultyMode.CUSTOM || skillTreeEnabled;
    }

    /**
     * HARDCORE_CURSED counts as hardcore even if its stored option map is all false. CUSTOM needs
     * at least one option turned on.
     */
    public boolean hasHardcoreOptions() {
        return mode == WorldDifficultyMode.HARDCORE_CURSED
                || (mode == WorldDifficultyMode.CUSTOM && isCustomHardcoreOptionsEnabled());
    }

    /**
     * Under HARDCORE_CURSED every option reads as enabled, whatever is stored. Other preset modes
     * never enable any option.
     */
    public boolean isHardcoreOptionEnabled(WorldDifficultyHardcoreOption option) {
        return mode == WorldDifficultyMode.HARDCORE_CURSED
                || (mode == WorldDifficultyMode.CUSTOM && isCustomHardcoreOptionEnabled(option));
    }

    /**
     * Converts minutes into ticks at 60 seconds and 20 ticks per second. For example, the
     * 60-minute default gives 60 × 1200 = 72000 ticks, and 0 minutes gives 0, meaning no cooldown.
     */
    public int getEffectiveHardcoreRespawnCooldownTicks() {
        double minutes = mode == WorldDifficultyMode.CUSTOM
                ? customHardcoreRespawnCooldownMinutes
                : DEFAULT_HARDCORE_RESPAWN_COOLDOWN_MINUTES;
        return Math.max(0, (int) Math.round(minutes * 60.0D * 20.0D));
    }

    /**
     * Converts days into ticks and rounds the result. For example, 0.1 days gives 2400 ticks. The
     * floor of 1 keeps the cooldown from ever being zero.
     */
    public int getEffectiveHardcoreFoodCooldownTicks() {
        double days = mode == WorldDifficultyMode.CUSTOM
                ? customHardcoreFoodCooldownDays
                : DEFAULT_HARDCORE_FOOD_COOLDOWN_DAYS;
        return Math.max(1, (int) Math.round(days * DAY_TICKS));
    }

    /**
     * Clamped again before narrowing to float, so the result stays between 0 and 1 on both
     * branches.
     */
    public float getEffectiveHardcoreFoodLossPerUse() {
        double loss = mode == WorldDifficultyMode.CUSTOM
                ? customHardcoreFoodLossPerUse
                : DEFAULT_HARDCORE_FOOD_LOSS_PER_USE;
        return (float) Mth.clamp(loss, MIN_HARDCORE_FOOD_LOSS_PER_USE, MAX_HARDCORE_FOOD_LOSS_PER_USE);
    }

    public double getEffectiveHardcoreIronGolemIronDropChance() {
        return mode == WorldDifficultyMode.CUSTOM
                ? customHardcoreIronGolemIronDropChance
                : DEFAULT_HARDCORE_IRON_GOLEM_DROP_CHANCE;
    }

    /**
     * Preset modes ignore the stored counts and use each slot's default.
     */
    public int getEffectiveCurioSlotCount(YetrealmCurioSlot slot) {
        return mode == WorldDifficultyMode.CUSTOM
                ? getCustomCurioSlotCount(slot)
                : slot.defaultAddedSlots();
    }

    /**
     * A non-finite value is replaced by the fallback before clamping, so the fallback itself is
     * also forced into range.
     */
    private static double clampFinite(double value, double min, double max, double fallback) {
        return Mth.clamp(Double.isFinite(value) ? value : fallback, min, max);
    }

    /**
     * If no hardcore-options entry of the expected tag type exists, the settings are left as they
     * are. Within the entry, only options whose id is present are changed.
     */
    private static void readHardcoreOptions(WorldDifficultySettings settings, CompoundTag tag) {
        if (!tag.contains(HARDCORE_OPTIONS_TAG, 10)) {
            return;
        }

        CompoundTag optionsTag = tag.getCompound(HARDCORE_OPTIONS_TAG);
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            if (optionsTag.contains(option.id())) {
                settings.setCustomHardcoreOptionEnabled(option, optionsTag.getBoolean(option.id()));
            }
        }
    }

    /**
     * Writes every option explicitly, including false ones, keyed by option id.
     */
    private CompoundTag writeHardcoreOptions() {
        CompoundTag tag = new CompoundTag();
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            tag.putBoolean(option.id(), isCustomHardcoreOptionEnabled(option));
        }
        return tag;
    }

    /**
     * Builds a full map with every option set to the same flag. It is used by the constructors
     * that take a single boolean.
     */
    private static Map<WorldDifficultyHardcoreOption, Boolean> createHardcoreOptionMap(boolean enabled) {
        EnumMap<WorldDifficultyHardcoreOption, Boolean> options =
                new EnumMap<>(WorldDifficultyHardcoreOption.class);
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            options.put(option, enabled);
        }
        return options;
    }
}
