// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.biome): only the members the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

/** A biome: its climate. Biomes are data: a holder refers to one by id in the biome registry. */
public class Biome {
    /** A biome by id, bound once the biome registry holds it. */
    public static final Codec<Holder<Biome>> CODEC = ResourceLocation.CODEC.xmap(
            id -> ((MappedRegistry<Biome>) BuiltInRegistries.registry(Registries.BIOME)).reference(id),
            holder -> holder.unwrapKey().map(k -> k.location()).orElseThrow(() -> new IllegalStateException("Unregistered biome " + holder)));

    /** A biome from data/NS/worldgen/biome/PATH.json: its climate, the features it places and its natural spawns. */
    public static final Codec<Biome> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.fieldOf("downfall").forGetter(Biome::getDownfall),
            Codec.BOOL.fieldOf("has_precipitation").forGetter(Biome::hasPrecipitation),
            BiomeGenerationSettings.CODEC.forGetter(Biome::getGenerationSettings),
            MobSpawnSettings.CODEC.forGetter(Biome::getMobSettings)
    ).apply(instance, Biome::new));
    /** What a level without a generator has everywhere. */
    public static final Holder<Biome> PLAINS_STAND_IN = Holder.Reference.createStandAlone(
            net.minecraft.resources.ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new Biome(0.8F, 0.4F, true));

    private final float temperature;
    private final float downfall;
    private final boolean hasPrecipitation;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float temperature, float downfall, boolean hasPrecipitation) {
        this(temperature, downfall, hasPrecipitation, BiomeGenerationSettings.EMPTY);
    }

    public Biome(float temperature, float downfall, boolean hasPrecipitation, BiomeGenerationSettings generationSettings) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.hasPrecipitation = hasPrecipitation;
        this.generationSettings = generationSettings;
    }

    private MobSpawnSettings mobSettings = MobSpawnSettings.EMPTY;

    /** The biome with natural spawn lists. */
    public Biome(float temperature, float downfall, boolean hasPrecipitation, BiomeGenerationSettings generationSettings, MobSpawnSettings mobSettings) {
        this(temperature, downfall, hasPrecipitation, generationSettings);
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() { return mobSettings; }

    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }

    public float getBaseTemperature() { return temperature; }

    public float getDownfall() { return downfall; }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    public boolean coldEnoughToSnow(net.minecraft.core.BlockPos pos) { return temperature < 0.15F; }
}
