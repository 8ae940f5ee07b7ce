/*
 * An empty signal payload whose arrival triggers an emergency manifestation through
 * GreatSpiritPact for the sending player.
 */
package com.quarelio.spiritaddon.network;

import com.quarelio.spiritaddon.GreatSpiritPact;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record EmergencyManifestPayload() implements CustomPacketPayload {

    public static final Type<EmergencyManifestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "emergency_manifest"));

    /**
     * StreamCodec.unit writes no bytes and decodes to this one shared instance, since the record
     * has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EmergencyManifestPayload> STREAM_CODEC =
            StreamCodec.unit(new EmergencyManifestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EmergencyManifestPayload payload, Player player) {
        // Only a ServerPlayer is acted on; any other Player instance makes the call do nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            GreatSpiritPact.emergencyManifest(serverPlayer);
        }
    }
}
