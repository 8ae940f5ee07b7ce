/*
 * Caches the local player's Oni resource values, clamping each one as it is stored, and mirrors
 * Oni racial-ability ownership into OwnershipState. set stores the clamped values and then
 * refreshes ownership from the player's current race. clear zeroes everything and revokes
 * ownership outright. levelCap builds its result from the cached numbers and falls back to local
 * math if the library call throws. capacity() and potentialCapacity() read the same field, as do
 * potential() and potentialProficiency().
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.OniAbilities;
import com.quarelio.spiritaddon.OniRace;
import com.quarelio.spiritaddon.OniStatMath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.noiilive.hahueuh.ConfigPlayer;
import net.noiilive.hahueuh.StatBonuses;
import net.noiilive.hahueuh.api.OwnershipState;
import net.noiilive.hahueuh.network.StatEntry;

// Client cache for the owning player's Oni resources and racial-ability ownership.
public final class OniClientState {
    private static int horns;
    private static boolean specialActive;
    private static int potential;
    // capacity mirrors potentialCapacity.
    private static int capacity;
    private static int level;
    private static int progress;
    private static int hornTicksLeft;

    private OniClientState() {}

    public static void set(int hornsIn, boolean specialActiveIn, int potentialIn, int capacityIn, int levelIn, int progressIn, int hornTicksLeftIn) {
        // Horns are held to 0..2, so 5 becomes 2 and -1 becomes 0.
        horns = Math.max(0, Math.min(2, hornsIn));
        specialActive = specialActiveIn;
        // Potential is bounded above by OniRace.MAX_POTENTIAL. The other counters below are only
        // floored at zero.
        potential = Math.max(0, Math.min(OniRace.MAX_POTENTIAL, potentialIn));
        capacity = Math.max(0, capacityIn);
        level = Math.max(0, levelIn);
        progress = Math.max(0, progressIn);
        hornTicksLeft = Math.max(0, hornTicksLeftIn);
        // Ownership comes from whether the local player is Oni right now, not from any argument,
        // so it is re-derived on every update.
        refreshRacialOwnership();
    }

    public static int horns() {
        return horns;
    }

    public static boolean specialActive() {
        return specialActive;
    }

    public static int potential() {
        return potential;
    }

    public static int potentialCapacity() {
        return capacity;
    }

    // capacity = Potential Capacity, potential = Potential Proficiency.
    public static int capacity() {
        return capacity;
    }

    public static int potentialProficiency() {
        return potential;
    }

    public static int level() {
        return level;
    }

    public static int progress() {
        return progress;
    }

    public static int levelCap() {
        try {
            // Potential and capacity are raised to at least 1 before the entry is built. After
            // clear(), for example, both 0 values reach the library as 1.
            return StatBonuses.levelCap(new StatEntry(Math.max(1, potential), Math.max(1, capacity), level, progress));
        } catch (Throwable ignored) {
            // Any Throwable from the library call lands here. The per-capacity step stays 10
            // unless the config value can be read, and it is floored at 1.
            int per = 10;
            try {
                per = Math.max(1, ConfigPlayer.STAT_CAP_PER_CAPACITY.getAsInt());
            } catch (Throwable ignoredConfig) {
                // Fall through to the default.
            }
            return OniStatMath.levelCap(Math.max(1, capacity), per);
        }
    }

    public static int hornTicksLeft() {
        return hornTicksLeft;
    }

    public static int hornSecondsLeft() {
        // Integer division truncates, so 59 ticks reads as 2 seconds and 19 ticks reads as 0.
        return hornTicksLeft / 20;
    }

    public static boolean canUseHornActivation() {
        LocalPlayer player = Minecraft.getInstance().player;
        // The player is null outside a world, which makes ownership false.
        return player != null && OniRace.is(player);
    }

    public static void refreshRacialOwnership() {
        OwnershipState.setAuthorityOwned(OniAbilities.RACIAL_AUTHORITY_ID, canUseHornActivation());
    }

    public static void clear() {
        horns = 0;
        specialActive = false;
        potential = 0;
        capacity = 0;
        level = 0;
        progress = 0;
        hornTicksLeft = 0;
        // This sets false directly rather than calling refreshRacialOwnership, so ownership drops
        // even for an Oni player. For an Oni player the client tick re-asserts it.
        OwnershipState.setAuthorityOwned(OniAbilities.RACIAL_AUTHORITY_ID, false);
    }
}
