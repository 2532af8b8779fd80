/*
 * Generates the data's structures in a seed-0 Ancient Universe and checks what was built: loot
 * tables of chests and barrels, entities, template squares at piece corners and the carved abyss.
 * Each test makes its own StructureWorld, and most call its generate for a fixed region, picked
 * because at seed 0 that region holds a start with the wanted trait. The template tests rely on
 * StructureWorld writing a 2x2 square of one block, which hasSquareAt recognises from two opposite
 * corners. The abyss test instead builds and post-processes the abyssal ocean piece directly, for
 * the chunk at the site's centre.
 */
package net.solvolin.yetrealm.worldgen.structure;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import org.junit.jupiter.api.Test;

/** The structures of the data's structure sets, generated as chunks of the Ancient Universe load. */
class StructuresTest {
    /**
     * Regions of the seed-0 world: one whose cave supply station finds a natural cave, one in frozen wastes, one whose
     * stone house ruins find a level site on land.
     */
    private static final int[] CAVE_STATION_REGION = {-1, 1};
    /** A region of the seed-0 world whose cave supply station is a blacksmith's or a weapon shop. */
    private static final int[] ARMED_CAVE_STATION_REGION = {0, 1};
    /**
     * The frozen wastes region described in the comment above.
     */
    private static final int[] ICE_CASTLE_REGION = {-1, 5};
    /**
     * The stone house ruins region described in the comment above.
     */
    private static final int[] RUINS_REGION = {-1, 0};

    /**
     * Lists the loot table paths of the level's block entities of one type, skipping those with no
     * loot table set, so a container built without a table counts for nothing.
     */
    private static List<String> containerLoot(StructureWorld world, Class<? extends RandomizableContainerBlockEntity> type) {
        return world.level.blockEntities().values().stream()
                .filter(type::isInstance)
                .map(be -> ((RandomizableContainerBlockEntity) be).getLootTable())
                .filter(key -> key != null)
                .map(key -> key.location().getPath())
                .toList();
    }

    /**
     * The two diagonal corners of the 2x2 square StructureWorld writes tell it apart from terrain
     * without checking all four blocks.
     */
    private static boolean hasSquareAt(StructureWorld world, BlockPos corner, Block block) {
        return world.level.getBlockState(corner).is(block) && world.level.getBlockState(corner.offset(1, 0, 1)).is(block);
    }

    @Test
    void theCaveSupplyStationIsBuiltInACaveWithItsChestsAndBarrels() {
        StructureWorld world = StructureWorld.create();
        // The start must be valid before the loot is checked, so a missing station fails here
        // rather than as missing loot.
        assertTrue(world.generate("cave_supply_station", CAVE_STATION_REGION[0], CAVE_STATION_REGION[1]).isValid());
        assertTrue(containerLoot(world, ChestBlockEntity.class).stream()
                .anyMatch(path -> path.startsWith("chests/cave_supply_chest_") || path.equals("chests/cave_supply_enchant_books")));
        assertTrue(containerLoot(world, BarrelBlockEntity.class).stream().anyMatch(path -> path.startsWith("chests/cave_supply_barrel_")));
    }

    @Test
    void anArmedCaveSupplyStationHasItsArmorStandOnTheCarpet() {
        StructureWorld world = StructureWorld.create();
        assertTrue(world.generate("cave_supply_station", ARMED_CAVE_STATION_REGION[0], ARMED_CAVE_STATION_REGION[1]).isValid());
        // The armor stand is searched for among all the level's entities, not only those inside
        // the station.
        assertTrue(StreamSupport.stream(world.level.getAllEntities().spliterator(), false).anyMatch(ArmorStand.class::isInstance));
    }

    @Test
    void theCaveSupplyStationTakesItsTemplateFirst() {
        // This world saves a gold square as the station's template, so the station should be
        // placed from it.
        StructureWorld world = StructureWorld.create("cave_supply_station", Blocks.GOLD_BLOCK);
        StructureStart start = world.generate("cave_supply_station", CAVE_STATION_REGION[0], CAVE_STATION_REGION[1]);
        BoundingBox box = start.getPieces().get(0).getBoundingBox();
        // The template's corner sits at the definition's lowest offset from the anchor: the piece box's corner.
        assertTrue(hasSquareAt(world, new BlockPos(box.minX(), box.minY(), box.minZ()), Blocks.GOLD_BLOCK));
        // None of the chests carries a cave_supply table, which shows the station was built from
        // the gold template alone.
        assertTrue(containerLoot(world, ChestBlockEntity.class).stream().noneMatch(path -> path.startsWith("chests/cave_supply")));
    }

