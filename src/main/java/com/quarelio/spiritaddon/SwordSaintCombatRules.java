package com.quarelio.spiritaddon;

/**
 * Pure (Minecraft-free) balance and geometry rules for the Sword Saint's active
 * skills. {@link SwordSaintCombat} holds the entity and world work; this file
 * holds the numbers and the decisions made from them.
 *
 * <p>Damage is not flat: Slash and Sword Flash scale with the caster's Combat
 * ratio and are more potent while the dragon sword is drawn. Sword Explosion's
 * direct payload uses the same stat/dragon scaling, and its blast power scales
 * with the same stat plus a dragon-drawn bonus, capped at 16.
 */
public final class SwordSaintCombatRules {

    /** Slash reach in blocks along the look direction. */
    public static final double SLASH_REACH = 2.0;
    /** Slash hitbox half-width in blocks. */
    public static final double SLASH_WIDTH = 0.85;

    /** Sword Flash maximum teleport distance. */
    public static final double FLASH_DISTANCE = 10.0;
    /** Half-width of the Sword Flash path in which targets are struck. */
    public static final double FLASH_HIT_RADIUS = 1.15;

    /**
     * In seconds; the callers multiply by 20 to get ticks.
     */
    public static final int SLASH_COOLDOWN_SECONDS = 5;
    public static final int FLASH_COOLDOWN_SECONDS = 8;

    /** Base Slash damage before Combat scaling and the dragon multiplier. */
    public static final float SLASH_BASE = 10.0F;
    /** Base Sword Flash damage before Combat scaling and the dragon multiplier. */
    public static final float FLASH_BASE = 8.0F;
    /**
     * Base Sword Explosion direct-hit damage, before Combat scaling and the
     * dragon multiplier.
     */
    public static final float EXPLOSION_HIT_BASE = 16.0F;

    /**
     * Wielding the Reid *unsheathed* multiplies every saint skill's base damage
     * by this.
     */
    public static final float DRAGON_MULT = 1.75F;

    /** Storage keys for per-skill cooldowns on the player's persistent data. */
    public static final String SLASH_LAST_USE = "spiritaddon.ss.slashLast";
    public static final String FLASH_LAST_USE = "spiritaddon.ss.flashLast";

    private SwordSaintCombatRules() {
    }

    /**
     * Final skill damage: a base scaled by the caster's Combat ratio, then
     * amplified again while wielding the drawn Reid.
     *
     * @param base          the skill's base damage
     * @param combatRatio   caster's Combat ratio (negative values count as 0)
     * @param dragonDrawn   whether the dragon sword is in hand and unsheathed
     */
    public static float skillDamage(float base, double combatRatio, boolean dragonDrawn) {
        // Example: base 10, ratio 0.7, drawn gives 10 * 1.7 * 1.75 = 29.75. A negative base counts
        // as 0.
        double dmg = Math.max(0.0F, base) * (1.0 + Math.max(0.0, combatRatio));
        if (dragonDrawn) {
            dmg *= DRAGON_MULT;
        }
        return (float) dmg;
    }

    /**
     * Final Sword Explosion power: base blast power scaled by Combat (+40% per
     * ratio point) and, when unsheathed, the Reid (+25%), then capped at 16.
     */
    public static float explosionPower(float basePower, double combatRatio, boolean dragonDrawn) {
        // Example: base 10, ratio 1.0, drawn gives 10 * 1.4 * 1.25 = 17.5, capped to 16; undrawn
        // gives 14. The Combat term has no limit of its own before the final cap.
        double power = Math.max(0.0F, basePower)
                * (1.0 + 0.4 * Math.max(0.0, combatRatio));
        if (dragonDrawn) {
            power *= 1.25;
        }
        return power > 16.0 ? 16.0F : (float) power;
    }

    /** The Reid only counts when it is the dragon sword and unsheathed. */
    public static boolean dragonDrawn(boolean isDragonSword, boolean sheathed) {
        return isDragonSword && !sheathed;
    }

    /** True once `now - last` meets `cooldownTicks`; `lastUseTick <= 0` means never used. */
    public static boolean cooldownReady(long now, long lastUseTick, int cooldownTicks) {
        // A use recorded at tick 0 also reads as never used.
        if (lastUseTick <= 0L) {
            return true;
        }
        // Example: now 1000, last 950 and a 100-tick cooldown give 50 < 100, so not ready.
        return (now - lastUseTick) >= cooldownTicks;
    }

    /**
     * Whether point p lies within `radius` of the segment a–b (used to decide
     * if an entity was swept by a Flash dash's path).
     */
    public static boolean onPath(
            double ax, double ay, double az,
            double bx, double by, double bz,
            double px, double py, double pz,
            double radius) {
        double abx = bx - ax, aby = by - ay, abz = bz - az;
        double len2 = abx * abx + aby * aby + abz * abz;
        double t = 0.0;
        // A near-zero segment (travel 0) keeps t at 0, so the test becomes the distance to point
        // a.
        if (len2 > 1.0e-8) {
            t = ((px - ax) * abx + (py - ay) * aby + (pz - az) * abz) / len2;
            // Clamping t to [0, 1] makes the region a capsule with rounded ends rather than an
            // endless cylinder.
            if (t < 0.0) {
                t = 0.0;
            } else if (t > 1.0) {
                t = 1.0;
            }
        }
        double dx = (ax + abx * t) - px;
        double dy = (ay + aby * t) - py;
        double dz = (az + abz * t) - pz;
        // Compares squared distances to avoid a square root. Example: a (0,0,0), b (10,0,0), p
        // (5,1,0) gives t 0.5 and 1 <= 1.15² = 1.3225, so it is a hit.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * The longest safe Sword Flash travel: `maxDist` when no wall is in the
     * way, otherwise the distance just short of the wall.
     */
    public static double clipTravel(double maxDist, double hitDist, double padding) {
        // A negative hit distance, or one at or beyond the maximum, means no wall limits the dash.
        if (hitDist < 0.0 || hitDist >= maxDist) {
            return Math.max(0.0, maxDist);
        }
        // Negative padding counts as 0, and a wall closer than the padding gives 0.
        return Math.max(0.0, hitDist - Math.max(0.0, padding));
    }
}
