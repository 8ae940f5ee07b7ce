// Stand-in for NeoForge's AttachmentHolder: attachment values by type, created from the type's default on first read.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault(this);
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        // Unlike NeoForge, which throws when the data is null or the type is not registered, this
        // stub stores whatever it is given, and getData here skips the registration check too.
        return (T) attachments.put(type, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    /** Copies the attachments of another holder; on a death copy only those marked copyOnDeath. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyAttachmentsFrom(AttachmentHolder other, boolean death) {
        for (Map.Entry<AttachmentType<?>, Object> e : other.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (!death || type.copyOnDeath()) {
                attachments.put(type, type.copy(e.getValue()));
            }
        }
    }

    /** Attachments with a serializer, by registry id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected CompoundTag serializeAttachments() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.serializer() != null && type.id() != null) {
                Tag value = type.serializer().write(e.getValue());
                if (value != null) tag.put(type.id().toString(), value);
            }
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType type = AttachmentType.byId(key);
            if (type != null && type.serializer() != null) {
                attachments.put(type, type.serializer().read(this, tag.get(key)));
            }
        }
    }
}
