// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen.flat): plain working behaviour, only the members the stand-in calls.
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * minecraft:flat: its layers from the bottom of the level up, one biome everywhere; with "features" the biome's
 * features are placed as by any generator.
 */
public class FlatLevelSource extends ChunkGenerator {
    /** A layer: a block this many blocks thick. */
    public record Layer(int height, Block block) {
        /**
         * Any height is accepted here; Minecraft's codec rejects one below zero or beyond the
         * dimension's height.
         */
        static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("height").forGetter(Layer::height),
                ResourceLocation.CODEC.xmap(BuiltInRegistries.BLOCK::get, BuiltInRegistries.BLOCK::getKey).fieldOf("block").forGetter(Layer::block)
        ).apply(i, Layer::new));
    }

    /** The flat settings: biome, layers and whether features are placed. */
    public record Settings(Holder<Biome> biome, List<Layer> layers, boolean features) {
        /**
         * Here "biome" is required; Minecraft's codec lets it be absent and falls back to plains.
         */
        static final Codec<Settings> CODEC = RecordCodecBuilder.create(i -> i.group(
                Biome.CODEC.fieldOf("biome").forGetter(Settings::biome),
                Layer.CODEC.listOf().fieldOf("layers").forGetter(Settings::layers),
                Codec.BOOL.optionalFieldOf("features", false).forGetter(Settings::features)).apply(i, Settings::new));
    }

    public static final MapCodec<FlatLevelSource> CODEC = Settings.CODEC.fieldOf("settings").xmap(FlatLevelSource::new, source -> source.settings);
    private final Settings settings;

    public FlatLevelSource(Settings settings) {
        super(new FixedBiomeSource(settings.biome()));
        this.settings = settings;
    }

    @Override public int getSeaLevel() { return -63; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Sums all layer heights, air layers included, whatever the type; Minecraft returns the
        // top of the highest layer whose block the type counts.
        int top = level.getMinBuildHeight();
        for (Layer layer : settings.layers()) top += layer.height();
        return Math.min(top, level.getMaxBuildHeight());
    }

    @Override
    public void fillFromNoise(RandomState randomState, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int y = chunk.getMinBuildHeight();
        for (Layer layer : settings.layers()) {
            for (int top = Math.min(y + layer.height(), chunk.getMaxBuildHeight()); y < top; y++) {
                for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++)
                    for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) chunk.setBlockState(cursor.set(x, y, z), layer.block().defaultBlockState(), false);
            }
        }
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        if (settings.features()) super.applyBiomeDecoration(level, chunk, structureManager);
        else placeStructures(level, chunk, structureManager);
    }
}
