// Stand-in for the base mod's SpiritArts: giving a named spirit to a bearer, and bringing bearers' spirits back at login.
package net.noiilive.hahueuh;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpiritArts {
    /** The named spirit leaves its recorded owner (if another, online player) and binds to {@code target}. */
    public static void transferNamed(MinecraftServer server, NamedSpirit spirit, ServerPlayer target) {
        SpiritRevocations revocations = SpiritRevocations.get(server);
        UUID previous = revocations.ownerOf(spirit);
        if (previous != null && !previous.equals(target.getUUID())) {
            ServerPlayer old = server.getPlayerList().getPlayer(previous);
            if (old != null) {
                int mask = old.getData(ModAttachments.PLAYER_NAMED_SPIRITS.get());
                old.setData(ModAttachments.PLAYER_NAMED_SPIRITS.get(), SpiritContracts.withNamed(mask, spirit, false));
            }
            revocations.clearOwner(spirit, previous);
            SpiritSummons.onNamedReleased(server, previous, spirit);
        }
        int mask = target.getData(ModAttachments.PLAYER_NAMED_SPIRITS.get());
        target.setData(ModAttachments.PLAYER_NAMED_SPIRITS.get(), SpiritContracts.withNamed(mask, spirit, true));
        revocations.setOwner(spirit, target.getUUID());
        SpiritSummons.summon(server, target, spirit);
    }

    /** Each named spirit the player bears comes back; one nobody owns is recorded as theirs. */
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.server;
        int mask = player.getData(ModAttachments.PLAYER_NAMED_SPIRITS.get());
        for (NamedSpirit spirit : NamedSpirit.values()) {
            if (!SpiritContracts.hasNamed(mask, spirit)) continue;
            SpiritRevocations revocations = SpiritRevocations.get(server);
            if (revocations.ownerOf(spirit) == null) revocations.setOwner(spirit, player.getUUID());
            SpiritSummons.summon(server, player, spirit);
        }
    }
}
