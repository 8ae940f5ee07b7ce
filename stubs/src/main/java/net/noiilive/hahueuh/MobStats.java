// Stand-in for the base mod's MobStats: which mobs carry stats, and rolling them (from half the player maxima).
package net.noiilive.hahueuh;

import net.minecraft.world.entity.Mob;

public final class MobStats {
    private MobStats() {
    }

    public static boolean eligible(Mob mob) {
        return ConfigPlayer.STATS_ENABLED.get() && mob.isAlive() && !(mob instanceof WitchFactorEntity);
    }

    public static void ensureRolled(Mob mob) {
        if (!eligible(mob) || EntityStats.isRolled(mob)) return;
        PlayerStats.roll(mob, Math.max(1, ConfigPlayer.STAT_PROFICIENCY_MAX.getAsInt() / 2),
                Math.max(1, ConfigPlayer.STAT_CAPACITY_MAX.getAsInt() / 2));
    }
}
