/*
 * Holds one abyss site as a world-generation piece and, for each chunk it is asked to process,
 * rebuilds the site record and hands the chunk's corner to the ocean sculpting routine. The six
 * integers are the whole state: they build the bounding box, are written to and read back from NBT
 * under matching keys, and are used again in postProcess. The box is a fixed square of 323 blocks
 * each way around the centre, from minY up to Y 86, and does not depend on baseRadius.
 */
package net.solvolin.yetrealm.worldgen.structure;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.AncientWorldgenDiagnostics;
import net.solvolin.yetrealm.worldgen.feature.AbyssalOceanFeature;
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

public class AbyssalOceanStructurePiece extends StructurePiece {
    /**
     * Absolute top Y of the bounding box, not an offset from any other height.
     */
    private static final int TOP_MARGIN = 86;

    private final int cellX;
    private final int cellZ;
    private final int centerX;
    private final int centerZ;
    private final int baseRadius;
    private final int minY;

    public AbyssalOceanStructurePiece(int cellX, int cellZ, int centerX, int centerZ, int baseRadius, int minY) {
        super(ModStructures.ABYSSAL_OCEAN_PIECE.get(), 0, createBoundingBox(centerX, centerZ, minY));
        this.cellX = cellX;
        this.cellZ = cellZ;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.baseRadius = baseRadius;
        this.minY = minY;
    }

    /**
     * Rebuilds a saved piece; the keys must match those in addAdditionalSaveData, and
     * CompoundTag.getInt reads a missing key as 0.
     */
    public AbyssalOceanStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        this(
                tag.getInt("CellX"),
                tag.getInt("CellZ"),
                tag.getInt("CenterX"),
                tag.getInt("CenterZ"),
                tag.getInt("BaseRadius"),
                tag.getInt("MinY")
        );
    }

    private static BoundingBox createBoundingBox(int centerX, int centerZ, int minY) {
        // Half-width of the box: with centre x 1000 the box spans x 677 to 1323, 647 blocks in
        // all.
        int maxHorizontalOffset = 323;
        return new BoundingBox(
                centerX - maxHorizontalOffset,
                minY,
                centerZ - maxHorizontalOffset,
                centerX + maxHorizontalOffset,
                TOP_MARGIN,
                centerZ + maxHorizontalOffset
        );
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // These six values are everything postProcess and the bounding box need, so nothing else
        // has to survive a save.
        tag.putInt("CellX", cellX);
        tag.putInt("CellZ", cellZ);
        tag.putInt("CenterX", centerX);
        tag.putInt("CenterZ", centerZ);
        tag.putInt("BaseRadius", baseRadius);
        tag.putInt("MinY", minY);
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
        // The diagnostics scope is opened before sculpting and finished in the finally block, so
        // it is closed even when sculpting throws.
        AncientWorldgenDiagnostics.Scope diagnostics =
                AncientWorldgenDiagnostics.startStructure(level, chunkPos, "AbyssalOceanStructure");
        try {
            // The site is rebuilt from the stored values with 1.0 and true as its last two values,
            // rather than looked up again, so a loaded piece keeps the site it was started with.
            AncientTerrainDamage.AbyssSite site = new AncientTerrainDamage.AbyssSite(
                    cellX,
                    cellZ,
                    centerX,
                    centerZ,
                    baseRadius,
                    1.0,
                    true
            );
            // The chunk is identified to the sculpting routine by its minimum block X and Z.
            AbyssalOceanFeature.sculptChunk(level, chunkPos.getMinBlockX(), chunkPos.getMinBlockZ(), site);
        } finally {
            diagnostics.finish(0);
        }
    }
}
