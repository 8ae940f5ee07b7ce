/*
 * Builds the Sword Saint skill settings as one NeoForge config spec, with slash, flash, explosion
 * and combat sections, and gives each value a small static getter. The static block defines every
 * value on one builder and then builds the spec. SwordSaintCombat calls the getters each time a
 * skill runs, so it never keeps a copy of these numbers. Most defaults reuse the constants in
 * SwordSaintCombatRules, which keeps the pure rules and the config in step.
 */
package com.quarelio.spiritaddon;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Config for the Sword Saint skills. */
public final class SwordSaintConfig {

    /**
     * Built last in the static block, after every value below has been defined on the same
     * builder.
     */
    public static final ModConfigSpec SPEC;

    /** Base (pre-multiplier) Slash damage. Final = base * (1 + combatRatio) * dragon mult. */
    public static final ModConfigSpec.DoubleValue SLASH_DAMAGE;
    public static final ModConfigSpec.DoubleValue SLASH_REACH;
    public static final ModConfigSpec.DoubleValue SLASH_WIDTH;

    /** Base Sword Flash damage; hits anyone along the dash path. */
    public static final ModConfigSpec.DoubleValue FLASH_DAMAGE;
    public static final ModConfigSpec.DoubleValue FLASH_DISTANCE;
    public static final ModConfigSpec.DoubleValue FLASH_HIT_RADIUS;

    /** Direct-hit weapon blast on Sword Explosion detonation (entities inside the blast radius). */
    public static final ModConfigSpec.DoubleValue EXPLOSION_HIT_DAMAGE;
    public static final ModConfigSpec.DoubleValue EXPLOSION_HIT_RADIUS;
    /**
     * Vanilla blast power for Sword Explosion (block damage + area damage).
     * Combat and drawn Reid add extra power up to 16.
     */
    public static final ModConfigSpec.DoubleValue EXPLOSION_POWER;

    /**
     * Whether using a skill starts a period of a few seconds during which
     * skills are refused. Off by default.
     */
    public static final ModConfigSpec.BooleanValue PREVENT_BLOCK_DURING_SKILL;
    /** Length in seconds of that period after using a Sword Saint skill (if the feature is enabled). */
    public static final ModConfigSpec.IntValue NO_BLOCK_SECONDS_AFTER_SKILL;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("slash");
        // slash() reads this through slashDamage() and passes it to skillDamage as the base. With
        // the default 10, a Combat ratio of 0.5 and the Reid drawn, that gives 10 × 1.5 × 1.75 =
        // 26.25.
        SLASH_DAMAGE = b.comment(
                        "Base Slash damage before Combat scaling and Reid-drawn multiplier.",
                        "Final = base * (1 + combatRatio) * (1.75 if Reid is unsheathed).",
                        "Default 10.")
                .translation("spiritaddon.configuration.slash_damage")
                .defineInRange("damage", SwordSaintCombatRules.SLASH_BASE, 0.0D, 10000.0D);
        // slash() starts 0.2 blocks ahead of the eyes, so the box runs from eye+0.2 to
        // eye+0.2+reach before it is widened.
        SLASH_REACH = b.comment("Slash reach in blocks along your look. Default 2.")
                .translation("spiritaddon.configuration.slash_reach")
                .defineInRange("reach", SwordSaintCombatRules.SLASH_REACH, 0.5D, 16.0D);
        // The slash box is inflated by this on every side, so the default 0.85 adds 1.7 blocks
        // across each axis.
        SLASH_WIDTH = b.comment("Slash hitbox half-width in blocks. Default 0.85.")
                .translation("spiritaddon.configuration.slash_width")
                .defineInRange("width", SwordSaintCombatRules.SLASH_WIDTH, 0.1D, 8.0D);
        b.pop();

