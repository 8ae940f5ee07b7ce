/*
 * Holds the fixed rank ladder lesser, quasi, normal, great and the per-rank numbers attached to
 * it. normalize maps free-form text, including several aliases, to one of the four ids or to an
 * empty string, and the rank-taking methods pass their input through it first, so callers may hand
 * in raw text. Also supplies helpers for rescaling mana on a rank change, shortening cooldowns,
 * building translation keys and picking a weighted random rank.
 */
package com.quarelio.spiritaddon;

import java.util.Locale;

public final class SpiritRankRules {
    public static final String LESSER = "lesser";
    public static final String QUASI = "quasi";
    public static final String NORMAL = "normal";
    public static final String GREAT = "great";

    /**
     * Ordered lowest to highest; roll indexes its weight array in this same order.
     */
    public static final String[] ORDER = {LESSER, QUASI, NORMAL, GREAT};

    // Natural chunk count per rank.
    public static final int CHUNKS_LESSER = 1;
    public static final int CHUNKS_QUASI = 2;
    public static final int CHUNKS_NORMAL = 4;
    public static final int CHUNKS_GREAT = 8;

    // Artificial mana storage multiplier per rank.
    public static final double MANA_LESSER = 0.5;
    public static final double MANA_QUASI = 1.0;
    public static final double MANA_NORMAL = 1.5;
    public static final double MANA_GREAT = 2.0;
    public static final double MANA_UNRANKED = 1.0;

    /**
     * Relative weights for roll, which sum to 100.
     */
    public static final int DEFAULT_LESSER_WEIGHT = 70;
    public static final int DEFAULT_QUASI_WEIGHT = 25;
    public static final int DEFAULT_NORMAL_WEIGHT = 4;
    public static final int DEFAULT_GREAT_WEIGHT = 1;

    // Default cooldown reduction for natural spirits, in percent.
    public static final int DEFAULT_COOLDOWN_REDUCTION_PERCENT = 50;

    private SpiritRankRules() {
    }

    /**
     * Lowercases with the root locale and turns hyphens and spaces into underscores before
     * matching, so "Great-Spirit" becomes great_spirit and maps to great; null, empty or unknown
     * text gives an empty string.
     */
    public static String normalize(final String value) {
        if (value == null || value.isEmpty()) return "";
        final String v = value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        if (LESSER.equals(v) || "lesser_spirit".equals(v) || "micro".equals(v) || "small".equals(v)) return LESSER;
        if (QUASI.equals(v) || "quasi_spirit".equals(v) || "pseudo".equals(v) || "almost".equals(v)) return QUASI;
        if (NORMAL.equals(v) || "full".equals(v) || "ordinary".equals(v) || "standard".equals(v)) return NORMAL;
        if (GREAT.equals(v) || "great_spirit".equals(v) || "greater".equals(v) || "arch".equals(v)) return GREAT;
        return "";
    }

    public static boolean isRankId(final String value) {
        return !normalize(value).isEmpty();
    }

    /**
     * An unknown or empty rank falls back to the lesser count of 1 chunk.
     */
    public static int chunksForRank(final String rank) {
        return switch (normalize(rank)) {
            case QUASI -> CHUNKS_QUASI;
            case NORMAL -> CHUNKS_NORMAL;
            case GREAT -> CHUNKS_GREAT;
            default -> CHUNKS_LESSER;
        };
    }

    /**
     * Unlike chunksForRank, an unknown rank gets MANA_UNRANKED here rather than the lesser value.
     */
    public static double manaMultiplier(final String rank) {
        return switch (normalize(rank)) {
            case QUASI -> MANA_QUASI;
            case NORMAL -> MANA_NORMAL;
            case GREAT -> MANA_GREAT;
            case LESSER -> MANA_LESSER;
            default -> MANA_UNRANKED;
        };
    }

    /**
     * Scales by the ratio to/from: 300 mana moving from lesser to quasi becomes round(300 * 1.0 /
     * 0.5) = 600. Input of zero or below gives 0, and the long result is clamped into int range.
     */
    public static int scaleMana(final int current, final String fromRank, final String toRank) {
        if (current <= 0) return 0;
        double from = manaMultiplier(fromRank);
        if (from <= 0.0D) from = MANA_UNRANKED;
        final double to = manaMultiplier(toRank);
        final long scaled = Math.round(current * (to / from));
        if (scaled > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (scaled < 0L) return 0;
        return (int) scaled;
    }

    /**
     * Great and any unrecognised id yield an empty string, which callers treat as the top of the
     * ladder.
     */
    public static String nextRank(final String rank) {
        return switch (normalize(rank)) {
            case LESSER -> QUASI;
            case QUASI -> NORMAL;
            case NORMAL -> GREAT;
            default -> "";
        };
    }

    /**
     * The percentage is clamped to 0..100. For example, 45 ticks at 50% gives round(22.5) = 23. A
     * partial reduction never goes below 1 tick, while 100% gives 0, and zero or negative ticks
     * come back unchanged.
     */
    public static int applyCooldownTicks(final int ticks, final int reductionPercent) {
        if (ticks <= 0) return ticks;
        final int pct = Math.max(0, Math.min(100, reductionPercent));
        if (pct == 0) return ticks;
        final int scaled = (int) Math.round(ticks * (100.0D - pct) / 100.0D);
        if (pct >= 100) return 0;
        return Math.max(1, scaled);
    }

    /**
     * Unknown ids fall back to lesser, so a translation key is always produced.
     */
    public static String displayKey(final String rank) {
        String id = normalize(rank);
        if (id.isEmpty()) id = LESSER;
        return "hahueuh.spirit.rank." + id;
    }

    /**
     * Negative weights count as 0, and the roll is clamped into [0, 0.999999]. With weights 70,
     * 25, 4, 1 and a roll of 0.72, pick is 72: the running total 70 is not above it but 95 is, so
     * quasi is chosen. A zero weight leaves the running total unchanged, so the loop never picks
     * that rank; all-zero weights give lesser.
     */
    public static String roll(final int lesserWeight, final int quasiWeight, final int normalWeight, final int greatWeight, final double roll) {
        final int[] weights = {
                Math.max(0, lesserWeight),
                Math.max(0, quasiWeight),
                Math.max(0, normalWeight),
                Math.max(0, greatWeight)
        };
        long total = 0L;
        for (final int weight : weights) total += weight;
        if (total <= 0L) return LESSER;
        double r = roll;
        if (r < 0.0D) r = 0.0D;
        if (r >= 1.0D) r = 0.999999D;
        final double pick = r * total;
        double acc = 0.0D;
        for (int i = 0; i < ORDER.length; i++) {
            acc += weights[i];
            if (pick < acc) return ORDER[i];
        }
        return GREAT;
    }
}
