/*
 * Process-wide lock sets of variant names, one for Gluttony and one for Wrath. Each lock, unlock
 * and check lowercases the name first, so lookups ignore case. The sets are static, so every
 * caller in the running game sees the same locks.
 */
package com.quarelio.spiritaddon;

import java.util.HashSet;
import java.util.Set;

/**
 * Named sin lock pools. Every variant starts unlocked until explicitly locked.
 */
public final class VariantPool {

    private static final Set<String> LOCKED_GLUTTONY = new HashSet<>();
    private static final Set<String> LOCKED_WRATH = new HashSet<>();

    private VariantPool() {}

    public static void lockGluttony(String variant) {
        // Empty names are never locked. Unlocking an absent name is a no-op.
        if (variant == null || variant.isEmpty()) {
            return;
        }
        LOCKED_GLUTTONY.add(variant.toLowerCase());
    }

    public static void unlockGluttony(String variant) {
        if (variant == null) {
            return;
        }
        LOCKED_GLUTTONY.remove(variant.toLowerCase());
    }

    public static boolean isGluttonyLocked(String variant) {
        return variant != null && LOCKED_GLUTTONY.contains(variant.toLowerCase());
    }

    /**
     * Returns an unmodifiable snapshot. Later locks and unlocks do not show up in it.
     */
    public static Set<String> lockedGluttony() {
        return Set.copyOf(LOCKED_GLUTTONY);
    }

    public static void lockWrath(String variant) {
        if (variant == null || variant.isEmpty()) {
            return;
        }
        LOCKED_WRATH.add(variant.toLowerCase());
    }

    public static void unlockWrath(String variant) {
        if (variant == null) {
            return;
        }
        LOCKED_WRATH.remove(variant.toLowerCase());
    }

    public static boolean isWrathLocked(String variant) {
        return variant != null && LOCKED_WRATH.contains(variant.toLowerCase());
    }
}
