/*
 * Loads marine spawn rules from the JSON files under each data pack's marine_spawns folder and
 * merges them into one immutable Settings snapshot, which spawn code reads through settings(). The
 * snapshot is replaced after each reload. Files are processed in sorted id order: every file adds
 * its spawn entries, and a later file overrides the global timing and distance values. If no entry
 * survives parsing, built-in defaults are used instead. Entity ids are resolved through a cache
 * that entry parsing and SpawnEntry.entityType() share.
 */
package net.solvolin.yetrealm.spawn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.solvolin.yetrealm.Yetrealm;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Subscribing the static handler below lets INSTANCE join the data reload cycle; the private
 * constructor means this is the only instance.
 */
@EventBusSubscriber(modid = "yetrealm")
public final class MarineSpawnSettings extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    public static final MarineSpawnSettings INSTANCE = new MarineSpawnSettings();

    private static final int DEFAULT_TICK_INTERVAL = 40;
    private static final double DEFAULT_MIN_PLAYER_DISTANCE = 24.0D;
    private static final double DEFAULT_MAX_PLAYER_DISTANCE = 112.0D;

    private static final Settings DEFAULT_SETTINGS = createDefaultSettings();
    /**
     * Each id maps to an Optional, so failed lookups are cached too and not repeated. Nothing is
     * ever removed, so the first lookup result for an id is kept across reloads.
     */
    private static final Map<ResourceLocation, Optional<EntityType<? extends Mob>>> ENTITY_TYPE_CACHE = new ConcurrentHashMap<>();

    /**
     * Volatile so that other threads see a fully built Settings as soon as a reload swaps the
     * reference; the snapshot itself is never mutated.
     */
    private static volatile Settings liveSettings = DEFAULT_SETTINGS;

    private MarineSpawnSettings() {
        super(GSON, "marine_spawns");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        // These start at the defaults and carry over from file to file, so a file that omits a
        // field keeps the value left by the file before it.
        int tickInterval = DEFAULT_TICK_INTERVAL;
        double minPlayerDistance = DEFAULT_MIN_PLAYER_DISTANCE;
        double maxPlayerDistance = DEFAULT_MAX_PLAYER_DISTANCE;
        List<SpawnEntry> entries = new ArrayList<>();

        List<Map.Entry<ResourceLocation, JsonElement>> sortedObjects = new ArrayList<>(objects.entrySet());
        // Sorting by id string makes the outcome independent of map order; with files a:x and b:y,
        // b:y is read last, so its tick_interval wins.
        sortedObjects.sort(Comparator.comparing(entry -> entry.getKey().toString()));

        for (Map.Entry<ResourceLocation, JsonElement> objectEntry : sortedObjects) {
            ResourceLocation source = objectEntry.getKey();
            try {
                JsonObject root = objectEntry.getValue().getAsJsonObject();
                tickInterval = Mth.clamp(intValue(root, "tick_interval", tickInterval), 40, 600);
                minPlayerDistance = Mth.clamp(doubleValue(root, "min_player_distance", minPlayerDistance), 8.0D, 192.0D);
                // The lower bound is the already clamped minimum plus 8: with min 100 and max 50,
                // max becomes 108.
                maxPlayerDistance = Mth.clamp(doubleValue(root, "max_player_distance", maxPlayerDistance), minPlayerDistance + 8.0D, 256.0D);

                // A file without an entries array still applies its global values above before it
                // is skipped.
                if (!root.has("entries") || !root.get("entries").isJsonArray()) {
                    Yetrealm.LOGGER.warn("Marine spawn file {} has no entries array", source);
                    continue;
                }

                JsonArray entryArray = root.getAsJsonArray("entries");
                for (int index = 0; index < entryArray.size(); index++) {
                    // Per-entry handling logs and skips one bad entry without dropping the rest of
                    // the file. The outer catch covers a non-object root or an unconvertible
                    // global value; globals assigned before the failure in that file stay applied.
                    try {
                        entries.add(parseEntry(entryArray.get(index).getAsJsonObject(), source, index));
                    } catch (Exception exception) {
                        Yetrealm.LOGGER.error("Failed to load marine spawn entry {}#{}", source, index, exception);
                    }
                }
            } catch (Exception exception) {
                Yetrealm.LOGGER.error("Failed to load marine spawn file {}", source, exception);
            }
        }

        // Falling back here also discards any global values read from files, even valid ones.
        if (entries.isEmpty()) {
            liveSettings = DEFAULT_SETTINGS;
            Yetrealm.LOGGER.warn("No valid marine spawn entries were loaded; using built-in defaults");
            return;
        }

        // The Settings constructor clamps these values again, so every path into Settings enforces
        // the same ranges.
        liveSettings = new Settings(tickInterval, minPlayerDistance, maxPlayerDistance, entries);
        Yetrealm.LOGGER.info("Loaded {} marine spawn entries, interval={} ticks, range={}..{}", entries.size(), tickInterval, minPlayerDistance, maxPlayerDistance);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    /**
     * Each call may return a different snapshot after a reload, so a caller that needs consistent
     * values should read this once and keep the reference.
     */
    public static Settings settings() {
        return liveSettings;
    }

    private static SpawnEntry parseEntry(JsonObject json, ResourceLocation source, int index) {
        // With no id field the entry is named after its file and position, for example a source id
        // followed by #2 for the third entry.
        String id = stringValue(json, "id", source + "#" + index);
        ResourceLocation entityId = ResourceLocation.parse(requiredString(json, "entity"));
        // Null means the id is unknown or has the MISC category; throwing here makes apply log and
        // skip only this entry.
        EntityType<? extends Mob> entityType = resolveEntityType(entityId);
        if (entityType == null) {
            throw new IllegalArgumentException("Entity is missing or is not a mob: " + entityId);
        }

        // The zone string is matched case-insensitively by byId; it is read a second time only to
        // build the error message.
        MarineSpawnZone zone = MarineSpawnZone.byId(requiredString(json, "zone"))
                .orElseThrow(() -> new IllegalArgumentException("Unknown marine spawn zone: " + requiredString(json, "zone")));
        int weight = Mth.clamp(intValue(json, "weight", 1), 1, 10_000);
        float chance = Mth.clamp(floatValue(json, "chance", 1.0F), 0.001F, 1.0F);
        int attempts = Mth.clamp(intValue(json, "attempts", 8), 1, 64);
        int groupMin = Mth.clamp(intValue(json, "group_min", 1), 1, 8);
        // group_max defaults to group_min and cannot go below it: group_min 3 with group_max 2
        // gives 3.
        int groupMax = Mth.clamp(intValue(json, "group_max", groupMin), groupMin, 8);
        // The local cap defaults to the largest group size, so by default one group can reach the
        // cap.
        int localCap = Mth.clamp(intValue(json, "local_cap", groupMax), 1, 64);
        double capRadius = Mth.clamp(doubleValue(json, "cap_radius", 96.0D), 16.0D, 256.0D);
        double capVerticalRadius = Mth.clamp(doubleValue(json, "cap_vertical_radius", 48.0D), 8.0D, 128.0D);

        return new SpawnEntry(
                id,
                entityId,
                zone,
                weight,
                chance,
                attempts,
                groupMin,
                groupMax,
                localCap,
                capRadius,
                capVerticalRadius
        );
    }

    @Nullable
    public static EntityType<? extends Mob> resolveEntityType(ResourceLocation entityId) {
        // Unknown and rejected ids are cached as empty Optionals and returned as null.
        return ENTITY_TYPE_CACHE.computeIfAbsent(entityId, MarineSpawnSettings::resolveEntityTypeUncached).orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static Optional<EntityType<? extends Mob>> resolveEntityTypeUncached(ResourceLocation entityId) {
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(entityId).orElse(null);
        // Unknown ids and MISC category types count as not mobs; this category check is the only
        // filter before the cast.
        if (entityType == null || entityType.getCategory() == MobCategory.MISC) {
            return Optional.empty();
        }

        return Optional.of((EntityType<? extends Mob>) entityType);
    }

    /**
     * These entries are built without the registry check parseEntry performs, so their entity
     * types are looked up only when entityType() is called.
     */
    private static Settings createDefaultSettings() {
        return new Settings(
                DEFAULT_TICK_INTERVAL,
                DEFAULT_MIN_PLAYER_DISTANCE,
                DEFAULT_MAX_PLAYER_DISTANCE,
                List.of(
                        entry("trilobite_floor", "trilobite_brute", MarineSpawnZone.ANCIENT_OCEAN_FLOOR, 34, 0.55F, 16, 1, 2, 5, 80.0D, 24.0D),
                        entry("ammonite_mid", "ammonite_behemoth", MarineSpawnZone.ANCIENT_OCEAN_MID, 28, 0.45F, 16, 1, 2, 4, 96.0D, 48.0D),
                        entry("dunkleosteus_deep", "dunkleosteus", MarineSpawnZone.ANCIENT_OCEAN_DEEP, 24, 0.55F, 28, 1, 2, 5, 112.0D, 56.0D),
                        entry("abyss_dunkleosteus_shallow", "dunkleosteus", MarineSpawnZone.ABYSS_SHALLOW, 34, 0.35F, 16, 1, 2, 3, 112.0D, 72.0D),
                        entry("abyss_mosasaur_mid_deep", "mosasaur", MarineSpawnZone.ABYSS_MID_DEEP, 28, 0.25F, 16, 1, 1, 2, 112.0D, 72.0D),
                        entry("abyss_anglerfish_floor", "anglerfish", MarineSpawnZone.ABYSS_FLOOR, 38, 0.40F, 16, 1, 2, 4, 112.0D, 72.0D)
                )
        );
    }

    /**
     * Arguments follow the SpawnEntry component order; the path is placed in the yetrealm
     * namespace.
     */
    private static SpawnEntry entry(String id, String path, MarineSpawnZone zone, int weight, float chance, int attempts, int groupMin, int groupMax, int localCap, double capRadius, double capVerticalRadius) {
        return new SpawnEntry(id, ResourceLocation.fromNamespaceAndPath("yetrealm", path), zone, weight, chance, attempts, groupMin, groupMax, localCap, capRadius, capVerticalRadius);
    }

    private static String requiredString(JsonObject json, String field) {
        // A present but blank or JSON null value counts as missing, so the entry is rejected.
        if (!json.has(field) || json.get(field).isJsonNull() || json.get(field).getAsString().isBlank()) {
            throw new IllegalArgumentException("Missing required field: " + field);
        }
        return json.get(field).getAsString();
    }

    private static String stringValue(JsonObject json, String field, String defaultValue) {
        // Missing and JSON null fields both fall back to the default; a value Gson cannot convert
        // throws, and apply catches it.
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsString() : defaultValue;
    }

    private static int intValue(JsonObject json, String field, int defaultValue) {
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsInt() : defaultValue;
    }

    private static float floatValue(JsonObject json, String field, float defaultValue) {
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsFloat() : defaultValue;
    }

    private static double doubleValue(JsonObject json, String field, double defaultValue) {
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsDouble() : defaultValue;
    }

    /**
     * The id strings are what the zone field of an entry must match.
     */
    public enum MarineSpawnZone {
        ANCIENT_OCEAN_FLOOR("ancient_ocean_floor", false),
        ANCIENT_OCEAN_MID("ancient_ocean_mid", false),
        ANCIENT_OCEAN_DEEP("ancient_ocean_deep", false),
        ABYSS_SHALLOW("abyss_shallow", true),
        ABYSS_MID_DEEP("abyss_mid_deep", true),
        ABYSS_FLOOR("abyss_floor", true);

        private final String id;
        private final boolean abyss;

        MarineSpawnZone(String id, boolean abyss) {
            this.id = id;
            this.abyss = abyss;
        }

        public String id() {
            return id;
        }

        public boolean abyss() {
            return abyss;
        }

        public static Optional<MarineSpawnZone> byId(String id) {
            // Lowercasing with the ROOT locale lets Abyss_Floor match abyss_floor; surrounding
            // spaces are not trimmed.
            String normalized = id.toLowerCase(Locale.ROOT);
            for (MarineSpawnZone zone : values()) {
                if (zone.id.equals(normalized)) {
                    return Optional.of(zone);
                }
            }
            return Optional.empty();
        }
    }

    public record Settings(int tickInterval, double minPlayerDistance, double maxPlayerDistance, List<SpawnEntry> entries) {
        public Settings {
            tickInterval = Mth.clamp(tickInterval, 40, 600);
            minPlayerDistance = Mth.clamp(minPlayerDistance, 8.0D, 192.0D);
            maxPlayerDistance = Mth.clamp(maxPlayerDistance, minPlayerDistance + 8.0D, 256.0D);
            // The list is copied into an unmodifiable one, so later changes to the caller's list
            // cannot alter a published snapshot.
            entries = List.copyOf(entries);
        }

        @Nullable
        public SpawnEntry choose(RandomSource random) {
            // Weighted pick: weights 34, 28 and 24 give a total of 86. A roll of 40 passes the
            // first entry (40 ≥ 34), leaving 6, which is below 28, so the second entry is chosen.
            // Negative weights count as zero.
            int totalWeight = 0;
            for (SpawnEntry entry : entries) {
                totalWeight += Math.max(0, entry.weight());
            }
            // An empty list or all zero weights returns null; this also keeps nextInt from getting
            // a non-positive bound.
            if (totalWeight <= 0) {
                return null;
            }

            int roll = random.nextInt(totalWeight);
            for (SpawnEntry entry : entries) {
                int weight = Math.max(0, entry.weight());
                if (roll < weight) {
                    return entry;
                }
                roll -= weight;
            }

            // The roll is always below the total, so the loop normally returns first; this is only
            // a fallback.
            return entries.isEmpty() ? null : entries.getFirst();
        }
    }

    public record SpawnEntry(
            String id,
            ResourceLocation entityId,
            MarineSpawnZone zone,
            int weight,
            float chance,
            int attempts,
            int groupMin,
            int groupMax,
            int localCap,
            double capRadius,
            double capVerticalRadius
    ) {
        @Nullable
        public EntityType<? extends Mob> entityType() {
            // Uses the shared cache, so the result is null for unknown or MISC ids, including
            // built-in default entries.
            return resolveEntityType(entityId);
        }

        public int sampleGroupSize(RandomSource random) {
            // This also covers a groupMax below groupMin in a directly constructed record.
            if (groupMax <= groupMin) {
                return groupMin;
            }
            // The range is inclusive: min 1 and max 2 give 1 + nextInt(2), which is 1 or 2.
            return groupMin + random.nextInt(groupMax - groupMin + 1);
        }
    }
}
