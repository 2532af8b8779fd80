// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

/** Three angles in degrees (x, y, z). */
public record Rotations(float x, float y, float z) {
    public float getX() { return this.x; }
    public float getY() { return this.y; }
    public float getZ() { return this.z; }
}
