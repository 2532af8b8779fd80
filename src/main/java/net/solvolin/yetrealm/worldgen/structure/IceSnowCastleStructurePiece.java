/*
 * Carries the castle's center and base y as its only state and builds its bounding box from the
 * catalog definition's bounds resolved at that anchor. The three values are written to NBT under
 * fixed int keys and read back by the tag constructor, so a reloaded piece gets an identical box.
 * postProcess hands the actual block placement for each chunk to EditableStructurePlacementService
 * inside a diagnostics scope.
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

public class IceSnowCastleStructurePiece extends StructurePiece {
    private final int centerX;
    private final int centerZ;
    private final int baseY;

    public IceSnowCastleStructurePiece(int centerX, int centerZ, int baseY) {
        // Depth is 0, and the box is resolved at (centerX, baseY, centerZ), the same anchor
        // postProcess passes to the placement service.
        super(ModStructures.ICE_SNOW_CASTLE_PIECE.get(), 0,
                EditableStructureCatalog.require(EditableStructureIds.ICE_SNOW_CASTLE).resolveBounds(new BlockPos(centerX, baseY, centerZ)));
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.baseY = baseY;
    }

    public IceSnowCastleStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones written in addAdditionalSaveData, or a loaded piece would
        // be rebuilt at the origin.
        this(tag.getInt("CenterX"), tag.getInt("CenterZ"), tag.getInt("BaseY"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("CenterX", this.centerX);
        tag.putInt("CenterZ", this.centerZ);
        tag.putInt("BaseY", this.baseY);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        AncientWorldgenDiagnostics.Scope diagnostics = AncientWorldgenDiagnostics.startStructure(
                level,
                chunkPos,
                "IceSnowCastleStructure"
        );
        try {
            // The chunk box and chunk position are passed along with the anchor, and this runs
            // once for each chunk the piece's box reaches.
            EditableStructurePlacementService.placeForWorldgen(
                    level,
                    random,
                    chunkBox,
                    chunkPos,
                    EditableStructureIds.ICE_SNOW_CASTLE,
                    new BlockPos(centerX, baseY, centerZ)
            );
        } finally {
            // Placed in finally so the diagnostics scope is closed even when placement throws.
            diagnostics.finish(0);
        }
    }
}
