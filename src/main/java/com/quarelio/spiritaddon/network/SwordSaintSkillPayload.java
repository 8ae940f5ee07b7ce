/*
 * Carries one varint skill code to the server. For a ServerPlayer, the handler calls
 * SwordSaintCombat.flash for skill 1 and SwordSaintCombat.slash for any other value.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.SwordSaintCombat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record SwordSaintSkillPayload(int skill) implements CustomPacketPayload {
    public static final Type<SwordSaintSkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("spiritaddon", "sword_saint_skill"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SwordSaintSkillPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> buf.writeVarInt(payload.skill),
                    buf -> new SwordSaintSkillPayload(buf.readVarInt()));

    @Override public Type<? extends SwordSaintSkillPayload> type() { return TYPE; }

    public static void handle(SwordSaintSkillPayload payload, Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Only exactly 1 selects flash; 0, 2 or a negative value all fall through to slash.
            if (payload.skill == 1) {
                SwordSaintCombat.flash(serverPlayer);
            } else {
                SwordSaintCombat.slash(serverPlayer);
            }
        }
    }
}
