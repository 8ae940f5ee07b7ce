/*
 * Declares the NeoForge config spec for the Gluttony features and exposes each setting as a static
 * handle that reads its current value. One builder in the static initializer defines every value
 * inside a named section (witch_factor, eat, eclipse, overeating, true_gluttony, mabeast,
 * compatibility), and only then builds SPEC. The helper methods below combine several settings at
 * once: the variant rolls gather the three weights, zero any locked by VariantPool, and pass them
 * with a uniform random double to TrueGluttonyRules.rollVariant. The start-range helpers keep the
 * reroll bounds ordered even when the file sets them the other way round.
 */
package com.quarelio.spiritaddon;

import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Static-only holder: every member is a static final handle assigned exactly once in the static
 * initializer, and the private constructor blocks instances.
 */
public final class GluttonyConfig {
    /**
     * Built last in the static block, after every section is pushed and popped, so it covers every
     * value defined below.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Handles for the "eat" and "eclipse" sections. The name, default, range and description of
     * each come from its define call in the static block, not from the field name.
     */
    public static final ModConfigSpec.IntValue EAT_RANGE;
    public static final ModConfigSpec.IntValue MEMORY_LEVEL_REDUCTION;
    public static final ModConfigSpec.IntValue ECLIPSE_MEMORY_TEMP_LEVELS;
    public static final ModConfigSpec.IntValue ECLIPSE_MEMORY_PLAYER_EATS;
    public static final ModConfigSpec.IntValue BOTH_STUN_SECONDS;
    public static final ModConfigSpec.BooleanValue COMPATIBILITY_ENABLED;
    public static final ModConfigSpec.IntValue COMPATIBILITY_MAX;
    /**
     * Both reroll bounds are read through startMin() and startMax(), which keep min at or below
     * max.
     */
    public static final ModConfigSpec.IntValue COMPATIBILITY_START_MIN;
    public static final ModConfigSpec.IntValue COMPATIBILITY_START_MAX;
    public static final ModConfigSpec.IntValue COMPATIBILITY_BACKLASH_SECONDS;
    public static final ModConfigSpec.IntValue FOOD_MIN_HUNGER;
    public static final ModConfigSpec.IntValue FOOD_COMPATIBILITY_POINTS;
    public static final ModConfigSpec.IntValue EAT_NAME_COMPATIBILITY_POINTS;
    public static final ModConfigSpec.IntValue EAT_MEMORY_COMPATIBILITY_POINTS;
    public static final ModConfigSpec.IntValue EAT_COOLDOWN_SECONDS;

    /**
     * Handles for the wandering Witch Factor search, assigned in the witch_factor section.
     */
    public static final ModConfigSpec.IntValue HUNT_CHUNKS;
    public static final ModConfigSpec.IntValue HUNT_RETARGET_SECONDS;
    public static final ModConfigSpec.IntValue MOB_OVER_PLAYER_MARGIN;
    public static final ModConfigSpec.IntValue GRANT_RANGE_BLOCKS;
    public static final ModConfigSpec.IntValue INITIAL_SPAWN_RADIUS;

    /**
     * Eclipse and Overeating each pair a boolean gate with a hearts limit, so the limit matters
     * only while its gate is true.
     */
    public static final ModConfigSpec.BooleanValue ECLIPSE_EAT_REQUIRES_LOW_HEALTH;
    public static final ModConfigSpec.IntValue ECLIPSE_EAT_MAX_HEARTS;

    public static final ModConfigSpec.BooleanValue OVEREATING_EAT_REQUIRES_LOW_HEALTH;
    public static final ModConfigSpec.IntValue OVEREATING_EAT_MAX_HEARTS;

    /**
     * True Gluttony and Mabeast timings; the two cooldowns share the 0..3600-second range shape
     * with the eat cooldown.
     */
    public static final ModConfigSpec.IntValue TRUE_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue TRUE_GEAR_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue TRUE_GEAR_CHANCE_PERCENT;
    public static final ModConfigSpec.IntValue MABEAST_COOLDOWN_SECONDS;

    /**
     * Three raw weights read by rollVariant and rollAvailableVariant. The define strings call them
     * relative to one another, and each may be 0.
     */
    public static final ModConfigSpec.IntValue VARIANT_ECLIPSE_WEIGHT;
    public static final ModConfigSpec.IntValue VARIANT_OVEREATING_WEIGHT;
    public static final ModConfigSpec.IntValue VARIANT_TRUE_WEIGHT;

