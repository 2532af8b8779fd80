/*
 * A client-only subscriber that passes every render-level-stage event to the editable structure
 * overlay. After each client tick, it asks the overlay to clear itself when no level is loaded.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.client.EditableStructureOverlayClient;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class EditableStructureClientEvents {
    private EditableStructureClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        EditableStructureOverlayClient.render(event);
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        // Runs once per client tick, after the tick's main work.
        EditableStructureOverlayClient.clearIfNoLevel();
    }
}
