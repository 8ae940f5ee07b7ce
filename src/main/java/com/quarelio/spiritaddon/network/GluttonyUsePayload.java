/*
 * Carries a single integer action code from client to server, where handle forwards it to
 * GluttonyActions for the sending player.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.GluttonyActions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Client → server: use a gluttony action. */
public record GluttonyUsePayload(int action) implements CustomPacketPayload {
    public static final Type<GluttonyUsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "gluttony_use"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GluttonyUsePayload> STREAM_CODEC =
            StreamCodec.of(GluttonyUsePayload::write, GluttonyUsePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * A player that is not a ServerPlayer is ignored; the action value is passed on as received,
     * with no range check here.
     */
    public static void handle(GluttonyUsePayload p, Player player) {
        if (player instanceof ServerPlayer sp) {
            GluttonyActions.use(sp, p.action);
        }
    }

    private static GluttonyUsePayload read(RegistryFriendlyByteBuf b) {
        // The action is a VarInt, matching write, so small non-negative codes encode in one byte.
        return new GluttonyUsePayload(b.readVarInt());
    }

    private static void write(RegistryFriendlyByteBuf b, GluttonyUsePayload p) {
        b.writeVarInt(p.action);
    }
}
