/*
 * A placement modifier that keeps the incoming position only if a chunk-level check for one named
 * target says the chunk may hold it, and otherwise drops the position. The codec reads a single
 * "target" string, and the private constructor resolves that string to an enum constant once.
 * getPositions rounds the position down to its chunk's minimum X/Z corner and asks that constant.
 * Each constant forwards the level and corner to a static check on a feature class or on
 * AncientTerrainDamage, so the rule for each target lives beside the code that generates it.
 */
package net.solvolin.yetrealm.worldgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Locale;
import java.util.stream.Stream;

import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.feature.AncientBiomeEnrichmentFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientCraterFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientImpactBasinFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientMinorCraterFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientRuinFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientScarFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientSmallRuinFeature;
import net.solvolin.yetrealm.worldgen.feature.AstralMinorStructureFeature;
import net.solvolin.yetrealm.worldgen.feature.BlizzardCurtainFeature;
import net.solvolin.yetrealm.worldgen.feature.BuriedBoneFieldFeature;
import net.solvolin.yetrealm.worldgen.feature.DragonBreathPitFeature;
import net.solvolin.yetrealm.worldgen.feature.DragonScorchFeature;
import net.solvolin.yetrealm.worldgen.feature.FrozenRidgeFeature;
import net.solvolin.yetrealm.worldgen.feature.GloomRiftFeature;
import net.solvolin.yetrealm.worldgen.feature.LargeAstralAsteroidFeature;
import net.solvolin.yetrealm.worldgen.feature.PetrifiedObeliskFeature;
import net.solvolin.yetrealm.worldgen.feature.PetrifiedTreeFeature;
import net.solvolin.yetrealm.worldgen.feature.PrimordialRainforestFeature;
import net.solvolin.yetrealm.worldgen.feature.SkyCloudFeature;
import net.solvolin.yetrealm.worldgen.feature.SkyIslandFeature;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

public final class AncientMacroCandidatePlacement extends PlacementModifier {
    /**
     * Encoding writes back the constant's lowercase id, so "Sky_Island" in data decodes but
     * re-encodes as "sky_island". An unknown id makes byId throw inside the mapping function, so
     * it surfaces as an exception during decoding rather than as a codec error.
     */
    public static final MapCodec<AncientMacroCandidatePlacement> CODEC = Codec.STRING.fieldOf("target")
            .xmap(AncientMacroCandidatePlacement::new, placement -> placement.target.id);
    /**
     * Resolved once per decoded placement, so getPositions never repeats the string lookup.
     */
    private final Target target;

    /**
     * Private, so the codec is the only way to build an instance and every instance has a valid
     * target.
     */
    private AncientMacroCandidatePlacement(String targetId) {
        this.target = Target.byId(targetId);
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
        WorldGenLevel level = context.getLevel();
        // 取所在区块的起点坐标
        int baseX = pos.getX() & ~15;
        // Masking with ~15 clears the low four bits and rounds down even for negative values: x =
        // 37 gives 32, and x = -5 gives -16. That corner is what every mayPlace check expects.
        int baseZ = pos.getZ() & ~15;
        // The position passes through unchanged or not at all, so this filter yields at most one
        // position. The random source is not consulted.
        return target.mayPlace(level, baseX, baseZ) ? Stream.of(pos) : Stream.empty();
    }

    @Override
    public PlacementModifierType<?> type() {
        // The supplier only resolves after ModPlacementModifiers has registered its deferred
        // register on the mod event bus.
        return ModPlacementModifiers.ANCIENT_MACRO_CANDIDATE.get();
    }

    /**
     * Each constant pairs a data-facing id with a chunk predicate. byId scans in declaration
     * order, so if two constants shared an id, the later one could never be selected. New targets
     * need a unique lowercase id.
     */
    private enum Target {
        /**
         * ABYSS and MEGA_FISSURE query AncientTerrainDamage. The remaining constants call
         * mayPlaceInChunk on their own feature class.
         */
        ABYSS("abyss") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientTerrainDamage.chunkMayContainAbyss(level, baseX, baseZ);
            }
        },
        MEGA_FISSURE("mega_fissure") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientTerrainDamage.chunkMayContainMegaFissure(level, baseX, baseZ);
            }
        },
        /**
         * From here on, every constant passes the same level and chunk corner unchanged to its
         * feature's static mayPlaceInChunk.
         */
        SKY_ISLAND("sky_island") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return SkyIslandFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        SKY_CLOUD("sky_cloud") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return SkyCloudFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        BURIED_BONE_FIELD("buried_bone_field") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return BuriedBoneFieldFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_RUIN("ancient_ruin") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientRuinFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_CRATER("ancient_crater") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientCraterFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_MINOR_CRATER("ancient_minor_crater") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientMinorCraterFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_IMPACT_BASIN("ancient_impact_basin") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientImpactBasinFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_SCAR("ancient_scar") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientScarFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        DRAGON_SCORCH("dragon_scorch") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return DragonScorchFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        DRAGON_BREATH_PIT("dragon_breath_pit") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return DragonBreathPitFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        FROZEN_RIDGE("frozen_ridge") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return FrozenRidgeFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        BLIZZARD_CURTAIN("blizzard_curtain") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return BlizzardCurtainFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        GLOOM_RIFT("gloom_rift") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return GloomRiftFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        PETRIFIED_OBELISK("petrified_obelisk") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return PetrifiedObeliskFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        PETRIFIED_TREE("petrified_tree") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return PetrifiedTreeFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_SMALL_RUIN("ancient_small_ruin") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientSmallRuinFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ANCIENT_BIOME_ENRICHMENT("ancient_biome_enrichment") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AncientBiomeEnrichmentFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        PRIMORDIAL_RAINFOREST("primordial_rainforest") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return PrimordialRainforestFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        LARGE_ASTRAL_ASTEROID("large_astral_asteroid") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return LargeAstralAsteroidFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        },
        ASTRAL_MINOR_STRUCTURE("astral_minor_structure") {
            @Override
            boolean mayPlace(WorldGenLevel level, int baseX, int baseZ) {
                return AstralMinorStructureFeature.mayPlaceInChunk(level, baseX, baseZ);
            }
        };

        /**
         * Lowercase key that is matched in byId and written back by the codec.
         */
        private final String id;

        Target(String id) {
            this.id = id;
        }

        /**
         * baseX and baseZ are always multiples of 16, the chunk's minimum corner as computed in
         * getPositions.
         */
        abstract boolean mayPlace(WorldGenLevel level, int baseX, int baseZ);

        private static Target byId(String id) {
            // Locale.ROOT keeps the lowercasing independent of the default locale, so "ABYSS"
            // becomes "abyss" everywhere. A null id throws NullPointerException here.
            String normalized = id.toLowerCase(Locale.ROOT);
            // This is a linear scan, but it runs only when a placement is decoded, not once per
            // chunk.
            for (Target target : values()) {
                if (target.id.equals(normalized)) {
                    return target;
                }
            }
            // The message quotes the id as it was given, before lowercasing.
            throw new IllegalArgumentException("Unknown ancient macro placement target: " + id);
        }
    }
}
