// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Fixed-width stand-in font: every character is 6 pixels wide, lines are 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.plainText()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Breaks the text into lines no wider than maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut), Style.EMPTY));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest, Style.EMPTY));
        }
        return lines;
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) { return split(text, maxWidth).size() * lineHeight; }

    /** How drawInBatch text shows: normally, through blocks, or as a polygon-offset overlay. */
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** Queues the text into the buffers: one quad per character (plus its shadow), CHAR_WIDTH wide; returns the end x. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, org.joml.Matrix4f matrix,
                           net.minecraft.client.renderer.MultiBufferSource buffer, DisplayMode displayMode, int backgroundColor, int packedLight) {
        net.minecraft.client.renderer.RenderType type = displayMode == DisplayMode.SEE_THROUGH
                ? net.minecraft.client.renderer.RenderType.textSeeThrough(FONT_TEXTURE) : net.minecraft.client.renderer.RenderType.text(FONT_TEXTURE);
        com.mojang.blaze3d.vertex.VertexConsumer consumer = buffer.getBuffer(type);
        int count = text.codePointCount(0, text.length());
        for (int pass = dropShadow ? 0 : 1; pass < 2; pass++) {
            float offset = pass == 0 ? 1.0F : 0.0F;
            int argb = pass == 0 ? (color & 0xFCFCFC) >> 2 | color & 0xFF000000 : color;
            for (int i = 0; i < count; i++) {
                float x0 = x + offset + i * CHAR_WIDTH, x1 = x0 + CHAR_WIDTH - 1, y0 = y + offset, y1 = y0 + lineHeight - 1;
                consumer.addVertex(matrix, x0, y0, 0.0F).setColor(argb).setUv(0.0F, 0.0F).setLight(packedLight);
                consumer.addVertex(matrix, x0, y1, 0.0F).setColor(argb).setUv(0.0F, 1.0F).setLight(packedLight);
                consumer.addVertex(matrix, x1, y1, 0.0F).setColor(argb).setUv(1.0F, 1.0F).setLight(packedLight);
                consumer.addVertex(matrix, x1, y0, 0.0F).setColor(argb).setUv(1.0F, 0.0F).setLight(packedLight);
            }
        }
        return (int) x + count * CHAR_WIDTH + (dropShadow ? 1 : 0);
    }

    private static final net.minecraft.resources.ResourceLocation FONT_TEXTURE = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/font/ascii.png");
}
