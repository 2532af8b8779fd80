// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

/** Sends each vertex to two consumers (glint + base). */
public class VertexMultiConsumer {
    public static VertexConsumer create(VertexConsumer first, VertexConsumer second) { return new Double(first, second); }

    static class Double implements VertexConsumer {
        private final VertexConsumer first;
        private final VertexConsumer second;

        /**
         * Minecraft throws IllegalArgumentException when both delegates are the same consumer;
         * this stub accepts them and sends each call to it twice.
         */
        Double(VertexConsumer first, VertexConsumer second) {
            this.first = first;
            this.second = second;
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) { first.addVertex(x, y, z); second.addVertex(x, y, z); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { first.setColor(r, g, b, a); second.setColor(r, g, b, a); return this; }
        @Override public VertexConsumer setUv(float u, float v) { first.setUv(u, v); second.setUv(u, v); return this; }
        @Override public VertexConsumer setUv1(int u, int v) { first.setUv1(u, v); second.setUv1(u, v); return this; }
        @Override public VertexConsumer setUv2(int u, int v) { first.setUv2(u, v); second.setUv2(u, v); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { first.setNormal(x, y, z); second.setNormal(x, y, z); return this; }
    }
}
