/*
 * Defines the server-scoped config spec that holds only the per-item variant cap for Cosmic Cube
 * spaces; Yetrealm registers SPEC as the SERVER config.
 */
package net.solvolin.yetrealm;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ServerConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Example: with a value of 3, an item id that already has 3 stored variants still stacks into
     * them, but a 4th distinct variant is refused.
     */
    public static final ModConfigSpec.IntValue COSMIC_CUBE_MAX_VARIANTS_PER_ITEM = BUILDER
            .comment(
                    "Maximum number of component/NBT variants stored for one item id in a single Cosmic Cube space.",
                    "Set to 0 to disable the limit. This is the default so existing worlds keep unlimited Cosmic Cube variant storage unless a server owner or modpack author opts into a cap.",
                    "Existing variants can still be stacked; when this value is greater than 0, new variants beyond the limit are rejected.")
            .defineInRange("cosmicCube.maxVariantsPerItem", 0, 0, 1_000_000);

    /**
     * This is built after the single define call, so the spec contains that entry.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ServerConfig() {
    }
}
