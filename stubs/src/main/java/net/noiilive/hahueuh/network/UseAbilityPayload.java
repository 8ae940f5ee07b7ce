// Stand-in for the base mod's ability payload: client -> server, the player activated the base ability with this id.
package net.noiilive.hahueuh.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UseAbilityPayload(ResourceLocation id) implements CustomPacketPayload {
    public static final Type<UseAbilityPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hahueuh", "use_ability"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UseAbilityPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.id.toString()),
            buf -> new UseAbilityPayload(ResourceLocation.parse(buf.readUtf())));

    @Override
    public Type<UseAbilityPayload> type() {
        return TYPE;
    }
}
