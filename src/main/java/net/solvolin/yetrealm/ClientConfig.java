/*
 * Declares the client-side NeoForge config: HUD and tooltip toggles, compatibility switches, and
 * the last world-difficulty choices made on the create world screen. Every value is registered on
 * one shared builder while the static fields initialise in source order, and SPEC is built from
 * whatever has been registered by then. The static accessors read and write those values. The
 * split health and hunger HUD modes are reconciled with an older combined key, so an old config
 * keeps its look until one of the split modes is changed. The last custom world settings are
 * copied field by field to and from a WorldDifficultySettings object.
 */
package net.solvolin.yetrealm;

import java.util.EnumMap;
import java.util.Map;

import net.solvolin.yetrealm.client.gui.hud.ArmorHudStyleMode;
import net.solvolin.yetrealm.client.gui.hud.HudStyleMode;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultyMode;
import net.solvolin.yetrealm.world.WorldDifficultySettings;
import net.solvolin.yetrealm.world.YetrealmCurioSlot;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Static-only holder; all state lives in the config values registered on BUILDER.
 */
public final class ClientConfig {

    /**
     * Must stay the first static field, because every later initialiser, including the two helper
     * methods, defines its entry on this builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Supplies the default for each lastCustomWorldDifficulty entry. It must be initialised before
     * those fields, which read it.
     */
    private static final WorldDifficultySettings DEFAULT_CUSTOM_WORLD_DIFFICULTY = WorldDifficultySettings.customDefaults();

    /**
     * Still defined so the hudStyleMode key from older files is read. It is consulted only through
     * shouldUseLegacyHudMode and rewritten by syncLegacyHudStyleMode.
     */
    @Deprecated
    private static final ModConfigSpec.EnumValue<HudStyleMode> LEGACY_HUD_STYLE_MODE = BUILDER
            .comment("Legacy combined HUD style mode. Kept for compatibility with older configs.")
            .defineEnum("hudStyleMode", HudStyleMode.CUSTOM_A);

    /**
     * Read through getHealthHudStyleMode rather than directly, because the combined legacy value
     * can take precedence over it.
     */
    public static final ModConfigSpec.EnumValue<HudStyleMode> HEALTH_HUD_STYLE_MODE = BUILDER
            .comment("Health HUD style mode. VANILLA uses the vanilla health overlay.")
            .defineEnum("healthHudStyleMode", HudStyleMode.CUSTOM_A);

    public static final ModConfigSpec.EnumValue<HudStyleMode> HUNGER_HUD_STYLE_MODE = BUILDER
            .comment("Hunger HUD style mode. VANILLA uses the vanilla hunger overlay.")
            .defineEnum("hungerHudStyleMode", HudStyleMode.CUSTOM_A);

    public static final ModConfigSpec.EnumValue<ArmorHudStyleMode> ARMOR_HUD_STYLE_MODE = BUILDER
            .comment("Armor HUD style mode. VANILLA uses the vanilla armor overlay.")
            .defineEnum("armorHudStyleMode", ArmorHudStyleMode.CUSTOM_A);

    public static final ModConfigSpec.BooleanValue FOOD_NUTRITION_TOOLTIP_ENABLED = BUILDER
            .comment("Whether food item tooltips show the Yetrealm hunger and saturation bars.")
            .define("foodNutritionTooltipEnabled", true);

    public static final ModConfigSpec.BooleanValue EXTRA_JUMP_HUD_ENABLED = BUILDER
            .comment("Whether the extra jump remaining-jumps HUD is shown.")
            .define("extraJumpHudEnabled", true);

    public static final ModConfigSpec.BooleanValue EXPERIENCE_VALUE_HUD_ENABLED = BUILDER
            .comment("Whether the player's total experience value is shown beside the experience bar.")
            .define("experienceValueHudEnabled", true);

    public static final ModConfigSpec.BooleanValue JUMP_FEEL_OPTIMIZATIONS_ENABLED = BUILDER
            .comment("Whether Yetrealm jump feel optimizations are enabled.")
            .define("jumpFeelOptimizationsEnabled", true);

