/*
 * Replaces the vanilla player-health HUD layer on the client with a themed horizontal bar, a heart
 * icon and a centered health label. It handles the pre-render event for the health layer, cancels
 * it, and draws the bar's layers in order: empty background, status-colored fill, absorption,
 * damage or heal trail, blink flash, heart, and text. Shared static fields carry the trail value,
 * the floating delta label and the blink window from frame to frame. These fields are keyed to the
 * local player's entity id and are cleared whenever no theme is set, the HUD can't be shown, or
 * the id changes. Each frame runs the trackers in a fixed order (player reset, delta, full-health
 * snap, trail) before any width is computed from them.
 */
package net.solvolin.yetrealm.client.gui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.effect.ModEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Handlers are static and run only on the client side for this mod id, so all per-frame memory
 * lives in static fields below.
 */
@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmHealthHudRenderer {
    /**
     * Fraction of effective maximum (max health plus absorption) under which the danger flash
     * starts; with 20 max health and no absorption the threshold is 8, and it never drops below 1.
     */
    private static final float LOW_HEALTH_THRESHOLD_RATIO = 0.4F;
    /**
     * Lowest severity used once below the threshold, so health just under it still flashes at a
     * visible rate.
     */
    private static final float MIN_DANGER_FLASH_SEVERITY = 0.2F;
    /**
     * Alpha range (0 to 255) for the red flash drawn over the label and heart, interpolated by
     * severity.
     */
    private static final int LOW_HEALTH_ICON_MIN_ALPHA = 70;
    private static final int LOW_HEALTH_ICON_MAX_ALPHA = 140;
    /**
     * Flash period in ticks, interpolated from 14 at the lowest severity down to 4 at full
     * severity.
     */
    private static final int SLOWEST_DANGER_FLASH_PERIOD_TICKS = 14;
    private static final int FASTEST_DANGER_FLASH_PERIOD_TICKS = 4;
    private static final ResourceLocation HEART_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/heart/full");
    private static final ResourceLocation HEART_HARDCORE_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/heart/hardcore_full");
    /**
     * The heart sprite is drawn 8 by 9 and then squashed vertically by 7/9, so it occupies about 7
     * pixels of height.
     */
    private static final int HEART_ICON_WIDTH = 8;
    private static final int HEART_ICON_HEIGHT = 9;
    private static final float HEART_ICON_VERTICAL_SCALE = 7.0F / 9.0F;
    /**
     * Only the RGB bytes of these ARGB colors are used, through colorComponent; each translucency
     * comes from the matching float alpha constant.
     */
    private static final int HEART_SHADOW_COLOR = 0xFF1B0D10;
    private static final float HEART_SHADOW_ALPHA = 0.58F;
    private static final int HEART_OUTLINE_COLOR = 0xFFF9E8D8;
    private static final float HEART_OUTLINE_ALPHA = 0.50F;
    private static final int HEART_BLINK_COLOR = 0xFFFFF6DE;
    private static final float HEART_BLINK_ALPHA = 0.48F;
    private static final float HEART_BLINK_OUTLINE_ALPHA = 0.22F;
    private static final int HEART_DANGER_COLOR = 0xFFFF8C8C;
    /**
     * Danger-flash alpha: the fill alpha is the flash alpha plus this boost, capped at 0.82, and
     * the outline alpha is 70% of the fill, capped at 0.5.
     */
    private static final float HEART_DANGER_FILL_ALPHA_BOOST = 0.14F;
    private static final float HEART_DANGER_FILL_ALPHA_CAP = 0.82F;
    private static final float HEART_DANGER_OUTLINE_ALPHA_SCALE = 0.70F;
    private static final float HEART_DANGER_OUTLINE_ALPHA_CAP = 0.50F;
    /**
     * Health changes of 0.05 or less are ignored by the trail and delta trackers, so float jitter
     * does not restart them.
     */
    private static final float HEALTH_CHANGE_EPSILON = 0.05F;
    /**
     * The delta label stays fully opaque for the hold ticks and then fades over 12 ticks, giving a
     * 34-tick window from the last change.
     */
    private static final int HEALTH_CHANGE_HOLD_TICKS = 22;
    private static final int HEALTH_CHANGE_FADE_TICKS = 12;
    private static final int HEALTH_CHANGE_MIN_ALPHA = 24;
    private static final int HEALTH_DELTA_HEAL_COLOR = 0xFF6EFF96;
    private static final int HEALTH_DELTA_DAMAGE_COLOR = 0xFFFF7A70;
    /**
     * Source Y offsets into the theme's bar texture, one row per bar state, spaced 10 apart.
     */
    private static final int ROW_NORMAL = 0;
    private static final int ROW_EMPTY = 10;
    private static final int ROW_DAMAGE = 20;
    private static final int ROW_HEAL = 30;
    private static final int ROW_ABSORPTION = 40;
    private static final int ROW_HEALTH_BOOST = 50;
    private static final int ROW_POISON = 60;
    private static final int ROW_WITHER = 70;
    private static final int ROW_FREEZE = 80;
    private static final int ROW_HARDCORE = 90;
    private static final int ROW_BLEEDING = 100;

    /**
     * A value of -1 means not yet tracked; updateTrail and updateHealthDelta seed from the current
     * health when they see it.
     */
    private static float lastKnownHealth = -1.0F;
    /**
     * Health value the damage or heal overlay is drawn to; it jumps back to the old health on a
     * change and then eases toward the current one.
     */
    private static float trailingHealth = -1.0F;
    private static float lastDeltaTrackedHealth = -1.0F;
    /**
     * Accumulated health change shown beside the label as +N or -N; zero means no label.
     */
    private static float displayedHealthDelta = 0.0F;
    /**
     * Tick until which the trail stays put after a change before it starts easing.
     */
    private static int trailHoldUntilTick = 0;
    private static int healthDeltaUntilTick = 0;
    /**
     * Fill width seen on the previous frame, used to detect shrink or growth; -1 means the next
     * frame only records a width.
     */
    private static int lastBlinkWidth = -1;
    private static int blinkUntilTick = 0;
    private static boolean healBlinkActive = false;
    /**
     * Sentinel that no real entity id matches, so the first player seen triggers a reset.
     */
    private static int lastPlayerEntityId = Integer.MIN_VALUE;

    private YetrealmHealthHudRenderer() {
    }

    /**
     * Lowest priority lets other listeners run first; if one of them has cancelled the health
     * layer, this renderer stays out.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderHealth(RenderGuiLayerEvent.Pre event) {
        if (event.isCanceled()) {
            return;
        }
        if (!VanillaGuiLayers.PLAYER_HEALTH.equals(event.getName())) {
            return;
        }

        // Without a theme, the vanilla hearts render and the tracked state is cleared, so a later
        // theme does not start from stale values.
        HudThemes.HealthHudTheme theme = HudThemes.getHealthTheme();
        if (theme == null) {
            resetTrail();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // canHurtPlayer is false in creative and spectator, where the vanilla health layer is not
        // drawn either.
        if (minecraft.player == null || minecraft.gameMode == null
                || minecraft.options.hideGui || !minecraft.gameMode.canHurtPlayer()) {
            resetTrail();
            return;
        }

        LocalPlayer player = minecraft.player;
        Gui gui = minecraft.gui;
        GuiGraphics guiGraphics = event.getGuiGraphics();
        // 91 pixels left of center lines the bar up with the left edge of the 182-pixel hotbar.
        int x = minecraft.getWindow().getGuiScaledWidth() / 2 - 91;
        // gui.leftHeight is the height already stacked on the left above the hotbar; the bar sits
        // above it, then the reserved height is added so later left-side layers stack above the
        // bar.
        int y = minecraft.getWindow().getGuiScaledHeight() - gui.leftHeight - 2 + theme.barYOffset();
        gui.leftHeight += theme.hudReservedHeight();

        // Cancelling stops the vanilla hearts; blending is needed for the translucent overlays,
        // and both render settings are restored after the text.
        event.setCanceled(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();

        // Health is clamped to [0, max], and max is at least 1, so the ratio in toPixels never
        // divides by zero and never exceeds 1.
        float health = Mth.clamp(player.getHealth(), 0.0F, Math.max(1.0F, player.getMaxHealth()));
        float maxHealth = Math.max(1.0F, player.getMaxHealth());
        float absorption = Math.max(0.0F, player.getAbsorptionAmount());
        // Only the part after the theme's leading static section fills, and it is at least one
        // pixel wide.
        int fillableWidth = Math.max(1, theme.barWidth() - theme.leadingStaticWidth());
        // Example: 7 health of 20 on a 100-pixel body gives ceil(35) = 35 pixels.
        int currentWidth = toPixels(health, maxHealth, fillableWidth);

        // Order matters: the id reset runs first so the trackers seed from this player, and
        // prepareHudState snaps state at full health before updateTrail compares against
        // lastKnownHealth.
        resetForPlayerIfNeeded(player);
        updateHealthDelta(player, health);
        prepareHudState(player, health, currentWidth, fillableWidth);
        updateTrail(player, health);

        int barRow = resolveBaseBarRow(player);
        int absorptionWidth = toPixels(absorption, maxHealth, fillableWidth);
        // A negative trailing value means untracked; falling back to current health makes the
        // trail width equal the fill, so no overlay is drawn.
        int trailWidth = toPixels(trailingHealth < 0.0F ? health : trailingHealth, maxHealth, fillableWidth);
        boolean blinking = updateBlinkState(player, currentWidth, fillableWidth);
        float lowHealthSeverity = resolveLowHealthSeverity(player, health, maxHealth, absorption);
        boolean lowHealthFlashing = isDangerFlashActive(player.tickCount, lowHealthSeverity);
        int lowHealthIconAlpha = lowHealthFlashing
                ? alphaForDangerSeverity(lowHealthSeverity, LOW_HEALTH_ICON_MIN_ALPHA, LOW_HEALTH_ICON_MAX_ALPHA)
                : 0;

        // The empty row covers the full bar width, including the leading static section, as the
        // background for every layer.
        blitSegment(guiGraphics, theme, x, y, 0, ROW_EMPTY, theme.barWidth());

        if (currentWidth > 0) {
            blitBodySegment(guiGraphics, theme, x, y, 0, barRow, currentWidth);
        }

        if (absorptionWidth > 0) {
            // Absorption is scaled against max health, not against max plus absorption, so at high
            // absorption it covers the fill and is clipped at the full body width.
            blitBodySegment(guiGraphics, theme, x, y, 0, ROW_ABSORPTION, absorptionWidth);
        }

        // The overlay spans the gap between the two widths: a trail right of the fill means recent
        // damage, a trail left of it means recent healing. Example: fill 35 and trail 50 draw the
        // damage row from body offset 35, 15 pixels wide.
        if (trailWidth != currentWidth) {
            int overlayStart = Math.min(currentWidth, trailWidth);
            int overlayEnd = Math.max(currentWidth, trailWidth);
            int overlayWidth = Math.max(0, overlayEnd - overlayStart);
            int overlayRow = trailWidth > currentWidth ? ROW_DAMAGE : ROW_HEAL;
            if (overlayWidth > 0) {
                blitBodySegment(guiGraphics, theme, x, y, overlayStart, overlayRow, overlayWidth);
            }
        }

        // Draw order puts the flash under the heart and the text on top of everything.
        renderBlinkFlash(guiGraphics, theme, x, y, blinking);
        renderHeartIcon(guiGraphics, theme, x, y, player.level().getLevelData().isHardcore(), blinking, lowHealthIconAlpha);
        int healthDeltaAlpha = resolveHealthDeltaAlpha(player);
        // The delta is passed only while its fade alpha is positive, so an expired value is never
        // shown.
        float healthDelta = healthDeltaAlpha > 0 ? displayedHealthDelta : 0.0F;
        renderHealthText(guiGraphics, theme, minecraft.font, player, x, y, health, maxHealth, absorption, barRow, lowHealthIconAlpha, healthDelta, healthDeltaAlpha);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Builds "health/max" plus " +absorption", or the translated death title when the player is
     * dead, then shrinks the label and delta together to fit the text area and centers them.
     */
    private static void renderHealthText(GuiGraphics guiGraphics, HudThemes.HealthHudTheme theme, Font font, LocalPlayer player, int x, int y, float health, float maxHealth, float absorption, int barRow, int flashAlpha, float healthDelta, int healthDeltaAlpha) {
        String deltaLabel = "";
        String label;
        if (!player.isAlive()) {
            label = Component.translatable("deathScreen.title").getString();
        } else {
            label = formatHealthValue(health) + "/" + formatHealthValue(maxHealth);
            if (absorption > 0.0F) {
                label = label + " +" + formatHealthValue(absorption);
            }
            if (healthDeltaAlpha > 0 && Math.abs(healthDelta) > HEALTH_CHANGE_EPSILON) {
                deltaLabel = formatSignedHealthDelta(healthDelta);
            }
        }

        int textAreaStart = x + theme.iconSectionWidth();
        int textAreaWidth = theme.barWidth() - theme.iconSectionWidth() - theme.textRightPadding();
        int maxTextWidth = textAreaWidth - 2;
        int labelWidth = font.width(label);
        int deltaWidth = font.width(deltaLabel);
        // Scale is the theme's maximum or whatever fits: 80 pixels of text in a 60-pixel space
        // gives 0.75. The max(1, …) keeps an empty label from dividing by zero.
        float scale = Math.min(theme.maxTextScale(), (float) maxTextWidth / Math.max(1, labelWidth + deltaWidth));
        int color = resolveTextColor(barRow);
        PoseStack poseStack = guiGraphics.pose();

        poseStack.pushPose();
        // The origin moves to the text area's center; a smaller scale shifts the text down by 3
        // pixels per unit of shrink, for example 0.75 pixels at scale 0.75.
        poseStack.translate(textAreaStart + textAreaWidth / 2.0F, y + 1.0F + (1.0F - scale) * 3.0F, 0.0F);
        poseStack.scale(scale, scale, 1.0F);

        // Starting at minus half the combined width centers label and delta together on the
        // translated origin.
        int labelX = Mth.floor(-(labelWidth + deltaWidth) / 2.0F);
        guiGraphics.drawString(font, label, labelX, 0, color, false);
        if (flashAlpha > 0) {
            // A second pass draws the label again in light red at the flash alpha over the status
            // color.
            guiGraphics.drawString(font, label, labelX, 0, colorWithAlpha(flashAlpha, 0xFF, 0x8C, 0x8C), false);
        }
        if (!deltaLabel.isEmpty()) {
            // Gains are green and losses red, with the fading alpha placed in the top byte.
            int deltaColor = withAlpha(healthDelta > 0.0F ? HEALTH_DELTA_HEAL_COLOR : HEALTH_DELTA_DAMAGE_COLOR, healthDeltaAlpha);
            guiGraphics.drawString(font, deltaLabel, labelX + labelWidth, 0, deltaColor, false);
        }

        poseStack.popPose();
    }

    private static void renderHeartIcon(GuiGraphics guiGraphics, HudThemes.HealthHudTheme theme, int barX, int barY, boolean hardcore, boolean blinking, int flashAlpha) {
        // The heart is centered in the icon section; if that section is narrower than 8 pixels it
        // sits at the section's left edge.
        int iconX = barX + Math.max(0, (theme.iconSectionWidth() - HEART_ICON_WIDTH) / 2);
        float iconY = HudSpriteLayout.resolveCenteredScaledSpriteY(barY, theme.barHeight(), HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE);
        ResourceLocation sprite = hardcore ? HEART_HARDCORE_FULL_SPRITE : HEART_FULL_SPRITE;

        // Layers go from a dark halo and a light outline, to the heart itself, then the optional
        // blink and danger tints over it.
        renderHeartBackdrop(guiGraphics, sprite, iconX, iconY);
        renderHeartOutline(guiGraphics, sprite, iconX, iconY);
        renderScaledSprite(guiGraphics, sprite, iconX, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE);
        if (blinking) {
            renderHeartBlink(guiGraphics, sprite, iconX, iconY);
        }
        if (flashAlpha > 0) {
            renderHeartDangerFlash(guiGraphics, sprite, iconX, iconY, flashAlpha);
        }
    }

    /**
     * Four copies offset one pixel left, right, up and down form a dark ring; the real heart drawn
     * later covers their center.
     */
    private static void renderHeartBackdrop(GuiGraphics guiGraphics, ResourceLocation sprite, int iconX, float iconY) {
        float red = colorComponent(HEART_SHADOW_COLOR, 16);
        float green = colorComponent(HEART_SHADOW_COLOR, 8);
        float blue = colorComponent(HEART_SHADOW_COLOR, 0);
        renderTintedScaledSprite(guiGraphics, sprite, iconX - 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_SHADOW_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX + 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_SHADOW_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY - 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_SHADOW_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY + 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_SHADOW_ALPHA);
    }

    private static void renderHeartOutline(GuiGraphics guiGraphics, ResourceLocation sprite, int iconX, float iconY) {
        float red = colorComponent(HEART_OUTLINE_COLOR, 16);
        float green = colorComponent(HEART_OUTLINE_COLOR, 8);
        float blue = colorComponent(HEART_OUTLINE_COLOR, 0);
        renderTintedScaledSprite(guiGraphics, sprite, iconX - 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX + 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY - 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY + 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_OUTLINE_ALPHA);
    }

    /**
     * Four offset copies make a faint pale ring, and a fifth copy tints the heart itself at a
     * higher alpha.
     */
    private static void renderHeartBlink(GuiGraphics guiGraphics, ResourceLocation sprite, int iconX, float iconY) {
        float red = colorComponent(HEART_BLINK_COLOR, 16);
        float green = colorComponent(HEART_BLINK_COLOR, 8);
        float blue = colorComponent(HEART_BLINK_COLOR, 0);
        renderTintedScaledSprite(guiGraphics, sprite, iconX - 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_BLINK_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX + 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_BLINK_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY - 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_BLINK_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY + 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_BLINK_OUTLINE_ALPHA);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, HEART_BLINK_ALPHA);
    }

    /**
     * Example: flash alpha 140 gives fill 140/255 + 0.14 ≈ 0.69 (under the 0.82 cap) and outline ≈
     * 0.48 (under the 0.5 cap); the minimum alpha 70 gives about 0.41 and 0.29.
     */
    private static void renderHeartDangerFlash(GuiGraphics guiGraphics, ResourceLocation sprite, int iconX, float iconY, int flashAlpha) {
        float red = colorComponent(HEART_DANGER_COLOR, 16);
        float green = colorComponent(HEART_DANGER_COLOR, 8);
        float blue = colorComponent(HEART_DANGER_COLOR, 0);
        float fillAlpha = Math.min(HEART_DANGER_FILL_ALPHA_CAP, flashAlpha / 255.0F + HEART_DANGER_FILL_ALPHA_BOOST);
        float outlineAlpha = Math.min(HEART_DANGER_OUTLINE_ALPHA_CAP, fillAlpha * HEART_DANGER_OUTLINE_ALPHA_SCALE);
        renderTintedScaledSprite(guiGraphics, sprite, iconX - 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedScaledSprite(guiGraphics, sprite, iconX + 1, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY - 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY + 1.0F, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, outlineAlpha);
        renderTintedScaledSprite(guiGraphics, sprite, iconX, iconY, HEART_ICON_WIDTH, HEART_ICON_HEIGHT, HEART_ICON_VERTICAL_SCALE, red, green, blue, fillAlpha);
    }

    /**
     * Scaling only Y after translating keeps the sprite's top edge at y while its height shrinks.
     */
    private static void renderScaledSprite(GuiGraphics guiGraphics, ResourceLocation sprite, int x, float y, int width, int height, float verticalScale) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(1.0F, verticalScale, 1.0F);
        guiGraphics.blitSprite(sprite, 0, 0, width, height);
        poseStack.popPose();
    }

    private static void renderTintedScaledSprite(GuiGraphics guiGraphics, ResourceLocation sprite, int x, float y, int width, int height, float verticalScale, float red, float green, float blue, float alpha) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(1.0F, verticalScale, 1.0F);
        // The shader color multiplies the sprite's pixels; it is set back to opaque white right
        // after the blit so later draws are not tinted.
        RenderSystem.setShaderColor(red, green, blue, alpha);
        guiGraphics.blitSprite(sprite, 0, 0, width, height);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.popPose();
    }

    /**
     * Extracts one 8-bit channel as 0 to 1; shifting 0xFFFF8C8C by 8 gives 0x8C, about 0.55.
     */
    private static float colorComponent(int color, int shift) {
        return ((color >> shift) & 0xFF) / 255.0F;
    }

    /**
     * While blinking, fills the bar with the blink RGB at low alpha, leaving one pixel clear at
     * the top, bottom and right edge.
     */
    private static void renderBlinkFlash(GuiGraphics guiGraphics, HudThemes.HealthHudTheme theme, int x, int y, boolean blinking) {
        if (!blinking) {
            return;
        }

        int flashLeft = x;
        int flashRight = x + theme.barWidth() - 1;
        if (flashRight <= flashLeft) {
            return;
        }

        guiGraphics.fill(flashLeft, y + 1, flashRight, y + theme.barHeight() - 1, 0x2AFFF6DE);
    }

    /**
     * The texture is sampled as barWidth by textureHeight, and the source X matches the
     * destination offset, so texture columns map one to one onto the bar.
     */
    private static void blitSegment(GuiGraphics guiGraphics, HudThemes.HealthHudTheme theme, int x, int y, int sourceX, int sourceY, int width) {
        if (width <= 0) {
            return;
        }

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

    /**
     * Body offsets count from the end of the leading static section; with a 20-pixel leading
     * section and offset 35, both the destination and the source start at 55.
     */
    private static void blitBodySegment(GuiGraphics guiGraphics, HudThemes.HealthHudTheme theme, int x, int y, int sourceBodyX, int sourceY, int width) {
        if (width <= 0) {
            return;
        }

        int start = theme.leadingStaticWidth() + sourceBodyX;
        blitSegment(guiGraphics, theme, x + start, y, start, sourceY, width);
    }

    /**
     * The first matching state wins, in this order: freeze, wither, poison, bleeding, health
     * boost, hardcore, then normal.
     */
    private static int resolveBaseBarRow(LocalPlayer player) {
        if (isFrozen(player)) {
            return ROW_FREEZE;
        }
        if (player.hasEffect(MobEffects.WITHER)) {
            return ROW_WITHER;
        }
        if (player.hasEffect(MobEffects.POISON)) {
            return ROW_POISON;
        }
        if (player.hasEffect(ModEffects.BLEEDING)) {
            return ROW_BLEEDING;
        }
        if (player.hasEffect(MobEffects.HEALTH_BOOST)) {
            return ROW_HEALTH_BOOST;
        }
        if (player.level().getLevelData().isHardcore()) {
            return ROW_HARDCORE;
        }
        return ROW_NORMAL;
    }

    /**
     * The freeze effect alone is enough; otherwise isFullyFrozen is checked only when the player
     * has the IS_FROZEN attribute at all.
     */
    private static boolean isFrozen(LocalPlayer player) {
        if (player.hasEffect(ModEffects.FREEZE)) {
            return true;
        }
        if (player.getAttribute(ModAttributes.IS_FROZEN) == null) {
            return false;
        }
        return player.getAttributeValue(ModAttributes.IS_FROZEN) > 0.0D || player.isFullyFrozen();
    }

    /**
     * Example: 4 health, 20 max and no absorption give a threshold of 8 and a severity of 1 - 4/8
     * = 0.5; at 7.5 health the raw 0.0625 is raised to 0.2.
     */
    private static float resolveLowHealthSeverity(LocalPlayer player, float health, float maxHealth, float absorption) {
        if (!player.isAlive()) {
            return 0.0F;
        }

        float maxEffectiveHealth = Math.max(1.0F, maxHealth + absorption);
        float thresholdHealth = Math.max(1.0F, maxEffectiveHealth * LOW_HEALTH_THRESHOLD_RATIO);
        float effectiveHealth = health + absorption;
        if (effectiveHealth >= thresholdHealth) {
            return 0.0F;
        }

        return severityForDangerThreshold(effectiveHealth, thresholdHealth);
    }

    /**
     * A different entity id for the local player discards all tracked state before any tracker
     * uses it.
     */
    private static void resetForPlayerIfNeeded(LocalPlayer player) {
        if (player.getId() == lastPlayerEntityId) {
            return;
        }

        resetTrail();
        lastPlayerEntityId = player.getId();
    }

    /**
     * At full width, the trail, the last known health and the blink state snap to the current
     * values, so no trail or blink shows on a full bar; the delta label is left alone.
     */
    private static void prepareHudState(LocalPlayer player, float currentHealth, int currentWidth, int fullWidth) {
        if (player.getId() != lastPlayerEntityId) {
            resetTrail();
            lastPlayerEntityId = player.getId();
        }

        if (currentWidth < fullWidth) {
            return;
        }

        lastKnownHealth = currentHealth;
        trailingHealth = currentHealth;
        trailHoldUntilTick = player.tickCount;
        lastBlinkWidth = currentWidth;
        blinkUntilTick = 0;
        healBlinkActive = false;
    }

    /**
     * The first call seeds the trail. A change larger than epsilon moves the trail back to the
     * previous known health and holds it for 10 ticks; after that each call moves it 18% of the
     * gap, at least 0.2. Example: 20 to 14 holds at 20, then steps by 1.08.
     */
    private static void updateTrail(LocalPlayer player, float currentHealth) {
        if (lastKnownHealth < 0.0F || trailingHealth < 0.0F) {
            lastKnownHealth = currentHealth;
            trailingHealth = currentHealth;
            trailHoldUntilTick = player.tickCount;
            return;
        }

        // A second change during the hold restarts the trail from the previous known health, not
        // from the point it had eased to.
        if (Math.abs(currentHealth - lastKnownHealth) > HEALTH_CHANGE_EPSILON) {
            trailingHealth = lastKnownHealth;
            trailHoldUntilTick = player.tickCount + 10;
            lastKnownHealth = currentHealth;
        }

        if (player.tickCount > trailHoldUntilTick) {
            float delta = Math.abs(trailingHealth - currentHealth);
            float step = Math.max(0.20F, delta * 0.18F);
            trailingHealth = approach(trailingHealth, currentHealth, step);
        }
    }

    /**
     * Changes in the same direction add up and opposite changes restart from zero: -2 then -3
     * shows -5, and a +1 after that shows +1. Each change extends the window to now plus 34 ticks;
     * once it ends with no new change, the value is cleared.
     */
    private static void updateHealthDelta(LocalPlayer player, float currentHealth) {
        if (lastDeltaTrackedHealth < 0.0F) {
            lastDeltaTrackedHealth = currentHealth;
            return;
        }

        float delta = currentHealth - lastDeltaTrackedHealth;
        if (Math.abs(delta) > HEALTH_CHANGE_EPSILON) {
            if (displayedHealthDelta != 0.0F && Math.signum(displayedHealthDelta) != Math.signum(delta)) {
                displayedHealthDelta = 0.0F;
            }
            displayedHealthDelta += delta;
            healthDeltaUntilTick = player.tickCount + HEALTH_CHANGE_HOLD_TICKS + HEALTH_CHANGE_FADE_TICKS;
            lastDeltaTrackedHealth = currentHealth;
            return;
        }

        if (player.tickCount > healthDeltaUntilTick) {
            displayedHealthDelta = 0.0F;
        }
    }

    /**
     * Fully opaque while 12 or more ticks remain, then linear from 255 down to 24; with 6 ticks
     * left the alpha is floor(24 + 0.5 × 231) = 139.
     */
    private static int resolveHealthDeltaAlpha(LocalPlayer player) {
        if (displayedHealthDelta == 0.0F || player.tickCount > healthDeltaUntilTick) {
            return 0;
        }

        int ticksLeft = healthDeltaUntilTick - player.tickCount;
        if (ticksLeft >= HEALTH_CHANGE_FADE_TICKS) {
            return 255;
        }

        float fade = Mth.clamp(ticksLeft / (float) HEALTH_CHANGE_FADE_TICKS, 0.0F, 1.0F);
        return Mth.clamp(Mth.floor(Mth.lerp(fade, (float) HEALTH_CHANGE_MIN_ALPHA, 255.0F)), 0, 255);
    }

    /**
     * Moves current toward target by step without overshooting; an equal value is returned
     * unchanged.
     */
    private static float approach(float current, float target, float step) {
        if (current < target) {
            return Math.min(current + step, target);
        }
        return Math.max(current - step, target);
    }

    /**
     * A shrinking fill during invulnerability frames starts a 20-tick damage blink; growth during
     * invulnerability, short of full, starts a 10-tick heal blink, which is cancelled once the bar
     * is full. The first call only records the width.
     */
    private static boolean updateBlinkState(LocalPlayer player, int currentWidth, int fullWidth) {
        if (lastBlinkWidth < 0) {
            lastBlinkWidth = currentWidth;
            return false;
        }

        if (currentWidth < lastBlinkWidth && player.invulnerableTime > 0) {
            blinkUntilTick = player.tickCount + 20;
            healBlinkActive = false;
        } else if (currentWidth > lastBlinkWidth && player.invulnerableTime > 0 && currentWidth < fullWidth) {
            blinkUntilTick = player.tickCount + 10;
            healBlinkActive = true;
        }

        if (healBlinkActive && currentWidth >= fullWidth) {
            blinkUntilTick = 0;
            healBlinkActive = false;
        }

        lastBlinkWidth = currentWidth;
        if (player.tickCount >= blinkUntilTick) {
            healBlinkActive = false;
            return false;
        }

        // Toggles on and off every 3 ticks while the blink window lasts.
        return ((blinkUntilTick - player.tickCount) / 3) % 2 == 1;
    }

    /**
     * Ceiling means any positive value shows at least one pixel: 0.1 of 20 on 100 pixels is
     * ceil(0.5) = 1.
     */
    private static int toPixels(float value, float maxValue, int barWidth) {
        return Mth.clamp(Mth.ceil(barWidth * (value / maxValue)), 0, barWidth);
    }

    /**
     * Rounds to one decimal and drops ".0": 7.0 gives "7", 7.25 gives "7.3", 19.96 gives "20".
     * Locale.ROOT keeps the decimal point a dot.
     */
    private static String formatHealthValue(float value) {
        float rounded = Math.round(value * 10.0F) / 10.0F;
        if (Math.abs(rounded - Math.round(rounded)) < 0.01F) {
            return Integer.toString(Math.round(rounded));
        }
        return String.format(Locale.ROOT, "%.1f", rounded);
    }

    /**
     * The leading space separates the delta from the label; -2.5 becomes " -2.5".
     */
    private static String formatSignedHealthDelta(float value) {
        float abs = Math.abs(value);
        String sign = value > 0.0F ? " +" : " -";
        return sign + formatHealthValue(abs);
    }

    /**
     * Rows without a case of their own, including normal, fall back to the default cream color.
     */
    private static int resolveTextColor(int barRow) {
        return switch (barRow) {
            case ROW_POISON -> 0xFFDBFF9C;
            case ROW_WITHER -> 0xFFD3C7EE;
            case ROW_FREEZE -> 0xFFC8F5FF;
            case ROW_HARDCORE -> 0xFFFFD3C3;
            case ROW_HEALTH_BOOST -> 0xFFD7B7FF;
            case ROW_ABSORPTION -> 0xFFF4BA;
            case ROW_BLEEDING -> 0xFFFFC4BE;
            default -> 0xFFF9E8D8;
        };
    }

    /**
     * Returns 0 above the threshold; below it, 1 minus the remaining fraction, but never less than
     * MIN_DANGER_FLASH_SEVERITY.
     */
    private static float severityForDangerThreshold(float remainingValue, float thresholdValue) {
        if (thresholdValue <= 0.0F || remainingValue > thresholdValue) {
            return 0.0F;
        }

        float normalized = 1.0F - Mth.clamp(remainingValue / thresholdValue, 0.0F, 1.0F);
        return Math.max(MIN_DANGER_FLASH_SEVERITY, normalized);
    }

    /**
     * The period shrinks with severity and the flash is on for the first half of each period.
     * Example: severity 0.5 gives period 9, on for ticks 0 to 3 of every 9; severity 1 gives
     * period 4, on for 2 of every 4.
     */
    private static boolean isDangerFlashActive(int tickCount, float severity) {
        if (severity <= 0.0F) {
            return false;
        }

        int period = Mth.clamp(
                Mth.floor(Mth.lerp(Mth.clamp(severity, 0.0F, 1.0F), (float) SLOWEST_DANGER_FLASH_PERIOD_TICKS, (float) FASTEST_DANGER_FLASH_PERIOD_TICKS)),
                FASTEST_DANGER_FLASH_PERIOD_TICKS,
                SLOWEST_DANGER_FLASH_PERIOD_TICKS
        );
        return (tickCount % period) < Math.max(1, period / 2);
    }

    /**
     * Severity 0.5 with the icon range 70 to 140 gives 105.
     */
    private static int alphaForDangerSeverity(float severity, int minAlpha, int maxAlpha) {
        float clampedSeverity = Mth.clamp(severity, 0.0F, 1.0F);
        return Mth.clamp(
                Mth.floor(Mth.lerp(clampedSeverity, minAlpha, maxAlpha)),
                minAlpha,
                maxAlpha
        );
    }

    /**
     * Packs separate bytes into one ARGB int, masking each to 8 bits so out-of-range inputs cannot
     * spill into other channels.
     */
    private static int colorWithAlpha(int alpha, int red, int green, int blue) {
        return ((alpha & 0xFF) << 24)
                | ((red & 0xFF) << 16)
                | ((green & 0xFF) << 8)
                | (blue & 0xFF);
    }

    /**
     * Keeps the color's RGB and replaces its alpha byte.
     */
    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Returns every tracked field to its untracked value, including the player id, so the next
     * shown frame seeds all trackers afresh.
     */
    private static void resetTrail() {
        lastKnownHealth = -1.0F;
        trailingHealth = -1.0F;
        lastDeltaTrackedHealth = -1.0F;
        displayedHealthDelta = 0.0F;
        trailHoldUntilTick = 0;
        healthDeltaUntilTick = 0;
        lastBlinkWidth = -1;
        blinkUntilTick = 0;
        healBlinkActive = false;
        lastPlayerEntityId = Integer.MIN_VALUE;
    }
}
