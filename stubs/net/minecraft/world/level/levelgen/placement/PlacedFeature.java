// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * A configured feature with its placement steps: data/NS/worldgen/placed_feature/PATH.json,
 * {"feature": configured feature id, "placement": [modifiers]}. Each step maps every position to the positions it keeps.
 */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    /** A configured feature by id, bound once the configured-feature registry holds it. */
    @SuppressWarnings("unchecked")
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> CONFIGURED_REF = ResourceLocation.CODEC.xmap(
            id -> ((MappedRegistry<ConfiguredFeature<?, ?>>) BuiltInRegistries.registry(Registries.CONFIGURED_FEATURE)).reference(id),
            holder -> holder.unwrapKey().map(k -> k.location()).orElseThrow());
    public static final Codec<PlacedFeature> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CONFIGURED_REF.fieldOf("feature").forGetter(PlacedFeature::feature),
            PlacementModifier.CODEC.listOf().fieldOf("placement").forGetter(PlacedFeature::placement)
    ).apply(instance, PlacedFeature::new));

    /** Runs the steps from origin and places the feature at every position left; true when any placement wrote. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        PlacementContext context = new PlacementContext(level, generator, Optional.of(this));
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) {
            positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        }
        ConfiguredFeature<?, ?> configured = feature.value();
        AtomicBoolean placed = new AtomicBoolean();
        positions.forEach(pos -> {
            if (configured.place(level, generator, random, pos)) placed.set(true);
        });
        return placed.get();
    }
}