    /**
     * The True Gluttony gate, hearts limit, ally flag and percent damage, assigned in the
     * true_gluttony section.
     */
    public static final ModConfigSpec.BooleanValue TRUE_REQUIRES_LOW_HEALTH;
    public static final ModConfigSpec.IntValue TRUE_MAX_HEARTS;
    public static final ModConfigSpec.BooleanValue TRUE_HURTS_ALLIES;
    public static final ModConfigSpec.IntValue TRUE_MAX_HP_PERCENT;

    /**
     * Read through greatMabeastTempLevels() and normalMabeastTempLevels().
     */
    public static final ModConfigSpec.IntValue GREAT_MABEAST_TEMP_LEVELS;
    public static final ModConfigSpec.IntValue NORMAL_MABEAST_TEMP_LEVELS;

    static {
        // push opens a nested section and pop closes it, so each key ends up under its section
        // (for example witch_factor.hunt_chunks). Every push here is matched by a pop before the
        // next section starts.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("witch_factor");
        // defineInRange takes the key, the default and the inclusive min and max. comment() and
        // translation() apply only to the next value defined after them.
        HUNT_CHUNKS = b.comment("How far (in chunks) the wandering Gluttony Witch Factor scans for a host. Default 64 for near-full world tracking in the overworld. Set higher for full world.").translation("spiritaddon.configuration.hunt_chunks").defineInRange("hunt_chunks", 64, 1, 1024);
        HUNT_RETARGET_SECONDS = b.comment("How often (in seconds) the wandering Witch Factor rescans for a host. Default 60. Scanning every tick is what used to hitch the server.").translation("spiritaddon.configuration.hunt_retarget_seconds").defineInRange("hunt_retarget_seconds", 60, 5, 3600);
        MOB_OVER_PLAYER_MARGIN = b.comment("A mob is chosen over a player only if its compatibility is at least this much higher.").translation("spiritaddon.configuration.mob_over_player_margin").defineInRange("mob_over_player_margin", 100, 0, 1_000_000);
        GRANT_RANGE_BLOCKS = b.comment("Distance at which the Witch Factor grants Gluttony and despawns.").translation("spiritaddon.configuration.grant_range_blocks").defineInRange("grant_range_blocks", 5, 1, 64);
        INITIAL_SPAWN_RADIUS = b.comment("On first world generation Gluttony is granted to an eligible mob within this many blocks of world spawn. The wandering Witch Factor only appears after that host is killed.").translation("spiritaddon.configuration.initial_spawn_radius").defineInRange("initial_spawn_radius", 1000, 16, 100_000);
        // The three variant weights each range 0..10,000, so their sum is at most 30,000 and
        // cannot overflow an int when added in rollAvailableVariant.
        VARIANT_ECLIPSE_WEIGHT = b.comment("Weighted chance the Witch Factor grants Eclipse. Relative to the other two weights. 0 never rolls Eclipse. Default 50 (equal with Overeating, True never rolls unless you give it weight).").translation("spiritaddon.configuration.variant_eclipse_weight").defineInRange("variant_eclipse_weight", 50, 0, 10_000);
        VARIANT_OVEREATING_WEIGHT = b.comment("Weighted chance the Witch Factor grants Overeating. Relative to the other two weights. 0 never rolls Overeating.").translation("spiritaddon.configuration.variant_overeating_weight").defineInRange("variant_overeating_weight", 50, 0, 10_000);
        VARIANT_TRUE_WEIGHT = b.comment("Weighted chance the Witch Factor grants True Gluttony. 0 (default) means True is command-only. Raise this to let random hosts roll True.").translation("spiritaddon.configuration.variant_true_weight").defineInRange("variant_true_weight", 0, 0, 10_000);
        b.pop();

        b.push("eat");
        // One range value is shared by four abilities, so changing it changes the reach of all of
        // them together.
        EAT_RANGE = b.comment("Maximum range for Eat Name, Eat Memory, True Gluttony stare, and Mabeast.").translation("spiritaddon.configuration.eat_range").defineInRange("eat_range", 16, 1, 128);
        MEMORY_LEVEL_REDUCTION = b.comment("Permanent levels removed from every HahUeuh stat by Eat Memory.").translation("spiritaddon.configuration.memory_level_reduction").defineInRange("memory_level_reduction", 50, 0, 100_000);
        BOTH_STUN_SECONDS = b.comment("Stun duration when the same Gluttony user has eaten both Name and Memory from a target.").translation("spiritaddon.configuration.both_stun_seconds").defineInRange("both_stun_seconds", 180, 1, 86_400);
        // A minimum of 0 is allowed here, which the description string treats as no wait between
        // eats.
        EAT_COOLDOWN_SECONDS = b.comment("Shared cooldown for Eat Name and Eat Memory. Players and Gluttony holder mobs both use this cooldown.").translation("spiritaddon.configuration.eat_cooldown_seconds").defineInRange("eat_cooldown_seconds", 20, 0, 3600);
        EAT_NAME_COMPATIBILITY_POINTS = b.comment("Compatibility gained after successfully eating a target's name.").translation("spiritaddon.configuration.eat_name_compatibility_points").defineInRange("eat_name_compatibility_points", 5, 0, 1_000_000);
        EAT_MEMORY_COMPATIBILITY_POINTS = b.comment("Compatibility gained after successfully eating a target's memories.").translation("spiritaddon.configuration.eat_memory_compatibility_points").defineInRange("eat_memory_compatibility_points", 5, 0, 1_000_000);
        b.pop();

        b.push("eclipse");
        ECLIPSE_EAT_REQUIRES_LOW_HEALTH = b.comment("When true, Eclipse users can only Eat Name or Eat Memory from players at or below eclipse_eat_max_hearts hearts. 7+ hearts is blocked. Mobs are unaffected. Set false to allow eating at any health.").translation("spiritaddon.configuration.eclipse_eat_requires_low_health").define("eclipse_eat_requires_low_health", true);
        ECLIPSE_EAT_MAX_HEARTS = b.comment("Maximum hearts a player may have for Eclipse Eat Name / Eat Memory when eclipse_eat_requires_low_health is true. Default 6: a player at 6 hearts can be eaten, a player at 7 hearts cannot.").translation("spiritaddon.configuration.eclipse_eat_max_hearts").defineInRange("eclipse_eat_max_hearts", 6, 1, 20);
        // The worked cap in the string follows from the two settings multiplied: 3 eats times 25
        // levels gives 75 per player. Changing either value changes that product.
        ECLIPSE_MEMORY_TEMP_LEVELS = b.comment("Temporary levels granted to an Eclipse user on every Hahueuh stat each time Eat Memory is used on a player. Does not apply when eating mobs. Stacks per eat, persists through logout and death, and is capped per player by eclipse_eat_memory_player_eats (default 3 x 25 = +75 from one player).").translation("spiritaddon.configuration.eclipse_eat_memory_temp_levels").defineInRange("eclipse_eat_memory_temp_levels", 25, 0, 100_000);
        ECLIPSE_MEMORY_PLAYER_EATS = b.comment("How many times Eat Memory can be used on the same player by one Eclipse user. Each use grants eclipse_eat_memory_temp_levels. Default 3, so one player can give up to +75 temporary levels. Mobs stay at 1 eat and grant no temp levels.").translation("spiritaddon.configuration.eclipse_eat_memory_player_eats").defineInRange("eclipse_eat_memory_player_eats", 3, 1, 100);
        // Passing two strings to comment() writes two comment lines into the file. The 0..20 range
        // matches the vanilla food level scale, where 20 is full.
        FOOD_MIN_HUNGER = b.comment("Hunger points you must already have before eating for it to raise compatibility.", "2 points = 1 bar. Default 15 means above 7 bars (7 bars is 14).").translation("spiritaddon.configuration.food_min_hunger").defineInRange("food_min_hunger", 15, 0, 20);
        FOOD_COMPATIBILITY_POINTS = b.comment("Compatibility gained from eating food while at or above food_min_hunger.").translation("spiritaddon.configuration.food_compatibility_points").defineInRange("food_compatibility_points", 5, 0, 1_000_000);
        b.pop();

        b.push("overeating");
        OVEREATING_EAT_REQUIRES_LOW_HEALTH = b.comment("When true, Overeating users can only Force Servitude on players at or below overeating_eat_max_hearts hearts. Mobs are unaffected. Set false to allow binding at any health.").translation("spiritaddon.configuration.overeating_eat_requires_low_health").define("overeating_eat_requires_low_health", true);
        OVEREATING_EAT_MAX_HEARTS = b.comment("Maximum hearts a player may have for Force Servitude when overeating_eat_requires_low_health is true. Default 6: a player at 6 hearts can be bound, a player at 7 hearts cannot.").translation("spiritaddon.configuration.overeating_eat_max_hearts").defineInRange("overeating_eat_max_hearts", 6, 1, 20);
        b.pop();

        b.push("true_gluttony");
        // Unlike most cooldowns here, the default is 0, and the minimum is 0 as well.
        TRUE_COOLDOWN_SECONDS = b.comment("Cooldown applied only when True Gluttony is toggled OFF. 0 (default) means no cooldown — you can toggle it back on immediately. The form itself never expires on a timer.").translation("spiritaddon.configuration.true_gluttony_cooldown_seconds").defineInRange("true_gluttony_cooldown_seconds", 0, 0, 86_400);
        TRUE_REQUIRES_LOW_HEALTH = b.comment("When true, True Gluttony can only be toggled ON while the user is at or below true_gluttony_max_hearts hearts. Set false (default) to allow activating at any health.").translation("spiritaddon.configuration.true_gluttony_requires_low_health").define("true_gluttony_requires_low_health", false);
        TRUE_MAX_HEARTS = b.comment("Hearts the True Gluttony user must be at or below to toggle the form ON, when true_gluttony_requires_low_health is true. Default 6.").translation("spiritaddon.configuration.true_gluttony_max_hearts").defineInRange("true_gluttony_max_hearts", 6, 1, 20);
        TRUE_HURTS_ALLIES = b.comment("When true, True Gluttony's stare damages allies (forced allies, /rezero allies, Great Spirit Pact partners). Ally-attack protection does not cancel the self-devour DoT.").translation("spiritaddon.configuration.true_gluttony_hurts_allies").define("true_gluttony_hurts_allies", true);
        // The minimum is 1 rather than 0, so the stare always deals some percent of max health per
        // second.
        TRUE_MAX_HP_PERCENT = b.comment("Percent of the target's max health dealt per second by True Gluttony's stare. Armor, Divine Protection dodges, and Book of Danger dodges do not reduce this. Default 20. Each 0.5s tick is half of this amount and still cannot two-shot from full health.").translation("spiritaddon.configuration.true_gluttony_max_hp_percent").defineInRange("true_gluttony_max_hp_percent", 20, 1, 100);
        TRUE_GEAR_INTERVAL_SECONDS = b.comment("While True Gluttony is on, every this many seconds the current look-target has a chance to devour whatever they are holding. Armor is never eaten.").translation("spiritaddon.configuration.true_gluttony_gear_interval_seconds").defineInRange("true_gluttony_gear_interval_seconds", 30, 1, 3600);
        // 0 is allowed, which turns gear eating off while leaving the interval timer setting in
        // place.
        TRUE_GEAR_CHANCE_PERCENT = b.comment("Percent chance the look-target eats one held item (main hand or offhand) at each gear interval. Armor is never eaten. Dragon Sword Reid is never eaten.").translation("spiritaddon.configuration.true_gluttony_gear_chance_percent").defineInRange("true_gluttony_gear_chance_percent", 25, 0, 100);
        b.pop();

        b.push("mabeast");
        MABEAST_COOLDOWN_SECONDS = b.comment("Cooldown after binding a Mabeast with True Gluttony.").translation("spiritaddon.configuration.mabeast_cooldown_seconds").defineInRange("mabeast_cooldown_seconds", 8, 0, 3600);
        // Both Mabeast level values share the range 0..100,000; the default for Great (400) is
        // four times the normal one (100).
        GREAT_MABEAST_TEMP_LEVELS = b.comment("Temporary levels granted on every Hahueuh stat to Great Mabeasts (zombie, skeleton, and pigman families, including husk/drowned/stray/zombified piglin/etc.). Default 400.").translation("spiritaddon.configuration.great_mabeast_temp_levels").defineInRange("great_mabeast_temp_levels", 400, 0, 100_000);
        NORMAL_MABEAST_TEMP_LEVELS = b.comment("Temporary levels granted on every Hahueuh stat to normal Mabeasts (villagers, pillagers, players, wolves, animals, other-mod creatures). Default 100.").translation("spiritaddon.configuration.normal_mabeast_temp_levels").defineInRange("normal_mabeast_temp_levels", 100, 0, 100_000);
        b.pop();

        b.push("compatibility");
        COMPATIBILITY_ENABLED = b.comment("Enable Gluttony compatibility and its drawbacks.").translation("spiritaddon.configuration.compatibility_enabled").define("compatibility_enabled", true);
        // The innate roll ceiling (default 1000) is a separate setting from the start and reroll
        // bounds below (default 1..500).
        COMPATIBILITY_MAX = b.comment("Innate Gluttony compatibility is rolled 0..this on spawn or data wipe for players and mobs.").translation("spiritaddon.configuration.compatibility_max").defineInRange("compatibility_max", 1000, 1, 1_000_000);
        // The start minimum may be 0, but the start maximum's own minimum is 1, so the file can
        // still hold min above max. startMax() handles that case.
        COMPATIBILITY_START_MIN = b.comment("Minimum starting/reroll compatibility. Default 1.").translation("spiritaddon.configuration.compatibility_start_min").defineInRange("compatibility_start_min", 1, 0, 1_000_000);
        COMPATIBILITY_START_MAX = b.comment("Maximum starting/reroll compatibility. Default 500.").translation("spiritaddon.configuration.compatibility_start_max").defineInRange("compatibility_start_max", 500, 1, 1_000_000);
        // A value of 0 is documented as turning the drawbacks off entirely rather than as an
        // instant window.
        COMPATIBILITY_BACKLASH_SECONDS = b.comment("How long the compatibility drawbacks (nausea, hunger, blindness, magic chip damage) last after a Gluttony ability is used. Sustained states - True Gluttony toggled on, the Manage Servants panel open - keep pushing this window forward, so the drawbacks run for the whole time they are held plus this many seconds afterwards. Max compatibility never gets drawbacks. Set 0 to disable the drawbacks entirely.").translation("spiritaddon.configuration.compatibility_backlash_seconds").defineInRange("compatibility_backlash_seconds", 10, 0, 3600);
        b.pop();

        // build() freezes the set of defined values, so a value defined after this line would not
        // belong to SPEC.
        SPEC = b.build();
    }

