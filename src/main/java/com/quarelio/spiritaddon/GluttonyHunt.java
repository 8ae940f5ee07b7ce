/*
 * Constants and pure helpers for the hunt: compatibility scores in 0..1000, deciding whether a
 * player or a mob target wins, squared-distance range checks, scan timing and which part of a
 * target to eat next. choose returns PLAYER, MOB or NONE and pickEat returns EAT_NAME, EAT_MEMORY
 * or NONE. Both sets share the values 1, -1 and 0, so a result means something only next to the
 * method that produced it.
 */
package com.quarelio.spiritaddon;

import java.util.Random;

public final class GluttonyHunt {
    public static final int COMPAT_MIN = 0;

    public static final int COMPAT_MAX = 1000;
    public static final int SCAN_CHUNKS = 64;
    public static final int SCAN_BLOCKS = 1024;
    /**
     * 1024 squared is 1048576, kept precomputed so scans compare squared distances without a
     * square root.
     */
    public static final double SCAN_BLOCKS_SQR = (double) SCAN_BLOCKS * SCAN_BLOCKS;
    public static final int MOB_LEAD = 100;
    public static final double GRANT_RANGE = 5.0D;
    public static final double GRANT_RANGE_SQR = GRANT_RANGE * GRANT_RANGE;
    public static final int INITIAL_SPAWN_RADIUS = 1000;
    public static final int RETARGET_SECONDS = 60;
    public static final int PLAYER = 1;
    public static final int MOB = -1;
    public static final int NONE = 0;
    public static final int EAT_NAME = 1;
    public static final int EAT_MEMORY = -1;

    private GluttonyHunt() {}

    public static int clamp(int c) {
        return Math.max(COMPAT_MIN, Math.min(COMPAT_MAX, c));
    }

    public static int clamp(int c, int max) {
        return Math.max(COMPAT_MIN, Math.min(max, c));
    }

    public static int ofNextInt(int nextInt, int max) {
        return clamp(nextInt, max);
    }

    public static int roll(Random random) {
        return random.nextInt(COMPAT_MAX - COMPAT_MIN + 1) + COMPAT_MIN;
    }

    /**
     * A negative max is raised to 0, so the roll is always 0; max 1000 yields 1001 values from 0
     * to 1000.
     */
    public static int roll(Random random, int max) {
        int hi = Math.max(COMPAT_MIN, max);
        return random.nextInt(hi - COMPAT_MIN + 1) + COMPAT_MIN;
    }

    public static boolean mobBeatsPlayer(int mobCompat, int playerCompat) {
        return mobBeatsPlayer(mobCompat, playerCompat, MOB_LEAD);
    }

    /**
     * The mob must lead by at least margin: player 400 against mob 500 with the default 100 picks
     * the mob, mob 499 does not, so ties go to the player.
     */
    public static boolean mobBeatsPlayer(int mobCompat, int playerCompat, int margin) {
        return mobCompat >= playerCompat + margin;
    }

    public static int choose(boolean hasPlayer, int playerCompat, boolean hasMob, int mobCompat) {
        return choose(hasPlayer, playerCompat, hasMob, mobCompat, MOB_LEAD);
    }

    /**
     * A lone candidate wins whatever its score; scores and margin matter only when both exist.
     */
    public static int choose(boolean hasPlayer, int playerCompat, boolean hasMob, int mobCompat, int margin) {
        if (!hasPlayer && !hasMob) return NONE;
        if (!hasPlayer) return MOB;
        if (!hasMob) return PLAYER;
        return mobBeatsPlayer(mobCompat, playerCompat, margin) ? MOB : PLAYER;
    }

    public static boolean inHuntRange(double distanceSqr) {
        return inHuntRange(distanceSqr, SCAN_BLOCKS);
    }

    public static boolean inHuntRange(double distanceSqr, int blocks) {
        return distanceSqr <= (double) blocks * blocks;
    }

    public static boolean inGrantRange(double distanceSqr) {
        return inGrantRange(distanceSqr, GRANT_RANGE);
    }

    public static boolean inGrantRange(double distanceSqr, double range) {
        return distanceSqr <= range * range;
    }

    /**
     * Horizontal check only; a negative radius becomes 0, so only dx = dz = 0 passes.
     */
    public static boolean inInitialSpawnRadius(double dx, double dz, int radius) {
        int r = Math.max(0, radius);
        return dx * dx + dz * dz <= (double) r * r;
    }

    /**
     * Seconds to ticks at 20 per second, with at least 1 second: RETARGET_SECONDS 60 gives 1200.
     */
    public static int retargetTicks(int seconds) {
        return Math.max(1, seconds) * 20;
    }

    public static boolean huntScanDue(long now, long nextScanTick) {
        return now >= nextScanTick;
    }

    /**
     * The name is eaten before memory; once both are eaten the result is NONE.
     */
    public static int pickEat(boolean nameEaten, boolean memoryEaten) {
        if (!nameEaten) return EAT_NAME;
        if (!memoryEaten) return EAT_MEMORY;
        return NONE;
    }
}
