// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

/** Holds the camera orientation entity renderers face billboards towards. */
public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() { return cameraOrientation; }
    public void setCameraOrientation(Quaternionf orientation) { this.cameraOrientation = orientation; }
}
