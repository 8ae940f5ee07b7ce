package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.WrathAbilities;

import net.noiilive.hahueuh.api.OwnershipState;

public final class WrathClientState {
    private static boolean hasAuthority;
    private static boolean siriusActive;

    private WrathClientState() {
    }

    /**
     * Each sync mirrors the authority flag into OwnershipState as well as the local field.
     */
    public static void set(boolean authority, boolean active) {
        hasAuthority = authority;
        siriusActive = active;
        OwnershipState.setAuthorityOwned(WrathAbilities.AUTHORITY_ID, authority);
    }

    public static boolean hasAuthority() {
        return hasAuthority;
    }

    public static boolean siriusActive() {
        return siriusActive;
    }

    /**
     * Clearing also revokes the Wrath authority ownership through set.
     */
    public static void clear() {
        set(false, false);
    }
}
