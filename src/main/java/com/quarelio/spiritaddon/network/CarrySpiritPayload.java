/*
 * Encodes a vehicle id, a passenger id, a riding flag and a slot number into one network payload;
 * read takes the fields back in the exact order that write emits them.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carry state between a vehicle and its passenger, together with the
 * recorded {@link #slot}.
 */
public record CarrySpiritPayload(int vehicleId, int passengerId, boolean riding, int slot)
        implements CustomPacketPayload {

    public static final Type<CarrySpiritPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "carry_spirit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CarrySpiritPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            CarrySpiritPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, CarrySpiritPayload payload) {
        buf.writeVarInt(payload.vehicleId);
        buf.writeVarInt(payload.passengerId);
        buf.writeBoolean(payload.riding);
        // The slot is sent as a single byte and read back sign-extended, so only values from -128
        // to 127 survive unchanged; 130 would arrive as -126.
        buf.writeByte(payload.slot);
    }

    private static CarrySpiritPayload read(RegistryFriendlyByteBuf buf) {
        return new CarrySpiritPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readByte());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
