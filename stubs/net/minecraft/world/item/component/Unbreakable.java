// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.component;

/**
 * Marks a stack as never losing durability. showInTooltip only controls the vanilla tooltip line.
 */
public record Unbreakable(boolean showInTooltip) {
}
