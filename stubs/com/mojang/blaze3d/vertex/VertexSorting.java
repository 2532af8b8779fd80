// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls. Nothing is drawn.
package com.mojang.blaze3d.vertex;

/** The order translucent quads are sorted in before drawing: by a distance key per quad centre. */
@FunctionalInterface
public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = (x, y, z) -> -(x * x + y * y + z * z);
    VertexSorting ORTHOGRAPHIC_Z = (x, y, z) -> -z;

    float apply(float x, float y, float z);
}
