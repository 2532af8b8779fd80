// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The natural spawn lists of a biome, per mob category. */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(new EnumMap<>(MobCategory.class));
    /** The "spawners" entry of a biome: per category name, a list of entries ({"type", "weight", "minCount", "maxCount"}). */
    public static final MapCodec<MobSpawnSettings> CODEC = Codec.unboundedMap(StringRepresentable.fromEnum(MobCategory::values), SpawnerData.CODEC.listOf())
            .optionalFieldOf("spawners", Map.of()).xmap(lists -> {
                // Reads and writes only the "spawners" map; Minecraft's biome data also carries
                // creature_spawn_probability and spawn_costs.
                Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);
                lists.forEach((category, entries) -> spawners.put(category, WeightedRandomList.create(entries)));
                return new MobSpawnSettings(spawners);
            }, settings -> {
                Map<MobCategory, List<SpawnerData>> lists = new EnumMap<>(MobCategory.class);
                settings.spawners.forEach((category, entries) -> lists.put(category, entries.unwrap()));
                return lists;
            });

    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return this.spawners.getOrDefault(category, WeightedRandomList.create());
    }

    /** One spawn entry: the type, its weight and the group size range. */
    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        /**
         * Accepts any minCount and maxCount, whereas Minecraft's codec rejects an entry whose
         * minCount exceeds maxCount.
         */
        public static final Codec<SpawnerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("type").forGetter(data -> data.type),
                Codec.INT.fieldOf("weight").forGetter(data -> data.getWeight()),
                Codec.INT.fieldOf("minCount").forGetter(data -> data.minCount),
                Codec.INT.fieldOf("maxCount").forGetter(data -> data.maxCount)
        ).apply(instance, SpawnerData::new));
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            super(weight);
            this.type = type;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public String toString() {
            return EntityType.getKey(this.type) + "*(" + this.minCount + "-" + this.maxCount + "):" + this.getWeight();
        }
    }
}
