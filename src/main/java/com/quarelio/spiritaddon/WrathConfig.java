/*
 * Builds the NeoForge config spec for the "sirius" section: the Sirius radius, the
 * reflected-damage multiplier and the range of starting Wrath compatibility, each with its allowed
 * bounds. The accessors read the live values.
 */
package com.quarelio.spiritaddon;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WrathConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue SIRIUS_RADIUS;
    public static final ModConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.IntValue COMPAT_START_MIN;
    public static final ModConfigSpec.IntValue COMPAT_START_MAX;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("sirius");
        SIRIUS_RADIUS = b.comment("Radius in blocks for Sirius authority. Damage taken by the user is multiplied and applied to all entities in range. Status effects are upgraded and shared.")
                .defineInRange("sirius_radius", 50, 1, 256);
        DAMAGE_MULTIPLIER = b.comment("Multiplier for damage reflected to entities in Sirius range. Default 2.0")
                .defineInRange("damage_multiplier", 2.0, 0.1, 10.0);
        COMPAT_START_MIN = b.comment("Minimum starting/reroll Wrath compatibility. Default 1.")
                .defineInRange("compat_start_min", 1, 0, 1000000);
        COMPAT_START_MAX = b.comment("Maximum starting/reroll Wrath compatibility. Default 500.")
                .defineInRange("compat_start_max", 500, 1, 1000000);
        b.pop();
        SPEC = b.build();
    }

    private WrathConfig() {}

    public static int siriusRadius() {
        return SIRIUS_RADIUS.getAsInt();
    }

    public static double damageMultiplier() {
        return DAMAGE_MULTIPLIER.get();
    }

    public static int startMin() {
        return COMPAT_START_MIN.getAsInt();
    }

    public static int startMax() {
        // Never returns less than startMin. Min 600 with max 500 gives 600, a range holding one
        // value.
        return Math.max(startMin(), COMPAT_START_MAX.getAsInt());
    }
}
