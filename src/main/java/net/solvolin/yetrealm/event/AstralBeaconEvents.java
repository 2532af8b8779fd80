/*
 * When a server player right-clicks a beacon with an astral keystone in the main hand,
 * AstralBeaconActivation.tryActivate gets the attempt. The event is then canceled whatever the
 * outcome, so the normal beacon use does not happen. The interaction result is SUCCESS or FAIL
 * depending on whether activation worked.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.util.AstralBeaconActivation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class AstralBeaconEvents {
    private AstralBeaconEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBeacon(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItems.ASTRAL_KEYSTONE.get())) {
            return;
        }
        // Checks the held item before reading the block state, so clicks with any other item
        // return early.
        if (!event.getLevel().getBlockState(event.getPos()).is(Blocks.BEACON)) {
            return;
        }

        // Because the event is canceled, the cancellation result set here becomes the interaction
        // result for the click.
        if (AstralBeaconActivation.tryActivate(serverLevel, event.getPos(), player, stack)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
        } else {
            event.setCancellationResult(InteractionResult.FAIL);
        }
        event.setCanceled(true);
    }
}
