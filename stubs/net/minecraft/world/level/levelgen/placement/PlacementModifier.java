// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** One step of a placed feature: turns a position into zero or more positions. */
public abstract class PlacementModifier {
    /** A modifier by its registered type, read from the "type" entry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<PlacementModifier> CODEC = ResourceLocation.CODEC.<PlacementModifier>dispatch("type",
            modifier -> {
                ResourceLocation id = BuiltInRegistries.registry(Registries.PLACEMENT_MODIFIER_TYPE).getKey(modifier.type());
                if (id == null) throw new IllegalStateException("Unregistered placement modifier type " + modifier.type());
                return id;
            },
            id -> {
                PlacementModifierType<?> type = BuiltInRegistries.registry(Registries.PLACEMENT_MODIFIER_TYPE).get(id);
                if (type == null) throw new IllegalArgumentException("Unknown placement modifier type " + id);
                return (MapCodec) type.codec();
            });

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    public abstract PlacementModifierType<?> type();
}
