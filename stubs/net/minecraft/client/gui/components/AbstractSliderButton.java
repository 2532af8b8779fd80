// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A slider whose value runs 0..1 across the widget less a 4-pixel handle margin on each side. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;
    private boolean canChangeValue;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills take the place of the real slider's track and handle sprites, so none of
        // those sprites is recorded.
        guiGraphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        int handleX = getX() + (int) (this.value * (double) (this.width - 8));
        guiGraphics.fill(handleX, getY(), handleX + 8, getY() + getHeight(), isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFC0C0C0);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, this.active ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override public void onClick(double mouseX, double mouseY) { setValueFromMouse(mouseX); }

    @Override protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }

    /**
     * Empty here, whereas the real slider plays the click sound on release.
     */
    @Override public void onRelease(double mouseX, double mouseY) {}

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or Space arms the slider for the arrow keys (and disarms it again).
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            this.canChangeValue = !this.canChangeValue;
            return true;
        }
        boolean left = keyCode == 263;
        if (this.canChangeValue && (left || keyCode == 262)) {
            float step = left ? -1.0F : 1.0F;
            setValue(this.value + (double) (step / (float) (this.width - 8)));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (double) (getX() + 4)) / (double) (this.width - 8)); }

    private void setValue(double newValue) {
        double old = this.value;
        this.value = Mth.clamp(newValue, 0.0D, 1.0D);
        if (old != this.value) applyValue();
        updateMessage();
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { output.add("title", getMessage()); }
}
