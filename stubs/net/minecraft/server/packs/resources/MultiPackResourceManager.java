// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Data packs stacked in order; a later pack's file replaces an earlier one with the same id.
 * Each pack is a folder holding data/ (or assets/); {@link #fromClasspath} uses every classpath
 * root that has one, which is how the mod jar ships its built-in pack.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> packRoots;

    /**
     * Takes plain folder paths where Minecraft takes pack resource objects; the list is copied, so
     * later changes to the caller's list do not reach this manager.
     */
    public MultiPackResourceManager(PackType type, List<Path> packRoots) {
        this.type = type;
        this.packRoots = List.copyOf(packRoots);
    }

    /**
     * Minecraft has no such factory; here each classpath root holding the type's folder becomes
     * one pack, in the order the class loader lists them, so a later root overrides an earlier
     * one.
     */
    public static MultiPackResourceManager fromClasspath(PackType type) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = MultiPackResourceManager.class.getClassLoader().getResources(type.getDirectory());
            for (URL url : Collections.list(urls)) {
                URI uri = url.toURI();
                Path dir;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException exists) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    dir = fs.getPath(type.getDirectory());
                } else {
                    dir = Path.of(uri);
                }
                roots.add(dir.getParent() == null ? dir : dir.getParent());
            }
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException("Cannot list classpath data packs", exception);
        }
        return new MultiPackResourceManager(type, roots);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        Optional<Resource> found = Optional.empty();
        for (Path root : packRoots) {
            Path file = root.resolve(type.getDirectory()).resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) {
                found = Optional.of(new Resource(file));
            }
        }
        return found;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new TreeMap<>(
                (a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : packRoots) {
            Path typeDir = root.resolve(type.getDirectory());
            if (!Files.isDirectory(typeDir)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(typeDir)) {
                for (Path namespaceDir : namespaces.filter(Files::isDirectory).toList()) {
                    String namespace = namespaceDir.getFileName().toString().replace("/", "");
                    Path base = namespaceDir.resolve(path);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryBuild(namespace, relative);
                            if (id != null && filter.test(id)) {
                                result.put(id, new Resource(file));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return result;
    }
}
