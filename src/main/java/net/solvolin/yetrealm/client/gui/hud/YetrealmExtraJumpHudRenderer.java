/*
 * Shows a small panel above the hotbar with one diamond per extra jump, filled for jumps still
 * available, plus a "+N" label when more than five remain. onRenderGui runs after each GUI frame:
 * it reads counts from ModKeyMappings while the HUD should show and reuses the last shown counts
 * while fading out. updateAnimation advances a shared static fade value and a change pulse, driven
 * by the player's tick count rather than by frames. renderJumpHud then builds the panel, pips and
 * label from the fill helpers and colour helpers, scaling every colour's alpha by the current
 * fade.
 */
package net.solvolin.yetrealm.client.gui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.client.ModKeyMappings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 额外跳跃 HUD。
 *
 * <p>该类只负责显示：最大与剩余额外跳跃次数来自 ModKeyMappings 提供的客户端数据。</p>
 */
@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmExtraJumpHudRenderer {
    // 最多单独绘制的菱形数量，超出的剩余次数以 "+N" 标签显示。
    private static final int MAX_EXACT_PIPS = 5;
    private static final int PIP_SIZE = 5;
    private static final int PIP_GAP = 3;
    private static final int PANEL_HEIGHT = 11;
    private static final int PANEL_PADDING_X = 5;
    private static final int PANEL_PADDING_Y = 3;
    /**
     * The panel's top sits 68 pixels above the screen bottom, except on very short screens, where
     * renderJumpHud holds it 28 pixels from the top.
     */
    private static final int PANEL_BOTTOM_OFFSET = 68;
    // 溢出标签的文字缩放。
    private static final float LABEL_SCALE = 0.62F;

    /**
     * These alpha values are the fully faded-in maxima; withAlpha scales each of them by the
     * current visibility.
     */
    private static final int BACKGROUND_COLOR = 0x94101218;
    private static final int BORDER_TOP_COLOR = 0x9ED6FBFF;
    private static final int BORDER_SIDE_COLOR = 0x6889DCEC;
    private static final int BORDER_BOTTOM_COLOR = 0x8E0A1820;
    private static final int BORDER_INNER_GLOW_COLOR = 0x30D6FBFF;

    private static final int READY_COLOR = 0xFFD6FBFF;
    private static final int READY_ACCENT_COLOR = 0xFF72E7FF;
    private static final int READY_PULSE_COLOR = 0xFFFFFFFF;
    private static final int EMPTY_COLOR = 0x48D6FBFF;
    private static final int LABEL_COLOR = 0xFFE9FCFF;
    private static final int LABEL_PULSE_COLOR = 0xFFFFFFFF;

    // 当前淡入淡出程度（0 到 1）。
    private static float visibility = 0.0F;
    // 使用 LocalPlayer 的 tickCount 驱动 HUD 动画，与渲染帧率无关。
    private static int lastTick = Integer.MIN_VALUE;
    // 上次观察到的剩余次数；-1 表示尚无基准。
    private static int lastRemaining = -1;
    // 剩余次数变化时的脉冲动画持续到此 Tick。
    private static int pulseUntilTick = 0;
    // Last counts shown while visible, drawn during the fade-out.
    private static int lastShownMaxExtraJumps = 0;
    private static int lastShownRemainingExtraJumps = 0;

    private YetrealmExtraJumpHudRenderer() {
    }

    /**
     * The HUD counts as visible only while a player exists, no screen is open, the GUI isn't
     * hidden and ModKeyMappings allows it.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        boolean visible = player != null
                && minecraft.screen == null
                && !minecraft.options.hideGui
                && ModKeyMappings.shouldShowExtraJumpHud(player);
        // While hidden, the counts cached from the last visible frame are reused so the fade-out
        // still has something to draw.
        int maxExtraJumps = visible ? ModKeyMappings.getClientMaxExtraJumps(player) : lastShownMaxExtraJumps;
        int remainingExtraJumps = visible ? ModKeyMappings.getClientRemainingExtraJumps(player) : lastShownRemainingExtraJumps;
        if (visible) {
            lastShownMaxExtraJumps = maxExtraJumps;
            lastShownRemainingExtraJumps = remainingExtraJumps;
        }
        // Animation is updated before the early return so the fade keeps moving even on frames
        // that draw nothing.
        updateAnimation(player, visible, remainingExtraJumps);
        // Because updateAnimation snaps to 0 once within 0.025, a faded-out HUD reaches exactly 0
        // and stays skipped.
        if (visibility <= 0.02F || player == null || maxExtraJumps <= 0) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        renderJumpHud(event.getGuiGraphics(), minecraft.font, player, maxExtraJumps, remainingExtraJumps, visibility);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Uses the shared statics visibility, lastTick, lastRemaining and pulseUntilTick; it must run
     * once per frame before rendering.
     */
    private static void updateAnimation(LocalPlayer player, boolean visible, int remainingExtraJumps) {
        if (player == null) {
            // Without a player there is no tick count, so the fade decays by 22% per frame and the
            // tick and remaining baselines are reset.
            visibility += (0.0F - visibility) * 0.22F;
            lastRemaining = -1;
            lastTick = Integer.MIN_VALUE;
            return;
        }

        int tick = player.tickCount;
        // The first call after a reset counts one tick; further frames within the same tick count
        // none.
        int elapsedTicks = lastTick == Integer.MIN_VALUE ? 1 : Math.max(0, tick - lastTick);
        float targetVisibility = visible ? 1.0F : 0.0F;
        // Fading in from 0, one tick moves visibility to 0.22 and the next to about 0.39; five or
        // more elapsed ticks give a step of 1 and reach the target at once.
        float step = Math.min(1.0F, elapsedTicks * 0.22F);

        // 按经过的 Tick 数逼近目标可见度，接近时直接对齐。
        visibility += (targetVisibility - visibility) * step;
        if (Math.abs(targetVisibility - visibility) < 0.025F) {
            visibility = targetVisibility;
        }

        // A change in remaining jumps, including the first visible frame after a reset where the
        // baseline is -1, starts a pulse lasting 7 ticks.
        if (visible && remainingExtraJumps != lastRemaining) {
            pulseUntilTick = tick + 7;
            lastRemaining = remainingExtraJumps;
        } else if (!visible) {
            // 隐藏时清除基准，下次显示时重新记录剩余次数。
            lastRemaining = -1;
        }
        lastTick = tick;
    }

    private static void renderJumpHud(GuiGraphics guiGraphics, Font font, LocalPlayer player, int maxExtraJumps, int remainingExtraJumps, float alpha) {
        int pipCount = Math.min(maxExtraJumps, MAX_EXACT_PIPS);
        // The label counts remaining jumps beyond five, not maximum jumps: with max 8 and
        // remaining 7 there are five filled pips and "+2"; with remaining 4, four pips are filled,
        // one is empty and there is no label.
        int overflowRemainingJumps = Math.max(0, remainingExtraJumps - MAX_EXACT_PIPS);
        String label = overflowRemainingJumps > 0 ? "+" + overflowRemainingJumps : "";
        boolean hasLabel = !label.isEmpty();
        // Five pips need 5*5 + 4*3 = 37 pixels; a label 12 wide adds 3 + 2 + ceil(7.44) = 13,
        // giving a panel 50 + 10 = 60 wide, centered on the screen.
        int pipWidth = pipCount * PIP_SIZE + Math.max(0, pipCount - 1) * PIP_GAP;
        int labelWidth = hasLabel ? Mth.ceil(font.width(label) * LABEL_SCALE) : 0;
        int contentWidth = pipWidth + (hasLabel ? PIP_GAP + 2 + labelWidth : 0);
        int panelWidth = contentWidth + PANEL_PADDING_X * 2;
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();
        int panelX = screenWidth / 2 - panelWidth / 2;
        // On screens shorter than 96 pixels the panel stays 28 pixels from the top instead of
        // following the bottom offset.
        int panelY = Math.max(28, screenHeight - PANEL_BOTTOM_OFFSET);
        int contentX = panelX + PANEL_PADDING_X;
        int contentY = panelY + PANEL_PADDING_Y;

        renderChamferedPanel(guiGraphics, panelX, panelY, panelWidth, PANEL_HEIGHT, alpha);

        int readyPips = Math.max(0, Math.min(remainingExtraJumps, pipCount));
        // Pulse goes from 1 just after a change down to 0 seven ticks later; the blend amounts
        // turn this into at most 25%, 35% and 65% whitening for pips, highlights and label.
        float pulse = Math.max(0.0F, (pulseUntilTick - player.tickCount) / 7.0F);
        int readyColor = blendColor(READY_COLOR, READY_PULSE_COLOR, pulse * 0.25F);
        int accentColor = blendColor(READY_ACCENT_COLOR, READY_PULSE_COLOR, pulse * 0.35F);

        for (int index = 0; index < pipCount; index++) {
            int pipX = contentX + index * (PIP_SIZE + PIP_GAP);
            // Pips are filled from the left; the rest use the faint empty colour and get no
            // highlight.
            int pipColor = index < readyPips ? readyColor : EMPTY_COLOR;
            renderDiamond(guiGraphics, pipX, contentY, withAlpha(pipColor, alpha));
            if (index < readyPips) {
                renderDiamondHighlight(guiGraphics, pipX, contentY, withAlpha(accentColor, alpha));
            }
        }

        if (hasLabel) {
            int labelX = contentX + pipWidth + PIP_GAP + 2;
            int labelY = panelY + 2;
            int labelColor = blendColor(LABEL_COLOR, LABEL_PULSE_COLOR, pulse * 0.65F);
            renderScaledString(guiGraphics, font, label, labelX, labelY, withAlpha(labelColor, alpha), LABEL_SCALE);
        }
    }

    /**
     * Two overlapping background fills leave the four outer corner pixels empty, giving a
     * chamfered rectangle; edge lines and single corner pixels then trace its outline.
     */
    private static void renderChamferedPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, float alpha) {
        guiGraphics.fill(x + 1, y, x + width - 1, y + height, withAlpha(BACKGROUND_COLOR, alpha));
        guiGraphics.fill(x, y + 1, x + width, y + height - 1, withAlpha(BACKGROUND_COLOR, alpha));

        guiGraphics.fill(x + 2, y, x + width - 2, y + 1, withAlpha(BORDER_TOP_COLOR, alpha));
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, withAlpha(BORDER_INNER_GLOW_COLOR, alpha));
        guiGraphics.fill(x + 2, y + height - 1, x + width - 2, y + height, withAlpha(BORDER_BOTTOM_COLOR, alpha));
        guiGraphics.fill(x, y + 2, x + 1, y + height - 2, withAlpha(BORDER_SIDE_COLOR, alpha));
        guiGraphics.fill(x + width - 1, y + 2, x + width, y + height - 2, withAlpha(BORDER_SIDE_COLOR, alpha));

        guiGraphics.fill(x + 1, y + 1, x + 2, y + 2, withAlpha(BORDER_TOP_COLOR, alpha));
        guiGraphics.fill(x + width - 2, y + 1, x + width - 1, y + 2, withAlpha(BORDER_TOP_COLOR, alpha));
        guiGraphics.fill(x + 1, y + height - 2, x + 2, y + height - 1, withAlpha(BORDER_BOTTOM_COLOR, alpha));
        guiGraphics.fill(x + width - 2, y + height - 2, x + width - 1, y + height - 1, withAlpha(BORDER_BOTTOM_COLOR, alpha));
    }

    /**
     * A 5×5 diamond made of rows 1, 3, 5, 3 and 1 pixels wide.
     */
    private static void renderDiamond(GuiGraphics guiGraphics, int x, int y, int color) {
        guiGraphics.fill(x + 2, y, x + 3, y + 1, color);
        guiGraphics.fill(x + 1, y + 1, x + 4, y + 2, color);
        guiGraphics.fill(x, y + 2, x + 5, y + 3, color);
        guiGraphics.fill(x + 1, y + 3, x + 4, y + 4, color);
        guiGraphics.fill(x + 2, y + 4, x + 3, y + 5, color);
    }

    /**
     * Two short strokes in the upper-left half of the diamond act as a highlight.
     */
    private static void renderDiamondHighlight(GuiGraphics guiGraphics, int x, int y, int color) {
        guiGraphics.fill(x + 2, y + 1, x + 4, y + 2, color);
        guiGraphics.fill(x + 1, y + 2, x + 3, y + 3, color);
    }

    private static void renderScaledString(GuiGraphics guiGraphics, Font font, String text, float x, float y, int color, float scale) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, text, 0, 0, color, false);
        poseStack.popPose();
    }

    /**
     * Scales the colour's own alpha instead of replacing it: a background alpha of 0x94 (148) at
     * visibility 0.5 becomes 74.
     */
    private static int withAlpha(int color, float alphaScale) {
        int alpha = Mth.clamp(Mth.floor(((color >>> 24) & 0xFF) * Mth.clamp(alphaScale, 0.0F, 1.0F)), 0, 255);
        return alpha << 24 | (color & 0x00FFFFFF);
    }

    /**
     * Each channel is interpolated and floored independently; at amount 0.25 from READY_COLOR
     * toward white, red goes from 214 to floor(224.25) = 224.
     */
    private static int blendColor(int fromColor, int toColor, float amount) {
        float clampedAmount = Mth.clamp(amount, 0.0F, 1.0F);
        int alpha = Mth.floor(Mth.lerp(clampedAmount, (fromColor >>> 24) & 0xFF, (toColor >>> 24) & 0xFF));
        int red = Mth.floor(Mth.lerp(clampedAmount, (fromColor >>> 16) & 0xFF, (toColor >>> 16) & 0xFF));
        int green = Mth.floor(Mth.lerp(clampedAmount, (fromColor >>> 8) & 0xFF, (toColor >>> 8) & 0xFF));
        int blue = Mth.floor(Mth.lerp(clampedAmount, fromColor & 0xFF, toColor & 0xFF));
        return alpha << 24 | red << 16 | green << 8 | blue;
    }
}
