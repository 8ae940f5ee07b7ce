/*
 * Static rules for the Gluttony variants that hold no state: they pick and recognise a variant id,
 * size periodic damage from max health, track cooldowns in ticks and choose which items may be
 * eaten. Callers pass in rolls in [0,1), tick counts, health values and item ids, and get back
 * decisions. The damage helpers chain together: damagePerInterval builds on damagePerSecond and
 * caps the result, and intervalTwoShots tests against that cap. For items, filterEatableIds drops
 * protected ids, and pickOne chooses an element through pickEligibleIndex.
 */
package com.quarelio.spiritaddon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pure rules for True Gluttony / Eclipse Glut. Free of Minecraft types.
 */
public final class TrueGluttonyRules {

    public static final String VARIANT_ID = "true";
    public static final String ECLIPSE_ID = "eclipse";
    public static final String OVEREATING_ID = "overeating";

    public static final int DEFAULT_COOLDOWN_SECONDS = 0;
    public static final int GEAR_INTERVAL_SECONDS = 30;
    public static final double GEAR_EAT_CHANCE = 0.25;
    public static final int DAMAGE_INTERVAL_TICKS = 10;
    public static final int HUNGER_AMPLIFIER = 2; // Hunger III
    public static final int HUNGER_DURATION_TICKS = 40;
    public static final int LOOK_LINGER_TICKS = 20;
    /**
     * Share of max health dealt each second, e.g. 20 max health gives 4 per second.
     */
    public static final float HEALTH_FRACTION_PER_SECOND = 0.20f;
    public static final int DEFAULT_MAX_HP_PERCENT = 20;
    /** Minimum damage per second. */
    public static final float MIN_DAMAGE_PER_SECOND = 1.5f;
    public static final double LOOK_DOT = 0.94;

    private TrueGluttonyRules() {
    }

    /**
     * Lowercases the value and turns hyphens and spaces into underscores, so "True-Gluttony"
     * becomes "true_gluttony" and maps to VARIANT_ID. Null, empty and unrecognised values all fall
     * back to ECLIPSE_ID.
     */
    public static String normalizeVariant(String value) {
        if (value == null || value.isEmpty()) {
            return ECLIPSE_ID;
        }
        String v = value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        if (VARIANT_ID.equals(v) || "true_gluttony".equals(v) || "truegluttony".equals(v)) {
            return VARIANT_ID;
        }
        if (OVEREATING_ID.equals(v) || "over_eating".equals(v) || "overeat".equals(v)) {
            return OVEREATING_ID;
        }
        if (ECLIPSE_ID.equals(v)) {
            return ECLIPSE_ID;
        }
        return ECLIPSE_ID;
    }

    /**
     * @param roll uniform in [0,1); values outside are clamped into that range.
     */
    public static String rollVariant(int eclipseWeight, int overeatingWeight, int trueWeight, double roll) {
        int e = Math.max(0, eclipseWeight);
        int o = Math.max(0, overeatingWeight);
        int t = Math.max(0, trueWeight);
        // Negative weights count as zero, and the sum is taken as a long. If every weight is zero,
        // the result is eclipse.
        long total = (long) e + o + t;
        if (total <= 0) {
            return ECLIPSE_ID;
        }
        double r = roll;
        if (r < 0) {
            r = 0;
        }
        if (r >= 1.0) {
            // Keeps pick strictly below total, so the last bucket is reached but never passed.
            r = 0.999999;
        }
        // The weights form cumulative buckets: eclipse [0,e), overeating [e,e+o) and true after
        // that. With weights 2, 1 and 1 and roll 0.6, pick is 2.4, which lands in overeating.
        double pick = r * total;
        if (pick < e) {
            return ECLIPSE_ID;
        }
        if (pick < e + o) {
            return OVEREATING_ID;
        }
        return VARIANT_ID;
    }

    /**
     * Null and empty input normalise to eclipse, so they fail the first test before the later
     * checks dereference the value.
     */
    public static boolean isTrueVariant(String variant) {
        return VARIANT_ID.equals(normalizeVariant(variant)) && variant != null && !variant.isEmpty()
                && !ECLIPSE_ID.equals(variant.toLowerCase(Locale.ROOT));
    }

    /** True only when the stored id explicitly names True Gluttony. */
    public static boolean isTrueVariantId(String variant) {
        return VARIANT_ID.equals(normalizeVariant(variant)) && variant != null && !variant.isEmpty()
                && looksLikeTrue(variant);
    }

    /**
     * Applies the same normalisation and spellings as normalizeVariant, so the two agree on what
     * counts as true.
     */
    private static boolean looksLikeTrue(String variant) {
        String v = variant.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return VARIANT_ID.equals(v) || "true_gluttony".equals(v) || "truegluttony".equals(v);
    }

    public static float healthFractionFromPercent(int percent) {
        // Clamps to 0..100 before dividing: 150 gives 1.0, and DEFAULT_MAX_HP_PERCENT gives 0.2.
        int p = Math.max(0, Math.min(100, percent));
        return p / 100.0f;
    }

    public static float damagePerSecond(float maxHealth) {
        return damagePerSecond(maxHealth, HEALTH_FRACTION_PER_SECOND);
    }

