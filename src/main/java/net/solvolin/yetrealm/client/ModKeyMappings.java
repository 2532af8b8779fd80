/*
 * Registers the mod's five key mappings and turns client input into screen openings, server
 * packets and local movement changes. Key presses open the skill tree or settings screen directly,
 * or ask the server to open the backpack or cosmic cube. Each client tick it syncs the jump-feel
 * setting, reports changes to the held soul echo key, and counts extra air jumps. That count
 * resets on ground, water, ladders, flight or mounts, and another jump needs the key released and
 * pressed again. The static fields hold this state between ticks and are cleared whenever there is
 * no local player.
 */
package net.solvolin.yetrealm.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.client.gui.SkillTreeScreen;
import net.solvolin.yetrealm.client.gui.YetrealmHudSettingsScreen;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.event.ModPlayerEvents;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.network.packet.PacketOpenBackpack;
import net.solvolin.yetrealm.network.packet.PacketOpenCosmicCube;
import net.solvolin.yetrealm.network.packet.PacketRequestExtraJump;
import net.solvolin.yetrealm.network.packet.PacketSoulEchoReturn;
import net.solvolin.yetrealm.network.packet.PacketSyncJumpFeelOptimizations;
import net.solvolin.yetrealm.world.WorldDifficultyStorage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 客户端按键映射注册与处理。
 * <p>
 * 在此注册模组的自定义按键并监听按键事件。
 * </p>
 */
