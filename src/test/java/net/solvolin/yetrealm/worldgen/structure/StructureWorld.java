package net.solvolin.yetrealm.worldgen.structure;

import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;

/**
 * A started server whose Ancient Universe level has flat land of one biome at y 80, optionally hollowed by
 * cave floors every 8 blocks below y 60, so that loading chunks generates the data's structure sets there.
 */
final class StructureWorld {
    final Path folder;
    final MinecraftServer server;
    final ServerLevel level;

    private StructureWorld(Path folder, String biome, boolean caves) {
        StandInStart.boot(false);
        this.folder = folder;
        this.server = new MinecraftServer(RegistryAccess.create(), folder, 7L);
        this.level = server.getLevel(ModDimensions.ANCIENT_UNIVERSE_KEY);
        Holder<Biome> holder = Holder.Reference.createStandAlone(
                ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("yetrealm", biome)), new Biome(0.0F, 0.5F, true));
        BiomeSource source = new BiomeSource() {
            @Override protected MapCodec<? extends BiomeSource> codec() { return null; }
            @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return Stream.of(holder); }
            @Override public Holder<Biome> getNoiseBiome(int qx, int qy, int qz, Climate.Sampler sampler) { return holder; }
        };
        level.getChunkSource().setGenerator(new ChunkGenerator(source) {
            @Override
            public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
                return 80;
            }

            @Override
            public void fillFromNoise(RandomState randomState, ChunkAccess chunk) {
                super.fillFromNoise(randomState, chunk);
                if (!caves) return;
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                    for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                        for (int y = -56; y < 60; y++) {
                            if (Math.floorMod(y, 8) >= 1 && Math.floorMod(y, 8) <= 5) chunk.setBlockState(pos.set(x, y, z), Blocks.AIR.defaultBlockState(), false);
                        }
                    }
                }
            }
        });
    }

    /** A world; templates (editable/PATH, a 2x1x2 square of the block) are saved in its generated folder first. */
    static StructureWorld create(String biome, boolean caves, Object... templates) {
        try {
            Path folder = Files.createTempDirectory("yetrealm-structures");
            for (int i = 0; i < templates.length; i += 2) writeTemplate(folder, (String) templates[i], (Block) templates[i + 1]);
            return new StructureWorld(folder, biome, caves);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeTemplate(Path folder, String path, Block block) throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.put("size", ints(2, 1, 2));
        ListTag palette = new ListTag();
        CompoundTag state = new CompoundTag();
        state.putString("Name", BuiltInRegistries.BLOCK.getKey(block).toString());
        palette.add(state);
        tag.put("palette", palette);
        ListTag blocks = new ListTag();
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
        Path file = folder.resolve("generated/yetrealm/structures/editable/" + path + ".nbt");
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(tag, file);
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    /**
     * Loads the chunk where the data's structure set starts its structure in the region at the origin, as the world
     * would; when a structure starts there, loads every chunk of its first piece so the piece is complete.
     */
    StructureStart generate(String set) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("yetrealm", set);
        StructureSet structureSet = BuiltInRegistries.registry(Registries.STRUCTURE_SET).get(id);
        ChunkPos chunk = ((RandomSpreadStructurePlacement) structureSet.placement()).getPotentialStructureChunk(level.getSeed(), 0, 0);
        level.getChunk(chunk.x, chunk.z);
        StructureStart start = level.structureManager().startFor(id, chunk, () -> StructureStart.INVALID_START);
        if (start.isValid()) {
            BoundingBox box = start.getPieces().get(0).getBoundingBox();
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) level.getChunk(cx, cz);
            }
        }
        return start;
    }
}
