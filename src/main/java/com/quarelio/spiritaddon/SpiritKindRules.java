/*
 * Pure string rules that map the many spellings of a spirit kind onto "natural" or "artificial",
 * plus a weighted roll between the two.
 */
package com.quarelio.spiritaddon;

import java.util.Locale;

/** Pure rules for the natural/artificial spirit classification. */
public final class SpiritKindRules {
    public static final String NATURAL = "natural";
    public static final String ARTIFICIAL = "artificial";

    // Default roll weights for natural vs artificial.
    public static final int DEFAULT_NATURAL_WEIGHT = 50;
    public static final int DEFAULT_ARTIFICIAL_WEIGHT = 50;
    // Default neighbour chunk count.
    public static final int DEFAULT_NEIGHBOR_CHUNKS = 30;

    private SpiritKindRules() {}

    public static String normalize(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // Lowercases with the root locale and turns hyphens and spaces into underscores, so
        // "Natural Spirit" becomes "natural_spirit" and matches a natural alias.
        String v = value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        if (NATURAL.equals(v) || "natural_spirit".equals(v) || "true_spirit".equals(v) || "land".equals(v)) {
            return NATURAL;
        }
        if (ARTIFICIAL.equals(v) || "artificial_spirit".equals(v) || "artifical".equals(v) || "constructed".equals(v) || "vessel".equals(v) || "normal".equals(v)) {
            return ARTIFICIAL;
        }
        // Unrecognized input yields the empty string, which neither isNaturalId nor isArtificialId
        // accepts.
        return "";
    }

    public static boolean isNaturalId(String value) {
        return NATURAL.equals(normalize(value));
    }

    public static boolean isArtificialId(String value) {
        return ARTIFICIAL.equals(normalize(value));
    }

    /**
     * Weighted roll over natural vs artificial. A non-positive total falls back
     * to artificial. {@code roll} is clamped into [0, 1).
     */
    public static String rollKind(int naturalWeight, int artificialWeight, double roll) {
        int natural = Math.max(0, naturalWeight);
        int artificial = Math.max(0, artificialWeight);
        // Negative weights count as zero, and summing as long avoids int overflow.
        long total = (long) natural + (long) artificial;
        if (total <= 0L) {
            return ARTIFICIAL;
        }
        double r = roll;
        if (r < 0.0D) {
            r = 0.0D;
        }
        if (r >= 1.0D) {
            // Clamping below 1 keeps pick under total.
            r = 0.999999D;
        }
        double pick = r * total;
        // With weights 30 and 70, a roll of 0.25 gives a pick of 25, which is under 30, so the
        // result is natural; a roll of 0.5 gives 50, so the result is artificial.
        return pick < natural ? NATURAL : ARTIFICIAL;
    }
}
