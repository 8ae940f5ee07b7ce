// Stand-in for the base mod's PlayerStats: rolling a newborn player's stats.
package net.noiilive.hahueuh;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.noiilive.hahueuh.network.PlayerStat;
import net.noiilive.hahueuh.network.StatEntry;

public final class PlayerStats {
    private PlayerStats() {
    }

    /**
     * A starting level: the reachable share of the level cap is proficiency / max proficiency, and the level lands
     * between STAT_BASE_LEVEL_MIN_MULTIPLIER of that share and all of it.
     */
    public static int rollBaseLevel(RandomSource random, int proficiency, int capacity) {
        int cap = StatBonuses.levelCap(new StatEntry(proficiency, capacity, 0, 0));
        int reachable = (int) ((long) cap * Math.max(0, proficiency) / Math.max(1, ConfigPlayer.STAT_PROFICIENCY_MAX.getAsInt()));
        reachable = Math.max(0, Math.min(cap, reachable));
        int min = (int) (reachable * ConfigPlayer.STAT_BASE_LEVEL_MIN_MULTIPLIER.getAsDouble());
        return min + random.nextInt(reachable - min + 1);
    }

    public static void ensureRolled(Player player) {
        if (EntityStats.isRolled(player)) return;
        roll(player, ConfigPlayer.STAT_PROFICIENCY_MAX.getAsInt(), ConfigPlayer.STAT_CAPACITY_MAX.getAsInt());
    }

    /** Rolls every stat with proficiency and capacity in 1..the given maxima. */
    static void roll(net.minecraft.world.entity.LivingEntity entity, int proficiencyMax, int capacityMax) {
        RandomSource random = entity.getRandom();
        for (PlayerStat stat : PlayerStat.values()) {
            int proficiency = 1 + random.nextInt(Math.max(1, proficiencyMax));
            int capacity = 1 + random.nextInt(Math.max(1, capacityMax));
            EntityStats.set(entity, stat, new StatEntry(proficiency, capacity, rollBaseLevel(random, proficiency, capacity), 0));
        }
        EntityStats.markRolled(entity);
    }
}
