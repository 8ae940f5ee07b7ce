// Stand-in for the base mod's StatBonuses: level caps and how far a stat is along its whole range.
package net.noiilive.hahueuh;

import net.minecraft.world.entity.LivingEntity;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;

public final class StatBonuses {
    private StatBonuses() {
    }

    public static int levelCap(StatEntry entry) {
        return entry.capacity() * ConfigPlayer.STAT_CAP_PER_CAPACITY.getAsInt();
    }

    public static StatEntry entryOf(LivingEntity entity, PlayerStat stat) {
        return EntityStats.get(entity, stat);
    }

    /** (level * proficiency) / (max proficiency * max capacity * cap per capacity): 1 for a perfect, maxed stat. */
    public static double ratio(StatEntry entry) {
        double whole = (double) ConfigPlayer.STAT_PROFICIENCY_MAX.getAsInt() * ConfigPlayer.STAT_CAPACITY_MAX.getAsInt()
                * ConfigPlayer.STAT_CAP_PER_CAPACITY.getAsInt();
        return whole <= 0 ? 0 : entry.level() * (double) entry.proficiency() / whole;
    }

    public static double ratioOf(LivingEntity entity, PlayerStat stat) {
        return ratio(entryOf(entity, stat));
    }
}
