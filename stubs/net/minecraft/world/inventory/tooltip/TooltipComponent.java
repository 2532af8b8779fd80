// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.inventory.tooltip;

/** Data for a custom tooltip image; the client turns it into a ClientTooltipComponent. */
public interface TooltipComponent {
}
