/*
 * Carries two strings, kind and rank, and six int values, written in component order. Read passes
 * the buffer reads straight into the constructor, relying on Java's left-to-right argument
 * evaluation to match that order. Any reordering of the components must be made in both methods.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SpiritKindPayload(String kind, int ambientMana, int ambientCap,
                                String rank, int spells, int spellNeed,
                                int charge, int chargeNeed) implements CustomPacketPayload {
    public static final Type<SpiritKindPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "spirit_kind"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritKindPayload> STREAM_CODEC =
            StreamCodec.of(SpiritKindPayload::write, SpiritKindPayload::read);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    private static void write(RegistryFriendlyByteBuf buf, SpiritKindPayload payload) {
        // A null kind or rank is written as an empty string, so the receiver sees an empty string,
        // never null, for these fields.
        buf.writeUtf(payload.kind == null ? "" : payload.kind);
        // The counters are varints: values below 128 take one byte, and negative values take five.
        buf.writeVarInt(payload.ambientMana);
        buf.writeVarInt(payload.ambientCap);
        buf.writeUtf(payload.rank == null ? "" : payload.rank);
        buf.writeVarInt(payload.spells);
        buf.writeVarInt(payload.spellNeed);
        buf.writeVarInt(payload.charge);
        buf.writeVarInt(payload.chargeNeed);
    }

    private static SpiritKindPayload read(RegistryFriendlyByteBuf buf) {
        return new SpiritKindPayload(buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt());
    }
}
