// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod and the stand-in call.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * minecraft:noise: terrain from the settings' noise router, evaluated plainly at every block: the default block where
 * the final density is above 0, else the default fluid at or below sea level, else air. Biomes come from the biome
 * source; decoration is the host's feature and structure steps.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)).apply(i, NoiseBasedChunkGenerator::new));
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    @Override public int getSeaLevel() { return settings.value().seaLevel(); }

    @Override public int getMinY() { return settings.value().noiseSettings().minY(); }

    @Override public int getGenDepth() { return settings.value().noiseSettings().height(); }

    @Override protected BlockState defaultBlock() { return settings.value().defaultBlock(); }

    @Override protected BlockState defaultFluid() { return settings.value().defaultFluid(); }

    /** The final density at every height of a column, from the bottom of the noise up. */
    private double[] densityColumn(RandomState randomState, int x, int z) {
        double[] column = new double[getGenDepth()];
        int minY = getMinY();
        randomState.router().finalDensity().fillArray(column, new DensityFunction.ContextProvider() {
            @Override public DensityFunction.FunctionContext forIndex(int index) { return new DensityFunction.SinglePointContext(x, minY + index, z); }

            @Override public void fillAllDirectly(double[] array, DensityFunction function) {
                for (int i = 0; i < array.length; i++) array[i] = function.compute(forIndex(i));
            }
        });
        return column;
    }

    /** The first free y above the highest solid block, and above the highest solid or fluid block. */
    private int[] surfaces(double[] column) {
        int solidTop = getMinY();
        for (int i = column.length - 1; i >= 0; i--) {
            if (column[i] > 0.0) {
                solidTop = getMinY() + i + 1;
                break;
            }
        }
        int fluidTop = defaultFluid().isAir() ? solidTop : Math.max(solidTop, Math.min(getSeaLevel() + 1, getMinY() + column.length));
        return new int[] {solidTop, fluidTop};
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        int[] tops = randomState.surface(x, z, () -> surfaces(densityColumn(randomState, x, z)));
        return type == Heightmap.Types.OCEAN_FLOOR_WG || type == Heightmap.Types.OCEAN_FLOOR ? tops[0] : tops[1];
    }

    @Override
    public void fillFromNoise(RandomState randomState, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockState solid = defaultBlock();
        BlockState fluid = defaultFluid();
        int minY = Math.max(getMinY(), chunk.getMinBuildHeight());
        int maxY = Math.min(getMinY() + getGenDepth(), chunk.getMaxBuildHeight());
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                double[] column = densityColumn(randomState, x, z);
                int columnX = x, columnZ = z;
                randomState.surface(x, z, () -> surfaces(column));
                for (int y = minY; y < maxY; y++) {
                    if (column[y - getMinY()] > 0.0) chunk.setBlockState(cursor.set(columnX, y, columnZ), solid, false);
                    else if (y <= getSeaLevel() && !fluid.isAir()) chunk.setBlockState(cursor.set(columnX, y, columnZ), fluid, false);
                }
            }
        }
    }
}
