package com.quarelio.spiritaddon;

/**
 * The minecraft-free math behind the Natural Spirit feeder's ambient-mana
 * reservoir: the chunks around the feeder, bounded by their rank chunk count.
 */
public final class NaturalSpiritManaRules {
    private NaturalSpiritManaRules() {
    }

    /**
     * Max pooled ambient mana for the reservoir: {@link #reservoirChunkCount}
     * chunks of the configured per-chunk cap.
     */
    public static int reservoirCap(int chunksForRank, int chunkCap) {
        // A rank of 0 still counts one chunk, and a negative cap counts as 0. Example: 9 chunks at
        // a cap of 100 gives 900.
        return reservoirChunkCount(chunksForRank) * Math.max(0, chunkCap);
    }

    /**
     * Number of chunks in the reservoir; never below the single chunk the feeder
     * stands in.
     */
    public static int reservoirChunkCount(int chunksForRank) {
        return Math.max(1, chunksForRank);
    }

    /**
     * Chunk offsets spiralling outward from the feeder's chunk (origin first), in
     * a stable order so partial drains always sweep the same chunks first.
     */
    public static int[][] spiralOffsets(int count) {
        // Counts below 1 still yield the origin chunk alone.
        int n = Math.max(1, count);
        int[][] offsets = new int[n][2];
        if (n == 1) {
            // New int arrays are zero-filled, so offsets[0] is already the origin (0, 0).
            return offsets;
        }
        // Square spiral with leg lengths 1, 1, 2, 2, 3, 3, ...
        int x = 0;
        int z = 0;
        int dx = 1;
        int dz = 0;
        int legLength = 1;
        int filled = 1;
        // Example for 9: (0,0) (1,0) (1,1) (0,1) (-1,1) (-1,0) (-1,-1) (0,-1) (1,-1), which fills
        // a 3x3 square.
        while (filled < n) {
            for (int leg = 0; leg < 2; leg++) {
                // The filled < n check can stop partway through a leg, so any count works, not
                // only full rings.
                for (int step = 0; step < legLength && filled < n; step++) {
                    x += dx;
                    z += dz;
                    offsets[filled][0] = x;
                    offsets[filled][1] = z;
                    filled++;
                }
                // Rotate the step direction by 90 degrees.
                int turnDx = -dz;
                dz = dx;
                dx = turnDx;
            }
            legLength++;
        }
        return offsets;
    }

    /** Total ambient mana across the reservoir pools, saturating rather than wrapping. */
    public static int sum(int[] reservoir) {
        if (reservoir == null) {
            return 0;
        }
        long total = 0L;
        for (int pool : reservoir) {
            // Negative pools count as 0 and the long total is clamped to Integer.MAX_VALUE.
            total += Math.max(0, pool);
        }
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Spends {@code amount} across the reservoir pools in order (each pool is
     * emptied before the next is touched) and returns how much was actually
     * drained — possibly less than asked if the reservoir runs thin. The mutated
     * {@code reservoir} array is the updated state.
     */
    public static int drain(int[] reservoir, int amount) {
        if (reservoir == null || amount <= 0) {
            return 0;
        }
        int remaining = amount;
        int drained = 0;
        for (int i = 0; i < reservoir.length && remaining > 0; i++) {
            int available = Math.max(0, reservoir[i]);
            // Negative pools are skipped and left unchanged.
            if (available <= 0) {
                continue;
            }
            int take = Math.min(available, remaining);
            // Example: pools [3, 5] and amount 6 leave [0, 2] and return 6.
            reservoir[i] = available - take;
            remaining -= take;
            drained += take;
        }
        return drained;
    }
}
