/*
 * Defines the mod's tunable Spirit settings as a NeoForge ModConfigSpec, grouped into kind, rank
 * and progression sections. The static block builds every value once and stores it in a final
 * static field, then freezes the spec into SPEC. The static methods read the current values on
 * each call and pass them, along with a random roll where needed, to SpiritKindRules,
 * SpiritRankRules or SpiritRankProgressRules. Nothing is cached here, so a reloaded config file
 * affects the next roll or threshold lookup.
 */
package com.quarelio.spiritaddon;

import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Spirit kind + rank weights and rank progression thresholds.
 * Natural spells draw from the chunk (+ rank reach); artificial keep a mana pool;
 * natural also cuts spell cooldowns.
 * Natural ranks promote by finished spells; Artificial by spells + charged mana.
 */
public final class SpiritConfig {
    /**
     * The built spec that holds every value below. It is assigned last in the static block, after
     * all values are defined, because the builder only takes in values defined before build() is
     * called.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue NATURAL_WEIGHT;
    public static final ModConfigSpec.IntValue ARTIFICIAL_WEIGHT;
    public static final ModConfigSpec.IntValue AMBIENT_NEIGHBOR_CHUNKS;
    public static final ModConfigSpec.IntValue LESSER_WEIGHT;
    public static final ModConfigSpec.IntValue QUASI_WEIGHT;
    public static final ModConfigSpec.IntValue NORMAL_WEIGHT;
    public static final ModConfigSpec.IntValue GREAT_WEIGHT;
    public static final ModConfigSpec.IntValue NATURAL_COOLDOWN_REDUCTION_PERCENT;
    public static final ModConfigSpec.IntValue NATURAL_SPELLS_QUASI;
    public static final ModConfigSpec.IntValue NATURAL_SPELLS_NORMAL;
    public static final ModConfigSpec.IntValue NATURAL_SPELLS_GREAT;
    public static final ModConfigSpec.IntValue ARTIFICIAL_SPELLS_QUASI;
    public static final ModConfigSpec.IntValue ARTIFICIAL_SPELLS_NORMAL;
    public static final ModConfigSpec.IntValue ARTIFICIAL_SPELLS_GREAT;
    public static final ModConfigSpec.IntValue ARTIFICIAL_CHARGE_QUASI;
    public static final ModConfigSpec.IntValue ARTIFICIAL_CHARGE_NORMAL;
    public static final ModConfigSpec.IntValue ARTIFICIAL_CHARGE_GREAT;

    static {
        // One builder is used for the whole file. Each push opens a named section, and it must be
        // closed by the matching pop before the next section opens, or the later keys would nest
        // inside the earlier section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("kind");
        // The kind weights are taken relative to each other rather than as percentages, so 50/50
        // and 1/1 give the same split. The range lets either weight be 0, and the default comes
        // from SpiritKindRules so the file and the rule code share one starting value.
        NATURAL_WEIGHT = b
                .comment(
                        "Weighted chance a Spirit player spawns as Natural. Relative to artificial_weight.",
                        "Natural Spirits have no personal mana pool and no mana charging: spells drain the",
                        "chunk they stand in plus neighboring chunks allowed by Rank. 0 never rolls Natural.",
                        "Default 50 (equal with Artificial).")
                .translation("spiritaddon.configuration.natural_weight")
                .defineInRange("natural_weight", SpiritKindRules.DEFAULT_NATURAL_WEIGHT, 0, 10000);
        ARTIFICIAL_WEIGHT = b
                .comment(
                        "Weighted chance a Spirit player spawns as Artificial. Relative to natural_weight.",
                        "Artificial Spirits keep a personal mana pool whose max is still set by lifespan,",
                        "then multiplied by Rank (Lesser 0.5x, Quasi 1x, Normal 1.5x, Great 2x).",
                        "Default 50.")
                .translation("spiritaddon.configuration.artificial_weight")
                .defineInRange("artificial_weight", SpiritKindRules.DEFAULT_ARTIFICIAL_WEIGHT, 0, 10000);
        AMBIENT_NEIGHBOR_CHUNKS = b
                .comment(
                        "Unused. Natural Spirit land reach is Rank: Lesser 1, Quasi 2, Normal 4, Great 8.",
                        "Kept so older spirit.toml files still load.")
                .translation("spiritaddon.configuration.ambient_neighbor_chunks")
                .defineInRange("ambient_neighbor_chunks", SpiritKindRules.DEFAULT_NEIGHBOR_CHUNKS, 0, 120);
        b.pop();

        // The four rank weights share the 0 to 10000 range. They are passed to the roll in the
        // order Lesser, Quasi, Normal, Great, so that order matters when adding a rank.
        b.push("rank");
        LESSER_WEIGHT = b
                .comment(
                        "Weighted chance a Spirit player rolls Lesser. High by default.",
                        "Lesser Naturals draw from 1 chunk. Lesser Artificials have 0.5x max mana.")
                .translation("spiritaddon.configuration.lesser_weight")
                .defineInRange("lesser_weight", SpiritRankRules.DEFAULT_LESSER_WEIGHT, 0, 10000);
        QUASI_WEIGHT = b
                .comment(
                        "Weighted chance a Spirit player rolls Quasi. Mid chance by default.",
                        "Quasi Naturals draw from 2 chunks. Quasi Artificials have 1x max mana.")
                .translation("spiritaddon.configuration.quasi_weight")
                .defineInRange("quasi_weight", SpiritRankRules.DEFAULT_QUASI_WEIGHT, 0, 10000);
        NORMAL_WEIGHT = b
                .comment("Weighted chance a Spirit player rolls Normal. Super low by default.")
                .translation("spiritaddon.configuration.normal_weight")
                .defineInRange("normal_weight", SpiritRankRules.DEFAULT_NORMAL_WEIGHT, 0, 10000);
        GREAT_WEIGHT = b
                .comment("Weighted chance a Spirit player rolls Great. Super low by default.")
                .translation("spiritaddon.configuration.great_weight")
                .defineInRange("great_weight", SpiritRankRules.DEFAULT_GREAT_WEIGHT, 0, 10000);
        b.pop();

        b.push("progression");
        // The range stops at 100, so the value read by naturalCooldownReductionPercent can never
        // be negative or above a full cut.
        NATURAL_COOLDOWN_REDUCTION_PERCENT = b
                .comment(
                        "Natural Spirits cut every spell cooldown by this percent. 50 = half CD.",
                        "0 disables the cut. 100 would zero cooldowns.")
                .translation("spiritaddon.configuration.natural_cooldown_reduction_percent")
                .defineInRange("natural_cooldown_reduction_percent", SpiritRankRules.DEFAULT_COOLDOWN_REDUCTION_PERCENT, 0, 100);
        // Spell thresholds have a minimum of 1 rather than 0, so a configured promotion always
        // needs at least one finished spell.
        NATURAL_SPELLS_QUASI = b
                .comment("Finished spells a Natural Lesser needs to become Quasi.")
                .translation("spiritaddon.configuration.natural_spells_to_quasi")
                .defineInRange("natural_spells_to_quasi", SpiritRankProgressRules.DEFAULT_NATURAL_SPELLS_QUASI, 1, 1000000);
        NATURAL_SPELLS_NORMAL = b
                .comment("Finished spells a Natural Quasi needs to become Normal.")
                .translation("spiritaddon.configuration.natural_spells_to_normal")
                .defineInRange("natural_spells_to_normal", SpiritRankProgressRules.DEFAULT_NATURAL_SPELLS_NORMAL, 1, 1000000);
        NATURAL_SPELLS_GREAT = b
                .comment("Finished spells a Natural Normal needs to become Great.")
                .translation("spiritaddon.configuration.natural_spells_to_great")
                .defineInRange("natural_spells_to_great", SpiritRankProgressRules.DEFAULT_NATURAL_SPELLS_GREAT, 1, 1000000);
        ARTIFICIAL_SPELLS_QUASI = b
                .comment("Finished spells an Artificial Lesser needs to become Quasi (also needs charged mana).")
                .translation("spiritaddon.configuration.artificial_spells_to_quasi")
                .defineInRange("artificial_spells_to_quasi", SpiritRankProgressRules.DEFAULT_ARTIFICIAL_SPELLS_QUASI, 1, 1000000);
        ARTIFICIAL_SPELLS_NORMAL = b
                .comment("Finished spells an Artificial Quasi needs to become Normal.")
                .translation("spiritaddon.configuration.artificial_spells_to_normal")
                .defineInRange("artificial_spells_to_normal", SpiritRankProgressRules.DEFAULT_ARTIFICIAL_SPELLS_NORMAL, 1, 1000000);
        ARTIFICIAL_SPELLS_GREAT = b
                .comment("Finished spells an Artificial Normal needs to become Great.")
                .translation("spiritaddon.configuration.artificial_spells_to_great")
                .defineInRange("artificial_spells_to_great", SpiritRankProgressRules.DEFAULT_ARTIFICIAL_SPELLS_GREAT, 1, 1000000);
        // The charge thresholds allow up to 10,000,000, ten times the spell limit. Only the
        // Artificial kind has charge settings, and there are three, one for each promotion step.
        ARTIFICIAL_CHARGE_QUASI = b
                .comment("Mana an Artificial Lesser must charge from the land to become Quasi.")
                .translation("spiritaddon.configuration.artificial_charge_to_quasi")
                .defineInRange("artificial_charge_to_quasi", SpiritRankProgressRules.DEFAULT_ARTIFICIAL_CHARGE_QUASI, 1, 10000000);
        ARTIFICIAL_CHARGE_NORMAL = b
                .comment("Mana an Artificial Quasi must charge from the land to become Normal.")
                .translation("spiritaddon.configuration.artificial_charge_to_normal")
                .defineInRange("artificial_charge_to_normal", SpiritRankProgressRules.DEFAULT_ARTIFICIAL_CHARGE_NORMAL, 1, 10000000);
        ARTIFICIAL_CHARGE_GREAT = b
                .comment("Mana an Artificial Normal must charge from the land to become Great.")
                .translation("spiritaddon.configuration.artificial_charge_to_great")
                .defineInRange("artificial_charge_to_great", SpiritRankProgressRules.DEFAULT_ARTIFICIAL_CHARGE_GREAT, 1, 10000000);
        b.pop();

        // Freezes the spec. All the final fields are assigned above this point, so the static
        // initializer completes with every field set.
        SPEC = b.build();
    }

    /**
     * The private constructor blocks instances. The class is used only through its static fields
     * and methods.
     */
    private SpiritConfig() {
    }

