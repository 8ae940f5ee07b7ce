/*
 * Holds the fixed size and color of the spirit orb and the calamity form, plus the rule for which
 * spirits take the orb shape; the accessors return these constants unchanged.
 */
package com.quarelio.spiritaddon;

public final class SpiritFormRules {
    public static final float ORB_HEIGHT = 0.5F;
    public static final float ORB_WIDTH = 0.5F;
    public static final float ORB_DIAMETER = 0.5F;
    public static final int ORB_COLOR = 0x141414;
    /**
     * Shifting and masking split a packed 0xRRGGBB value into its red, green and blue bytes.
     */
    public static final int ORB_COLOR_R = (ORB_COLOR >> 16) & 255;
    public static final int ORB_COLOR_G = (ORB_COLOR >> 8) & 255;
    public static final int ORB_COLOR_B = ORB_COLOR & 255;
    // Size of the Great spirit calamity form.
    public static final float CALAMITY_WIDTH = 1.8F;
    public static final float CALAMITY_HEIGHT = 4.0F;

    private SpiritFormRules() {}

    public static boolean isOrbKind(String kind) {
        // Delegates with an empty rank, so only the kind is tested.
        return isOrbKind(kind, "");
    }

    /** Natural spirits render as the dark orb; Great spirits opt out. */
    public static boolean isOrbKind(String kind, String rank) {
        if (!SpiritKindRules.isNaturalId(kind)) {
            return false;
        }
        // A natural spirit is an orb unless its normalized rank is "great".
        return !"great".equals(SpiritRankRules.normalize(rank));
    }

    public static float orbHeight() {
        return ORB_HEIGHT;
    }

    public static float orbWidth() {
        return ORB_WIDTH;
    }

    public static int orbColor() {
        return ORB_COLOR;
    }

    public static float calamityWidth() {
        return CALAMITY_WIDTH;
    }

    public static float calamityHeight() {
        return CALAMITY_HEIGHT;
    }
}
