/*
 * Pure helpers for eating: a health gate on eating players measured in hearts, plus caps and
 * stacking for memory eats, which grant temporary levels only when the target is a player.
 */
package com.quarelio.spiritaddon;

public final class GluttonyEatRules {
    public static final int DEFAULT_MAX_HEARTS = 6;
    public static final int DEFAULT_MEMORY_TEMP_LEVELS = 25;
    public static final int MEMORY_EATS_PER_PLAYER = 3;
    public static final int MEMORY_EATS_PER_MOB = 1;

    private GluttonyEatRules() {}

    public static float hearts(float health) {
        return health / 2.0f;
    }

    /**
     * With the gate on and maxHearts 6, 12 health (6 hearts) passes and 13 health (6.5 hearts) is
     * blocked; maxHearts below 1 counts as 1.
     */
    public static boolean blockedByHealthGate(boolean gateEnabled, int maxHearts, float health) {
        if (!gateEnabled) return false;
        int cap = Math.max(1, maxHearts);
        return hearts(health) > cap;
    }

    public static boolean canEatPlayer(boolean gateEnabled, int maxHearts, float health) {
        return !blockedByHealthGate(gateEnabled, maxHearts, health);
    }

    public static boolean grantsMemoryTempLevels(boolean targetIsPlayer) {
        return targetIsPlayer;
    }

    public static int memoryEatCap(boolean targetIsPlayer) {
        return targetIsPlayer ? MEMORY_EATS_PER_PLAYER : MEMORY_EATS_PER_MOB;
    }

    public static int memoryEatCap(boolean targetIsPlayer, int playerCap) {
        if (!targetIsPlayer) return MEMORY_EATS_PER_MOB;
        return Math.max(1, playerCap);
    }

    /**
     * Negative counts read as 0 and caps below 1 as 1: with cap 3, eating stops once the count
     * reaches 3.
     */
    public static boolean memoryEatsExhausted(int count, int cap) {
        return Math.max(0, count) >= Math.max(1, cap);
    }

    /**
     * Never exceeds the cap: current 3 with cap 3 stays 3, and current -2 becomes 1.
     */
    public static int nextMemoryEatCount(int current, int cap) {
        int limit = Math.max(1, cap);
        return Math.min(limit, Math.max(0, current) + 1);
    }

    /**
     * Mob eats leave the held bonus unchanged; negative inputs are floored at 0.
     */
    public static int stackedMemoryTemp(int current, int perEat, boolean targetIsPlayer) {
        int held = Math.max(0, current);
        if (!targetIsPlayer) return held;
        return held + Math.max(0, perEat);
    }

    /**
     * perEat 25 with cap 3 gives at most 75.
     */
    public static int maxMemoryTempFromPlayer(int perEat, int cap) {
        return Math.max(0, perEat) * Math.max(1, cap);
    }
}