    /**
     * Private so the class is never instantiated; all access goes through static members.
     */
    private GluttonyConfig() {}

    /**
     * Passes the three configured weights through unchanged, with no lock filtering and no
     * all-zero check. Both cases are left to TrueGluttonyRules.rollVariant.
     */
    public static String rollVariant(net.minecraft.util.RandomSource random) {
        // RandomSource.nextDouble returns a value in [0, 1). A null source gives 0.0, the low end,
        // so the result is fixed and depends only on how TrueGluttonyRules.rollVariant maps 0.0.
        double roll = random == null ? 0.0 : random.nextDouble();
        return TrueGluttonyRules.rollVariant(
            VARIANT_ECLIPSE_WEIGHT.getAsInt(),
            VARIANT_OVEREATING_WEIGHT.getAsInt(),
            VARIANT_TRUE_WEIGHT.getAsInt(),
            roll);
    }

    /** Like {@link #rollVariant} but gives locked variants zero weight.
     *  When every variant is locked, falls back to Eclipse. */
    public static String rollAvailableVariant(net.minecraft.util.RandomSource random) {
        // A locked variant gets weight 0. For example, with the defaults 50/50/0 and Overeating
        // locked, the weights become 50/0/0, leaving Eclipse as the only nonzero weight.
        int eclipse = VariantPool.isGluttonyLocked("eclipse") ? 0 : VARIANT_ECLIPSE_WEIGHT.getAsInt();
        int overeating = VariantPool.isGluttonyLocked("overeating") ? 0 : VARIANT_OVEREATING_WEIGHT.getAsInt();
        int trueW = VariantPool.isGluttonyLocked("true") ? 0 : VARIANT_TRUE_WEIGHT.getAsInt();
        // If the weights sum to zero, "eclipse" is returned even when Eclipse itself is locked,
        // and no random value is drawn. For example, with the defaults 50/50/0 and both Eclipse
        // and Overeating locked, the sum is 0+0+0 = 0.
        if (eclipse + overeating + trueW <= 0) return "eclipse";
        // A null source is handled the same way as in rollVariant: it gives a roll of 0.0.
        double roll = random == null ? 0.0 : random.nextDouble();
        return TrueGluttonyRules.rollVariant(eclipse, overeating, trueW, roll);
    }

    /**
     * The value may be 0, since the define allows a minimum of 0.
     */
    public static int startMin() {
        return COMPATIBILITY_START_MIN.getAsInt();
    }

    /**
     * Math.max keeps the upper bound from falling below the lower. For example, with start min 600
     * and start max 500, this returns 600 and the range collapses to the single value 600. With
     * the defaults 1 and 500, it returns 500.
     */
    public static int startMax() {
        return Math.max(startMin(), COMPATIBILITY_START_MAX.getAsInt());
    }

    /**
     * Plain pass-through to the Great Mabeast level setting, default 400.
     */
    public static int greatMabeastTempLevels() {
        return GREAT_MABEAST_TEMP_LEVELS.getAsInt();
    }

    /**
     * Plain pass-through to the normal Mabeast level setting, default 100.
     */
    public static int normalMabeastTempLevels() {
        return NORMAL_MABEAST_TEMP_LEVELS.getAsInt();
    }
}
