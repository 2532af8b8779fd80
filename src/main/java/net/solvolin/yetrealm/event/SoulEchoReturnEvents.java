/*
 * Implements a channelled return to the player's respawn point. beginCharge records a start tick
 * and dimension per player in a shared concurrent map. Each server post-tick then redraws an
 * action-bar progress bar until 50 ticks pass, spends 10 food and moves the player through the
 * respawn transition. The charge requires Curios-equipped soul echo boots and a living,
 * non-spectator, non-riding player with at least 10 food. Losing any of these, changing dimension,
 * or taking positive damage cancels it with red feedback. Logout, respawn and dimension-change
 * events drop the entry silently.
 */
package net.solvolin.yetrealm.event;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.food.YetrealmFoodData;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "yetrealm")
public final class SoulEchoReturnEvents {
    /**
     * 50 ticks is 2.5 seconds at the 20 ticks per second used for the seconds readout.
     */
    private static final int CHARGE_TICKS = 50;
    private static final int HUNGER_COST = 10;
    private static final int PROGRESS_BAR_SEGMENTS = 18;
    private static final String BAR_FILLED = "\u2588";
    private static final String BAR_EMPTY = "\u2591";
    private static final String BAR_PULSE = "\u2593";
    private static final String BAR_SPARK = "\u25C6";

    /**
     * One entry per player UUID; an entry's presence is what marks a charge as active.
     */
    private static final Map<UUID, ChargeState> CHARGES = new ConcurrentHashMap<>();

    private SoulEchoReturnEvents() {
    }

    public static void beginCharge(ServerPlayer player) {
        // A repeat call while already charging is ignored, so the start tick is never reset.
        if (CHARGES.containsKey(player.getUUID())) {
            return;
        }

        // Without the boots the call returns silently, with no message or sound.
        if (!hasSoulEchoBootsEquipped(player)) {
            return;
        }

        if (!canMaintainCharge(player)) {
            sendActionBar(player, Component.translatable("message.yetrealm.soul_echo_return.not_ready").withStyle(ChatFormatting.RED));
            playSound(player, SoundEvents.BEACON_DEACTIVATE, 0.35F, 0.55F);
            return;
        }

        CHARGES.put(player.getUUID(), new ChargeState(player.level().dimension(), player.level().getGameTime()));
        sendChargeProgress(player, 0);
        playSound(player, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.55F, 0.72F);
    }

    public static void cancelCharge(ServerPlayer player) {
        cancelCharge(player, true);
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ChargeState state = CHARGES.get(player.getUUID());
        if (state == null) {
            return;
        }

        if (shouldCancelCharge(player, state)) {
            cancelCharge(player, true);
            return;
        }

        // The long tick difference is clamped to 0..50, so a game time earlier than the start
        // shows as 0.
        int elapsedTicks = Mth.clamp((int) (player.level().getGameTime() - state.startedAtTick()), 0, CHARGE_TICKS);
        sendChargeProgress(player, elapsedTicks);
        // Pulses play at ticks 10, 20, 30 and 40, never at 0 or at completion.
        if (elapsedTicks > 0 && elapsedTicks < CHARGE_TICKS && elapsedTicks % 10 == 0) {
            playChargePulse(player, elapsedTicks);
        }
        if (elapsedTicks < CHARGE_TICKS) {
            return;
        }

        // Hunger is rechecked at the moment of payment; if it is short, the return is refused with
        // interrupted feedback.
        if (!consumeHunger(player)) {
            cancelCharge(player, true);
            return;
        }

        // The entry is removed silently before teleporting, so the next tick cannot repeat the
        // return and the complete message replaces the interrupted one.
        cancelCharge(player, false);
        sendActionBar(player, Component.translatable("message.yetrealm.soul_echo_return.complete").withStyle(ChatFormatting.AQUA));
        playDimensionTravelSound(player);

        DimensionTransition transition = player.findRespawnPositionAndUseSpawnBlock(true, DimensionTransition.DO_NOTHING);
        player.changeDimension(transition);
    }

    /**
     * Lowest priority lets earlier handlers cancel the damage or reduce it to zero first, so only
     * damage that still applies interrupts the charge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        cancelCharge(player, true);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The player is leaving, so no feedback is sent.
        cancelCharge(player, false);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // After a completed return the entry is already gone, so this is then a no-op.
        cancelCharge(player, false);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        cancelCharge(player, false);
    }

    /**
     * remove returns null when no charge exists, so feedback only follows a real interruption and
     * repeated calls do nothing.
     */
    private static void cancelCharge(ServerPlayer player, boolean feedback) {
        ChargeState removed = CHARGES.remove(player.getUUID());
        if (removed == null || !feedback) {
            return;
        }

        sendActionBar(player, Component.translatable("message.yetrealm.soul_echo_return.interrupted").withStyle(ChatFormatting.RED));
        playSound(player, SoundEvents.BEACON_DEACTIVATE, 0.45F, 0.62F);
    }

