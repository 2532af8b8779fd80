// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.dimension): plain working behaviour, only the members the stand-in calls.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension as data defines it (data/NS/dimension/PATH.json): its dimension type, by id, and its chunk generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
    public static final Codec<LevelStem> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.<Holder<DimensionType>>xmap(
                    id -> ((MappedRegistry<DimensionType>) BuiltInRegistries.registry(Registries.DIMENSION_TYPE)).reference(id),
                    holder -> holder.unwrapKey().orElseThrow().location()).fieldOf("type").forGetter(LevelStem::type),
            ChunkGenerator.CODEC.fieldOf("generator").forGetter(LevelStem::generator)).apply(i, LevelStem::new));
}
