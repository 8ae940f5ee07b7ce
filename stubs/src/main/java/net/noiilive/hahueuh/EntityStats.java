// Stand-in for the base mod's EntityStats: the trained stats of any living entity, in the ENTITY_STATS attachment.
package net.noiilive.hahueuh;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;

public final class EntityStats {
    private EntityStats() {
    }

    /** Rolls a player's or an eligible mob's stats the first time they are needed. */
    public static void ensureRolled(LivingEntity entity) {
        if (entity instanceof Player player) {
            PlayerStats.ensureRolled(player);
        } else if (entity instanceof Mob mob) {
            MobStats.ensureRolled(mob);
        }
    }

    public static boolean isRolled(LivingEntity entity) {
        return entity.getData(ModAttachments.ENTITY_STATS.get()).getBoolean("Rolled");
    }

    static void markRolled(LivingEntity entity) {
        CompoundTag data = entity.getData(ModAttachments.ENTITY_STATS.get()).copy();
        data.putBoolean("Rolled", true);
        entity.setData(ModAttachments.ENTITY_STATS.get(), data);
    }

    public static StatEntry get(LivingEntity entity, PlayerStat stat) {
        CompoundTag tag = entity.getData(ModAttachments.ENTITY_STATS.get()).getCompound(stat.name());
        return new StatEntry(tag.getInt("Proficiency"), tag.getInt("Capacity"), tag.getInt("Level"), tag.getInt("Progress"));
    }

    public static void set(LivingEntity entity, PlayerStat stat, StatEntry entry) {
        CompoundTag data = entity.getData(ModAttachments.ENTITY_STATS.get()).copy();
        CompoundTag tag = new CompoundTag();
        tag.putInt("Proficiency", entry.proficiency());
        tag.putInt("Capacity", entry.capacity());
        tag.putInt("Level", entry.level());
        tag.putInt("Progress", entry.progress());
        data.put(stat.name(), tag);
        entity.setData(ModAttachments.ENTITY_STATS.get(), data);
    }

    /** Sets the level, kept between 0 and the stat's level cap. */
    public static void setLevel(LivingEntity entity, PlayerStat stat, int level) {
        StatEntry entry = get(entity, stat);
        set(entity, stat, entry.withLevel(Math.max(0, Math.min(level, StatBonuses.levelCap(entry)))));
    }
}
