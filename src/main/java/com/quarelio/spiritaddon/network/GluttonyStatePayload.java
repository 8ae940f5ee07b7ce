/*
 * Syncs five gluttony flags as one payload, writing and reading each as a single boolean.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Synced gluttony state (eclipse / overeating / true forms). */
public record GluttonyStatePayload(
        boolean eclipse,
        boolean overeating,
        boolean trueGluttony,
        boolean witchFactor,
        boolean trueActive
) implements CustomPacketPayload {
    public static final Type<GluttonyStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "gluttony_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GluttonyStatePayload> STREAM_CODEC =
            StreamCodec.of(GluttonyStatePayload::write, GluttonyStatePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Reads the five booleans in the order write emits them and passes them positionally to the
     * constructor; read order, write order and record components must all line up, or flags land
     * in the wrong fields.
     */
    private static GluttonyStatePayload read(RegistryFriendlyByteBuf b) {
        return new GluttonyStatePayload(
                b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean());
    }

    /**
     * Field order here defines the wire layout: eclipse first, trueActive last.
     */
    private static void write(RegistryFriendlyByteBuf b, GluttonyStatePayload p) {
        b.writeBoolean(p.eclipse);
        b.writeBoolean(p.overeating);
        b.writeBoolean(p.trueGluttony);
        b.writeBoolean(p.witchFactor);
        b.writeBoolean(p.trueActive);
    }
}
