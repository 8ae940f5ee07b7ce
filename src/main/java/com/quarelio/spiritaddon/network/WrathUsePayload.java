/*
 * Carries one varint action code to the server, and the handler does nothing unless the sender is
 * a ServerPlayer.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.WrathSirius;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record WrathUsePayload(int action) implements CustomPacketPayload {
    public static final Type<WrathUsePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "wrath_use"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WrathUsePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeVarInt(p.action), b -> new WrathUsePayload(b.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WrathUsePayload payload, Player player) {
        if (player instanceof ServerPlayer sp) {
            // 0 toggles Sirius; other actions are ignored
            if (payload.action == 0) WrathSirius.toggle(sp);
        }
    }
}
