// Stand-in for the base mod's ConfigMagic: mana, gate, chunk mana and miasma settings.
package net.noiilive.hahueuh;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigMagic {
    public static final ModConfigSpec.IntValue CHUNK_AMBIENT_MANA_CAP;
    public static final ModConfigSpec.IntValue CHUNK_AMBIENT_MANA_REGEN_PER_SECOND;
    public static final ModConfigSpec.IntValue MIASMA_CAP;
    public static final ModConfigSpec.IntValue BASE_MAX_MANA;
    public static final ModConfigSpec.IntValue MANA_PER_MAGIC_LEVEL;
    public static final ModConfigSpec.IntValue CHARGE_PER_TICK;
    public static final ModConfigSpec.IntValue GATE_STRAIN_CRIPPLE;
    public static final ModConfigSpec.IntValue GATE_STRAIN_DESTROY;
    public static final ModConfigSpec.IntValue GATE_DEFECTIVE_CHANCE;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("chunks");
        CHUNK_AMBIENT_MANA_CAP = b.comment("Ambient mana a chunk holds when full.").defineInRange("chunk_ambient_mana_cap", 1000, 0, 1_000_000);
        CHUNK_AMBIENT_MANA_REGEN_PER_SECOND = b.defineInRange("chunk_ambient_mana_regen_per_second", 5, 0, 1_000_000);
        MIASMA_CAP = b.comment("Most miasma a chunk can hold.").defineInRange("miasma_cap", 100, 0, 1_000_000);
        b.pop();
        b.push("mana");
        BASE_MAX_MANA = b.comment("Max mana of an open gate before the Magic stat.").defineInRange("base_max_mana", 100, 0, 1_000_000);
        MANA_PER_MAGIC_LEVEL = b.defineInRange("mana_per_magic_level", 10, 0, 1_000_000);
        CHARGE_PER_TICK = b.comment("Mana drawn from the chunk each tick while charging.").defineInRange("charge_per_tick", 2, 0, 1_000_000);
        b.pop();
        b.push("gate");
        GATE_STRAIN_CRIPPLE = b.comment("Gate strain at which an open gate is crippled.").defineInRange("gate_strain_cripple", 100, 1, 1_000_000);
        GATE_STRAIN_DESTROY = b.comment("Gate strain at which the gate is destroyed.").defineInRange("gate_strain_destroy", 200, 1, 1_000_000);
        GATE_DEFECTIVE_CHANCE = b.comment("Percent chance a newly rolled gate is defective.").defineInRange("gate_defective_chance", 10, 0, 100);
        b.pop();
        SPEC = b.build();
    }

    private ConfigMagic() {
    }
}
