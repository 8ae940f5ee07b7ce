/*
 * Carries a dimension name and an array of packed long values over the network. The hand-written
 * write and read steps must stay in the same order: the string, then a VarInt count, then one
 * eight-byte long per entry.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CalamitySnowPayload(String dimension, long[] chunks) implements CustomPacketPayload {
    public static final Type<CalamitySnowPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "calamity_snow"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CalamitySnowPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            CalamitySnowPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, CalamitySnowPayload payload) {
        // A null dimension goes out as an empty string, so a decoded payload never holds null
        // here; null chunks likewise go out as a zero count.
        buf.writeUtf(payload.dimension == null ? "" : payload.dimension);
        long[] chunks = payload.chunks == null ? new long[0] : payload.chunks;
        buf.writeVarInt(chunks.length);
        for (long packed : chunks) {
            buf.writeLong(packed);
        }
    }

    private static CalamitySnowPayload read(RegistryFriendlyByteBuf buf) {
        String dim = buf.readUtf();
        // A negative count is clamped to zero so the array allocation cannot throw; a count of 3
        // reads exactly three longs.
        int len = Math.max(0, buf.readVarInt());
        long[] arr = new long[len];
        for (int i = 0; i < len; i++) {
            arr[i] = buf.readLong();
        }
        return new CalamitySnowPayload(dim, arr);
    }

    @Override
    public Type<? extends CalamitySnowPayload> type() {
        return TYPE;
    }
}
