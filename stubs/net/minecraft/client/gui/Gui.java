// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** The in-game HUD. leftHeight/rightHeight are NeoForge's running heights of the stacked bars. */
public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
    private int tickCount;

    public Gui(Minecraft minecraft) {}

    public int getGuiTicks() { return tickCount; }
    public void tick() { tickCount++; }
    /**
     * Draws the HUD as NeoForge does: RenderGuiEvent.Pre, then each vanilla layer in order between
     * its RenderGuiLayerEvent.Pre and Post (a cancelled Pre skips the layer and its Post), then
     * RenderGuiEvent.Post. The stand-in's own layers draw nothing.
     */
    public void render(GuiGraphics guiGraphics, float partialTick) {
        leftHeight = 39;
        rightHeight = 39;
        var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        if (bus.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Pre(guiGraphics, partialTick)).isCanceled()) return;
        for (net.minecraft.resources.ResourceLocation layer : LAYERS) {
            if (bus.post(new net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre(guiGraphics, partialTick, layer)).isCanceled()) continue;
            if (layer.equals(net.neoforged.neoforge.client.gui.VanillaGuiLayers.PLAYER_HEALTH) || layer.equals(net.neoforged.neoforge.client.gui.VanillaGuiLayers.ARMOR_LEVEL)) leftHeight += 10;
            if (layer.equals(net.neoforged.neoforge.client.gui.VanillaGuiLayers.FOOD_LEVEL)) rightHeight += 10;
            bus.post(new net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Post(guiGraphics, partialTick, layer));
        }
        bus.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(guiGraphics, partialTick));
    }

    private static final java.util.List<net.minecraft.resources.ResourceLocation> LAYERS = java.util.List.of(
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.CAMERA_OVERLAYS, net.neoforged.neoforge.client.gui.VanillaGuiLayers.CROSSHAIR,
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.HOTBAR, net.neoforged.neoforge.client.gui.VanillaGuiLayers.JUMP_METER,
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.EXPERIENCE_BAR, net.neoforged.neoforge.client.gui.VanillaGuiLayers.PLAYER_HEALTH,
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.ARMOR_LEVEL, net.neoforged.neoforge.client.gui.VanillaGuiLayers.FOOD_LEVEL,
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.VEHICLE_HEALTH, net.neoforged.neoforge.client.gui.VanillaGuiLayers.AIR_LEVEL,
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.SELECTED_ITEM_NAME, net.neoforged.neoforge.client.gui.VanillaGuiLayers.EXPERIENCE_LEVEL,
            net.neoforged.neoforge.client.gui.VanillaGuiLayers.EFFECTS);
}
