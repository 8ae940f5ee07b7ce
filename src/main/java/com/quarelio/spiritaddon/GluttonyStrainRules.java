package com.quarelio.spiritaddon;

/** Pure timing/value rules for Gluttony's bonded-player backlash (no Minecraft classes). */
public final class GluttonyStrainRules {
    /**
     * 10 s gives 200 ticks.
     */
    public static final int DEFAULT_BACKLASH_SECONDS = 10;

    /** Base durations of the penalty effects. */
    public static final int BLINDNESS_DURATION_TICKS = 60;   // 3 s
    public static final int HUNGER_DURATION_TICKS = 60;      // 3 s, amplifier 1
    public static final int CONFUSION_DURATION_TICKS = 100;   // 5 s

    /** An effect is refreshed once its remaining duration drops below this. */
    public static final int REFRESH_BELOW_TICKS = 20;

    public static final int BLINDNESS_AMPLIFIER = 0;
    public static final int HUNGER_AMPLIFIER = 1;
    public static final int CONFUSION_AMPLIFIER = 0;

    private GluttonyStrainRules() {
    }

    /** Ticks a backlash window lasts. A zero or negative config gives no window. */
    public static int backlashTicks(int seconds) {
        // 20 ticks per second, for example 10 s gives 200. The product is an int and overflows
        // above Integer.MAX_VALUE / 20 seconds.
        return seconds <= 0 ? 0 : seconds * 20;
    }

    /** The gameTime at which a window starting {@code now} and lasting {@code seconds} expires. */
    public static long windowUntil(long now, int seconds) {
        return now + backlashTicks(seconds);
    }

    /**
     * Extends a (possibly absent, 0) current window by a fresh backlash length. Never shortens: the
     * horizon is whichever end is later.
     */
    public static long extendWindow(long current, long now, int seconds) {
        // For example, current 1300, now 1000 and 10 s give max(1300, 1200) = 1300.
        return Math.max(current, windowUntil(now, seconds));
    }

    public static boolean straining(long now, long until) {
        // until == now already counts as lapsed.
        return until > now;
    }

    public static long ticksLeft(long now, long until) {
        return Math.max(0L, until - now);
    }

    public static int secondsLeft(long now, long until) {
        // Rounds up, so 21 ticks read as 2 s and 0 ticks as 0 s.
        return (int) ((ticksLeft(now, until) + 19L) / 20L);
    }

    /** Everything is suppressed when disabled, for a zero max, or at full score. */
    public static boolean drawbacksApply(boolean enabled, int score, int max) {
        return enabled && max > 0 && score < max;
    }

    /** Current score as a 0..1 fraction of max (clamped; a zero max reads as healthy). */
    public static double ratio(int score, int max) {
        if (max <= 0) {
            return 1.0d;
        }
        // For example, score -5 with max 20 gives 0.0, and 30 with max 20 gives 1.0.
        return (double) Math.max(0, Math.min(max, score)) / (double) max;
    }

    /**
     * The thresholds nest: blindness implies hunger, which implies confusion.
     */
    public static boolean blindnessAt(double ratio) {
        return ratio < 0.25d;
    }

    public static boolean hungerAt(double ratio) {
        return ratio < 0.75d;
    }

    public static boolean confusionAt(double ratio) {
        return ratio < 1.0d; // any taken hit
    }

    /** Ticks between strain damage hits at a given ratio (0 = no damage at all). */
    public static int damageIntervalTicks(double ratio) {
        // For example, ratio 0.4 hits every 20 ticks (1 s), 0.8 every 100 ticks, and 0.9 or more
        // never.
        if (ratio < 0.5d) {
            return 20;
        }
        if (ratio < 0.75d) {
            return 60;
        }
        if (ratio < 0.9d) {
            return 100;
        }
        return 0;
    }

    /**
     * The duration to refresh a penalty effect with: the base length, never outliving backlash, and
     * zero once the window has lapsed (so an unrefreshed effect simply burns out).
     */
    public static int effectDuration(int base, long ticksLeft) {
        if (base <= 0 || ticksLeft <= 0L) {
            return 0;
        }
        // For example, base 60 with 15 ticks left gives 15, so the effect ends with the window.
        return (int) Math.max(1L, Math.min(base, ticksLeft));
    }

    /**
     * Whether to (re)apply a penalty effect: when the effect is missing, weaker than wanted, or about
     * to run out.
     */
    public static boolean shouldRefresh(boolean present, int currentDuration, int currentAmplifier,
                                        int targetDuration, int wantAmplifier) {
        if (targetDuration <= 0) {
            return false;
        }
        if (!present) {
            return true;
        }
        if (currentAmplifier < wantAmplifier) {
            return true;
        }
        // The threshold is capped by the target. For a target of 15 ticks, a plain 20 would see a
        // freshly applied 15-tick effect as "about to run out" and reapply it every tick.
        return currentDuration < Math.min(REFRESH_BELOW_TICKS, targetDuration);
    }
}
