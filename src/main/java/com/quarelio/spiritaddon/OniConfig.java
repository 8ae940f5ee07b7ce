/*
 * Declares the Oni horn and level settings as ModConfigSpec values inside one static initialiser.
 * Cooldown and cost defaults come from OniRace constants, and the bonus cap and XP keys default to
 * literal numbers. SPEC is built only after every value is defined. xpPerSecond merges the current
 * XP key with its deprecated alias.
 */
package com.quarelio.spiritaddon;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for the Oni race's horn systems (Activation and Survival). Cooldowns
 * are given in seconds.
 */
public final class OniConfig {
    /**
     * Built last in the static block, so it describes all seven values. Each value can be read
     * only after this spec has been registered and loaded.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue SURVIVAL_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue ACTIVATION_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue ACTIVATION_OD_COST;
    public static final ModConfigSpec.IntValue HORN_MAX_DURATION_SECONDS;
    public static final ModConfigSpec.IntValue HORN_BONUS_CAP;
    public static final ModConfigSpec.IntValue LEVEL_XP_PER_SECOND;

    /** @deprecated 1.3.0 name for {@link #LEVEL_XP_PER_SECOND}; still read as a fallback only. */
    @Deprecated
    public static final ModConfigSpec.IntValue PROFICIENCY_XP_PER_SECOND;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Both cooldowns accept 0 (no cooldown) up to 86400 seconds.
        SURVIVAL_COOLDOWN_SECONDS = builder
                .comment("Cooldown after Horn Survival, in seconds.")
                .translation("spiritaddon.configuration.horn_survival_cooldown_seconds")
                .defineInRange("horn_survival_cooldown_seconds", OniRace.DEFAULT_SURVIVAL_COOLDOWN_SECONDS, 0, 86_400);

        ACTIVATION_COOLDOWN_SECONDS = builder
                .comment("Cooldown after Horn Activation ends, in seconds.")
                .translation("spiritaddon.configuration.horn_activation_cooldown_seconds")
                .defineInRange("horn_activation_cooldown_seconds", OniRace.DEFAULT_ACTIVATION_COOLDOWN_SECONDS, 0, 86_400);

        ACTIVATION_OD_COST = builder
                .comment("Od spent to mimic horns at 0 physical horns.")
                .translation("spiritaddon.configuration.horn_activation_od_cost")
                .defineInRange("horn_activation_od_cost", OniRace.DEFAULT_ACTIVATION_OD_COST, 0, 100_000);

        // By the formula in its comment text, with max 180, level 50 and levelCap 100, the
        // duration is 180 × (0.15 + 0.85 × 0.5) = 103.5 seconds. The zero-horn mimic doubles the
        // fraction to 1.15, which gives 207, and that is clamped to 180. The minimum of 1 keeps
        // the maximum above zero.
        HORN_MAX_DURATION_SECONDS = builder
                .comment("Maximum Horn Activation duration in seconds. Current Oni Level is the primary",
                        "scaler: duration = max * (0.15 + 0.85 * level / levelCap). Zero-horn mimic",
                        "doubles that fraction, then the result is clamped to this maximum.",
                        "Capacity only sets the level cap (via Hahueuh statCapPerCapacity); it is not a",
                        "second duration multiplier. Default 180.")
                .translation("spiritaddon.configuration.horn_max_duration_seconds")
                .defineInRange("horn_max_duration_seconds", OniRace.DEFAULT_HORN_MAX_DURATION_SECONDS, 1, 86_400);

        // With the default 250, two horns at a perfect stat give 250 and one horn gives 125. The
        // ratio described in the comment text scales this down for weaker Oni.
        HORN_BONUS_CAP = builder
                .comment("Temporary stat bonus at 2 horns and a theoretically perfect Oni stat",
                        "(max Potential/Proficiency, max Capacity, max Level). One horn is half.",
                        "Uses Hahueuh StatBonuses.ratio: (level * proficiency) / (statProficiencyMax *",
                        "statCapacityMax * statCapPerCapacity). Default 250.")
                .translation("spiritaddon.configuration.horn_bonus_cap")
                .defineInRange("horn_bonus_cap", 250, 0, 100_000);

        LEVEL_XP_PER_SECOND = builder
                .comment("Oni Level progress granted each second Horn Activation is active.",
                        "Uses the server statProgressPerLevel bar (Hahueuh, default 100) per level.",
                        "Level caps at Capacity × statCapPerCapacity. This replaced the old",
                        "proficiency_xp_per_second behavior: Potential/Proficiency is now innate and",
                        "does not train up. The old key still loads as an alias.")
                .translation("spiritaddon.configuration.level_xp_per_second")
                .defineInRange("level_xp_per_second", 5, 0, 100_000);

        // This key is still defined so that its value can be loaded; it is read only by
        // xpPerSecond.
        PROFICIENCY_XP_PER_SECOND = builder
                .comment("DEPRECATED alias of level_xp_per_second. Ignored when level_xp_per_second is",
                        "present. Kept so 1.3.0 oni.toml files keep granting the same XP/second, now",
                        "into Oni Level instead of a trained Proficiency stat.")
                .translation("spiritaddon.configuration.proficiency_xp_per_second")
                .defineInRange("proficiency_xp_per_second", 5, 0, 100_000);

        SPEC = builder.build();
    }

    private OniConfig() {
    }

    /**
     * The live per-second Level XP: the current {@link #LEVEL_XP_PER_SECOND} key,
     * falling back to the deprecated {@link #PROFICIENCY_XP_PER_SECOND} key while
     * the current key still holds its default of 5.
     */
    public static int xpPerSecond() {
        // Uses the fallback whenever the current key reads exactly 5, including when 5 is set on
        // purpose. For example, level_xp_per_second 5 with proficiency_xp_per_second 8 yields 8,
        // while level_xp_per_second 7 yields 7 whatever the alias holds. When both keys are at
        // their default, the result is 5.
        int current = LEVEL_XP_PER_SECOND.getAsInt();
        if (current != 5) {
            return Math.max(0, current);
        }
        return Math.max(0, PROFICIENCY_XP_PER_SECOND.getAsInt());
    }
}
