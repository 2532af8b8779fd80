/*
 * Starts seed-0 servers for the structure tests, each on a new temporary folder, and gives access
 * to the Ancient Universe level. Templates passed to create are written into the folder's
 * generated tree before the server starts, so they are present from the first chunk generated.
 * generate then picks the chunk where a structure set's random-spread placement puts a region's
 * structure and loads it, plus every chunk under the first piece, so tests can read the finished
 * blocks. The server and level are shared by all calls on one instance.
 */
package net.solvolin.yetrealm.worldgen.structure;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;

/**
 * A started server (seed 0) whose Ancient Universe level generates from the data, so that loading chunks generates
 * the data's structure sets there.
 */
final class StructureWorld {
    final Path folder;
    final MinecraftServer server;
    final ServerLevel level;

    /**
     * The constructor runs after create has written the templates, because the server is started
     * here and templates must already sit in its folder.
     */
    private StructureWorld(Path folder) {
        StandInStart.boot(false);
        this.folder = folder;
        this.server = new MinecraftServer(RegistryAccess.create(), folder, 0L);
        this.level = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
    }

    /** A world; templates (editable/PATH, a 2x1x2 square of the block) are saved in its generated folder first. */
    static StructureWorld create(Object... templates) {
        try {
            Path folder = Files.createTempDirectory("yetrealm-structures");
            // Arguments alternate template path and block, so ("a", GOLD_BLOCK, "b", STONE) writes
            // two templates; an odd count ends in an ArrayIndexOutOfBoundsException on the missing
            // block.
            for (int i = 0; i < templates.length; i += 2) writeTemplate(folder, (String) templates[i], (Block) templates[i + 1]);
            return new StructureWorld(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the structure NBT layout of size, palette, blocks and entities, with one block and
     * four positions, so any template it makes is a flat 2x2 square.
     */
    private static void writeTemplate(Path folder, String path, Block block) throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.put("size", ints(2, 1, 2));
        ListTag palette = new ListTag();
        CompoundTag state = new CompoundTag();
        // The palette entry gives only the block's name, so the square is made of that block's
        // default state.
        state.putString("Name", BuiltInRegistries.BLOCK.getKey(block).toString());
        palette.add(state);
        tag.put("palette", palette);
        ListTag blocks = new ListTag();
        // The loops emit (0,0,0), (1,0,0), (0,0,1) and (1,0,1), all pointing at palette index 0.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                CompoundTag entry = new CompoundTag();
                entry.put("pos", ints(x, 0, z));
                entry.putInt("state", 0);
                blocks.add(entry);
            }
        }
        tag.put("blocks", blocks);
        tag.put("entities", new ListTag());
        // Under the world's generated folder this path makes the template yetrealm:editable/PATH.
        Path file = folder.resolve("generated/yetrealm/structures/editable/" + path + ".nbt");
        Files.createDirectories(file.getParent());
        // The template is written gzip-compressed.
        NbtIo.writeCompressed(tag, file);
    }

    /**
     * Positions and sizes are stored as lists of int tags, in x, y, z order.
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    /**
     * Loads the chunk where the data's structure set starts its structure in a region (of the set's spacing), as the
     * world would; when a structure starts there, loads every chunk of its first piece so the piece is complete.
     */
    StructureStart generate(String set, int regionX, int regionZ) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("yetrealm", set);
        StructureSet structureSet = BuiltInRegistries.registry(Registries.STRUCTURE_SET).get(id);
        // The cast assumes the set uses random-spread placement; any other placement fails with a
        // ClassCastException.
        RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement) structureSet.placement();
        // Region coordinates are scaled by the spacing into chunk coordinates of the region's
        // origin, so region (-1, 5) at spacing s starts at chunk (-s, 5s), and the placement picks
        // its structure chunk within that region.
        ChunkPos chunk = placement.getPotentialStructureChunk(level.getSeed(), regionX * placement.spacing(), regionZ * placement.spacing());
        // Loading the chunk generates it, which creates the structure start that is looked up
        // next.
        level.getChunk(chunk.x, chunk.z);
        StructureStart start = level.structureManager().startFor(id, chunk, () -> StructureStart.INVALID_START);
        // An invalid start has no pieces, so the extra loading happens only when a structure was
        // placed.
        if (start.isValid()) {
            BoundingBox box = start.getPieces().get(0).getBoundingBox();
            // Block bounds shift right by 4 to chunk coordinates, so a box from x -20 to 40 loads
            // chunks -2 through 2.
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) level.getChunk(cx, cz);
            }
        }
        return start;
    }
}
