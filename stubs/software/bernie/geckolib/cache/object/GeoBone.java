// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;

/** A named bone with a rotation (radians), a position offset and child bones. Nothing is drawn. */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private boolean hidden;
    private boolean trackingMatrices;
    private final Vector3d worldPosition = new Vector3d();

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

    public boolean isHidden() { return this.hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public void setTrackingMatrices(boolean trackingMatrices) { this.trackingMatrices = trackingMatrices; }
    public boolean isTrackingMatrices() { return this.trackingMatrices; }
    public Vector3d getWorldPosition() { return new Vector3d(this.worldPosition); }
    public void setWorldPosition(double x, double y, double z) { this.worldPosition.set(x, y, z); }
}
