// Stand-in for NeoForge's AttachmentType: how an attachment is created, copied, saved and synced.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class AttachmentType<T> {
    private static final Map<String, AttachmentType<?>> BY_ID = new ConcurrentHashMap<>();
    private final Function<IAttachmentHolder, T> defaultValue;
    private final IAttachmentSerializer<Tag, T> serializer;
    private final boolean copyOnDeath;
    private final UnaryOperator<T> copier;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> builder) {
        defaultValue = builder.defaultValue;
        serializer = builder.serializer;
        copyOnDeath = builder.copyOnDeath;
        copier = builder.copier;
        syncCodec = builder.syncCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(holder -> defaultValue.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    T createDefault(IAttachmentHolder holder) {
        return defaultValue.apply(holder);
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    T copy(T value) {
        // With no copy handler, the same object is returned, so both holders share it. NeoForge
        // instead copies by default through the serializer, writing the value and reading it back.
        return copier != null ? copier.apply(value) : value;
    }

    public IAttachmentSerializer<Tag, T> serializer() {
        return serializer;
    }

    public boolean isSynced() {
        return syncCodec != null;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() {
        return syncCodec;
    }

    /** The id this type is registered under in NeoForge's attachment type registry. */
    public ResourceLocation id() {
        return NeoForgeRegistries.ATTACHMENT_TYPES.containsValue(this) ? NeoForgeRegistries.ATTACHMENT_TYPES.getKey(this) : null;
    }

    static AttachmentType<?> byId(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.getOptional(location).orElse(null);
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private IAttachmentSerializer<Tag, T> serializer;
        private boolean copyOnDeath;
        private UnaryOperator<T> copier;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = (IAttachmentSerializer<Tag, T>) serializer;
            return this;
        }

        public Builder<T> copyOnDeath() {
            // No serializer check here, unlike NeoForge, whose builder throws if copyOnDeath is
            // called before a serializer is set.
            copyOnDeath = true;
            return this;
        }

        public Builder<T> copyHandler(UnaryOperator<T> copier) {
            this.copier = copier;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
