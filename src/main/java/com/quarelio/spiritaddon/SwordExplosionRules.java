package com.quarelio.spiritaddon;

/**
 * Pure rules for the Sword Saint sword-explosion skill. Kept separate from the
 * ServerLevel/Player wiring in {@link SwordExplosion} so the mana-drain and cap arithmetic are
 * testable without a level.
 */
public final class SwordExplosionRules {
    private SwordExplosionRules() {}

    /** Self chunk plus the four cardinal neighbours. */
    public static final int CHUNK_COUNT = 5;

    /** Minimum gate cap for absorbed mana. */
    public static final int GATE_CAP = 25_000;

    /** Explosion strength of the charged blade. */
    public static final float EXPLOSION_POWER = 10.0F;

    public static final int COOLDOWN_SECONDS = 30;
    /**
     * At 20 ticks per second, 30 × 20 = 600 ticks.
     */
    public static final int COOLDOWN_TICKS = COOLDOWN_SECONDS * 20;

    /** Item custom-data flag marking a blade as charged. */
    public static final String ITEM_TAG = "spiritaddon.sword_explosion";

    /** Player persistent-data flag: the gate currently holds the sword-explosion boost. */
    public static final String GATE_BOOST = "spiritaddon.se.gateBoost";

    /** Player persistent-data int: blast-immunity window end tick. */
    public static final String BLAST_IMMUNE = "spiritaddon.se.blastImmune";

    /** Player persistent-data long: tick of the player's last use (personal cooldown). */
    public static final String LAST_USE = "spiritaddon.se.lastUse";

    /** Chunk-coordinate offsets: {@code [0,0]} self, then ±x ±z (the five chunks around the caster). */
    public static int[][] chunkOffsets() {
        // A new array is built on each call, so callers cannot alter the offsets seen by others.
        return new int[][] {
                {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };
    }

    /**
     * Adds drained land mana to the current gate mana, clamped to the gate cap. The cap is the
     * max mana, floored at {@link #GATE_CAP}. Negative inputs are treated as zero.
     */
    public static int absorbIntoGate(int currentMana, int absorbed, int maxMana) {
        // A negative max mana is treated as 0, so the cap is never below GATE_CAP.
        int cap = Math.max(Math.max(0, maxMana), GATE_CAP);
        // Summed in long so two large ints cannot wrap. Example: current 20,000, absorbed 10,000
        // and max 15,000 give a cap of 25,000, and 25,000 is returned.
        long sum = (long) Math.max(0, currentMana) + (long) Math.max(0, absorbed);
        if (sum > cap) return cap;
        return (int) sum;
    }

    /** The Dragon Sword Reid or an unbreakable weapon survives its own detonation. */
    public static boolean survivesBlast(boolean isDragonSwordReid, boolean isUnbreakable) {
        return isDragonSwordReid || isUnbreakable;
    }

    /**
     * Activation requires a weapon. Callers read that fact from the item's attribute
     * modifiers ({@code SwordExplosion.dealsAttackDamage}).
     */
    public static boolean isWeapon(boolean hasAttackDamage) {
        return hasAttackDamage;
    }

    /** A destroyed gate locks the skill out entirely. */
    public static boolean gateAllowsUse(boolean gateDestroyed) {
        return !gateDestroyed;
    }

    /**
     * Whether the cooldown since the player's last use has passed. A never-used caster passes.
     */
    public static boolean cooldownReady(long currentTick, long lastUseTick, int cooldownTicks) {
        // 0 or less means never used, and clearCooldown stores 0 to reset.
        if (lastUseTick <= 0L) return true;
        // Example: now 1,500, last 1,000, cooldown 600. Only 500 ticks have elapsed, so it is not
        // ready.
        return (currentTick - lastUseTick) >= cooldownTicks;
    }
}