    private static boolean shouldCancelCharge(ServerPlayer player, ChargeState state) {
        return !canMaintainCharge(player) || !player.level().dimension().equals(state.dimension());
    }

    private static boolean canMaintainCharge(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && !player.isPassenger()
                && hasEnoughHunger(player)
                && hasSoulEchoBootsEquipped(player);
    }

    /**
     * Yields false when the player has no Curios inventory.
     */
    private static boolean hasSoulEchoBootsEquipped(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.findFirstCurio(stack -> stack.is(ModItems.SOUL_ECHO_BOOTS.get())).isPresent())
                .orElse(false);
    }

    private static boolean hasEnoughHunger(ServerPlayer player) {
        return YetrealmHungerHelper.ensureCustomFoodData(player).getActualFoodLevel() >= HUNGER_COST;
    }

    private static boolean consumeHunger(ServerPlayer player) {
        YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(player);
        int currentFood = foodData.getActualFoodLevel();
        if (currentFood < HUNGER_COST) {
            return false;
        }

        int newFood = currentFood - HUNGER_COST;
        foodData.setFoodLevel(newFood);
        // Keeps saturation no higher than the new food level: 14 food and 6 saturation become 4
        // food and 4 saturation.
        foodData.setSaturation(Math.min(foodData.getActualSaturationLevel(), newFood));
        YetrealmHungerHelper.syncToClient(player);
        return true;
    }

    private static void sendChargeProgress(ServerPlayer player, int elapsedTicks) {
        // For example, at 30 ticks the percent is round(3000/50)=60 and the seconds text is "1.5".
        int percent = Mth.clamp(Math.round((elapsedTicks * 100.0F) / CHARGE_TICKS), 0, 100);
        Component bar = buildProgressBar(elapsedTicks, percent);
        String seconds = String.format(Locale.ROOT, "%.1f", elapsedTicks / 20.0F);
        sendActionBar(player, Component.translatable(
                "message.yetrealm.soul_echo_return.charging",
                bar,
                percent,
                seconds
        ).withStyle(ChatFormatting.DARK_AQUA));
    }

    private static Component buildProgressBar(int elapsedTicks, int percent) {
        // At 60 percent, filled is round(60*18/100)=round(10.8)=11 cells.
        int filled = Mth.clamp(Math.round((percent * PROGRESS_BAR_SEGMENTS) / 100.0F), 0, PROGRESS_BAR_SEGMENTS);
        // The pulse advances one cell every 2 ticks and wraps after 18 steps; it only shows on
        // empty cells that are not the spark.
        int pulseIndex = Math.floorMod(elapsedTicks / 2, PROGRESS_BAR_SEGMENTS);
        // The spark marks the leading edge; when full, it replaces the last filled cell.
        int sparkIndex = filled >= PROGRESS_BAR_SEGMENTS ? PROGRESS_BAR_SEGMENTS - 1 : filled;

        MutableComponent bar = Component.literal("[").withStyle(ChatFormatting.DARK_GRAY);
        for (int i = 0; i < PROGRESS_BAR_SEGMENTS; i++) {
            // The spark is checked first, so it overrides both filled and pulse cells.
            if (i == sparkIndex) {
                bar.append(Component.literal(BAR_SPARK).withStyle(ChatFormatting.WHITE));
                continue;
            }

            if (i < filled) {
                // Bright cells are those where elapsed+i is a multiple of 6, so the highlight
                // shifts one cell left each tick.
                ChatFormatting color = ((elapsedTicks + i) % 6 == 0) ? ChatFormatting.AQUA : ChatFormatting.DARK_AQUA;
                bar.append(Component.literal(BAR_FILLED).withStyle(color));
                continue;
            }

            if (i == pulseIndex) {
                bar.append(Component.literal(BAR_PULSE).withStyle(ChatFormatting.BLUE));
                continue;
            }

            bar.append(Component.literal(BAR_EMPTY).withStyle(ChatFormatting.DARK_GRAY));
        }

        return bar.append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static void playChargePulse(ServerPlayer player, int elapsedTicks) {
        float progress = Mth.clamp(elapsedTicks / (float) CHARGE_TICKS, 0.0F, 1.0F);
        playSound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.45F, 0.65F + progress * 0.75F);
        playSound(player, SoundEvents.CONDUIT_AMBIENT_SHORT, 0.28F, 0.75F + progress * 0.45F);
    }

    private static void sendActionBar(ServerPlayer player, Component component) {
        player.displayClientMessage(component, true);
    }

    private static void playSound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // A null player argument sends the sound to everyone nearby, including this player.
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void playDimensionTravelSound(ServerPlayer player) {
        // Unlike playSound above, this is heard only by this player.
        player.playNotifySound(SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.85F, 1.0F);
    }

    private record ChargeState(ResourceKey<Level> dimension, long startedAtTick) {
    }
}
