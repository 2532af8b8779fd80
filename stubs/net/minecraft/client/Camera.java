// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is: a position and two angles. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;

    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public boolean isDetached() { return detached; }
    public void setDetached(boolean detached) { this.detached = detached; }
}
