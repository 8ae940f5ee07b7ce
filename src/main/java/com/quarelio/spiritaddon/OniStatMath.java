/*
 * Pure arithmetic for Oni stats with no game state: level caps, base level rolls, proficiency
 * ratios, horn duration and bonus, level progress and level migration. Each function clamps its
 * inputs into usable ranges instead of throwing, so negative or zero arguments yield bounded
 * results.
 */
package com.quarelio.spiritaddon;

/** Pure Oni stat math. */
public final class OniStatMath {
    private OniStatMath() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Negative capacity counts as 0 and the multiplier as at least 1, so capacity 3 with 10 levels
     * per point gives 30.
     */
    public static int levelCap(int capacity, int levelsPerCapacityPoint) {
        return Math.max(0, capacity) * Math.max(1, levelsPerCapacityPoint);
    }

    /** Rolls a base level from proficiency, bounded by the capacity cap and at least 1. */
    public static int rollBaseLevel(double roll, int proficiency, int capacity, double minPct, double maxPct, int levelsPerCapacityPoint) {
        double lo = minPct;
        // If maxPct is below minPct the range collapses to minPct; with roll 0.5, min 0.2 and max
        // 0.6, pct is 0.4, so proficiency 40 gives 16, which capacity 1 at 10 levels per point
        // cuts to 10.
        double hi = Math.max(lo, maxPct);
        double pct = lo + roll * (hi - lo);
        int level = (int)Math.round(proficiency * pct);
        int cap = levelCap(capacity, levelsPerCapacityPoint);
        // The result stays at least 1 even when the cap is 0.
        return Math.max(1, Math.min(level, cap));
    }

    public static double ratio(int current, int proficiency, int maxProficiency, int maxCapacity, int levelsPerCapacityPoint) {
        int maxProf = Math.max(1, maxProficiency);
        int maxCap = Math.max(1, maxCapacity);
        int maxCapLevel = maxCap * Math.max(1, levelsPerCapacityPoint);
        double denom = (double)maxProf * (double)maxCapLevel;
        if (denom <= 0.0D) {
            return 0.0D;
        }
        // With current 10, proficiency 50, max proficiency 100, max capacity 5 and 10 levels per
        // point, this is 500 / 5000 = 0.1; the zero check above is reachable only if the int cap
        // level overflows.
        return (double)Math.max(0, current) * (double)Math.max(0, proficiency) / denom;
    }

    public static double hornDurationSeconds(int maxDurationSeconds, int hornLevel, int hornCapacity, int physicalHorns) {
        int maxDuration = Math.max(1, maxDurationSeconds);
        int capacity = Math.max(1, hornCapacity);
        int level = Math.max(0, hornLevel);
        double capacityRatio = Math.max(0.0D, Math.min(1.0D, (double)level / (double)capacity));
        // Duration grows linearly from 15% at level 0 to 100% at full capacity; max 30 s, level 2
        // of capacity 4 gives 0.575, so 17.25 s or 345 ticks.
        double fraction = 0.15D + (0.85D * capacityRatio);
        if (physicalHorns <= 0) {
            // Without physical horns the fraction doubles, capped at 1, so the example above rises
            // to the full 30 s.
            fraction = Math.min(1.0D, fraction * 2.0D);
        }
        return Math.max(0.05D, Math.min((double)maxDuration, maxDuration * fraction));
    }

    public static int hornDurationTicks(int maxDurationSeconds, int hornLevel, int hornCapacity, int physicalHorns) {
        return Math.max(1, (int)Math.round(hornDurationSeconds(maxDurationSeconds, hornLevel, hornCapacity, physicalHorns) * 20.0D));
    }

    public static int hornBonus(int hornBonus, double hornRatio, int activeHornCount) {
        if (activeHornCount <= 0 || hornBonus <= 0) {
            return 0;
        }
        // A single active horn gives half the bonus: bonus 10, ratio 0.8, one horn rounds to 4.
        double multiplier = activeHornCount >= 2 ? 1.0D : 0.5D;
        return (int)Math.round(hornBonus * Math.max(0.0D, Math.min(1.0D, hornRatio)) * multiplier);
    }

    public record ProgressResult(int level, int progress, boolean leveled) {
    }

    public static ProgressResult addProgress(int level, int progress, int points, int pointsPerLevel, int capacity) {
        if (points <= 0) {
            return new ProgressResult(level, progress, false);
        }
        int per = Math.max(1, pointsPerLevel);
        int cap = Math.max(0, capacity);
        int l = Math.max(0, level);
        int p = Math.max(0, progress);
        // At or above the cap the level is pinned to the cap and progress is reported as at least
        // a full bar, with leveled false.
        if (l >= cap) {
            return new ProgressResult(cap, Math.max(p, per), false);
        }
        p += points;
        boolean leveled = false;
        // Carries overflow through several levels: per 100, level 2, progress 80, 250 points and
        // cap 5 go 330, 230, 130, 30 as the level climbs to 5.
        while (p >= per && l < cap) {
            p -= per;
            l++;
            leveled = true;
        }
        if (l >= cap) {
            // Reaching the cap discards leftover progress and reports a full bar, so the example
            // returns level 5, progress 100, leveled true.
            return new ProgressResult(cap, per, leveled);
        }
        return new ProgressResult(l, p, leveled);
    }

    public static int migrateLevel(int potential, int trainedProficiency, int proficiency, int capacity,
            int levelCapPerCapacity, double basePct) {
        int cap = Math.max(1, levelCap(capacity, levelCapPerCapacity));
        int base = Math.max(1, (int)Math.round(Math.max(1, proficiency) * Math.max(0.0D, basePct)));
        base = Math.min(base, cap);
        int potentialDenominator = Math.max(1, potential);
        double ratio = Math.max(0.0D, Math.min(1.0D, (double)trainedProficiency / (double)potentialDenominator));
        int trainedLevel = Math.max(1, (int)Math.round(ratio * cap));
        // Takes the larger of the proficiency-based floor and the training share of the cap; cap
        // 30, proficiency 40 at 0.25 gives base 10, while 60 trained of potential 100 gives 18, so
        // 18 is returned.
        return OniStatMath.clamp(Math.max(base, trainedLevel), 1, cap);
    }
}
