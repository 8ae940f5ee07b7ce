/*
 * Carries a list of entity ids plus a tick count. It is written as a varint count, one varint per
 * id, and then the ticks. The decoded id list is wrapped with List.copyOf, so a received payload's
 * list cannot be modified.
 */
package com.quarelio.spiritaddon.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SmellingGlowPayload(List<Integer> entityIds, int ticks) implements CustomPacketPayload {
    public static final Type<SmellingGlowPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "smelling_glow"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SmellingGlowPayload> STREAM_CODEC =
            StreamCodec.of(SmellingGlowPayload::write, SmellingGlowPayload::read);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    private static void write(RegistryFriendlyByteBuf buf, SmellingGlowPayload payload) {
        // The count prefix tells read how many ids to take before the ticks value; an empty list
        // writes 0 and decodes to an empty list.
        buf.writeVarInt(payload.entityIds.size());
        for (int id : payload.entityIds) buf.writeVarInt(id);
        buf.writeVarInt(payload.ticks);
    }

    private static SmellingGlowPayload read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<Integer> ids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) ids.add(buf.readVarInt());
        return new SmellingGlowPayload(List.copyOf(ids), buf.readVarInt());
    }
}