    public static float damagePerSecond(float maxHealth, float fraction) {
        // Negative health or fraction counts as zero, then the MIN_DAMAGE_PER_SECOND floor
        // applies. With 20 health and 0.2, the result is 4. With 5 health it would be 1.0, which
        // is raised to 1.5.
        float scaled = Math.max(0.0f, maxHealth) * Math.max(0.0f, fraction);
        return Math.max(MIN_DAMAGE_PER_SECOND, scaled);
    }

    public static float damagePerInterval(float maxHealth) {
        return damagePerInterval(maxHealth, HEALTH_FRACTION_PER_SECOND);
    }

    public static float damagePerInterval(float maxHealth, float fraction) {
        float hp = Math.max(0.0f, maxHealth);
        // Scales the per-second damage to one DAMAGE_INTERVAL_TICKS interval, which is half a
        // second at 20 ticks per second.
        float raw = damagePerSecond(hp, fraction) * (DAMAGE_INTERVAL_TICKS / 20.0f);
        if (hp <= 0.0f) {
            return 0.0f;
        }
        float twoShot = hp * 0.5f;
        // Caps a single hit just below half of max health. At 20 health the 2.0 raw value passes
        // unchanged. At 1 health the 0.75 raw value is cut to just under 0.5.
        return Math.min(raw, Math.nextDown(twoShot));
    }

    public static boolean intervalTwoShots(float maxHealth) {
        return intervalTwoShots(maxHealth, HEALTH_FRACTION_PER_SECOND);
    }

    /**
     * Reports whether one interval reaches half of max health. Zero or negative health gives
     * false.
     */
    public static boolean intervalTwoShots(float maxHealth, float fraction) {
        float hp = Math.max(0.0f, maxHealth);
        if (hp <= 0.0f) {
            return false;
        }
        return damagePerInterval(hp, fraction) >= hp * 0.5f;
    }

    public static int cooldownTicks(int seconds) {
        // Converts seconds to ticks at 20 per second. Negative seconds give 0 ticks.
        return Math.max(0, seconds) * 20;
    }

    /** When cooldown remaining time is up (now ≥ until) the ability can be used again. */
    public static boolean cooldownElapsed(long now, long until) {
        return until <= now;
    }

    public static long cooldownUntil(long now, int seconds) {
        return now + cooldownTicks(seconds);
    }

    public static int cooldownSecondsLeft(long now, long until) {
        if (until <= now) {
            return 0;
        }
        // Rounds up to whole seconds: 21 ticks left gives 2, and 20 ticks left gives 1.
        return (int) ((until - now + 19) / 20);
    }

    public static boolean gearIntervalDue(int activeTicks, int intervalSeconds) {
        // Intervals below one second are treated as 20 ticks. The default of 30 fires every 600
        // active ticks, and tick 0 never counts.
        int intervalTicks = Math.max(1, intervalSeconds) * 20;
        return activeTicks > 0 && activeTicks % intervalTicks == 0;
    }

    public static boolean shouldEatGear(double roll) {
        return shouldEatGear(roll, GEAR_EAT_CHANCE);
    }

    public static boolean shouldEatGear(double roll, double chance) {
        // The chance is clamped into [0,1]. The roll must fall in [0,cap), so 0.2 passes at 0.25,
        // and a negative roll never passes.
        double cap = Math.max(0.0, Math.min(1.0, chance));
        return roll >= 0.0 && roll < cap;
    }

    public static boolean isHandSlot(String slot) {
        if (slot == null || slot.isEmpty()) {
            return false;
        }
        String s = slot.toLowerCase(Locale.ROOT).replace('-', '_');
        return "mainhand".equals(s) || "offhand".equals(s) || "main_hand".equals(s) || "off_hand".equals(s);
    }

    /**
     * Drops any namespace before the colon and compares only the path. A path that contains the
     * protected name also matches.
     */
    public static boolean isProtectedItemId(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return false;
        }
        String id = itemId.toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return "dragon_sword_reid".equals(path)
                || "dragonswordreid".equals(path)
                || path.contains("dragon_sword_reid");
    }

    public static int pickEligibleIndex(int eligibleCount, double roll) {
        if (eligibleCount <= 0) {
            return -1;
        }
        double r = roll;
        if (r < 0) {
            r = 0;
        }
        if (r >= 1.0) {
            r = 0.999999;
        }
        // Floors roll times count, so 4 items with roll 0.6 give index 2. An empty count gives -1.
        return (int) Math.floor(r * eligibleCount);
    }

    /**
     * Returns null for a null or empty list, so callers must handle a null result.
     */
    public static <T> T pickOne(List<T> eligible, double roll) {
        if (eligible == null || eligible.isEmpty()) {
            return null;
        }
        int i = pickEligibleIndex(eligible.size(), roll);
        if (i < 0 || i >= eligible.size()) {
            return null;
        }
        return eligible.get(i);
    }

    /**
     * Always returns a new list, empty for null input. It keeps the input order and skips null,
     * empty and protected ids.
     */
    public static List<String> filterEatableIds(List<String> itemIds) {
        List<String> out = new ArrayList<>();
        if (itemIds == null) {
            return out;
        }
        for (String id : itemIds) {
            if (id == null || id.isEmpty()) {
                continue;
            }
            if (isProtectedItemId(id)) {
                continue;
            }
            out.add(id);
        }
        return out;
    }
}
