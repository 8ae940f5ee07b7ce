package com.quarelio.spiritaddon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.noiilive.hahueuh.ChunkManaData;
import net.noiilive.hahueuh.ConfigMagic;
import net.noiilive.hahueuh.ModAttachments;

/**
 * Bridges Hahueuh's per-chunk ambient mana into a feeder's personal pool. A Natural Spirit
 * feeder draws on the ambient mana of a reservoir of chunks spiralling out from the chunk
 * they stand in, sized by their rank's chunk count.
 */
public final class NaturalSpiritMana {
    private NaturalSpiritMana() {
    }

    /**
     * The feeder's reservoir cap: the configured per-chunk ambient-mana cap
     * scaled by their rank's chunk count.
     */
    public static int reservoirCap(Player player) {
        return NaturalSpiritManaRules.reservoirCap(
                SpiritRankRules.chunksForRank(SpiritRanks.idOf(player)),
                ConfigMagic.CHUNK_AMBIENT_MANA_CAP.getAsInt());
    }

    /**
     * Total ambient mana currently available across the reservoir chunks,
     * computed on demand from live chunk data.
     */
    public static int available(ServerPlayer player) {
        // A null player reads as an empty reservoir.
        if (player == null) {
            return 0;
        }
        int total = 0;
        // Entries are null when the player is not in a ServerLevel; those are skipped.
        for (LevelChunk chunk : loadedReservoir(player)) {
            if (chunk == null) {
                continue;
            }
            int available = ChunkManaData.available(chunk);
            if (available > 0) {
                // Saturates instead of wrapping, so many full chunks never turn the total
                // negative.
                total = saturatingAdd(total, available);
            }
        }
        return total;
    }

    /**
     * Drains {@code amount} ambient mana from the reservoir (chunk by chunk in
     * spiral order) and deducts the same from the feeder's personal pool, floored
     * at 0. Returns the amount actually drained.
     */
    public static int drain(ServerPlayer player, int amount) {
        if (player == null || amount <= 0) {
            return 0;
        }
        int remaining = amount;
        int drained = 0;
        for (LevelChunk chunk : loadedReservoir(player)) {
            // Once the request is met the loop keeps running, but no further chunk is touched.
            if (chunk == null || remaining <= 0) {
                continue;
            }
            int took = ChunkManaData.drain(chunk, remaining);
            if (took > 0) {
                // Mark the chunk dirty so the drained mana is saved.
                chunk.setUnsaved(true);
                remaining -= took;
                drained += took;
            }
        }
        int current = player.getData(ModAttachments.PLAYER_MANA_CURRENT);
        // The pool is reduced by what the chunks gave, not by what was asked, and floored at 0.
        // Example: pool 30, drained 50, pool becomes 0.
        player.setData(ModAttachments.PLAYER_MANA_CURRENT, Math.max(0, current - drained));
        return drained;
    }

    /**
     * Sets the feeder's personal pool to the live reservoir total so the HUD
     * mirrors the chunks.
     */
    public static void refreshPersonalPool(ServerPlayer player) {
        if (player == null) {
            return;
        }
        int now = available(player);
        int current = player.getData(ModAttachments.PLAYER_MANA_CURRENT);
        // Write only on change, so an unchanged total causes no attachment update.
        if (current != now) {
            player.setData(ModAttachments.PLAYER_MANA_CURRENT, now);
        }
    }

    /** The reservoir chunks, spiralled outward from where the feeder stands. */
    private static LevelChunk[] loadedReservoir(ServerPlayer player) {
        int reservoir = SpiritRankRules.chunksForRank(SpiritRanks.idOf(player));
        // At least one offset, the feeder's own chunk, so the array is never empty.
        int[][] offsets = NaturalSpiritManaRules.spiralOffsets(reservoir);
        LevelChunk[] chunks = new LevelChunk[offsets.length];
        // Outside a ServerLevel the array stays all null, and callers treat that as no mana.
        if (!(player.level() instanceof ServerLevel level)) {
            return chunks;
        }
        int originX = player.chunkPosition().x;
        int originZ = player.chunkPosition().z;
        for (int i = 0; i < offsets.length; i++) {
            chunks[i] = level.getChunk(originX + offsets[i][0], originZ + offsets[i][1]);
        }
        return chunks;
    }

    private static int saturatingAdd(int a, int b) {
        // Adds in long so the sum cannot overflow before the clamp.
        long value = (long) a + (long) b;
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // Reached only if an input is negative; the total is then reported as 0.
        if (value < 0L) {
            return 0;
        }
        return (int) value;
    }
}
