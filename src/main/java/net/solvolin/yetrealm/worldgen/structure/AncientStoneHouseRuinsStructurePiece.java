/*
 * Carries one stone house ruins placement: centre X and Z and base Y. These three values give the
 * bounding box through the editable definition, round-trip through NBT, and are passed as the
 * anchor each time a chunk is processed. Placement itself is handed to the editable structure
 * service inside a diagnostics scope.
 */
package net.solvolin.yetrealm.worldgen.structure;

import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureCatalog;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureIds;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePlacementService;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class AncientStoneHouseRuinsStructurePiece extends StructurePiece {
    private final int centerX;
    private final int centerZ;
    private final int baseY;

    public AncientStoneHouseRuinsStructurePiece(int centerX, int centerZ, int baseY) {
        // The bounding box comes from the catalog definition resolved at the anchor, and the
        // definition is looked up on every construction, including loading from NBT.
        super(
                ModStructures.ANCIENT_STONE_HOUSE_RUINS_PIECE.get(),
                0,
                EditableStructureCatalog.require(EditableStructureIds.ANCIENT_STONE_HOUSE_RUINS)
                        .resolveBounds(new BlockPos(centerX, baseY, centerZ))
        );
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.baseY = baseY;
    }

    /**
     * Keys must match addAdditionalSaveData; getInt reads a missing key as 0.
     */
    public AncientStoneHouseRuinsStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        this(tag.getInt("CenterX"), tag.getInt("CenterZ"), tag.getInt("BaseY"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("CenterX", centerX);
        tag.putInt("CenterZ", centerZ);
        tag.putInt("BaseY", baseY);
    }

    @Override
    public void postProcess(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            BlockPos pivot
    ) {
        // The scope is finished in the finally block, so it closes even when placement throws.
        AncientWorldgenDiagnostics.Scope diagnostics =
                AncientWorldgenDiagnostics.startStructure(level, chunkPos, "AncientStoneHouseRuinsStructure");
        try {
            // The service gets this call's random source, chunk box and chunk position together
            // with the stored anchor.
            EditableStructurePlacementService.placeForWorldgen(
                    level,
                    random,
                    chunkBox,
                    chunkPos,
                    EditableStructureIds.ANCIENT_STONE_HOUSE_RUINS,
                    new BlockPos(centerX, baseY, centerZ)
            );
        } finally {
            diagnostics.finish(0);
        }
    }
}