    @Test
    void theStoneHouseRuinsAndTheIceCastleComeFromTheirTemplatesOnly() {
        StructureWorld bare = StructureWorld.create();
        // Without templates neither set produces a valid start: these two structures have no other
        // way to be built.
        assertFalse(bare.generate("ancient_stone_house_ruins", RUINS_REGION[0], RUINS_REGION[1]).isValid());
        assertFalse(bare.generate("ice_snow_castle", ICE_CASTLE_REGION[0], ICE_CASTLE_REGION[1]).isValid());

        // Each set gets its own block, so the square found at a box corner shows which template
        // was placed there.
        StructureWorld world = StructureWorld.create(
                "ancient_stone_house_ruins", Blocks.EMERALD_BLOCK, "ice_snow_castle", Blocks.DIAMOND_BLOCK);
        for (String set : List.of("ancient_stone_house_ruins", "ice_snow_castle")) {
            // Each set is generated in the region where it is known to start.
            int[] region = set.equals("ice_snow_castle") ? ICE_CASTLE_REGION : RUINS_REGION;
            StructureStart start = world.generate(set, region[0], region[1]);
            BoundingBox box = start.getPieces().get(0).getBoundingBox();
            Block block = set.equals("ice_snow_castle") ? Blocks.DIAMOND_BLOCK : Blocks.EMERALD_BLOCK;
            assertTrue(hasSquareAt(world, new BlockPos(box.minX(), box.minY(), box.minZ()), block), set);
        }
    }

    @Test
    void theAbyssalOceanStructureCarvesTheAbyssAroundItsSite() {
        StructureWorld world = StructureWorld.create();
        // The nearest abyss site to the origin is found, with 1 passed as its last argument.
        AncientTerrainDamage.AbyssSite site = AncientTerrainDamage.findNearestAbyssSite(world.level, 0, 0, 1);
        // Any chunk of the site's cell starts the structure of that cell.
        ChunkPos start = new ChunkPos(new BlockPos(site.cellX() * 4608 + 8, 0, site.cellZ() * 4608 + 8));
        ChunkPos chunk = new ChunkPos(new BlockPos(site.centerX(), 0, site.centerZ()));
        Structure structure = BuiltInRegistries.registry(Registries.STRUCTURE)
                .get(ResourceLocation.fromNamespaceAndPath("yetrealm", "abyssal_ocean"));
        // The structure is generated directly, with a fixed random seed of 1, for the start chunk,
        // rather than by loading chunks.
        Optional<StructurePiecesBuilder> pieces = structure.generate(new Structure.GenerationContext(world.level.registryAccess(),
                world.level.getChunkSource().getGenerator(), world.level.getChunkSource().getGenerator().getBiomeSource(),
                world.level.getChunkSource().randomState(), world.server.getStructureManager(), RandomSource.create(1L),
                world.level.getSeed(), start, world.level));
        StructurePiece piece = pieces.orElseThrow().pieces().get(0);
        assertInstanceOf(AbyssalOceanStructurePiece.class, piece);
        // The piece's box must cover the site's centre, so the chunk post-processed below lies
        // within it.
        assertTrue(piece.getBoundingBox().isInside(new BlockPos(site.centerX(), 0, site.centerZ())));

        // The piece is post-processed over the full build height of the centre chunk only, with a
        // fixed random seed of 2.
        piece.postProcess(world.level, world.level.structureManager(), world.level.getChunkSource().getGenerator(), RandomSource.create(2L),
                new BoundingBox(chunk.getMinBlockX(), world.level.getMinBuildHeight(), chunk.getMinBlockZ(), chunk.getMaxBlockX(),
                        world.level.getMaxBuildHeight() - 1, chunk.getMaxBlockZ()), chunk, BlockPos.ZERO);
        // Water ten blocks below y 0 at the centre shows the piece carved the abyss there and
        // filled it.
        assertTrue(world.level.getBlockState(new BlockPos(site.centerX(), -10, site.centerZ())).is(Blocks.WATER));
    }
}
