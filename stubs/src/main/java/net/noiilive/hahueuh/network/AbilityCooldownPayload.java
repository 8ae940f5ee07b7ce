// Stand-in for the base mod's AbilityCooldownPayload: server -> client, start (or clear, with 0) an ability's
// cooldown, in ticks.
package net.noiilive.hahueuh.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AbilityCooldownPayload(ResourceLocation id, int ticks) implements CustomPacketPayload {
    public static final Type<AbilityCooldownPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hahueuh", "ability_cooldown"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityCooldownPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.id.toString());
                buf.writeVarInt(p.ticks);
            },
            buf -> new AbilityCooldownPayload(ResourceLocation.parse(buf.readUtf()), buf.readVarInt()));

    @Override
    public Type<AbilityCooldownPayload> type() {
        return TYPE;
    }
}
