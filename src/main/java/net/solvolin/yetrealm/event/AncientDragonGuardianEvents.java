/*
 * Alerts an ancient dragon nest guardian when a server player in the ancient universe dimension
 * right-clicks a chest or dragon egg with the main hand, or breaks a dragon egg. Both handlers go
 * through alertNearbyGuardian, which asks AncientDragon for the nearest guardian within its search
 * and nest radii and alerts it against that player. Neither event is canceled, so the opening or
 * breaking still goes ahead.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "yetrealm")
public class AncientDragonGuardianEvents {
    @SubscribeEvent
    public static void onNestChestOpened(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Right-click events fire once per hand, so keeping only the main hand stops one click
        // from alerting twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level) || !ModDimensions.ANCIENT_UNIVERSE_KEY.equals(level.dimension())) {
            return;
        }

        // Chests and dragon eggs trigger the same alert; any other clicked block does nothing.
        BlockState state = level.getBlockState(event.getPos());
        if (state.is(Blocks.CHEST)) {
            alertNearbyGuardian(level, event.getPos(), player);
            return;
        }
        if (state.is(Blocks.DRAGON_EGG)) {
            alertNearbyGuardian(level, event.getPos(), player);
        }
    }

    @SubscribeEvent
    public static void onDragonEggBroken(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level) || !ModDimensions.ANCIENT_UNIVERSE_KEY.equals(level.dimension())) {
            return;
        }
        // Tests the state carried by the event, which is the block being broken.
        if (!event.getState().is(Blocks.DRAGON_EGG)) {
            return;
        }

        alertNearbyGuardian(level, event.getPos(), player);
    }

    private static void alertNearbyGuardian(ServerLevel level, BlockPos pos, ServerPlayer player) {
        AncientDragon guardian = AncientDragon.findNearestNestGuardian(
                level,
                pos,
                AncientDragon.guardianEventSearchRadius(),
                AncientDragon.guardianNestEventRadius()
        );
        // A null result means no guardian qualified within the radii, and the interaction passes
        // without an alert.
        if (guardian != null) {
            guardian.alertNestGuardian(player, true);
        }
    }
}
