/*
 * Keeps protected ancient portal blocks in place on the server; AncientPortalManager decides which
 * positions are protected. A break by a non-creative player, a mob destroying a block, a block
 * placement or a fluid placement at a protected position is canceled, and that block is repaired.
 * Explosions leave those positions out, and a creative-mode break shatters the whole portal
 * instead. Separately, every 5 game ticks each server level repairs its active portals.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "yetrealm")
public final class AncientPortalProtectionEvents {
    /**
     * At 20 ticks per second this runs the repair pass four times a second.
     */
    private static final int REPAIR_INTERVAL_TICKS = 5;

    private AncientPortalProtectionEvents() {
    }

    /**
     * Highest priority lets this decide before other listeners; an event already canceled by an
     * earlier listener is left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProtectedPortalBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || event.isCanceled()) {
            return;
        }

        BlockPos pos = event.getPos();
        if (!AncientPortalManager.isProtectedPortalPosition(level, pos)) {
            return;
        }

        Player player = event.getPlayer();
        // A creative-mode player's break is not canceled; it shatters the portal instead. When
        // there is no player, the break falls through to cancel and repair.
        if (player != null && player.getAbilities().instabuild) {
            AncientPortalManager.shatterPortalByProtectedBlock(level, pos);
            return;
        }

        // The event is canceled and the block is then repaired, so the portal block stays and any
        // change is put back.
        event.setCanceled(true);
        AncientPortalManager.repairProtectedPortalBlock(level, pos);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDestroyProtectedPortalBlock(LivingDestroyBlockEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        if (!AncientPortalManager.isProtectedPortalPosition(level, pos)) {
            return;
        }

        event.setCanceled(true);
        AncientPortalManager.repairProtectedPortalBlock(level, pos);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProtectedPortalExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only protected positions are removed from the blast list; every other block in the
        // explosion is destroyed as usual.
        event.getAffectedBlocks().removeIf(pos -> AncientPortalManager.isProtectedPortalPosition(level, pos));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProtectedPortalBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        if (!AncientPortalManager.isProtectedPortalPosition(level, pos)) {
            return;
        }

        event.setCanceled(true);
        AncientPortalManager.repairProtectedPortalBlock(level, pos);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onProtectedPortalFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        if (!AncientPortalManager.isProtectedPortalPosition(level, pos)) {
            return;
        }

        event.setCanceled(true);
        AncientPortalManager.repairProtectedPortalBlock(level, pos);
    }

    @SubscribeEvent
    public static void onLevelTickPost(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Uses level game time, so the repair pass runs on ticks where the time is a multiple of
        // 5, separately for each server level.
        if (level.getGameTime() % REPAIR_INTERVAL_TICKS != 0L) {
            return;
        }
        AncientPortalManager.repairActivePortals(level);
    }
}