    /**
     * A null RandomSource falls back to a roll of 0.0 instead of failing, so callers without a
     * random source always get the result for the lowest possible roll. Otherwise nextDouble gives
     * a value in [0, 1) that SpiritKindRules maps onto the two current weights.
     */
    public static String rollKind(RandomSource random) {
        double roll = random == null ? 0.0 : random.nextDouble();
        return SpiritKindRules.rollKind(
                NATURAL_WEIGHT.getAsInt(),
                ARTIFICIAL_WEIGHT.getAsInt(),
                roll);
    }

    /**
     * Uses the same null-to-0.0 fallback as rollKind. Each call draws its own roll, so rolling
     * kind and then rank uses two separate random values.
     */
    public static String rollRank(RandomSource random) {
        double roll = random == null ? 0.0 : random.nextDouble();
        return SpiritRankRules.roll(
                LESSER_WEIGHT.getAsInt(),
                QUASI_WEIGHT.getAsInt(),
                NORMAL_WEIGHT.getAsInt(),
                GREAT_WEIGHT.getAsInt(),
                roll);
    }

    /**
     * Unused (Natural land reach is by Rank). See {@link #AMBIENT_NEIGHBOR_CHUNKS}.
     */
    public static int neighborChunks() {
        return AMBIENT_NEIGHBOR_CHUNKS.getAsInt();
    }

