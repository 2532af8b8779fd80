// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event): only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mods set (or add to) the spawn rules of entity types; the result lands in SpawnPlacements. */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public record Placement<T extends Entity>(SpawnPlacementType type, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {}

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement<T> existing = (Placement<T>) placements.get(entityType);
        if (existing == null) existing = SpawnPlacements.getPlacement(entityType);
        final Placement<T> current = existing;
        final Placement<T> prior = existing;
        Placement<T> result = switch (operation) {
            case REPLACE -> new Placement<>(placementType, heightmap, predicate);
            case AND -> existing == null ? new Placement<>(placementType, heightmap, predicate)
                    : new Placement<>(existing.type(), existing.heightmap(), (t, l, r, p, rand) -> prior.predicate().test(t, l, r, p, rand) && predicate.test(t, l, r, p, rand));
            case OR -> existing == null ? new Placement<>(placementType, heightmap, predicate)
                    : new Placement<>(existing.type(), existing.heightmap(), (t, l, r, p, rand) -> prior.predicate().test(t, l, r, p, rand) || predicate.test(t, l, r, p, rand));
        };
        placements.put(entityType, result);
        // Each call writes straight into SpawnPlacements, so later calls in the same event build
        // on it; NeoForge instead collects the merged rules and sets them in SpawnPlacements after
        // the event.
        SpawnPlacements.setPlacement(entityType, result.type(), result.heightmap(), result.predicate());
    }

    /** Changes only the predicate, keeping the type's placement type and heightmap. */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        register(entityType, SpawnPlacements.getPlacementType(entityType), SpawnPlacements.getHeightmapType(entityType), predicate, operation);
    }

    public Map<EntityType<?>, Placement<?>> placements() { return placements; }

    public enum Operation {
        REPLACE,
        OR,
        AND
    }
}
