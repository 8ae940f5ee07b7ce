/*
 * Bundles four pact and spirit flags with a remaining tick count into a payload whose codec is
 * built by StreamCodec.composite.
 */
package com.quarelio.spiritaddon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ContractSyncPayload(
        boolean hasPact,
        boolean isSpirit,
        boolean manifested,
        boolean calamity,
        int ticksLeft
) implements CustomPacketPayload {
    public static final Type<ContractSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("spiritaddon", "contract_sync")
    );

    /**
     * Each codec is paired with its getter, and the decoded values go to the canonical constructor
     * in this same order, so reordering these pairs or the record components changes the wire
     * format; ticksLeft is a VarInt, so small non-negative counts take fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ContractSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ContractSyncPayload::hasPact,
            ByteBufCodecs.BOOL, ContractSyncPayload::isSpirit,
            ByteBufCodecs.BOOL, ContractSyncPayload::manifested,
            ByteBufCodecs.BOOL, ContractSyncPayload::calamity,
            ByteBufCodecs.VAR_INT, ContractSyncPayload::ticksLeft,
            ContractSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