    /**
     * This is one of three compatibility switches that have only getters here; the game UI never
     * changes them, only the config file does.
     */
    public static final ModConfigSpec.BooleanValue HIDE_INTERNAL_APOTHIC_ATTRIBUTES = BUILDER
            .comment(
                    "兼容开关：是否在 Apothic Attributes 属性面板中隐藏 Yetrealm 的内部/机制属性。",
                    "关闭后玩家可以看到 is_frozen、freeze_immunity_ticks、hunger_consumption_multiplier、max_hunger、spawn_multiplier 等内部属性。",
                    "如其他属性展示/资料类模组与 Apothic 属性隐藏列表冲突，可设为 false。"
            )
            .define("compat.hideInternalApothicAttributes", true);

    public static final ModConfigSpec.BooleanValue WORLD_DIFFICULTY_CREATE_WORLD_UI_ENABLED = BUILDER
            .comment(
                    "兼容开关：是否在创建世界界面注入 Yetrealm 世界难度滑块/自定义按钮。",
                    "若与 FancyMenu、菜单重排、整合包自定义主菜单/创建世界界面等客户端 UI 模组冲突，可设为 false。",
                    "关闭后只隐藏创建界面控件，不影响已有世界已保存的 Yetrealm 难度数据。"
            )
            .define("compat.worldDifficultyCreateWorldUiEnabled", true);

    public static final ModConfigSpec.BooleanValue WORLD_DIFFICULTY_WORLD_LIST_BADGES_ENABLED = BUILDER
            .comment(
                    "兼容开关：是否在单人世界列表渲染 Yetrealm 难度标记。",
                    "若与世界列表美化/菜单重排类客户端 UI 模组冲突，可设为 false。"
            )
            .define("compat.worldDifficultyWorldListBadgesEnabled", true);

    /**
     * From here on, the entries remember the create world screen's last selection, so the screen
     * can be reopened with it.
     */
    public static final ModConfigSpec.EnumValue<WorldDifficultyMode> LAST_WORLD_CREATION_MODE = BUILDER
            .comment("Last Yetrealm world difficulty mode selected on the create world screen.")
            .defineEnum("lastWorldCreationMode", WorldDifficultyMode.VANILLA);