        b.push("flash");
        FLASH_DAMAGE = b.comment(
                        "Base Sword Flash damage before Combat scaling and Reid-drawn multiplier.",
                        "Anyone you pass through takes this hit. Default 8.")
                .translation("spiritaddon.configuration.flash_damage")
                .defineInRange("damage", SwordSaintCombatRules.FLASH_BASE, 0.0D, 10000.0D);
        // This is only the upper bound. flash() stops 0.4 blocks before the first colliding block,
        // then steps back 0.25 blocks at a time until the body fits; a value of 0 leaves the
        // player in place.
        FLASH_DISTANCE = b.comment(
                        "Sword Flash teleport range in blocks along your look.",
                        "Stops short of walls. Default 10.")
                .translation("spiritaddon.configuration.flash_distance")
                .defineInRange("distance", SwordSaintCombatRules.FLASH_DISTANCE, 0.0D, 256.0D);
        // Used twice in flash(): it inflates the swept query box, and, plus half the target's
        // width, it is the greatest distance a target's middle may lie from the body-centre path.
        FLASH_HIT_RADIUS = b.comment("Sword Flash hit radius around the travel path. Default 1.15.")
                .translation("spiritaddon.configuration.flash_hit_radius")
                .defineInRange("hit_radius", SwordSaintCombatRules.FLASH_HIT_RADIUS, 0.1D, 8.0D);
        b.pop();

        b.push("explosion");
        EXPLOSION_HIT_DAMAGE = b.comment(
                        "Direct hit damage Sword Explosion deals to living things in the blast,",
                        "before Combat scaling and Reid-drawn multiplier. Default 16.")
                .translation("spiritaddon.configuration.explosion_hit_damage")
                .defineInRange("hit_damage", SwordSaintCombatRules.EXPLOSION_HIT_BASE, 0.0D, 10000.0D);
        // The query box is a cube of this half-size, but only targets whose position lies within
        // this distance of the origin are hit, so the hit area is a sphere.
        EXPLOSION_HIT_RADIUS = b.comment("Direct-hit radius of Sword Explosion in blocks. Default 6.")
                .translation("spiritaddon.configuration.explosion_hit_radius")
                .defineInRange("hit_radius", 6.0D, 1.0D, 32.0D);
        // The upper bound of 16 matches the cap that explosionPower applies after scaling.
        EXPLOSION_POWER = b.comment(
                        "Vanilla explosion power for Sword Explosion (block blast + vanilla entity damage).",
                        "Combat still adds up to +40%, Reid-drawn +25%, then capped at 16.",
                        "Default 10.")
                .translation("spiritaddon.configuration.explosion_power")
                .defineInRange("power", SwordExplosionRules.EXPLOSION_POWER, 0.0D, 16.0D);
        b.pop();

        b.push("combat");
        // When true, markSkillUse stores a deadline and canUse refuses every skill until game time
        // reaches it. Skills are refused while a block-animation item is in use whether or not
        // this is set.
        PREVENT_BLOCK_DURING_SKILL = b.comment(
                        "If true, Sword Saint cannot use skills while blocking, and cannot block for NO_BLOCK_SECONDS_AFTER_SKILL after using a skill. Starts disabled.")
                .translation("spiritaddon.configuration.prevent_block_during_skill")
                .define("prevent_block_during_skill", false);
        // Converted to ticks at 20 per second, so the default 2 gives a 40-tick lock. A value of 0
        // stores the current tick, which canUse's strict less-than check already treats as
        // expired.
        NO_BLOCK_SECONDS_AFTER_SKILL = b.comment(
                        "Seconds after using a Sword Saint skill during which blocking is disabled (if prevent_block_during_skill is true). Default 2.")
                .translation("spiritaddon.configuration.no_block_seconds_after_skill")
                .defineInRange("no_block_seconds_after_skill", 2, 0, 30);
        b.pop();

        SPEC = b.build();
    }

    private SwordSaintConfig() {
    }

    /**
     * Narrowed to float because skillDamage takes its base as a float.
     */
    public static float slashDamage() {
        return SLASH_DAMAGE.get().floatValue();
    }

    public static double slashReach() {
        return SLASH_REACH.get();
    }

    public static double slashWidth() {
        return SLASH_WIDTH.get();
    }

    public static float flashDamage() {
        return FLASH_DAMAGE.get().floatValue();
    }

    public static double flashDistance() {
        return FLASH_DISTANCE.get();
    }

    public static double flashHitRadius() {
        return FLASH_HIT_RADIUS.get();
    }

    public static float explosionHitDamage() {
        return EXPLOSION_HIT_DAMAGE.get().floatValue();
    }

    public static double explosionHitRadius() {
        return EXPLOSION_HIT_RADIUS.get();
    }

    public static float explosionPower() {
        return EXPLOSION_POWER.get().floatValue();
    }

    public static boolean preventBlockDuringSkill() {
        return PREVENT_BLOCK_DURING_SKILL.get();
    }

    public static int noBlockSecondsAfterSkill() {
        return NO_BLOCK_SECONDS_AFTER_SKILL.getAsInt();
    }
}
