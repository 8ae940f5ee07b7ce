// Stand-in for the base mod's ChunkMiasmaData: the miasma (witch's scent) lingering in each chunk, up to MIASMA_CAP.
package net.noiilive.hahueuh;

import net.minecraft.world.level.chunk.LevelChunk;

public final class ChunkMiasmaData {
    private ChunkMiasmaData() {
    }

    public static int get(LevelChunk chunk) {
        return chunk.getData(ModAttachments.CHUNK_MIASMA.get());
    }

    public static void set(LevelChunk chunk, int miasma) {
        chunk.setData(ModAttachments.CHUNK_MIASMA.get(), Math.max(0, Math.min(miasma, ConfigMagic.MIASMA_CAP.getAsInt())));
        chunk.setUnsaved(true);
    }

    public static void add(LevelChunk chunk, int amount) {
        set(chunk, get(chunk) + amount);
    }
}
