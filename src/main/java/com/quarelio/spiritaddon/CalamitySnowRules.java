package com.quarelio.spiritaddon;

import java.util.HashSet;
import java.util.Set;

/**
 * Pure timing + footprint math for Calamity Form's permanent snow.  All
 * footprints are sets of packed columns (int x, int z packed into a long) so
 * the whole module is unit testable without a Minecraft runtime.
 */
public final class CalamitySnowRules {
    private CalamitySnowRules() {}

    /** Maximum number of snow layers. */
    public static final int MAX_SNOW_LAYERS = 3;

    /** Level penalty applied during Calamity Form. */
    public static final int LEVEL_PENALTY = 50;

    /** Sync radius for calamity snow. */
    public static final int SYNC_RADIUS = 8;

    /** Columns placed per pass. */
    public static final int PLACE_COLUMNS = 4;

    /** Maximum expansion steps handled in one tick. */
    public static final int MAX_EXPAND_PER_TICK = 4;

    /** Real-world interval between calamity-snow spread generations (3 hours). */
    public static final long SPREAD_INTERVAL_MS = 3L * 60L * 60L * 1000L;

    /** Real-world interval between announcements (30 minutes). */
    public static final long ANNOUNCE_INTERVAL_MS = 1800000L;

    // ---- Coordinate packing ----------------------------------------------

    public static long pack(int x, int z) {
        // Mask x to its low 32 bits before OR-ing, or a negative x sign-extends and overwrites z.
        // For example, pack(-1, 2) is 0x00000002_FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((long) z << 32);
    }

    public static int unpackX(long packed) {
        // The cast keeps only the low 32 bits, so a negative x comes back with its sign.
        return (int) packed;
    }

    public static int unpackZ(long packed) {
        // The unsigned shift moves z down and the int cast restores its sign, so negative z
        // round-trips too.
        return (int) (packed >>> 32);
    }

    public static String key(int x, int z) {
        return x + "," + z;
    }

    /**
     * Defensive parse of a {@code "x,z"} key.  Never throws — malformed input
     * resolves to the origin.
     */
    public static long parseKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return pack(0, 0);
        }
        int comma = raw.indexOf(',');
        // A comma at index 0 means an empty x part, so ",5" falls back to the origin like a
        // missing comma. A real "0,0" cannot be told apart from bad input.
        if (comma <= 0) {
            return pack(0, 0);
        }
        try {
            int x = Integer.parseInt(raw.substring(0, comma).trim());
            // Extra commas leave text such as "2,3" for z. That fails to parse and also yields the
            // origin.
            int z = Integer.parseInt(raw.substring(comma + 1).trim());
            return pack(x, z);
        } catch (NumberFormatException ignored) {
            return pack(0, 0);
        }
    }

    // ---- Timing ----------------------------------------------------------

    /**
     * Whole spread steps due between two points in time, using the wall-clock spread interval.
     */
    public static int generationsDue(long lastSpreadMs, long nowMs) {
        return intervalsDue(lastSpreadMs, nowMs, SPREAD_INTERVAL_MS);
    }

    /** Generic interval-count for any cadence.  Returns 0 if {@code now <= last}. */
    public static int intervalsDue(long lastMs, long nowMs, long intervalMs) {
        // A clock that went backwards, or an interval of zero or less, yields 0 instead of
        // dividing by zero.
        if (nowMs <= lastMs || intervalMs <= 0) {
            return 0;
        }
        // The remainder is dropped. For example, 7 hours elapsed with a 3-hour interval gives 2.
        long gens = (nowMs - lastMs) / intervalMs;
        if (gens > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) gens;
    }

    /** Advances the spread anchor by {@code generations} whole intervals. */
    public static long advanceSpreadTime(long lastSpreadMs, int generations) {
        return advanceTime(lastSpreadMs, generations, SPREAD_INTERVAL_MS);
    }

    /** Generic interval-advance for any cadence. */
    public static long advanceTime(long lastMs, int generations, long intervalMs) {
        if (generations <= 0) {
            return lastMs;
        }
        // Only whole intervals are added, so leftover time still counts toward the next step. From
        // 0 with 7 hours elapsed, 2 steps move the anchor to 6 hours.
        return lastMs + (long) generations * intervalMs;
    }

    // ---- Spatial expansion ----------------------------------------------

    /** The four columns adjacent to {@code packed}. */
    public static void addNeighbors(Set<Long> dest, long packed) {
        int x = unpackX(packed);
        int z = unpackZ(packed);
        dest.add(pack(x + 1, z));
        dest.add(pack(x - 1, z));
        dest.add(pack(x, z + 1));
        dest.add(pack(x, z - 1));
    }

    /** Returns {@code current} plus the unique orthogonal neighbors of every column. */
    public static Set<Long> expand(Set<Long> current) {
        // Starts from a copy, so the input set is never modified and every original column stays
        // in the result.
        Set<Long> next = new HashSet<>(current);
        for (long packed : current) {
            addNeighbors(next, packed);
        }
        return next;
    }

    /** Applies {@code expand} {@code generations} times in sequence. */
    public static Set<Long> expandTimes(Set<Long> current, int generations) {
        Set<Long> next = current;
        // Negative counts act as 0. In that case the same set instance is returned, not a copy.
        int n = Math.max(0, generations);
        for (int i = 0; i < n; i++) {
            // Each pass grows the area by one step in every direction. One column becomes 5
            // columns after 1 pass and 13 after 2.
            next = expand(next);
        }
        return next;
    }

    /**
     * True when {@code (ax, az)} and {@code (bx, bz)} are at most {@code radius} apart on both axes.
     */
    public static boolean inSyncRadius(int ax, int az, int bx, int bz, int radius) {
        // This checks a square, not a circle: (8, 8) is within radius 8.
        int dx = Math.abs(ax - bx);
        int dz = Math.abs(az - bz);
        return dx <= radius && dz <= radius;
    }
}
