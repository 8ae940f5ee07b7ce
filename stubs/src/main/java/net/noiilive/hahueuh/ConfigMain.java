// Stand-in for the base mod's ConfigMain: its general settings (authorities, witch factors, protections, contracts).
package net.noiilive.hahueuh;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigMain {
    public static final ModConfigSpec.BooleanValue SINGLE_AUTHORITY_HOLDER;
    public static final ModConfigSpec.BooleanValue MOB_WITCH_FACTORS_ENABLED;
    public static final ModConfigSpec.BooleanValue MOB_WITCH_FACTOR_FORCE_WHITELIST_ENABLED;
    public static final ModConfigSpec.DoubleValue WITCH_FACTOR_SPEED;
    public static final ModConfigSpec.IntValue DIVINE_PROTECTION_CHANCE;
    public static final ModConfigSpec.IntValue VISION_OF_DANGER_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue TEMPORARY_CONTRACT_MINUTES;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("authorities");
        SINGLE_AUTHORITY_HOLDER = b.comment("Only one holder of each authority at a time.")
                .define("single_authority_holder", true);
        MOB_WITCH_FACTORS_ENABLED = b.comment("Witch factors may settle in mobs.")
                .define("mob_witch_factors_enabled", true);
        MOB_WITCH_FACTOR_FORCE_WHITELIST_ENABLED = b.comment("Only whitelisted mob types can be forced to take a witch factor.")
                .define("mob_witch_factor_force_whitelist_enabled", true);
        WITCH_FACTOR_SPEED = b.comment("Movement speed of a free witch factor.")
                .defineInRange("witch_factor_speed", 0.3, 0.0, 10.0);
        b.pop();
        b.push("protections");
        DIVINE_PROTECTION_CHANCE = b.comment("Percent chance to be born with each rollable divine protection.")
                .defineInRange("divine_protection_chance", 10, 0, 100);
        VISION_OF_DANGER_COOLDOWN_SECONDS = b.comment("Seconds between two hits dodged by the Vision of Danger.")
                .defineInRange("vision_of_danger_cooldown_seconds", 30, 0, 3600);
        b.pop();
        b.push("spirits");
        TEMPORARY_CONTRACT_MINUTES = b.comment("How long a temporary spirit contract lasts.")
                .defineInRange("temporary_contract_minutes", 10, 1, 1440);
        b.pop();
        SPEC = b.build();
    }

    private ConfigMain() {
    }
}
