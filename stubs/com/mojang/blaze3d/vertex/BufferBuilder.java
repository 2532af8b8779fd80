// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

/** Counts the vertices it is given (and keeps their colours) and hands them out as MeshData. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private final java.util.Set<Integer> colors = new java.util.LinkedHashSet<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) { this(mode, format); }

    @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { colors.add(a << 24 | r << 16 | g << 8 | b); return this; }
    /** The colours the vertices were given, as ARGB. */
    public java.util.Set<Integer> colors() { return colors; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

    public MeshData build() { return vertices == 0 ? null : new MeshData(format, mode, vertices); }
    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }
}
