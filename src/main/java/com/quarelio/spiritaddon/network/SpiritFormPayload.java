/*
 * Carries an entity id, an orb flag, a color and a calamity flag, written as a varint, a boolean,
 * a full int and a boolean. Read passes the buffer reads as constructor arguments, and Java
 * evaluates these left to right, so they consume fields in the order write produced them.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SpiritFormPayload(int entityId, boolean orb, int color, boolean calamity) implements CustomPacketPayload {
    public static final Type<SpiritFormPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "spirit_form"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritFormPayload> STREAM_CODEC =
            StreamCodec.of(SpiritFormPayload::write, SpiritFormPayload::read);

    @Override public Type<? extends SpiritFormPayload> type() { return TYPE; }

    private static void write(RegistryFriendlyByteBuf buf, SpiritFormPayload payload) {
        buf.writeVarInt(payload.entityId);
        buf.writeBoolean(payload.orb);
        // The color is a fixed 4-byte int rather than a varint, so a negative value takes four
        // bytes instead of the five a varint would need.
        buf.writeInt(payload.color);
        buf.writeBoolean(payload.calamity);
    }

    private static SpiritFormPayload read(RegistryFriendlyByteBuf buf) {
        return new SpiritFormPayload(buf.readVarInt(), buf.readBoolean(), buf.readInt(), buf.readBoolean());
    }
}
