// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

/** Keeps the uploaded mesh and counts draws; no GPU. */
public class VertexBuffer implements AutoCloseable {
    /** The meshes drawn from vertex buffers (drawWithShader, draw), in order. A test clears it. */
    public static final java.util.List<MeshData> DRAWN = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    private static VertexBuffer bound;
    private final Usage usage;
    private MeshData mesh;
    private boolean closed;
    public int drawCount;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void bind() { bound = this; }
    public static void unbind() { bound = null; }
    public void upload(MeshData data) { if (closed) throw new IllegalStateException("closed"); this.mesh = data; }
    public MeshData mesh() { return mesh; }
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) { if (bound != this) throw new IllegalStateException("not bound"); draw(); }
    public void draw() { drawCount++; if (mesh != null) DRAWN.add(mesh); }
    public boolean isInvalid() { return closed; }
    @Override public void close() { closed = true; }

    public enum Usage { STATIC, DYNAMIC }
}
