package com.quarelio.spiritaddon;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Definitions of the available spirit contracts: the Great Spirit Pact and
 * the Artificial Great Spirit Pact (Beatrice).
 */
public record ContractDefinition(
        String id,
        String name,
        /** Category label ("Canon-inspired" for both pacts). */
        String category,
        String description,
        /** Mechanics text shown to the target when the contract is offered. */
        String mechanics,
        int maxSlots,
        /** True only for the Artificial Great Spirit Pact. */
        boolean exclusive,
        /** True when offers of this contract are always permanent. */
        boolean permanentOnly,
        /** True for contracts whose offer shows the ally note to the target. */
        boolean bindsAllies
) {
    /** The canonical Great Spirit Pact definition id. */
    public static final String GREAT_SPIRIT_ID = "great_spirit";

    /** The Artificial Great Spirit Pact / Beatrice contract id. */
    public static final String BEATRICE_ID = "beatrice";

    /**
     * Order here is the order of command suggestions. Ids must be unique: the map below throws
     * IllegalStateException during class initialization on a duplicate. The mechanics strings are
     * only shown to players, so editing them changes no behaviour in this class. Both entries have
     * one slot. Only the Great Spirit Pact is permanent-only and shows the ally note. The Beatrice
     * pact is exclusive and can be offered as temporary.
     */
    public static final List<ContractDefinition> ALL = List.of(
            new ContractDefinition(GREAT_SPIRIT_ID, "Great Spirit Pact",
                    "Canon-inspired",
                    "A permanent life-bond modeled after a great spirit's contract with their contractor.",
                    "Permanent only. On offer an ally request is sent; on acceptance the pair is forced allied, ally attacks are locked off, and /rezero ally remove is blocked for this pair. The spirit may be manifested for 10 minutes (half a Minecraft day) at a time. When unmanifested they are locked in spectator and must stay within 100 blocks of the contractor. The contractor's Spiritual Arts gain Emergency Manifestation, which summons the spirit by spending 10% of the contractor's current Od. If the contractor dies, Calamity Form awakens on the spirit: +150 levels (over cap) to Magic, Fortitude, Combat, Tenacity, Strength, and Reflexes; snow falls permanently on the spirit's chunk (and spreads to neighboring chunks every 3 hours, even while logged out) until Calamity Form ends; and the spirit stays manifested until they die. A true revive of the same character ends Calamity Form. If Return by Death or Domain Rewind was already set before Calamity Form, the rewind still happens and bringing the contractor back to life ends Calamity Form with the rewind. If /rezero data clear was used, the contractor is a different character and Calamity Form does not end.",
                    1, false, true, true),
            new ContractDefinition(BEATRICE_ID, "Beatrice — Artificial Great Spirit Pact",
                    "Canon-inspired",
                    "A highly demanding bond modeled after Beatrice's contract with Subaru.",
                    "Exclusive: this pact occupies the contractor's entire spirit capacity. "
                            + "Any spirits obtained through Spirit Commune, Temporary Contract, or named bonds (Puck / Beatrice) are stripped on acceptance and blocked while the pact lasts. "
                            + "Within 50 blocks both partners gain Regeneration II. "
                            + "The spirit (only) loses 25 live levels on Magic, Fortitude, Combat, Tenacity, Strength, and Reflexes for every 20 blocks past 500, or 1250 in another dimension — the contractor is not drained by distance. "
                            + "Time spent further than 50 blocks is counted; after 10 minutes both partners lose 20 live levels, then another 20 every 10 seconds. "
                            + "Book of Life values are never overwritten. "
                            + "Return within 50 blocks to reset the timer and the strain, or within 500 for the spirit's distance drain.",
                    1, true, false, false));

    /**
     * An unmodifiable map, so the id lookup cannot drift from ALL after startup.
     */
    private static final Map<String, ContractDefinition> BY_ID = ALL.stream()
            .collect(Collectors.toUnmodifiableMap(ContractDefinition::id, d -> d));

    /**
     * Unknown ids return null. Lookups in this unmodifiable map throw NullPointerException for a
     * null id instead of returning null.
     */
    public static ContractDefinition byId(String id) {
        return BY_ID.get(id);
    }

    /** True when {@code id} is the Great Spirit Pact. */
    public static boolean isGreatSpirit(String id) {
        // The constant is on the left, so a null id gives false.
        return GREAT_SPIRIT_ID.equals(id);
    }
}
