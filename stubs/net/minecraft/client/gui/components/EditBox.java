// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A one-line text field: typed characters go in at the end, Backspace removes the last one. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    /**
     * Text is always appended at the end and cut to maxLength, whereas Minecraft's EditBox inserts
     * at the cursor and replaces any selection.
     */
    public void insertText(String text) {
        if (!editable) return;
        String next = this.value + text;
        if (next.length() > maxLength) next = next.substring(0, maxLength);
        if (!filter.test(next)) return;
        this.value = next;
        onValueChange();
    }

    private void onValueChange() { if (responder != null) responder.accept(value); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) { value = value.substring(0, maxLength); onValueChange(); }
    }
    public int getMaxLength() { return maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setEditable(boolean editable) { this.editable = editable; }
    /** Whether typed keys belong to this box: it is shown, focused and editable. */
    public boolean canConsumeInput() { return visible && isFocused() && editable; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    /**
     * This body is empty, whereas Minecraft's EditBox moves the cursor to the end of the text, and
     * with select extends the selection.
     */
    public void moveCursorToEnd(boolean select) {}

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || !editable || !visible) return false;
        // The section sign gets through this check, but Minecraft's own allowed-chat-character
        // check refuses it.
        if (codePoint < 32 || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !editable || !visible) return false;
        // Only Backspace is handled here, whereas Minecraft's EditBox also handles Delete, the
        // arrow keys, Home and End.
        if (keyCode == 259) {
            if (!value.isEmpty()) { value = value.substring(0, value.length() - 1); onValueChange(); }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = visible && mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
        setFocused(inside && editable);
        return inside;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) guiGraphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        if (value.isEmpty() && hint != null && !isFocused()) guiGraphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF808080);
        else guiGraphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, textColor);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { output.add("title", getMessage()); }
}
