// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** A list of holders, optionally named by a tag. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() { return contents().stream(); }
    default int size() { return contents().size(); }
    default Holder<T> get(int index) { return contents().get(index); }
    /**
     * Matches any holder whose value is the same object, while Minecraft's sets check the holder
     * itself, or the holder's tags for a named set.
     */
    default boolean contains(Holder<T> holder) { return contents().stream().anyMatch(h -> h.value() == holder.value()); }
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { List<Holder<T>> list = List.of(holders); return () -> list; }
    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { List<Holder<T>> list = List.copyOf(holders); return () -> list; }
    static <T> Named<T> named(TagKey<T> tag, List<? extends Holder<T>> holders) { return new Named<>(tag, List.copyOf(holders)); }

    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {}
}
