package com.quarelio.spiritaddon;

import java.util.Locale;
import java.util.UUID;

/** Pure rules behind Great Gluttony's Mabeast, kept testable. */
public final class MabeastRules {
    /** Temporary Gluttony levels a zombified piglin/skeleton/zombie Mabeast grants. */
    public static final int GREAT_TEMP_LEVELS = 400;
    /** Fallback temporary Gluttony levels for ordinary Mabeasts. */
    public static final int NORMAL_TEMP_LEVELS = 100;
    /** Blocks within which a Mabeast answers a struck Gluttony ally. */
    public static final int ASSIST_RANGE_BLOCKS = 32;
    /** Blocks before a Mabeast starts trotting back to its owner. */
    public static final int FOLLOW_RANGE_BLOCKS = 28;
    /** Fallback Mabeast use cooldown, in seconds. */
    public static final int DEFAULT_COOLDOWN_SECONDS = 8;

    private MabeastRules() {
    }

    /** Lower-case entity path, e.g. {@code zombified_piglin}. */
    public static String entityPath(String entityId) {
        if (entityId == null || entityId.isEmpty()) {
            return "";
        }
        String id = entityId.toLowerCase(Locale.ROOT);
        int slash = id.indexOf(':');
        // Splits on the namespace colon: "minecraft:zombified_piglin" gives "zombified_piglin"; an
        // id without a colon is used whole.
        return slash >= 0 ? id.substring(slash + 1) : id;
    }

    /** Zombified piglins, piglins, piglin brutes. */
    public static boolean isPigmanFamily(String entityId) {
        String p = entityPath(entityId);
        // Substring match, so any path containing "piglin", such as "piglin_brute", counts.
        return p.contains("piglin") || p.contains("pigman") || p.contains("zombified_piglin");
    }

    /** Skeletons and their kin (skeleton, wither skeleton, stray, bogged, skeleton horse…). */
    public static boolean isSkeletonFamily(String entityId) {
        String p = entityPath(entityId);
        // "skeleton" as a substring covers wither_skeleton and skeleton_horse; stray and bogged
        // must match exactly.
        return p.contains("skeleton") || "stray".equals(p) || "bogged".equals(p);
    }

    /** Zombies and their kin (that are not piglins). */
    public static boolean isZombieFamily(String entityId) {
        // Pig-family ids are never counted as zombies, even if their path contains "zombie".
        if (isPigmanFamily(entityId)) {
            return false;
        }
        String p = entityPath(entityId);
        return p.contains("zombie") || "husk".equals(p) || "drowned".equals(p) || "zoglin".equals(p) || "giant".equals(p);
    }

    /** Mobs that become great Mabeasts (great temporary levels, "Great" title). */
    public static boolean isGreatKind(String entityId) {
        return isPigmanFamily(entityId) || isSkeletonFamily(entityId) || isZombieFamily(entityId);
    }

    /** Temporary levels this Mabeast grants while bound (default levels). */
    public static int tempLevels(String entityId) {
        return tempLevels(entityId, GREAT_TEMP_LEVELS, NORMAL_TEMP_LEVELS);
    }

    /** Temporary levels this Mabeast grants while bound. */
    public static int tempLevels(String entityId, int greatKindLevels, int normalKindLevels) {
        // Negative level counts clamp to 0, e.g. -5 grants 0.
        return isGreatKind(entityId) ? Math.max(0, greatKindLevels) : Math.max(0, normalKindLevels);
    }

    /** Name prefix: {@code Zombie} → {@code Great Zombie}; already-prefixed names stay as they are. */
    public static String greatDisplayName(String mobName) {
        if (mobName == null || mobName.isBlank()) {
            return "Great Mabeast";
        }
        String name = mobName.trim();
        // Case-insensitive check on the trimmed name: "great zombie" stays as is, "  Zombie "
        // becomes "Great Zombie".
        if (name.regionMatches(true, 0, "Great ", 0, 6)) {
            return name;
        }
        return "Great " + name;
    }

    /** Living, not self, not already a Mabeast, not a Gluttony holder. */
    public static boolean canBind(boolean isSelf, boolean alreadyMabeast, boolean targetHoldsGluttony, boolean alive) {
        return alive && !isSelf && !alreadyMabeast && !targetHoldsGluttony;
    }

    /** A free player slot accepts anyone; a taken one only its current holder. */
    public static boolean canBindPlayer(boolean slotTaken, UUID current, UUID target) {
        // A null target is refused even when the slot is free.
        if (target == null) {
            return false;
        }
        if (!slotTaken) {
            return true;
        }
        // A taken slot accepts only its current holder, so that player can be bound again.
        return target.equals(current);
    }

    /** A player Mabeast is always a great Mabeast. */
    public static boolean playerIsGreatMabeast() {
        return true;
    }

    /** A Mabeast never raises a hand against a Gluttony user. */
    public static boolean blocksAttack(boolean attackerIsMabeast, boolean targetHoldsGluttony) {
        return attackerIsMabeast && targetHoldsGluttony;
    }

    /** Whether a Mabeast should rally to a struck Gluttony ally. */
    public static boolean shouldAssist(boolean isMabeast, boolean allyHoldsGluttony, boolean foeHoldsGluttony,
                                       boolean foeIsSelf) {
        return isMabeast && allyHoldsGluttony && !foeHoldsGluttony && !foeIsSelf;
    }

    /** Within assist radius (squared blocks). */
    public static boolean inAssistRange(double distanceSqr, int rangeBlocks) {
        // Ranges below 1 act as 1; a range of 32 compares against 1024.
        double r = Math.max(1, rangeBlocks);
        return distanceSqr <= r * r;
    }
}
