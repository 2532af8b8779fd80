// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

/** The scrolling list of saved worlds: rows of itemHeight pixels, one entry per world. */
public class WorldSelectionList extends AbstractWidget {
    private final List<Entry> entries = new ArrayList<>();
    private final int itemHeight;
    private double scrollAmount;

    public WorldSelectionList(int width, int height, int y, int itemHeight, List<LevelSummary> summaries) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
        for (LevelSummary summary : summaries) entries.add(new WorldListEntry(summary));
    }

    public List<Entry> children() { return entries; }
    public int getRowWidth() { return 220; }
    public int getRowLeft() { return getX() + width / 2 - getRowWidth() / 2 + 2; }
    public double getScrollAmount() { return scrollAmount; }
    public void setScrollAmount(double scroll) { this.scrollAmount = Math.max(0.0, Math.min(scroll, Math.max(0, entries.size() * itemHeight + 4 - height))); }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Every row is drawn, even rows scrolled outside the list's area, which Minecraft's list
        // skips, and only the world name is drawn, with no icon or details line.
        for (int i = 0; i < entries.size(); i++) {
            int top = getY() + 4 - (int) scrollAmount + i * itemHeight;
            if (entries.get(i) instanceof WorldListEntry entry) {
                guiGraphics.drawString(net.minecraft.client.Minecraft.getInstance().font, entry.summary.getLevelName(), getRowLeft() + 36, top + 1, 0xFFFFFF, false);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    public abstract static class Entry {
    }

    public static final class WorldListEntry extends Entry {
        private final LevelSummary summary;

        public WorldListEntry(LevelSummary summary) { this.summary = summary; }

        public String getLevelName() { return summary.getLevelName(); }
    }
}
