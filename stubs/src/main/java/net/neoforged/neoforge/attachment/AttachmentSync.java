// Stand-in for NeoForge's AttachmentSync: sends a synced attachment's value to the players that watch its holder.
package net.neoforged.neoforge.attachment;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.payload.SyncAttachmentsPayload;

public final class AttachmentSync {
    private AttachmentSync() {
    }

    public static void syncEntityUpdate(Entity entity, AttachmentType<?> type) {
        if (!type.isSynced() || !(entity.level() instanceof ServerLevel level)) return;
        List<ServerPlayer> players = new ArrayList<>(level.getTrackingPlayers(entity));
        if (entity instanceof ServerPlayer self) {
            players.add(self);
        }
        syncUpdate(entity, type, players);
    }

    @SuppressWarnings("unchecked")
    private static <T> void syncUpdate(AttachmentHolder holder, AttachmentType<T> type, List<ServerPlayer> players) {
        if (players.isEmpty() || type.id() == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((net.minecraft.network.codec.StreamCodec<RegistryFriendlyByteBuf, T>) type.syncCodec()).encode(buf, holder.getData(type));
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        SyncAttachmentsPayload payload = new SyncAttachmentsPayload(((Entity) holder).getId(), type.id(), data);
        for (ServerPlayer player : players) {
            player.connection.send(payload);
        }
    }
}
