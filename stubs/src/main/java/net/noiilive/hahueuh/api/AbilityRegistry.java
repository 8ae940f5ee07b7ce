// Stand-in for the base mod's AbilityRegistry: every client ability registered through RegisterAbilitiesEvent.
package net.noiilive.hahueuh.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class AbilityRegistry {
    private static final Map<ResourceLocation, Ability> BY_ID = new LinkedHashMap<>();

    private AbilityRegistry() {
    }

    public static synchronized void register(Ability ability) {
        if (BY_ID.putIfAbsent(ability.id(), ability) != null) {
            throw new IllegalStateException("Ability " + ability.id() + " is already registered");
        }
    }

    public static synchronized Optional<Ability> get(ResourceLocation id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    /** All abilities, in registration order. */
    public static synchronized List<Ability> all() {
        return new ArrayList<>(BY_ID.values());
    }

    public static synchronized List<Ability> forAuthority(ResourceLocation authorityId) {
        List<Ability> out = new ArrayList<>();
        for (Ability ability : BY_ID.values()) {
            if (ability.authorityId().equals(authorityId)) out.add(ability);
        }
        return out;
    }

    public static synchronized void clear() {
        BY_ID.clear();
    }
}
