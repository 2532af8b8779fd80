// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.gui.screens.inventory;

/** The anvil screen; the mod only names it as a mixin target (its "Too Expensive!" label at cost 40). */
public class AnvilScreen {
}