    /**
     * The allowed range is 0.1 to 10, so a stored factor of 0 or below falls outside the range
     * ModConfigSpec accepts for this entry.
     */
    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_DIFFICULTY_FACTOR = BUILDER
            .comment("Last custom world difficulty factor selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.difficultyFactor", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomDifficultyFactor(), 0.1D, 10.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_PLAYER_HUNGER = BUILDER
            .comment("Last custom world hunger consumption multiplier selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.playerHungerMultiplier", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomPlayerHungerMultiplier(), 0.1D, 10.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_PLAYER_LUCK = BUILDER
            .comment("Last custom world starting luck selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.playerLuck", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomPlayerLuck(), -20.0D, 100.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_ELITE_SPAWN_CHANCE = BUILDER
            .comment("Last custom elite spawn chance percentage selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.eliteSpawnChance", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomEliteSpawnChance(), 0.0D, 100.0D);

    public static final ModConfigSpec.IntValue LAST_CUSTOM_WORLD_TIER_THREE_ELITE_UNLOCK_DAYS = BUILDER
            .comment("Last custom Tier III elite unlock day. 101 disables custom Tier III elite unlocks.")
            .defineInRange("lastCustomWorldDifficulty.tierThreeEliteUnlockDays", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomTierThreeEliteUnlockDays(), 0, 101);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_MOB_ARMOR = BUILDER
            .comment("Last custom mob armor bonus selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.mobArmorBonus", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomMobArmorBonus(), 0.0D, 100.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_MOB_PROT_SHRED = BUILDER
            .comment("Last custom mob protection shred bonus selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.mobProtectionShredBonus", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomMobProtShredBonus(), 0.0D, 1.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_MOB_ARMOR_SHRED = BUILDER
            .comment("Last custom mob armor shred bonus selected on the create world screen.")
            .defineInRange("lastCustomWorldDifficulty.mobArmorShredBonus", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomMobArmorShredBonus(), 0.0D, 1.0D);

    public static final ModConfigSpec.BooleanValue LAST_CUSTOM_WORLD_SKILL_TREE_ENABLED = BUILDER
            .comment("Last custom skill tree toggle selected on the create world screen.")
            .define("lastCustomWorldDifficulty.skillTreeEnabled", DEFAULT_CUSTOM_WORLD_DIFFICULTY.isCustomSkillTreeEnabled());

    /**
     * Its initialiser runs here, in field order, so the hardcore option entries are registered
     * between the skill tree toggle and the respawn cooldown.
     */
    private static final Map<WorldDifficultyHardcoreOption, ModConfigSpec.BooleanValue> LAST_CUSTOM_WORLD_HARDCORE_OPTIONS = createHardcoreOptionValues();

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_HARDCORE_RESPAWN_COOLDOWN_MINUTES = BUILDER
            .comment("Last custom hardcore respawn-point change cooldown in minutes.")
            .defineInRange("lastCustomWorldDifficulty.hardcoreRespawnCooldownMinutes", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomHardcoreRespawnCooldownMinutes(), 0.0D, 240.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_HARDCORE_FOOD_COOLDOWN_DAYS = BUILDER
            .comment("Last custom hardcore repeated-food cooldown in Minecraft days.")
            .defineInRange("lastCustomWorldDifficulty.hardcoreFoodCooldownDays", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomHardcoreFoodCooldownDays(), 0.1D, 7.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_HARDCORE_FOOD_LOSS_PER_USE = BUILDER
            .comment("Last custom hardcore repeated-food loss per use as a fraction.")
            .defineInRange("lastCustomWorldDifficulty.hardcoreFoodLossPerUse", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomHardcoreFoodLossPerUse(), 0.0D, 1.0D);

    public static final ModConfigSpec.DoubleValue LAST_CUSTOM_WORLD_HARDCORE_IRON_GOLEM_DROP_CHANCE = BUILDER
            .comment("Last custom hardcore iron golem iron ingot drop chance as a fraction.")
            .defineInRange("lastCustomWorldDifficulty.hardcoreIronGolemDropChance", DEFAULT_CUSTOM_WORLD_DIFFICULTY.getCustomHardcoreIronGolemIronDropChance(), 0.0D, 1.0D);

    /**
     * Registered last, after the hardcore numbers and before SPEC is built; the map holds one
     * entry for each YetrealmCurioSlot constant.
     */
    private static final Map<YetrealmCurioSlot, ModConfigSpec.IntValue> LAST_CUSTOM_WORLD_CURIO_SLOT_COUNTS = createCurioSlotCountValues();

    /**
     * Builds the spec from every entry defined above. It must stay after all of them, because an
     * entry defined after this line would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private so the class is never instantiated.
     */
    private ClientConfig() {
    }

    /**
     * Returns the combined legacy mode while an old config is still in effect, otherwise the
     * health-specific value.
     */
    public static HudStyleMode getHealthHudStyleMode() {
        return shouldUseLegacyHudMode() ? LEGACY_HUD_STYLE_MODE.get() : HEALTH_HUD_STYLE_MODE.get();
    }

    /**
     * Leaves the legacy state resolved. Example with legacy X (not CUSTOM_A) and both split modes
     * CUSTOM_A: hunger becomes X, health becomes the new mode Y, then legacy becomes X if Y equals
     * X, else CUSTOM_A.
     */
    public static void setHealthHudStyleMode(HudStyleMode mode) {
        if (shouldUseLegacyHudMode()) {
            // Copies the combined mode into hunger first, so the hunger bar keeps showing the mode
            // it displayed before the legacy value stops applying.
            HUNGER_HUD_STYLE_MODE.set(LEGACY_HUD_STYLE_MODE.get());
        }
        HEALTH_HUD_STYLE_MODE.set(mode);
        // After this call shouldUseLegacyHudMode is false. Either both split modes are CUSTOM_A
        // and legacy is set to CUSTOM_A, or at least one split mode differs from CUSTOM_A.
        syncLegacyHudStyleMode();
    }

    /**
     * Mirrors getHealthHudStyleMode; both return the same legacy value while it is in effect.
     */
    public static HudStyleMode getHungerHudStyleMode() {
        return shouldUseLegacyHudMode() ? LEGACY_HUD_STYLE_MODE.get() : HUNGER_HUD_STYLE_MODE.get();
    }

    /**
     * Mirrors setHealthHudStyleMode with the roles swapped: health first takes the combined mode,
     * then hunger takes the new one.
     */
    public static void setHungerHudStyleMode(HudStyleMode mode) {
        if (shouldUseLegacyHudMode()) {
            HEALTH_HUD_STYLE_MODE.set(LEGACY_HUD_STYLE_MODE.get());
        }
        HUNGER_HUD_STYLE_MODE.set(mode);
        syncLegacyHudStyleMode();
    }

    /**
     * The armor mode has its own enum and no legacy key, so it is read and written directly.
     */
    public static ArmorHudStyleMode getArmorHudStyleMode() {
        return ARMOR_HUD_STYLE_MODE.get();
    }

    public static void setArmorHudStyleMode(ArmorHudStyleMode mode) {
        ARMOR_HUD_STYLE_MODE.set(mode);
    }

    /**
     * Setters in this class change the values but never call save; callers write the file through
     * save().
     */
    public static boolean isFoodNutritionTooltipEnabled() {
        return FOOD_NUTRITION_TOOLTIP_ENABLED.get();
    }

    public static void setFoodNutritionTooltipEnabled(boolean enabled) {
        FOOD_NUTRITION_TOOLTIP_ENABLED.set(enabled);
    }

    public static boolean isExtraJumpHudEnabled() {
        return EXTRA_JUMP_HUD_ENABLED.get();
    }

    public static void setExtraJumpHudEnabled(boolean enabled) {
        EXTRA_JUMP_HUD_ENABLED.set(enabled);
    }

    public static boolean isExperienceValueHudEnabled() {
        return EXPERIENCE_VALUE_HUD_ENABLED.get();
    }

    public static void setExperienceValueHudEnabled(boolean enabled) {
        EXPERIENCE_VALUE_HUD_ENABLED.set(enabled);
    }

    public static boolean isJumpFeelOptimizationsEnabled() {
        return JUMP_FEEL_OPTIMIZATIONS_ENABLED.get();
    }

    public static void setJumpFeelOptimizationsEnabled(boolean enabled) {
        JUMP_FEEL_OPTIMIZATIONS_ENABLED.set(enabled);
    }

    public static boolean shouldHideInternalApothicAttributes() {
        return HIDE_INTERNAL_APOTHIC_ATTRIBUTES.get();
    }

    public static boolean isWorldDifficultyCreateWorldUiEnabled() {
        return WORLD_DIFFICULTY_CREATE_WORLD_UI_ENABLED.get();
    }

    public static boolean isWorldDifficultyWorldListBadgesEnabled() {
        return WORLD_DIFFICULTY_WORLD_LIST_BADGES_ENABLED.get();
    }

    public static WorldDifficultyMode getLastWorldCreationMode() {
        return LAST_WORLD_CREATION_MODE.get();
    }

    public static void setLastWorldCreationMode(WorldDifficultyMode mode) {
        LAST_WORLD_CREATION_MODE.set(mode);
    }

    /**
     * Always returns a CUSTOM-mode settings object, whatever mode was last chosen, built from the
     * stored custom values.
     */
    public static WorldDifficultySettings getLastWorldCreationCustomSettings() {
        EnumMap<YetrealmCurioSlot, Integer> curioSlotCounts = new EnumMap<>(YetrealmCurioSlot.class);
        for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
            // Every constant has an entry, because createCurioSlotCountValues registered one per
            // YetrealmCurioSlot value, so get(slot) does not return null here.
            curioSlotCounts.put(slot, LAST_CUSTOM_WORLD_CURIO_SLOT_COUNTS.get(slot).get());
        }
        EnumMap<WorldDifficultyHardcoreOption, Boolean> hardcoreOptions = new EnumMap<>(WorldDifficultyHardcoreOption.class);
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            boolean enabled = LAST_CUSTOM_WORLD_HARDCORE_OPTIONS.get(option).get();
            hardcoreOptions.put(option, enabled);
        }

        // The argument order must match the WorldDifficultySettings constructor. Several arguments
        // are doubles, so swapping two of them would still compile.
        WorldDifficultySettings settings = new WorldDifficultySettings(
                WorldDifficultyMode.CUSTOM,
                LAST_CUSTOM_WORLD_DIFFICULTY_FACTOR.get(),
                LAST_CUSTOM_WORLD_PLAYER_HUNGER.get(),
                LAST_CUSTOM_WORLD_PLAYER_LUCK.get(),
                LAST_CUSTOM_WORLD_ELITE_SPAWN_CHANCE.get(),
                LAST_CUSTOM_WORLD_MOB_ARMOR.get(),
                LAST_CUSTOM_WORLD_MOB_PROT_SHRED.get(),
                LAST_CUSTOM_WORLD_MOB_ARMOR_SHRED.get(),
                LAST_CUSTOM_WORLD_SKILL_TREE_ENABLED.get(),
                hardcoreOptions,
                LAST_CUSTOM_WORLD_HARDCORE_RESPAWN_COOLDOWN_MINUTES.get(),
                LAST_CUSTOM_WORLD_HARDCORE_FOOD_COOLDOWN_DAYS.get(),
                LAST_CUSTOM_WORLD_HARDCORE_FOOD_LOSS_PER_USE.get(),
                LAST_CUSTOM_WORLD_HARDCORE_IRON_GOLEM_DROP_CHANCE.get(),
                curioSlotCounts
        );
        // The tier III unlock day is not a constructor argument, so it is applied after
        // construction.
        settings.setCustomTierThreeEliteUnlockDays(LAST_CUSTOM_WORLD_TIER_THREE_ELITE_UNLOCK_DAYS.get());
        return settings;
    }

    /**
     * Copies every custom field of settings into the config, including each hardcore option and
     * curio slot count. It does not change the stored mode.
     */
    public static void setLastWorldCreationCustomSettings(WorldDifficultySettings settings) {
        // A null settings throws NullPointerException here, on the first getter call, before any
        // value has been written.
        LAST_CUSTOM_WORLD_DIFFICULTY_FACTOR.set(settings.getCustomDifficultyFactor());
        LAST_CUSTOM_WORLD_PLAYER_HUNGER.set(settings.getCustomPlayerHungerMultiplier());
        LAST_CUSTOM_WORLD_PLAYER_LUCK.set(settings.getCustomPlayerLuck());
        LAST_CUSTOM_WORLD_ELITE_SPAWN_CHANCE.set(settings.getCustomEliteSpawnChance());
        LAST_CUSTOM_WORLD_TIER_THREE_ELITE_UNLOCK_DAYS.set(settings.getCustomTierThreeEliteUnlockDays());
        LAST_CUSTOM_WORLD_MOB_ARMOR.set(settings.getCustomMobArmorBonus());
        LAST_CUSTOM_WORLD_MOB_PROT_SHRED.set(settings.getCustomMobProtShredBonus());
        LAST_CUSTOM_WORLD_MOB_ARMOR_SHRED.set(settings.getCustomMobArmorShredBonus());
        LAST_CUSTOM_WORLD_SKILL_TREE_ENABLED.set(settings.isCustomSkillTreeEnabled());
        // Iterates the enum rather than the map, so each option's config value is set from
        // settings.isCustomHardcoreOptionEnabled.
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            LAST_CUSTOM_WORLD_HARDCORE_OPTIONS.get(option).set(settings.isCustomHardcoreOptionEnabled(option));
        }
        LAST_CUSTOM_WORLD_HARDCORE_RESPAWN_COOLDOWN_MINUTES.set(settings.getCustomHardcoreRespawnCooldownMinutes());
        LAST_CUSTOM_WORLD_HARDCORE_FOOD_COOLDOWN_DAYS.set(settings.getCustomHardcoreFoodCooldownDays());
        LAST_CUSTOM_WORLD_HARDCORE_FOOD_LOSS_PER_USE.set(settings.getCustomHardcoreFoodLossPerUse());
        LAST_CUSTOM_WORLD_HARDCORE_IRON_GOLEM_DROP_CHANCE.set(settings.getCustomHardcoreIronGolemIronDropChance());
        // Stores the count settings reports for each slot. The config range for these counts is 0
        // to 100.
        for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
            LAST_CUSTOM_WORLD_CURIO_SLOT_COUNTS.get(slot).set(settings.getCustomCurioSlotCount(slot));
        }
    }

    /**
     * Stores the mode and then the custom values. The custom values are saved even when mode is
     * not CUSTOM, so they survive for the next time CUSTOM is picked.
     */
    public static void setLastWorldCreationSelection(WorldDifficultyMode mode, WorldDifficultySettings customSettings) {
        setLastWorldCreationMode(mode);
        setLastWorldCreationCustomSettings(customSettings);
    }

    // An old config only carries the combined mode; honour it while both split modes are still at their default.
    private static boolean shouldUseLegacyHudMode() {
        // Example: an old file with hudStyleMode X (not CUSTOM_A) and no split keys loads both
        // split modes at the CUSTOM_A default, so this returns true and both getters show X.
        return HEALTH_HUD_STYLE_MODE.get() == HudStyleMode.CUSTOM_A
                && HUNGER_HUD_STYLE_MODE.get() == HudStyleMode.CUSTOM_A
                && LEGACY_HUD_STYLE_MODE.get() != HudStyleMode.CUSTOM_A;
    }

    /**
     * Keeps the combined key meaningful for older readers: it holds the shared mode when health
     * and hunger agree, and CUSTOM_A otherwise.
     */
    private static void syncLegacyHudStyleMode() {
        HudStyleMode healthMode = HEALTH_HUD_STYLE_MODE.get();
        HudStyleMode hungerMode = HUNGER_HUD_STYLE_MODE.get();
        // Writing CUSTOM_A when the modes differ is what keeps shouldUseLegacyHudMode from turning
        // back on after a setter.
        LEGACY_HUD_STYLE_MODE.set(healthMode == hungerMode ? healthMode : HudStyleMode.CUSTOM_A);
    }

    /**
     * Registers one boolean per hardcore option, each defaulting to that option's state in the
     * custom defaults, keyed by option.id().
     */
    private static Map<WorldDifficultyHardcoreOption, ModConfigSpec.BooleanValue> createHardcoreOptionValues() {
        EnumMap<WorldDifficultyHardcoreOption, ModConfigSpec.BooleanValue> values = new EnumMap<>(WorldDifficultyHardcoreOption.class);
        // Scopes the following keys under the lastCustomWorldDifficulty.hardcoreOptions path; it
        // must be balanced by the pop below, or later entries would land under this path.
        BUILDER.push("lastCustomWorldDifficulty.hardcoreOptions");
        for (WorldDifficultyHardcoreOption option : WorldDifficultyHardcoreOption.values()) {
            values.put(option, BUILDER
                    .comment("Last custom hardcore option toggle for " + option.id() + ".")
                    .define(option.id(), DEFAULT_CUSTOM_WORLD_DIFFICULTY.isCustomHardcoreOptionEnabled(option)));
        }
        // Returns the builder to the top level before the remaining fields define their own dotted
        // keys.
        BUILDER.pop();
        // Returns an unmodifiable copy, so the set of option entries cannot change after class
        // initialisation.
        return Map.copyOf(values);
    }

    /**
     * Registers one count per curio slot under lastCustomWorldDifficulty.curioSlots, each
     * defaulting to slot.defaultAddedSlots() and limited to 0 to 100.
     */
    private static Map<YetrealmCurioSlot, ModConfigSpec.IntValue> createCurioSlotCountValues() {
        EnumMap<YetrealmCurioSlot, ModConfigSpec.IntValue> values = new EnumMap<>(YetrealmCurioSlot.class);
        BUILDER.push("lastCustomWorldDifficulty.curioSlots");
        for (YetrealmCurioSlot slot : YetrealmCurioSlot.values()) {
            values.put(slot, BUILDER
                    .comment("Last custom Yetrealm-added Curios slot count for " + slot.id() + ".")
                    .defineInRange(slot.id(), slot.defaultAddedSlots(), 0, 100));
        }
        // Closes the section pushed above, before SPEC is built.
        BUILDER.pop();
        return Map.copyOf(values);
    }

    /**
     * Writes the current values of SPEC to its config file; call it after the setters for their
     * changes to be written to disk.
     */
    public static void save() {
        SPEC.save();
    }
}
