// Stand-in for the base mod's ConfigPlayer: the player stat settings.
package net.noiilive.hahueuh;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigPlayer {
    public static final ModConfigSpec.BooleanValue STATS_ENABLED;
    public static final ModConfigSpec.IntValue STAT_PROFICIENCY_MAX;
    public static final ModConfigSpec.IntValue STAT_CAPACITY_MAX;
    public static final ModConfigSpec.IntValue STAT_CAP_PER_CAPACITY;
    public static final ModConfigSpec.IntValue STAT_PROGRESS_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue STAT_BASE_LEVEL_MIN_MULTIPLIER;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("stats");
        STATS_ENABLED = b.comment("Stats change attributes.").define("stats_enabled", true);
        STAT_PROFICIENCY_MAX = b.defineInRange("stat_proficiency_max", 10, 1, 1000);
        STAT_CAPACITY_MAX = b.defineInRange("stat_capacity_max", 10, 1, 1000);
        STAT_CAP_PER_CAPACITY = b.comment("Level cap per point of capacity.").defineInRange("stat_cap_per_capacity", 10, 1, 10000);
        STAT_PROGRESS_PER_LEVEL = b.defineInRange("stat_progress_per_level", 100, 1, 100000);
        STAT_BASE_LEVEL_MIN_MULTIPLIER = b.comment("Lowest share of the reachable level a newborn starts at.")
                .defineInRange("stat_base_level_min_multiplier", 0.25, 0.0, 1.0);
        b.pop();
        SPEC = b.build();
    }

    private ConfigPlayer() {
    }
}
