// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Records every draw call as a {@link Call} (operation name plus arguments) instead of drawing.
 * Positions are recorded as passed, before the pose is applied.
 */
public class GuiGraphics {
    public record Call(String op, List<Object> args) {
        public Object arg(int i) { return args.get(i); }
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    public final List<Call> calls = new ArrayList<>();
    private int scissorDepth;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics(Minecraft minecraft) { this(minecraft, minecraft.renderBuffers().bufferSource()); }

    private void record(String op, Object... args) { calls.add(new Call(op, List.of(args))); }

    /** Plain text of every string drawn, in order (drawString, drawCenteredString and tooltips). */
    public List<String> drawnTexts() {
        List<String> out = new ArrayList<>();
        for (Call c : calls) if (c.op().equals("text") || c.op().equals("tooltip")) out.add((String) c.arg(0));
        return out;
    }

    public List<Call> calls(String op) { return calls.stream().filter(c -> c.op().equals(op)).toList(); }

    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    /**
     * Does nothing here, whereas the real method ends the buffered batch so that queued text and
     * items get drawn.
     */
    public void flush() {}

    public void fill(int x1, int y1, int x2, int y2, int color) { fill(x1, y1, x2, y2, 0, color); }
    /**
     * The z argument is ignored here; the real fill draws at that depth.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
    }
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { record("gradient", x1, y1, x2, y2, colorFrom, colorTo); }
    /**
     * Reversed ends are not swapped before the +1, unlike the real hLine. So hLine(10, 5, y, c)
     * fills x 6 to 10 exclusive here, where the real one fills 5 to 11 exclusive.
     */
    public void hLine(int x1, int x2, int y, int color) { fill(x1, y, x2 + 1, y + 1, color); }
    /**
     * As with hLine, y1 and y2 are not swapped first when y2 is less than y1, unlike the real
     * vLine.
     */
    public void vLine(int x, int y1, int y2, int color) { fill(x, y1 + 1, x + 1, y2, color); }
    public void renderOutline(int x, int y, int width, int height, int color) { record("outline", x, y, width, height, color); }

    /**
     * Only counts and records the area; the real method also clips later drawing to it, so nothing
     * recorded here is ever clipped.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissorDepth++; record("scissor", x1, y1, x2, y2); }
    public void disableScissor() { if (scissorDepth == 0) throw new IllegalStateException("Scissor stack underflow"); scissorDepth--; }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record("text", text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.plainText(), x, y, color, shadow); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { drawCenteredString(font, text.plainText(), x, y, color); }
    public void drawWordWrap(Font font, net.minecraft.network.chat.FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) { drawString(font, line, x, y, color, false); y += font.lineHeight; }
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { blit(texture, x, y, 0, (float) u, (float) v, width, height, 256, 256); }
    /**
     * The z argument is dropped; the real blit draws at that depth.
     */
    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height, int texWidth, int texHeight) {
        record("blit", texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blit(texture, x, y, 0, u, v, width, height, texWidth, texHeight);
    }
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
        record("blit", texture, x, y, width, height, u, v, uWidth, vHeight, texWidth, texHeight);
    }
    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) { record("sprite", sprite.contents().name(), x, y, width, height); }
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) { record("sprite", sprite, x, y, width, height); }
    /**
     * The z argument is dropped here; the real overload draws the sprite at that depth.
     */
    public void blitSprite(ResourceLocation sprite, int x, int y, int z, int width, int height) { blitSprite(sprite, x, y, width, height); }

    public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) record("item", stack, x, y); }
    /**
     * The seed is ignored here; the real method passes it on to pick among model variants.
     */
    public void renderItem(ItemStack stack, int x, int y, int seed) { renderItem(stack, x, y); }
    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack.isEmpty()) return;
        String shown = countText != null ? countText : stack.getCount() != 1 ? String.valueOf(stack.getCount()) : null;
        // Only the count text and registered decorators are handled; the real method also draws
        // the durability bar and the cooldown overlay.
        record("decorations", stack, x, y, shown == null ? "" : shown);
        if (shown != null) record("text", shown, x + 17 - font.width(shown), y + 9, 0xFFFFFF);
        for (net.neoforged.neoforge.client.IItemDecorator decorator : net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent.DECORATORS.getOrDefault(stack.getItem(), java.util.List.of())) {
            decorator.render(this, font, stack, x, y);
        }
    }

    public void renderTooltip(Font font, Component text, int x, int y) { record("tooltip", text.getString(), x, y); }
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) record("tooltip", line.plainText(), x, y);
    }
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) record("tooltip", line.getString(), x, y);
    }
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        renderTooltip(font, lines, image, ItemStack.EMPTY, x, y);
    }
    /**
     * NeoForge's tooltip path: the lines and the optional image become tooltip elements, handlers of
     * RenderTooltipEvent.GatherComponents may edit them, then each text line is recorded as
     * "tooltip" and each image is turned into its registered ClientTooltipComponent, recorded as
     * "tooltip_component" and asked to draw.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack, int x, int y) {
        List<com.mojang.datafixers.util.Either<net.minecraft.network.chat.FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : lines) elements.add(com.mojang.datafixers.util.Either.left(line));
        image.ifPresent(i -> elements.add(elements.isEmpty() ? 0 : 1, com.mojang.datafixers.util.Either.right(i)));
        var event = new net.neoforged.neoforge.client.event.RenderTooltipEvent.GatherComponents(stack, guiWidth(), guiHeight(), elements, -1);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        int lineY = y;
        for (var element : event.getTooltipElements()) {
            if (element.left().isPresent()) {
                record("tooltip", element.left().get().getString(), x, lineY);
                lineY += 10;
            } else {
                var component = net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent.create(element.right().get());
                record("tooltip_component", component, x, lineY);
                component.renderImage(font, x, lineY, this);
                lineY += component.getHeight();
            }
        }
    }

    /** An item's tooltip, gathered as the client does (hover name and tooltip lines, plus its image). */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        Minecraft mc = this.minecraft;
        List<Component> lines = stack.getTooltipLines(mc.level != null ? net.minecraft.world.item.Item.TooltipContext.of(mc.level) : net.minecraft.world.item.Item.TooltipContext.EMPTY,
                mc.player, mc.options.advancedItemTooltips ? net.minecraft.world.item.TooltipFlag.ADVANCED : net.minecraft.world.item.TooltipFlag.NORMAL);
        renderTooltip(font, lines, stack.getTooltipImage(), stack, x, y);
    }
}
