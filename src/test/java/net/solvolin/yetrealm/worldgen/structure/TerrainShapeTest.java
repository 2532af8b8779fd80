/*
 * Checks the Ancient Universe's terrain-shape data types by parsing them from JSON the way the
 * data names them and sampling single points. A one-time setup starts a seed-1 server to load the
 * data's biomes, then finds an active caldera and a column east of it where volcano lift, highland
 * relief and caldera influence are all absent. The tests compare each density function and the
 * caldera biome source at the volcano's centre and at that column, so both depend on the setup
 * having run first.
 */
package net.solvolin.yetrealm.worldgen.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.nio.file.Files;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.worldgen.VolcanoField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancient Universe terrain shape as data names it: the five density functions and the caldera biome source. */
class TerrainShapeTest {
    /**
     * The first volcano with an active caldera found by the setup, shared by both tests.
     */
    private static VolcanoField.VolcanoSpec volcano;
    /** A column with neither volcano lift, highland relief nor caldera influence. */
    private static int farX, farZ;

    @BeforeAll
    static void start() throws Exception {
        // Booting precedes the server, which is built only to load the data's biomes that the
        // biome source test resolves.
        StandInStart.boot(false);
        new MinecraftServer(RegistryAccess.create(), Files.createTempDirectory("yetrealm-shape"), 1L); // loads the data's biomes
        // Cells are 1920 blocks wide along z = 960, and each is probed at its centre, cell * 1920
        // + 960, until one has an active caldera.
        for (int cell = 0; volcano == null; cell++) {
            VolcanoField.CalderaInfluence influence = VolcanoField.calderaInfluenceAt(cell * 1920 + 960, 960, VolcanoField.defaultConfig());
            if (influence.active()) volcano = influence.spec();
        }
        // The search starts 700 blocks east of the centre and steps 64 blocks until lift and
        // relief are both zero and the caldera influence is inactive.
        for (farX = volcano.centerX() + 700; VolcanoField.terrainLiftBlocks(farX, volcano.centerZ(), VolcanoField.defaultConfig()) > 0.0
                || VolcanoField.highlandReliefBlocks(farX, volcano.centerZ(), VolcanoField.defaultConfig()) > 0.0
                || VolcanoField.calderaInfluenceAt(farX, volcano.centerZ(), VolcanoField.defaultConfig()).active(); farX += 64) { }
        // The far column shares the volcano's z, so it differs from the centre only in x.
        farZ = volcano.centerZ();
    }

    private static DensityFunction function(String json) {
        // The holder-helper codec resolves the type id to the registered function, so each JSON is
        // read as the data would be.
        return DensityFunction.HOLDER_HELPER_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    private static double at(DensityFunction function, int x, int y, int z) {
        // A single-point context samples one block position, with no chunk or cache around it.
        return function.compute(new DensityFunction.SinglePointContext(x, y, z));
    }

    @Test
    void eachDensityFunctionComputesFromItsCodecFields() {
        int cx = volcano.centerX(), cz = volcano.centerZ();
        DensityFunction cone = function("{\"type\":\"yetrealm:volcano_field\"}");
        DensityFunction steeper = function("{\"type\":\"yetrealm:volcano_field\",\"density_per_block\":0.02}");
        assertTrue(at(cone, cx, 0, cz) > 0.0);
        // Density scales linearly with density_per_block, and the ratio shows the default is
        // 0.015: at 0.02 the value is 0.02 / 0.015 times as large.
        assertEquals(at(cone, cx, 0, cz) * 0.02 / 0.015, at(steeper, cx, 0, cz), 1e-9);
        // An active chance of 0 turns every volcano off, so even the centre has no density.
        assertEquals(0.0, at(function("{\"type\":\"yetrealm:volcano_field\",\"active_chance\":0.0}"), cx, 0, cz));

        DensityFunction relief = function("{\"type\":\"yetrealm:volcano_highland_relief\"}");
        assertTrue(at(relief, cx, 0, cz) < 0.0, "the summit's relief lowers the density");
        assertEquals(0.0, at(relief, farX, 0, farZ), 0.0);

        DensityFunction shore = function("{\"type\":\"yetrealm:ancient_shoreline_lift\",\"continentalness\":-0.26,\"max_lift_density\":0.1}");
        // With a max lift of 0.1, the shoreline lift is half of it, 0.05, at y 60 and none at y
        // 70.
        assertEquals(0.05, at(shore, 0, 60, 0), 1e-9);
        assertEquals(0.0, at(shore, 0, 70, 0));
        // Continentalness 0.6 gives no lift at y 60.
        assertEquals(0.0, at(function("{\"type\":\"yetrealm:ancient_shoreline_lift\",\"continentalness\":0.6}"), 0, 60, 0));

        DensityFunction governor = function("{\"type\":\"yetrealm:ancient_height_governor\",\"normal_top_y\":100}");
        assertEquals(0.0, at(governor, farX, 100, farZ), 0.0);
        // Away from the volcano the cap starts at normal_top_y, so y 136, 36 blocks above 100,
        // gets -36 * 0.045 = -1.62.
        assertEquals(-36 * 0.045, at(governor, farX, 136, farZ), 1e-9);
        assertTrue(at(governor, cx, 136, cz) > at(governor, farX, 136, farZ), "the cap rises at the volcano");

        DensityFunction mask = function("{\"type\":\"yetrealm:distance_mask\"}");
        assertEquals(1.0, at(mask, 0, 0, 0));
        // The mask is 1 at the origin and 0 at (600, 5, 800), about 1000 blocks away since 600² +
        // 800² = 1000².
        assertEquals(0.0, at(mask, 600, 5, 800), 1e-12);
    }

    @Test
    void theCalderaBiomeSourceGivesTheCalderaInsideOneAndTheDelegatesElsewhere() {
        BiomeSource source = BiomeSource.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"type": "yetrealm:volcanic_caldera", "caldera_biome": "yetrealm:ashen_caldera",
                 "delegate": {"type": "minecraft:fixed", "biome": "yetrealm:ancient_wasteland"}}""")).getOrThrow();
        RandomState random = new RandomState(0L);
        // QuartPos.fromBlock converts block coordinates to quarter positions, the units
        // getNoiseBiome takes, so the centre is sampled at y 64.
        Holder<Biome> inside = source.getNoiseBiome(QuartPos.fromBlock(volcano.centerX()), QuartPos.fromBlock(64), QuartPos.fromBlock(volcano.centerZ()), random.sampler());
        Holder<Biome> outside = source.getNoiseBiome(QuartPos.fromBlock(farX), QuartPos.fromBlock(64), QuartPos.fromBlock(farZ), random.sampler());
        assertTrue(inside.is(ResourceLocation.fromNamespaceAndPath("yetrealm", "ashen_caldera")));
        // At the far column, where the caldera has no influence, the source falls back to its
        // fixed delegate.
        assertTrue(outside.is(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_wasteland")));
    }
}
