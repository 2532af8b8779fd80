/*
 * Routes server-side main-hand block right-clicks to the marker selection service. When the
 * service reports the gesture as consumed, its message goes to the action bar and the interaction
 * is cancelled. Any exception from the service becomes an action-bar error built from the
 * exception message, and the click is cancelled the same way. Login, respawn and dimension change
 * each resync the player's overlay through the overlay sync service.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureMarkerSelectionService;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureOverlaySyncService;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class EditableStructureGameplayEvents {
    private EditableStructureGameplayEvents() {
    }

    /**
     * Highest priority lets the marker gesture be decided before lower-priority handlers see the
     * click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only a server player's main-hand click is handled, so the off-hand pass of the same
        // right-click never reaches the service.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        try {
            EditableStructureMarkerSelectionService.SelectionResult result = EditableStructureMarkerSelectionService.handlePotentialMarkerGesture(
                    player,
                    event.getItemStack(),
                    event.getPos()
            );
            // An unconsumed result leaves the event untouched, so normal block interaction goes
            // ahead.
            if (!result.consumed()) {
                return;
            }

            player.displayClientMessage(result.message(), true);
            // Cancelling with SUCCESS stops vanilla block and item use while still reporting the
            // click as handled.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        } catch (Exception exception) {
            player.displayClientMessage(Component.translatable(
                    "message.yetrealm.editable_structure.marker.save_failed",
                    exception.getMessage()
            ), true);
            // A failed gesture is cancelled too, so it does not fall through to normal block
            // interaction.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // This sync also runs on respawn and dimension change below, using the same call for each
        // event.
        if (event.getEntity() instanceof ServerPlayer player) {
            EditableStructureOverlaySyncService.syncPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EditableStructureOverlaySyncService.syncPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EditableStructureOverlaySyncService.syncPlayer(player);
        }
    }
}
