// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.entity;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

/** Looks up a level's entities. */
public interface LevelEntityGetter<T> {
    /** Visits each entity of the tested type whose box meets the area, until the consumer aborts. */
    <U extends T> void get(EntityTypeTest<T, U> test, AABB bounds, AbortableIterationConsumer<U> consumer);
}
