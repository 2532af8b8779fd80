/*
 * Places a cave supply station start below the middle of a chunk. Chunks whose footprint of 12
 * blocks each way meets an abyss are skipped. The floor Y is drawn from the generation random
 * between 32 and 73 blocks below the surface, clamped to stay at least 8 above the world bottom
 * and 10 below the surface.
 */
package net.solvolin.yetrealm.worldgen.structure;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class CaveSupplyStationStructure extends Structure {
    public static final MapCodec<CaveSupplyStationStructure> CODEC = simpleCodec(CaveSupplyStationStructure::new);

    public CaveSupplyStationStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        int centerX = chunkPos.getMiddleBlockX();
        int centerZ = chunkPos.getMiddleBlockZ();

        // The abyss check runs before any height is sampled.
        if (AncientStructureSiteChecks.overlapsAbyss(context, centerX, centerZ, 12, 12)) {
            return Optional.empty();
        }

        int surfaceY = AncientStructureSiteChecks.firstOccupiedHeight(
                context,
                centerX,
                centerZ,
                Heightmap.Types.WORLD_SURFACE_WG
        );
        int minY = context.heightAccessor().getMinBuildHeight() + 8;
        // Surface 70 with bottom -64 gives a range of -56 to 60; a draw of 20 gives 70 - 32 - 20 =
        // 18.
        int caveFloorY = Mth.clamp(surfaceY - 32 - context.random().nextInt(42), minY, surfaceY - 10);
        // This happens only when the clamp lifts the floor to minY, as with surface -50 and bottom
        // -64, which gives floor -56, just 6 blocks down.
        if (surfaceY - caveFloorY < 10) {
            return Optional.empty();
        }

        BlockPos pos = new BlockPos(centerX, caveFloorY, centerZ);
        return Optional.of(new GenerationStub(pos, builder -> builder.addPiece(
                new CaveSupplyStationStructurePiece(centerX, centerZ, caveFloorY)
        )));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.CAVE_SUPPLY_STATION.get();
    }
}
