// Stand-in for NeoForge's PacketDistributor: sends payloads to players, or from the attached client to the server.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    /** The attached client's way to the server; set by the client stand-in. */
    public static Consumer<CustomPacketPayload> toServer;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        // Throws with no client attached; NeoForge sends through the game client's connection
        // instead.
        if (toServer == null) {
            throw new IllegalStateException("Cannot send serverbound payloads without a client connection");
        }
        toServer.accept(payload);
        for (CustomPacketPayload p : more) toServer.accept(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Extras go out as separate packets, not one bundle as in NeoForge.
        player.connection.send(payload);
        for (CustomPacketPayload p : more) player.connection.send(p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        net.minecraft.server.MinecraftServer server = net.minecraft.server.MinecraftServer.current();
        // No running server sends nothing here; NeoForge throws.
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, more);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer player : level.players()) {
            sendToPlayer(player, payload, more);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.getTrackingPlayers(entity)) {
                sendToPlayer(player, payload, more);
            }
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        sendToPlayersTrackingEntity(entity, payload, more);
        if (entity instanceof ServerPlayer self) {
            sendToPlayer(self, payload, more);
        }
    }
}
