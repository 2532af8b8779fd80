/*
 * Tests the editable-structure system on servers started over temporary world folders: the catalog
 * as filled from the data, an operator's placement session with its wool-marked regions and the
 * overlay packets sent for it, a saved castle template generating in the Ancient Universe, and the
 * generated portal's use of a saved template. Each test starts its own server, but the catalog and
 * the delivered-packet list are reached through static members, so what one test loads or sends is
 * visible through them afterwards. Two tests write into src/main/resources, and their finally
 * blocks delete those files and folders even when an assertion fails, so the checkout is not left
 * holding test output.
 */
package net.solvolin.yetrealm.worldgen.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.solvolin.yetrealm.network.packet.PacketSyncEditableStructureOverlays;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureCatalog;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureDefinition;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureIds;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePlacementService;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureRegionMarker;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructureSavedData;
import org.junit.jupiter.api.Test;

/** Editable structures: the catalog, an operator's session, its region markers and the overlays clients get. */
class EditableStructuresTest {
    /** The seed-0 Ancient Universe's chunk (in frozen wastes) where the Ice Snow Castle of region (-1, 5) starts. */
    private static final ChunkPos CASTLE_CHUNK = new ChunkPos(-30, 249);

    /**
     * Every catalog, template and loot key in these tests lives in the yetrealm namespace, so this
     * builds them all from a bare path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("yetrealm", path);
    }

    @Test
    void theCatalogHoldsItsDefaultsAndTheDefinitionsOfTheData() throws Exception {
        // Booting must come before the server is built, since the constructor below loads the data
        // the catalog is read from.
        StandInStart.boot(false);
        new MinecraftServer(RegistryAccess.create(), Files.createTempDirectory("yetrealm-catalog"), 0L); // reloads the data
        // The cave supply station is checked only for presence, as one of the catalog's defaults.
        assertTrue(EditableStructureCatalog.get(EditableStructureIds.CAVE_SUPPLY_STATION).isPresent());
        EditableStructureDefinition castle = EditableStructureCatalog.require(EditableStructureIds.ICE_SNOW_CASTLE);
        assertEquals("ancient_command", castle.anchorYResolver());
        // The castle's bounds reach (26, 36, 26) from its anchor, the far corner of its footprint.
        assertEquals(new BlockPos(26, 36, 26), castle.bounds().maxOffset());

        // test_hut comes from the data rather than the defaults; its template id gains the
        // editable/ prefix and its first region marker is red.
        EditableStructureDefinition hut = EditableStructureCatalog.require(id("test_hut"));
        assertEquals(id("editable/test_hut"), hut.templateId());
        assertEquals(DyeColor.RED, hut.regionMarkers().get(0).color());
        // A file whose structure_id is not its own id is skipped.
        assertTrue(EditableStructureCatalog.get(id("misnamed_hut")).isEmpty());
        // A second hut id is also expected to be absent from the catalog.
        assertTrue(EditableStructureCatalog.get(id("another_hut")).isEmpty());
    }

    @Test
    void aSessionIsKeptAndShownAndTheWoolGestureMarksARegionInTheProjectSources() throws Exception {
        StandInStart.boot(false);
        // The server runs in this Maven checkout, so the marked region is written to its sources.
        Path written = Path.of("src/main/resources/data/yetrealm/editable_structure/test_hut.json").toAbsolutePath();
        // The finally block deletes the written definition, then its folder.
        try {
            // The world folder is kept in a variable because the restart at the end opens a second
            // server on the same folder.
            Path worldFolder = Files.createTempDirectory("yetrealm-editable");
            MinecraftServer server = new MinecraftServer(RegistryAccess.create(), worldFolder, 0L);
            ServerLevel level = server.overworld();
            // The player is both added to the server and used as the session owner, so placement
            // has a UUID to key the session by and a recipient for the overlay packet.
            ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "builder"));
            server.addPlayer(player);
            // Region corners are clicked at offsets from this anchor, so the clicked corner (2, 3,
            // 1) from (0, 64, 0) is expected back as the marker's max offset.
            BlockPos anchor = new BlockPos(0, 64, 0);

            // Placing opens the session read back just below and sends the first overlay sync.
            EditableStructurePlacementService.placeForCommand(player, id("test_hut"), anchor);
            EditableStructureSavedData data = EditableStructureSavedData.get(level);
            EditableStructureSavedData.ActiveSession session = data.getSession(player.getUUID());
            assertNotNull(session);
            // Only the last delivered packet is read; the cast fails if any other payload was
            // delivered after the placement.
            PacketSyncEditableStructureOverlays overlays = (PacketSyncEditableStructureOverlays) NetworkRegistry.delivered.get(NetworkRegistry.delivered.size() - 1).payload();
            assertEquals(id("test_hut"), overlays.overlays().get(0).structureId());

            // Sneaking with wool in the main hand is what turns a block use into the marking
            // gesture rather than a placement.
            player.setShiftKeyDown(true);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHITE_WOOL));
            // Two clicks at opposite corners, (-2, 0, -2) and (2, 3, 1) from the anchor, span the
            // region, so its offsets run from the first to the second.
            for (BlockPos corner : new BlockPos[] {anchor.offset(-2, 0, -2), anchor.offset(2, 3, 1)}) {
                player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(corner), Direction.UP, corner, false));
            }
            // The gesture places no wool.
            assertEquals(1, player.getMainHandItem().getCount());
            // The catalog is read again after the gesture, and it already holds the white marker
            // the gesture added.
            EditableStructureRegionMarker white = EditableStructureCatalog.require(id("test_hut")).regionMarkers().stream()
                    .filter(marker -> marker.color() == DyeColor.WHITE).findFirst().orElseThrow();
            assertEquals(new BlockPos(2, 3, 1), white.bounds().maxOffset());
            String json = Files.readString(written);
            // The rewritten file keeps the red marker it had alongside the new white one.
            assertTrue(json.contains("\"white\"") && json.contains("\"red\""));
            overlays = (PacketSyncEditableStructureOverlays) NetworkRegistry.delivered.get(NetworkRegistry.delivered.size() - 1).payload();
            // The marking sends a fresh overlay whose first structure now has two regions, red and
            // white.
            assertEquals(2, overlays.overlays().get(0).regions().size());

            // The session outlasts a restart: stopping the server saves it, a new server on the world folder reads it.
            server.halt(false);
            // A new server on the same folder reads the saved data back, and its session must
            // equal the one held before the halt.
            MinecraftServer restarted = new MinecraftServer(RegistryAccess.create(), worldFolder, 0L);
            assertEquals(data.getSession(player.getUUID()), EditableStructureSavedData.get(restarted.overworld()).getSession(player.getUUID()));
        } finally {
            Files.deleteIfExists(written);
            Files.deleteIfExists(written.getParent());
        }
    }

    /**
     * An operator's Ice Snow Castle (the builder /yetrealm ancient place runs, placed as an editable structure), saved
     * as its template, is what generates where a player comes near the frozen wastes' castle chunk, its chests still
     * holding the treasure table. As in the game it is placed in its step (surface_structures), over what the earlier
     * steps' features (frozen_surface_cover, dragon_scorch …) made: a block comes out otherwise than saved only where a
     * feature placed after it, of its step or a later one, changed it.
     */
    @Test
    void aSavedIceCastleGeneratesInFrozenWastesWithItsTreasureChests() throws Exception {
        // The server runs in this Maven checkout, so the template is written to its sources.
        Path written = Path.of("src/main/resources/data/yetrealm/structure/editable/ice_snow_castle.nbt").toAbsolutePath();
        // The finally block removes the saved template and the folders the commands created under
        // src/main/resources.
        try {
            // No template is written here, so the only castle template is the one the save command
            // writes.
            StructureWorld world = StructureWorld.create();
            ServerPlayer operator = new ServerPlayer(world.server, world.server.overworld(), new GameProfile(UUID.randomUUID(), "operator"));
            operator.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
            world.server.getPlayerList().placeNewPlayer(operator);
            // The operator is opped so that the /yetrealm commands below pass their permission
            // check.
            world.server.getPlayerList().op(operator.getGameProfile());
            for (String line : new String[] {"/yetrealm structure place yetrealm:ice_snow_castle 64 64 0", "/yetrealm structure save"}) {
                // Each command must report a result of 1; the line itself is the failure message,
                // naming the command that failed.
                assertEquals(1, world.server.getCommands().performPrefixedCommand(operator.createCommandSourceStack(), line), line);
            }

            // Recording starts before the teleport so that every block generated near the castle
            // has the feature that placed it on record.
            world.level.recordGeneratedBlocks();
            // Moving the operator to the middle of the castle chunk at y 120 brings its chunks in,
            // generating the castle as a player's approach would.
            operator.teleportTo(world.level, CASTLE_CHUNK.getMiddleBlockX() + 0.5, 120.0, CASTLE_CHUNK.getMiddleBlockZ() + 0.5, 0.0F, 0.0F);
            // When no castle starts in the chunk the start is INVALID_START, and taking its first
            // piece below fails the test.
            StructureStart start = world.level.structureManager().startFor(id("ice_snow_castle"), CASTLE_CHUNK, () -> StructureStart.INVALID_START);
            BoundingBox box = start.getPieces().get(0).getBoundingBox();
            // Some chest inside the piece's box must still carry the treasure loot table, so
            // generation kept the saved chests' tables.
            assertTrue(BlockPos.betweenClosedStream(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))
                    .anyMatch(pos -> world.level.getBlockEntity(pos) instanceof ChestBlockEntity chest && chest.getLootTable() != null && chest.getLootTable().location().equals(id("chests/ice_snow_castle_treasure"))));

            assertEquals(GenerationStep.Decoration.SURFACE_STRUCTURES, start.getStructure().step());
            List<HolderSet<PlacedFeature>> steps = world.level.registryAccess().registryOrThrow(Registries.BIOME).get(id("frozen_wastes")).getGenerationSettings().features();
            // The biome's feature lists are indexed by decoration step, so the sublist from the
            // castle's step ordinal (SURFACE_STRUCTURES, ordinal 4) to the end holds the features
            // of its own and all later steps, those able to overwrite its blocks.
            Set<String> placedAfter = steps.subList(start.getStructure().step().ordinal(), steps.size()).stream()
                    .flatMap(HolderSet::stream).map(feature -> feature.unwrapKey().orElseThrow().location().toString()).collect(Collectors.toSet());
            // The template is read back through the id the catalog gives the castle, the one the
            // save command wrote.
            StructureTemplate template = world.server.getStructureManager().get(EditableStructureCatalog.require(EditableStructureIds.ICE_SNOW_CASTLE).templateId()).orElseThrow();
            for (StructureTemplate.StructureBlockInfo saved : template.blocks()) {
                // Saved block positions are relative to the template's corner, placed at the piece
                // box's minimum corner.
                BlockPos pos = new BlockPos(box.minX(), box.minY(), box.minZ()).offset(saved.pos());
                BlockState state = world.level.getBlockState(pos);
                // A block may differ from the saved state only when the feature recorded as
                // generating it is one placed at or after the castle's step.
                assertTrue(state.equals(saved.state()) || placedAfter.contains(world.level.generatedBy(pos)),
                        pos + " is " + state + " (saved " + saved.state() + ") from " + world.level.generatedBy(pos));
            }
        } finally {
            Files.deleteIfExists(written);
            Files.deleteIfExists(written.getParent());
            Files.deleteIfExists(written.getParent().getParent());
            // Three parent steps up from the .nbt reach data/yetrealm, and the editable_structure
            // folder there is removed too.
            Files.deleteIfExists(written.getParent().getParent().getParent().resolve("editable_structure"));
        }
    }

    @Test
    void theGeneratedAncientPortalTakesItsTemplateWhenOneIsSaved() {
        // The anchor is fixed, so the expected block below is given as an offset from (0, 100, 0).
        BlockPos anchor = new BlockPos(0, 100, 0);
        StructureWorld bare = StructureWorld.create();
        // With no template saved, the portal cannot be placed from one and the call reports false.
        assertTrue(!EditableStructurePlacementService.tryPlaceFixedCoreTemplate(bare.level, EditableStructureIds.ANCIENT_GENERATED_PORTAL, anchor, Direction.EAST));

        // This world saves a 2x1x2 obsidian square as the portal's template before its server
        // starts.
        StructureWorld world = StructureWorld.create("ancient_generated_portal", Blocks.OBSIDIAN);
        assertTrue(EditableStructurePlacementService.tryPlaceFixedCoreTemplate(world.level, EditableStructureIds.ANCIENT_GENERATED_PORTAL, anchor, Direction.EAST));
        // Facing east, one of the template's obsidian blocks lands at (-9, -5, -6) from the
        // anchor, showing the template was placed.
        assertTrue(world.level.getBlockState(anchor.offset(-9, -5, -6)).is(Blocks.OBSIDIAN));
    }
}
