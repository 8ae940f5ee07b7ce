package com.quarelio.spiritaddon;

import com.quarelio.spiritaddon.network.SpiritFormPayload;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side definition of the spirit ORB form, plus the sync sender that
 * drives the client's render swap. On the client the form is answered by
 * registered predicates.
 */
public final class SpiritForm {
    /**
     * These default to false and are only consulted on the client side.
     */
    private static Predicate<Player> clientOrb = p -> false;
    private static Predicate<Player> clientCalamity = p -> false;

    private SpiritForm() {}

    /** Client-only registration point. */
    public static void setClientOrbCheck(Predicate<Player> check) {
        clientOrb = check != null ? check : p -> false;
    }

    /** Client-only registration point for the Great calamity render switch. */
    public static void setClientCalamityCheck(Predicate<Player> check) {
        clientCalamity = check != null ? check : p -> false;
    }

    public static boolean isOrb(Player player) {
        // The calamity form takes precedence, so a spirit in calamity form is never an orb.
        if (player == null || !SpiritRace.is(player) || isCalamityForm(player)) {
            return false;
        }
        // On the client the registered predicate answers. On the server, kind and rank decide.
        if (player.level() != null && player.level().isClientSide()) {
            return clientOrb.test(player);
        }
        return SpiritFormRules.isOrbKind(SpiritKind.kindOf(player), SpiritRanks.idOf(player));
    }

    public static boolean isCalamityForm(Player player) {
        if (player == null || !SpiritRace.is(player)) {
            return false;
        }
        if (player.level() != null && player.level().isClientSide()) {
            return clientCalamity.test(player);
        }
        return GreatSpiritPact.isCalamity(player);
    }

    /** Sync one spirit's form to itself and every client tracking it. */
    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Non-spirits lose any granted flight and get an all-false payload, so clients drop the
        // render swap.
        if (!SpiritRace.is(player)) {
            SpiritFlight.clear(player);
            send(player, false, false);
            return;
        }
        boolean calamity = isCalamityForm(player);
        boolean orb = isOrb(player);
        SpiritSize.sync(player);
        // Orb flight follows the form on every sync.
        if (orb) {
            SpiritFlight.grant(player);
        } else {
            SpiritFlight.clear(player);
        }
        send(player, orb, calamity);
    }

    public static void send(ServerPlayer player, boolean orb, boolean calamity) {
        if (!playReady(player)) {
            return;
        }
        SpiritFormPayload payload = new SpiritFormPayload(
                player.getId(), orb, SpiritFormRules.orbColor(), calamity);
        // Each send is guarded on its own, so a failure toward the player still lets tracking
        // clients be updated. Throwables are swallowed.
        try {
            PacketDistributor.sendToPlayer(player, payload);
        } catch (Throwable ignored) {
        }
        try {
            PacketDistributor.sendToPlayersTrackingEntity(player, payload);
        } catch (Throwable ignored) {
        }
    }

    /** Send a spirit's current form to one watching player. */
    public static void sendTo(ServerPlayer watcher, Player target) {
        // Only ServerPlayer targets are sent. The form is read fresh from the target at send time.
        if (!playReady(watcher) || !(target instanceof ServerPlayer spirit)) {
            return;
        }
        try {
            PacketDistributor.sendToPlayer(watcher, new SpiritFormPayload(
                    spirit.getId(), isOrb(spirit), SpiritFormRules.orbColor(),
                    isCalamityForm(spirit)));
        } catch (Throwable ignored) {
        }
    }

    /**
     * True once this connection can receive clientbound play payloads, i.e.
     * the server game listener is accepting messages.
     */
    static boolean playReady(ServerPlayer player) {
        // Checked before every clientbound send in this package.
        return player != null
                && player.connection != null
                && player.connection.isAcceptingMessages();
    }
}
