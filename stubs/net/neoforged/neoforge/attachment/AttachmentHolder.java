// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): only the members the mod calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps attachment values by type; a missing value is made by the type's default factory on first read. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.createDefault(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) throw new NullPointerException("Attachment data may not be null");
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** The serializable attachments under their registered ids, or null when there are none. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag out = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            Tag tag = id == null ? null : writeOne(type, value, provider);
            if (tag != null) out.put(id.toString(), tag);
        });
        return out.isEmpty() ? null : out;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            // An id with no registered type is skipped silently here, where NeoForge logs an error
            // for it before skipping.
            if (type == null || type.serializer == null) continue;
            Object value = readOne(type, tag.get(key), provider);
            if (value != null) attachments.put(type, value);
        }
    }

    /** Copies the copy-on-death attachments of a dead holder into its replacement. */
    public void copyAttachmentsOnDeath(AttachmentHolder from, HolderLookup.Provider provider) {
        from.attachments.forEach((type, value) -> {
            if (type.copyOnDeath && type.serializer != null) {
                Object copy = readOne(type, writeOne(type, value, provider), provider);
                if (copy != null) attachments.put(type, copy);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag writeOne(AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        return type.serializer == null ? null : ((IAttachmentSerializer<Tag, T>) type.serializer).write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    private <T> T readOne(AttachmentType<T> type, Tag tag, HolderLookup.Provider provider) {
        return tag == null ? null : ((IAttachmentSerializer<Tag, T>) type.serializer).read(this, tag, provider);
    }
}
