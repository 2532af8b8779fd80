// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The stand-in camera sees everything within its optional bounds. */
public class Frustum {
    private final AABB bounds;
    public Frustum() { this(null); }
    public Frustum(AABB bounds) { this.bounds = bounds; }
    public boolean isVisible(AABB box) { return bounds == null || bounds.intersects(box); }
}
