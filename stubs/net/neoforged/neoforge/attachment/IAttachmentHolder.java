// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): only the members the mod calls.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;

/** Something that carries attachment data by type. */
public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    <T> T getData(AttachmentType<T> type);

    <T> T setData(AttachmentType<T> type, T data);

    <T> T removeData(AttachmentType<T> type);

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    default <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    default <T> Optional<T> getExistingData(AttachmentType<T> type) { return hasData(type) ? Optional.of(getData(type)) : Optional.empty(); }

    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) { return getExistingData(type.get()); }
}
