// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of one registry. Members come from data/NS/tags/REGISTRY/PATH.json on the class path
 * (values may name other tags with '#'), plus ids bound in code with {@link #bind}.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) { return registry.location().equals(registryKey.location()); }

    /** Adds ids to a tag, as a data pack would. */
    public static void bind(TagKey<?> tag, ResourceLocation... ids) { members(tag).addAll(Arrays.asList(ids)); }

    public static Set<ResourceLocation> members(TagKey<?> tag) {
        // Members are read from class-path tag files once, on first use, and kept; unlike the
        // game, which fills tags from data packs on every reload, nothing here is read again.
        return MEMBERS.computeIfAbsent(tag, t -> Collections.synchronizedSet(new LinkedHashSet<>(load(t, new HashSet<>()))));
    }

    public static <T> boolean isInTag(TagKey<T> tag, Holder<T> holder) {
        return holder.unwrapKey().map(k -> members(tag).contains(k.location())).orElse(false);
    }

    public static <T> Stream<TagKey<T>> tagsOf(Holder<T> holder) {
        return MEMBERS.keySet().stream().filter(t -> t.registry.location().equals(holder.unwrapKey().map(ResourceKey::registry).orElse(null)))
                .map(t -> { @SuppressWarnings("unchecked") TagKey<T> c = (TagKey<T>) t; return c; })
                .filter(t -> isInTag(t, holder));
    }

    private static Set<ResourceLocation> load(TagKey<?> tag, Set<TagKey<?>> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        String folder = tag.registry.location().getPath();
        String path = "data/" + tag.location.getNamespace() + "/tags/" + folder + "/" + tag.location.getPath() + ".json";
        try {
            Enumeration<java.net.URL> urls = TagKey.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    // Every matching file on the class path adds its values here, and the game's
                    // "replace" flag and entries' "required" flag are ignored.
                    JsonArray values = json.getAsJsonArray("values");
                    if (values == null) continue;
                    for (JsonElement e : values) {
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) out.addAll(load(new TagKey<>(tag.registry, ResourceLocation.parse(v.substring(1))), seen));
                        else out.add(ResourceLocation.parse(v));
                    }
                }
            }
        } catch (java.io.IOException ignored) {
            // no tag file: an empty tag
        }
        return out;
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
