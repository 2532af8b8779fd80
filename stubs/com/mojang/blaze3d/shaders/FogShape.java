// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d): plain working behaviour, only the members the mod calls.
package com.mojang.blaze3d.shaders;

/** The shape the fog distance is measured in. */
public enum FogShape {
    SPHERE,
    CYLINDER
}
