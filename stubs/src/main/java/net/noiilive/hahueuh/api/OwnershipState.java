// Stand-in for the base mod's OwnershipState: which authorities the client's player owns, as the server last said.
package net.noiilive.hahueuh.api;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class OwnershipState {
    private static final Set<ResourceLocation> OWNED = new LinkedHashSet<>();

    private OwnershipState() {
    }

    public static synchronized void setAuthorityOwned(ResourceLocation id, boolean owned) {
        if (owned) {
            OWNED.add(id);
        } else {
            OWNED.remove(id);
        }
    }

    public static synchronized boolean isAuthorityOwned(ResourceLocation id) {
        return OWNED.contains(id);
    }

    public static synchronized Set<ResourceLocation> owned() {
        return Set.copyOf(OWNED);
    }
}
