/*
 * Signals a smelling action that carries no data; on the server, the handler passes the sending
 * player to OniSmelling.use.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.OniSmelling;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record SmellingPayload() implements CustomPacketPayload {
    public static final Type<SmellingPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "smelling"));

    /**
     * StreamCodec.unit writes no bytes and decodes to this single instance, which works because
     * the record has no components to carry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SmellingPayload> STREAM_CODEC =
            StreamCodec.unit(new SmellingPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SmellingPayload payload, Player player) {
        // A player that is not a ServerPlayer, as on the client side, is ignored.
        if (player instanceof ServerPlayer serverPlayer) OniSmelling.use(serverPlayer);
    }
}
