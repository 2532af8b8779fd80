/*
 * Event handlers for the "yetrealm" mod that install YetrealmFoodData on every player joining a
 * level and manage its life cycle on the server. Loading reads a per-player compressed NBT sidecar
 * file and saving writes it; clone copies or refills the data; login, respawn and dimension change
 * push the cap and hunger state to the client. Item use is blocked when the food gives no return
 * and its duration is scaled by eating speed. Each server tick refreshes the base cap every 20
 * ticks, tops up saturation on Peaceful and sends dirty state. Server paths call syncBaseMaxHunger
 * before or alongside ensureCustomFoodData.
 */
package net.solvolin.yetrealm.food;

import java.io.File;
import java.io.IOException;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.attribute.ModAttributes;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 饥饿系统相关事件。
 *
 * <p>它负责把真实 hunger 数据装进 player，并在读写存档、重生、切图、登录与使用物品时做相应接管。</p>
 */
@EventBusSubscriber(modid = "yetrealm")
public final class YetrealmHungerEvents {

    /**
     * Passed to getPlayerFile for both load and save, so both handlers use the same sidecar path.
     */
    private static final String HUNGER_FILE_SUFFIX = "yetrealm_hunger";

    private YetrealmHungerEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // 玩家加入世界时就把自定义 FoodData 装进实体。
        YetrealmHungerHelper.ensureCustomFoodData(player);
        // Client-side players only get the data object installed; the cap sync runs on the server.
        if (!player.level().isClientSide()) {
            // 服务端同步一次基础上限。
            YetrealmHungerHelper.syncBaseMaxHunger(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoadFromFile(PlayerEvent.LoadFromFile event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The cap sync runs before the sidecar is applied, because applySidecarState clamps
        // against the owner's cap on the server.
        YetrealmHungerHelper.syncBaseMaxHunger(player);
        YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(player);
        File hungerFile = event.getPlayerFile(HUNGER_FILE_SUFFIX);

        // A present sidecar always wins; after a read failure only a warning is logged and the
        // vanilla-file check below is skipped, so the data is not refilled.
        if (hungerFile.isFile()) {
            try {
                CompoundTag tag = NbtIo.readCompressed(hungerFile.toPath(), NbtAccounter.unlimitedHeap());
                if (tag != null) {
                    foodData.applySidecarState(tag);
                }
            } catch (IOException exception) {
                Yetrealm.LOGGER.warn("Failed to load hunger sidecar from {}", hungerFile, exception);
            }

            return;
        }

        // The player's standard data file is the directory plus the UUID plus ".dat"; when it
        // exists without a sidecar, the values already in the data object are kept.
        File vanillaPlayerData = new File(event.getPlayerDirectory(), event.getPlayerUUID() + ".dat");
        if (!vanillaPlayerData.isFile()) {
            // 既没有 sidecar，也没有 vanilla 数据时，新角色按当前上限满值开局。
            foodData.fillToMaxKeepingSaturation();
        }
    }

    @SubscribeEvent
    public static void onPlayerSaveToFile(PlayerEvent.SaveToFile event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(player);
        File hungerFile = event.getPlayerFile(HUNGER_FILE_SUFFIX);

        try {
            // The parent directory is created first; if that fails, the write throws an
            // IOException that is only logged.
            File parent = hungerFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }

            NbtIo.writeCompressed(foodData.saveSidecarState(), hungerFile.toPath());
        } catch (IOException exception) {
            Yetrealm.LOGGER.warn("Failed to save hunger sidecar to {}", hungerFile, exception);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Server only; the client-side clone is left alone.
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        Player newPlayer = event.getEntity();
        Player original = event.getOriginal();
        // 复制玩家时，先把额外的上限和递减状态拷过去，再同步基础上限。
        YetrealmHungerHelper.copyMaxHungerState(original, newPlayer);
        HardcoreFoodDiminishingReturns.copyPlayerState(original, newPlayer);
        YetrealmHungerHelper.syncBaseMaxHunger(newPlayer);
        YetrealmFoodData newFoodData = YetrealmHungerHelper.ensureCustomFoodData(newPlayer);
        YetrealmFoodData originalFoodData = YetrealmHungerHelper.getFoodData(original);

        // On death the new data is filled to the new cap and keeps its own saturation, limited to
        // that food value; otherwise the original's data is copied if it had any.
        if (event.isWasDeath()) {
            newFoodData.fillToMaxKeepingSaturation();
        } else if (originalFoodData != null) {
            newFoodData.copyFrom(originalFoodData);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // 登录后立即把当前上限和真实状态推给客户端。
            YetrealmHungerHelper.syncBaseMaxHunger(player);
            // Login, respawn and dimension change each run the same three calls in the same order.
            YetrealmHungerHelper.syncToClient(player);
            HardcoreFoodDiminishingReturns.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // 重生后也要马上把新的状态同步给客户端。
            YetrealmHungerHelper.syncBaseMaxHunger(player);
            YetrealmHungerHelper.syncToClient(player);
            HardcoreFoodDiminishingReturns.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            YetrealmHungerHelper.syncBaseMaxHunger(player);
            YetrealmHungerHelper.syncToClient(player);
            HardcoreFoodDiminishingReturns.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onLivingUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!isEatOrDrink(event.getItem())) {
            return;
        }

        // 在开始吃喝前先判定递减收益，避免先吃后拒绝造成预期偏差。
        if (player instanceof ServerPlayer serverPlayer
                && HardcoreFoodDiminishingReturns.hasNoRemainingFoodReturn(serverPlayer, event.getItem())) {
            event.setCanceled(true);
            event.setDuration(0);
            serverPlayer.displayClientMessage(
                    Component.translatable("message.yetrealm.food.no_return")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return;
        }

        int duration = event.getDuration();
        // Uses lasting 0 or 1 tick are left unscaled.
        if (duration <= 1) {
            return;
        }

        // 吃喝持续时间除以“吃饭速度”倍率，复用原版使用动画与网络同步。
        double eatingSpeed = Math.max(0.05D, player.getAttributeValue(ModAttributes.EATING_SPEED));
        if (Math.abs(eatingSpeed - 1.0D) <= 0.0001D) {
            return;
        }

        // Example: 32 ticks at speed 1.5 gives ceil(21.33) = 22; at speed 0.5 it gives 64. The
        // result never drops below 1.
        int adjustedDuration = Mth.clamp((int) Math.ceil(duration / eatingSpeed), 1, Integer.MAX_VALUE);
        if (adjustedDuration != duration) {
            event.setDuration(adjustedDuration);
        }
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(player);
        // With tickCount starting at 0, the cap is refreshed on ticks 0, 20, 40 and so on.
        if (player.tickCount % 20 == 0) {
            // 每秒刷新一次基础上限。
            YetrealmHungerHelper.syncBaseMaxHunger(player);
        }

        extendPeacefulSaturation(player, foodData);
        // Runs after the Peaceful top-up, so a saturation change made this tick is already marked
        // dirty when the sync runs.
        YetrealmHungerHelper.syncDirtyToClient(player);
    }

    private static void extendPeacefulSaturation(ServerPlayer player, YetrealmFoodData foodData) {
        // 只在和平难度且开启自然回复时处理，每 10 tick 一次。
        if (player.level().getDifficulty() != Difficulty.PEACEFUL) {
            return;
        }

        if (!player.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION)) {
            return;
        }

        if (player.tickCount % 10 != 0) {
            return;
        }

        // Only when food is above 20 and saturation is already at least 20. Example: food 30 and
        // saturation 20 gain 1 saturation every 10 ticks and reach 30 after 100 ticks.
        if (foodData.getActualFoodLevel() > 20
                && foodData.getActualSaturationLevel() >= 20.0F
                && foodData.getActualSaturationLevel() < foodData.getActualFoodLevel()) {
            // 食物值超过 20 时，把饱和度逐步补向当前食物值。
            foodData.setSaturation(foodData.getActualSaturationLevel() + 1.0F);
        }
    }

    private static boolean isEatOrDrink(ItemStack stack) {
        // 按使用动画判断“吃喝”物品，而不是检查 FoodProperties。
        UseAnim useAnimation = stack.getUseAnimation();
        // Items with any other use animation skip the return check and the speed scaling.
        return useAnimation == UseAnim.EAT || useAnimation == UseAnim.DRINK;
    }
}
