/*
 * Appends food nutrition data to client tooltips as their elements are gathered. It runs only when
 * the client config flag is on, a local player exists and the stack is non-empty. It asks
 * YetrealmHungerHelper for a preview and copies the preview's numbers into a FoodNutritionTooltip.
 */
package net.solvolin.yetrealm.client.tooltip;

import com.mojang.datafixers.util.Either;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmFoodTooltipHandler {
    private YetrealmFoodTooltipHandler() {
    }

    @SubscribeEvent
    public static void onGatherTooltipComponents(RenderTooltipEvent.GatherComponents event) {
        if (!ClientConfig.isFoodNutritionTooltipEnabled()) {
            return;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || event.getItemStack().isEmpty()) {
            return;
        }

        YetrealmHungerHelper.FoodPreview preview = YetrealmHungerHelper.calculatePreview(player, event.getItemStack());
        // No preview leaves the tooltip unchanged.
        if (preview == null) {
            return;
        }

        // Wrapped as Either.right so it is treated as a component rather than text, and added
        // after every existing element.
        event.getTooltipElements().add(Either.right(new FoodNutritionTooltip(
                preview.nutrition(),
                preview.rawSaturation(),
                preview.maxHunger(),
                preview.foodMultiplier(),
                preview.returnRemainingTicks()
        )));
    }
}
