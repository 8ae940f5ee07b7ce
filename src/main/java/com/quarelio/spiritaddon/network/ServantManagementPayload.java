/*
 * Handles the sending player's servant-management requests on the server and answers some of them
 * with a ServantListPayload. Action 5 clears the servant-UI flag and action 4 sets it. Action 0
 * replies with the list. Actions 1 to 3 change one servant's mode and then reply with a refreshed
 * list. Every action except 5 first requires GluttonyActions.holdsOvereating to accept the player.
 * Servants are found through ServitudeData.servants, so only servants that call returns for this
 * owner can be targeted.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.GluttonyActions;
import com.quarelio.spiritaddon.GluttonyCompatibility;
import com.quarelio.spiritaddon.ServantListSync;
import com.quarelio.spiritaddon.ServitudeData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public record ServantManagementPayload(int action, UUID servantId, int distance) implements CustomPacketPayload {
    public static final Type<ServantManagementPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "servant_management"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServantManagementPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeVarInt(payload.action());
        // The UUID slot is always written, so a null servantId is sent as a UUID with both halves
        // zero, and the reader turns that value back into null.
        buf.writeUUID(payload.servantId == null ? new UUID(0L, 0L) : payload.servantId);
        buf.writeVarInt(payload.distance());
    }, buf -> {
        int action = buf.readVarInt();
        UUID id = buf.readUUID();
        if (id.getMostSignificantBits() == 0L && id.getLeastSignificantBits() == 0L) id = null;
        return new ServantManagementPayload(action, id, buf.readVarInt());
    });

    public static final int ACTION_UI_KEEPALIVE = 4;
    public static final int ACTION_UI_CLOSED = 5;

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Runs each check in order and returns at the first one that settles the request, so only
     * successful mode changes and action 0 send a reply.
     */
    public static void handle(ServantManagementPayload payload, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Closing is checked before holdsOvereating, so the UI flag can be cleared even for a
        // player who no longer passes that check.
        if (payload.action() == ACTION_UI_CLOSED) {
            GluttonyCompatibility.setServantUiOpen(serverPlayer, false);
            return;
        }
        if (!GluttonyActions.holdsOvereating(serverPlayer)) return;
        if (payload.action() == ACTION_UI_KEEPALIVE) {
            GluttonyCompatibility.setServantUiOpen(serverPlayer, true);
            return;
        }
        // 0 requests the servant list
        if (payload.action() == 0) {
            sendList(serverPlayer);
            return;
        }
        // The remaining actions need a target, so a request without an id stops here and gets no
        // reply.
        if (payload.servantId() == null) return;
        LivingEntity servant = findServant(serverPlayer, payload.servantId());
        // An unknown id, or one that belongs to another owner's servant, also gets no reply.
        if (servant == null) return;
        switch (payload.action()) {
            case 1 -> ServitudeData.setWander(servant);
            // Actions 2 and 3 both set follow mode with the requested distance, and any other code
            // returns before the list is sent.
            case 2 -> ServitudeData.setFollow(servant, payload.distance());
            case 3 -> ServitudeData.setFollow(servant, payload.distance());
            default -> { return; }
        }
        // Sending the list again lets the client show the servant's new mode right away.
        sendList(serverPlayer);
    }

    private static LivingEntity findServant(ServerPlayer owner, UUID id) {
        for (LivingEntity servant : ServitudeData.servants(owner)) {
            if (servant.getUUID().equals(id)) return servant;
        }
        return null;
    }

    private static void sendList(ServerPlayer owner) {
        PacketDistributor.sendToPlayer(owner, new ServantListPayload(ServantListSync.collect(owner)));
    }
}
