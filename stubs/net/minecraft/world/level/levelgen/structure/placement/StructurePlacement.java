// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Which chunks of a world a structure set may start in. The stand-in knows the spread placement of structure sets. */
public abstract class StructurePlacement {
    private static final Map<ResourceLocation, MapCodec<? extends StructurePlacement>> TYPES = Map.of(
            ResourceLocation.withDefaultNamespace("random_spread"), RandomSpreadStructurePlacement.CODEC);

    public static final Codec<StructurePlacement> CODEC = ResourceLocation.CODEC.dispatch("type", StructurePlacement::typeId, id -> {
        MapCodec<? extends StructurePlacement> codec = TYPES.get(id);
        if (codec == null) throw new IllegalArgumentException("Unknown structure placement type " + id);
        return codec;
    });

    protected abstract ResourceLocation typeId();

    /** Whether a structure of the set may start in the chunk of a world with this seed. */
    public abstract boolean isStructureChunk(long seed, int chunkX, int chunkZ);
}
