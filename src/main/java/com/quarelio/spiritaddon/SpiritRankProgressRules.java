/*
 * Pure threshold arithmetic for rank promotion, taking every configured value as a parameter so it
 * needs no game or config access. Requirements are looked up by the rank after the current one,
 * found with SpiritRankRules.nextRank, and readyToPromote combines the spell check and the charge
 * check.
 */
package com.quarelio.spiritaddon;

public final class SpiritRankProgressRules {
    /**
     * Thresholds are named after the rank being reached, so QUASI is the cost of leaving lesser,
     * matching the switch on nextRank below.
     */
    public static final int DEFAULT_NATURAL_SPELLS_QUASI = 50;
    public static final int DEFAULT_NATURAL_SPELLS_NORMAL = 150;
    public static final int DEFAULT_NATURAL_SPELLS_GREAT = 500;

    public static final int DEFAULT_ARTIFICIAL_SPELLS_QUASI = 40;
    public static final int DEFAULT_ARTIFICIAL_SPELLS_NORMAL = 120;
    public static final int DEFAULT_ARTIFICIAL_SPELLS_GREAT = 400;
    /**
     * Only artificial spirits have a charge requirement; chargeRequired returns 0 for natural
     * ones.
     */
    public static final int DEFAULT_ARTIFICIAL_CHARGE_QUASI = 2000;
    public static final int DEFAULT_ARTIFICIAL_CHARGE_NORMAL = 8000;
    public static final int DEFAULT_ARTIFICIAL_CHARGE_GREAT = 25000;

    private SpiritRankProgressRules() {
    }

    /**
     * Each configured value is floored at 1, so a setting of 0 or below still demands one spell;
     * at the top rank, or for an unknown rank id, nextRank is empty and the result is 0.
     */
    public static int spellsRequired(final String rank, final boolean natural,
                                     final int naturalQuasi, final int naturalNormal, final int naturalGreat,
                                     final int artificialQuasi, final int artificialNormal, final int artificialGreat) {
        final String next = SpiritRankRules.nextRank(rank);
        if (next.isEmpty()) return 0;
        if (natural) {
            return switch (next) {
                case SpiritRankRules.QUASI -> Math.max(1, naturalQuasi);
                case SpiritRankRules.NORMAL -> Math.max(1, naturalNormal);
                case SpiritRankRules.GREAT -> Math.max(1, naturalGreat);
                default -> 0;
            };
        }
        return switch (next) {
            case SpiritRankRules.QUASI -> Math.max(1, artificialQuasi);
            case SpiritRankRules.NORMAL -> Math.max(1, artificialNormal);
            case SpiritRankRules.GREAT -> Math.max(1, artificialGreat);
            default -> 0;
        };
    }

    public static int chargeRequired(final String rank, final boolean natural,
                                     final int chargeQuasi, final int chargeNormal, final int chargeGreat) {
        if (natural) return 0;
        final String next = SpiritRankRules.nextRank(rank);
        if (next.isEmpty()) return 0;
        return switch (next) {
            case SpiritRankRules.QUASI -> Math.max(1, chargeQuasi);
            case SpiritRankRules.NORMAL -> Math.max(1, chargeNormal);
            case SpiritRankRules.GREAT -> Math.max(1, chargeGreat);
            default -> 0;
        };
    }

    /**
     * With the default values, an artificial quasi spirit, whose next rank is normal, needs 120
     * spells and 8000 charge, so 130 spells with 7999 charge gives false. At the top rank it
     * returns false, even though both requirements would be 0 there.
     */
    public static boolean readyToPromote(final String rank, final boolean natural, final int spells, final int charge,
                                         final int naturalQuasi, final int naturalNormal, final int naturalGreat,
                                         final int artificialQuasi, final int artificialNormal, final int artificialGreat,
                                         final int chargeQuasi, final int chargeNormal, final int chargeGreat) {
        if (SpiritRankRules.nextRank(rank).isEmpty()) return false;
        final int needSpells = spellsRequired(rank, natural, naturalQuasi, naturalNormal, naturalGreat,
                artificialQuasi, artificialNormal, artificialGreat);
        if (spells < needSpells) return false;
        final int needCharge = chargeRequired(rank, natural, chargeQuasi, chargeNormal, chargeGreat);
        return charge >= needCharge;
    }
}
