/*
 * Reads the mixins modes straight from the compatibility TOML file located through FMLPaths,
 * without going through CompatConfig's spec. The first getMixinMode call triggers ensureLoaded,
 * which writes default text if the file is absent, parses it with a small line-based reader into
 * an immutable map keyed "section.key", and caches that map for the rest of the run. Lookups fall
 * back to DEFAULT_MIXIN_MODES, and any I/O or runtime failure leaves an empty map so every mode
 * comes from the defaults.
 */
package net.solvolin.yetrealm.compat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class EarlyCompatConfig {
    private static final String FILE_NAME = "yetrealm-compat.toml";
    private static final String MIXINS_SECTION = "mixins";
    /**
     * Mirrors the AUTO defaults of CompatConfig's enum values; keys are bare names, without the
     * section prefix used in the parsed map.
     */
    private static final Map<String, CompatMode> DEFAULT_MIXIN_MODES = Map.of(
            "trueExperienceMode", CompatMode.AUTO,
            "irisCuriosItemLightMode", CompatMode.AUTO,
            "deepAbyssTridentRendererMode", CompatMode.AUTO,
            "sittingPoseRendererMode", CompatMode.AUTO,
            "foodDiminishingReturnsMode", CompatMode.AUTO,
            "effectDurationAndImmunityMode", CompatMode.AUTO,
            "frozenDamageFeedbackMode", CompatMode.AUTO
    );

    /**
     * Null until the first ensureLoaded call and never replaced afterwards, so edits to the file
     * after that call are not seen during this run.
     */
    private static Map<String, String> values;

    private EarlyCompatConfig() {
    }

    public static CompatMode getMixinMode(String key) {
        ensureLoaded();
        // For key trueExperienceMode the lookup is "mixins.trueExperienceMode"; a missing entry
        // falls back to the default map, and a key absent from both yields AUTO.
        String rawValue = values.get(MIXINS_SECTION + "." + key);
        return rawValue == null ? DEFAULT_MIXIN_MODES.getOrDefault(key, CompatMode.AUTO) : CompatMode.byName(rawValue);
    }

    // Reads the config file directly, writing the defaults first if it is missing; any failure yields an empty map.
    private static void ensureLoaded() {
        if (values != null) {
            return;
        }

        Path path = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        try {
            // Defaults are written only when no file exists; an existing file, even one missing
            // some keys, is left untouched.
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, defaultFileContents(), StandardCharsets.UTF_8);
            }
            values = parseTomlLikeFile(path);
        } catch (IOException | RuntimeException ignored) {
            values = Map.of();
        }
    }

    // Minimal line-based parser: keys are stored as "section.key".
    private static Map<String, String> parseTomlLikeFile(Path path) throws IOException {
        Map<String, String> parsed = new HashMap<>();
        String section = "";
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // A header such as [mixins] sets section to "mixins" for every following key until the
            // next header; keys before any header are stored without a prefix.
            if (trimmed.startsWith("[") && trimmed.contains("]")) {
                section = trimmed.substring(1, trimmed.indexOf(']')).trim();
                continue;
            }

            int equals = trimmed.indexOf('=');
            // Skips lines with no '=' and lines starting with '=', since neither has a key name.
            if (equals <= 0) {
                continue;
            }

            String key = trimmed.substring(0, equals).trim();
            String value = normalizeValue(trimmed.substring(equals + 1).trim());
            if (!section.isBlank()) {
                key = section + "." + key;
            }
            // A repeated key overwrites the earlier entry, so the last occurrence in the file
            // wins.
            parsed.put(key, value);
        }
        return Map.copyOf(parsed);
    }

    private static String normalizeValue(String rawValue) {
        // A quoted value returns the text between the first pair of quotes unchanged, so
        // "disabled" stays lowercase; only unquoted values are cut at '#' and upper-cased, turning
        // disabled # note into DISABLED.
        if (rawValue.startsWith("\"")) {
            int endQuote = rawValue.indexOf('"', 1);
            if (endQuote > 0) {
                return rawValue.substring(1, endQuote);
            }
        }

        int comment = rawValue.indexOf('#');
        String value = comment >= 0 ? rawValue.substring(0, comment) : rawValue;
        return value.trim().replace("\"", "").toUpperCase(Locale.ROOT);
    }

    /**
     * Section names and keys here must match CompatConfig's push and define calls so both readers
     * agree on one file layout.
     */
    private static String defaultFileContents() {
        return """
                # Yetrealm compatibility config. Changes to [mixins] require a full restart.
                # Yetrealm 兼容配置：[mixins] 下的配置需要完全重启游戏/服务器后生效。
                # Valid values / 可用值: AUTO, ENABLED, DISABLED.
                # AUTO = 尽量保留默认效果并避开已知冲突；ENABLED = 强制启用；DISABLED = 关闭对应注入。

                [mixins]
                # 铁砧/附魔真实经验扣费。AUTO 检测到 Apothic Enchanting / Easy Anvils / Easy Magic / Enchanting Infuser / Universal Enchants 等常见冲突时关闭。
                trueExperienceMode = "AUTO"
                # Iris/Oculus + Curios 饰品光源桥接。AUTO/ENABLED 仅在 Iris 或 Oculus 加载时应用。动态光源/着色器崩溃时设为 DISABLED。
                irisCuriosItemLightMode = "AUTO"
                # Deep Abyss Trident 手持渲染。与第一人称、战斗动作、物品渲染优化或动画模组冲突时设为 DISABLED；只影响渲染。
                deepAbyssTridentRendererMode = "AUTO"
                # 坐姿渲染修正。与实体动画/姿势类模组冲突时设为 DISABLED。
                sittingPoseRendererMode = "AUTO"
                # 硬核重复食物递减的进食流程挂钩。与食物机制/营养/食物效果重做类模组冲突时设为 DISABLED。
                foodDiminishingReturnsMode = "AUTO"
                # 药水效果持续时间、Divinity Amulet、Boss 负面效果免疫挂钩。与药水/Boss 免疫改写类模组冲突时设为 DISABLED。
                effectDurationAndImmunityMode = "AUTO"
                # 冻结状态下隐藏受伤声音/动画/反馈。与战斗反馈、受击动画、血量显示、回放类模组冲突时设为 DISABLED。
                frozenDamageFeedbackMode = "AUTO"

                [loot]
                # 以下是运行时战利品追加开关。它们不会覆盖原版或其他模组战利品表，适合服务器交给 KubeJS/CraftTweaker/数据包统一管理掉落时关闭。
                addGoldenBeltToPiglinBrute = true
                addCritGauntletToPiglinBrute = true
                addEnderDustToEndCity = true
                addAbyssMapToAncientRuinRelics = true
                addAbyssMapToAncientRuinSupplies = true
                addAncientSoulToWarden = true
                """;
    }
}
