/*
 * Syncs eight Oni values as one payload: horn count, special-form flag, potential, capacity,
 * level, progress, remaining horn ticks and activation cooldown seconds. write and read are paired
 * by hand, so both must keep the same order.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OniStatePayload(
        int horns,
        boolean specialActive,
        int potential,
        int capacity,
        int level,
        int progress,
        int hornTicksLeft,
        int activationCooldownSeconds
) implements CustomPacketPayload {
    public static final Type<OniStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "oni_state")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OniStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            OniStatePayload::read
    );

    /**
     * Every int is a VarInt, so small non-negative values take one byte while negative ones take
     * five; only specialActive is a plain boolean, second in the layout.
     */
    private static void write(RegistryFriendlyByteBuf buf, OniStatePayload payload) {
        buf.writeVarInt(payload.horns());
        buf.writeBoolean(payload.specialActive());
        buf.writeVarInt(payload.potential());
        buf.writeVarInt(payload.capacity());
        buf.writeVarInt(payload.level());
        buf.writeVarInt(payload.progress());
        buf.writeVarInt(payload.hornTicksLeft());
        buf.writeVarInt(payload.activationCooldownSeconds());
    }

    private static OniStatePayload read(RegistryFriendlyByteBuf buf) {
        // Constructor arguments are positional, so the read sequence must match the record's
        // component order as well as write.
        return new OniStatePayload(
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
