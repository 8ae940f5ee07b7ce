/*
 * Pairs two flags, hasAuthority and siriusActive, encoded as two booleans in component order and
 * read back in that same order.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WrathStatePayload(boolean hasAuthority, boolean siriusActive)
        implements CustomPacketPayload {
    public static final Type<WrathStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "wrath_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WrathStatePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> { b.writeBoolean(p.hasAuthority); b.writeBoolean(p.siriusActive); },
                    b -> new WrathStatePayload(b.readBoolean(), b.readBoolean()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
