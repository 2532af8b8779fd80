/*
 * Replaces the vanilla armor row with an 81-pixel bar of four cells. The cells show armor, armor
 * toughness, the summed Protection enchantment level on worn armor, and dodge chance as a
 * percentage. onRenderArmor intercepts the armor GUI layer, reserves a row of left-side HUD height
 * and cancels vanilla drawing. renderArmorHud then reads the values, draws the themed background
 * and fills each cell with a small scaled icon and a right-aligned value shrunk to fit. Blend and
 * depth state is set before drawing and restored afterwards.
 */
package net.solvolin.yetrealm.client.gui.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.shadowsoffire.apothic_attributes.api.ALObjects;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public final class YetrealmArmorHudRenderer {
    private static final int HUD_HEIGHT = 10;
    private static final int HUD_Y_OFFSET = -1;
    private static final int BAR_WIDTH = 81;
    private static final int BAR_TEXTURE_WIDTH = 81;
    private static final int BAR_TEXTURE_HEIGHT = 10;
    /**
     * Cell left edges inside the bar; together with SECTION_WIDTHS the cells span pixels 1-18,
     * 21-38, 41-58 and 61-79, and both arrays are indexed by section index 0 to 3.
     */
    private static final int[] SECTION_START_OFFSETS = {1, 21, 41, 61};
    private static final int[] SECTION_WIDTHS = {18, 18, 18, 19};
    private static final float VALUE_SCALE = 0.50F;
    private static final float MIN_VALUE_SCALE = 0.30F;
    private static final float ITEM_ICON_SCALE = 0.44F;
    private static final float EFFECT_ICON_SCALE = 0.4F;
    private static final float ITEM_ICON_X_OFFSET = 1.2F;
    private static final float ITEM_ICON_Y_OFFSET = 1.4F;
    private static final float EFFECT_ICON_X_OFFSET = 1.1F;
    private static final float EFFECT_ICON_Y_OFFSET = 1.4F;
    private static final int VALUE_X_OFFSET = 9;
    private static final int VALUE_RIGHT_PADDING = 1;
    private static final float VALUE_Y_OFFSET = 2.5F;
    /**
     * Per-cell nudges added after right alignment, indexed by the same section index, so any new
     * cell needs an entry here too.
     */
    private static final float[] VALUE_X_ADJUSTMENTS = {-1.0F, -1.0F, -1.0F, 0.0F};
    private static final float[] VALUE_Y_ADJUSTMENTS = {0.5F, 0.5F, 0.5F, 0.5F};
    private static final double MAX_EFFECTIVE_DODGE = 0.80D;
    private static final ResourceLocation ARMOR_BAR_TEXTURE_A =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/gui/hud/player_armor_bar_a.png");
    private static final ResourceLocation ARMOR_BAR_TEXTURE_B =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/gui/hud/player_armor_bar_b.png");
    private static final int ARMOR_VALUE_COLOR = 0xFFF8FCFF;
    private static final int TOUGHNESS_VALUE_COLOR = 0xFFE0EBFF;
    private static final int PROTECTION_VALUE_COLOR = 0xFFD5E6FF;
    private static final int DODGE_VALUE_COLOR = 0xFFBFEFFF;
    /**
     * Icon stacks are built once at class load and reused every frame.
     */
    private static final ItemStack ARMOR_ICON_STACK = new ItemStack(Items.IRON_CHESTPLATE);
    private static final ItemStack TOUGHNESS_ICON_STACK = new ItemStack(Items.CHAINMAIL_CHESTPLATE);
    private static final ItemStack PROTECTION_ICON_STACK = createGlintIconStack();

    private YetrealmArmorHudRenderer() {
    }

    /**
     * Runs at lowest priority so other handlers see the event first; if any of them canceled it,
     * this handler draws nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderArmor(RenderGuiLayerEvent.Pre event) {
        if (event.isCanceled() || !VanillaGuiLayers.ARMOR_LEVEL.equals(event.getName())) {
            return;
        }
        if (HudThemes.getArmorMode().isVanilla()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // No bar without a player or game mode, with the GUI hidden, or in game modes where the
        // player can't be hurt.
        if (minecraft.player == null || minecraft.gameMode == null || minecraft.options.hideGui || !minecraft.gameMode.canHurtPlayer()) {
            return;
        }

        LocalPlayer player = minecraft.player;
        Gui gui = minecraft.gui;
        GuiGraphics guiGraphics = event.getGuiGraphics();
        // Half the scaled width minus 91 puts the bar at the left edge of the 182-pixel-wide
        // hotbar.
        int x = minecraft.getWindow().getGuiScaledWidth() / 2 - 91;
        // y is read from leftHeight before it grows, so the bar sits just above the left-side rows
        // drawn earlier; HUD_Y_OFFSET lifts it one more pixel.
        int y = minecraft.getWindow().getGuiScaledHeight() - gui.leftHeight + HUD_Y_OFFSET;
        // Claiming 10 pixels pushes later left-side layers up by one row even though the vanilla
        // armor layer is canceled below.
        gui.leftHeight += HUD_HEIGHT;

        // Replace the vanilla armor row with the custom bar
        event.setCanceled(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing stays off while the flat bar and text are drawn; renderScaledItem
        // re-enables it only around each item model.
        RenderSystem.disableDepthTest();
        renderArmorHud(guiGraphics, minecraft, minecraft.font, player, x, y);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static void renderArmorHud(GuiGraphics guiGraphics, Minecraft minecraft, Font font, LocalPlayer player, int x, int y) {
        double armor = player.getAttributeValue(Attributes.ARMOR);
        double toughness = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        int protection = resolveProtectionPoints(player);
        // Dodge is clamped to 0 to 0.80, so the cell never shows a negative value or more than
        // 80%.
        double dodgeChance = Math.min(MAX_EFFECTIVE_DODGE, Math.max(0.0D, resolveDodgeChance(player)));

        renderBarBackground(guiGraphics, x, y);
        renderItemCell(guiGraphics, font, 0, x + SECTION_START_OFFSETS[0], y, SECTION_WIDTHS[0], ARMOR_ICON_STACK, formatCompactValue(armor), ARMOR_VALUE_COLOR);
        renderItemCell(guiGraphics, font, 1, x + SECTION_START_OFFSETS[1], y, SECTION_WIDTHS[1], TOUGHNESS_ICON_STACK, formatCompactValue(toughness), TOUGHNESS_VALUE_COLOR);
        renderItemCell(guiGraphics, font, 2, x + SECTION_START_OFFSETS[2], y, SECTION_WIDTHS[2], PROTECTION_ICON_STACK, Integer.toString(protection), PROTECTION_VALUE_COLOR);
        renderEffectCell(guiGraphics, font, 3, x + SECTION_START_OFFSETS[3], y, SECTION_WIDTHS[3], minecraft.getMobEffectTextures().get(MobEffects.INVISIBILITY), formatPercent(dodgeChance), DODGE_VALUE_COLOR);
    }

    private static void renderItemCell(
            GuiGraphics guiGraphics,
            Font font,
            int sectionIndex,
            int x,
            int y,
            int sectionWidth,
            ItemStack iconStack,
            String value,
            int valueColor
    ) {
        renderScaledItem(guiGraphics, iconStack, x + ITEM_ICON_X_OFFSET, y + ITEM_ICON_Y_OFFSET, ITEM_ICON_SCALE);
        // The value area starts 9 pixels into the cell after the icon, leaving 9 pixels of width
        // in the first three cells and 10 in the last.
        renderRightAlignedValue(guiGraphics, font, sectionIndex, value, x + VALUE_X_OFFSET, y, sectionWidth - VALUE_X_OFFSET, valueColor, VALUE_SCALE);
    }

    private static void renderEffectCell(
            GuiGraphics guiGraphics,
            Font font,
            int sectionIndex,
            int x,
            int y,
            int sectionWidth,
            TextureAtlasSprite sprite,
            String value,
            int valueColor
    ) {
        renderScaledEffect(guiGraphics, sprite, x + EFFECT_ICON_X_OFFSET, y + EFFECT_ICON_Y_OFFSET, EFFECT_ICON_SCALE);
        renderRightAlignedValue(guiGraphics, font, sectionIndex, value, x + VALUE_X_OFFSET, y, sectionWidth - VALUE_X_OFFSET, valueColor, VALUE_SCALE);
    }

    private static void renderBarBackground(GuiGraphics guiGraphics, int x, int y) {
        // Only non-vanilla modes reach this point, so any mode other than CUSTOM_B gets the A
        // texture.
        ResourceLocation texture = HudThemes.getArmorMode() == ArmorHudStyleMode.CUSTOM_B
                ? ARMOR_BAR_TEXTURE_B
                : ARMOR_BAR_TEXTURE_A;
        guiGraphics.blit(texture, x, y, 0.0F, 0.0F, BAR_WIDTH, HUD_HEIGHT, BAR_TEXTURE_WIDTH, BAR_TEXTURE_HEIGHT);
    }

    // Shrinks the text (down to MIN_VALUE_SCALE) so it fits the section, then right-aligns it
    private static void renderRightAlignedValue(GuiGraphics guiGraphics, Font font, int sectionIndex, String value, int x, int y, int width, int color, float scale) {
        // Example: width 9 and a text width of 12 give 8 / 12 = 0.67, capped to scale 0.5; a text
        // width of 30 gives 0.27, raised to 0.30, so very long text can still overflow.
        // Math.max(1, ...) avoids dividing by zero for empty text.
        float fitScale = Math.min(scale, Math.max(MIN_VALUE_SCALE, (float) (width - VALUE_RIGHT_PADDING) / Math.max(1, font.width(value))));
        float scaledWidth = font.width(value) * fitScale;
        // With scaled width 6 and width 9 the text starts 9 - 6 - 1 = 2 pixels in, then the
        // section adjustment applies; when text overflows, the gap clamps to 0 and the text starts
        // at the left edge.
        float drawX = x + Math.max(0.0F, width - scaledWidth - VALUE_RIGHT_PADDING) + VALUE_X_ADJUSTMENTS[sectionIndex];
        renderScaledString(guiGraphics, font, value, drawX, y + VALUE_Y_OFFSET + VALUE_Y_ADJUSTMENTS[sectionIndex], color, fitScale);
    }

    private static void renderScaledString(GuiGraphics guiGraphics, Font font, String text, float x, float y, int color, float scale) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, text, 0, 0, color, false);
        poseStack.popPose();
    }

    private static void renderScaledItem(GuiGraphics guiGraphics, ItemStack stack, float x, float y, float scale) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(scale, scale, 1.0F);
        // Item models need depth testing to render their faces correctly, and it is switched off
        // again to restore the state onRenderArmor set.
        RenderSystem.enableDepthTest();
        guiGraphics.renderItem(stack, 0, 0);
        RenderSystem.disableDepthTest();
        poseStack.popPose();
    }

    private static void renderScaledEffect(GuiGraphics guiGraphics, TextureAtlasSprite sprite, float x, float y, float scale) {
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(scale, scale, 1.0F);
        // Draws the 18 by 18 effect sprite at the origin; at scale 0.4 it covers about 7.2 pixels.
        guiGraphics.blit(0, 0, 0, 18, 18, sprite);
        poseStack.popPose();
    }

    private static int resolveProtectionPoints(LocalPlayer player) {
        // Any failure to find the enchantment registry or the Protection entry yields 0 instead of
        // breaking the HUD; for example, Protection IV on the helmet and Protection III on the
        // boots sum to 7.
        try {
            HolderLookup.RegistryLookup<Enchantment> enchantmentLookup = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder<Enchantment> protection = enchantmentLookup.getOrThrow(Enchantments.PROTECTION);

            int total = 0;
            for (ItemStack stack : player.getArmorSlots()) {
                total += stack.getEnchantmentLevel(protection);
            }
            return total;
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static double resolveDodgeChance(LocalPlayer player) {
        try {
            // When the player lacks the dodge attribute, getAttribute gives null and the resulting
            // exception falls back to 0.
            return player.getAttribute(ALObjects.Attributes.DODGE_CHANCE).getValue();
        } catch (Exception ignored) {
            return 0.0D;
        }
    }

    private static String formatCompactValue(double value) {
        // Rounds to one decimal and drops the decimal for whole results: 20.0 gives "20", 7.46
        // gives "7.5", and 2.96 rounds to 3.0 and prints as "3". The 0.05 tolerance absorbs
        // floating-point error left after the division.
        double rounded = Math.round(value * 10.0D) / 10.0D;
        if (Math.abs(rounded - Math.rint(rounded)) < 0.05D) {
            return Integer.toString((int) Math.round(rounded));
        }
        return String.format(Locale.ROOT, "%.1f", rounded);
    }

    private static String formatPercent(double value) {
        // Rounds to a whole percent: 0.125 becomes 12.5, which rounds to "13%".
        return (int) Math.round(value * 100.0D) + "%";
    }

    private static ItemStack createGlintIconStack() {
        ItemStack stack = new ItemStack(Items.DIAMOND_CHESTPLATE);
        // Forcing the enchantment glint makes the Protection icon visually distinct from the plain
        // chestplates used for armor and toughness.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }
}
