/*
 * Replaces the food bar with a themed horizontal bar that shows food, saturation and a pulsing
 * preview of what the held food would add. onRenderFood runs at the lowest priority when the food
 * layer is about to draw, cancels it, and paints in a fixed order: the empty bar, the food fill,
 * the saturation fill, the preview growth, the food icon, and then the numeric label. Widths come
 * from toPixels, which scales each value against the displayed maximum hunger. A low-hunger
 * severity drives both the flash timing from the player's tick count and the strength of the icon
 * and label overlays.
 */
package net.solvolin.yetrealm.client.gui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.solvolin.yetrealm.food.YetrealmFoodData;
import net.solvolin.yetrealm.food.YetrealmHungerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/// Renders the custom hunger, saturation, and eat-preview bar for Yetrealm players.
@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmHungerHudRenderer {

    /**
     * Food at or below this fraction of the displayed maximum counts as low hunger, for example 8
     * of 20.
     */
    private static final float LOW_HUNGER_THRESHOLD_RATIO = 0.4F;
    /**
     * Lowest severity returned while in the low-hunger range, so even the mildest case gets a real
     * flash period and alpha.
     */
    private static final float MIN_DANGER_FLASH_SEVERITY = 0.2F;
    private static final int LOW_HUNGER_ICON_MIN_ALPHA = 58;
    private static final int LOW_HUNGER_ICON_MAX_ALPHA = 132;
    private static final int LOW_HUNGER_TEXT_MIN_ALPHA = 76;
    private static final int LOW_HUNGER_TEXT_MAX_ALPHA = 160;
    /**
     * Flash period in ticks, interpolated from slowest at low severity to fastest at full
     * severity.
     */
    private static final int SLOWEST_DANGER_FLASH_PERIOD_TICKS = 14;
    private static final int FASTEST_DANGER_FLASH_PERIOD_TICKS = 4;
    private static final ResourceLocation FOOD_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/food_full");
    private static final ResourceLocation FOOD_HUNGER_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/food_full_hunger");
    private static final int FOOD_ICON_WIDTH = 9;
    private static final int FOOD_ICON_HEIGHT = 9;
    /**
     * Draws the 9-pixel-tall icon about 8 pixels tall (9 × 0.8888889 ≈ 8).
     */
    private static final float FOOD_ICON_VERTICAL_SCALE = 0.8888889F;
    /**
     * ARGB tint for the icon blink; only its RGB channels are used, and the alpha comes from the
     * flash strength.
     */
    private static final int FOOD_BLINK_COLOR = 0xFFFFF1C9;
    private static final float FOOD_BLINK_FILL_ALPHA_BOOST = 0.08F;
    private static final float FOOD_BLINK_FILL_ALPHA_CAP = 0.72F;
    private static final float FOOD_BLINK_OUTLINE_ALPHA_SCALE = 0.55F;
    private static final float FOOD_BLINK_OUTLINE_ALPHA_CAP = 0.38F;
    /**
     * Vertical source offsets of the bar texture's row strips; each strip holds one state of the
     * bar and is sampled at the same columns as the on-screen position.
     */
    private static final int ROW_EMPTY = 0;
    private static final int ROW_FILLED = 10;
    private static final int ROW_SATURATION = 20;
    private static final int ROW_PREVIEW = 30;
    private static final int ROW_PREVIEW_SATURATION = 40;

    private YetrealmHungerHudRenderer() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderFood(RenderGuiLayerEvent.Pre event) {
        // Skipping cancelled events and other layers means this handler only acts on the food
        // layer that nothing else has already taken over.
        if (event.isCanceled() || !VanillaGuiLayers.FOOD_LEVEL.equals(event.getName())) {
            return;
        }

        HudThemes.HungerHudTheme theme = HudThemes.getHungerTheme();
        // With no theme, the handler returns before cancelling, so the vanilla food bar still
        // draws.
        if (theme == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Creative and spectator modes cannot hurt the player, so no bar is drawn there, which
        // matches the vanilla food layer.
        if (minecraft.player == null || minecraft.gameMode == null || minecraft.options.hideGui
                || !minecraft.gameMode.canHurtPlayer()) {
            return;
        }

        LocalPlayer player = minecraft.player;
        Gui gui = minecraft.gui;
        GuiGraphics guiGraphics = event.getGuiGraphics();
        int x = minecraft.getWindow().getGuiScaledWidth() / 2 + 10;
        // y is read from rightHeight before the increment below, so this bar sits at the current
        // top of the right-side stack.
        int y = minecraft.getWindow().getGuiScaledHeight() - gui.rightHeight - 2 + theme.barYOffset();
        // Growing rightHeight pushes later right-side layers up past this bar's reserved height.
        gui.rightHeight += theme.hudReservedHeight();

        event.setCanceled(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        YetrealmFoodData foodData = YetrealmHungerHelper.ensureCustomFoodData(player);
        // A floor of 1 keeps the width and severity divisions away from zero.
        int maxHunger = Math.max(1, YetrealmHungerHelper.getDisplayMaxHunger(player));
        int currentFood = foodData.getActualFoodLevel();
        float currentSaturation = foodData.getActualSaturationLevel();
        YetrealmHungerHelper.FoodPreview preview = YetrealmHungerHelper.getHeldFoodPreview(player);
        // Only the part after the leading static section scales with values; the floor of 1 keeps
        // toPixels from returning a negative width.
        int fillableWidth = Math.max(1, theme.barWidth() - theme.leadingStaticWidth());
        float lowHungerSeverity = resolveLowHungerSeverity(currentFood, maxHunger);
        boolean lowHungerFlashing = isDangerFlashActive(player.tickCount, lowHungerSeverity);
        int lowHungerFlashAlpha = lowHungerFlashing ? alphaForDangerSeverity(lowHungerSeverity, LOW_HUNGER_ICON_MIN_ALPHA, LOW_HUNGER_ICON_MAX_ALPHA) : 0;
        int lowHungerTextAlpha = lowHungerFlashing ? alphaForDangerSeverity(lowHungerSeverity, LOW_HUNGER_TEXT_MIN_ALPHA, LOW_HUNGER_TEXT_MAX_ALPHA) : 0;

        // The full-width empty row is drawn first, so the fills below overlay it, including its
        // leading static section.
        blitSegment(guiGraphics, theme, x, y, ROW_EMPTY, ROW_EMPTY, theme.barWidth());

        int currentFoodWidth = toPixels(currentFood, maxHunger, fillableWidth);
        int currentSaturationWidth = toPixels(currentSaturation, maxHunger, fillableWidth);

        if (currentFoodWidth > 0) {
            blitBodySegment(guiGraphics, theme, x, y, ROW_EMPTY, ROW_FILLED, currentFoodWidth);
        }

        if (currentSaturationWidth > 0) {
            // Saturation draws after food over the same body columns, so where both are shown the
            // saturation row covers the food row.
            blitBodySegment(guiGraphics, theme, x, y, ROW_EMPTY, ROW_SATURATION, currentSaturationWidth);
        }

        if (preview != null) {
            renderPreview(guiGraphics, theme, minecraft, player, x, y, maxHunger, fillableWidth, currentFoodWidth, currentSaturationWidth, preview);
        }

        renderFoodIcon(guiGraphics, theme, player, x, y, lowHungerFlashAlpha);

        renderLabel(
                guiGraphics,
                theme,
                minecraft.font,
                x,
                y,
                currentFood,
                maxHunger,
                preview,
                resolveTextColor(player, currentFood, maxHunger, currentSaturation > 0.0F),
                lowHungerTextAlpha
        );

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Draws only the growth from the current width up to the projected width, so the preview
     * appears as an extension of each fill.
     */
    private static void renderPreview(
            GuiGraphics guiGraphics,
            HudThemes.HungerHudTheme theme,
            Minecraft minecraft,
            LocalPlayer player,
            int x,
            int y,
            int maxHunger,
            int fillableWidth,
            int currentFoodWidth,
            int currentSaturationWidth,
            YetrealmHungerHelper.FoodPreview preview
    ) {
        // Sine in [-1, 1] maps to an alpha between 0.42 and 0.78.
        float pulse = 0.42F + ((1.0F + Mth.sin((float) player.tickCount * 0.35F)) * 0.18F);
        int previewFoodWidth = toPixels(preview.projectedFood(), maxHunger, fillableWidth);
        if (previewFoodWidth > currentFoodWidth) {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, pulse);
            blitBodySegment(guiGraphics, theme, x, y, currentFoodWidth, ROW_PREVIEW, previewFoodWidth - currentFoodWidth);
        }

        int previewSaturationWidth = toPixels(preview.projectedSaturation(), maxHunger, fillableWidth);
        if (previewSaturationWidth > currentSaturationWidth) {
            // Saturation growth is drawn 0.12 more opaque, within 0.54 to 0.90.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, Math.min(1.0F, pulse + 0.12F));
            blitBodySegment(guiGraphics, theme, x, y, currentSaturationWidth, ROW_PREVIEW_SATURATION, previewSaturationWidth - currentSaturationWidth);
        }

        // Shader colour is global state, so it is reset to keep the icon and label from inheriting
        // the pulse alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderLabel(
            GuiGraphics guiGraphics,
            HudThemes.HungerHudTheme theme,
            Font font,
            int x,
            int y,
            int food,
            int maxHunger,
            YetrealmHungerHelper.FoodPreview preview,
            int color,
            int flashAlpha
    ) {
        // Example: food 7 of 20 holding food worth 4 gives "7/20 +4"; a zero gain adds no suffix.
        String label = food + "/" + maxHunger;
        if (preview != null && preview.foodGain() > 0) {
            label = label + " +" + preview.foodGain();
        }

        int textAreaStart = x + theme.iconSectionWidth();
        int textAreaWidth = theme.barWidth() - theme.iconSectionWidth() - theme.textRightPadding();
        int maxTextWidth = textAreaWidth - 2;
        // Scales the label down to fit the text area less a 2-pixel margin, but never above the
        // theme's maximum scale.
        float scale = Math.min(theme.maxTextScale(), (float) maxTextWidth / Math.max(1, font.width(label)));
        PoseStack poseStack = guiGraphics.pose();

        poseStack.pushPose();
        // Centres horizontally in the text area; a smaller scale moves the text down by (1 -
        // scale) × 3 pixels, for example 0.6 at scale 0.8.
        poseStack.translate(textAreaStart + (textAreaWidth / 2.0F), y + 1.0F + ((1.0F - scale) * 3.0F), 0.0F);
        poseStack.scale(scale, scale, 1.0F);

        // Negative half width centres the string on the translated origin.
        int labelX = Mth.floor(-font.width(label) / 2.0F);
        guiGraphics.drawString(font, label, labelX, 0, color, false);

        if (flashAlpha > 0) {
            // A second, warm-tinted copy drawn at the flash alpha over the normal colour makes the
            // label blink.
            guiGraphics.drawString(font, label, labelX, 0, colorWithAlpha(flashAlpha, 0xFF, 0xD1, 0x6B), false);
        }
        poseStack.popPose();
    }

    private static void renderFoodIcon(GuiGraphics guiGraphics, HudThemes.HungerHudTheme theme, LocalPlayer player, int barX, int barY, int flashAlpha) {
        // Centres the 9-pixel icon in the icon section, clamped so it never starts left of the
        // bar.
        int iconX = barX + Math.max(0, (theme.iconSectionWidth() - FOOD_ICON_WIDTH) / 2);
        int iconY = barY + Math.max(0, (theme.barHeight() - FOOD_ICON_HEIGHT) / 2);
        ResourceLocation sprite = player.hasEffect(MobEffects.HUNGER) ? FOOD_HUNGER_FULL_SPRITE : FOOD_FULL_SPRITE;

        renderBottomAlignedScaledSprite(
                guiGraphics,
                sprite,
                iconX,
                iconY,
                FOOD_ICON_WIDTH,
                FOOD_ICON_HEIGHT,
                FOOD_ICON_VERTICAL_SCALE
        );

        if (flashAlpha > 0) {
            renderFoodBlink(guiGraphics, sprite, iconX, iconY, flashAlpha);
        }
    }

    /**
     * Four copies offset by one pixel left, right, up and down form a faint outline, then one copy
     * in place adds the fill. Example: flashAlpha 132 gives fill min(0.72, 0.518 + 0.08) ≈ 0.598
     * and outline min(0.38, 0.598 × 0.55) ≈ 0.329.
     */
    private static void renderFoodBlink(
            GuiGraphics guiGraphics,
            ResourceLocation sprite,
            int iconX,
            int iconY,
            int flashAlpha
    ) {
        float red = colorComponent(FOOD_BLINK_COLOR, 16);
        float green = colorComponent(FOOD_BLINK_COLOR, 8);
        float blue = colorComponent(FOOD_BLINK_COLOR, 0);
        float fillAlpha = Math.min(FOOD_BLINK_FILL_ALPHA_CAP, (flashAlpha / 255.0F) + FOOD_BLINK_FILL_ALPHA_BOOST);
        float outlineAlpha = Math.min(FOOD_BLINK_OUTLINE_ALPHA_CAP, fillAlpha * FOOD_BLINK_OUTLINE_ALPHA_SCALE);

        renderTintedBottomAlignedScaledSprite(guiGraphics, sprite, iconX - 1, iconY, FOOD_ICON_WIDTH, FOOD_ICON_HEIGHT, FOOD_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedBottomAlignedScaledSprite(guiGraphics, sprite, iconX + 1, iconY, FOOD_ICON_WIDTH, FOOD_ICON_HEIGHT, FOOD_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedBottomAlignedScaledSprite(guiGraphics, sprite, iconX, iconY - 1, FOOD_ICON_WIDTH, FOOD_ICON_HEIGHT, FOOD_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedBottomAlignedScaledSprite(guiGraphics, sprite, iconX, iconY + 1, FOOD_ICON_WIDTH, FOOD_ICON_HEIGHT, FOOD_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedBottomAlignedScaledSprite(guiGraphics, sprite, iconX, iconY, FOOD_ICON_WIDTH, FOOD_ICON_HEIGHT, FOOD_ICON_VERTICAL_SCALE, red, green, blue, fillAlpha);
    }

    private static void renderBottomAlignedScaledSprite(
            GuiGraphics guiGraphics,
            ResourceLocation sprite,
            int x,
            int y,
            int width,
            int height,
            float verticalScale
    ) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        // Shifts down by the height the scale removes (9 − 8 = 1 pixel), so the shrunken sprite
        // keeps its bottom edge at y + height.
        poseStack.translate(x, y + height - (height * verticalScale), 0.0F);
        poseStack.scale(1.0F, verticalScale, 1.0F);
        guiGraphics.blitSprite(sprite, 0, 0, width, height);
        poseStack.popPose();
    }

    private static void renderTintedBottomAlignedScaledSprite(
            GuiGraphics guiGraphics,
            ResourceLocation sprite,
            int x,
            int y,
            int width,
            int height,
            float verticalScale,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y + height - (height * verticalScale), 0.0F);
        poseStack.scale(1.0F, verticalScale, 1.0F);
        RenderSystem.setShaderColor(red, green, blue, alpha);
        guiGraphics.blitSprite(sprite, 0, 0, width, height);
        // Restores the white opaque shader colour right after the draw, so each tinted copy leaves
        // no state behind.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.popPose();
    }

    private static float colorComponent(int color, int shift) {
        // Extracts one 8-bit channel as 0..1; shift 16 is red, 8 is green, 0 is blue.
        return (float) ((color >> shift) & 0xFF) / 255.0F;
    }

    private static void blitSegment(
            GuiGraphics guiGraphics,
            HudThemes.HungerHudTheme theme,
            int x,
            int y,
            int sourceX,
            int sourceY,
            int width
    ) {
        // Zero or negative widths are skipped, so callers can pass computed differences without
        // checking them.
        if (width <= 0) {
            return;
        }

        // The texture size is given as barWidth by textureHeight, so texture columns map
        // one-to-one onto bar columns.
        guiGraphics.blit(
                theme.barTexture(),
                x,
                y,
                sourceX,
                sourceY,
                width,
                theme.barHeight(),
                theme.barWidth(),
                theme.textureHeight()
        );
    }

    private static void blitBodySegment(
            GuiGraphics guiGraphics,
            HudThemes.HungerHudTheme theme,
            int x,
            int y,
            int sourceBodyX,
            int sourceY,
            int width
    ) {
        if (width <= 0) {
            return;
        }

        // The same offset is applied on screen and in the texture, so body segments start after
        // the static leading section and stay aligned with their source columns.
        int start = theme.leadingStaticWidth() + sourceBodyX;
        blitSegment(guiGraphics, theme, x + start, y, start, sourceY, width);
    }

    private static int toPixels(float value, float maxValue, int barWidth) {
        // Zero or negative values draw nothing.
        if (value <= 0.0F || maxValue <= 0.0F) {
            return 0;
        }

        // Rounds up, so any positive value shows at least one pixel (0.1 of 20 over 100 px gives
        // 1), and values above the maximum are clamped to the full width.
        return Mth.clamp(Mth.ceil(barWidth * (value / maxValue)), 0, barWidth);
    }

    private static float resolveLowHungerSeverity(int currentFood, int maxHunger) {
        // Example: max 20 gives threshold 8; food 8 yields 0.2, food 4 yields 0.5 and food 0
        // yields 1.0.
        float thresholdFood = Math.max(1.0F, maxHunger * LOW_HUNGER_THRESHOLD_RATIO);
        if (currentFood > thresholdFood) {
            return 0.0F;
        }

        return severityForDangerThreshold(currentFood, thresholdFood);
    }

    private static int resolveTextColor(LocalPlayer player, int foodLevel, int maxHunger, boolean hasSaturation) {
        // Checks run in priority order: low hunger, then the Hunger effect, then any saturation,
        // then the default colour.
        if (foodLevel <= maxHunger * LOW_HUNGER_THRESHOLD_RATIO) {
            return 0xFFFFD3BF;
        }
        if (player.hasEffect(MobEffects.HUNGER)) {
            return 0xFFFFE1AA;
        }
        if (hasSaturation) {
            return 0xFFFFF0C0;
        }
        return 0xFFF7E4D4;
    }

    private static float severityForDangerThreshold(float remainingValue, float thresholdValue) {
        if (thresholdValue <= 0.0F || remainingValue > thresholdValue) {
            return 0.0F;
        }

        // Severity rises linearly as the remaining value falls from the threshold to zero, then is
        // raised to the minimum flash severity.
        float normalized = 1.0F - Mth.clamp(remainingValue / thresholdValue, 0.0F, 1.0F);
        return Math.max(MIN_DANGER_FLASH_SEVERITY, normalized);
    }

    private static boolean isDangerFlashActive(int tickCount, float severity) {
        if (severity <= 0.0F) {
            return false;
        }

        // Example: severity 0.2 gives period floor(14 − 2) = 12, severity 0.5 gives 9, and
        // severity 1 gives 4.
        int period = Mth.clamp(
                Mth.floor(Mth.lerp(Mth.clamp(severity, 0.0F, 1.0F), SLOWEST_DANGER_FLASH_PERIOD_TICKS, FASTEST_DANGER_FLASH_PERIOD_TICKS)),
                FASTEST_DANGER_FLASH_PERIOD_TICKS,
                SLOWEST_DANGER_FLASH_PERIOD_TICKS
        );
        // On for the first half of each period; with period 9 that is ticks 0 to 3, and period / 2
        // is floored at 1.
        return tickCount % period < Math.max(1, period / 2);
    }

    private static int alphaForDangerSeverity(float severity, int minAlpha, int maxAlpha) {
        float clampedSeverity = Mth.clamp(severity, 0.0F, 1.0F);
        // Example: severity 0.5 on the icon range 58 to 132 gives alpha 95.
        return Mth.clamp(Mth.floor(Mth.lerp(clampedSeverity, minAlpha, maxAlpha)), minAlpha, maxAlpha);
    }

    private static int colorWithAlpha(int alpha, int red, int green, int blue) {
        // Packs the channels as ARGB, each masked to 8 bits.
        return ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }
}
