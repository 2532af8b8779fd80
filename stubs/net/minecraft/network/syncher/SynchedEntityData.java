// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** Holds the values of an entity's data accessors; "sync" is in-process, so set just stores and marks dirty. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values) { this.entity = entity; this.values = values; }

    /** Ids count up along the class chain, so a subclass's ids follow its parents'. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id = -1;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c); break; }
        // No upper bound is checked here, unlike Minecraft, which throws once an id would pass
        // 254.
        id = Math.max(id, NEXT_ID.getOrDefault(clazz, -1)) + 1;
        NEXT_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data accessor id " + key.id());
        return (T) values.get(key.id());
    }
    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        Object old = get(key);
        if (force || !java.util.Objects.equals(old, value)) {
            values.put(key.id(), key.serializer().copy(value));
            dirty = true;
            entity.onSyncedDataUpdated(key);
        }
    }
    public boolean isDirty() { return dirty; }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        public Builder(SyncedDataHolder entity) { this.entity = entity; }
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), key.serializer().copy(value));
            return this;
        }
        /**
         * Gaps among the ids are accepted here; Minecraft's build throws when any id the class
         * defined was left out.
         */
        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
