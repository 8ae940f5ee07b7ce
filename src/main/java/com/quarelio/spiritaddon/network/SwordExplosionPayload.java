/*
 * Carries one varint action code to the server. The handler acts only for a ServerPlayer: action 1
 * detonates, and any other value, including 0 or a negative, activates.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.SwordExplosion;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record SwordExplosionPayload(int action) implements CustomPacketPayload {
    public static final Type<SwordExplosionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "sword_explosion"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SwordExplosionPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> buf.writeVarInt(payload.action),
                    buf -> new SwordExplosionPayload(buf.readVarInt()));
@Override public Type<? extends SwordExplosionPayload> type() { return TYPE; }

    public static void handle(SwordExplosionPayload payload, Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Only exactly 1 detonates; for example, 2 falls to the else branch and calls
            // activate.
            if (payload.action == 1) SwordExplosion.detonate(serverPlayer);
            else SwordExplosion.activate(serverPlayer);
        }
    }
}
