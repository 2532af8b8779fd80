/*
 * Builds the common-side NeoForge config spec, which holds one player hunger setting and the
 * Cosmic Cube settings for container transfer and shared spaces. Each public field is a typed
 * handle that code reads at runtime. SPEC is built last from the same builder, so it holds every
 * entry defined above it. Yetrealm registers it as the COMMON config.
 */
package net.solvolin.yetrealm;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    /**
     * Entries are added in declaration order because static initializers run top to bottom, so any
     * new define call must come before SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The minimum equals the default of 20, so this setting can only raise the cap, up to ten
     * times that value.
     */
    public static final ModConfigSpec.IntValue BASE_PLAYER_MAX_HUNGER = BUILDER
            .comment("Base max hunger for players. Vanilla full hunger is 20.")
            .defineInRange("basePlayerMaxHunger", 20, 20, 200);

    /**
     * The dotted key places this entry inside a cosmicCube table of the TOML file, and the other
     * Cosmic Cube entries share that table.
     */
    public static final ModConfigSpec.BooleanValue COSMIC_CUBE_EXTERNAL_CONTAINER_TRANSFER_ENABLED = BUILDER
            .comment(
                    "Allows the Cosmic Cube to move items to/from external block inventories by shift-using containers.",
                    "兼容提示：若服务器使用领地/保护/箱子锁模组且发现该转移路径绕过权限，请设为 false。")
            .define("cosmicCube.externalContainerTransferEnabled", true);

    public static final ModConfigSpec.BooleanValue COSMIC_CUBE_ALLOW_LEGACY_CONTAINER_FALLBACK = BUILDER
            .comment(
                    "Allows the Cosmic Cube to directly access vanilla Container block entities when no NeoForge item handler capability is exposed.",
                    "兼容提示：公开服务器建议保持 false。只有确认领地/保护/箱子锁模组能处理该路径时再开启。")
            .define("cosmicCube.allowLegacyContainerFallback", false);

    public static final ModConfigSpec.BooleanValue COSMIC_CUBE_UNPACK_NESTED_CONTAINERS = BUILDER
            .comment(
                    "Allows Cosmic Cube container transfer to unpack DataComponents.CONTAINER contents from single-stack nested containers.",
                    "兼容提示：默认关闭，避免意外改动潜影盒、收纳袋、背包类物品或其他模组容器物品内的内容。")
            .define("cosmicCube.unpackNestedContainers", false);

    /**
     * A value of 0 is allowed, which lets a server forbid owning any shared space.
     */
    public static final ModConfigSpec.IntValue COSMIC_CUBE_MAX_SHARED_SPACES_PER_PLAYER = BUILDER
            .comment("Maximum number of Cosmic Cube shared spaces one player may own.")
            .defineInRange("cosmicCube.maxSharedSpacesPerPlayer", 8, 0, 128);

    /**
     * The minimum of 1 keeps the name limit from dropping to zero characters.
     */
    public static final ModConfigSpec.IntValue COSMIC_CUBE_MAX_SHARED_SPACE_NAME_LENGTH = BUILDER
            .comment("Maximum display name length for Cosmic Cube shared spaces.")
            .defineInRange("cosmicCube.maxSharedSpaceNameLength", 32, 1, 64);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
