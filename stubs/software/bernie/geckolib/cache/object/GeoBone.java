// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import org.joml.Vector3d;

/**
 * A named bone with a pivot, boxes (in model units, as the geo file places them), a rotation
 * (radians) and a position offset, and child bones. The pose saved as the initial snapshot is the
 * one each frame's animation starts from.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private boolean hidden;
    private boolean trackingMatrices;
    private final Vector3d worldPosition = new Vector3d();
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private float pivotX, pivotY, pivotZ;
    private float[] initialSnapshot = new float[6];

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() { return this.name; }
    public GeoBone getParent() { return this.parent; }
    public List<GeoBone> getChildBones() { return this.children; }

    public float getRotX() { return this.rotX; }
    public float getRotY() { return this.rotY; }
    public float getRotZ() { return this.rotZ; }
    public void setRotX(float value) { this.rotX = value; }
    public void setRotY(float value) { this.rotY = value; }
    public void setRotZ(float value) { this.rotZ = value; }
    public void updateRotation(float x, float y, float z) { this.rotX = x; this.rotY = y; this.rotZ = z; }

    public float getPosX() { return this.posX; }
    public float getPosY() { return this.posY; }
    public float getPosZ() { return this.posZ; }
    public void setPosX(float value) { this.posX = value; }
    public void setPosY(float value) { this.posY = value; }
    public void setPosZ(float value) { this.posZ = value; }
    public void updatePosition(float x, float y, float z) { this.posX = x; this.posY = y; this.posZ = z; }

    public float getPivotX() { return this.pivotX; }
    public float getPivotY() { return this.pivotY; }
    public float getPivotZ() { return this.pivotZ; }
    public void setPivotX(float value) { this.pivotX = value; }
    public void setPivotY(float value) { this.pivotY = value; }
    public void setPivotZ(float value) { this.pivotZ = value; }
    public List<ModelPart.Cube> getCubes() { return this.cubes; }

    /** Keeps the current rotation and position as the rest pose. */
    public void saveInitialSnapshot() { this.initialSnapshot = new float[] {rotX, rotY, rotZ, posX, posY, posZ}; }

    /** Puts the bone back in its rest pose. */
    public void resetToInitialSnapshot() {
        updateRotation(initialSnapshot[0], initialSnapshot[1], initialSnapshot[2]);
        updatePosition(initialSnapshot[3], initialSnapshot[4], initialSnapshot[5]);
    }

    public boolean isHidden() { return this.hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public void setTrackingMatrices(boolean trackingMatrices) { this.trackingMatrices = trackingMatrices; }
    public boolean isTrackingMatrices() { return this.trackingMatrices; }
    public Vector3d getWorldPosition() { return new Vector3d(this.worldPosition); }
    public void setWorldPosition(double x, double y, double z) { this.worldPosition.set(x, y, z); }
}
