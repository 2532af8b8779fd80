// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity;

/** An entity that knows who caused it. */
public interface TraceableEntity {
    Entity getOwner();
}
