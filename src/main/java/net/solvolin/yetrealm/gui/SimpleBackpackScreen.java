package net.solvolin.yetrealm.gui;

import net.solvolin.yetrealm.network.packet.PacketSimpleBackpackAction;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Chest-style screen for the simple backpack. The background is cut from the vanilla chest
 * texture to fit the menu's 3 to 6 rows, matching the slot positions SimpleBackpackMenu lays out.
 * Three small buttons in the title row ask the server to deposit all, withdraw all or deposit
 * matching items; the slots change only when the server syncs back.
 */
public class SimpleBackpackScreen extends AbstractContainerScreen<SimpleBackpackMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int ROW_HEIGHT = 18;
    /**
     * The chest texture's title strip above the first row of slots.
     */
    private static final int TOP_BORDER = 17;
    /**
     * The chest texture's player inventory part starts at v 126 and is 96 pixels high.
     */
    private static final int INVENTORY_V = 126;
    private static final int INVENTORY_HEIGHT = 96;
    private static final int ACTION_BUTTON_WIDTH = 16;
    private static final int ACTION_BUTTON_HEIGHT = 12;
    private static final int ACTION_BUTTON_GAP = 2;
    private static final int TEXT_PRIMARY = 0xFF404040;

    private final int rows;

    public SimpleBackpackScreen(SimpleBackpackMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.rows = menu.getRows();
        // Same sizes as the vanilla chest screen: 114 + rows * 18 gives 168 for 3 rows and 222
        // for 6, and the inventory label sits 94 above the bottom edge.
        this.imageHeight = 114 + this.rows * ROW_HEIGHT;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Right-aligned in the title row, in the order deposit all, deposit matching, withdraw
        // all.
        int y = this.topPos + 4;
        int x = this.leftPos + this.imageWidth - 7 - 3 * ACTION_BUTTON_WIDTH - 2 * ACTION_BUTTON_GAP;
        addActionButton(x, y, "deposit_all", SimpleBackpackMenu.BackpackAction.DEPOSIT_ALL);
        addActionButton(x + ACTION_BUTTON_WIDTH + ACTION_BUTTON_GAP, y, "deposit_matching", SimpleBackpackMenu.BackpackAction.DEPOSIT_MATCHING);
        addActionButton(x + 2 * (ACTION_BUTTON_WIDTH + ACTION_BUTTON_GAP), y, "withdraw_all", SimpleBackpackMenu.BackpackAction.WITHDRAW_ALL);
    }

    private void addActionButton(int x, int y, String key, SimpleBackpackMenu.BackpackAction action) {
        this.addRenderableWidget(Button.builder(Component.translatable("screen.yetrealm.simple_backpack." + key + ".short"), button -> this.sendAction(action))
                .bounds(x, y, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable("screen.yetrealm.simple_backpack." + key)))
                .build());
    }

    /**
     * Only asks the server, naming this menu's container id so a stale screen cannot act on a
     * newer menu.
     */
    private void sendAction(SimpleBackpackMenu.BackpackAction action) {
        PacketDistributor.sendToServer(new PacketSimpleBackpackAction(this.menu.containerId, action));
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // The title strip and as many slot rows as the backpack has, then the inventory part.
        guiGraphics.blit(TEXTURE, x, y, 0, 0, this.imageWidth, this.rows * ROW_HEIGHT + TOP_BORDER);
        guiGraphics.blit(TEXTURE, x, y + this.rows * ROW_HEIGHT + TOP_BORDER, 0, INVENTORY_V, this.imageWidth, INVENTORY_HEIGHT);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT_PRIMARY, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT_PRIMARY, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
