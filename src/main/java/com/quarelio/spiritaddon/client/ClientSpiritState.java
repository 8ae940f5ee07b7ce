/*
 * Stores the local player's spirit kind, rank, ambient mana and path progress as static fields set
 * from server payloads. set normalizes kind and rank, clamps every number to zero or more, and
 * passes the rank to SpiritRanks; natural and artificial are derived from the stored kind each
 * time they are called.
 */
package com.quarelio.spiritaddon.client;

import com.quarelio.spiritaddon.SpiritKindRules;
import com.quarelio.spiritaddon.SpiritRankRules;
import com.quarelio.spiritaddon.SpiritRanks;

/** Client mirror of the local player's spirit-kind state, synced from the server. */
public final class ClientSpiritState {

    private static String kind = "";
    private static String rank = "";
    private static int ambientMana;
    private static int ambientCap;
    // Path/promotion progress.
    private static int spells;
    private static int spellNeed;
    private static int charge;
    private static int chargeNeed;

    private ClientSpiritState() {
    }

    /**
     * Short form for payloads without progress data; the four progress fields become zero.
     */
    public static void set(String kindIn, int ambientManaIn, int ambientCapIn, String rankIn) {
        set(kindIn, ambientManaIn, ambientCapIn, rankIn, 0, 0, 0, 0);
    }

    public static void set(String kindIn, int ambientManaIn, int ambientCapIn, String rankIn, int spellsIn,
                           int spellNeedIn, int chargeIn, int chargeNeedIn) {
        // Both strings go through their normalizers, so getters return the normalized forms rather
        // than the raw input.
        kind = SpiritKindRules.normalize(kindIn);
        rank = SpiritRankRules.normalize(rankIn);
        // Negative values become zero; for example -5 mana is stored as 0.
        ambientMana = Math.max(0, ambientManaIn);
        ambientCap = Math.max(0, ambientCapIn);
        spells = Math.max(0, spellsIn);
        spellNeed = Math.max(0, spellNeedIn);
        charge = Math.max(0, chargeIn);
        chargeNeed = Math.max(0, chargeNeedIn);
        // Mirror rank into SpiritRanks.
        SpiritRanks.setClientRank(rank);
    }

    /**
     * Routes through set, so the normalizers and the SpiritRanks mirror are reset as well.
     */
    public static void clear() {
        set("", 0, 0, "");
    }

    public static String kind() {
        return kind;
    }

    public static String rank() {
        return rank;
    }

    public static boolean natural() {
        return SpiritKindRules.isNaturalId(kind);
    }

    public static boolean artificial() {
        return SpiritKindRules.isArtificialId(kind);
    }

    public static int ambientMana() {
        return ambientMana;
    }

    public static int ambientCap() {
        return ambientCap;
    }

    public static int spells() { return spells; }

    public static int spellNeed() { return spellNeed; }

    public static int charge() { return charge; }

    public static int chargeNeed() { return chargeNeed; }
}
