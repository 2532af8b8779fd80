// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A feature with its settings: data/NS/worldgen/configured_feature/PATH.json, {"type": feature id, "config": {...}}. */
public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = ResourceLocation.CODEC.<ConfiguredFeature<?, ?>>dispatch("type",
            configured -> {
                ResourceLocation id = BuiltInRegistries.FEATURE.getKey(configured.feature());
                if (id == null) throw new IllegalStateException("Unregistered feature " + configured.feature());
                return id;
            },
            id -> {
                Feature<?> feature = BuiltInRegistries.FEATURE.get(id);
                // An unknown type id throws here, unlike Minecraft, whose codec reads the id
                // through the feature registry and reports a decode error.
                if (feature == null) throw new IllegalArgumentException("Unknown feature type " + id);
                return (com.mojang.serialization.MapCodec) feature.configuredCodec();
            });

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return feature.place(new FeaturePlaceContext<>(Optional.of(this), level, generator, random, origin, config));
    }
}
