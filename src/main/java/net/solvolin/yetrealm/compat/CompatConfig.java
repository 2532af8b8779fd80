/*
 * Declares the mod's compatibility settings as a NeoForge ModConfigSpec: seven three-way
 * CompatMode switches under a mixins section and six loot booleans under a loot section, all built
 * once in the static initializer into SPEC. Callers read live values through the public fields.
 * Loot code calls isLootInjectionEnabled with a gate string, which maps each known gate onto one
 * boolean and falls back to true while the spec cannot be read. The mixins keys and their AUTO
 * defaults must stay in step with EarlyCompatConfig, which reads the same file on its own.
 */
package net.solvolin.yetrealm.compat;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CompatConfig {
    /**
     * Same file name that EarlyCompatConfig resolves by itself, so the two strings must stay
     * identical or the early reader works on a different file.
     */
    public static final String FILE_NAME = "yetrealm-compat.toml";

    /**
     * Used only inside the static initializer; SPEC is taken from it after every value has been
     * defined.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each mode sits under its key in the mixins section; the keys and AUTO defaults are repeated
     * in EarlyCompatConfig's default map and default file text, so a rename here needs the same
     * rename there.
     */
    public static final ModConfigSpec.EnumValue<CompatMode> TRUE_EXPERIENCE_MODE;
    public static final ModConfigSpec.EnumValue<CompatMode> IRIS_CURIOS_ITEM_LIGHT_MODE;
    public static final ModConfigSpec.EnumValue<CompatMode> DEEP_ABYSS_TRIDENT_RENDERER_MODE;
    public static final ModConfigSpec.EnumValue<CompatMode> SITTING_POSE_RENDERER_MODE;
    public static final ModConfigSpec.EnumValue<CompatMode> FOOD_DIMINISHING_RETURNS_MODE;
    public static final ModConfigSpec.EnumValue<CompatMode> EFFECT_DURATION_AND_IMMUNITY_MODE;
    public static final ModConfigSpec.EnumValue<CompatMode> FROZEN_DAMAGE_FEEDBACK_MODE;

    /**
     * All loot toggles default to true, and isLootInjectionEnabled maps each one to exactly one
     * gate string.
     */
    public static final ModConfigSpec.BooleanValue LOOT_ADD_GOLDEN_BELT_TO_PIGLIN_BRUTE;
    public static final ModConfigSpec.BooleanValue LOOT_ADD_CRIT_GAUNTLET_TO_PIGLIN_BRUTE;
    public static final ModConfigSpec.BooleanValue LOOT_ADD_ENDER_DUST_TO_END_CITY;
    public static final ModConfigSpec.BooleanValue LOOT_ADD_ABYSS_MAP_TO_ANCIENT_RUIN_RELICS;
    public static final ModConfigSpec.BooleanValue LOOT_ADD_ABYSS_MAP_TO_ANCIENT_RUIN_SUPPLIES;
    public static final ModConfigSpec.BooleanValue LOOT_ADD_ANCIENT_SOUL_TO_WARDEN;

    /**
     * Only holds entries defined before the build call, which is why it is assigned last in the
     * static block.
     */
    public static final ModConfigSpec SPEC;

    static {
        BUILDER.comment(
                "Yetrealm compatibility switches.",
                "这些配置用于服务器整合包兼容。AUTO 会尽量保留 Yetrealm 默认效果；DISABLED 用于与其他模组冲突时关闭对应注入。",
                "所有 mixin 类配置都需要重启游戏/服务器后才会完全生效。"
        );

        // push opens the mixins section so the enum keys below end up under [mixins], the section
        // name EarlyCompatConfig looks up; the matching pop closes it before the loot section
        // opens.
        BUILDER.push("mixins");
        TRUE_EXPERIENCE_MODE = BUILDER
                .comment(
                        "铁砧/附魔按真实经验值扣费的 mixin。",
                        "AUTO：检测到 Apothic Enchanting、Apotheosis、Easy Anvils、Easy Magic、Enchanting Infuser、Universal Enchants 等常见改附魔/铁砧模组，或其他 mixin 已接管同类目标时自动关闭。",
                        "ENABLED：强制启用，可能与其它经验/附魔/铁砧模组冲突。DISABLED：完全关闭 Yetrealm 的真实经验扣费注入。"
                )
                .defineEnum("trueExperienceMode", CompatMode.AUTO);
        IRIS_CURIOS_ITEM_LIGHT_MODE = BUILDER
                .comment(
                        "Iris/Oculus shader held-item light 兼容：让 Curios 饰品光源也参与手持物品发光。",
                        "AUTO/ENABLED：仅在 Iris 或 Oculus 已加载时应用。若着色器或动态光源模组崩溃，可设为 DISABLED。"
                )
                .defineEnum("irisCuriosItemLightMode", CompatMode.AUTO);
        DEEP_ABYSS_TRIDENT_RENDERER_MODE = BUILDER
                .comment(
                        "Deep Abyss Trident 使用原版三叉戟手持模型的客户端渲染 mixin。",
                        "若与第一人称、战斗动作、物品渲染优化、动画类模组出现模型错位/崩溃，可设为 DISABLED；只影响渲染，不影响物品逻辑。"
                )
                .defineEnum("deepAbyssTridentRendererMode", CompatMode.AUTO);
        SITTING_POSE_RENDERER_MODE = BUILDER
                .comment(
                        "把 Pose.SITTING 视作骑乘坐姿渲染的客户端 mixin。",
                        "若与实体动画/姿势类模组出现坐姿异常，可设为 DISABLED。"
                )
                .defineEnum("sittingPoseRendererMode", CompatMode.AUTO);
        FOOD_DIMINISHING_RETURNS_MODE = BUILDER
                .comment(
                        "硬核重复食物递减系统使用的进食过程 mixin。",
                        "若与食物机制、营养、食物效果重做类模组冲突，可设为 DISABLED；会关闭 Yetrealm 对进食完成过程的递减挂钩。"
                )
                .defineEnum("foodDiminishingReturnsMode", CompatMode.AUTO);
        EFFECT_DURATION_AND_IMMUNITY_MODE = BUILDER
                .comment(
                        "药水/效果持续时间调整、Divinity Amulet 负面效果缩短、Boss 负面效果免疫相关 mixin。",
                        "若与药水效果、Boss 免疫或食物效果改写类模组冲突，可设为 DISABLED；会影响对应饰品/Boss/硬核食物效果。"
                )
                .defineEnum("effectDurationAndImmunityMode", CompatMode.AUTO);
        FROZEN_DAMAGE_FEEDBACK_MODE = BUILDER
                .comment(
                        "冻结状态下隐藏受伤声音/动画/伤害事件反馈的 mixin。",
                        "若与血量显示、受击动画、战斗反馈、录制回放类模组冲突，可设为 DISABLED；冻结伤害逻辑本身不靠此项实现。"
                )
                .defineEnum("frozenDamageFeedbackMode", CompatMode.AUTO);
        BUILDER.pop();

        BUILDER.comment(
                "Loot injection toggles.",
                "这些选项只控制 Yetrealm 用 Global Loot Modifier 追加的额外掉落，不会覆盖原版或其他模组的战利品表。",
                "服务器整合包如需要完全交给 KubeJS/CraftTweaker/数据包管理对应掉落，可关闭单项。"
        );
        // Loot keys land under [loot]; EarlyCompatConfig parses these lines too but only ever
        // looks up mixins entries.
        BUILDER.push("loot");
        LOOT_ADD_GOLDEN_BELT_TO_PIGLIN_BRUTE = BUILDER
                .comment("是否向 Piglin Brute 战利品追加 Golden Belt。关闭后不影响其他 Piglin Brute 掉落。")
                .define("addGoldenBeltToPiglinBrute", true);
        LOOT_ADD_CRIT_GAUNTLET_TO_PIGLIN_BRUTE = BUILDER
                .comment("是否向 Piglin Brute 战利品追加 Crit Gauntlet。关闭后不影响其他 Piglin Brute 掉落。")
                .define("addCritGauntletToPiglinBrute", true);
        LOOT_ADD_ENDER_DUST_TO_END_CITY = BUILDER
                .comment("是否向 End City Treasure 箱子追加 Ender Dust。关闭后不影响原版/其他模组的末地城战利品。")
                .define("addEnderDustToEndCity", true);
        LOOT_ADD_ABYSS_MAP_TO_ANCIENT_RUIN_RELICS = BUILDER
                .comment("是否向 Yetrealm Ancient Ruin Relics 箱子追加 Abyss Treasure Map。关闭后只影响该额外地图。")
                .define("addAbyssMapToAncientRuinRelics", true);
        LOOT_ADD_ABYSS_MAP_TO_ANCIENT_RUIN_SUPPLIES = BUILDER
                .comment("是否向 Yetrealm Ancient Ruin Supplies 箱子追加 Abyss Treasure Map。关闭后只影响该额外地图。")
                .define("addAbyssMapToAncientRuinSupplies", true);
        LOOT_ADD_ANCIENT_SOUL_TO_WARDEN = BUILDER
                .comment("是否向 Warden 战利品追加 Ancient Soul。这里使用追加式战利品修饰器，不再覆盖 minecraft:entities/warden 战利品表。")
                .define("addAncientSoulToWarden", true);
        BUILDER.pop();

        // Must stay after both pops so every section is closed and all thirteen values are part of
        // the spec.
        SPEC = BUILDER.build();
    }

    private CompatConfig() {
    }

    // Unknown gates are treated as enabled.
    public static boolean isLootInjectionEnabled(String gate) {
        // For example "warden_ancient_soul" reads addAncientSoulToWarden, while a misspelled gate
        // such as "warden_soul" reaches default and returns true, so a typo keeps the loot on. A
        // null gate is not allowed, since a switch on a null String throws NullPointerException.
        return switch (gate) {
            case "piglin_brute_golden_belt" -> getOrDefault(LOOT_ADD_GOLDEN_BELT_TO_PIGLIN_BRUTE, true);
            case "piglin_brute_crit_gauntlet" -> getOrDefault(LOOT_ADD_CRIT_GAUNTLET_TO_PIGLIN_BRUTE, true);
            case "end_city_ender_dust" -> getOrDefault(LOOT_ADD_ENDER_DUST_TO_END_CITY, true);
            case "ancient_ruin_relics_abyss_map" -> getOrDefault(LOOT_ADD_ABYSS_MAP_TO_ANCIENT_RUIN_RELICS, true);
            case "ancient_ruin_supplies_abyss_map" -> getOrDefault(LOOT_ADD_ABYSS_MAP_TO_ANCIENT_RUIN_SUPPLIES, true);
            case "warden_ancient_soul" -> getOrDefault(LOOT_ADD_ANCIENT_SOUL_TO_WARDEN, true);
            default -> true;
        };
    }

    // Falls back to the default while the config is not loaded yet.
    private static boolean getOrDefault(ModConfigSpec.BooleanValue value, boolean defaultValue) {
        try {
            // Every caller passes true, matching each define default, so calls made before the
            // spec can be read give the same result as an untouched loaded config.
            return value.get();
        } catch (IllegalStateException | NullPointerException ignored) {
            return defaultValue;
        }
    }
}
