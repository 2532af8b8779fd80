// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.blockentity;

/** Hands out block entity renderers; the stand-in has none of its own. */
public class BlockEntityRenderDispatcher {
}