    /**
     * Percent cut to Natural spell cooldowns. 0 = no cooldown change.
     */
    public static int naturalCooldownReductionPercent() {
        // Reads the live config value on each call. The spec's range check keeps it between 0 and
        // 100.
        return NATURAL_COOLDOWN_REDUCTION_PERCENT.getAsInt();
    }

    // How many finished spells a player with this kind+rank needs to reach the NEXT rank.
    public static int spellsRequired(String rank, boolean natural) {
        // All six spell thresholds are read and passed on every call. SpiritRankProgressRules
        // chooses the one that applies from the rank string and the natural flag, so this method
        // adds no logic of its own for picking a threshold.
        return SpiritRankProgressRules.spellsRequired(
                rank,
                natural,
                NATURAL_SPELLS_QUASI.getAsInt(),
                NATURAL_SPELLS_NORMAL.getAsInt(),
                NATURAL_SPELLS_GREAT.getAsInt(),
                ARTIFICIAL_SPELLS_QUASI.getAsInt(),
                ARTIFICIAL_SPELLS_NORMAL.getAsInt(),
                ARTIFICIAL_SPELLS_GREAT.getAsInt()
        );
    }

    // Mana to charge toward the NEXT rank. Only Artificial pays
    // it; Naturals promote on spells alone.
    public static int chargeRequired(String rank, boolean natural) {
        // Only the three Artificial charge values are passed. The natural flag goes along so that
        // SpiritRankProgressRules can decide the Natural case, because no Natural charge setting
        // exists in this spec.
        return SpiritRankProgressRules.chargeRequired(
                rank,
                natural,
                ARTIFICIAL_CHARGE_QUASI.getAsInt(),
                ARTIFICIAL_CHARGE_NORMAL.getAsInt(),
                ARTIFICIAL_CHARGE_GREAT.getAsInt()
        );
    }
}
