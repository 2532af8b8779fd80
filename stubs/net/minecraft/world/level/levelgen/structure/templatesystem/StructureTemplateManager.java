// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.levelgen): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * Structure templates by id; the stand-in holds the ones created or loaded in this run. A template not held yet is
 * read from the world's generated folder (generated/NS/structures/PATH.nbt, where save writes), else from the data
 * packs (data/NS/structure/PATH.nbt).
 */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    @Nullable private final Path generatedDir;

    public StructureTemplateManager() { this(null); }

    public StructureTemplateManager(@Nullable Path generatedDir) { this.generatedDir = generatedDir; }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        StructureTemplate held = templates.get(id);
        if (held == null) {
            held = tryLoad(id);
            if (held != null) templates.put(id, held);
        }
        return Optional.ofNullable(held);
    }

    public StructureTemplate getOrCreate(ResourceLocation id) { return get(id).orElseGet(() -> { StructureTemplate t = new StructureTemplate(); templates.put(id, t); return t; }); }

    /** Forgets the held template, so the next lookup reads it again. */
    public void remove(ResourceLocation id) { templates.remove(id); }

    /** Writes the held template to the generated folder; false when there is none or it cannot be written. */
    public boolean save(ResourceLocation id) {
        StructureTemplate template = templates.get(id);
        if (template == null || generatedDir == null) return false;
        Path path = generatedPath(id);
        try {
            Files.createDirectories(path.getParent());
            NbtIo.writeCompressed(template.save(new CompoundTag()), path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private Path generatedPath(ResourceLocation id) {
        return generatedDir.resolve(id.getNamespace()).resolve("structures").resolve(id.getPath() + ".nbt");
    }

    @Nullable
    private StructureTemplate tryLoad(ResourceLocation id) {
        try {
            if (generatedDir != null && Files.isRegularFile(generatedPath(id))) {
                return read(NbtIo.readCompressed(generatedPath(id), NbtAccounter.unlimitedHeap()));
            }
            String resource = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream stream = loader == null ? null : loader.getResourceAsStream(resource)) {
                if (stream != null) return read(NbtIo.readCompressed(stream, NbtAccounter.unlimitedHeap()));
            }
        } catch (IOException e) {
            System.err.println("Couldn't load structure " + id + ": " + e);
        }
        return null;
    }

    private static StructureTemplate read(CompoundTag tag) {
        StructureTemplate template = new StructureTemplate();
        template.load(BuiltInRegistries.BLOCK.asLookup(), tag);
        return template;
    }
}
