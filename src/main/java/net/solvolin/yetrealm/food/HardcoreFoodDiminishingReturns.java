/*
 * Reduces the nutrition, saturation and beneficial effect durations of foods a player has eaten
 * repeatedly, while the hardcore food option is on. Server state lives in the player's persistent
 * data under one compound keyed by item id; each entry holds a use count and an expiry game time,
 * and expired entries are dropped whenever they are read. Each meal is bracketed by
 * beginConsumption and endConsumption. begin stores the multiplier in a thread-local that the
 * scale and multiplier methods read while the food applies. end records the use and sends a full
 * snapshot to the client, whose static map answers client-side queries.
 */
package net.solvolin.yetrealm.food;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.solvolin.yetrealm.network.packet.PacketSyncFoodDiminishingReturns;
import net.solvolin.yetrealm.world.WorldDifficultyHardcoreOption;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class HardcoreFoodDiminishingReturns {
    private static final String ROOT_TAG = "Yetrealm_HardcoreFoodDiminishingReturns";
    private static final String USES_TAG = "uses";
    private static final String EXPIRES_AT_TAG = "expiresAt";
    /**
     * Caps the stored count at 10; with the default loss of 0.1 this already reaches a multiplier
     * of 0.
     */
    private static final int MAX_TRACKED_USES = 10;
    /**
     * Used only by the one-argument multiplierForUses; server paths use the world's configured
     * loss per use.
     */
    private static final float DEFAULT_LOSS_PER_USE = 0.1F;
    /**
     * Holds the meal being applied on this thread; it is cleared only by endConsumption.
     */
    private static final ThreadLocal<ConsumptionContext> ACTIVE_CONSUMPTION = new ThreadLocal<>();
    /**
     * Client-side copy that each sync snapshot replaces wholesale; being static, it is not kept
     * per player.
     */
    private static final Map<ResourceLocation, FoodReturnState> CLIENT_FOOD_RETURNS = new HashMap<>();

    private HardcoreFoodDiminishingReturns() {
    }

    /**
     * Returns null when nothing is tracked, or when this player's meal is already in progress (the
     * LivingEntity.eat inside Player.eat). The multiplier is captured before this meal is
     * recorded, so the first meal gives full value.
     */
    @Nullable
    public static ConsumptionContext beginConsumption(LivingEntity entity, ItemStack stack) {
        // Client players, worlds with the option off, and empty or non-food stacks get no context.
        if (!(entity instanceof ServerPlayer player) || !isEnabled(player) || stack.isEmpty() || stack.getFoodProperties(player) == null) {
            return null;
        }
        ConsumptionContext active = ACTIVE_CONSUMPTION.get();
        if (active != null && active.playerId().equals(player.getUUID())) {
            return null;
        }

        FoodReturnState state = getServerState(player, getFoodId(stack));
        // Example: the third meal of an item within its window, with loss 0.1, has uses 2 and so a
        // multiplier of 0.8.
        ConsumptionContext context = new ConsumptionContext(player.getUUID(), getFoodId(stack), state.multiplier());
        ACTIVE_CONSUMPTION.set(context);
        return context;
    }

    /**
     * Records the use and syncs only when the context belongs to this player. The finally block
     * clears the thread-local whenever a context was passed, even if recording throws. A null
     * context from a nested begin leaves the outer meal's context in place.
     */
    public static void endConsumption(LivingEntity entity, @Nullable ConsumptionContext context) {
        try {
            if (context == null || !(entity instanceof ServerPlayer player) || !context.playerId().equals(player.getUUID())) {
                return;
            }

            recordConsumption(player, context.foodId());
            syncToClient(player);
        } finally {
            if (context != null) {
                ACTIVE_CONSUMPTION.remove();
            }
        }
    }

    /**
     * Returns 1.0 when no meal is active; a null player accepts whichever player's meal is active.
     */
    public static float getActiveFoodMultiplier(@Nullable Player player) {
        ConsumptionContext context = ACTIVE_CONSUMPTION.get();
        if (context == null) {
            return 1.0F;
        }
        if (player != null && !context.playerId().equals(player.getUUID())) {
            return 1.0F;
        }
        return context.multiplier();
    }

    /**
     * True only for a finite beneficial effect whose scaled duration would reach 0 ticks, for
     * example at multiplier 0.
     */
    public static boolean shouldSuppressActiveFoodEffect(LivingEntity entity, MobEffectInstance effectInstance) {
        ConsumptionContext context = ACTIVE_CONSUMPTION.get();
        return context != null
                && context.playerId().equals(entity.getUUID())
                && shouldScaleEffect(effectInstance)
                && scaleEffectDuration(effectInstance.getDuration(), context.multiplier()) <= 0;
    }

    /**
     * Returns the same instance when nothing changes. Example: a 600-tick effect at multiplier 0.7
     * becomes 420 ticks, keeping its amplifier and its ambient, visible and icon flags.
     */
    public static MobEffectInstance scaleActiveFoodEffect(LivingEntity entity, MobEffectInstance effectInstance) {
        ConsumptionContext context = ACTIVE_CONSUMPTION.get();
        if (context == null || !context.playerId().equals(entity.getUUID()) || !shouldScaleEffect(effectInstance)) {
            return effectInstance;
        }

        int scaledDuration = scaleEffectDuration(effectInstance.getDuration(), context.multiplier());
        if (scaledDuration == effectInstance.getDuration()) {
            return effectInstance;
        }

        return new MobEffectInstance(
                effectInstance.getEffect(),
                scaledDuration,
                effectInstance.getAmplifier(),
                effectInstance.isAmbient(),
                effectInstance.isVisible(),
                effectInstance.showIcon()
        );
    }

    /**
     * Rounds down: 5 nutrition at 0.7 gives 3.5, which becomes 3. The clamp keeps the result
     * within 0..nutrition.
     */
    public static int scaleNutrition(int nutrition, float multiplier) {
        if (nutrition <= 0 || multiplier <= 0.0F) {
            return 0;
        }
        if (multiplier >= 1.0F) {
            return nutrition;
        }
        return Mth.clamp(Mth.floor(nutrition * multiplier), 0, nutrition);
    }

    /**
     * Unlike nutrition, saturation is not rounded.
     */
    public static float scaleSaturation(float saturation, float multiplier) {
        if (saturation <= 0.0F || multiplier <= 0.0F) {
            return 0.0F;
        }
        if (multiplier >= 1.0F) {
            return saturation;
        }
        return Math.min(saturation, saturation * multiplier);
    }

    /**
     * The client reads the synced map, while the server reads persistent data only when the option
     * is on. Every other case gets EMPTY, which has uses 0 and multiplier 1.
     */
    public static FoodReturnState getReturnState(Player player, ItemStack stack) {
        if (stack.isEmpty() || stack.getFoodProperties(player) == null) {
            return FoodReturnState.EMPTY;
        }

        ResourceLocation foodId = getFoodId(stack);
        if (player.level().isClientSide()) {
            return getClientState(foodId, player.level().getGameTime());
        }

        if (player instanceof ServerPlayer serverPlayer && isEnabled(serverPlayer)) {
            return getServerState(serverPlayer, foodId);
        }

        return FoodReturnState.EMPTY;
    }

    /**
     * True only when the multiplier has reached 0 and the entry's window has not yet expired.
     */
    public static boolean hasNoRemainingFoodReturn(ServerPlayer player, ItemStack stack) {
        if (!isEnabled(player)) {
            return false;
        }

        if (stack.isEmpty() || stack.getFoodProperties(player) == null) {
            return false;
        }

        return getServerState(player, getFoodId(stack)).isDepleted(player.level().getGameTime());
    }

    public static boolean isEnabled(ServerPlayer player) {
        return WorldDifficultyStorage.isHardcoreOptionEnabled(player, WorldDifficultyHardcoreOption.FOOD_DIMINISHING_RETURNS);
    }

    public static void syncToClient(ServerPlayer player) {
        // When the option is off the snapshot is empty, so the client map is cleared.
        PacketDistributor.sendToPlayer(player, new PacketSyncFoodDiminishingReturns(createSyncEntries(player)));
    }

    /**
     * Rebuilds every client entry, computing each multiplier from the loss the server sent.
     */
    public static void applyClientSnapshot(List<SyncEntry> entries) {
        CLIENT_FOOD_RETURNS.clear();
        for (SyncEntry entry : entries) {
            CLIENT_FOOD_RETURNS.put(entry.foodId(), new FoodReturnState(
                    entry.uses(),
                    multiplierForUses(entry.uses(), entry.lossPerUse()),
                    entry.expiresAt()
            ));
        }
    }

    /**
     * Copies the compound so the clone does not share it. When the original has no data, any
     * existing data on the clone is removed.
     */
    public static void copyPlayerState(Player original, Player clone) {
        CompoundTag originalData = original.getPersistentData();
        if (originalData.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            clone.getPersistentData().put(ROOT_TAG, originalData.getCompound(ROOT_TAG).copy());
        } else {
            clone.getPersistentData().remove(ROOT_TAG);
        }
    }

    public static float multiplierForUses(int uses) {
        return multiplierForUses(uses, DEFAULT_LOSS_PER_USE);
    }

    /**
     * Negative uses count as 0 and loss is clamped to 0..1. Example: 3 uses at 0.25 gives 0.25,
     * and 5 uses gives −0.25, which is clamped to 0.
     */
    public static float multiplierForUses(int uses, float lossPerUse) {
        return Mth.clamp(1.0F - Math.max(0, uses) * Mth.clamp(lossPerUse, 0.0F, 1.0F), 0.0F, 1.0F);
    }

    /**
     * Expired entries are removed lazily when looked up.
     */
    private static FoodReturnState getClientState(ResourceLocation foodId, long gameTime) {
        FoodReturnState state = CLIENT_FOOD_RETURNS.get(foodId);
        if (state == null) {
            return FoodReturnState.EMPTY;
        }
        if (state.expiresAt() <= gameTime) {
            CLIENT_FOOD_RETURNS.remove(foodId);
            return FoodReturnState.EMPTY;
        }
        return state;
    }

    /**
     * Creates the root compound as a side effect and deletes an expired entry before returning
     * EMPTY.
     */
    private static FoodReturnState getServerState(ServerPlayer player, ResourceLocation foodId) {
        long gameTime = player.level().getGameTime();
        CompoundTag root = getOrCreateRoot(player);
        CompoundTag entry = root.getCompound(foodId.toString());
        if (entry.isEmpty() || entry.getLong(EXPIRES_AT_TAG) <= gameTime) {
            root.remove(foodId.toString());
            return FoodReturnState.EMPTY;
        }

        int uses = Mth.clamp(entry.getInt(USES_TAG), 0, MAX_TRACKED_USES);
        return new FoodReturnState(uses, multiplierForUses(uses, WorldDifficultyStorage.getHardcoreFoodLossPerUse(player)), entry.getLong(EXPIRES_AT_TAG));
    }

    /**
     * A missing or expired entry restarts at 0 before the increment. Each meal resets the expiry
     * to now plus the cooldown, so eating again keeps the window open.
     */
    private static void recordConsumption(ServerPlayer player, ResourceLocation foodId) {
        long gameTime = player.level().getGameTime();
        CompoundTag root = getOrCreateRoot(player);
        CompoundTag entry = root.getCompound(foodId.toString());

        int uses = entry.isEmpty() || entry.getLong(EXPIRES_AT_TAG) <= gameTime
                ? 0
                : Mth.clamp(entry.getInt(USES_TAG), 0, MAX_TRACKED_USES);
        CompoundTag updated = new CompoundTag();
        updated.putInt(USES_TAG, Math.min(MAX_TRACKED_USES, uses + 1));
        updated.putLong(EXPIRES_AT_TAG, gameTime + WorldDifficultyStorage.getHardcoreFoodCooldownTicks(player));
        root.put(foodId.toString(), updated);
    }

    private static List<SyncEntry> createSyncEntries(ServerPlayer player) {
        if (!isEnabled(player)) {
            return List.of();
        }

        long gameTime = player.level().getGameTime();
        float lossPerUse = WorldDifficultyStorage.getHardcoreFoodLossPerUse(player);
        CompoundTag root = getOrCreateRoot(player);
        List<SyncEntry> entries = new ArrayList<>();
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (String key : List.copyOf(root.getAllKeys())) {
            ResourceLocation foodId = ResourceLocation.tryParse(key);
            CompoundTag entry = root.getCompound(key);
            // Keys that do not parse as ids are removed along with expired entries.
            if (foodId == null || entry.isEmpty() || entry.getLong(EXPIRES_AT_TAG) <= gameTime) {
                root.remove(key);
                continue;
            }
            entries.add(new SyncEntry(foodId, Mth.clamp(entry.getInt(USES_TAG), 0, MAX_TRACKED_USES), entry.getLong(EXPIRES_AT_TAG), lossPerUse));
        }
        return entries;
    }

    private static CompoundTag getOrCreateRoot(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            data.put(ROOT_TAG, new CompoundTag());
        }
        return data.getCompound(ROOT_TAG);
    }

    private static ResourceLocation getFoodId(ItemStack stack) {
        // Keys by registry id, so stacks of the same item share one count regardless of their
        // components.
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static boolean shouldScaleEffect(MobEffectInstance effectInstance) {
        // Harmful and infinite effects keep their full duration.
        return !effectInstance.isInfiniteDuration()
                && effectInstance.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL;
    }

    /**
     * Rounds down: 100 ticks at 0.15 gives 15.
     */
    private static int scaleEffectDuration(int duration, float multiplier) {
        if (duration <= 0 || multiplier <= 0.0F) {
            return 0;
        }
        if (multiplier >= 1.0F) {
            return duration;
        }
        return Math.max(0, Mth.floor(duration * multiplier));
    }

    /**
     * The multiplier is captured at begin, before this meal is counted.
     */
    public record ConsumptionContext(UUID playerId, ResourceLocation foodId, float multiplier) {
    }

    public record FoodReturnState(int uses, float multiplier, long expiresAt) {
        /**
         * An expiry of 0 means remainingTicks is 0, so EMPTY is never depleted.
         */
        private static final FoodReturnState EMPTY = new FoodReturnState(0, 1.0F, 0L);

        public long remainingTicks(long gameTime) {
            return Math.max(0L, expiresAt - gameTime);
        }

        public boolean isDepleted(long gameTime) {
            // A zero multiplier counts as depleted only while the window is still running.
            return multiplier <= 0.0F && remainingTicks(gameTime) > 0L;
        }
    }

    /**
     * Carries lossPerUse so the client computes the same multiplier as the server.
     */
    public record SyncEntry(ResourceLocation foodId, int uses, long expiresAt, float lossPerUse) {
    }
}
