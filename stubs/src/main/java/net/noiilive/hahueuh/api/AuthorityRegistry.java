// Stand-in for the base mod's AuthorityRegistry: every authority registered through RegisterAuthoritiesEvent, by id.
package net.noiilive.hahueuh.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class AuthorityRegistry {
    private static final Map<ResourceLocation, Authority> BY_ID = new LinkedHashMap<>();

    private AuthorityRegistry() {
    }

    public static synchronized void register(Authority authority) {
        if (BY_ID.putIfAbsent(authority.id(), authority) != null) {
            throw new IllegalStateException("Authority " + authority.id() + " is already registered");
        }
    }

    public static synchronized Optional<Authority> get(ResourceLocation id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    /** All authorities, by sort priority, then by id. */
    public static synchronized List<Authority> all() {
        List<Authority> list = new ArrayList<>(BY_ID.values());
        list.sort(Comparator.comparingInt(Authority::sortPriority).thenComparing(a -> a.id().toString()));
        return list;
    }
}