@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public class ModKeyMappings {

    /**
     * True when another extra jump may fire. It is cleared once a jump fires and recomputed on
     * each tick the jump key is up.
     */
    private static boolean canTriggerExtraJump = false;
    /**
     * Becomes true once the jump key is seen up after a reset or an extra jump, so holding jump
     * from a ground jump never chains into an air jump.
     */
    private static boolean hasReleasedJumpKey = false;
    /**
     * Last soul echo key state sent to the server; a packet goes out only when this changes.
     */
    private static boolean soulEchoReturnKeyDown = false;
    /**
     * False until the jump-feel setting has been sent for the current player; the reset when the
     * player is gone forces a resend.
     */
    private static boolean jumpFeelOptimizationsSyncValid = false;
    private static boolean lastSyncedJumpFeelOptimizationsEnabled = true;
    /**
     * Extra jumps spent during the current airtime, compared against
     * ModPlayerEvents.getMaxExtraJumps.
     */
    private static int localExtraJumpsUsed = 0;
    /**
     * Vertical speed at the end of the previous tick, used to spot a jump impulse that was already
     * applied during this press.
     */
    private static double lastVerticalSpeed = 0.0D;
    /**
     * Player the last jump-feel sync was sent for; a different UUID triggers a fresh send.
     */
    private static UUID jumpFeelOptimizationsSyncedPlayerId = null;

    /** 打开技能树界面 — 默认 T 键 */
    public static final KeyMapping OPEN_SKILL_TREE = new KeyMapping(
            "key.yetrealm.open_skill_tree",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_T,
            "key.categories.yetrealm"
    );

    /**
     * Defaults to B, the same key as OPEN_COSMIC_CUBE, so one press can match both; onKeyInput
     * decides which action wins.
     */
    public static final KeyMapping OPEN_BACKPACK = new KeyMapping(
            "key.yetrealm.open_backpack",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            "key.categories.yetrealm"
    );

    /**
     * Checked against the raw key event in onKeyInput, so the cosmic cube branch also sees whether
     * the same press matches the backpack key.
     */
    public static final KeyMapping OPEN_COSMIC_CUBE = new KeyMapping(
            "key.yetrealm.open_cosmic_cube",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            "key.categories.yetrealm"
    );

    /** 打开模组设置界面 — 默认 H 键 */
    public static final KeyMapping OPEN_MOD_SETTINGS = new KeyMapping(
            "key.yetrealm.open_mod_settings",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_H,
            "key.categories.yetrealm"
    );

    /** 按住后激活虚空回响的脱离暂存模式 — 默认 V 键 */
    public static final KeyMapping SOUL_ECHO_RETURN = new KeyMapping(
            "key.yetrealm.soul_echo_return",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            "key.categories.yetrealm"
    );

    /**
     * 注册按键映射。
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SKILL_TREE);
        event.register(OPEN_BACKPACK);
        event.register(OPEN_COSMIC_CUBE);
        event.register(OPEN_MOD_SETTINGS);
        event.register(SOUL_ECHO_RETURN);
    }

    /**
     * 按键按下处理。
     * <p>
     * 检测技能树按键按下并打开 {@link SkillTreeScreen}，
     * 同时处理背包、宇宙魔方与模组设置按键。
     * </p>
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // consumeClick drains one queued press per call, so each press opens the screen at most
        // once.
        if (OPEN_SKILL_TREE.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            // 单人模式：检查服务端是否禁用了技能树
            if (mc.getSingleplayerServer() != null
                    && !WorldDifficultyStorage.getServerWorldSettings(mc.getSingleplayerServer()).isSkillTreeEnabled()) {
                if (mc.player != null) {
                    mc.player.displayClientMessage(
                            Component.translatable("message.yetrealm.skill_tree_disabled"),
                            true);
                }
                return;
            }
            // 多人模式：不在客户端预先阻止
            mc.setScreen(new SkillTreeScreen());
        }

        // The backpack click is consumed even while a screen is open, so that press is discarded
        // instead of waiting in the queue.
        boolean openBackpackPressed = OPEN_BACKPACK.consumeClick();
        boolean openCosmicCubePressed = isPressedKey(event, OPEN_COSMIC_CUBE);

        // The cosmic cube wins when both fire. Example: with both mappings on B, one press sets
        // both flags, so a single cube packet goes out with forceBackpackBind true and no backpack
        // packet is sent.
        if (Minecraft.getInstance().screen == null && openCosmicCubePressed) {
            OPEN_COSMIC_CUBE.consumeClick();
            boolean forceBackpackBind = openBackpackPressed
                    || OPEN_BACKPACK.matches(event.getKey(), event.getScanCode());
            PacketDistributor.sendToServer(
                    new PacketOpenCosmicCube(forceBackpackBind)
            );
        } else if (Minecraft.getInstance().screen == null && openBackpackPressed) {
            PacketDistributor.sendToServer(
                    new PacketOpenBackpack()
            );
        } else if (openCosmicCubePressed) {
            // With a screen open the queued cube click is drained, so it cannot fire later when
            // the screen closes.
            OPEN_COSMIC_CUBE.consumeClick();
        }

        // 检查模组设置按键
        if (OPEN_MOD_SETTINGS.consumeClick()) {
            Minecraft mc = Minecraft.getInstance();
            // The settings screen opens only over the world view, never on top of another screen.
            if (mc.screen == null) {
                mc.setScreen(new YetrealmHudSettingsScreen(null));
            }
        }
    }

    /**
     * Lowest priority, so this runs after other tick listeners and lastVerticalSpeed records the
     * player's motion as it stands at the end of the tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer localPlayer = mc.player;
        // With no player, all state is cleared so the next player starts with a fresh sync and no
        // jumps used.
        if (localPlayer == null) {
            soulEchoReturnKeyDown = false;
            resetJumpFeelOptimizationsSyncState();
            resetClientJumpState();
            return;
        }

        syncJumpFeelOptimizationsSettingIfNeeded(localPlayer);

        // While a screen is open, a held soul echo key is reported as released and jump input is
        // ignored, but vertical speed is still recorded so the next tick compares against current
        // motion.
        if (mc.screen != null) {
            updateSoulEchoReturnInput(false);
            lastVerticalSpeed = localPlayer.getDeltaMovement().y;
            return;
        }

        updateSoulEchoReturnInput(SOUL_ECHO_RETURN.isDown() && hasSoulEchoBootsEquipped(localPlayer));
        handlePlayerExtraJumpInput(mc, localPlayer);
        lastVerticalSpeed = localPlayer.getDeltaMovement().y;
    }

    /**
     * Lowest priority, so the zeroing below is applied after other movement input listeners have
     * run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer localPlayer)) {
            return;
        }

        // Holding the soul echo key with the boots equipped stops walking, jumping, sneaking and
        // sprinting on the client.
        if (Minecraft.getInstance().screen == null
                && SOUL_ECHO_RETURN.isDown()
                && hasSoulEchoBootsEquipped(localPlayer)) {
            Input input = event.getInput();
            input.forwardImpulse = 0.0F;
            input.leftImpulse = 0.0F;
            input.jumping = false;
            input.shiftKeyDown = false;
            localPlayer.setSprinting(false);
        }
    }

    /**
     * Sends PacketSoulEchoReturn only when the state changes. Example: holding the key for 40
     * ticks sends one true packet at the start and one false packet on release.
     */
    private static void updateSoulEchoReturnInput(boolean keyDown) {
        if (soulEchoReturnKeyDown == keyDown) {
            return;
        }

        soulEchoReturnKeyDown = keyDown;
        PacketDistributor.sendToServer(new PacketSoulEchoReturn(keyDown));
    }

    /**
     * True if any Curios slot holds the soul echo boots, and false when the player has no Curios
     * inventory.
     */
    private static boolean hasSoulEchoBootsEquipped(LocalPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.findFirstCurio(stack ->
                        stack.is(ModItems.SOUL_ECHO_BOOTS.get())).isPresent())
                .orElse(false);
    }

    private static boolean isPressedKey(InputEvent.Key event, KeyMapping keyMapping) {
        // Action 1 is the GLFW press action, so release (0) and repeat (2) events do not count.
        return event.getAction() == 1 && keyMapping.matches(event.getKey(), event.getScanCode());
    }

    /**
     * Sends the setting when its value changes, when the local player changes, or after a reset;
     * otherwise it returns without sending anything.
     */
    private static void syncJumpFeelOptimizationsSettingIfNeeded(LocalPlayer localPlayer) {
        boolean enabled = ClientConfig.isJumpFeelOptimizationsEnabled();
        UUID localPlayerUuid = localPlayer.getUUID();
        if (jumpFeelOptimizationsSyncValid
                && lastSyncedJumpFeelOptimizationsEnabled == enabled
                && localPlayerUuid.equals(jumpFeelOptimizationsSyncedPlayerId)) {
            return;
        }

        PacketDistributor.sendToServer(new PacketSyncJumpFeelOptimizations(enabled));
        jumpFeelOptimizationsSyncValid = true;
        lastSyncedJumpFeelOptimizationsEnabled = enabled;
        jumpFeelOptimizationsSyncedPlayerId = localPlayerUuid;
    }

    /**
     * Called once per tick while no screen is open. Example with a maximum of 2: jump from the
     * ground and release, and canTriggerExtraJump becomes true; press, and used becomes 1; release
     * and press again, and used becomes 2; later presses do nothing until a reset state is
     * reached.
     */
    private static void handlePlayerExtraJumpInput(Minecraft mc, LocalPlayer localPlayer) {
        if (shouldResetPlayerJumpState(localPlayer)) {
            localExtraJumpsUsed = 0;
            hasReleasedJumpKey = false;
            // hasReleasedJumpKey stays false here, so the jump key must be let go in the air
            // before the first extra jump.
            canTriggerExtraJump = ModPlayerEvents.getMaxExtraJumps(localPlayer) > 0;
            return;
        }

        int maxExtraJumps = ModPlayerEvents.getMaxExtraJumps(localPlayer);
        if (maxExtraJumps <= 0) {
            hasReleasedJumpKey = false;
            canTriggerExtraJump = false;
            return;
        }

        if (localExtraJumpsUsed > maxExtraJumps) {
            // Clamps the count when the maximum drops in mid-air, so the remaining count never
            // goes negative.
            localExtraJumpsUsed = maxExtraJumps;
        }

        boolean jumpDown = isJumpActionDown(mc, localPlayer);
        if (!jumpDown) {
            hasReleasedJumpKey = true;
            canTriggerExtraJump = localExtraJumpsUsed < maxExtraJumps;
            return;
        }

        if (!localPlayer.getAbilities().flying
                && canTriggerExtraJump
                && hasReleasedJumpKey
                && localExtraJumpsUsed < maxExtraJumps) {
            // If the velocity already shows a jump impulse on this press, the jump is counted
            // without a packet or a local jump, so the boost is not applied twice.
            if (wasExtraJumpAlreadyHandledThisPress(localPlayer)) {
                localExtraJumpsUsed++;
                canTriggerExtraJump = false;
                hasReleasedJumpKey = false;
                return;
            }

            localExtraJumpsUsed++;
            canTriggerExtraJump = false;
            hasReleasedJumpKey = false;
            // The server is asked first, then the jump is applied locally so the player feels it
            // without waiting for a reply.
            PacketDistributor.sendToServer(new PacketRequestExtraJump());
            ModPlayerEvents.performExtraJump(localPlayer);
        }
    }

    /**
     * Any of these states ends the airtime; the HUD check and the remaining-jump count use the
     * same test.
     */
    private static boolean shouldResetPlayerJumpState(LocalPlayer localPlayer) {
        return localPlayer.onGround()
                || localPlayer.onClimbable()
                || localPlayer.isInWaterOrBubble()
                || localPlayer.getAbilities().flying
                || localPlayer.isPassenger();
    }

    /**
     * Example: if the expected velocity were 0.5, the threshold is 0.3. Going from
     * lastVerticalSpeed -0.1 to 0.35 passes both checks (0.35 > -0.02 and 0.35 > 0.3), while a
     * slow rise from 0.30 to 0.35 fails the 0.08 step.
     */
    private static boolean wasExtraJumpAlreadyHandledThisPress(LocalPlayer localPlayer) {
        double currentVerticalSpeed = localPlayer.getDeltaMovement().y;
        double expectedJumpSpeed = ModPlayerEvents.getExpectedExtraJumpVerticalVelocity(localPlayer);
        return currentVerticalSpeed > lastVerticalSpeed + 0.08D
                && currentVerticalSpeed > expectedJumpSpeed * 0.60D;
    }

    private static boolean isJumpActionDown(Minecraft mc, LocalPlayer localPlayer) {
        // Under the CONFUSION effect the sneak key stands in for jump, so extra jumps follow that
        // key instead.
        if (localPlayer != null && localPlayer.hasEffect(ModEffects.CONFUSION)) {
            return mc.options.keyShift.isDown();
        }
        return mc.options.keyJump.isDown();
    }

    /**
     * Shows the HUD only when its option is on and the player is alive, not spectating, in none of
     * the reset states, and allowed at least one extra jump.
     */
    public static boolean shouldShowExtraJumpHud(LocalPlayer localPlayer) {
        return ClientConfig.isExtraJumpHudEnabled()
                && localPlayer != null
                && localPlayer.isAlive()
                && !localPlayer.isSpectator()
                && !shouldResetPlayerJumpState(localPlayer)
                && ModPlayerEvents.getMaxExtraJumps(localPlayer) > 0;
    }

    public static int getClientMaxExtraJumps(LocalPlayer localPlayer) {
        return Math.max(0, ModPlayerEvents.getMaxExtraJumps(localPlayer));
    }

    /**
     * Example: a maximum of 3 with 1 used gives 2. The used count is first clamped into 0 to max,
     * and 0 is returned in any reset state or when the maximum is 0 or less.
     */
    public static int getClientRemainingExtraJumps(LocalPlayer localPlayer) {
        int maxExtraJumps = getClientMaxExtraJumps(localPlayer);
        if (maxExtraJumps <= 0 || shouldResetPlayerJumpState(localPlayer)) {
            return 0;
        }

        int usedExtraJumps = Math.max(0, Math.min(localExtraJumpsUsed, maxExtraJumps));
        return Math.max(0, maxExtraJumps - usedExtraJumps);
    }

    private static void resetClientJumpState() {
        canTriggerExtraJump = false;
        hasReleasedJumpKey = false;
        localExtraJumpsUsed = 0;
        lastVerticalSpeed = 0.0D;
    }

    private static void resetJumpFeelOptimizationsSyncState() {
        // With valid false, the next tick sends the setting whatever enabled value is stored here.
        jumpFeelOptimizationsSyncValid = false;
        lastSyncedJumpFeelOptimizationsEnabled = true;
        jumpFeelOptimizationsSyncedPlayerId = null;
    }
}
