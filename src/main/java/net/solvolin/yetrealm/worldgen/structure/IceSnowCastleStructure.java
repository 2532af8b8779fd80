/*
 * Places the castle by trying nine candidate centers around the chunk's middle block, scoring each
 * one and keeping the lowest score. findGenerationPoint first requires the catalog definition's
 * template to exist with a non-zero size in all three axes. assessSite then samples thirteen
 * surface heights per candidate and rejects the site when any sample sits below y 66 or outside
 * frozen non-ocean land, when the height spread passes 12, or when the definition's horizontal
 * radii reach an abyss or a major fissure. The winner becomes a stub holding one
 * IceSnowCastleStructurePiece, anchored at the median sampled height.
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

public class IceSnowCastleStructure extends Structure {
    public static final MapCodec<IceSnowCastleStructure> CODEC = simpleCodec(IceSnowCastleStructure::new);

    /**
     * Largest allowed gap between the highest and lowest sampled heights; samples of 70 and 83
     * give 13, so that site is rejected.
     */
    private static final int MAX_HEIGHT_DELTA = 12;
    /**
     * Any sample below this y rejects the site, and the anchor y is clamped to at least this
     * value.
     */
    private static final int MIN_LAND_SURFACE_Y = 66;
    /**
     * Offsets from the chunk's middle block tried as castle centers: the middle itself, four
     * 7-block axis steps and four 5-block diagonal steps.
     */
    private static final int[][] CANDIDATE_OFFSETS = {
            {0, 0},
            {-7, 0},
            {7, 0},
            {0, -7},
            {0, 7},
            {-5, -5},
            {5, -5},
            {-5, 5},
            {5, 5}
    };
    /**
     * Offsets from a candidate center where the surface is sampled, reaching 22 blocks in X and 20
     * in Z; the array length of 13 also sets the median index and the divisor of the average.
     */
    private static final int[][] SITE_SAMPLES = {
            {0, 0},
            {-22, -20},
            {22, -20},
            {-22, 20},
            {22, 20},
            {-22, 0},
            {22, 0},
            {0, -20},
            {0, 20},
            {-12, -12},
            {12, -12},
            {-12, 12},
            {12, 12}
    };

    public IceSnowCastleStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        EditableStructureDefinition definition = EditableStructureCatalog.require(EditableStructureIds.ICE_SNOW_CASTLE);
        // A missing template and a template with any zero dimension both end generation here,
        // before any terrain is sampled.
        if (context.structureTemplateManager().get(definition.templateId()).filter(IceSnowCastleStructure::hasUsableSize).isEmpty()) {
            return Optional.empty();
        }

        // Pick the candidate site with the lowest (flattest) score
        ChunkPos chunkPos = context.chunkPos();
        SiteAssessment best = null;
        for (int[] candidate : CANDIDATE_OFFSETS) {
            int centerX = chunkPos.getMiddleBlockX() + candidate[0];
            int centerZ = chunkPos.getMiddleBlockZ() + candidate[1];
            SiteAssessment assessment = assessSite(context, definition, centerX, centerZ);
            // The comparison is strict, so on a tie the candidate earlier in CANDIDATE_OFFSETS is
            // kept.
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
        BlockPos anchor = new BlockPos(centerX, anchorY, centerZ);
        // The chosen center and anchor y are captured here; the piece derives its own bounding box
        // from the catalog bounds at the same position.
        return Optional.of(new GenerationStub(anchor, builder -> {
            builder.addPiece(new IceSnowCastleStructurePiece(centerX, centerZ, anchorY));
        }));
    }

    private static boolean hasUsableSize(StructureTemplate template) {
        Vec3i size = template.getSize();
        return size.getX() > 0 && size.getY() > 0 && size.getZ() > 0;
    }

    private static SiteAssessment assessSite(GenerationContext context, EditableStructureDefinition definition,
                                             int centerX, int centerZ) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int sum = 0;
        int[] heights = new int[SITE_SAMPLES.length];
        for (int index = 0; index < SITE_SAMPLES.length; index++) {
            int[] sample = SITE_SAMPLES[index];
            int x = centerX + sample[0];
            int z = centerZ + sample[1];
            int sampled = height(context, x, z);
            // The biome is looked up at the sampled surface height, not at a fixed y.
            if (sampled < MIN_LAND_SURFACE_Y || !isFrozenLandSurface(context, x, sampled, z)) {
                return null;
            }
            min = Math.min(min, sampled);
            max = Math.max(max, sampled);
            sum += sampled;
            heights[index] = sampled;
            // The spread is checked after every sample, so a bad site stops sampling as soon as
            // its range exceeds the limit.
            if (max - min > MAX_HEIGHT_DELTA) {
                return null;
            }
        }
        int radiusX = definition.bounds().horizontalRadiusX();
        int radiusZ = definition.bounds().horizontalRadiusZ();
        if (AncientStructureSiteChecks.overlapsAbyss(context, centerX, centerZ, radiusX, radiusZ)) {
            return null;
        }
        // Fissures are tested at the center, the four edge midpoints and the four corners of the
        // radius box.
        if (AncientStructureSiteChecks.intersectsMajorFissure(context, centerX, centerZ, castleFissureSamples(radiusX, radiusZ), 16)) {
            return null;
        }

        // Anchor at the median sampled height
        Arrays.sort(heights);
        // After sorting, index 13 / 2 = 6 is the middle of the thirteen heights, so a single
        // outlier cannot move the anchor.
        int anchorY = Math.max(MIN_LAND_SURFACE_Y, heights[heights.length / 2]);
        int centerHeight = height(context, centerX, centerZ);
        int average = Mth.floor((float) sum / SITE_SAMPLES.length);
        // Spread is weighted most, then the anchor's distance from the center height, then its
        // distance from the mean; spread 4, anchor 70, center 72 and average 71 give 400 + 16 + 1
        // = 417.
        int score = (max - min) * 100 + Math.abs(anchorY - centerHeight) * 8 + Math.abs(anchorY - average);
        return new SiteAssessment(centerX, centerZ, anchorY, score);
    }

    private static int[][] castleFissureSamples(int radiusX, int radiusZ) {
        return new int[][]{
                {0, 0},
                {radiusX, 0},
                {-radiusX, 0},
                {0, radiusZ},
                {0, -radiusZ},
                {radiusX, radiusZ},
                {-radiusX, radiusZ},
                {radiusX, -radiusZ},
                {-radiusX, -radiusZ}
        };
    }

    private static int height(GenerationContext context, int x, int z) {
        // One is subtracted from the height taken from the leaf-ignoring motion-blocking heightmap
        // before it is compared and stored.
        return AncientStructureSiteChecks.firstOccupiedHeight(context, x, z, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES) - 1;
    }

    private static boolean isFrozenLandSurface(GenerationContext context, int x, int y, int z) {
        Holder<Biome> biome = AncientStructureSiteChecks.biomeAt(context, x, y, z);
        // All three biome tests must pass, so a frozen ocean fails even when it also counts as
        // land.
        return AncientTerrainDamage.isFrozenBiome(biome)
                && AncientTerrainDamage.isLandBiome(biome)
                && !AncientTerrainDamage.isOceanBiome(biome);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ICE_SNOW_CASTLE.get();
    }

    private record SiteAssessment(int centerX, int centerZ, int anchorY, int score) {
    }

}
