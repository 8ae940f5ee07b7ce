// Stand-in for NeoForge's attachment sync payload: one synced attachment value of one entity.
package net.neoforged.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncAttachmentsPayload(int entityId, ResourceLocation attachment, byte[] data) implements CustomPacketPayload {
    public static final Type<SyncAttachmentsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "sync_attachments"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAttachmentsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeUtf(p.attachment.toString());
                buf.writeByteArray(p.data);
            },
            buf -> new SyncAttachmentsPayload(buf.readVarInt(), ResourceLocation.parse(buf.readUtf()), buf.readByteArray()));

    @Override
    public Type<SyncAttachmentsPayload> type() {
        return TYPE;
    }
}
