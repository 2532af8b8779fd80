// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the stand-in calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A noise generator's settings (data/NS/worldgen/noise_settings/PATH.json), the fields the stand-in reads: the
 * noise's height range, the default block and fluid, the noise router and the sea level.
 */
public record NoiseGeneratorSettings(NoiseSettings noiseSettings, BlockState defaultBlock, BlockState defaultFluid, NoiseRouter noiseRouter, int seaLevel) {
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            NoiseSettings.CODEC.fieldOf("noise").forGetter(NoiseGeneratorSettings::noiseSettings),
            BlockState.CODEC.fieldOf("default_block").forGetter(NoiseGeneratorSettings::defaultBlock),
            BlockState.CODEC.fieldOf("default_fluid").forGetter(NoiseGeneratorSettings::defaultFluid),
            NoiseRouter.CODEC.fieldOf("noise_router").forGetter(NoiseGeneratorSettings::noiseRouter),
            Codec.INT.fieldOf("sea_level").forGetter(NoiseGeneratorSettings::seaLevel)).apply(i, NoiseGeneratorSettings::new));
    /** Settings by id, bound once the noise settings registry holds them. */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = ResourceLocation.CODEC.xmap(
            id -> ((MappedRegistry<NoiseGeneratorSettings>) BuiltInRegistries.registry(Registries.NOISE_SETTINGS)).reference(id),
            holder -> holder.unwrapKey().orElseThrow().location());

    /** The heights the noise fills. */
    public record NoiseSettings(int minY, int height) {
        static final Codec<NoiseSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("min_y").forGetter(NoiseSettings::minY),
                Codec.INT.fieldOf("height").forGetter(NoiseSettings::height)).apply(i, NoiseSettings::new));
    }
}
