// Stand-in for the base mod's ChunkManaData: the ambient mana in each chunk (full when untouched, refilling over time).
package net.noiilive.hahueuh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ChunkManaData {
    private ChunkManaData() {
    }

    /** The mana the chunk holds now: the stored amount plus the refill since it was stored, up to the cap. */
    public static int available(LevelChunk chunk) {
        int cap = ConfigMagic.CHUNK_AMBIENT_MANA_CAP.getAsInt();
        CompoundTag tag = chunk.getData(ModAttachments.CHUNK_MANA.get());
        if (!tag.contains("Mana")) return cap;
        long seconds = Math.max(0, (chunk.getLevel().getGameTime() - tag.getLong("Time")) / 20);
        long refill = seconds * ConfigMagic.CHUNK_AMBIENT_MANA_REGEN_PER_SECOND.getAsInt();
        return (int) Math.min(cap, tag.getInt("Mana") + refill);
    }

    public static void set(LevelChunk chunk, int mana) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Mana", Math.max(0, Math.min(mana, ConfigMagic.CHUNK_AMBIENT_MANA_CAP.getAsInt())));
        tag.putLong("Time", chunk.getLevel().getGameTime());
        chunk.setData(ModAttachments.CHUNK_MANA.get(), tag);
        chunk.setUnsaved(true);
    }

    /** Takes up to {@code amount}; returns what was taken. */
    public static int drain(LevelChunk chunk, int amount) {
        int available = available(chunk);
        int taken = Math.max(0, Math.min(amount, available));
        if (taken > 0) set(chunk, available - taken);
        return taken;
    }
}
