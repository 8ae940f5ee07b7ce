package com.quarelio.spiritaddon;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.noiilive.hahueuh.ModAttachments;
import net.noiilive.hahueuh.NamedSpirit;
import net.noiilive.hahueuh.SpiritArts;
import net.noiilive.hahueuh.SpiritContracts;
import net.noiilive.hahueuh.SpiritRevocations;
import net.noiilive.hahueuh.SpiritSummons;

/**
 * Enforces the scarcity rule for Hahueuh named spirit contracts: a Named Spirit may only be
 * bound to one player. When ownership moves, the previous bearer is stripped of the spirit.
 */
public final class NamedSpiritTransfer {
    private NamedSpiritTransfer() {
    }

    /**
     * Strips {@code spirit} from every online player except {@code target}, clearing their
     * ownership and releasing their summon via {@link SpiritSummons#onNamedReleased}, then
     * transfers it to {@code target}.
     */
    public static void takeFromOthers(MinecraftServer server, NamedSpirit spirit, ServerPlayer target) {
        // Any null argument makes the whole call a no-op, so the target is not granted the spirit
        // either.
        if (server == null || spirit == null || target == null) {
            return;
        }
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            // Compared by UUID, so the target keeps the spirit even when listed here under another
            // instance.
            if (other.getUUID().equals(target.getUUID())) {
                continue;
            }
            // Only online players are visited. An offline bearer is left as is; stripIfNotOwner
            // covers a bearer whose recorded owner is someone else.
            int mask = other.getData(ModAttachments.PLAYER_NAMED_SPIRITS);
            if (SpiritContracts.hasNamed(mask, spirit)) {
                // Clear the bit before releasing the summon, so the release sees a player that no
                // longer bears the spirit.
                other.setData(ModAttachments.PLAYER_NAMED_SPIRITS, SpiritContracts.withNamed(mask, spirit, false));
                SpiritRevocations.get(server).clearOwner(spirit, other.getUUID());
                SpiritSummons.onNamedReleased(server, other.getUUID(), spirit);
                other.displayClientMessage(
                        Component.translatable("hahueuh.message.spirit_taken", Component.translatable(spirit.translationKey))
                                .withStyle(ChatFormatting.RED),
                        true);
            }
        }
        // Runs after the loop and even when nobody else held the spirit, so the target's grant
        // comes last.
        SpiritArts.transferNamed(server, spirit, target);
    }

    /**
     * If {@code player} currently bears a named spirit whose recorded owner is someone else, strip
     * it and release its summon. No-op for spirits the player owns or that have no owner.
     */
    public static void stripIfNotOwner(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        SpiritRevocations revocations = SpiritRevocations.get(server);
        int mask = player.getData(ModAttachments.PLAYER_NAMED_SPIRITS);
        // Bits are tested on the original mask but cleared on this copy, so the attachment is
        // written at most once.
        int updated = mask;
        for (NamedSpirit spirit : NamedSpirit.values()) {
            if (!SpiritContracts.hasNamed(mask, spirit)) {
                continue;
            }
            UUID owner = revocations.ownerOf(spirit);
            // A spirit with no recorded owner is kept, as is one owned by this player.
            if (owner != null && !owner.equals(player.getUUID())) {
                updated = SpiritContracts.withNamed(updated, spirit, false);
                SpiritSummons.onNamedReleased(server, player.getUUID(), spirit);
                player.displayClientMessage(
                        Component.translatable("hahueuh.message.spirit_taken", Component.translatable(spirit.translationKey))
                                .withStyle(ChatFormatting.RED),
                        true);
            }
        }
        // Skip the write when nothing was stripped.
        if (updated != mask) {
            player.setData(ModAttachments.PLAYER_NAMED_SPIRITS, updated);
        }
    }
}
