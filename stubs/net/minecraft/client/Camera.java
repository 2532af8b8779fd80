// Stand-in for Minecraft 1.21.1 (net.minecraft.client): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is: a position and two angles. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private net.minecraft.world.entity.Entity entity;
    private net.minecraft.world.level.material.FogType fluidInCamera = net.minecraft.world.level.material.FogType.NONE;

    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public boolean isDetached() { return detached; }
    public void setDetached(boolean detached) { this.detached = detached; }
    public net.minecraft.world.entity.Entity getEntity() { return entity; }
    /** Puts the view at the entity's eyes with its rotation. */
    public void setup(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
        this.position = entity.getEyePosition();
        setRotation(entity.getYRot(), entity.getXRot());
    }
    public net.minecraft.world.level.material.FogType getFluidInCamera() { return fluidInCamera; }
    public void setFluidInCamera(net.minecraft.world.level.material.FogType type) { this.fluidInCamera = type; }
}
