/*
 * Holds the client's copy of five Gluttony flags in static fields. set replaces all five at once
 * and also updates the authority's owned flag in OwnershipState, so the getters and that ownership
 * status change together. clear goes through set, so it also marks the authority as not owned.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.GluttonyAbilities;

import net.noiilive.hahueuh.api.OwnershipState;

public final class GluttonyClientState {
    private static boolean eclipse;
    private static boolean overeating;
    private static boolean trueGluttony;
    private static boolean witchFactor;
    private static boolean trueActive;

    private GluttonyClientState() {
    }

    /**
     * There is no partial update: every call overwrites all five flags.
     */
    public static void set(boolean eclipse, boolean overeating, boolean trueGluttony, boolean witchFactor, boolean trueActive) {
        GluttonyClientState.eclipse = eclipse;
        GluttonyClientState.overeating = overeating;
        GluttonyClientState.trueGluttony = trueGluttony;
        GluttonyClientState.witchFactor = witchFactor;
        GluttonyClientState.trueActive = trueActive;
        // The Gluttony authority counts as owned if any of the first three abilities is held.
        OwnershipState.setAuthorityOwned(GluttonyAbilities.AUTHORITY_ID,
                eclipse || overeating || trueGluttony);
    }

    /**
     * Each getter returns the value from the last set call, and false before any call.
     */
    public static boolean eclipse() { return eclipse; }
    public static boolean overeating() { return overeating; }
    public static boolean trueGluttony() { return trueGluttony; }
    public static boolean witchFactor() { return witchFactor; }
    public static boolean trueActive() { return trueActive; }

    public static void clear() {
        set(false, false, false, false, false);
    }
}
