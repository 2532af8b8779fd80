/*
 * Static helpers for structure start checks that read terrain, biome and damage data from a
 * generation context. Each forwards the context's seed, biome source, climate sampler, chunk
 * generator or height accessor to the matching call, so callers pass only coordinates. Biome
 * lookups first clamp Y inside the build range and convert block coordinates to quart coordinates.
 */
package net.solvolin.yetrealm.worldgen.structure;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
final class AncientStructureSiteChecks {
    private AncientStructureSiteChecks() {
    }

    /**
     * Asks whether a footprint with these horizontal radii around the centre meets any abyss
     * shell.
     */
    static boolean overlapsAbyss(Structure.GenerationContext context, int centerX, int centerZ, int radiusX, int radiusZ) {
        return AncientTerrainDamage.intersectsAbyssShell(
                context.seed(),
                context.biomeSource(),
                context.randomState().sampler(),
                centerX,
                centerZ,
                radiusX,
                radiusZ
        );
    }

    static boolean intersectsMajorFissure(
            Structure.GenerationContext context,
            int centerX,
            int centerZ,
            int[][] sampleOffsets,
            int clearance
    ) {
        // Returns true at the first offset classed as inner trench or cliff face for this
        // clearance; other zones pass, and an empty offset array returns false.
        for (int[] sample : sampleOffsets) {
            AncientTerrainDamage.MegaFissureSample fissure = AncientTerrainDamage.sampleMegaFissure(
                    context.seed(),
                    context.biomeSource(),
                    context.randomState().sampler(),
                    centerX + sample[0],
                    centerZ + sample[1]
            );
            AncientTerrainDamage.MegaFissureZone zone =
                    AncientTerrainDamage.classifyMegaFissureZone(fissure, clearance);
            if (zone == AncientTerrainDamage.MegaFissureZone.INNER_TRENCH
                    || zone == AncientTerrainDamage.MegaFissureZone.CLIFF_FACE) {
                return true;
            }
        }
        return false;
    }

    static int firstOccupiedHeight(Structure.GenerationContext context, int x, int z, Heightmap.Types heightmap) {
        return context.chunkGenerator().getFirstOccupiedHeight(
                x,
                z,
                heightmap,
                context.heightAccessor(),
                context.randomState()
        );
    }

    /**
     * With a build range of -64 to 320, a surfaceY of -80 becomes -63 and 400 becomes 319.
     */
    static int clampedBiomeY(Structure.GenerationContext context, int surfaceY) {
        return Mth.clamp(
                surfaceY,
                context.heightAccessor().getMinBuildHeight() + 1,
                context.heightAccessor().getMaxBuildHeight() - 1
        );
    }

    static Holder<Biome> biomeAt(Structure.GenerationContext context, int x, int y, int z) {
        // QuartPos.fromBlock divides by 4 rounding down, so block 37 maps to quart 9.
        return context.biomeSource().getNoiseBiome(
                QuartPos.fromBlock(x),
                QuartPos.fromBlock(clampedBiomeY(context, y)),
                QuartPos.fromBlock(z),
                context.randomState().sampler()
        );
    }
}
