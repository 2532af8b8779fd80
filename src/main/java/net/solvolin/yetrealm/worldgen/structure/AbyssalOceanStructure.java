/*
 * Decides whether a chunk starts an abyssal ocean structure. The chunk's middle block is mapped to
 * a 4608-block grid cell, and the cell's abyss site is looked up from the world seed, biome source
 * and climate sampler. An active site yields one piece built from the cell and site values. Chunks
 * in the same cell pass identical arguments to the site lookup.
 */
package net.solvolin.yetrealm.worldgen.structure;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class AbyssalOceanStructure extends Structure {
    public static final MapCodec<AbyssalOceanStructure> CODEC = simpleCodec(AbyssalOceanStructure::new);

    public AbyssalOceanStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        int centerX = chunkPos.getMiddleBlockX();
        int centerZ = chunkPos.getMiddleBlockZ();

        // Abyss sites are laid out on a grid of 4608-block cells.
        int cellX = Math.floorDiv(centerX, 4608);
        // floorDiv keeps negative coordinates in the correct cell: centerX -8 gives cellX -1,
        // where plain integer division would give 0.
        int cellZ = Math.floorDiv(centerZ, 4608);

        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.abyssSiteForCell(
                context.seed(),
                cellX,
                cellZ,
                context.biomeSource(),
                context.randomState().sampler()
        );

        // An inactive site means no start for this chunk.
        if (!site.active()) {
            return Optional.empty();
        }

        int minY = context.heightAccessor().getMinBuildHeight();
        // Y 54 is only the stub's reference height; the piece's own box runs from minY up to its
        // fixed top.
        BlockPos pos = new BlockPos(site.centerX(), 54, site.centerZ());
        // minY is passed so the piece's bounding box can reach the bottom of the world.
        return Optional.of(new GenerationStub(pos, builder -> builder.addPiece(
                new AbyssalOceanStructurePiece(cellX, cellZ, site.centerX(), site.centerZ(), site.baseRadius(), minY)
        )));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ABYSSAL_OCEAN.get();
    }
}
