// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): only the members the mod calls.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** A kind of data a holder can carry: its default, and optionally how it is saved and whether it survives death. */
public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultFactory;
    final IAttachmentSerializer<?, T> serializer;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultFactory = builder.defaultFactory;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
    }

    T createDefault(IAttachmentHolder holder) { return defaultFactory.apply(holder); }

    public static <T> Builder<T> builder(Supplier<T> defaultFactory) { return new Builder<>(holder -> defaultFactory.get()); }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultFactory) { return new Builder<>(defaultFactory); }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultFactory;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultFactory) { this.defaultFactory = defaultFactory; }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) { this.serializer = serializer; return this; }

        public Builder<T> serialize(Codec<T> codec) {
            this.serializer = new IAttachmentSerializer<Tag, T>() {
                // Parses with plain NbtOps and ignores the provider argument, as write below does
                // too, unlike NeoForge, which reads and writes the tag through registry-aware ops
                // built from that provider.
                @Override public T read(IAttachmentHolder holder, Tag tag, net.minecraft.core.HolderLookup.Provider provider) {
                    return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
                }

                @Override public Tag write(T value, net.minecraft.core.HolderLookup.Provider provider) {
                    return codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
                }
            };
            return this;
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
