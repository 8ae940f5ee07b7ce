// Stand-in for the base mod's TemporaryStats: the temporary level bonus shown for each stat (stored under "Temp").
package net.noiilive.hahueuh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.noiilive.hahueuh.network.PlayerStat;

public final class TemporaryStats {
    private TemporaryStats() {
    }

    public static int get(LivingEntity entity, PlayerStat stat) {
        return entity.getData(ModAttachments.ENTITY_STATS.get()).getCompound("Temp").getInt(stat.name());
    }

    public static void set(LivingEntity entity, PlayerStat stat, int value) {
        if (get(entity, stat) == value) return;
        CompoundTag data = entity.getData(ModAttachments.ENTITY_STATS.get()).copy();
        CompoundTag temp = data.getCompound("Temp");
        temp.putInt(stat.name(), value);
        data.put("Temp", temp);
        entity.setData(ModAttachments.ENTITY_STATS.get(), data);
    }
}
