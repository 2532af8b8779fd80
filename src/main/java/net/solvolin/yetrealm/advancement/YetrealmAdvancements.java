package net.solvolin.yetrealm.advancement;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.solvolin.yetrealm.Yetrealm;

/**
 * Ids of the advancements Yetrealm grants from code. Each one is a data-pack advancement under
 * data/yetrealm/advancement/ with a single "minecraft:impossible" criterion, so it is only ever
 * completed through {@link #grant}.
 */
public final class YetrealmAdvancements {
    public static final ResourceLocation ACTIVATE_ASTRAL_BEACON = id("activate_astral_beacon");
    public static final ResourceLocation RETURN_FROM_BLACK_HOLE = id("return_from_black_hole");
    public static final ResourceLocation ACTIVATE_ANCIENT_PORTAL = id("activate_ancient_portal");

    private YetrealmAdvancements() {
    }

    /**
     * Awards every remaining criterion of the advancement. Unknown ids (a data pack removed the
     * advancement) and advancements already done are skipped.
     */
    public static void grant(ServerPlayer player, ResourceLocation advancementId) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        AdvancementHolder advancement = server.getAdvancements().get(advancementId);
        if (advancement == null) {
            return;
        }

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        if (progress.isDone()) {
            return;
        }
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(Yetrealm.MOD_ID, path);
    }
}
