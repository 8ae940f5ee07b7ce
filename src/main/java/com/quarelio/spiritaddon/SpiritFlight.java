/*
 * Grants and revokes flight for spirits in orb form, and records each grant under a
 * persistent-data flag so that clear only removes flight this code gave. tick grants while the
 * player is an orb and clears once it stops being one. Both paths go through one setter that skips
 * unchanged values and pushes any change to the client.
 */
package com.quarelio.spiritaddon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public final class SpiritFlight {
    public static final String KEY = "spiritaddon.spirit.flight";

    private SpiritFlight() {}

    public static boolean granted(Player player) {
        return player != null && player.getPersistentData().getBoolean(KEY);
    }

    public static void grant(ServerPlayer player) {
        if (player == null) {
            return;
        }
        player.getPersistentData().putBoolean(KEY, true);

        // A mounted player is allowed to fly but is never set airborne.
        if (player.getVehicle() != null) {
            setAbilities(player, true, false);
            return;
        }

        Abilities abilities = player.getAbilities();
        boolean couldNotFly = !abilities.mayfly;
        // Flying stays on if it already was, and is switched on when flight is newly granted; a
        // player who could already fly but was walking stays grounded.
        setAbilities(player, true, abilities.flying || couldNotFly);
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        boolean hadSpiritFlight = granted(player);
        player.getPersistentData().remove(KEY);
        if (!hadSpiritFlight) {
            return;
        }
        // Creative and spectator modes fly on their own, so their abilities are left alone.
        if (keepsVanillaFlight(player)) {
            return;
        }
        setAbilities(player, false, false);
    }

    public static void tick(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (SpiritForm.isOrb(player)) {
            grant(player);
        } else if (granted(player)) {
            clear(player);
        }
    }

    private static void setAbilities(ServerPlayer player, boolean mayfly, boolean flying) {
        Abilities abilities = player.getAbilities();
        // Returning early here keeps the every-tick grant from resending the abilities on each
        // tick.
        if (abilities.mayfly == mayfly && abilities.flying == flying) {
            return;
        }
        abilities.mayfly = mayfly;
        // This keeps flying from ever being true without mayfly.
        abilities.flying = flying && mayfly;
        if (player.connection != null) {
            player.onUpdateAbilities();
        }
    }

    private static boolean keepsVanillaFlight(ServerPlayer player) {
        GameType type = player.gameMode.getGameModeForPlayer();
        return type == GameType.CREATIVE || type == GameType.SPECTATOR;
    }
}
