/*
 * Declares the mod's thirty-six world-generation feature types in a deferred registry for the
 * vanilla feature registry under the "yetrealm" namespace. Every one is built with
 * NoneFeatureConfiguration.CODEC, so configured features that use these types carry no parameters.
 * Each public field is a supplier that yields the registered instance only once registration has
 * happened. register must be given the mod event bus during setup for any of them to become
 * available. Configured features in data refer to these by "yetrealm:" plus the id string.
 */
package net.solvolin.yetrealm.worldgen;

import java.util.function.Supplier;

import net.solvolin.yetrealm.worldgen.feature.AbyssalOceanFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientBiomeEnrichmentFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientCanopyTreeFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientCaveEcologyFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientCraterFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientHighlandCliffFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientImpactBasinFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientLowlandWaterFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientMegaFissureFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientMinorCraterFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientOceanDecorFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientOceanFloorFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientOceanWaterFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientRuinFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientScarFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientSmallRuinFeature;
import net.solvolin.yetrealm.worldgen.feature.AncientSurfaceWeatheringFeature;
import net.solvolin.yetrealm.worldgen.feature.AstralMinorStructureFeature;
import net.solvolin.yetrealm.worldgen.feature.BlizzardCurtainFeature;
import net.solvolin.yetrealm.worldgen.feature.BuriedBoneFieldFeature;
import net.solvolin.yetrealm.worldgen.feature.DragonBreathPitFeature;
import net.solvolin.yetrealm.worldgen.feature.DragonScorchFeature;
import net.solvolin.yetrealm.worldgen.feature.FrozenRidgeFeature;
import net.solvolin.yetrealm.worldgen.feature.FrozenSpireFeature;
import net.solvolin.yetrealm.worldgen.feature.FrozenSurfaceCoverFeature;
import net.solvolin.yetrealm.worldgen.feature.GloomDarkFeature;
import net.solvolin.yetrealm.worldgen.feature.GloomRiftFeature;
import net.solvolin.yetrealm.worldgen.feature.LargeAstralAsteroidFeature;
import net.solvolin.yetrealm.worldgen.feature.PetrifiedObeliskFeature;
import net.solvolin.yetrealm.worldgen.feature.PetrifiedSurfaceFeature;
import net.solvolin.yetrealm.worldgen.feature.PetrifiedTreeFeature;
import net.solvolin.yetrealm.worldgen.feature.PrimordialDecorFeature;
import net.solvolin.yetrealm.worldgen.feature.PrimordialRainforestFeature;
import net.solvolin.yetrealm.worldgen.feature.SkyCloudFeature;
import net.solvolin.yetrealm.worldgen.feature.SkyIslandFeature;
import net.solvolin.yetrealm.worldgen.feature.VolcanicFieldFeature;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModFeatures {
    /**
     * The namespace prefixes every id below, so "sky_island" becomes "yetrealm:sky_island". It is
     * written literally here and in ModDensityFunctions, so the two must be kept in step.
     */
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "yetrealm");

    /**
     * Each lambda runs when the registry event fires, not when this class loads, so feature
     * constructors execute at that point. Reading a supplier before then has no registered
     * instance to return.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_SURFACE_WEATHERING = FEATURES.register("ancient_surface_weathering", () -> new AncientSurfaceWeatheringFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> FROZEN_SURFACE_COVER = FEATURES.register("frozen_surface_cover", () -> new FrozenSurfaceCoverFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_CRATER = FEATURES.register("ancient_crater", () -> new AncientCraterFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_MINOR_CRATER = FEATURES.register("ancient_minor_crater", () -> new AncientMinorCraterFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_SCAR = FEATURES.register("ancient_scar", () -> new AncientScarFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_MEGA_FISSURE = FEATURES.register("ancient_mega_fissure", () -> new AncientMegaFissureFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> BURIED_BONE_FIELD = FEATURES.register("buried_bone_field", () -> new BuriedBoneFieldFeature(NoneFeatureConfiguration.CODEC));
    /**
     * The id and field use the plural "spires" while the class is FrozenSpireFeature. Data files
     * must use the id string exactly as written here.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> FROZEN_SPIRES = FEATURES.register("frozen_spires", () -> new FrozenSpireFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> FROZEN_RIDGE = FEATURES.register("frozen_ridge", () -> new FrozenRidgeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> BLIZZARD_CURTAIN = FEATURES.register("blizzard_curtain", () -> new BlizzardCurtainFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_IMPACT_BASIN = FEATURES.register("ancient_impact_basin", () -> new AncientImpactBasinFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ABYSSAL_OCEAN = FEATURES.register("abyssal_ocean", () -> new AbyssalOceanFeature(NoneFeatureConfiguration.CODEC));
    /**
     * Ids must be unique within this register, because DeferredRegister rejects a second entry
     * with the same name. A new feature therefore needs a fresh id string, not just a new field.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_OCEAN_FLOOR = FEATURES.register("ancient_ocean_floor", () -> new AncientOceanFloorFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_OCEAN_WATER = FEATURES.register("ancient_ocean_water", () -> new AncientOceanWaterFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_OCEAN_DECOR = FEATURES.register("ancient_ocean_decor", () -> new AncientOceanDecorFeature(NoneFeatureConfiguration.CODEC));
    /**
     * Renaming a field affects only Java references. Renaming an id string changes the registry
     * key that configured features and biome data look up.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_RUIN = FEATURES.register("ancient_ruin", () -> new AncientRuinFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_SMALL_RUIN = FEATURES.register("ancient_small_ruin", () -> new AncientSmallRuinFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> SKY_ISLAND = FEATURES.register("sky_island", () -> new SkyIslandFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> DRAGON_SCORCH = FEATURES.register("dragon_scorch", () -> new DragonScorchFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> DRAGON_BREATH_PIT = FEATURES.register("dragon_breath_pit", () -> new DragonBreathPitFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_CANOPY_TREE = FEATURES.register("ancient_canopy_tree", () -> new AncientCanopyTreeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> PRIMORDIAL_RAINFOREST = FEATURES.register("primordial_rainforest", () -> new PrimordialRainforestFeature(NoneFeatureConfiguration.CODEC));
    /**
     * The id says "cliffs" and the class says "Cliff". Only the id string matters to data.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_HIGHLAND_CLIFFS = FEATURES.register("ancient_highland_cliffs", () -> new AncientHighlandCliffFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_BIOME_ENRICHMENT = FEATURES.register("ancient_biome_enrichment", () -> new AncientBiomeEnrichmentFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> PETRIFIED_TREE = FEATURES.register("petrified_tree", () -> new PetrifiedTreeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> PETRIFIED_SURFACE = FEATURES.register("petrified_surface", () -> new PetrifiedSurfaceFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> PETRIFIED_OBELISK = FEATURES.register("petrified_obelisk", () -> new PetrifiedObeliskFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> PRIMORDIAL_DECOR = FEATURES.register("primordial_decor", () -> new PrimordialDecorFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> SKY_CLOUD = FEATURES.register("sky_cloud", () -> new SkyCloudFeature(NoneFeatureConfiguration.CODEC));
    /**
     * The order of these fields sets only the order in which entries are registered. Where and
     * when a feature places blocks comes from the placed-feature and biome data that reference it.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_LOWLAND_WATER = FEATURES.register("ancient_lowland_water", () -> new AncientLowlandWaterFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> GLOOM_DARK = FEATURES.register("gloom_dark", () -> new GloomDarkFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> GLOOM_RIFT = FEATURES.register("gloom_rift", () -> new GloomRiftFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> LARGE_ASTRAL_ASTEROID = FEATURES.register("large_astral_asteroid", () -> new LargeAstralAsteroidFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> VOLCANIC_FIELD = FEATURES.register("volcanic_field", () -> new VolcanicFieldFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> ANCIENT_CAVE_ECOLOGY = FEATURES.register("ancient_cave_ecology", () -> new AncientCaveEcologyFeature(NoneFeatureConfiguration.CODEC));
    /**
     * The id and field say "structures" while the class is AstralMinorStructureFeature. The
     * data-facing name is the id string.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> ASTRAL_MINOR_STRUCTURES = FEATURES.register("astral_minor_structures", () -> new AstralMinorStructureFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Hands the deferred register to the mod event bus. Call it exactly once during mod
     * construction, before the feature registry event, or none of the thirty-six entries are
     * registered and every supplier above stays unbound.
     */
    public static void register(IEventBus eventBus) {
        FEATURES.register(eventBus);
    }
}
