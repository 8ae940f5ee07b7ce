package com.quarelio.spiritaddon;

/**
 * Beatrice drain math — pure functions of their inputs, no state and no MC types.
 *
 * <ul>
 *   <li>Within {@link #BOND_RANGE} blocks there is no distance drain; beyond it,
 *       {@link #LEVELS_PER_STEP} levels for every started {@link #STEP_BLOCKS}
 *       blocks past the range.</li>
 *   <li>A different dimension costs a fixed {@link #OTHER_DIMENSION_STEPS}
 *       steps.</li>
 *   <li>Time away: after {@link #AWAY_GRACE_SECONDS} seconds, one step of
 *       {@link #AWAY_LEVELS_PER_STEP} levels, plus one more every
 *       {@link #AWAY_STEP_SECONDS} seconds.</li>
 * </ul>
 */
public final class BeatriceDrain
{
    /** Distance beyond which the player counts as away (blocks). */
    public static final float REGEN_RANGE = 50.0f;

    /** Distance up to which separation costs nothing (blocks). */
    public static final float BOND_RANGE = 500.0f;

    /** Blocks past the bond range per drain step. */
    public static final int STEP_BLOCKS = 20;

    /** Levels per distance step. */
    public static final int LEVELS_PER_STEP = 25;

    /** Step count charged for being in a different dimension. */
    public static final int OTHER_DIMENSION_STEPS = 50;

    /** Time-away: free window before strain begins accruing (seconds). */
    public static final int AWAY_GRACE_SECONDS = 600;

    /** Time-away: one more step every N seconds past the grace. */
    public static final int AWAY_STEP_SECONDS = 10;

    /** Time-away: levels per step once the grace has passed. */
    public static final int AWAY_LEVELS_PER_STEP = 20;

    private BeatriceDrain()
    {
    }

    /**
     * Levels for a spatial separation in the same dimension. Returns 0 when
     * within {@link #BOND_RANGE}.
     */
    public static int levelsForDistance(float distanceBlocks)
    {
        // The negated comparison also sends NaN to 0, because NaN > x is false.
        if (!(distanceBlocks > BOND_RANGE))
        {
            return 0;
        }
        double over = distanceBlocks - BOND_RANGE;
        // Every started step counts. For example, 501 blocks gives over 1, so 1 step and 25
        // levels; 540 blocks gives over 40, so 2 steps and 50 levels.
        int steps = (int) Math.ceil(over / STEP_BLOCKS);
        if (steps < 1)
        {
            steps = 1;
        }
        return steps * LEVELS_PER_STEP;
    }

    /**
     * Levels for a separation: a fixed {@link #OTHER_DIMENSION_STEPS} steps
     * across dimensions, otherwise the distance-based value.
     */
    public static int levelsForSeparation(boolean sameDimension, float distanceBlocks)
    {
        if (!sameDimension)
        {
            // 50 steps × 25 = 1250 levels, whatever the distance.
            return OTHER_DIMENSION_STEPS * LEVELS_PER_STEP;
        }
        return levelsForDistance(distanceBlocks);
    }

    /**
     * True when in another dimension or farther than {@link #REGEN_RANGE}.
     */
    public static boolean isAway(boolean sameDimension, float distanceBlocks)
    {
        if (!sameDimension)
        {
            return true;
        }
        return distanceBlocks > REGEN_RANGE;
    }

    /**
     * Levels for being away longer than the grace: one step at the grace and
     * one more every {@link #AWAY_STEP_SECONDS} after it.
     */
    public static int levelsForAwaySeconds(int seconds)
    {
        // At exactly 600 s the first step is already charged: 600 → 20, 609 → 20, 610 → 40, 620 →
        // 60.
        if (seconds < AWAY_GRACE_SECONDS)
        {
            return 0;
        }
        int over = seconds - AWAY_GRACE_SECONDS;
        int steps = 1 + over / AWAY_STEP_SECONDS;
        return steps * AWAY_LEVELS_PER_STEP;
    }

    /** Seconds until strain begins (0 once past the grace). */
    public static int secondsUntilStrain(int awaySeconds)
    {
        if (awaySeconds >= AWAY_GRACE_SECONDS)
        {
            return 0;
        }
        // Negative input is clamped, so the result never exceeds the 600 s grace.
        return AWAY_GRACE_SECONDS - Math.max(0, awaySeconds);
    }

    /** Seconds until the next time-away step. */
    public static int nextStepInSeconds(int awaySeconds)
    {
        if (awaySeconds < AWAY_GRACE_SECONDS)
        {
            return AWAY_GRACE_SECONDS - Math.max(0, awaySeconds);
        }
        int over = awaySeconds - AWAY_GRACE_SECONDS;
        // At an exact step boundary (for example 610 s) this returns 10, not 0, because the step
        // just charged counts as already taken.
        int intoStep = over % AWAY_STEP_SECONDS;
        return AWAY_STEP_SECONDS - intoStep;
    }

    /**
     * Total levels: the time-away part, plus the separation part for spirits.
     */
    public static int totalFor(boolean spirit, boolean sameDimension, float distanceBlocks,
        int awaySeconds)
    {
        int away = levelsForAwaySeconds(awaySeconds);
        if (!spirit)
        {
            // Non-spirits pay only the time-away component.
            return away;
        }
        // Spirits pay both parts. For example, another dimension after 610 s away is 1250 + 40 =
        // 1290.
        return levelsForSeparation(sameDimension, distanceBlocks) + away;
    }
}
