// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/**
 * One start per square region of spacing x spacing chunks, at a chunk drawn from the world seed, the region and the
 * salt, at least separation chunks from the next region's.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    public static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.INT.fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            Codec.INT.fieldOf("salt").forGetter(RandomSpreadStructurePlacement::salt)
    ).apply(instance, RandomSpreadStructurePlacement::new));

    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = Math.max(1, spacing);
        this.separation = Math.max(0, Math.min(separation, this.spacing - 1));
        this.salt = salt;
    }

    public int spacing() { return spacing; }
    public int separation() { return separation; }
    public int salt() { return salt; }

    @Override protected ResourceLocation typeId() { return ResourceLocation.withDefaultNamespace("random_spread"); }

    /** The chunk the region holding the given chunk starts its structure in. */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(seed + regionX * 341873128712L + regionZ * 132897987541L + salt);
        int limit = spacing - separation;
        return new ChunkPos(regionX * spacing + random.nextInt(limit), regionZ * spacing + random.nextInt(limit));
    }

    @Override
    public boolean isStructureChunk(long seed, int chunkX, int chunkZ) {
        ChunkPos start = getPotentialStructureChunk(seed, chunkX, chunkZ);
        return start.x == chunkX && start.z == chunkZ;
    }
}
