package com.quarelio.spiritaddon;

/**
 * Pure math for spirit body size. No Minecraft imports.
 *
 * Spirits roll a random realistic height in [0.5, 1.5] m on first onset. Vanilla player
 * height is 1.8 m, mapped to {@code generic.scale} = {@code height / 1.8}. Only at or below
 * {@link #PICKUP_MAX_HEIGHT} (1.5 m / ~shoulder height) can allies pick a spirit up.
 */
public final class SpiritSizeRules {

    /** Vanilla Minecraft player standing height (m). */
    public static final float VANILLA_HEIGHT = 1.8f;

    /** Smallest rolled spirit height (m). */
    public static final float MIN_HEIGHT = 0.5f;
    /** Largest rolled spirit height (m) — well below vanilla 1.8 but large enough to pick up. */
    public static final float MAX_HEIGHT = 1.5f;

    /**
     * Highest height still "pickable" (allies may carry). Equal to {@link #MAX_HEIGHT} — any
     * rolled spirit can be picked up.
     * @deprecated use {@link #HEAD_MIN_HEIGHT} / {@link #canBePickedUp} instead — pickup no
     * longer pivots on this.
     */
    @Deprecated public static final float PICKUP_MAX_HEIGHT = MAX_HEIGHT;

    /** Spirits at or above this height perch on the allied player's HEAD (slot 0). Below it
     *  they ride on a SHOULDER. */
    public static final float HEAD_MIN_HEIGHT = 1.0f;

    /** Carry seats. Head = torso perch (tall spirits); left/right = shoulders (short spirits). */
    public static final int SLOT_HEAD = 0;
    /**
     * Seat numbers are stored in NBT and sent in packets, so their values must stay fixed.
     */
    public static final int SLOT_LEFT = 1;
    public static final int SLOT_RIGHT = 2;
    /** Max spirits riding one ally: 1 head + 2 shoulders. */
    public static final int MAX_CARRIED = 3;
    public static final int MAX_HEAD = 1;
    public static final int MAX_SHOULDERS = 2;

    /** Lateral attach distance for shoulders (m). */
    public static final double SHOULDER_SIDE = 0.40D;
    /** Shoulder height as a fraction of the vehicle's bounding height. */
    public static final double SHOULDER_Y_FRACTION = 0.72D;

    private SpiritSizeRules() {}

    public static float clampHeight(float height) {
        // NaN and infinities, positive or negative, all map to MIN_HEIGHT.
        if (Float.isNaN(height) || Float.isInfinite(height)) return MIN_HEIGHT;
        if (height < MIN_HEIGHT) return MIN_HEIGHT;
        if (height > MAX_HEIGHT) return MAX_HEIGHT;
        return height;
    }

    /**
     * Roll a spirit height from a uniform [0,1) sample. Rounded to 2 decimals so the
     * persisted height cleanly round-trips through {@code heightOf}/{@code scaleForHeight}
     * (avoids float epsilon leaking into {@code generic.scale} / {@code refreshDimensions}).
     */
    public static float rollHeight(double random01) {
        double t = random01;
        // NaN or negative samples count as 0, and samples above 1 count as 1. So NaN gives 0.5 m
        // and 1.0 gives 1.5 m.
        if (Double.isNaN(t) || t < 0D) t = 0D;
        if (t > 1D) t = 1D;
        float raw = MIN_HEIGHT + (float) (t * (MAX_HEIGHT - MIN_HEIGHT));
        return roundHeight(raw);
    }

    /** Round to 2 decimal places (centimetre precision) and clamp into the roll range. */
    public static float roundHeight(float height) {
        // Example: 0.8666 → 86.66 → 87 → 0.87 m.
        return Math.round(clampHeight(height) * 100f) / 100f;
    }

    /** {@code generic.scale} multiplier for a height relative to {@link #VANILLA_HEIGHT}. */
    public static float scaleForHeight(float height) {
        return clampHeight(height) / VANILLA_HEIGHT;
    }

    /**
     * {@code generic.scale} for any positive height (normal spirits clamped via
     * {@link #scaleForHeight}; calamity may exceed {@link #MAX_HEIGHT}).
     */
    public static float scaleForExactHeight(float height) {
        // A non-positive or non-finite height falls back to the minimum scale, 0.5 / 1.8 ≈ 0.278.
        if (height <= 0f || Float.isNaN(height) || Float.isInfinite(height)) {
            return scaleForHeight(MIN_HEIGHT);
        }
        return height / VANILLA_HEIGHT;
    }

    /** Whether a spirit of this height can be picked up by allies. */
    public static boolean canBePickedUp(float height) {
        float h = clampHeight(height);
        return h >= MIN_HEIGHT && h <= MAX_HEIGHT;
    }

    public static boolean isHeadHeight(float height) {
        // The boundary is inclusive: a spirit of exactly 1.0 m rides the head seat.
        return clampHeight(height) >= HEAD_MIN_HEIGHT;
    }

    public static boolean isShoulderHeight(float height) {
        return !isHeadHeight(height);
    }

    public static int slotForHeight(float height) {
        return isHeadHeight(height) ? SLOT_HEAD : SLOT_LEFT;
    }

    public static boolean isShoulderSlot(int slot) {
        return slot == SLOT_LEFT || slot == SLOT_RIGHT;
    }

    public static boolean isHeadSlot(int slot) {
        return slot == SLOT_HEAD;
    }

    /**
     * Attach position for a rider in a carry seat, relative to the vehicle's feet.
     * Head (0): directly overhead. Shoulders (1/2): out to the player's left/right.
     *
     * @param vehicleYawDeg yaw in degrees (Minecraft: 0=+Z, rotates toward -X on positive yaw)
     * @param vehicleHeight vehicle bounding-box height (0.72 * this = shoulder level)
     * @return [offsetX, offsetY, offsetZ] added to the vehicle's position
     */
    public static double[] offset(float vehicleYawDeg, float vehicleHeight, int slot) {
        // Any slot other than 1 or 2, including unknown values, sits directly on top at the
        // vehicle's full height.
        if (isHeadSlot(slot) || !isShoulderSlot(slot)) return new double[] { 0D, vehicleHeight, 0D };
        double side = slot == SLOT_LEFT ? -SHOULDER_SIDE : SHOULDER_SIDE;
        double yaw = Math.toRadians(vehicleYawDeg);
        // Example: yaw 0 on the left seat gives side −0.4, so x = 0.4 and z = 0. For a 1.8 m
        // vehicle, y = 1.8 × 0.72 = 1.296.
        double x = -Math.cos(yaw) * side;
        double z = -Math.sin(yaw) * side;
        double y = vehicleHeight * SHOULDER_Y_FRACTION;
        return new double[] { x, y, z };
    }
}
