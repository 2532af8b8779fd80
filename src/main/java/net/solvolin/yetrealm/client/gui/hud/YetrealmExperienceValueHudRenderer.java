/*
 * Draws a badge showing the player's experience point count just right of the vanilla experience
 * bar. onRenderExperienceBar reacts only once the experience bar layer has finished drawing, and
 * returns early unless the config flag is on and that bar would be on screen. It then sets blend
 * and depth state around renderExperienceValue. That method computes the badge's position and text
 * scale, then hands off to renderBadge for the stretched three-part texture and to
 * renderScaledString for a shadow copy and the main copy of the number.
 */
package net.solvolin.yetrealm.client.gui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.util.TrueExperienceCostUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 原版经验条旁的经验数值标签。
 *
 * <p>只负责显示。该类仅在客户端运行，
 * 并在原版经验条层渲染完成后绘制一个数字徽章，展示真实经验点数。</p>
 */
@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmExperienceValueHudRenderer {
    // 原版经验条尺寸与位置，用于锚点计算。
    private static final int EXPERIENCE_BAR_WIDTH = 182;
    private static final int EXPERIENCE_BAR_HEIGHT = 5;
    private static final int EXPERIENCE_BAR_Y_OFFSET = 29;

    // 徽章与原版经验条右端之间留出两个 GUI 像素，与屏幕右边缘留出三个。
    private static final int BAR_RIGHT_GAP = 2;
    private static final int SCREEN_RIGHT_MARGIN = 3;

    // 徽章为 9 像素高；数字在文本区域内缩放。
    private static final ResourceLocation BADGE_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/gui/hud/experience_value_badge.png");
    /**
     * The sheet is 29 by 11 pixels: columns 0–23 hold the left cap, column 24 holds the one-pixel
     * body slice that is repeated, and columns 25–28 hold the right cap.
     */
    private static final int BADGE_TEXTURE_WIDTH = 29;
    private static final int BADGE_TEXTURE_HEIGHT = 11;
    private static final int BADGE_LEFT_TEXTURE_WIDTH = 24;
    /**
     * Every part is drawn 9 pixels tall from the full 11-pixel source height, and the left cap is
     * drawn 22 wide from 24 source columns, so both axes are squeezed.
     */
    private static final int BADGE_LEFT_WIDTH = 22;
    private static final int BADGE_LEFT_HEIGHT = 9;
    private static final int BADGE_NUMBER_HEIGHT = 9;
    private static final int BADGE_NUMBER_Y_OFFSET = 0;
    private static final int BADGE_BODY_U = 24;
    private static final int BADGE_RIGHT_U = 25;
    private static final int BADGE_RIGHT_WIDTH = 4;
    private static final int NUMBER_PADDING_X = 3;
    private static final int MIN_NUMBER_AREA_WIDTH = 14;

    /**
     * Horizontal text scale runs between 0.45 and 0.78; the vertical scale is derived from it
     * separately and never drops below 0.35.
     */
    private static final float TEXT_SCALE = 0.78F;
    private static final float MIN_TEXT_SCALE = 0.45F;
    private static final float MIN_TEXT_Y_SCALE = 0.35F;
    private static final float TEXT_VERTICAL_SQUEEZE_PIXELS = 1.0F;
    private static final int TEXT_COLOR = 0xFFE9FF9A;
    private static final int TEXT_SHADOW_COLOR = 0xFF1C250A;

    private YetrealmExperienceValueHudRenderer() {
    }

    /**
     * LOWEST priority runs this listener after higher-priority listeners of the same Post event,
     * so the badge is painted over anything they draw.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderExperienceBar(RenderGuiLayerEvent.Post event) {
        if (!VanillaGuiLayers.EXPERIENCE_BAR.equals(event.getName())) {
            return;
        }

        if (!ClientConfig.isExperienceValueHudEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // A jumpable vehicle means the jump bar takes the experience bar's place, and game modes
        // without experience show no bar, so the badge is skipped in both cases.
        if (player == null || minecraft.gameMode == null || minecraft.options.hideGui || player.jumpableVehicle() != null || !minecraft.gameMode.hasExperience()) {
            return;
        }

        // Blending lets the texture's and text's alpha show, and with depth testing off the badge
        // draws over earlier layers; afterwards depth testing is set back on and blending off.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        renderExperienceValue(event.getGuiGraphics(), minecraft.font, TrueExperienceCostUtil.currentExperience(player));
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static void renderExperienceValue(GuiGraphics guiGraphics, Font font, int experience) {
        // Negative values are shown as 0.
        String label = Integer.toString(Math.max(0, experience));
        int barX = guiGraphics.guiWidth() / 2 - EXPERIENCE_BAR_WIDTH / 2;
        int barY = guiGraphics.guiHeight() - EXPERIENCE_BAR_Y_OFFSET;

        // 徽章紧贴经验条右侧，并被限制在屏幕内；空间不足时缩小数字。
        int idealX = barX + EXPERIENCE_BAR_WIDTH + BAR_RIGHT_GAP;
        // The result is kept at least 1 even when the bar already reaches the right margin.
        int availableWidth = Math.max(1, guiGraphics.guiWidth() - idealX - SCREEN_RIGHT_MARGIN);
        int fixedWidth = BADGE_LEFT_WIDTH + BADGE_RIGHT_WIDTH + NUMBER_PADDING_X * 2;
        // Example: guiWidth 400 gives barX 109, idealX 293 and availableWidth 104; fixedWidth is
        // 32, so with a label 24 wide, 72/24 = 3 is clamped down to 0.78. Only narrow screens drop
        // the scale below 0.78.
        float scale = Mth.clamp((availableWidth - fixedWidth) / (float) Math.max(1, font.width(label)), MIN_TEXT_SCALE, TEXT_SCALE);
        int textWidth = Mth.ceil(font.width(label) * scale);
        // With width 24 at 0.78, textWidth is ceil(18.72) = 19 and the number area is 25; short
        // labels still get at least 14 pixels.
        int numberAreaWidth = Math.max(MIN_NUMBER_AREA_WIDTH, textWidth + NUMBER_PADDING_X * 2);
        int badgeWidth = BADGE_LEFT_WIDTH + numberAreaWidth + BADGE_RIGHT_WIDTH;
        // If the badge would cross the right margin it slides left, possibly over the bar; the
        // outer max keeps the upper bound from going below 0.
        int badgeX = Mth.clamp(idealX, 0, Math.max(0, guiGraphics.guiWidth() - badgeWidth - SCREEN_RIGHT_MARGIN));
        // Centers the 9-pixel badge on the 5-pixel bar: (9 - 5) / 2 puts it 2 pixels higher.
        int badgeY = barY - (BADGE_NUMBER_HEIGHT - EXPERIENCE_BAR_HEIGHT) / 2;
        // The vertical scale is one font pixel smaller than the horizontal one; with a lineHeight
        // of 9 and scale 0.78 it is about 0.669.
        float textYScale = Math.max(MIN_TEXT_Y_SCALE, scale - TEXT_VERTICAL_SQUEEZE_PIXELS / font.lineHeight);
        float textX = badgeX + BADGE_LEFT_WIDTH + (numberAreaWidth - textWidth) * 0.5F;
        // Centers the shrunken glyphs in the line height; in the example above they move down by
        // (9 - 6.02) / 2 ≈ 1.49 pixels.
        float textY = badgeY + BADGE_NUMBER_Y_OFFSET + Math.max(0.0F, (font.lineHeight - font.lineHeight * textYScale) * 0.5F);

        renderBadge(guiGraphics, badgeX, badgeY, numberAreaWidth);
        // The shadow is drawn first, one pixel down and right, so the main text painted next
        // covers it.
        renderScaledString(guiGraphics, font, label, textX + 1.0F, textY + 1.0F, TEXT_SHADOW_COLOR, scale, textYScale);
        renderScaledString(guiGraphics, font, label, textX, textY, TEXT_COLOR, scale, textYScale);
    }

    /**
     * Left cap, then the body stretched one column at a time across numberAreaWidth, then the
     * right cap directly after the body.
     */
    private static void renderBadge(GuiGraphics guiGraphics, int x, int y, int numberAreaWidth) {
        blitBadgePart(guiGraphics, x, y, BADGE_LEFT_WIDTH, BADGE_NUMBER_HEIGHT, 0, BADGE_LEFT_TEXTURE_WIDTH);

        int bodyX = x + BADGE_LEFT_WIDTH;
        int numberY = y + BADGE_NUMBER_Y_OFFSET;
        for (int i = 0; i < numberAreaWidth; i++) {
            blitBadgePart(guiGraphics, bodyX + i, numberY, 1, BADGE_NUMBER_HEIGHT, BADGE_BODY_U, 1);
        }

        blitBadgePart(guiGraphics, bodyX + numberAreaWidth, numberY, BADGE_RIGHT_WIDTH, BADGE_NUMBER_HEIGHT, BADGE_RIGHT_U, BADGE_RIGHT_WIDTH);
    }

    /**
     * Maps a sourceWidth × 11 region starting at uOffset onto a width × height rectangle of the 29
     * × 11 sheet.
     */
    private static void blitBadgePart(GuiGraphics guiGraphics, int x, int y, int width, int height, int uOffset, int sourceWidth) {
        guiGraphics.blit(BADGE_TEXTURE, x, y, width, height, uOffset, 0, sourceWidth, BADGE_TEXTURE_HEIGHT, BADGE_TEXTURE_WIDTH, BADGE_TEXTURE_HEIGHT);
    }

    /**
     * Translating before scaling keeps the string anchored at (x, y) while its glyphs shrink, and
     * push/pop keeps the transform from affecting later drawing.
     */
    private static void renderScaledString(GuiGraphics guiGraphics, Font font, String text, float x, float y, int color, float xScale, float yScale) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(xScale, yScale, 1.0F);
        guiGraphics.drawString(font, text, 0, 0, color, false);
        poseStack.popPose();
    }
}
