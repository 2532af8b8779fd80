/*
 * For meteorite and sun shield stacks, inserts a blank spacer component directly before the first
 * tooltip element whose translation key matches one of the two shield header keys. The search
 * skips the first element and inserts at most one spacer. Other items, and tooltips without a
 * matching header, stay unchanged.
 */
package net.solvolin.yetrealm.client.tooltip;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmShieldTooltipHandler {
    private static final String METEORITE_SHIELD_HEADER = "item.yetrealm.meteorite_shield.tooltip";
    private static final String SUN_SHIELD_HEADER = "item.yetrealm.sun_shield.tooltip";

    private YetrealmShieldTooltipHandler() {
    }

    @SubscribeEvent
    public static void onGatherTooltipComponents(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItems.METEORITE_SHIELD.get()) && !stack.is(ModItems.SUN_SHIELD.get())) {
            return;
        }

        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        // Starting at 1 means a header at index 0 never gets a spacer.
        for (int i = 1; i < elements.size(); i++) {
            if (isShieldAttributeHeader(elements.get(i))) {
                // Inserting at i pushes the header to i + 1. Returning at once stops the loop from
                // meeting that header again and inserting spacers without end.
                elements.add(i, Either.right(ShieldAttributeSpacerTooltip.INSTANCE));
                return;
            }
        }
    }

    /**
     * True only for text elements that are Components with translatable contents whose key equals
     * either header key. Literal text, other formatted text and component elements all yield
     * false.
     */
    private static boolean isShieldAttributeHeader(Either<FormattedText, TooltipComponent> element) {
        return element.left()
                .filter(Component.class::isInstance)
                .map(Component.class::cast)
                .map(Component::getContents)
                .filter(TranslatableContents.class::isInstance)
                .map(TranslatableContents.class::cast)
                .map(TranslatableContents::getKey)
                .filter(key -> key.equals(METEORITE_SHIELD_HEADER) || key.equals(SUN_SHIELD_HEADER))
                .isPresent();
    }
}
