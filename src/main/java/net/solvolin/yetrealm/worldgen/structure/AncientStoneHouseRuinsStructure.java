/*
 * Chooses where ancient stone house ruins start in a chunk. It first requires the editable
 * definition's template to exist with a positive size, then rates five candidate centres near the
 * chunk middle by sampling surface height and biome at 21 points. A candidate fails on ground
 * below Y 67 or outside land biomes, on more than 6 blocks of height spread, on overlap with an
 * abyss, or on a major fissure at any of nine fissure sample points. The lowest-scoring survivor
 * gives the piece's centre and its base Y, the median sampled height.
 */
package net.solvolin.yetrealm.worldgen.structure;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.Optional;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureCatalog;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureDefinition;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureIds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class AncientStoneHouseRuinsStructure extends Structure {
    public static final MapCodec<AncientStoneHouseRuinsStructure> CODEC =
            simpleCodec(AncientStoneHouseRuinsStructure::new);

    /**
     * Largest allowed difference between the highest and lowest sampled surface of one candidate.
     */
    private static final int MAX_HEIGHT_DELTA = 6;
    /**
     * Each sample and the average must be at least this Y.
     */
    private static final int MIN_LAND_SURFACE_Y = 67;
    /**
     * The chunk middle plus four shifts of 5 blocks along X and Z.
     */
    private static final int[][] CANDIDATE_OFFSETS = {
            {0, 0},
            {-5, 0},
            {5, 0},
            {0, -5},
            {0, 5}
    };

    /**
     * Fixed offsets around a candidate centre, reaching 38 blocks on X and 32 on Z; the first
     * entry is the centre itself.
     */
    private static final int[][] SITE_SAMPLES = {
            {0, 0},
            {-20, 0},
            {20, 0},
            {0, -18},
            {0, 18},
            {-18, -8},
            {18, 10},
            {8, -20},
            {-8, 20},
            {-38, 0},
            {38, 0},
            {0, -32},
            {0, 32},
            {-36, -28},
            {36, -28},
            {-36, 28},
            {36, 28},
            {-24, -24},
            {24, -24},
            {-24, 24},
            {24, 24}
    };

    public AncientStoneHouseRuinsStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        EditableStructureDefinition definition =
                EditableStructureCatalog.require(EditableStructureIds.ANCIENT_STONE_HOUSE_RUINS);
        // A missing template or one with a zero dimension ends the check before any terrain is
        // sampled.
        if (context.structureTemplateManager().get(definition.templateId())
                .filter(AncientStoneHouseRuinsStructure::hasUsableSize)
                .isEmpty()) {
            return Optional.empty();
        }

        ChunkPos chunkPos = context.chunkPos();
        SiteAssessment best = null;
        for (int[] offset : CANDIDATE_OFFSETS) {
            int centerX = chunkPos.getMiddleBlockX() + offset[0];
            int centerZ = chunkPos.getMiddleBlockZ() + offset[1];
            SiteAssessment assessment = assessSite(context, definition, centerX, centerZ);
            // Strict less-than keeps the earlier candidate on a tie, so the unshifted centre wins
            // equal scores.
            if (assessment != null && (best == null || assessment.score() < best.score())) {
                best = assessment;
            }
        }

        if (best == null) {
            return Optional.empty();
        }

        int centerX = best.centerX();
        int centerZ = best.centerZ();
        int anchorY = best.anchorY();
        BlockPos pos = new BlockPos(centerX, anchorY, centerZ);
        return Optional.of(new GenerationStub(pos, builder -> builder.addPiece(
                new AncientStoneHouseRuinsStructurePiece(centerX, centerZ, anchorY)
        )));
    }

    private static boolean hasUsableSize(StructureTemplate template) {
        Vec3i size = template.getSize();
        return size.getX() > 0 && size.getY() > 0 && size.getZ() > 0;
    }

    private static SiteAssessment assessSite(
            GenerationContext context,
            EditableStructureDefinition definition,
            int centerX,
            int centerZ
    ) {
        // Extreme start values make the first sample set both min and max.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int sum = 0;
        int[] heights = new int[SITE_SAMPLES.length];

        for (int index = 0; index < SITE_SAMPLES.length; index++) {
            int[] sample = SITE_SAMPLES[index];
            int x = centerX + sample[0];
            int z = centerZ + sample[1];
            int sampled = height(context, x, z);
            // A single low or non-land sample rejects the whole candidate.
            if (sampled < MIN_LAND_SURFACE_Y || !isLandSurface(context, x, sampled, z)) {
                return null;
            }

            min = Math.min(min, sampled);
            max = Math.max(max, sampled);
            sum += sampled;
            heights[index] = sampled;
            // Checked per sample so a steep site is dropped without sampling the rest.
            if (max - min > MAX_HEIGHT_DELTA) {
                return null;
            }
        }

        // Float division then floor: a sum of 1428 over 21 samples gives 68.
        int average = Mth.floor((float) sum / SITE_SAMPLES.length);
        if (average < MIN_LAND_SURFACE_Y || max - min > MAX_HEIGHT_DELTA) {
            return null;
        }
        int radiusX = definition.bounds().horizontalRadiusX();
        int radiusZ = definition.bounds().horizontalRadiusZ();
        // The template's horizontal radii are the footprint tested against abyss shells.
        if (AncientStructureSiteChecks.overlapsAbyss(context, centerX, centerZ, radiusX, radiusZ)) {
            return null;
        }
        // Fissure points are tested with a clearance of 18.
        if (AncientStructureSiteChecks.intersectsMajorFissure(
                context,
                centerX,
                centerZ,
                stoneHouseFissureSamples(radiusX, radiusZ),
                18
        )) {
            return null;
        }

        // With 21 sorted samples, index 10 is the median.
        Arrays.sort(heights);
        int anchorY = Math.max(
                MIN_LAND_SURFACE_Y,
                heights[heights.length / 2]
        );
        // The centre height is itself sample 0, so the second term is at most the spread and never
        // outweighs 100 per block of spread; spread 3 with median 70 and centre 68 scores 302.
        int score = ((max - min) * 100) + Math.abs(anchorY - height(context, centerX, centerZ));
        return new SiteAssessment(centerX, centerZ, anchorY, score);
    }

    /**
     * Centre, four edge points at the radii, and four diagonal points held at least 22 by 18 out;
     * radii 40 and 30 put the diagonals at (±30, ±22).
     */
    private static int[][] stoneHouseFissureSamples(int radiusX, int radiusZ) {
        return new int[][] {
                {0, 0},
                {radiusX, 0},
                {-radiusX, 0},
                {0, radiusZ},
                {0, -radiusZ},
                {Math.max(22, radiusX - 10), Math.max(18, radiusZ - 8)},
                {-Math.max(22, radiusX - 10), Math.max(18, radiusZ - 8)},
                {Math.max(22, radiusX - 10), -Math.max(18, radiusZ - 8)},
                {-Math.max(22, radiusX - 10), -Math.max(18, radiusZ - 8)}
        };
    }

    private static int height(GenerationContext context, int x, int z) {
        // One below what firstOccupiedHeight reports, using the heightmap that ignores leaves.
        return AncientStructureSiteChecks.firstOccupiedHeight(context, x, z, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES) - 1;
    }

    private static boolean isLandSurface(GenerationContext context, int x, int y, int z) {
        Holder<Biome> biome = AncientStructureSiteChecks.biomeAt(context, x, y, z);
        // The biome must count as land and also not as ocean; both tests are needed.
        return AncientTerrainDamage.isLandBiome(biome) && !AncientTerrainDamage.isOceanBiome(biome);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ANCIENT_STONE_HOUSE_RUINS.get();
    }

    private record SiteAssessment(int centerX, int centerZ, int anchorY, int score) {
    }
}
