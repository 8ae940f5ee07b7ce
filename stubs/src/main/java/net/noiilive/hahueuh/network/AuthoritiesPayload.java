// Stand-in for the base mod's authorities snapshot payload: server -> client, which base authorities the player owns.
package net.noiilive.hahueuh.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.DivineProtections;
import net.noiilive.hahueuh.HahUeuh;
import net.noiilive.hahueuh.HahUeuhAbilities;
import net.noiilive.hahueuh.snapshot.PlayerAuthorityManager;

public record AuthoritiesPayload(List<Entry> entries) implements CustomPacketPayload {
    public record Entry(ResourceLocation id, boolean owned) {
    }

    public static final Type<AuthoritiesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("hahueuh", "authorities"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AuthoritiesPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entries.size());
                for (Entry e : p.entries) {
                    buf.writeUtf(e.id.toString());
                    buf.writeBoolean(e.owned);
                }
            },
            buf -> {
                List<Entry> entries = new ArrayList<>();
                for (int n = buf.readVarInt(); n > 0; n--) entries.add(new Entry(ResourceLocation.parse(buf.readUtf()), buf.readBoolean()));
                return new AuthoritiesPayload(entries);
            });

    /** Every base authority with whether the player owns it: the general one always, witch factors, protections. */
    public static AuthoritiesPayload of(ServerPlayer player) {
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(HahUeuhAbilities.SPIRITUAL_GENERAL, true));
        PlayerAuthorityManager manager = HahUeuh.SNAPSHOT_MANAGER.getAuthorityManager();
        for (WitchFactorAuthority authority : WitchFactorAuthority.values()) {
            if (authority == WitchFactorAuthority.NONE) continue;
            entries.add(new Entry(HahUeuhAbilities.authorityId(authority),
                    manager.hasAuthority(player.getUUID(), authority) || manager.hasWitchFactor(player.getUUID(), authority)));
        }
        List<ResourceLocation> held = DivineProtections.held(player);
        for (DivineProtections.DivineProtection protection : DivineProtections.all()) {
            entries.add(new Entry(protection.authorityId(), held.contains(protection.id())));
        }
        return new AuthoritiesPayload(entries);
    }

    @Override
    public Type<AuthoritiesPayload> type() {
        return TYPE;
    }
}
