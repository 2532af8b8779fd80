// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { Pose top = stack.peek(); stack.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal))); }
    public void popPose() { if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow"); stack.pop(); }
    public Pose last() { return stack.peek(); }
    public boolean clear() { return stack.size() == 1; }
    public int depth() { return stack.size(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { stack.peek().pose.translate(x, y, z); }
    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.pose.scale(x, y, z);
        // The normal matrix is divided by every non-zero scale, even a uniform one, unlike
        // Minecraft, which leaves normals unchanged for equal magnitudes and only flips their
        // signs when a factor is negative.
        if (x != 0 && y != 0 && z != 0) p.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }
    public void mulPose(Quaternionf q) { Pose p = stack.peek(); p.pose.rotate(q); p.normal.rotate(q); }
    public void rotateAround(Quaternionf q, float x, float y, float z) { stack.peek().pose.rotateAround(q, x, y, z); stack.peek().normal.rotate(q); }
    public void setIdentity() { stack.peek().pose.identity(); stack.peek().normal.identity(); }
    /**
     * Only the position matrix is multiplied and the normal matrix stays as it was, whereas
     * Minecraft also updates the normal matrix when the given matrix is not a pure translation.
     */
    public void mulPose(Matrix4f m) { stack.peek().pose.mul(m); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
