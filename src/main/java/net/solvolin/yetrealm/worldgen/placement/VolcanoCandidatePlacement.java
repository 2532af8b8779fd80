/*
 * A stateless placement filter that keeps a position only if VolcanoField reports that its chunk
 * may contain a volcano under the default configuration. It has no data fields: the codec always
 * yields the shared instance, and the configuration is fixed once when the class loads.
 */
package net.solvolin.yetrealm.worldgen.placement;

import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.solvolin.yetrealm.worldgen.VolcanoField;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

public final class VolcanoCandidatePlacement extends PlacementModifier {
    public static final VolcanoCandidatePlacement INSTANCE = new VolcanoCandidatePlacement();
    /**
     * unit encodes no fields and decodes to the same INSTANCE every time, so data cannot vary this
     * filter.
     */
    public static final MapCodec<VolcanoCandidatePlacement> CODEC = MapCodec.unit(INSTANCE);
    /**
     * Built once and shared by every call, so all chunks are judged against the same settings.
     */
    private static final VolcanoField.Config CONFIG = VolcanoField.defaultConfig();

    private VolcanoCandidatePlacement() {
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        // 取所在区块的起点坐标
        int baseX = pos.getX() & ~15;
        // Unlike the ancient filter, no level is passed, so the result depends only on the chunk
        // corner and CONFIG. For example, z = 100 and z = 111 both map to 96 and always get the
        // same answer.
        int baseZ = pos.getZ() & ~15;
        return VolcanoField.chunkMayContainVolcano(baseX, baseZ, CONFIG) ? Stream.of(pos) : Stream.empty();
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModPlacementModifiers.VOLCANO_CANDIDATE.get();
    }
}
