// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

/** Vertices collected by a BufferBuilder, kept as plain numbers. */
public class MeshData implements AutoCloseable {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int vertexCount;
    public MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount) { this.format = format; this.mode = mode; this.vertexCount = vertexCount; }
    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int vertexCount() { return vertexCount; }
    /** Sorts translucent quads back to front; the stand-in keeps no vertex positions, so the order stays. */
    public void sortQuads(ByteBufferBuilder buffer, VertexSorting sorting) {}
    @Override public void close() {}
}
