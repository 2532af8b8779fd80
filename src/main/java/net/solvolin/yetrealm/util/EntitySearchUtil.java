/*
 * Finds entities of a given class inside a bounding box on a server level. hasEntity and
 * countEntitiesUpTo share one scan that counts the entities matching a predicate and aborts as
 * soon as a limit is reached, so a caller that only needs a threshold stops early. visitEntities
 * passes the caller's own abortable consumer to the same level lookup.
 */
package net.solvolin.yetrealm.util;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public final class EntitySearchUtil {

    private EntitySearchUtil() {
    }

    public static <T extends Entity> boolean hasEntity(
            ServerLevel level,
            Class<T> entityClass,
            AABB bounds,
            Predicate<? super T> predicate
    ) {
        // A limit of 1 makes the scan abort at the first match, so the count is either 0 or 1.
        return countEntitiesUpTo(level, entityClass, bounds, predicate, 1) > 0;
    }

    public static <T extends Entity> int countEntitiesUpTo(
            ServerLevel level,
            Class<T> entityClass,
            AABB bounds,
            Predicate<? super T> predicate,
            int limit
    ) {
        // Without this guard a limit of 0 would still count the first match and return 1, because
        // 1 >= 0 aborts only after incrementing.
        if (limit <= 0) {
            return 0;
        }

        // A one-element array lets the lambda change the count, since captured locals must be
        // effectively final.
        int[] count = {0};
        level.getEntities().get(
                EntityTypeTest.forClass(entityClass),
                bounds,
                entity -> {
                    if (predicate.test(entity)) {
                        count[0]++;
                        // Stop iterating as soon as the limit is reached.
                        if (count[0] >= limit) {
                            // With a limit of 3 and five matching entities, the count stops at 3
                            // and the last two are never tested.
                            return AbortableIterationConsumer.Continuation.ABORT;
                        }
                    }
                    return AbortableIterationConsumer.Continuation.CONTINUE;
                }
        );
        return count[0];
    }

    public static <T extends Entity> void visitEntities(
            ServerLevel level,
            Class<T> entityClass,
            AABB bounds,
            AbortableIterationConsumer<T> consumer
    ) {
        level.getEntities().get(EntityTypeTest.forClass(entityClass), bounds, consumer);
    }
}
