/*
 * Holds static registry keys for two dimensions and their dimension types under the "yetrealm"
 * namespace. The keys are built when the class loads, and register() only writes a log line, so
 * calling it registers nothing.
 */
package net.solvolin.yetrealm.worldgen.dimension;

import net.solvolin.yetrealm.Yetrealm;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ModDimensions {
    /**
     * 原初宇宙 Dimension 标识符
     * 对应 JSON 文件：
     * - data/yetrealm/dimension/ancient_universe.json
     * - data/yetrealm/dimension_type/ancient_universe_type.json
     */
    public static final ResourceKey<Level> ANCIENT_UNIVERSE_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe")
    );
    /**
     * The type's path differs from the level key's path ("ancient_universe_type" against
     * "ancient_universe"), so a lookup must use this exact name rather than reuse the dimension's
     * path.
     */
    public static final ResourceKey<DimensionType> ANCIENT_UNIVERSE_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_universe_type")
    );

    /**
     * 星界 Dimension 标识符
     * 对应 JSON 文件：
     * - data/yetrealm/dimension/astral_realm.json
     * - data/yetrealm/dimension_type/astral_type.json
     */
    public static final ResourceKey<Level> ASTRAL_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "astral_realm")
    );
    /**
     * The path is "astral_type", not "astral_realm_type", so it does not follow the level key's
     * path.
     */
    public static final ResourceKey<DimensionType> ASTRAL_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("yetrealm", "astral_type")
    );

    public static void register() {
        // The namespace is passed twice, once for each {} placeholder in the message.
        Yetrealm.LOGGER.info("正在加载维度键: {}:ancient_universe, {}:astral_realm", "yetrealm", "yetrealm");
    }
}
